/*
 * A scene that wraps a GridPanel. tick forwards updates to the panel, setActive passes activation
 * through, and draw paints the panel and then a pointer sprite. The pointer sits on the selected
 * cell, or at the static origin when the panel is empty. Wrapping and locking are written straight
 * into the panel's fields.
 */
package unnamed;

import app.Scene;

/**
 * 格子面板的指针：把输入交给面板，画出面板和选中格上的指针。
 */
public final class Cursor extends Scene {
    /** 指针的静止位置与帧 */
    private static int originX;
    private static int originY;
    private static int originFrame;
    private final GridPanel grid;
    private int offsetX;
    private int offsetY;
    private boolean blinking;
    private boolean arrowShown = true;
    private int frameCount;

    public Cursor(GridPanel grid) {
        this.grid = grid;
    }

    /**
     * Shared by every cursor, because the fields are static.
     */
    public static final void setOrigin(int x, int y, int frame) {
        originX = x;
        originY = y;
        originFrame = frame;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    public final void setArrowShown(boolean arrowShown) {
        this.arrowShown = arrowShown;
    }

    public final void setWrapping(boolean wrapping) {
        this.grid.wrapping = wrapping;
    }

    public final void setLocked(boolean locked) {
        this.grid.locked = locked;
    }

    /** 显示或隐藏指针，面板随之得到或交出输入。 */
    public final void setActive(boolean active) {
        super.setActive(active);
        this.grid.setActive(active);
    }

    public final void tick() {
        this.grid.update();
    }

    protected final void draw(OffsetGraphics g) {
        this.grid.paint(g);
        ++this.frameCount;
        // Bit 4 of the frame counter flips every 4 frames. So a blinking pointer shows for 4 draws
        // and hides for the next 4; the arrow flag or an inactive panel hides it entirely.
        if (!this.arrowShown || !this.grid.isActive() || (this.blinking && (this.frameCount & 4) != 0)) {
            return;
        }
        // Adds half the cell size to centre the pointer on the selected cell; offsetX and offsetY
        // are added afterwards.
        int x = this.grid.itemCount > 0 ? this.grid.cellX(this.grid.col) + Effect.cellSize / 2 : originX;
        int y = this.grid.itemCount > 0 ? this.grid.cellY(this.grid.row) + Effect.cellSize / 2 : originY;
        Screen.runUiSprite.setAnimation(originFrame);
        Screen.runUiSprite.setPosition(x + this.offsetX, y + this.offsetY);
        Screen.runUiSprite.paint(g);
    }
}
