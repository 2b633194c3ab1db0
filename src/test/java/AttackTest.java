/*
 * Puts the player 30 px left of the first poolType1 enemy, kicks with the 5 key and steps single
 * frames. The projectile must kill the enemy within 20 frames and reach more than 20 px from the
 * player, and the player must be ready again within 60 more frames.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The kick's projectile flies out, hurts the enemy it meets and comes back. */
public class AttackTest {
    @Test
    public void kickHurtsAnEnemyAndComesBack() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        Hopper enemy = (Hopper) ((Vector) Game.get(Game.screen, "poolType1")).elementAt(0);
        player.x = (short) (enemy.x - 30);
        Game.press(53);
        assertFalse(player.ready);
        Chaser kick = player.projectile;
        int farthest = 0;
        for (int i = 0; i < 20 && enemy.isAlive(); i++) {
            Game.frames(1);
            // The largest offset is kept because the projectile turns back toward the player after
            // the hit.
            farthest = Math.max(farthest, kick.x - player.x);
        }
        assertFalse("the enemy still lives", enemy.isAlive());
        assertTrue(farthest > 20);
        for (int i = 0; i < 60 && !player.ready; i++) {
            Game.frames(1);
        }
        assertTrue("the kick did not come back", player.ready);
        assertFalse(kick.launched);
    }
}
