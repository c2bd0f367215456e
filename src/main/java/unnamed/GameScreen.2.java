package unnamed;
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static short[] shortTable;
    public static final short[] curveData;
    private static int[] bonusTable;
    private static int[] carPoints;
    private static short[] carNumbers;
    public static Random random;
    protected static int boostFuel;
    private static int currentMode;
    private static boolean gameOver;
    private static boolean paused;
    private static int cellCount;
    private static int columnIndex;
    private static int frameDelay;
    public static final short[] pairTable;
    public static short[] cardIndex;
    private static int menuIndex;
    private static short[][] frameTable;
    private static boolean[] flags;
    public static int bestLapTime;
    private static int budget;
    static int bonusCount;
    static boolean active2;

    static {
        GameScreen.menuIndex = 0;
        GameScreen.currentMode = 0;
        GameScreen.frameDelay = 0;
        GameScreen.shortTable = charsToShorts(33, "");
        curveData = charsToShorts(288, "");
        pairTable = charsToShorts(160, "");
        GameScreen.cardIndex = charsToShorts(269, "");
        GameScreen.active2 = true;
        GameScreen.bonusTable = new int[]{};
        GameScreen.carPoints = new int[]{12288, 32768, 45056, 102400, 139264};
        GameScreen.carNumbers = charsToShorts(343, "");
        GameScreen.boostFuel = 100;
        GameScreen.gameOver = false;
        GameScreen.paused = false;
        GameScreen.cellCount = 0;
        GameScreen.columnIndex = 0;
        GameScreen.bonusCount = 0;
        GameScreen.frameTable = new short[][]{charsToShorts(364, ""), charsToShorts(388, ""), charsToShorts(376, ""), charsToShorts(370, ""), charsToShorts(382, "")};
        GameScreen.flags = new boolean[105];
        GameScreen.bestLapTime = 17;
        GameScreen.budget = -1;
        final String[] array = {"", "", "", "", ""};
    }
}
