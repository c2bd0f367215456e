package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Quick race and the pause menu, played with the keys from the main menu. */
public class RaceTest {
    static GameScreen game;

    @BeforeClass
    public static void startQuickRace() {
        game = Phone.startToMainMenu();
        // The first item of the main menu is the quick race: track select, then the race loads.
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 19);
    }

    /** From the track select: the race loads, FIRE starts it, and the countdown runs to the race. */
    @Before
    public void raceFromTheTrackSelect() {
        if (game.screenId == 4) {
            Phone.press(Phone.FIRE);
            Phone.waitScreen(game, 19);
        }
        Phone.startRace(game);
    }

    static int top() {
        return Phone.top(game);
    }

    static void waitForScene(final int scene) {
        Phone.waitFor("race scene " + scene, () -> top() == 6 && game.currentScene == scene);
    }

    @Test
    public void quickRaceRunsToTheResults() {
        assertEquals(18, game.riderCount);
        int start = game.carPositions[0][1];
        int rival = game.carPositions[1][1];
        Phone.hold(Phone.UP, 2000);
        assertTrue("the player accelerates", game.carSpeeds[0] > 0);
        assertTrue("the player moves along the track", game.carPositions[0][1] > start);
        assertTrue("the rivals race too", game.carPositions[1][1] != rival);
        // A push from the pack may have put the player at the left edge: steering goes away from it.
        int side = game.carPositions[0][0];
        Phone.hold(side < 0 ? Phone.RIGHT : Phone.LEFT, 800);
        assertTrue("steering moves the player sideways", game.carPositions[0][0] != side);
        // The keypad code #1983 finishes the race: the results follow, then the standings.
        Phone.type("#1983");
        waitForScene(10);
        Phone.waitFor("the results to be left", () -> {
            Phone.press(Phone.FIRE);
            return top() != 6;
        });
        Phone.waitFor("the next race's track select", () -> {
            Phone.press(Phone.FIRE);
            return top() == 4 && game.screenId == 19;
        });
    }

    @Test
    public void theTimePanelShowsTheRaceClock() {
        Phone.hold(Phone.UP, 1500);
        Image screen = Image.createImage(game.screenWidth, game.screenHeight);
        int clock;
        synchronized (Phone.field(game, "frameLock")) {
            clock = game.actionCount;
            game.paint(screen.getGraphics());
        }
        assertTrue("the clock runs", clock > 1000);
        // The player's time panel is the last time that paint formats into digitBuf.
        char[] shown = (char[]) Phone.field(game, "digitBuf");
        assertEquals(new String(GameScreen.formatDecimal(clock, new char[8], false)), new String(shown));
    }

    @Test
    public void pauseMenuResumesRestartsAndQuits() {
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the left soft key pauses", 5, top());
        assertEquals(25, game.screenId);
        Phone.press(Phone.FIRE);
        assertEquals("the first item resumes the race", 6, top());
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("restart asks first", 27, game.screenId);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(6, top());
        assertTrue("the race starts again", game.currentScene < 9);
        // Until the start the pack's back marker stands where the last rival stands on the grid.
        Phone.waitFor("the countdown", () -> game.currentScene >= 3);
        assertEquals(game.carPositions[game.riderCount - 1][1], Phone.field(game, "lastRivalPosition"));
        // Quit asks first too, then leaves for the main menu.
        waitForScene(9);
        Phone.press(Phone.SOFT_LEFT);
        Phone.select(game, 9);
        Phone.press(Phone.FIRE);
        assertEquals("quit asks first", 26, game.screenId);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 4);
        assertEquals(4, top());
    }

    /** A race driven over the line, then the next one: it drives too, and its grid holds each rider once. */
    @Test
    public void theRaceAfterAFinishedOneDrivesWithEachRiderOnce() {
        Phone.drive(game, 150000, () -> game.currentScene != 9);
        assertEquals("the race is finished at the line", 10, game.currentScene);
        Phone.waitFor("the results to end", () -> top() != 6);
        Phone.waitFor("the next race's track select", () -> {
            Phone.press(Phone.FIRE);
            return top() == 4 && game.screenId == 19;
        });
        Phone.startRace(game);
        assertEachRiderOnce(game);
        Phone.hold(Phone.UP, 2000);
        assertTrue("the player accelerates in the next race", game.carSpeeds[0] > 32768);
    }

    /** The grid holds each rider once, the player's rider first. */
    static void assertEachRiderOnce(GameScreen game) {
        int[] grid = GameScreen.gridOrder;
        assertEquals(game.selectedRider, grid[0]);
        int[] sorted = grid.clone();
        java.util.Arrays.sort(sorted);
        for (int i = 0; i < 18; i++) {
            assertEquals("rider " + i + " on the grid once", i, sorted[i]);
        }
    }
}
