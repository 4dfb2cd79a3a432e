/*
 * Lays out a scrolling grid of cells and moves a selection through it; subclasses set itemCount
 * and supply the drawing and key handlers. The selection is stored as a column, a row within the
 * visible window, and the number of rows scrolled (page), and getOffset turns these into a flat
 * index. Each tick reads one key and computes a target index with step. setSelected then turns
 * that index back into column, row and page, scrolling just far enough to show it.
 */
package unnamed;

import app.GameCanvas;
import app.Scene;

/**
 * 格子面板：按列与可见行排列的格子，可翻页，方向键移动选中格，确定键打开选中项。
 * 子类画出每一格（drawSlot），选中格的详情（drawWithHover）并处理确定（showItemMenu）。
 */
public abstract class GridPanel extends Scene {
    protected int columns = 1;
    protected int visibleRows = 1;
    protected int itemCount;
    /** 可向下翻的行数 */
    protected int pageCount;
    /** 翻过的行数 */
    protected int page;
    protected int col;
    protected int row;
    /** 格子之间的横向与纵向间隔 */
    protected int cellWidth;
    protected int cellHeight;
    /** 到边时绕回另一边 */
    boolean wrapping;
    /** 只能选到有物品的格子 */
    boolean locked;

    public final void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.visibleRows = rows;
        this.col = 0;
        this.row = 0;
        this.page = 0;
    }

    public final void setCellWidth(int gap) {
        this.cellWidth = gap;
    }

    public final void setCellHeight(int gap) {
        this.cellHeight = gap;
    }

    public final int getPanelX() {
        return this.posX;
    }

    public final int getPanelY() {
        return this.posY;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    /** 选中格的序号。 */
    public final int getOffset() {
        // Example: 4 columns, page 2, row 1, col 3 gives (2+1)×4+3 = 15.
        return (this.page + this.row) * this.columns + this.col;
    }

    /** 选中第 index 格，必要时翻页。 */
    public final void setSelected(int index) {
        // Clamps to 0..itemCount-1; with no items the index becomes 0.
        if (index >= this.itemCount) {
            index = this.itemCount - 1;
        }
        if (index < 0) {
            index = 0;
        }
        int line = index / this.columns;
        this.col = index % this.columns;
        this.page = line < this.visibleRows ? 0 : line - this.visibleRows + 1;
        this.row = line - this.page;
        updateHover();
    }

    protected void tick() {
        int index = getOffset();
        // The else-if chain handles one key per tick. The first two keys step one cell unless
        // acceptsKey claims them; the next two step a whole row.
        if (GameCanvas.wasPressed(1024) && !acceptsKey(1024)) {
            index = step(index, -1);
        } else if (GameCanvas.wasPressed(2048) && !acceptsKey(2048)) {
            index = step(index, 1);
        } else if (GameCanvas.wasPressed(256)) {
            index = step(index, -this.columns);
        } else if (GameCanvas.wasPressed(512)) {
            index = step(index, this.columns);
        } else if (GameCanvas.wasPressed(20480)) {
            showItemMenu();
            return;
        } else if (GameCanvas.wasPressed(8192)) {
            exit();
            return;
        }
        // setSelected, and so updateHover, runs only when the selection actually moves.
        if (index != getOffset()) {
            setSelected(index);
        }
    }

    private int step(int index, int delta) {
        int limit = this.itemCount;
        int next = index + delta;
        // A move off either end is refused unless wrapping is on. With 10 items, wrapping from 8
        // by +4 gives (12+10)%10 = 2, and from 1 by -4 gives 7.
        if (next < 0 || next >= limit) {
            if (!this.wrapping || limit == 0) {
                return index;
            }
            next = (next + limit) % limit;
        }
        // A locked panel refuses any target that isFilled rejects and keeps the old index.
        if (this.locked && !isFilled(next)) {
            return index;
        }
        return next;
    }

    /** 第 index 格是否有内容；locked 时只能选这些格。 */
    protected boolean isFilled(int index) {
        // By default every index below itemCount counts as filled.
        return index < this.itemCount;
    }

    protected void draw(OffsetGraphics g) {
        for (int r = 0; r < this.visibleRows; ++r) {
            for (int c = 0; c < this.columns; ++c) {
                int index = (this.page + r) * this.columns + c;
                // The last page may be partly empty, and its missing cells are not drawn.
                if (index < this.itemCount) {
                    drawSlot(g, index, cellX(c), cellY(r));
                }
            }
        }
        if (this.isActive() && this.itemCount > 0) {
            drawWithHover(g, cellX(this.col), cellY(this.row));
        }
    }

    final int cellX(int column) {
        // The pitch is cell size plus gap: with a cell size of 20, a gap of 4 and posX 10, column
        // 2 starts at 58.
        return this.posX + column * (Effect.cellSize + this.cellWidth);
    }

    final int cellY(int line) {
        return this.posY + line * (Effect.cellSize + this.cellHeight);
    }

    protected abstract void drawSlot(OffsetGraphics g, int index, int x, int y);

    /** 选中格：画出高亮框。 */
    protected void drawWithHover(OffsetGraphics g, int x, int y) {
        g.setColor(0xFFFF00);
        g.drawRect(x, y, Effect.cellSize - 1, Effect.cellSize - 1);
    }

    /** 选中格移动之后。 */
    protected void updateHover() {
    }

    /** 为 true 时左右键不移动选中格。 */
    protected boolean acceptsKey(int key) {
        return false;
    }

    /** 确定键。 */
    protected void showItemMenu() {
    }

    /** 返回键。 */
    protected void exit() {
    }
}
