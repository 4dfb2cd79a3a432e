/*
 * A single notification hook, invoked when an awaited action finishes.
 */
package unnamed;

/**
 * 完成回调（如脚本控制的行走到达目标）。
 */
public interface Callback {
    void onComplete();
}
