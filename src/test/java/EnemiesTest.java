import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The three kinds patrol and kind 2 throws; hits cost life points, then tries, then the
 * game ends on the result screen.
 */
public class EnemiesTest {
    private static Hopper first(String pool) throws Exception {
        return (Hopper) ((Vector) Game.get(Game.screen, pool)).elementAt(0);
    }

    @Test
    public void enemiesPatrolThrowHurtAndEndTheGame() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        Hopper[] kinds = {first("poolType1"), first("poolType2"), first("poolType3")};
        int[] min = new int[3];
        int[] max = new int[3];
        for (int k = 0; k < 3; k++) {
            min[k] = max[k] = kinds[k].x;
        }
        for (int i = 0; i < 150; i++) {
            Game.frames(1);
            for (int k = 0; k < 3; k++) {
                min[k] = Math.min(min[k], kinds[k].x);
                max[k] = Math.max(max[k], kinds[k].x);
            }
        }
        for (int k = 0; k < 3; k++) {
            assertEquals("kind " + (k + 1) + " turns at its left bound", kinds[k].leftBound, min[k]);
            assertEquals("kind " + (k + 1) + " turns at its right bound", kinds[k].rightBound - kinds[k].width, max[k]);
        }

        // Kind 2 stops in front of a player within reach and throws at it.
        Hopper thrower = kinds[1];
        player.x = (short) (thrower.x - 45);
        Vector shots = (Vector) Game.get(Game.screen, "bulletList");
        boolean thrown = false;
        for (int i = 0; i < 30 && !thrown; i++) {
            Game.frames(1);
            thrown = ((Chaser) shots.elementAt(1)).launched || ((Chaser) shots.elementAt(2)).launched;
        }
        assertTrue("kind 2 did not throw", thrown);
        for (int i = 0; i < 30 && player.life == 3; i++) {
            Game.frames(1);
        }
        assertEquals(2, player.life);

        // The last life point spent costs a try; the player respawns with full life.
        Game.frames(31);
        player.life = 1;
        player.hittable = true;
        player.x = (short) (kinds[0].x + 2);
        Game.frames(2);
        assertEquals(2, player.tries);
        assertEquals(3, player.life);
        assertEquals(57, player.x);

        // With no tries left, the game is over and the result screen follows.
        player.tries = 0;
        player.life = 0;
        Game.frames(1);
        assertEquals(18, Game.screen.state);
        Game.until(2, 40);
        assertFalse(GameScreen.active);
        assertSame(Game.get(Game.screen, "menu"), PatternManMIDlet.instance.display.getCurrent());
    }
}
