package unnamed;

import java.util.Timer;

import app.GameCanvas;
import app.Scene;

public class Screen extends Scene {
    public static Sprite2 uiSprite = new Sprite2("/res/ui/uiSpriteX.sprite","/res/ui/uiSpriteX.png");
    public static Sprite2 runUiSprite = new Sprite2("/res/ui/runUISpriteX.sprite","/res/ui/runUISpriteX.png");
    public static Sprite2 fontSprite = new Sprite2("/res/ui/font.sprite","/res/ui/font.png");

    protected Timer widget;
    private boolean visible3 = true;
    protected Scene parent;

    public final void setVisible3(boolean visible) {
        visible3 = visible;
    }
    public final boolean isVisible2() {
        return visible3;
    }

    /**
     * 更新显示内容。
     */
    protected void tick() {
        if(GameCanvas.wasPressed(8192)) {
            exit();
        }
    }
    /**
     * 绘制界面。
     * @param canvas 图形接口。
     */
    protected void draw(OffsetGraphics canvas) {
    }

    public void exit() {
        owner.removeScene(this);
        if(parent != null) {
            parent.setEnabled(true);
        }
    }

    public void open(Scene owner) {
        if(owner != null) {
            parent = owner;
            owner.setEnabled(false);
        }
        this.owner.pushScene(this);
    }

    public void setVisible2(boolean visible) {
        super.setVisible2(visible);
    }
}
