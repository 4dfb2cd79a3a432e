/*
 * Keeps StatBonus listeners in a Vector. Adding a listener recalculates it at once, and
 * notifyListeners recalculates each one in insertion order.
 */
package unnamed;

import java.util.Vector;

public final class ObserverList extends BaseStats {
    private Vector listeners = new Vector(2, 1);

    ObserverList() {
    }

    final void addListener(StatBonus bonus) {
        this.listeners.addElement(bonus);
        bonus.recalculate();
    }

    final Vector getListeners() {
        return this.listeners;
    }

    final void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((StatBonus) this.listeners.elementAt(i)).recalculate();
        }
    }
}
