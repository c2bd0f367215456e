package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the records menu's stats screen (22) with its three categories and the rank pages (23). */
public class RecordsTest {
    static GameScreen game;

    @BeforeClass
    public static void boot() {
        game = Phone.startToMainMenu();
    }

    @Test
    public void statsScreenCyclesItsThreeCategories() {
        openRecords(0, 22);
        int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT};
        int[] categories = {1, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            int c = categories[i];
            assertEquals(c, game.bossTimeout);
            assertArrayEquals(game.getString(201 + c), row(0));
            assertArrayEquals(game.getString(204 + c), row(3));
        }
        // The count is drawn with the rider-font digits.
        game.paint(Image.createImage(game.getWidth(), game.getHeight()).getGraphics());
    }

    @Test
    public void rankPagesStepThroughTheTenRanks() {
        openRecords(1, 23);
        // No XP yet: every rank, from the top one on page 0, is still to reach.
        assertArrayEquals(game.getString(149), row(0));
        assertTrue(new String(row(1)).startsWith("210 "));
        Phone.press(Phone.RIGHT);
        assertArrayEquals(game.getString(148), row(0));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertArrayEquals(game.getString(140), row(0));
    }

    /** Main menu → records (21) → its item to the given screen. */
    static void openRecords(int item, int screen) {
        Phone.select(game, 6);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 21);
        for (int i = 0; i < 3 && game.activeEntity.getState()[2] != item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, screen);
    }

    /** Each test starts on the main menu: back out of the records screens. */
    @Before
    public void backToTheMainMenu() {
        for (int i = 0; i < 3 && game.screenId != 4; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        Phone.waitScreen(game, 4);
    }

    static char[] row(int r) {
        return game.activeEntity.pages()[r][0];
    }
}
