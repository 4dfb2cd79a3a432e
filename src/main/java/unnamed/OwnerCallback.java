package unnamed;

final class OwnerCallback extends Sprite2 {
    private final Game owner;

    OwnerCallback(Game owner, String title, String message) {
        super(title, message);
        this.owner = owner;
    }

    public final void finishAction() {
        Game.setBusy(this.owner, false);
        Game.getSceneStack(this.owner).setCurrent(0);
    }
}
