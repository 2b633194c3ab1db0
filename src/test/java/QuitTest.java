import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.microemu.MIDletBridge;

import org.junit.Test;

/** Exit in the main menu ends the frame loop and the MIDlet. */
public class QuitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameScreen screen = Game.start();
        Game.toMenu();
        Game.press(-3);
        Game.press(-5);
        // The frame loop wakes from the sleep the test holds it in, sees it must stop, and
        // destroys the MIDlet.
        Game.set(screen, "frameDelayMs", Long.valueOf(80));
        Thread loop = (Thread) Game.get(screen, "gameThread");
        loop.interrupt();
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertNotSame(PatternManMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
