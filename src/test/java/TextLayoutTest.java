import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The text layout: tags, the \n and \p escapes, wrapping at the width by character and by word,
 * and every paragraph that a screen draws.
 */
public class TextLayoutTest {
    @Test
    public void wordsLayOutIntoTheParagraphsTheScreensDraw() throws Exception {
        Game.start();
        TextRenderer text = (TextRenderer) Game.get(Game.screen, "textRenderer");
        Font font = Font.getDefaultFont();
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setFont(font);
        int spacing = Game.screen.lineHeight + 3;
        int[] tags = {9, 3, 0, 6, 8, 7, 10, 1, 2};
        int[] paragraphs = {21, 2, 1, 1, 1, 1, 1, 1, 1};
        for (int t = 0; t < tags.length; t++) {
            text.loadText("/words.txt", tags[t], font, 3, 130, 320);
            for (int p = 1; p <= paragraphs[t]; p++) {
                TextRenderer.draw(g, p, 0, 0);
            }
        }

        // \n breaks lines inside a paragraph, \p starts the next one.
        text.loadText("/words.txt", 9, font, 3, 240, 320);
        assertEquals(3 * spacing, TextRenderer.getParagraphHeight(10));
        assertEquals(1 * spacing, TextRenderer.getParagraphHeight(1));
        assertEquals(2 * spacing, TextRenderer.getParagraphHeight(3));
        text.loadText("/words.txt", 0, font, 3, 240, 320);
        assertEquals(5 * spacing, TextRenderer.getParagraphHeight(1));
        assertTrue(new String(TextRenderer.getText()).startsWith("游戏简介\\n"));

        // A line that does not fit the width wraps onto the next.
        text.loadText("/words.txt", 9, font, 3, font.stringWidth("按任意键") + 1, 320);
        assertEquals(2 * spacing, TextRenderer.getParagraphHeight(1));

        // Word wrapping, as the title uses it: the line after an escape starts empty, so the last
        // paragraph fits a box of its own width.
        TextRenderer.setLayoutMode(1);
        text.loadText("/words.txt", 9, font, 3, font.stringWidth("来到了另一面"), 320);
        assertEquals(1 * spacing, TextRenderer.getParagraphHeight(21));
    }
}
