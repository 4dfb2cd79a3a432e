/*
 * Keeps a screen-sized viewport rectangle inside a map whose far edges are maxX and maxY. The view
 * moves either at once (setPosition, centerOn) or step by step toward a stored target. setTarget
 * clamps and stores the target, then stepTowardTarget is called repeatedly, moving each axis at
 * most speed pixels per call until both coordinates match. Both limits start at 0, so setBounds
 * has to run before any clamping call, or a view at 0,0 with a positive size is pushed to minus
 * its width and height.
 */
package unnamed;

/**
 * 屏幕摄像机 (Camera)
 * <p>
 * 维护屏幕视口矩形，可逐步移向目标位置，并限制在地图边界之内。
 */
public final class Camera {

    private final Rect view = new Rect(0, 0, Config.screenWidth, Config.screenHeight);

    private int targetX;

    private int targetY;

    /**
     * Held as a byte, so the speed passed to setTarget keeps only its low 8 bits; for example 200
     * becomes -56.
     */
    private byte speed;

    private int maxX;

    private int maxY;

    public final void setPosition(int x, int y) {
        this.view.setPosition(x, y);
    }

    public final void setTarget(int targetX, int targetY, int speed) {
        // the target is kept inside the map as the view is, so that the view reaches it
        int x = this.view.x;
        int y = this.view.y;
        // Borrows the view to run clampToBounds on the requested target, reads back the clamped
        // corner, then restores the old position, so the view itself does not move here.
        this.view.setPosition(targetX, targetY);
        this.clampToBounds();
        this.targetX = this.view.x;
        this.targetY = this.view.y;
        this.view.setPosition(x, y);
        this.speed = (byte) speed;
    }

    /**
     * 向目标移动一步，到达目标时返回 true
     */
    public final boolean stepTowardTarget() {
        if (this.view.x > this.targetX) {
            // When the gap is within one step, the axis snaps to the target instead of
            // overshooting; for example x 100, target 96, speed 8 lands on 96.
            if (this.view.x - this.targetX <= speed) {
                this.view.x = this.targetX;
            } else {
                this.moveBy(-speed, 0);
            }
        } else {
            if (this.view.x < this.targetX) {
                if (this.targetX - this.view.x <= speed) {
                    this.view.x = this.targetX;
                } else {
                    this.moveBy(speed, 0);
                }
            }
        }
        if (this.view.y > this.targetY) {
            if (this.view.y - this.targetY <= speed) {
                this.view.y = this.targetY;
            } else {
                this.moveBy(0, -speed);
            }
        } else {
            if (this.view.y < this.targetY) {
                if (this.targetY - this.view.y <= speed) {
                    this.view.y = this.targetY;
                } else {
                    this.moveBy(0, speed);
                }
            }
        }
        if (this.view.x == this.targetX) {
            if (this.view.y == this.targetY) {
                return true;
            }
        }
        return false;
    }

    public final void centerOn(Handler target) {
        int w = this.view.width;
        int h = this.view.height;
        // Subtracting half the view size centres the handler; for example width 240 and handler x
        // 400 give x 280 before clamping.
        int x = target.getX() - w / 2;
        int y = target.getY() - h / 2;
        this.view.setPosition(x, y);
        this.clampToBounds();
    }

    public final Rect getView() {
        return this.view;
    }

    public final int getX() {
        return this.view.x;
    }

    public final int getY() {
        return this.view.y;
    }

    public final int getWidth() {
        return this.view.width;
    }

    public final int getHeight() {
        return this.view.height;
    }

    public final void setBounds(int maxX, int maxY) {
        this.maxY = maxY;
        this.maxX = maxX;
    }

    /**
     * Clamps after every step, so stepping never leaves the view outside the map.
     */
    private void moveBy(int dx, int dy) {
        this.view.x += dx;
        this.view.y += dy;
        this.clampToBounds();
    }

    private final void clampToBounds() {
        int x = this.view.x;
        int y = this.view.y;
        int w = this.view.width;
        int h = this.view.height;
        if (x < 0) {
            x = 0;
        } else if (x + w > this.maxX) {
            // For example, width 240, maxX 480 and x 300 reach 540, so x becomes 240 and the view
            // sits flush with the right edge.
            x = this.maxX - w;
        }
        if (y < 0) {
            y = 0;
        } else if (y + h > this.maxY) {
            y = this.maxY - h;
        }
        this.view.x = x;
        this.view.y = y;
    }
}
