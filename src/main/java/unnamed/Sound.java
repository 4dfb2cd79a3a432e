/*
 * After an equipment change, clamps current HP to the gear's new maximum and passes current MP
 * back through setResource.
 */
package unnamed;

import app.Scene;

/**
 * 装备改变之后的刷新：生命与法力不超过新的上限。
 */
public final class Sound {
    private Sound() {
    }

    public static final void onEquipped(Gear gear, Scene scene) {
        gear.setCurrentHp(Math.min(gear.getCurrentHp(), gear.getMaxHp()));
        gear.setResource(gear.getCurrentMp(), (byte) 0);
    }
}
