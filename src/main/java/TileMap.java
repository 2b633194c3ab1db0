/*
 * Holds a grid of tile codes and draws the part of it inside a view. Each code chooses a column of
 * one horizontal tile strip and, optionally, a 16 by 16 overlay from a second image. flags is
 * static, so all instances share four column,row pairs; matchesFlag compares against them and
 * triggerAction edits the tiles they point at. setMap must run before draw or any tile access.
 * draw also rewrites two animated codes in the map and uses up the charges that resetCharges sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private Image tileImage;
    private Image overlayImage;
    private Image backgroundImage;
    private int backgroundTiles;
    public byte[][] map;
    /**
     * Replaced by each new TileMap; setMap copies the first eight bytes of flagData into it.
     */
    public static byte[] flags;
    public byte tileWidth;
    public byte tileHeight;
    
    /**
     * For overlay index 0 to 6, the overlay image point shown at the cell's top-left plus 8 px in
     * x.
     */
    private static final byte[][] overlayOffsets = {{38, 32}, {22, 34}, {55, 33}, {72, 0}, {56, 0}, {38, -1}, {19, 0}};
    public boolean loaded;
    /**
     * Each drawn tile 27 uses one charge while any remain.
     */
    private byte specialCharges = 0;
    public static TileMap instance = null;

    public TileMap(Image tileset, Image overlay, byte width, byte height) {
        this.tileImage = tileset;
        flags = new byte[8];
        this.overlayImage = overlay;
        this.tileWidth = width;
        this.tileHeight = height;
        this.loaded = false;
    }

    public final void setMap(byte[][] tiles, byte[] flagData) {
        this.map = tiles;
        // flagData needs at least eight entries; the tiles array itself is kept, so setTile and
        // draw change the caller's array.
        for (int i = 0; i < flags.length; i++) flags[i] = flagData[i];
    }

    public static boolean matchesFlag(byte type, byte position, byte flagType) {
        // Pair flagType is flags[2*flagType] and flags[2*flagType+1]; triggerAction reads these
        // pairs as column and row.
        return type == flags[flagType * 2] && position == flags[flagType * 2 + 1];
    }

    public final void triggerAction(byte actionType) {
        // Action 0 toggles the tile at pair 0 between 24 and 0 unless it holds 10 to 12; action 2
        // sets the tile at pair 2 to 22.
        if (actionType == 0) {
            if (this.getTile(flags[0], flags[1]) >= 10 && this.getTile(flags[0], flags[1]) <= 12) return;

            if (this.getTile(flags[0], flags[1]) == 24)
                this.setTile(flags[0], flags[1], (byte) 0);
            else
                this.setTile(flags[0], flags[1], (byte) 24);
        } else if (actionType == 1) {
        } else if (actionType == 2) {
            this.setTile(flags[4], flags[5], (byte) 22);
        }
    }

    public final byte getColumns() {
        // Reads row 0's length and casts to byte, so a map with more than 127 columns wraps
        // negative.
        return (byte)map[0].length;
    }

    public final byte getRows() {
        return (byte)map.length;
    }

    public final short getPixelWidth() {
        return (short)(map[0].length * tileWidth);
    }

    public final short getPixelHeight() {
        return (short)(map.length * tileHeight);
    }

    public final byte getTile(byte column, byte row) {
        return map[row][column];
    }

    public final void setTile(byte column, byte row, byte value) {
        map[row][column] = value;
    }

    public final void clearTile(byte column, byte row) {
        setTile(column, row, (byte)19);
    }

    public final void resetCharges() {
        specialCharges = 4;
    }

    public final void setBackground(Image image, int width) {
        this.backgroundImage = image;
        // One copy more than fits: a width of 240 and a 100 px image give 3 copies.
        backgroundTiles = width / image.getWidth() + 1;
    }

    public final void draw(Graphics graphics, int x, int y, int offsetX, int offsetY, int width, int height) {
        if (tileImage == null || map == null) return;

        // With offsetX -50 and 24 px tiles drawing starts at column 2; the extra column covers a
        // partly shown tile at the edge.
        int startCol = -offsetX / tileWidth;
        int endCol = startCol + width / tileWidth + 1;
        int startRow = -offsetY / tileHeight;
        int endRow = startRow + height / tileHeight + 1;

        // Starts one tile back because each loop adds a tile before drawing: with offsetX -50 and
        // x 0, column 2 is drawn at 48 - 50 = -2.
        int startX = startCol * tileWidth + offsetX + x - tileWidth;
        int startY = startRow * tileHeight + offsetY + y - tileHeight;
        int currentX;
        int currentY = startY;
        int tileColumn = 0;

        if (backgroundImage != null) {
            // The background is tiled from x 0 under the whole view and does not scroll with the
            // offsets.
            graphics.setClip(0, 0, width, height);
            for (int i = 0; i < backgroundTiles; i++)
                graphics.drawImage(backgroundImage, i * backgroundImage.getWidth(), 0, 0);
        }

        for (int row = startRow; row < endRow; row++) {
            currentX = startX;
            currentY += tileHeight;

            for (int col = startCol; col < endCol; col++) {
                currentX += tileWidth;

                byte tileType;
                // Cells outside the map and cells holding code 0 are left empty.
                if (col >= 0 && col < map[0].length && row >= 0 && row < map.length && (tileType = map[row][col]) != 0) {
                    int flag = -1;
                    byte tileVal = tileType;

                    // While charges remain, tile 27 is drawn 4 px higher. Each such cell uses a
                    // charge, so later ones, in this or later draws, take the plain path as column
                    // 26 at normal height.
                    if (tileVal == 27 && specialCharges > 0) {
                        tileColumn = tileVal - 1;
                        graphics.setClip(currentX, currentY, tileWidth, tileHeight);
                        // Shifting the strip left by tileColumn tiles puts that column in the clipped
                        // cell; tile 5 at width 24 draws the strip 96 px left.
                        graphics.drawImage(tileImage, currentX - tileColumn * tileWidth, currentY - 4, Graphics.TOP | Graphics.LEFT);
                        --specialCharges;
                        continue;
                    } else {
                        // 1 to 30 have no overlay, 31 to 60 overlay 0 except columns 9 and 10, 61
                        // to 90 overlay 1, and 91 to 120 overlay 2; for example, 65 is column 4
                        // with overlay 1.
                        if (tileVal > 0 && tileVal <= 30) {
                            tileColumn = tileVal - 1;
                        } else if (tileVal > 30 && tileVal <= 60) {
                            tileColumn = tileVal - 31;
                            if (tileColumn != 9 && tileColumn != 10) {
                                flag = 0;
                            }
                        } else if (tileVal > 60 && tileVal <= 90) {
                            tileColumn = tileVal - 61;
                            flag = 1;
                        } else if (tileVal > 90 && tileVal <= 120) {
                            tileColumn = tileVal - 91;
                            flag = 2;
                        } else if (tileVal >= 121 && tileVal <= 127) {
                            // overlay only, no base tile
                            flag = tileVal - 121;
                            graphics.setClip(currentX + 8, currentY, 16, 16);
                            graphics.drawImage(overlayImage, currentX + 8 - overlayOffsets[flag][0], currentY - overlayOffsets[flag][1], Graphics.TOP | Graphics.LEFT);
                            continue;
                        } else if (tileVal >= -30 && tileVal <= -1) {
                            tileColumn = -tileVal - 1;
                            flag = 3;
                        } else if (tileVal >= -60 && tileVal <= -31) {
                            tileColumn = -(tileVal + 30) - 1;
                            flag = 4;
                        } else if (tileVal >= -90 && tileVal <= -61) {
                            tileColumn = -(tileVal + 60) - 1;
                            flag = 5;
                        } else if (tileVal >= -120 && tileVal <= -91) {
                            tileColumn = -(tileVal + 90) - 1;
                            flag = 6;
                        } else if (tileVal == -121) {
                            // Codes -121 and -122 swap on every draw, so the cell alternates
                            // between the strip areas at x 576, y 0 and x 589, y 10.
                            graphics.setClip(currentX + 6 + 1, currentY + 10 + 5, 14, 14);
                            graphics.drawImage(tileImage, currentX - 570 + 1, currentY + 10 + 5, Graphics.TOP | Graphics.LEFT);
                            map[row][col] = -122;
                            continue;
                        } else if (tileVal == -122) {
                            graphics.setClip(currentX + 6 + 1, currentY + 10 + 5, 14, 14);
                            graphics.drawImage(tileImage, currentX - 583 + 1, currentY + 5, Graphics.TOP | Graphics.LEFT);
                            map[row][col] = -121;
                            continue;
                        } else if (tileVal >= -128 && tileVal <= -123) {
                            // Codes -123 to -128 all show column 18 without an overlay.
                            tileColumn = 18;
                        }
                    }

                    // The clip leaves only this cell's column of the shifted strip visible, and
                    // the last clip set here stays in place after draw returns.
                    graphics.setClip(currentX, currentY, tileWidth, tileHeight);
                    graphics.drawImage(tileImage, currentX - tileColumn * tileWidth, currentY, Graphics.TOP | Graphics.LEFT);

                    if (flag > -1) {
                        // Overlay 0 shifts the image by (38, 32), so that point lands 8 px into
                        // the cell.
                        graphics.setClip(currentX + 8, currentY, 16, 16);
                        graphics.drawImage(overlayImage, currentX + 8 - overlayOffsets[flag][0], currentY - overlayOffsets[flag][1], Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }
}
