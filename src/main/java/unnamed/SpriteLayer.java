/*
 * Base for layers that store a position, size, visibility flag and velocity. Subclasses supply the
 * drawing, and shouldRemove is final and false, so LayerManager never drops these layers during
 * paint.
 */
package unnamed;

/**
 * 带位置、尺寸和可见标记的图层基类
 */
public abstract class SpriteLayer implements Layer {

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected boolean visible = true;
    protected short velocityX;
    protected short velocityY;

    public final void setVelocity(int x, int y) {
        // Velocity is kept as shorts, so only the low 16 bits of each value survive; this class
        // only stores it and never applies it to the position.
        this.velocityX = (short) x;
        this.velocityY = (short) y;
    }

    public final void setRect(int posX, int posY, int width, int height) {
        this.posX = posX;
        this.posY = posY;
        this.height = height;
        this.width = width;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final void translate(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final int getPosX() { return posX; }
    public final int getPosY() { return posY; }
    public int getRectWidth() { return width; }
    public int getRectHeight() { return height; }

    /**
     * 始终返回 false：此类图层不会被图层管理器自动移除。
     */
    public final boolean shouldRemove() { return false; }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
