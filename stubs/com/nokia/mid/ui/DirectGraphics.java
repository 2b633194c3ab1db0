package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API: drawing with an image manipulation (8192 mirrors left to
 * right, 16384 mirrors top to bottom, 180 turns half round).
 */
public interface DirectGraphics {
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
