import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Splash, title, main menu, and the menu cursor wrapping over its eight items. */
public class StartTest {
    @Test
    public void splashAndTitleLeadToTheMenuWhoseCursorWraps() throws Exception {
        GameScreen screen = Game.start();
        assertEquals(0, screen.state);
        Game.until(1, 100);
        Game.press(-5);
        assertEquals(2, screen.state);
        Game.press(-3);
        assertEquals(7, Game.get(screen, "menuCursor"));
        Game.press(-4);
        Game.press(54);
        assertEquals(1, Game.get(screen, "menuCursor"));
    }
}
