import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The .sfb animation reader: its little-endian layout, the anchor, and a failed read; and how a
 * frame's flip and its piece's own flip combine when drawn.
 */
public class SfbReaderTest {
    private static void le(ByteArrayOutputStream out, int... shorts) {
        for (int v : shorts) {
            out.write(v & 255);
            out.write((v >> 8) & 255);
        }
    }

    private static int hash(String name) {
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = h * 33 + name.charAt(i);
        }
        return h;
    }

    private static void write(String name, int imageHash) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[9]);
        le(out, 40, 60, 0, 0, 1);
        out.write(3);
        le(out, imageHash, imageHash >> 16);
        le(out, 1, 1, 2, 200, 48);
        le(out, 1, 1, 56, 48);
        out.write(0);
        out.write(3);
        le(out, 0, 6, 4, 5, 1);
        le(out, 2, 7);
        le(out, 50, 90, 1, 5, 0, 30, 40, 1, 0, 0);
        save(name, out);
    }

    private static void save(String name, ByteArrayOutputStream out) throws Exception {
        File dir = new File(SfbReaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream file = new FileOutputStream(new File(dir, name + ".sfb"));
        file.write(out.toByteArray());
        file.close();
    }

    private static Animation load(String name) throws Exception {
        return (Animation) Game.call(GameScreen.class, "loadSprite", name);
    }

    @Test
    public void readsTheLayoutAndSubtractsTheAnchor() throws Exception {
        Game.start();
        Game.newGame();
        write("anchored", hash("BOSS"));
        Animation animation = load("anchored");
        short[][] frames = (short[][]) Game.get(animation, "frames");
        assertArrayEquals(new short[] {10, 30, 1, 1, 0, -10, -20, 1, 0, 0}, frames[0]);
        assertArrayEquals(new short[] {2, 3}, ((short[][]) Game.get(animation, "sequences"))[0]);
        // Rectangle values keep their low 8 bits; the piece resolves its image by the name hash.
        assertArrayEquals(new byte[] {1, 2, -56, 48}, ((byte[][]) Game.get(animation, "partOffsets"))[0]);
        assertArrayEquals(new byte[] {0, 13, 0, 2, 4, 5}, ((byte[][]) Game.get(animation, "partTable"))[0]);

        // An image hash that names no sprite image, or a missing file, gives an empty animation.
        write("unknown", hash("nothing"));
        assertNull(Game.get(load("unknown"), "frames"));
        assertNull(Game.get(load("missing"), "frames"));

        // The game's own files hold the 18 sequences that its callers play.
        short[][] sequences = (short[][]) Game.get(load("boss"), "sequences");
        assertEquals(18, sequences.length);
        assertEquals(2, sequences[17][0]);

        // A frame mirrored left to right over a piece turned top to bottom draws the piece with
        // both flips: the image's bottom-right pixel lands top left.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[9]);
        le(out, 0, 0, 0, 0, 1);
        out.write(3);
        le(out, hash("BOSS"), hash("BOSS") >> 16);
        le(out, 1, 0, 0, 2, 2);
        le(out, 1, 1, 2, 2);
        out.write(0);
        out.write(3);
        le(out, 0, 2, 0, 0, 1);
        le(out, 1, 0, 0, 0, 0, 1, 0);
        save("flipped", out);
        GameScreen.spriteImages[((byte[][]) Game.get(animation, "partTable"))[0][1]] = Image.createRGBImage(
                new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF}, 2, 2, false);
        Image canvas = Image.createImage(20, 20);
        load("flipped").draw(10, 10, canvas.getGraphics());
        int[] pixels = new int[4];
        canvas.getRGB(pixels, 0, 2, 10, 10, 2, 2);
        assertEquals(0xFFFFFF, pixels[0] & 0xFFFFFF);
        assertEquals(0xFF0000, pixels[3] & 0xFFFFFF);
    }
}
