package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The records table and the saved progress, through the game's record stores. */
public class SaveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Game game;

    @After
    public void stop() {
        game.phone.stop();
    }

    @Test
    public void recordsSurviveInTheRecordStore() throws Exception {
        game = new Game(tmp.getRoot());
        int[] table = {90000, 70000, 50000, 30000, 10000, 0};
        game.set("highScores", table.clone());
        game.set("scoresReady", Boolean.TRUE);
        game.call("HpBar", "saveHeroNum");
        game.set("highScores", new int[6]);
        game.set("scoresReady", Boolean.FALSE);
        game.call("HpBar", "loadHeroNum");
        assertTrue(((Boolean) game.get("scoresReady")).booleanValue());
        assertArrayEquals(table, (int[]) game.get("highScores"));
    }
}
