/*
 * Menu entry that, when chosen, asks the scene manager to show a message for its stored item id
 * and name.
 */
package unnamed;

final class GiveItemAction extends MenuItem {
    private final int itemId;
    private final String itemName;

    GiveItemAction(int index, String label, int itemId, String itemName) {
        super(3, label);
        this.itemId = itemId;
        this.itemName = itemName;
    }

    public final void onAction(Object arg) {
        app.GameCanvas.sceneManager.showMessage(this.itemId, this.itemName);
    }
}
