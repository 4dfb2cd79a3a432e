/*
 * Chooses a screen from the mode at construction, 0 for BattleActionState and 1 for
 * FieldActionState, and opens it on the host scene immediately; getHost lets those states reach
 * that scene.
 */
package unnamed;

import app.Scene;

public final class StateMachine {
    private int mode;
    private Screen state;
    private Scene host;

    public StateMachine(int mode, Scene host) {
        this.mode = mode;
        this.host = host;
        switch (this.mode) {
            case 0:
                this.state = new BattleActionState(this, 2);
                break;
            case 1:
                // Mode 1 requires the host to be a FightScreen, since the cast fails otherwise.
                this.state = new FieldActionState(this, (FightScreen) this.host);
                break;
            default:
                break;
        }

        this.state.open(this.host);
    }

    static Scene getHost(StateMachine machine) {
        return machine.host;
    }
}
