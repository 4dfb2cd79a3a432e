/*
 * A menu that does nothing on its first tick; on the second it refreshes the equip scene's items,
 * closes itself and passes mode and selection to the callback. Every tick sleeps 300 ms on the
 * calling thread.
 */
package unnamed;

import app.Scene;

final class CountdownTask extends ItemListMenu {
 private int step;
    private final EquipScene equipScene;

    CountdownTask(EquipScene equipScene, Scene scene, String[] strings, int x, int y, byte style) {
        super(scene, strings, x, y, (byte)1);
        this.equipScene = equipScene;
    }

    protected final void tick() {

        try {
            switch(this.step) {
                case 1:
                    this.equipScene.refreshItems();
                    this.exit();
                    this.callback.onEvent(this.mode, this.selected);
            }

            ++this.step;
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
