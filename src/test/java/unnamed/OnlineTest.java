package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Job 12, the online community (issue 7): the game with online.jad's properties against the
 * stand-in stubs/CommunityServer.java, started here on a free port of 127.0.0.1.
 */
public class OnlineTest {
    private Process server;
    private GameScreen game;

    @Test
    public void registersANicknameAndListsTheTopScores() throws Exception {
        int port = freePort();
        startServer(port);
        // Another phone has the nickname AD and sends two scores to the community.
        get(port, "account?id=rival&name=AD");
        get(port, "score?id=rival&score=700&board=");
        get(port, "score?id=rival&score=1234&board=");
        start(port);

        // No account for this phone yet: after the sound prompt the game offers to register.
        showScreen(1);
        Phone.press(Phone.FIRE);
        showScreen(39);
        Phone.press(Phone.FIRE);
        showScreen(40);
        Phone.press('2');
        Phone.press('3');
        assertEquals("AD", new String(game.nameBuffer));
        final BitmapFont entry = game.activeEntity;
        Phone.press(Phone.FIRE);
        // AD is taken: the entry screen comes back with it, to be changed.
        Phone.waitFor("the entry screen again", new Phone.Condition() {
            public boolean holds() {
                return game.screenId == 40 && game.activeEntity != entry;
            }
        });
        Phone.press('4');
        Phone.press(Phone.FIRE);
        // The server took the nickname (another phone cannot have it) and the game shows it.
        showScreen(44);
        assertEquals("ADG", new String(game.customText));
        assertTrue(get(port, "account?id=other&name=ADG").startsWith("-41\n"));

        Phone.press(Phone.FIRE);
        showScreen(3);
        Phone.press(Phone.FIRE);
        showScreen(4);
        select(50);
        Phone.press(Phone.FIRE);
        showScreen(50);
        select(0);
        Phone.press(Phone.FIRE);
        // The top-5 list holds the other phone's scores, highest first.
        showScreen(49);
        String rows = text(game.activeEntity);
        assertTrue(rows, rows.indexOf("AD ") >= 0 && rows.indexOf("1234") >= 0 && rows.indexOf("1234") < rows.indexOf("700"));
    }

    @Test
    public void showsTheFailureScreenAndGoesOnWhenTheServerIsDown() throws Exception {
        start(freePort());
        showScreen(1);
        Phone.press(Phone.FIRE);
        showScreen(43);
        Phone.press(Phone.FIRE);
        showScreen(3);
        Phone.press(Phone.FIRE);
        showScreen(4);
        // The main menu goes on without its online item.
        for (int i = 0; i < game.activeEntity.pages().length; i++) {
            assertFalse(game.activeEntity.itemType(i) == 50);
        }
    }

    @After
    public void stop() {
        if (game != null) {
            game.stopThread(true);
            AppHolder.canvas = null;
        }
        if (server != null) {
            server.destroy();
        }
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private void startServer(int port) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        server = new ProcessBuilder(java, "stubs/CommunityServer.java", Integer.toString(port)).start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    private static String get(int port, String request) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL("http://127.0.0.1:" + port + "/" + request).openStream()));
        StringBuilder answer = new StringBuilder();
        for (String line; (line = in.readLine()) != null;) {
            answer.append(line).append('\n');
        }
        in.close();
        return answer.toString();
    }

    /** Starts the game with online.jad's properties, its community address on the given port. */
    private void start(int port) throws Exception {
        File jad = File.createTempFile("online", ".jad");
        jad.deleteOnExit();
        String properties = new String(Files.readAllBytes(new File("online.jad").toPath()), "UTF-8");
        properties = properties.replaceAll("COMMUNITY-URL:.*", "COMMUNITY-URL: http://127.0.0.1:" + port + "/");
        Files.write(jad.toPath(), properties.getBytes("UTF-8"));
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "unnamed.AppHolder"});
        Phone.waitFor("the game screen", new Phone.Condition() {
            public boolean holds() {
                return AppHolder.canvas != null;
            }
        });
        game = (GameScreen) AppHolder.canvas;
    }

    private void showScreen(final int screen) {
        Phone.waitFor("screen " + screen, new Phone.Condition() {
            public boolean holds() {
                return game.screenId == screen;
            }
        });
    }

    /** Moves down the menu to the item with the given id. */
    private void select(int item) {
        for (int i = 0; i < 10 && game.activeEntity.selectedItem() != item; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(item, game.activeEntity.selectedItem());
    }

    private static String text(BitmapFont menu) {
        StringBuilder text = new StringBuilder();
        for (char[][] item : menu.pages()) {
            for (char[] line : item) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
