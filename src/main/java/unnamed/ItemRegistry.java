/*
 * Loads the shared item table into a static array and keeps, per instance, a bag of Effect slots
 * that each hold an item or null. Emptied slots stay in the bag until compact drops them. add, the
 * listing methods, findFreeSlot and writeState each call compact first, so they work on filled
 * slots only. The exception is the trailing empty slot that findFreeSlot appends for a caller to
 * fill through getLastIndex and takeItem.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 物品表（/res/nopage/item.bin：short 数量，每件一条 Item.readFields 记录）与玩家的背包。
 * 背包是一组物品格（Effect），随存档保存。
 */
public final class ItemRegistry {
    /** 背包容量 */
    private static final int CAPACITY = 100;
    /**
     * Static, so every ItemRegistry shares the table most recently loaded by fromResource.
     */
    private static Item[] table = new Item[0];
    private final CharacterList bag = new CharacterList();

    public static final ItemRegistry fromResource(String path) {
        try {
            DataInputStream in = GameUtils.toDataInput(GameUtils.readResourceBytes(path, false));
            // A read failure is only printed; a new empty bag is still returned.
            table = new Item[in.readShort()];
            for (int i = 0; i < table.length; ++i) {
                table[i] = new Item();
                table[i].readFields(in);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ItemRegistry();
    }

    /** 按编号查物品表，没有时为 null。 */
    public static final Item getItem(int id) {
        // Linear search that returns the first entry with the id.
        for (int i = 0; i < table.length; ++i) {
            if (table[i].getId() == id) {
                return table[i];
            }
        }
        return null;
    }

    /** 表中存在的那几件。 */
    public static final Item[] getByIds(int a, int b, int c) {
        int[] ids = new int[]{a, b, c};
        CharacterList found = new CharacterList();
        for (int i = 0; i < ids.length; ++i) {
            Item item = getItem(ids[i]);
            if (item != null) {
                found.add(item);
            }
        }
        // Unknown ids are skipped; returns null, not an empty array, when none exist.
        return found.size() == 0 ? null : (Item[]) found.toArray(new Item[found.size()]);
    }

    public final void reset() {
        this.bag.clear();
    }

    /** 去掉已空的格。 */
    private void compact() {
        // Walks backwards so removeAt does not shift entries that have not been checked yet.
        for (int i = this.bag.size() - 1; i >= 0; --i) {
            if (((Effect) this.bag.get(i)).item == null) {
                this.bag.removeAt(i);
            }
        }
    }

    public final void add(Item item) {
        compact();
        Effect slot = new Effect((byte) 0);
        slot.item = item;
        this.bag.add(slot);
    }

    /** 放进背包，可叠放的与同种物品叠在一起。 */
    public final void addItem(Item item) {
        // Types 4 and 8 merge into the first held item with the same id by adding counts. Any
        // other type, or no match, takes a new slot without a capacity check.
        if (item.getType() == 4 || item.getType() == 8) {
            for (int i = 0; i < this.bag.size(); ++i) {
                Item held = ((Effect) this.bag.get(i)).item;
                if (held != null && held.getId() == item.getId()) {
                    held.count += item.count;
                    return;
                }
            }
        }
        add(item);
    }

    public final void addItem(int id, int count) {
        // Copies the table entry so the template's count stays unchanged. The id must exist,
        // because a null from getItem is dereferenced.
        Item item = getItem(id).copy();
        item.count = (byte) count;
        addItem(item);
    }

    /** 类型（或装备标记）含 mask 的物品格；没有时为 null。 */
    public final Effect[] getSlots(int mask) {
        compact();
        CharacterList found = new CharacterList();
        for (int i = 0; i < this.bag.size(); ++i) {
            Effect slot = (Effect) this.bag.get(i);
            // Matches on any shared bit, so a mask with two type bits returns items of both types.
            if ((slot.item.getType() & mask) != 0) {
                found.add(slot);
            }
        }
        return found.size() == 0 ? null : (Effect[]) found.toArray(new Effect[found.size()]);
    }

    /** 可装进标记为 flag 的装备槽的物品格（可为空数组）。 */
    public final Effect[] findItems(int flag, boolean any) {
        compact();
        CharacterList found = new CharacterList();
        for (int i = 0; i < this.bag.size(); ++i) {
            Effect slot = (Effect) this.bag.get(i);
            // Only type 2 items qualify; when any is set, the flag test is skipped.
            if (slot.item.getType() == 2 && (any || (slot.item.effectFlags & flag) != 0)) {
                found.add(slot);
            }
        }
        // Returns an empty array, not null, when nothing fits, unlike getSlots.
        return (Effect[]) found.toArray(new Effect[found.size()]);
    }

    /** 在背包末尾准备一个空格，返回剩余空位数；满时为 0。 */
    public final int findFreeSlot(int type) {
        compact();
        // Free space is counted before the new slot is added: with 99 slots it returns 1 and the
        // bag reaches 100. A slot left unfilled is dropped by the next compact.
        int free = CAPACITY - this.bag.size();
        if (free > 0) {
            this.bag.add(new Effect((byte) 0));
        }
        return free;
    }

    public final int getLastIndex() {
        return this.bag.size() - 1;
    }

    public final Effect takeItem(int index) {
        return (Effect) this.bag.get(index);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        // Compacting first means each written slot holds an item.
        compact();
        out.writeShort(this.bag.size());
        for (int i = 0; i < this.bag.size(); ++i) {
            Item.writeItem(((Effect) this.bag.get(i)).item, out);
        }
    }

    public final void readState(DataInputStream in) throws IOException {
        this.bag.clear();
        int count = in.readShort();
        for (int i = 0; i < count; ++i) {
            // Reading uses add, not addItem, so saved stacks come back as separate slots without
            // merging.
            add(Item.readItem(in));
        }
    }
}
