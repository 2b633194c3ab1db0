/*
 * Sets the player on row 10 of single columns of level 1, one frame each, to collect pickups.
 * Experience, score, health, tries and the changed tiles are read afterwards.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Experience (ten make a try), health and a try, as the HUD reads them. */
public class PickupsTest {
    private static void touch(Player2 player, int column) throws Exception {
        player.x = (short) (column * 24 + 9);
        player.y = 240;
        Game.frames(1);
    }

    @Test
    public void pickupsChangeExperienceHealthAndTries() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        TileMap map = (TileMap) Game.get(Game.screen, "tileLayerMain");
        touch(player, 5);
        assertEquals(1, player.experience);
        assertEquals(0, map.getTile((byte) 5, (byte) 10));
        assertEquals(30, player.score);

        // The tenth experience point turns into a try.
        player.experience = 9;
        touch(player, 19);
        // The tenth point resets experience to 0 and raises tries from 3 to 4. The used tile turns
        // into 8.
        assertEquals(0, player.experience);
        assertEquals(4, player.tries);
        assertEquals(8, map.getTile((byte) 19, (byte) 10));

        player.health = 3;
        touch(player, 20);
        assertEquals(4, player.health);
        assertEquals(8, map.getTile((byte) 20, (byte) 10));

        touch(player, 21);
        assertEquals(5, player.tries);
    }
}
