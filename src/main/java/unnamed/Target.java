/*
 * Coordinates a homing effect reads: a point to aim at and a box to hit.
 */
package unnamed;

/**
 * 追踪特效飞向的目标：战斗单位（Hero），或剧情命令 205 给出的一点（CallbackTask）。
 */
public interface Target {
    int getX();

    int getCenterY();

    int getBoundsX();

    int getBoundsY();

    int getBoundsWidth();

    int getBoundsHeight();
}
