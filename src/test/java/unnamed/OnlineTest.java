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

/**
 * The online community: the game with online.jad's properties against the stand-in
 * stubs/CommunityServer.java, started here on a free port of 127.0.0.1.
 */
public class OnlineTest {
    private Process server;
    private GameScreen game;

    @Test
    public void registersSendsTwoRacesScoresListsThemAndRatesTheGame() throws Exception {
        int port = freePort();
        startServer(port);
        // Another phone has the nickname AD and sends two scores to the community; a third has
        // the longest nickname the entry takes and a five-digit score.
        get(port, "account?id=rival&name=AD");
        get(port, "score?id=rival&score=700&board=");
        get(port, "score?id=rival&score=1234&board=");
        get(port, "account?id=third&name=GAMERTWO");
        get(port, "score?id=third&score=10000&board=");
        start(port);

        // No account for this phone yet: after the sound prompt the game offers to register.
        Phone.waitScreen(game, 1);
        Phone.open(game, 39);
        Phone.open(game, 40);
        Phone.press('2');
        Phone.press('3');
        assertEquals("AD", new String(game.nameBuffer));
        final BitmapFont entry = game.activeEntity;
        Phone.press(Phone.FIRE);
        // AD is taken: the entry screen comes back with it, to be changed.
        Phone.waitFor("the entry screen again", () -> game.screenId == 40 && game.activeEntity != entry);
        Phone.press('4');
        Phone.press(Phone.FIRE);
        // The server took the nickname and the game shows it.
        Phone.waitScreen(game, 44);
        assertEquals("ADG", new String(game.customText));

        Phone.open(game, 3);
        Phone.open(game, 4);

        // Two career rounds. Each has a qualifying lap that puts the rider on pole, then a race
        // led from the start; a top-three finish offers the score (54), which is sent (56).
        Phone.select(game, 2);
        Phone.open(game, 17);
        Phone.open(game, 18);
        int[] sent = new int[2];
        for (int round = 0; round < 2; round++) {
            Phone.pressFireUntil(game, 20);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.startRace(game);
            Phone.drive(game, 120000, () -> game.bestLap != 0);
            // The session is left from the pause menu once the lap is timed.
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitScreen(game, 25);
            Phone.select(game, 9);
            Phone.open(game, 26);
            Phone.press(Phone.SOFT_LEFT);
            Phone.pressFireUntil(game, 20);
            assertEquals("pole", 0, GameScreen.playerGridSlot);
            Phone.press(Phone.FIRE);
            Phone.startRace(game);
            Phone.drive(game, 10000, () -> false);
            Phone.type("#1983");
            Phone.pressFireUntil(game, 54);
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitScreen(game, 56);
            sent[round] = game.currentScore;
            Phone.pressFireUntil(game, 18);
        }

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitScreen(game, 4);
        Phone.select(game, 50);
        Phone.open(game, 50);
        Phone.select(game, 0);
        Phone.press(Phone.FIRE);
        // The top-5 list holds both races' scores and the other phones', highest first, a row a
        // line.
        Phone.waitScreen(game, 49);
        assertEquals("1GAMERTWO 10000,2AD 1234,3ADG " + sent[1] + ",4ADG " + sent[0] + ",5AD 700,",
                text(game.activeEntity).replaceAll("\\| |: ", "").replace('\n', ','));
        assertTrue(sent[1] > sent[0]);

        // The rating of the game (45): the first of its rows, 5, is selected; the one chosen is
        // sent, and the server's answer shows it (46).
        Phone.pressFireUntil(game, 50);
        Phone.select(game, 2);
        Phone.open(game, 45);
        assertEquals(5, game.activeEntity.selectedTag());
        Phone.press(Phone.DOWN);
        Phone.open(game, 46);
        assertEquals("65780 65787\n", text(game.activeEntity));
    }

    @Test
    public void showsTheFailureScreensAndGoesOnWhenTheServerIsDown() throws Exception {
        int port = freePort();
        start(port);
        Phone.waitScreen(game, 1);
        Phone.open(game, 43);
        Phone.open(game, 3);
        Phone.open(game, 4);
        // The main menu goes on without its online item.
        for (int i = 0; i < game.activeEntity.pages().length; i++) {
            assertFalse(game.activeEntity.itemTag(i) == 50);
        }

        // The next start, with the server up, registers the phone; then the server stops.
        startServer(port);
        game = Phone.restart();
        Phone.waitScreen(game, 1);
        Phone.open(game, 39);
        Phone.open(game, 40);
        Phone.press('2');
        Phone.open(game, 44);
        Phone.open(game, 3);
        Phone.open(game, 4);
        server.destroy();
        server.waitFor();
        // The top-5 list and the rating get no answer: their wait (37) times out after 60 s to
        // their failure screens, 48 and 47, and the online menu (50) follows.
        Phone.select(game, 50);
        Phone.open(game, 50);
        Phone.select(game, 0);
        Phone.open(game, 37);
        Phone.waitFor("the list's failure screen", 70000, () -> Phone.shows(game, 48));
        Phone.open(game, 50);
        Phone.select(game, 2);
        Phone.open(game, 45);
        Phone.open(game, 37);
        Phone.waitFor("the rating's failure screen", 70000, () -> Phone.shows(game, 47));
        Phone.open(game, 50);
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
        game = Phone.start(jad.getPath());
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
