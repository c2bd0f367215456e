package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The records menu's stats screen (22) with its three categories and the rank pages (23). */
public class RecordsTest {
    static GameScreen game;

    @BeforeClass
    public static void boot() {
        game = Phone.startToMainMenu();
    }

    @Test
    public void statsScreenCyclesItsThreeCategories() {
        Phone.openRecords(game, 0, 22);
        int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT};
        int[] categories = {1, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            int c = categories[i];
            assertEquals(c, game.statPage);
            assertArrayEquals(game.getString(201 + c), Phone.row(game, 0));
            assertArrayEquals(game.getString(204 + c), Phone.row(game, 3));
        }
    }

    @Test
    public void rankPagesStepThroughTheTenRanks() {
        Phone.openRecords(game, 1, 23);
        // No XP yet: every rank, from the top one on page 0, is still to reach.
        assertArrayEquals(game.getString(149), Phone.row(game, 0));
        assertTrue(new String(Phone.row(game, 1)).startsWith("210 "));
        Phone.press(Phone.RIGHT);
        assertArrayEquals(game.getString(148), Phone.row(game, 0));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertArrayEquals(game.getString(140), Phone.row(game, 0));
    }

    /** Each test starts on the main menu: back out of the records screens. */
    @Before
    public void backToTheMainMenu() {
        Phone.backToMainMenu(game);
    }
}
