/*
 * Places one image on screen and paints it, or hands position, size and painting to an attached
 * Sprite2 owner when one is set. checkInView tests the sprite's box against the camera view and
 * stores the result in inRange. draw and isShown both require visible and inRange, so checkInView
 * must run before them each frame for the current position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements Handler {
    private byte layer = 1;
    private byte status;
    private int posX;
    private int posY;
    private int width;
    private int height;
    private Sprite2 owner;
    private Image image;
    private boolean visible = true;
    private boolean inRange = true;

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        if (this.owner != null) {
            this.owner.setPosition(x, y);
        }

    }

    public final int getX() {
        return this.owner != null ? this.owner.getX() : this.posX;
    }

    public final int getY() {
        // Without an owner, this returns a point 5 pixels above the image bottom. Example: posY 40
        // and height 32 give 67.
        return this.owner != null ? this.owner.getY() : this.posY + this.height - 5;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final void setStatus(byte status) {
        this.status = status;
    }

    public final void setLayer(int layer) {
        this.layer = (byte) layer;
    }

    public final void draw(OffsetGraphics g) {
        if (this.visible && this.inRange) {
            if (this.owner != null) {
                this.owner.paint(g);
            } else {
                g.drawImageAligned(this.image, this.posX, this.posY, this.status, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    public final void checkInView(Camera camera) {
        if (!this.visible) {
            this.inRange = false;
        } else {
            int x = this.getX() + (this.owner != null ? this.owner.getOffsetX() : 0);
            // Without an owner, the height-5 added in getY is taken off again, so the box starts
            // back at posY: 67 - 27 = 40.
            int y = this.getY() + (this.owner != null ? this.owner.getOffsetY() : -(this.height - 5));
            int w = this.owner != null ? this.owner.getWidth() : this.width;
            int h = this.owner != null ? this.owner.getHeight() : this.height;
            this.inRange = GameUtils.rectHitsBox(camera.getView(), x, y, w, h);
        }

    }

    final void setOwner(Sprite2 owner) {
        this.owner = owner;
    }

    /**
     * Caches the image size for getY and the view test, so the image must be set before they are
     * used.
     */
    final void setImage(Image image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.image = image;
    }

    public final boolean isShown() {
        return this.visible && this.inRange;
    }

    public final void release() {
        this.owner = null;
        this.image = null;
    }
}
