/*
 * Steps the key presses from the main menu into its sound screen and back, then from play into the
 * in-game sound screen, checking soundOn and the Sound state, 0 playing and 1 stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sound on and off from the main menu and from the in-game menu. */
public class SoundTest {
    @Test
    public void soundTurnsOffAndOnFromBothMenus() throws Exception {
        GameScreen screen = Game.start();
        Game.toMenu();
        Game.frames(1);
        assertEquals("the tune plays in the menu", 0, GameScreen.sound.getState());
        // Two presses of -4 and a select land on state 20, the main menu's sound screen.
        Game.press(-4);
        Game.press(-4);
        Game.press(-5);
        assertEquals(20, screen.state);
        // Key 53 toggles sound: the first press stops the tune, the second restarts it.
        Game.press(53);
        assertFalse((Boolean) Game.get(screen, "soundOn"));
        assertEquals(1, GameScreen.sound.getState());
        Game.press(53);
        assertEquals(0, GameScreen.sound.getState());
        Game.press(-7);
        assertEquals(2, screen.state);

        // Two presses of -3 bring the cursor back to the first item, whose select starts play in
        // state 5.
        Game.press(-3);
        Game.press(-3);
        Game.press(-5);
        Game.until(5, 60);
        Game.press(35);
        Game.press(56);
        Game.press(-5);
        assertEquals(21, screen.state);
        Game.press(53);
        assertFalse((Boolean) Game.get(screen, "soundOn"));
        assertEquals(1, GameScreen.sound.getState());
        Game.press(-7);
        assertEquals(16, screen.state);
        Game.press(-5);
        Game.press(-5);
        assertTrue((Boolean) Game.get(screen, "soundOn"));
        assertEquals(0, GameScreen.sound.getState());
    }
}
