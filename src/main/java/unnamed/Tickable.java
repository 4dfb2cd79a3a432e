/*
 * Two callbacks a grid panel fires when its selection is confirmed or cancelled.
 */
package unnamed;

/**
 * 物品格子面板（ItemGrid）的确认与取消回调。
 */
public interface Tickable {
    void onConfirm();

    void onCancel();
}
