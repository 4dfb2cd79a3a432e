/*
 * A menu that opens with a preset selection. It activates that selection on its 15th tick and
 * calls exit on every tick after that.
 */
package unnamed;

/**
 * 脚本命令 258：显示游戏菜单，停一会儿后自动打开选中项，该界面关闭后菜单也关闭。
 */
final class DelayedMenu extends SlidingMenu {
    private static final int DELAY = 15;
    private int ticks;

    DelayedMenu(ScriptScreen owner, int selected) {
        this.selected = selected;
    }

    protected final void tick() {
        if (++this.ticks == DELAY) {
            activate();
        } else if (this.ticks > DELAY) {
            exit();
        }
    }
}
