/*
 * Menu entry that opens a JobPromotionMenu for the Inventory's owner at Config.halfWidth on the
 * top scene.
 */
package unnamed;

final class UseItemAction extends MenuItem {
    private final Inventory owner;

    UseItemAction(int index, String label, Inventory owner) {
        super(3, label);
        this.owner = owner;
    }

    public final void onAction(Object arg) {
        new JobPromotionMenu(Config.halfWidth, this.owner.getOwner()).open(app.GameCanvas.sceneManager.getTopScene());
    }
}
