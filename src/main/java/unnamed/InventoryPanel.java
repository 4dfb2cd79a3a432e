/*
 * Shows a quest: its label, its progress text scrolling in a clipped box, reward gold and
 * experience, and a grid of reward items. The constructor copies the rewards and merges entries
 * with the same id into one counted slot. A press of 20488 puts tick into a selection mode, where
 * two keys step a marker through the grid and 8192 leaves it. Collision boxes 0, 1 and 2 of the
 * panel sprite place the title, the text box and the grid.
 */
package unnamed;

import app.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class InventoryPanel extends Screen {
    private Quest quest;
    private Sprite2 renderer;
    private int boardX;
    private int boardY;
    private int cellWidth;
    private int cellHeight;
    private int slotX;
    private int slotY;
    private int slotWidth;
    private int slotHeight;
    private int gridX;
    private int gridY;
    /**
     * True while the marker is over the grid; tick then skips the base screen's input.
     */
    private boolean selecting;
    private ItemSlot cursor;
    private Item[] notches;
    private int selectedIndex;
    /**
     * Upward shift of the progress text in pixels; negative values start it below the box.
     */
    private int scrollOffset;

    public InventoryPanel(Quest quest) {
        this.renderer = new Sprite2();
        this.selecting = false;
        this.cursor = new ItemSlot();
        this.scrollOffset = 0;
        this.quest = quest;
        this.renderer.copyFrom(Screen.uiSprite);
        this.renderer.setAnimation(46);
        this.renderer.setPosition(Config.halfWidth, Config.halfHeight);
        this.boardX = this.renderer.getCollisionX(0);
        this.boardY = this.renderer.getCollisionY(0);
        this.cellWidth = this.renderer.getCollisionWidth(0);
        this.cellHeight = this.renderer.getCollisionHeight(0);
        this.slotX = this.renderer.getCollisionX(1);
        this.slotY = this.renderer.getCollisionY(1);
        this.slotWidth = this.renderer.getCollisionWidth(1);
        this.slotHeight = this.renderer.getCollisionHeight(1);
        this.gridX = this.renderer.getCollisionX(2);
        this.gridY = this.renderer.getCollisionY(2);
        Item[] rewards;
        if((rewards = quest.rewardItems) != null) {
            this.notches = new Item[rewards.length];

            for(int i = 0; i < rewards.length; ++i) {
                this.notches[i] = rewards[i].copy();
            }
        }

        // The cursor starts on the first reward, before merging.
        this.cursor.setSprite(this.notches == null?null:(this.notches[0] == null?null:this.notches[0]));
        if(this.notches != null) {
            // merge duplicate rewards into one slot with a count
            Item[] items = this.notches;
            Item[] merged = null;
            CharacterList unique = new CharacterList();

            int i;
            // Ids [7, 3, 7] give entry 0 a count one higher and null entry 2, leaving merged = [7,
            // 3]; entry 0 is never merged away.
            for(i = 0; i < items.length; ++i) {
                if(i > 0) {
                    if(items[i] == null) {
                        continue;
                    }

                    for(int j = 0; j < i; ++j) {
                        if(items[j] != null && items[i].getId() == items[j].getId()) {
                            ++items[j].count;
                            items[i] = null;
                            break;
                        }
                    }
                }

                if(items[i] != null) {
                    unique.add(items[i]);
                }
            }

            int size;
            // If every reward was null, notches ends up null and selection is refused.
            if((size = unique.size()) > 0) {
                merged = new Item[size];
            }

            for(i = 0; i < size; ++i) {
                merged[i] = (Item)unique.get(i);
            }

            this.notches = merged;
        }
    }

    protected final void tick() {
        if(!this.selecting) {
            super.tick();
            // Without rewards the press is ignored; otherwise the selection block below also runs
            // in this same tick.
            if(GameCanvas.wasPressed(20488)) {
                if(this.notches == null) {
                    return;
                }

                this.selecting = true;
            }
        }

        if(this.selecting) {
            if(GameCanvas.wasPressed(1280)) {
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.notches.length, 0);
                this.cursor.setSprite(this.notches[this.selectedIndex]);
            } else if(GameCanvas.wasPressed(2560)) {
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.notches.length, 1);
                this.cursor.setSprite(this.notches[this.selectedIndex]);
            } else if(GameCanvas.wasPressed(8192)) {
                this.selecting = false;
            }
        }

    }

    protected final void draw(OffsetGraphics g) {
        this.renderer.paint(g);
        String title = this.quest.label;
        // Title centred in box 0, drawn in red.
        g.drawTextStyled(title, this.boardX + this.cellWidth / 2 - GameUtils.font.stringWidth(title) / 2, this.boardY + this.cellHeight / 2 - GameUtils.font.getHeight() / 2, 0, 16711680);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The current clip is saved and restored, so the text box clip affects only the progress
        // text.
        g.setClip(this.slotX, this.slotY, this.slotWidth, this.slotHeight);
        int drawnHeight = g.drawWrappedTextLimited(this.quest.progress, this.slotX, this.slotY - this.scrollOffset, this.slotWidth, this.slotHeight);
        if(drawnHeight >= this.slotHeight) {
            // scroll text that does not fit, restarting below the box once it has passed
            this.scrollOffset += 2;
            if(this.slotY - this.scrollOffset + drawnHeight <= this.slotY) {
                this.scrollOffset = -this.slotHeight - 15;
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        Screen.fontSprite.setAnimation(41);
        Screen.fontSprite.setPosition(this.gridX + 2, this.gridY + 4);
        Screen.fontSprite.paint(g);
        Draw.drawNumber(g, Config.getUiImage("shuzi4"), this.quest.rewardGold, 144, 178, Graphics.HCENTER | Graphics.VCENTER, 0);
        Screen.fontSprite.setAnimation(42);
        Screen.fontSprite.setPosition(this.gridX + 2, this.gridY + 22);
        Screen.fontSprite.paint(g);
        Draw.drawNumber(g, Config.getUiImage("shuzi4"), this.quest.rewardExp, 144, 196, Graphics.HCENTER | Graphics.VCENTER, 0);
        if(this.notches != null) {
            for(int i = 0; i < this.notches.length; ++i) {
                if(this.notches[i] != null) {
                    // Four columns: slot i sits at column i % 4 with stride cellSize + 3 and row i
                    // / 4 with stride cellSize, so slot 5 is column 1, row 1; the rarity frame
                    // goes under the item.
                    g.drawImage(Config.getImage("notch" + this.notches[i].rarity), this.gridX + 2 + i % 4 * (Effect.cellSize + 3), this.gridY + 38 + i / 4 * Effect.cellSize, 0);
                    this.notches[i].draw(g, this.gridX + 2 + i % 4 * (Effect.cellSize + 3), this.gridY + 38 + i / 4 * Effect.cellSize, Effect.cellSize);
                }
            }
        }

        if(this.selecting) {
            Screen.runUiSprite.setAnimation(0);
            // The marker centres on the selected cell using the same grid arithmetic as the items.
            Screen.runUiSprite.setPosition(this.gridX + 2 + this.selectedIndex % 4 * (Effect.cellSize + 3) + Effect.cellSize / 2, this.gridY + 38 + this.selectedIndex / 4 * Effect.cellSize + Effect.cellSize / 2);
            Screen.runUiSprite.paint(g);
            this.cursor.draw(g);
        }

    }
}
