package app.game;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A MIDlet run in MicroEmulator's headless mode at 240x320, for tests.
 */
public final class Phone {
    /** How long a key stays down in {@link #key}, in ms. */
    public static final int HOLD = 100;

    /** The MIDlet this phone started. */
    public final MIDlet midlet;

    /**
     * Starts the MIDlet class {@code name} with its record stores in {@code rms}
     * (a fresh folder for fresh stores; the same folder again keeps them across runs).
     * Isolated, the MIDlet gets its own class loader, as on a phone: fresh static state each start,
     * its classes reached through {@code midlet.getClass().getClassLoader()}. Otherwise its classes
     * are the test's own: tests read its static fields directly, and they stay across starts in one JVM.
     */
    public Phone(String name, File rms, boolean isolated) throws Exception {
        System.setProperty("java.awt.headless", "true");
        rms.mkdirs();
        Field home = Config.class.getDeclaredField("meHome");
        home.setAccessible(true);
        home.set(null, rms);
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
                "--appclassloader", isolated ? "strict" : "system", name});
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(name)) {
            throw new IllegalStateException("MIDlet " + name + " did not start");
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses the key with MicroEmulator key code {@code code} (-1..-7, '0'..'9', ...). */
    public void keyDown(int code) {
        display().keyPressed(code);
    }

    /** Releases the key {@code code}. */
    public void keyUp(int code) {
        display().keyReleased(code);
    }

    /** Presses the key {@code code}, holds it {@link #HOLD} ms, releases it and waits {@link #HOLD} ms. */
    public void key(int code) {
        keyDown(code);
        sleep(HOLD);
        keyUp(code);
        sleep(HOLD);
    }

    /** The key code the phone sends for a Canvas game action (Canvas.UP, FIRE, ...). */
    public static int keyCode(int gameAction) {
        return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
    }

    /** Presses and releases the key of a Canvas game action, as {@link #key}. */
    public void action(int gameAction) {
        key(keyCode(gameAction));
    }

    /** Taps the screen at (x, y). */
    public void tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(HOLD);
        display().pointerReleased(x, y);
        sleep(HOLD);
    }

    /** Waits {@code ms} milliseconds. */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The Displayable on screen, or null once the MIDlet has ended. */
    public Displayable current() {
        return ended() ? null : display().getCurrent();
    }

    /** Whether the MIDlet has ended (notifyDestroyed or {@link #stop}). */
    public boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Paints the screen now and returns a copy of it (240x320, RGB). */
    public BufferedImage screen() {
        DisplayComponent shown = DeviceImpl.getEmulatorContext().getDisplayComponent();
        shown.repaintRequest(0, 0, 240, 320);
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(((J2SEMutableImage) shown.getDisplayImage()).getImage(), 0, 0, null);
        return copy;
    }

    /** Ends the MIDlet as the phone does (destroyApp), unless it has ended already. */
    public void stop() {
        if (!ended()) {
            MIDletBridge.notifyDestroyed();
        }
    }
}
