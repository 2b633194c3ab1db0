/*
 * Three single manipulations turn the image; combined flags or 90/270 rotations, valid on Nokia,
 * draw unturned.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API: DirectGraphics over a MIDP 2 Graphics, whose drawRegion
 * does the manipulations.
 */
public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == 8192) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (manipulation == 16384) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                } else if (manipulation == 180) {
                    transform = Sprite.TRANS_ROT180;
                }
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
