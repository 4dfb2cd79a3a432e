/*
 * An arrival effect for a script command. The entity becomes visible when the effect hits. When
 * the effect ends, the handler, if there is one, runs so the script can continue.
 */
package unnamed;

/**
 * 脚本命令 211 的到达特效：播到碰撞帧时角色出现，播完时结束脚本的等待。
 */
final class CloseMenuAction implements Controllable {
    private final GameEntity entity;
    private final Callback handler;

    CloseMenuAction(ScriptScreen owner, GameEntity entity, Callback handler) {
        this.entity = entity;
        this.handler = handler;
    }

    public final byte getType() {
        return 0;
    }

    public final void onHit() {
        this.entity.setVisible(true);
    }

    public final void onEffectEnd() {
        if (this.handler != null) {
            this.handler.onComplete();
        }
    }
}
