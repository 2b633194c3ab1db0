/*
 * Opens the help menu from the main menu and visits its four pages, then the main menu's two
 * scrolling pages. Each page's title is checked, along with its scroll of one pixel per frame and
 * the state the 2 key returns to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The help menu and its four pages, and the two scrolling pages of the main menu. */
public class HelpTest {
    /**
     * scrollY is static, so reflection reads it with no instance.
     */
    private static int scroll() throws Exception {
        Field f = TextRenderer.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** Opens a page, checks its text and that it scrolls, then any key leaves it. */
    private static void page(int state, String title, int back) throws Exception {
        Game.press(-5);
        assertEquals(state, Game.screen.state);
        assertTrue(new String(TextRenderer.getText()).startsWith(title));
        Game.frames(2);
        int before = scroll();
        Game.frames(5);
        // Five frames must move the text by exactly five.
        assertEquals(before + 5, scroll());
        Game.press(50);
        assertEquals(back, Game.screen.state);
    }

    @Test
    public void helpPagesAndScrollingPagesOpenAndReturn() throws Exception {
        Game.start();
        Game.toMenu();
        for (int i = 0; i < 3; i++) {
            Game.press(-4);
        }
        Game.press(-5);
        assertEquals(7, Game.screen.state);
        String[] titles = {"游戏简介", "操作说明", "道具说明", "其他说明"};
        int[] states = {13, 14, 15, 19};
        // Page k takes k presses of 8, so the help cursor has to be back on its first item after
        // each page.
        for (int k = 0; k < 4; k++) {
            for (int i = 0; i < k; i++) {
                Game.press(56);
            }
            page(states[k], titles[k], 7);
        }
        // This press moves the help cursor to item 4, and confirming that item returns to the main
        // menu.
        Game.press(50);
        assertEquals(4, Game.get(Game.screen, "subCursor"));
        Game.press(-5);
        assertEquals(2, Game.screen.state);

        // Each -4 moves the main menu cursor on by one item, first to the page in state 8 and then
        // to the one in state 9.
        Game.press(-4);
        page(8, "关于", 2);
        Game.press(-4);
        page(9, "故事", 2);
    }
}
