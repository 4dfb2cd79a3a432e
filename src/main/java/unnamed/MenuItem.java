/*
 * Represents a menu row with an optional action icon and a text label; subclasses react to
 * selection by overriding onAction, which does nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单项：可带一个动作图标和一行文字
 */
public class MenuItem {

    protected short icon = -1;

    public byte flags = 0;

    public String label;

    public MenuItem() {
    }

    public MenuItem(String s) {
        // The label-only constructor uses icon 0, so such items draw the first icon frame; the
        // default constructor leaves -1, meaning no icon.
        this(0, s);
    }

    public MenuItem(int icon, String label) {
        this.icon = (short) icon;
        this.label = label;
    }

    public static final Image ACTION_ICON = Config.getImage("action_icon");

    public void onAction(Object obj) {
    }

    public void paint(OffsetGraphics graphics, int x, int y) {
        int color = 16776960;
        if (this.icon >= 0) {
            // 图标图片横向分为 5 格
            graphics.drawTile(ACTION_ICON, x, y, ACTION_ICON.getWidth() / 5, ACTION_ICON.getHeight(), 0, this.icon, 0);
            // The label is moved right by 20 pixels to clear the icon.
            x += 20;
        }
        graphics.drawTextOutlined(this.label, x, y, Graphics.TOP | Graphics.LEFT, 16776960, true, 0);
    }
}
