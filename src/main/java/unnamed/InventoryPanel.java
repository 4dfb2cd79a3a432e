package unnamed;

import app.GameCanvas;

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
    private boolean selecting;
    private ItemSlot cursor;
    private Item[] notches;
    private int selectedIndex;
    private int scrollOffset;

    public InventoryPanel(Quest quest) {
        this.renderer = new Sprite2();
        this.selecting = false;
        this.cursor = new ItemSlot();
        this.scrollOffset = 0;
        this.quest = quest;
        InventoryPanel panel = this;
        InventoryPanel layout = this;
        panel.renderer.load(Screen.uiSprite);
        layout.renderer.setFrame(46);
        layout.renderer.setPosition(Config.halfWidth, Config.halfHeight);
        layout.boardX = layout.renderer.getFrameX(0);
        layout.boardY = layout.renderer.getFrameY(0);
        layout.cellWidth = layout.renderer.getFrameWidth(0);
        layout.cellHeight = layout.renderer.getFrameHeight(0);
        layout.slotX = layout.renderer.getFrameX(1);
        layout.slotY = layout.renderer.getFrameY(1);
        layout.slotWidth = layout.renderer.getFrameWidth(1);
        layout.slotHeight = layout.renderer.getFrameHeight(1);
        layout.gridX = layout.renderer.getFrameX(2);
        layout.gridY = layout.renderer.getFrameY(2);
        Item[] rewards;
        if((rewards = quest.rewardItems) != null) {
            layout.notches = new Item[rewards.length];

            for(int i = 0; i < rewards.length; ++i) {
                layout.notches[i] = rewards[i].copy();
            }
        }

        layout.cursor.setSprite(layout.notches == null?null:(layout.notches[0] == null?null:layout.notches[0]));
        InventoryPanel merger = this;
        if(this.notches != null) {
            // merge duplicate rewards into one slot with a count
            Item[] items = merger.notches;
            Item[] merged = null;
            CharacterList unique = new CharacterList();

            int i;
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
            if((size = unique.size()) > 0) {
                merged = new Item[size];
            }

            for(i = 0; i < size; ++i) {
                merged[i] = (Item)unique.get(i);
            }

            merger.notches = merged;
        }
    }

    protected final void tick() {
        if(!this.selecting) {
            super.tick();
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
        InventoryPanel titlePanel = this;
        g.drawTextStyled(title, titlePanel.boardX + titlePanel.cellWidth / 2 - GameUtils.font.stringWidth(title) / 2, titlePanel.boardY + titlePanel.cellHeight / 2 - GameUtils.font.getHeight() / 2, 0, 16711680);
        OffsetGraphics clipGraphics = g;
        InventoryPanel textPanel = this;
        int clipX = clipGraphics.getClipX();
        int clipY = clipGraphics.getClipY();
        int clipWidth = clipGraphics.getClipWidth();
        int clipHeight = clipGraphics.getClipHeight();
        clipGraphics.setClip(textPanel.slotX, textPanel.slotY, textPanel.slotWidth, textPanel.slotHeight);
        int drawnHeight = clipGraphics.drawWrappedTextLimited(textPanel.quest.progress, textPanel.slotX, textPanel.slotY - textPanel.scrollOffset, textPanel.slotWidth, textPanel.slotHeight);
        if(drawnHeight >= textPanel.slotHeight) {
            // scroll text that does not fit, restarting below the box once it has passed
            textPanel.scrollOffset += 2;
            if(textPanel.slotY - textPanel.scrollOffset + drawnHeight <= textPanel.slotY) {
                textPanel.scrollOffset = -textPanel.slotHeight - 15;
            }
        }

        clipGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        OffsetGraphics rewardGraphics = g;
        InventoryPanel rewardPanel = this;
        Screen.fontSprite.setFrame(41);
        Screen.fontSprite.setPosition(rewardPanel.gridX + 2, rewardPanel.gridY + 4);
        Screen.fontSprite.paint(rewardGraphics);
        Draw.drawNumber(rewardGraphics, Config.getUiImage("shuzi4"), rewardPanel.quest.rewardGold, 144, 178, 3, 0);
        Screen.fontSprite.setFrame(42);
        Screen.fontSprite.setPosition(rewardPanel.gridX + 2, rewardPanel.gridY + 22);
        Screen.fontSprite.paint(rewardGraphics);
        Draw.drawNumber(rewardGraphics, Config.getUiImage("shuzi4"), rewardPanel.quest.rewardItemId, 144, 196, 3, 0);
        InventoryPanel notchPanel = this;
        if(notchPanel.notches != null) {
            for(int i = 0; i < notchPanel.notches.length; ++i) {
                if(notchPanel.notches[i] != null) {
                    rewardGraphics.drawImage(Config.getImage("notch" + notchPanel.notches[i].rarity), notchPanel.gridX + 2 + i % 4 * (Effect.size + 3), notchPanel.gridY + 38 + i / 4 * Effect.size, 0);
                    notchPanel.notches[i].draw(rewardGraphics, notchPanel.gridX + 2 + i % 4 * (Effect.size + 3), notchPanel.gridY + 38 + i / 4 * Effect.size, Effect.size);
                }
            }
        }

        if(this.selecting) {
            Screen.runUiSprite.setFrame(0);
            Screen.runUiSprite.setPosition(this.gridX + 2 + this.selectedIndex % 4 * (Effect.size + 3) + Effect.size / 2, this.gridY + 38 + this.selectedIndex / 4 * Effect.size + Effect.size / 2);
            Screen.runUiSprite.paint(g);
            this.cursor.draw(g);
        }

    }
}
