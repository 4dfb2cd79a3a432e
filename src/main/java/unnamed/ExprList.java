/*
 * Holds one expression as a flat list of ScriptValue tokens read from a stream, in the order
 * Interpreter later evaluates them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ExprList {
	private final Vector items = new Vector();

	public final Vector getItems() {
		return items;
	}

	public final void load(DataInputStream dis) {
		try {
			// The count is a signed byte, so a stored value above 127 reads as negative and loads
			// no tokens.
			final byte numItems = dis.readByte();
			for (int i = 0; i < numItems; i++) {
				ScriptValue sv = new ScriptValue();
				sv.readFrom(dis);
				items.addElement(sv);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}
}
