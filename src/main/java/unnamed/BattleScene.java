/*
 * A script-opened screen whose createPanel installs an InlayMenu over this screen's slots and
 * host.
 */
package unnamed;

/**
 * 脚本打开的背包（命令 255 "bag"）：物品面板自动演示镶嵌。
 */
final class BattleScene extends GameScreen {
    BattleScene(ScriptScreen owner, FightScreen host) {
        super(host);
    }

    public final void createPanel() {
        this.panel = new InlayMenu(this, this, 5, 5, this.slots, this.host);
    }
}
