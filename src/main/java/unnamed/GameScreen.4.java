package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/*
 * Game canvas: the per-frame update with the input for menus and text entry,
 * and the switch between the phases of a race.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    volatile boolean running;
    public static final short[] VALUE_TABLE;
    private Object extraData;
    private static short[] shortBuffer;
    private static boolean initialized;
    private static int[] staticValues;
    private static int[] staticTable;
    private static int trackLength;
    private static short[][] speedTable;
    private static boolean enabledFlag;
    private static int lastRivalPosition;
    /**
     * This is kept between 0 and 4 and carries over from race to race.
     */
    private static int difficulty;
    private static int rivalSpacing;
    public static Random random;
    public static Graphics graphics;
    public static GameScreen instance;
    public static int[] globalValues;
    public static int[] slotForRank;
    public static int baseViewOffset;
    public static int savedPosition;
    public static int pendingMode;
    public static int[] bestTimes;
    public static int bonusCount;
    public static int unitOffset = 20480;
    public static int totalTime;
    /**
     * This is kept between 0 and 499, and dividing it by 100 gives the difficulty.
     */
    static int skillRating;
    static int viewHeight;
    static int cameraDistance;
    protected char[][][] textPages;
    protected int[] tempValues;
    protected int[][] racers;
    protected short[] places;
    protected short[] points;
    protected boolean qualified;
    protected int[][] layout;
    protected int activeIndex;
    protected boolean holdStart;
    protected int messageCode;
    protected int statusCode;
    protected boolean messageShown;
    protected char[] timeBuffer;
    private BitmapFont raceFont;
    private char[][] hintLines;
    private BitmapFont overlayFont;
    private int hitCount;
    private int tickCount;
    private long startTime3;
    private char[][] keypadLettersLower;
    private boolean flashing;
    private int frameCounter;
    private Vector items;
    private int fadeLevel2;
    private boolean dirty2;
    private int stepCount;
    private int keyState;
    private long timeStamp;
    private int lapCount;
    private int messageTimer;
    private int timeLimit;
    private int boostTimer;
    private int splitCount;
    private int zoom;
    private int steerAngle;
    private int lateralPos;
    private int rivalSkill;
    private int maxRivalSkill;
    private int[] splitTimes;
    private int checkpoint;
    private int lastCheckpoint;
    private int bonusScore;
    private short[] racePoints;
    private int bonusChance;
    private int minRivalSkill;
    private int bonusAmount;
    private int bestLap;
    private int[] keyCodes;
    private int[] counters;
    private int rivalSpeed;
    private int countdownStep;
    private int countdownDelay;
    private int startDelay;
    private int lastLapTime;
    private char[] confirmLabel;
    private char[] titleChars;
    private short flashCount;
    private int targetIndex;
    private int targetTimer;
    private char[] pauseLabel;
    private boolean targetLocked;
    private int bonusLeft;
    private char[][] resultLines;
    private int cursor;
    private int hintIndex;
    private int hintTimer;
    private int musicTrack;
    private int velocity;
    private int skipRequested;
    private int maxSpeed;
    private int crashTimer;
    private int gemCount;
    private int idleCounter;
    private int crateCount;
    private int barrelCount;
    public char[] nameBuffer;
    public char[] inputBuffer;
    public boolean capsLock;
    public char[] titleText;
    public char[] customText;
    public int[] scores;
    public Object playerLock;
    public boolean musicOn;
    public char[] promptText;
    public BitmapFont activeMenu;
    public int[] bonusSlots;
    public boolean raceOver;
    public int horizon;
    public int delay;
    public boolean resetStats;
    public int horizonTarget;
    public int raceTime;
    public int screenId;
    public int scoreDelta;
    public int selectedItem;
    public int maxLength;
    char[] abbrevChars;
    long startTime;
    String titleText2;
    boolean finished;
    BitmapFont anchorEntity;
    int racerCount;
    short[] placeHistory;
    int raceState;
    boolean championship;
    int trackCount;
    int lastTrack;
    int lapIndex;
    int defaultView;
    int viewMode;
    boolean bossEnraged;
    int distance;
    int overtakes;
    int[][] savedSplits;
    int viewOffset;
    int lastRival;
    int gameMode;
    int bonusStart;
    int raceIndex;
    int playerSlot;

    public final void updateFrame(int elapsed) {

        if (this.activeMenu.getState()[1] != 1) {
            pollKeys();
        }

        if (this.activeMenu.getState()[1] != 3 && this.activeMenu.getState()[1] != 4) {

            // When 65792 is held, the forward step runs and 32772 is not checked in the same
            // frame.
            if (!hasActiveKey(65792)) {

                if (hasActiveKey(32772)) {

                    if (this.activeMenu.getState()[1] != 3 && this.activeMenu.getState()[1] != 4) {

                        BitmapFont menu = this.activeMenu;

                        char[][][] frames = menu.getFrames();
                        int[] state = (int[]) menu.stateTable[0];
                        int current = state[2];

                        int first = state[10];

                        if (state[1] == 10) {

                            switch (state[2]) {

                            case 4:

                                state[2] = 1;
                                break;

                            case 1:

                                state[2] = 4;

                                break;

                            }

                        } else if (state[1] == 2) {

                            // In state 2 only state[7] moves, and state[2] is left unchanged. It
                            // stops at state[10] instead of wrapping.
                            state[7] = Math.max(first, current - 1);

                        } else {

                            // A state[11] of zero or less means the whole frame array counts. For
                            // example, with first 1, count 5 and current 1, the selection wraps to
                            // 4, not to first.
                            int count = state[11] <= 0 ? frames.length : state[11];

                            // step back, wrapping to the last entry
                            state[2] = (current - 1 < first) ? (count - 1) : current - 1;

                            state[7] = menu.frameFor(state[2]);

                        }

                    }

                    BitmapFont menu = this.activeMenu;

                    int screen = this.screenId;

                    // On screen 41, with titleText2 equal to CNG, SPR or NXT, the back key
                    // switches to 40. The forward branch switches 40 to 41.
                    if (screen == 41 && (titleText2.equals("CNG") || titleText2.equals("SPR") || titleText2.equals("NXT"))) {

                        setScreen(40);

                    }

                    if ((menu.getState()[1] == 9 || screen == 11) && !isTireLocked()) {
                        this.titleText = this.confirmLabel;
                    }

                    // A null titleText disables the 2097152 key, since that branch requires
                    // titleText. The limit is lastTrack in a championship and 18 otherwise.
                    if ((screen == 20 || screen == 19) && this.championship) {

                        if (menu.getKind() == 0 && this.raceIndex > this.lastTrack) {
                            this.titleText = null;
                        }

                    } else if (screen == 20 || screen == 19) {

                        if (menu.getKind() == 0 && this.raceIndex > 18) {
                            this.titleText = null;
                        }

                    } else if (screen == 5) {

                        if (menu.getKind() == 1 || menu.getKind() == 4) {

                            this.titleText = null;
                        } else {

                            this.titleText = titleChars;
                        }
                    } else if (screen == 25) {

                        if (menu.getKind() == 6 || menu.getKind() == 7) {
                            this.titleText = null;
                        } else {
                            this.titleText = titleChars;
                        }
                    }

                }

            } else {

                if (this.activeMenu.getState()[1] != 3 && this.activeMenu.getState()[1] != 4) {

                    BitmapFont menu = this.activeMenu;

                    char[][][] frames = menu.getFrames();
                    int[] state = menu.getState();
                    int current = state[2];
                    int next;

                    if (state[1] == 10) {

                        switch (state[2]) {

                        case 1:

                            state[2] = 4;

                            break;

                        case 4:

                            state[2] = 1;

                            break;

                        }

                    } else if (state[1] == 2) {

                        int count = menu.frameCount();

                        if (state[11] > 0) {
                            count = state[11];
                        }

                        // The selection is clamped to count - 1 instead of wrapping.
                        state[7] = Math.min(count - 1, current + 1);

                    } else {

                        // step forward, wrapping to the first entry
                        next = state[10];

                        if (current + 1 <= ((state[11] <= 0 ? frames.length : state[11]) - 1)) {
                            next = current + 1;
                        }

                        state[2] = next;
                        state[7] = menu.frameFor(state[2]);

                    }

                }

                BitmapFont menu = this.activeMenu;

                int screen = this.screenId;

                if (screen == 40 && (titleText2.equals("CNG") || titleText2.equals("SPR") || titleText2.equals("NXT"))) {

                    setScreen(41);

                }

                if ((menu.getState()[1] == 9 || screen == 11) && isTireLocked()) {
                    this.titleText = null;
                }

                if ((screen == 20 || screen == 19) && this.championship) {

                    if (menu.getKind() == 0 && this.raceIndex > this.lastTrack) {
                        this.titleText = null;
                    }

                } else if (screen == 20 || screen == 19) {

                    if (menu.getKind() == 0 && this.raceIndex > 18) {
                        this.titleText = null;
                    }

                } else if (screen == 5) {

                    if (menu.getKind() == 1 || menu.getKind() == 4) {
                        this.titleText = null;
                    } else {
                        this.titleText = titleChars;
                    }

                } else if (screen == 25) {

                    if (menu.getKind() == 6 || menu.getKind() == 7) {
                        this.titleText = null;
                    } else {
                        this.titleText = titleChars;
                    }

                }

            }

        } else {

            if (this.activeMenu.getState()[1] == 3) {

                // Flag 17 deletes a character instead of handling letter keys.
                if (!isFlagged(17)) {

                    // keypad entry: pressing the same key again cycles through its letters
                    for (int fi = 3; fi < this.hintLines.length; fi++) {

                        if (isFlagged(0 + fi - 1)) {

                            // Pressing the same row again overwrites the last character with the
                            // row's next letter. For example, a row of three letters pressed four
                            // times ends on its first letter. This relies on crateCount being
                            // reset to -1 after every commit, so the overwritten character is
                            // always the pending one.
                            if (this.crateCount == fi) {

                                this.barrelCount = (this.barrelCount + 1) % this.hintLines[this.crateCount].length;

                                nameBuffer[nameBuffer.length - 1] = this.capsLock ? this.hintLines[this.crateCount

                                ][this.barrelCount] : this.keypadLettersLower[this.crateCount][this.barrelCount];
                                refreshView();
                            } else {
                                // A full buffer ignores a new row, but cycling an existing letter
                                // still works because it does not grow the buffer.
                                if (nameBuffer.length < this.maxLength) {

                                    this.crateCount = fi;

                                    this.barrelCount = 0;

                                    this.dirty2 = true;

                                    appendChar(!this.capsLock ? this.keypadLettersLower[this.crateCount][this.barrelCount]

                                            : this.hintLines[this.crateCount][this.barrelCount]);
                                    refreshView();
                                }

                            }

                            this.idleCounter = 0;
                        }

                    }

                    if (nameBuffer.length < this.maxLength) {

                        // If several flags are set, flag 0 wins over 1, and 1 wins over 11. These
                        // rows append their first letter immediately, ignore capsLock and commit
                        // at once.
                        if (!isFlagged(0)) {

                            if (!isFlagged(1)) {

                                if (isFlagged(11)) {
                                    this.crateCount = 0;
                                }

                            } else {
                                this.crateCount = 2;
                            }

                        } else {
                            this.crateCount = 1;
                        }

                        // A pending multi-tap row is always 3 or above, so it is never appended a
                        // second time here.
                        if (this.crateCount < 3 && this.crateCount != -1) {

                            this.dirty2 = true;
                            this.idleCounter = 0;
                            this.barrelCount = 0;

                            appendChar(this.hintLines[this.crateCount][0]);
                            refreshView();

                            this.crateCount = -1;
                        }

                    }

                    if (isFlagged(10)) {
                        this.capsLock = !this.capsLock;
                    }

                    // The counter accumulates elapsed milliseconds and is reset by any letter key.
                    // Once it passes 1000, the pending letter is committed.
                    this.idleCounter += elapsed;

                    // after a second without input the current letter is committed
                    if (this.idleCounter > 1000) {
                        this.idleCounter = 0;

                        this.crateCount = -1;
                        this.barrelCount = 0;
                        this.dirty2 = false;
                        refreshView();
                    }

                } else {
                    deleteInputChar();
                }

            } else if (this.activeMenu.getState()[1] == 4) {

                if (!isFlagged(17)) {

                    for (int fi = 0; fi < this.abbrevChars.length; fi++) {

                        if (isFlagged(0 + fi)) {
                            final char typed = this.abbrevChars[fi];

                            // The buffer grows by one copied array per key and is capped at
                            // gemCount. Keys pressed at the cap are dropped, but the view still
                            // refreshes.
                            if (this.inputBuffer.length < this.gemCount) {

                                final char[] grown = new char[this.inputBuffer.length + 1];

                                System.arraycopy(this.inputBuffer, 0, grown, 0, this.inputBuffer.length);

                                grown[this.inputBuffer.length] = typed;
                                this.inputBuffer = grown;

                            }
                            refreshView();
                        }

                    }

                } else {
                    deleteSecondaryChar();
                }

            }

        }

        // 16416 takes priority over 2097152, and 2097152 over 4194304. From indexOf, -2 means
        // updateState, -1 means handleCommand with the label, and any other value is the screen to
        // switch to.
        if (!hasActiveKey(16416)) {

            if (!hasActiveKey(2097152)) {
                if (hasActiveKey(4194304)) {

                    if (this.customText != null) {

                        final int target = this.activeMenu.indexOf((Object) this.customText);

                        if (target != -2) {

                            if (target == -1) {
                                handleCommand(this.activeMenu, this.screenId, (Object) this.customText);
                            } else {
                                setScreen(target);
                            }

                        } else {

                            updateState();

                        }

                    }
                }

            } else {

                if (this.titleText != null) {

                    final int target = this.activeMenu.indexOf((Object) this.titleText);

                    if (target != -2) {

                        if (target == -1) {
                            handleCommand(this.activeMenu, this.screenId, (Object) this.titleText);
                        } else {
                            setScreen(target);
                        }

                    } else {

                        updateState();
                    }

                }
            }

        } else {

            updateState();
        }

        // The delay is clamped at zero so it never goes negative.
        this.delay -= elapsed;
        if (this.delay <= 0) {
            this.delay = 0;
        }

        this.startTime3 += (long) elapsed;

        this.timeStamp += (long) elapsed;

        // Entry 5 of the state is a timeout in milliseconds, and -1 disables it. startTime3
        // restarts only after the timeout fires, whichever branch handled it.
        final int screenTimeout = ((int[]) this.activeMenu.stateTable[0])[5];

        if (screenTimeout != -1 && this.startTime3 >= screenTimeout) {

            final int screen = this.screenId;

            final int top = topStack();

            if (top == 4) {

                switch (screen) {

                case 3:

                    // When a resume is available, the game starts mode 7 as a non-championship
                    // game in mode 1. Otherwise it prepares a new race on screen 4.
                    if (!resumeAvailable()) {

                        prepareRace();

                        setScreen(4);

                        break;

                    }

                    this.gameMode = 1;
                    this.championship = false;
                    pendingMode = 1;
                    instance.startMode(7);

                    break;

                default:

                    if (hasTitleOnly()) {

                        switch (screen) {

                        case 37:

                            replaceLoader();

                            // After loader screen 37 is replaced, frameCounter selects the
                            // follow-up screen. Values 40 and 41 also mark the game finished.
                            switch (this.frameCounter) {

                            case 0:
                            case 49:

                                setScreen(48);

                                break;

                            case 4:

                                setScreen(53);

                                break;

                            case 38:

                                setMode(-1);

                                break;

                            case 40:
                            case 41:

                                setScreen(43);
                                this.finished = true;

                                break;

                            case 45:

                                setScreen(47);

                                break;

                            default:

                                break;

                            }

                            break;

                        default:

                            break;

                        }

                    }

                    break;

                }

            } else if (top == 11 && hasTitleOnly()) {

                switch (screen) {

                case 37:

                    replaceLoader();

                    switch (this.frameCounter) {

                    case 54:
                    case 56:

                        setScreen(55);

                        break;

                    default:

                        break;

                    }

                    break;

                default:

                    break;

                }

            }

            this.startTime3 = 0L;

        }

        final int blinkTimeout = ((int[]) this.activeMenu.stateTable[0])[6];

        if (blinkTimeout != -1 && this.timeStamp >= blinkTimeout) {

            // timeStamp is reset before the handlers below, so the early returns keep the period.
            this.timeStamp = 0L;

            final int screen = this.screenId;

            if (topStack() == 4) {

                if (screen == 3) {

                    // The flag flips once per blink period while screen 3 is shown.
                    this.bossEnraged = (this.bossEnraged) ? false : true;

                    buildScreen(screen);

                    return;

                }

                if (screen == 1) {

                    // Screen 1 counts fadeLevel2 down once per period and rebuilds itself until it
                    // reaches zero. Only then does it choose the next screen.
                    this.fadeLevel2--;

                    if (this.fadeLevel2 > 0) {

                        buildScreen(screen);

                        return;

                    }

                    if (!hasNextRace(-1)) {

                        setScreen(16);

                        return;

                    }

                    if (hasTitleOnly()) {

                        // Non-empty display text goes straight to screen 38. Otherwise dialogs 38
                        // and 43 are queued and anchorEntity is attached.
                        if (getDisplayText(false) != null && getDisplayText(false).length != 0) {

                            setScreen(38);

                            return;

                        }

                        queueDialog(38, 43);

                        anchorEntity.attach(this);

                        return;

                    }

                    setScreen(3);

                }

            }

        }

    }

    protected final void changeRaceState(int newState) {
        // The previous state is kept only so that state 9 can check it was entered from 8.
        int previous = this.raceState;
        this.raceState = newState;
        int current = this.raceState;
        switch (current) {
            case 1:
                messageCode = selectMessageCode(-1);
                messageShown = false;
                break;
            case 2:
                {
                    // Game mode 1 resumes from savedPosition. resetStats overrides that with a
                    // start from place 0 and a single racer.
                    if (gameMode != 1) {
                        places[0] = 0;
                    } else {
                        places[0] = (short) savedPosition;
                    }
                    if (resetStats) {
                        places[0] = 0;
                        racerCount = 1;
                        pendingMode = -1;
                    }
                    raceFont.readValues(0, tempValues, 0);
                    int depth = tempValues[2];
                    int offset = unitOffset;
                    int half = viewHeight >> 1;
                    int base = unprojectY(half, offset);
                    // The horizon is set to 90% of the unprojected height of the depth from
                    // tempValues[2], using truncating integer division. For example, a difference
                    // of 105 gives 94.
                    horizonTarget = 9 * (unprojectY(half + depth, offset) - base) / 10;
                    horizon = horizonTarget;
                    int racer = 1;
                    resetView();
                    // rivalSpeed is read from difficulty before the adjustment further down, so it
                    // uses the level left by the previous race. Difficulty always stays within 0
                    // to 4, the range of this table. For example, difficulty 2 gives 90 + 4 = 94.
                    short[] rivalBonus = {0, 2, 4, 5, 6};
                    maxSpeed = 20000;
                    trackLength = 3686400;
                    rivalSpeed = 90 + rivalBonus[difficulty];
                    // Racer 0 is the player and is set up separately by setPlayerState, so rivals
                    // start at index 1.
                    for (; racer < racerCount; racer++) {
                        setUnitState(0, racer);
                    }
                    // The guard keeps a lone player from dividing by zero. With 4 racers the
                    // spacing is 307200 / 3 = 102400. lastRivalPosition is read only after the
                    // loop above has set up every rival.
                    if (racerCount > 1) {
                        lastRivalPosition = racers[racerCount - 2][1];
                        rivalSpacing = 307200 / (racerCount - 1);
                    }
                    setPlayerState(0);
                    checkpoint = 0;
                    boostTimer = 0;
                    lastCheckpoint = -1;
                    // In game mode 2 the split times come from bestTimes[0] and the saved splits
                    // of raceIndex, and mode 1 clears them. In other modes the previous values
                    // stay, unless resetStats clears them below.
                    if (gameMode != 1) {
                        if (gameMode == 2) {
                            splitTimes[0] = bestTimes[0];
                            for (int n = 1; n < splitCount; n++) {
                                splitTimes[n] = savedSplits[raceIndex][n];
                            }
                        }
                    } else {
                        for (int n = 0; n < splitCount; n++) {
                            splitTimes[n] = 0;
                        }
                    }
                    if (resetStats) {
                        for (int n = 0; n < 4; n++) {
                            bonusSlots[n] = 0;
                        }
                        for (int n = 0; n < splitCount; n++) {
                            splitTimes[n] = 0;
                        }
                        bonusCount = 0;
                        bonusScore = 0;
                    }
                    speedTable = new short[][]{{0, 0, 0, 0, 0, 0}, {2000, 3500, 0, 0, 0, 0}, {3000, 4000, 2500, 2000, 0, 0},
                            {4000, 4500, 3000, 2500, 2000, 1500}, {5000, 5000, 3500, 3000, 2500, 2000},
                            {6000, 5500, 4000, 3500, 3000, 2500}};
                    lapCount = 0;
                    if (randomRange(0, 100) < bonusChance) {
                        bonusLeft = bonusStart = bonusAmount;
                    } else {
                        bonusStart = 0;
                        bonusLeft = 0;
                    }
                    int skillRange = maxRivalSkill - this.minRivalSkill;
                    int minSkill = this.minRivalSkill;
                    int extraSkill;
                    // If the skill range is empty or inverted, randomRange is not called and
                    // rivals get exactly minRivalSkill.
                    if (skillRange <= 0) {
                        extraSkill = 0;
                    } else {
                        extraSkill = randomRange(0, skillRange);
                    }
                    rivalSkill = minSkill + extraSkill;
                    distance = 0;
                    // The view starts unitOffset behind the player's position.
                    viewOffset = -unitOffset + racers[0][1];
                    baseViewOffset = viewOffset;
                    lateralPos = 0 << 12;
                    velocity = 0 << 12;
                    steerAngle = 0;
                    lastRival = -1;
                    resetRivals();
                    // Game mode 2 keeps the difficulty unchanged.
                    if (gameMode != 2) {
                        // adjust the difficulty by the recent finishing places
                        int thirds = 0;
                        int seconds = 0;
                        int wins = 0;
                        int others = 0;
                        loadHistory();
                        int length = placeHistory.length;
                        // History value 0 goes to wins, 1 to seconds, 2 to thirds, and any other
                        // value to others.
                        for (int n = 0; n < placeHistory.length; n++) {
                            if (placeHistory[n] != 0) {
                                if (placeHistory[n] != 1) {
                                    if (placeHistory[n] != 2) {
                                        others++;
                                    } else {
                                        thirds++;
                                    }
                                } else {
                                    seconds++;
                                }
                            } else {
                                wins++;
                            }
                        }
                        // The weights are 400 for history value 0, 200 for 1, 100 for 2 and -200
                        // for anything else. For example, the history {0, 0, 1, 3} gives (800 +
                        // 200 - 200) / 4 = 200, which falls in the +30 band. An empty placeHistory
                        // would divide by zero here, so loadHistory must leave at least one entry.
                        int average = (wins * 400 + seconds * 200 + thirds * 100 + others * -200) / length;
                        int change;
                        // The bands are: 205 and above gives +70, 155 to 204 gives +30, 115 to 154
                        // gives +25, 80 to 114 gives -40, and below 80 gives -70.
                        if (average < 205) {
                            if (average < 155) {
                                if (average < 115) {
                                    if (average < 80) {
                                        change = -70;
                                    } else {
                                        change = -40;
                                    }
                                } else {
                                    change = 25;
                                }
                            } else {
                                change = 30;
                            }
                        } else {
                            change = 70;
                        }
                        // Clamping skillRating to 0..499 keeps skillRating / 100 within 0 to 4,
                        // which are the valid indexes of rivalBonus.
                        if ((skillRating += change) < 0) {
                            skillRating = 0;
                        }
                        if (skillRating >= 500) {
                            skillRating = 499;
                        }
                        difficulty = skillRating / 100;
                        if (championship) {
                            // in a championship the gap in points to the nearest rival counts as well
                            int lead;
                            // When the player is at index 0 of the ranking, the gap is measured to
                            // the entry at index 1, otherwise to the entry at index 0. A negative
                            // lead means the player has fewer points.
                            if (indexOfCurrent() != 0) {
                                lead = playerScore() - this.points[rankingOrder(true)[0]];
                            } else {
                                lead = playerScore() - this.points[rankingOrder(true)[1]];
                            }
                            int adjustment;
                            // The bands are: below -40 gives -3, -40 to -31 gives -2, -30 to -21
                            // gives -1, -20 to 9 gives 0, 10 to 14 gives +1, 15 to 19 gives +2,
                            // and 20 or more gives +3. For example, a lead of 12 adds 1. The sum
                            // is then clamped back to 0..4.
                            if (lead >= -40) {
                                if (lead >= -30) {
                                    if (lead >= -20) {
                                        if (lead >= 10) {
                                            if (lead >= 15) {
                                                if (lead < 20) {
                                                    adjustment = 2;
                                                } else {
                                                    adjustment = 3;
                                                }
                                            } else {
                                                adjustment = 1;
                                            }
                                        } else {
                                            adjustment = 0;
                                        }
                                    } else {
                                        adjustment = -1;
                                    }
                                } else {
                                    adjustment = -2;
                                }
                            } else {
                                adjustment = -3;
                            }
                            if ((difficulty += adjustment) >= 0) {
                                if (difficulty > 4) {
                                    difficulty = 4;
                                }
                            } else {
                                difficulty = 0;
                            }
                        }
                    }
                    selectedItem = -1;
                    initScenery();
                    // rotate through the race music tracks 5, 6 and 7
                    if (this.musicTrack != -1) {
                        if (this.musicTrack != 5) {
                            if (this.musicTrack != 6) {
                                if (this.musicTrack == 7) {
                                    this.musicTrack = 5;
                                }
                            } else {
                                this.musicTrack = 7;
                            }
                        } else {
                            this.musicTrack = 6;
                        }
                    } else {
                        this.musicTrack = 6;
                    }
                    cameraDistance = 40960;
                    selectBackground(62);
                    messageTimer = 0;
                    resultLines = null;
                    crashTimer = 0;
                    hitCount = 0;
                    hintIndex = -2;
                    hintTimer = 0;
                    targetIndex = -2;
                    targetTimer = 0;
                    flashCount = 0;
                    targetLocked = false;
                    overtakes = 0;
                    scoreDelta = 0;
                    timeLimit = 600000;
                    raceOver = false;
                    lastLapTime = Integer.MIN_VALUE;
                    // In game mode 2 the race clock continues from totalTime instead of starting
                    // at zero.
                    if (gameMode != 2) {
                        raceTime = 0;
                    } else {
                        raceTime = totalTime;
                    }
                    // Setting pauseLabel gives the 2097152 key an action. Clearing customText
                    // disables the 4194304 key, because that branch requires a non-null
                    // customText.
                    titleText = pauseLabel;
                    customText = null;
                    countdownStep = -1;
                    countdownDelay = 900;
                    startDelay = 1000;
                    return;
                }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // countdown before the start
                if ((countdownStep = current - 5) != 0) {
                    startPlayer(4, current);
                }
                countdownDelay += 900;
                return;
            case 9:
                // State 9 acts only when it is entered from 8. Reaching it from any other state
                // changes nothing beyond raceState.
                if (previous == 8) {
                    countdownStep = 0;
                    countdownDelay += 1400;
                    startPlayer(3, current);
                    holdStart = false;
                    viewMode = defaultView;
                    setPlayerState(2);
                    for (int racer = 1; racer < racerCount; racer++) {
                        // A rival up to 286720 ahead gets state 2. A rival between 20480 and 81920
                        // behind gets state 3. Every other rival, including one less than 20480
                        // behind, gets state 1.
                        if (racers[racer][1] - racers[0][1] < 286720 && racers[racer][1] > racers[0][1]) {
                            setUnitState(2, racer);
                        } else if (racers[0][1] - racers[racer][1] < 81920 && racers[racer][1] < racers[0][1] - 20480) {
                            setUnitState(3, racer);
                        } else {
                            setUnitState(1, racer);
                        }
                    }
                    startDelay = 1000;
                    return;
                }
                break;
            case 10:
                {
                    // In game mode 2 the race time becomes bestTimes[0] minus 1000.
                    if (gameMode == 2) {
                        raceTime = bestTimes[0] - 1000;
                    }
                    saveProgress();
                    // The history shifts one slot toward the end, dropping the oldest entry, and
                    // the newest place goes into slot 0. Places above 3 are stored as 3, so
                    // entries hold only 0 to 3, the values the weighting above counts.
                    for (int n = placeHistory.length - 1; n >= 1; n--) {
                        placeHistory[n] = placeHistory[n - 1];
                    }
                    if (places[0] <= 3) {
                        placeHistory[0] = places[0];
                    } else {
                        placeHistory[0] = 3;
                    }
                    if (this.musicTrack != -1 && musicOn) {
                        int track = this.musicTrack;
                        // Stopping and rewinding happen under playerLock. The next start of this
                        // track plays from the beginning, and a failing stop or seek is swallowed
                        // so the results still appear.
                        synchronized (playerLock) {
                            boolean validTrack;
                            if (track < 0) {
                                validTrack = false;
                            } else {
                                validTrack = true;
                            }
                            if (validTrack) {
                                Player player = getPlayer(track);
                                try {
                                    player.stop();
                                    seekPlayer(track, 0L);
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // Places 0 to 2 get the first sound and message, and all lower places get the
                    // second. The same threshold chooses between strings 134 and 135.
                    if (places[0] < 3) {
                        startPlayer(2, 1);
                    } else {
                        startPlayer(1, 1);
                    }
                    int skip;
                    // skipRequested records whether 16416 was held at the moment of finishing.
                    if (hasActiveKey(16416)) {
                        skip = 1;
                    } else {
                        skip = 0;
                    }
                    skipRequested = skip;
                    resultLines = new char[2][];
                    if (places[0] > 2) {
                        resultLines[0] = getString(135);
                    } else {
                        resultLines[0] = getString(134);
                    }
                    resultLines[1] = getLabel(places[0]);
                    messageTimer = 7000;
                    return;
                }
            case 11:
                {
                    // All 18 places receive points. The player's place maps to playerSlot, and
                    // every other place maps through slotForRank. When racerAtPlace returns -1,
                    // rankForId supplies the rank. Each sum is cast back to short, so a total
                    // above 32767 wraps.
                    int place = 0;
                    sortResults();
                    for (; place < 18; place++) {
                        int rank = racerAtPlace(place, false);
                        if (rank == -1) {
                            rank = rankForId(place);
                        }
                        int slot;
                        if (place != places[0]) {
                            slot = slotForRank[rank];
                        } else {
                            slot = playerSlot;
                        }
                        short[] points = this.points;
                        points[slot] = (short) (points[slot] + racePoints[place]);
                    }
                    boolean reached;
                    // Qualification depends only on lastTrack reaching 17, not on the points just
                    // added.
                    if (lastTrack < 17) {
                        reached = false;
                    } else {
                        reached = true;
                    }
                    qualified = reached;
                    statusCode = selectStatusCode(-1);
                    messageShown = false;
                    return;
                }
            case 12:
                {
                    saveProgress();
                    // The message shows string 158, then classifyDepth() + 1 out of 18, then
                    // totalTime minus bestTimes[0] formatted as a time. It is shown for 7000 ms.
                    showMessage(new StringBuffer().append(new String(getString(158))).append("\n").append(classifyDepth() + 1).append("/").append(18)
                            .append("\n").append(new String(formatTime(totalTime - bestTimes[0], timeBuffer, true))).toString().toCharArray(), 7000,
                            null, 0);
                    setOverlay(2);
                    return;
                }
            default:
                break;
        }
    }
}
