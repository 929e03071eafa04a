/*
 * Exercises the game's shop through a headless phone wrapped by Game, reading and writing the
 * MIDlet's fields by reflection. Each test builds a Game on the temporary folder, walks the menus
 * with key presses and screen taps, and polls fields such as cursorCell, shopMode and phase until
 * they reach the expected value or a deadline passes. The second test stops the phone mid-way and
 * builds a new Game on the same folder, so Continue reads the progress the first run stored.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 10: the shop, for both characters, through New game, Continue and after a stage. */
public class ShopTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Game game;

    @After
    public void stop() {
        // Runs after each test so a failed assertion does not leave the MIDlet running into the
        // next test.
        game.phone.stop();
    }

    @Test
    public void firstCharacterMovesArmsUpgradesTitleContinueAndStage() throws Exception {
        game = new Game(tmp.getRoot());
        game.toMenu(Game.RIGHT_SOFT);
        game.toShop(false);
        assertEquals(2, num(player(), "spriteIndex"));
        assertEquals(0, num(player(), "mainWeapon"));
        assertEquals(2, num(player(), "subWeapon"));
        assertEquals(100, num(player(), "money"));
        // At entry the cursor is on cell 0, so the info lines must match WeaponInfos[0].
        assertInfo(0);
        // Two columns, three rows: up and down wrap, left and right go to the other column.
        int[][] moves = {{Game.DOWN, 2}, {Game.RIGHT, 3}, {Game.DOWN, 5}, {Game.LEFT, 4}, {Game.DOWN, 0},
                {Game.UP, 4}, {Game.UP, 2}};
        // Each move is {key, expected cell}: cells 0, 2, 4 form the left column and 1, 3, 5 the
        // right, so DOWN from 4 wraps to 0 and UP from 0 wraps to 4.
        for (int[] move : moves) {
            game.phone.key(move[0]);
            // waitCursor returns the cell reached even after its timeout, so a wrong move fails
            // here showing the actual cell.
            assertEquals(move[1], waitCursor(move[1]));
            assertInfo(move[1]);
        }
        tapCell(5);
        assertInfo(5);
        // FIRE on cell 5 equips nothing: both weapons stay 0 and 2.
        game.phone.key(Game.FIRE);
        assertEquals(0, num(player(), "mainWeapon"));
        assertEquals(2, num(player(), "subWeapon"));
        // FIRE on cell 1 sets the main weapon to 1 and the '5' key on cell 3 sets the sub weapon
        // to 3; the sleep lets the game loop handle the key before the fields are read.
        tapCell(1);
        game.phone.key(Game.FIRE);
        tapCell(3);
        game.phone.key('5');
        game.phone.sleep(200);
        assertEquals(1, num(player(), "mainWeapon"));
        assertEquals(3, num(player(), "subWeapon"));
        waitShots(1, 3);

        tapCell(1);
        // Upgrading weapon 1 with '0' raises its level to 1, resets its progress to 0 and takes 50
        // of the 100 money.
        game.phone.key('0');
        waitUpgradeDone();
        assertEquals(1, ((int[]) field(player(), "weaponLevels"))[1]);
        assertEquals(0, ((int[]) field(player(), "weaponProgress"))[1]);
        assertEquals(50, num(player(), "money"));
        // Index 7 lies past the six grid cells, so tapCell does not wait for the cursor; this tap
        // starts another upgrade that spends the last 50 money on progress, leaving the level at
        // 1.
        tapCell(7);
        waitUpgradeDone();
        assertEquals(1, ((int[]) field(player(), "weaponLevels"))[1]);
        assertEquals(50, ((int[]) field(player(), "weaponProgress"))[1]);
        assertEquals(0, num(player(), "money"));

        game.phone.key(Game.RIGHT_SOFT);
        assertTrue(game.waitPhase(3, 10000));
        // The title must reach titleStage 3 before FIRE moves it on to the menu (phase 4).
        while (game.num("titleStage") != 3) {
            game.phone.sleep(50);
        }
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(4, 5000));
        // Continue brings back every value checked below, showing the shop stored them before the
        // title was left.
        game.continueToShop();
        assertEquals(2, num(player(), "spriteIndex"));
        assertEquals(1, num(player(), "mainWeapon"));
        assertEquals(3, num(player(), "subWeapon"));
        assertEquals(1, ((int[]) field(player(), "weaponLevels"))[1]);
        assertEquals(50, ((int[]) field(player(), "weaponProgress"))[1]);
        assertEquals(0, num(player(), "money"));
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(7, 2000));
    }

    @Test
    public void secondCharacterShopAfterAStageAndContinue() throws Exception {
        game = new Game(tmp.getRoot());
        game.toMenu(Game.RIGHT_SOFT);
        // The second character unlocks once the game is finished.
        game.set("secondCharacterUnlocked", Boolean.TRUE);
        // true picks the second character, whose starting weapons are 4 and 6 instead of 0 and 2.
        game.toShop(true);
        assertEquals(1, game.num("playerIndex"));
        assertEquals(3, num(player(), "spriteIndex"));
        assertEquals(4, num(player(), "mainWeapon"));
        assertEquals(6, num(player(), "subWeapon"));
        // With the second character cell 1 equips main weapon 5 and cell 3 sub weapon 7, four
        // above the first character's 1 and 3.
        game.phone.key(Game.RIGHT);
        waitCursor(1);
        game.phone.key(Game.FIRE);
        game.phone.key(Game.DOWN);
        waitCursor(3);
        game.phone.key('5');
        game.phone.sleep(200);
        assertEquals(5, num(player(), "mainWeapon"));
        assertEquals(7, num(player(), "subWeapon"));
        waitShots(5, 7);
        // Cell 4 upgrades health: level 1, health 150, money down from 100 to 50.
        tapCell(4);
        game.phone.key('0');
        waitUpgradeDone();
        assertEquals(1, num(player(), "healthLevel"));
        assertEquals(150, num(player(), "health"));
        assertEquals(50, num(player(), "money"));

        game.phone.key(Game.LEFT_SOFT);
        // Phase 8 is the stage; flightPhase 2 at fixedY 0 puts the player past the top, so the
        // results (phase 10) follow.
        assertTrue(game.waitPhase(8, 10000));
        // The stage is over: the player has flown off the top, then the results.
        set(player(), "flightPhase", Byte.valueOf((byte) 2));
        set(player(), "fixedY", Integer.valueOf(0));
        assertTrue(game.waitPhase(10, 20000));
        // FIRE is pressed repeatedly to step through the results, for up to 20 s, until the phase
        // leaves 10.
        for (long end = System.currentTimeMillis() + 20000; game.phase() == 10 && System.currentTimeMillis() < end;) {
            game.phone.key(Game.FIRE);
        }
        assertTrue(game.waitPhase(6, 10000));
        // shopLoadMode 2 marks a shop entered after a stage, as against New game or Continue.
        assertEquals(2, game.num("shopLoadMode"));
        int recoil = num(player(), "mainWeapon");
        waitShots(recoil, num(player(), "subWeapon"));
        assertTrue(shotDrawn());
        // shopTicks must grow within 300 ms, so the shop loop is running and not stalled after the
        // stage.
        int frame = game.num("shopTicks");
        game.phone.sleep(300);
        assertTrue(game.num("shopTicks") > frame);
        game.phone.stop();

        game = new Game(tmp.getRoot());
        game.toMenu(Game.RIGHT_SOFT);
        game.continueToShop();
        assertEquals(1, game.num("playerIndex"));
        assertEquals(1, game.num("stage"));
        assertEquals(3, num(player(), "spriteIndex"));
        // Continue loads sprite set 3, the second character's, not only the first character's.
        assertNotNull(((Object[]) game.get("spriteSets"))[3]);
        waitShots(num(player(), "mainWeapon"), num(player(), "subWeapon"));
    }

    @Test
    public void upgradeCostsTopLevelAndFiringPatterns() throws Throwable {
        game = new Game(tmp.getRoot());
        // Frames of 20 ms instead of 60: the upgrades to the top level take 300 frames.
        game.set("frameDelay", Long.valueOf(20));
        game.toMenu(Game.RIGHT_SOFT);
        game.toShop(false);
        set(player(), "money", Integer.valueOf(1000));
        int[] money = {950, 850, 700};
        for (int level = 1; level <= 3; level++) {
            game.phone.key('0');
            waitUpgradeDone();
            assertEquals(level, ((int[]) field(player(), "weaponLevels"))[0]);
            assertEquals(money[level - 1], num(player(), "money"));
        }
        assertEquals(150, ((int[]) field(player(), "weaponProgress"))[0]);
        // At level 3 a further '0' starts nothing: shopMode stays 0 and the money stays 700.
        game.phone.key('0');
        game.phone.sleep(300);
        assertEquals(0, game.num("shopMode"));
        assertEquals(700, num(player(), "money"));

        // The loop stands still (as while hidden); each fireWeapons call is one shot counter value.
        game.set("shown", Boolean.FALSE);
        game.phone.sleep(300);
        // Shots a volley per level: main weapons every 2nd count, sub weapons every 30th, 20th, 10th.
        int[][] shots = {{1, 2, 3, 4}, {2, 3, 4, 6}, {2, 2, 4, 6}, {2, 2, 4, 6},
                {1, 2, 3, 4}, {1, 2, 3, 5}, {2, 2, 4, 6}, {2, 2, 4, 6}};
        int[][] rates = {{2, 2, 2, 2}, {2, 2, 2, 2}, {30, 20, 10, 10}, {30, 20, 20, 20},
                {2, 2, 2, 2}, {2, 2, 2, 2}, {30, 20, 10, 10}, {30, 20, 10, 10}};
        // Types 0, 1, 4 and 5 are main weapons, the others sub weapons; the unused slot is set to
        // -1 so only the type under test fires.
        for (int type = 0; type < 8; type++) {
            boolean main = type % 4 < 2;
            set(player(), "mainWeapon", Integer.valueOf(main ? type : -1));
            set(player(), "subWeapon", Integer.valueOf(main ? -1 : type));
            for (int level = 0; level < 4; level++) {
                ((int[]) field(player(), "weaponLevels"))[type] = level;
                int[] fired = new int[60];
                int[] expected = new int[60];
                for (int count = 0; count < 60; count++) {
                    set(player(), "shotCount", Integer.valueOf(count));
                    fired[count] = fire();
                    // For example type 2 at level 0 has rate 30 and 2 shots, so counts 0 and 30
                    // each expect 2 and every other count 0.
                    expected[count] = count % rates[type][level] == 0 ? shots[type][level] : 0;
                }
                assertArrayEquals("type " + type + " level " + level, expected, fired);
            }
        }
    }

    /** Clears the shots, fires once as the shop does, and counts the new shots. */
    private int fire() throws Throwable {
        // The bullets form a pool; clearing every slot first means each active slot afterwards is
        // a shot from this one call.
        Object[] bullets = (Object[]) game.get("bullets");
        for (Object b : bullets) {
            set(b, "state", Integer.valueOf(0));
            set(b, "active", Boolean.FALSE);
        }
        // A method handle: many Method.invoke calls would generate an accessor the MIDlet's loader can't load.
        Method m = game.type("GameCanvas").getDeclaredMethod("fireWeapons");
        m.setAccessible(true);
        // fireWeapons runs on the current Displayable, the game canvas, outside its loop because
        // shown is false.
        MethodHandles.lookup().unreflect(m).invoke(game.phone.current());
        int n = 0;
        for (Object b : bullets) {
            if (((Boolean) field(b, "active")).booleanValue()) {
                n++;
            }
        }
        return n;
    }

    private void assertInfo(int cell) throws Exception {
        String[] lines = (String[]) game.get("messages");
        // The message lines are joined, and the result must equal the cell's info text with every
        // '@' removed.
        String text = "";
        for (String line : lines) {
            text += line;
        }
        String[] infos = (String[]) game.type("Strings").getField("WeaponInfos").get(null);
        assertEquals(infos[cell].replace("@", ""), text);
    }

    private void tapCell(int cell) throws Exception {
        int[] b = (int[]) game.get("gridRect");
        int[] c = ((int[][]) game.get("gridCells"))[cell];
        // gridCells hold offsets from the gridRect origin; only cells 0 to 5 move the cursor, so
        // only they are waited for.
        game.phone.tap(b[0] + c[0], b[1] + c[1]);
        if (cell < 6) {
            waitCursor(cell);
        }
    }

    private int waitCursor(int cell) throws Exception {
        // Polls every 20 ms for up to 2 s and returns whatever cell is current, leaving the
        // assertion to the caller.
        for (long end = System.currentTimeMillis() + 2000; game.num("cursorCell") != cell
                && System.currentTimeMillis() < end;) {
            game.phone.sleep(20);
        }
        return game.num("cursorCell");
    }

    /** Waits until the upgrade started by 0 (or its button) has begun and ended. */
    private void waitUpgradeDone() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        // First waits up to 2 s for shopMode to leave 0, the upgrade starting, and asserts it is
        // 1.
        while (game.num("shopMode") == 0 && System.currentTimeMillis() < end) {
            game.phone.sleep(10);
        }
        assertEquals(1, game.num("shopMode"));
        // end += 20000 extends the first deadline, giving up to 20 s more for shopMode to return
        // to 0.
        for (end += 20000; game.num("shopMode") != 0 && System.currentTimeMillis() < end;) {
            game.phone.sleep(20);
        }
        assertEquals(0, game.num("shopMode"));
    }

    /** Waits until shots of both weapons fly in the shop. */
    private void waitShots(int main, int sub) throws Exception {
        boolean seenMain = false, seenSub = false;
        // The seen flags accumulate across polls, for up to 5 s, because shots of both kinds need
        // not be active at the same moment.
        for (long end = System.currentTimeMillis() + 5000; !(seenMain && seenSub) && System.currentTimeMillis() < end;) {
            for (Object b : (Object[]) game.get("bullets")) {
                if (((Boolean) field(b, "active")).booleanValue()) {
                    seenMain |= num(b, "kind") == main;
                    seenSub |= num(b, "kind") == sub;
                }
            }
            game.phone.sleep(30);
        }
        assertTrue("main weapon " + main + " fires", seenMain);
        assertTrue("sub weapon " + sub + " fires", seenSub);
    }

    /** Whether the shop's demo panel shows a shot (the placeholder shot colour). */
    private boolean shotDrawn() throws Exception {
        int[] a = (int[]) game.get("previewRect");
        int size = game.num("cellSize");
        for (int tries = 0; tries < 20; tries++) {
            BufferedImage screen = game.phone.screen();
            // previewRect holds the panel origin in [0] and [1], its rows in [2] and its columns
            // in [3], counted in cells of cellSize pixels; up to 20 screens are taken 50 ms apart.
            for (int x = a[0]; x < a[0] + a[3] * size; x++) {
                for (int y = a[1]; y < a[1] + a[2] * size; y++) {
                    if ((screen.getRGB(x, y) & 0xffffff) == 0xc8be6e) {
                        return true;
                    }
                }
            }
            game.phone.sleep(50);
        }
        return false;
    }

    private Object player() throws Exception {
        return game.get("player");
    }

    private static Object field(Object o, String name) throws Exception {
        return Game.find(o, name).get(o);
    }

    private static int num(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = Game.find(o, name);
        // Field.set does not narrow an Integer into a byte field, so numbers are converted here
        // and callers may pass any Number.
        if (f.getType() == byte.class) {
            f.set(o, Byte.valueOf(((Number) value).byteValue()));
        } else {
            f.set(o, value);
        }
    }
}
