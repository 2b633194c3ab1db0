import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An interruption shows the resume screen, where 5 goes to the in-game menu. */
public class InterruptTest {
    @Test
    public void interruptionPausesPlay() throws Exception {
        GameScreen screen = Game.start();
        Game.newGame();
        screen.hideNotify();
        assertEquals(28, screen.state);
        assertEquals(1, GameScreen.sound.getState());
        Game.press(52);
        assertEquals(28, screen.state);
        Game.press(53);
        assertEquals(16, screen.state);
        Game.press(-5);
        assertEquals(5, screen.state);
    }
}
