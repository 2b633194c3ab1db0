/*
 * Checks Player2's weapon rules on a bare player, with no game started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The weapon rules: the switch cycle over unlocked weapons, duplicates, and the health cost. */
public class WeaponRulesTest {
    private static Player2 player() {
        return new Player2(new Animation(), new Animation(), new Animation(), new Animation(), new Animation());
    }

    @Test
    public void switchCyclesOverUnlockedWeaponsOnly() {
        Player2 player = player();
        player.selectNextWeapon();
        assertEquals(0, player.selectedWeapon);
        // selectedWeapon is one more than the unlocked index: unlocked 1 and 3 give 2 and 4, and
        // the cycle wraps from 4 to 2.
        player.unlocked[1] = true;
        player.unlocked[3] = true;
        player.selectNextWeapon();
        assertEquals(2, player.selectedWeapon);
        player.selectNextWeapon();
        assertEquals(4, player.selectedWeapon);
        player.selectNextWeapon();
        assertEquals(2, player.selectedWeapon);
        // While a bomb is held, the selection does not change.
        player.holdingBomb = true;
        player.selectNextWeapon();
        assertEquals(2, player.selectedWeapon);
    }

    @Test
    public void duplicatePickupScoresAndNoHealthNoUse() {
        Player2 player = player();
        player.collectWeapon(3);
        assertEquals(0, player.score);
        // A second pickup of an owned weapon scores 2000; with health 0, useWeapon leaves flying
        // false.
        player.collectWeapon(3);
        assertEquals(2000, player.score);
        player.activeWeapon = 3;
        player.health = 0;
        player.useWeapon();
        assertFalse(player.flying);
    }
}
