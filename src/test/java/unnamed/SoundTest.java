/*
 * Drives the game through the Phone helpers and checks that each sound switch changes both
 * game.active and the first byte of record 1 in record store "b". The options test then restarts
 * and expects the saved value to be in force again. Both tests begin from a fresh start and the
 * sound prompt, screen 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The start prompt, the options item and the pause-menu item switch music and effects;
 * the setting is saved in record "b" and is in force at the next start.
 */
public class SoundTest {
    /**
     * Replaced on each start or restart, so assertions always read the running instance.
     */
    GameScreen game;

    @Test
    public void optionsItemSwitchesSoundAndTheNextStartKeepsIt() throws Exception {
        game = Phone.start();
        Phone.waitScreen(game, 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 3);
        assertFalse(game.active);
        assertFalse(savedSound());
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 4);
        Phone.select(game, 4);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 5);
        assertEquals("the sound item comes first", 1, game.activeEntity.selectedTag());
        Phone.press(Phone.RIGHT);
        assertTrue(game.active);
        assertTrue(savedSound());
        assertEquals("the cursor stays on the item", 1, game.activeEntity.selectedTag());
        // Each press toggles rather than choosing a direction: the second LEFT turns sound back
        // on.
        Phone.press(Phone.LEFT);
        assertFalse(game.active);
        assertFalse(savedSound());
        Phone.press(Phone.LEFT);
        assertTrue(game.active);

        // The last toggle left sound on, so the restart must read that saved byte before the
        // prompt.
        game = Phone.restart();
        Phone.waitScreen(game, 1);
        assertTrue("the saved setting is in force at the next start", game.active);
        // The prompt offers the sound-on wording (string 15) rather than the sound-off one (14).
        assertTrue(new String(game.activeEntity.pages()[0][0]).startsWith("15"));
    }

    @Test
    public void pauseMenuItemSwitchesSound() throws Exception {
        game = Phone.start();
        Phone.waitScreen(game, 1);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 3);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 4);
        Phone.select(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 19);
        Phone.startRace(game);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 25);
        Phone.select(game, 6);
        Phone.press(Phone.LEFT);
        assertFalse(game.active);
        assertFalse(savedSound());
        assertEquals("the cursor stays on the item", 6, game.activeEntity.selectedTag());
        Phone.press(Phone.RIGHT);
        assertTrue(game.active);
        assertTrue(savedSound());
        assertEquals(5, Phone.top(game));
    }

    /**
     * Opens without creating, so this throws if nothing was ever saved. A nonzero first byte of
     * record 1 means on, and finally closes the store even when getRecord fails.
     */
    static boolean savedSound() throws Exception {
        RecordStore store = RecordStore.openRecordStore("b", false);
        try {
            return store.getRecord(1)[0] != 0;
        } finally {
            store.closeRecordStore();
        }
    }
}
