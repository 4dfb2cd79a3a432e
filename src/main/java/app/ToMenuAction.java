package app;

import unnamed.Sprite2;

final class ToMenuAction extends Sprite2 {

    private final SplashScreen owner;

    ToMenuAction(SplashScreen owner, String prompt, String actionName) {
        super(prompt, actionName);
        this.owner = owner;
    }

    public final void finishAction() {
        this.owner.owner.removeScene(this.owner);
        this.owner.owner.pushScene(new MenuScene());
    }
}
