/*
 * A grid panel backed by a CharacterList: each visible slot draws the list element at that index
 * as a GridCell over an optional slot background. refresh recomputes the cell count and the number
 * of scrollable rows from the list size, and both setters call it, so it runs whenever the list or
 * the page size changes. The back action deactivates the grid and gives input focus back to the
 * owning Screen.
 */
package unnamed;

/**
 * 列表的格子面板：每格画一个 GridCell（物品或技能）。
 */
public class Scroller extends GridPanel {
    private CharacterList items;
    protected final Screen screen;

    public Scroller(CharacterList items, int columns, int rows, int x, int y, int width, int height, Screen screen) {
        this.screen = screen;
        // The grid size has to be set before setItems, because refresh divides by columns.
        setGridSize(columns, rows);
        setRect(x, y, width, height);
        setItems(items);
    }

    public final void setItems(CharacterList items) {
        this.items = items;
        refresh();
    }

    /** 可见行数。 */
    public final void setPageSize(int rows) {
        this.visibleRows = rows;
        refresh();
    }

    /** 按列表重算格数与可翻行数。 */
    public final void refresh() {
        this.itemCount = this.items.size();
        // Ceiling division: 7 items in 3 columns take 3 rows. With 2 visible rows, pageCount
        // becomes 1. When every row fits, it is 0.
        int lines = (this.itemCount + this.columns - 1) / this.columns;
        this.pageCount = lines > this.visibleRows ? lines - this.visibleRows : 0;
        // If the list has shrunk so that the selection points past the end, selection goes back to
        // the first cell. With an empty list, offset 0 >= 0 also resets to 0.
        if (getOffset() >= this.itemCount) {
            setSelected(0);
        }
    }

    protected final GridCell getSelected() {
        // Elements of the list must be GridCells; the cast fails otherwise.
        return (GridCell) this.items.get(getOffset());
    }

    protected final void drawSlot(OffsetGraphics g, int index, int x, int y) {
        if (Effect.slotImage != null) {
            // The background is drawn first so the cell is painted on top of it.
            g.drawImage(Effect.slotImage, x, y, 0);
        }
        ((GridCell) this.items.get(index)).draw(g, x, y, Effect.cellSize);
    }

    /** 返回键把输入交回所在界面。 */
    protected void exit() {
        setActive(false);
        this.screen.setFocused(true);
    }
}
