package unnamed;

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
    private int baseY;
    private int firstItemX;
    private int firstItemY;
    private int itemSpacing;
    private Image nameImage;

    public AttributePanel() {
        this.renderer = new Sprite2();
        this.items = new Gear[GameManager.questManager.getCount()];
        this.currentItem = new Gear();
        this.digitImage = GridCell.numberImage;
        this.itemCount = 3;
        this.titleRenderer = new Sprite2();
        this.baseY = 40;
        this.firstItemX = 70;
        this.firstItemY = 83;
        this.itemSpacing = 50;
        this.nameImage = GameUtils.loadImage("/res/ui/playername.png");
        AttributePanel panel = this;
        AttributePanel setup = this;
        panel.items = GameManager.questManager.getItems();
        int count = panel.items.length;
        setup.itemCount = count;
        panel.baseY = count != 3?setup.baseY + count - 1:setup.baseY + count;
        panel.renderer.load(Screen.uiSprite);
        setup.renderer.setFrame(setup.baseY + setup.selectedIndex);
        setup.renderer.setPosition(Config.halfWidth, Config.halfHeight);
        setup.titleRenderer.load(Screen.runUiSprite);
        setup.titleRenderer.setFrame(6);
        setup.titleRenderer.setPosition(setup.renderer.getFrameX(0) + setup.renderer.getFrameWidth(0) - 6, setup.renderer.getFrameY(0) + setup.renderer.getFrameHeight(0) / 2 + 1);
        setup.currentItem = setup.items[0];
        setup.scroller = new Scroller(new CharacterList(), 2, 5, setup.renderer.getFrameX(0) + 8, setup.renderer.getFrameY(0) + 2, setup.renderer.getFrameWidth(0) - 17, setup.renderer.getFrameHeight(0) / 2, setup);
        setup.scroller.setPageSize(3);
        setup.refreshStats();
        panel = setup;
        panel.pointer = new Cursor(setup.scroller);
        panel.pointer.setVisible(false);
    }

    protected final void tick() {
        if(!this.isFocused()) {
            this.pointer.update();
        } else {
            if(GameCanvas.wasPressed(8192)) {
                this.exit();
            } else if(GameCanvas.wasPressed(1280)) {
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.itemCount, 0);
                this.currentItem = this.items[this.selectedIndex];
                this.refreshStats();
            } else if(GameCanvas.wasPressed(2560)) {
                this.selectedIndex = GameUtils.wrapIndex(this.selectedIndex, this.itemCount, 1);
                this.currentItem = this.items[this.selectedIndex];
                this.refreshStats();
            } else if(GameCanvas.wasPressed(20480)) {
                this.setFocused(false);
                this.pointer.setVisible(true);
                this.pointer.setActive(true);
                this.scroller.scrollTo(0);
            }

        }
    }

    protected final void draw(OffsetGraphics g) {
        this.renderer.paint(g);
        g.drawTile(Config.getUiImage("uihead"), 86, 133, Config.getUiImage("uihead").getWidth() / 3, Config.getUiImage("uihead").getHeight(), 0, this.currentItem.tier - 1, 3);
        OffsetGraphics tileGraphics = g;
        AttributePanel tilePanel = this;

        int frame;
        for(int i = 0; i < tilePanel.items.length; ++i) {
            frame = tilePanel.items[i].kind == 1?0:(tilePanel.items[i].kind == 3?2:1);
            if(tilePanel.selectedIndex == i) {
                frame += 3;
            }

            tileGraphics.drawTile(tilePanel.nameImage, tilePanel.firstItemX + i * tilePanel.itemSpacing, tilePanel.firstItemY, tilePanel.nameImage.getWidth(), tilePanel.nameImage.getHeight() / 6, 0, frame, 3);
        }

        OffsetGraphics statGraphics = g;
        AttributePanel statPanel = this;
        Draw.drawNumber(statGraphics, statPanel.digitImage, statPanel.strengthValue, 164, 105, 3, 0);
        Draw.drawNumber(statGraphics, statPanel.digitImage, statPanel.constitutionValue, 164, 125, 3, 0);
        Draw.drawNumber(statGraphics, statPanel.digitImage, statPanel.agilityValue, 164, 145, 3, 0);
        Draw.drawNumber(statGraphics, statPanel.digitImage, statPanel.intellectValue, 164, 165, 3, 0);
        this.titleRenderer.paint(g);
        this.pointer.paint(g);
    }

    private void refreshStats() {
        this.strengthValue = this.currentItem.getStat("liliang");
        this.constitutionValue = this.currentItem.getStat("tizhi");
        this.agilityValue = this.currentItem.getStat("minjie");
        this.intellectValue = this.currentItem.getStat("zhili");
        this.scroller.setItems(this.currentItem.getItemList());
        this.scroller.refresh();
        this.renderer.setFrame(this.selectedIndex + this.baseY);
    }
}
