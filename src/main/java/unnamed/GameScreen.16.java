package unnamed;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    volatile boolean running;
    volatile int state;
    public static final short[] constantTable;
    public static final short[] rowTable;
    public int screenWidth;
    public int screenHeight;
    protected static boolean active2;
    private static short[] shortTable;
    private static boolean globalFlag;
    private static int[] globalValues;
    private static int[] globalLimits;
    private static int sharedCounter;
    private static int currentMode;
    private static short[][] frameTable;
    private static int staticIndex;
    private static boolean staticReady;
    private static int cameraX3;
    private static int cameraY;
    private static boolean blinkState2;
    private static int columnIndex;
    private static int previousMode;
    public static Random random;
    public static short[] cardIndex;
    public static Graphics graphics;
    public static GameScreen instance;
    public static int[] globalInts;
    public static int[] gridOrder;
    public static int cameraX2;
    public static int bestLapTime;
    public static int[] colorTable;
    public static int cameraZoom = 20480;
    static int frameTick;
    static boolean staticToggle;
    static int trackLength;
    static int cameraBase;
    protected char[][][] textPages;
    protected int[] bounds;
    protected int[][] carPositions;
    protected short[] carOrder;
    protected short[] altRanks;
    protected boolean finished2;
    protected int[][] gridValues;
    protected int stepCount;
    protected int forwardSpeed;
    protected int ammoCount;
    protected boolean redrawNeeded;
    private Thread gameThread;
    private boolean braking;
    private char[][] textLines;
    private char[][] hintLines;
    private boolean menuOpen;
    private String lastTitle;
    private int[] carSpeeds;
    private int rowCount;
    private long lastTickTime;
    private boolean finished;
    private int pendingIndex;
    private short[] altScores;
    private int selection;
    private Vector pendingItems;
    private int[] intBuffer;
    private boolean dirty2;
    private int[] curvatures;
    private int tick;
    private int keyState;
    private long lastFrameTime;
    private Vector messages;
    private int queueSize;
    private int damage;
    private int tickCount;
    private int depth;
    private BitmapFont backgroundSprite;
    private int currentStage;
    private int delayTicks;
    private int activeIndex;
    private int maxSpeed;
    private int armor;
    private int baseOffset;
    private int ammoReserve;
    private int blastRadius;
    private int beatCount;
    private short[] shortBuffer;
    private int[] levelIds;
    private int actorFrame;
    private int bufferUsed;
    private char[] altLabel;
    private long bestTimeMs;
    private int cellSize;
    private int brakeStart;
    private int[] colorPalette;
    private int choiceCount;
    private int[] choiceIds;
    private int[] optionValues;
    private int stackTop;
    private BitmapFont centerSoftkey;
    private int checkpointIndex;
    private int lightTimer;
    private int centerOffsetX;
    private int crateCount;
    private int barrelCount;
    public char[] nameBuffer;
    public char[] inputBuffer;
    public char[] titleText;
    public char[] rightLabel;
    public Player[] players;
    public Object lock;
    public boolean active;
    public int offsetX;
    public char[] customText;
    public BitmapFont activeEntity;
    public int maxRow;
    public int[] sideSpeeds;
    public boolean enabled;
    public short[] animFrames2;
    public int animIndex;
    public boolean fullMenu;
    public byte[] flagBits;
    public int gridSize;
    public int bestLap;
    public int screenId;
    public int maxLength;
    char[] rawText;
    long startTime;
    char[] labelChars;
    String titleText2;
    String subtitleText;
    boolean confirmed;
    BitmapFont anchorEntity;
    int laneCount;
    int[] angles;
    int itemCount;
    int currentIndex;
    int rowIndex;
    int bonusA;
    int bestScore;
    String firstName;
    String levelSubtitle;
    int auxIndex;
    BitmapFont bossTarget;
    int cycleIndex;
    int cycleStart;
    byte[] cameraBytes;
    int activeId;
    int[] bonusTimers;
    int cameraOffset2;
    int currentLap;
    int exitTimer;

    // Writes the time (in milliseconds) into out as "sM:SS.hh"; in compact form the minutes are blanked when zero.
    public static char[] formatTime(int time, char[] out, boolean compact) {
        int sign = 43;
        int first;
        if (time >= 0) {
            if (compact) {
                first = 43;
            } else {
                first = 32;
            }
        } else {
            sign = 45;
            time = -time;
            first = 45;
        }
        out[0] = (char) first;
        // Despite its name this holds the whole time in hundredths of a second. Worked example:
        // 83456 ms gives 8345, so out[7]='5' and out[6]='4'; 83 s gives out[3..4]="23" and one
        // minute, so the result is " 1:23.45".
        int hundredths = time / 10;
        out[7] = (char) (48 + hundredths % 10);
        int tenths = hundredths / 10;
        out[6] = (char) (48 + tenths % 10);
        int totalSeconds = tenths / 10;
        int seconds = totalSeconds % 60;
        out[5] = '.';
        out[3] = (char) (48 + seconds / 10);
        out[4] = (char) (48 + seconds % 10);
        int minutes = totalSeconds / 60;
        // When compact and under a minute, the sign moves next to the seconds and a leading tens
        // zero is blanked. For example, 5230 ms gives " +  5.23".
        if (compact && minutes == 0) {
            if (out[3] == '0') {
                out[3] = ' ';
            }
            out[2] = ' ';
            out[1] = (char) sign;
            out[0] = ' ';
            return out;
        }
        out[2] = ':';
        // Only the last digit of the minutes is written, so ten minutes or more wrap around. out
        // must have at least 8 elements.
        out[1] = (char) (48 + minutes % 10);
        return out;
    }

    public static void drawMarker(Graphics graphics, int x, int y, boolean filled, boolean highlight) {
        if (filled) {
            graphics.setColor(0xffffff);
            // Filled: a 4x4 square inside a 6x6 white border. Otherwise: a white plus shape with a
            // 2x2 colored center.
            graphics.fillRect(x - 1, y - 1, 6, 6);
            graphics.setColor(highlight ? 0xffffff : 0xc50a00);
            graphics.fillRect(x, y, 4, 4);
            return;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(x - 1, y, 4, 2);
        graphics.fillRect(x, y - 1, 2, 4);
        graphics.setColor(0x58c5);
        graphics.fillRect(x, y, 2, 2);
    }

    public final synchronized void activate() {
        // -1 marks an unset start time, so only the first activation records it.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        if (lock != null) {
            flushPending();
        }
        // State 2 is never overwritten here.
        if (running && state != 2) {
            state = 1;
        }
    }

    public final synchronized void start2() {
        if (gameThread == null && running) {
            state = 0;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        signalStop();
    }

    private synchronized void signalStop() {
        if (state != 1) {
            if (state != 3) {
                state = 0;
                // notifyAll requires this object's monitor, which the synchronized method holds.
                // State 1 becomes 3, and state 3 is left as it is.
                notifyAll();
                return;
            }
        } else {
            state = 3;
        }
    }

    protected final void replaceLoader() {
        BitmapFont previous = anchorEntity;
        // The flag is set before notify so that a thread woken from wait on the old entity already
        // sees it stopped. notify needs that entity's monitor, hence the synchronized block.
        previous.stopped = true;
        synchronized (previous) {
            previous.notify();
        }
        anchorEntity = new BitmapFont(false);
    }

    public final void flushPending() {
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            if (offsetX != -1) {
                stopPlayer(offsetX);
            }
        }
    }

    public final int indexOfCurrent() {
        int[] order = sortedOrder(true);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                return i;
            }
        }
        // An absent index also returns 0, the same as first place.
        return 0;
    }

    public final int findLevel(int level) {
        int[] order = sortedOrder(true);
        for (int i = 0; i < 18; i++) {
            // This returns order[level] when it lies in 0..17, otherwise 0.
            if (order[level] == i) {
                return i;
            }
        }
        return 0;
    }

    public final int rankForId(int id) {
        if (id != 0) {
            int i;
            // This returns 18 when no entry matches. Id 0 bypasses the search.
            for (i = 0; i < 18 && gridOrder[id] != bonusTimers[i]; i++) {
            }
            return i;
        }
        return bestLapTime;
    }

    public final int findNeighbor(int index, boolean backwards) {
        // When index equals the first entry, it is shifted one step in the chosen direction.
        // Position 0 is never searched, and -1 means not found.
        if (index == carOrder[0]) {
            if (!backwards) {
                index++;
            } else {
                index--;
            }
        }
        for (int i = 1; i < laneCount; i++) {
            if (carOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    protected final void clampAngle(int index, int limit) {
        // This keeps the angle within ±(1072 - limit).
        if (angles[index] > 1072 - limit) {
            angles[index] = 1072 - limit;
        }
        if (angles[index] < -1072 + limit) {
            angles[index] = -1072 + limit;
        }
    }

    private final void clampSpeed(int index, int unused, boolean limited) {
        if (limited) {
            if (angles[index] > 428) {
                angles[index] = 428;
            }
            if (angles[index] < -428) {
                angles[index] = -428;
            }
        }
        // The position is always held to ±28672 (7.0 in 12-bit fixed point). The ±428 angle limit
        // applies only when limited is set.
        if (carPositions[index][0] > 28672) {
            carPositions[index][0] = 28672;
        }
        if (carPositions[index][0] < -28672) {
            carPositions[index][0] = -28672;
        }
    }

    public final boolean hasAnyFlag(int mask) {
        int bit = 0;
        while (mask != 0) {
            if ((mask & 1) == 1
                    && ((flagBits[bit] != 7) && ((flagBits[bit] & 4) != 0 || (flagBits[bit] & 1) != 0))) {
                return true;
            }
            // The unsigned shift makes the loop end even when bit 31 of mask is set; a signed
            // shift would keep feeding in ones. flagBits needs an entry for every set bit of mask.
            mask >>>= 1;
            bit++;
        }
        return false;
    }

    public final boolean hasActiveKey(int mask) {
        int bit = 0;
        while (mask != 0) {
            if ((mask & 1) == 1 && isFlagged(bit)) {
                return true;
            }
            mask >>>= 1;
            bit++;
        }
        return false;
    }

    private static boolean isActionKey(int key) {
        // Keys 0, 1, 3, 4 and 12 are not treated as action keys.
        return key != 0 && key != 1 && key != 12 && key != 3 && key != 4;
    }

    protected final boolean isFinished() {
        return classifyRegion() == 2;
    }

    public static final int safeScale(int value, int divisor) {
        if (divisor != 0) {
            return BitmapFont.divide(value, divisor);
        }
        return 0;
    }

    public static final int projectCenter(int value, int distance) {
        if (distance != 0) {
            // The whole product and division is halved, not just distance. For example, with
            // trackLength 240, value-cameraBase 4096 and distance 8192: 240*4096/8192 = 120,
            // halved to 60, so the result is 120-60 = 60. projectX adds the same term instead.
            return (trackLength >> 1) - (trackLength * (value - cameraBase) / distance >> 1);
        }
        return 0;
    }

    protected static final int inverseProject(int screen, int unused) {
        // The shift binds after the subtraction, so this maps screen 0 to +28672 and screen
        // trackLength to -28672, a ±7.0 range in 12-bit fixed point. A screen value at the
        // midpoint gives 0, so -1 is returned instead of dividing.
        int scaled = (trackLength - screen << 12) * 14 / trackLength - 28672;
        if (scaled != 0) {
            return BitmapFont.divide(7 * (0 - cameraBase), scaled);
        }
        return -1;
    }

    public static final int unprojectX(int screen, int distance) {
        return BitmapFont.multiply(((trackLength - screen) * 14 << 12) / trackLength - 28672, distance / 7) + cameraBase;
    }

    public static final int unprojectY(int screen, int distance) {
        return BitmapFont.multiply((screen * 14 << 12) / trackLength - 28672, distance / 7) + frameTick;
    }

    public static final int projectX(int value, int distance) {
        if (distance == 0) {
            return trackLength / 2;
        }
        return (trackLength * (value - frameTick) / distance >> 1) + (trackLength >> 1);
    }

    public static int randomRange(int min, int max) {
        if (random == null) {
            random = new Random(0L);
        }
        // Masking to 24 bits keeps the dividend non-negative, so the result lies in [min, max).
        // max == min divides by zero. Seeding with 0 repeats the same sequence on every run.
        return ((random.nextInt() & 0xffffff) % (max - min)) + min;
    }

    public static final int interpolate(int from, int to, int t0, int t, int t1) {
        if (t1 != t0) {
            return from + (to - from) * (t - t0) / (t1 - t0);
        }
        return from;
    }

    public static final int interpolateLong(int from, int to, int t0, int t, int t1) {
        if (t1 != t0) {
            // The product is widened to long so that large spans don't overflow int; interpolate
            // does the same arithmetic in int. For example, interpolate(0,100,0,5,10) = 50.
            return from + (int) ((long) (to - from) * (t - t0) / (t1 - t0));
        }
        return from;
    }

    private static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // The cross products are taken in long so that differences of int coordinates don't
        // overflow.
        long cross1 = (long) (y4 - y3) * (x1 - x3) - (long) (x4 - x3) * (0 - y3);
        long cross2 = (long) (y4 - y2) * (x3 - x2) - (long) (x4 - x2) * (y3 - y2);
        return ((long) y4 * (x2 - x1) - (long) (x4 - x1) * y2 ^ cross2) > 0L && (cross2 ^ cross1) > 0L;
    }

    private boolean canAdvance() {
        return !isStopped() && indexOfCurrent() == 0;
    }

    public final boolean hasTitleOnly() {
        return titleText2 != null && !hasSubtitle();
    }

    private boolean isLeading() {
        return indexOfCurrent() == 0 && !finished2
                && (18 - currentLap) * 25 <= altRanks[findLevel(0)] - altRanks[findLevel(1)];
    }

    protected final boolean hasSectorTime() {
        return carSpeeds[cameraBytes[cycleIndex]] != 0;
    }

    public final boolean hasSubtitle() {
        return subtitleText != null;
    }

    private boolean isStopped() {
        return currentLap == 0;
    }

    public final boolean hasEnoughData() {
        return dirty2 || nameBuffer.length >= maxLength;
    }

    private boolean canContinueLap() {
        return bestScore <= bonusA || exitTimer != -1;
    }

    public final boolean isTireIdle() {
        return animIndex == -1 || (animFrames2[animIndex << 3] == 0);
    }

    public final boolean isTireLocked() {
        // Slot layout: +0 counter, +1 share, +4 amount. The slot is locked once the counter
        // reaches amount minus share.
        return animIndex == -1 || (animFrames2[animIndex << 3] >= animFrames2[(animIndex << 3) + 4]
                - animFrames2[(animIndex << 3) + 1]);
    }

    public final boolean deleteInputChar() {
        if (nameBuffer.length != 0) {
            // Array length is fixed, so the last character is dropped by copying into a shorter
            // array. An empty buffer returns false and changes nothing.
            char[] kept = new char[nameBuffer.length - 1];
            System.arraycopy(nameBuffer, 0, kept, 0, nameBuffer.length - 1);
            nameBuffer = kept;
            refreshView();
            barrelCount = 0;
            crateCount = -1;
            return true;
        }
        return false;
    }

    public final boolean deleteSecondaryChar() {
        if (inputBuffer.length != 0) {
            char[] kept = new char[inputBuffer.length - 1];
            System.arraycopy(inputBuffer, 0, kept, 0, inputBuffer.length - 1);
            inputBuffer = kept;
            refreshView();
            return true;
        }
        return false;
    }

    private int updateTurn(int index, int base, long time) {
        int delta = 0;
        if (curvatures[index] != 0) {
            int abs = Math.abs(curvatures[index]);
            int next = BitmapFont.estimateLong(time - BitmapFont.multiply(base, base), ammoReserve);
            delta = abs - next;
            // The estimate is carried into the next call. Zero curvature returns 0 and leaves
            // ammoReserve untouched.
            ammoReserve = next;
            if (curvatures[index] < 0) {
                delta = -delta;
            }
        }
        return delta;
    }

    private int updateSector(int index, int base, int nextNode) {
        int delta = 0;
        if (carSpeeds[index] != 0) {
            int abs = Math.abs(carSpeeds[index]);
            int localT = nextNode - BitmapFont.multiply(base, base);
            if (localT >= 0) {
                int d = BitmapFont.estimate(localT, armor);
                int next = abs - d;
                delta = next;
                armor = d;
                if (carSpeeds[index] < 0) {
                    delta = -delta;
                }
            } else {
                // A negative localT yields this fixed constant instead of a computed delta, and
                // armor is left unchanged.
                delta = -1412584499;
            }
        }
        return delta;
    }

    protected final int computeSteer(int value) {
        int progress = lookupFrameSlot() - cycleStart;
        int slot = cycleIndex;
        // Near the end of the current slot this looks one slot ahead, wrapping to 0 past the end
        // of cameraBytes. A zero speed gives 0 instead of dividing.
        if (progress < cameraZoom && ++slot == cameraBytes.length) {
            slot = 0;
        }
        byte speedIndex = cameraBytes[slot];
        int steer = 0;
        if (carSpeeds[speedIndex] != 0) {
            steer = BitmapFont.divide(value, carSpeeds[speedIndex]);
        }
        return steer * 7;
    }

    public final void showTitle(int id, String text, String title, boolean flag) {
        if (exitTimer != -1) {
            this.activeId = id;
            lastTitle = title;
            anchorEntity.show(exitTimer, levelSubtitle, firstName, this);
        } else {
            setNames(id, null, title);
            anchorEntity.show(id, title, null, this);
        }
    }

    public final void showMessage(String text) {
        // -1 means no title is pending. Otherwise the pending title is shown again and cleared.
        if (activeId == -1) {
            setNames(-1, "", "");
            customText = null;
            if (text != null) {
                customText = text.toCharArray();
            } else {
                customText = null;
            }
            setScreen(56);
            return;
        }
        setNames(activeId, null, lastTitle);
        activeId = -1;
        anchorEntity.show(exitTimer, levelSubtitle, firstName, this);
    }

    public final void setText2(String text) {
        if (text == null || !new String(getDisplayText(false)).equals(text)) {
            labelChars = text.toCharArray();
            isReady(-1);
        }
    }

    public final void setInputText(String text) {
        this.labelChars = text.toCharArray();
        saveSettings(-1);
        isReady(-1);
        setScreen(38);
    }

    private int topStack() {
        return optionValues[stackTop];
    }

    public final int popStack() {
        if (this.topStack() == 6 || this.topStack() == 5) {
            this.titleText = this.altLabel;
        } else {
            this.titleText = null;
        }
        rightLabel = null;
        // Java evaluates arguments left to right, so the first argument is the old top and the
        // second is the entry below it after the decrement. The stack holds 10 entries, and
        // popping at stackTop 0 indexes -1.
        this.transitionScreen(optionValues[this.stackTop], optionValues[--this.stackTop]);
        flushPending();
        return optionValues[this.stackTop];
    }

    public final int measureHeight() {
        if (bossTarget == null) {
            return centerSoftkey.getHeight();
        }
        BitmapFont boss = bossTarget;
        return Math.max(Math.max(boss.frameBounds(0, bounds)[3], boss.frameBounds(1, bounds)[3]), boss.frameBounds(2, bounds)[3]);
    }

    public final int getScore() {
        return finished2 ? altScores[currentIndex] : altRanks[currentIndex];
    }

    private int computeBrakeRatio() {
        // The ratio is in 12-bit fixed point, where 4096 = 1.0. For example, choiceCount 8 and
        // brakeStart 2 give 6*4096/8 = 3072 (0.75). A zero count returns -4096.
        return choiceCount != 0 ? (choiceCount - brakeStart << 12) / choiceCount : -4096;
    }

    public final void markActivity() {
        bestTimeMs = System.currentTimeMillis();
        if (topStack() == 4 && active) {
            startPlayer(0, 1);
        }
    }

    public final void advanceFrame() {
        startPlayer(0, 1);
    }

    public GameScreen(boolean flag) {
        this(false, false);
    }

    public final void keyReleased(int key) {
        setKeyFlag(key, 2);
    }

    protected final int[] getTrackRow(int index) {
        return carPositions[index];
    }

    public Player getPlayer(int index) {
        return players[index];
    }

    protected final int[] getFirstTrackRow() {
        return carPositions[0];
    }

    public final void stopThread(boolean flag) {
        running = false;
        signalStop();
        // A thread joining itself would wait forever, so the game thread skips the join. A null
        // gameThread throws inside the try and is swallowed along with interrupts.
        if (Thread.currentThread() != gameThread) {
            try {
                gameThread.join();
                return;
            } catch (Exception e) {
            }
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            flushPending();
        }
    }

    protected final void loadMenu(boolean fullMenu) {
        // A loaded menu is kept unless the full set is requested. The minimal set loads only
        // menuparts.
        if (bossTarget == null || fullMenu) {
            this.fullMenu = fullMenu;
            String images;
            if (!fullMenu) {
                images = "/menuparts.png";
            } else {
                images = "/menuparts.png,/menuclock.png,/menusplash.png,/motogplogo.png,/highlite.png,/dpad.png";
            }
            bossTarget = BitmapFont.load("/menu.uspac", images);
        }
    }

    public final char[] getDisplayText(boolean truncate) {
        if (labelChars == null) {
            labelChars = new char[0];
        }
        char[] text = labelChars;
        if (truncate && labelChars.length > 12) {
            text = new char[12];
            System.arraycopy(labelChars, 0, text, 0, 12);
            // The result keeps 9 characters plus "...", so "ABCDEFGHIJKLMN" becomes
            // "ABCDEFGHI...". A null label is replaced by an empty array and kept.
            System.arraycopy("...".toCharArray(), 0, text, 12 - "...".length(), "...".length());
        }
        return text;
    }

    private final int getColumnValue() {
        int rows = frameTable.length;
        int value = frameTable[frameTable.length - 1][columnIndex];
        int usable = laneCount - laneCount % rows;
        if (carOrder[0] < usable) {
            // Lanes are split into frameTable.length equal groups, and lanes past the last full
            // multiple use the last row. For example, laneCount 10 with 3 rows: lanes 0-8 map to
            // rows 0-2 in threes, and lane 9 takes the last row.
            int row = carOrder[0] / (usable / rows);
            value = frameTable[row][columnIndex];
        }
        return value;
    }

    public final int countPlaceholders(int index) {
        char[] text = getString(index);
        int count = 0;
        for (int i = 0; i < text.length - 1; i++) {
            // The scan stops one short of the end so text[i+1] stays in range.
            if (text[i] == '$' && '0' <= text[i + 1] && text[i + 1] <= '9') {
                count++;
            }
        }
        return count;
    }

    private static int parseCode(String code) {
        if (code.charAt(0) == '?') {
            int kind = code.charAt(1) - 48;
            int separator = code.lastIndexOf(63);
            // The format is '?', a one-digit kind, a number, '?', and an optional addend. For
            // example, "?312?5" gives kind 3 and number 12+5 = 17, returned as 3 | 17<<16. Without
            // a second '?', lastIndexOf finds index 0 and substring throws.
            int number = Integer.parseInt(code.substring(2, separator));
            if (separator + 1 < code.length()) {
                number += Integer.parseInt(code.substring(separator + 1));
            }
            return kind | number << 16;
        }
        return -1;
    }

    public static int findChunk(byte[] data, int start, int tag) {
        while (GameScreen.readInt(data, start + 4) != tag) {
            // Each chunk is a 4-byte length, a 4-byte tag, that many bytes and 4 trailing bytes,
            // so the step is length+12. Running past data.length yields -1.
            start = start + 4 + 4 + GameScreen.readInt(data, start) + 4;
            if (start >= data.length) {
                start = -1;
            }
            if (start == -1) {
                break;
            }
        }
        return start;
    }

    public static final short readValue(DataInputStream stream, int kind) {
        try {
            switch (kind) {
                case 0:
                    // Kinds 0 and 1 are unsigned, but the cast to short turns unsigned shorts
                    // above 32767 negative. Callers wanting 0..65535 must mask with 0xffff. Any
                    // other kind returns 0 without reading.
                    return (short) stream.readUnsignedByte();
                case 1:
                    return (short) stream.readUnsignedShort();
                case 2:
                    return (short) stream.readByte();
                case 3:
                    return stream.readShort();
                default:
                    return 0;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void setSteer(int value) {
        if (value != 0) {
            // Nonzero values are taken only while the current value is inside ±1024. Zero always
            // resets it.
            if (-1024 < lightTimer && lightTimer < 1024) {
                lightTimer = value;
            }
        } else {
            lightTimer = 0;
        }
    }

    private static void tickFlags(int amount) {
        // While the countdown runs, blinkState2 toggles on each call. Once it reaches 0, the flags
        // are cleared and blinkState2 is held true.
        if (cameraY > 0) {
            cameraY -= amount;
            blinkState2 = !blinkState2;
        } else {
            cameraX3 = 0;
            blinkState2 = true;
        }
    }

    private static int clampValue(int value) {
        if (value <= 28672) {
            return value < -28672 ? -28672 : value;
        }
        return 28672;
    }

    private static int computeScale(int value) {
        int scale = BitmapFont.scale(value, 4096, 286720);
        if (scale > 4096) {
            scale = 4096;
        }
        // The scale is capped at 4096, then weighted by the top byte of colorTable[16] over 255.
        // For example, a byte of 128 roughly halves it.
        return interpolate(0, scale, 0, 255 & (colorTable[16] >> 24), 255);
    }

    private final void drawTiled(Graphics graphics, int x, int y, int frame, int step) {
        if (step > 0 && step > 0) {
            // The start is rewound to at or above the top edge so the tiling covers partial tiles.
            // Tiles wholly above 0 are skipped. A step of 0 or less draws nothing.
            for (; y > 0; y -= step) {
            }
            while (y < screenWidth) {
                if (y + step > 0) {
                    backgroundSprite.drawFrame(graphics, x, -1, y, frame);
                }
                y += step;
            }
        }
    }

    public final void addTireState(int total, int amount, int divisor, int extra, boolean flag) {
        // There are five slots of 8 shorts each, so animFrames2 needs 40 elements. At the cap the
        // top slot is overwritten rather than a new one being added.
        animIndex = Math.min(animIndex + 1, 4);
        int base = animIndex << 3;
        if (divisor != 0) {
            short share = (short) (total / divisor);
            // A nonzero divisor always gives a share of at least 1. For example, total 100, amount
            // 50 and divisor 3 store 33 and 17.
            if (share <= 0) {
                share = 1;
            }
            animFrames2[base + 1] = share;
            animFrames2[base + 2] = (short) (amount - share);
        } else {
            animFrames2[base + 2] = 0;
            animFrames2[base + 1] = 0;
        }
        animFrames2[base + 3] = (short) divisor;
        animFrames2[base + 4] = (short) amount;
        animFrames2[base] = 0;
        animFrames2[base + 5] = 0;
        animFrames2[base + 7] = 0;
        animFrames2[base + 6] = 0;
    }

    public final void decrementTire() {
        // This floors at 0, so it never returns to the -1 "no slot" value.
        animIndex = Math.max(animIndex - 1, 0);
    }

    protected final void resetView() {
        frameTick = 0;
        cameraBase = 16384;
        cameraX2 = -cameraZoom;
        cameraOffset2 = 0;
        // The track is centered horizontally. For example, width 240 with trackLength 200 gives
        // 20.
        centerOffsetX = screenWidth - trackLength >> 1;
        currentStage = maxRow - trackLength;
        baseOffset = 0;
        rowCount = 0;
        cellSize = maxSpeed / 3;
    }

    private void resetState2() {
        ammoCount = 0;
        forwardSpeed = 0;
        angles[0] = 0;
        sideSpeeds[0] = 0;
        beatCount = 0;
        actorFrame = 34;
        damage = 34;
        activeIndex = 0;
        menuOpen = true;
        finished = false;
        blastRadius = 0;
        active2 = false;
        setSteer(0);
        braking = false;
    }

    public final void clearDisplay() {
        messages = null;
        screenId = 0;
        activeEntity.values()[1] = 0;
        activeEntity.slots[6] = null;
        activeEntity.setPrimaryText((char[]) null, -3);
        activeEntity.setSecondaryText(null, -3);
        activeEntity.select(-1);
        activeEntity.setFocus(-1);
        activeEntity.reset();
    }

    private void clearLevelIds() {
        bonusTimers = null;
        gridSize = -1;
        bestLap = 0;
    }

    public GameScreen() {
        this(false);
        optionValues = new int[10];
        stackTop = 0;
        checkpointIndex = -1;
        // The most recently constructed screen becomes the shared instance.
        instance = this;
    }

    private void initHistory() {
        tickCount = 0;
        choiceIds = new int[40];
        colorPalette = new int[]{13691644, 10994159, 13165049};
    }

    public final void refreshView() {
        setScreen(screenId);
    }

    private void finishLevel() {
        instance.replaceTop(4);
        setScreen(18);
    }

    public final int scaleX(int value) {
        // Values are scaled from a 240-wide reference, rounded to nearest. For example, width 176
        // maps 100 to 73.
        return (value * screenWidth + 120) / 240;
    }

    public final int scaleWidth(int value) {
        return (value * screenWidth + 120) / 240;
    }

    public final int scaleY(int value) {
        // Same as scaleX, against a 320-high reference.
        return (value * screenHeight + 160) / 320;
    }

    public static void addFlags(int flags) {
        cameraX3 |= flags;
        // This restarts the 1000-unit countdown that tickFlags uses before clearing the flags.
        cameraY = 1000;
    }

    private static void setMode(int mode) {
        previousMode = currentMode;
        currentMode = mode;
    }

    public static int lookupLapTime(int row, int column) {
        // Rows are 7 entries wide.
        return shortTable[row * 7 + column];
    }

    public static int lookupHull(int row, int column) {
        // Rows are 6 entries wide.
        return 1 * rowTable[row * 6 + column];
    }
}
