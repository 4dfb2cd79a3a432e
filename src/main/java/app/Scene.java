/*
 * Base for full-screen scenes: update calls tick only when the scene is enabled, active and
 * visible, and paint calls draw only when the scene is visible and the clip overlaps its
 * rectangle. Subclasses supply tick and draw and may hook onShow and onHide. enabled lets a scene
 * stay visible but frozen, as SceneSwitchThread does during a switch.
 */
package app;

import unnamed.Config;
import unnamed.GameUtils;
import unnamed.OffsetGraphics;
import unnamed.SpriteLayer;

public abstract class Scene extends SpriteLayer {

    private boolean enabled;
    private boolean active;
    public final GameManager owner;

    protected Scene() {
        this(Config.screenWidth, Config.screenHeight);
    }

    private Scene(int width, int height) {
        this.enabled = true;
        this.active = true;
        // Copied at construction, so scenes must be created after GameCanvas has assigned
        // sceneManager.
        this.owner = GameCanvas.sceneManager;

        this.setRect(0, 0, width, height);
    }

    public final void paint(OffsetGraphics g) {
        if (!this.visible) {
            return;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (!GameUtils.rectsOverlap(clipX, clipY, clipW, clipH, this.getPosX(), this.getPosY(), this.getRectWidth(), this.getRectHeight())) {
            return;
        }

        this.draw(g);
        // Restores the caller's clip, which draw is free to change.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void show() {
        // onShow runs before the scene becomes enabled and visible, so loading done there finishes
        // before the first tick.
        this.onShow();
        this.setEnabled(true);
        this.active = true;
        this.setVisible(true);
    }

    public final void hide() {
        // Clears active and visible before onHide, so update and paint skip the scene while it
        // releases resources.
        this.active = false;
        this.visible = false;
        this.onHide();
    }

    public final void update() {
        if (!this.enabled) {
            return;
        }
        if (this.active && this.visible) {
            this.tick();
        }
    }

    protected abstract void tick();

    protected void onHide() {
    }

    protected void onShow() {
    }

    protected abstract void draw(OffsetGraphics g);

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isActive() {
        return this.active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onEvent(byte eventType, int stateIndex) {
    }
}
