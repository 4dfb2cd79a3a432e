package unnamed;

/**
 * 对话框可以跟随的对象。
 */
public interface Indexed {
    /**
     * 获取对象在屏幕上的顶边。
     * @return 顶边的 y 坐标。
     */
    int getScreenTop();
}
