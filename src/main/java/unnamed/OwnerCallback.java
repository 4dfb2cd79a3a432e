/*
 * When the action finishes, clears the game's busy flag through Game.setBusy, then calls
 * endMount(0) on the same game.
 */
package unnamed;

final class OwnerCallback extends Sprite2 {
    private final Game game;

    OwnerCallback(Game game, String spritePath, String imagePath) {
        super(spritePath, imagePath);
        this.game = game;
    }

    public final void finishAction() {
        Game.setBusy(this.game, false);
        this.game.endMount(0);
    }
}
