/*
 * Shows the shared item library one page at a time in a 5 by 5 action grid, and equips items onto
 * party members. The constructor caches each member's gear and that gear's equipment slots;
 * initLayout then builds the layout, the slot array, the panel and the cursor. Page keys move the
 * page and reload the slots from the library. Another key hands focus to the cursor, and the
 * panel's actions call equipItem.
 */
package unnamed;

import java.util.Timer;

import app.GameCanvas;
import app.GameManager;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Screen {
    public int page = 0;
    private int pageCount = 4;
    private Sprite2 layout = new Sprite2();
    
    public ItemGrid panel;
    public Cursor cursor;

    /**
     * Backing array given to the panel. loadSlots replaces its elements rather than the array
     * itself.
     */
    public Effect[] slots = new Effect[100];
    
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    
    private Effect[][] slotGroups;
    private Gear[] inventories;
    
    /**
     * Animation index of page 0. Page p uses animation p + 6, so pages 0 to 3 use animations 6 to
     * 9.
     */
    private int offset = 6;
    
    public FightScreen host;

    public GameScreen(FightScreen host) {
        this.host = host;
        
        this.inventories = GameManager.party.getMembers();
        this.slotGroups = new Effect[this.inventories.length][];

        for (int i = 0; i < this.inventories.length; i++) {
            this.slotGroups[i] = this.inventories[i].getSlots();
        }

        refresh();
    }

    public void refresh() {
        initLayout();
    }

    /**
     * Searches each member's slots in order for the first slot whose accept flag equals the item's
     * effect flags and whose owner passes canEquip. It swaps the item into that slot and plays the
     * equip sound. The popup appears only when no slot has a matching flag; if matching slots
     * exist but canEquip rejects them all, it returns false with no popup.
     */
    public final boolean equipItem(Effect item) {
        boolean slotBusy = false;
        if (item.item == null) {
            return false;
        }

        for (int i = 0; i < this.slotGroups.length; i++) {
            Effect[] slots = this.slotGroups[i];
            for (int j = 0; j < slots.length; j++) {
                if (slots[j].acceptFlag == item.item.effectFlags) {
                    slotBusy = true;

                    if (item.item.canEquip(this, this.inventories[i])) {
                        item.swap(slots[j]);

                        Sound.onEquipped(this.inventories[i], this);
                        return true;
                    }
                }
            }
        }
        if (!slotBusy) {
            GameManager.showPopup(this, "无法装备");
        }
        return false;
    }

    protected void tick() {
        if (isFocused()) {
            if (GameCanvas.wasPressed(8192)) {
                exit();
                return;
            }
            if (GameCanvas.wasPressed(1280)) {
                // Directions 0 and 1 step the page each way, wrapping within the 4 pages. The
                // layout and the slots are updated together so that the frame and the contents
                // agree.
                page = GameUtils.wrapIndex(page, pageCount, 0);
                layout.setAnimation(page + offset);
                this.loadSlots();
                return;
            }
            if (GameCanvas.wasPressed(2560)) {
                this.page = GameUtils.wrapIndex(this.page, this.pageCount, 1);
                this.layout.setAnimation(this.page + this.offset);
                loadSlots();
                return;
            }
            if (GameCanvas.wasPressed(20480)) {
                this.setFocused(false);
                this.cursor.setActive(true);
                return;
            }
        } else {
            this.cursor.tick();
        }
    }

    protected final void draw(OffsetGraphics g) {
        this.layout.paint(g);
        Draw.drawNumber(g, Config.getUiImage("shuzi4"), Config.coins, 133, 231, Graphics.HCENTER | Graphics.VCENTER, 0);
        this.cursor.paint(g);
    }

    public final void initLayout() {
        this.layout.copyFrom(uiSprite);
        this.layout.setAnimation(offset + page);
        this.layout.setPosition(Config.halfWidth, Config.halfHeight);
        this.panelX = this.layout.getCollisionX(0);
        this.panelY = this.layout.getCollisionY(0);
        this.panelWidth = this.layout.getCollisionWidth(0);
        // The panel is 15 pixels shorter than the layout's first collision box.
        this.panelHeight = this.layout.getCollisionHeight(0) - 15;

        // Slots are filled before createPanel so the panel is built over non-null cells.
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Effect((byte)0);
        }

        createPanel();
        loadSlots();

        this.panel.setRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.panel.setCellWidth(3);

        this.cursor = new Cursor(this.panel);
        this.cursor.setOffsetY(6);
        this.widget = new Timer();
        this.cursor.setActive(false);
    }

    public void createPanel() {
        this.panel = new ItemActionWidget(this, this, 5, 5, this.slots, this.host);
    }

    private void loadSlots() {
        // Each page asks the library for a different category: page 0 passes power(2, 1) and page
        // 3 passes power(2, 4).
        Effect[] enabledSlots = GameManager.itemLib.getSlots(GameUtils.power(2, this.page + 1));

        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Effect((byte)0);
        }

        // With no entries for the category, the page stays all empty and the panel is not moved.
        if (enabledSlots == null) {
            return;
        }

        for (int i = 0; i < enabledSlots.length; i++) {
            // Entries past the 100 slots are dropped, and moveUp is then skipped.
            if (i > this.slots.length - 1) {
                return;
            }
            this.slots[i] = enabledSlots[i];
        }

        this.panel.moveUp();
    }

}
