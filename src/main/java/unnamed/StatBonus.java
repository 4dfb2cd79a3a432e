/*
 * Stats that add a multiple of an ObserverList's base and bonus to their own. The owner
 * constructor registers this object as a listener, and recalculate caches the owner's values times
 * multiplier.
 */
package unnamed;

public final class StatBonus extends BaseStats {
    private int derivedBase;
    private int derivedBonus;
    int multiplier;
    private ObserverList owner;

    StatBonus(ObserverList owner) {
        this.owner = owner;
        owner.addListener(this);
    }

    StatBonus() {
    }

    final void recalculate() {
        // Example: owner base 50 with multiplier 2 gives 100, so an own base of 10 reads as 110.
        this.derivedBase = this.owner.getBase() * this.multiplier;
        this.derivedBonus = this.owner.getBonus() * this.multiplier;
    }

    @Override
    public final int getBase() {
        return super.getBase() + this.derivedBase;
    }

    @Override
    public final int getBonus() {
        return super.getBonus() + this.derivedBonus;
    }
}
