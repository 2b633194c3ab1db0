import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A weapon pickup and its text box, the switch through the change effect, and each
 * weapon's use: the bomb on tile 7, the flame on tile 21, flight, and the ice blast on tile 9.
 */
public class WeaponsTest {
    private static Player2 player;
    private static TileMap map;

    private static void standAt(int x) throws Exception {
        player.x = (short) x;
        player.y = 240;
        player.health = 5;
        Game.frames(1);
    }

    @Test
    public void weaponsArePickedSwitchedAndUsed() throws Exception {
        Game.start();
        player = Game.newGame();
        map = (TileMap) Game.get(Game.screen, "tileLayerMain");
        standAt(14 * 24 + 9);
        assertEquals(12, Game.screen.state);
        assertEquals(14, Game.screen.textIndex);
        assertTrue(player.unlocked[0]);
        Game.press(-5);
        assertEquals(5, Game.screen.state);

        Game.press(57);
        assertTrue(player.effect.visible);
        Game.frames(8);
        assertEquals(1, player.activeWeapon);
        assertSame(player.slot1Sprite, player.animation);

        // The bomb is carried behind the player, thrown ahead, and blows up the wall of tile 7.
        standAt(16 * 24 + 2);
        Game.press(55);
        assertTrue(player.holdingBomb);
        Game.frames(3);
        assertEquals(player.x - player.bomb.width, player.bomb.x);
        Game.press(55);
        assertFalse(player.holdingBomb);
        Game.frames(15);
        assertEquals(0, map.getTile((byte) 17, (byte) 9));
        assertEquals(0, map.getTile((byte) 17, (byte) 10));

        // A bomb carried until its timer runs out blows up and leaves the player free to walk.
        standAt(8 * 24);
        Game.press(55);
        Game.frames(30);
        assertFalse(player.bomb.animating);
        assertFalse(player.holdingBomb);
        int x = player.x;
        Game.screen.keyPressed(54);
        Game.frames(2);
        Game.screen.keyReleased(54);
        Game.frames(1);
        assertTrue(player.x > x);

        // A bomb that lies at the bottom of a pit blows up at the map's lower edge.
        standAt(64 * 24);
        Game.press(55);
        Game.press(55);
        player.bomb.x = 67 * 24 + 5;
        player.bomb.y = 280;
        player.bomb.velocityX = 0;
        Game.frames(40);
        assertEquals(14 * 24 - player.bomb.height, player.bomb.y);
        assertFalse(player.bomb.animating);

        // The flame on tile 21 lights the fire above it and opens the exit.
        Game.switchTo(player, 2);
        standAt(39 * 24 - 7);
        Game.press(55);
        Game.frames(10);
        assertTrue(map.getTile((byte) 39, (byte) 9) <= -121);
        assertEquals(22, map.getTile((byte) 76, (byte) 10));
        map.setTile((byte) 76, (byte) 10, (byte) 0);

        // Flight: up and down with 2 and 8, no gravity, one health point every 30 frames.
        Game.switchTo(player, 3);
        standAt(30 * 24);
        Game.press(55);
        assertTrue(player.flying);
        assertEquals(4, player.health);
        Game.screen.keyPressed(-1);
        Game.frames(6);
        Game.screen.keyReleased(-1);
        Game.frames(2);
        int y = player.y;
        assertTrue("rose to " + y, y <= 240 - 16);
        Game.frames(5);
        assertEquals(y, player.y);
        Game.screen.keyPressed(-2);
        Game.frames(3);
        Game.screen.keyReleased(-2);
        Game.frames(1);
        assertTrue(player.y > y);
        int health = player.health;
        for (int i = 0; i < 30 && player.health >= health; i++) {
            Game.frames(1);
        }
        assertTrue(player.health < health);
        Game.press(55);
        assertFalse(player.flying);

        // The ice blast on tile 9 opens the exit.
        Game.switchTo(player, 4);
        standAt(41 * 24 - 8);
        Game.press(55);
        Game.frames(6);
        assertEquals(22, map.getTile((byte) 76, (byte) 10));
    }
}
