/*
 * Builds a 6 by 4 map of 24 px tiles and checks three things. Collision.traceTileHit fills a
 * three-byte info array with a column, a row and a tile when a box's move meets a map edge or a
 * ground tile. Collision.intersects is checked on 6 by 24 boxes, and TileMap's triggers flip tiles
 * in place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tile traces and box overlaps that movement rests on, and the tile map's triggers. */
public class CollisionTest {
    private static TileMap map() {
        TileMap map = new TileMap(null, null, (byte) 24, (byte) 24);
        byte[][] tiles = new byte[4][6];
        // Row 3 is the floor: 1, 1, a gap, 7, 8, 1. getTile takes the column first, so tiles[2][4]
        // is read back as getTile(4, 2).
        tiles[3] = new byte[] {1, 1, 0, 7, 8, 1};
        tiles[2][4] = 24;
        tiles[1][4] = 10;
        // As the last test shows, trigger 0 acts on column 4 row 2 and trigger 2 on column 2 row
        // 1.
        map.setMap(tiles, new byte[] {4, 2, -1, -1, 2, 1, -1, -1});
        return map;
    }

    private static Sprite box(int x, int y) {
        Sprite s = new Sprite((byte) 6, (byte) 24);
        s.x = (short) x;
        s.y = (short) y;
        return s;
    }

    @Test
    public void tracesReportEdgesAndGroundTiles() {
        TileMap map = map();
        byte[] info = new byte[3];
        // Moving to x -3 leaves the map on the left and reports column -1, row 0, tile -1. The
        // last two arguments bound the ground tiles: tile 7 counts and tile 8 does not.
        assertTrue(Collision.traceTileHit(box(10, 20), map, -3, 20, 1, 7, info));
        assertArrayEquals(new byte[] {-1, 0, -1}, info);
        assertTrue(Collision.traceTileHit(box(30, 10), map, 30, -2, 1, 7, info));
        assertArrayEquals(new byte[] {1, -1, -2}, info);
        // x 142 lies past column 5, so the reported column is 6, one beyond the last.
        assertTrue(Collision.traceTileHit(box(140, 10), map, 142, 10, 1, 7, info));
        assertArrayEquals(new byte[] {6, 0, -1}, info);
        // Falling onto row 3: the first ground tile met, left to right, is reported.
        assertTrue(Collision.traceTileHit(box(20, 48), map, 20, 52, 1, 7, info));
        assertArrayEquals(new byte[] {0, 3, 1}, info);
        // The 6 px box at x 70 spans columns 2 and 3. Column 2 is the gap, so tile 7 in column 3
        // is the one reported.
        assertTrue(Collision.traceTileHit(box(70, 48), map, 70, 52, 1, 7, info));
        assertArrayEquals(new byte[] {3, 3, 7}, info);
        // Tile 8 lies outside the ground range, and the gap at column 2 holds nothing.
        info = new byte[] {9, 9, 9};
        assertFalse(Collision.traceTileHit(box(100, 48), map, 100, 52, 1, 7, info));
        assertFalse(Collision.traceTileHit(box(50, 48), map, 50, 52, 1, 7, info));
        // A miss returns false and leaves info as it was.
        assertArrayEquals(new byte[] {9, 9, 9}, info);
    }

    @Test
    public void boxesThatOnlyTouchDoNotIntersect() {
        // An offset of 5 and 23 still overlaps, while an edge exactly at 6 or at 24 only touches.
        assertTrue(Collision.intersects(box(0, 0), box(5, 23)));
        assertFalse(Collision.intersects(box(0, 0), box(6, 0)));
        assertFalse(Collision.intersects(box(0, 0), box(0, 24)));
    }

    @Test
    public void doorTogglesUnlessWaterFillsItAndTheExitOpensAtW() {
        TileMap map = map();
        assertTrue(TileMap.matchesFlag((byte) 4, (byte) 2, (byte) 0));
        map.triggerAction((byte) 0);
        assertEquals(0, map.getTile((byte) 4, (byte) 2));
        map.triggerAction((byte) 0);
        assertEquals(24, map.getTile((byte) 4, (byte) 2));
        // setMap gets the same tile array, so the door's toggled state carries over. The new first
        // trigger points at column 4 row 1, whose tile 10 stays unchanged.
        map.setMap(map.map, new byte[] {4, 1, -1, -1, 2, 1, -1, -1});
        map.triggerAction((byte) 0);
        assertEquals(10, map.getTile((byte) 4, (byte) 1));
        map.triggerAction((byte) 2);
        assertEquals(22, map.getTile((byte) 2, (byte) 1));
    }
}
