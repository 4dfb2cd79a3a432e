package unnamed;

public final class StatBonus extends BaseStats {
    private int attackBonus;
    private int defenseBonus;
    int multiplier;
    private ObserverList owner;

    StatBonus(ObserverList owner) {
        this.owner = owner;
        owner.addListener(this);
    }

    StatBonus() {
    }

    final void recalculate() {
        this.attackBonus = this.owner.getAttack() * this.multiplier;
        this.defenseBonus = this.owner.getDefense() * this.multiplier;
    }

    @Override
    public final int getAttack() {
        return super.getAttack() + this.attackBonus;
    }

    @Override
    public final int getDefense() {
        return super.getDefense() + this.defenseBonus;
    }
}
