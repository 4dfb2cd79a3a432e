/*
 * The in-game menu screen. tick reads keys to move the selection up or down, wrapping around the
 * six labels, or to open the chosen entry. draw slides the box in from the right edge by 10 pixels
 * per frame and shows the highlight bar only once the slide is done. activate builds a new panel
 * for the selected index and opens it over this menu. A new panel is built on every activation, so
 * no panel state is kept from one opening to the next.
 */
package unnamed;

import app.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏中的主菜单：从右侧滑入的竖排选项，确定键打开选中的界面，右软键返回。
 */
public class SlidingMenu extends Screen {
    private static final String[] LABELS = {"属性", "装备", "背包", "任务", "结界", "存档"};
    private static final int WIDTH = 60;
    /** 选中项 */
    public int selected;
    /**
     * Starting at WIDTH puts the box fully past the right edge. draw lowers it by 10 each frame,
     * from 60 through 50, 40 and so on to 0, which takes six frames.
     */
    private int slide = WIDTH;

    protected void tick() {
        super.tick();
        // The else-if chain handles at most one of the three keys per tick.
        if (GameCanvas.wasPressed(1280)) {
            this.selected = GameUtils.wrapIndex(this.selected, LABELS.length, 0);
        } else if (GameCanvas.wasPressed(2560)) {
            this.selected = GameUtils.wrapIndex(this.selected, LABELS.length, 1);
        } else if (GameCanvas.wasPressed(20480)) {
            activate();
        }
    }

    /** 打开选中项的界面。 */
    protected final void activate() {
        // Index 5, and any value outside 0 to 4, falls to the default save-slot menu.
        Screen panel;
        switch (this.selected) {
            case 0:
                panel = new AttributePanel();
                break;
            case 1:
                panel = new EquipPanel();
                break;
            case 2:
                panel = new GameScreen(null);
                break;
            case 3:
                panel = new SkillScreen();
                break;
            case 4:
                panel = new UpgradePanel();
                break;
            default:
                panel = new SaveSlotMenu(false);
                break;
        }
        panel.open(this);
    }

    protected final void draw(OffsetGraphics g) {
        if (this.slide > 0) {
            // 60 is a multiple of 10, so slide stops exactly at 0 and x settles at the right edge
            // minus WIDTH.
            this.slide -= 10;
        }
        int x = Config.screenWidth - WIDTH + this.slide;
        // Centres the label column vertically. For example, with fontHeight 16 the column is 6 *
        // 16 = 96 pixels tall, so top = halfHeight - 48.
        int top = Config.halfHeight - LABELS.length * GameUtils.fontHeight / 2;
        Draw.drawBox(g, x - 4, top - 4, WIDTH, LABELS.length * GameUtils.fontHeight + 8, true);
        // During the slide only the box and the labels move; the highlight appears once they have
        // settled.
        if (this.slide <= 0) {
            // The bar's row is top + selected * fontHeight, the same y that label i gets in the
            // loop below.
            g.drawRgb(Draw.highlightRgb, Config.screenWidth, x - 2, top + this.selected * GameUtils.fontHeight, WIDTH - 4, GameUtils.fontHeight);
        }
        for (int i = 0; i < LABELS.length; ++i) {
            g.drawTextOutlined(LABELS[i], x + WIDTH / 2 - 4, top + i * GameUtils.fontHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, true, 0);
        }
    }
}
