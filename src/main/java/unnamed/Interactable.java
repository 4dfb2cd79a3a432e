package unnamed;

/**
 * 地图上的可交互区域：主角进入区域时触发。
 */
public interface Interactable {
    /** 区域（地图坐标）。 */
    Rect getArea();

    /** 触发。 */
    void trigger();
}
