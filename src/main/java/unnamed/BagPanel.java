/*
 * Works as a shop shelf. Confirming on a selected item checks Config.coins against the item's
 * price. If the player can pay, it takes the price and adds a copy of the item to
 * GameManager.itemLib. A popup reports either the shortfall or the purchase.
 */
package unnamed;

import app.GameManager;

/**
 * 商店的货架：确定键以物品价格买下选中的物品放进背包。
 */
public final class BagPanel extends Scroller {
    public BagPanel(Stage stage, int columns, int rows) {
        super(new CharacterList(), columns, rows, 0, 0, 0, 0, stage);
    }

    protected final void showItemMenu() {
        if (this.itemCount == 0) {
            return;
        }
        Item item = (Item) getSelected();
        if (Config.coins < item.getPrice()) {
            GameManager.showPopup(this.screen, "金币不足！");
            return;
        }
        Config.coins -= item.getPrice();
        GameManager.itemLib.addItem(item.copy());
        GameManager.showPopup(this.screen, "购买成功！");
    }
}
