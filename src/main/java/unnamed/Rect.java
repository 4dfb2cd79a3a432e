/*
 * A mutable rectangle with public position and size fields.
 */
package unnamed;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    /**
     * Sets the position through setPosition, then the size; the four-argument constructor goes
     * through here.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.setPosition(x, y);
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
