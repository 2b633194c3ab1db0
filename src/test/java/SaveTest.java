/*
 * Collects the pickup at column 5, jumps at column 57 to save and checks the pm store. Later
 * progress is then dropped through the in-game menu, and Continue must restore the level,
 * position, experience, tries and map. Finally a proxy record store manager makes every store open
 * fail, and the save and Continue run again.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import org.junit.Test;

/** The save point saves; Continue restores the level, the player and the maps. */
public class SaveTest {
    @Test
    public void savePointSavesAndContinueRestores() throws Exception {
        Game.start();
        Game.toMenu();
        // Without a save, Continue does nothing.
        Game.press(-4);
        Game.press(-5);
        assertEquals(2, Game.screen.state);
        Game.press(-3);
        Game.press(-5);
        Game.until(5, 60);
        Player2 player = Game.player();
        TileMap main = (TileMap) Game.get(Game.screen, "tileLayerMain");
        player.x = 5 * 24 + 9;
        Game.frames(1);
        assertEquals(1, player.experience);

        player.x = 57 * 24 + 9;
        // The jump at column 57 reaches the save point. State 24 follows, then play resumes in
        // state 5.
        Game.press(-1);
        Game.until(24, 10);
        Game.until(5, 10);
        RecordStore store = RecordStore.openRecordStore("pm", false);
        // Record 1 holds 18 bytes of progress, starting with the level. Record 2 holds the main
        // map, one byte per tile plus two.
        assertEquals(3, store.getNumRecords());
        byte[] progress = store.getRecord(1);
        assertEquals(18, progress.length);
        assertEquals(1, progress[0]);
        assertEquals(main.getRows() * main.getColumns() + 2, store.getRecord(2).length);
        store.closeRecordStore();
        int savedY = player.y;

        // Progress after the save is lost by going back to the main menu.
        player.x = 6 * 24 + 9;
        player.y = 240;
        Game.frames(1);
        assertEquals(2, player.experience);
        // Tries raised to 7 after the save must come back as 3.
        player.tries = 7;
        Game.press(35);
        assertEquals(16, Game.screen.state);
        // Two presses of 8 move the in-game menu cursor to the item that leads to the main menu.
        Game.press(56);
        Game.press(56);
        Game.press(-5);
        assertEquals(2, Game.screen.state);

        Game.press(-4);
        Game.press(-5);
        Game.until(23, 10);
        Game.until(5, 40);
        main = (TileMap) Game.get(Game.screen, "tileLayerMain");
        assertEquals(1, Game.screen.level);
        assertEquals(1, player.experience);
        assertEquals(3, player.tries);
        assertEquals(57 * 24 + 9, player.x);
        assertEquals(savedY, player.y);
        // Column 5's pickup was taken before the save and stays gone. Column 6's was taken after,
        // so it is back as tile 121.
        assertEquals(0, main.getTile((byte) 5, (byte) 10));
        assertEquals(121, main.getTile((byte) 6, (byte) 10));

        // With a full storage the store cannot be opened: saving and Continue fail without a crash.
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        // Every openRecordStore throws RecordStoreFullException, and all other calls go to the
        // real manager.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore")) {
                        throw new RecordStoreFullException();
                    }
                    return method.invoke(stores, args);
                }));
        // The save point is reached again while no store can be opened, and play must still come
        // back to state 5.
        Game.press(-1);
        Game.until(24, 10);
        Game.until(5, 10);
        Game.press(35);
        Game.press(56);
        Game.press(56);
        Game.press(-5);
        // Back in the main menu, -5 is pressed again, and play must reach state 5 within 60 frames
        // while the store still fails to open.
        Game.press(-5);
        Game.until(5, 60);
    }
}
