/*
 * A Stage that updates its grid on every tick and exits when key 8192 is pressed; init switches
 * that grid on first.
 */
package unnamed;

import app.GameCanvas;

final class BattleActionState extends Stage {
    BattleActionState(StateMachine machine, int size) {
        super(2);
    }

    protected final void tick() {
        if (GameCanvas.wasPressed(8192)) {
            this.exit();
        }

        this.grid.update();
    }

    public final void init() {
        this.grid.setActive(true);
    }
}
