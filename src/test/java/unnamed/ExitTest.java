/*
 * Runs the exit confirm twice. Declining returns to the main menu with the game thread alive and
 * no progress record, and accepting ends the thread and the MIDlet. Both record stores are then
 * read back with DataInputStream in write order and matched against the game's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit confirm saves the settings (record "b") and the progress (record "a") and ends the MIDlet. */
public class ExitTest {
    GameScreen game;

    @Test
    public void exitConfirmSavesAndEndsTheMidlet() throws Exception {
        game = Phone.start();
        Phone.waitScreen(game, 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 3);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 4);
        Phone.select(game, 10);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 12);
        // Soft right answers no to the exit confirm.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);
        assertTrue("no keeps the game running", thread().isAlive());
        assertNull("nothing saved the progress yet", record("a"));

        Phone.select(game, 10);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 12);
        MIDlet midlet = Phone.midlet();
        // Yes ends the MIDlet, so the key is never released.
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        // The stores are read only after the game thread has ended and the emulator no longer
        // holds a context for the MIDlet.
        Phone.waitFor("the game thread to end", () -> !thread().isAlive());
        Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);

        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(record("b")));
        // Record b starts with a flag that must read false, then the language index, autoPit and
        // cmdActive.
        assertFalse(settings.readBoolean());
        assertEquals(game.languageIndex, settings.readInt());
        assertEquals(game.autoPit, settings.readBoolean());
        assertEquals(game.cmdActive, settings.readBoolean());
        DataInputStream progress = new DataInputStream(new ByteArrayInputStream(record("a")));
        assertEquals(new String(game.flavorText), progress.readUTF());
        progress.readUTF();
        progress.readInt();
        progress.readUTF();
        progress.readUTF();
        assertEquals(game.currentIndex, progress.readInt());
        assertEquals(game.bestTime, progress.readInt());
        // The rest of the record (as load step 30 reads it) ends with the elapsed time.
        progress.skip(18 * 2 + 11 * 4 + 18 * 8 + 4 + game.boardTiles.length * 2 + 4 + 18 * 4 + 18 * 4 + 1 + 18 * 16);
        assertEquals(GameScreen.qualifyingTime, progress.readInt());
        // read() returns -1 at end of stream, so no byte follows the time.
        assertEquals(-1, progress.read());
    }

    Thread thread() {
        try {
            // Reflection failures become an AssertionError, which fails the test without checked
            // exceptions.
            Field field = GameScreen.class.getDeclaredField("gameThread");
            field.setAccessible(true);
            return (Thread) field.get(game);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] record(String name) throws Exception {
        RecordStore store;
        try {
            // Without create, opening a store that does not exist throws; that is reported as
            // null, meaning nothing was saved.
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return null;
        }
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
}
