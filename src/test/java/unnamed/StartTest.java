package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

/** Logo, loading, the sound prompt, the title and the main menu; the title's timeout (3 -> main menu, or a quick race in demo mode). */
public class StartTest {
    GameScreen game;

    @Test
    public void logoLoadingSoundPromptAndTitleTimeOutToTheMainMenu() {
        game = Phone.start();
        waitTop(1);
        long logo = System.currentTimeMillis();
        waitTop(2);
        assertTrue("the logo stays about 3 s", System.currentTimeMillis() - logo > 2500);
        // Loading ends in the sound prompt, with the texts and settings loaded.
        Phone.waitScreen(game, 1);
        assertEquals(4, Phone.top(game));
        assertTrue(game.loaded);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 3);
        assertTrue("yes switches the sound on", game.active);
        // Fire leaves the title at once (as every other test does); left alone it waits 10 s.
        long title = System.currentTimeMillis();
        Phone.waitScreen(game, 4);
        assertTrue("the title waits 10 s", System.currentTimeMillis() - title > 9000);
        assertEquals(4, Phone.top(game));
        // Quick race, new career, records, options, info, exit.
        assertArrayEquals(new int[] {1, 2, 6, 4, 8, 10}, (int[]) game.activeEntity.slots[2]);
    }

    @Test
    public void inDemoModeTheTitleTimesOutToAOneLapQuickRace() throws Exception {
        File jad = File.createTempFile("demo", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Motorcycle Racing\nMIDlet-Version: 1.0\nMIDlet-Vendor: unnamed\n"
                + "MIDlet-1: Motorcycle Racing,,unnamed.AppHolder\nUNITYDEMOMODE: 1\n");
        out.close();
        game = Phone.start(jad.getPath());
        Phone.waitScreen(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 3);
        waitTop(7);
        assertEquals(1, game.gameMode);
        assertEquals(1, game.maxLaps);
        assertFalse("not a career race", game.championshipMode);
    }

    void waitTop(final int top) {
        Phone.waitFor("stack top " + top, () -> Phone.top(game) == top);
    }
}
