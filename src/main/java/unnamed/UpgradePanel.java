/*
 * Lets the player browse Skill entries, upgrade the selected one for coins and apply it to the
 * party. A banner scrolls a description of the current bonus. tick moves the selection and opens
 * an action menu. onEvent handles the chosen action and the paid upgrade. reloadLevel resyncs the
 * grid animation, icon, selector and banner scroll after each move. The banner rectangle and the
 * activated flag are static, so they are shared by every instance.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

import javax.microedition.lcdui.Image;

public class UpgradePanel extends Screen {
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    /**
     * Rows are picked by getBarrierType and columns by skill level minus one. That gives six rows
     * of three levels, so the level must stay between 1 and 3.
     */
    private static String[][] upgradeDescriptions = new String[][]{{"免疫封魔，每回合生命回复3%", "免疫封魔，每回合生命回复6%", "免疫封魔，每回合生命回复10%"}, {"免疫混乱，抵抗+2", "免疫混乱，抵抗+4", "免疫混乱，抵抗+6"}, {"免疫冻结，智力+10", "免疫冻结，智力+20", "免疫冻结，智力+30"}, {"免疫昏眩，力量+10", "免疫昏眩，力量+20", "免疫昏眩，力量+30"}, {"免疫破甲，体质+10", "免疫破甲，体质+20", "免疫破甲，体质+30"}, {"免疫束缚，敏捷+10", "免疫束缚，敏捷+20", "免疫束缚，敏捷+30"}};
    private Sprite2 grid = new Sprite2();
    public Sprite2 selector = new Sprite2();
    /**
     * The grid animation is baseIndex plus the selected index, so the third skill (index 2) shows
     * animation 12.
     */
    private int baseIndex = 10;
    /**
     * Index of the selected Skill, passed to Skill.byIndex and kept between 0 and Skill.count()-1
     * by wrapIndex.
     */
    private int level;
    private ActorSprite frame;
    private ActorSprite buttonBar;
    private int gridX;
    private int gridY;
    private int slotY;
    private int slotX;
    private int rowHeight;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int labelX;
    private int labelY;
    public static boolean activated;
    private Image levelDicImage;
    private int scrollOffset;

    public UpgradePanel() {
        this.buttonBar = GameManager.modeConfig.getSprite(1);
        this.rowHeight = 17;
        this.levelDicImage = Config.getUiImage("leveldic");
        this.grid.copyFrom(uiSprite);
        this.grid.setPosition(Config.halfWidth, Config.halfHeight);
        this.grid.setAnimation(this.baseIndex + this.level);
        this.labelX = this.grid.getAnchorX(2);
        this.labelY = this.grid.getAnchorY(2);
        this.clipX = this.grid.getCollisionX(0);
        this.clipY = this.grid.getCollisionY(0);
        this.clipWidth = this.grid.getCollisionWidth(0);
        this.clipHeight = this.grid.getCollisionHeight(0);
        // The banner box comes from collision box 1 only while all four statics are still zero,
        // which is on the first construction. Later panels reuse it.
        if (bannerX == 0 && bannerY == 0 && bannerWidth == 0 && bannerHeight == 0) {
            bannerX = this.grid.getCollisionX(1);
            bannerY = this.grid.getCollisionY(1);
            bannerWidth = this.grid.getCollisionWidth(1);
            bannerHeight = this.grid.getCollisionHeight(1);
        }

        this.slotX = this.grid.getAnchorX(1) + 2;
        this.slotY = this.grid.getAnchorY(1) - 1;
        this.selector.copyFrom(runUiSprite);
        this.selector.setAnimation(1);
        this.selector.setPosition(this.slotX, this.slotY);
        this.gridX = this.grid.getAnchorX(0);
        this.gridY = this.grid.getAnchorY(0);
        this.reloadLevel();
    }

    private void reloadLevel() {
        this.grid.setAnimation(this.baseIndex + this.level);
        this.frame = Skill.byIndex(this.level).icon;
        // The selector moves one 17-pixel row per index, so index 3 sits at slotY + 51. The scroll
        // restarts for the new description.
        this.selector.setY(this.slotY + this.level * this.rowHeight);
        this.scrollOffset = 0;
    }

    public void tick() {
        super.tick();
        // While inactive, the selection cannot change and any masked key only shows a popup.
        if (!activated) {
            if (GameCanvas.wasPressed(16777215)) {
                GameManager.showPopup(this, "当前结界未激活!");
            }

        } else {
            if (GameCanvas.wasPressed(1280)) {
                // Direction 0 steps to the previous skill and direction 1 to the next, so going
                // back from 0 with six skills lands on 5.
                this.level = GameUtils.wrapIndex(this.level, Skill.count(), 0);
                this.reloadLevel();
            } else if (GameCanvas.wasPressed(2560)) {
                this.level = GameUtils.wrapIndex(this.level, Skill.count(), 1);
                this.reloadLevel();
            } else if (GameCanvas.wasPressed(20480)) {
                (new ItemListMenu(this, new String[]{"升级", "使用"}, this.selector.getX(), this.selector.getY(), (byte) 1)).open(this);
            }

        }
    }

    /**
     * Source 1 matches the byte passed when tick opens the action menu. Its choice 0 asks for
     * confirmation and choice 1 applies the skill. Source 6 with choice 0 performs the paid
     * upgrade.
     */
    public final void onEvent(byte src, int selection) {
        switch (src) {
            case 1:
                switch (selection) {
                    case 0:
                        // Level 3 is the cap. The price is 500 times the current level, so
                        // upgrading from level 2 costs 1000.
                        if (Skill.byIndex(this.level).level >= 3) {
                            GameManager.showPopup(this, "不能再进行升级了");
                            return;
                        }

                        MenuPanel menu = new MenuPanel(this, "是否升级?需要" + 500 * Skill.byIndex(this.level).level + "金币!", new String[]{"是", "否"});
                        menu.dismiss(this, false);
                        return;
                    case 1:
                        Skill.byIndex(this.level).applyToParty();
                        GameManager.showPopup(this, "使用成功");
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (selection) {
                    case 0:
                        // Coins are checked again at confirmation, then deducted before levelUp. A
                        // shortfall leaves both the coins and the level unchanged.
                        if (Config.coins < Skill.byIndex(this.level).level * 500) {
                            GameManager.showPopup(this, "金币不足");
                            return;
                        }

                        Config.coins -= Skill.byIndex(this.level).level * 500;
                        Skill.byIndex(this.level).levelUp();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    protected final void draw(OffsetGraphics g) {
        this.grid.paint(g);
        // levelCount is the skill level minus one. One levelDic image is drawn per level, each
        // spaced by the image width plus 1. The font sprite shows animation 34 plus levelCount.
        int levelCount = Skill.byIndex(this.level).level - 1;
        int max = levelCount + 1;

        for (int j = 0; j < max; ++j) {
            g.drawImage(this.levelDicImage, 1 + this.labelX + j * (this.levelDicImage.getWidth() + 1), this.labelY - 5, 0);
        }

        fontSprite.setAnimation(levelCount + 34);
        fontSprite.setPosition(156, 105);
        fontSprite.paint(g);
        if (activated) {
            int barrierType = Skill.byIndex(this.level).getBarrierType();
            // Back to the skill level itself, so level 2 reads description column 1.
            levelCount = levelCount + 1;
            String message = upgradeDescriptions[barrierType][levelCount - 1];
            int oldX = g.getClipX();
            int oldY = g.getClipY();
            int oldWidth = g.getClipWidth();
            int oldHeight = g.getClipHeight();
            // The previous clip is saved and restored around the banner, so only the banner area
            // is limited.
            g.setClip(bannerX, bannerY, bannerWidth, bannerHeight);
            g.setColor(16777215);
            g.drawText(message, bannerX - this.scrollOffset + bannerWidth / 2, bannerY + bannerHeight / 2 - GameUtils.font.getHeight() / 2, 0);
            // Scroll text that is wider than the banner, otherwise keep it centred
            if (GameUtils.font.stringWidth(message) >= bannerWidth) {
                ++this.scrollOffset;
                if (bannerX - this.scrollOffset + bannerWidth / 2 + GameUtils.font.stringWidth(message) <= bannerX) {
                    this.scrollOffset = -bannerWidth / 2;
                }
            } else {
                this.scrollOffset = bannerWidth / 2;
            }

            g.setClip(oldX, oldY, oldWidth, oldHeight);
        }

        this.frame.setPosition(this.gridX + 1, this.gridY);
        this.buttonBar.setPosition(this.gridX, this.gridY + 1);
        if (activated) {
            this.selector.paint(g);
        }

        // The icon and button bar are painted only inside collision box 0. After that the clip is
        // reset to the full screen.
        g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.frame.paint(g);
        this.buttonBar.paint(g);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }

    static {
        // Starts every panel active, so the upgrade and apply actions are available until
        // something clears the flag.
        activated = true;
    }
}
