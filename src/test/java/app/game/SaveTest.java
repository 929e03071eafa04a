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
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void recordsSurviveInTheRecordStore() throws Exception {
        phone = new Phone("app.game.gm2010", tmp.getRoot(), false);
        int[] table = {90000, 70000, 50000, 30000, 10000, 0};
        System.arraycopy(table, 0, GameCanvas.highScores, 0, table.length);
        GameCanvas.scoresReady = true;
        HpBar.saveHeroNum();
        GameCanvas.highScores = new int[6];
        GameCanvas.scoresReady = false;
        HpBar.loadHeroNum();
        assertTrue(GameCanvas.scoresReady);
        assertArrayEquals(table, GameCanvas.highScores);
    }
}
