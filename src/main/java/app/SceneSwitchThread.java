/*
 * Background thread that completes a scene change. It releases the manager's previous scene, shows
 * fromScene while keeping it disabled, installs it as the current scene and first stack entry, and
 * clears the loading flag. With no toScene it then runs a fade and waits for it to end; otherwise
 * it sends toScene an event of type -1.
 */
package app;

import unnamed.Config;
import unnamed.Game;

final class SceneSwitchThread extends Thread {

    private final Scene fromScene;
    private final Scene toScene;
    private final GameManager owner;

    SceneSwitchThread(GameManager owner, Scene fromScene, Scene toScene) {
        this.owner = owner;
        this.fromScene = fromScene;
        this.toScene = toScene;
    }

    public final void run() {
        try {
            Config.setLoadProgress(0);
            GameManager.releaseScene(this.owner);
            // show runs the scene's onShow loading here, off the paint thread; disabling it right
            // after keeps it from ticking before the switch is done.
            this.fromScene.show();
            this.fromScene.setEnabled(false);
            System.gc();
            Thread.sleep(100L);
            GameManager.setCurrentScene(this.owner, this.fromScene);
            GameManager.getSceneStack(this.owner)[0] = this.fromScene;
            GameManager.setLoading(this.owner, false);
            if (this.toScene == null) {
                // Polls every 100 ms, because paint sets transitionIdle back to true only when the
                // fader finishes.
                GameCanvas.setTransition(true, 0);
                // wait for the fade-in to finish
                while (!GameCanvas.transitionIdle) {
                    Thread.sleep(100L);
                }
                // After the fade, an active script screen is opened on the scene if the scene is a
                // Game; otherwise the scene is enabled again.
                if (this.owner.scriptScreen != null) {
                    if (this.owner.scriptScreen.active) {
                        if (this.fromScene instanceof Game) {
                            this.owner.scriptScreen.open(this.fromScene);
                        } else {
                            this.fromScene.setEnabled(true);
                        }
                        return;
                    } else {
                        this.fromScene.setEnabled(true);
                        return;
                    }
                } else {
                    return;
                }
            }
            this.toScene.onEvent((byte) -1, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
