/*
 * Loads stages 1 to 7 by reflection and checks the player's footing, visible enemies in main and
 * alt pools, and the cells TileMap.flags names, then reads a missing placement file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The stage readers over every level's data: the maps' layout, the placements that fit the
 * pools, and the door, arrival and exit cells that the flags name.
 */
public class StageDataTest {
    /**
     * Tile values 1 to 7 count as solid; 0 is the empty value the flag checks expect.
     */
    private static boolean solid(TileMap map, int column, int row) {
        byte tile = map.getTile((byte) column, (byte) row);
        return tile >= 1 && tile <= 7;
    }

    /**
     * Pools are read by field name and each element must be a Hopper; only visible ones count.
     */
    private static int placed(String pool) throws Exception {
        Vector hoppers = (Vector) Game.get(Game.screen, pool);
        int count = 0;
        for (int i = 0; i < hoppers.size(); i++) {
            count += ((Hopper) hoppers.elementAt(i)).visible ? 1 : 0;
        }
        return count;
    }

    @Test
    public void everyLevelLoadsWithItsCellsInPlace() throws Exception {
        Game.start();
        Player2 player = Game.newGame();
        TileMap main = (TileMap) Game.get(Game.screen, "tileLayerMain");
        TileMap alt = (TileMap) Game.get(Game.screen, "tileLayerAlt");
        for (int level = 1; level <= 6; level++) {
            Game.call(Game.screen, "loadStage", Integer.valueOf(level));
            String at = "level " + level;
            // Cells are 24 pixels, so x/24 and (y+height)/24 name the cell under the feet, e.g. y
            // 216 and height 24 give row 10.
            assertTrue(at, solid(main, player.x / 24, (player.y + player.height) / 24));
            assertTrue(at, placed("poolType1") + placed("poolType2") + placed("poolType3") > 0);
            assertTrue(at, placed("poolType1Alt") + placed("poolType2Alt") + placed("poolType3Alt") > 0);
            // Flags hold column and row pairs: 0,1 must be tile 24 on the main layer, 6,7 an empty
            // alt cell over solid ground, and 4,5, when set, an empty main cell.
            byte[] flags = TileMap.flags;
            assertEquals(at, 24, main.getTile(flags[0], flags[1]));
            assertEquals(at, 0, alt.getTile(flags[6], flags[7]));
            assertTrue(at, solid(alt, flags[6], flags[7] + 1));
            if (flags[4] != -1) {
                assertEquals(at, 0, main.getTile(flags[4], flags[5]));
            }
        }
        // Level 1 places one enemy of each kind on its main layer.
        Game.call(Game.screen, "loadStage", Integer.valueOf(1));
        assertEquals(1, placed("poolType1"));
        assertEquals(1, placed("poolType2"));
        assertEquals(1, placed("poolType3"));

        // Stage 7 sets no flags, and its row 8 is solid across the first 11 columns.
        Game.call(Game.screen, "loadStage", Integer.valueOf(7));
        assertTrue(main.getColumns() >= 11);
        for (int c = 0; c < 11; c++) {
            assertTrue(solid(main, c, 8));
        }
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1}, TileMap.flags);

        // A missing placement file leaves every pool hidden and every flag unset.
        byte[] flags = new byte[8];
        Game.call(Game.screen, "loadSpriteData", "none", Game.get(Game.screen, "poolType1"),
                Game.get(Game.screen, "poolType2"), Game.get(Game.screen, "poolType3"), flags, player);
        assertEquals(0, placed("poolType1") + placed("poolType2") + placed("poolType3"));
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1}, flags);
        assertFalse(((Hopper) ((Vector) Game.get(Game.screen, "poolType1")).elementAt(0)).animating);
    }
}
