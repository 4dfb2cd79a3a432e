/*
 * Holds one stat or combat effect and applies it to a Gear's counters or to a Hero's combat
 * reactions. The fields slot, direction, duration and amount mean different things for each type:
 * slot picks a stat slot or acts as a flag, and direction gives a sign, a flag or a roll chance.
 * applyBonus and revertBonus mirror each other on the Gear, while applyEvent sends event 1 to
 * applyBonus and handles the reaction events itself.
 */
package unnamed;

public class Modifier {
    /**
     * A type of 0 or below makes applyEvent do nothing.
     */
    public byte type = 0;
    public int slot;
    public int direction;
    public short duration;
    public int amount;
    protected Hero target;
    private Gear stats;

    public final void setStats(Gear stats) {
        this.stats = stats;
    }

    /**
     * Sets the hero and its stats together; a null hero clears both.
     */
    public final void setTarget(Hero hero) {
        Gear gear = hero == null ? null : hero.stats;
        this.stats = gear;
        this.target = hero;
    }

    /**
     * Events 2 and 3 act on target, so setTarget must have been called; stats must be set for
     * event 1.
     */
    public final void applyEvent(byte event) {
        if (this.type <= 0) {
            return;
        }
        switch (event) {
            case 1:
                this.applyBonus();
                return;
            case 2:
                {
                    Hero hero = this.target;
                    switch (this.type) {
                        case 2:
                            return;
                        case 3:
                            // direction is the roll chance here. The combo is only raised from a
                            // count of 1 or less, and a positive duration also sets
                            // counterEffectId.
                            if (hero.comboCount <= 1 && GameUtils.rollPercent(this.direction)) {
                                hero.comboCount = (byte) this.amount;
                                if (this.duration > 0) {
                                    hero.counterEffectId = this.duration;
                                    return;
                                }
                            }
                            break;
                        case 4:
                            if (GameUtils.rollPercent(this.direction)) {
                                // Adds to counterDamage instead of setting it, so several
                                // successful type 4 rolls stack.
                                hero.counterDamage += this.amount;
                                if (this.duration > 0) {
                                    hero.counterEffectId = this.duration;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 3:
                switch (this.type) {
                    // Type 6 reacts to event 3 the same way type 4 reacts to event 2.
                    case 6:
                        if (GameUtils.rollPercent(this.direction)) {
                            this.target.counterDamage += this.amount;
                            if (this.duration > 0) {
                                this.target.counterEffectId = this.duration;
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Undoes applyBonus case by case, so each apply-then-revert pair restores the stats, except
     * that types 12 and 13 reset range or specialValue to 0 instead of restoring it.
     */
    public void revertBonus() {
        int delta;
        switch (this.type) {
            case 1:
                // Example: amount 5 with direction 0 gives delta -5, so applyBonus added -5 to the
                // slot and this adds 5 back.
                delta = this.direction == 1 ? this.amount : -this.amount;
                if (this.slot > 0) {
                    this.stats.getSlot(this.slot).addValue(-delta);
                    return;
                }
                break;
            case 5:
                --this.stats.extraLives;
                return;
            case 7:
                this.stats.hitBonus -= this.slot > 0 ? 1 : 0;
                this.stats.dodgeBonus -= this.direction > 0 ? 1 : 0;
                return;
            case 8:
                // Counts one when slot is positive or exactly -1, and the same for direction;
                // amount plays no part.
                this.stats.critBonus -= this.slot > 0 ? 1 : (this.slot == -1 ? 1 : 0);
                this.stats.critDamageBonus -= this.direction > 0 ? 1 : (this.direction == -1 ? 1 : 0);
                return;
            case 9:
                this.stats.evadeBonus -= this.slot > 0 ? 1 : (this.slot == -1 ? 1 : 0);
                this.stats.blockBonus -= this.direction > 0 ? 1 : (this.direction == -1 ? 1 : 0);
                return;
            case 10:
                --this.stats.regenBonus;
                return;
            case 11:
                --this.stats.actionBonus;
                delta = this.direction == 1 ? this.amount : -this.amount;
                if (this.slot > 0) {
                    this.stats.getSlot(this.slot).addValue(-delta);
                    return;
                }
                break;
            case 12:
                --this.stats.rangeCount;
                this.stats.range = 0;
                break;
            case 13:
                --this.stats.specialCount;
                this.stats.specialValue = 0;
                break;
            default:
                break;
        }

    }

    /**
     * Most types raise a Gear counter by one. Types 1 and 11 change the chosen slot's value by
     * amount, upward only when direction is 1, and only when slot is positive.
     */
    protected void applyBonus() {
        int delta;
        switch (this.type) {
            case 1:
                delta = this.direction == 1 ? this.amount : -this.amount;
                this.stats.getSlot(this.slot);
                if (this.slot > 0) {
                    this.stats.getSlot(this.slot).addValue(delta);
                    return;
                }
                break;
            case 5:
                ++this.stats.extraLives;
                return;
            case 7:
                this.stats.hitBonus += this.slot > 0 ? 1 : 0;
                this.stats.dodgeBonus += this.direction > 0 ? 1 : 0;
                return;
            case 8:
                this.stats.critBonus += this.slot > 0 ? 1 : (this.slot == -1 ? 1 : 0);
                this.stats.critDamageBonus += this.direction > 0 ? 1 : (this.direction == -1 ? 1 : 0);
                return;
            case 9:
                this.stats.evadeBonus += this.slot > 0 ? 1 : (this.slot == -1 ? 1 : 0);
                this.stats.blockBonus += this.direction > 0 ? 1 : (this.direction == -1 ? 1 : 0);
                return;
            case 10:
                ++this.stats.regenBonus;
                return;
            case 11:
                ++this.stats.actionBonus;
                delta = this.direction == 1 ? this.amount : -this.amount;
                if (this.slot > 0) {
                    this.stats.getSlot(this.slot).addValue(delta);
                    return;
                }
                break;
            case 12:
                ++this.stats.rangeCount;
                // range takes slot's value and specialValue takes amount, so only the most
                // recently applied modifier's value remains.
                this.stats.range = this.slot;
                return;
            case 13:
                ++this.stats.specialCount;
                this.stats.specialValue = this.amount;
                break;
            default:
                break;
        }

    }
}
