/*
 * An effect target fixed at one point. It reports the point and an 8 by 8 box around it, ignores
 * hits, and calls the handler when the effect ends.
 */
package unnamed;

/**
 * 脚本命令 205 播放的特效飞向的一点：动画播完时结束脚本的等待。
 */
final class CallbackTask implements Controllable, Target {
    private final Callback handler;
    private final int x;
    private final int y;

    CallbackTask(ScriptScreen owner, int x, int y, Callback handler) {
        this.handler = handler;
        this.x = x;
        this.y = y;
    }

    public final byte getType() {
        return 0;
    }

    public final void onHit() {
    }

    public final void onEffectEnd() {
        // A null handler means nothing is waiting on the effect.
        if (this.handler != null) {
            this.handler.onComplete();
        }
    }

    public final int getX() {
        return this.x;
    }

    public final int getCenterY() {
        return this.y;
    }

    /** 一点：四周各留 4 像素。 */
    public final int getBoundsX() {
        // The box runs from x - 4 over 8 pixels, so it is centred on the point.
        return this.x - 4;
    }

    public final int getBoundsY() {
        return this.y - 4;
    }

    public final int getBoundsWidth() {
        return 8;
    }

    public final int getBoundsHeight() {
        return 8;
    }
}
