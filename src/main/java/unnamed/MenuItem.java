package unnamed;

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
        int y2 = y;
        int x2 = x;
        OffsetGraphics g = graphics;
        MenuItem self = this;
        int tx = x2;
        if (self.icon >= 0) {
            // 图标图片横向分为 5 格
            g.drawTile(ACTION_ICON, x2, y2, ACTION_ICON.getWidth() / 5, ACTION_ICON.getHeight(), 0, self.icon, 0);
            tx += 20;
        }
        g.drawTextOutlined(self.label, tx, y2, 20, 16776960, true, 0);
    }
}
