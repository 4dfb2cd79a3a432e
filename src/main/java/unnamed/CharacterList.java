/*
 * A growable list backed by an array. When the array is full, add extends it by a fixed increment.
 * Removals shift later elements down, so order is kept and slots past count stay null.
 */
package unnamed;

/**
 * 可增长的对象列表（脚本变量表、各种数据列表）。
 */
public final class CharacterList {
    private Object[] items;
    private int count;
    private final int increment;

    public CharacterList() {
        this(10, 10);
    }

    public CharacterList(int capacity, int increment) {
        this.items = new Object[capacity];
        this.increment = increment;
    }

    public final void add(Object item) {
        if (this.count == this.items.length) {
            // With the default constructor, the eleventh add copies the 10 elements into a 20-slot
            // array.
            Object[] grown = new Object[this.count + this.increment];
            System.arraycopy(this.items, 0, grown, 0, this.count);
            this.items = grown;
        }
        this.items[this.count++] = item;
    }

    /** 越界时返回 null。 */
    public final Object get(int index) {
        return index >= 0 && index < this.count ? this.items[index] : null;
    }

    public final void set(int index, Object item) {
        this.items[index] = item;
    }

    public final int size() {
        return this.count;
    }

    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            this.items[i] = null;
        }
        this.count = 0;
    }

    private int indexOf(Object item) {
        for (int i = 0; i < this.count; ++i) {
            // Matches by identity first and then by equals, so a null item finds the first null
            // element.
            if (this.items[i] == item || (item != null && item.equals(this.items[i]))) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object item) {
        return indexOf(item) != -1;
    }

    public final boolean remove(Object item) {
        int index = indexOf(item);
        if (index == -1) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public final void removeAt(int index) {
        // Shifts the elements after index left by one. For index 2 with count 5, elements 3 and 4
        // move to 2 and 3, and then slot 4 is cleared.
        System.arraycopy(this.items, index + 1, this.items, index, this.count - index - 1);
        this.items[--this.count] = null;
    }

    /** 把元素复制进 array 并返回它。 */
    public final Object[] toArray(Object[] array) {
        // The caller's array must hold at least count elements.
        System.arraycopy(this.items, 0, array, 0, this.count);
        return array;
    }
}
