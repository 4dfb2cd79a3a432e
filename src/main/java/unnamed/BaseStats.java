/*
 * Holds one stat as a base value plus a bonus. Each change made through setBase or addValue
 * notifies listeners when the instance is an ObserverList.
 */
package unnamed;

/**
 * 一项属性的记录：基础值与附加值（装备、状态）。
 * ObserverList 以 slot 为属性编号，StatBonus 以 kind 为属性编号。
 */
public class BaseStats {
    public byte slot;
    public byte kind;
    private int base;
    private int bonus;

    /** 基础值。 */
    public int getBase() {
        return this.base;
    }

    /** 附加值。 */
    public int getBonus() {
        return this.bonus;
    }

    final int getTotal() {
        return getBase() + getBonus();
    }

    final void setBase(int value) {
        this.base = value;
        changed();
    }

    /** 让总值成为 value。 */
    final void setTotal(int value) {
        // Changes only the base so that base plus bonus equals value. With base 10, bonus 5 and
        // value 20, the base becomes 15.
        setBase(this.base + value - getTotal());
    }

    final void addValue(int delta) {
        this.bonus += delta;
        changed();
    }

    private void changed() {
        if (this instanceof ObserverList) {
            ((ObserverList) this).notifyListeners();
        }
    }
}
