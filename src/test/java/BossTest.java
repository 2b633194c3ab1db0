import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boss is hit, changes phase and attacks; once beaten the ending plays. */
public class BossTest {
    private static Player2 player;
    private static BossSprite boss;
    private static boolean attacked;

    /** Kicks the boss from beside it until its life is down to the given value. */
    private static void kickUntil(int life) throws Exception {
        for (int i = 0; i < 1500 && boss.life > life; i++) {
            if (player.ready && boss.hittable) {
                player.x = (short) (boss.x > 60 ? boss.x - 30 : boss.x + boss.width + 24);
                player.y = 168;
                player.facingLeft = boss.x < player.x;
                Game.press(53);
            } else {
                Game.frames(1);
            }
            attacked |= boss.clawSprite.animating || boss.spitSprite.animating || boss.blastSprite.animating;
        }
        assertTrue("boss life " + boss.life, boss.life <= life);
    }

    @Test
    public void bossFightsBackAndIsBeaten() throws Exception {
        Game.start();
        player = Game.newGame();
        Game.screen.level = 6;
        Game.screen.advanceLevel();
        Game.until(5, 40);
        boss = (BossSprite) Game.get(Game.screen, "boss");
        player.tries = 99;
        kickUntil(14);
        assertEquals("a hit below 15 arms the boss", (byte) 5, Game.get(boss, "attackType"));
        kickUntil(6);
        assertTrue("the boss never attacked", attacked);

        boss.life = 1;
        kickUntil(0);
        Game.until(25, 200);
        Game.until(26, 200);
        Game.until(2, 200);
        assertSame(Game.get(Game.screen, "menu"), PatternManMIDlet.instance.display.getCurrent());

        // The beaten boss shrank to 24 by 24; the level played again brings back its full box.
        Game.screen.level = 6;
        Game.screen.advanceLevel();
        Game.until(5, 40);
        assertEquals(56, boss.width);
        assertEquals(48, boss.height);
    }
}
