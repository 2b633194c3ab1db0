import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The in-game menu (# or the left soft key): resume, back, and the main menu. */
public class InGameMenuTest {
    @Test
    public void inGameMenuResumesAndLeavesToTheMainMenu() throws Exception {
        GameScreen screen = Game.start();
        Game.newGame();
        Game.press(35);
        assertEquals(16, screen.state);
        Game.press(-5);
        assertEquals(5, screen.state);
        Game.press(-6);
        assertEquals(16, screen.state);
        Game.press(-7);
        assertEquals(5, screen.state);
        Game.press(35);
        Game.press(50);
        assertEquals(2, Game.get(screen, "subCursor"));
        Game.press(-5);
        assertEquals(2, screen.state);
    }
}
