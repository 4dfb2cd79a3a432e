package unnamed;

import app.GameManager;

/**
 * 屏幕输入装置。
 */
public final class GameScreenController implements Lifecycle, Layer {
    private ActorSprite view;
    private boolean finished;
    private boolean inputEnabled = true;
    private boolean enabled = true;
    public byte state;
    public boolean timerActive;
    private PointerTracker timer;
    // 当前操作对象。
    private Controllable currentTarget;

    public static boolean pendingRefresh = false; // 是否需要刷新状态标记

    public final void disable(boolean f) {
        enabled = false;
    }

    public final void handleKey(int a) {
        if(a == -1)
            view.setFrame((byte)0);
        else
            view.setFrame((byte)4);
    }

    public final void setView(ActorSprite v)
    {
        view = v;
        view.setListener(this);
    }

    public final void dragTo(int x, int y) {
        if(timerActive)
            return;
        else
            view.setPosition(x, y);
    }

    public final void setTimerActive(boolean a) {
        timerActive = a;
        if(a)
            timer = new PointerTracker();
    }

    /**
     * 绘制输入设备。
     * @param g 图形接口。
     */
    public final void paint(OffsetGraphics g) {
        if(!inputEnabled){
            view.setVisible(true);
            return;
        }

        // 主控目标进入状态 3 时结束输入。
        if(currentTarget instanceof Hero && currentTarget != null && ((Hero)currentTarget).getState() == 3){
            onAnimationEnd();
        }

        if(timerActive) {
            view.setPosition(timer.getX(), timer.getY());
            timer.reset();
            if(GameUtils.rectsOverlap(view.getX() - 4, view.getY() - 4, 30, 8,
                ((Target)currentTarget).getBoundsX(), ((Target)currentTarget).getBoundsY(),
                ((Target)currentTarget).getBoundsWidth(), ((Target)currentTarget).getBoundsHeight())) {
                view.setFrame((byte)4);
                timerActive = false;
            }
        }

        view.paint(g);
    }

    public final void setInputEnabled(boolean b) {
        inputEnabled = b;
        view.setActive(b);
    }

    public final boolean shouldRemove() {
        return finished;
    }

    public final void setCurrent(Controllable a) {
        if(timerActive) {
            timer.setTarget(((Target)a).getX(), ((Target)a).getCenterY());
            timer.setSpeed(25);
            handleKey(-1);
        }
        if(view.flags != 0) {
            if(a instanceof Hero) {
                if(a.equals(((Hero)a).opponent)) {
                    if(a.getType() != view.flags)
                        view.flip();
                } else if(a.getType() == view.flags) {
                    view.flip();
                }
            } else
                if(a.getType() == view.flags)
                    view.flip();
        }
        currentTarget = a;
    }

    /**
     * 设置触控坐标。
     */
    public final void updatePointer(int x, int y) {
        if(timerActive) {
            view.setPosition(x, y);
            timer.track(view.getX(), view.getY());
        }
    }

    public final void resetView() {
        view.flip();
    }

    public final void onHitFrame() {
        if(pendingRefresh)
        {
            Hero[] heros = BattleScreen.board.findUnitsAround(8,((Hero)currentTarget).opponent);
            for(int i = 0; i < heros.length; i++) {
                Hero h = heros[i];
                h.onHit();
            }

            pendingRefresh = false;
            return;
        }
        if(enabled && currentTarget != null)
            currentTarget.onHit();
    }

    public final void onAnimationEnd() {
        inputEnabled = false;
        finished = true;
        GameManager.modeConfig.clear();
    }

    public final void onActionEnd() {
        if(enabled && currentTarget != null)
            currentTarget.onEffectEnd();
        view.setFrame((byte)2);
    }

    public final ActorSprite getView() {
        return view == null ? null : view;
    }

    public final PointerTracker getTimer() {
        return timer == null ? null : timer;
    }

}
