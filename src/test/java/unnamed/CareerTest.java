package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 and 8: a new career (name, rider, hub, overwrite confirm) and continuing it after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    static GameScreen game;

    @BeforeClass
    public static void boot() {
        game = Phone.start();
        toMainMenu();
    }

    @Test
    public void a_newCareerPicksARiderAndOpensTheHub() {
        assertTrue(firstTag() != 0);
        Phone.select(game, 2);
        open(17);
        assertEquals("RIDER", new String(game.flavorText));
        assertEquals("RIDER", Phone.savedName());
        Phone.press(Phone.LEFT);
        assertEquals(17, game.currentIndex);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, game.currentIndex);
        assertEquals(2, game.currentLevel);
        open(18);
        open(20);
        assertEquals(game.bestTime, game.currentLap);
        back(18);
        back(4);
        assertEquals(0, firstTag());
    }

    @Test
    public void b_newCareerOverACareerAsksFirst() {
        Phone.select(game, 2);
        open(14);
        back(4);
        assertEquals(2, game.currentIndex);
        Phone.select(game, 2);
        open(14);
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
        Phone.press('5');
        Phone.sleep(1200);
        Phone.press('*');
        Phone.press('6');
        Phone.press('1');
        assertEquals("Jm1", new String(game.nameBuffer));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitScreen(game, 17);
        assertEquals("Jm", new String(game.flavorText));
        back(4);
    }

    @Test
    public void d_continueAfterARestartResumesTheSavedCareer() {
        Phone.select(game, 2);
        open(17);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        open(18);
        back(4);
        Phone.select(game, 10);
        open(12);
        // Yes ends the MIDlet, so the key is never released.
        Phone.display().keyPressed(Phone.SOFT_LEFT);
        Phone.waitFor("the game to end", () -> !game.running);
        game = Phone.restart();
        toMainMenu();
        assertEquals(0, firstTag());
        open(18);
        assertTrue(game.bonusActive);
        assertEquals("RIDER", new String(game.flavorText));
        assertEquals(3, game.currentIndex);
        assertEquals(3, game.currentLevel);
    }

    static void toMainMenu() {
        Phone.waitScreen(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 3);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 4);
    }

    static int firstTag() {
        return ((int[]) game.activeEntity.slots[2])[0];
    }

    static void open(int screen) {
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, screen);
    }

    static void back(int screen) {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, screen);
    }

}
