/*
 * A grid panel that opens a PhaseAnimator action menu beside the current cell on its first tick.
 * On an event it opens a BattleTicker for the selected slot when the item library returns type-8
 * slots, and otherwise shows a popup.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

/**
 * 镶嵌选择面板。
 * <p>显示可用于镶嵌的道具和一个镶嵌槽位。</p>
 */
final class InlayMenu extends ItemGrid{
    private boolean started;
       /**
     * 构造面板对象。
     * @param m 所在战斗场景。
     * @param parent  所在父面板。
     * @param x 面板左上角横坐标。
     * @param y 面板左上角纵坐标。
     * @param list 待选部件列表。
     * @param battleScreen 战斗系统接口。
     */
    InlayMenu(BattleScene m, Screen parent, int x, int y, Effect[] list, FightScreen battleScreen) {
        super(parent, 5, 5, list, battleScreen);
    }

    public final void onEvent(byte type, int arg) {
        //在道具栏中查找类型 8 的道具。
        Effect[] gems = GameManager.itemLib.getSlots(8);
        // Only null counts as none found: any non-null result, even an empty array, opens the
        // ticker.
        if(gems != null) {
            new BattleTicker(this, getSelectedSlot(), 1).open(this);
        } else {
            GameManager.showPopup(GameCanvas.sceneManager.getTopScene(), "\u627e\u4e0d\u5230\u53ef\u9576\u5d4c\u7684\u6750\u6599");
            return;
        }
    }

    public final void tick() {
        if (this.started) {
            super.tick();
            return;
        }
        // started is set before the menu opens, so it opens once and later ticks fall through to
        // the normal grid tick. Its x is one cell past the current column plus 10 pixels: col 2
        // with cellSize 20 gives panel x + 70.
        this.started = true;
        new PhaseAnimator(this, this, new String[]{"\u88c5\u5907", "\u51fa\u552e", "\u9576\u5d4c", "\u4e22\u5f03"}, getPanelX() + (col * Effect.cellSize) + Effect.cellSize + 10, getPanelY() + (row * Effect.cellSize) + 10, (byte)1).open(this);
    }
}
