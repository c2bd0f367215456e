package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The options screen's second item (field autoPit; the race HUD shows km/h when it is on
 * and mph when off) is switched with left/right, saved in record "b" and restored at the next
 * start.
 */
public class OptionsTest {
    GameScreen game;

    @Test
    public void secondOptionIsSavedAndRestoredAtTheNextStart() throws Exception {
        game = Phone.startToMainMenu();
        Phone.select(game, 4);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 5);
        assertArrayEquals(new int[] {1, 4}, (int[]) game.activeEntity.slots[2]);
        assertTrue("on by default", game.autoPit);
        Phone.select(game, 4);
        Phone.press(Phone.RIGHT);
        assertFalse(game.autoPit);
        assertEquals("the cursor stays on the item", 4, game.activeEntity.selectedTag());
        // Record "b": sound, language, this option, hints.
        byte[] saved = record("b");
        assertEquals(7, saved.length);
        assertEquals(0, saved[5]);
        assertEquals(1, saved[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);

        game = Phone.restart();
        Phone.waitScreen(game, 1);
        assertFalse("restored at the next start", game.autoPit);
        assertTrue("the sound setting is restored with it", game.active);
    }

    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
}
