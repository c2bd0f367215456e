package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    volatile boolean running;
    volatile int state;
    private Object lock2;
    protected static short[] animFrames;
    private static short[] shortTable;
    private static boolean paused;
    private static int[] scores;
    private static int counter2;
    private static short[][] spriteSheets;
    private static short[] carNumbers;
    public static Random random;
    public static short[] cardIndex;
    public static int[] sharedInts;
    public static int[] gridOrder;
    public static int bestLapTime;
    protected char[][][] textLines;
    protected int[] bounds;
    protected int[] layoutBounds;
    protected short[] carOrder;
    protected short[] altRanks;
    protected boolean finished2;
    protected BitmapFont hud;
    protected int[][] board;
    protected int selection;
    protected int cursorCol;
    protected int forcedLevel;
    protected char[] digitBuf;
    protected int enemyHp;
    private boolean ready;
    private char[][] debugText;
    private short[] cellTypes;
    private BitmapFont backgroundSprite2;
    private boolean[] carFinished;
    private short[] costTable2;
    private int[] cycleWeights;
    private short[] shortValues;
    private Vector entries;
    private int[] keyTimers;
    private boolean dirty;
    private int counter;
    private int baseLevel2;
    private int elapsedMs;
    private int frameCount;
    private int tickCount;
    private int maxSpeed;
    private int speedFlags;
    private boolean[] enabledSlots;
    private int bgOffset;
    private short[] baseRanks;
    private BitmapFont[] menuImages;
    private int cameraPos;
    private BitmapFont[] actorSprites;
    private int waitTicks;
    private String[] menuLabels;
    private String hintText;
    private int stageTimer;
    private boolean confirmed;
    private int scrollOffset;
    private BitmapFont centerSoftkey;
    private boolean flashVisible;
    private int inputLatch;
    private int coinTimer;
    private int pendingMessageId;
    public int offsetX;
    public int maxRow;
    public int[] checkpointTimes;
    public short[] animFrames2;
    public int animIndex;
    public boolean autoPit;
    public boolean cheatEnabled;
    char[] abbrevChars;
    char[][] menuItems;
    int laneCount;
    int currentIndex;
    int bestTime;
    int animTicks;
    int bossIndex;
    int currentLap;
    int currentLevel;

    protected GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6, boolean flag7,
                      boolean flag8, boolean flag9, boolean flag10, boolean flag11,
                      boolean flag12, boolean flag13, boolean flag14, boolean flag15,
                      boolean flag16, boolean flag17, boolean flag18) {
        super(false);

        ((Canvas) this).setFullScreenMode(true);
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2) {
        this(false, false, false, false);
    }

    public GameScreen(boolean flag0, boolean flag1) {
        this(false, false, false);
        forcedLevel = -1;
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false);
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
                      boolean flag5) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6, boolean flag7,
                      boolean flag8, boolean flag9, boolean flag10, boolean flag11,
                      boolean flag12, boolean flag13, boolean flag14, boolean flag15,
                      boolean flag16, boolean flag17, boolean flag18, boolean flag19,
                      boolean flag20, boolean flag21, boolean flag22) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false);
        pendingMessageId = -1;
        coinTimer = 0;
        entries = new Vector();
        lock2 = new Object();
        debugText = new char[3][];
        resetBuffers();
        addItem("#7377");
        addItem("#2006");
        running = true;
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false);
        bounds = new int[4];
        layoutBounds = new int[4];
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6, boolean flag7,
                      boolean flag8, boolean flag9, boolean flag10, boolean flag11,
                      boolean flag12, boolean flag13) {
        this(false, false, false, false, false, false, false, false, false);
        altRanks = new short[18];
        checkpointTimes = new int[4];
        baseRanks = charsToShorts(0,
                "");
        autoPit = true;
        digitBuf = new char[8];
        elapsedMs = 600000;
        inputLatch = 0;
        cheatEnabled = false;
        flashVisible = false;
        confirmed = false;
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6, boolean flag7,
                      boolean flag8, boolean flag9, boolean flag10, boolean flag11,
                      boolean flag12, boolean flag13, boolean flag14, boolean flag15,
                      boolean flag16, boolean flag17, boolean flag18, boolean flag19,
                      boolean flag20, boolean flag21, boolean flag22, boolean flag23) {
        this(false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false);
    }

    protected final int lookupFrameSlot() {
        int byteValue = currentByte();
        return cycleWeights[byteValue];
    }

    public final int getSpriteOffsetX() {
        int index = animIndex << 3;
        return animFrames2[index];
    }

    public final int getSpriteOffsetY() {
        return animFrames2[(animIndex << 3) + 1];
    }

    protected final int readCounter() {
        return centerSoftkey.getValue();
    }

    private int probeFlag() {
        hasFlag(1);
        return 33;
    }

    protected final int selectMessageCode(int code) {
        if (!canAdvance() && code != 10) {
            if (finished2 || code == 11) {
                menuItems = new char[countPlaceholders(173)][];
                menuItems[0] = getItemName(findLevel(0));
                cursorCol = 173;
                return 173;
            }
            if ((!isStopped() && indexOfCurrent() == 0 && enemyHp != 0) || code == 12) {
                menuItems = new char[countPlaceholders(174)][];
                menuItems[0] = getString(68 + cardIndex[currentLap]);
                menuItems[1] = getItemName(currentIndex);
                cursorCol = 174;
                return 174;
            }
            if ((!isStopped() && indexOfCurrent() != 0 && enemyHp == 0) || code == 13) {
                menuItems = new char[countPlaceholders(175)][];
                menuItems[0] = getItemName(currentIndex);
                menuItems[1] = getItemName(findLevel(0));
                cursorCol = 175;
                return 175;
            }
            if (code == -1) {
                costTable2 = new short[]{};
                enabledSlots = new boolean[costTable2.length];
                for (int i = 0; i < enabledSlots.length; i++) {
                    enabledSlots[i] = false;
                }
                int totalWeight = 0;
                short battleStatus = carOrder[0];
                if (battleStatus <= 2) {
                    if (isStopped()) {
                        enabledSlots[0] = true;
                        totalWeight += costTable2[0];
                    }

                    enabledSlots[1] = true;
                    totalWeight += costTable2[1];
                    enabledSlots[2] = true;
                    totalWeight += costTable2[2];
                }
                if (battleStatus > 2) {

                    if (isStopped()) {

                        enabledSlots[3] = true;
                        totalWeight += costTable2[3];
                    }

                    enabledSlots[4] = true;
                    totalWeight += costTable2[4];
                    enabledSlots[5] = true;
                    totalWeight += costTable2[5];
                }
                boolean playerBehindBoss = !isStopped() && indexOfCurrent() < enemyHp;
                if (playerBehindBoss) {
                    enabledSlots[6] = true;
                    totalWeight += costTable2[6];
                    enabledSlots[7] = true;
                    totalWeight += costTable2[7];
                }
                boolean playerAheadOfBoss = !isStopped() && indexOfCurrent() > enemyHp;
                if (playerAheadOfBoss) {

                    enabledSlots[8] = true;
                    totalWeight += costTable2[8];
                    enabledSlots[9] = true;
                    totalWeight += costTable2[9];
                }
                // weighted random pick among the enabled entries; the first one if none matches
                int rand = randomRange(0, totalWeight),
                        startWeight = 0, index = 0;
                while (index < costTable2.length) {
                    if (enabledSlots[index]) {
                        int endWeight = startWeight + costTable2[index];
                        if (startWeight <= rand && endWeight >= rand) {
                            break;
                        }
                        startWeight = endWeight;
                    }
                    index++;
                }
                if (index >= costTable2.length) {
                    index = 0;
                }
                code = index;
            }
            menuItems = new char[countPlaceholders(185 + code)][];

            switch (code) {
                case 1: {
                    short battleStatus = carOrder[0];
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getLabel(battleStatus);
                    menuItems[2] = getString(68 + cardIndex[currentLap]);
                    menuItems[3] = getItemName(currentIndex);
                    return 186;
                }
                case 2:
                    menuItems[0] = getItemName(currentIndex);
                    return 187;
                case 3:
                    menuItems[0] = getItemName(currentIndex);
                    return 188;
                case 4:
                    menuItems[0] = getItemName(currentIndex);
                    return 189;
                case 5:
                    menuItems[0] = getItemName(currentIndex);
                    return 190;
                case 6: {
                    int place = indexOfCurrent();
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getString(68 + cardIndex[currentLap]);
                    menuItems[2] = getLabel(place);
                    return 191;
                }
                case 7: {

                    int place = indexOfCurrent();
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getLabel(place);
                    return 192;
                }
                case 8: {

                    int place = indexOfCurrent();
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getLabel(place);
                    return 193;
                }
                case 9: {

                    int place = indexOfCurrent();
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getLabel(place);
                    return 194;
                }
                case 0: {

                    menuItems[0] = getItemName(currentIndex);
                    return 185;
                }

            }

            int place = indexOfCurrent();
            menuItems = new char[countPlaceholders(192)][];
            menuItems[0] = getItemName(currentIndex);
            menuItems[1] = getLabel(place);
            return 192;
        }
        int remaining = 17 - currentLap;
        menuItems = new char[countPlaceholders(172)][];
        menuItems[0] = getString(68 + cardIndex[currentLap]);
        menuItems[1] = getItemName(findLevel(0));
        menuItems[2] = new StringBuffer().append("").append(remaining).toString().toCharArray();
        cursorCol = 172;
        return 172;
    }

    protected final int selectStatusCode(int code) {
        if (code == -1) {
            cellTypes = new short[]{};

            carFinished = new boolean[cellTypes.length];
            for (int i = 0; i < carFinished.length; i++) {
                carFinished[i] = false;
            }
            int totalWeight = 0;
            if (bestLapTime == 0) {
                carFinished[8] = true;
                totalWeight += cellTypes[8];
            }
            if (!isStopped()) {

                boolean playerNotLeading = !isStopped() && indexOfCurrent() != 0;
                if (playerNotLeading) {

                    int gap = altRanks[findLevel(0)] - altRanks[currentIndex];
                    if (gap < 25) {
                        carFinished[1] = true;
                        totalWeight += cellTypes[1];

                        carFinished[2] = true;
                        totalWeight += cellTypes[2];
                    }
                }
                if (!isLeading()) {
                    carFinished[3] = true;
                    totalWeight += cellTypes[3];
                }
                if (isLeading()) {
                    carFinished[4] = true;
                    totalWeight += cellTypes[4];
                    if (canAdvance()) {
                        carFinished[6] = true;
                        totalWeight += cellTypes[6];
                    } else {
                        carFinished[5] = true;
                        totalWeight += cellTypes[5];
                    }
                }
                boolean notStopped = !isStopped();
                if (notStopped) {
                    int place = indexOfCurrent();
                    int battleStatus = altRanks[findLevel(0)] - altRanks[findLevel(1)];
                    bgOffset = battleStatus;
                    notStopped = (place == 0 || place == 1) && bgOffset < 15 && bgOffset > 0;
                }
                if (notStopped) {

                    carFinished[7] = true;
                    totalWeight += cellTypes[7];
                }
            } else {
                carFinished[0] = true;
                totalWeight += cellTypes[0];
            }

            // weighted random pick among the enabled entries; the first one if none matches
            int rand = randomRange(0, totalWeight)
                    , startWeight = 0, i = 0;
            while (i < cellTypes.length) {
                if (carFinished[i]) {
                    int endWeight = startWeight + cellTypes[i];
                    if (startWeight <= rand && endWeight >= rand) {
                        break;
                    }
                    startWeight = endWeight;
                }
                i++;
            }
            if (i >= cellTypes.length) {
                i = 0;
            }
            code = i;
        }
        menuItems = new char[countPlaceholders(176 + code)][];
        switch (code) {
            case 1:

                menuItems[0] = getItemName(currentIndex);
                return 177;
            case 2:

                menuItems[0] = getString(68 + cardIndex[currentLap]);
                menuItems[1] = getItemName(currentIndex);
                return 178;
            case 3:

                menuItems[0] = getString(68 + cardIndex[currentLap]);
                return 179;
            case 4:

                menuItems[0] = getString(68 + cardIndex[currentLap]);
                menuItems[1] = getItemName(currentIndex);
                menuItems[2] = new StringBuffer().append("").append(altRanks[findLevel(0)]).toString().toCharArray();
                menuItems[3] = getItemName(findLevel(1));
                menuItems[4] = new StringBuffer().append("").append(altRanks[findLevel(1)]).toString().toCharArray();
                return 180;
            case 5:

                menuItems[0] = getString(68 + cardIndex[currentLap]);
                menuItems[1] = getItemName(currentIndex);
                return 181;
            case 6:

                menuItems[0] = getString(68 + cardIndex[currentLap]);
                return 182;
            case 7: {

                int gap = altRanks[findLevel(0)] - altRanks[findLevel(1)];
                menuItems[0] = new StringBuffer().append("").append(gap).toString().toCharArray();
                menuItems[1] = getItemName(findLevel(0));
                menuItems[2] = getItemName(findLevel(1));
                return 183;
            }
            case 8:

                menuItems[0] = getItemName(currentIndex);
                menuItems[1] = getString(68 + cardIndex[currentLap]);
                return 184;
            case 0:

                menuItems[0] = getItemName(currentIndex);
                return 176;
            default:
                menuItems = new char[countPlaceholders(176)][];
                menuItems[0] = getItemName(currentIndex);
                return 176;
        }
    }

    protected final void loadOpponentAssets(int code) {

        // character slot of the player
        int playerSlot = lookupLapTime(currentLevel, 1);

        if (code == 7 || code == 8 || code == 9 || code == 10 || code == 11 || code == 12 || code == 13 || code == 14 || code == 15 || code == 16 || code == 17) {

            // build a bitmask of which characters are in the race (used to skip unused opponents)
            int mask = 0;
            for (int i = 0; i < laneCount; i++) {

                // character slot of each racer; the first racer is the player
                int slot;
                if (i != 0) {
                    slot = lookupLapTime(gridOrder[i], 1);
                } else {
                    slot = lookupLapTime(currentLevel, 1);
                }
                mask |= 1 << slot;
            }
            int boss = code - 7;

            if (boss < 10) {
                String fX = "";
                String fY = "";

                if ((mask & (1 << boss)) != 0) {
                    if (boss < 9) {
                        if (boss < 8) {
                            if (boss < 7) {
                                if (boss < 6) {
                                    if (boss < 5) {
                                        if (boss < 4) {
                                            if (boss < 3) {
                                                if (boss < 2) {
                                                    if (boss < 1) {
                                                        if (boss >= 0) {
                                                            fY = "?40?,?41?";
                                                            fX = "/opponent01.png";
                                                        }
                                                    } else {
                                                        fX = "/opponent04.png";
                                                        fY = "?42?,?43?";
                                                    }
                                                } else {
                                                    fX = "/opponent03.png";
                                                    fY = "?50?,?51?";
                                                }
                                            } else {
                                                fX = "/opponent00.png";
                                                fY = "?52?,?81?";
                                            }
                                        } else {
                                            fX = "/opponent07.png";
                                            fY = "?60?,?61?";
                                        }
                                    } else {
                                        fX = "/opponent02.png";
                                        fY = "?62?,?63?";
                                    }

                                } else {
                                    fX = "/opponent06.png";
                                    fY = "?70?,?71?";
                                }
                            } else {
                                fX = "/opponent05.png";
                                fY = "?72?,?73?";

                            }
                        } else {
                            fX = "/opponent08.png";
                            fY = "?80?,?81?";
                        }
                    } else {
                        fX = "/opponent09.png";
                        fY = "?82?,?81?";
                    }

                    fY = new StringBuffer().append(fY).append(",").append("/motowheel.png,/motoshadow.png").toString();

                    fX = new StringBuffer().append(fX).append(",").append("/opponentwheels.png").toString();

                    if (boss == lookupLapTime(currentLevel, 1)) {
                        hintText = fY;
                    }
                    if (this.menuImages[boss] == null) {
                        String path = fX;
                        if (boss == playerSlot) {
                            path = fY;
                        }
                        this.menuLabels[boss] = path;

                        // look for an existing atlas whose key matches this opponent's sprite set
                        int j;
                        for (j = 0; j < boss; j++) {
                            if (this.menuLabels[j] != null && this.menuLabels[j].compareTo(this.menuLabels[boss]) == 0) {
                                // reuse the found atlas instead of loading a duplicate
                                this.menuImages[boss] = this.menuImages[j];
                                break;
                            }
                        }
                        if (this.menuImages[boss] == null) {

                            this.menuImages[boss] = new BitmapFont(playerSlot == boss ? "/rider.uspac" : "/opponent.uspac", this.menuLabels[boss], 8192, 4096, 4096, 10);
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
            return;
        }
        if (code == 18) {
            int boss1 = 0;
            if (playerSlot == 0) {
                boss1 = 1;
            }

            for (int i = boss1 + 1; i < this.menuImages.length; i++) {
                if (this.menuImages[i] != null && this.menuImages[boss1] != null && i != playerSlot) {
                    this.menuImages[i].frames[0] = this.menuImages[boss1].frames[0];
                }
            }
            for (int i = 0; i < laneCount; i++) {

                // character slot of each racer; the first racer is the player
                int slot;
                if (i != 0) slot = lookupLapTime(gridOrder[i], 1);
                else slot = lookupLapTime(currentLevel, 1);

                // create renderable actor sprite for this racer
                this.actorSprites[i] = new BitmapFont(null, this.menuImages[slot], 0, true);
            }

            BitmapFont font2 = BitmapFont.load("?90?", "?91?");
            this.hud = new BitmapFont(font2, null, 0, true);

            // create the player's sprite
            BitmapFont font = BitmapFont.load("/rider.uspac", hintText);
            this.backgroundSprite2 = new BitmapFont(font, null, 0, true);
            this.baseLevel2 = 40960;
            this.counter = -61440;
            this.maxSpeed = 245760;
            int[] paramArrays = new int[3];
            speedFlags = 0;
            int boss4 = 0;
            int levelIndex;
            if (animTicks > animFrames[9]) {
                animTicks = animFrames[9];
            }
            for (levelIndex = 0; levelIndex < animFrames.length; levelIndex++) {
                if (animTicks >= animFrames[levelIndex]) {
                    speedFlags |= 1 << levelIndex;
                }
            }
            for (levelIndex = 0; levelIndex < 3; levelIndex++) {
                for (int j3 = 0; j3 < 10; j3++) {
                    if ((speedFlags & (1 << j3)) != 0) {
                        paramArrays[levelIndex] += spriteSheets[j3][levelIndex];
                    }
                }
            }
            this.maxSpeed += (paramArrays[2] * 61440) / 100;
            boss4 = (0 * 65536) / 100;
            this.baseLevel2 += (paramArrays[0] * 20480) / 100;
            this.counter += (paramArrays[1] * -61440) / 100;
            levelIndex = paramArrays[1];
            for (int i = 1; i < carNumbers.length; i++) {
                short[] numbers = carNumbers;
                numbers[i] = (short) (numbers[i] - ((boss4 * 62) / 100));
            }
            this.cameraPos = this.maxSpeed;
            this.board = new int[9 * 15][];
            BitmapFont.buildTable(this.backgroundSprite2.getFrames(), this.board, 9 * 15, 4 * 29);
            this.menuLabels = null;
            hintText = null;
            return;

        }

        if (code == 6) {
            this.actorSprites = new BitmapFont[laneCount];

            // allocate arrays sized for all 10 characters; only the ones in this race will be filled
            this.menuImages = new BitmapFont[10];
            this.menuLabels = new String[10];
            hintText = "";
        }
    }
}
