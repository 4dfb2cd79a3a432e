/*
 * Draws the fixed key-guide page: the menu frame and title, then the help text in white, starting
 * one font line down and wrapped to the screen width minus a 10-pixel margin on each side.
 */
package unnamed;

import app.MenuScene;

/**
 * 游戏帮助（主菜单第 4 项）：按键说明。
 */
public final class HelpScreen extends Screen {
    private static final String TEXT = "方向键或2、4、6、8键：移动、选择\n"
            + "5键或确定键：对话、确认\n"
            + "左软键：菜单、确定\n"
            + "右软键：返回\n"
            + "7键：剧情提示\n"
            + "9键：飞行坐骑（开启后）\n"
            + "30级后可以转职";

    protected final void draw(OffsetGraphics g) {
        MenuScene.drawFrame(g);
        MenuScene.drawTitle(g, "游戏帮助");
        g.setColor(0xFFFFFF);
        g.drawWrappedText(new ColoredText(TEXT), 10, 10 + GameUtils.fontHeight, Config.screenWidth - 20);
    }
}
