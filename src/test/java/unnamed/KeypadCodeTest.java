/*
 * Types each '#' keypad code on one game started once and checks what it changes: the debug
 * readouts, the cheat rider select, the career round, the nickname, rank XP, a forced level, three
 * switches and the race clock. Tests run in name order on the shared game, each starting from the
 * main menu. Whatever one test leaves set, such as the career started in c, stays for the later
 * ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The '#' codes typed on the keypad. Their digits also act as menu keys (2 up, 8 down,
 * 4 left, 6 right, 5 fire), as on the phone, so each code is typed where those keys do no harm.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadCodeTest {
    static GameScreen game;

    @BeforeClass
    public static void boot() {
        game = Phone.startToMainMenu();
    }

    /**
     * Each test starts from the main menu, whatever screen the previous one left.
     */
    @Before
    public void backToTheMainMenu() {
        Phone.backToMainMenu(game);
    }

    @Test
    public void a_fpsAndMemoryReadoutsToggle() {
        // The waits poll this same array, so they see the rows the game writes into it.
        char[][] text = (char[][]) get("debugText");
        Phone.type("#7377");
        // Row 0 must no longer start with 'N' and must then parse as a positive number.
        Phone.waitFor("the frame rate", () -> text[0] != null && text[0][0] != 'N');
        assertTrue(Integer.parseInt(new String(text[0])) > 0);
        // A wrong digit drops the code; '#' starts it again.
        Phone.type("#73#7377");
        Phone.waitFor("the frame rate off", () -> text[0] == null);
        Phone.type("#2006");
        Phone.waitFor("the memory figures", () -> text[2] != null && text[2][0] != 'N');
        Integer.parseInt(new String(text[1]));
        Integer.parseInt(new String(text[2]));
        Phone.type("#2006");
        Phone.waitFor("the memory figures off", () -> text[1] == null && text[2] == null);
    }

    @Test
    public void b_cheatCodeOpensTheRiderSelectForAQuickRace() {
        Phone.type("#9668");
        assertTrue(game.cheatEnabled);
        Phone.select(game, 1);
        Phone.open(game, 17);
        // Typed again, the code no longer leads to the rider select, and the same item opens
        // screen 19.
        Phone.type("#9668");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);
        Phone.select(game, 1);
        Phone.open(game, 19);
    }

    @Test
    public void c_careerRoundCodeJumpsToTheLastRound() {
        Phone.select(game, 2);
        Phone.open(game, 17);
        Phone.open(game, 18);
        Phone.type("#6736");
        Phone.open(game, 20);
        // The code moves the career to round 17, so the round screen's first row is string 68 plus
        // track 17's card index.
        assertEquals(17, game.bestTime);
        assertEquals(17, game.selectedTrack);
        assertArrayEquals(game.getString(68 + GameScreen.cardIndex[17]), Phone.row(game, 0));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 18);
    }

    @Test
    public void d_clearNicknameCodeKeepsTheCareer() {
        // The nickname is set directly so the code has something to clear, and the career name
        // from test c must survive it.
        game.labelChars = "NICK".toCharArray();
        Phone.type("#3000");
        Phone.waitFor("the nickname cleared", () -> game.getDisplayText(false).length == 0);
        assertEquals("RIDER", new String(game.flavorText));
        assertEquals("RIDER", Phone.savedName());
        // The main menu, built again, still offers to continue the career.
        Phone.select(game, 4);
        Phone.open(game, 5);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);
        assertEquals(0, ((int[]) game.activeEntity.slots[2])[0]);
    }

    @Test
    public void e_rankCodeGivesTheXpOfARank() {
        Phone.openRecords(game, 1, 23);
        Phone.type("#8745");
        // The code sets the XP to the threshold of rank 5, animFrames[5].
        assertEquals(GameScreen.animFrames[5], game.animTicks);
        // Page 5 (rank string 144) is reached, page 6 not yet. The code's 4 left the last page.
        for (int i = 0; i < 10 && !Arrays.equals(game.getString(144), Phone.row(game, 0)); i++) {
            Phone.press(Phone.LEFT);
        }
        assertArrayEquals(game.getString(144), Phone.row(game, 0));
        assertTrue(new String(Phone.row(game, 1)).startsWith("209 "));
        Phone.press(Phone.RIGHT);
        assertTrue(new String(Phone.row(game, 1)).startsWith("210 "));
    }

    @Test
    public void f_forcedLevelCodeShowsTheSelectedValue() {
        Phone.openRecords(game, 0, 22);
        Phone.type("#3242");
        // The code picks a level of 0 or more; DOWN then makes the menu's selection and row 1 show
        // it.
        assertTrue(game.cheatStatValue >= 0);
        Phone.press(Phone.DOWN);
        int level = game.cheatStatValue;
        assertEquals(level, game.activeEntity.getState()[2]);
        assertEquals(Integer.toString(level), new String(Phone.row(game, 1)));
        Phone.type("#3242");
        assertEquals(-1, game.cheatStatValue);
    }

    @Test
    public void g_switchCodesFlipTheirSwitches() {
        Phone.openRecords(game, 0, 22);
        // The values are read first so each code is checked as a flip, whatever the earlier tests
        // left.
        boolean finished = (Boolean) get("finished");
        boolean autoThrottle = GameScreen.autoThrottle;
        boolean debug = game.debugEnabled;
        Phone.type("#7469", "#2345", "#8786");
        assertEquals(!finished, get("finished"));
        assertEquals(!autoThrottle, GameScreen.autoThrottle);
        assertEquals(!debug, game.debugEnabled);
        // The race time codes: #8463 sets 5:59.000; #1989 acts only in a race.
        int time = game.actionCount;
        Phone.type("#1989");
        assertEquals(time, game.actionCount);
        Phone.type("#8463");
        // 5 × 60000 + 59000 = 359000 ms.
        assertEquals(359000, game.actionCount);
    }

    @Test
    public void h_cheatRiderChoiceStandsForTheQuickRace() {
        Phone.type("#9668");
        Phone.select(game, 1);
        Phone.open(game, 17);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // The rider chosen after three RIGHT presses must still be set once the race loads, at
        // stack top 7.
        int rider = game.selectedRider;
        Phone.open(game, 19);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the race to load", () -> Phone.top(game) == 7);
        assertEquals(rider, game.selectedRider);
    }

    static Object get(String name) {
        return Phone.field(game, name);
    }
}
