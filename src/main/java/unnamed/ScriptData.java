package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptData {
	private int version;
	private final Vector entries = new Vector();
	private int flags;

	public final int getVersion() {
		return this.version;
	}

	public final Vector getEntries() {
		return this.entries;
	}

	public final int getFlags() {
		return this.flags;
	}

	public final void read(DataInputStream dataInputStream) {
		try {
			this.version = dataInputStream.readShort();
			if(Config.hasKey("saveScript")) {
				dataInputStream.readShort();
			}
			this.flags = dataInputStream.readByte();
			int numScripts = dataInputStream.readShort();
			for (int i = 0; i < numScripts; ++i) {
				final ScriptNode scriptDecl = new ScriptNode();
				scriptDecl.load(dataInputStream);
				this.entries.addElement(scriptDecl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
