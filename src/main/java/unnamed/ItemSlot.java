/*
 * A tooltip box that draws a GridCell's tip inside a bordered rectangle, taking its height from
 * that cell and flipping above the cell near the screen bottom.
 */
package unnamed;

public final class ItemSlot {
    private GridCell sprite;
    private int x;
    private int y;
    private int width;
    private int height;

    public ItemSlot(GridCell sprite, int x, int y, int width, int height) {
        this.sprite = null;
        this.setBounds(x, y, width, height);
        this.setSprite(sprite);
    }

    public ItemSlot() {
        this.setBounds(55, 117, 124, 102);
    }

    public final void setSprite(GridCell sprite) {
        this.sprite = sprite;
        if (sprite != null) {
            // The height always follows the current cell's tip height, which replaces the height
            // given to setBounds.
            this.height = sprite.getTipHeight();
        }
    }

    private void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // Moves the box above the cell when it would run past the bottom of the screen.
    public final void setPosY(int y) {
        this.y = y;
        // Example: screenHeight 320, height 100, cellSize 24 and y 250 give 350 > 320, so y
        // becomes 250-124 = 126.
        if (y + this.height > Config.screenHeight) {
            this.y -= this.height + Effect.cellSize;
        }
    }

    public final GridCell getSprite() {
        return this.sprite;
    }

    public final void draw(OffsetGraphics g) {
        if (this.sprite == null || this.height < 0) {
            return;
        }
        Draw.drawBox(g, this.x, this.y, this.width, this.height, true);
        this.sprite.render(g, this.x, this.y, this.width, this.height);
    }
}
