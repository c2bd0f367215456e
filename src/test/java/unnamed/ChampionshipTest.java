package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** A career round: qualifying sets the grid, the race gives points to all 18 riders, the next round follows. */
public class ChampionshipTest {
    GameScreen game = Phone.startToMainMenu();

    Object field(String name) {
        return Phone.field(game, name);
    }

    void waitForScreen(int screen) {
        Phone.waitScreen(game, screen);
    }

    void raceToTheResults() {
        Phone.startRace(game);
        Phone.type("#1983");
        Phone.waitFor("the results", () -> game.currentScene == 10);
    }

    @Test
    public void leavingQualifyingFromThePauseMenu() {
        Phone.select(game, 2);
        Phone.press(Phone.FIRE);
        waitForScreen(17);
        Phone.press(Phone.FIRE);
        waitForScreen(18);
        Phone.press(Phone.FIRE);
        waitForScreen(20);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        raceToTheResults();
        // #1983 sets the best lap 1 s under the pole time; the session is left with the pause menu's
        // item 11 (string 157).
        Phone.press(Phone.SOFT_LEFT);
        waitForScreen(25);
        Phone.select(game, 11);
        Phone.press(Phone.FIRE);
        waitForScreen(20);
        assertEquals("the pause and race entries are gone", 0, field("stackTop"));
        assertEquals("the qualifying time is kept", GameScreen.bestTimes[0] - 1000, GameScreen.qualifyingTime);
        // A second session: its clock starts at zero, and the first session's time stands as the
        // best lap to beat.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.startRace(game);
        assertTrue("the clock starts at zero", game.actionCount < 5000);
        assertEquals(GameScreen.qualifyingTime, game.bestLap);
    }

    @Test
    public void qualifyingThenRaceThenTheNextRound() throws Exception {
        // New career, rider select, career hub, this round's track.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForScreen(17);
        Phone.press(Phone.FIRE);
        waitForScreen(18);
        Phone.press(Phone.FIRE);
        waitForScreen(20);
        assertTrue(game.championshipMode);
        assertEquals("no qualifying grid yet", -1, field("gridSize"));

        // Qualifying is the item under the race: a timed session, game mode 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        raceToTheResults();
        assertEquals(2, game.gameMode);
        // The round screen again.
        Phone.pressFireUntil(game, 20);
        assertEquals("qualifying set the grid of this round's track", game.selectedTrack, field("gridSize"));

        // The race itself: game mode 1; the grid is taken from qualifying.
        Phone.press(Phone.FIRE);
        raceToTheResults();
        assertEquals(1, game.gameMode);
        assertEquals("the grid is used once", -1, field("gridSize"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the points", () -> game.currentScene == 11);
        int total = 0;
        int riders = 0;
        for (int i = 0; i < 18; i++) {
            total += game.altRanks[i];
            if (game.altRanks[i] > 0) {
                riders++;
            }
        }
        int table = 0;
        short[] points = (short[]) field("baseRanks");
        for (int place = 0; place < 18; place++) {
            table += points[place];
        }
        assertEquals("every place's points went to a rider", table, total);
        assertTrue(riders > 1);
        // The tables after the round, then the hub and the next round.
        Phone.pressFireUntil(game, 20);
        assertEquals(1, game.selectedTrack);
        RecordStore progress = RecordStore.openRecordStore("a", false);
        assertNotNull(progress.getRecord(1));
        progress.closeRecordStore();
    }
}
