/*
 * Keeps a list of menu items on top of GameEntity's saved state and adds to it without duplicates.
 * save writes, after the entity's own data, one byte counting the items whose flags are 2, and
 * load reads that byte back and discards it. getVisibleItems hides the whole list when
 * Config.talkEnabled is off, and reset prunes the list in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory extends GameEntity {
    /**
     * Starts with room for 2 and grows one slot at a time; getItems hands out this same instance,
     * so callers see every later change.
     */
    private final Vector items = new Vector(2, 1);
    ColoredText owner;

    public final Vector getItems() {
        return this.items;
    }

    /** 转职界面显示的 NPC 说明。 */
    public final ColoredText getOwner() {
        return this.owner;
    }

    // An equal quest already held is only replaced when its state differs.
    public final void addItem(MenuItem item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem existing;
            if ((existing = (MenuItem) this.items.elementAt(i)).equals(item)) {
                // A matching item that is not a Quest means the item is already held, so nothing
                // is added.
                if (!(existing instanceof Quest)) {
                    return;
                }
                if (((Quest) existing).state == ((Quest) item).state) {
                    return;
                }
                this.items.removeElement(existing);
            }
        }
        this.items.addElement(item);
    }

    public final void removeItem(MenuItem item) {
        if (item == null) {
            return;
        }
        this.items.removeElement(item);
    }

    public final Vector getVisibleItems() {
        // When talk is disabled a new empty Vector is returned, so changes to it never reach the
        // inventory.
        return Config.talkEnabled ? this.items : new Vector();
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        stream.readByte();
    }

    public final void save(DataOutputStream stream) throws IOException {
        super.save(stream);
        // The count covers only items flagged 2, so the byte written is 0 for an inventory with no
        // such items.
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(i)).flags == 2) {
                count++;
            }
        }
        stream.writeByte(count);
        for (int i = 0; i < this.items.size(); i++) {
            this.items.elementAt(i);
        }
    }

    // Keeps only the items whose flags are 0.
    public final void reset() {
        super.reset();
        // The survivors are gathered first and then copied back, so the Vector handed out by
        // getItems stays the same object.
        Vector kept = new Vector();
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(i)).flags == 0) {
                kept.addElement(item);
            }
        }
        this.items.removeAllElements();
        for (int i = 0; i < kept.size(); i++) {
            this.items.addElement(kept.elementAt(i));
        }
    }
}
