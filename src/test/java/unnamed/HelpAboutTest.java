/*
 * Opens the info menu from the main menu and visits each of its three items. It checks the start
 * of each page's text and the about page's name, version and vendor, then backs out with soft
 * right to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The info menu, its text pages and the about screen with game.jad's name, version and vendor. */
public class HelpAboutTest {
    GameScreen game;

    @Test
    public void infoMenuOpensTheTextPagesAndTheAbout() {
        game = Phone.startToMainMenu();
        Phone.select(game, 8);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 8);
        // Slot 2 holds the item tags in menu order; tags 0, 1 and 9 lead to screens 9, 10 and 11.
        assertArrayEquals(new int[] {0, 1, 9}, (int[]) game.activeEntity.slots[2]);

        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 9);
        assertTrue(text().startsWith("47"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 8);
        Phone.select(game, 1);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 10);
        assertTrue(text().startsWith("64"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 8);

        Phone.select(game, 9);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(game, 11);
        String about = text();
        assertTrue(about, about.startsWith("65773"));
        assertTrue(about, about.contains("Motorcycle Racing"));
        assertTrue(about, about.contains("1.0"));
        assertTrue(about, about.contains("unnamed"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 8);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);
    }

    /** The page's wrapped lines, joined with spaces. */
    String text() {
        StringBuffer text = new StringBuffer();
        // pages() gives one array of wrapped lines per item, and every line is appended with a
        // space.
        char[][][] items = game.activeEntity.pages();
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < items[i].length; j++) {
                text.append(items[i][j]).append(' ');
            }
        }
        // trim drops the space after the last line.
        return text.toString().trim();
    }
}
