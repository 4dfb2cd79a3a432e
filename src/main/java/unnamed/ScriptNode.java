/*
 * Reads one node of a script tree from a binary stream. A node holds a type, an optional id,
 * type-specific data, a list of expression actions and nested child nodes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptNode {
    private byte type;
    private ScriptValue data;
    public short id;

    /** Read by node types 0, 4 and 5. */
    public short value;
    private final Vector children;
    private final Vector actions;

    public final byte getType() {
        return type;
    }
    public final ScriptValue getData() {
        return data;
    }
    public final Vector getActions() {
        return actions;
    }
    public final ScriptNode getChild(int i) {
        return (ScriptNode)children.elementAt(i);
    }

    public ScriptNode() {
        children = new Vector(4, 1);
        actions = new Vector(3, 1);
    }

    public final void load(DataInputStream in) {
        // Only the top node reads an id, and only when the saveScript key is set. Children are
        // always read without one.
        readNode(in, Config.hasKey("saveScript"));
    }

    final void readNode(DataInputStream in, boolean withLineIds) {
        try {
            this.type = in.readByte();
            if (withLineIds) {
                this.id = in.readShort();
            }

            // Types 5 and 6 end the node early, so no action or child counts follow them in the
            // stream. Types 0 and 4 read a short, types 2 and 3 read a ScriptValue, and other
            // types read nothing before the counts.
            switch (this.type) {
                case 6: {
                    return;
                }

                case 5: {
                    value = in.readShort();

                    return;
                }

                case 4: {
                    value = in.readShort();
                    break;
                }

                case 2:
                case 3: {
                    data = new ScriptValue();
                    data.readFrom(in);
                    break;
                }

                case 0: {
                    this.value = in.readShort();
                    break;
                }
                default:{
                          break;
                }
            }

            // Counts are signed bytes, so a byte above 127 reads as negative and the loop runs
            // zero times.
            byte actionCount = in.readByte();
            for (int i = 0; i < actionCount; i++) {
                ExprList el = new ExprList();
                el.load(in);
                this.actions.addElement(el);
            }

            int childCount = in.readByte();
            for (int i = 0; i < childCount; i++) {
                final ScriptNode sn = new ScriptNode();
                sn.readNode(in, false);
                this.children.addElement(sn);
            }
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
}
