package unnamed;

/**
 * 脚本命令 205 播放的特效：动画播完时结束脚本的等待。
 */
final class CallbackTask implements Controllable {
    private final Callback handler;

    CallbackTask(ScriptScreen owner, int x, int y, Callback handler) {
        this.handler = handler;
    }

    public final byte getType() {
        return 0;
    }

    public final void update() {
    }

    public final void reset() {
        if (this.handler != null) {
            this.handler.onComplete();
        }
    }
}
