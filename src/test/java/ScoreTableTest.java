/*
 * Seeds the high-score canvas with five scores, checks the rank each result gets and whether entry
 * opens, then cancels one entry, confirms another and reads the stored table back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The high-score ranking, the cancelled entry, and the table read back from the record store. */
public class ScoreTableTest {
    /**
     * keyPressed may change the mode later, so this polls up to 50 times at 20 ms before
     * asserting.
     */
    private static void waitForMode(HighScoreCanvas table, int mode) throws Exception {
        for (int i = 0; i < 50 && table.mode != mode; i++) {
            Thread.sleep(20);
        }
        assertEquals(mode, table.mode);
    }

    @Test
    public void rankingCancelAndStoredTable() throws Exception {
        Game.start();
        Game.toMenu();
        HighScoreCanvas table = (HighScoreCanvas) Game.get(Game.screen, "menu");
        table.scores = new String[] {"90", "70", "50", "30", "10"};
        // 60 falls below 90 and 70, so insertIndex is 3; ranks count from 1.
        table.showResult(120, 60);
        assertEquals(3, table.insertIndex);
        assertEquals(1, table.mode);
        // A tie does not beat the row it equals.
        table.showResult(120, 50);
        assertEquals(4, table.insertIndex);
        // 10 only ties the fifth row, giving rank 6, past the table, so mode goes back to 0.
        table.showResult(120, 10);
        assertEquals(6, table.insertIndex);
        assertEquals(0, table.mode);

        // Cancelling the name leaves the table as it was.
        table.showResult(120, 80);
        table.keyPressed(-7);
        waitForMode(table, 0);
        assertArrayEquals(new String[] {"90", "70", "50", "30", "10"}, table.scores);

        table.showResult(120, 80);
        table.playerName = "Ann";
        table.keyPressed(-6);
        waitForMode(table, 0);
        assertArrayEquals(new String[] {"90", "80", "70", "50", "30"}, table.scores);
        // A fresh canvas loads the stored table, so equal arrays show that the confirmed entry was
        // saved.
        HighScoreCanvas stored = new HighScoreCanvas(PatternManMIDlet.instance.display, Game.screen);
        assertEquals("Ann", stored.playerName);
        assertArrayEquals(table.names, stored.names);
        assertArrayEquals(table.scores, stored.scores);
    }
}
