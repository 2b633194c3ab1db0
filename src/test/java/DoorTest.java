import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the door leads to the alternate layer, and its door leads back. */
public class DoorTest {
    private static void walkRightUntil(Player2 player, int state) throws Exception {
        Game.screen.keyPressed(54);
        for (int i = 0; i < 20 && Game.screen.state != state; i++) {
            Game.frames(1);
        }
        Game.screen.keyReleased(54);
        Game.frames(1);
        assertEquals(state, Game.screen.state);
    }

    @Test
    public void doorLeadsToTheOtherLayerAndBack() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        TileMap main = (TileMap) Game.get(Game.screen, "tileLayerMain");
        player.x = 71 * 24 + 9;
        walkRightUntil(player, 12);
        assertEquals(21, Game.screen.textIndex);
        assertEquals(0, main.getTile((byte) 72, (byte) 10));
        Game.press(-5);
        assertEquals(6, Game.screen.state);
        assertEquals(3 * 24, player.x);
        assertEquals(10 * 24, player.y);

        player.x = 21 * 24 + 9;
        player.y = 240;
        walkRightUntil(player, 5);
        assertEquals(72 * 24 + 48, player.x);
    }
}
