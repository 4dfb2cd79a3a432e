package app;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Phone;

/** Runs the game's canvas on MicroEmulator's device without a window: frames are painted into an image. */
final class Run {
    /**
     * One canvas for all test classes in the JVM.
     */
    static GameCanvas canvas;
    private static Image screen;

    /** The canvas as the MIDlet builds it, run until the main menu shows. */
    static synchronized GameCanvas start() {
        // Only the first call builds the game; later calls return the same canvas.
        if (canvas == null) {
            Phone.setUp();
            canvas = new GameCanvas();
            // A 240x320 off-screen image. Painting into it is what drives each frame.
            screen = Image.createImage(240, 320);
            until(MenuScene.class, 400);
        }
        return canvas;
    }

    static void frame() {
        canvas.paint(screen.getGraphics());
    }

    static void frames(int n) {
        for (int i = 0; i < n; ++i) {
            frame();
        }
    }

    /** Paints frames until the top scene is of the given class; the scene, or null past the limit. */
    static Scene until(Class type, int limit) {
        for (int i = 0; i < limit; ++i) {
            frame();
            Scene top = GameCanvas.sceneManager.getTopScene();
            // The scene counts only on top, with no transition running, and enabled.
            if (type.isInstance(top) && GameCanvas.transitionIdle && top.isEnabled()) {
                return top;
            }
            try {
                // 5 ms per frame, so a limit of 400 sleeps at least 2 s. An interrupt returns null
                // just like a timeout.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** A key press as the phone delivers it, then one frame. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // One frame with the key down so the game sees it pressed before the release.
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    static void pressAction(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    /** On the main menu: from the first entry down to the entry, then fire. */
    static void choose(int entry) throws Exception {
        Field selection = MenuScene.class.getDeclaredField("selection");
        selection.setAccessible(true);
        // The cursor is set to 0 first so the DOWN count starts from the first entry whatever was
        // selected.
        selection.setInt(GameCanvas.sceneManager.getTopScene(), 0);
        for (int i = 0; i < entry; ++i) {
            pressAction(DOWN);
        }
        pressAction(FIRE);
    }

    /**
     * Soft keys go as raw codes. The game actions below are MIDP constants and must pass through
     * getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = Canvas.FIRE;
    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
}
