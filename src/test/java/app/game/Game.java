package app.game;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The game started as the phone starts it, in its own class loader (fresh static state each start),
 * with a look at the game's own state through reflection.
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    final Phone phone;

    Game(File rms) throws Exception {
        phone = new Phone("app.game.gm2010", rms, true);
        while (phone.current() == null) {
            phone.sleep(20);
        }
    }

    /** The game's class of that simple name. */
    Class<?> type(String name) throws Exception {
        return phone.midlet.getClass().getClassLoader().loadClass("app.game." + name);
    }

    /** A field of the canvas (static or of the one canvas), by name. */
    Object get(String name) throws Exception {
        return field(name).get(phone.current());
    }

    void set(String name, Object value) throws Exception {
        field(name).set(phone.current(), value);
    }

    private Field field(String name) throws Exception {
        Field f = type("GameCanvas").getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls a static method without arguments of a game class. */
    void call(String type, String method) throws Exception {
        java.lang.reflect.Method m = type(type).getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(null);
    }

    boolean onCanvas() {
        return phone.current() != null && phone.current().getClass().getName().equals("app.game.GameCanvas");
    }

    int phase() throws Exception {
        return ((Number) get("phase")).intValue();
    }

    /** Waits up to ms for the phase. */
    boolean waitPhase(int phase, int ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; phone.sleep(50)) {
            if (onCanvas() && phase() == phase) {
                return true;
            }
        }
        return false;
    }

    /** From the start to the main menu: logo, the sound prompt (answered with key), loading, title. */
    void toMenu(int soundKey) throws Exception {
        if (!waitPhase(1, 10000)) throw new AssertionError("no sound prompt");
        phone.key(soundKey);
        if (!waitPhase(3, 10000)) throw new AssertionError("no title");
        while (((Number) get("titleStage")).intValue() != 3) {
            phone.sleep(50);
        }
        phone.key(FIRE);
        if (!waitPhase(4, 5000)) throw new AssertionError("no main menu");
    }

    /** A field of the canvas as an int. */
    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** From the main menu through New game (the second character when second), its story, to the shop. */
    void toShop(boolean second) throws Exception {
        phone.key(FIRE);
        while (num("newGameStep") != 2) {
            phone.sleep(50);
        }
        if (second) {
            phone.key(RIGHT);
        }
        phone.key(FIRE);
        while (num("newGameStep") != 5) {
            phone.sleep(50);
        }
        phone.key(LEFT_SOFT);
        if (!waitPhase(6, 10000)) throw new AssertionError("no shop");
    }

    /** From the main menu through Continue to the shop. */
    void continueToShop() throws Exception {
        phone.key(RIGHT);
        while (num("menuIndex") != 1 || num("innerState") != 0) {
            phone.sleep(50);
        }
        phone.key(FIRE);
        if (!waitPhase(6, 10000)) throw new AssertionError("no shop");
    }

    /** A field of o, declared on its class or a superclass. */
    static Field find(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
