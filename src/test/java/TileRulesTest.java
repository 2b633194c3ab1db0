/*
 * Sets the player onto chosen cells and steps frames to check each tile event: spring, slide, save
 * point, a one-time hint and the sign texts of two levels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tile events of play: the spring's cycle, sliding on tile 6, the save point only from below,
 * the hints shown once, and sign texts that depend on the level.
 */
public class TileRulesTest {
    private static Player2 player;

    /**
     * Column*24+9 puts the player 9 px into that cell; zeroing velocityY drops an earlier fall,
     * and one frame lets the event fire.
     */
    private static void place(int column, int y) throws Exception {
        player.x = (short) (column * 24 + 9);
        player.y = (short) y;
        player.velocityY = 0;
        Game.frames(1);
    }

    @Test
    public void tileEventsFollowTheirRules() throws Exception {
        GameScreen screen = Game.start();
        player = Game.newGame();
        TileMap map = (TileMap) Game.get(screen, "tileLayerMain");

        place(43, 236);
        int top = player.y;
        // The lowest y over 30 frames is the top of the throw, which must clear 100 pixels above
        // 240.
        for (int i = 0; i < 30; i++) {
            Game.frames(1);
            top = Math.min(top, player.y);
        }
        assertTrue("the spring threw the player to " + top, top < 240 - 100);
        assertEquals(30, map.getTile((byte) 43, (byte) 11));

        place(50, 240);
        Game.screen.keyPressed(54);
        Game.frames(3);
        Game.screen.keyReleased(54);
        Game.frames(1);
        // After the release the player still moves 2 pixels a frame: 4 over these 2 frames.
        int x = player.x;
        Game.frames(2);
        assertEquals("slides on after the release", x + 4, player.x);

        // Falling through the save point does not save.
        place(57, 150);
        Game.frames(6);
        assertEquals(5, screen.state);

        place(39, 240);
        assertEquals(12, screen.state);
        assertEquals(12, screen.textIndex);
        Game.press(-5);
        // Stepping off to column 38 and back onto 39 must not reopen the text box.
        place(38, 240);
        place(39, 240);
        assertEquals("the hint shows once", 5, screen.state);

        place(4, 240);
        assertEquals(3, screen.textIndex);
        assertEquals(19, map.getTile((byte) 4, (byte) 10));
        Game.press(-5);
        // The sign text depends on the level: column 4 gave text 3 on level 1, while level 2 gives
        // 8 and 13.
        screen.level = 2;
        Game.call(screen, "loadStage", Integer.valueOf(2));
        place(5, 240);
        assertEquals(8, screen.textIndex);
        Game.press(-5);
        place(24, 240);
        assertEquals(13, screen.textIndex);
    }
}
