package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of gm2010. The one GameCanvas is created by initialize(), after the splash; the
 * canvas pauses in hideNotify() and waits for a key after showNotify().
 */
public class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void initialize() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
    }

    /**
     * Shows the canvas once it exists. The first call comes while the splash still shows. On a
     * resume the canvas is current already (MicroEmulator hides a displayable that is set again):
     * it is told it shows again, so it waits for a key.
     */
    protected void startApp() {
        if (canvas != null) {
            Display display = Display.getDisplay(this);
            if (display.getCurrent() != canvas) {
                display.setCurrent(canvas);
            }
            canvas.showNotify();
        }
    }

    /** The phone pauses the MIDlet: the canvas stops as when it is hidden. */
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.shutdown();
    }

    /** Ends the MIDlet after the game loop has been stopped. */
    void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
