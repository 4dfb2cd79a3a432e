package unnamed;

/**
 * 特效（GameScreenController）的目标。
 */
public interface Controllable {
	/** 阵营：特效按它决定是否翻转。 */
	byte getType();
	/** 特效到达碰撞帧。 */
	void onHit();
	/** 特效播完。 */
	void onEffectEnd();
}
