/*
 * Drives a Game through its phone from the splash screen to the main menu and reads its fields
 * back. Each test builds its own Game on a fresh temporary folder, and stop shuts the phone after
 * it.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1 and 2: from the splash through the intro to the main menu. */
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Game game;

    @After
    public void stop() {
        game.phone.stop();
    }

    @Test
    public void splashThenIntroThenMainMenu() throws Exception {
        game = new Game(tmp.getRoot());
        // Read before toMenu, so this is the first screen shown at start-up.
        assertEquals("app.game.SpriteCanvas", game.phone.current().getClass().getName());
        // The soft key given here answers the sound question on the way to the menu: left gives
        // setting 0, right gives 1.
        game.toMenu(Game.LEFT_SOFT);
        assertEquals(0, ((Number) game.get("soundSetting")).intValue());
    }

    /** Job 16: without its hidden string table the start-up layer ends in its own error state. */
    @Test
    public void gameControllerEndsInItsErrorState() throws Exception {
        game = new Game(tmp.getRoot());
        // Built by reflection through its (MIDlet, boolean) constructor, sharing the phone's
        // midlet.
        Object controller = game.type("GameController").getConstructor(javax.microedition.midlet.MIDlet.class, boolean.class)
                .newInstance(game.phone.midlet, Boolean.FALSE);
        java.lang.reflect.Field state = controller.getClass().getDeclaredField("state");
        // The field is private, so it must be made accessible before it is read.
        state.setAccessible(true);
        assertEquals(10, ((Number) state.get(controller)).intValue());
    }

    @Test
    public void rightSoftKeyAnswersNoSound() throws Exception {
        game = new Game(tmp.getRoot());
        game.toMenu(Game.RIGHT_SOFT);
        assertEquals(1, ((Number) game.get("soundSetting")).intValue());
    }
}
