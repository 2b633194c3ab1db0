/*
 * Walks through levels 1 to 6 using the tiles found in row 10. Where the main layer has no tile
 * 22, the player enters door tile 24, steps on tile 26 on the other layer and walks back through
 * that layer's tile 24. Tile 22 then leads on to the next level, until level 7 shows the boss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each exit leads to the next level, where a level without an open exit opens it by the
 * tile 26 on its other layer; level 7 holds the boss.
 */
public class LevelExitTest {
    private static Player2 player;

    /**
     * Scans row 10, the row of y 240, from the left and returns the first column holding the tile,
     * or -1 if none does.
     */
    private static int columnOf(String layer, int tile) throws Exception {
        TileMap map = (TileMap) Game.get(Game.screen, layer);
        for (int c = 0; c < map.getColumns(); c++) {
            if (map.getTile((byte) c, (byte) 10) == tile) {
                return c;
            }
        }
        return -1;
    }

    private static void walkInto(int column, int state) throws Exception {
        // Starting 9 px into the column before the target lets the right key reach it within the
        // 20 frames walkRightUntil allows.
        player.x = (short) ((column - 1) * 24 + 9);
        player.y = 240;
        Game.walkRightUntil(state);
    }

    @Test
    public void exitsLeadThroughAllLevelsToTheBoss() throws Exception {
        Game.start();
        player = Game.newGame();
        for (int level = 1; level < 7; level++) {
            assertEquals(level, Game.screen.level);
            // A result of -1 means this level's exit is still closed.
            if (columnOf("tileLayerMain", 22) < 0) {
                walkInto(columnOf("tileLayerMain", 24), 12);
                Game.press(-5);
                assertEquals(6, Game.screen.state);
                player.x = (short) (columnOf("tileLayerAlt", 26) * 24 + 9);
                Game.frames(1);
                // Text 18 marks the switch. After it, the main layer's row 10 holds tile 22, which
                // the exit walk below needs.
                assertEquals(18, Game.screen.textIndex);
                Game.press(-5);
                walkInto(columnOf("tileLayerAlt", 24), 5);
            }
            walkInto(columnOf("tileLayerMain", 22), 4);
            // State 4 follows the exit, and waiting for state 5 lets the next level load before
            // its layers are read.
            Game.until(5, 40);
        }
        assertEquals(7, Game.screen.level);
        TileMap arena = (TileMap) Game.get(Game.screen, "tileLayerMain");
        assertTrue(arena.getColumns() >= 11);
        BossSprite boss = (BossSprite) Game.get(Game.screen, "boss");
        assertTrue(boss.visible && boss.animating);
        assertEquals(15, boss.life);
    }
}
