/*
 * Shows a window of menu items that follows the selection, which wraps at either end when it
 * moves.
 */
package unnamed;

import app.GameCanvas;
import app.Scene;
import java.util.Vector;

/**
 * A scrolling list of menu items with a highlighted selection.
 */
public final class ScrollList extends Scene {
    private Vector items;
    int selected;
    private int visibleCount;
    private int firstIndex;

    public ScrollList() {
        super();
    }

    public ScrollList(Vector items, int width, int height) {
        this.setSize(width, height);
        this.items = items;
        firstIndex = 0;

        if (items.size() == 0) {
            visibleCount = 0;
            selected = -1;
        } else {
            // A height of 60 with a font height of 15 gives 4 visible rows, capped at the item
            // count.
            visibleCount = this.height / GameUtils.fontHeight;

            if (items.size() <= visibleCount) {
                visibleCount = items.size();
            }
        }
    }

    protected final void tick() {
        if (GameCanvas.wasPressed(256)) {
            selected = GameUtils.wrapIndex(selected, items.size(), 0);
        } else if (GameCanvas.wasPressed(512)) {
            selected = GameUtils.wrapIndex(selected, items.size(), 1);
        }

        // The list scrolls only once the selection passes the last visible row. Selected 6 with 4
        // rows gives firstIndex 3, showing items 3 to 6.
        firstIndex = selected + 1 - visibleCount;

        if (firstIndex <= 0) {
            firstIndex = 0;
        }
    }

    protected final void draw(OffsetGraphics g) {
        int paintX = posX;
        int paintY = posY;

        for (int i = 0; i < visibleCount; i++) {
            int index = firstIndex + i;

            // The selected row gets its highlight bar drawn before its text, which is indented 5
            // pixels.
            if (selected != -1 && index == selected) {
                g.drawRgb(Draw.highlightRgb, width, paintX, paintY, width, GameUtils.fontHeight);
            }

            MenuItem item = (MenuItem)items.elementAt(index);
            item.paint(g, paintX + 5, paintY);
            paintY += GameUtils.fontHeight;
        }
    }
}
