/*
 * Waits on an entity's sprite for script command 206. When either an action or a one-shot
 * animation ends, it detaches itself and clears the script's wait.
 */
package unnamed;

/**
 * 脚本命令 206：角色的动作播完时结束脚本的等待。
 */
final class MenuCloseListener implements Lifecycle {
    private final ScriptScreen owner;
    private final GameEntity entity;

    MenuCloseListener(ScriptScreen owner, GameEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    public final void onHitFrame() {
    }

    public final void onAnimationEnd() {
        onActionEnd();
    }

    public final void onActionEnd() {
        // Detached before the wait is cleared, so later animation ends no longer reach this
        // listener.
        this.entity.sprite.setListener(null);
        ScriptScreen.resetWait(this.owner, false, 0);
    }
}
