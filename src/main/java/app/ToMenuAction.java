/*
 * Sprite whose finishAction removes the splash scene from its manager and pushes a new MenuScene
 * in its place.
 */
package app;

import unnamed.Sprite2;

final class ToMenuAction extends Sprite2 {

    private final SplashScreen splash;

    ToMenuAction(SplashScreen splash, String spritePath, String imagePath) {
        super(spritePath, imagePath);
        this.splash = splash;
    }

    public final void finishAction() {
        this.splash.owner.removeScene(this.splash);
        this.splash.owner.pushScene(new MenuScene());
    }
}
