package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 11: a stage from its load (phase 7) through play (phase 8) to the results (phase 9), reached
 * as a person does: menu, New game, the character, the shop, left soft key. The stage counter
 * (stage) is set in the shop to pick another map.
 */
public class StageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Game game;
    /** The arrow key held by steer, 0 for none. */
    private int held;

    @After
    public void stop() {
        if (game != null) {
            game.phone.stop();
        }
    }

    @Test
    public void enemiesSpawnAtTheirMapRowsAsTheMapScrolls() throws Exception {
        toStage(0, 0);
        Object arena = game.get("arena");
        int top = num(arena, "originY");
        short[][] rows = (short[][]) field(game.get("levelData"), "spawns");
        short[] first = rows[0];
        for (short[] row : rows) {
            if (row[2] > first[2]) {
                first = row;
            }
        }
        Object owner = waitEnemy();
        // The row fired when the view top was 40 px below it; the view has scrolled a pixel a tick
        // since, and the enemy has counted those ticks.
        assertTrue(num(arena, "originY") < top);
        assertEquals(first[0], num(owner, "typeId"));
        int since = num(arena, "originY") + num(owner, "timer") - first[2];
        assertTrue("view top + ticks - row y = " + since, since >= 40 && since <= 42);
        assertEquals(first[1] - num(arena, "originX") + (num(owner, "width") >> 1), num(owner, "fixedX") >> 8);
        // The first row's enemy carries two sub-enemies, which keep their offsets as it flies.
        assertTrue(bool(owner, "hasChildren"));
        int y0 = subEnemiesOnOwner(owner);
        // It follows its script: a 30-tick hold, one 40-tick stage, then its final move.
        until("its first stage", () -> num(owner, "mode") == 0, 3000);
        assertTrue(num(owner, "timer") >= 30);
        until("its final move", () -> num(owner, "mode") == 3, 3000);
        assertTrue(num(owner, "timer") >= 70);
        assertTrue(subEnemiesOnOwner(owner) > y0 + 100);
        // Shot down, a sub-enemy stays behind and lets the shots through.
        int[] kids = (int[]) field(owner, "childIndices");
        // Each is a copy of its template, description included.
        short[] types = (short[]) field(pool("enemyTypes")[first[0]], "subTypes");
        for (int k = 0; k < kids.length; k++) {
            assertEquals(field(pool("subEnemyTypes")[types[k]], "description"), field(pool("subEnemies")[kids[k]], "description"));
        }
        Object right = pool("subEnemies")[kids[0]];
        for (int kid : kids) {
            if (num(pool("subEnemies")[kid], "fixedX") > num(right, "fixedX")) {
                right = pool("subEnemies")[kid];
            }
        }
        Object sub = right;
        until("the right sub-enemy shot down", () -> {
            steer(num(sub, "fixedX") >> 8);
            return num(sub, "state") == 3;
        }, 10000);
        steer(-1);
        int x = num(sub, "fixedX") >> 8, y = num(sub, "fixedY") >> 8;
        // The shot that brought it down stops there in state 3 for a frame; from then on none.
        game.phone.sleep(150);
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; game.phone.sleep(10)) {
            for (Object b : pool("bullets")) {
                assertFalse(num(b, "kind") == 0 && num(b, "state") == 3 && Math.abs((num(b, "fixedX") >> 8) - x) <= 12 && Math.abs((num(b, "fixedY") >> 8) - y) <= 16);
            }
        }
    }

    @Test
    public void aGroupWithAMemberLeftWithoutTemplateIsNotPlacedAndPlayGoesOn() throws Exception {
        toStage(0, 0);
        // The first row's enemy carries two sub-enemies; its first one now has no template.
        ((short[]) field(pool("enemyTypes")[1], "subTypes"))[0] = -1;
        until("the second row's enemy", () -> {
            for (Object e : pool("liveEnemies")) {
                assertFalse(num(e, "state") != 0 && num(e, "typeId") == 1);
                if (num(e, "state") != 0 && num(e, "typeId") == 2) {
                    return true;
                }
            }
            return false;
        }, 20000);
    }

    @Test
    public void playerFliesWithArrowsAndDigitsAndFiresEveryWeaponOfTheFirstCharacter() throws Exception {
        // Stage 1 ends in a boss, which holds the scroll for as long as the checks take.
        toStage(1, 0);
        int[][] moves = {{Game.RIGHT, 1, 0}, {'4', -1, 0}, {Game.UP, 0, -1}, {'8', 0, 1},
                {Game.LEFT, -1, 0}, {'6', 1, 0}, {Game.DOWN, 0, 1}, {'2', 0, -1}};
        Object p = player();
        for (int[] move : moves) {
            int x = num(p, "fixedX") >> 8, y = num(p, "fixedY") >> 8;
            game.phone.keyDown(move[0]);
            game.phone.sleep(250);
            game.phone.keyUp(move[0]);
            until("stops", () -> num(p, "velocityX") == 0 && num(p, "velocityY") == 0, 2000);
            assertEquals("key " + move[0] + " x", move[1], Integer.signum((num(p, "fixedX") >> 8) - x));
            assertEquals("key " + move[0] + " y", move[2], Integer.signum((num(p, "fixedY") >> 8) - y));
        }
        firesEveryWeapon(0, 1, 2, 3);
    }

    @Test
    public void shotsCostHealthAndEndInExplosions() throws Exception {
        toStage(0, 0);
        // The player's shots wear an enemy down and blow it up.
        until("an enemy hit", () -> {
            for (Object e : pool("liveEnemies")) {
                if (num(e, "state") != 0 && num(e, "currentHealth") < num(e, "maxHealth")) {
                    return true;
                }
            }
            return false;
        }, 20000);
        until("a kill with its blast", () -> num(game.get("killCount"), null) > 0 && blast(), 10000);
        // The enemies' shots fly until they hit or leave, and a hit costs the player health.
        Object shot = until("an enemy shot", () -> {
            for (Object b : pool("enemyBullets")) {
                if (num(b, "state") == 2 && (num(b, "fixedY") >> 8) < 150) {
                    return b;
                }
            }
            return null;
        }, 20000);
        int y = num(shot, "fixedY") >> 8;
        until("it flies on", () -> num(shot, "state") == 2 && (num(shot, "fixedY") >> 8) > y + 10, 2000);
        Object p = player();
        until("the player hit", () -> num(p, "health") < num(p, "maxHealth"), 20000);
    }

    @Test
    public void itemsDropAndArePickedUp() throws Exception {
        toStage(0, 0);
        Object item = until("an item", () -> {
            for (Object s : pool("bonusPool")) {
                if (num(s, "slotState") != 0) {
                    return s;
                }
            }
            return null;
        }, 20000);
        // The middle enemy of stage 0 drops kind 2, a bomb.
        assertEquals(2, num(item, "type"));
        Object p = player();
        int bombs = num(p, "bombCount");
        put(p, "fixedX", num(item, "fixedX"));
        put(p, "fixedY", num(item, "fixedY"));
        until("picked up", () -> num(item, "slotState") == 0 && num(p, "bombCount") == bombs + 1, 2000);
    }

    @Test
    public void superBombClearsTheScreenWithTheCutInOfTheSecondCharacter() throws Exception {
        toStage(1, 1);
        // Off to the right, out of reach of the enemies on the left and in the middle.
        until("right", () -> {
            steer(220);
            return (num(player(), "fixedX") >> 8) > 210;
        }, 5000);
        steer(-1);
        Object owner = waitEnemy();
        Object enemy = until("a second enemy on screen", () -> {
            for (Object e : pool("liveEnemies")) {
                if (e != owner && num(e, "state") != 0 && (num(e, "fixedY") >> 8) > 20) {
                    return e;
                }
            }
            return null;
        }, 20000);
        Object p = player();
        int bombs = num(p, "bombCount");
        int[] kids = (int[]) field(owner, "childIndices");
        for (int kid : kids) {
            assertEquals(1, num(pool("subEnemies")[kid], "state"));
        }
        game.phone.key('0');
        // The second character's cut-in drops from the top to the middle while play waits.
        Object[] cut = pool("effectTemplates");
        until("cut-in", () -> bool(game.get("bombActive"), null) && !bool(game.get("inGame"), null), 2000);
        assertEquals(bombs - 1, num(p, "bombCount"));
        int centerY = num(game.get("centerY"), null);
        assertTrue(num(cut[3], "positionY") < centerY);
        until("play resumes", () -> bool(game.get("inGame"), null), 5000);
        assertEquals(centerY, num(cut[3], "positionY"));
        assertTrue(bool(p, "invulnerable"));
        // Ten frames on, every enemy takes 100 (the placeholders have 3); an enemy with
        // sub-enemies has them take it instead, and loses them.
        until("the bomb over", () -> !bool(p, "invulnerable"), 3000);
        assertEquals(0, num(enemy, "state"));
        for (int kid : kids) {
            assertEquals(3, num(pool("subEnemies")[kid], "state"));
        }
        assertFalse(bool(owner, "hasSubEnemies"));
        firesEveryWeapon(4, 5, 6, 7);
    }

    @Test
    public void aBombThatLeavesASubEnemyStandingLeavesItsOwnerInPlay() throws Exception {
        toStage(0, 0);
        Object owner = waitEnemy();
        // An owner of action type 6 stops (state 2) once all its sub-enemies are down; the last one
        // here outlasts the bomb's 100.
        put(owner, "actionType", 6);
        int[] kids = (int[]) field(owner, "childIndices");
        Object last = pool("subEnemies")[kids[kids.length - 1]];
        put(last, "health", 1000);
        Object p = player();
        game.phone.key('0');
        until("the bomb", () -> bool(p, "invulnerable"), 5000);
        until("the bomb over", () -> !bool(p, "invulnerable"), 5000);
        assertEquals(3, num(pool("subEnemies")[kids[0]], "state"));
        assertEquals(1, num(last, "state"));
        assertTrue(bool(owner, "hasSubEnemies"));
        assertEquals(1, num(owner, "state"));
    }

    @Test
    public void theFourthStageBossTurnsBackFromTheLeftEdge() throws Exception {
        toStage(3, 0);
        Object boss = until("the boss", () -> {
            hardy();
            for (Object e : pool("liveEnemies")) {
                if (num(e, "state") == 2 && num(e, "typeId") == 39) {
                    return e;
                }
            }
            return null;
        }, 60000);
        // At the left edge heading left, well before its next random heading (counter 0).
        put(boss, "counter", 1);
        put(boss, "fixedX", (num(boss, "width") >> 1) << 8);
        java.lang.reflect.Method angle = boss.getClass().getDeclaredMethod("setAngle", int.class);
        angle.setAccessible(true);
        angle.invoke(boss, 180);
        int timer = num(boss, "timer");
        until("five ticks", () -> num(boss, "timer") > timer + 5, 2000);
        assertTrue(num(boss, "velocityX") > 0);
    }

    @Test
    public void bossGoesThroughItsPhasesToItsDefeat() throws Exception {
        toStage(1, 0);
        Object p = player();
        Object boss = until("the boss", () -> {
            hardy();
            for (Object e : pool("liveEnemies")) {
                if (num(e, "state") != 0 && num(e, "typeId") == 38) {
                    return e;
                }
            }
            return null;
        }, 60000);
        Object arena = game.get("arena");
        assertFalse(bool(arena, "scrolling"));
        int top = num(arena, "originY");
        // Its health sets the mode: 0 above 3/5, 1 down to 1/5, 2 below; it attacks in state 4.
        boolean[] seen = new boolean[8];
        int[] modes = new int[3];
        until("defeat", () -> {
            hardy();
            steer(num(boss, "fixedX") >> 8);
            int state = num(boss, "state");
            seen[state] = true;
            if (state == 2 || state == 4) {
                modes[num(boss, "mode")]++;
            }
            return state == 6;
        }, 90000);
        steer(-1);
        assertTrue(seen[2] && seen[4]);
        assertTrue(modes[0] > 0 && modes[1] > 0 && modes[2] > 0);
        assertEquals(top, num(arena, "originY"));
        // Defeated, it blinks out while the player flies off to the results.
        until("the player leaves", () -> num(p, "flightPhase") == 2, 15000);
        assertTrue(game.waitPhase(9, 10000));
        assertEquals(1, num(game.get("stage"), null));
    }

    @Test
    public void deathEndsInKaputAndGoesBackToTheTitle() throws Exception {
        toStage(0, 0);
        Object p = player();
        put(p, "health", 1);
        until("shot down", () -> num(p, "flightPhase") == 3, 30000);
        // The box opens on the 20th frame after the death and takes a key from the 22nd on.
        until("the message", () -> bool(game.get("messageOpen"), null) && num(p, "shotCount") > 21, 5000);
        assertFalse(bool(game.get("arena"), "scrolling"));
        String[] lines = (String[]) game.get("dialogLines");
        assertEquals("КАПУТ КРОЛИКУ!", lines[0]);
        game.phone.key(Game.FIRE);
        assertTrue(game.waitPhase(3, 10000));
    }

    @Test
    public void everyStageLoadsItsMapAndPlaysThroughToTheResults() throws Exception {
        toShop(0);
        Object p = player();
        put(0, p, "weaponLevels", 1);
        for (int stage = 0; stage < 8; stage++) {
            assertEquals(stage, num(game.get("stage"), null));
            game.set("frameDelay", Long.valueOf(10));
            game.phone.key(Game.LEFT_SOFT);
            assertTrue(game.waitPhase(8, 20000));
            // stage picked the map files and stays the stage; the shop's upgrades stay.
            short[][] rows = (short[][]) field(game.get("levelData"), "spawns");
            DataInputStream in = new DataInputStream(game.type("GameCanvas").getResourceAsStream("/ctt_map" + stage + "_enemy.dat"));
            assertEquals(in.readShort(), rows.length);
            assertEquals(in.readShort(), rows[0][0]);
            until("stage " + stage + " ends", () -> {
                if (game.phase() != 8) {
                    steer(-1);
                    return game.phase() == 9;
                }
                hardy();
                Object target = null;
                for (Object e : pool("liveEnemies")) {
                    if (e != null && num(e, "state") != 0 && (target == null || num(e, "typeId") >= 38)) {
                        target = e;
                    }
                }
                steer(target == null ? -1 : num(target, "fixedX") >> 8);
                return game.phase() == 9;
            }, 120000);
            steer(-1);
            assertEquals(stage, num(game.get("stage"), null));
            assertEquals(1, num(0, p, "weaponLevels"));
            // On to the shop of the next stage; after the last one, back to the title.
            int last = stage;
            until("past the results", () -> {
                game.phone.key(Game.FIRE);
                int phase = game.phase();
                return last < 7 ? phase == 6 : phase == 2 || phase == 3;
            }, 30000);
        }
        assertTrue(bool(game.get("secondCharacterUnlocked"), null));
    }

    // ---- the rules the jobs rest on

    /**
     * Arms each weapon type alone (the other slot at -1, which fires nothing) at level 0, then 3:
     * each fires, the higher level more shots.
     */
    private void firesEveryWeapon(int... types) throws Exception {
        Object p = player();
        int[] ammo = (int[]) field(p, "weaponLevels");
        for (int type : types) {
            boolean main = type % 4 < 2;
            put(p, main ? "mainWeapon" : "subWeapon", type);
            put(p, main ? "subWeapon" : "mainWeapon", -1);
            ammo[type] = 0;
            int low = shotsInFlight(type);
            ammo[type] = 3;
            int high = shotsInFlight(type);
            assertTrue("type " + type + ": " + low + " then " + high, low > 0 && high > low);
            ammo[type] = 0;
        }
    }

    /** The most shots of kind type in flight at once over 1.5 s. */
    private int shotsInFlight(int type) throws Exception {
        int most = 0;
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; game.phone.sleep(20)) {
            hardy();
            int n = 0;
            for (Object b : pool("bullets")) {
                if (num(b, "state") != 0 && num(b, "kind") == type) {
                    n++;
                }
            }
            most = Math.max(most, n);
        }
        return most;
    }

    /** Checks each live sub-enemy of owner sits at its offset from the owner; returns the owner's y. */
    private int subEnemiesOnOwner(Object owner) throws Exception {
        int[] kids = (int[]) field(owner, "childIndices");
        Object[] units = pool("subEnemies");
        short[] dx = (short[]) field(owner, "subOffsetX");
        short[] dy = (short[]) field(owner, "subOffsetY");
        int[] y = new int[1];
        until("sub-enemies on their owner", () -> {
            int x = num(owner, "fixedX") >> 8;
            y[0] = num(owner, "fixedY") >> 8;
            for (int kid : kids) {
                Object u = units[kid];
                int k = num(u, "subIndex");
                if (num(u, "state") == 1 && ((num(u, "fixedX") >> 8) != x + dx[k] || (num(u, "fixedY") >> 8) != y[0] + dy[k])) {
                    return false;
                }
            }
            return true;
        }, 2000);
        return y[0];
    }

    private boolean blast() throws Exception {
        for (Object s : pool("effectPool")) {
            if (bool(s, "active") && num(s, "spriteIndex") == 63) {
                return true;
            }
        }
        return false;
    }

    // ---- reaching a stage, and playing it

    /** From the start to the shop of a new game with character plane, the stage counter set. */
    private void toShop(int plane) throws Exception {
        game = new Game(tmp.getRoot());
        // Frames of 20 ms instead of 60: the same frames, sooner.
        game.set("frameDelay", Long.valueOf(20));
        game.toMenu(Game.RIGHT_SOFT);
        game.phone.key(Game.FIRE);
        until("character select", () -> num(game.get("newGameStep"), null) == 2, 10000);
        if (plane == 1) {
            // The second character is open once the game has been finished.
            game.set("secondCharacterUnlocked", Boolean.TRUE);
            game.phone.key(Game.RIGHT);
            until("second character", () -> num(game.get("playerIndex"), null) == 1, 2000);
        }
        game.phone.key(Game.FIRE);
        until("story", () -> num(game.get("newGameStep"), null) == 5, 10000);
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(6, 10000));
    }

    /** On to stage until the player has flown in and the map scrolls. */
    private void toStage(int stage, int plane) throws Exception {
        toShop(plane);
        game.set("stage", Integer.valueOf(stage));
        game.phone.key(Game.LEFT_SOFT);
        assertTrue(game.waitPhase(8, 20000));
        assertEquals(stage, num(game.get("stage"), null));
        until("the player in control", () -> num(player(), "flightPhase") == 1, 10000);
    }

    /** Keeps the player alive through a long fight. */
    private void hardy() throws Exception {
        Object p = game.get("player");
        if (game.phase() == 8 && p != null && num(p, "health") < 1000) {
            put(p, "maxHealth", 10000);
            put(p, "health", 10000);
        }
    }

    /** Holds left or right until the player is under x; -1 lets go. */
    private void steer(int x) throws Exception {
        int key = 0;
        if (x >= 0) {
            int dx = x - (num(player(), "fixedX") >> 8);
            key = dx > 6 ? Game.RIGHT : dx < -6 ? Game.LEFT : 0;
        }
        if (key != held) {
            if (held != 0) {
                game.phone.keyUp(held);
            }
            if (key != 0) {
                game.phone.keyDown(key);
            }
            held = key;
        }
    }

    private Object waitEnemy() throws Exception {
        return until("an enemy", () -> {
            for (Object e : pool("liveEnemies")) {
                if (num(e, "state") != 0) {
                    return e;
                }
            }
            return null;
        }, 20000);
    }

    // ---- reflection

    private interface Probe {
        Object get() throws Exception;
    }

    /** Polls probe until it gives true or an object, which it returns; fails after ms. */
    private Object until(String what, Probe probe, int ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; game.phone.sleep(10)) {
            Object got = probe.get();
            if (got != null && !Boolean.FALSE.equals(got)) {
                return got;
            }
        }
        throw new AssertionError("no " + what);
    }

    private Object player() throws Exception {
        return game.get("player");
    }

    private Object[] pool(String name) throws Exception {
        return (Object[]) game.get(name);
    }

    /** A field of o, declared on its class or a superclass. */
    private static Object field(Object o, String name) throws Exception {
        return Game.find(o, name).get(o);
    }

    /** The number o (name null) or its field name. */
    private static int num(Object o, String name) throws Exception {
        return ((Number) (name == null ? o : field(o, name))).intValue();
    }

    /** Element i of the int array field name of o. */
    private static int num(int i, Object o, String name) throws Exception {
        return ((int[]) field(o, name))[i];
    }

    private static boolean bool(Object o, String name) throws Exception {
        return ((Boolean) (name == null ? o : field(o, name))).booleanValue();
    }

    private static void put(Object o, String name, int value) throws Exception {
        Field f = Game.find(o, name);
        if (f.getType() == byte.class) {
            f.setByte(o, (byte) value);
        } else if (f.getType() == short.class) {
            f.setShort(o, (short) value);
        } else {
            f.setInt(o, value);
        }
    }

    private static void put(int i, Object o, String name, int value) throws Exception {
        ((int[]) field(o, name))[i] = value;
    }
}
