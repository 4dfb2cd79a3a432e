/*
 * The base for modal screens. open records the given scene as parent, disables it and pushes this
 * screen onto this.owner, not onto the argument; exit removes the screen and enables parent again.
 * The default tick exits on key 8192, and draw paints nothing.
 */
package unnamed;

import java.util.Timer;

import app.GameCanvas;
import app.Scene;

public class Screen extends Scene {
    public static Sprite2 uiSprite = new Sprite2("/res/ui/uiSpriteX.sprite","/res/ui/uiSpriteX.png");
    public static Sprite2 runUiSprite = new Sprite2("/res/ui/runUISpriteX.sprite","/res/ui/runUISpriteX.png");
    public static Sprite2 fontSprite = new Sprite2("/res/ui/font.sprite","/res/ui/font.png");

    protected Timer widget;
    private boolean focused = true;
    protected Scene parent;

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }
    public final boolean isFocused() {
        return focused;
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
        // A null owner opens the screen without a parent, so exit enables nothing.
        if(owner != null) {
            parent = owner;
            owner.setEnabled(false);
        }
        this.owner.pushScene(this);
    }

    public void setActive(boolean active) {
        super.setActive(active);
    }
}
