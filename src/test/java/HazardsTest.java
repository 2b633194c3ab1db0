import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Water and lava kill without the right weapon and let the player swim with it. */
public class HazardsTest {
    private static Player2 player;

    private static void dropInto(int column) throws Exception {
        player.x = (short) (column * 24 + 9);
        player.y = 240;
        Game.frames(12);
    }

    /** Out of the pool first: no weapon changes while swimming. */
    private static void switchTo(int weapon) throws Exception {
        player.x = 57;
        player.y = 240;
        Game.frames(20);
        Game.switchTo(player, weapon);
    }

    @Test
    public void waterAndLavaKillOrLetSwim() throws Exception {
        Game.start();
        player = Game.newGame();
        dropInto(35);
        assertEquals(2, player.tries);
        assertEquals(57, player.x);
        dropInto(27);
        assertEquals(1, player.tries);
        assertEquals(57, player.x);

        switchTo(4);
        dropInto(35);
        assertTrue(player.altMode);
        assertEquals(1, player.tries);
        int y = player.y;
        Game.frames(5);
        assertEquals("no gravity in water", y, player.y);
        Game.screen.keyPressed(54);
        Game.frames(4);
        Game.screen.keyReleased(54);
        Game.frames(1);
        assertTrue(player.x > 35 * 24 + 9);
        // Swimming up out of the water ends swimming with a jump.
        Game.screen.keyPressed(50);
        for (int i = 0; i < 20 && player.altMode; i++) {
            Game.frames(1);
        }
        Game.screen.keyReleased(50);
        assertFalse(player.altMode);
        assertTrue(player.velocityY < 0);

        switchTo(2);
        dropInto(27);
        assertTrue(player.altMode);
        assertEquals(1, player.tries);
    }
}
