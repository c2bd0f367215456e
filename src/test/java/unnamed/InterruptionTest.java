package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Hiding the screen (another Displayable shown, or the phone pausing the MIDlet) stops
 * the game thread and showing it again resumes it; the interrupt prompt (stack top 10) returns to
 * where the player was, and a race is left in its pause menu.
 */
public class InterruptionTest {
    GameScreen game;

    @Test
    public void hidingTheTitleAsksToContinueAndPausingTheMenuResumesIt() throws Exception {
        game = Phone.start();
        Phone.waitScreen(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 3);
        Display.getDisplay(Phone.midlet()).setCurrent(new Form(""));
        waitPaused();
        assertEquals(10, Phone.top(game));
        assertEquals(2, game.screenId);
        Display.getDisplay(Phone.midlet()).setCurrent(game);
        waitRunning();
        assertEquals("the prompt waits for a key", 10, Phone.top(game));
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 3);
        assertEquals(4, Phone.top(game));

        // The phone pausing and resuming the MIDlet: the main menu asks nothing and keeps its cursor.
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 4);
        Phone.press(Phone.DOWN);
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        waitPaused();
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        waitRunning();
        assertEquals(4, Phone.top(game));
        assertEquals(4, game.screenId);
        assertEquals(1, game.activeEntity.getState()[2]);
    }

    @Test
    public void hidingARaceOpensThePauseMenu() {
        game = Phone.startToMainMenu();
        Phone.select(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 19);
        Phone.startRace(game);
        Display.getDisplay(Phone.midlet()).setCurrent(new Form(""));
        waitPaused();
        assertEquals(5, Phone.top(game));
        int time = game.actionCount;
        Display.getDisplay(Phone.midlet()).setCurrent(game);
        waitRunning();
        Phone.waitScreen(game, 25);
        assertEquals("the race waits in the pause menu", time, game.actionCount);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.top(game));
        Phone.sleep(300);
        assertTrue("the race goes on", game.actionCount > time);
    }

    /** The game thread waits (state 2) and draws no more frames. */
    void waitPaused() {
        Phone.waitFor("the game thread to wait", () -> game.state == 2);
        int frames = game.drawTicks;
        Phone.sleep(300);
        assertEquals("no frames while hidden", frames, game.drawTicks);
    }

    void waitRunning() {
        final int frames = game.drawTicks;
        Phone.waitFor("frames again", () -> game.state == 0 && game.drawTicks > frames + 2);
    }
}
