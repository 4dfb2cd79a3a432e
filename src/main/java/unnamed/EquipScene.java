/*
 * A script-opened equipment panel. On its first tick it sets mode 1 and opens a CountdownTask
 * beside the first slot. Normal ticking is left to later frames.
 */
package unnamed;

/**
 * 脚本打开的装备面板（命令 255 "equip"）：自动为第一个装备栏打开装备菜单。
 */
final class EquipScene extends EquipPanel {
    private boolean started;

    EquipScene(ScriptScreen owner) {
    }

    protected final void tick() {
        if (!this.started) {
            this.started = true;
            this.mode = 1;
            new CountdownTask(this, this, new String[]{"装备"}, this.slotX + Effect.cellSize, this.slotY, (byte) 1).open(this);
            return;
        }
        super.tick();
    }
}
