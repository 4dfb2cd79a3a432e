package unnamed;

import app.Scene;

final class CountdownTask extends ItemListMenu {
 private int step;
    private final EquipScene owner;

    CountdownTask(EquipScene owner, Scene scene, String[] strings, int x, int y, byte style) {
        super(scene, strings, x, y, (byte)1);
        this.owner = owner;
    }

    protected final void tick() {
        CountdownTask task = this;

        try {
            switch(task.step) {
                case 1:
                    task.owner.refreshItems();
                    task.exit();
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
