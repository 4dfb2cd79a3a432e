/*
 * MIDlet entry point: it creates the game canvas, makes it the current display and stores itself
 * in Config for the canvas's later notifyDestroyed and platformRequest calls; pauseApp forwards to
 * GameCanvas.pause.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;

public final class MainMIDlet extends MIDlet {

    public MainMIDlet() {
        Display display = Display.getDisplay(this);
        GameCanvas gameCanvas = new GameCanvas();
        display.setCurrent(gameCanvas);
        Config.midlet = this;
    }

    public final void destroyApp(boolean unconditional) {
    }

    protected final void pauseApp() {
        GameCanvas.pause();
    }

    protected final void startApp() {
    }
}
