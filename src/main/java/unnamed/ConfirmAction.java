/*
 * Menu entry that, once chosen, puts the Inventory and its sprite into state 3 and opens a
 * RewardScreen on the top scene. It passes the price and the rewards, or null when the first
 * reward is null.
 */
package unnamed;

final class ConfirmAction extends MenuItem {
    private final Inventory source;
    private final Item[] rewards;
    private final int price;

    ConfirmAction(int index, String label, Inventory source, Item[] rewards, int price) {
        super(3, label);
        this.source = source;
        this.rewards = rewards;
        this.price = price;
    }

    public final void onAction(Object arg) {
        // Once needsSave is set, which this action does, any later press does nothing unless the
        // flag is cleared.
        if (this.source.needsSave) {
            return;
        }

        this.source.sprite.setFrame((byte)3);
        this.source.setState((byte)3);
        this.source.needsSave = true;
        new RewardScreen(this.rewards[0] == null ? null : this.rewards, this.price, 0, false).open(app.GameCanvas.sceneManager.getTopScene());
    }
}
