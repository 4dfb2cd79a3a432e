/*
 * Lets the player pick one material from the item library's category-8 slots and attach it to the
 * item held by a source slot. The screen starts focused. A key press hands focus to a locked,
 * wrapping cursor over a small grid. The grid then calls onConfirm or onCancel through its
 * callback, and both return focus to the screen. draw shows the source item's current attachment
 * inside a frame chosen by its rarity, and paints the cursor only while the screen is unfocused.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import javax.microedition.lcdui.Graphics;

public class CraftScreen extends Screen implements Tickable {
    /**
     * Slot whose item receives the attachment. Its item is dereferenced without a null check, so
     * it must hold an item.
     */
    private Effect source;
    public ItemGrid panel;
    public Cursor cursor;
    /**
     * Selects the attach behaviour in onConfirm. Mode 1 changes only the item, mode 0 also updates
     * the slot's stacks, and any other value attaches nothing.
     */
    private int mode;

    public CraftScreen(Effect equip, int mode) {
        this.source = equip;
        this.mode = mode;
        panel = new ItemGrid(this, 2, 5, GameManager.itemLib
                .getSlots(8), null);
        panel.setCallback(this);
        panel.setRect(48, 196, 143, 32);
        panel.setCellWidth(1);
        panel.setCellHeight(1);
        cursor = new Cursor(panel);
        // Shifts the grid 10 pixels right and 10 pixels up from the position setRect gave it.
        panel.setPosX(panel.getPosX() + 10);
        panel.setPosY(panel.getPosY() - 10);
        cursor.setActive(false);
        cursor.setWrapping(true);
        cursor.setOffsetY(-26);
        cursor.setOffsetX(6);
        cursor.setLocked(true);
        Cursor.setOrigin(177, 212, 0);
    }

    public void onChanged() {}

    public final void onConfirm() {
        setFocused(true);
        cursor.setActive(false);

        // An empty selected cell leaves the attachment unchanged; focus has already gone back to
        // the screen.
        if (panel.getSelectedSlot().item == null)
            return;
        // The chosen material is attached to the source item; mode 0 also updates the slot's gear.
        switch (mode) {
          case 1:
            // Any previous attachment is overwritten and is not put back into the grid. One unit
            // is split off the chosen stack: a stack of 3 drops to 2 and the attachment gets a
            // copy with count 1, while a stack of 1 empties the cell.
            if (source.item.attachment != null) {
                source.item.attachment = null;
                Item copy = panel.getSelectedSlot().item.copy();
                copy.count = 1;
                if (panel.getSelectedSlot().item.count > 1) {
                    --panel.getSelectedSlot().item.count;
                }
                else {
                    panel.getSelectedSlot().item = null;
                }
                source.item.attachment = copy;
            }
            else {
                source.item.attachment = panel.getSelectedSlot().item.copy();
                source.item.attachment.count = 1;
                if (panel.getSelectedSlot().item.count > 1) {
                    --panel.getSelectedSlot().item.count;
                }
                else {
                    panel.getSelectedSlot().item = null;
                }
            }
            break;
          case 0:
            if (source.item.attachment != null) {
                // The old attachment's stacks are removed from the slot before it is replaced, and
                // the new attachment is added at the end. For an InventorySlot this keeps the old
                // material out of the gear.
                source.removeStack(source.item.attachment);
                source.item.attachment = null;
                Item copy = panel.getSelectedSlot().item.copy();
                copy.count = 1;
                if (panel.getSelectedSlot().item.count > 1) {
                    --panel.getSelectedSlot().item.count;
                }
                else {
                    panel.getSelectedSlot().item = null;
                }
                source.item.attachment = copy;
            }
            else {
                source.item.attachment = panel.getSelectedSlot().item.copy();
                source.item.attachment.count = 1;
                if (panel.getSelectedSlot().item.count > 1) {
                    --panel.getSelectedSlot().item.count;
                }
                else {
                    panel.getSelectedSlot().item = null;
                }
            }
            source.addStack(source.item.attachment);
            break;
        }

        // Runs after every confirmed non-empty selection, whatever the mode; it does nothing in
        // this class.
        onChanged();
    }

    public final void onCancel() {
        setFocused(true);
        cursor.setActive(false);
    }

    protected void tick() {
        // While the cursor owns focus, it gets the updates. Otherwise the screen waits for the key
        // that activates the cursor at cell 0, or for the key that exits.
        if (!this.isFocused()) {
            this.cursor.update();
        }
        else if (GameCanvas.wasPressed(20480)) {
            this.setFocused(false);
            this.cursor.setActive(true);
            this.panel.setSelected(0);
        }
        else if (GameCanvas.wasPressed(8192)) {
            this.exit();
        }
    }

    protected final void draw(OffsetGraphics cm) {
        this.uiSprite.setAnimation(1);
        this.uiSprite.setPosition(116, 130);
        this.uiSprite.paint(cm);
        // The frame image name is built from the rarity: an attachment of rarity 2 uses notch2,
        // and no attachment uses notch0. Stats are drawn left of and below the icon's anchor.
        Item item = source.item.attachment;
        if (item == null) {
            cm.drawImage(Config.getImage("notch0"), this.uiSprite
                    .getAnchorX(0), this.uiSprite.getAnchorY(0), Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            cm.drawImage(Config.getImage(
                    new StringBuffer().append("notch").append(item.rarity)
                    .toString()), this.uiSprite.getAnchorX(0), this.uiSprite
                    .getAnchorY(0), Graphics.HCENTER | Graphics.VCENTER);
            item.draw(cm, this.uiSprite.getAnchorX(0), this.uiSprite
                      .getAnchorY(0), 0);
            item.paintStats(cm, this.uiSprite.getAnchorX(0) - Effect.cellSize +
                            2, this.uiSprite.getAnchorY(0) + Effect.cellSize / 2 + 3);
        }
        if (!this.isFocused()) {
            this.cursor.paint(cm);
        }
    }

}
