package unnamed;

/**
 * 动作精灵（ActorSprite）的动画监听者。
 */
public interface Lifecycle {
    /** 动作帧到达碰撞帧。 */
    void onCreate();

    /** 一次性动画结束。 */
    void onDestroy();

    /** 动作动画结束。 */
    void reset();
}
