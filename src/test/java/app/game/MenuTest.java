/*
 * JUnit tests that drive the game's main menu through Game and its Phone, pressing keys or tapping
 * screen points and then polling canvas fields or screen pixels. Every test begins with start(),
 * which builds a Game on the rule's temporary folder and brings it to the main menu, and stop()
 * ends the last phone after each test. Waits go through await, which polls a condition every 30 ms
 * for up to 5 s. Tests that check saved data set fields, call a static save method of the game,
 * stop the phone and start again on the same folder, so the second run reads what the first one
 * stored.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 3 to 9: the main menu (phase 4) and each of its entries, up to the shop's loading (phase 5). */
public class MenuTest {
    /**
     * Carousel indices as menuIndex reports them; the slides below expect LEFT from NEW_GAME to
     * wrap to EXIT and RIGHT from EXIT to wrap to NEW_GAME.
     */
    private static final int NEW_GAME = 0, CONTINUE = 1, RECORDS = 2, OPTIONS = 3, HELP = 4, CREDITS = 5, EXIT = 6;
    /**
     * The high-score table expected before anything is saved; it holds six values, yet the records
     * screen is expected to show five rows of digits.
     */
    private static final int[] DEFAULT_RECORDS = {100000, 80000, 60000, 40000, 20000, 0};
    /**
     * Each test gets a new folder, so no saved data passes from one test to another; restarts
     * inside one test share it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced by each start(); an earlier Game is stopped explicitly before a restart, because
     * stop() only reaches the last one.
     */
    private Game game;

    @After
    public void stop() {
        game.phone.stop();
    }

    @Test
    public void carouselSlidesBothWaysWrapsAndExitEndsTheMidlet() throws Exception {
        start();
        // Used as [0] left x, [1] top y, [2] height in cells and [3] width in cells, as the sums
        // below show.
        int[] board = (int[]) game.get("carouselRect");
        int cell = num("menuCellSize");
        // Vertical middle of the board: with top 100, height 3 and cells of 20 px, 100 + (60 >> 1)
        // = 130.
        int midY = board[1] + (board[2] * cell >> 1);
        int first = entryColour(board, cell);
        slide(Game.RIGHT, 1);
        assertTrue(entryColour(board, cell) != first);
        // '6' slides like RIGHT, here from CONTINUE to RECORDS, and '4' below like LEFT.
        slide('6', 2);
        slide(Game.LEFT, 1);
        slide('4', 0);
        // LEFT from NEW_GAME wraps to EXIT and RIGHT wraps back, so the centre colour must match
        // the first entry again.
        slide(Game.LEFT, EXIT);
        slide(Game.RIGHT, NEW_GAME);
        assertEquals(first, entryColour(board, cell));
        // The arrows 20 px outside the board are touch targets too.
        game.phone.tap(board[0] + board[3] * cell + 20, midY);
        waitSlid(CONTINUE);
        // Two taps on the left arrow: CONTINUE back to NEW_GAME, then a wrap to EXIT.
        game.phone.tap(board[0] - 20, midY);
        waitSlid(NEW_GAME);
        game.phone.tap(board[0] - 20, midY);
        waitSlid(EXIT);
        // A tap on the board opens the entry: Exit ends the MIDlet.
        game.phone.tap(board[0] + 10, midY);
        await(() -> game.phone.ended());
    }

    @Test
    public void newGameKeepsTheSecondCharacterLockedAndGoesOnToTheShop() throws Exception {
        start();
        game.phone.key(Game.FIRE);
        // Screen 1 at step 2 is the character select.
        await(() -> num("menuScreen") == 1 && num("newGameStep") == 2);
        // Action 3 marks the locked second character here, while the selected first shows 2.
        assertEquals(3, action(1));
        assertEquals(2, action(0));
        game.phone.key(Game.RIGHT);
        await(() -> num("playerIndex") == 1);
        game.phone.key(Game.FIRE);
        // Five frames give the game time to act on FIRE; the step must stay at 2.
        frames(5);
        assertEquals("the second character is locked", 2, num("newGameStep"));
        // A tap on the first character's panel selects it; the left soft key confirms.
        int[] panel = (int[]) game.get("leftActorRect");
        game.phone.tap(panel[0] + 10, panel[1] + 10);
        await(() -> num("playerIndex") == 0);
        game.phone.key(Game.LEFT_SOFT);
        // A step past 2 means the choice was confirmed, and the chosen actor switches to action 1.
        await(() -> num("newGameStep") >= 3);
        assertEquals(1, action(0));
        await(() -> num("newGameStep") == 5);
        assertTrue((Boolean) game.get("messageOpen"));
        assertEquals(0, num("messageId"));
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(5, 3000));
        // Mode 0 is the new-game load; Continue gives 1.
        assertEquals(0, num("shopLoadMode"));
        // Past load step 5 (or out of phase 5) the player object is set up, so its fields can be
        // read.
        await(() -> game.phase() != 5 || num("loadStep") > 5);
        assertEquals(0, player("mainWeapon"));
    }

    @Test
    public void finishedGameUnlocksTheSecondCharacterAfterARestart() throws Exception {
        start();
        assertFalse((Boolean) game.get("secondCharacterUnlocked"));
        // What the results screen saves after the last stage.
        game.set("secondCharacterUnlocked", Boolean.TRUE);
        game.call("GameCanvas", "saveGameData");
        game.phone.stop();
        start();
        assertTrue((Boolean) game.get("secondCharacterUnlocked"));
        game.phone.key(Game.FIRE);
        await(() -> num("newGameStep") == 2);
        assertEquals(0, action(1));
        // LEFT reaches index 1 from the first character as well.
        game.phone.key(Game.LEFT);
        await(() -> num("playerIndex") == 1);
        game.phone.key(Game.FIRE);
        await(() -> num("newGameStep") >= 3);
        assertEquals(1, action(1));
        await(() -> num("newGameStep") == 5);
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(5, 3000));
        await(() -> game.phase() != 5 || num("loadStep") > 5);
        assertEquals(1, num("playerIndex"));
        // The second character starts with weapon 4 where the first starts with 0.
        assertEquals(4, player("mainWeapon"));
    }

    @Test
    public void continueStartsFromDefaultsThenRestoresTheSavedProgress() throws Exception {
        start();
        slide(Game.RIGHT, CONTINUE);
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(5, 3000));
        assertEquals(1, num("shopLoadMode"));
        // Without a save, Continue still loads: stage and score stay 0.
        await(() -> game.phase() != 5 || num("loadStep") > 5);
        assertEquals(0, num("stage"));
        assertEquals(0, player("totalScore"));
        // Progress to be saved: stage 3 and a total score of 4321 on the player.
        game.set("stage", 3);
        Field fuel = game.get("player").getClass().getDeclaredField("totalScore");
        fuel.setAccessible(true);
        fuel.setInt(game.get("player"), 4321);
        game.call("GameCanvas", "saveGameData");
        game.phone.stop();
        start();
        slide(Game.RIGHT, CONTINUE);
        // '5' opens the entry just as FIRE did in the first run.
        game.phone.key('5');
        assertTrue(game.waitPhase(5, 3000));
        await(() -> game.phase() != 5 || num("loadStep") > 5);
        assertEquals(3, num("stage"));
        assertEquals(4321, player("totalScore"));
    }

    @Test
    public void recordsShowFiveRowsDefaultsFirstThenTheSavedTable() throws Exception {
        start();
        slide(Game.RIGHT, CONTINUE);
        slide(Game.RIGHT, RECORDS);
        game.phone.key('5');
        await(() -> num("menuScreen") == 3);
        // Before a save the flag is false and the defaults are shown.
        assertFalse((Boolean) game.get("scoresReady"));
        assertArrayEquals(DEFAULT_RECORDS, (int[]) game.get("highScores"));
        assertEquals(5, rowsWithDigits());
        game.phone.key(Game.RIGHT_SOFT);
        await(() -> num("menuScreen") == 0);
        int[] table = {90000, 70000, 50000, 30000, 10000, 0};
        // A copy is stored, so the later compare against table checks what was loaded, not the
        // same array.
        game.set("highScores", table.clone());
        game.set("scoresReady", Boolean.TRUE);
        // The records are saved by a static method of HpBar, not by saveGameData.
        game.call("HpBar", "saveHeroNum");
        game.phone.stop();
        start();
        slide('6', CONTINUE);
        slide('6', RECORDS);
        game.phone.key(Game.LEFT_SOFT);
        await(() -> num("menuScreen") == 3);
        assertArrayEquals(table, (int[]) game.get("highScores"));
        assertEquals(5, rowsWithDigits());
        // A tap at the bottom right leaves the screen as the right soft key does.
        game.phone.tap(230, 310);
        await(() -> num("menuScreen") == 0);
    }

    @Test
    public void optionsSwitchTheSoundAndConfirmRestartsTheMenuMusic() throws Exception {
        start();
        Object tune = game.get("music");
        assertNotNull(tune);
        // Three waited slides: CONTINUE, RECORDS, then OPTIONS.
        for (int i = 0; i < OPTIONS; i++) {
            slide(Game.RIGHT, i + 1);
        }
        game.phone.key(Game.LEFT_SOFT);
        await(() -> num("menuScreen") == 4);
        assertEquals(0, num("choice"));
        game.phone.key(Game.RIGHT);
        await(() -> num("choice") == 1);
        game.phone.key(Game.FIRE);
        await(() -> num("menuScreen") == 0);
        assertEquals(1, num("soundSetting"));
        // Choice 1 turns sound off and drops the music player.
        assertNull(game.get("music"));
        // The choice holds: the screen opens on it again.
        game.phone.key(Game.FIRE);
        await(() -> num("menuScreen") == 4);
        assertEquals(1, num("choice"));
        int[] rect = (int[]) game.get("menuRect");
        int cell = num("menuCellSize");
        // A tap one cell left of centre and five cells below the menu top selects choice 0.
        game.phone.tap(num("centerX") - cell, rect[1] + cell * 5);
        await(() -> num("choice") == 0);
        // A tap at the bottom left confirms, like FIRE.
        game.phone.tap(10, 310);
        await(() -> num("menuScreen") == 0);
        assertEquals(0, num("soundSetting"));
        Object music = game.get("music");
        assertNotNull(music);
        assertNotSame(tune, music);
        // The Player class is loaded through the game's class loader; 400 is the Player STARTED
        // state, so the new tune is playing.
        assertEquals(400, ((Number) game.type("GameCanvas").getClassLoader().loadClass("javax.microedition.media.Player")
                .getMethod("getState").invoke(music)).intValue());
        // The right soft key leaves without storing the choice.
        game.phone.key(Game.FIRE);
        await(() -> num("menuScreen") == 4);
        // DOWN moves the choice as RIGHT does.
        game.phone.key(Game.DOWN);
        await(() -> num("choice") == 1);
        game.phone.key(Game.RIGHT_SOFT);
        await(() -> num("menuScreen") == 0);
        assertEquals(0, num("soundSetting"));
    }

    @Test
    public void helpAndCreditsShowTheirTextAndTheRightSoftKeyReturns() throws Exception {
        start();
        // From NEW_GAME, LEFT wraps to EXIT and once more reaches CREDITS.
        slide(Game.LEFT, EXIT);
        slide(Game.LEFT, CREDITS);
        game.phone.key(Game.FIRE);
        await(() -> num("menuScreen") == 6);
        assertTrue(num("creditsCount") > 0);
        assertTrue(textShown());
        // The credits are shorter than a page: scrolling back keeps the first line on top.
        game.phone.key(Game.UP);
        game.phone.key('2');
        game.phone.key(Game.DOWN);
        // Two frames let the three keys take effect before the scroll is checked.
        frames(2);
        assertEquals(0, num("creditsScroll"));
        assertTrue(textShown());
        game.phone.tap(230, 310);
        await(() -> num("menuScreen") == 0);
        slide(Game.LEFT, HELP);
        game.phone.key('5');
        await(() -> num("menuScreen") == 5);
        int lines = num("aboutCount"), page = num("aboutVisible");
        assertTrue(lines > 0);
        // A tap on the lower half, or down, moves one line on while lines lie below the page.
        int[] rect = (int[]) game.get("menuRect");
        // A point 20 px above the bottom of the text area, in its lower half.
        game.phone.tap(120, rect[1] + rect[2] * num("menuCellSize") - 20);
        frames(2);
        // The scroll moves to 1 only when the text is longer than the page; otherwise it stays 0.
        assertEquals(lines > page ? 1 : 0, num("aboutScroll"));
        game.phone.tap(120, rect[1] + 20);
        frames(2);
        assertEquals(0, num("aboutScroll"));
        assertTrue(textShown());
        game.phone.key(Game.RIGHT_SOFT);
        await(() -> num("menuScreen") == 0);
    }

    /** A fresh start (or a restart on the same record stores) up to the main menu, sound on; a key skips the logo. */
    private void start() throws Exception {
        game = new Game(tmp.getRoot());
        // Phase 0 is the logo; FIRE skips it and LEFT_SOFT answers the sound prompt with sound on.
        assertTrue(game.waitPhase(0, 10000));
        game.phone.key(Game.FIRE);
        game.toMenu(Game.LEFT_SOFT);
    }

    /** Slides the carousel with key and waits until the slide ends on entry index. */
    private void slide(int key, int index) throws Exception {
        game.phone.key(key);
        waitSlid(index);
    }

    private void waitSlid(int index) throws Exception {
        // innerState 0 means no slide is running, so the index is final.
        await(() -> num("innerState") == 0 && num("menuIndex") == index);
    }

    /** Waits until n more menu frames have run. */
    private void frames(int n) throws Exception {
        // stepCounter is read first so the wait counts from the current frame.
        int frame = num("stepCounter");
        await(() -> num("stepCounter") >= frame + n);
    }

    private int num(String name) throws Exception {
        return ((Number) game.get(name)).intValue();
    }

    /** The action of character i on the character select. */
    private int action(int i) throws Exception {
        // Array.get is used because the element type is a class of the game's loader.
        Object actor = Array.get(game.get("actors"), i);
        Field form = game.type("Actor").getDeclaredField("action");
        form.setAccessible(true);
        return form.getInt(actor);
    }

    private int player(String name) throws Exception {
        Object player = game.get("player");
        // Only fields declared on the player's own class are found, not inherited ones.
        Field f = player.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(player);
    }

    /** The colour in the middle of the carousel entry. */
    private int entryColour(int[] board, int cell) throws Exception {
        // The mask drops alpha so only RGB is compared.
        return game.phone.screen().getRGB(num("centerX"), board[1] + (board[2] * cell >> 1)) & 0xffffff;
    }

    /** How many record rows (one cell apart from textBoxY) show the digit strip's colour (200, 200, 200). */
    private int rowsWithDigits() throws Exception {
        BufferedImage screen = game.phone.screen();
        int top = num("textBoxY"), cell = num("menuCellSize"), rows = 0;
        // Rows are scanned until a row's 10 px band would pass y 320: with top 100 and cells of
        // 30, rows 0 to 6 fit (6 ends at 294), row 7 would reach 324.
        for (int row = 0; top + row * cell + 14 <= 320; row++) {
            boolean found = false;
            for (int y = top + row * cell + 4; y < top + row * cell + 14; y++) {
                for (int x = 120; x < 240; x++) {
                    if ((screen.getRGB(x, y) & 0xffffff) == 0xc8c8c8) {
                        found = true;
                    }
                }
            }
            if (found) {
                rows++;
            }
        }
        return rows;
    }

    /** Whether white text shows in the text area. */
    private boolean textShown() throws Exception {
        BufferedImage screen = game.phone.screen();
        int x = num("textBoxX"), y = num("textBoxY");
        // Scans three cells down from the text box top across its width for pure white.
        for (int j = y; j < y + 3 * num("menuCellSize"); j++) {
            for (int i = x; i < x + num("textBoxWidth"); i++) {
                if ((screen.getRGB(i, j) & 0xffffff) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits up to 5 s for the condition. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Polls every 30 ms; after 5 s the AssertionError fails the test.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; game.phone.sleep(30)) {
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
