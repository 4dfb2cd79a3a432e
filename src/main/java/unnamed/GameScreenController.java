/*
 * Plays one effect animation on an ActorSprite and passes its frame events on to a Controllable
 * target. setView registers this object as the sprite's listener. setHoming(true) creates the
 * PointerTracker, which launchFrom seeds with the start point and setCurrent seeds with the target
 * point and speed, so setHoming must be called before either of them on a homing effect. Each
 * paint call moves a homing sprite one tracker step and switches it to frame 4 once it overlaps
 * the target's bounds. onAnimationEnd sets finished, and shouldRemove reports it.
 */
package unnamed;

import app.GameManager;

/**
 * 战斗特效：一段动作精灵动画，可以飞向目标，到达碰撞帧和播完时通知目标。
 */
public final class GameScreenController implements Lifecycle, Layer {
    private ActorSprite view;
    private boolean finished;
    private boolean playing = true;
    private boolean enabled = true;
    public byte state;
    public boolean homing;
    private PointerTracker tracker;
    // 特效的目标。
    private Controllable currentTarget;

    /**
     * Shared by every instance: the next onHitFrame of any effect uses it up and clears it.
     */
    public static boolean splashPending = false; // 下一次碰撞帧击中目标周围的全部单位

    public final void disable(boolean f) {
        enabled = false;
    }

    public final void selectState(int state) {
        // -1 selects frame 0 and any other value selects frame 4. setCurrent passes -1 when a
        // homing effect starts.
        if(state == -1)
            view.setFrame((byte)0);
        else
            view.setFrame((byte)4);
    }

    public final void setView(ActorSprite view)
    {
        this.view = view;
        view.setListener(this);
    }

    public final void placeAt(int x, int y) {
        // While homing, the tracker decides the position, so a fixed placement is dropped;
        // launchFrom sets the start point instead.
        if(homing)
            return;
        else
            view.setPosition(x, y);
    }

    public final void setHoming(boolean homing) {
        this.homing = homing;
        // The tracker is created only here, so launchFrom and setCurrent on a homing effect need
        // this call first.
        if(homing)
            tracker = new PointerTracker();
    }

    /**
     * 绘制特效。
     * @param g 图形接口。
     */
    public final void paint(OffsetGraphics g) {
        // Once stopped, the sprite is only made visible; it is not moved or painted.
        if(!playing){
            view.setVisible(true);
            return;
        }

        // 目标进入状态 3 时结束特效。
        if(currentTarget instanceof Hero && currentTarget != null && ((Hero)currentTarget).getState() == 3){
            onAnimationEnd();
        }

        if(homing) {
            view.setPosition(tracker.getX(), tracker.getY());
            tracker.step();
            // The effect's box is 30 by 8 pixels, offset 4 up and to the left of the sprite
            // position. For example, a sprite at (100, 50) tests the rectangle from (96, 46) to
            // (126, 54) against the target's bounds, so a homing target must implement Target.
            if(GameUtils.rectsOverlap(view.getX() - 4, view.getY() - 4, 30, 8,
                ((Target)currentTarget).getBoundsX(), ((Target)currentTarget).getBoundsY(),
                ((Target)currentTarget).getBoundsWidth(), ((Target)currentTarget).getBoundsHeight())) {
                view.setFrame((byte)4);
                // Clearing homing stops further tracker steps, so the sprite stays where it
                // touched the target.
                homing = false;
            }
        }

        view.paint(g);
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
        view.setActive(playing);
    }

    public final boolean shouldRemove() {
        return finished;
    }

    public final void setCurrent(Controllable target) {
        if(homing) {
            // The destination is the target's x and center y, and the tracker advances at speed
            // 25.
            tracker.setTarget(((Target)target).getX(), ((Target)target).getCenterY());
            tracker.setSpeed(25);
            selectState(-1);
        }
        // A flags value of 0 skips the facing check. A Hero equal to its own opponent flips the
        // sprite when its type differs from flags; any other target flips it when its type equals
        // flags.
        if(view.flags != 0) {
            if(target instanceof Hero) {
                if(target.equals(((Hero)target).opponent)) {
                    if(target.getType() != view.flags)
                        view.flip();
                } else if(target.getType() == view.flags) {
                    view.flip();
                }
            } else
                if(target.getType() == view.flags)
                    view.flip();
        }
        currentTarget = target;
    }

    /**
     * 设置起点（飞向目标的特效）。
     */
    public final void launchFrom(int x, int y) {
        if(homing) {
            view.setPosition(x, y);
            tracker.setPoint(view.getX(), view.getY());
        }
    }

    public final void resetView() {
        view.flip();
    }

    public final void onHitFrame() {
        // A pending splash calls onHit on every Hero that findUnitsAround returns for the target's
        // opponent. It skips the enabled check and the single-target hit, and it needs
        // currentTarget to be a Hero.
        if(splashPending)
        {
            Hero[] heros = BattleScreen.board.findUnitsAround(8,((Hero)currentTarget).opponent);
            for(int i = 0; i < heros.length; i++) {
                Hero h = heros[i];
                h.onHit();
            }

            splashPending = false;
            return;
        }
        if(enabled && currentTarget != null)
            currentTarget.onHit();
    }

    public final void onAnimationEnd() {
        playing = false;
        finished = true;
        GameManager.modeConfig.clear();
    }

    public final void onActionEnd() {
        if(enabled && currentTarget != null)
            currentTarget.onEffectEnd();
        // Frame 2 is set after the target is told, and it is set even when the effect is disabled
        // or has no target.
        view.setFrame((byte)2);
    }

    public final ActorSprite getView() {
        return view;
    }

    public final PointerTracker getTracker() {
        return tracker;
    }

}
