package unnamed;

import app.Scene;

final class CountdownTask extends ItemListMenu {
 private int step;

    CountdownTask(EquipScene owner, Scene scene, String[] strings, int x, int y, byte style) {
        super(scene, strings, x, y, (byte)1);
    }

    protected final void tick() {
        CountdownTask task = this;

        try {
            switch(task.step) {
                case 1:
                    task.refreshItems();
                    task.callback.onEvent(task.mode, task.selected);
            }

            ++task.step;
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            InterruptedException error = e;
            e.printStackTrace();
        }

    }
}
