/*
 * Holds one entry's name and counts, decoded from a stream by readFrom, and reports its progress
 * as a ColoredText message. The number of batches to send is total divided by perUnit, at least 1,
 * and the message shows how many were sent and how many remain. writeTo and readState carry sent
 * and quota as single bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 带发送计数的条目：名称、已发送/还需发送的条数，
 * 以及附带的脚本节点列表。
 */
public final class ItemSpec
{
    /** 种类标记 */
    public byte                   kind;

    /** 显示名称 */
    private String                name;

    /** 总数，除以 perUnit 得到需发送的条数 */
    private byte                  total;

    /**
     * Saved and restored here but not otherwise read by these methods.
     */
    private int                   quota;

    /** 已发送条数 */
    private int                   sent;

    /** 附带的脚本节点 */
    public Vector  script;

    /** 可选的附加文本 */
    public String                 note;
    
    /**
     * readFrom does not set perUnit, so it must be assigned before getBatchCount is used.
     */
    public int                    perUnit;
    
    private int getBatchCount() 
    {
        int computeBatchCount = 1;
        // Total 7 with perUnit 3 gives 2 batches; a total below perUnit gives 1.
        if (this.total >= this.perUnit) {
            computeBatchCount = this.total / this.perUnit;
        }
        return computeBatchCount;
    }
    
    public final ColoredText toMessage() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.name);
        sb.append("\n");
        sb.append("<cff0000\u60a8\u5df2\u53d1\u9001");
        sb.append(String.valueOf(this.sent) + "\u6761\uff0c");
        sb.append("\u8fd8\u9700\u53d1\u9001");
        // Remaining is the batch count minus sent: 2 batches with 1 sent shows 1.
        sb.append(String.valueOf(this.getBatchCount() - this.sent) + "\u6761\u3002>");
        return new ColoredText(sb.toString());
    }
    
    /**
     * Each value is written as its low byte. readState reads only sent and then quota, so the kind
     * byte must already be consumed before it is called.
     */
    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.kind);
        dataOutputStream.writeByte(this.sent);
        dataOutputStream.writeByte(this.quota);
    }
    
    public final void readState(final DataInputStream dataInputStream) throws IOException {
        this.sent = dataInputStream.readByte();
        this.quota = dataInputStream.readByte();
    }
    
    public static final ItemSpec readFrom(final DataInputStream dataInputStream) throws IOException 
    {
        final ItemSpec itemSpec = new ItemSpec();
        itemSpec.kind = dataInputStream.readByte();
        itemSpec.name = dataInputStream.readUTF();
        itemSpec.total = dataInputStream.readByte();
        // Two flags are read and dropped to keep the stream aligned with what follows.
        dataInputStream.readBoolean();
        dataInputStream.readBoolean();
        final int scriptLength = dataInputStream.readShort();
        if (scriptLength > 0) 
        {
            itemSpec.script = new Vector();
            final byte[] scriptBytes = new byte[scriptLength];
            dataInputStream.readFully(scriptBytes);
            // The script block is parsed from its own buffer: one skipped byte, a short node
            // count, then that many nodes. A length of zero or less leaves script null.
            final DataInputStream dataInput = GameUtils.toDataInput(scriptBytes);
            dataInput.readByte();
            final short statementCount = dataInput.readShort();
            for (int n = 0; n < statementCount; ++n) 
            {
                final ScriptNode scriptNode = new ScriptNode();
                scriptNode.load(dataInput);
                itemSpec.script.addElement(scriptNode);
            }
        }
        // note stays null when the flag is false.
        if (dataInputStream.readBoolean()) {
            itemSpec.note = dataInputStream.readUTF();
        }
        return itemSpec;
    }
}
