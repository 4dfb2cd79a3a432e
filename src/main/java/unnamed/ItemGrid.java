/*
 * Shows a grid of Effect slots with a tooltip box for the selected item, and turns a confirm into
 * an action on that item. setSlots derives the column, row and page counts from the slot count,
 * and the draw and confirm hooks read the current slot through getSelectedSlot. When a Tickable
 * callback is set, it receives both confirm and cancel. Otherwise a FightScreen given at
 * construction makes confirm use the item in battle, and without one, confirm opens an action list
 * chosen by the item's type and flag bits.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

public class ItemGrid extends GridPanel {
    /**
     * This screen regains focus when the grid is cancelled, and it is exited after a battle
     * choice.
     */
    private Screen screen;
    private Effect[] slots;
    private Tickable callback;
    private ItemSlot hoverSlot = new ItemSlot();
    private FightScreen fightScreen;

    /**
     * setSlots runs first, so itemCount and the grid size are known before the tooltip is seeded
     * with the starting selection's item.
     */
    public ItemGrid(Screen screen, int columnCount, int rowCount, Effect[] slots, FightScreen fightScreen) {
        this.setSlots(slots, columnCount, rowCount);
        this.screen = screen;
        this.fightScreen = fightScreen;
        if (this.itemCount > 0) {
            this.hoverSlot.setSprite(this.getSelectedSlot().item);
        }
    }

    /**
     * Builds one string per party member, in party order, by passing each member's nameId to
     * Config.getText; it reads no grid state.
     */
    public static String[] getItemNames() {
        Gear[] gears;
        String[] names = new String[(gears = GameManager.party.getMembers()).length];

        for (int i = 0; i < names.length; ++i) {
            Gear gear = gears[i];
            names[i] = Config.getText(gear.nameId);
        }

        return names;
    }

    /**
     * Only swaps the tooltip's item to the new selection; the tooltip's position is left
     * unchanged.
     */
    public final void moveUp() {
        this.hoverSlot.setSprite(this.getSelectedSlot().item);
    }

    public final void setCallback(Tickable callback) {
        this.callback = callback;
    }

    public final void setSlots(Effect[] slots, int columnCount, int rowCount) {
        this.slots = slots;
        this.itemCount = slots.length;
        this.setGridSize(columnCount, rowCount);
        // number of rows needed to show every slot
        int totalRows = this.itemCount % this.columns == 0 ? this.itemCount / this.columns : this.itemCount / this.columns + 1;
        // With fewer slots than columns, the grid shrinks to one row exactly as wide as the slots;
        // for example, 2 slots with 3 columns gives 2 columns and 1 row, and pageCount is
        // untouched.
        if (this.itemCount < this.columns) {
            this.columns = this.itemCount;
            this.visibleRows = 1;
        } else {
            // Example: 7 slots, 3 columns and 2 visible rows give totalRows 7/3+1 = 3 and
            // pageCount 3-2 = 1; a negative result is clamped to 0.
            this.pageCount = totalRows - this.visibleRows;
            if (this.pageCount < 0) {
                this.pageCount = 0;
            }
        }

        // Caps the visible rows at the rows needed; for example, 4 slots in 2 columns with 3
        // visible rows shows 2.
        if (totalRows < this.visibleRows) {
            this.visibleRows = totalRows;
        }

    }

    protected final void draw(OffsetGraphics g) {
        super.draw(g);
    }

    public final void setActive(boolean active) {
        super.setActive(active);
    }

    /**
     * Cancel is checked before the empty test, so an empty grid can still be left. Without a
     * callback, cancel returns focus to the screen, deactivates the grid and goes back to page 0.
     */
    public void tick() {
        if (GameCanvas.wasPressed(8192)) {
            if (this.callback != null) {
                this.callback.onCancel();
            } else {
                this.screen.setFocused(true);
                super.setActive(false);
                this.setPage(0);
            }
        }

        if (this.itemCount <= 0) {
            return;
        }
        super.tick();
    }

    /**
     * Does nothing on an empty grid, and hands confirm entirely to the callback when one is set.
     */
    protected final void showItemMenu() {
        if (this.itemCount <= 0) {
            return;
        }
        if (this.callback != null) {
            this.callback.onConfirm();
        } else {
            if (this.fightScreen != null) {
                // An empty slot in battle backs out: the fight returns to state 1 and the screen
                // closes.
                if (this.getSelectedSlot().item == null) {
                    this.fightScreen.state = 1;
                    this.screen.exit();
                    return;
                }
                // Items with slot 1 are refused here with a popup saying they cannot be used in
                // battle.
                if (this.getSelectedSlot().item.slot == 1) {
                    GameManager.showPopup(this.screen, "此物品无法在战斗中使用!");
                    return;
                }

                // The fight is given the item and its grid offset, and the active unit records it,
                // before one is taken off the stack. For example, count 3 becomes 2, while count 1
                // empties the slot by nulling its item.
                this.fightScreen.onEvent(this.getSelectedSlot().item, this.getOffset());
                this.fightScreen.activeUnit.equippedItem = this.getSelectedSlot().item;
                if (this.getSelectedSlot().item.count > 1) {
                    --this.getSelectedSlot().item.count;
                } else {
                    this.getSelectedSlot().item = null;
                }

                this.screen.exit();
            } else {
                if (this.getSelectedSlot().item == null) {
                    return;
                }

                // For type 2, the list always includes Equip and Inlay; maxStack bit 2 adds Sell
                // and bit 1 adds Discard. The list sits 10 pixels right of the selected cell, so
                // panelX 20, col 2 and cellSize 24 give x = 20+48+24+10 = 102.
                switch (this.getSelectedSlot().item.getType()) {
                    case 2:
                        if ((this.getSelectedSlot().item.maxStack & 2) != 0 && (this.getSelectedSlot().item.maxStack & 1) != 0) {
                            (new ItemListMenu(this, new String[]{"装备", "出售", "镶嵌", "丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) 1)).open(this);
                        } else if ((this.getSelectedSlot().item.maxStack & 1) != 0) {
                            (new ItemListMenu(this, new String[]{"装备", "镶嵌", "丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -1)).open(this);
                        } else if ((this.getSelectedSlot().item.maxStack & 2) != 0) {
                            (new ItemListMenu(this, new String[]{"装备", "镶嵌", "出售"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -2)).open(this);
                        } else {
                            (new ItemListMenu(this, new String[]{"装备", "镶嵌"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -10)).open(this);
                        }
                        break;
                    // For types 4, 8 and 16, items with slot 1 get Use first, and the rest can
                    // only be sold or discarded, again chosen by the two maxStack bits. If neither
                    // bit is set, no list opens. Each option set passes its own byte to
                    // ItemListMenu.
                    case 4:
                    case 8:
                    case 16:
                        if (this.getSelectedSlot().item.slot == 1) {
                            if ((this.getSelectedSlot().item.maxStack & 2) != 0 && (this.getSelectedSlot().item.maxStack & 1) != 0) {
                                (new ItemListMenu(this, new String[]{"使用", "出售", "丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -4)).open(this);
                            } else if ((this.getSelectedSlot().item.maxStack & 2) != 0) {
                                (new ItemListMenu(this, new String[]{"使用", "出售"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -5)).open(this);
                            } else if ((this.getSelectedSlot().item.maxStack & 1) != 0) {
                                (new ItemListMenu(this, new String[]{"使用", "丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -6)).open(this);
                            }
                        } else if ((this.getSelectedSlot().item.maxStack & 2) != 0 && (this.getSelectedSlot().item.maxStack & 1) != 0) {
                            (new ItemListMenu(this, new String[]{"出售", "丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -7)).open(this);
                        } else if ((this.getSelectedSlot().item.maxStack & 2) != 0) {
                            (new ItemListMenu(this, new String[]{"出售"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -8)).open(this);
                        } else if ((this.getSelectedSlot().item.maxStack & 1) != 0) {
                            (new ItemListMenu(this, new String[]{"丢弃"}, this.getPanelX() + this.col * Effect.cellSize + Effect.cellSize + 10, this.getPanelY() + this.row * Effect.cellSize + 10, (byte) -9)).open(this);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Places the tooltip just below the selected row; for example, row 1, cellSize 24, cellHeight
     * 4 and panelY 10 give y = 2*28+10 = 66, which setPosY may then move above the cell.
     */
    protected final void updateHover() {
        if (this.itemCount <= 0) {
            return;
        }
        this.hoverSlot.setSprite(this.getSelectedSlot().item);
        this.hoverSlot.setPosY((this.row + 1) * (Effect.cellSize + this.cellHeight) + this.getPanelY());
    }

    protected final boolean acceptsKey(int key) {
        switch (key) {
            case 1024:
                return false;
            case 2048:
                return false;
            default:
                return false;
        }
    }

    /**
     * Before drawing, the tooltip is cleared for an empty slot and reset only when the item
     * changed, because setSprite also resets the box height.
     */
    protected final void drawWithHover(OffsetGraphics g, int x, int y) {
        if (this.itemCount <= 0) {
            return;
        }
        super.drawWithHover(g, x, y);
        if (this.getSelectedSlot().item == null) {
            if (this.hoverSlot.getSprite() != null) {
                this.hoverSlot.setSprite((GridCell) null);
            }
        } else if (this.hoverSlot.getSprite() == null) {
            this.hoverSlot.setSprite(this.getSelectedSlot().item);
        } else if (!this.hoverSlot.getSprite().equals(this.getSelectedSlot().item)) {
            this.hoverSlot.setSprite(this.getSelectedSlot().item);
        }

        this.hoverSlot.draw(g);
    }

    protected final void drawSlot(OffsetGraphics g, int index, int x, int y) {
        this.slots[index].draw(g, x, y);
    }

    /**
     * Returns null when the offset is -1 or past the end of slots, so callers need a valid
     * selection before dereferencing the result.
     */
    public final Effect getSelectedSlot() {
        int index;
        return (index = this.getOffset()) != -1 && index < this.slots.length ? this.slots[this.getOffset()] : null;
    }
}
