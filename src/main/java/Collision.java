/*
 * ============================================================================
 * 
 * CLASS Collision.java
 * 
 * ----------------------------------------------------------------------------
 * 
 * This class contains methods that computes collisions.
 * 
 * ============================================================================
 */
public final class Collision
{

    // --- METHODS ---
    // --------------------------------------------------------------------
    // traceTileHit()
    // --------------------------------------------------------------------
    public static boolean traceTileHit (Sprite sprite, TileMap tmap, int nextX, int nextY, int groundMin, int groundMax, byte[] pixelInfo)
    { // 1
        // Calculate a rectangle of area where the sprite
        // is going to collide with the tile map
        int minX = Math.min(sprite.x, nextX);
        int minY = Math.min(sprite.y, nextY);
        int maxX = Math.max(sprite.x, nextX);
        int maxY = Math.max(sprite.y, nextY);

        // Alternatively, obtain the pixel coordinate of (tile x)
        // that is under the collision area of the sprite
        byte tileX1 = (byte) (minX / tmap.tileWidth);
        byte tileY1 = (byte) (minY / tmap.tileHeight);

        // The far tiles use the far edge, x + width - 1. E.g. x moving from 10 to 30, width 14 and
        // tiles 16 wide gives columns 0 to 2. Indices are held in bytes, so they only fit maps of
        // up to 128 columns and rows.
        byte tileX2 = (byte) ((maxX + sprite.width - 1) / tmap.tileWidth);
        byte tileY2 = (byte) ((maxY + sprite.height - 1) / tmap.tileHeight);

        // Check whether the sprite is exceeding the bounds of the
        // scrolling map
        if (minX < 0)
        { // 2
            // Division truncates toward zero, so a negative minX would give tile 0; this check
            // catches it first. When x and y are both negative, the left edge is reported.
            // pixelInfo needs at least three entries: column, row, then a tile id or a negative
            // code.
            pixelInfo[0] = -1;
            pixelInfo[1] = tileY1;
            pixelInfo[2] = -1;
            return true;
        }
        else
        if (minY < 0)
        { // 2
            pixelInfo[0] = tileX1;
            pixelInfo[1] = -1;
            // -2 marks leaving above the top of the map; -1 marks any other edge.
            pixelInfo[2] = -2;
            return true;
        } // 2

        // Loop through the specific range of tile
        // id values in the tilemap
        for (byte i = tileY1; i <= tileY2; i++)
        { // 2
            for (byte j = tileX1; j <= tileX2; j++)
            { // 3
                // The right and bottom edges are caught cell by cell. Rows are scanned top to
                // bottom and left to right, and the first hit in that order is reported.
                if (j < 0 || j >= tmap.getColumns() || i < 0 || i >= tmap.getRows())
                { // 4
                    pixelInfo[0] = j;
                    pixelInfo[1] = i;
                    pixelInfo[2] = -1;
                    return true;
                } // 4

                // Ground tiles are the inclusive id range groundMin to groundMax.
                if (tmap.getTile(j, i) >= groundMin && tmap.getTile(j, i) <= groundMax)
                { // 4
                    // !Obtain information from the scrolling map
                    // !regarding the collision between the sprite
                    // !and the tile map
                    pixelInfo[0] = j;
                    pixelInfo[1] = i;
                    pixelInfo[2] = tmap.getTile(j, i);
                    return true;
                } // 4
            } // 3
        } // 2

        // No ground tile was found in the swept area; pixelInfo is left unchanged.
        return false;
    } // 1

    // --------------------------------------------------------------------
    // intersects()
    // --------------------------------------------------------------------
    public static boolean intersects (Sprite sprite1, Sprite sprite2)
    {
        short x1 = sprite1.x;
        short y1 = sprite1.y;
        short x2 = sprite2.x;
        short y2 = sprite2.y;

        // Strict comparisons mean sprites that only touch do not intersect. E.g. x1 = 0 with width
        // 14 and x2 = 14 gives no hit.
        if ((x1 < x2 + sprite2.width) && (x2 < x1 + sprite1.width) && (y1 < y2 + sprite2.height) && (y2 < y1 + sprite1.height))
        {
            return true;
        }

        return false;
    } // end intersects()
    
} // end class Collision
