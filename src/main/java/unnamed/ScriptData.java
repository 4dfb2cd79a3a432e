/*
 * Reads one script record from a stream: a short id, an extra short skipped when Config has the
 * saveScript key, a byte parameter count, then a short count of ScriptNode statements, each
 * loading itself from the same stream. Any exception is printed, and fields read before it stay in
 * place.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptData {
	private int id;
	private final Vector statements = new Vector();
	private int paramCount;

	public final int getId() {
		return this.id;
	}

	public final Vector getStatements() {
		return this.statements;
	}

	public final int getParamCount() {
		return this.paramCount;
	}

	public final void read(DataInputStream in) {
		try {
			this.id = in.readShort();
			if(Config.hasKey("saveScript")) {
				in.readShort();
			}
			this.paramCount = in.readByte();
			int numScripts = in.readShort();
			for (int i = 0; i < numScripts; ++i) {
				final ScriptNode statement = new ScriptNode();
				statement.load(in);
				this.statements.addElement(statement);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
