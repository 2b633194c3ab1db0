import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game loads level 1; walking, jumping, a diagonal jump, and a fall out of the map. */
public class NewGameTest {
    @Test
    public void newGamePlaysLevelOne() throws Exception {
        Game.start();
        Game.toMenu();
        Game.press(-5);
        assertEquals(3, Game.screen.state);
        Game.until(4, 10);
        Game.until(5, 40);
        assertEquals(1, Game.screen.level);
        Player2 player = Game.player();
        assertEquals(57, player.x);
        assertEquals(240, player.y);

        // Walking: 5 px a frame while the key is held, and the release stops it.
        Game.screen.keyPressed(-4);
        Game.frames(5);
        Game.screen.keyReleased(-4);
        Game.frames(2);
        int walked = player.x - 57;
        assertTrue("walked " + walked, walked >= 20 && walked <= 30);
        int x = player.x;
        Game.frames(3);
        assertEquals(x, player.x);

        // A jump rises about 51 px and lands where it started.
        Game.press(-1);
        int top = player.y;
        for (int i = 0; i < 30; i++) {
            Game.frames(1);
            top = Math.min(top, player.y);
        }
        assertTrue("top " + top, top <= 240 - 45 && top >= 240 - 51);
        assertEquals(240, player.y);
        assertEquals(x, player.x);

        // Releasing a direction in the air stops the horizontal move.
        Game.press(-1);
        Game.screen.keyPressed(-3);
        Game.frames(2);
        Game.screen.keyReleased(-3);
        Game.frames(1);
        assertEquals(0, player.velocityX);
        int airborne = player.x;
        Game.frames(2);
        assertEquals(airborne, player.x);
        Game.frames(30);
        x = player.x;

        // A diagonal jump drifts 4 px a frame to the left.
        Game.press(49);
        Game.frames(30);
        assertEquals(240, player.y);
        assertTrue("drifted " + (x - player.x), x - player.x >= 60);

        // The pit at columns 67 and 68 goes down out of the map: a try is spent and the player
        // starts again from the spawn point.
        player.x = 67 * 24 + 9;
        player.y = 264;
        Game.frames(20);
        assertEquals(2, player.tries);
        assertEquals(57, player.x);
        assertEquals(240, player.y);
        assertEquals(5, Game.screen.state);
    }
}
