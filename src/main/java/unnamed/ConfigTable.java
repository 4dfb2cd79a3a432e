/*
 * Loads a byte buffer into a Hashtable: a one-byte count, then that many UTF key and value
 * strings. getInt and getBoolean look a key up and convert its string value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ConfigTable extends Hashtable {
    public ConfigTable(byte[] data) {
        try {
            this.readEntries(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private final void readEntries(byte[] data) throws IOException {
        DataInputStream stream;
        // The count is a signed byte, so at most 127 pairs load. A repeated key keeps its later
        // value. A missing key gives 0 from getInt and false from getBoolean.
        byte entryCount = (stream = GameUtils.toDataInput(data)).readByte();

        for (int i = 0; i < entryCount; ++i) {
            this.put(stream.readUTF(), stream.readUTF());
        }

    }

    private String lookup(String key) {
        Object value;
        return (String) (value = super.get(key));
    }

    public final int getInt(String key) {
        return GameUtils.parseNumber(this.lookup(key));
    }

    public final boolean getBoolean(String key) {
        return "true".equals(this.lookup(key)) ? true : false;
    }
}
