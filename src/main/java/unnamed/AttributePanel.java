/*
 * Shows one party member's four stats and skill list at a time. The constructor takes the party
 * members, derives the background frame from their count, and builds a skill scroller inside the
 * panel's first collision box. While the panel is focused, two keys cycle the shown member, and
 * each change calls refreshStats to reload the numbers, the skill list and the background frame. A
 * press of 20480 hands input to the Cursor over the scroller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameCanvas;
import app.GameManager;

public final class AttributePanel extends Screen {
    private Sprite2 renderer;
    private Gear[] items;
    private Gear currentItem;
    private Image digitImage;
    private int selectedIndex;
    private int itemCount;
    private int strengthValue;
    private int constitutionValue;
    private int agilityValue;
    private int intellectValue;
    private Scroller scroller;
    private Cursor pointer;
    private Sprite2 titleRenderer;
    /**
     * Base animation index of the background; the frame shown is baseY plus the selected member
     * index.
     */
    private int baseY;
    private int firstItemX;
    private int firstItemY;
    private int itemSpacing;
    private Image nameImage;

    public AttributePanel() {
        this.renderer = new Sprite2();
        this.items = new Gear[GameManager.party.getCount()];
        this.currentItem = new Gear();
        this.digitImage = GridCell.numberImage;
        this.itemCount = 3;
        this.titleRenderer = new Sprite2();
        this.baseY = 40;
        this.firstItemX = 70;
        this.firstItemY = 83;
        this.itemSpacing = 50;
        this.nameImage = GameUtils.loadImage("/res/ui/playername.png");
        this.items = GameManager.party.getMembers();
        int count = this.items.length;
        this.itemCount = count;
        // Party size shifts the base: 1 member gives 40, 2 give 41, 3 give 43.
        this.baseY = count != 3?this.baseY + count - 1:this.baseY + count;
        this.renderer.copyFrom(Screen.uiSprite);
        this.renderer.setAnimation(this.baseY + this.selectedIndex);
        this.renderer.setPosition(Config.halfWidth, Config.halfHeight);
        this.titleRenderer.copyFrom(Screen.runUiSprite);
        this.titleRenderer.setAnimation(6);
        // Pinned 6 px in from the right edge of collision box 0, one pixel below its vertical
        // middle.
        this.titleRenderer.setPosition(this.renderer.getCollisionX(0) + this.renderer.getCollisionWidth(0) - 6, this.renderer.getCollisionY(0) + this.renderer.getCollisionHeight(0) / 2 + 1);
        this.currentItem = this.items[0];
        // The skill list fills the upper half of box 0, inset 8 px from the left and 2 px from the
        // top.
        this.scroller = new Scroller(new CharacterList(), 2, 5, this.renderer.getCollisionX(0) + 8, this.renderer.getCollisionY(0) + 2, this.renderer.getCollisionWidth(0) - 17, this.renderer.getCollisionHeight(0) / 2, this);
        this.scroller.setPageSize(3);
        // refreshStats feeds the scroller, so it must run after the scroller is built.
        this.refreshStats();
        this.pointer = new Cursor(this.scroller);
        this.pointer.setVisible(false);
    }

    protected final void tick() {
        // While focus is with the skill list, only the cursor reacts to input.
        if(!this.isFocused()) {
            this.pointer.update();
        } else {
            if(GameCanvas.wasPressed(8192)) {
                this.exit();
            } else if(GameCanvas.wasPressed(1280)) {
                // Steps selectedIndex through wrapIndex with direction 0, then reloads everything
                // shown for the new member.
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.itemCount, 0);
                this.currentItem = this.items[this.selectedIndex];
                this.refreshStats();
            } else if(GameCanvas.wasPressed(2560)) {
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.itemCount, 1);
                this.currentItem = this.items[this.selectedIndex];
                this.refreshStats();
            } else if(GameCanvas.wasPressed(20480)) {
                // The panel loses focus and the cursor appears on the first skill.
                this.setFocused(false);
                this.pointer.setVisible(true);
                this.pointer.setActive(true);
                this.scroller.setSelected(0);
            }

        }
    }

    protected final void draw(OffsetGraphics g) {
        this.renderer.paint(g);
        // The head sheet is split into three equal columns and column tier - 1 is drawn, so tier 2
        // shows the middle one.
        g.drawTile(Config.getUiImage("uihead"), 86, 133, Config.getUiImage("uihead").getWidth() / 3, Config.getUiImage("uihead").getHeight(), 0, this.currentItem.tier - 1, Graphics.HCENTER | Graphics.VCENTER);

        int frame;
        for(int i = 0; i < this.items.length; ++i) {
            // Name tabs come from a six-row strip: row 0 for kind 1, row 2 for kind 3, row 1 for
            // any other kind; the selected member uses the row three further down, so a selected
            // kind-3 member draws row 5.
            frame = this.items[i].kind == 1?0:(this.items[i].kind == 3?2:1);
            if(this.selectedIndex == i) {
                frame += 3;
            }

            // Tabs are 50 px apart from x = 70, so the third member sits at x = 170.
            g.drawTile(this.nameImage, this.firstItemX + i * this.itemSpacing, this.firstItemY, this.nameImage.getWidth(), this.nameImage.getHeight() / 6, 0, frame, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The four stats are drawn centred at x = 164, 20 px apart from y = 105.
        Draw.drawNumber(g, this.digitImage, this.strengthValue, 164, 105, Graphics.HCENTER | Graphics.VCENTER, 0);
        Draw.drawNumber(g, this.digitImage, this.constitutionValue, 164, 125, Graphics.HCENTER | Graphics.VCENTER, 0);
        Draw.drawNumber(g, this.digitImage, this.agilityValue, 164, 145, Graphics.HCENTER | Graphics.VCENTER, 0);
        Draw.drawNumber(g, this.digitImage, this.intellectValue, 164, 165, Graphics.HCENTER | Graphics.VCENTER, 0);
        this.titleRenderer.paint(g);
        this.pointer.paint(g);
    }

    private void refreshStats() {
        this.strengthValue = this.currentItem.getStat("liliang");
        this.constitutionValue = this.currentItem.getStat("tizhi");
        this.agilityValue = this.currentItem.getStat("minjie");
        this.intellectValue = this.currentItem.getStat("zhili");
        this.scroller.setItems(this.currentItem.getSkills());
        this.scroller.refresh();
        this.renderer.setAnimation(this.selectedIndex + this.baseY);
    }
}
