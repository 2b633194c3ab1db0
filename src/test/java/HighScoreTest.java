/*
 * Ends a game with 500 points to reach the score canvas in mode 1, then drives its name form. A
 * name holding a space and '!' brings an Alert and keeps playerName as it was, while a plain name
 * is listed first and written to the score_send store. The canvas changes displays outside the
 * frames the test runs, so waitFor polls the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A ranking score asks for a name, refuses one with other than letters and digits,
 * stores and lists the confirmed entry; the scoreboard opens from the main menu and the right
 * soft key returns.
 */
public class HighScoreTest {
    private static Display display;

    /**
     * Polls every 20 ms, for at most 50 tries, until the display shows the given screen.
     */
    private static void waitFor(Object current) throws Exception {
        for (int i = 0; i < 50 && display.getCurrent() != current; i++) {
            Thread.sleep(20);
        }
        assertSame(current, display.getCurrent());
    }

    @Test
    public void rankingScoreIsNamedStoredAndListed() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        display = PatternManMIDlet.instance.display;
        HighScoreCanvas scores = (HighScoreCanvas) Game.get(Game.screen, "menu");
        player.score = 500;
        player.tries = 0;
        player.life = 0;
        // No tries and no life end the game. The game-over path reaches state 2 while the display
        // turns to the score canvas.
        Game.until(2, 40);
        waitFor(scores);
        assertEquals(1, scores.mode);
        assertEquals(1, scores.insertIndex);

        scores.keyPressed(-5);
        // The form exists only after the key, so the test first waits for it to be built and then
        // for it to be shown.
        for (int i = 0; i < 50 && scores.nameForm == null; i++) {
            Thread.sleep(20);
        }
        waitFor(scores.nameForm);
        scores.nameField.setString("Bob 1!");
        scores.commandAction(scores.okCommand, scores.nameForm);
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof Alert); i++) {
            Thread.sleep(20);
        }
        assertTrue(display.getCurrent() instanceof Alert);
        assertEquals("YourName", scores.playerName);
        scores.nameField.setString("Bob1");
        scores.commandAction(scores.okCommand, scores.nameForm);
        waitFor(scores);
        assertEquals("Bob1", scores.playerName);

        // The test waits for mode to fall back to 0 before reading the stored list.
        scores.keyPressed(-6);
        for (int i = 0; i < 50 && scores.mode != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("Bob1", scores.names[0]);
        assertEquals("500", scores.scores[0]);
        RecordStore store = RecordStore.openRecordStore("score_send", false);
        // Records 3 and 4 of score_send hold the name and the score as text.
        assertEquals("Bob1", new String(store.getRecord(3)));
        assertEquals("500", new String(store.getRecord(4)));
        store.closeRecordStore();
        scores.keyPressed(-7);
        waitFor(Game.screen);
        assertTrue(GameScreen.active);

        // The scoreboard from the main menu, item 6.
        Game.press(-3);
        Game.press(-3);
        Game.press(-5);
        waitFor(scores);
        assertEquals(0, scores.mode);
        scores.keyPressed(-7);
        waitFor(Game.screen);
        // The right soft key leaves the list and returns to the main menu state.
        assertEquals(2, Game.screen.state);
    }
}
