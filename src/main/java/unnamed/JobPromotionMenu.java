/*
 * Lets the player pick a party member and promote them through Gear.promote, which resets the
 * level to 30 but keeps the stats. The member list is taken once, when the screen is built, so
 * later party changes do not show here.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import app.MenuScene;
import javax.microedition.lcdui.Graphics;

/**
 * 转职：选择一名 30 级以上的队员转职，等级重置为 30 级。
 */
public final class JobPromotionMenu extends Screen {
    private static final int LEVEL = 30;
    private final int centerX;
    private final ColoredText info;
    private final Gear[] members;
    private int selected;

    public JobPromotionMenu(int centerX, ColoredText info) {
        this.centerX = centerX;
        this.info = info;
        this.members = GameManager.party.getMembers();
    }

    protected final void tick() {
        super.tick();
        if (GameCanvas.wasPressed(1280)) {
            this.selected = GameUtils.wrapIndex(this.selected, this.members.length, 0);
        } else if (GameCanvas.wasPressed(2560)) {
            this.selected = GameUtils.wrapIndex(this.selected, this.members.length, 1);
        } else if (GameCanvas.wasPressed(20480)) {
            Gear member = this.members[this.selected];
            // A member at exactly level 30 passes; promoting a level-42 member adds 12 to
            // jobLevels.
            if (member.getLevel() < LEVEL) {
                GameManager.showPopup(this, "30级后可以转职");
            } else {
                member.promote(LEVEL);
                GameManager.showPopup(this, Config.getText(member.nameId) + "转职成功，等级重置为30级");
            }
        }
    }

    protected final void draw(OffsetGraphics g) {
        MenuScene.drawFrame(g);
        MenuScene.drawTitle(g, "转职");
        int y = 10 + GameUtils.fontHeight;
        if (this.info != null) {
            // Member rows start 4 pixels below the y returned after the wrapped info text.
            y = g.drawWrappedText(this.info, 10, y, Config.screenWidth - 20) + 4;
        }
        for (int i = 0; i < this.members.length; ++i) {
            // The selected member is drawn in red.
            g.setColor(i == this.selected ? 0xFF0000 : 0xFFFFFF);
            g.drawText(Config.getText(this.members[i].nameId) + "  Lv." + this.members[i].getLevel(), this.centerX, y + i * GameUtils.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
