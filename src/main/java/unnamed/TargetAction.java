/*
 * A Controllable of type 0 whose hit makes the wrapped Hero active again; the end of an effect
 * does nothing.
 */
package unnamed;

final class TargetAction implements Controllable {
    private final Hero target;

    TargetAction(BattleActionHandler a, Hero c) {
        target = c;
    }
    public final byte getType() {
        return 0;
    }

    public final void onHit() {
        target.setActive(true);
    }

    public final void onEffectEnd() {
    }
}
