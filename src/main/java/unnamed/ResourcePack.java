/*
 * Holds a resource pack in memory as an array of ids and a matching array of byte blocks. parse
 * reads a short count, then count pairs of a short id and a short length, then the blocks back to
 * back. findData and openStream find a block by a linear search on id, and release drops both
 * arrays and asks the runtime to collect.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourcePack {
    /**
     * 资源包格式：
     * short 资源数，每块一个 short 资源id 与一个 short 长度，后续紧接各块数据内容。
     */
    protected int[] ids;
    /**
     * 数据块数组。
     */
    protected byte[][] data;

    /**
     * 找寻指定标识号资源块所对应的数据内容。
     * @param id 标识号。
     * @return 数据块对应数据流。
     */
    protected final byte[] findData(int id) {
        for(int i = 0; i < ids.length; ++i)
            if(ids[i] == id)
                return data[i];
        return null;
    }

    /**
     * 读取指定ID的资源块数据。
     * @param id 资源块标识号。
     * @return 资源块对应输入流。
     */
    public final DataInputStream openStream(int id) {
        // The id must be present in the pack, because findData gives null for an unknown id.
        return new DataInputStream(new ByteArrayInputStream(findData(id)));
    }

    public final void loadResource(String name)
    {
        loadResourceFlagged(name, Config.hasKey("loadResData"));
    }

    public final void loadResourceFlagged(String name, boolean load) {
        parse(GameUtils.readResourceBytes(name, load));
    }

    protected final void parse(byte[] bytes) {
        // 数据是否有效。
        if(bytes == null)
            return;
        try {
            ByteArrayInputStream b = new ByteArrayInputStream(bytes);
            DataInputStream s = new DataInputStream(b);
            short size = s.readShort();
            ids = new int[size];
            int[] sizes = new int[size];
            data = new byte[size][];
            for(int i = 0; i < size; ++i) {
                // Ids and lengths are read as signed 16-bit values, so block lengths stop at 32767
                // bytes.
                ids[i] = s.readShort();
                sizes[i] = s.readShort();
            }
            for(int i = 0; i < size; ++i) {
                data[i] = new byte[sizes[i]];
                // A single read copies up to sizes[i] bytes and falls short only when the data
                // ends early.
                s.read(data[i], 0, sizes[i]);
            }
            s.close();
        } catch(IOException e) {
            // A failed read leaves ids and data partly filled.
            e.printStackTrace();
        }
    }

    public final void release() {
        ids = null;
        data = null;
        Runtime.getRuntime().gc();
    }
}
