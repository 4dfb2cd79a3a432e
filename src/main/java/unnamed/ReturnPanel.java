/*
 * Panel that shows an Inventory's sprite name, its owner text and a scrollable list of its visible
 * MenuItems. The chosen item's onAction runs after the panel exits. A list with a single item runs
 * that item on the first tick without waiting for a key.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ReturnPanel extends Screen {
    private Inventory model;
    private Vector itemList;
    private ScrollList scroller;

    public ReturnPanel(Inventory inventory) {
        this.model = inventory;
        this.setRect(35, 74, 173, 190);
        this.itemList = inventory.getVisibleItems();
        // The wrapped owner text takes its line count times the font height plus 10 pixels; the
        // list gets the rest of the 190 pixel height and starts just below the text.
        int textHeight = GameUtils.countLines(inventory.getOwner(), this.width) * GameUtils.fontHeight + 10;
        this.model = inventory;
        int listHeight = this.height - textHeight + 1;
        // An empty list gets no scroller, so tick and draw check the size before using it.
        if (this.itemList.size() > 0) {
            (this.scroller = new ScrollList(this.itemList, this.width + 1, listHeight)).setPosition(this.posX, this.posY + textHeight);
        }

    }

    public final void tick() {
        super.tick();
        if (app.GameCanvas.wasPressed(2048)) {
            this.exit();
        }

        MenuItem item;
        if (this.itemList != null && this.itemList.size() == 1) {
            // The item is fetched before exit and run after it, so it stays reachable even if
            // hiding clears itemList.
            item = (MenuItem)this.itemList.elementAt(0);
            this.exit();
            item.onAction(null);
        }

        if (this.itemList != null && this.itemList.size() > 0) {
            this.scroller.update();
            if (app.GameCanvas.wasPressed(20480)) {
                item = (MenuItem)this.itemList.elementAt(this.scroller.selected);
                this.exit();
                item.onAction(null);
            }
        }

    }

    protected final void onHide() {
        // Drops the list and scroller; tick checks itemList for null once this has run.
        this.itemList = null;
        this.scroller = null;
    }

    protected final void draw(OffsetGraphics g) {
        Draw.drawBackground(g);
        g.setColor(16777215);
        g.drawText("返回", Draw.panelX + 176 - 3, Draw.panelY + 2 + 208, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(16777215);
        g.drawText(this.model.getSpriteName(), Config.halfWidth, 56, Graphics.TOP | Graphics.HCENTER);
        g.drawWrappedText(this.model.getOwner(), this.posX, this.posY, this.width);
        g.drawWrappedTextBounded(this.model.getOwner(), this.posX, this.posY, this.width, 0, 0, 2147483647, false, 0);
        if (this.itemList.size() > 0) {
            this.scroller.paint(g);
        }

    }
}
