/*
 * Walks from column 71 into column 72, where state 12 shows text 21 and that tile is cleared.
 * Pressing -5 enters state 6 at column 3, row 10. Walking right from column 21 then puts the
 * player 48 px past column 72's left edge.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The door leads to the alternate layer, and its door leads back. */
public class DoorTest {
    @Test
    public void doorLeadsToTheOtherLayerAndBack() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        TileMap main = (TileMap) Game.get(Game.screen, "tileLayerMain");
        player.x = 71 * 24 + 9;
        Game.walkRightUntil(12);
        assertEquals(21, Game.screen.textIndex);
        assertEquals(0, main.getTile((byte) 72, (byte) 10));
        Game.press(-5);
        assertEquals(6, Game.screen.state);
        assertEquals(3 * 24, player.x);
        assertEquals(10 * 24, player.y);

        player.x = 21 * 24 + 9;
        player.y = 240;
        Game.walkRightUntil(5);
        assertEquals(72 * 24 + 48, player.x);
    }
}
