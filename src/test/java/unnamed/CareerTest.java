package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new career (name, rider, hub, overwrite confirm) and continuing it after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    static GameScreen game;

    @BeforeClass
    public static void boot() {
        game = Phone.startToMainMenu();
    }

    @Test
    public void a_newCareerPicksARiderAndOpensTheHub() {
        assertTrue(firstTag() != 0);
        Phone.select(game, 2);
        Phone.open(game, 17);
        assertEquals("RIDER", new String(game.flavorText));
        assertEquals("RIDER", Phone.savedName());
        Phone.press(Phone.LEFT);
        assertEquals(17, game.currentIndex);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, game.currentIndex);
        assertEquals(2, game.selectedRider);
        Phone.open(game, 18);
        Phone.open(game, 20);
        assertEquals(game.bestTime, game.selectedTrack);
        back(18);
        back(4);
        assertEquals(0, firstTag());
    }

    @Test
    public void b_newCareerOverACareerAsksFirst() {
        Phone.select(game, 2);
        Phone.open(game, 14);
        back(4);
        assertEquals(2, game.currentIndex);
        Phone.select(game, 2);
        Phone.open(game, 14);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 17);
        assertEquals(0, game.currentIndex);
        // Back from the rider select drops the new career.
        back(4);
        assertEquals(0, game.flavorText.length);
        assertEquals("", Phone.savedName());
        assertTrue(firstTag() != 0);
    }

    @Test
    public void c_nameEntryKeepsAnEmptyNameAndTakesATypedOne() {
        // No menu leads to screen 15 (updateState and handleEvent 14 set the name "RIDER" and open 17).
        game.setScreen(15);
        Phone.waitScreen(game, 15);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(15, game.screenId);
        assertEquals(0, game.nameBuffer.length);
        Phone.press('5');
        Phone.sleep(1200);
        Phone.press('*');
        Phone.press('6');
        Phone.press('1');
        assertEquals("Jm1", new String(game.nameBuffer));
        // "2" twice cycles a to b; "0" and "#" type 0 and "_"; LEFT deletes the last letter.
        Phone.type("22", "0#");
        Phone.press(Phone.LEFT);
        assertEquals("Jm1b0", new String(game.nameBuffer));
        // Four presses of "2" pass a, b, c to the digit; after a second the next "2" starts anew.
        Phone.type("2222");
        Phone.sleep(1200);
        Phone.type("29");
        assertEquals("Jm1b02aw", new String(game.nameBuffer));
        // At the length cap a new key is dropped but the pending letter still cycles.
        Phone.type("69");
        assertEquals("Jm1b02ax", new String(game.nameBuffer));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 17);
        assertEquals("Jm1b02a", new String(game.flavorText));
        back(4);
    }

    @Test
    public void d_continueAfterARestartResumesTheSavedCareer() {
        Phone.select(game, 2);
        Phone.open(game, 17);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.open(game, 18);
        back(4);
        Phone.select(game, 10);
        Phone.open(game, 12);
        // Yes ends the MIDlet, so the key is never released.
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        Phone.waitFor("the game to end", () -> !game.running);
        game = Phone.toMainMenu(Phone.restart());
        assertEquals(0, firstTag());
        Phone.open(game, 18);
        assertTrue(game.championshipMode);
        assertEquals("RIDER", new String(game.flavorText));
        assertEquals(3, game.currentIndex);
        assertEquals(3, game.selectedRider);
    }

    /** A round without qualifying: each rider once on the grid, and the points of the banner's place go to the player. */
    @Test
    public void e_aRoundWithoutQualifyingScoresTheBannersPlace() {
        Phone.open(game, 20);
        Phone.press(Phone.FIRE);
        Phone.startRace(game);
        RaceTest.assertEachRiderOnce(game);
        Phone.display().keyPressed(Phone.UP);
        Phone.waitFor("the player to pass riders", () -> game.carOrder[0] < 12);
        Phone.display().keyReleased(Phone.UP);
        // #1983 finishes the race where the player is; the rivals ride on while the banner shows.
        Phone.type("#1983");
        Phone.waitFor("the banner", () -> game.currentScene == 10);
        int place = game.carOrder[0];
        Phone.waitFor("the points", () -> game.currentScene == 11);
        assertEquals("the results' place is the banner's", place, game.carOrder[0]);
        assertEquals(((short[]) Phone.field(game, "baseRanks"))[place], game.altRanks[game.selectedRider]);
    }

    static int firstTag() {
        return ((int[]) game.activeEntity.slots[2])[0];
    }

    static void back(int screen) {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, screen);
    }

}
