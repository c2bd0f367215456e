package unnamed;

import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Test helper: starts the game's MIDlet in MicroEmulator's headless phone and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static GameScreen start() {
        return start("game.jad");
    }

    /** A new phone (empty record stores) that reads the app properties from the given JAD. */
    static GameScreen start(String jad) {
        System.setProperty("java.awt.headless", "true");
        final Object old = AppHolder.canvas;
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "unnamed.AppHolder"});
        return waitForNewGame(old);
    }

    /**
     * The next start on the same phone: the emulator starts the MIDlet again, ending a running
     * one first; the record stores stay, as on a phone.
     */
    static GameScreen restart() {
        Object old = AppHolder.canvas;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return waitForNewGame(old);
    }

    private static GameScreen waitForNewGame(final Object old) {
        waitFor("the game screen", () -> AppHolder.canvas != null && AppHolder.canvas != old);
        return (GameScreen) AppHolder.canvas;
    }

    /** The top of the game's screen stack: 1 logo, 2 loading, 4 menus, 5 pause, 6 race, 7 race loading, 10 interrupt prompt. */
    static int top(GameScreen game) {
        return ((int[]) field(game, "screenStack"))[(Integer) field(game, "stackTop")];
    }

    /** A GameScreen field the tests may not see directly. */
    static Object field(GameScreen game, String name) {
        try {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The rider name, the first field of the career record "a". */
    static String savedName() {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("a", false);
            try {
                return new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readUTF();
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the track select, a loaded race or the career's pre-race: presses FIRE, again where a
     * press was missed, until the race runs.
     */
    static void startRace(final GameScreen game) {
        waitFor("the race", () -> {
            int top = top(game);
            if (top == 4 && game.screenId == 19 || top == 7 && game.loadingDone || top == 6 && game.currentScene == 1) {
                press(FIRE);
            }
            return top(game) == 6 && game.currentScene == 9;
        });
    }

    /** Holds UP and steers back to the middle of the road, as a player drives, until done holds or the time is up. */
    static void drive(GameScreen game, long millis, Condition done) {
        display().keyPressed(UP);
        int held = 0;
        long end = System.currentTimeMillis() + millis;
        while (!done.holds() && System.currentTimeMillis() < end) {
            sleep(40);
            int x = game.carPositions[0][0];
            int steer = x < -6000 ? RIGHT : x > 6000 ? LEFT : 0;
            if (steer != held) {
                if (held != 0) {
                    display().keyReleased(held);
                }
                if (steer != 0) {
                    display().keyPressed(steer);
                }
                held = steer;
            }
        }
        if (held != 0) {
            display().keyReleased(held);
        }
        display().keyReleased(UP);
    }

    /** Waits until the game shows menu screen id, with its menu built. */
    static void waitScreen(final GameScreen game, final int screen) {
        waitFor("screen " + screen, () -> shows(game, screen));
    }

    /** Whether the game shows menu screen id, with its menu built. */
    static boolean shows(GameScreen game, int screen) {
        return game.screenId == screen && game.activeEntity != null && game.activeEntity.getState()[0] == screen;
    }

    /**
     * Presses FIRE, again where a press was missed, until the menus (stack top 4, or 11 after a
     * race) show screen id.
     */
    static void pressFireUntil(final GameScreen game, final int screen) {
        waitFor("screen " + screen, () -> {
            int top = top(game);
            if ((top == 4 || top == 11) && shows(game, screen)) {
                return true;
            }
            press(FIRE);
            return false;
        });
    }

    /** Presses FIRE and waits for the menu screen it opens. */
    static void open(GameScreen game, int screen) {
        press(FIRE);
        waitScreen(game, screen);
    }

    /** Moves down the menu until the item with the given tag is selected. */
    static void select(GameScreen game, int tag) {
        for (int i = 0; i < 12 && game.activeEntity.selectedTag() != tag; i++) {
            press(DOWN);
        }
        if (game.activeEntity.selectedTag() != tag) {
            throw new AssertionError("no menu item " + tag + " on screen " + game.screenId);
        }
    }

    /** A fresh phone: the sound prompt answered yes, the title passed, the main menu shown. */
    static GameScreen startToMainMenu() {
        return toMainMenu(start());
    }

    /** From the start of the game: the sound prompt answered yes, the title passed, the main menu shown. */
    static GameScreen toMainMenu(GameScreen game) {
        waitScreen(game, 1);
        open(game, 3);
        open(game, 4);
        return game;
    }

    /** Backs out of the menus below the main menu with the right soft key. */
    static void backToMainMenu(GameScreen game) {
        for (int i = 0; i < 3 && game.screenId != 4; i++) {
            press(SOFT_RIGHT);
        }
        waitScreen(game, 4);
    }

    /** Main menu → records (21) → its item to the given screen. */
    static void openRecords(GameScreen game, int item, int screen) {
        select(game, 6);
        open(game, 21);
        for (int i = 0; i < 3 && game.activeEntity.getState()[2] != item; i++) {
            press(DOWN);
        }
        open(game, screen);
    }

    /** The first line of row r of the menu shown. */
    static char[] row(GameScreen game, int r) {
        return game.activeEntity.pages()[r][0];
    }

    static MIDlet midlet() {
        return (MIDlet) AppHolder.instance;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Presses and releases a key, holding it for a few game frames. */
    static void press(int key) {
        hold(key, 150);
    }

    /** Presses the keys of each string in turn. */
    static void type(String... keys) {
        for (String k : keys) {
            for (char c : k.toCharArray()) {
                press(c);
            }
        }
    }

    /** Holds a key; the pause after the release lets a slow frame see the press and the release apart. */
    static void hold(int key, long millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(250);
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, 20000, condition);
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
