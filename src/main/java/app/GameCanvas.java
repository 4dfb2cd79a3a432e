/*
 * Full-screen canvas that drives the game loop: a background thread repaints at a fixed tick, and
 * each paint both advances scene logic and draws it. Key events are OR-ed into accumulator masks
 * between frames. Paint copies them into snapshot masks, which isHeld, wasPressed and wasReleased
 * read, then clears the press and release accumulators. Scenes draw into an off-screen image
 * through an OffsetGraphics wrapper, and that image is blitted to the display with a vertical
 * shake offset. A fade transition, a pause screen and a single shared MIDI player are kept here as
 * static state, so scenes reach them through the class.
 */
package app;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.Fader;
import unnamed.GameUtils;
import unnamed.MidiPlayer;
import unnamed.OffsetGraphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean inputEnabled;
    private static boolean renderEnabled;
    private static boolean updateEnabled;
    private final OffsetGraphics screen;
    private static Image offscreen;
    public static GameManager sceneManager;
    private static Fader fadeEffect;
    private static int frameDelay;
    private static boolean running;
    private static long lastFrameTime;
    public static boolean soundOn;
    private static MidiPlayer soundPlayer;
    /**
     * Accumulators filled by the key callbacks between frames; each bit is one of the masks
     * returned by mapKey.
     */
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    /**
     * Per-frame copies taken at the start of paint; the query methods read only these, so scene
     * logic sees one stable view for the whole frame.
     */
    private static int heldSnapshot;
    private static int pressedSnapshot;
    private static int releasedSnapshot;
    private static int pointerX;
    private static int pointerY;
    private static boolean shaking;
    public static boolean transitionIdle;
    /**
     * Vertical pixel offset used when blitting the off-screen image; it alternates between 4 and
     * -4 while shaking and is 0 otherwise.
     */
    private static int shakeOffset;
    private static int transitionStage;
    private static int shakeElapsed;
    private static int shakeDuration;
    private static boolean repaintSuspended;
    private static boolean paused;

    static {
        inputEnabled = true;
        renderEnabled = true;
        updateEnabled = true;
        offscreen = null;
        frameDelay = 0;
        running = true;
        soundOn = false;
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        heldSnapshot = 0;
        pressedSnapshot = 0;
        releasedSnapshot = 0;
        pointerX = 0;
        pointerY = 0;
        shaking = false;
        transitionIdle = true;
        shakeOffset = 0;
        transitionStage = 0;
        shakeElapsed = 0;
        shakeDuration = 0;
        repaintSuspended = false;
        paused = false;
    }

    /**
     * Config.loadConfig must run first because the off-screen image size and the tick length come
     * from it. sceneManager is assigned before the loop thread starts and before openMenu, and
     * Scene constructors copy GameCanvas.sceneManager into their owner field, so scenes created
     * afterwards see this manager.
     */
    GameCanvas() {
        this.setFullScreenMode(true);
        Config.loadConfig();
        offscreen = Image.createImage(Config.screenWidth, Config.screenHeight);
        this.screen = new OffsetGraphics(offscreen);
        this.screen.setFont(GameUtils.getFont());
        sceneManager = new GameManager();
        frameDelay = Config.getInt("tick");
        new Thread(this).start();
        sceneManager.openMenu();
    }

    /**
     * Resets the accumulators, the snapshots and the pointer, so nothing already pressed or held
     * counts until new key events arrive.
     */
    public static final void clearInput() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        pressedSnapshot = 0;
        heldSnapshot = 0;
        releasedSnapshot = 0;
        pointerX = 0;
        pointerY = 0;
    }

    public static final boolean isHeld(int key) {
        return (heldSnapshot & key) != 0;
    }

    /**
     * A true result clears all input, so within one frame only the first successful wasPressed or
     * wasReleased check sees any key. For example, checking 8192 after a successful 4096 check in
     * the same tick returns false.
     */
    public static final boolean wasPressed(int key) {
        boolean pressed;
        if (pressed = (pressedSnapshot & key) != 0) {
            clearInput();
        }
        return pressed;
    }

    public static final boolean wasReleased(int keys) {
        boolean released;
        if (released = (releasedSnapshot & keys) != 0) {
            clearInput();
        }
        return released;
    }

    /**
     * Only the first call after stopSound builds a player from resourcePath; later calls replay
     * the existing player and do not read the path, so switching tracks needs stopSound first.
     * Nothing happens while soundOn is false.
     */
    public static final void playSound(String resourcePath) {
        if (soundOn) {
            if (soundPlayer == null) {
                soundPlayer = new MidiPlayer(resourcePath);
                soundPlayer.playIfReady();
            } else {
                soundPlayer.playIfReady();
            }
        }
    }

    public static final void stopSound() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    /**
     * Each iteration repaints synchronously through serviceRepaints, which runs paint and with it
     * the scene update. It then yields until frameDelay milliseconds have passed since the frame
     * began, so a tick of 50 gives at most 20 frames a second. When quit clears running, the loop
     * ends and the MIDlet is told it is destroyed.
     */
    public final synchronized void run() {
        while (running) {
            lastFrameTime = System.currentTimeMillis();
            // Repainting stops while the canvas is hidden or pause has suspended it, but the loop
            // keeps timing frames.
            if (!repaintSuspended && this.isShown()) {
                repaint();
                serviceRepaints();
            }
            while (System.currentTimeMillis() - lastFrameTime < frameDelay) {
                Thread.yield();
            }
        }
        Config.midlet.notifyDestroyed();
    }

    /**
     * Called from hideNotify and from the MIDlet's pauseApp. showNotify later lifts
     * repaintSuspended but leaves paused set, so the pause screen stays until the left soft key is
     * pressed.
     */
    public static final void pause() {
        paused = true;
        repaintSuspended = true;
        clearInput();
        if (soundOn && soundPlayer != null) {
            soundPlayer.pause();
        }
    }

    /**
     * Clearing running makes the run loop exit after its current frame and call notifyDestroyed;
     * the other flags stop input, updates and drawing in the meantime. With openBrowser true, the
     * platform is asked to open a fixed web page, and a failure is only printed.
     */
    public static final void quit(boolean openBrowser) {
        updateEnabled = false;
        renderEnabled = false;
        inputEnabled = false;
        running = false;
        if (openBrowser) {
            try {
                Config.midlet.platformRequest("http://games.portal.example");
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts or stops a shake that lasts duration frames; each paint flips the offset and counts
     * one frame. With duration 3, the frames draw at +4, then -4, then 0, because the third frame
     * ends the shake and shake(false, 0) resets the offset before the blit.
     */
    public static final void shake(boolean enabled, int duration) {
        shaking = enabled;
        shakeOffset = 0;
        shakeElapsed = 0;
        shakeDuration = duration;
    }

    /**
     * Enabling creates a fresh fader and marks the transition as running, which makes paint skip
     * scene updates. This lasts until the fader reports finished and paint calls this method with
     * false.
     */
    public static final void setTransition(boolean enabled, int mode) {
        shakeElapsed = 0;
        transitionIdle = !enabled;
        transitionStage = 0;
        if (!enabled) {
            fadeEffect = null;
        } else {
            fadeEffect = new Fader(false, 2, 0);
        }
    }

    /**
     * Turns a device key code into one bit of the game's key mask, or 0 for unknown keys, which
     * leaves the masks unchanged when OR-ed in. Game actions are tried first, so a key that the
     * device reports as FIRE yields 16384 before its raw code is checked.
     */
    private int mapKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return 256;
            case Canvas.LEFT:
                return 1024;
            case Canvas.RIGHT:
                return 2048;
            case Canvas.DOWN:
                return 512;
            case Canvas.FIRE:
                return 16384;
        }
        // Raw codes cover the soft keys, whose values differ between devices, plus a few number
        // keys; KEY_NUM5 shares the 16384 bit with FIRE.
        switch (keyCode) {
            case -21: // left soft key
            case -6: // left soft key
            case 21: // left soft key
                return 4096;
            case -22: // right soft key
            case -7: // right soft key
            case 22: // right soft key
                return 8192;
            case Canvas.KEY_POUND:
                return 64;
            case Canvas.KEY_STAR:
                return 128;
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM3:
                return 4;
            case Canvas.KEY_NUM5:
                return 16384;
            case Canvas.KEY_NUM7:
                return 16;
            case Canvas.KEY_NUM9:
                return 32;
            default:
                return 0;
        }
    }

    /**
     * A press sets the bit in both the pressed and held masks. Held stays set until keyReleased
     * clears it, while pressed is cleared by the next paint after being copied.
     */
    protected final void keyPressed(int keyCode) {
        int mappedKey;
        // With input disabled, any key event wipes all pending input instead of recording the key.
        if (!inputEnabled) {
            clearInput();
            return;
        }
        mappedKey = mapKey(keyCode);
        pressedKeys |= mappedKey;
        heldKeys |= mappedKey;
    }

    protected final void keyReleased(int keyCode) {
        int mappedKey;
        if (!inputEnabled) {
            clearInput();
            return;
        }
        mappedKey = mapKey(keyCode);
        releasedKeys |= mappedKey;
        heldKeys &= ~mappedKey;
    }

    protected final void pointerPressed(int x, int y) {
        if (inputEnabled) {
            pointerY = y;
            pointerX = x;
        }
    }

    protected final void hideNotify() {
        pause();
    }

    /**
     * Resumes repainting, and resumes the player only if sound is on and a player exists; paused
     * stays set.
     */
    protected final void showNotify() {
        repaintSuspended = false;
        if (soundOn && soundPlayer != null) {
            soundPlayer.play();
        }
    }

    protected final void paint(Graphics graphics) {
        if (shaking) {
            if (shakeOffset <= 0) {
                shakeOffset = 4;
            } else {
                shakeOffset = -4;
            }
            shakeElapsed++;
            if (shakeElapsed >= shakeDuration) {
                shake(false, 0);
            }
        }
        // Snapshot, then clear: presses and releases count for exactly one frame, while held keys
        // carry over. The scene update below reads only the snapshots, so keys arriving during the
        // update wait for the next frame.
        pressedSnapshot = pressedKeys;
        heldSnapshot = heldKeys;
        releasedSnapshot = releasedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
        pointerX = 0;
        pointerY = 0;
        // While paused, only the pause screen is drawn, straight to the display, and scenes
        // neither update nor render. The left soft key (4096) ends the pause, which takes effect
        // on the next frame.
        if (paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d\u00b7\u00b7\u00b7", (Config.screenWidth - GameUtils.textWidth("\u6e38\u620f\u6682\u505c\u4e2d\u00b7\u00b7\u00b7")) / 2, Config.screenHeight / 2, 0);
            graphics.drawString("\u786e\u5b9a", 5, Config.screenHeight - GameUtils.fontHeight, 0);
            if (wasPressed(4096)) {
                paused = false;
                return;
            }
            return;
        }
        // Scene logic runs only when updates are enabled and no fade is in progress, so a running
        // transition freezes gameplay while still rendering it.
        if (updateEnabled && transitionIdle) {
            sceneManager.updateScenes();
        }
        this.screen.clear();
        if (renderEnabled) {
            sceneManager.renderScenes(this.screen);
        }
        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        // Stage 0 is the only stage handled: the fader draws over the rendered scene image, and
        // once it reports finished the transition is cleared. That restores transitionIdle for
        // SceneSwitchThread and for the update check above.
        if (!transitionIdle) {
            switch (transitionStage) {
                case 0:
                    if (fadeEffect != null) {
                        fadeEffect.draw(this.screen);
                        if (fadeEffect.isFinished()) {
                            setTransition(false, 0);
                            break;
                        }
                    }
                    break;
            }
        }
        // The whole frame reaches the display in one blit, shifted down or up by the shake offset.
        graphics.drawImage(offscreen, 0, shakeOffset, 0);
    }
}
