/*
 * A selection grid of two visible rows and five columns, drawn over UI sprite animation 4, whose
 * collision boxes 0 and 1 give the grid rectangle and the detail area. setItems sizes the grid
 * from a CharacterList. drawSlot paints each cell, drawWithHover adds the detailed view of the
 * hovered cell, and showItemMenu hands a chosen cell to the FightScreen when it is usable by its
 * game. exit undoes the fight screen's last action.
 */
package unnamed;

/**
 * 选择面板。
 * <p>显示装备、镶嵌槽位等待选项目。</p>
 */
public final class ItemGridView extends GridPanel {
    private CharacterList items;
    private FightScreen fightScreen;
    private Sprite2 sprite = new Sprite2();
    private int slotX;
    private int slotY;
    private int slotW;
    private int slotH;
    private int iconX;
    private int iconY;
    private int iconW;
    private int iconH;

    /**
     * 构造面板对象。
     * @param owner 战斗系统接口。
     * @param x 面板左上角横坐标。
     * @param y 面板左上角纵坐标。
     */
    public ItemGridView(FightScreen owner, int x, int y) {
        visibleRows = 2;
        columns = 5;
        setCellWidth(3);
        setCellHeight(1);
        sprite.copyFrom(Screen.uiSprite);
        sprite.setAnimation(4);
        // The sprite is centered on screen before its collision boxes are read, so the stored
        // rectangles are in screen coordinates.
        sprite.setPosition(Config.halfWidth, Config.halfHeight);
        slotX = sprite.getCollisionX(0);
        slotY = sprite.getCollisionY(0);
        slotW = sprite.getCollisionWidth(0);
        slotH = sprite.getCollisionHeight(0);
        iconX = sprite.getCollisionX(1);
        iconY = sprite.getCollisionY(1);
        iconW = sprite.getCollisionWidth(1);
        iconH = sprite.getCollisionHeight(1);
        setRect(slotX-3, slotY, slotW + 10, slotH);
        this.fightScreen = owner;
    }

    final void setItems(CharacterList items)
    {
        this.items = items;
        itemCount = items.size();
        // ics is the number of rows, rounded up, and pageCount is how many rows exceed the visible
        // ones. itemCount is then padded to whole rows: 12 items give 3 rows, pageCount 1 and
        // itemCount 15, and 0 items still give 10 cells.
        int ics = itemCount % columns == 0 ? (itemCount / columns) : (itemCount / columns + 1);
        if(ics > visibleRows)
            pageCount = ics - visibleRows;
        else
            pageCount = 0;
        itemCount = visibleRows * columns + pageCount * columns;
    }

    protected final void draw(OffsetGraphics g) {
        sprite.paint(g);
        super.draw(g);
    }
    protected final void showItemMenu() {
        GridCell i = currentItem();
        if(i != null && i.isUsableBy(fightScreen.game))
            fightScreen.onEvent(i, getOffset());
    }
    protected final void drawSlot(OffsetGraphics g, int index, int x, int y) {
        g.drawImage(Effect.slotImage, x, y, 0);
        // Padded cells past the end of the list only show the empty slot image.
        if(index < items.size()) {
            GridCell i = (GridCell)items.get(index);
            i.draw(g, x, y, Effect.cellSize);
        }
    }
    protected final void drawWithHover(OffsetGraphics g, int x, int y) {
        super.drawWithHover(g, x, y);
        GridCell cell = currentItem();
        // The hovered entry is cast to SkillData, so every list entry must be one.
        if(cell != null)
            ((SkillData)cell).drawDetailed(g, iconX, iconY, iconW, iconH);
    }
    private final GridCell currentItem() {
        int offset = getOffset();
        // An offset in the padded area returns null, which the callers treat as no item.
        if(offset < items.size())
            return (GridCell)items.get(offset);
        return null;
    }

    protected final void exit() {
        fightScreen.undoLastAction();
    }
}
