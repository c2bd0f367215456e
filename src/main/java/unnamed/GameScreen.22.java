package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
extends GameCanvas
implements Runnable {
    /**
     * Volatile, so a write made on one thread is seen by other threads without a lock.
     */
    volatile int state;
    public int screenWidth;
    public int screenHeight;
    private static short[] shortTable;
    private static boolean paused;
    private static int[] sharedTable;
    private static boolean gameOver;
    private static int cameraX;
    private static int cameraY;
    private static boolean blinkState;
    public static Random random;
    public static Graphics graphics;
    public static GameScreen instance;
    protected char[][][] textLines;
    protected char[] textBuffer;
    private short[] shortData;
    private boolean stateFlag;
    private int[] valueTable;
    private Vector entries;
    private int dialogMode;
    private int storedValue;
    private int currentIndex;
    private int[] bonusValues;
    private char[][] dialogLines;
    private int textOffset;
    private int[] stateStack;
    private int stackTop;
    private BitmapFont dialogFont;
    private int lastIndex;
    public char[] titleText;
    public char[] rightLabel;
    public BitmapFont mainFont;
    public byte[] outputData;
    public int responseCode;
    long startTime;
    char[] inputText;
    String messageTitle;
    String messageBody;
    Object dataLock;
    byte[] inputData;
    int messageId;

    // The constructors form a chain: the flags are ignored and each one delegates to another overload.
    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public static final void setRectWidth(int[] rect, int x, int y, int w, int h) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = x + w;
        rect[3] = y;
    }

    public static final void setRect(int[] rect, int x1, int y1, int x2, int y2) {
        // Stores two corner points rather than a size. rect needs at least four slots.
        rect[0] = x1;
        rect[1] = y1;
        rect[2] = x2;
        rect[3] = y2;
    }

    private void setDialog(char[] text, int dialogMode, char[][] tokens, int extra) {
        // The wrap width leaves 18 pixels out of the screen width. On a 240-pixel-wide screen,
        // lines wrap at 222.
        this.dialogLines = this.wrapText(this.dialogFont, text, this.screenWidth - 18, tokens);
        this.dialogMode = dialogMode;
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Statements after this(...) run once the delegated constructor has returned, so these
        // assignments override anything the rest of the chain set.
        this.lastIndex = -1;
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9) {
        this(false, false, false, false, false, false, false, false, false, false);
        this.bonusValues = new int[3];
        this.responseCode = -1;
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26, boolean in27) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26, boolean in27, boolean in28, boolean in29, boolean in30) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12) {
        this(false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26, boolean in27, boolean in28, boolean in29) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26, boolean in27, boolean in28) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.startTime = -1;
        this.state = 0;
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // This runs after the GameCanvas superclass is built, so getWidth and getHeight report the
        // canvas size at construction time.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
    }

    public final void pushState(int newState) {
        // Reads the current top before moving up, so onStateChange gets the state being left and
        // the one entered. There must be room for one more slot: stackTop + 1 must stay below
        // stateStack.length, or the write throws ArrayIndexOutOfBoundsException.
        int oldState = this.stateStack[this.stackTop];
        ++this.stackTop;
        this.stateStack[this.stackTop] = newState;
        this.onStateChange(oldState, newState);
    }

    public final void replaceState(int newState) {
        // Overwrites the top in place, so the stack depth does not change; onStateChange still
        // sees the old and new states.
        int oldState = this.stateStack[this.stackTop];
        this.stateStack[this.stackTop] = newState;
        this.onStateChange(oldState, newState);
    }

    protected final char[] concat(char[] first, char[] second) {
        // Builds a new array and leaves both inputs untouched. A null argument throws
        // NullPointerException.
        char[] result = new char[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static final DataInputStream openResource(String name) {
        // The lookup goes through String's class, so a name without a leading slash is resolved
        // against that class's package. Pass an absolute name. A missing resource is not caught
        // here; the failure shows up on the first read.
        InputStream resourceAsStream = name.getClass().getResourceAsStream(name);
        return new DataInputStream(resourceAsStream);
    }

    public final void initBuffers() {
        // Both buffers hold 23 bytes. A writeInt or readInt at offset off touches off to off + 3,
        // so off may be at most 19.
        this.inputData = new byte[23];
        this.outputData = new byte[23];
        this.dataLock = new Object();
    }

    public final void hideNotify() {
        // The platform calls this when the canvas leaves the display, and showNotify when it
        // returns, so the stop and resume calls follow visibility.
        this.signalStop();
    }

    public final void showNotify() {
        this.activate();
    }

    private static void resetScore() {
        // Puts the camera back at the origin and sets blinkState to true.
        GameScreen.cameraX = 0;
        GameScreen.blinkState = true;
        GameScreen.cameraY = 0;
    }

    private static void resetFlags() {
        GameScreen.paused = false;
        GameScreen.gameOver = false;
    }

    public static void writeInt(int v2, byte[] buf, int off) {
        // Big-endian, most significant byte first: 0x01020304 becomes 01 02 03 04 starting at off.
        buf[off] = (byte)(v2 >> 24);
        buf[off + 1] = (byte)(v2 >> 16);
        buf[off + 2] = (byte)(v2 >> 8);
        buf[off + 3] = (byte)v2;
    }

    public static int readInt(byte[] buf, int off) {
        // The & 255 stops sign extension. The byte 0xFF is -1 as a Java byte and becomes 255 after
        // masking. This makes readInt the exact inverse of writeInt.
        return (buf[off] & 255) << 24 | (buf[off + 1] & 255) << 16 | (buf[off + 2] & 255) << 8 | buf[off + 3] & 255;
    }

    public static int blendColor(int a, int b, int t, int tMax, int unused) {
        // Each of red, green and blue is pulled out with a shift and a mask, blended on its own,
        // and then repacked. For 0xFF8000 the channels are 255, 128 and 0. The top byte of a and b
        // is never read, so the result always has 0 there.
        return GameScreen.interpolate(a >> 16 & 255, b >> 16 & 255, t, tMax, 4096) << 16 | GameScreen.interpolate(a >> 8 & 255, b >> 8 & 255, t, tMax, 4096) << 8 | GameScreen.interpolate(a & 255, b & 255, t, tMax, 4096);
    }

    public void pointerDragged(int x2, int y) {
    }

    public final void sizeChanged(int width, int height) {
    }

    public void pointerPressed(int x2, int y) {
    }

    public void pointerReleased(int x2, int y) {
    }

    public final void addEntry(int x2, int y2, char[] colors, char[][] incompleteTokens, int flagLock, BitmapFont font) {
        this.addEntry(x2, y2, colors, incompleteTokens, flagLock, font, true);
    }

    private void drawTextBox(Graphics g, int x2, int y2, int width, int height, BitmapFont font) {
        this.drawTextBox(g, x2, y2, width, 10, false, font);
    }

    public static final void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    protected final void setMessage(int messageId, String messageTitle, String messageBody) {
        this.messageId = messageId;
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    private final void drawOverlay(Graphics g) {
        instance.drawLabels(g, this.titleText, this.rightLabel);
    }

    private final void clearScreen(Graphics g) {
        // Colour 0 is opaque black in the 0xRRGGBB form that setColor takes.
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public static final int[] newRect(int x, int y, int w, int h) {
        return new int[]{0, 0, 0, 0};
    }

    // The char at offset gives the count; that many chars follow and are read as shorts.
    public static short[] charsToShorts(int offset, String data) {
        // The count is an unsigned char, so 0 to 65535 values. offset + count must stay inside
        // data, or charAt throws StringIndexOutOfBoundsException.
        char count = data.charAt(offset);
        short[] values = new short[count];
        ++offset;
        int i = 0;
        while (i < count) {
            values[i] = (short)data.charAt(offset);
            ++i;
            ++offset;
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
