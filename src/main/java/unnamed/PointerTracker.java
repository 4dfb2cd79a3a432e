/*
 * Moves a point toward a target by at most speed units per step, measured on the longer axis.
 */
package unnamed;

/**
 * 朝目标点移动的点（飞行特效的路径）。
 */
public final class PointerTracker {
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private int speed = 1;

    /** 设置当前点（起点）。 */
    public final void setPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /** 向目标前进一步，不足一步时到达目标。 */
    public final void step() {
        int dx = this.targetX - this.x;
        int dy = this.targetY - this.y;
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        // Snaps to the target when it is within one step, so the point stops there exactly.
        if (distance <= this.speed) {
            this.x = this.targetX;
            this.y = this.targetY;
        } else {
            // The longer axis moves exactly speed and the other moves in proportion, truncated:
            // from (0,0) to (10,4) at speed 3 the point goes to (3,1).
            this.x += dx * this.speed / distance;
            this.y += dy * this.speed / distance;
        }
    }
}
