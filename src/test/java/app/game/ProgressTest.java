package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletResourceLoader;

/** Jobs 1, 12-15: the phone's pause, the pause menu, the results and records, saving, music. */
public class ProgressTest {
    /** The paused screen's background, palette[0], under "Нажмите ОК". */
    private static final int PROMPT = 0xa23a00;
    /** The grade badges' placeholder colour. */
    private static final int BADGE = 0x786e3c;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Game game;
    /** The music file the game asked for last ("1.mid" ... "4.mid"). */
    private volatile String requested;

    @After
    public void stop() {
        game.phone.stop();
    }

    /** Job 1: in the menu, the shop, a stage and the results the phone's pause stops the game. */
    @Test
    public void phonePauseStopsTheGameUntilAKey() throws Exception {
        boot();
        game.toMenu(Game.LEFT_SOFT);
        phonePause("stepCounter", 1);
        toShop();
        phonePause("shopTicks", 1);
        game.set("stage", 4);
        toStage();
        phonePause("levelTimer", 2);
        finishScroll();
        await("the results' last line", () -> num("tallyStep") == 7);
        phonePause("tallyTimer", 1);
    }

    /** Jobs 12 and 15: the pause menu's entries; no screen plays music without sound, each its track with it. */
    @Test
    public void pauseMenuResumesSetsTheSoundAndLeavesToTheMenu() throws Exception {
        boot();
        game.toMenu(Game.RIGHT_SOFT);
        assertEquals(-1, track());
        toShop();
        assertEquals(-1, track());
        game.set("stage", 4);
        toStage();
        assertEquals(-1, track());

        game.phone.key(Game.LEFT_SOFT);
        await("the pause menu", () -> (Boolean) game.get("pauseRequested"));
        assertFalse((Boolean) game.get("inGame"));
        game.phone.key(Game.DOWN);
        game.phone.key(Game.FIRE);
        await("the records", () -> num("menuScreen") == 3);
        game.phone.key(Game.RIGHT_SOFT);
        game.phone.key(Game.DOWN);
        game.phone.key(Game.FIRE);
        await("the sound options", () -> num("menuScreen") == 4);
        game.phone.key(Game.LEFT);
        game.phone.key(Game.FIRE);
        await("the list", () -> num("menuScreen") == 0);
        assertEquals(0, num("soundSetting"));
        assertEquals(2, track());

        game.phone.key(Game.UP);
        game.phone.key(Game.UP);
        game.phone.key(Game.FIRE);
        await("play", () -> (Boolean) game.get("inGame"));
        assertFalse((Boolean) game.get("pauseRequested"));

        game.phone.key(Game.LEFT_SOFT);
        await("the pause menu", () -> (Boolean) game.get("pauseRequested"));
        game.phone.key(Game.UP);
        game.phone.key(Game.FIRE);
        await("the exit question", () -> num("menuScreen") == 10);
        game.phone.key(Game.RIGHT_SOFT);
        await("the list", () -> num("menuScreen") == 0);
        assertEquals(8, game.phase());
        game.phone.key(Game.FIRE);
        await("the exit question", () -> num("menuScreen") == 10);
        game.phone.key(Game.LEFT_SOFT);
        fromTitle();
        assertEquals(1, track());
    }

    /**
     * Job 13: the results' percentage, badge and points, the shop for the next stage; after the
     * last stage the score takes its place in the records and the second character unlocks.
     */
    @Test
    public void resultsThenTheShopAndAfterTheLastStageTheRecords() throws Exception {
        boot();
        game.toMenu(Game.RIGHT_SOFT);
        toShop();
        toStage();
        finishScroll();
        await("the results' last line", () -> num("tallyStep") == 7);
        assertEquals(num("killScore") * 100 / num("enemyTotal"), num("killPercent"));
        assertEquals(num("shotScore") + num("killCount") + num("crystals") * 10, num("points"));
        assertEquals(BADGE, game.phone.screen().getRGB(196, 276) & 0xffffff);

        // The grade bands, each through the results' own loading: 95+, 90-94, 80-89, 60-79, below 60.
        int[][] bands = {{95, 0}, {94, 1}, {90, 1}, {89, 2}, {80, 2}, {79, 3}, {60, 3}, {59, 4}};
        for (int[] band : bands) {
            game.set("loadStep", (byte) 0);
            game.set("enemyTotal", 100);
            game.set("killScore", band[0]);
            game.set("phase", (byte) 9);
            assertTrue(game.waitPhase(10, 10000));
            assertEquals(band[0], num("killPercent"));
            assertEquals("grade of " + band[0] + " %", band[1], num("grade"));
        }

        int points = num("points");
        int crystals = num("crystals");
        Object player = game.get("player");
        int fuel = (Integer) field(player, "totalScore");
        int money = (Integer) field(player, "money");
        await("the results' last line", () -> num("tallyStep") == 7);
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(6, 15000));
        assertEquals(1, num("stage"));
        assertEquals(fuel + points, field(player, "totalScore"));
        assertEquals(money + crystals, field(player, "money"));
        game.set("stage", 0);
        game.call("HpBar", "loadActorIndex");
        assertEquals(1, num("stage"));

        // The last stage: the score kept over the stages ranks third of the default table.
        game.phone.key(Game.LEFT_SOFT);
        await("the last stage", () -> game.phase() == 8 && game.get("arena") != null);
        game.set("stage", 7);
        setField(game.get("player"), "totalScore", 70000);
        toStage();
        game.phone.key(Game.RIGHT);
        finishScroll();
        await("the results' last line", () -> num("tallyStep") == 7);
        int score = 70000 + num("points");
        assertEquals(score, field(game.get("player"), "totalScore"));
        game.phone.key(Game.FIRE);
        await("the records", () -> num("tallyStep") == 8);
        int[] table = {100000, 80000, score, 60000, 40000, 20000};
        assertArrayEquals(table, (int[]) game.get("highScores"));
        assertEquals(2, num("newScoreIndex"));
        assertTrue((Boolean) game.get("newRecord"));
        assertTrue((Boolean) game.get("secondCharacterUnlocked"));
        assertEquals(0, num("stage"));
        game.set("highScores", new int[6]);
        game.call("HpBar", "loadHeroNum");
        assertArrayEquals(table, (int[]) game.get("highScores"));
        game.set("secondCharacterUnlocked", Boolean.FALSE);
        game.call("HpBar", "loadActorIndex");
        assertTrue((Boolean) game.get("secondCharacterUnlocked"));

        game.phone.key(Game.FIRE);
        fromTitle();
        game.phone.key(Game.FIRE);
        await("the characters", () -> num("newGameStep") == 2);
        game.phone.key(Game.RIGHT);
        game.phone.key(Game.FIRE);
        await("the second character chosen", () -> num("newGameStep") >= 3);
        assertEquals(1, num("playerIndex"));

        // The insert: a tie ranks below the score it ties, a score below all is no record.
        assertRanks(new int[] {100, 80, 60, 40, 20, 200}, new int[] {200, 100, 80, 60, 40, 20}, 0, true);
        assertRanks(new int[] {100, 80, 60, 40, 20, 60}, new int[] {100, 80, 60, 60, 40, 20}, 3, true);
        assertRanks(new int[] {100, 80, 60, 40, 20, 10}, new int[] {100, 80, 60, 40, 20, 10}, 5, false);
    }

    /** Job 14: the shop saves the progress; Continue brings all of it back after a restart. */
    @Test
    public void continueRestoresTheSavedProgressAfterARestart() throws Exception {
        boot();
        game.toMenu(Game.RIGHT_SOFT);
        toShop();
        game.set("stage", 3);
        Object player = game.get("player");
        String[] names = {"bombCount", "mainWeapon", "subWeapon", "healthLevel", "healthProgress", "speedLevel", "speedProgress", "money",
            "totalScore"};
        int[] values = {2, 1, 3, 1, 11, 2, 12, 500, 12345};
        for (int i = 0; i < names.length; i++) {
            setField(player, names[i], values[i]);
        }
        int[] ammo = {0, 2, 3, 1, 2, 3, 1, 2};
        int[] capacity = {45, 7, 8, 9, 10, 11, 12, 13};
        System.arraycopy(ammo, 0, field(player, "weaponLevels"), 0, 8);
        System.arraycopy(capacity, 0, field(player, "weaponProgress"), 0, 8);
        // Cell 0 gains a level with 5 of the money: the shop saves then.
        game.phone.key('0');
        await("the upgrade", () -> ((int[]) field(player, "weaponLevels"))[0] == 1 && num("shopMode") == 0);
        values[7] = 495;
        ammo[0] = 1;
        capacity[0] = 0;

        game.phone.stop();
        boot();
        game.toMenu(Game.RIGHT_SOFT);
        game.phone.key(Game.RIGHT);
        await("Continue", () -> num("menuIndex") == 1 && num("innerState") == 0);
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(6, 15000));
        assertEquals(3, num("stage"));
        Object restored = game.get("player");
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], values[i], field(restored, names[i]));
        }
        assertArrayEquals(ammo, (int[]) field(restored, "weaponLevels"));
        assertArrayEquals(capacity, (int[]) field(restored, "weaponProgress"));
    }

    /**
     * The phone pauses and resumes the MIDlet: the screen's frame counter stands still and
     * "Нажмите ОК" shows until a key; then the screen's track plays again.
     */
    private void phonePause(String counter, int track) throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(game.phone.midlet);
        access.pauseApp();
        game.phone.sleep(200);
        int frozen = num(counter);
        assertEquals(-1, track());
        access.startApp();
        game.phone.sleep(400);
        assertEquals(frozen, num(counter));
        assertEquals(PROMPT, game.phone.screen().getRGB(5, 5) & 0xffffff);
        game.phone.key(Game.FIRE);
        await("the game going on", () -> num(counter) != frozen);
        assertEquals(track, track());
    }

    /** The track (0-3) of the music that plays, by the file last asked for; -1 if none plays. */
    private int track() throws Exception {
        Player music = (Player) game.get("music");
        if (music == null || music.getState() != Player.STARTED) {
            return -1;
        }
        return requested.charAt(0) - '1';
    }

    /** Starts the game; MicroEmulator gives the MIDlet its resources through MIDletResourceLoader. */
    private void boot() throws Exception {
        game = new Game(tmp.getRoot());
        final ClassLoader resources = MIDletResourceLoader.classLoader;
        MIDletResourceLoader.classLoader = new ClassLoader(resources) {
            public InputStream getResourceAsStream(String name) {
                if (name.endsWith(".mid")) {
                    requested = name;
                }
                return resources.getResourceAsStream(name);
            }
        };
    }

    private void assertRanks(int[] table, int[] ranked, int index, boolean record) throws Exception {
        Method insert = game.type("MathUtil").getMethod("insertScore", int[].class, int.class);
        assertEquals(record, insert.invoke(null, table, -1));
        assertArrayEquals(ranked, table);
        assertEquals(index, num("newScoreIndex"));
    }

    /** From the main menu: New game, the first character, the story, the shop. */
    private void toShop() throws Exception {
        game.phone.key(Game.FIRE);
        await("the characters", () -> num("newGameStep") == 2);
        game.phone.key(Game.FIRE);
        await("the story", () -> num("newGameStep") == 5);
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(6, 15000));
    }

    /** From the shop (or a stage's loading) to the player in control of the stage. */
    private void toStage() throws Exception {
        if (game.phase() == 6) {
            game.phone.key(Game.LEFT_SOFT);
        }
        await("the stage", () -> game.phase() == 8
                && ((Number) field(game.get("player"), "flightPhase")).intValue() == 1);
    }

    /** The view at the map's top: the scroll ends, the player flies off and the results load. */
    private void finishScroll() throws Exception {
        setField(game.get("arena"), "originY", 0);
        assertTrue(game.waitPhase(10, 20000));
    }

    /** From the title loading (phase 2) through the title to the main menu. */
    private void fromTitle() throws Exception {
        await("the title", () -> game.phase() == 3 && num("titleStage") == 3);
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(4, 5000));
    }

    private int num(String name) throws Exception {
        return ((Number) game.get(name)).intValue();
    }

    private static Object field(Object o, String name) throws Exception {
        return Game.find(o, name).get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Game.find(o, name).set(o, value);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private void await(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !check.ok(); game.phone.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
        }
    }
}
