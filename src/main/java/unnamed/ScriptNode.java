package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptNode {
    private byte type;
    private ScriptValue val;
    public short id;

    /** Read by node types 0, 4 and 5. */
    public short value;
    private final Vector children;
    private final Vector vec;

    public final byte getType() {
        return type;
    }
    public final ScriptValue getData() {
        return val;
    }
    public final Vector getActions() {
        return vec;
    }
    public final ScriptNode getChild(int i) {
        return (ScriptNode)children.elementAt(i);
    }

    public ScriptNode() {
        children = new Vector(4, 1);
        vec = new Vector(3, 1);
    }

    public final void load(DataInputStream params) {
        readNode(params, Config.hasKey("saveScript"));
    }

    final void readNode(DataInputStream params, boolean dialogueMode) {
        try {
            this.type = params.readByte();
            if (dialogueMode) {
                this.id = params.readShort();
            }

            switch (this.type) {
                case 6: {
                    return;
                }

                case 5: {
                    value = params.readShort();

                    return;
                }

                case 4: {
                    value = params.readShort();
                    break;
                }

                case 2:
                case 3: {
                    val = new ScriptValue();
                    val.readFrom(params);
                    break;
                }

                case 0: {
                    this.value = params.readShort();
                    break;
                }
                default:{
                          break;
                }
            }

            byte j = params.readByte();
            for (int i = 0; i < j; i++) {
                ExprList el = new ExprList();
                el.load(params);
                this.vec.addElement(el);
            }

            int k = params.readByte();
            for (int i = 0; i < k; i++) {
                final ScriptNode sn = new ScriptNode();
                sn.readNode(params, false);
                this.children.addElement(sn);
            }
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
}
