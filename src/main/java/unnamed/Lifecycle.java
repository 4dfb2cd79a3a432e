package unnamed;

/**
 * 动作精灵（ActorSprite）的动画监听者。
 */
public interface Lifecycle {
    /** 动作帧到达碰撞帧。 */
    void onHitFrame();

    /** 一次性动画结束。 */
    void onAnimationEnd();

    /** 动作动画结束。 */
    void onActionEnd();
}
