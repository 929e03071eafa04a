package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of gm2010. The one GameCanvas is created by initialize(), after the splash; the
 * canvas pauses itself in hideNotify() and waits for a key after showNotify().
 */
public class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void initialize() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
    }

    /**
     * Shows the canvas once it exists. The first call comes while the splash still shows.
     */
    protected void startApp() {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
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
