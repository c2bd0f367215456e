package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {

    volatile int  state;
    private Object lock2;

    protected static short[]   animFrames;
    private static short[]     shortTable;
    private static int[]       bonusTable;
    private static int[]       bonusTable2;

    private static int           counter2;
    public  static Random        random;

    public static Graphics  graphics;
    public static GameScreen instance;
    public static int[]   scores;
    public static int     bestLapTime;
    public static int[]   bestTimes;
    public static int     elapsed;

    protected char[][][] textLines;
    protected int[] bounds;
    protected int[][]    carPositions;
    protected short[] carOrder;
    protected short[] altRanks;

    protected boolean       finished2;
    protected int           attackCooldown;

    private Thread           thread;
    private int              cameraX;
    private boolean          braking;
    private short[]          cellTypes;
    private int              height;
    private boolean          drifting;
    private int              rowCount;
    private int              columnCount;
    private int              angle;
    private int[]            depths;
    private StringBuffer     logBuffer;
    private Vector           entries;
    private int              fadeLevel2;
    private long             timeStamp;
    private int              collisionState;
    private int              damage;
    private int              elapsedTicks;
    private short[]          costTable;
    private int              currentStage;
    private boolean          steering;
    private int              baseOffset;
    private int              bulletSpeed;
    private int              blastRadius;
    private int              bgScroll;
    private short[]          defaultTable;
    private int[]            bitmapIds;

    private int              comboTimer;
    private int              borderIndex;
    private int              beatCount;
    private int              actorFrame;
    private int              boostActive;
    private int              lastSelection;
    private int[]            barrageSpeeds;
    private int              dialogDelay;
    private int              brakeStart;
    private int              choiceCount;
    private int              lightLevel;
    private int              lightTimer;
    private int              lateralForce;
    private int              centerOffsetX;
    private int              coinTimer;
    private int              pendingMessageId;

    public char[]       nameBuffer;
    public char[]       titleText;
    public char[]       rightLabel;
    public int[]        cellValues;
    public Object       lock;

    public  boolean     active;
    public  int         offsetX;
    public  int         offsetY;
    public  char[]      customText;
    public  int[]       carRatings;
    public  short[]     animFrames2;
    public  int         animIndex;
    public  int         bestLap;
    public  int         maxLength;
    char[]   flavorText;
    char[]   labelChars;
    boolean  finished;
    char[]   cellLabels;
    int      boardIndex;
    short[]  boardTiles;
    String[] levelNames;
    int      currentIndex;
    int      bestTime;
    int      cursorPos;
    int      languageIndex;
    int      animTicks;
    int      animStep;
    byte[]   bossData;
    int      cycleIndex;
    int      bossIndex;
    int      actionCount;

    int[]    bestTimesP2;
    int[]    baseCosts;
    int      gameMode;

    byte[]   cameraBytes;
    int      currentLap;
    int      currentLevel;

    // ========= [SAVE / LOAD HELPERS] =========

    private static boolean saveRecord(byte[] data, String recordName) {
        try {
            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Exception ex) {
                // it's okay if it didn't exist
            }
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            try {
                if (rs.getNumRecords() != 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static byte[] loadRecord(String recordName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public static Image loadImage(String name) {
        int codeStart = parseCode(name);
        if (codeStart != -1) {
            byte[] buf = loadPakEntry(codeStart);
            return Image.createImage(buf, 0, buf.length);
        } else {
            try {
                return Image.createImage(name);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public static final DataInputStream openStream(String name) {
        int codeStart = parseCode(name);
        if (codeStart != -1) {
            byte[] buf = loadPakEntry(codeStart);
            return new DataInputStream(new ByteArrayInputStream(buf));
        } else {
            return openResource(name);
        }
    }

    public static byte[] readResource(String name) {
        int codeStart = parseCode(name);
        if (codeStart == -1) {
            return readBytes(name);
        } else {
            return loadPakEntry(codeStart);
        }
    }

    // ========= [TEXT / LANGUAGE] =========

    public final void loadTextSet(int index) {
        char[][] table;
        if (cellLabels != null) {
            int lang = (languageIndex == -1) ? 0 : languageIndex;
            String name = "/text_" + new String(cellLabels, lang << 1, 2) + ".utf8";
            table = readStrings(name, index);
        } else {
            table = readStrings("/text_.utf8", index);
        }
        if (textLines == null) {
            int count = (cellValues != null) ? (cellValues.length - 1) : 0;
            textLines = new char[count][][];
        }
        textLines[index] = table;
    }

    public final void setSpeed(int i) {
        this.lightLevel = i;
        this.steering = i != 0;
        if (this.steering) {
            this.columnCount = this.rowCount;
            this.rowCount = (i <= 0) ? -16384 : 16384;
        }
    }

    public final void setOffset(int i) {
        this.drifting = (i == 0);
        if (!this.drifting) {
            this.baseOffset = i;
        }
    }

    public final void enqueue(int i) {
        int n;
        if (this.brakeStart == 0) {
            this.barrageSpeeds = new int[10];
            this.dialogDelay = 0;
            this.choiceCount = 0;
        }
        if ((n = this.barrageSpeeds.length) == this.brakeStart) {
            // grow the ring buffer, laying it out again from its head
            int m = n + 10;
            int[] arr = new int[m];
            int splitPos = n - this.dialogDelay;
            System.arraycopy(this.barrageSpeeds, this.dialogDelay, arr, 0, splitPos);
            System.arraycopy(this.barrageSpeeds, 0, arr, splitPos, this.dialogDelay);
            this.barrageSpeeds = arr;
            n += 10;
            this.dialogDelay = 0;
        }
        this.barrageSpeeds[(this.dialogDelay + this.brakeStart) % n] = i;
        this.brakeStart++;
        this.choiceCount++;
    }

    protected final void addBonus(int bonusType) {
        switch (bonusType) {
            case 3: {
                int count = 0;
                short refScore = this.altRanks[0];
                for (int i = 1; i < this.altRanks.length; i++) {
                    if (refScore < this.altRanks[i]) {
                        count++;
                    }
                }
                switch (count) {
                    case 0:
                        this.animTicks += 300;
                        break;
                    case 1:
                        this.animTicks += 250;
                        break;
                    case 2:
                        this.animTicks += 200;
                        break;
                }
                break;
            }
            case 1: {
                switch (this.carOrder[0]) {
                    case 0:
                        this.animTicks += 65;
                        break;
                    case 1:
                        this.animTicks += 55;
                        break;
                    case 2:
                        this.animTicks += 50;
                        break;
                }
                break;
            }
            case 2: {
                switch (bestLapTime) {
                    case 0:
                        this.animTicks += 70;
                        break;
                    case 1:
                        this.animTicks += 60;
                        break;
                    case 2:
                        this.animTicks += 50;
                        break;
                }
                break;
            }
        }
    }

    private int computeDelay( int speed) {
        int baseDelay;
        if (speed < 107) {
            baseDelay = 34;
            if (speed <= -107) {
                speed = -speed;
                baseDelay = 58;
            }
        } else {
            baseDelay = 38;
        }
        if (speed >= 107) {
            int extra = (speed - 107) / 214;
            if (extra > 5) {
                extra = 5;
            }
            baseDelay += extra << 2;
        }
        int diffTerm = this.actorFrame - this.damage;
        if (this.carRatings[0] > 0) {
            diffTerm++;
        }
        if (diffTerm >= 4) {
            if (this.beatCount >= 2) {
                if (this.beatCount < 4) {
                    diffTerm = 1;
                } else {
                    diffTerm = 2;
                }
            } else {
                diffTerm = 0;
            }
        }
        this.damage = baseDelay;
        return diffTerm + baseDelay;
    }

    private static int computeRange(int speed) {
        int base;
        if (speed < 107) {
            base = 2;
            if (speed <= -107) {
                speed = -speed;
                base = 3;
            }
        } else {
            base = 8;
        }
        if (speed >= 965) {
            speed = 965;
        }
        if (speed >= 107) {
            int extra = (speed - 107) / 214;
            if (extra > 4) {
                extra = 4;
            }
            base += extra;
        }
        return base;
    }

    public static int levelOf( int idx) {
        for (int level = 0; level < 9; level++) {
            if (idx >= animFrames[level]) {
                if (idx < animFrames[level + 1]) {
                    return level;
                }
            }
        }
        if (idx >= animFrames[9]) {
            return 9;
        } else {
            return -1;
        }
    }

    private static int bucketOf(int value) {
        for (int i = 0; i < 6; i++) {
            if (value < bonusTable[i]) {
                return i + 1;
            }
        }
        return 6;
    }

    private int classifyDepth() {
        for (int i = 0; this.bestLap != 0 && (i < bestTimes.length); i++) {
            if (this.bestLap < bestTimes[i]) {
                return i < 18 ? i : 17;
            }
        }
        return 17;
    }

    public final int updateStats2() {
        if (this.gameMode == 2) {
            elapsed = this.bestLap;
            for (int i = 0; i < 17; i++) {
                this.depths[i] = bestTimes[i];
            }
            this.depths[17] = elapsed;
        } else if (this.gameMode == 1) {
            this.depths[17] = this.actionCount;
            elapsed = 0;
            return 0;
        }

        return 0;
    }

    private void appendChar(char c) {
        if (this.nameBuffer.length < this.maxLength) {
            char[] next = new char[this.nameBuffer.length + 1];
            System.arraycopy(this.nameBuffer, 0, next, 0, this.nameBuffer.length);
            next[this.nameBuffer.length] = c;
            this.nameBuffer = next;
        }
    }

    public final char[] getString(int codeStart) {
        char[][] table = this.textLines[codeStart >>> 16];
        if (codeStart >= 0) {
            int idx = (codeStart & 0x0000FFFF) - this.cellValues[codeStart >>> 16];
            if (idx >= 0 && idx < table.length) {
                return table[idx];
            }
        }
        return null;
    }

    protected final char[] formatSlot(int place, char[] name, int score, char[] carName, int lap) {
        return new StringBuffer()
                .append(place).append(',')
                .append(new String(name)).append(',')
                .append(score).append(',')
                .append(new String(carName)).append(',')
                .append(lap)
                .toString()
                .toCharArray();
    }

    protected final char[] getLabel(int rank) {
        switch (rank) {
            case 0:
                return this.getString(136);
            case 1:
                return this.getString(137);
            case 2:
                return this.getString(138);
            default:
                return concat(new StringBuffer().append(rank + 1).toString().toCharArray(), this.getString(139));
        }
    }

    public final void keyPressed(int code) {
        if (code == 35) {
            this.logBuffer = new StringBuffer();
        }

        if (this.logBuffer != null) {
            if (this.logBuffer.length() < this.coinTimer && code >= 48 && code <= 57 || code == 42 || code == 35) {
                this.logBuffer.append((char)code);
                int index = this.entries.indexOf(this.logBuffer.toString());
                if (index != -1) {
                    this.logBuffer = null;
                    this.pendingMessageId = index;
                }
            } else {
                this.logBuffer = null;
            }
        }

        System.currentTimeMillis();
        this.setKeyFlag(code, 1);
    }

    protected final int currentByte() {
        return this.cameraBytes[this.cycleIndex];
    }

    public final int getTop() {
        return this.centerOffsetX - (this.baseOffset + this.rowCount + this.columnCount >> 12) + (this.bossIndex >> 12);
    }

    public final int getLeft() {
        return this.currentStage + (this.lightTimer >> 12);
    }

    public static final int centerX(int[] rect) {
        return rect[0] + (rect[2] >> 1);
    }

    public static final int centerY(int[] rect) {
        return rect[1] + (rect[3] >> 1);
    }

    public final char[] getItemName(int i) {
        return this.getString(lookupLapTime(i, 0));
    }

    public final char[] getItemDesc(int i) {
        return this.getString(lookupLapTime(i, 6));
    }

    public final char[] getItemHint(int i) {
        return this.getString(lookupLapTime(i, 5) + 86);
    }

    public final void setFrame(int i) {
        this.animFrames2[this.animIndex << 3] = (short)i;
    }

    public final void addItem(String s) {
        this.entries.addElement(s);
        this.coinTimer = Math.max(s.length(), this.coinTimer);
    }

    public final void setText(String s) {
        this.labelChars = this.nameBuffer;
        this.saveSettings(-1);
        this.isReady(-1);
        this.customText = s.toCharArray();
        this.setScreen(44);
        this.finished = false;
    }

    private void updateCamera(int speed) {
        int dir = speed <= 0 ? -1 : 1;
        int yDiff = (dir << 15) - this.carPositions[0][0];
        this.setSpeed(FixedMath.scale(this.toPixelXAlt(262144), yDiff, 65536));
    }

    public final boolean isReady(int i) {
        return this.hasTitleOnly() && this.finished ? true : this.saveProgress(i);
    }

    public final void setMode(int i) {
        if (i != -40) {
            this.setScreen(43);
            this.finished = true;
        } else {
            this.setScreen(39);
        }
    }

    private void advanceFrame2() {
        instance.replaceTop(4);
        this.currentLap = this.currentLap + 1;
        this.currentLap = this.currentLap == 18 ? 0 : this.currentLap;
        this.setScreen(19);
    }

    public final void clearBuffer() {
        for (int i = 0; i < 23; i++) {
            this.bossData[i] = 0;
        }
    }

    protected final void resetState() {
        this.finished2 = false;
        this.currentLevel = 0;
        this.currentIndex = 0;
        this.flavorText = new char[0];

        for (int i = 0; i < 18; i++) {
            this.altRanks[i] = 0;
        }

        this.bestTime = 0;
        if (this.bestTimesP2 == null) {
            this.bestTimesP2 = new int[18];
            this.baseCosts = new int[18];
        }
    }

    protected final void backupTable() {
        if (this.boardTiles == null) {
            this.boardTiles = new short[this.defaultTable.length];

            for (int i = 0; i < this.defaultTable.length; i++) {
                this.boardTiles[i] = this.defaultTable[i];
            }
        }
    }
    public GameScreen(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        this.costTable = charsToShorts(27, "");
        this.lateralForce = 0;
        this.boostActive = 0;
        this.braking = false;
        this.bulletSpeed = 0;
        this.comboTimer = 0;
        this.lastSelection = 0;
        this.boardIndex = -1;
        this.bgScroll = -1;
        this.defaultTable = charsToShorts(21, "");
        this.levelNames = new String[]{"", "", "", "", "", "", "", "", ""
                , "", "", "", "", "", "", "", "", ""};
    }
    protected final int tierOf(int type, int score) {
        short[][] tiers = new short[3][];
        tiers[0] = new short[] {1, 5, 10, 25, 50};
        tiers[1] = new short[] {1, 5, 10, 25, 50};
        tiers[2] = new short[] {1, 2, 3, 4, 5};

        for (int i = 4; i >= 0; i--) {
            if (score >= tiers[type][i]) {
                return i + 1;
            }
        }
        return 0;
    }
}
