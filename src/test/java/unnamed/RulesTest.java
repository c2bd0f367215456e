package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the game's screens, run in one started game: pak and track reading, the
 * fence posts a track's objects lay, the save records, race ranking with championship points,
 * and the sound priority.
 */
public class RulesTest {
    static GameScreen game;

    /** Boots to the main menu with sound on: yes at the sound prompt, then FIRE on the title. */
    @BeforeClass
    public static void startGame() {
        game = Phone.startToMainMenu();
    }

    @Test
    public void pakEntriesByResourceCode() throws IOException {
        // Walk "/0.pak" (entries of s32 length + bytes) to its entries 1 and 2.
        DataInputStream pak = GameScreen.openResource("/0.pak");
        byte[][] entries = new byte[3][];
        for (int i = 0; i < 3; i++) {
            entries[i] = new byte[pak.readInt()];
            pak.readFully(entries[i]);
        }
        assertArrayEquals(entries[1], GameScreen.readResource("?01?"));
        assertArrayEquals(entries[2], GameScreen.readResource("?02?"));
        // "?01?1" is entry 1 + 1; past the last entry there is nothing.
        assertArrayEquals(entries[2], GameScreen.readResource("?01?1"));
        assertNull(GameScreen.readResource("?03?"));
        assertEquals(32, GameScreen.loadImage("?02?").getWidth());
        // Two-digit entry numbers: "/9.pak" has 13 entries.
        assertTrue(GameScreen.readResource("?912?") != null);
        assertNull(GameScreen.readResource("?910?3"));
    }

    @Test
    public void raceLoadStepsReadTheTrackFile() throws IOException {
        game.selectedTrack = 0;
        synchronized (get("frameLock")) {
            game.enqueue(19);
            game.enqueue(20);
        }
        Phone.waitFor("the track", () -> (Integer) get("loadStepCount") == 0);
        byte[] file = GameScreen.readResource("?3" + GameScreen.cardIndex[0] + "?");
        assertEquals(file[0] & 0xFF, game.trackPieces.length);
        // The last byte of the file is the last value read: every field before it was read in turn.
        assertEquals(file[file.length - 1] & 0xFF, get("bonusAmount"));
        // Segments: u8, u8, s16 curve, s16 slope, s16 length; a curve caps the length.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
        in.skipBytes(in.readUnsignedByte());
        in.skipBytes(in.readUnsignedByte());
        int[] lengths = (int[]) get("pieceLengths");
        for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
            in.skipBytes(2);
            int curve = in.readShort();
            int slope = in.readShort();
            int length = in.readShort() << 13;
            assertEquals(curve << 12, ((int[]) get("pieceTurnRadii"))[i]);
            assertEquals(slope << 13, ((int[]) get("piecePitchRadii"))[i]);
            assertTrue(lengths[i] == length || curve != 0 && lengths[i] < length);
        }
        int lap = 0;
        for (byte section : game.trackPieces) {
            lap += lengths[section];
        }
        assertEquals(lap, get("cycleLength"));
        // 18 grid slots, the finish line and the start line, sorted along each segment.
        byte[] types = (byte[]) get("auxBytes");
        int[] offsets = (int[]) get("auxA");
        short[] first = (short[]) get("auxE");
        short[] last = (short[]) get("auxF");
        int[] count = new int[256];
        for (byte type : types) {
            count[type & 0xFF]++;
        }
        assertEquals(18, count[90]);
        assertEquals(1, count[99]);
        assertEquals(1, count[91]);
        for (int s = 0; s < first.length; s++) {
            for (int i = first[s]; first[s] >= 0 && i < last[s]; i++) {
                assertTrue(offsets[i] <= offsets[i + 1]);
            }
        }
        // Slot 0 is the front of the grid, on the outside; slot 1 is in the middle.
        int[] slots = (int[]) get("carRanks");
        assertEquals(27306, Math.abs(slots[0]));
        assertEquals(0, slots[2]);
        for (int slot = 1; slot < 18; slot++) {
            assertTrue(slots[slot * 2 + 1] < slots[slot * 2 - 1]);
        }
        int splits = 1;
        for (byte kind : (byte[]) get("charCodes")) {
            splits += kind == 6 ? 1 : 0;
        }
        assertEquals(splits, get("splitCount"));
    }

    @Test
    public void aFenceStartLaysItsPostsInTheRecordsAfterTheObjects() throws Exception {
        // One straight segment: a fence start (type 30) at 0 and its end post (type 22) at 10 lay
        // posts every 3 units, at 0, 3, 6 and 9, each linked to the one before.
        BitmapFont.logoSizes(game);
        Object lengths = get("pieceLengths");
        Object curves = get("pieceTurnRadii");
        set("pieceLengths", new int[] {150 << 13});
        set("pieceTurnRadii", new int[1]);
        try {
            int[] objects = {30, 1, 0, 0, -1, 0, 0, 22, 1, 10, 0, -1, 1, 0};
            Method collect = GameScreen.class.getDeclaredMethod("collectTicks", int[].class, int.class, boolean.class);
            collect.setAccessible(true);
            int total = (Integer) collect.invoke(game, objects, 2, true);
            assertEquals(6, total);
            int[] table = Arrays.copyOf(objects, total * 7);
            collect.invoke(game, table, 2, false);
            for (int i = 2; i < total; i++) {
                assertEquals(22, table[i * 7]);
                assertEquals((i - 2) * 3, table[i * 7 + 2]);
                assertEquals(i == 2 ? -1 : i - 1, table[i * 7 + 4]);
            }
        } finally {
            set("pieceLengths", lengths);
            set("pieceTurnRadii", curves);
        }
    }

    @Test
    public void saveRecordsRoundTrip() {
        game.flavorText = "ANNA".toCharArray();
        game.labelChars = "NICK".toCharArray();
        game.setNames(7, "F", "L");
        game.currentIndex = 5;
        game.bestTime = 3;
        game.altRanks[2] = 42;
        game.currentScore = 1234;
        game.trackWins[1] = 77;
        game.championshipOver = true;
        game.autoPit = false;
        game.cmdActive = true;
        boolean sound = game.active;
        assertTrue(game.saveProgress(-1));
        assertTrue(game.saveSettings(-1));
        game.flavorText = new char[0];
        game.labelChars = null;
        game.setNames(-1, "", "");
        game.currentIndex = 0;
        game.bestTime = 0;
        game.altRanks[2] = 0;
        game.currentScore = 0;
        game.trackWins[1] = 0;
        game.championshipOver = false;
        game.autoPit = true;
        game.cmdActive = false;
        synchronized (get("frameLock")) {
            game.enqueue(30);
            game.enqueue(31);
        }
        Phone.waitFor("the records", () -> (Integer) get("loadStepCount") == 0);
        assertEquals("ANNA", new String(game.flavorText));
        assertEquals("NICK", new String(game.getDisplayText(false)));
        assertEquals(7, game.pendingScore);
        assertEquals("F", game.pendingNote);
        assertEquals("L", game.pendingBoard);
        assertEquals(5, game.currentIndex);
        assertEquals(3, game.bestTime);
        assertEquals(42, game.altRanks[2]);
        assertEquals(1234, game.currentScore);
        assertEquals(77, game.trackWins[1]);
        assertTrue(game.championshipOver);
        assertFalse(game.autoPit);
        assertTrue(game.cmdActive);
        assertEquals(sound, game.active);
    }

    @Test
    public void raceRankingGivesChampionshipPoints() {
        // 18 riders; lane 0 is the player on rider 4, lane n rides rider (n + 4) % 18.
        game.championshipMode = true;
        game.selectedRider = 4;
        game.currentIndex = 4;
        game.riderCount = 18;
        GameScreen.gridOrder = new int[18];
        game.carOrder = new short[18];
        game.carPositions = new int[18][2];
        for (int lane = 0; lane < 18; lane++) {
            GameScreen.gridOrder[lane] = (lane + 4) % 18;
            game.carPositions[lane][1] = 1000000 - lane * 1000;
            game.carOrder[lane] = (short) lane;
            game.altRanks[lane] = 0;
        }
        // The player runs between lanes 6 and 7: sixth place, index 6. Lanes 10 and 11 swapped
        // places after the finish and keep the ranks the race gave them.
        game.carPositions[0][1] = 1000000 - 6500;
        for (int lane = 1; lane <= 6; lane++) {
            game.carOrder[lane] = (short) (lane - 1);
        }
        game.carOrder[0] = 6;
        game.carOrder[10] = 11;
        game.carOrder[11] = 10;
        game.setState(11);
        short[] points = (short[]) get("baseRanks");
        assertEquals(11, game.carOrder[10]);
        assertEquals(points[6], game.altRanks[4]);
        for (int lane = 1; lane < 18; lane++) {
            assertEquals(points[game.carOrder[lane]], game.altRanks[(lane + 4) % 18]);
        }
        for (int place = 0; place < 18; place++) {
            assertTrue(place == 0 || points[place] <= points[place - 1]);
        }
        // The table: the winner (lane 1, rider 5) heads it, the player is seventh.
        assertEquals(5, game.sortedOrder(true)[0]);
        assertEquals(6, game.indexOfCurrent());
    }

    @Test
    public void aSoundDoesNotInterruptOneOfHigherOrEqualPriority() {
        Player[] players = game.players;
        // The menu music (0) plays at priority 1, as the title started it.
        game.advanceFrame();
        assertEquals(Player.STARTED, players[0].getState());
        game.startPlayer(4, 1);
        assertEquals(Player.STARTED, players[0].getState());
        assertTrue(players[4].getState() != Player.STARTED);
        game.startPlayer(3, 9);
        assertEquals(Player.STARTED, players[3].getState());
        assertTrue(players[0].getState() != Player.STARTED);
        game.startPlayer(0, 1);
        assertTrue(players[0].getState() != Player.STARTED);
        // A stopped sound blocks nothing; with the sound off nothing starts.
        game.stopPlayer(3);
        game.startPlayer(1, 1);
        assertEquals(Player.STARTED, players[1].getState());
        game.setActive(false);
        assertTrue(players[1].getState() != Player.STARTED);
        game.startPlayer(2, 9);
        assertTrue(players[2].getState() != Player.STARTED);
        game.setActive(true);
    }

    static Object get(String name) {
        return Phone.field(game, name);
    }

    static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }
}
