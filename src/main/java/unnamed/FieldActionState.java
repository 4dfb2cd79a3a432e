/*
 * A screen that opens on page 1 with its cursor active and advances the cursor on every tick; key
 * 8192 closes it.
 */
package unnamed;

import app.GameCanvas;

final class FieldActionState extends GameScreen {
    private final StateMachine machine;

    FieldActionState(StateMachine machine, FightScreen fight) {
        super(fight);
        this.machine = machine;
    }

    public final void refresh() {
        this.page = 1;
        this.initLayout();
        this.cursor.setActive(true);
    }

    protected final void tick() {
        if (GameCanvas.wasPressed(8192)) {
            // When the machine's host is a FightScreen, the fight is put into state 1 before this
            // screen exits.
            if (StateMachine.getHost(this.machine) instanceof FightScreen) {
                ((FightScreen) StateMachine.getHost(this.machine)).state = 1;
            }

            this.exit();
        }

        this.cursor.tick();
    }
}
