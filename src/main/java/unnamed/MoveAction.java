/*
 * Callbacks for a departure effect: at its hit frame the entity is hidden. When the effect ends,
 * the entity is moved to (x, y) and the arrival effect is added to the script effects layer.
 */
package unnamed;

/**
 * 脚本命令 211 的出发特效：播到碰撞帧时角色消失，播完时角色到达 (x, y) 并播放到达特效。
 */
final class MoveAction implements Controllable {
    private final GameEntity entity;
    private final int x;
    private final int y;
    private final GameScreenController arrival;

    MoveAction(ScriptScreen owner, GameEntity entity, int x, int y, GameScreenController arrival) {
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.arrival = arrival;
    }

    public final byte getType() {
        return 0;
    }

    public final void onHit() {
        this.entity.setVisible(false);
    }

    public final void onEffectEnd() {
        this.entity.setPosition(this.x, this.y);
        ScriptScreen.getEffects().addLayer(this.arrival);
    }
}
