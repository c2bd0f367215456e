package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A GameCanvas that is also a Runnable, so the same object can be both the displayed screen and
 * the body of the Thread kept in gameThread. Anything the other thread shares with it must go
 * through the volatile fields or an explicit monitor.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    // Placeholder values: the packed tables were lost. These give each table (points per place,
    // riders, tracks, round order, grids, curve push, rival tiers) its offset and length, and
    // values of the table's shape for the game to race with.
    private static final String TABLE_DATA = "\u0014\u0019\u0014\u0010\r\u000b\n\u0009\u0008\u0007\u0006\u0005\u0004\u0003\u0002\u0001\u0000\u0000\u0000\u0000\u0000\u0005\u0000\u0000\u0000\u0000\u0000\u0005\u0000\u1800\u3000\u4800\u6000\u007e\u0073\u0000\u0000\u0001\u0014\u0000\u0061\u0074\u0000\u0000\u0002\u0015\u0001\u0062\u0075\u0001\u0001\u0003\u0016\u0002\u0063\u0076\u0001\u0001\u0004\u0017\u0003\u0064\u0077\u0002\u0002\u0005\u0018\u0004\u0065\u0078\u0002\u0002\u0006\u0019\u0005\u0066\u0079\u0003\u0003\u0007\u001a\u0006\u0067\u007a\u0003\u0003\u0008\u001b\u0007\u0068\u007b\u0004\u0004\u0009\u001c\u0000\u0069\u007c\u0004\u0004\n\u001d\u0001\u006a\u007d\u0005\u0000\u000b\u0014\u0002\u006b\u007e\u0005\u0000\u000c\u0015\u0003\u006c\u007f\u0006\u0001\r\u0016\u0004\u006d\u0080\u0006\u0001\u000e\u0017\u0005\u006e\u0081\u0007\u0002\u000f\u0018\u0006\u006f\u0082\u0007\u0002\u0010\u0019\u0007\u0070\u0083\u0008\u0003\u0011\u001a\u0000\u0071\u0084\u0008\u0003\u0012\u001b\u0001\u0072\u006c\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0fa0\u0004\u1194\u04ce\u092e\u0d98\u0012\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0036\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0014\u0000\u0028\u0050\u0078\u00a0\u00c8\u00f0\u0118\u0140\u0168\u0190\u01b8\u01e0\u0208\u0230\u0258\u0280\u02a8\u02d0\u02f8\u0005\u0003\u0003\u0003\u0005\u0005\u0005\u0001\u0001\u0001\u0004\u0004\u0005\u0001\u0001\u0001\u0004\u0004\u0005\u0000\u0000\u0000\u0003\u0003\u0005\u0002\u0002\u0002\u0005\u0005";
    public int screenWidth;
    public int screenHeight;
    private static short[] shortTable;
	private static int counter2;
    private static int previousSpeed;
    /**
     * One generator shared by all callers. Reseeding it or drawing from it anywhere changes the
     * sequence every other caller sees.
     */
    public static Random random;
    public static int[] crcTable;
    public static BitmapFont[] objectTypes;
    protected int[] frameRect;
   protected int[] layoutBounds;
    protected int statusTextId;
    private int messageTextId;
    public boolean scrollLayoutDone;
    protected char[] digitBuf;
	protected boolean blinkState;
    private Thread gameThread;
	private int pieceTurnRadii[];
    private int[] pieceLengths;
   private int counter;
    private int[] carAccel;
    private int pushPieceType;
    private String hintText;
	private BitmapFont smallWhiteFont;
    private char[] upArrowChars;
    private char[] downArrowChars;
	private int bossSpeedLevel;
    private BitmapFont bigWhiteFont;
    private BitmapFont cursorSprite;
	char menuItems[][];
    public BitmapFont ridersMenuPack;
    private BitmapFont riderFontPack;
    int loadingBarY;
    int selectedRider;
    /**
     * Volatile, like sharedState, so a write on the game thread is seen by reads on other threads
     * without a lock. It does not make a read-modify-write such as sharedState++ atomic; two
     * threads doing that can still lose an update.
     */
    volatile boolean running;
    volatile int state;
    /**
     * This and OFFSET_TABLE are blank finals, so each must be assigned exactly once while the
     * class initializes, or the class will not compile. Only the reference is fixed; the short
     * elements can still be overwritten by any code, since both arrays are public.
     */
    public static final short[] curveData;
    public static final short[] pairTable;
    protected static short[] sharedShorts;
    protected static int boostFuel;
    private static boolean rivalDodgingLeft;
    private static int[] rivalGapTargets;
    private static int[] carRanks;
    private static int zoomPhase;
    public static Graphics sharedGraphics;
    public static int[] gridOrder;
    public static int playerGridSlot;
    /**
     * This is the only field with an initializer. Every other number here starts at 0, every
     * boolean at false and every reference at null. Being static, the value is set once when the
     * class loads, not each time a screen is constructed.
     */
    public static int cameraZoom = 20480;
    static boolean globalFlag;
    private int[] extraValues;
    protected boolean dirtyScreen;
    protected int[][] carPositions;
    protected short[] carOrder;
    protected boolean championshipOver;
    protected int[][] edgeTable;
    protected int offRoadEffect;
    protected int boostTime;
    private short[] auxShorts;
    private BitmapFont riderActor;
    private short[] lookupShorts;
    private int[] depths;
    private StringBuffer textBuffer;
    private Vector items;
    private boolean optionFlag;
    private int removedCount;
    private int collisionState;
    private int sparkRecordCount;
    protected int elapsedTicks;
    private int auxValue;
    private int gridSize;
    private int[] bgParams;
    private int lastCheckpoint;
    private int finishPosition;
    private int rivalTime;
    private int rivalId;
    private int nameLabelActor;
   private int[] carModes;
    private int[] carTopSpeeds;
    private int playerMaxSpeed;
    public int actorFrame;
    private int boostElapsed;
    private int boostActive;
    private int cooldown;
    private int defaultMenu;
    private int itemLimit;
    private int lastSelection;
    private int[] colorPalette;
    /**
     * Five ints per spark: x, y, head depth, trail length and colour index. Only the first
     * sparkCount entries are used.
     */
    private int[] sparkRecords;
    protected boolean checkpointReached;
    private int fuelRefillTimer;
    private int checkpointTile;
    public char[] titleText;
    public char[] rightLabel;
    public int[] stateValues;
    /**
     * Each element is a javax.microedition.media.Player and starts null. Entries that were never
     * created cannot be started or closed.
     */
    public Player[] players;
    public Object soundLock;
    public boolean active;
    private int lastSoundIndex;
    private int lastSoundPriority;
    public int[] carSpeeds;
    public int[] checkpointTimes;
    public short[] scrollSlots;
    public int scrollTop;
   public boolean debugEnabled;
    protected short[] frameIds;
    public int lastLapTime;
    long timeValue;
    int[] carHeadings;
   int boardIndex;
    int currentScene;
    boolean championshipMode;
	private int cursorPos;
    private BitmapFont menuPack;
    Image backBuffer;
    public Object keyLock;
    byte[] keyStates;
    public int actionCount;
    int gameMode;
    int[] startingGrid;
    private static short[] shortData;
    private static boolean sharedFlag;
    private static int[] sharedInts;
    public static Graphics graphics;
    static int cameraBase;
    /**
     * Every array and table field, static or not, is null until something allocates it. Indexing
     * one before that throws NullPointerException instead of reading zeros.
     */
    protected char[][][] textLines;
    private int[] piecePitchRadii;
    private int exitAngle;
    public int pieceIndex;
    int pieceProgress;
    byte[] trackPieces;
    protected static boolean boostReady;
    public static int[] sharedValues;
    protected static int previousZoomPhase;
    public static int distanceDriven;
    public static int[] colorTable;
   static int frameTick;
    static int trackLength;
    protected int forwardSpeed;
    private int shakeOffset;
    private short[] statusWeights;
    private BitmapFont[] trackSprites;
    private char[][] keypadLettersUpper;
    private boolean drifting;
    private int rowCount;
    int columnCount;
    private boolean dirty;
    private int auxCounter;
    private boolean letterPending;
    private long timeStamp;
    private int accumulator;
    public int tickCount;
    private int skyBottom;
    private int pieceStartHeading;
    private int cursorY;
    private int lineCount;
    private int rivalSkill;
    private boolean steering;
    private int turnRootGuess;
    private int baseOffset;
    private int pitchRootGuess;
    private int maxRivalSkill;
    private int markerIndex;
    private int[] drawList;
    private int drawBase;
    private int baseRivalSkill;
    private int borderIndex;
    private short[] barLevels;
    private int[] brightness;
    private byte[] bandIndex;
    private short[] bandA;
    private short[] bandB;
    private short[] bandC;
    private int roadRowCount;
    private byte[] carPenaltyFlags;
    private int[] menuIds;
    private byte[] carStatus;
    private int[] auxA;
    private byte[] auxBytes;
    private int[] objectLateral;
    private short[] objectLink;
    private short[] objectDrawRecord;
    private short[] auxE;
    private short[] auxF;
    private short[][] recordTable;
    private int promptSecondsLeft;
   private int drawRecordCount;
    private int cloudScroll;
    private int barHeight;
    private int lightLevel;
    private int horizonBounce;
    protected int eventBase;
    public int maxRow;
    public int riderLength;
    public char[] labelChars;
    int riderCount;
    int cameraTarget;
    int nextCurveSign;
    int cameraSmoothing;
    int roadHeading;
    private static int[] speedBucketLimits;
  private static int slotSpan;
    private static int[] carPoints;
    private static boolean rivalDodgingRight;
    private static int columnIndex;
    public static short[] cardIndex;
    /**
     * A single class-wide reference. Code reading it always gets the screen most recently stored
     * here, not necessarily the one it was created with.
     */
    public static GameScreen instance;
    public static int[] bestTimes;
    public static int qualifyingTime;
    static boolean autoThrottle;
    protected short[] altRanks;
    protected BitmapFont hud;
  private long frameStartMillis;
   private BitmapFont activeMenu;
    private int height;
    private Vector entries;
    private Vector messages;
  private int baseAcceleration;
  private int fpsShown;
    private byte[] pieceEdgeFlags;
    private BitmapFont backgroundSprite;
    private int cycleLength;
  private int poseStep;
    private byte[] charCodes;
    private short[] arrowCoords;
    private short[] baseRanks;
    BitmapFont overlaySprite;
    private int[] bitmapIds;
    private BitmapFont[] roadSlices;
    private int beatCount;
    BitmapFont[] menuImages;
    private BitmapFont[] actorSprites;
  private byte[] charClasses;
    private int[] charOffsets;
    public char[] titleChars;
    private char[] backLabel;
    private char[] descChars;
    private char[] focusLabelA;
    private char[] errorChars;
    char[] altLabel;
    private char[] deleteLabel;
  private int hudX;
  private int leftKeyHeight;
  private int hudW;
  private int hudH;
  private int[] barrageAngles;
    private int loadStepCount;
    private int musicIndex;
  private int currentTrack;
    public char[] inputBuffer;
    public BitmapFont activeEntity;
    public boolean raceOver;
    public byte[] flagBits;
    public int screenId;
    private boolean finished;
  int[][] previousPositions;
    int[] lapRecords;
   BitmapFont[] logoSprites;
    int selectedTrack;
    private Object frameLock;
    /**
     * The static fields from here on belong to the class, not to one screen. They keep their
     * values when a new GameScreen is created and are shared by every instance, so each new round
     * must reset whatever it relies on.
     */
    protected static short[] animFrames;
    private Thread           thread;
    private int              cameraX;
    private boolean braking;
    private int angle;
    private StringBuffer cheatCodeBuffer;
    int damage;
    private short[]          leanAccelPenalty;
    private int              currentStage;
    private int              bulletSpeed;
    private short[] defaultTable;
    private int[]            loadSteps;
    private int              loadStepHead;
    int choiceCount;
    private int              lateralForce;
    private int              centerOffsetX;
    private int              cheatCodeMaxLength;
    private int              pendingMessageId;
    public char[] nameBuffer;
    public int[] cellValues;
	public char[] customText;
    public int bestLap;
    public int maxLength;
    char[] flavorText;
   char[] cellLabels;
    short[]  boardTiles;
   String[] riderNameLabels;
    int currentIndex;
    int bestTime;
   int languageIndex;
	int animTicks;
	int animStep;
    public int bossIndex;
    int[] raceRecords;
    public static int[] globalValues;
    private static int[] globalLimits;
    private static int sharedCounter;
    private static short[][] frameTable;
    private static int staticIndex;
    private static boolean staticReady;
    /**
     * Bit 2 blinks the rival panel and bit 8 blinks the player's map marker. Both are timed by
     * blinkOn.
     */
    private static int blinkMask;
    public static int flagCountdown;
    private static boolean blinkOn;
    public static int[] globalInts;
    private static boolean staticToggle;
    protected char[][][] textPages;
    protected int[][] gridValues;
    private int stepCount;
    protected boolean redrawNeeded;
    private boolean menuOpen;
    private String lastTitle;
    private long lastTickTime;
    private int pendingIndex;
    private short[] altScores;
    private int selection;
    private Vector pendingItems;
    private int[] intBuffer;
    private int tick;
    private int keyState;
    long lastFrameTime;
    private int queueSize;
    private int depth;
    private int delayTicks;
    protected int activeIndex;
    private int maxSpeed;
    private short[] shortBuffer;
    private int[] levelIds;
    private int bufferUsed;
    private long bestTimeMs;
    private int cellSize;
    private int[] screenStack;
    private int stackTop;
    private int tapKeyRow;
    private int tapLetterIndex;
    public boolean enabled;
    public boolean fullMenu;
    char[] rawText;
    private long startTime;
    String operatorCode;
    String subtitleText;
    protected boolean confirmed;
    BitmapFont onlineClient;
    int itemCount;
    private int rowIndex;
    int currentScore;
    int bestScore;
    String pendingNote;
    String pendingBoard;
    int auxIndex;
    int activeId;
    int pendingScore;
    private static short[][] spriteSheets;
    private static short[] carNumbers;
    protected int cheatStatValue;
    protected int standingAtStart;
    private boolean ready;
    private char[][] debugText;
    private boolean[] statusEnabled;
    private short[] messageWeights;
    private short[] shortValues;
    private int[] keyTimers;
    private int elapsedMs;
    public int frameCount;
    private int speedFlags;
    private boolean[] enabledSlots;
    private int bgOffset;
    private int waitTicks;
    private String[] menuLabels;
    private int stageTimer;
    private int scrollOffset;
    private boolean flashVisible;
    private int inputLatch;
    public boolean autoPit;
    public boolean cheatEnabled;
    char[] abbrevChars;
	private static int sharedCount;
	private static int lastSteer;
   public static int firstLapTime;
	protected int[] auxValues;
	protected boolean interrupted;
	protected boolean newLapRecord;
    private String statusText;
    private int elapsed2;
	private int layer;
	private int slideTime;
	private int speedBucket;
	private int flashAlpha;
	private int offTrackTicks;
    private int clockMillis;
    int finishedLaps;
	char[] textChars;
    int[][] bossPaths;
    // --- Core State Variables ---
    private Object lockObject;
    private static int[] intData;
    private static int packSpread;
    private static short[][] speedTable;
    private static int rivalMode;
    private static int lastRivalPosition;
    /**
     * This is kept between 0 and 4 and carries over from race to race.
     */
    private static int difficulty;
    private static int packSpeed;
    private int stateValue;
    private int scratchValue;
    private boolean pendingFlag;
    private int followTimer;
    private long lastTime;
    private int chaserState;
    private int chaserDelay;
    private int lastChaserDelay;
    private int dodgeTarget;
    private int trackIndex;
    private int previousChaser;
    public int tierReached;
    private int carAhead;
    private int activeRivals;
    private int tailgateTime;
    private int followPercent;
    private int dodgeDelay;
    private int previousCarAhead;
    private int regroupTimer;
	private int deltaPoints;
    public BitmapFont mainSprite;
    public int winStreak;
    public int offPodiumStreak;
    public int bestStreak;
    public int[] trackWins;
    public int[] trackPoles;
    public int winCount;
    public int poleCount;
    private int titleCount;
    public int riderWidth;
    int chaserIndex;
    private static int cellCount;
    private static boolean[] flags;
    private static int budget;
    private static int bonusCount;
    private short[] bgmIds;
    public boolean activeFlag;
    public boolean loaded;
    int cursorHeight;
    int cursorWidth;
    protected boolean cmdActive;
    public static int maxLaps;
    protected boolean loadingDone;
    protected int blinkTimer;
    private int[] layoutRect;
    private char[][] keypadLettersLower;
    private int returnScreen;
    private int dialogTimer;
    private int effectFade;
    private int splitCount;
    private int gradientIndex;
    private int bonusChance;
   private BitmapFont hudSprite;
    private int bonusAmount;
    private int hillLayerFrame;
    private BitmapFont interfaceFont;
    private int countdownStep;
   private BitmapFont backgroundStyle;
    private int countdownDelay;
    private int startDelay;
    private BitmapFont smallBlueFont;
    private int bannerSlideDistance;
    private BitmapFont bigBlueFont;
    private Image logoImage;
  private int[] logoScales;
    private short cardType;
    private int targetIndex;
    private char[] labelSide;
    private int targetTimer;
    private char[] labelNext;
    private char[] labelRetry;
  private long frameEnd;
    private int bottomBarIndex;
    private int hudY;
    private int bannerFrame;
   private int rightArrowFlash;
    private char[][] dialogLines;
  private int dialogIndex;
  private int bannerStartDistance;
    private BitmapFont dialogSprite;
    private int pieceDistanceLeft;
    private int bannerPieceIndex;
    private int bannerTimer;
    private BitmapFont digitFont;
    private int roadMargin;
    private int skipRequested;
    private int crashTimer;
    private int inputMaxLength;
    public boolean capsLock;
   public int drawTicks;
    public BitmapFont debugFont;
    private BitmapFont cursorIcon;
   public BitmapFont tableSprite;
    private static int[] sharedTable;
    private boolean stateFlag;
    private int[] valueTable;
    private int dialogMode;
    private int storedValue;
    public int[] bonusValues;
    private int textOffset;
    BitmapFont dialogFont;
    public BitmapFont mainFont;
    public int responseCode;
    char[] inputText;
    private BitmapFont menu;
    private int trackWidth;
    private boolean needsRedraw;
    private int lastChoice;
    private int nextState;
    private int dialogState;
    BitmapFont onlineReply;
    int pendingValue;
    private Object extraData;
    protected boolean initialized;
    private static int[] staticValues;
    private static int[] staticTable;
    private static boolean enabledFlag;
    private static int rivalSpacing;
    public static int baseViewOffset;
    /**
     * This is kept between 0 and 499, and dividing it by 100 gives the difficulty.
     */
    static int skillRating;
    protected int[][] layout;
    protected boolean holdStart;
    private BitmapFont overlayFont;
    private int hitCount;
    private long screenElapsedMillis;
    private boolean flashing;
    private int boostTimer;
    private int zoom;
    private int steerAngle;
    private int lateralPos;
    private int checkpoint;
    private int bonusScore;
    private int[] keyCodes;
    private int[] counters;
    private char[] confirmLabel;
    private int bonusLeft;
    private int cursor;
    private int velocity;
    private int tapIdleMillis;
    public char[] promptText;
    public int delay;
    public boolean resetStats;
    public int raceTime;
    public int scoreDelta;
    private int selectedItem;
    short[] placeHistory;
    private static int trackCount;
    int lapIndex;
    int defaultView;
    int viewMode;
    public boolean promptBlinkOn;
    int distance;
    int overtakes;
    int viewOffset;
    int lastRival;
    private int bonusStart;
	private static boolean staticFlag;
	private static int staticCounter;
	protected int prec_position;
	private long timeSample;
    private short[] rankTable;
	private int columnOffset;
	private byte[] dataBuffer;
	boolean menuActive;
	int lastRank;
    public int highlightPlace;
    private static int stringCounter;
    public int nameLimit;
    char[][] bossLines;
    int statPage;
    int rankPage;
   private static int stateCode;
    private int leftArrowFlash;
    private int availableHeight;
    public boolean aimEnabled;
    private static int[] intTable;
    private static int staticCount;
    private static int tipIndex;
    protected int playerSpeed;
    private boolean toggled;
    private BitmapFont spareFont;
    private int optionIndex;
    private String textValue;
    private int particleEffect;
    public Object userData;
    public int originX;
    public int originY;
    public int playerMarkerX;
    public int playerMarkerY;
    public boolean timeWarning;
    public int marqueeOffset;
    public int[] trackLengths;
    public int[] trackCurves;
    public int lapTime;
    char[][] introLines;
    int rankValue;
    int defaultScore;
    int scrollTarget;
    BitmapFont upgradeSprite;
    int totalTime;
    int targetParticleEffect;
    private static int stateTimer;
    private static short[][] speedRings;
    private static short[][] comboRings;
    private static int menuPhase;
    private static int shakeTimer;
    private static int comboIndex;
    private static int deathCounter;
    private static int fireTimer;
    private static int bossTimer;
    public static int scrollX;
    public static int[] cameraRows;
    public static int[] cameraCols;
    public static int globalTick;
    protected int[] limits;
    protected boolean boostAvailable;
    protected int forcedStyle;
    protected int cameraOffsetX;
    private long lastMs;
    private boolean dialogOpen;
    private BitmapFont[] menuSprites;
    private boolean messageOpen;
    private BitmapFont characterSprite;
    private int width;
    private int[] steeringOffsets;
    private int[] sortedList;
    private int[] valueBuffer;
    private boolean swapItems;
    private int[] itemWidths;
    private int textWidth;
    private int textHeight;
    private int itemIdx;
    private int cameraAngle;
    private int keyCode;
    private long frameTime;
    private int menuState;
    private int optionIdx;
    private int punchState;
    private int readPos;
    private int cursorRow;
    private int cursorX;
    private int zoomBase;
    private int prevY;
    private int minTileX;
    private int maxTileX;
    private int minTileY;
    private int maxTileY;
    private int tileOffsetY;
    private int tileOffsetX;
    private int tileCount;
    private boolean altStage;
    private int ammoMax;
    private int attackTimer;
    private int bandCount;
    private int baseLevel;
    private int bonusGap;
    private int bonusItemIndex;
    private byte[] byteBuffer;
    private int[] bgmPositions;
    private int bgmCount;
    private boolean[] visibleFlags;
    private int bossPhase;
    private short[] bgMusic;
    private int bossPointer;
    private int[] countdown;
    private int bossShootTimer;
    private int cameraLevel;
    private int cameraTargetLevel;
    private int cmdCtr;
    private short[] altTable;
    private int colorIndex;
    private int currentState;
    private short[] frameOffsets;
    private int[] normalItemMap;
    private BitmapFont[] enemySprites;
    private int debugTimer;
    private int defaultEffectId;
    private int[] rareItemMap;
    private byte[] bossData;
    private int[] bonusItemMap;
    private short[] extraTable;
    private int[] sortOrder;
    private int[] spriteOffsets;
    private int drawFlags;
    private byte[] bossBytes;
    private int errorCooldown;
    private BitmapFont[] bossFrames;
    private int extraBudget;
    private int frameTimer;
    private int[] animFrameList;
    private byte[] lapFlags;
    private int[] slotCounts;
    private short[] offsetTable;
    private short[] scoreTable;
    private int insertPos;
    private int itemValue;
    private short[][] layoutTable;
    private byte[] saveData;
    private int keypadCol;
    private int keypadRow;
    private BitmapFont backgroundLayer;
    private int keypadState;
    private int keypadStartY;
    private int leaderboardIdx;
    private int[] keypadOffsets;
    private int leaderboardMode;
    private char[] titleLabel;
    private int leaderboardState;
    private char[] promptLabel;
    private boolean leaderboardDirty;
    private char[] hintChars;
    private char[] levelChars;
    private char[] keypadMatch;
    private char[] focusLabel;
    private int menuX;
    private int menuLevel;
    private int menuEntries;
    private int menuGutter;
    private int notifyIdx;
    private long resumeTime;
    private long pauseTime;
    private int promptDirty;
    private int promptSelected;
    private int punchCooldown;
    private int resumeTimer;
    private int resetTicks;
    private int stateCounter;
    private int[] shopSlotMap;
    private int[] shopCountMap;
    private char[][] keypadChars;
    private int styleCount;
    private int taskCounter;
    private int titleWidth;
    private int[] tileMap;
    private int totalItems;
    private int[] trackOrder;
    private int unlockTimer;
    private BitmapFont backgroundPattern;
    private int descWidth;
    private int[] weights;
    private int cxEnd;
    private int cyEnd;
    private int chEnd;
    private boolean itemsLocked;
    private int steeringIdx;
    private boolean actionsOpen;
    private int autoIncrement;
    private int verticalScroll;
    private int spriteCount;
    private int digitIdx;
    private int lineHeight;
    private int fireCooldown;
    private int areaMinY;
    private int areaMaxY;
    private int colMinX;
    private int colMaxX;
    private int colMinY;
    private int colMaxY;
    private int colSeqStartX;
    private int colSeqStartY;
    private int colCellIndex;
    private int colDimension;
    private int colSeqState;
    private int colToneIndex;
    private int colPrevDuration;
    private int colPrevRperB;
    public int markerX;
    public char[] statusChars;
    public char[] scoreChars;
    public char[] infoChars;
    public int zoomLevel;
    public int updateCount;
    public int[] levelScores;
    public int availableItemCount;
    public short[] cardValues;
    public BitmapFont bossFont;
    public int bgmBaseIndex;
    public int[] bonusLimits;
    public int comboLevel;
    public boolean mapAvailable;
    public BitmapFont titleFont;
    public BitmapFont menuFont;
    public short[] cardTable;
    public int middleBarIndex;
    public int cameraZoomLevel;
    public int drawTotal;
    public int npcCount;
    public int highScore;
    char[] messageChars;
    char[][] wrappedLines;
    char[] tempChars;
    String statusLabel;
    boolean redraw;
    char[][] menuLines;
    char[] nameChars;
    int itemBase;
    int[][] slotGrid;
    int[] initialCounts;
    int itemSpacing;
    short[] itemIds;
    String[] langValues;
    boolean itemVisible;
    int menuTimer;
    int pageButtonWidth;
    int pageButtonHeight;
    int maxItemLevel;
    String messageText;
    int commandIndex;
    BitmapFont bossSprite;
    BitmapFont playerSprite;
    BitmapFont shadowSprite;
    BitmapFont markerSprite;
    Image backBufferImage;
    int writeIndex;
    boolean loadPending;
    char[][] textBlock;
    int readIndex;
    Object resourceLock;
    byte[] recordData;
    int healRemaining;
    int itemsUsed;
    int depthLevel;
    int[] secondarySlots;
    int[] secondaryCounts;
    int[][] shopGrid;
    int currentFloor;
    int invulnTimer;
    int pendingPage;
    byte[] tileData;
    int activePrompt;
    int focusItem;
    boolean focusMode;
    int[] shopTasks;
    int scrollRow;
    int lastKey;
    int tileWidth;
    int shopTaskCount;
	protected int bounds[];
    protected int[][] positionArray;
    private int bgScroll;
    private int activeKey;
    private int dropped;
    private int bulletCount;
    BitmapFont bgSprites;
    Image cachedImage;
    Object bossLock;
    static int cameraHeight;
    /** Signed radius of the curved part of each path; 0 means a straight path. */
    private int[] curveRadius;
    private int[] arcLength;
    private int[] speedFactor;
    int orderIndex;
    int distanceOffset;
    byte[] order;
    private int audioPos;
    private int nextCheckpoint;
    private int checkpointRange;
    private int drawCount2;
    private int doorState;
  private BitmapFont backBuffer2;
    private static int cameraX3;
    private static boolean blinkState2;
    private static int previousMode;
    public int[] sideSpeeds;
    int cycleStart;
	private int passState;
    private static boolean dodgingRight;
    private static int[] targetGaps;
    private static short[][] speedTiers;
    private static short[][] delayTable;
    private static boolean dodgingLeft;
    private static int packDistance;
    protected int approachDistance;
    protected int playerTimer;
    private int[] curveDirections;
    private int[] segmentLengths;
    private int[] carMaxSpeeds;
    private int[] carAccelerations;
    private BitmapFont[] carSprites;
    public int closeRange;
    public int laneMargin;
    int carCount;
    int[][] carDeltas;
    int[] carAngles;
    int racePhase;
    int segmentIndex;
    int segmentStart;
    byte[] trackSegments;
    public boolean optionEnabled;
  private int[] layoutRects;
  private int[] halfLengths;
  private int flashTimer;
  private int slotCount;
  private int hitPoints;
  private int initialChance;
  private BitmapFont drawStyle;
  private int hudAlpha;
  private int boostActiveCount;
  private BitmapFont fontMedium;
  private int leftCount;
  private BitmapFont fontInterfaceAlt;
  private int phaseTimer;
  private BitmapFont fontSmallWhite;
  private int countdownTimer;
  private BitmapFont fontSmallBlue;
  private int gapTime;
  private BitmapFont fontBigBlue;
  private int errorTimer;
  private int hintCount;
  private int cameraOffset;
  private int burstCount;
  private int optionCount;
  private int lastLapFlag;
  private int gateHp;
  private int horizonHeight;
  private int skipLock;
  private int warningDistance;
  private int inputLimit;
  private int pendingCommand;
  public BitmapFont bannerSprite;
  public BitmapFont layoutStyle;
  public int laneWidth;
    private int[] stateStack;
    private int lastIndex;
    public byte[] outputData;
    String messageTitle;
    String messageBody;
    Object dataLock;
    byte[] inputData;
    int messageId;
    int timeSetting;
    public static int[] slotForRank;
    public static int savedPosition;
    public static int pendingMode;
    public static int unitOffset = 20480;
    static int viewHeight;
    static int cameraDistance;
    protected int[] tempValues;
    protected int[][] racers;
    protected short[] places;
    protected short[] points;
    protected boolean qualified;
    protected int messageCode;
    protected int statusCode;
    protected boolean messageShown;
    protected char[] timeBuffer;
    private BitmapFont raceFont;
    private int lapCount;
    private int messageTimer;
    private int timeLimit;
    private int[] splitTimes;
    private short[] racePoints;
    private int minRivalSkill;
    private int rivalSpeed;
    private short flashCount;
    private char[] pauseLabel;
    private boolean targetLocked;
    private char[][] resultLines;
    private int musicTrack;
    public Object playerLock;
    public boolean musicOn;
    public int[] bonusSlots;
    public int horizon;
    int racerCount;
    int raceState;
    boolean championship;
    int lastTrack;
    int[][] savedSplits;
    int raceIndex;
    int playerSlot;
	volatile int threadState;
    private int menuIndex2;
    protected static int gaugePercent;
    public static short[] trackTypes;
    public static int[] palette;
    public static BitmapFont[] scenerySprites;
    static int roadRows;
    protected int[] boxRect;
    /**
     * Row 0 belongs to the player. Entry 1 of each row is the distance raced.
     */
    protected int[][] racerProgress;
    protected short[] positions;
    protected boolean scrollInitialized;
    protected int effectLevel;
    private BitmapFont[] groundSprites;
    private int contentHeight;
    private int[] segmentSpans;
    private int elapsedMillis;
    private int timeLeft;
    private int sparkCount;
    private byte[] edgeFlags;
    private int skyLayerFrame;
    private int layerScroll;
    private int roadTopRow;
    private short[] segmentPathIndex;
    private short[] startLineCoords;
    private int rivalTimer;
    private int[] skyColors;
    private BitmapFont[] roadSprites;
    private int spriteSplitRow;
    private short[] rowSegments;
    private int[] rowDepths;
    private byte[] rowEdgeTypes;
    /**
     * An offset of -21555 marks a row that has no road to draw.
     */
    private short[] rowOffsets;
    private short[] rowTextureLines;
    private short[] rowRoadWidths;
    private byte[] groundLines;
    private byte[] rowEdgeColors;
    private byte[] scenerySpriteIndex;
    private int[] sceneryX;
    private short[][] sceneryBySection;
    private BitmapFont hudFont;
    private int countdownSlide;
    private BitmapFont highlightFont;
    private char[] upArrow;
    private char[] downArrow;
    private int cloudLayerFrame;
    private char[][] messageLines;
    private int[] sparkColors;
    /**
     * Five ints per spark: x, y, head depth, trail length and colour index. Only the first
     * sparkCount entries are used.
     */
    private int[] sparks;
    private BitmapFont loadingSprite;
    private int bannerSection;
    private BitmapFont smallFont;
    private int bannerCount;
    private boolean bannerVisible;
    private boolean tipChosen;
    public char[] leftSoftkey;
    public char[] rightSoftkey;
    public BitmapFont currentMenu;
    public int roadBaseY;
    public int[] playerMotion;
    public short[] scrollData;
    public int scrollSlot;
    public boolean showRivalTime;
    public BitmapFont controlsSprite;
    public boolean metricUnits;
    /**
     * Three shorts per map point: x, y and the scaled length of the leg to the next point.
     */
    public short[] trackPath;
    public int mapHeight;
    public int subState;
    public int mapWidth;
    boolean extendedMode;
    BitmapFont resultMenu;
    int upgradeSlot;
    BitmapFont panelSprite;
    Image splashImage;
    int highlightRow;
    boolean showSplashText;
    char[][] footerLines;
    int currentSection;
    int selectedUpgrade;
    byte[] sectionOrder;
    BitmapFont[] sceneryFrames;
    int playerRider;
    /**
     * Volatile, like sharedState, so a write on the game thread is seen by reads on other threads
     * without a lock. It does not make a read-modify-write such as sharedState++ atomic; two
     * threads doing that can still lose an update.
     */
    volatile boolean threadActive;
    volatile int sharedState;
    private Object syncObject;

    // The language names read from /langs.utf8.
    char[][] columnLabels;

    // Set with the operator-community property.
    boolean operatorReady;

    // Cleared after a pause.
    int pendingKey;

	protected final void drawMenu(Graphics g, boolean flag)
	{
		BitmapFont barSprite = cursorSprite;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		barSprite.frameBounds(0, frameRect);
		barSprite.frameBounds(1, layoutBounds);
		char text[];
		if(!flag)
			text = getString(messageTextId);
		else
			text = getString(statusTextId);
		char lines[][] = wrapText(text, menuItems, 0, 0, smallWhiteFont, false);
		int lineHeight = smallWhiteFont.getHeight() + 3;
		int textY = screenHeight / 4 - lines.length * lineHeight / 2;
		int arrowWidth = BitmapFont.width(upArrowChars);
		int margin = getSpriteOffsetX();
		int availableHeight = screenHeight - scaleY(20) - frameRect[3] - layoutBounds[3] - lineHeight;
		int textHeight = lines.length * lineHeight;
		// scrollLayoutDone makes pushScroll run only on the first call.
		if(!scrollLayoutDone)
		{
			pushScroll(availableHeight - 2 * getSpriteOffsetX(), lines.length, lineHeight, 0, false);
			scrollLayoutDone = true;
		}
		int textBottom;
		if(textHeight > availableHeight)
		{
			// text does not fit: show a scrolled window with arrows
			int area[] = new int[4];
			area[0] = 0;
			area[1] = 0;
			area[2] = screenWidth;
			area[3] = availableHeight;
			int downArrowY = area[1] + area[3] - margin;
			int visibleLines = (availableHeight - 2 * getSpriteOffsetX()) / lineHeight;
			// A pass with a null Graphics measures the visible block so it can be centred in the
			// area.
			int drawnBottom = drawLines(null, smallWhiteFont, lines, area[0], 0, area[2], getSpriteOffsetY(), visibleLines, true, false);
			int startY = area[1] + (area[3] - drawnBottom) / 2;
			drawLines(g, smallWhiteFont, lines, area[0], startY, area[2], getSpriteOffsetY(), visibleLines, true, false);
			int arrowX = centerX(area) - arrowWidth / 2;
			if(!isScrolledToTop())
				bigWhiteFont.drawChars(g, upArrowChars, arrowX, 0, 20);
			if(!isScrolledToBottom() && textHeight > availableHeight)
				bigWhiteFont.drawChars(g, downArrowChars, arrowX, downArrowY, 20);
			textBottom = area[1] + area[3];
		} else
		{
			textBottom = drawLines(g, smallWhiteFont, lines, 0, textY, screenWidth, 0, lines.length, true, false);
		}
		int iconX = (screenWidth - frameRect[2]) / 2;
		int iconY = textBottom + scaleY(20) + layoutBounds[3];
		int barX = iconX - layoutBounds[2];
		int barY = textBottom + scaleY(20);
		barSprite.drawFrame(g, 0, -1, iconX, iconY);
		barSprite.drawFrame(g, 1, -1, barX, barY);
		barSprite.frameBounds(2, frameRect);
		// Bar tiles run right from the end piece to the screen edge, and left down to 0.
		for(int x = barX + layoutBounds[2]; x < screenWidth; x += frameRect[2])
			barSprite.drawFrame(g, 2, -1, x, barY);

		for(int x = barX - frameRect[2]; x > -frameRect[2]; x -= frameRect[2])
			barSprite.drawFrame(g, 2, -1, x, barY);

		if(blinkState)
		{
			char hint[][] = wrapText(getString(13), null, 0, 0, bigWhiteFont, false);
			int hintHeight = hint.length * (3 + bigWhiteFont.getHeight());
			loadingBarY = Math.min(loadingBarY, screenHeight - hintHeight);
			drawLines(g, bigWhiteFont, hint, 0, loadingBarY, screenWidth, 0, getSpriteOffsetY(), true, true);
		}
	}

	private int[] drawDigits(Graphics g, char digits[], int x, int y)
	{
		int offset = 0;
		int count = digits.length;
		int rect[] = new int[4];
		BitmapFont digitSprite = riderFontPack;
		for(int index = 0; index < count; index++)
		{
			char c = digits[index];
			int frame;
			// Characters that are not digits use frame 0, the same as '0'. Widths are measured
			// even when g is null.
			if(c >= '0' && c <= '9')
				frame = 0 + (c - 48);
			else
				frame = 0;
			if(g != null)
				digitSprite.drawFrame(g, frame, -1, x + offset, y);
			digitSprite.frameBounds(frame, frameRect);
			offset += frameRect[2] + 2;
		}

		rect[3] = frameRect[3];
		// The width leaves out the gap after the last digit. With no digits, the width is -2 and
		// the height is whatever the last bounds read left.
		rect[2] = offset - 2;
		rect[0] = x;
		rect[1] = y;
		return rect;
	}

	private final int drawTable(Graphics g, BitmapFont font, int item, int area[], int top, int lineCount, boolean flag, int style)
	{
		int maxMiddleWidth = 0;
		BitmapFont iconSprite = ridersMenuPack;
		iconSprite.frameBounds(0, frameRect);
		int leftHeight = frameRect[3];
		int leftWidth = frameRect[2];
		iconSprite.frameBounds(18, frameRect);
		int rightHeight = frameRect[3];
		int rightWidth = frameRect[2];
		int frame = 26;
		int maxMiddleHeight = 0;
		// Frames 26 to 36 are scanned, and the widest and tallest of them set the middle slot
		// size.
		while(frame < 37)
		{
			iconSprite.frameBounds(frame, frameRect);
			frame++;
			maxMiddleHeight = Math.max(maxMiddleHeight, frameRect[3]);
			maxMiddleWidth = Math.max(maxMiddleWidth, frameRect[2]);
		}

		int rowHeight = Math.max(Math.max(rightHeight, leftHeight), maxMiddleHeight);
		int lines = lineCount - 1;
		if(g != null)
			for(; lines >= 1; lines--)
			{
				// When no smaller line count fits, this falls back to the full count with
				// rowHeight 0, which leaves out the icon row. If nothing fits even then, the loop
				// ends with lines at 0.
				if(lines == 1 && rowHeight > 0)
				{
					lines = lineCount - 1;
					rowHeight = 0;
				}
				if(layoutMenu(null, font, rowHeight, 1, lines, 0, 0, 0, item, font.pages()[0], true, area, flag) >= 0)
					break;
			}

		int rowY = layoutMenu(g, font, rowHeight, 1, lines, 0, 0, 0, item, font.pages()[0], true, area, flag);
		if(rowY >= 0 && g != null && rowHeight > 0)
		{
			// The spare width is split into four. With an area 200 wide and icons 30, 40 and 30
			// wide, gap is 25.
			int gap = (area[2] - (leftWidth + maxMiddleWidth + rightWidth)) / 4;
			iconSprite.drawFrame(g, 0 + selectedRider, -1, area[0] + gap, rowY + rowHeight / 2 - leftHeight / 2);
			iconSprite.frameBounds(26 + selectedRider, frameRect);
			iconSprite.drawFrame(g, 26 + selectedRider, -1, (area[0] + area[2] / 2) - frameRect[2] / 2, rowY + rowHeight / 2 - maxMiddleHeight / 2);
			iconSprite.drawFrame(g, 18 + riderStat(selectedRider, 5), -1, (area[0] + area[2]) - rightWidth - gap, rowY + rowHeight / 2 - rightHeight / 2);
		}
		return rowY;
	}

	// entries are stored as records of 7 ints: type, direction, position, segment, link to previous
	private final int collectTicks(int entries[], int count, boolean countOnly)
	{
		int total = count;
		// The last record is not scanned because no later record can pair with it.
		for(int index = 0; index < count - 1; index++)
		{
			int base = index * 7;
			int type = entries[base];
			int linked = BitmapFont.getLinkedType(type);
			int targetType;
			if(linked > 0 && linked + 21 != type)
				targetType = linked + 21;
			else
				targetType = -1;
			if(targetType >= 0)
			{
				int step = objectTypes[targetType].getStep(false);
				int segment = entries[base + 3];
				int position = entries[base + 2];
				int direction = entries[base + 1];
				int endPosition = 0;
				int endSegment = -1;
				for(int next = index + 1; next < count; next++)
				{
					int nextBase = next * 7;
					// The partner is the next record of targetType whose direction has the same
					// sign as this one. A product of zero or below is skipped.
					if(entries[nextBase] != targetType || entries[nextBase + 1] * direction <= 0)
						continue;
					endSegment = entries[nextBase + 3];
					// Positions are kept in fixed point with 13 fraction bits while stepping.
					// Position 3 becomes 24576, and pos / 8192 turns it back into a whole unit.
					endPosition = entries[nextBase + 2] << 13;
					break;
				}

				if(endSegment >= 0)
				{
					int previous = -1;
					int segmentLength = pieceLengths[segment];
					// The walk moves segment by segment until it reaches endSegment. So endSegment
					// must lie ahead of segment in pieceLengths, and step must be positive, or the
					// loop does not end.
					for(int pos = position << 13; segment != endSegment || pos < endPosition; pos += step)
					{
						if(pos > segmentLength)
						{
							pos -= segmentLength;
							segmentLength = pieceLengths[++segment];
						}
						int speed = pieceTurnRadii[segment];
						// With direction 1 the threshold is 32768 / 30 = 1092. A record is then
						// added where the speed is zero, negative, or above 1092.
						int threshold = direction << 15;
						threshold /= 30;
						if(speed == 0 || (speed < 0 && speed - threshold < 0) || (speed > 0 && speed - threshold > 0))
						{
							// With countOnly set, nothing is written and only the total grows.
							// Otherwise the new record goes to slot total * 7, the first free one,
							// so entries must hold at least (total + 1) * 7 ints.
							if(!countOnly)
							{
								int slot = total * 7;
								entries[slot + 2] = pos / 8192;
								entries[slot + 1] = direction;
								entries[slot + 3] = segment;
								entries[slot] = targetType;
								// Field 4 links each generated record to the one generated before
								// it in the same walk. The first one gets -1.
								entries[slot + 4] = previous;
								previous = total;
							}
							total++;
						}
					}

				}
			}
		}

		return total;
	}

	private void drawClock(Graphics g, int time, int x, int y, int anchor, boolean full, BitmapFont font)
	{
		int digitWidth = 0;
		// Every digit advances by the widest digit, so the clock does not shift as its digits
		// change.
		for(char c = '0'; c <= '9'; c += '\001')
		{
			digitBuf[0] = c;
			int width = font.measureChars(digitBuf, 0, 1);
			if(width > digitWidth)
				digitWidth = width;
		}

		int start;
		if(full)
			start = 0;
		else
			start = 1;
		digitBuf[0] = ':';
		int colonWidth = font.measureChars(digitBuf, 0, 1);
		digitBuf[0] = '.';
		int dotWidth = font.measureChars(digitBuf, 0, 1);
		char text[] = formatDecimal(time, digitBuf, full);
		// Take a digit width of 5, a colon and a dot 2 wide each, and full set. The total is then
		// 30 + 2 + 2 + 7 = 41 pixels.
		int totalWidth = (6 - start) * digitWidth + colonWidth + dotWidth + (7 - start);
		if((anchor & 1) != 0)
			x -= totalWidth / 2;
		else
		if((anchor & 8) != 0)
			x -= totalWidth;
		for(; start < 8; start++)
		{
			font.drawCharRange(g, text, start, 1, x, y, 6);
			// Character 2 is the colon and character 5 the dot, so the formatted text must have
			// this 8 character layout.
			if(start != 2)
			{
				if(start == 5)
					x += dotWidth + 1;
				else
					x += digitWidth + 1;
			} else
			{
				x += colonWidth + 1;
			}
		}

	}

	/**
	 * Frames baseFrame to baseFrame + 3 are the corners. Frames + 4 and + 5 are the left and right
	 * edges, and + 6 and + 7 the top and bottom edges.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height, BitmapFont font, int baseFrame)
	{
		int edgeX = x;
		font.frameBounds(baseFrame + 6, frameRect);
		int stepX = frameRect[2];
		font.frameBounds(baseFrame + 4, frameRect);
		int stepY = frameRect[3];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip keeps the last edge tile from running past the box. It is restored before the
		// corners, which are painted last over the edge ends.
		g.setClip(x, 0, width, screenHeight);
		for(; edgeX < x + width; edgeX += stepX)
		{
			font.drawFrame(g, baseFrame + 6, -1, edgeX, y);
			font.drawFrame(g, baseFrame + 7, -1, edgeX, y + height);
		}

		int edgeY = y;
		g.setClip(0, y, screenWidth, height);
		for(; edgeY < y + height; edgeY += stepY)
		{
			font.drawFrame(g, baseFrame + 4, -1, x, edgeY);
			font.drawFrame(g, baseFrame + 5, -1, x + width, edgeY);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
		font.drawFrame(g, baseFrame, -1, x, y);
		font.drawFrame(g, baseFrame + 1, -1, x + width, y);
		font.drawFrame(g, baseFrame + 2, -1, x, y + height);
		font.drawFrame(g, baseFrame + 3, -1, x + width, y + height);
	}

	private void drawDialog(Graphics g, int x, int y, int width, int height, BitmapFont content, int first, int last, int layout[], BitmapFont textFont, BitmapFont valueFont, boolean flag)
	{
		// A negative last means up to the final frame of content.
		if(last < 0)
			last = content.pages().length;
		int arrowSize = textFont.getHeight();
		int result[] = layoutLines(null, x, y, width, height, first, last, content, layout, textFont, valueFont, 0);
		int usedHeight = result[0] - y;
		int fittingLines = result[1] - first;
		// One softkey font height is kept free at the top and at the bottom for the scroll arrows.
		int innerHeight = height - 2 * bigWhiteFont.getHeight();
		int lineCount = last - first;
		boolean showDownArrow = false;
		boolean showUpArrow = false;
		int drawY;
		if(lineCount > fittingLines)
		{
			// too many lines: find the visible range around the selection
			int innerY = y + bigWhiteFont.getHeight();
			int startLine = first;
			int endLine = last;
			for(; first < last; first++)
			{
				result = layoutLines(null, x, innerY, width, innerHeight, first, last, content, layout, textFont, valueFont, 0);
				int middle = (result[2] + result[3]) / 2 - innerY;
				if(result[5] != 0)
				{
					endLine = result[1];
					if(middle < innerHeight / 2)
					{
						startLine = first;
						break;
					}
					if(result[4] != 0)
					{
						startLine = first;
						break;
					}
					startLine = first;
				}
			}

			showUpArrow = true;
			first = startLine;
			drawY = innerY + (innerHeight - (result[0] - innerY)) / 2;
			showDownArrow = true;
			last = endLine;
		} else
		if(content.getState()[1] != 3)
		{
			if(content.getState()[1] != 4)
				drawY = y + (height - usedHeight) / 2;
			else
				drawY = y;
		} else
		{
			drawY = y;
		}
		layoutLines(g, x, drawY, width, height, first, last, content, layout, textFont, valueFont, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		if(showUpArrow)
		{
			// The arrow area is cleared to black before the glyph is drawn.
			g.fillRect((screenWidth - arrowSize) / 2, y, arrowSize, arrowSize);
			textFont.drawChars(g, upArrowChars, (x + width) / 2, y, 17);
		}
		if(showDownArrow)
		{
			int arrowX = (screenWidth - arrowSize) / 2;
			int arrowY = (y + height) - arrowSize;
			g.fillRect(arrowX, arrowY, arrowSize, arrowSize);
			textFont.drawChars(g, downArrowChars, (x + width) / 2, arrowY, 17);
		}
	}

	/**
	 * With g null nothing is drawn, and the y below the last separator is still returned.
	 */
	private static int drawStringTable(Graphics g, String cells[], int columns, int style, int selected, int x, int y, 
		int width, BitmapFont fonts[], int anchors[], short columnStops[])
	{
		int rowHeight = 0;
		for(int index = 0; index < fonts.length; index++)
			rowHeight = Math.max(fonts[index].getHeight(), rowHeight);

		if(g != null)
		{
			if(0 == selected)
				g.setColor(12500904);
			else
				g.setColor(3092271);
			g.drawLine(x, y, x + width, y);
		}
		int rowY = y + 1;
		// cells holds rows of columns entries. A length that is not a multiple of columns would
		// index past the end in the last row.
		for(int row = 0; row * columns < cells.length; row++)
		{
			if(g != null)
			{
				if(row == selected)
				{
					g.setColor(3092271);
					g.fillRect(x, rowY, width, rowHeight);
				}
				for(int column = 0; column < columns; column++)
				{
					// columnStops are percentages of width and need columns + 1 entries. With
					// stops 0, 50, 100 and a width of 240, the second column spans 120 to 240.
					int left = columnStops[column] * width / 100;
					int right = columnStops[column + 1] * width / 100;
					if((anchors[column] & 8) != 0)
						left = right;
					else
					if((anchors[column] & 1) != 0)
						left = (left + right) / 2;
					fonts[column].drawString(g, cells[row * columns + column], x + left, rowY, anchors[column]);
				}

			}
			rowY += rowHeight;
			if(g != null)
			{
				// The lines above and below the selected row take the highlight colour.
				if(row == selected || row + 1 == selected)
					g.setColor(12500904);
				else
					g.setColor(3092271);
				g.drawLine(x, rowY, x + width, rowY);
			}
			rowY++;
		}

		return rowY;
	}

	private static int drawOptionLines(Graphics g, int x, int y, int width, char options[][][], int first, int last, BitmapFont labelFont, BitmapFont valueFont, boolean separators)
	{
		if(separators)
		{
			if(g != null)
			{
				g.setColor(3092271);
				g.fillRect(x, y, width, 1);
			}
			y++;
		}
		for(int option = first; option < last; option++)
		{
			char lines[][] = options[option];
			// colon keeps the result for the first line holding ':'. If no line has one, it ends
			// at -1 and every line is left aligned.
			int colonLine = -1;
			int colon = -1;
			for(int index = 0; index < lines.length; index++)
			{
				colon = (new String(lines[index])).indexOf(":");
				if(colon < 0)
					continue;
				colonLine = index;
				break;
			}

			y++;
			// lines before the one with ':' are left aligned, lines after it right aligned
			for(int index = 0; index < lines.length; index++)
			{
				System.out.println((new StringBuffer()).append("MenuRenderer currentText[").append(index).append("]=").append(new String(lines[index])).toString());
				if(colon < 0)
				{
					if(g != null)
						BitmapFont.drawText(g, lines[index], x, y, 20);
					y += labelFont.getHeight();
				} else
				if(colonLine > index)
				{
					if(g != null)
						BitmapFont.drawText(g, lines[index], x, y, 20);
					y += labelFont.getHeight();
				} else
				if(colonLine < index)
				{
					if(g != null)
						BitmapFont.drawText(g, lines[index], x + width, y, 24);
					y += labelFont.getHeight();
				} else
				if(colonLine == index)
				{
					if(g != null)
					{
						BitmapFont.renderTextRange(g, lines[index], 0, colon, x, y, 20);
						BitmapFont.renderTextRange(g, lines[index], colon + ":".length(), lines[index].length - (colon + ":".length()), x + width, y, 24);
					}
					// The split line is as tall as the taller of the two fonts.
					y += Math.max(labelFont.getHeight(), valueFont.getHeight());
				}
			}

			y += 2;
			if(separators)
			{
				if(g != null)
				{
					g.setColor(3092271);
					g.fillRect(x, y, width, 1);
				}
				y++;
			}
		}

		return y;
	}

	// replaces "$n" with args[n], then breaks the text into lines no wider than maxWidth
	public static char[][] wrapText(BitmapFont font, char text[], int maxWidth, char args[][])
	{
		if(args != null && args.length > 0)
		{
			int length = text.length;
			StringBuffer expanded = new StringBuffer();
			boolean pending = false;
			int copied = 0;
			for(int index = 0; index < length; index++)
			{
				char c = text[index];
				if(c == '$')
				{
					pending = true;
					continue;
				}
				// Only a single digit after '$' is a placeholder, so at most args[0] to args[9]
				// are used. A digit at or past args.length is left in the text as it is.
				if(!pending || c < '0' || c > '9' || c - 48 >= args.length) continue;
				// The copied chunk stops before the '$', so "Lap $1" with args[1] = "3" becomes
				// "Lap 3".
				int chunk = index - 1 - copied;
				if(text.length != 0)
					expanded.append(text, copied, chunk);
				char arg[] = args[c - 48];
				if(arg.length != 0)
					expanded.append(arg, 0, arg.length);
				copied = index + 1;
				pending = false;
			}

			int rest = length - copied;
			if(text.length != 0)
				expanded.append(text, copied, rest);
			text = new char[expanded.length()];
			if(expanded.length() != 0)
				expanded.getChars(0, expanded.length(), text, 0);
		}
		int length = text.length;
		Vector lineList = new Vector(10);
		if(text.length != 0)
		{
			int lineStart = 0;
			int breakLength = 0;
			int breakIndex = 0;
			StringBuffer lineBuffer = new StringBuffer();
			for(int index = 0; index < length; index++)
			{
				boolean emitLine = false;
				char c = text[index];
				// Newlines, soft hyphens and the two break hints are never copied into a line.
				// They only mark where a line may be split.
				if(c != '\n' && c != '\202' && c != '\u200B' && c != '\255')
					lineBuffer.append(c);
				if(c == ' ' || index == length - 1 || c == '\n')
				{
					int measured = lineBuffer.length();
					if(c == ' ')
						measured--;
					char candidate[] = new char[measured];
					if(measured != 0)
						lineBuffer.getChars(0, measured, candidate, 0);
					if(font.measureChars(candidate, 0, measured) > maxWidth)
					{
						if(breakIndex == 0)
						{
							// no earlier space: try a soft hyphen or break hint
							int tail = 0;
							boolean broken = false;
							// This scans back from the current character for a soft hyphen or a
							// break hint. At a soft hyphen a '-' is added only if it still fits.
							// At a break hint the line is cut with no mark.
							for(int back = 0; back < (index - lineStart) - breakIndex; back++)
							{
								if(text[index - back] != '\202' && text[index - back] != '\u200B' && text[index - back] != '\255')
								{
									tail++;
									continue;
								}
								if(text[index - back] == '\255')
								{
									char hyphen[] = {
										'-'
									};
									if(maxWidth - font.measureChars(hyphen, 0, hyphen.length) >= font.measureChars(candidate, 0, lineBuffer.length() - tail))
									{
										lineBuffer.delete(lineBuffer.length() - tail, lineBuffer.length());
										index -= back;
										broken = true;
										lineBuffer.append('-');
										break;
									}
									continue;
								}
								if(font.measureChars(candidate, 0, lineBuffer.length() - tail) > maxWidth)
									continue;
								lineBuffer.delete(lineBuffer.length() - tail, lineBuffer.length());
								broken = true;
								index -= back;
								break;
							}

							if(!broken)
							{
								// With no break point at all, the word is cut by width alone.
								for(int cut = breakIndex; cut < lineBuffer.length() - breakLength - 1; cut++)
									if(font.measureChars(candidate, 0, cut) > maxWidth)
									{
										lineBuffer.delete(cut - 1, (index - lineStart) + 1);
										index = lineStart + (cut - 1) - 1;
									}

							}
						} else
						{
							// On overflow with an earlier space, the line is cut back to that
							// space and scanning resumes right after it.
							lineBuffer.delete(breakLength, lineBuffer.length());
							index = breakIndex;
						}
						emitLine = true;
					} else
					if(index != length - 1 && c != '\n')
					{
						// This is the last space that still fit, kept as the break point if a
						// later word overflows.
						breakLength = lineBuffer.length() - 1;
						breakIndex = index;
					} else
					{
						emitLine = true;
					}
				}
				if(emitLine)
				{
					int lineLength = lineBuffer.length();
					char line[] = new char[lineLength];
					if(lineLength != 0)
						lineBuffer.getChars(0, lineLength, line, 0);
					lineStart = index + 1;
					lineBuffer = new StringBuffer();
					lineList.addElement(line);
					breakLength = 0;
					breakIndex = 0;
				}
			}

		} else
		{
			// Empty input gives one empty line rather than none.
			lineList.addElement(text);
		}
		char result[][] = new char[lineList.size()][];
		for(int index = 0; index < lineList.size(); index++)
			result[index] = (char[])lineList.elementAt(index);

		return result;
	}

	/**
	 * With g null this only measures. first is the index of the first line to draw.
	 */
	protected final int drawLines(Graphics g, BitmapFont font, char lines[][], int x, int y, int width, int first, int maxLines, boolean flag, boolean clearBackground)
	{
		int drawn = 0;
		int count = lines.length;
		while(first < lines.length)
		{
			// The shift binds after the subtraction, so the line starts at x + (width - textWidth)
			// / 2.
			int lineX = x + (width - BitmapFont.width(lines[first]) >> 1);
			if(g != null)
			{
				g.setColor(0);
				if(lines[first].length > 0 && clearBackground)
				{
					int rows = 1;
					// The fill also covers the next line when one will be drawn, hiding the gap
					// between them.
					if(first < count - 1 && drawn < maxLines - 1)
						rows = 2;
					g.fillRect(0, y, screenWidth, font.getHeight() * rows);
				}
				BitmapFont.drawText(g, lines[first], lineX, y, 20);
			}
			drawn++;
			y += font.getHeight();
			// No 3 pixel gap follows the last line drawn, so the returned y is the bottom of that
			// line.
			if(++first >= count || drawn >= maxLines)
				break;
			y += 3;
		}

		return y;
	}

    /**
     * frameIds holds triples whose first two values are an x,y point. Each point is joined to the
     * next, so the length should be a multiple of 3, and fewer than two triples draw nothing.
     */
    public final void drawTrackMap(Graphics graphics, int baseX, int baseY, int color) {
        int index = 0;

        graphics.setColor(color);
        while (index < frameIds.length - 3) {
            int x1 = frameIds[index] + baseX;
            int y1 = frameIds[index + 1] + baseY;
            int x2 = frameIds[index + 3] + baseX;
            int y2 = frameIds[index + 1 + 3] + baseY;

            // A second line one pixel off thickens the stroke, shifted down for mostly horizontal
            // segments and right for mostly vertical ones.
            if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
                graphics.drawLine(x1, y1, x2, y2);
                graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
            } else {
                graphics.drawLine(x1, y1, x2, y2);
                graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
            }
            index += 3;
        }
    }

    /**
     * sparkRecords holds 5-int records: x, y, depth, a random size within span, and a palette index.
     * sparkRecordCount is the record count.
     */
    protected final void updateParticles(int delta) {
        int target;
        if (boostTime > 0) {
            target = 0;
        } else {
            target = 204800;
        }

        int idx = 0;
        int anyVisible = 0;
        int firstRating = carSpeeds[0];
        removedCount = 0;

        while (idx < sparkRecordCount) {
            int base = idx * 5;
            sparkRecords[base + 2] -= delta;

            // Records whose depth falls below 512 are dropped only while they form a leading run.
            // One still-visible record stops the count, so expired records behind it stay until
            // they reach the front.
            if (sparkRecords[base + 2] < 512) {
                if (anyVisible == 0) {
                    removedCount = idx + 1;
                }
            } else {
                anyVisible = 1;
            }
            idx++;
        }

        sparkRecordCount -= removedCount;
        if (sparkRecordCount > 0) {
            // Shifts the survivors down to index 0 so new records append at sparkRecordCount * 5.
            System.arraycopy(sparkRecords, removedCount * 5,
                            sparkRecords, 0, sparkRecordCount * 5);
        }

        int frame = riderActor.getStateValues()[2];
        int offX = -unprojectY(0, cameraZoom) + getFirstTrackRow()[0];
        int offY = -unprojectX(0, cameraZoom);

        // Spawns at most two records per call, and stops as soon as the array has no room for
        // another 5-int record.
        if (carSpeeds[0] > 204800 || boostTime > 0) {
            for (int k = 0; k < 2; k++) {
                int slot = sparkRecordCount * 5;
                if (slot >= sparkRecords.length) {
                    return;
                }

                if (edgeTable[frame].length > 0) {
                    // edgeTable[frame] holds x,y pairs, so a pair index is picked and doubled.
                    int pairIndex = randomRange(0, edgeTable[frame].length / 2);
                    int px = edgeTable[frame][pairIndex << 1];
                    int py = edgeTable[frame][(pairIndex << 1) + 1];

                    sparkRecords[slot] = unprojectY(px, cameraZoom) + offX;
                    sparkRecords[slot + 1] = unprojectX(py, cameraZoom) + offY;
                    sparkRecords[slot + 2] = cameraZoom;
                    sparkRecords[slot + 4] = randomRange(0, colorPalette.length);

                    int span = interpolateLong(8192, 16384, target, firstRating, 273066);
                    // The size range is the upper quarter of span, for example 12288 to 16384 when
                    // span is 16384.
                    int minSpan = span * 3 / 4;
                    sparkRecords[slot + 3] = randomRange(minSpan, span);
                    sparkRecordCount++;
                }
            }
        }
    }

    public final void updateMovement() {
        // scrollSlots holds 8-short records: 0 position, 1 step, 2 max, 4 limit, 5 previous
        // position, and 6 and 7 as 0/1 flags. Flag 6 swaps the key masks used for the increase and
        // decrease branches.
        if (scrollTop != -1) {
            int base = scrollTop << 3;
            int swapKeys;
            if (scrollSlots[base + 6] == 1) {
                swapKeys = 1;
            } else {
                swapKeys = 0;
            }

            short pos = scrollSlots[base];
            short max = scrollSlots[base + 2];
            short prev = scrollSlots[base + 5];
            short limit = scrollSlots[base + 4];
            short step = scrollSlots[base + 1];
            int stepEnabled;
            if (scrollSlots[base + 7] == 1) {
                stepEnabled = 1;
            } else {
                stepEnabled = 0;
            }

            int increaseKeys;
            if (swapKeys == 0) {
                increaseKeys = 65792;
            } else {
                increaseKeys = 262208;
            }

            if (!hasActiveKey(increaseKeys)) {
                int decreaseKeys;
                if (swapKeys != 0) {
                    decreaseKeys = 131088;
                } else {
                    decreaseKeys = 32772;
                }
                if (!hasActiveKey(decreaseKeys)) {
                    if (stepEnabled != 0) {
                        if (hasActiveKey(16416)) {
                            if (pos < limit - step) {
                                prev = pos;
                                // A stepped move is capped at limit - 1. For pos 15, step 4 and
                                // limit 20 it gives 19.
                                pos = (short) Math.min(pos + step, limit - 1);
                            } else {
                                prev = pos;
                            }
                        }
                    }
                } else {
                    prev = pos;
                    pos = (short) Math.max(pos - 1, 0);
                }
            } else {
                if (pos < max) {
                    prev = pos;
                    pos = (short) Math.min(pos + 1, max);
                } else {
                    prev = pos;
                }
            }

            scrollSlots[base + 5] = prev;
            scrollSlots[base] = pos;
        }
    }

    /**
     * Requires scrollTop != -1, since it is not checked here. This step caps at limit - step: pos
     * 10, step 4, limit 20 gives 14, while pos 16 stays.
     */
    public final void scrollPageDown() {
        int base = scrollTop << 3;
        short pos = scrollSlots[base];
        short limit = scrollSlots[base + 4];
        short step = scrollSlots[base + 1];
        short next;
        if (pos < limit - step) {
            next = (short) Math.min(pos + step, limit - step);
        } else {
            next = pos;
        }

        scrollSlots[base + 5] = pos;
        scrollSlots[base] = next;
    }

    protected final void handleKeyAction(int action, int index, int pressed) {
        int released;
        if (pressed != 0) {
            released = 0;
        } else {
            released = 1;
        }

        switch (action) {
        case 0:
            if (released != 0) {
                setState(10);
                return;
            }
            break;

        case 6:
            if (currentScene == 9) {
                if (released != 0) {
                    lastCheckpoint = index;
                    if (debugEnabled) {
                        lastCheckpoint = index;
                        finishPosition = 5000;
                        addFlag(2);
                        addFlag(8);
                        elapsedTicks = actionCount - lastLapTime;
                        bgParams[lastCheckpoint] = actionCount - lastLapTime;
                    } else if (gameMode == 1 && carOrder[0] == 0) {
                        bgParams[lastCheckpoint] = 0;
                        checkpointTimes[lastCheckpoint] = actionCount -lastLapTime;
                    } else {
                        finishPosition = 5000;
                        addFlag(2);
                        addFlag(8);
                        if (gameMode != 2) {
                            if (gameMode == 1) {
                                // bgParams[activeKey] holds the press time. Zero means no press
                                // was recorded, so the result is marked -1.
                                if (bgParams[lastCheckpoint] != 0) {
                                    elapsedTicks = actionCount - bgParams[lastCheckpoint];
                                    bgParams[lastCheckpoint] = 0;
                                    int time = actionCount;
                                    int offset;
                                    if (lastCheckpoint == 0) {
                                        offset = 0;
                                    } else {
                                        offset = lastLapTime;
                                    }
                                    rivalTime = time - offset - elapsedTicks;
                                } else {
                                    finishPosition = -1;
                                    bgParams[lastCheckpoint] = 0;
                                }
                                checkpointTimes[lastCheckpoint] = (actionCount - lastLapTime);
                            }
                        } else {
                            elapsedTicks = actionCount - bgParams[lastCheckpoint];
                            rivalTime = bgParams[lastCheckpoint];
                            rivalId = startingGrid[0];
                        }
                    }
                } else if (gameMode == 1) {
                    bgParams[index] = actionCount;
                    rivalId = gridOrder[pressed];
                }
            }
            break;

        case 7:
            if (released == 0) {
                // Keeps only the first press time; later presses refresh only the cooldown.
                if (depths[index] == 0) {
                    depths[index] = actionCount;
                }
                cooldown = 5000;
            }
            break;
        }
    }

    protected final void setPhase(int phase) {
        // Set first, so the phase 2 path ends with 3 or 4 stored after its recursive call.
        carModes[0] = phase;
        switch (phase) {
        case 0:
            int[] ranks = carRanks;
            // carRanks stores x,y pairs per car, indexed by the car number times two.
            carPositions[0][0] = ranks[carOrder[0] << 1];
            carPositions[0][1] = ranks[(carOrder[0] << 1) + 1];

            resetRiderState();
            cursorPos = 0;
            offRoadEffect = 0;
            collisionState = 4;

            riderActor.setAction(0, 1, 0, true);
            boardIndex = -1;
            gridSize = -1;
            nameLabelActor = -1;
            lastSelection = -1;
            boostFuel = 100;
            fuelRefillTimer = 0;
            boostElapsed = 0;
            dirtyScreen = false;
            boostTime = 0;
            boostActive = 0;
            checkpointTile = 27;
            itemLimit = 29;
            break;

        case 2:
            cursorPos = 1;
            riderActor.setAction(1, 0, 0, true);

            if (!hasSectorTime()) {
                setPanTarget(0);
                setPhase(3);
                return;
            }
            setPhase(4);
            return;

        case 1:
            carHeadings[0] = 0;
            actorFrame = computeDelay(0);
            riderActor.setAction(0, 1, 0, true);
            break;

        case 6:
            setSteer(0);
            carHeadings[0] = 0;
            actorFrame = computeDelay(0);
            if (cursorPos == 2) {
                riderActor.setAction(23, 0, 0, true);
                riderActor.reset();
            } else {
                riderActor.setAction(2, 0, 0, true);
            }
            addBonus(1);
            break;

        case 5:
            if (carPositions[0][0] > 0) {
                // Alternates between 29 and 30: 29 gives (0+1)%2 = 1, so 30, and 30 gives 29.
                // checkpointTile alternates 27 and 28 the same way, and phase 0 resets both.
                itemLimit = (itemLimit - 29 + 1) % 2;
                itemLimit += 29;
                riderActor.setAction(itemLimit, 0, 0, true);
            } else {
                checkpointTile = (checkpointTile - 27 + 1) % 2;
                checkpointTile += 27;
                riderActor.setAction(checkpointTile, 0, 0, true);
            }
            offRoadEffect = 0;
            break;

        default:
            break;
        }
    }

    private void transitionScreen(int from, int to) {
        switch (to) {
        default:
            break;

        case 2:
            enqueue(29);
            enqueue(33);
            enqueue(1);
            enqueue(2);
            enqueue(34);
            enqueue(31);
            enqueue(0);
            enqueue(31);
            enqueue(30);
            enqueue(32);
            enqueue(3);
            enqueue(4);
            enqueue(35);
            enqueue(28);
            break;

        case 3:
        case 12:
            // Buffers and the display are released only when leaving screens 5, 6 or 7.
            if (from == 5 || from == 6 || from == 7) {
                releaseBuffers();
                clearDisplay();
            }
            titleText = null;
            rightLabel = null;
            enqueue(4);
            if (to == 12) {
                enqueue(36);
            }
            break;

        case 4:
            if (from == 3 || from == 11) {
                setScreen(4);
                startPlayer(0, 1);
            } else if (from == 2) {
                setScreen(1);
            } else if (from == 8) {
                setScreen(5);
            } else if (from == 9) {
                setScreen(1);
            } else if (from == 10) {
                setScreen(defaultMenu);
            }
            break;

        case 5:
            if (from == 6 || from == 7) {
                if (from == 6) {
                    flushPending();
                }
                setScreen(25);
            }
            break;

        // After clearing the cached image, case 7 shares the branch below, which checks to again.
        case 7: // fall through
            backBuffer = null;
            checkpointReached = false;
        case 6: // fall through
        case 11:
            if (to == 6) {
                if (from == 7) {
                    if (championshipMode && gameMode == 1) {
                        setState(1);
                    } else {
                        setState(2);
                    }
                } else if (from == 5) {
                    stopPlayer(0);
                }
            } else if (to == 7) {
                if (from != 5) {
                    clearDisplay();
                    popScroll();
                    if (from == 4) {
                        clearDisplay();
                        menuPack = null;
                        ridersMenuPack = null;
                        riderFontPack = null;
                    }
                    BitmapFont.clearPacks();
                    BitmapFont.clearImages();
                    enqueue(27);
                    enqueue(26);
                    enqueue(19);
                    enqueue(21);
                    enqueue(20);
                    enqueue(22);
                    enqueue(6);
                    enqueue(7);
                    enqueue(8);
                    enqueue(9);
                    enqueue(10);
                    enqueue(11);
                    enqueue(12);
                    enqueue(13);
                    enqueue(14);
                    enqueue(15);
                    enqueue(16);
                    enqueue(17);
                    enqueue(18);
                    enqueue(23);
                    enqueue(25);
                    enqueue(24);
                    enqueue(5);
                }
                stopPlayer(0);
                titleText = null;
                rightLabel = null;
            } else if (to == 11) {
                if (championshipMode) {
                    if (from == 4 && championshipOver) {
                        setScreen(35);
                    } else {
                        setScreen(31);
                    }
                } else {
                    setScreen(probeFlag());
                }
            }
            break;

        case 8: // fall through
        case 9:
            enqueue(0);
            enqueue(4);
            break;

        case 10:
            setScreen(2);
            break;
        }
    }

    private void setKeyFlag(int keyCode, int flag) {
        // build slot
        int slot;
        // Digits map to slots 0-9, '*' to 10 and '#' to 11. Listed negative codes get the other
        // slots, and unlisted keys are ignored.
        if (keyCode >= 48 && keyCode <= 57) {
            slot = keyCode - 48;
        } else {
            switch (keyCode) {
            case -11:
                slot = 20;
                break;
            case -8:
                slot = 19;
                break;
            case -7:
                slot = 22;
                break;
            case -6:
                slot = 21;
                break;
            case -5:
                slot = 14;
                break;
            case -4:
                slot = 18;
                break;
            case -3:
                slot = 17;
                break;
            case -2:
                slot = 16;
                break;
            case -1:
                slot = 15;
                break;
            case 35:
                slot = 11;
                break;
            case 42:
                slot = 10;
                break;
            default:
                slot = -1;
                break;
            }
        }

        // keyStates is changed only under keyLock; readers should hold the same lock.
        synchronized (keyLock) {
            if (slot != -1) {
                // Flag 1 replaces the slot value, while any other flag is ORed into it.
                if (flag == 1) {
                    keyStates[slot] = (byte) flag;
                } else {
                    byte[] bits = keyStates;
                    bits[slot] = (byte) (bits[slot] | flag);
                }
            }
        }
    }

    public final void startPlayer(int index, int requestPriority) {
        boolean start;
        // lastSoundIndex is the index of the sound last started and lastSoundPriority its priority. A playing sound
        // (400 is Player.STARTED) blocks any request whose priority is not higher.
        synchronized (soundLock) {
            if (!active) {
                return;
            }
            int valid;
            if (index < 0) {
                valid = 0;
            } else {
                valid = 1;
            }
            if (valid != 0) {
                start = true;
                if (lastSoundIndex != -1) {
                    Player player = getSound(lastSoundIndex);
                    if (player.getState() == 400 && requestPriority <= lastSoundPriority) {
                        start = false;
                    } else if (lastSoundIndex != index) {
                        try {
                            player.deallocate();
                        } catch (Exception ex) {
                        }
                    }
                }
                if (start) {
                    try {
                        // lastSoundIndex and lastSoundPriority change only after start succeeds; failures are
                        // swallowed.
                        getSound(index).start();
                        lastSoundIndex = index;
                        lastSoundPriority = requestPriority;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public final void stopPlayer(int index) {
        synchronized (soundLock) {
            int valid;
            if (index < 0) {
                valid = 0;
            } else {
                valid = 1;
            }
            if (valid != 0) {
                Player player = getSound(index);
                try {
                    player.stop();
                    rewindPlayer(index, 0);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Seeks to media time 0 and returns the time actually set, or -1 for a negative index or a
     * failed seek.
     */
    private long rewindPlayer(int index, long time) {
        long result;
        synchronized (soundLock) {
            int valid;
            if (index < 0) {
                valid = 0;
            } else {
                valid = 1;
            }
            if (valid != 0) {
                Player player = getSound(index);
                try {
                    result = player.setMediaTime(0);
                } catch (Exception ex) {
                    result = -1;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    public final boolean createPlayer(byte[] data, String type, int index) {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        int valid;
        if (index >= 0) {
            valid = 1;
        } else {
            valid = 0;
        }
        // Only fills an empty slot. A failed creation stores null and still returns true, so a
        // later call can try again.
        if (valid != 0 && getSound(index) == null) {
            Player[] slots = players;
            Player player;
            try {
                player = Manager.createPlayer(stream, type);
                // Realized up front so later start calls skip that step.
                player.realize();
            } catch (Exception ex) {
                player = null;
            }
            slots[index] = player;
            return true;
        } else {
            return false;
        }
    }

    // Compute CRC-32 between [from, to)
    private static int crc32(byte[] data, int from, int to) {
        int[] table;
        // The lookup table is built once and cached in crcTable; later calls reuse it.
        if (crcTable == null) {
            table = new int[256];
            for (int entry = 0; entry < 256; entry++) {
                int c = entry;
                for (int bit = 0; bit < 8; bit++) {
                    if ((c & 1) != 0) {
                        // Reflected CRC-32 polynomial as used by PNG and zlib.
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                table[entry] = c;
            }
            crcTable = table;
        }
        int crc = 0xFFFFFFFF;
        for (; from < to; from++) {
            // data[from] is a signed byte, but the & 0xFF keeps only the low 8 bits, so sign
            // extension does not affect the index.
            crc = crcTable[(crc ^ data[from]) & 0xFF] ^ (crc >>> 8);
        }
        // Starting at all ones and inverting at the end follows the standard CRC-32 definition.
        return ~crc;
    }

    // Decode PNG palette into ARGB ints
    public static Object decodePalette(byte[] data, int argb, int scale) {
        // chunk points at the length field; the chunk data starts 8 bytes later, after length and
        // type.
        int chunk = findChunk(data, 8, 0x504C5445); // "PLTE"
        int pos = chunk + 4 + 4;
        int end = readInt(data, chunk) + pos;
        // Three bytes per RGB entry; a 768-byte PLTE gives 256 colours.
        int[] palette = new int[(end - pos) / 3];
        for (int i = 0; pos < end; i++) {
            int value;
            if (scale != 0) {
                // In scaled mode only the first byte of each entry is read, used as alpha scaled
                // by scale/4096. Example: 200 at scale 8192 is 400 and is clamped to 255. argb
                // supplies the colour, and its alpha bits are ORed in too.
                int scaledAlpha = (data[pos] & 0xFF) * scale >> 12;
                if (scaledAlpha > 255) {
                    scaledAlpha = 255;
                }
                value = (scaledAlpha << 24) | argb;
            } else {
                int rgb = ((data[pos] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
                // Magenta is the transparency key and becomes fully transparent 0.
                if (rgb == 0xFF00FF) {
                    value = 0;
                } else {
                    value = 0xFF000000 | rgb;
                }
            }
            pos += 3;
            palette[i] = value;
        }
        return palette;
    }

    // Scale PNG width/height and reconstruct IDAT chunk
    public static byte[] recompressImage(byte[] data, int scaleX, int scaleY) {
        // Rewrites the image in place for one byte per pixel and an IDAT that is a single stored
        // block. Pixels are copied raw, never inflated, so any other layout reads wrong bytes.
        // data is changed even when a new array is returned.
        int chunk = findChunk(data, 8, 0x49484452); // "IHDR"
        int pos = chunk + 4 + 4;
        int width = readInt(data, pos);
        int height = readInt(data, pos + 4);
        // Scales are 12-bit fixed point: 4096 keeps the size, 2048 halves it, so width 40 becomes
        // 20.
        int newHeight = height * scaleY >> 12;
        int newWidth = width * scaleX >> 12;
        if (newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        int rowLen = newWidth + 1;
        writeInt(newWidth, data, pos);
        writeInt(newHeight, data, pos + 4);
        int dataLen = readInt(data, chunk);
        // The PNG chunk CRC covers the 4-byte type plus the data, so it starts at chunk + 4 and is
        // stored right after the data.
        writeInt(crc32(data, chunk + 4, pos + dataLen), data, pos + dataLen);

        int idat = findChunk(data, 8, 0x49444154); // "IDAT"
        // Builds a zlib stream holding one stored (uncompressed) deflate block: 2-byte header,
        // 5-byte block header, one filter byte plus newWidth bytes per row, then a 4-byte
        // Adler-32. Example: 20x10 gives rowLen 21 and 7 + 210 + 4 = 221 bytes.
        byte[] filtered = new byte[7 + rowLen * newHeight + 4];
        filtered[0] = 120;
        filtered[1] = -38;
        // Value 1 marks the final block with type "stored".
        filtered[2] = 1;
        // LEN and its one's complement NLEN are 16-bit little-endian, so rowLen * newHeight must
        // stay within 65535.
        filtered[3] = (byte)(rowLen * newHeight);
        filtered[4] = (byte)(rowLen * newHeight >> 8);
        // Skips the IDAT length and type plus the source's own 2-byte zlib header and 5-byte block
        // header, landing on the first filter byte.
        int dataStart = idat + 4 + 4 + 7;
        filtered[5] = (byte)(~(rowLen * newHeight));
        filtered[6] = (byte)(~(rowLen * newHeight) >> 8);
        int stepX = BitmapFont.divide(4096, scaleX);
        int stepY = BitmapFont.divide(4096, scaleY);
        int outPos = 7;
        // Output filter bytes are never written and stay 0, which means "no filter" for every row.
        outPos++; // skip filter byte
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                int idx;
                // The source row is width + 1 bytes long; the trailing + 1 steps over that row's
                // filter byte.
                idx = (y * stepY >> 12) * (width + 1) + (x * stepX >> 12) + 1;
                filtered[outPos++] = data[dataStart + idx];
            }
            outPos++; // next filter byte
        }
        outPos = 7;
        int len = 7 + newHeight * rowLen;
        int a = 1, b = 0;
        // Adler-32 over the uncompressed payload only, from byte 7 up to the checksum, modulo
        // 65521.
        while (outPos < len) {
            a = (a + (filtered[outPos] & 0xFF)) % 65521;
            b = (b + a) % 65521;
            outPos++;
        }
        // Start of the IDAT data; everything before it is kept unchanged.
        outPos = idat + 4 + 4;
        writeInt((b << 16) + a, filtered, filtered.length - 4);
        int oldLen = readInt(data, idat);
        byte[] result;
        if (oldLen != filtered.length) {
            result = new byte[data.length + filtered.length - oldLen];
            System.arraycopy(data, 0, result, 0, outPos);
            // Copies from the old CRC onward, so the following chunks move to sit after the new
            // data. The copied old CRC is overwritten below.
            System.arraycopy(data, outPos + oldLen, result, outPos + filtered.length, result.length - outPos - filtered.length);
            writeInt(filtered.length, result, idat);
        } else {
            result = data;
        }
        System.arraycopy(filtered, 0, result, outPos, filtered.length);
        // Must run after the data copy, since the CRC covers the IDAT type and the new data.
        writeInt(crc32(result, idat + 4, outPos + filtered.length), result, outPos + filtered.length);
        return result;
    }

    // Tint pixels in PNG data by blending with color and factor
    public static void tintPixels(byte[] data, int argb, int amount) {
        int chunk = findChunk(data, 8, 0x504C5445); // "PLTE"
        int pos = chunk + 4 + 4;
        int end = pos + readInt(data, chunk);
        // Converts amount from 12-bit to 8-bit weight: 4096 gives 256 (all tint), 2048 gives 128
        // (even mix). With amount in 0..4096 both weights stay between 0 and 256.
        int alpha = amount << 8 >> 12;
        for (; pos < end; pos += 3) {
            data[pos] = (byte) (((argb >> 16) & 0xFF) * alpha + (data[pos] & 0xFF) * (256 - alpha) >> 8);
            data[pos + 1] = (byte) (((argb >> 8) & 0xFF) * alpha + (data[pos + 1] & 0xFF) * (256 - alpha) >> 8);
            data[pos + 2] = (byte) ((argb & 0xFF) * alpha + (data[pos + 2] & 0xFF) * (256 - alpha) >> 8);
        }
        // Palette bytes changed, so the PLTE CRC is recomputed over type and data.
        writeInt(crc32(data, chunk + 4, end), data, end);
    }

    /**
     * Projects a point lying the given distance along the path of {@code index} into screen
     * coordinates; the world coordinates are stored too when {@code world} is not null.
     * 6433 is a quarter turn in 4.12 fixed point.
     */
    private void projectPoint(int[] screen, int[] world, int index, int distance, int lateral, int[] origin,
            int[] right, int[] up, int[] forward) {
        // Only the path currently selected by orderIndex is shifted back by distanceOffset.
        if (index == trackPieces[pieceIndex]) {
            distance -= pieceProgress;
        }
        // Squared in 4.12 fixed point; the shift keeps the scale, so 8192 (2.0) gives 16384 (4.0).
        long heightFactor = (long) piecePitchRadii[index] * piecePitchRadii[index] >> 12;
        if (pieceTurnRadii[index] != 0) {
            int radius = pieceTurnRadii[index];
            int angle = BitmapFont.divide(distance, Math.abs(radius));
            int along = Math.abs(radius * BitmapFont.sin(angle) >> 12);
            // The radius is signed, so subtracting the lateral offset moves the point toward or
            // away from the centre, depending on the turn direction.
            int innerRadius = radius - lateral;
            int forwardDist = Math.abs(innerRadius * BitmapFont.sin(angle) >> 12);
            int sideDist = radius - BitmapFont.multiply(innerRadius, BitmapFont.cos(angle));
            // Beyond a quarter turn the point keeps going sideways in a straight line
            if (angle > 6433) {
                along = Math.abs(radius * BitmapFont.sin(6433) >> 12);
                forwardDist = Math.abs(BitmapFont.multiply(innerRadius, BitmapFont.sin(6433)));
                sideDist = radius - BitmapFont.multiply(innerRadius, BitmapFont.cos(6433)) + (innerRadius * (angle - 6433) >> 12);
            }
            // Every acquired vector is released before either return, so the pool stays balanced
            // on both branches.
            int[] pos = BitmapFont.newVector();
            BitmapFont.scale(forward, forwardDist, pos);
            int[] side = BitmapFont.newVector();
            BitmapFont.scale(right, sideDist, side);
            int height = heightAt(index, along, heightFactor);
            int[] lift = BitmapFont.newVector();
            BitmapFont.scale(up, height, lift);
            BitmapFont.add(pos, lift, pos);
            BitmapFont.release(lift);
            BitmapFont.add(pos, side, pos);
            BitmapFont.add(pos, origin, pos);
            if (world != null) {
                world[0] = pos[0];
                // Uses the same vertical shift as the screen projection, so world and screen
                // coordinates agree.
                world[1] = pos[1] + 16384 - cameraBase;
                world[2] = pos[2];
            }
            screen[2] = pos[2];
            screen[0] = projectX(pos[0], pos[2]);
            screen[1] = projectCenter(pos[1] + 16384 - cameraBase, pos[2]);
            BitmapFont.release(side);
            BitmapFont.release(pos);
            return;
        }
        int[] pos = BitmapFont.newVector();
        BitmapFont.scale(forward, distance, pos);
        int height = heightAt(index, distance, heightFactor);
        int[] lift = BitmapFont.newVector();
        BitmapFont.scale(up, height, lift);
        BitmapFont.add(pos, lift, pos);
        BitmapFont.release(lift);
        BitmapFont.add(pos, origin, pos);
        // Lateral shift perpendicular to the forward direction in the ground plane
        int dx = forward[2] * lateral >> 12;
        pos[2] = (-forward[0] * lateral >> 12) + pos[2];
        if (world != null) {
            world[0] = pos[0] + dx;
            world[1] = pos[1] + 16384 - cameraBase;
            world[2] = pos[2];
        }
        screen[0] = projectX(pos[0] + dx, pos[2]);
        screen[1] = projectCenter(pos[1] + 16384 - cameraBase, pos[2]);
        screen[2] = pos[2];
        BitmapFont.release(pos);
    }

    /**
     * Computes into {@code result} the point reached on the path of {@code index}; on a curved
     * path whose end has been passed, the point is moved onto the circle instead.
     */
    private void computePathPoint(int index, int[] origin, int[] side, int[] up, int[] forward, int[] position,
            int length, int turnSpan, int radiusSq, int pitchSpan, long heightFactor, int[] result) {
        int distance = arcToChord(index, length, turnSpan, pitchSpan, false);
        int[] forwardVec = BitmapFont.vector(0, 0, 0);
        BitmapFont.scale(forward, distance, forwardVec);
        int sideDist = updateSector(index, distance, radiusSq);
        int[] sidePart = BitmapFont.vector(0, 0, 0);
        BitmapFont.scale(side, sideDist, sidePart);
        int height = heightAt(index, distance, heightFactor);
        int[] liftVec = BitmapFont.vector(0, 0, 0);
        BitmapFont.scale(up, height, liftVec);
        BitmapFont.add(forwardVec, sidePart, position);
        BitmapFont.add(position, liftVec, position);
        BitmapFont.add(origin, position, position);
        BitmapFont.release(forwardVec);
        BitmapFont.release(sidePart);
        BitmapFont.release(liftVec);
        if (pieceTurnRadii[index] != 0) {
            // The centre lies curveRadius along the side vector from origin. The sign of the
            // radius picks the side.
            int centerZ = origin[2] + BitmapFont.multiply(side[2], pieceTurnRadii[index]);
            int centerX = origin[0] + BitmapFont.multiply(side[0], pieceTurnRadii[index]);
            int radius = Math.abs(pieceTurnRadii[index]);
            exitAngle = BitmapFont.asin(BitmapFont.divide(origin[2] - centerZ, radius), false);
            // Taken when the centre's x lies between origin and position, meaning the straight
            // step has swept past it.
            if ((origin[0] >= centerX && centerX >= position[0] || origin[0] <= centerX && centerX <= position[0])
                    && (origin[2] >= centerZ || centerZ <= position[2])) {
                // Turn still left from the entry angle up to a quarter turn.
                int angleLeft = Math.abs(6433 - exitAngle);
                int totalAngle = BitmapFont.divide(pieceLengths[index], radius);
                result[2] = centerZ + Math.abs(pieceTurnRadii[index]);
                result[0] = centerX;
                result[1] = interpolate(origin[1], position[1], 0, angleLeft, totalAngle);
                return;
            }
        }
        // Straight paths, and curves not yet past the centre, keep the uncorrected position.
        BitmapFont.copy(position, result);
    }

    protected final void stepSimulation(int ticks) {
        updateBlocks(forwardSpeed, -1);
        if (gameMode == 1) {
            int nextLane = findNeighbor(0, false);
            if (nextLane != -1 && nextLane != carOrder[0]) {
                updateBlocks(0, nextLane);
            }
        }
        this.pieceProgress += forwardSpeed;
        int frameLimit = currentPieceLength();
        // While inside a curved piece, the angle grows in proportion to the distance covered and
        // is capped at the piece's end value. The sign is opposite to the curve's sign.
        if (piecePitchRadii[currentPieceType()] != 0) {
            int curve = piecePitchRadii[currentPieceType()];
            int abs = Math.abs(curve);
            int baseAngle = BitmapFont.multiply(abs, 25735);
            if (this.pieceProgress < frameLimit) {
                int frac = BitmapFont.mulDiv(this.pieceProgress, 25735, baseAngle);
                if (curve > 0) {
                    frac = -frac;
                }
                this.roadHeading = pieceStartHeading + frac;
            } else {
                int frac = BitmapFont.mulDiv(frameLimit, 25735, baseAngle);
                if (curve > 0) {
                    frac = -frac;
                }
                this.roadHeading = pieceStartHeading + frac;
            }
        }
        // This consumes every whole piece passed this tick and wraps pieceIndex at the end of
        // trackPieces. currentPieceLength must return a positive length, or this loop never ends.
        while (this.pieceProgress >= frameLimit) {
            this.pieceProgress -= frameLimit;
            if (piecePitchRadii[currentPieceType()] != 0) {
                // Once a curved piece is finished, the angle reached at its end becomes the base
                // for the next piece.
                pieceStartHeading = this.roadHeading;
            }
            // This loop body always runs exactly once.
            for (int k = 0; k < 1; k++) {
                this.pieceIndex++;
                if (this.pieceIndex == trackPieces.length) {
                    this.pieceIndex = 0;
                }
            }
            frameLimit = currentPieceLength();
        }
        accumulator += 62;
        int cameraX = distanceDriven;
        if (cameraX > rivalSkill && cursorPos == 1) {
            cameraSmoothing = 0;
            int space = maxRivalSkill - baseRivalSkill;
            // The next checkpoint is placed baseRivalSkill ahead. A random extra is added only when
            // checkpointRange exceeds baseRivalSkill.
            int nSpace = cameraX + baseRivalSkill;
            int val = 0;
            if (space > 0) {
                val = randomRange(0, space);
            }
            rivalSkill = nSpace + val;
        }
        int speed = carSpeeds[0];
        // zoom in or out and then settle back to the normal zoom
        switch (zoomPhase) {
            case 0:
                // previousSpeed still holds last tick's speed here, so these tests compare against the
                // previous speed.
                if (speed >= promptSecondsLeft && boostReady) {
                    if (boostReady) {
                        zoomPhase = 1;
                    }
                    if (speed > previousSpeed && previousZoomPhase != 2) {
                        zoomPhase = 1;
                    }
                    if (speed < previousSpeed && previousZoomPhase != 4) {
                        zoomPhase = 3;
                    }
                }
                break;
            case 1:
                // Each tick zooms by 2% until the cap. For example, 20480 becomes 20889, and the
                // 22937 cap (about 12% above 20480) is reached after 6 ticks.
                cameraZoom = (102 * cameraZoom) / 100;
                if (cameraZoom > 22937) {
                    cameraZoom = 22937;
                    setZoomMode(2);
                }
                break;
            case 2:
                // Integer division makes each step truncate downward, so 20480 is reached within a
                // bounded number of steps and then clamped.
                cameraZoom = (100 * cameraZoom) / 101;
                if (cameraZoom < 20480) {
                    cameraZoom = 20480;
                    setZoomMode(0);
                }
                break;
            case 3:
                // Mirror of case 1, shrinking to about 12% below 20480 before returning.
                cameraZoom = (100 * cameraZoom) / 102;
                if (cameraZoom < 18023) {
                    cameraZoom = 18023;
                    setZoomMode(4);
                }
                break;
            case 4:
                cameraZoom = (102 * cameraZoom) / 100;
                if (cameraZoom > 20480) {
                    cameraZoom = 20480;
                    setZoomMode(0);
                }
                break;
        }
        previousSpeed = speed;
        distanceDriven += forwardSpeed;
        frameTick = getFirstTrackRow()[0];
        // Values within ±1024 (0.25) snap to zero. Larger values are scaled by -1.0 and flip sign
        // every tick.
        if (-1024 < horizonBounce && horizonBounce < 1024) {
            horizonBounce = 0;
        } else {
            horizonBounce = BitmapFont.multiply(horizonBounce, -4096);
        }
        if (-1024 < cameraTarget && cameraTarget < 1024) {
            cameraTarget = 0;
        } else {
            // Scaling by -2867 (about -0.7) makes cameraTarget alternate in sign while shrinking.
            cameraTarget = BitmapFont.multiply(cameraTarget, -2867);
        }
        if (drifting) {
            // A non-negative value below 4096 is cleared. Otherwise it decays by 3686 (0.9) per
            // tick, for example 8192 becomes about 7372.
            if ((baseOffset >> 12) != 0) {
                baseOffset = BitmapFont.multiply(baseOffset, 3686);
            } else {
                baseOffset = 0;
            }
        }
        if (steering) {
            // While steering, rowCount grows by 25% per tick (5120) as long as it has not yet
            // passed lightLevel on its own side. It can overshoot by one step.
            if ((rowCount <= lightLevel && rowCount > 0) || (rowCount >= lightLevel && rowCount < 0)) {
                rowCount = BitmapFont.multiply(rowCount, 5120);
            }
        } else if ((rowCount >> 12) != 0) {
            rowCount = BitmapFont.multiply(rowCount, 3686);
        } else {
            rowCount = 0;
        }
        if ((columnCount >> 12) != 0) {
            columnCount = BitmapFont.multiply(columnCount, 3686);
        } else {
            columnCount = 0;
        }
        int nextIndex = this.pieceIndex + 1;
        // There is no wrap here, so at the last index nextCurveSign keeps its previous value.
        if (nextIndex < trackPieces.length) {
            nextCurveSign = curveSignFrame(trackPieces[nextIndex]);
        }

        // project the visible track rows segment by segment
        eventBase = -1;
        boolean clipped = false;
        int trackMinZ = 16384;
        boolean wrapped = false;
        BitmapFont.cachedIndex = -1;
        turnRootGuess = -1;
        pitchRootGuess = -1;
        borderIndex = 0;
        lineCount = 0;
        int[] sideAxis = BitmapFont.vector(4096, 0, 0);
        int[] upAxis = BitmapFont.vector(0, 4096, 0);
        int[] forwardAxis = BitmapFont.vector(0, 0, 4096);
        int[] segStart = BitmapFont.newVector();
        segStart[0] = 0;
        segStart[1] = 0;
        segStart[2] = 16384;
        int curIndex = this.pieceIndex;
        int remaining = trackLength;
        int baseMetric = this.pieceProgress;
        byte segType = trackPieces[curIndex];
        byte startType = trackPieces[curIndex];
        int gap = pieceLengths[startType] - this.pieceProgress;
        int lastRemaining = remaining;
        int seg = 0;
        int travelled = 0;
        boolean stop = false;
        int turnTotal = 0;
        // Projection ends after 5 segments, at depth 286720, when all rows are filled, on a stop,
        // or (see below) once the accumulated turn reaches ±9650.
        while (!stop && trackMinZ < 286720 && seg < 5 && remaining > 0) {
            int curveRadius = Math.abs(pieceTurnRadii[segType]);
            int turnSpan = BitmapFont.multiply(25735, curveRadius);
            int radiusSq = BitmapFont.multiply(curveRadius, curveRadius);
            int pitchRadius = Math.abs(piecePitchRadii[segType]);
            int pitchSpan = BitmapFont.multiply(25735, pitchRadius);
            int[] segEnd = BitmapFont.vector(0, 0, 0);
            int[] segLimit = BitmapFont.vector(0, 0, 0);
            computePathPoint(segType, segStart, sideAxis, upAxis, forwardAxis, segEnd, gap, turnSpan, radiusSq, pitchSpan,
                    (long) pitchRadius * pitchRadius >> 12, segLimit);
            eventBase = -1;
            BitmapFont.cachedIndex = -1;
            boolean first = true;
            turnRootGuess = -1;
            pitchRootGuess = -1;
            // remaining counts down and carries across segments, so rows are filled from row 0
            // upward and each row is normally written once. The only exception is the single
            // rewind below.
            for (; !stop && remaining > 0; remaining--) {
                int row = trackLength - remaining;
                if (piecePitchRadii[segType] != 0) {
                    int[] center = BitmapFont.newVector();
                    int curvScale = piecePitchRadii[segType];
                    int[] offset = BitmapFont.scale(upAxis, curvScale, BitmapFont.newVector());
                    int[] relCenter = BitmapFont.sub(segStart, offset, center);
                    int[] nearPoint = BitmapFont.vector(0, cameraBase, 0);
                    // The ray for this screen row runs from -16384 to +16384 around cameraBase as
                    // remaining goes from trackLength down to 0. For example, with trackLength 200
                    // and remaining 100, (100 << 15) / 200 = 16384, so the ray passes through
                    // cameraBase itself.
                    int[] farPoint = BitmapFont.vector(0, cameraBase + 16384 - (remaining << 15) / trackLength, 16384);
                    int[] nearRel = BitmapFont.add(nearPoint, relCenter, nearPoint);
                    int[] farRel = BitmapFont.add(farPoint, relCenter, farPoint);
                    int dz = farRel[2] - nearRel[2];
                    int dy = farRel[1] - nearRel[1];
                    int lenSq = BitmapFont.multiply(dz, dz) + (dy * dy >> 12);
                    int cross = BitmapFont.multiply(nearRel[2], farRel[1]) - BitmapFont.multiply(farRel[2], nearRel[1]);
                    // discriminant of the line / circle intersection
                    long disc = (((long) curvScale * curvScale >> 12) * lenSq >> 12) - ((long) cross * cross >> 12);
                    int hit;
                    if (disc >= 0L) {
                        if (disc != 0L) {
                            int dirY = 4096;
                            if (dy < 0) {
                                dirY = -4096;
                            }
                            int part1 = BitmapFont.multiply(cross, dy);
                            int part2 = BitmapFont.multiply(dirY, dz);
                            int root = BitmapFont.sqrt(disc, eventBase);
                            eventBase = root;
                            if (part2 <= 0) {
                                if (curvScale > 0) {
                                    hit = relCenter[2] + BitmapFont.divide(part1 - BitmapFont.multiply(part2, root), lenSq);
                                } else {
                                    hit = relCenter[2] + BitmapFont.divide(part1 + BitmapFont.multiply(part2, root), lenSq);
                                }
                            } else if (curvScale <= 0) {
                                hit = relCenter[2] + BitmapFont.divide(part1 - BitmapFont.multiply(part2, root), lenSq);
                            } else {
                                hit = relCenter[2] + BitmapFont.divide(part1 + BitmapFont.multiply(part2, root), lenSq);
                            }
                        } else {
                            hit = BitmapFont.mulDiv(cross, dy, lenSq) + relCenter[2];
                        }
                    } else {
                        hit = -1;
                    }
                    BitmapFont.release(relCenter);
                    BitmapFont.release(offset);
                    BitmapFont.release(nearRel);
                    BitmapFont.release(farRel);
                    int threshold = Math.abs(curvScale) / 2048;
                    // The depth only moves nearer when it drops by at least |curvScale| / 2048
                    // (for example 40960 gives 20). Smaller backward steps keep the previous
                    // depth, so rows never jitter closer.
                    if (hit >= trackMinZ || trackMinZ - hit >= threshold) {
                        trackMinZ = hit;
                    }
                } else if (segStart[1] != segLimit[1]) {
                    // cameraBase cancels here, so rise is just 16384 - (remaining << 15) /
                    // trackLength, the same ray slope as in the curved case.
                    long rise = cameraBase + 16384 - (remaining << 15) / trackLength - cameraBase;
                    int originScaled = BitmapFont.multiply(-16384, cameraBase);
                    int dy = segLimit[1] - segStart[1];
                    int dz = segStart[2] - segLimit[2];
                    long denom = (rise * dz >> 12) - ((long) dy * -16384 >> 12);
                    int num = BitmapFont.multiply(dy, segStart[2]) + BitmapFont.multiply(dz, segStart[1]);
                    // A zero denominator means the ray is parallel to the straight piece. The row
                    // is then marked with -1 and counted as clipped.
                    if (denom != 0L) {
                        trackMinZ = (int) ((((long) dz * originScaled >> 12) - ((long) -16384 * num >> 12) << 24) / denom >> 12);
                    } else {
                        trackMinZ = -1;
                    }
                } else {
                    trackMinZ = inverseProject(remaining, 0);
                }
                if (trackMinZ == -1) {
                    clipped = true;
                }
                // A segment whose start is nearer than 16384 produces no rows. The same row is
                // retried against the next segment.
                if (segStart[2] < 16384) {
                    break;
                }
                // The first row of each segment is never allowed nearer than the segment's own
                // start.
                if (first && trackMinZ < segStart[2]) {
                    trackMinZ = segStart[2];
                }
                first = false;
                if (trackMinZ < 0) {
                    stop = true;
                    break;
                }
                // The first time a row reaches the far limit, remaining is rewound to the last
                // accepted row and the depth is pinned just inside 286720. This puts one row
                // exactly on the far edge. A second overflow ends the segment.
                if (trackMinZ >= 286720 && !wrapped) {
                    remaining = lastRemaining;
                    wrapped = true;
                    trackMinZ = 286719;
                }
                // A row beyond this segment's far end is left for the next segment. The break
                // keeps remaining unchanged, so the row is not skipped.
                if (trackMinZ >= 286720 || trackMinZ < segStart[2] || trackMinZ >= segLimit[2]) {
                    break;
                }
                int advance;
                if (pieceTurnRadii[segType] != 0) {
                    int radius = Math.abs(pieceTurnRadii[segType]);
                    int t = BitmapFont.divide(trackMinZ - (segStart[2] + BitmapFont.multiply(sideAxis[2], pieceTurnRadii[segType])), radius);
                    // For t below 60 the depth difference is used directly as the distance along
                    // the piece. For t above 4096 (1.0) the row cannot be reached on this curve
                    // and gets the -21555 marker, which stops the whole projection.
                    if (t >= 60) {
                        if (t <= 4096) {
                            advance = (BitmapFont.asin(t, true) - this.tickCount) * radius >> 12;
                        } else {
                            advance = -21555;
                        }
                    } else {
                        advance = trackMinZ - segStart[2];
                    }
                } else {
                    int numZ = trackMinZ - segStart[2];
                    int denZ = segEnd[2] - segStart[2];
                    advance = 0;
                    if (denZ != 0) {
                        advance = BitmapFont.mulDiv(numZ, gap, denZ);
                    }
                }
                if (advance == -21555) {
                    stop = true;
                    this.bandA[row] = -21555;
                    break;
                }
                int natural = baseMetric + advance;
                // natural can be negative, which gives a negative phase and therefore band 0.
                // Normally there are four stripes of 4096. When colorTable[3] holds 16711935 there
                // are three stripes of 5461; for example, phase 9000 gives band 2 in the first
                // case and band 1 in the second.
                int phase = natural % 16384;
                int band;
                if (colorTable[3] != 16711935) {
                    if (phase >= 4096) {
                        if (phase >= 8192) {
                            if (phase >= 12288) {
                                band = 3;
                            } else {
                                band = 2;
                            }
                        } else {
                            band = 1;
                        }
                    } else {
                        band = 0;
                    }
                } else if (phase >= 5461) {
                    if (phase >= 10922) {
                        band = 2;
                    } else {
                        band = 1;
                    }
                } else {
                    band = 0;
                }
                carStatus[row] = (byte) band;
                brightness[row] = trackMinZ;
                barLevels[row] = (short) (travelled + natural >> 12);
                bandIndex[row] = segType;
                int screenX;
                if (pieceTurnRadii[segType] != 0) {
                    int along = arcToChord(segType, advance, turnSpan, pitchSpan, true);
                    int side = updateSector(segType, along, radiusSq);
                    // updateSector returns -1412584499 when there is no lateral position. The
                    // row's screen x then gets the -21555 marker.
                    if (side != -1412584499) {
                        int[] point = BitmapFont.newVector();
                        BitmapFont.scale(forwardAxis, along, point);
                        int[] lateral = BitmapFont.newVector();
                        BitmapFont.scale(sideAxis, side, lateral);
                        BitmapFont.sub(point, lateral, point);
                        BitmapFont.sub(point, segStart, point);
                        screenX = projectX(point[0], point[2]);
                        BitmapFont.release(point);
                        BitmapFont.release(lateral);
                    } else {
                        screenX = -21555;
                    }
                } else {
                    int[] point = BitmapFont.newVector();
                    BitmapFont.scale(forwardAxis, advance, point);
                    BitmapFont.sub(point, segStart, point);
                    screenX = projectX(point[0], trackMinZ);
                    BitmapFont.release(point);
                }
                this.bandA[row] = (short) screenX;
                if (!clipped) {
                    borderIndex = Math.max(borderIndex, trackMinZ);
                }
                lineCount = Math.max(lineCount, row);
                // ((n % m) + m) % m keeps the result in [0, m) for negative n. For example,
                // natural -8192 maps to 24576, which is three quarters of the image height.
                carPenaltyFlags[row] = (byte) ((natural % 32768 + 32768) % 32768 * trackSprites[0].image.getHeight() / 32768);
                // This maps natural into 0..3 across each 40960 span. For example, natural 20480
                // gives 2.
                bandB[row] = (short) (((natural % 40960 + 40960) % 40960 << 2) / 40960);
                int depthRow = trackLength - projectCenter(cameraBase - 16384, trackMinZ);
                if (depthRow < 0) {
                    depthRow = 0;
                }
                bandC[row] = (short) depthRow;
                lastRemaining = remaining;
            }
            // The segment end becomes the next segment's start. Only the first segment uses the
            // partial gap and baseMetric offset, because later segments begin at their piece
            // boundary.
            turnTotal += rotateAxes(segType, sideAxis, upAxis, forwardAxis, gap);
            curIndex++;
            BitmapFont.copy(segEnd, segStart);
            travelled += pieceLengths[segType];
            if (curIndex == trackPieces.length) {
                curIndex = 0;
            }
            segType = trackPieces[curIndex];
            gap = pieceLengths[segType];
            BitmapFont.release(segLimit);
            seg++;
            BitmapFont.release(segEnd);
            baseMetric = 0;
            // A turn of ±9650 or more hides everything further along, so no more segments are
            // projected.
            if (turnTotal >= 9650 || turnTotal <= -9650) {
                break;
            }
        }
        if (!clipped) {
            borderIndex = 286720;
        }
        this.roadRowCount = trackLength - remaining;
        int minWork = Math.min(skyBottom + barHeight, horizonY() + trackLength - this.roadRowCount);
        // Rows that were never projected copy the depth of the last projected row. This needs
        // a roadRowCount of at least 1 whenever the loop runs.
        for (int row = this.roadRowCount; row <= maxRow - minWork && row < brightness.length; row++) {
            brightness[row] = brightness[this.roadRowCount - 1];
        }
        BitmapFont.release(segStart);
        BitmapFont.release(sideAxis);
        BitmapFont.release(upAxis);
        BitmapFont.release(forwardAxis);
        eventBase = -1;
        BitmapFont.cachedIndex = -1;
        turnRootGuess = -1;
        pitchRootGuess = -1;

        // clear the back references of the previous frame's draw records
        for (int i = (drawRecordCount - 1) * 10; i >= 0; i -= 10) {
            int ref = drawList[i + 9];
            if (ref > 0) {
                this.objectDrawRecord[ref - 1] = -1;
            }
        }
        drawRecordCount = 0;
        drawBase = 0;
        int covered = 0;
        for (int i = 0; i < this.pieceIndex; i++) {
            covered += pieceLengths[i];
        }
        int cycleTotal = 0;
        for (int i = 0; i < trackPieces.length; i++) {
            cycleTotal += pieceLengths[i];
        }
        int turnSum = 0;
        int segmentCount = 0;
        int[] pieceSide = BitmapFont.vector(4096, 0, 0);
        int[] pieceUp = BitmapFont.vector(0, 4096, 0);
        int[] pieceForward = BitmapFont.vector(0, 0, 4096);
        int[] pieceStart = BitmapFont.newVector();
        pieceStart[0] = 0;
        pieceStart[1] = 0;
        pieceStart[2] = 16384;
        int[] farPlane = BitmapFont.vector(0, 0, 0);
        int[] nextOrigin = BitmapFont.vector(0, 0, 0);
        int[] p1 = BitmapFont.vector(0, 0, 0);
        int[] p2 = BitmapFont.vector(0, 0, 0);
        int offset = this.pieceProgress;
        int baseTrackZ = -this.pieceProgress;
        // This second walk covers the same 5 segments to place lanes, the board marker and track
        // objects. The number of draw records is capped at 45.
        while (segmentCount < 5) {
            int cIdx = (this.pieceIndex + segmentCount) % trackPieces.length;
            byte piece = trackPieces[cIdx];
            byte pieceCopy = trackPieces[cIdx];
            int minZ2 = pieceLengths[pieceCopy] - offset;
            int curveRadius = Math.abs(pieceTurnRadii[piece]);
            int pieceTurnSpan = BitmapFont.multiply(25735, curveRadius);
            int pieceRadiusSq = BitmapFont.multiply(curveRadius, curveRadius);
            int piecePitchRadius = Math.abs(piecePitchRadii[piece]);
            computePathPoint(piece, pieceStart, pieceSide, pieceUp, pieceForward, nextOrigin, minZ2, pieceTurnSpan, pieceRadiusSq,
                    BitmapFont.multiply(25735, piecePitchRadius), (long) piecePitchRadius * piecePitchRadius >> 12, farPlane);
            eventBase = -1;
            BitmapFont.cachedIndex = -1;
            turnRootGuess = -1;
            pitchRootGuess = -1;
            // Segments past the ±9650 turn limit still advance the frame but add no records.
            if (turnSum < 9650 && turnSum > -9650) {
                if (segmentCount == 0) {
                    // The horizon record is added once, on the first segment only.
                    int horizon = cameraZoom - 16384;
                    addRecord(-1, trackLength >> 1, projectCenter(shakeOffset, cameraZoom), horizon, horizon, 1, 0, false, -21555, 0, 0);
                }
                int gapSize = pieceLengths[piece];
                for (int lane = 1; lane < riderCount; lane++) {
                    int gapStart = covered % cycleTotal;
                    int rowY = (getTrackRow(lane)[1] - 16384) % cycleTotal;
                    // A lane is drawn in this piece only when its track position, taken modulo the
                    // full cycle length, falls inside the piece's span.
                    if (rowY >= gapStart && rowY < gapStart + gapSize) {
                        int part = rowY - gapStart;
                        int relZ = baseTrackZ + part;
                        int trackZ = getTrackRow(lane)[0];
                        if (relZ >= 0 && relZ <= 286720) {
                            if (drawRecordCount >= 45) {
                                break;
                            }
                            projectPoint(p1, null, piece, part, trackZ, pieceStart, pieceSide, pieceUp, pieceForward);
                            addRecord(-lane - 1, p1[0], p1[1], p1[2], p1[2], 3 + lane, trackZ, false, -21555, 0, 0);
                        }
                    }
                }
                int boardX;
                // -32769 means no board marker. Any real x is at least -32768.
                if (riderCount > 1 && boardIndex >= 0) {
                    if (carModes[boardIndex] == 3 && collisionState == 0) {
                        boardX = carPositions[boardIndex][0];
                    } else {
                        boardX = -32769;
                    }
                } else {
                    boardX = -32769;
                }
                if (boardX >= -32768 && segmentCount == 0) {
                    int gapStart = covered % cycleTotal;
                    projectPoint(p1, null, piece, (getTrackRow(0)[1] - 16384) % cycleTotal - gapStart, boardX,
                            pieceStart, pieceSide, pieceUp, pieceForward);
                    addRecord(-20, p1[0], projectCenter(shakeOffset, cameraZoom), p1[2], p1[2], 2, 0, false, -21555, 0, 0);
                }
                int targetIdx = auxE[piece];
                short limit = auxF[piece];
                // auxE..auxF give the object range for a piece. A negative start means the piece
                // has none.
                for (; targetIdx <= limit && targetIdx >= 0; targetIdx++) {
                    byte kind = auxBytes[targetIdx];
                    int lateral = objectLateral[targetIdx];
                    int along = auxA[targetIdx];
                    int relZ = baseTrackZ + along;
                    if (relZ >= 0 && relZ <= 286720) {
                        if (drawRecordCount >= 45 || drawRecordCount >= 45) {
                            break;
                        }
                        if (kind >= 0 && !BitmapFont.isFenceStart(kind)) {
                            projectPoint(p1, p2, piece, along, lateral, pieceStart, pieceSide, pieceUp, pieceForward);
                            int px = p1[0];
                            int py = p1[1];
                            int pz = p1[2];
                            // Objects nearer than 8192 are not drawn.
                            if (pz >= 8192) {
                                this.menuIds[0] = -21555;
                                int depth;
                                // objectLink links an object to another object. objectDrawRecord holds that object's
                                // record index for this frame, or -1 if it has not been added yet.
                                if (objectLink[targetIdx] >= 0) {
                                    short linked = this.objectDrawRecord[objectLink[targetIdx]];
                                    if (linked >= 0) {
                                        depth = drawList[linked * 10 + 2];
                                        int[] ids = this.menuIds;
                                        ids[0] = -21555;
                                        byte linkedKind = auxBytes[targetIdx];
                                        if (BitmapFont.fenceIndex(linkedKind) >= 0) {
                                            if (linked == -1) {
                                                int height = objectTypes[linkedKind].extent(true);
                                                int width = objectTypes[linkedKind].extent(false);
                                                int left = this.bandA[0] - (trackLength >> 1) + projectX(frameTick + objectLateral[targetIdx], 16384);
                                                int baseY = projectCenter(16384 - cameraBase, 16384);
                                                int topY = projectCenter(height + 16384 - cameraBase, 16384);
                                                int topAtDepth = projectCenter(height + 16384 - cameraBase, pz);
                                                int dx = interpolate(px, left, pz, pz - width, 16384) - px;
                                                int dyBase = interpolate(py, baseY, pz, pz - width, 16384) - py;
                                                int dyTop = interpolate(topAtDepth, topY, pz, pz - width, 16384) - py;
                                                ids[0] = dx;
                                                ids[1] = dyBase;
                                                ids[2] = dyTop;
                                            } else {
                                                int base = linked * 10;
                                                int height = objectTypes[linkedKind].extent(true);
                                                int linkedDepth = drawList[base + 2];
                                                int lift = projectCenter(height, linkedDepth) - projectCenter(0, linkedDepth);
                                                ids[0] = drawList[base] - px;
                                                ids[1] = drawList[base + 1] - py;
                                                ids[2] = drawList[base + 1] - py + lift;
                                            }
                                        }
                                    } else {
                                        // The depth is kept at or above 2048 before projecting the
                                        // far point.
                                        depth = p2[2] - objectTypes[kind].extent(false);
                                        if (depth < 2048) {
                                            depth = 2048;
                                        }
                                        this.menuIds[0] = projectX(p2[0], depth) - px;
                                        this.menuIds[1] = projectCenter(p2[1], depth) - py;
                                        int height = objectTypes[kind].extent(true);
                                        this.menuIds[2] = projectCenter(p2[1] + height, depth) - py;
                                    }
                                } else {
                                    depth = pz;
                                }
                                int nextIdx = targetIdx + 1;
                                short[] targetList = this.objectDrawRecord;
                                boolean flat;
                                if (kind != 90 && kind != 91) {
                                    flat = false;
                                } else {
                                    flat = true;
                                }
                                // Storing the record index in objectDrawRecord lets later objects that link to
                                // this one find its screen position this frame.
                                targetList[targetIdx] = (short) addRecord(nextIdx, px, py, pz, depth, kind, lateral, flat,
                                        this.menuIds[0], this.menuIds[1], this.menuIds[2]);
                                // lineCount tracks the highest screen row touched by any row or
                                // object.
                                lineCount = Math.max(lineCount, trackLength - py);
                            }
                        }
                    }
                }
            }
            segmentCount++;
            offset = 0;
            turnSum += rotateAxes(piece, pieceSide, pieceUp, pieceForward, minZ2);
            BitmapFont.copy(nextOrigin, pieceStart);
            covered += pieceLengths[piece];
            baseTrackZ += pieceLengths[piece];
        }
        BitmapFont.release(p2);
        BitmapFont.release(p1);
        BitmapFont.release(nextOrigin);
        BitmapFont.release(farPlane);
        BitmapFont.release(pieceStart);
        BitmapFont.release(pieceSide);
        BitmapFont.release(pieceUp);
        BitmapFont.release(pieceForward);

        // depth-sort the draw records, 10 ints each
        int[] swap = new int[10];
        int[] boxA = new int[4];
        int[] boxB = new int[4];
        int count = drawRecordCount - drawBase;
        // Pairwise sort over records. Kinds 90 and 91 (drawn flat) are never compared or moved.
        // Kinds below 21 get a lane-width box centred on slot 4.
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                int second = j * 10;
                int first = i * 10;
                int kindA = drawList[first + 3];
                int kindB = drawList[second + 3];
                if (kindA != 90 && kindB != 90 && kindA != 91 && kindB != 91) {
                    if (kindA >= 21) {
                        objectTypes[kindA].getBounds(boxA, drawList[first + 2], drawList[first + 4]);
                        if (BitmapFont.fenceIndex(kindA) >= 0) {
                            boxA[1] = drawList[first + 8];
                        }
                    } else {
                        int laneWidth = this.riderLength;
                        setRectWidth(boxA, drawList[first + 4] - laneWidth / 2, drawList[first + 2], laneWidth, 0);
                    }
                    if (kindB >= 21) {
                        objectTypes[kindB].getBounds(boxB, drawList[second + 2], drawList[second + 4]);
                        if (BitmapFont.fenceIndex(kindB) >= 0) {
                            boxB[1] = drawList[second + 8];
                        }
                    } else {
                        int laneWidth = this.riderLength;
                        setRectWidth(boxB, drawList[second + 4] - laneWidth / 2, drawList[second + 2], laneWidth, 0);
                    }
                    int tick = frameTick;
                    boolean shouldSwap;
                    // When the two boxes overlap in depth, crossesEdge decides the order.
                    // Otherwise the record with the larger slot 8 is moved later.
                    if (boxA[3] > boxB[1] && boxA[1] < boxB[3]) {
                        boolean bStartPast = crossesEdge(tick, 0, boxA[0], boxA[1], boxA[2], boxA[3], boxB[0], boxB[1]);
                        boolean bEndPast = crossesEdge(tick, 0, boxA[0], boxA[1], boxA[2], boxA[3], boxB[2], boxB[3]);
                        boolean aStartPast = crossesEdge(tick, 0, boxB[0], boxB[1], boxB[2], boxB[3], boxA[0], boxA[1]);
                        boolean aEndPast = crossesEdge(tick, 0, boxB[0], boxB[1], boxB[2], boxB[3], boxA[2], boxA[3]);
                        if (!bStartPast && !bEndPast) {
                            if (!aStartPast && !aEndPast) {
                                shouldSwap = drawList[first + 8] > drawList[second + 8];
                            } else {
                                shouldSwap = false;
                            }
                        } else {
                            shouldSwap = true;
                        }
                    } else {
                        shouldSwap = drawList[first + 8] > drawList[second + 8];
                    }
                    if (shouldSwap) {
                        System.arraycopy(drawList, first, swap, 0, 10);
                        System.arraycopy(drawList, second, drawList, first, 10);
                        System.arraycopy(swap, 0, drawList, second, 10);
                    }
                }
            }
        }
        int angle = this.roadHeading;
        int angleSq = BitmapFont.multiply(angle, angle);
        // The polynomial has only odd powers of angle, so left and right curves give mirrored
        // offsets of the same size.
        int sweep = 70 * BitmapFont.multiply(BitmapFont.multiply(BitmapFont.multiply(832, angleSq) + 1300, angleSq) + 4096, angle);
        skyBottom = horizonY() + projectCenter(sweep, 286720);
        if (pieceTurnRadii[currentPieceType()] != 0) {
            int push = computeSteer(forwardSpeed) * -20;
            if (push != 0) {
                cursorY += push / 2;
                cloudScroll += push;
            }
        }

        byte current = trackPieces[this.pieceIndex];
        if (pieceTurnRadii[current] != 0) {
            int midU = current;
            // The objects listed for this curved piece are re-centred on half the track width each
            // tick. Their offset is zero when pieceProgress is halfway through the piece, because
            // curS then equals midS.
            int midS = BitmapFont.divide(pieceLengths[midU] / 2 * 7 * -40, pieceTurnRadii[current]);
            int curS = BitmapFont.divide(this.pieceProgress * 7 * -40, pieceTurnRadii[current]);
            for (int i = 0; i < recordTable[current].length; i++) {
                short recordID = recordTable[current][i];
                objectLateral[recordID] = (trackLength / 2 << 12) + curS - midS;
            }
        }
    }

  /**
   * Fires the track events a car passed since its last stored position; -1 means car 0. Positions
   * wrap every cycleLength units, and the cycle is cut into segments typed by trackPieces and
   * sized by pieceLengths.
   */
  public final void updateBlocks(int unused, int carIndex)
  {
    if (carIndex == -1)
      carIndex = 0;
    int eventCount = this.charCodes.length;
    int segmentCount = this.trackPieces.length;
    int newPos = getTrackRow(carIndex)[1] % this.cycleLength;
    int oldPos = this.previousPositions[carIndex][1] % this.cycleLength;
    // Unwraps the new position past the old one: with cycleLength 1000, old 950 and new 30 give newPos
    // = 1030, so 80 units were travelled.
    if (newPos < oldPos)
      newPos += this.cycleLength;
    int segIndex = 0;
    int segStart = 0;
    int moved = getTrackRow(carIndex)[1] - this.previousPositions[carIndex][1];
    int segType;
    // Finds the segment holding the old position; segStart ends as that segment's start.
    for (int seg = 0; seg < segmentCount; seg++)
    {
      segType = this.trackPieces[seg];
      segStart += this.pieceLengths[segType];
      if (segStart > oldPos)
      {
        segStart -= this.pieceLengths[this.trackPieces[seg]];
        segIndex = seg;
        break;
      }
    }
    segType = this.trackPieces[segIndex];
    int fromOffset = oldPos - segStart;
    int segLength = this.pieceLengths[segType];
    // These two events fire only for cars other than 0 on the last segment, when the move reaches
    // its end.
    if ((carIndex != 0) && (this.carOrder[carIndex] == 0) && (segIndex == segmentCount - 1) && (oldPos + moved >= segLength))
      handleKeyAction(6, 0, carIndex);
    if ((carIndex != 0) && (this.carOrder[0] == this.riderCount - 1) && (segIndex == segmentCount - 1) && (oldPos + moved >= segLength))
      handleKeyAction(7, carIndex, carIndex);
    // Brings the old offset inside its segment, wrapping to the first segment if needed.
    while (fromOffset >= segLength)
    {
      fromOffset -= segLength;
      segIndex = (segIndex + 1) % segmentCount;
      segType = this.trackPieces[segIndex];
      segLength = this.pieceLengths[segType];
    }
    int toOffset = newPos - segStart;
    // Stops at the end of trackPieces. An event fires when its segment type matches and its offset
    // lies in the covered range, both ends included; it is passed with a 1-based index.
    while ((segIndex < segmentCount) && (toOffset > 0))
    {
      int rangeEnd = Math.min(segLength, toOffset);
      for (int eventIdx = 0; eventIdx < eventCount; eventIdx++)
        if (this.charClasses[eventIdx] == segType)
        {
          int eventOffset = this.charOffsets[eventIdx];
          if ((eventOffset < fromOffset) || (eventOffset > rangeEnd))
            continue;
          handleKeyAction(this.charCodes[eventIdx], eventIdx + 1, carIndex);
        }
      toOffset -= segLength;
      // Later segments are scanned from their start.
      fromOffset = 0;
      if (++segIndex == segmentCount)
        break;
      segType = this.trackPieces[segIndex];
      segLength = this.pieceLengths[segType];
    }
  }

  /**
   * Returns the 18 car indices ordered by descending key. Swaps happen only on a strict less-than,
   * so equal keys keep index order.
   */
  int[] sortedOrder(boolean unused)
  {
    int[] ranking = new int[18];
    int[] rankKeys = new int[18];
    for (int entry = 0; entry < 18; entry++)
      if (!this.championshipMode)
        rankKeys[entry] = this.baseRanks[this.carOrder[entry]];
      else
        rankKeys[entry] = this.altRanks[entry];
    for (int i = 0; i < 18; i++)
      ranking[i] = i;
    for (int pass = 0; pass < rankKeys.length; pass++)
      for (int pos = 0; pos < rankKeys.length - 1; pos++)
        if (rankKeys[pos] < rankKeys[(pos + 1)])
        {
          int swapKey = rankKeys[(pos + 1)];
          rankKeys[(pos + 1)] = rankKeys[pos];
          rankKeys[pos] = swapKey;
          int swapIndex = ranking[(pos + 1)];
          ranking[(pos + 1)] = ranking[pos];
          ranking[pos] = swapIndex;
        }
    return ranking;
  }

  /**
   * messages must hold pairs of a char[][] text followed by an int[] of two values. A second call
   * with no new menu returns null.
   */
  public final BitmapFont finishBuild()
  {
    if (this.messages != null)
    {
      BitmapFont built = this.activeMenu;
      int i = this.messages.size() / 2;
      char[][][] texts = new char[i][0][0];
      built.slots[1] = texts;
      int[] ints = new int[i];
      built.slots[2] = ints;
      ints = new int[i];
      for (int k = 0; k < i; k++)
        ints[k] = -1;
      built.slots[3] = ints;
      for (i = 0; i < this.messages.size(); i += 2)
      {
        int[] pair = (int[])this.messages.elementAt(i + 1);
        BitmapFont target = this.activeMenu;
        char[][] lines = (char[][])this.messages.elementAt(i);
        int value = pair[0];
        ((char[][][])target.slots[1])[(i / 2)] = lines;
        ((int[])target.slots[2])[(i / 2)] = value;
        target = this.activeMenu;
        value = pair[1];
        ((int[])target.slots[3])[(i / 2)] = value;
      }
      this.messages = null;
    }
    this.activeEntity = this.activeMenu;
    this.activeMenu = null;
    return this.activeEntity;
  }

  /**
   * Keeps the holder arrays, which need room for riderCount cars, 10 menu images and 135 edgeTable
   * rows. Everything cleared here must be reloaded before race code runs again.
   */
  protected final void releaseBuffers()
  {
    this.trackPieces = null;
    this.pieceLengths = null;
    this.pieceTurnRadii = null;
    this.piecePitchRadii = null;
    this.drawList = null;
    this.auxE = null;
    this.auxF = null;
    this.barrageAngles = null;
    this.roadSlices = null;
    this.auxA = null;
    this.auxBytes = null;
    this.objectLateral = null;
    this.objectLink = null;
    this.objectDrawRecord = null;
    this.charClasses = null;
    this.charOffsets = null;
    this.charCodes = null;
    this.logoSprites = null;
    this.bandA = null;
    this.bandB = null;
    this.carPenaltyFlags = null;
    this.trackSprites = null;
    this.frameIds = null;
    this.arrowCoords = null;
    this.bandC = null;
    this.bandIndex = null;
    this.barLevels = null;
    this.backgroundSprite = null;
    this.brightness = null;
    this.bitmapIds = null;
    for (int i = 0; i < this.riderCount; i++)
    {
      this.actorSprites[i] = null;
      this.carPositions[i] = null;
      this.previousPositions[i] = null;
    }
    for (int i = 0; i < 10; i++)
      this.menuImages[i] = null;
    this.carSpeeds = null;
    this.carModes = null;
    this.carHeadings = null;
    this.carAccel = null;
    this.carTopSpeeds = null;
    rivalGapTargets = null;
    this.hud = null;
    this.riderActor = null;
    for (int i = 0; i < 135; i++)
      this.edgeTable[i] = null;
    this.overlaySprite = null;
  }

  protected final void shiftSlots()
  {
    // This runs first and may reset qualifyingTime to 0, which sends the entry to the last slot.
    setupSlots(this.selectedTrack, null);
    int i = 0;
    while ((i < 17) && (this.startingGrid[i] != this.selectedRider))
      i++;
    // Closes the gap left by selectedRider; if it is absent, nothing shifts.
    while (i < 17)
    {
      this.startingGrid[i] = this.startingGrid[(i + 1)];
      i++;
    }
    int insertAt;
    if (qualifyingTime != 0)
    {
      insertAt = 0;
      // Takes the first slot whose time exceeds qualifyingTime: with times 46000, 48000, 50000 and
      // qualifyingTime 49000, insertAt is 2.
      while ((insertAt < 17) && (bestTimes[insertAt] <= qualifyingTime))
        insertAt++;
    }
    else
    {
      insertAt = 17;
    }
    if (insertAt >= 18)
      insertAt = 17;
    // Outside the championship, the slot is random and qualifyingTime is ignored.
    if (!this.championshipMode)
      insertAt = randomRange(0, 18);
    for (i = 17; i > insertAt; i--)
      this.startingGrid[i] = this.startingGrid[(i - 1)];
    this.startingGrid[insertAt] = this.selectedRider;
    playerGridSlot = insertAt;
  }

  /**
   * Rebuilds the 18 slots only when race is -1, when an array is given, or when none is given
   * and gridSize is -1. Otherwise the existing order and qualifyingTime are kept. bestTimes is always
   * rebuilt.
   */
  public final void setupSlots(int race, int[] preset)
  {
    if ((race == -1) || ((preset == null) && (this.gridSize == -1)) || (preset != null))
    {
      this.startingGrid = new int[18];
      for (int i = 0; i < 18; i++)
        this.startingGrid[i] = -1;
      if (preset == null)
      {
        // The first three slots come from this card's curveData triple, and the other 15 values go
        // to random empty slots. The triple must be three distinct values in 0–17, or the retry
        // loop runs out of empty slots.
        int tripleBase = cardIndex[race] * 3;
        this.startingGrid[0] = curveData[tripleBase];
        this.startingGrid[1] = curveData[(tripleBase + 1)];
        this.startingGrid[2] = curveData[(tripleBase + 2)];
        int[] unplaced = new int[18];
        for (int value = 0; value < 18; value++)
          unplaced[value] = value;
        unplaced[this.startingGrid[0]] = -1;
        unplaced[this.startingGrid[1]] = -1;
        unplaced[this.startingGrid[2]] = -1;
        for (int value = 0; value < 18; value++)
        {
          if (unplaced[value] == -1)
            continue;
          int freeSlot;
          do
          {
            freeSlot = randomRange(2, 18);
          }
          while (this.startingGrid[freeSlot] != -1);
          this.startingGrid[freeSlot] = value;
          unplaced[value] = -1;
        }
      }
      else
      {
        for (int i = 0; i < 18; i++)
          this.startingGrid[i] = preset[i];
      }
      qualifyingTime = 0;
    }
    bestTimes = new int[18];
    if (race >= 0)
    {
      // Slot 0 allows 115% of the base cost and each later slot 2000 more, so a base of 40000
      // gives 46000, 48000 … 80000. A negative race leaves every entry 0.
      bestTimes[0] = (this.lapRecords[race] * 115 / 100);
      for (int i = 1; i < 18; i++)
        bestTimes[i] = (bestTimes[(i - 1)] + 2000);
    }
  }

  protected final void setUnitState(int mode, int car)
  {
    this.carModes[car] = mode;
    int lastSlot = this.riderCount - 1;
    switch (mode)
    {
    case 0:
      int[] ranks = carRanks;
      int boostPercent = 95 + columnIndex;
      int gridSlot = rankForId(car);
      this.carOrder[car] = (short)gridSlot;
      // carRanks stores grid coordinates as x, y pairs, two ints per slot.
      this.carPositions[car][0] = ranks[(gridSlot << 1)];
      this.carPositions[car][1] = ranks[((gridSlot << 1) + 1)];
      this.carHeadings[car] = 0;
      this.carSpeeds[car] = 0;
      // Acceleration falls with grid slot: slots 0–5 get baseAcceleration, 6–8 get 90%, 9–12 get 80% and
      // 13 on get 75%. A baseAcceleration of 200 gives 200, 180, 160 and 150.
      if (this.carOrder[car] >= 6)
      {
        if (this.carOrder[car] >= 9)
        {
          if (this.carOrder[car] >= 13)
            this.carAccel[car] = (75 * this.baseAcceleration / 100);
          else
            this.carAccel[car] = (80 * this.baseAcceleration / 100);
        }
        else
          this.carAccel[car] = (90 * this.baseAcceleration / 100);
      }
      else
        this.carAccel[car] = this.baseAcceleration;
      this.carTopSpeeds[car] = (boostPercent * this.playerMaxSpeed / 100);
      // riderCount must exceed 1. Cars further back get a smaller value: with slotSpan 1700 and 18
      // cars, step is 100, so slot 0 gets 1800 and slot 17 gets 100, each plus a random part.
      int step = slotSpan / lastSlot;
      int startValue = step * (lastSlot - gridSlot + 1) + randomRange(0, step);
      rivalGapTargets[car] = startValue;
      this.actorSprites[car].setAction(0, 1, 0, true);
      return;
    case 1:
      this.carHeadings[car] = 0;
      this.actorSprites[car].setAction(2, 1, 0, true);
      break;
    case 3:
      this.carHeadings[car] = 0;
      return;
    default:
      break;
    }
  }

  private final int groundColor(boolean left, int row, int shade)
  {
    int clampedRow = Math.min(row, trackLength - 1);
    // The weight is capped at 2048 but has no lower bound.
    int fade = BitmapFont.mulDiv((this.barLevels[clampedRow] << 12) - this.pieceProgress, 2048, 286720);
    if (fade > 2048)
      fade = 2048;
    int sideBits = this.pieceEdgeFlags[this.bandIndex[clampedRow]];
    int base;
    if (!left)
    {
      base = 4;
      if ((sideBits & 0x20) != 0)
        base = 8;
      if ((sideBits & 0x80) != 0)
        base = 12;
    }
    else
    {
      base = 4;
      if ((sideBits & 0x10) != 0)
        base = 8;
      if ((sideBits & 0x40) != 0)
        base = 12;
    }
    // shade must be non-negative, since Java's % keeps the sign.
    return blend(colorTable[(base + shade % 4)], colorTable[16], 0, fade, 4096);
  }

  /**
   * With fpsShown 30 the outer limit outerLimit is 240 and the inner one is 208 (outerLimit minus 2 * outerLimit / 15). Past the
   * inner limit on a flagged side gives 4; past the outer limit gives 1, 2 or 3 from that side's
   * bits.
   */
  private int classifyRegion()
  {
    int result = 0;
    int outerLimit = this.fpsShown * 32768 >> 12;
    int margin = (outerLimit << 1) / 15;
    int sideBits = this.pieceEdgeFlags[currentPieceType()];
    if (getFirstTrackRow()[0] < -(outerLimit - margin))
    {
      if ((sideBits & 0x1) != 0)
        result = 4;
    }
    else if ((getFirstTrackRow()[0] > outerLimit - margin) && ((sideBits & 0x2) != 0))
      result = 4;
    if (getFirstTrackRow()[0] < -outerLimit)
    {
      if ((sideBits & 0x4) != 0)
        return 1;
      if ((sideBits & 0x40) != 0)
        return 2;
      if ((sideBits & 0x10) == 0)
        return 1;
      return 3;
    }
    if (getFirstTrackRow()[0] > outerLimit)
    {
      if ((sideBits & 0x8) != 0)
        return 1;
      if ((sideBits & 0x80) != 0)
        return 2;
      if ((sideBits & 0x20) == 0)
        return 1;
      return 3;
    }
    return result;
  }

  public final boolean isFlagged(int flagIndex)
  {
    // bit 27 selects the secondary flag table
    int useSecondary = (flagIndex & 0x8000000) != 0 ? 1 : 0;
    // Clearing bit 27 leaves the plain index, which is used for both tables and for the nested
    // primary check below.
    flagIndex &= -134217729;
    byte[] bitTable;
    if (useSecondary != 0)
      bitTable = this.keyStates;
    else
      bitTable = this.flagBits;
    // A secondary lookup first asks the primary table; a primary hit returns true without touching
    // keyStates.
    if ((useSecondary != 0) && (isFlagged(flagIndex)))
      return true;
    // Set means bit 0 on and bit 2 off. A secondary hit also marks bit 1 of that keyStates entry.
    boolean isSet = ((bitTable[flagIndex] & 0x1) != 0) && ((bitTable[flagIndex] & 0x4) == 0);
    if ((useSecondary != 0) && (isSet))
      this.keyStates[flagIndex] = (byte)(this.keyStates[flagIndex] | 0x2);
    return isSet;
  }

  /**
   * Appends a 10-int record to drawList, which holds at most 45 records. Records added with
   * flat true form a tail block counted by eventBase; other records go just before that
   * tail, which shifts up one record. Example: with 5 records, 2 of them in the tail, the new
   * record takes index 3 and ints 30–49 move to 40–59.
   */
  private int addRecord(int ref, int x, int y, int z, int sortKey, int kind, int lateral, boolean flat, int dx, int dyBase, int dyTop)
  {
    // Returns -1 when the list is full or kind is -1; otherwise returns the record index.
    if ((this.drawRecordCount >= 45) || (kind == -1))
      return -1;
    int base;
    if (!flat)
    {
      base = 10 * (this.drawRecordCount - this.drawBase);
      if (this.drawBase > 0)
        System.arraycopy(this.drawList, base, this.drawList, base + 10, this.drawBase * 10);
    }
    else
    {
      base = 10 * this.drawRecordCount;
      this.drawBase += 1;
    }
    this.drawList[base] = x;
    this.drawList[(base + 1)] = y;
    this.drawList[(base + 2)] = z;
    this.drawList[(base + 8)] = sortKey;
    this.drawList[(base + 3)] = kind;
    this.drawList[(base + 4)] = lateral;
    this.drawList[(base + 9)] = ref;
    this.drawList[(base + 5)] = 0;
    // Slots 5–7 take dx, dyBase and dyTop only when dx is non-zero and slot 2 is positive. A
    // non-zero dx with slot 2 not positive stores -21555 in all three. With dx zero,
    // slots 6 and 7 keep their old contents.
    if (dx != 0)
      if (this.drawList[(base + 2)] > 0)
      {
        this.drawList[(base + 5)] = dx;
        this.drawList[(base + 6)] = dyBase;
        this.drawList[(base + 7)] = dyTop;
      }
      else
      {
        this.drawList[(base + 5)] = -21555;
        this.drawList[(base + 6)] = -21555;
        this.drawList[(base + 7)] = -21555;
      }
    this.drawRecordCount += 1;
    return base / 10;
  }

  /**
   * Each label is erased with a black box the size of the last one drawn on its side, except
   * altLabel. Labels map to menuPack frames by reference, not by content.
   */
  public final void drawLabels(Graphics g, char[] leftText, char[] rightText)
  {
    int fontHeight = this.bigWhiteFont.getHeight();
    int textY = this.screenHeight - fontHeight;
    g.setColor(0);
    if (leftText != null)
    {
      if (leftText != this.altLabel)
        g.fillRect(0, this.screenHeight - this.leftKeyHeight, this.hudX, this.leftKeyHeight);
      int frame = -1;
      if ((leftText == this.titleChars) || (leftText == this.focusLabelA) || (leftText == this.descChars))
        frame = 0;
      if (leftText == this.backLabel)
        frame = 2;
      if (leftText == this.errorChars)
        frame = 1;
      if (leftText == this.deleteLabel)
        frame = 47;
      if ((frame >= 0) && (this.menuPack != null))
      {
        BitmapFont frameSet = this.menuPack;
        frameSet.frameBounds(frame, this.frameRect);
        this.hudX = this.frameRect[2];
        this.leftKeyHeight = this.frameRect[3];
        frameSet.drawFrame(g, frame, -1, 0, this.screenHeight);
      }
      else
      {
        this.hudX = BitmapFont.width(leftText);
        this.leftKeyHeight = fontHeight;
        this.bigWhiteFont.drawChars(g, leftText, fontHeight / 2, textY, 17);
      }
    }
    if (rightText != null)
    {
      if (rightText != this.altLabel)
        g.fillRect(this.screenWidth - this.hudW, this.screenHeight - this.hudH, this.hudW, this.hudH);
      int frame = -1;
      if ((rightText == this.titleChars) || (rightText == this.focusLabelA) || (rightText == this.descChars))
        frame = 0;
      if (rightText == this.backLabel)
        frame = 2;
      if (rightText == this.errorChars)
        frame = 1;
      if (rightText == this.deleteLabel)
        frame = 47;
      if ((frame >= 0) && (this.menuPack != null))
      {
        BitmapFont frameSet = this.menuPack;
        frameSet.frameBounds(frame, this.frameRect);
        this.hudW = this.frameRect[2];
        this.hudH = this.frameRect[3];
        frameSet.drawFrame(g, frame, -1, this.screenWidth, this.screenHeight);
      }
      else
      {
        this.hudW = BitmapFont.width(rightText);
        this.hudH = fontHeight;
        this.bigWhiteFont.drawChars(g, rightText, this.screenWidth - fontHeight / 2, textY, 17);
      }
    }
  }

  private int rotateAxes(int piece, int[] side, int[] up, int[] forward, int length)
  {
    int yaw = 0;
    int curve;
    int pitch;
    int[] scratch;
    if (this.pieceTurnRadii[piece] != 0)
    {
      curve = this.pieceTurnRadii[piece];
      yaw = BitmapFont.mulDiv(length, 25735, BitmapFont.multiply(Math.abs(curve), 25735));
      if (curve < 0)
        yaw = -yaw;
      // Stores the first track row's Y angle in currentTrack.
      if (piece == currentPieceType())
        this.currentTrack = yaw;
      scratch = BitmapFont.newVector(forward);
      BitmapFont.rotateY(scratch, yaw, forward);
      BitmapFont.copy(side, scratch);
      BitmapFont.rotateY(scratch, yaw, side);
      BitmapFont.release(scratch);
    }
    if (this.piecePitchRadii[piece] != 0)
    {
      curve = this.piecePitchRadii[piece];
      pitch = BitmapFont.mulDiv(length, 25735, BitmapFont.multiply(Math.abs(curve), 25735));
      if (curve > 0)
        pitch = -pitch;
      scratch = BitmapFont.newVector(forward);
      BitmapFont.rotateX(scratch, pitch, forward);
      BitmapFont.copy(up, scratch);
      BitmapFont.rotateX(scratch, pitch, up);
      BitmapFont.release(scratch);
    }
    return yaw;
  }

  /**
   * At angles under 60 a stage leaves along unchanged; the curvature stage works on the speed
   * stage's result.
   */
  private int arcToChord(int piece, int along, int turnSpan, int pitchSpan, boolean extend)
  {
    int radius;
    int arcAngle;
    if (this.pieceTurnRadii[piece] != 0)
    {
      radius = Math.abs(this.pieceTurnRadii[piece]);
      arcAngle = BitmapFont.mulDiv(along, 25735, turnSpan);
      if (arcAngle <= 6433)
      {
        if (arcAngle >= 60)
          along = BitmapFont.multiply(radius, BitmapFont.sin(arcAngle));
      }
      else if (extend)
        along = BitmapFont.multiply(radius, 4096 + BitmapFont.sin(arcAngle - 6433));
      else
        along = radius;
    }
    if (this.piecePitchRadii[piece] != 0)
    {
      radius = Math.abs(this.piecePitchRadii[piece]);
      arcAngle = BitmapFont.mulDiv(along, 25735, pitchSpan);
      if (arcAngle >= 60)
        along = BitmapFont.multiply(radius, BitmapFont.sin(arcAngle));
    }
    return along;
  }

  /**
   * Positive speeds map to 6, 4 or 0 for below 192512, below 221184 and above. Negative speeds
   * mirror this as 7, 5 and 1, and zero speed gives -1.
   */
  private int curveSignFrame(int piece)
  {
    if (this.pieceTurnRadii[piece] != 0)
    {
      int radius = this.pieceTurnRadii[piece];
      int curve = this.piecePitchRadii[piece];
      if (radius > 0)
      {
        if (radius >= 192512)
        {
          if (radius >= 221184)
          {
            if (radius >= 409600)
              return 0;
            return 0;
          }
          return 4;
        }
        return 6;
      }
      if (radius < 0)
      {
        if (radius <= -192512)
        {
          if (radius <= -221184)
          {
            if (radius <= -409600)
              return 1;
            return 1;
          }
          return 5;
        }
        return 7;
      }
      if ((curve <= 2048) && (curve >= -2048))
        return -1;
    }
    return -1;
  }

  /**
   * Zero speed gives 6, speeds within ±221184 give 3, and larger speeds give 4.
   */
  private int classifyTier(int piece)
  {
    if (this.pieceTurnRadii[piece] != 0)
    {
      if (this.pieceTurnRadii[piece] <= 0)
      {
        if (this.pieceTurnRadii[piece] >= 0)
          return 6;
        if ((this.pieceTurnRadii[piece] > -192512) || (this.pieceTurnRadii[piece] > -221184))
          return 3;
      }
      else
      {
        if ((this.pieceTurnRadii[piece] < 192512) || (this.pieceTurnRadii[piece] < 221184))
          return 3;
        if (this.pieceTurnRadii[piece] < 409600)
          return 4;
      }
      return 4;
    }
    return 6;
  }

  /**
   * A stack top of 7 is ignored and 6 returns to the menu. 4 or 2 open screen 10 from screens 0, 1
   * or 3 once text is loaded.
   */
  public final void onKeyPress()
  {
    int topState = topStack();
    if (topState != 7)
    {
      if (topState == 6)
      {
        returnToMenu();
        return;
      }
      if ((topState == 4) || (topState == 2))
        if ((this.screenId == 3) || (this.screenId == 1) || (this.screenId == 0))
          if (this.textLines != null)
          {
            this.defaultMenu = this.screenId;
            pushState(10);
          }
    }
  }

  protected final void returnToMenu()
  {
    int sceneId = this.currentScene;
    // This covers every scene from 0 to 12.
    if ((sceneId == 9) || (sceneId == 0) || (sceneId == 12) || (sceneId == 1) || (sceneId == 10) || (sceneId == 11) || (sceneId == 2) || (sceneId == 8) || (sceneId == 7) || (sceneId == 4) || (sceneId == 3) || (sceneId == 6) || (sceneId == 5))
    {
      loadMenu(false);
      instance.pushState(5);
    }
  }

  public final void restartCheckpoint()
  {
    // Only acts in scene 9 while active with a checkpoint recorded; pending work is flushed before
    // the sound restarts.
    if ((this.currentScene == 9) && (this.active) && (this.musicIndex != -1))
    {
      flushPending();
      int soundIndex = this.musicIndex;
      synchronized (this.soundLock)
      {
        if (soundIndex >= 0)
          getSound(soundIndex).setLoopCount(-1);
      }
      startPlayer(this.musicIndex, 1);
    }
  }

  /**
   * Reads one entry of a pak resource. The low 16 bits name the file "/<n>.pak" and the high 16
   * bits the entry index, so 0x00020005 reads entry 2 of "/5.pak". Entries are stored back to
   * back, each an int length followed by that many bytes.
   */
  private static byte[] loadPakEntry(int code)
  {
    // low 16 bits pick the pak file, high 16 bits the entry inside it
    int pakNumber = code & 0xFFFF;
    code >>>= 16;
    byte[] data = null;
    try
    {
      DataInputStream input = openResource(new StringBuffer().append("/").append(pakNumber).append(".pak").toString());
      int entryIndex = -1;
      int toSkip = 0;
      try
      {
        while (true)
        {
          if (toSkip <= 0)
          {
            entryIndex++;
            toSkip = input.readInt();
            if (code == entryIndex)
            {
              data = new byte[toSkip];
              input.readFully(data);
              break;
            }
          }
          else
            toSkip = (int)(toSkip - input.skip(toSkip));
        }
      }
      finally
      {
        input.close();
      }
    }
    catch (Exception ex)
    {
    }
    // Null when the file is missing, the index runs past the last entry, or any read fails; the
    // stream is closed in every case.
    return data;
  }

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

    public final void setPanTarget(int level) {
        this.lightLevel = level;
        this.steering = level != 0;
        if (this.steering) {
            this.columnCount = this.rowCount;
            this.rowCount = (level <= 0) ? -16384 : 16384;
        }
    }

    public final void setLeanShift(int offset) {
        this.drifting = (offset == 0);
        if (!this.drifting) {
            this.baseOffset = offset;
        }
    }

    public final void enqueue(int value) {
        int capacity;
        if (this.loadStepCount == 0) {
            this.loadSteps = new int[10];
            this.loadStepHead = 0;
            this.choiceCount = 0;
        }
        if ((capacity = this.loadSteps.length) == this.loadStepCount) {
            // grow the ring buffer, laying it out again from its head
            int newCapacity = capacity + 10;
            int[] arr = new int[newCapacity];
            int splitPos = capacity - this.loadStepHead;
            System.arraycopy(this.loadSteps, this.loadStepHead, arr, 0, splitPos);
            System.arraycopy(this.loadSteps, 0, arr, splitPos, this.loadStepHead);
            this.loadSteps = arr;
            capacity += 10;
            this.loadStepHead = 0;
        }
        this.loadSteps[(this.loadStepHead + this.loadStepCount) % capacity] = value;
        this.loadStepCount++;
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
                switch (playerGridSlot) {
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
        if (this.carSpeeds[0] > 0) {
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

    private static int leanAction(int speed) {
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
            if (value < speedBucketLimits[i]) {
                return i + 1;
            }
        }
        return 6;
    }

    private int qualifyingPlace() {
        for (int i = 0; this.bestLap != 0 && (i < bestTimes.length); i++) {
            if (this.bestLap < bestTimes[i]) {
                return i < 18 ? i : 17;
            }
        }
        return 17;
    }

    public final int updateStats2() {
        if (this.gameMode == 2) {
            qualifyingTime = this.bestLap;
            for (int i = 0; i < 17; i++) {
                this.depths[i] = bestTimes[i];
            }
            this.depths[17] = qualifyingTime;
        } else if (this.gameMode == 1) {
            this.depths[17] = this.actionCount;
            qualifyingTime = 0;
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
        if (codeStart >= 0) {
            char[][] table = this.textLines[codeStart >>> 16];
            int idx = (codeStart & 0x0000FFFF) - this.cellValues[codeStart >>> 16];
            if (idx >= 0 && idx < table.length) {
                return table[idx];
            }
        }
        return null;
    }

    protected final char[] formatItemLine(int place, char[] name, int score, char[] carName, int lap) {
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
            this.cheatCodeBuffer = new StringBuffer();
        }

        if (this.cheatCodeBuffer != null) {
            if (this.cheatCodeBuffer.length() < this.cheatCodeMaxLength && (code >= 48 && code <= 57 || code == 42 || code == 35)) {
                this.cheatCodeBuffer.append((char)code);
                int index = this.entries.indexOf(this.cheatCodeBuffer.toString());
                if (index != -1) {
                    this.cheatCodeBuffer = null;
                    this.pendingMessageId = index;
                }
            } else {
                this.cheatCodeBuffer = null;
            }
        }

        System.currentTimeMillis();
        this.setKeyFlag(code, 1);
    }

    protected final int currentPieceType() {
        return this.trackPieces[this.pieceIndex];
    }

    public final int roadCenterX() {
        return this.centerOffsetX - (this.baseOffset + this.rowCount + this.columnCount >> 12) + (this.bossIndex >> 12);
    }

    public final int horizonY() {
        return this.currentStage + (this.horizonBounce >> 12);
    }

    public static final int centerX(int[] rect) {
        return rect[0] + (rect[2] >> 1);
    }

    public static final int centerY(int[] rect) {
        return rect[1] + (rect[3] >> 1);
    }

    public final char[] getItemName(int i) {
        return this.getString(riderStat(i, 0));
    }

    public final char[] getItemDesc(int i) {
        return this.getString(riderStat(i, 6));
    }

    public final char[] getItemHint(int i) {
        return this.getString(riderStat(i, 5) + 86);
    }

    public final void setFrame(int i) {
        this.scrollSlots[this.scrollTop << 3] = (short)i;
    }

    public final void addItem(String s) {
        this.entries.addElement(s);
        this.cheatCodeMaxLength = Math.max(s.length(), this.cheatCodeMaxLength);
    }

    public final void acceptAccount(String s) {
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
        this.setPanTarget(BitmapFont.mulDiv(this.toPixelXAlt(262144), yDiff, 65536));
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

    private void selectNextTrack() {
        instance.replaceTop(4);
        this.selectedTrack = this.selectedTrack + 1;
        this.selectedTrack = this.selectedTrack == 18 ? 0 : this.selectedTrack;
        this.setScreen(19);
    }

    public final void clearBuffer() {
        for (int i = 0; i < 23; i++) {
            this.keyStates[i] = 0;
        }
    }

    protected final void resetState() {
        this.championshipOver = false;
        this.selectedRider = 0;
        this.currentIndex = 0;
        this.flavorText = new char[0];

        for (int i = 0; i < 18; i++) {
            this.altRanks[i] = 0;
        }

        this.bestTime = 0;
        if (this.raceRecords == null) {
            this.raceRecords = new int[18];
            this.lapRecords = new int[18];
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
        this.leanAccelPenalty = charsToShorts(27, TABLE_DATA);
        this.lateralForce = 0;
        this.boostActive = 0;
        this.braking = false;
        this.bulletSpeed = 0;
        this.nameLabelActor = 0;
        this.lastSelection = 0;
        this.boardIndex = -1;
        this.gridSize = -1;
        this.defaultTable = charsToShorts(21, TABLE_DATA);
        this.riderNameLabels = new String[]{"", "", "", "", "", "", "", "", ""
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

    // Writes the time (in milliseconds) into out as "sM:SS.hh"; in compact form the minutes are blanked when zero.
    public static char[] formatDecimal(int time, char[] out, boolean compact) {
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

    public final synchronized void pauseGame() {
        // -1 marks an unset start time, so only the first activation records it.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        if (soundLock != null) {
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
        resumeGame();
    }

    private synchronized void resumeGame() {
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
        BitmapFont previous = onlineClient;
        // The flag is set before notify so that a thread woken from wait on the old entity already
        // sees it stopped. notify needs that entity's monitor, hence the synchronized block.
        previous.stopped = true;
        synchronized (previous) {
            previous.notify();
        }
        onlineClient = new BitmapFont(false);
    }

    public final void flushPending() {
        if (soundLock == null) {
            return;
        }
        synchronized (soundLock) {
            if (lastSoundIndex != -1) {
                stopPlayer(lastSoundIndex);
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

    public final int riderAtStanding(int level) {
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
            for (i = 0; i < 18 && gridOrder[id] != startingGrid[i]; i++) {
            }
            return i;
        }
        return playerGridSlot;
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
        for (int i = 1; i < riderCount; i++) {
            if (carOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    protected final void clampAngle(int index, int limit) {
        // This keeps the angle within ±(1072 - limit).
        if (carHeadings[index] > 1072 - limit) {
            carHeadings[index] = 1072 - limit;
        }
        if (carHeadings[index] < -1072 + limit) {
            carHeadings[index] = -1072 + limit;
        }
    }

    private final void clampSpeed(int index, int unused, boolean limited) {
        if (limited) {
            if (carHeadings[index] > 428) {
                carHeadings[index] = 428;
            }
            if (carHeadings[index] < -428) {
                carHeadings[index] = -428;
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

    private static boolean isScrollable(int key) {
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

    private static boolean crossesEdge(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // The cross products are taken in long so that differences of int coordinates don't
        // overflow.
        long cross1 = (long) (y4 - y3) * (x1 - x3) - (long) (x4 - x3) * (y1 - y3);
        long cross2 = (long) (y4 - y2) * (x3 - x2) - (long) (x4 - x2) * (y3 - y2);
        return ((long) (y4 - y1) * (x2 - x1) - (long) (x4 - x1) * (y2 - y1) ^ cross2) > 0L && (cross2 ^ cross1) > 0L;
    }

    private boolean canAdvance() {
        return !isStopped() && indexOfCurrent() == 0;
    }

    public final boolean hasTitleOnly() {
        return operatorCode != null && !hasSubtitle();
    }

    private boolean isLeading() {
        return indexOfCurrent() == 0 && !championshipOver
                && (18 - selectedTrack) * 25 <= altRanks[riderAtStanding(0)] - altRanks[riderAtStanding(1)];
    }

    protected final boolean hasSectorTime() {
        return pieceTurnRadii[trackPieces[pieceIndex]] != 0;
    }

    public final boolean hasSubtitle() {
        return subtitleText != null;
    }

    private boolean isStopped() {
        return selectedTrack == 0;
    }

    public final boolean hasEnoughData() {
        return letterPending || nameBuffer.length >= maxLength;
    }

    private boolean canContinueLap() {
        return bestScore <= currentScore || pendingScore != -1;
    }

    public final boolean isScrolledToTop() {
        return scrollTop == -1 || (scrollSlots[scrollTop << 3] == 0);
    }

    public final boolean isScrolledToBottom() {
        // Slot layout: +0 counter, +1 share, +4 amount. The slot is locked once the counter
        // reaches amount minus share.
        return scrollTop == -1 || (scrollSlots[scrollTop << 3] >= scrollSlots[(scrollTop << 3) + 4]
                - scrollSlots[(scrollTop << 3) + 1]);
    }

    public final boolean deleteInputChar() {
        if (nameBuffer.length != 0) {
            // Array length is fixed, so the last character is dropped by copying into a shorter
            // array. An empty buffer returns false and changes nothing.
            char[] kept = new char[nameBuffer.length - 1];
            System.arraycopy(nameBuffer, 0, kept, 0, nameBuffer.length - 1);
            nameBuffer = kept;
            refreshView();
            tapLetterIndex = 0;
            tapKeyRow = -1;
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

    private int heightAt(int index, int base, long time) {
        int delta = 0;
        if (piecePitchRadii[index] != 0) {
            int abs = Math.abs(piecePitchRadii[index]);
            int next = BitmapFont.sqrt(time - BitmapFont.multiply(base, base), pitchRootGuess);
            delta = abs - next;
            // The estimate is carried into the next call. Zero curvature returns 0 and leaves
            // pitchRootGuess untouched.
            pitchRootGuess = next;
            if (piecePitchRadii[index] < 0) {
                delta = -delta;
            }
        }
        return delta;
    }

    private int updateSector(int index, int base, int time) {
        int delta = 0;
        if (pieceTurnRadii[index] != 0) {
            int abs = Math.abs(pieceTurnRadii[index]);
            int localT = time - BitmapFont.multiply(base, base);
            if (localT >= 0) {
                int d = BitmapFont.sqrt(localT, turnRootGuess);
                int next = abs - d;
                delta = next;
                turnRootGuess = d;
                if (pieceTurnRadii[index] < 0) {
                    delta = -delta;
                }
            } else {
                // A negative localT yields this fixed constant instead of a computed delta, and
                // turnRootGuess is left unchanged.
                delta = -1412584499;
            }
        }
        return delta;
    }

    protected final int computeSteer(int value) {
        int progress = currentPieceLength() - pieceProgress;
        int slot = pieceIndex;
        // Near the end of the current slot this looks one slot ahead, wrapping to 0 past the end
        // of trackPieces. A zero speed gives 0 instead of dividing.
        if (progress < cameraZoom && ++slot == trackPieces.length) {
            slot = 0;
        }
        byte speedIndex = trackPieces[slot];
        int steer = 0;
        if (pieceTurnRadii[speedIndex] != 0) {
            steer = BitmapFont.divide(value, pieceTurnRadii[speedIndex]);
        }
        return steer * 7;
    }

    public final void showTitle(int id, String text, String title, boolean flag) {
        if (pendingScore != -1) {
            this.activeId = id;
            lastTitle = title;
            onlineClient.submitScore(pendingScore, pendingBoard, pendingNote, this);
        } else {
            setNames(id, null, title);
            onlineClient.submitScore(id, title, null, this);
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
        onlineClient.submitScore(pendingScore, pendingBoard, pendingNote, this);
    }

    public final void applyServerNickname(String text) {
        if (text == null || !new String(getDisplayText(false)).equals(text)) {
            labelChars = text == null ? null : text.toCharArray();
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
        return screenStack[stackTop];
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
        this.transitionScreen(screenStack[this.stackTop], screenStack[--this.stackTop]);
        flushPending();
        return screenStack[this.stackTop];
    }

    public final int measureHeight() {
        if (menuPack == null) {
            return bigWhiteFont.getHeight();
        }
        BitmapFont pack = menuPack;
        return Math.max(Math.max(pack.frameBounds(0, frameRect)[3], pack.frameBounds(1, frameRect)[3]), pack.frameBounds(2, frameRect)[3]);
    }

    public final int getScore() {
        return championshipOver ? altScores[currentIndex] : altRanks[currentIndex];
    }

    private int loadingProgress() {
        // The ratio is in 12-bit fixed point, where 4096 = 1.0. For example, choiceCount 8 and
        // loadStepCount 2 give 6*4096/8 = 3072 (0.75). A zero count returns -4096.
        return choiceCount != 0 ? (choiceCount - loadStepCount << 12) / choiceCount : -4096;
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

    public Player getSound(int index) {
        return players[index];
    }

    protected final int[] getFirstTrackRow() {
        return carPositions[0];
    }

    public final void stopThread(boolean flag) {
        running = false;
        resumeGame();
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
        if (menuPack == null || fullMenu) {
            this.fullMenu = fullMenu;
            String images;
            if (!fullMenu) {
                images = "/menuparts.png";
            } else {
                images = "/menuparts.png,/menuclock.png,/menusplash.png,/motogplogo.png,/highlite.png,/dpad.png";
            }
            menuPack = BitmapFont.loadPack("/menu.uspac", images);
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
        int usable = riderCount - riderCount % rows;
        if (carOrder[0] < usable) {
            // Lanes are split into frameTable.length equal groups, and lanes past the last full
            // multiple use the last row. For example, riderCount 10 with 3 rows: lanes 0-8 map to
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
            if (-1024 < horizonBounce && horizonBounce < 1024) {
                horizonBounce = value;
            }
        } else {
            horizonBounce = 0;
        }
    }

    private static void tickFlags(int amount) {
        // While the countdown runs, blinkOn toggles on each call. Once it reaches 0, the flags
        // are cleared and blinkOn is held true.
        if (flagCountdown > 0) {
            flagCountdown -= amount;
            blinkOn = !blinkOn;
        } else {
            blinkMask = 0;
            blinkOn = true;
        }
    }

    private static int clampValue(int value) {
        if (value <= 28672) {
            return value < -28672 ? -28672 : value;
        }
        return 28672;
    }

    private static int computeScale(int value) {
        int scale = BitmapFont.mulDiv(value, 4096, 286720);
        if (scale > 4096) {
            scale = 4096;
        }
        // The scale is capped at 4096, then weighted by the top byte of colorTable[16] over 255.
        // For example, a byte of 128 roughly halves it.
        return interpolate(0, scale, 0, 255 & (colorTable[16] >> 24), 255);
    }

    private final void drawLayer(Graphics graphics, int x, int y, int frame, int step) {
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

    public final void pushScroll(int total, int amount, int divisor, int extra, boolean flag) {
        // There are five slots of 8 shorts each, so scrollSlots needs 40 elements. At the cap the
        // top slot is overwritten rather than a new one being added.
        scrollTop = Math.min(scrollTop + 1, 4);
        int base = scrollTop << 3;
        if (divisor != 0) {
            short share = (short) (total / divisor);
            // A nonzero divisor always gives a share of at least 1. For example, total 100, amount
            // 50 and divisor 3 store 33 and 17.
            if (share <= 0) {
                share = 1;
            }
            scrollSlots[base + 1] = share;
            scrollSlots[base + 2] = (short) (amount - share);
        } else {
            scrollSlots[base + 2] = 0;
            scrollSlots[base + 1] = 0;
        }
        scrollSlots[base + 3] = (short) divisor;
        scrollSlots[base + 4] = (short) amount;
        scrollSlots[base] = 0;
        scrollSlots[base + 5] = 0;
        scrollSlots[base + 7] = 0;
        scrollSlots[base + 6] = 0;
    }

    public final void popScroll() {
        // This floors at 0, so it never returns to the -1 "no slot" value.
        scrollTop = Math.max(scrollTop - 1, 0);
    }

    protected final void resetView() {
        frameTick = 0;
        cameraBase = 16384;
        distanceDriven = -cameraZoom;
        roadHeading = 0;
        // The track is centered horizontally. For example, width 240 with trackLength 200 gives
        // 20.
        centerOffsetX = screenWidth - trackLength >> 1;
        currentStage = maxRow - trackLength;
        baseOffset = 0;
        rowCount = 0;
        cellSize = maxSpeed / 3;
    }

    private void resetRiderState() {
        shakeOffset = 0;
        forwardSpeed = 0;
        carHeadings[0] = 0;
        checkpointTimes[0] = 0;
        beatCount = 0;
        actorFrame = 34;
        damage = 34;
        activeIndex = 0;
        menuOpen = true;
        dirty = false;
        poseStep = 0;
        boostReady = false;
        setSteer(0);
        braking = false;
    }

    public final void clearDisplay() {
        messages = null;
        screenId = 0;
        activeEntity.getState()[1] = 0;
        activeEntity.slots[6] = null;
        activeEntity.setLabel(null, -3);
        activeEntity.setHint(null, -3);
        activeEntity.setTimeout(-1);
        activeEntity.setDelay(-1);
        activeEntity.build();
    }

    private void clearLevelIds() {
        startingGrid = null;
        gridSize = -1;
        bestLap = 0;
    }

    public GameScreen() {
        this(false);
        screenStack = new int[10];
        stackTop = 0;
        musicIndex = -1;
        // The most recently constructed screen becomes the shared instance.
        instance = this;
    }

    private void initHistory() {
        tickCount = 0;
        sparkRecords = new int[40];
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

    public final int toPixelXAlt(int value) {
        return (value * screenWidth + 120) / 240;
    }

    public final int scaleY(int value) {
        // Same as scaleX, against a 320-high reference.
        return (value * screenHeight + 160) / 320;
    }

    public static void addFlag(int flags) {
        blinkMask |= flags;
        // This restarts the 1000-unit countdown that tickFlags uses before clearing the flags.
        flagCountdown = 1000;
    }

    private static void setZoomMode(int mode) {
        previousZoomPhase = zoomPhase;
        zoomPhase = mode;
    }

    public static int riderStat(int row, int column) {
        // Rows are 7 entries wide.
        return shortTable[row * 7 + column];
    }

    public static int trackStat(int row, int column) {
        // Rows are 6 entries wide.
        return 1 * pairTable[row * 6 + column];
    }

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
        cheatStatValue = -1;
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
        cheatCodeMaxLength = 0;
        entries = new Vector();
        frameLock = new Object();
        debugText = new char[3][];
        initBuffers();
        addItem("#7377");
        addItem("#2006");
        running = true;
    }

    public GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3,
                      boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false);
        frameRect = new int[4];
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
                TABLE_DATA);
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

    protected final int currentPieceLength() {
        int byteValue = currentPieceType();
        return pieceLengths[byteValue];
    }

    public final int getSpriteOffsetX() {
        int index = scrollTop << 3;
        return scrollSlots[index];
    }

    public final int getSpriteOffsetY() {
        return scrollSlots[(scrollTop << 3) + 1];
    }

    protected final int readCounter() {
        return bigWhiteFont.getFontId();
    }

    private int probeFlag() {
        hasFlag(1);
        return 33;
    }

    protected final int selectMessageCode(int code) {
        if (!canAdvance() && code != 10) {
            if (championshipOver || code == 11) {
                menuItems = new char[countPlaceholders(173)][];
                menuItems[0] = getItemName(riderAtStanding(0));
                messageTextId = 173;
                return 173;
            }
            if ((!isStopped() && indexOfCurrent() == 0 && standingAtStart != 0) || code == 12) {
                menuItems = new char[countPlaceholders(174)][];
                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                menuItems[1] = getItemName(currentIndex);
                messageTextId = 174;
                return 174;
            }
            if ((!isStopped() && indexOfCurrent() != 0 && standingAtStart == 0) || code == 13) {
                menuItems = new char[countPlaceholders(175)][];
                menuItems[0] = getItemName(currentIndex);
                menuItems[1] = getItemName(riderAtStanding(0));
                messageTextId = 175;
                return 175;
            }
            if (code == -1) {
                messageWeights = new short[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                enabledSlots = new boolean[messageWeights.length];
                for (int i = 0; i < enabledSlots.length; i++) {
                    enabledSlots[i] = false;
                }
                int totalWeight = 0;
                short playerPlace = carOrder[0];
                if (playerPlace <= 2) {
                    if (isStopped()) {
                        enabledSlots[0] = true;
                        totalWeight += messageWeights[0];
                    }

                    enabledSlots[1] = true;
                    totalWeight += messageWeights[1];
                    enabledSlots[2] = true;
                    totalWeight += messageWeights[2];
                }
                if (playerPlace > 2) {

                    if (isStopped()) {

                        enabledSlots[3] = true;
                        totalWeight += messageWeights[3];
                    }

                    enabledSlots[4] = true;
                    totalWeight += messageWeights[4];
                    enabledSlots[5] = true;
                    totalWeight += messageWeights[5];
                }
                boolean playerBehindBoss = !isStopped() && indexOfCurrent() < standingAtStart;
                if (playerBehindBoss) {
                    enabledSlots[6] = true;
                    totalWeight += messageWeights[6];
                    enabledSlots[7] = true;
                    totalWeight += messageWeights[7];
                }
                boolean playerAheadOfBoss = !isStopped() && indexOfCurrent() > standingAtStart;
                if (playerAheadOfBoss) {

                    enabledSlots[8] = true;
                    totalWeight += messageWeights[8];
                    enabledSlots[9] = true;
                    totalWeight += messageWeights[9];
                }
                // weighted random pick among the enabled entries; the first one if none matches
                int rand = randomRange(0, totalWeight),
                        startWeight = 0, index = 0;
                while (index < messageWeights.length) {
                    if (enabledSlots[index]) {
                        int endWeight = startWeight + messageWeights[index];
                        if (startWeight <= rand && endWeight >= rand) {
                            break;
                        }
                        startWeight = endWeight;
                    }
                    index++;
                }
                if (index >= messageWeights.length) {
                    index = 0;
                }
                code = index;
            }
            menuItems = new char[countPlaceholders(185 + code)][];

            switch (code) {
                case 1: {
                    short playerPlace = carOrder[0];
                    menuItems[0] = getItemName(currentIndex);
                    menuItems[1] = getLabel(playerPlace);
                    menuItems[2] = getString(68 + cardIndex[selectedTrack]);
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
                    menuItems[1] = getString(68 + cardIndex[selectedTrack]);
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
        int remaining = 17 - selectedTrack;
        menuItems = new char[countPlaceholders(172)][];
        menuItems[0] = getString(68 + cardIndex[selectedTrack]);
        menuItems[1] = getItemName(riderAtStanding(0));
        menuItems[2] = new StringBuffer().append("").append(remaining).toString().toCharArray();
        messageTextId = 172;
        return 172;
    }

    protected final int selectStatusCode(int code) {
        if (code == -1) {
            statusWeights = new short[]{10, 10, 10, 10, 10, 10, 10, 10, 10};

            statusEnabled = new boolean[statusWeights.length];
            for (int i = 0; i < statusEnabled.length; i++) {
                statusEnabled[i] = false;
            }
            int totalWeight = 0;
            if (playerGridSlot == 0) {
                statusEnabled[8] = true;
                totalWeight += statusWeights[8];
            }
            if (!isStopped()) {

                boolean playerNotLeading = !isStopped() && indexOfCurrent() != 0;
                if (playerNotLeading) {

                    int gap = altRanks[riderAtStanding(0)] - altRanks[currentIndex];
                    if (gap < 25) {
                        statusEnabled[1] = true;
                        totalWeight += statusWeights[1];

                        statusEnabled[2] = true;
                        totalWeight += statusWeights[2];
                    }
                }
                if (!isLeading()) {
                    statusEnabled[3] = true;
                    totalWeight += statusWeights[3];
                }
                if (isLeading()) {
                    statusEnabled[4] = true;
                    totalWeight += statusWeights[4];
                    if (canAdvance()) {
                        statusEnabled[6] = true;
                        totalWeight += statusWeights[6];
                    } else {
                        statusEnabled[5] = true;
                        totalWeight += statusWeights[5];
                    }
                }
                boolean notStopped = !isStopped();
                if (notStopped) {
                    int place = indexOfCurrent();
                    int leadGap = altRanks[riderAtStanding(0)] - altRanks[riderAtStanding(1)];
                    bgOffset = leadGap;
                    notStopped = (place == 0 || place == 1) && bgOffset < 15 && bgOffset > 0;
                }
                if (notStopped) {

                    statusEnabled[7] = true;
                    totalWeight += statusWeights[7];
                }
            } else {
                statusEnabled[0] = true;
                totalWeight += statusWeights[0];
            }

            // weighted random pick among the enabled entries; the first one if none matches
            int rand = randomRange(0, totalWeight)
                    , startWeight = 0, i = 0;
            while (i < statusWeights.length) {
                if (statusEnabled[i]) {
                    int endWeight = startWeight + statusWeights[i];
                    if (startWeight <= rand && endWeight >= rand) {
                        break;
                    }
                    startWeight = endWeight;
                }
                i++;
            }
            if (i >= statusWeights.length) {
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

                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                menuItems[1] = getItemName(currentIndex);
                return 178;
            case 3:

                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                return 179;
            case 4:

                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                menuItems[1] = getItemName(currentIndex);
                menuItems[2] = new StringBuffer().append("").append(altRanks[riderAtStanding(0)]).toString().toCharArray();
                menuItems[3] = getItemName(riderAtStanding(1));
                menuItems[4] = new StringBuffer().append("").append(altRanks[riderAtStanding(1)]).toString().toCharArray();
                return 180;
            case 5:

                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                menuItems[1] = getItemName(currentIndex);
                return 181;
            case 6:

                menuItems[0] = getString(68 + cardIndex[selectedTrack]);
                return 182;
            case 7: {

                int gap = altRanks[riderAtStanding(0)] - altRanks[riderAtStanding(1)];
                menuItems[0] = new StringBuffer().append("").append(gap).toString().toCharArray();
                menuItems[1] = getItemName(riderAtStanding(0));
                menuItems[2] = getItemName(riderAtStanding(1));
                return 183;
            }
            case 8:

                menuItems[0] = getItemName(currentIndex);
                menuItems[1] = getString(68 + cardIndex[selectedTrack]);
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
        int playerSlot = riderStat(selectedRider, 1);

        if (code == 7 || code == 8 || code == 9 || code == 10 || code == 11 || code == 12 || code == 13 || code == 14 || code == 15 || code == 16 || code == 17) {

            // build a bitmask of which characters are in the race (used to skip unused opponents)
            int mask = 0;
            for (int i = 0; i < riderCount; i++) {

                // character slot of each racer; the first racer is the player
                int slot;
                if (i != 0) {
                    slot = riderStat(gridOrder[i], 1);
                } else {
                    slot = riderStat(selectedRider, 1);
                }
                mask |= 1 << slot;
            }
            int characterSlot = code - 7;

            if (characterSlot < 10) {
                String opponentImages = "";
                String riderImages = "";

                if ((mask & (1 << characterSlot)) != 0) {
                    if (characterSlot < 9) {
                        if (characterSlot < 8) {
                            if (characterSlot < 7) {
                                if (characterSlot < 6) {
                                    if (characterSlot < 5) {
                                        if (characterSlot < 4) {
                                            if (characterSlot < 3) {
                                                if (characterSlot < 2) {
                                                    if (characterSlot < 1) {
                                                        if (characterSlot >= 0) {
                                                            riderImages = "?40?,?41?";
                                                            opponentImages = "/opponent01.png";
                                                        }
                                                    } else {
                                                        opponentImages = "/opponent04.png";
                                                        riderImages = "?42?,?43?";
                                                    }
                                                } else {
                                                    opponentImages = "/opponent03.png";
                                                    riderImages = "?50?,?51?";
                                                }
                                            } else {
                                                opponentImages = "/opponent00.png";
                                                riderImages = "?52?,?81?";
                                            }
                                        } else {
                                            opponentImages = "/opponent07.png";
                                            riderImages = "?60?,?61?";
                                        }
                                    } else {
                                        opponentImages = "/opponent02.png";
                                        riderImages = "?62?,?63?";
                                    }

                                } else {
                                    opponentImages = "/opponent06.png";
                                    riderImages = "?70?,?71?";
                                }
                            } else {
                                opponentImages = "/opponent05.png";
                                riderImages = "?72?,?73?";

                            }
                        } else {
                            opponentImages = "/opponent08.png";
                            riderImages = "?80?,?81?";
                        }
                    } else {
                        opponentImages = "/opponent09.png";
                        riderImages = "?82?,?81?";
                    }

                    riderImages = new StringBuffer().append(riderImages).append(",").append("/motowheel.png,/motoshadow.png").toString();

                    opponentImages = new StringBuffer().append(opponentImages).append(",").append("/opponentwheels.png").toString();

                    if (characterSlot == riderStat(selectedRider, 1)) {
                        hintText = riderImages;
                    }
                    if (this.menuImages[characterSlot] == null) {
                        String path = opponentImages;
                        if (characterSlot == playerSlot) {
                            path = riderImages;
                        }
                        this.menuLabels[characterSlot] = path;

                        // look for an existing atlas whose key matches this opponent's sprite set
                        int j;
                        for (j = 0; j < characterSlot; j++) {
                            if (this.menuLabels[j] != null && this.menuLabels[j].compareTo(this.menuLabels[characterSlot]) == 0) {
                                // reuse the found atlas instead of loading a duplicate
                                this.menuImages[characterSlot] = this.menuImages[j];
                                break;
                            }
                        }
                        if (this.menuImages[characterSlot] == null) {

                            this.menuImages[characterSlot] = new BitmapFont(playerSlot == characterSlot ? "/rider.uspac" : "/opponent.uspac", this.menuLabels[characterSlot], 8192, 4096, 4096, 10);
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
            int sourceSlot = 0;
            if (playerSlot == 0) {
                sourceSlot = 1;
            }

            for (int i = sourceSlot + 1; i < this.menuImages.length; i++) {
                if (this.menuImages[i] != null && this.menuImages[sourceSlot] != null && i != playerSlot) {
                    this.menuImages[i].frames[0] = this.menuImages[sourceSlot].frames[0];
                }
            }
            for (int i = 0; i < riderCount; i++) {

                // character slot of each racer; the first racer is the player
                int slot;
                if (i != 0) slot = riderStat(gridOrder[i], 1);
                else slot = riderStat(selectedRider, 1);

                // create renderable actor sprite for this racer
                this.actorSprites[i] = new BitmapFont(null, this.menuImages[slot], 0, true);
            }

            BitmapFont hudPack = BitmapFont.loadPack("?90?", "?91?");
            this.hud = new BitmapFont(hudPack, null, 0, true);

            // create the player's sprite
            BitmapFont riderPack = BitmapFont.loadPack("/rider.uspac", hintText);
            this.riderActor = new BitmapFont(riderPack, null, 0, true);
            this.baseAcceleration = 40960;
            this.counter = -61440;
            this.maxSpeed = 245760;
            int[] statBonuses = new int[3];
            speedFlags = 0;
            int pushReduction = 0;
            int index;
            if (animTicks > animFrames[9]) {
                animTicks = animFrames[9];
            }
            for (index = 0; index < animFrames.length; index++) {
                if (animTicks >= animFrames[index]) {
                    speedFlags |= 1 << index;
                }
            }
            for (index = 0; index < 3; index++) {
                for (int bit = 0; bit < 10; bit++) {
                    if ((speedFlags & (1 << bit)) != 0) {
                        statBonuses[index] += spriteSheets[bit][index];
                    }
                }
            }
            this.maxSpeed += (statBonuses[2] * 61440) / 100;
            pushReduction = (0 * 65536) / 100;
            this.baseAcceleration += (statBonuses[0] * 20480) / 100;
            this.counter += (statBonuses[1] * -61440) / 100;
            index = statBonuses[1];
            for (int i = 1; i < carNumbers.length; i++) {
                carNumbers[i] = (short) (carNumbers[i] - ((pushReduction * 62) / 100));
            }
            this.playerMaxSpeed = this.maxSpeed;
            this.edgeTable = new int[9 * 15][];
            BitmapFont.buildTable(this.riderActor.getFrames(), this.edgeTable, 9 * 15, 4 * 29);
            this.menuLabels = null;
            hintText = null;
            return;

        }

        if (code == 6) {
            this.actorSprites = new BitmapFont[riderCount];

            // allocate arrays sized for all 10 characters; only the ones in this race will be filled
            this.menuImages = new BitmapFont[10];
            this.menuLabels = new String[10];
            hintText = "";
        }
    }

	protected final void updateRace(int raceTime) {
		if (this.cursorPos == 0) {
			return;
		}
		// This records the player's position before this tick moves it.
		this.previousPositions[0][0] = this.carPositions[0][0];
		this.previousPositions[0][1] = this.carPositions[0][1];
		// The mode is captured before setPhase can change it, so the speedBucket update below still
		// sees the starting mode.
		final int mode = this.carModes[0];
		switch (mode) {
			case 1: {
				int accel = 0;
				if (this.hasAnyFlag(65792)) {
					accel = this.counter;
				}
				else if (this.hasAnyFlag(32772) || (GameScreen.autoThrottle && this.menuOpen)) {
					this.menuOpen = true;
					accel = this.baseAcceleration - BitmapFont.multiply(this.baseAcceleration, 585 * this.speedBucket);
				}
				else if (this.hasAnyFlag(16416)) {
					this.menuOpen = true;
					accel = this.baseAcceleration;
				}
				// Each tick is 62 ms. An accel of 49152 per second adds 49152 * 62 / 1000 = 3047.
				final int step = accel * 62 / 1000;
				this.carSpeeds[0] += step;
				if (this.carSpeeds[0] < 0) {
					this.carSpeeds[0] = 0;
				}
				this.forwardSpeed = this.carSpeeds[0] * 62 / 1000;
				if (this.carSpeeds[0] > 0) {
					this.setPhase(2);
				}
				this.actorFrame = this.computeDelay(this.carHeadings[0]);
				this.riderActor.update();
				break;
			}
			case 3: {
				this.updatePhysics();
				if (this.cursorPos != 1) {
					break;
				}
				final int steer = this.computeSteer(this.forwardSpeed);
				this.carPositions[0][0] -= steer;
				if (steer != 0) {
					this.updateCamera(steer);
					this.setPhase(4);
					break;
				}
				if (this.carSpeeds[0] == 0) {
					this.setPhase(1);
					break;
				}
				break;
			}
			case 4: {
				this.updatePhysics();
				final int steer = this.computeSteer(this.forwardSpeed);
				final int currentPieceType = this.currentPieceType();
				if (currentPieceType != this.pushPieceType) {
					this.pushPieceType = currentPieceType;
					// This notes when the push started. pushTime below counts from this moment.
					this.flashAlpha = ((GameScreen)AppHolder.canvas).clockMillis;
				}
				this.lateralForce = this.currentTrack;
				final int speedLimit = 307200;
				// The index rounds to the nearest band and stays within the table. With 6 entries
				// each band is 51200 wide, and the cap of 307200 gives (307200 - 25600) / 51200 =
				// 5, the last index.
				final int bandWidth = speedLimit / GameScreen.carNumbers.length;
				final int cappedSpeed = Math.min(speedLimit, this.carSpeeds[0]);
				final int halfBand = bandWidth / 2;
				int band;
				if (cappedSpeed >= bandWidth) {
					band = (cappedSpeed - halfBand) / bandWidth;
				}
				else {
					band = 0;
				}
				final short bandValue = GameScreen.carNumbers[band];
				int sign;
				if (this.lateralForce >= 0) {
					sign = 1;
				}
				else {
					sign = -1;
				}
				// The sine result is shifted by 12 bits, so 4096 stands for 1.0 in this product.
				final int push = (bandValue + (sign * bandValue * BitmapFont.sin(this.lateralForce) >> 12)) * sign;
				int pushTime = ((GameScreen)AppHolder.canvas).clockMillis - this.flashAlpha;
				if (pushTime > 620) {
					pushTime = 620;
				}
				// The side push ramps in linearly over 620 ms after the value from currentPieceType
				// changes. Half of that, 310 ms, applies half of the push.
				final int scaledPush = push * pushTime / 620;
				if (this.carSpeeds[0] > 0) {
					this.carPositions[0][0] += 0 - steer - scaledPush;
				}
				// lastSteer is static, so it is shared by every instance. The camera is only
				// updated when the steer direction reverses, not when it drops to zero.
				if (GameScreen.lastSteer != steer) {
					if (GameScreen.lastSteer * steer < 0) {
						this.updateCamera(steer);
					}
					GameScreen.lastSteer = steer;
				}
				if (steer != 0) {
					if (this.carSpeeds[0] == 0) {
						this.setPhase(1);
						break;
					}
					break;
				}
				else {
					this.setPanTarget(0);
					this.lateralForce = 0;
					this.setPhase(3);
					break;
				}
			}
			case 5: {
				if ((this.riderActor.getStateValues()[9] == this.checkpointTile || this.riderActor.getStateValues()[9] == this.itemLimit) && this.riderActor.getFlags()[2]) {
					this.carPositions[0][0] = 0;
					this.resetRiderState();
					this.setPhase(1);
				}
				this.forwardSpeed = BitmapFont.multiply(this.forwardSpeed, 3276);
				this.riderActor.update();
				break;
			}
			case 6: {
				// 2539 is 40960 * 62 / 1000, one tick of a -40960 deceleration. The rating never
				// drops below 65536 here.
				this.carSpeeds[0] -= 2539;
				if (this.carSpeeds[0] < 65536) {
					this.carSpeeds[0] = 65536;
				}
				this.forwardSpeed = this.carSpeeds[0] * 62 / 1000;
				final BitmapFont sprite = this.riderActor;
				final int[] stateValues = sprite.getStateValues();
				final short[] cells = sprite.getCells();
				// true once the current animation reached its last frame
				boolean lastFrame = cells[BitmapFont.offsetOf(cells) + (stateValues[9] << 1) + 1] - 1 == stateValues[11];
				if (lastFrame) {
					this.dirty = true;
					this.riderActor.setAction(2, 1, 0, false);
					if (this.computeSteer(this.forwardSpeed) != 0) {
						if (this.carSpeeds[0] == 0) {
							this.setPhase(1);
						}
						else {
							this.setPhase(4);
						}
					}
					else {
						this.setPanTarget(0);
						this.lateralForce = 0;
						this.setPhase(3);
					}
				}
				this.riderActor.update();
				break;
			}
			default:
				break;
		}
		if (this.carModes[0] != 5 && this.cursorPos == 1) {
			int shakeAmplitude = 0;
			switch (this.classifyRegion()) {
				case 1: {
					shakeAmplitude = 204;
					if (this.offRoadEffect != 2) {
						this.offRoadEffect = 2;
						this.hud.setAction(1, 1, 0, true);
						break;
					}
					break;
				}
				case 2: {
					shakeAmplitude = 204;
					if (this.offRoadEffect != 1) {
						this.offRoadEffect = 1;
						this.hud.setAction(0, 1, 0, true);
						break;
					}
					break;
				}
				case 3: {
					shakeAmplitude = 204;
					this.offRoadEffect = 0;
					break;
				}
				case 4: {
					shakeAmplitude = 204;
					this.offRoadEffect = 0;
					break;
				}
				default: {
					this.offRoadEffect = 0;
					break;
				}
			}
			if (this.carSpeeds[0] == 0) {
				shakeAmplitude = 0;
			}
			if (shakeAmplitude != 0) {
				// Small values snap straight to 204. Larger ones are scaled by a negative factor
				// each tick.
				if (-136 < this.shakeOffset && this.shakeOffset < 136) {
					this.shakeOffset = shakeAmplitude;
				}
				else {
					this.shakeOffset = BitmapFont.multiply(this.shakeOffset, -3276);
				}
			}
			else {
				this.shakeOffset = 0;
			}
			if (this.carSpeeds[0] == 0 && this.offRoadEffect != 0) {
				this.offRoadEffect = 0;
			}
			if (this.offRoadEffect != 0) {
				this.hud.update();
			}
			if (this.isFinished()) {
				// slideTime counts milliseconds. Phase 5 starts after more than 800 ms of this
				// condition, but only above a rating of 153600.
				this.slideTime += 62;
				if (this.slideTime > 800 && this.carSpeeds[0] > 153600) {
					this.setPhase(5);
					this.riderActor.update();
				}
			}
			else {
				this.slideTime = 0;
			}
		}
		// The lateral position is kept within -49152..49152.
		if (this.carPositions[0][0] > 49152) {
			this.carPositions[0][0] = 49152;
		}
		else if (this.carPositions[0][0] < -49152) {
			this.carPositions[0][0] = -49152;
		}
		if (mode != 0) {
			this.speedBucket = this.bucketOf(this.carSpeeds[0]);
		}
		final int previousY = this.carPositions[0][1];
		this.carPositions[0][1] += this.forwardSpeed;
		// the player just crossed the next lap line
		if (previousY <= (this.finishedLaps + 2) * this.cycleLength && this.carPositions[0][1] > (this.finishedLaps + 2) * this.cycleLength) {
			// A negative finishedLaps makes the crossing advance the count without timing a lap.
			if (this.finishedLaps >= 0) {
				final int previousBest = this.bestLap;
				// A bestLap of 0 means no lap has been timed yet. Mode 1 compares single lap
				// durations, and the other modes compare the total raceTime.
				if (this.bestLap != 0) {
					if (this.gameMode == 1) {
						this.bestLap = Math.min(this.bestLap, raceTime - this.lastLapTime);
					}
					else {
						this.bestLap = Math.min(this.bestLap, raceTime);
					}
				}
				else {
					GameScreen.firstLapTime = raceTime;
					this.bestLap = raceTime;
				}
				this.lastLapTime = raceTime;
				if (previousBest > this.bestLap || (previousBest == 0 && this.bestLap != 0)) {
					if (this.bestLap < this.lapRecords[this.selectedTrack]) {
						this.newLapRecord = true;
					}
					if (this.gameMode != 2) {
						if (this.newLapRecord) {
							addFlag(1);
						}
						// The old checkpointTimes are saved into bossPaths before they are
						// overwritten from bgParams. Swapping these loops would lose them.
						for (int i = 0; i < 4; ++i) {
							this.bossPaths[this.selectedTrack][i] = this.checkpointTimes[i];
						}
						for (int i = 0; i < 4; ++i) {
							this.checkpointTimes[i] = this.bgParams[i];
						}
					}
					else if (this.bestLap < GameScreen.bestTimes[0]) {
						addFlag(1);
					}
					this.animTicks += 75;
				}
			}
			++this.finishedLaps;
			if (this.animTicks < GameScreen.animFrames[9]) {
				this.animTicks += 175;
			}
			if (this.finishedLaps == 1) {
				for (int i = 1; i < this.riderCount; ++i) {
					this.carAccel[i] = this.baseAcceleration;
				}
			}
			if (this.finishedLaps > 0) {
				this.handleKeyAction(6, 0, 0);
			}
			if (this.gameMode != 1) {
				if (this.finishedLaps > 0) {
					addFlag(16);
					// The position shown is qualifyingPlace() + 1, so it is 1-based.
					this.setDialog(this.getString(131427), 4000, new char[][] { Integer.toString(this.qualifyingPlace() + 1).toCharArray(), Integer.toString(18).toCharArray() }, 0);
				}
				this.actionCount = 0;
				if (this.raceOver) {
					this.setState(12);
					this.cursorPos = 3;
				}
			}
		}
	}

	private void updatePhysics() {
		int topSpeed = this.maxSpeed;
		switch (this.classifyRegion()) {
			case 0: {
				topSpeed = this.maxSpeed;
				break;
			}
			case 1: {
				topSpeed = 94208;
				break;
			}
			case 2: {
				topSpeed = 65536;
				break;
			}
			case 3: {
				topSpeed = 139264;
				break;
			}
			case 4: {
				topSpeed = 245760;
				break;
			}
			default:
				break;
		}
		final boolean primaryHeld = this.hasAnyFlag(65792);
		int animation = 2;
		int turn = 0;
		int accel = 0;
		int stance = 0;
		if (this.dirty || primaryHeld) {
			if (this.carHeadings[0] >= -107 && this.carHeadings[0] <= 107 && this.cursorPos == 1) {
				stance = 2;
			}
			if (this.cursorPos == 1) {
				accel = this.counter;
			}
			else if (this.carSpeeds[0] > 65536) {
				accel = -40960;
			}
			else {
				this.carSpeeds[0] = 65536;
				accel = 0;
			}
		}
		else if (this.hasAnyFlag(32772) || (GameScreen.autoThrottle && this.menuOpen)) {
			this.menuOpen = true;
			accel = BitmapFont.multiply(this.baseAcceleration, 4096 - 585 * this.speedBucket);
		}
		this.fuelRefillTimer += 62;
		if (this.boostActive == 1) {
			this.boostElapsed += 62;
			if (this.boostElapsed > 4000) {
				this.boostElapsed = 4000;
				this.boostActive = 0;
			}
		}
		// refill boost fuel once per second
		if (this.fuelRefillTimer > 1000 && GameScreen.boostFuel < 100) {
			final int oldFuel = GameScreen.boostFuel;
			int refill;
			if (this.boostActive == 1) {
				refill = 6;
			}
			else {
				refill = 4;
			}
			GameScreen.boostFuel = oldFuel + refill;
			this.fuelRefillTimer = 0;
		}
		if (this.hasAnyFlag(16416) && GameScreen.boostFuel > 0 && this.riderActor.getStateValues()[9] != 24 && this.carHeadings[0] >= -107 && this.carHeadings[0] <= 107) {
			// This is true only on the first tick of a boost press.
			GameScreen.boostReady = (this.boostTime == 0);
			this.boostTime += 62;
			if (GameScreen.boostFuel > 0) {
				// This subtracts 2 from any positive value, so fuel of 1 ends at -1.
				GameScreen.boostFuel -= 2;
			}
			int boost;
			// The boost ramps linearly over the first second. At 500 ms it is 24576, and after
			// that it stays at 49152.
			if (this.boostTime <= 1000) {
				boost = 49152 * this.boostTime / 1000;
			}
			else {
				boost = 49152;
			}
			stance = 1;
			this.menuOpen = true;
			accel += boost;
		}
		else {
			GameScreen.boostReady = false;
			this.boostTime = 0;
		}
		// At high speed, steering further than 107 costs acceleration. An absolute angle of 535
		// falls into band 2.
		if (this.carSpeeds[0] > 122880) {
			int absAngle;
			if (this.carHeadings[0] <= 0) {
				absAngle = -this.carHeadings[0];
			}
			else {
				absAngle = this.carHeadings[0];
			}
			if (absAngle > 107) {
				final int angleBand = (absAngle - 107) / 214;
				if (angleBand > 0) {
					accel -= this.leanAccelPenalty[angleBand];
				}
			}
		}
		int step = accel * 62 / 1000;
		// limit the change once the top speed is reached
		if (this.carSpeeds[0] + step >= topSpeed) {
			final int remaining = topSpeed - this.carSpeeds[0];
			int decel = this.counter;
			if (!this.isFinished()) {
				if (this.classifyRegion() == 1) {
					decel = -40960;
				}
				else if (this.classifyRegion() == 3) {
					decel = -20480;
				}
			}
			else {
				decel = -122880;
			}
			final int minStep = decel * 62 / 1000;
			if (remaining < minStep) {
				step = minStep;
			}
			else {
				step = remaining;
			}
		}
		this.carSpeeds[0] += step;
		if (this.carSpeeds[0] < 0) {
			this.carSpeeds[0] = 0;
		}
		this.forwardSpeed = this.carSpeeds[0] * 62 / 1000;
		if (this.carSpeeds[0] > 0) {
			int absAngle;
			if (this.carHeadings[0] < 0) {
				absAngle = -this.carHeadings[0];
			}
			else {
				absAngle = this.carHeadings[0];
			}
			final int angleBand = (absAngle - 107) / 214;
			// Holding both direction keys cancels out to no turn.
			turn = ((!this.hasAnyFlag(131088)) ? 0 : -1) + ((!this.hasAnyFlag(262208)) ? 0 : 1);
			if (turn != 0) {
				// Turning outward needs enough speed for the current angle band. Turning back
				// toward zero is always allowed.
				if ((angleBand >= 0 && this.carSpeeds[0] >= GameScreen.carPoints[angleBand]) || this.carHeadings[0] * turn < 0) {
					if (turn * this.carHeadings[0] > 0) {
						this.offTrackTicks = 0;
					}
					if (turn >= 0) {
						this.carHeadings[0] += 152;
					}
					else {
						this.carHeadings[0] -= 152;
					}
					this.clampAngle(0, 107);
					if (stance == 2) {
						stance = 0;
						this.poseStep = 0;
					}
				}
			}
			else if (this.offTrackTicks > 310) {
				// steer back towards straight ahead
				if (this.carHeadings[0] <= 0) {
					if (this.carHeadings[0] < 0) {
						this.carHeadings[0] += 152;
						if (this.carHeadings[0] > 0) {
							this.carHeadings[0] = 0;
						}
					}
				}
				else {
					this.carHeadings[0] -= 152;
					if (this.carHeadings[0] < 0) {
						this.carHeadings[0] = 0;
					}
				}
				this.setLeanShift(0);
			}
			else {
				this.offTrackTicks += 62;
			}
			// carSpeeds[0] > 0 is checked above, so this division never divides by zero. With
			// maxSpeed 245760 and a rating of 61440, grip is 1 + 2 = 3.
			final int grip = 1 + this.maxSpeed / (this.carSpeeds[0] << 1);
			this.carPositions[0][0] += BitmapFont.multiply(grip * this.forwardSpeed, BitmapFont.sin(this.carHeadings[0]));
		}
		// Player 0 counts as level with the boardIndex car when within 4096 laterally.
		if (this.collisionState == 0 && this.carPositions[0][0] > this.carPositions[this.boardIndex][0] - 4096 && this.carPositions[0][0] < this.carPositions[this.boardIndex][0] + 4096) {
			this.collisionState = 2;
		}
		// poseStep holds the animation sequence. Boost goes 0, 1, 2 (actions 19, 20), stance 2
		// goes 0, 4, 5 (actions 14, 15), and stance 0 ends either sequence with action 21 or 16.
		switch (stance) {
			case 0: {
				switch (this.poseStep) {
					case 0: {
						if (this.riderActor.getStateValues()[9] == 21 || this.riderActor.getStateValues()[9] == 24 || this.riderActor.getStateValues()[9] == 1) {
							break;
						}
						animation = leanAction(this.carHeadings[0]);
						if (((this.riderActor.getStateValues()[9] == 17 || this.riderActor.getStateValues()[9] == 18) && animation != 2) || (this.riderActor.getStateValues()[9] != 18 && this.riderActor.getStateValues()[9] != 17)) {
							this.riderActor.setAction(animation, 1, 0, true);
						}
						if (this.carModes[0] != 4 && animation == 2 && this.riderActor.getStateValues()[9] != 18 && this.riderActor.getStateValues()[9] != 17) {
							for (int i = 1; i < this.riderCount; ++i) {
								// The car is passing when at most 4096 ahead in Y and faster than
								// the other car. Action 18 or 17 picks the side of the pass.
								if (this.carPositions[0][1] >= this.carPositions[i][1] && this.carPositions[0][1] - 4096 <= this.carPositions[i][1] && this.carSpeeds[0] > this.carSpeeds[i]) {
									if (this.carPositions[0][0] < this.carPositions[i][0]) {
										this.riderActor.setAction(18, 0, 0, true);
									}
									else {
										this.riderActor.setAction(17, 0, 0, true);
									}
								}
							}
							break;
						}
						break;
					}
					case 1:
					case 2: {
						this.riderActor.setAction(21, 0, 0, true);
						this.setSteer(0);
						this.poseStep = 0;
						break;
					}
					case 4:
					case 5: {
						this.riderActor.setAction(16, 0, 0, true);
						this.poseStep = 0;
						break;
					}
					default:
						break;
				}
				break;
			}
			case 1: {
				this.carHeadings[0] = 0;
				switch (this.poseStep) {
					case 0: {
						this.riderActor.setAction(19, 0, 0, true);
						this.poseStep = 1;
						break;
					}
					case 1: {
						this.riderActor.setAction(20, 1, 0, false);
						this.poseStep = 2;
						break;
					}
					case 2: {
						if (this.carSpeeds[0] > 94208) {
							this.setSteer(3686);
							break;
						}
						break;
					}
					default:
						break;
				}
				if (this.interrupted) {
					this.riderActor.setAction(24, 0, 0, true);
					this.setSteer(0);
					this.poseStep = 0;
					break;
				}
				break;
			}
			case 2: {
				this.carHeadings[0] = 0;
				switch (this.poseStep) {
					case 0: {
						this.riderActor.setAction(14, 0, 0, true);
						this.poseStep = 4;
						break;
					}
					case 4: {
						this.riderActor.setAction(15, 1, 0, false);
						this.poseStep = 5;
						break;
					}
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
		this.riderActor.update();
		if (this.riderActor.getStateValues()[9] == 21 || this.riderActor.getStateValues()[9] == 1 || this.riderActor.getStateValues()[9] == 24 || this.riderActor.getStateValues()[9] == 16 || this.riderActor.getStateValues()[9] == 18 || this.riderActor.getStateValues()[9] == 17) {
			// Actions 17 and 18 keep the steering angle, while the other listed actions straighten
			// the car.
			if (this.riderActor.getStateValues()[9] != 18 && this.riderActor.getStateValues()[9] != 17) {
				this.carHeadings[0] = 0;
			}
			this.actorFrame = this.computeDelay(0);
			if (this.riderActor.getFlags()[2]) {
				this.riderActor.setAction(animation, 1, 0, true);
			}
		}
		else {
			this.actorFrame = this.computeDelay(this.carHeadings[0]);
		}
		if (this.carModes[0] == 3 && turn != 0) {
			int sign;
			if (this.carHeadings[0] > 0) {
				sign = 1;
			}
			else {
				sign = -1;
			}
			// The offset steps by 16384 for every 214 of angle, plus one step in the turn
			// direction.
			this.setLeanShift(16384 * (this.carHeadings[0] / 214 + sign));
		}
		this.riderActor.update();
	}

    protected final void updateRivals() {
        if (riderCount <= 1 || cursorPos == 0) {
            return;
        }
        if (cursorPos == 1) {
            for (int car = 1; car < riderCount; car++) {
                BitmapFont.applyDelta(carPositions[car], previousPositions[car]);
            }

            int leader = findNeighbor(0, false);
            int last = findNeighbor(riderCount - 1, true);
            int targetSpeed;
            // The pack crawls at 122880 while either neighbour lookup fails or the leader is less
            // than 3686400 ahead of the last car.
            if (leader < 0 || last < 0 || carPositions[leader][1] - carPositions[last][1] < 3686400) {
                targetSpeed = 122880;
            } else {
                targetSpeed = this.maxSpeed;
                int bonus = 4 + difficulty / 2;
                // With the player in first place the pack runs at plain maxSpeed. Otherwise the
                // speed is scaled by the tier row for the player's place.
                if (carOrder[0] != 0) {
                    // rankedCars is carCount rounded down to a multiple of the row count, so each
                    // row covers rankedCars/tierRows places. For example, 8 cars and 3 rows give 6,
                    // two places per row, and places 6 and 7 fall to the last row.
                    int tierRows = frameTable.length;
                    int rankedCars = riderCount - (riderCount % tierRows);
                    short tierFactor = frameTable[frameTable.length - 1][3];
                    // When carCount is below the row count, rankedCars is 0, this test is false,
                    // and the division below is never reached.
                    if (carOrder[0] < rankedCars) {
                        tierFactor = frameTable[carOrder[0] / (rankedCars / tierRows)][3];
                    }
                    // tierFactor plus bonus counts tenths of maxSpeed. Difficulty 2 gives a bonus
                    // of 5, so a factor of 5 yields exactly maxSpeed.
                    targetSpeed = (targetSpeed * (tierFactor + bonus)) / 10;
                }
            }
            packSpeed = targetSpeed;
            // Every per-second rate is scaled to one 62 ms tick by *62/1000. At the crawl speed of
            // 122880 the pack advances 7618 per tick.
            lastRivalPosition += (packSpeed * 62) / 1000;
            int lastIndex = riderCount - 1;
            if (regroupTimer <= 0) {
                // Periodically spread the pack out again with a random gap between cars
                regroupTimer = 20000;
                packSpread = 3686400 + randomRange(0, 409600);
                // lastIndex is at least 1 here, because carCount > 1 was checked on entry.
                int gap = packSpread / lastIndex;
                // Cars 1 to 3 use their index while later cars use their carOrder place.
                // targetGaps must hold at least four entries.
                for (int car = 1; car < 4; car++) {
                    // Gaps shrink toward the back. With 8 cars and a packSpread of 3686400, gap is
                    // 526628 and car 1 aims at 6 gaps plus jitter. The jitter is drawn in whole
                    // units (>>12) and shifted back, so it spans up to about two gaps.
                    rivalGapTargets[car] = ((lastIndex - car) * gap) + (randomRange(0, (gap << 1) >> 12) << 12);
                }

                for (int car = 4; car < riderCount; car++) {
                    int jitter = randomRange(0, (gap << 1) >> 12) << 12;
                    rivalGapTargets[car] = ((lastIndex - carOrder[car]) * gap) + jitter;
                }
            } else {
                // 20000 counted down in 62 ms ticks regroups the pack about every 323 ticks.
                regroupTimer -= 62;
            }
            if (carOrder[0] > 0) {
                previousCarAhead = carAhead;
                carAhead = findNeighbor(carOrder[0] - 1, true);
            } else {
                carAhead = -1;
            }
            if (carOrder[0] < riderCount - 1) {
                previousChaser = chaserIndex;
                chaserIndex = findNeighbor(carOrder[0] + 1, true);
            } else {
                chaserIndex = -1;
            }
            // A new car ahead cancels any dodge in progress, and a new chaser restarts at state 4
            // so it picks a fresh delay.
            if (previousCarAhead != carAhead) {
                resetFlags();
            }
            if (previousChaser != chaserIndex) {
                chaserState = 4;
            }
            activeRivals = 0;
            for (int car = 1; car < riderCount; car++) {
                int mode = carModes[car];
                if (mode == 1 || mode == 2) {
                    int y = carPositions[car][1];
                    if (mode == 1) {
                        int accel = 0;
                        if (car == carAhead) {
                            carSpeeds[car] = (followPercent * carSpeeds[0]) / 100;
                        } else {
                            int target = lastRivalPosition + rivalGapTargets[car];
                            // A car within 40960 of its slot just takes pack speed. A car ahead of
                            // its slot drops to 80% of pack speed to fall back.
                            boolean inPlace = y >= target - 40960 && y <= target + 40960;
                            if (inPlace) {
                                carSpeeds[car] = packSpeed;
                                accel = 0;
                            } else if (carPositions[car][1] < lastRivalPosition + rivalGapTargets[car]) {
                                // The acceleration factor drops by 585 per speed bucket from 4096,
                                // so bucket 7 leaves 1 and a fast car barely gains.
                                accel = BitmapFont.multiply(carAccel[car], (4096 - (585 * bucketOf(carSpeeds[car]))));
                            } else if (carPositions[car][1] > lastRivalPosition + rivalGapTargets[car]) {
                                accel = 0;
                                carSpeeds[car] = (80 * packSpeed) / 100;
                            }
                        }
                        carSpeeds[car] = carSpeeds[car] + ((accel * 62) / 1000);
                        if (carSpeeds[car] > carTopSpeeds[car]) {
                            carSpeeds[car] = carTopSpeeds[car];
                        }
                        carPositions[car][1] = carPositions[car][1] + ((carSpeeds[car] * 62) / 1000);
                        // Hand-off by distance to the player: less than 286720 ahead switches to
                        // state 2, while between 20480 and 81920 behind switches to state 3.
                        if (carPositions[car][1] - carPositions[0][1] < 286720 && carPositions[car][1] > carPositions[0][1]) {
                            setUnitState(2, car);
                        }
                        if (carPositions[0][1] - carPositions[car][1] < 81920 && carPositions[car][1] < carPositions[0][1] - 20480) {
                            setUnitState(3, car);
                        }
                    } else {
                        int[] segmentInfo = new int[5];
                        int frameSlot = currentPieceLength();
                        int distance = y - getFirstTrackRow()[1];
                        int start = frameSlot - pieceProgress;
                        int segment = pieceIndex;
                        boolean steering = false;
                        if (distance >= start) {
                            int remaining = distance - start;
                            // Walk forward through the segments, wrapping at the end of
                            // trackSegments, until the distance is used up. -remaining is then the
                            // distance left to the next boundary.
                            while (remaining > 0) {
                                segment++;
                                if (segment == trackPieces.length) {
                                    segment = 0;
                                }
                                remaining -= pieceLengths[trackPieces[segment]];
                            }
                            segmentInfo[0] = -remaining;
                        } else {
                            segmentInfo[0] = start - distance;
                        }
                        int nextSegment = segment + 1;
                        byte current = trackPieces[segment];
                        segmentInfo[1] = curveSignFrame(current);
                        segmentInfo[2] = classifyTier(current);
                        if (nextSegment == trackPieces.length) {
                            nextSegment = 0;
                        }
                        byte next = trackPieces[nextSegment];
                        segmentInfo[3] = curveSignFrame(next);
                        segmentInfo[4] = classifyTier(next);
                        int shift = segmentInfo[1];
                        int nextShift = segmentInfo[3];
                        int toSegment = segmentInfo[0];
                        int tier = segmentInfo[2];
                        // A car counts as cornering only when both this and the next segment have
                        // a shift and the next boundary is at most 286720 away.
                        boolean inCurve = shift != -1 && shift != -1 && nextShift != -1 && nextShift != -1
                                && (nextShift == -1 || nextShift == -1 || toSegment <= 286720);
                        activeRivals++;
                        int accel;
                        // Only the first four mode-2 cars handled each tick accelerate. The rest
                        // lose 507 per tick, which is -8192 scaled to 62 ms.
                        if (activeRivals < 5) {
                            accel = BitmapFont.multiply(carAccel[car], (4096 - (585 * bucketOf(carSpeeds[car]))));
                        } else {
                            accel = -8192;
                        }
                        int delta = (accel * 62) / 1000;
                        carSpeeds[car] = carSpeeds[car] + delta;
                        if (carSpeeds[car] > carTopSpeeds[car]) {
                            carSpeeds[car] = carTopSpeeds[car];
                        }
                        if (carSpeeds[car] < 20480) {
                            carSpeeds[car] = 20480;
                        }
                        if (inCurve) {
                            int step = carTopSpeeds[car] / 6;
                            // The corner cap is tier sixths of the car's top speed. For example, a
                            // top speed of 245760 gives a step of 40960, tier 3 caps at 122880,
                            // and difficulty above 2 adds 16384 more.
                            int curveLimit = step * tier;
                            if (difficulty > 2) {
                                curveLimit += ((step << 1) / 5);
                            }
                            if (carSpeeds[car] > curveLimit) {
                                // Subtracting twice this tick's gain undoes it and then slows
                                // the car by the same amount again; a car that lost speed this
                                // tick keeps just that loss.
                                carSpeeds[car] = carSpeeds[car] - (Math.max(delta, 0) << 1);
                            }
                            carPositions[car][1] = carPositions[car][1] + ((carSpeeds[car] * 62) / 1000);
                        } else {
                            int move = (carSpeeds[car] * 62) / 1000;
                            carPositions[car][1] = carPositions[car][1] + move;
                            if (carAhead == car) {
                                rivalMode = getColumnValue();
                                if (rivalMode != 0) {
                                    boolean onStraight = classifyRegion() == 0;
                                    if (onStraight && carSpeeds[0] > 139264) {
                                        if (carAhead == previousCarAhead) {
                                            if (boostTime <= 0) {
                                                tailgateTime += 62;
                                            } else {
                                                tailgateTime = 0;
                                            }
                                        } else {
                                            tailgateTime = 0;
                                        }
                                        if (tailgateTime > 810 && carSpeeds[0] > 122880) {
                                            carSpeeds[car] = (followPercent * carSpeeds[0]) / 100;
                                        }
                                    }
                                }
                                // Inside closeRange of the player the car drops any dodge, and
                                // rivalMode -1 skips every case below.
                                if (carPositions[car][1] < carPositions[0][1] + riderLength && carPositions[car][1] > carPositions[0][1] - riderLength) {
                                    resetFlags();
                                    rivalMode = -1;
                                }
                                switch (rivalMode) {
                                    case 1:
                                        if (!rivalDodgingRight) {
                                            if (rivalDodgingLeft) {
                                                if (carPositions[car][0] > dodgeTarget) {
                                                    carHeadings[car] = carHeadings[car] - 152;
                                                    carPositions[car][0] = carPositions[car][0] + BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                                    steering = true;
                                                }
                                            } else if (carPositions[car][0] < carPositions[0][0] - riderWidth) {
                                                // A one-lane dodge sets the target 21845 aside. The
                                                // dodging flags then keep the car turning 152 per
                                                // tick until it reaches dodgeTarget.
                                                dodgeTarget = advanceCar(car, move, false, 21845);
                                                rivalDodgingRight = true;
                                                steering = true;
                                            } else if (carPositions[car][0] > carPositions[0][0] + riderWidth) {
                                                dodgeTarget = advanceCar(car, move, true, 21845);
                                                rivalDodgingLeft = true;
                                                steering = true;
                                            }
                                        } else if (carPositions[car][0] < dodgeTarget) {
                                            steering = true;
                                            carHeadings[car] = carHeadings[car] + 152;
                                            carPositions[car][0] = carPositions[car][0] + BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        // Mode 2 dodges one lane; mode 3 dodges two lanes (43690).
                                        int lanes = rivalMode == 2 ? 1 : 2;
                                        if (rivalDodgingRight && clampValue(Math.min(dodgeTarget - riderWidth, carPositions[0][0])) > carPositions[car][0]) {
                                            carHeadings[car] = carHeadings[car] + 152;
                                            int sideStep = BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                            // A side step larger than laneMargin is replaced by
                                            // half the margin, so a single tick cannot jump a full
                                            // lane.
                                            if (sideStep > riderWidth) {
                                                sideStep = riderWidth / 2;
                                            }
                                            carPositions[car][0] = carPositions[car][0] + sideStep;
                                            steering = true;
                                        }
                                        if (rivalDodgingLeft && clampValue(Math.max(dodgeTarget + riderWidth, carPositions[0][0])) < carPositions[car][0]) {
                                            carHeadings[car] = carHeadings[car] - 152;
                                            int sideStep = BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                            if (sideStep < (-riderWidth)) {
                                                sideStep = (-riderWidth) / 2;
                                            }
                                            steering = true;
                                            carPositions[car][0] = carPositions[car][0] + sideStep;
                                        }
                                        if (carPositions[car][0] < carPositions[0][0] - riderWidth && !rivalDodgingRight) {
                                            dodgeTarget = advanceCar(car, move, false, lanes * 21845);
                                            rivalDodgingRight = true;
                                            rivalDodgingLeft = false;
                                            steering = true;
                                        } else if (carPositions[car][0] > carPositions[0][0] + riderWidth && !rivalDodgingLeft) {
                                            dodgeTarget = advanceCar(car, move, true, lanes * 21845);
                                            rivalDodgingLeft = true;
                                            steering = true;
                                            rivalDodgingRight = false;
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        // The car first sets braking and waits 560 ms, about 9
                                        // ticks, before it starts steering away.
                                        if (!braking || dodgeDelay <= 0) {
                                            if (carPositions[car][0] < carPositions[0][0] - riderWidth) {
                                                if (braking) {
                                                    carHeadings[car] = carHeadings[car] + 152;
                                                    carPositions[car][0] = carPositions[car][0] + BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                                    steering = true;
                                                } else {
                                                    braking = true;
                                                    dodgeDelay = 560;
                                                }
                                            } else if (carPositions[car][0] > carPositions[0][0] + riderWidth) {
                                                if (braking) {
                                                    carHeadings[car] = carHeadings[car] - 152;
                                                    carPositions[car][0] = carPositions[car][0] + BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
                                                    steering = true;
                                                } else {
                                                    braking = true;
                                                    dodgeDelay = 560;
                                                }
                                            } else {
                                                braking = false;
                                            }
                                        } else {
                                            dodgeDelay -= 62;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // At the edge (±32768) steering is dropped, so the car straightens out
                            // instead of turning further.
                            if (carPositions[car][0] >= 32768 || carPositions[car][0] <= -32768) {
                                steering = false;
                            }
                            clampSpeed(car, 214, true);
                        }
                        if (shift != -1 && shift != -1) {
                            // 152334/1000 gives the same 152 angle step used elsewhere. An even
                            // shift turns positive and an odd shift turns negative.
                            carHeadings[car] += ((152334 * ((shift % 2) * (-2) + 1)) / 1000);
                            clampAngle(car, 107);
                        } else if (!steering) {
                            // Straighten the car back out when it is not steering
                            if (carHeadings[car] > 0) {
                                carHeadings[car] = carHeadings[car] - 152;
                                if (carHeadings[car] < 0) {
                                    carHeadings[car] = 0;
                                }
                            } else if (carHeadings[car] < 0) {
                                carHeadings[car] = carHeadings[car] + 152;
                                if (carHeadings[car] > 0) {
                                    carHeadings[car] = 0;
                                }
                            }
                        }
                        if (carPositions[car][1] - carPositions[0][1] >= 286720) {
                            setUnitState(1, car);
                        }
                        if (carPositions[car][1] < carPositions[0][1] - 20480) {
                            // Only the car that was the chaser last tick sets chaserState 5 on
                            // falling behind.
                            if (car == previousChaser) {
                                chaserState = 5;
                            }
                            setUnitState(3, car);
                        }
                        actorSprites[car].setAction(leanAction(carHeadings[car]), 1, 0, true);
                    }
                } else if (mode == 3) {
                    if (car == chaserIndex && chaserState == 0) {
                        carSpeeds[car] = carSpeeds[0];
                    }
                    int move = (carSpeeds[car] * 62) / 1000;
                    carPositions[car][1] += move;
                    if (chaserIndex == car && carPositions[car][1] < carPositions[0][1] - 20480) {
                        // Chaser behind the player: wait, catch up, then hold back again
                        switch (chaserState) {
                            // States: 0 waits out chaserDelay. 1 pins the chaser 20480 behind at
                            // 24576 over the player's speed until computeSteer fires. 3 holds back
                            // for twice the last delay. 4 picks a new delay.
                            case 0:
                                if (chaserDelay <= 0) {
                                    chaserState = 1;
                                } else {
                                    chaserDelay -= 62;
                                }
                                break;
                            case 1:
                                if (computeSteer(forwardSpeed) != 0) {
                                    followTimer = 2 * lastChaserDelay;
                                    chaserState = 3;
                                }
                                carPositions[car][1] = carPositions[0][1] - 20480;
                                carSpeeds[car] = carSpeeds[0] + 24576;
                                if (carSpeeds[car] > carTopSpeeds[car]) {
                                    carSpeeds[car] = carTopSpeeds[car];
                                    break;
                                }
                                break;
                            case 2:
                                followTimer = 2 * lastChaserDelay;
                                chaserState = 3;
                                break;
                            case 3:
                                if (followTimer > 0) {
                                    followTimer -= 62;
                                } else {
                                    chaserState = 0;
                                }
                                break;
                            case 4:
                                int columnValue = getColumnValue();
                                // The speed band, 0 to 5, comes from the player's share of
                                // maxSpeed (below 40, 50, 60, 75 or 85 percent, then the rest) and
                                // selects the delayTable row.
                                int speedBand = carSpeeds[0] < 40 * this.maxSpeed / 100 ? 0 : carSpeeds[0] < 50 * this.maxSpeed / 100 ? 1 : carSpeeds[0] < 60 * this.maxSpeed / 100 ? 2 : carSpeeds[0] < 75 * this.maxSpeed / 100 ? 3 : carSpeeds[0] < 85 * this.maxSpeed / 100 ? 4 : 5;
                                chaserDelay = speedTable[speedBand][columnValue];
                                // A zero delay leaves the state at 4, so the lookup repeats next
                                // tick.
                                if (chaserDelay != 0) {
                                    lastChaserDelay = chaserDelay;
                                    chaserState = 0;
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (carPositions[car][1] >= carPositions[0][1] - 20480) {
                        if (car == chaserIndex) {
                            if (chaserState != 1) {
                                int x = carPositions[0][0];
                                int playerSpeed = carSpeeds[0];
                                if (playerSpeed > 0) {
                                    // The lead grows as the player slows. For example, maxSpeed
                                    // 245760 and a player speed of 122880 give 1 + 1 = 2 approach
                                    // steps. The playerSpeed check keeps the divisor non-zero.
                                    int lead = 1 + (this.maxSpeed / (playerSpeed << 1));
                                    x += BitmapFont.multiply(lead * forwardSpeed, BitmapFont.sin(carHeadings[0]));
                                }
                                // The chaser is placed 32768 across from the projected point, on
                                // the opposite half of the road.
                                carPositions[car][0] = x <= 0 ? x + 32768 : x - 32768;
                                clampSpeed(car, 214, true);
                            }
                            chaserState = 4;
                        }
                        setUnitState(2, car);
                    }
                    if (carPositions[0][1] - carPositions[car][1] > 81920) {
                        if (car == chaserIndex) {
                            chaserState = 4;
                        }
                        setUnitState(1, car);
                    }
                } else if (mode == 4) {
                    // A mode-4 car loses 7618 per tick (122880 per second) down to a floor of
                    // 65536, while drifting along its angle.
                    carSpeeds[car] = carSpeeds[car] - 7618;
                    if (carSpeeds[car] < 65536) {
                        carSpeeds[car] = 65536;
                    }
                    int move = (carSpeeds[car] * 62) / 1000;
                    carPositions[car][0] = carPositions[car][0] + BitmapFont.multiply(BitmapFont.sin(carHeadings[car]), move);
                    clampSpeed(car, 214, false);
                    carPositions[car][1] += move;
                    if (carPositions[car][1] < carPositions[0][1] - 20480) {
                        setUnitState(3, car);
                    }
                    actorSprites[car].setAction(leanAction(carHeadings[car]), 1, 0, true);
                }
            }
            for (int car = 1; car < riderCount; car++) {
                actorSprites[car].update();
            }
            return;
        }
        for (int car = 1; car < riderCount; car++) {
            // After the race, cars at or behind the player slow by 102400 per second and cars
            // ahead gain 40960, kept between 65536 and their maximum. Only cars at or ahead of the
            // player are redrawn.
            carSpeeds[car] += (62 * (carPositions[car][1] <= carPositions[0][1] ? -102400 : 40960)) / 1000;
            if (carSpeeds[car] < 65536) {
                carSpeeds[car] = 65536;
            }
            if (carSpeeds[car] > carTopSpeeds[car]) {
                carSpeeds[car] = carTopSpeeds[car];
            }
            clampAngle(car, 107);
            carPositions[car][1] += (carSpeeds[car] * 62) / 1000;
            if (carPositions[car][1] >= carPositions[0][1]) {
                int curve = pieceTurnRadii[currentPieceType()];
                int frame = curve < 0 ? 3 : curve <= 0 ? 2 : 8;
                actorSprites[car].setAction(frame, 1, 0, true);
                actorSprites[car].update();
            }
        }
    }

    /**
     * Starts a sideways dodge. It turns the car one 152 step and moves it by the side step, where
     * a step beyond laneMargin becomes half the margin. It returns the clamped x target offset by
     * offset.
     */
    private final int advanceCar(int car, int move, boolean left, int offset) {
        int target = clampValue(carPositions[car][0] + ((!left ? 1 : -1) * offset));
        carHeadings[car] += ((!left ? 1 : -1) * 152334) / 1000;
        int sideStep = BitmapFont.multiply(move, BitmapFont.sin(carHeadings[car]));
        int lowStep = (-riderWidth) / 2;
        int highStep = riderWidth / 2;
        carPositions[car][0] = carPositions[car][0] + (sideStep < (-riderWidth) ? lowStep : sideStep > riderWidth ? highStep : sideStep);
        return target;
    }

    protected final void updateStats() {
        flushPending();
        tierReached = 0;
        // Tiers are read before the counters change, so tierReached below is set only for a tier
        // that actually moved.
        int titleTier = tierOf(2, titleCount);
        int poleTier = tierOf(1, poleCount);
        int winTier = tierOf(0, winCount);
        if (championshipMode && this.gameMode == 1) {
            sortedOrder(true);
            championshipOver = true;
            // championshipOver stays false until bestTime has been counted up to 17. From then on it
            // holds on every call.
            if (bestTime < 17) {
                championshipOver = false;
                bestTime++;
            }
            if (championshipOver) {
                altScores = new short[18];
                addBonus(3);
                if (indexOfCurrent() == 0) {
                    titleCount++;
                }
                // altRanks must hold at least 18 entries.
                System.arraycopy(altRanks, 0, altScores, 0, 18);
            }
        }
        if (this.gameMode == 1 && carOrder[0] == 0) {
            trackWins[selectedTrack]++;
            winCount++;
        }
        if (this.gameMode == 2 && qualifyingPlace() == 0) {
            trackPoles[selectedTrack]++;
            poleCount++;
        }
        if (this.gameMode == 2) {
            gridSize = selectedTrack;
        }
        // A stored 0 counts as unset, so the first time always lands. After that only a lower
        // bestLap replaces it.
        if (this.gameMode == 1 && (lapRecords[selectedTrack] > bestLap || lapRecords[selectedTrack] == 0)) {
            lapRecords[selectedTrack] = bestLap;
        }
        if (this.gameMode == 2 && (raceRecords[selectedTrack] > bestLap || raceRecords[selectedTrack] == 0)) {
            raceRecords[selectedTrack] = bestLap;
        }
        if (this.gameMode == 1) {
            short place = carOrder[0];
            int score = this.currentScore;
            int threshold;
            int baseBonus;
            int basePenalty;
            if (score < 1000) {
                threshold = 0;
                baseBonus = 0;
                basePenalty = 0;
            } else if (score < 2000) {
                threshold = 1000;
                baseBonus = 20;
                basePenalty = 5;
            } else if (score < 3000) {
                threshold = 2000;
                baseBonus = 15;
                basePenalty = 10;
            } else {
                threshold = 3000;
                baseBonus = 0;
                basePenalty = 0;
            }
            // place is 0-based, so place <= 2 means the top three. For example, with currentScore 1500
            // the top three get 20 + (-2500/1000) = 18 and others get -(5 + 2) = -7. Below 1000
            // the points are 20 or 5; from 3000 up they are 10 or 15.
            int points = place > 2 ? threshold == 0 ? 5 : threshold == 3000 ? 15 : -(basePenalty + ((score - threshold) * 5) / 1000) : threshold == 0 ? 20 : threshold == 3000 ? 10 : baseBonus + ((score - threshold) * -5) / 1000;
            // newLapRecord guarantees at least 10 points.
            int awarded = newLapRecord ? Math.max(10, points) : points;
            if (place == 0) {
                winStreak++;
                if (bestStreak < winStreak) {
                    bestStreak = winStreak;
                }
                // Three or more wins in a row double the points.
                if (winStreak >= 3) {
                    awarded <<= 1;
                }
            } else {
                winStreak = 0;
            }
            if (place <= 2) {
                // offPodiumStreak counts consecutive finishes outside the top three. A top-three finish
                // after three or more of them adds 10.
                if (offPodiumStreak >= 3) {
                    awarded += 10;
                }
                offPodiumStreak = 0;
            } else {
                offPodiumStreak++;
            }
            if (championshipOver) {
                // This adds nine times the points, so 18 becomes 180.
                awarded += (awarded * 18) / 2;
            }
            // Points, losses included, are scaled by place: full for first and for place 7 onward,
            // and 20% for fourth. For example, -7 in fourth gives -140/100 = -1.
            int percent = carOrder[0] == 0 ? 100 :
            carOrder[0] == 1 ? 60 :
            carOrder[0] == 2 ? 30 :
            carOrder[0] == 3 ? 20 :
            carOrder[0] == 4 ? 40 :
            carOrder[0] == 5 ? 60 :
            carOrder[0] == 6 ? 80 : 100;
            deltaPoints = (awarded * percent) / 100;
            int newScore = this.currentScore + deltaPoints;
            if (bestScore < newScore) {
                bestScore = newScore;
            }
            this.currentScore = newScore;
        }
        int newWinTier = tierOf(0, winCount);
        // A win tier change sets tierReached outright. Title and pole tier changes can only raise
        // it.
        if (winTier != newWinTier) {
            tierReached = newWinTier;
        }
        int newTitleTier = tierOf(2, titleCount);
        if (titleTier != newTitleTier && tierReached < newTitleTier) {
            tierReached = newTitleTier;
        }
        int newPoleTier = tierOf(1, poleCount);
        if (poleTier != newPoleTier && tierReached < newPoleTier) {
            tierReached = newPoleTier;
        }
        isReady(1);
        if (this.gameMode == 1) {
            instance.replaceTop(12);
        } else if (this.gameMode == 2) {
            instance.replaceTop(3);
        }
    }

    static {
        GameScreen.previousSpeed = 0;
        GameScreen.zoomPhase = 0;
        GameScreen.previousZoomPhase = 0;
        GameScreen.shortTable = charsToShorts(33, TABLE_DATA);
        curveData = charsToShorts(288, TABLE_DATA);
        pairTable = charsToShorts(160, TABLE_DATA);
        GameScreen.cardIndex = charsToShorts(269, TABLE_DATA);
        GameScreen.autoThrottle = true;
        GameScreen.speedBucketLimits = new int[]{32768, 65536, 102400, 143360, 188416, 237568};
        // Placeholder: the rivals' spread over the grid is set nowhere else.
        GameScreen.slotSpan = 1700;
        GameScreen.carPoints = new int[]{12288, 32768, 45056, 102400, 139264};
        GameScreen.carNumbers = charsToShorts(343, TABLE_DATA);
        GameScreen.boostFuel = 100;
        GameScreen.rivalDodgingRight = false;
        GameScreen.rivalDodgingLeft = false;
        GameScreen.cellCount = 0;
        GameScreen.columnIndex = 0;
        GameScreen.bonusCount = 0;
        GameScreen.frameTable = new short[][]{charsToShorts(364, TABLE_DATA), charsToShorts(388, TABLE_DATA), charsToShorts(376, TABLE_DATA), charsToShorts(370, TABLE_DATA), charsToShorts(382, TABLE_DATA)};
        GameScreen.flags = new boolean[105];
        GameScreen.playerGridSlot = 17;
        GameScreen.budget = -1;
        final String[] array = {"", "", "", "", ""};
    }

    /**
     * Writes record "a" only when slot is at most 4 and activeFlag is set, otherwise returns
     * false. The field order here is the record format, so any reader must read the fields in
     * exactly this order.
     */
    public final boolean saveProgress(int slot) {
        boolean saved = false;
        if (slot <= 4 && this.activeFlag) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                // writeUTF throws if a string encodes to more than 65535 bytes or is null. The
                // catch below then turns that into a false result.
                out.writeUTF(new String(this.flavorText));
                out.writeUTF(new String(this.getDisplayText(false)));
                out.writeInt(this.pendingScore);
                out.writeUTF(this.pendingNote);
                out.writeUTF(this.pendingBoard);
                out.writeInt(this.currentIndex);
                out.writeInt(this.bestTime);
                short[] ranks = this.altRanks;

                // The per-car loops assume altRanks and the other per-car arrays hold at least 18
                // entries; a shorter array throws and nothing is saved.
                for (int i = 0; i < 18; i++) {
                    out.writeShort(ranks[i]);
                }

                out.writeInt(this.currentScore);
                out.writeInt(this.bestScore);
                out.writeInt(this.offPodiumStreak);
                out.writeInt(this.winStreak);
                out.writeInt(this.bestStreak);
                out.writeInt(this.animTicks);
                out.writeInt(this.winCount);
                out.writeInt(this.poleCount);
                out.writeInt(this.titleCount);
                // The entry count is written before the per-car pairs so they can be read back as
                // counted.
                out.writeInt(18);
                out.writeInt(budget);

                for (int i = 0; i < 18; i++) {
                    out.writeInt(this.raceRecords[i]);
                    out.writeInt(this.lapRecords[i]);
                }

                out.writeInt(bonusCount);

                for (int i = 0; i < this.boardTiles.length; i++) {
                    out.writeShort(this.boardTiles[i]);
                }

                out.writeInt(this.gridSize);

                for (int i = 0; i < 18; i++) {
                    // A null startingGrid writes 18 zeros, keeping the record the same length.
                    out.writeInt(this.startingGrid != null ? this.startingGrid[i] : 0);
                }

                for (int i = 0; i < 18; i++) {
                    out.writeShort(this.trackWins[i]);
                    out.writeShort(this.trackPoles[i]);
                }

                out.writeBoolean(this.championshipOver);

                for (int i = 0; i < 18; i++) {
                    for (int j = 0; j < 4; j++) {
                        out.writeInt(this.bossPaths[i][j]);
                    }
                }

                out.writeInt(qualifyingTime);
                out.flush();
                // Returns whatever saveRecord reports; the buffer is only handed over after every
                // field was written.
                saved = this.saveRecord(buffer.toByteArray(), "a");
            } catch (Exception e) {
                // a failed write leaves nothing saved
                saved = false;
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return saved;
    }

    /**
     * Record "b" is written only once loaded is set; the four values must be read back in this
     * order.
     */
    public final boolean saveSettings(int slot) {
        boolean saved = false;
        if (this.loaded) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                out.writeBoolean(this.active);
                out.writeInt(this.languageIndex);
                out.writeBoolean(this.autoPit);
                out.writeBoolean(this.cmdActive);
                out.flush();
                saved = this.saveRecord(buffer.toByteArray(), "b");
            } catch (Exception e) {
                // a failed write leaves nothing saved
                saved = false;
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return saved;
    }

    /**
     * Levels 0 to 17 map to a resource; any other level leaves resourceName null. If reading fails
     * partway, fields set before the failure keep their new values and the rest keep their old
     * ones.
     */
    public final void loadLevel(int level) {
        String resourceName;
        switch (level) {
            case 0:
                resourceName = "?20?";
                break;
            case 1:
                resourceName = "?21?";
                break;
            case 2:
                resourceName = "?22?";
                break;
            case 3:
                resourceName = "?23?";
                break;
            case 4:
                resourceName = "?24?";
                break;
            case 5:
                resourceName = "?25?";
                break;
            case 6:
                resourceName = "?26?";
                break;
            case 7:
                resourceName = "?27?";
                break;
            case 8:
                resourceName = "?28?";
                break;
            case 9:
                resourceName = "?29?";
                break;
            case 10:
                resourceName = "?210?";
                break;
            case 11:
                resourceName = "?211?";
                break;
            case 12:
                resourceName = "?212?";
                break;
            case 13:
                resourceName = "?213?";
                break;
            case 14:
                resourceName = "?214?";
                break;
            case 15:
                resourceName = "?215?";
                break;
            case 16:
                resourceName = "?216?";
                break;
            case 17:
                resourceName = "?217?";
                break;
            default:
                resourceName = null;
        }

        DataInputStream in = null;
        try {
            in = openStream(resourceName);
            this.cursorWidth = in.readShort();
            this.cursorHeight = in.readShort();
            this.arrowCoords = new short[4];
            this.arrowCoords[0] = in.readShort();
            this.arrowCoords[1] = in.readShort();
            this.arrowCoords[2] = in.readShort();
            this.arrowCoords[3] = in.readShort();
            // The stored count is one less than the number of points, and each point takes three
            // slots. For example, a count of 3 gives 12 slots: three points are read and a fourth
            // closes the path.
            int pointValues = 3 * (in.readShort() + 1);
            // readByte is signed, so a count above 127 comes out negative and the array allocation
            // throws, which is caught below.
            byte sectionCount = in.readByte();
            this.bgmIds = new short[sectionCount + 1];
            int sectionSlots = sectionCount + 1;
            this.frameIds = new short[pointValues];
            int point = 0;
            this.keyTimers = new int[sectionSlots];

            for (; point < this.frameIds.length / 3 - 1; point++) {
                // Each point is stored as two bytes followed by a short.
                this.frameIds[point * 3] = in.readByte();
                this.frameIds[point * 3 + 1] = in.readByte();
                this.frameIds[point * 3 + 2] = in.readShort();
            }

            // the last point repeats the first one, closing the path
            this.frameIds[point * 3] = this.frameIds[0];
            this.frameIds[point * 3 + 1] = this.frameIds[1];
            this.frameIds[point * 3 + 2] = this.frameIds[2];

            // running start offsets of each section; keyTimers sums the third value of its points
            this.bgmIds[0] = 0;
            for (int i = 1; i < this.bgmIds.length; i++) {
                this.bgmIds[i] = (short) (in.readByte() + this.bgmIds[i - 1]);
                // For section sizes 2 and 3, bgmIds becomes 0, 2, 5. keyTimers[0] then sums points
                // 0 to 1, keyTimers[1] sums points 2 to 4, and the last slot stays 0.
                for (int j = this.bgmIds[i - 1]; j < this.bgmIds[i]; j++) {
                    this.keyTimers[i - 1] += this.frameIds[j * 3 + 2];
                }
            }
        } catch (Exception e) {
            // level data could not be read
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

  public final void run() {
    resetFlagBlink();
    frameStartMillis = System.currentTimeMillis();
    long lastFpsTime = System.currentTimeMillis();
    int frames = 0;
    while (running) {
      // debug commands queued from the command list
      if (pendingMessageId != -1) {
        // A non-null debugText slot means that readout is shown. "N/A" holds the place until the
        // frame pacing below writes live figures.
        if (pendingMessageId == 0) {
          char[][] debugText = this.debugText;
          char[] text;
          if (this.debugText[0] != null) {
            text = null;
          } else {
            text = "N/A".toCharArray();
          }
          debugText[0] = text;
        } else if (pendingMessageId == 1) {
          char[][] debugText = this.debugText;
          char[] text;
          if (this.debugText[2] == null) {
            text = "N/A".toCharArray();
          } else {
            text = null;
          }
          debugText[1] = text;
          debugText[2] = text;
        } else {
          // Other command values index entries, and the branch is chosen by comparing that string.
          String command = (String) entries.elementAt(pendingMessageId);
          if (command.equals("#3000")) {
            labelChars = null;
            isReady(-1);
          } else if (command.equals("#1983")) {
            // These result shortcuts act only in scene 9.
            if (currentScene == 9) {
              handleKeyAction(0, 0, 0);
            }
          } else if (command.equals("#1989")) {
            if (currentScene == 9) {
              actionCount = 359000;
              handleKeyAction(0, 0, 0);
            }
          } else if (command.equals("#7469")) {
            finished = !finished;
          } else if (command.equals("#6736")) {
            bestTime = 17;
          } else if (command.equals("#8463")) {
            actionCount = 359000;
          } else if (command.equals("#2345")) {
            autoThrottle = !autoThrottle;
          } else if (command.equals("#9668")) {
            cheatEnabled = !cheatEnabled;
          } else if (command.equals("#8740")) {
            animTicks = animFrames[0];
          } else if (command.equals("#8741")) {
            animTicks = animFrames[1];
          } else if (command.equals("#8742")) {
            animTicks = animFrames[2];
          } else if (command.equals("#8743")) {
            animTicks = animFrames[3];
          } else if (command.equals("#8744")) {
            animTicks = animFrames[4];
          } else if (command.equals("#8745")) {
            animTicks = animFrames[5];
          } else if (command.equals("#8746")) {
            animTicks = animFrames[6];
          } else if (command.equals("#8747")) {
            animTicks = animFrames[7];
          } else if (command.equals("#8748")) {
            animTicks = animFrames[8];
          } else if (command.equals("#8749")) {
            animTicks = animFrames[9];
          } else if (command.equals("#8786")) {
            debugEnabled = !debugEnabled;
          } else if (command.equals("#3242")) {
            // cheatStatValue toggles between -1 (off) and 0.
            cheatStatValue = cheatStatValue < 0 ? 0 : -1;
          } else if (command.equals("#2667")) {
            // Outside scene 1 the code comes from messageTextId and wraps after 13. Example: 190 → 5 →
            // 6, and 175 → 13 → 0. In scene 1 it comes from statusTextId and wraps after 8.
            int code;
            if (currentScene != 1) {
              code = messageTextId - 185;
              if (code < 0) {
                code = messageTextId - 172 + 10;
              }
            } else {
              code = statusTextId - 176;
            }
            if (currentScene != 1) {
              if (code >= 8) {
                if (code >= 13) {
                  code = 0;
                } else {
                  code++;
                }
              } else {
                code++;
              }
              messageTextId = selectMessageCode(code);
            } else {
              if (code >= 8) {
                code = 0;
              } else {
                code++;
              }
              statusTextId = selectStatusCode(code);
            }
            scrollLayoutDone = false;
          }
        }
        pendingMessageId = -1;
      }
      // The 23 key states are copied into flagBits under keyLock, before any change, so this frame
      // sees each value exactly as stored. Values 3 and 7 are cleared after this copy, so they
      // reach one snapshot only. Any other nonzero value stays and gets bit 4 set, which marks
      // that a snapshot has already seen it.
      synchronized (keyLock) {
        System.arraycopy(keyStates, 0, flagBits, 0, 23);
        for (int i = 0; i < 23; i++) {
          if (keyStates[i] != 7 && keyStates[i] != 3) {
            if (keyStates[i] != 0) {
              keyStates[i] = (byte) (keyStates[i] | 4);
            }
          } else {
            keyStates[i] = 0;
          }
        }
      }
      // frameTime is the gap between the starts of the two previous frames, so it lags one frame.
      // A pause in the wait below shows up one frame later as one long step. The first frames have
      // a zero timestamp, so they get the nominal 62 ms.
      synchronized (frameLock) {
        long delta = frameEnd - bestTimeMs;
        if (bestTimeMs == 0L || frameEnd == 0L) {
          delta = 62;
        }
        int frameTime = (int) delta;
        // clockMillis adds up every frame time, including the 62 ms defaults.
        clockMillis += frameTime;
        bestTimeMs = frameEnd;
        frameEnd = System.currentTimeMillis();
        try {
          // run queued loading steps for at most 100 ms per frame
          if (loadStepCount > 0) {
            long stepStart = System.currentTimeMillis();
            // The do-while runs at least one step per frame, then keeps going until 100 ms have
            // passed since stepStart. A step that throws skips the cursor advance below, so the
            // same step runs again next frame.
            do {
              int step = loadSteps[loadStepHead];
              switch (step) {
              case 0:
                try {
                  // langs.utf8 holds a short count, then count/2 pairs of name and code; two chars
                  // of each code go to cellLabels at i*2. Example: count 10 gives 5 names and 10
                  // code chars. A short or unreadable file stops the read, and loadTextSet(0)
                  // still runs.
                  DataInputStream stream = openStream("/langs.utf8");
                  try {
                    short count = stream.readShort();
                    columnLabels = new char[count / 2][];
                    cellLabels = new char[count];
                    for (int i = 0; i < columnLabels.length; i++) {
                      columnLabels[i] = stream.readUTF().toCharArray();
                      System.arraycopy(stream.readUTF().toCharArray(), 0, cellLabels, i << 1, 2);
                    }
                  } finally {
                    stream.close();
                  }
                } catch (Exception e) {
                }
                loadTextSet(0);
                break;
              case 1: {
                cmdActive = true;
                subtitleText = ((MIDlet) AppHolder.instance).getAppProperty("UNITYDEMOMODE");
                BitmapFont.sqrtTable = new long[] { 0L, 65536L, 92682L,
                  113512L, 131072L, 146543L, 160530L, 173392L,
                  185364L, 196608L, 207243L, 217358L, 227023L,
                  236293L, 245213L, 253820L, 262144L, 270212L,
                  278046L, 285665L, 293086L, 300324L, 307391L,
                  314300L, 321060L, 327680L, 334169L, 340535L,
                  346784L, 352922L, 358955L, 364889L, 370728L,
                  376476L, 382137L, 387716L, 393216L, 398640L,
                  403991L, 409272L, 414486L, 419635L, 424722L,
                  429748L, 434717L, 439629L, 444487L, 449292L,
                  454047L, 458752L, 463410L, 468021L, 472587L,
                  477109L, 481589L, 486028L, 490427L, 494786L,
                  499107L, 503392L, 507640L, 511853L, 516031L,
                  520176L, 524288L, 528368L, 532417L, 536435L,
                  540424L, 544383L, 548314L, 552216L, 556091L,
                  559940L, 563762L, 567558L, 571330L, 575076L,
                  578798L, 582497L, 586172L, 589824L, 593454L,
                  597061L, 600647L, 604212L, 607756L, 611279L,
                  614782L, 618265L, 621729L, 625174L, 628599L,
                  632006L, 635395L, 638766L, 642119L, 645455L,
                  648773L, 652075L, 655360L, 658629L, 661881L,
                  665118L, 668339L, 671544L, 674734L, 677910L,
                  681070L, 684216L, 687347L, 690465L, 693568L,
                  696657L, 699733L, 702795L, 705844L, 708880L,
                  711903L, 714913L, 717911L, 720896L, 723869L,
                  726829L, 729778L, 732715L, 735640L, 738553L,
                  741455L, 744346L, 747225L, 750094L, 752951L,
                  755798L, 758634L, 761460L, 764275L, 767079L,
                  769874L, 772658L, 775432L, 778197L, 780952L,
                  783697L, 786432L, 789158L, 791875L, 794582L,
                  797280L, 799969L, 802649L, 805320L, 807982L,
                  810636L, 813280L, 815917L, 818544L, 821164L,
                  823775L, 826378L, 828972L, 831559L, 834137L,
                  836708L, 839270L, 841825L, 844372L, 846912L,
                  849444L, 851968L, 854485L, 856994L, 859497L,
                  861991L, 864479L, 866960L, 869433L, 871900L,
                  874359L, 876812L, 879258L, 881697L, 884129L,
                  886555L, 888974L, 891386L, 893792L, 896191L,
                  898584L, 900971L, 903351L, 905726L, 908093L,
                  910455L, 912811L, 915160L, 917504L, 919842L,
                  922173L, 924499L, 926819L, 929133L, 931442L,
                  933744L, 936041L, 938333L, 940619L, 942899L,
                  945174L, 947443L, 949707L, 951965L, 954219L,
                  956466L, 958709L, 960946L, 963179L, 965406L,
                  967627L, 969844L, 972056L, 974263L, 976464L,
                  978661L, 980853L, 983040L, 985222L, 987399L,
                  989572L, 991740L, 993903L, 996061L, 998215L,
                  1000364L, 1002508L, 1004648L, 1006783L, 1008914L,
                  1011040L, 1013162L, 1015279L, 1017392L, 1019501L,
                  1021605L, 1023705L, 1025801L, 1027892L, 1029979L,
                  1032062L, 1034141L, 1036215L, 1038286L, 1040352L,
                  1042414L, 1044472L, 1046526L, 1048576L };

                // Random is made once with seed 0 and then reseeded from the clock on every pass
                // through this step.
                long seed = System.currentTimeMillis();
                if (random == null) {
                  random = new Random(0L);
                }
                random.setSeed(seed);

                this.activeEntity = new BitmapFont(false, false, false);
                layoutRect = new int[10];
                scrollTop = -1;
                scrollSlots = new short[40];
                flavorText = new char[0];
                setActive(false);
                // Each string here must match one of the command branches in run() exactly to have
                // an effect.
                addItem("#3000");
                addItem("#8463");
                addItem("#1983");
                addItem("#1989");
                addItem("#7469");
                addItem("#6736");
                addItem("#2264");
                addItem("#2345");
                addItem("#8740");
                addItem("#8741");
                addItem("#8742");
                addItem("#8743");
                addItem("#8744");
                addItem("#8745");
                addItem("#8746");
                addItem("#8747");
                addItem("#8748");
                addItem("#8749");
                addItem("#9668");
                addItem("#8786");
                addItem("#3242");
                addItem("#2667");

                setNames(-1, "", "");
                activeId = -1;
                setTextIndex(-1);
                abbrevChars = "0123456789".toCharArray();
                // The upper- and lower-case tables share one layout: "_", "0", "1", then letter
                // groups ending in their digit.
                keypadLettersUpper = new char[][] {
                  "_".toCharArray(),
                  "0".toCharArray(),
                  "1".toCharArray(),
                  "ABC2".toCharArray(),
                  "DEF3".toCharArray(),
                  "GHI4".toCharArray(),
                  "JKL5".toCharArray(),
                  "MNO6".toCharArray(),
                  "PQRS7".toCharArray(),
                  "TUV8".toCharArray(),
                  "WXYZ9".toCharArray() };

                keypadLettersLower = new char[][] {
                  "_".toCharArray(),
                  "0".toCharArray(),
                  "1".toCharArray(),
                  "abc2".toCharArray(),
                  "def3".toCharArray(),
                  "ghi4".toCharArray(),
                  "jkl5".toCharArray(),
                  "mno6".toCharArray(),
                  "pqrs7".toCharArray(),
                  "tuv8".toCharArray(),
                  "wxyz9".toCharArray() };

                this.capsLock = true;
                this.nameBuffer = new char[0];
                this.inputBuffer = new char[0];
                inputMaxLength = 10;
                maxLength = 15;
                maxLength = 8;

                // These font ids are the ones step 33 registers, so their files come from that
                // step.
                this.smallWhiteFont = new BitmapFont(72, false);
                this.bigWhiteFont = new BitmapFont(73, false);
                this.digitFont = new BitmapFont(41, false);
                this.interfaceFont = new BitmapFont(40, false);
                this.bigBlueFont = new BitmapFont(9, false);
                this.smallBlueFont = new BitmapFont(10, false);
                this.backgroundStyle = new BitmapFont(42, false);

                backupTable();
                break;
              }
              // Step 2 loads the splash and sets promptSecondsLeft to 10. Step 4 reloads text set 1,
              // clears caches and loads each menu pack only if it is still null.
              case 2:
              case 4:
                if (step != 2) {
                  loadTextSet(1);
                  BitmapFont.clearPacks();
                  BitmapFont.clearImages();
                  loadMenu(true);
                  if (ridersMenuPack == null) {
                    ridersMenuPack = BitmapFont.loadPack("/ridersmenu.uspac",
                      "/ridersmenu1.png,/ridersmenu2.png,/ridersmenu3.png,/ridersmenuflags.png,/fontrider.png");
                  }
                  if (upgradeSprite == null) {
                    upgradeSprite = BitmapFont.loadPack("/garage.uspac", "/garage.png");
                  }
                  if (riderFontPack == null) {
                    riderFontPack = BitmapFont.loadPack("/riderfont.uspac", "/fontrider.png");
                  }
                  break;
                }
                backBuffer = loadImage("/splash.png");
                promptSecondsLeft = 10;
                break;
              case 3: {
                // Entries come in pairs of file and MIME type, and each player sits at pair index
                // i/2. Bytes from readResource are tried first, then a stream from openResource. A
                // sound that fails both ways leaves its slot null, and the error is ignored.
                String[] music = new String[] {
                  "/menu.mid", "audio/midi",
                  "/lose.mid", "audio/midi",
                  "/win.mid", "audio/midi",
                  "/beep_high.mid", "audio/midi",
                  "/beep_low.mid", "audio/midi",
                  "/tune1.mid", "audio/midi",
                  "/tune2.mid", "audio/midi",
                  "/tune3.mid", "audio/midi",
                  "/beep_high.mid", "audio/midi" };

                this.players = new Player[music.length / 2];
                lastSoundIndex = -1;
                lastSoundPriority = 0;
                this.soundLock = new Object();
                for (int i = 0; i < music.length; i += 2) {
                  if (music[i] != "") {
                    boolean hasPlayer = this.players[i / 2] != null;
                    if (!hasPlayer && !createPlayer(readResource(music[i]), music[i + 1], i / 2)) {
                      String file = music[i];
                      String type = music[i + 1];
                      int index = i / 2;
                      try {
                        createPlayer(openResource(file), type, index);
                      } catch (Exception e) {
                      }
                    }
                  }
                }
                break;
              }
              // crcTable is released and a collection requested before loadTextSet(2).
              case 5:
                crcTable = null;
                System.gc();
                loadTextSet(2);
                break;
              case 6: {
                // Mode 1 races 18 riders; other modes use 1. Every per-rider array follows
                // riderCount, while gridOrder always has 18 entries.
                if (gameMode != 1) {
                  riderCount = 1;
                } else {
                  riderCount = 18;
                }
                carModes = new int[riderCount];
                this.carPositions = new int[riderCount][2];
                this.previousPositions = new int[riderCount][2];
                this.carHeadings = new int[riderCount];
                this.carSpeeds = new int[riderCount];
                carAccel = new int[riderCount];
                carTopSpeeds = new int[riderCount];
                carOrder = new short[riderCount];
                rivalGapTargets = new int[riderCount];
                // playerGridSlot's entry moves to slot 0 and the earlier entries shift up one.
                // Example: playerGridSlot 3 gives [b3, b0, b1, b2, b4, …].
                gridOrder = new int[18];
                for (int i = 0; i < 18; i++) {
                  if (i != playerGridSlot) {
                    if (i >= playerGridSlot) {
                      gridOrder[i] = startingGrid[i];
                    } else {
                      gridOrder[i + 1] = startingGrid[i];
                    }
                  } else {
                    gridOrder[0] = startingGrid[playerGridSlot];
                  }
                }
                // Steps 6 to 18 each pass their step number to loadOpponentAssets, spreading that
                // loading over several frames.
                loadOpponentAssets(step);
                break;
              }
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
              case 18:
                loadOpponentAssets(step);
                break;
              // Step 19 clears the object buffer, sets a 450-entry draw list and 15 three-int
              // particle slots, with lastParticle starting at the final slot.
              case 19:
                BitmapFont.objectCount = 0;
                BitmapFont.objectBuffer = null;
                resetView();
                this.cycleLength = 0;
                drawList = new int[450];
                menuIds = new int[3];
                effectFade = -1;
                BitmapFont.particleSlots = new int[15][];
                for (int i = 0; i < BitmapFont.particleSlots.length; i++) {
                  BitmapFont.particleSlots[i] = new int[3];
                }
                BitmapFont.lastParticle = BitmapFont.particleSlots.length - 1;
                initHistory();
                break;
              case 20: {
                // Track ids 0 to 17 pick a file; any other id gives a null name for openStream.
                short track = cardIndex[this.selectedTrack];
                try {
                  String trackFile;
                  if (track == 0) {
                    trackFile = "?30?";
                  } else if (track == 1) {
                    trackFile = "?31?";
                  } else if (track == 2) {
                    trackFile = "?32?";
                  } else if (track == 3) {
                    trackFile = "?33?";
                  } else if (track == 4) {
                    trackFile = "?34?";
                  } else if (track == 5) {
                    trackFile = "?35?";
                  } else if (track == 6) {
                    trackFile = "?36?";
                  } else if (track == 7) {
                    trackFile = "?37?";
                  } else if (track == 8) {
                    trackFile = "?38?";
                  } else if (track == 9) {
                    trackFile = "?39?";
                  } else if (track == 10) {
                    trackFile = "?310?";
                  } else if (track == 11) {
                    trackFile = "?311?";
                  } else if (track == 12) {
                    trackFile = "?312?";
                  } else if (track == 13) {
                    trackFile = "?313?";
                  } else if (track == 14) {
                    trackFile = "?314?";
                  } else if (track == 15) {
                    trackFile = "?315?";
                  } else if (track == 16) {
                    trackFile = "?316?";
                  } else if (track == 17) {
                    trackFile = "?317?";
                  } else {
                    trackFile = null;
                  }
                  DataInputStream stream = openStream(trackFile);
                  try {
                    // The reads must follow the track file's layout exactly: sections, a skipped
                    // block, segments, objects, grid spacing and side, events, bitmap ids, 17
                    // colours, unused fields, barrage angles, then percentages and alpha.
                    int sectionCount = stream.readUnsignedByte();
                    trackPieces = new byte[sectionCount];
                    for (int i = 0; i < sectionCount; i++) {
                      trackPieces[i] = stream.readByte();
                    }
                    auxE = new short[sectionCount + 1];
                    auxF = new short[sectionCount + 1];
                    for (int i = 0; i < sectionCount + 1; i++) {
                      auxE[i] = -1;
                      auxF[i] = -1;
                    }
                    int skipCount = stream.readUnsignedByte();
                    byte[] skipped = new byte[skipCount];
                    for (int i = 0; i < skipCount; i++) {
                      skipped[i] = stream.readByte();
                    }
                    int segmentCount = stream.readUnsignedByte();
                    pieceLengths = new int[segmentCount];
                    pieceTurnRadii = new int[segmentCount];
                    piecePitchRadii = new int[segmentCount];
                    pieceEdgeFlags = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                      stream.readUnsignedByte();
                      pieceEdgeFlags[i] = (byte) stream.readUnsignedByte();
                      short curve = stream.readShort();
                      short slope = stream.readShort();
                      // Lengths, curves and slopes are shifted by 13 into fixed point, and
                      // pieceTurnRadii is half the shifted curve (curve 4 → 16384). On a curved
                      // segment the length is capped by BitmapFont.multiply(|pieceTurnRadii|, 19301).
                      int length = stream.readShort() << 13;
                      pieceLengths[i] = length;
                      pieceTurnRadii[i] = (curve << 13) * 50 / 100;
                      if (curve != 0) {
                        int limit = BitmapFont.multiply(Math.abs(pieceTurnRadii[i]), 19301);
                        if (pieceLengths[i] > limit) {
                          pieceLengths[i] = limit;
                        }
                      }
                      piecePitchRadii[i] = slope << 13;
                    }
                    short objectCount = stream.readShort();
                    int[] objects = new int[objectCount * 7];
                    for (int i = 0; i < objectCount * 7; i += 7) {
                      int type = stream.readUnsignedByte();
                      byte side = stream.readByte();
                      int segment = stream.readUnsignedByte();
                      short position = stream.readShort();
                      // An object on a segment past the last one is moved to position 0 of the
                      // last segment. Events below get the same treatment.
                      if (segment >= segmentCount) {
                        position = 0;
                        segment = segmentCount - 1;
                      }
                      objects[i] = type;
                      objects[i + 1] = side;
                      objects[i + 2] = position;
                      objects[i + 3] = segment;
                    }
                    int baseCount = collectTicks(objects, objectCount, true);
                    // room for 18 grid slots and the start and finish lines
                    int total = baseCount + 20;
                    int[] table = new int[total * 7];
                    System.arraycopy(objects, 0, table, 0, objectCount * 7);
                    System.gc();
                    for (int i = 0; i < total; i++) {
                      // Slot 4 is the link (-1 for none) and slot 5 the record's original index.
                      // Slot 5 moves with its record during the sort, so links can be matched back
                      // afterwards.
                      table[i * 7 + 4] = -1;
                      table[i * 7 + 5] = i;
                    }
                    auxA = new int[total];
                    auxBytes = new byte[total];
                    objectLateral = new int[total];
                    objectLink = new short[total];
                    objectDrawRecord = new short[total];
                    collectTicks(table, objectCount, false);
                    byte rowSpacing = stream.readByte();
                    byte gridSide = stream.readByte();
                    carRanks = new int[36];
                    int lastSection = trackPieces.length - 1;
                    int lastLength = pieceLengths[lastSection];
                    int halfLength = lastLength / 2;
                    // Half the last section's length in whole units, minus 17 rows, places the
                    // front slot just before that half point. Example: halfLength>>12 = 100 and
                    // rowSpacing 3 give gridStart 49, slot 0 at 99 and slot 17 at 48.
                    int gridStart = (halfLength >> 12) - 18 * rowSpacing + rowSpacing;
                    for (int slot = 0; slot < 18; slot++) {
                      int[] gridPos = new int[2];
                      boolean mirrored = gridSide == 1;
                      int row = -1 + (17 - slot) * rowSpacing;
                      int lateral;
                      if (!mirrored) {
                        lateral = 25;
                      } else {
                        lateral = -25;
                      }
                      // Lateral offset cycles by slot: slot%3 == 0 gets ±25 (side set by
                      // gridSide), 1 gets 0, 2 gets the opposite side.
                      if (slot % 3 != 0) {
                        if (slot % 3 != 1) {
                          lateral = -lateral;
                        } else {
                          lateral = 0;
                        }
                      }
                      int base = (baseCount + slot) * 7;
                      gridPos[0] = row;
                      gridPos[1] = lateral;
                      table[base] = 90;
                      table[base + 1] = gridPos[1];
                      table[base + 3] = lastSection;
                      table[base + 2] = gridPos[0] + gridStart;
                      // carRanks holds two ints per slot: the lateral offset scaled by 32768/30
                      // (25 → 27306), then the distance along the lap.
                      carRanks[slot << 1] = 32768 * gridPos[1] / 30;
                      int distance = 0;
                      for (int s = 0; trackPieces[s] != lastSection; s++) {
                        distance += pieceLengths[trackPieces[s]];
                      }
                      carRanks[(slot << 1) + 1] = distance + BitmapFont.mulDiv(table[base + 2] + 1 << 12, lastLength, halfLength);
                    }
                    // The finish line (type 99) sits at baseCount+18 and the start line (type 91)
                    // at baseCount+19. lastSection is always the last index, so both land at
                    // position 0 of section 0.
                    int finishLine = (baseCount + 18) * 7;
                    table[finishLine] = 99;
                    table[finishLine + 1] = 0;
                    if (lastSection + 1 == trackPieces.length) {
                      table[finishLine + 3] = 0;
                    } else {
                      table[finishLine + 3] = lastSection + 1;
                    }
                    int startLine = finishLine + 7;
                    table[finishLine + 2] = 0;
                    table[startLine] = 91;
                    table[startLine + 1] = 0;
                    if (lastSection + 1 != trackPieces.length) {
                      table[startLine + 3] = lastSection + 1;
                    } else {
                      table[startLine + 3] = 0;
                    }
                    table[startLine + 2] = 0;
                    // order objects by section, position and type
                    int[] swap = new int[7];
                    for (int i = 0; i < total; i++) {
                      for (int j = i + 1; j < total; j++) {
                        int first = i * 7;
                        int second = j * 7;
                        if (table[first + 3] > table[second + 3] || table[first + 3]
                          == table[second + 3] && table[first + 2] > table[second + 2]
                          || table[first + 3] == table[second + 3]
                          && table[first + 2] == table[second + 2]
                          && table[first] > table[second]) {
                          System.arraycopy(table, first, swap, 0, 7);
                          System.arraycopy(table, second, table, first, 7);
                          System.arraycopy(swap, 0, table, second, 7);
                        }
                      }
                    }
                    // turn stored ids of linked objects into their new indices
                    for (int i = 0; i < total; i++) {
                      // A link whose id matches no record keeps its old value.
                      int link = table[i * 7 + 4];
                      if (link >= 0) {
                        for (int j = 0; j < total; j++) {
                          if (table[j * 7 + 5] == link) {
                            table[i * 7 + 4] = j;
                            break;
                          }
                        }
                      }
                    }
                    for (int i = 0; i < total; i++) {
                      int base = i * 7;
                      int type = table[base];
                      int side = table[base + 1];
                      int segment = table[base + 3];
                      int position = table[base + 2] << 12;
                      int link = table[base + 4];
                      int length = pieceLengths[segment];
                      // auxA gets the smaller of the mulDiv offset and the segment length.
                      int offset = BitmapFont.mulDiv(position, length, length / 2);
                      if (offset <= length) {
                        length = offset;
                      }
                      int lateral = (side << 15) / 30;
                      // After the sort, auxE holds each segment's first object index and auxF its
                      // last; -1 marks a segment with no objects.
                      if (auxE[segment] == -1) {
                        auxE[segment] = (short) i;
                      }
                      auxF[segment] = (short) i;
                      auxA[i] = length;
                      auxBytes[i] = (byte) type;
                      objectLateral[i] = lateral;
                      objectLink[i] = (short) link;
                      objectDrawRecord[i] = -1;
                    }
                    // Markers are counted first so each recordTable row is allocated at its exact
                    // size, then filled with indices into the sorted table.
                    int[] markerCounts = new int[segmentCount];
                    for (int i = 0; i < total; i++) {
                      if (BitmapFont.isCurveSign(table[i * 7])) {
                        markerCounts[table[i * 7 + 3]]++;
                      }
                    }
                    recordTable = new short[segmentCount][];
                    for (int i = 0; i < segmentCount; i++) {
                      recordTable[i] = new short[markerCounts[i]];
                    }
                    int[] filled = new int[segmentCount];
                    for (int i = 0; i < total; i++) {
                      if (BitmapFont.isCurveSign(table[i * 7])) {
                        int segment = table[i * 7 + 3];
                        short[] markers = recordTable[segment];
                        int next = filled[segment];
                        filled[segment] = next + 1;
                        markers[next] = (short) i;
                      }
                    }
                    short eventCount = stream.readShort();
                    charClasses = new byte[eventCount];
                    charOffsets = new int[eventCount];
                    charCodes = new byte[eventCount];
                    int slots = 0;
                    for (int i = 0; i < eventCount; i++) {
                      int kind = stream.readUnsignedByte();
                      int segment = stream.readUnsignedByte();
                      int position = stream.readUnsignedByte();
                      if (segment >= segmentCount) {
                        position = 0;
                        segment = segmentCount - 1;
                      }
                      // Kind 6 events each add a slot. slotCount is one more than their number, so
                      // bgParams is never empty.
                      if (kind == 6) {
                        slots++;
                      }
                      int length = pieceLengths[segment];
                      int offset = BitmapFont.mulDiv(position << 12, length, length / 2);
                      charClasses[i] = (byte) segment;
                      charOffsets[i] = offset;
                      charCodes[i] = (byte) kind;
                    }
                    splitCount = slots + 1;
                    bgParams = new int[splitCount];
                    // cycleLength is the sum of all section lengths, the full lap. Only step 19
                    // resets it to 0, so step 19 must run before step 20 or the sum builds on an
                    // old lap.
                    for (int i = 0; i < sectionCount; i++) {
                      this.cycleLength += pieceLengths[trackPieces[i]];
                    }
                    bitmapIds = new int[stream.readUnsignedByte()];
                    for (int i = 0; i < bitmapIds.length; i++) {
                      bitmapIds[i] = stream.readInt();
                    }
                    colorTable = new int[17];
                    for (int i = 0; i < colorTable.length; i++) {
                      colorTable[i] = stream.readInt();
                    }
                    stream.readUnsignedByte();
                    stream.readBoolean();
                    int[] skippedValues = new int[stream.readUnsignedByte()];
                    for (int i = 0; i < skippedValues.length; i++) {
                      skippedValues[i] = stream.readInt();
                    }
                    barrageAngles = new int[stream.readUnsignedByte()];
                    for (int i = 0; i < barrageAngles.length; i++) {
                      barrageAngles[i] = stream.readInt();
                    }
                    bonusChance = stream.readUnsignedByte();
                    int bonusPercent = stream.readUnsignedByte();
                    int hitPercent = stream.readUnsignedByte();
                    // Dividing by 100 before multiplying drops the remainder but keeps the product
                    // small. Example: 5000000 at 30% gives 1500000.
                    baseRivalSkill = this.cycleLength / 100 * bonusPercent;
                    maxRivalSkill = this.cycleLength / 100 * hitPercent;
                    bonusAmount = stream.readUnsignedByte();
                  } finally {
                    stream.close();
                  }
                } catch (Exception e) {
                }
                setupSlots(this.selectedTrack, null);
                shiftSlots();
                gridSize = -1;
                bestLap = 0;
                break;
              }
              case 21:
                this.logoScales = BitmapFont.logoSizes(this);
                break;
              // Step 22 reads logoScales from step 21 and then clears it, so 21 must come first
              // and 22 must not repeat without it.
              case 22: {
                int[] sizes = this.logoScales;
                logoSprites = new BitmapFont[4];
                for (int i = 0; i < 4; i++) {
                  if (sizes[i] != 0) {
                    String image;
                    String pack;
                    if (i == 0) {
                      image = "/iplaylogo.png";
                      pack = "/iplaylogo.uspac";
                    } else if (i == 1) {
                      image = "/motogp1.png";
                      pack = "/motogp1.uspac";
                    } else if (i == 3) {
                      pack = "/tribunefarad.uspac";
                      image = "/tribunefarad.png";
                    } else {
                      pack = null;
                      image = null;
                    }
                    if (pack != null) {
                      // Index 2 has no pack and a zero size skips an index, so those logoSprites
                      // stay null.
                      logoSprites[i] = new BitmapFont(pack, image, 4096, sizes[i], sizes[i], 10);
                    }
                  }
                }
                this.logoScales = null;
                break;
              }
              case 23:
                loadLevel(cardIndex[this.selectedTrack]);
                break;
              case 24: {
                String images = null;
                short track = cardIndex[this.selectedTrack];
                String pack;
                if (track == 0) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?10?";
                  images = "/bg01losailsky.png,/bg01losailhorizon.png";
                } else if (track == 1) {
                  bottomBarIndex = 2;
                  images = "/bg02jerezsky.png,/bg02jerezclosehorizon.png,/bg02jerezfarhorizon.png";
                  pack = "?11?";
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                } else if (track == 2) {
                  pack = "?12?";
                  images = "/bg03estorilsky.png,/bg03estorilclosehorizon.png,/bg03estorilfarhorizon.png";
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                } else if (track == 3) {
                  bottomBarIndex = -1;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  images = "/bg02jerezsky.png,/bg04shanghaiorizont.png";
                  pack = "?13?";
                } else if (track == 4) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?14?";
                  images = "/bg03estorilsky.png,/bg05lemansoverlay.png,/bg05lemanshorizon.png";
                } else if (track == 5) {
                  pack = "?15?";
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  images = "/bg03estorilsky.png,/bg06mugellooverlay.png,/bg06mugelloorizont.png";
                  gradientIndex = 1;
                } else if (track == 6) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?16?";
                  images = "/bg03estorilsky.png,/bg07catalunyaoverlay.png,/bg07catalunyaorizont.png";
                } else if (track == 7) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?17?";
                  images = "/bg08doningtonclouth.png,/bg08doningtonhouses.png,/bg08doningtontrees.png";
                } else if (track == 8) {
                  bottomBarIndex = -1;
                  hillLayerFrame = 1;
                  gradientIndex = 0;
                  images = "/bg02jerezsky.png,/bg09assenhorizont.png";
                  pack = "?18?";
                } else if (track == 9) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?19?";
                  images = "/bg03estorilsky.png,/bg10sachsenringoverlay.png,/bg10sachsenringorizont.png";
                } else if (track == 10) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  images = "/bg11lagunasecaclouth.png,/bg11lagunasecatrees.png,/bg11lagunasecahouses.png,/bg11lagunasecasky.png";
                  pack = "?110?";
                } else if (track == 11) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  images = "/bg08doningtonclouth.png,/bg12brnooverlay.png,/bg12brnoorizont.png";
                  pack = "?111?";
                  gradientIndex = 1;
                } else if (track == 12) {
                  pack = "?112?";
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  images = "/bg03estorilsky.png,/bg13misanooverlay.png,/bg13misanoorizont.png";
                } else if (track == 13) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  pack = "?113?";
                  images = "/bg03estorilsky.png,/bg14indianapolisoverlay.png,/bg14indianapolisorizont.png";
                  gradientIndex = 1;
                } else if (track == 14) {
                  images = "/bg03estorilsky.png,/bg15motegioverlay.png,/bg15motegiorizont.png";
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?114?";
                } else if (track == 15) {
                  images = "/bg03estorilsky.png,/bg16phillipislandoverlay.png,/bg16phillipislandorisont.png";
                  pack = "?115?";
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                } else if (track == 16) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  images = "/bg03estorilsky.png,/bg17sepangoverlay.png,/bg17sepangorizont.png";
                  pack = "?116?";
                } else if (track == 17) {
                  bottomBarIndex = 2;
                  hillLayerFrame = 0;
                  gradientIndex = 1;
                  pack = "?117?";
                  images = "/bg03estorilsky.png,/bg18valenciatribune.png,/bg18valenciaorizont.png";
                } else {
                  pack = null;
                }
                // horizonHeight is the bottom edge of the measured frame (y plus height). It uses
                // bottomBarIndex, or frameCount when bottomBarIndex is -1.
                backgroundSprite = BitmapFont.loadPack(pack, images);
                if (bottomBarIndex < 0) {
                  if (hillLayerFrame >= 0) {
                    backgroundSprite.frameBounds(hillLayerFrame, frameRect);
                    roadMargin = frameRect[1] + frameRect[3];
                  }
                } else {
                  backgroundSprite.frameBounds(bottomBarIndex, frameRect);
                  roadMargin = frameRect[1] + frameRect[3];
                }
                BitmapFont.objectBuffer = new int[BitmapFont.objectCount];
                break;
              }
              case 25: {
                short track = cardIndex[this.selectedTrack];
                // sliceCount depends on trackLength, and only step 26 sets trackLength (to the
                // smaller screen side). Step 26 must come before step 25 in loadSteps.
                int sliceCount = trackLength - projectCenter(0, 286720) + 1;
                roadSlices = new BitmapFont[sliceCount];
                trackSprites = new BitmapFont[sliceCount / 2 + 1];
                String asphalt = null;
                if (track >= 0 && track <= 17) {
                  asphalt = "/track00asphalt.png";
                }
                byte[] blend = readResource("/blendtrack.png");
                Object palette = decodePalette(blend, 2105376, 4096);
                byte[] asphaltData = readResource(asphalt);
                for (int i = 0; i < sliceCount; i++) {
                  // Each slice gets its own copy of the asphalt bytes, so no two BitmapFont
                  // objects share one array.
                  byte[] copy = new byte[asphaltData.length];
                  System.arraycopy(asphaltData, 0, copy, 0, asphaltData.length);
                  int depth = inverseProject(trackLength - i, 0);
                  int scale = safeScale(16384, depth) * 32768 / 16384;
                  int shade = computeScale(depth);
                  roadSlices[i] = new BitmapFont(copy, scale, 4096, colorTable[16], shade, false);
                  // Only the first of each pair of slices builds a blend sprite, which fills
                  // trackSprites[i/2].
                  if (blend != null && trackSprites[i / 2] == null) {
                    // scale the blend image, found through its IHDR and IDAT chunks
                    int header = findChunk(blend, 8, 1229472850) + 4 + 4;
                    int width = readInt(blend, header);
                    // Only the low 20 bits of the height are kept, sign-extended.
                    int rows = readInt(blend, header + 4) << 12 >> 12;
                    int scaledWidth = width * scale >> 12;
                    BitmapFont sprite;
                    if (scaledWidth > 0 && rows > 0) {
                      int data = findChunk(blend, 8, 1229209940) + 4 + 4 + 7;
                      int[] pixels = new int[scaledWidth * rows];
                      int stepX = BitmapFont.divide(4096, scale);
                      // stepY is one source row per output row, so only the width is scaled.
                      // Example: scale 2048 gives stepX 8192, every second source pixel.
                      int stepY = BitmapFont.divide(4096, 4096);
                      int pixel = 0;
                      for (int y = 0; y < rows; y++) {
                        for (int x = 0; x < scaledWidth; x++) {
                          // Each scanline is width+1 bytes with a leading filter byte, hence the
                          // stride and the +1. Palette indices wrap modulo the palette length.
                          pixels[pixel] = ((int[]) palette)[(blend[data + ((y * stepY
                            >> 12) * (width + 1) + (x * stepX >> 12) + 1)]
                            & 0xff) % ((int[]) palette).length];
                          pixel++;
                        }
                      }
                      sprite = new BitmapFont(pixels, scaledWidth, rows, true);
                    } else {
                      sprite = null;
                    }
                    trackSprites[i / 2] = sprite;
                  }
                  // fpsShown comes from slice 0 only: image width divided by scale, then by
                  // trackLength, in fixed point.
                  if (i == 0) {
                    fpsShown = roadSlices[0].image.getWidth() << 12;
                    fpsShown = BitmapFont.divide(fpsShown, scale);
                    fpsShown = BitmapFont.divide(fpsShown, trackLength << 12);
                  }
                }
                bandA = new short[trackLength];
                bandB = new short[trackLength];
                carPenaltyFlags = new byte[trackLength];
                bandC = new short[trackLength];
                bandIndex = new byte[trackLength];
                barLevels = new short[trackLength];
                carStatus = new byte[trackLength];
                brightness = new int[trackLength];
                break;
              }
              case 26: {
                trackLength = Math.min(this.screenWidth, this.screenHeight);
                this.tableSprite = null;
                overlaySprite = BitmapFont.loadPack("?92?", "?93?");
                hudSprite = BitmapFont.loadPack("?94?", "?95?,?96?");
                // maxRow is the screen height less the bar frame's height, bounds[3].
                int barHeight = hudSprite.frameBounds(0, this.frameRect)[3];
                maxRow = this.screenHeight - barHeight;
                this.hudY = maxRow;
                break;
              }
              case 27:
                this.cursorSprite = BitmapFont.loadPack("?99?", "?910?");
                break;
              case 28:
                this.cursorIcon = BitmapFont.loadPack("?911?", "?912?");
                break;
              // This sets currentScore, bestScore, trackWins and trackPoles to fresh defaults. If it
              // runs after step 30, it overwrites the values loaded from record "a".
              case 34:
                resetState();
                animFrames = new short[] {
                  300, 800, 1600, 2400, 3300,
                  4200, 5400, 6600, 8200, 10000 };

                spriteSheets = new short[][] {
                  { 0, 20, 10 }, { 15, 0, 10 }, { 20, 0, 10 }, { 0, 15, 20 },
                  { 0, 20, 0 }, { 15, 0, 15 }, { 20, 0, 5 }, { 0, 30, 0 },
                  { 20, 15, 5 }, { 10, 0, 25 } };

                currentScore = 1000;
                bestScore = 1000;
                depths = new int[18];
                trackWins = new int[18];
                trackPoles = new int[18];
                break;
              case 30: {
                // Record "a" is read in a fixed order. A failed read stops there, and later fields
                // keep their earlier values.
                byte[] record = loadRecord("a");
                if (record != null) {
                  DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                  try {
                    try {
                      flavorText = in.readUTF().toCharArray();
                      labelChars = in.readUTF().toCharArray();
                      setNames(in.readInt(), in.readUTF(), in.readUTF());
                      currentIndex = in.readInt();
                      bestTime = in.readInt();
                      short[] ranks = new short[18];
                      for (int i = 0; i < 18; i++) {
                        ranks[i] = in.readShort();
                      }
                      this.altRanks = ranks;
                      currentScore = in.readInt();
                      bestScore = in.readInt();
                      offPodiumStreak = in.readInt();
                      winStreak = in.readInt();
                      bestStreak = in.readInt();
                      animTicks = in.readInt();
                      winCount = in.readInt();
                      poleCount = in.readInt();
                      titleCount = in.readInt();
                      in.readInt();
                      budget = in.readInt();
                      int[] times = new int[18];
                      int[] costs = new int[18];
                      for (int i = 0; i < 18; i++) {
                        times[i] = in.readInt();
                        if (times[i] == 0) {
                          // A missing time defaults to the hull value times 10 plus 15%. Example:
                          // 600 gives 6900.
                          times[i] = trackStat(cardIndex[i], 2) * 10 * 115 / 100;
                        }
                        costs[i] = in.readInt();
                      }
                      raceRecords = times;
                      lapRecords = costs;
                      backupTable();
                      bonusCount = in.readInt();
                      for (int i = 0; i < boardTiles.length; i++) {
                        boardTiles[i] = in.readShort();
                      }
                      gridSize = in.readInt();
                      int[] slots = new int[18];
                      for (int i = 0; i < 18; i++) {
                        slots[i] = in.readInt();
                      }
                      setupSlots(gridSize, slots);
                      trackWins = new int[18];
                      trackPoles = new int[18];
                      for (int i = 0; i < 18; i++) {
                        trackWins[i] = in.readShort();
                        trackPoles[i] = in.readShort();
                      }
                      championshipOver = in.readBoolean();
                      bossPaths = new int[18][];
                      for (int i = 0; i < 18; i++) {
                        bossPaths[i] = new int[4];
                        for (int j = 0; j < 4; j++) {
                          bossPaths[i][j] = in.readInt();
                        }
                      }
                      qualifyingTime = in.readInt();
                    } finally {
                      in.close();
                    }
                  } catch (Exception e) {
                  }
                }
                this.activeFlag = true;
                for (int i = 0; i < 18; i++) {
                  if (lapRecords[i] == 0) {
                    lapRecords[i] = 10 * trackStat(cardIndex[i], 2);
                  }
                }
                // Without saved weapons, column 0 gets 10 times the hull value. Columns 1 to 3 get
                // entries 3 to 5 of the card's six pairTable skills, times 10 plus 15%: 80 gives 920.
                if (bossPaths == null) {
                  bossPaths = new int[18][];
                  for (int i = 0; i < 18; i++) {
                    bossPaths[i] = new int[4];
                    bossPaths[i][0] = 10 * trackStat(cardIndex[i], 2);
                    for (int j = 1; j < 4; j++) {
                      int skill = cardIndex[i] * 6 + 3 + j - 1;
                      bossPaths[i][j] = 10 * (1 * pairTable[skill]) * 115 / 100;
                    }
                  }
                }
                break;
              }
              case 31: {
                // Record "b" holds four settings. A failed read keeps the current ones, and loaded
                // is set either way.
                byte[] record = loadRecord("b");
                if (record != null) {
                  DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                  try {
                    try {
                      setActive(in.readBoolean());
                      setTextIndex(in.readInt());
                      autoPit = in.readBoolean();
                      cmdActive = in.readBoolean();
                    } finally {
                      in.close();
                    }
                  } catch (Exception e) {
                  }
                }
                this.loaded = true;
                break;
              }
              case 32:
                this.titleChars = getString(52);
                this.backLabel = getString(56);
                this.descChars = getString(52);
                this.focusLabelA = getString(52);
                this.errorChars = getString(53);
                this.labelSide = getString(53);
                this.altLabel = getString(57);
                this.deleteLabel = getString(54);
                this.labelNext = getString(61);
                this.labelRetry = getString(53);
                this.upArrowChars = getString(59);
                this.downArrowChars = getString(60);
                break;
              case 33:
                // Fonts 72, 73, 40, 42, 41, 9 and 10 are registered here for the fonts built in
                // step 1.
                BitmapFont.registerFont(new int[] { 72 }, "/fontsmallwhite_enfritdees.font", "/fontsmallwhite_enfritdees.png");
                BitmapFont.registerFont(new int[] { 73 }, "/fontbigwhite_enfritdees.font", "/fontbigwhite_enfritdees.png");
                BitmapFont.registerFont(new int[] { 40 }, "/fontinterface_enfritdees.font", "/fontinterface_enfritdees.png");
                BitmapFont.registerFont(new int[] { 42 }, "/fontinterface1_enfritdees.font", "/fontinterface1_enfritdees.png");
                BitmapFont.registerFont(new int[] { 41 }, "?00?", "?01?");
                BitmapFont.registerFont(new int[] { 9 }, "/fontbigblue_enfritdees.font", "/fontbigblue_enfritdees.png");
                BitmapFont.registerFont(new int[] { 10 }, "/fontsmallblue_enfritdees.font", "/fontsmallblue_enfritdees.png");
                this.debugFont = new BitmapFont(72, false);
                break;
              case 35:
                break;
              case 36:
                this.tableSprite = BitmapFont.loadPack("?97?", "?98?");
                break;
              default:
                // Step 29 is handled in the default branch; other unlisted steps do nothing.
                if (step == 29) {
                  this.onlineClient = new BitmapFont(false);
                  this.operatorCode = ((MIDlet) AppHolder.instance).getAppProperty("OPERATORCOMMUNITY");
                  operatorReady = true;
                }
                break;
              }
              // The cursor wraps modulo the list length, so a list shorter than loadStepCount replays
              // its steps from the start.
              loadStepHead = (loadStepHead + 1) % loadSteps.length;
              // loadStepCount counts the loading steps still to run, and loadSteps lists them in
              // order, read from loadStepHead. When the count reaches zero the list is dropped and
              // the loop stops, even if time is left in this frame's 100 ms budget.
              if (--this.loadStepCount <= 0) {
                this.loadStepCount = 0;
                loadSteps = null;
                break;
              }
            } while (System.currentTimeMillis() - stepStart < 100);
          } else {
            this.choiceCount = 0;
          }

          int screen = topStack();
          switch (screen) {
          case 0:
            this.logoImage = loadImage("/tom.png");
            replaceTop(1);
            break;
          case 1:
            // blinkTimer adds a fixed 62 per frame, not frameTime. 3000 is reached after 49 frames
            // (3038).
            this.blinkTimer += 62;
            if (this.blinkTimer >= 3000) {
              this.blinkTimer = 0;
              this.logoImage = loadImage("?02?");
              BitmapFont.clearPacks();
              BitmapFont.clearImages();
              this.dialogSprite = BitmapFont.loadPack("/loadingbar.uspac", "/loadingbar.png");
              replaceTop(2);
            }
            break;
          case 2:
          case 3:
          case 8:
            // loadingProgress() returning -4096 lets these screens move on to 4. In mode 2,
            // screens 2 and 3 also open screen 20.
            if (loadingProgress() == -4096) {
              this.logoImage = null;
              replaceTop(4);
              if (gameMode == 2 && screen != 8) {
                setScreen(20);
              }
            }
            break;
          case 4:
          case 10: {
            updateFrame(frameTime);
            int screenId = this.screenId;
            if (screenId == 5) {
              int item = this.activeEntity.selectedTag();
              if (item == 1) {
                if (hasActiveKey(131088) || hasActiveKey(262208)) {
                  setActive(!active);
                  saveSettings(-1);
                  if (active) {
                    advanceFrame();
                  }
                  // The selection is read before setScreen and restored after it, so the cursor
                  // stays on the toggled item.
                  int selection = this.activeEntity.getState()[2];
                  setScreen(5);
                  this.activeEntity.setSelectedIndex(selection);
                }
                titleText = null;
              } else if (item == 4) {
                if (hasActiveKey(131088) || hasActiveKey(262208)) {
                  autoPit = !autoPit;
                  saveSettings(-1);
                  int selection = this.activeEntity.getState()[2];
                  setScreen(5);
                  this.activeEntity.setSelectedIndex(selection);
                }
                titleText = null;
              }
            } else if (screenId == 17 || screenId == 19 || screenId == 22 || screenId == 23) {
              if (leftArrowFlash == -21555) {
                leftArrowFlash = 0;
              }
              leftArrowFlash--;
              rightArrowFlash--;
              if (screenId == 17) {
                int rider = this.selectedRider;
                if (hasActiveKey(131088)) {
                  // Values wrap within 0 to 17. leftArrowFlash/rightArrowFlash become 3/0 for the
                  // decrement key and 0/3 for the increment key.
                  if (--rider < 0) {
                    rider = 17;
                  }
                  this.selectedRider = rider;
                  if (championshipMode) {
                    currentIndex = rider;
                  }
                  setScreen(17);
                  leftArrowFlash = 3;
                  rightArrowFlash = 0;
                } else if (hasActiveKey(262208)) {
                  if (++rider == 18) {
                    rider = 0;
                  }
                  this.selectedRider = rider;
                  if (championshipMode) {
                    currentIndex = rider;
                  }
                  setScreen(17);
                  leftArrowFlash = 0;
                  rightArrowFlash = 3;
                }
              } else if (screenId == 19 || screenId == 20) {
                int track = this.selectedTrack;
                if (hasActiveKey(131088)) {
                  if (--track < 0) {
                    track = 17;
                  }
                  this.selectedTrack = track;
                  setScreen(screenId);
                  loadLevel(cardIndex[track]);
                  leftArrowFlash = 3;
                  rightArrowFlash = 0;
                } else if (hasActiveKey(262208)) {
                  if (++track >= 18) {
                    track = 0;
                  }
                  this.selectedTrack = track;
                  setScreen(screenId);
                  loadLevel(cardIndex[track]);
                  leftArrowFlash = 0;
                  rightArrowFlash = 3;
                }
              } else if (screenId == 22) {
                int bikeClass = this.statPage;
                if (hasActiveKey(131088)) {
                  if (--bikeClass < 0) {
                    bikeClass = 2;
                  }
                  this.statPage = bikeClass;
                  setScreen(screenId);
                  leftArrowFlash = 3;
                  rightArrowFlash = 0;
                } else if (hasActiveKey(262208)) {
                  if (++bikeClass > 2) {
                    bikeClass = 0;
                  }
                  this.statPage = bikeClass;
                  setScreen(screenId);
                  leftArrowFlash = 0;
                  rightArrowFlash = 3;
                }
                // While cheatStatValue is 0 or more it follows the menu selection, rebuilding the
                // screen on each change.
                if (cheatStatValue >= 0 && cheatStatValue != this.activeEntity.getState()[2]) {
                  cheatStatValue = this.activeEntity.getState()[2];
                  setScreen(screenId);
                }
              } else if (screenId == 23) {
                int page = this.rankPage;
                if (hasActiveKey(131088)) {
                  if (--page < 0) {
                    page = 9;
                  }
                  this.rankPage = page;
                  setScreen(23);
                  leftArrowFlash = 3;
                  rightArrowFlash = 0;
                } else if (hasActiveKey(262208)) {
                  if (++page == 10) {
                    page = 0;
                  }
                  this.rankPage = page;
                  setScreen(23);
                  leftArrowFlash = 0;
                  rightArrowFlash = 3;
                }
                dialogIndex--;
                cameraX--;
              }
            }
            break;
          }
          case 5:
            updateFrame(frameTime);
            if (this.screenId == 25) {
              int item = this.activeEntity.selectedTag();
              if (item == 6 && (hasActiveKey(131088) || hasActiveKey(262208))) {
                setActive(!active);
                saveSettings(-1);
                if (active) {
                  advanceFrame();
                }
                int selection = this.activeEntity.getState()[2];
                setScreen(25);
                this.activeEntity.setSelectedIndex(selection);
                titleText = null;
              } else if (item == 7 && (hasActiveKey(131088) || hasActiveKey(262208))) {
                cmdActive = !cmdActive;
                saveSettings(-1);
                int selection = this.activeEntity.getState()[2];
                setScreen(25);
                this.activeEntity.setSelectedIndex(selection);
                titleText = null;
              }
            }
            break;
          case 6: {
            int phase = this.currentScene;
            switch (phase) {
            case 1:
            case 11:
              clearBuffer();
              blinkTimer += 62;
              if (blinkTimer >= 600) {
                blinkTimer = 0;
                loadingDone = !loadingDone;
              }
              if (hasActiveKey(16416)) {
                if (phase == 1) {
                  setState(2);
                } else {
                  updateStats();
                }
              }
              break;
            case 2:
              if (isFlagged(21)) {
                returnToMenu();
              }
              // The camera drops 2285 per frame down to 16384. Phase 5 starts only when the
              // countdown has expired and the camera is at that floor; otherwise the countdown is
              // held at 0.
              cameraBase -= 2285;
              startDelay -= frameTime;
              if (cameraBase <= 16384) {
                cameraBase = 16384;
              }
              if (startDelay <= 0) {
                if (cameraBase <= 16384) {
                  setState(5);
                  startDelay = -1;
                } else {
                  startDelay = 0;
                }
              }
              updateRace(actionCount);
              stepSimulation(frameTime);
              if (championshipMode) {
                standingAtStart = indexOfCurrent();
              }
              break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              if (isFlagged(21)) {
                returnToMenu();
              }
              // When phaseTimer runs out, each of phases 3 to 8 moves on to the next one.
              countdownDelay -= frameTime;
              if (countdownDelay <= 0) {
                setState(phase + 1);
              }
              updateRace(actionCount);
              updateRivals();
              stepSimulation(frameTime);
              break;
            case 9: {
              if (isFlagged(21)) {
                returnToMenu();
              }
              // Back in section 0 after a lap, lastLapFlag becomes -2, so the split check below
              // fires once for the new lap in this same frame. errorTimer is re-armed the same way
              // for the hint.
              if (this.pieceIndex == 0 && bannerPieceIndex > 0) {
                bannerPieceIndex = -2;
                bannerTimer = 0;
              }
              if (this.pieceIndex == 0 && targetIndex > 0) {
                targetIndex = -2;
                targetTimer = 0;
              }
              actionCount += frameTime;
              elapsedMs -= frameTime;
              finishPosition -= frameTime;
              // In mode 2 the race ends when elapsedMs reaches 0.
              if (gameMode == 2 && elapsedMs <= 0) {
                elapsedMs = 0;
                raceOver = true;
              }
              countdownDelay -= frameTime;
              // countdownStep -1 means the replay has started, so restartCheckpoint runs once.
              if (countdownStep != -1 && countdownDelay <= 0) {
                countdownStep = -1;
                restartCheckpoint();
              }
              updateRace(actionCount);
              updateRivals();
              int bikeWidth = this.riderWidth;
              int bikeLength = this.riderLength;
              int[][] positions = this.carPositions;
              int[][] previous = this.previousPositions;
              int[] speeds = this.carSpeeds;
              int[] steer = this.carHeadings;
              int[] extent = BitmapFont.vec(bikeWidth, bikeLength);
              dirtyScreen = false;
              // swept collision of the player against every other rider
              for (int rider = 1; rider < riderCount; rider++) {
                int[] myPos = positions[0];
                int[] myPrev = previous[0];
                int[] otherPos = positions[rider];
                int[] otherPrev = previous[rider];
                int[] myMove = new int[2];
                BitmapFont.sub(myPos, myPrev, myMove);
                int[] otherMove = new int[2];
                BitmapFont.sub(otherPos, otherPrev, otherMove);
                int[] relMove = new int[2];
                BitmapFont.sub(otherMove, myMove, relMove);
                int[] enter = BitmapFont.vec(0, 0);
                int[] leave = BitmapFont.vec(4096, 4096);
                int hitTime;
                // Riders already overlapping at the previous positions get no swept hit (hitTime
                // -1). Only contacts that start during this step are resolved.
                if (!BitmapFont.overlaps(myPrev[0], myPrev[1], extent[0], extent[1], otherPrev[0], otherPrev[1], extent[0], extent[1])) {
                  // Entry and exit times per axis are fractions of this step, where 4096 is the
                  // whole move from previous to current position. Integer.MAX_VALUE means the
                  // boxes never meet on that axis. A still axis that already overlaps keeps an
                  // entry time of 0.
                  for (int axis = 0; axis < 2; axis++) {
                    int minA = myPrev[axis];
                    int maxA = minA + extent[axis];
                    int minB = otherPrev[axis];
                    int maxB = minB + extent[axis];
                    int velocity = relMove[axis];
                    if (velocity != 0) {
                      if (minB < maxA) {
                        if (maxB <= minA) {
                          if (velocity > 0) {
                            enter[axis] = BitmapFont.divide(minA - maxB, velocity);
                          } else {
                            enter[axis] = Integer.MAX_VALUE;
                          }
                        }
                      } else if (velocity < 0) {
                        enter[axis] = BitmapFont.divide(maxA - minB, velocity);
                      } else {
                        enter[axis] = Integer.MAX_VALUE;
                      }
                      if (maxB > minA && velocity < 0) {
                        leave[axis] = BitmapFont.divide(minA - maxB, velocity);
                      } else if (minB < maxA && velocity > 0) {
                        leave[axis] = BitmapFont.divide(maxA - minB, velocity);
                      }
                    } else {
                      boolean overlapping = minB < maxA && maxB > minA;
                      if (!overlapping) {
                        enter[axis] = Integer.MAX_VALUE;
                      }
                    }
                  }
                  // The boxes touch when the later entry is no later than the earlier exit and
                  // within the step. hitTime 0 is then dropped by the check below.
                  hitTime = Math.max(enter[0], enter[1]);
                  if (hitTime > Math.min(leave[0], leave[1]) || hitTime > 4096) {
                    hitTime = -1;
                  }
                } else {
                  hitTime = -1;
                }
                if (hitTime > 0 && hitTime <= 4096) {
                  int[] myStep = new int[2];
                  BitmapFont.sub(positions[0], previous[0], myStep);
                  int[] otherStep = new int[2];
                  BitmapFont.sub(positions[rider], previous[rider], otherStep);
                  int[] myHit = new int[2];
                  int[] otherHit = new int[2];
                  // hitTime steps back one unit at a time until the interpolated boxes no longer
                  // overlap. Both riders are then placed just short of contact, or at their
                  // previous positions if hitTime reaches 0.
                  while (true) {
                    BitmapFont.scale(myStep, hitTime, myHit);
                    BitmapFont.add(previous[0], myHit, myHit);
                    BitmapFont.scale(otherStep, hitTime, otherHit);
                    BitmapFont.add(previous[rider], otherHit, otherHit);
                    if (!BitmapFont.overlaps(myHit[0], myHit[1], bikeWidth, bikeLength, otherHit[0], otherHit[1], bikeWidth, bikeLength)
                      || hitTime <= 0) {
                      break;
                    }
                    hitTime--;
                  }
                  BitmapFont.copy(myHit, positions[0]);
                  BitmapFont.copy(otherHit, positions[rider]);
                  forwardSpeed = positions[0][1] - previous[0][1];
                  int dx = positions[0][0] - positions[rider][0];
                  int steering = computeSteer(forwardSpeed);
                  // A lateral gap under one bike width counts as a rear contact: the faster rider
                  // drops to 16384 below the slower one, and the slower one gains 16384. Example:
                  // player 200000, rider 150000 gives player 133616, rider 166384.
                  if (-bikeWidth < dx && dx < bikeWidth) {
                    dirtyScreen = true;
                    if (speeds[rider] < speeds[0]) {
                      speeds[0] = speeds[rider] - 16384;
                      speeds[rider] += 16384;
                    } else {
                      speeds[rider] = speeds[0] - 16384;
                      speeds[0] += 16384;
                    }
                    // With no steering input the rider is shoved away from the player's side by
                    // 3276 and its steer changed by 428. Otherwise the direction follows the sign
                    // of the rider's current steer.
                    if (steering == 0) {
                      if (positions[0][0] < positions[rider][0]) {
                        steer[rider] += 428;
                        positions[rider][0] += 3276;
                      } else {
                        steer[rider] -= 428;
                        positions[rider][0] -= 3276;
                      }
                    } else if (steer[rider] <= 0) {
                      steer[rider] += 428;
                      positions[rider][0] += 3276;
                    } else {
                      steer[rider] -= 428;
                      positions[rider][0] -= 3276;
                    }
                    if (20480 >> 12 != 0) {
                      // A bump speed within ±1024 of zero is raised to 20480. The continue then
                      // moves on to the next rider.
                      if (-1024 < horizonBounce && horizonBounce < 1024) {
                        horizonBounce = 20480;
                      }
                      continue;
                    }
                    horizonBounce = 0;
                  } else {
                    // Side contact: steer magnitudes are clamped (rider at least 1066, player 457
                    // to 761), then signed so the two turn away from each other.
                    steer[rider] = Math.abs(steer[rider]);
                    steer[0] = Math.abs(steer[0]);
                    if (steer[rider] < 1066) {
                      steer[rider] = 1066;
                    }
                    if (steer[0] < 457) {
                      steer[0] = 457;
                    }
                    if (steer[0] > 761) {
                      steer[0] = 761;
                    }
                    if (positions[0][0] >= positions[rider][0]) {
                      steer[rider] = -steer[rider];
                    } else {
                      steer[0] = -steer[0];
                    }
                    clampAngle(0, 0);
                    clampAngle(rider, 0);
                    // The remaining part of a nominal 62 ms frame after impact sets the push.
                    // Example: hitTime 2048 and speed 200000 give impulse 126976 and push
                    // 200000*126976/4096000 = 6200.
                    int impulse = 62 * (4096 - hitTime);
                    int push = BitmapFont.mulDiv(speeds[0], impulse, 4096000);
                    forwardSpeed = push + forwardSpeed;
                    positions[0][1] += push;
                    int otherPush = BitmapFont.mulDiv(speeds[rider], impulse, 4096000);
                    positions[rider][1] += otherPush;
                    int otherAdvance = positions[rider][1] - previous[rider][1];
                    positions[0][0] += BitmapFont.multiply(otherAdvance, BitmapFont.sin(steer[0]));
                    // Without steering input the rider loses 3809 speed, floored at 0, and skips
                    // setUnitState. Only while steering does it get unit state 4.
                    if (steering == 0) {
                      speeds[rider] -= 3809;
                      if (speeds[rider] < 0) {
                        speeds[rider] = 0;
                      }
                      continue;
                    }
                    setUnitState(4, rider);
                  }
                }
              }
              // carOrder[c] is car c's rank, where 0 leads and riderCount-1 is last. Each pair
              // whose ranks disagree with their y order swaps ranks.
              short leader = carOrder[0];
              for (int i = 0; i < riderCount; i++) {
                for (int j = i + 1; j < riderCount; j++) {
                  if (this.carPositions[i][1] < this.carPositions[j][1] && carOrder[i] < carOrder[j]
                    || this.carPositions[i][1] > this.carPositions[j][1] && carOrder[i] > carOrder[j]) {
                    short swap = carOrder[i];
                    carOrder[i] = carOrder[j];
                    carOrder[j] = swap;
                  }
                }
              }
              // A change of the player's rank raises flags 4 and 8. Below 100 boost fuel it also
              // restarts boostElapsed and boostActiveCount.
              if (leader != carOrder[0]) {
                addFlag(4);
                addFlag(8);
                if (boostFuel < 100) {
                  boostElapsed = 0;
                  boostActive = 1;
                }
              }
              stepSimulation(frameTime);
              if (carOrder[0] == riderCount - 1 && finishedLaps == maxLaps - 1) {
                updateBlocks(0, findNeighbor(carOrder[0] - 1, false));
              }
              // A negative cooldown above Integer.MIN_VALUE forces the race to finish and resets
              // cooldown to 0; Integer.MIN_VALUE disarms it. A positive cooldown counts down by
              // frameTime, and once it passes zero the next frame forces the finish.
              if (cooldown < 0) {
                if (cooldown > Integer.MIN_VALUE) {
                  finishedLaps = maxLaps;
                  cooldown = 0;
                }
              } else {
                cooldown -= frameTime;
              }
              // The race ends when the lap count reaches maxLaps. The winner gets cursorPos 2 and
              // cameraSmoothing 4, anyone else cursorPos 3.
              if (maxLaps > 0 && finishedLaps == maxLaps) {
                if (carOrder[0] != 0) {
                  cursorPos = 3;
                } else {
                  cameraSmoothing = 4;
                  cursorPos = 2;
                }
                setState(10);
                setPhase(6);
              }
              dialogTimer -= frameTime;
              if (dialogTimer <= 0) {
                dialogLines = null;
              }
              pieceDistanceLeft = currentPieceLength() - pieceProgress;
              // The split is shown once per new section past lastLapFlag+1. gapTime is capped at
              // 409600, and bannerTimer gives 1000 ms of display, flashing every frame.
              if (this.pieceIndex > bannerPieceIndex + 1 && nextCurveSign >= 0) {
                bannerFrame = nextCurveSign;
                this.bannerStartDistance = pieceDistanceLeft;
                int shown;
                if (409600 >= this.bannerStartDistance) {
                  shown = this.bannerStartDistance;
                } else {
                  shown = 409600;
                }
                bannerSlideDistance = shown;
                bannerPieceIndex = this.pieceIndex;
                bannerTimer = 1000;
                flashVisible = true;
              }
              // Once the player leaves that section, or the gap turns negative, the display counts
              // down and blinks until bannerTimer runs out.
              if ((bannerPieceIndex != this.pieceIndex || pieceDistanceLeft < 0) && bannerTimer > 0) {
                bannerTimer -= frameTime;
                flashVisible = !flashVisible;
              }
              // The hint goes through cardType 0 → 1 → 2. It starts at a new section (not the
              // last) when boost fuel is left and currentPieceLength() exceeds 204800, blinks for
              // 5000 ms, and at the next new section turns cmdActive off.
              if (cmdActive) {
                if (this.pieceIndex > targetIndex + 1) {
                  int passed = this.pieceIndex;
                  if (trackPieces == null) {
                    // This throw, like any other in the frame, lands in the catch Throwable below
                    // and skips the rest of this frame's update.
                    throw new RuntimeException("m_trackSection not init!");
                  }
                  if (passed != trackPieces.length - 1) {
                    targetIndex = this.pieceIndex;
                    if (cardType == 1) {
                      cardType = 2;
                      cmdActive = false;
                      confirmed = false;
                    }
                    if (cardType == 0 && !hasSectorTime() && boostFuel > 0 && currentPieceLength() > 204800) {
                      targetTimer = 5000;
                      confirmed = true;
                      cardType = 1;
                    }
                  }
                }
                if (targetIndex == this.pieceIndex) {
                  if (cardType == 1 && targetTimer > 0) {
                    targetTimer -= frameTime;
                    confirmed = !confirmed;
                  } else {
                    confirmed = false;
                  }
                }
              }
              updateParticles(forwardSpeed);
              tickFlags(frameTime);
              // look ahead for the next event that needs a warning
              int[] warningTypes = new int[3];
              warningTypes[0] = 2;
              warningTypes[1] = 4;
              warningTypes[2] = 5;
              int section = this.pieceIndex;
              // The look-ahead point is cameraZoom past pieceProgress. Whole sections are
              // subtracted until it falls inside one. Example: 100000 + 20480 = 120480 with an
              // 80000 section leaves 40480 in the next section.
              int ahead = pieceProgress + cameraZoom;
              int sectionCount = trackPieces.length;
              byte sectionSegment = trackPieces[section];
              int sectionLength = pieceLengths[sectionSegment];
              while (ahead > sectionLength) {
                ahead -= sectionLength;
                if (++section < sectionCount) {
                  sectionSegment = trackPieces[section];
                  sectionLength = pieceLengths[sectionSegment];
                }
              }
              // start is the offset of the current section's start from the look-ahead point.
              // Events count only when strictly between 0 and ahead+286720. The search stops at
              // the last section or once start reaches 286720.
              int start = -ahead;
              int eventCount = charCodes.length;
              int range = ahead + 286720;
              int[] warning;
              search: while (true) {
                if (section >= sectionCount || start >= 286720) {
                  warning = null;
                  break;
                }
                for (int event = 0; event < eventCount; event++) {
                  if (charClasses[event] == sectionSegment) {
                    byte kind = charCodes[event];
                    int match = -1;
                    // The first matching event in event order wins; the order of warningTypes does
                    // not set a priority.
                    for (int k = 0; k < warningTypes.length; k++) {
                      if (warningTypes[k] == kind) {
                        match = k;
                        break;
                      }
                    }
                    if (match != -1) {
                      int distance = start + charOffsets[event];
                      if (distance > 0 && distance < range) {
                        warning = new int[2];
                        warning[0] = distance;
                        warning[1] = warningTypes[match];
                        break search;
                      }
                    }
                  }
                }
                start += sectionLength;
                if (++section < sectionCount) {
                  sectionSegment = trackPieces[section];
                  sectionLength = pieceLengths[sectionSegment];
                }
              }
              // A warning replaces the current one only if it is farther away, and only with
              // championshipMode or for type 5. It restarts the 200 ms height countdown.
              if (warning != null && warning[0] > crashTimer && (championshipMode || warning[1] == 5)) {
                crashTimer = warning[0];
                height = 200;
              }
              // With no event ahead, the leader's gap is used whenever it is within 573440.
              // Crossing from a non-negative previous gap to a negative leader gap clears
              // warningDistance.
              if (warning == null) {
                int previousGap = 0 - this.previousPositions[0][1];
                int leaderGap = 0 - getFirstTrackRow()[1];
                if (leaderGap <= 573440) {
                  if (previousGap >= 0 && leaderGap < 0) {
                    crashTimer = 0;
                  } else if (previousGap > 573440) {
                    crashTimer = leaderGap;
                  }
                  warning = new int[1];
                  warning[0] = leaderGap;
                }
              }
              if (crashTimer > 0) {
                if (warning != null) {
                  height -= frameTime;
                  if (height < 0) {
                    // height is scaled from 25 at distance 0 up to 200 at warningDistance.
                    // Example: halfway gives 25 + 175/2 = 112.
                    height = 25 + warning[0] * 175 / crashTimer;
                  }
                } else {
                  crashTimer = 0;
                }
              }
              if (startDelay >= 0) {
                startDelay -= frameTime;
              }
              break;
            }
            case 10:
              if (isFlagged(21)) {
                returnToMenu();
              }
              updateRace(actionCount);
              updateRivals();
              stepSimulation(frameTime);
              updateParticles(forwardSpeed);
              tickFlags(frameTime);
              if (!hasActiveKey(16416)) {
                skipRequested = 0;
              }
              dialogTimer -= frameTime;
              // This scene is left once dialogTimer reaches 0, or earlier with the key down,
              // skipLock 0 and under 4000 ms left. The game is saved on the way out.
              if (dialogTimer > 0 && (skipRequested != 0 || !hasActiveKey(16416) || dialogTimer >= 4000)) {
                break;
              }
              if (championshipMode && gameMode == 1) {
                setState(11);
              } else {
                updateStats();
              }
              saveProgress();
              skipRequested = 0;
              break;
            case 12:
              if (isFlagged(21)) {
                returnToMenu();
              }
              updateRace(actionCount);
              updateRivals();
              stepSimulation(frameTime);
              dialogTimer -= frameTime;
              if (dialogTimer <= 0) {
                updateStats2();
                updateStats();
              }
              break;
            default:
              break;
            }
            break;
          }
          case 7:
            if (loadingProgress() == -4096) {
              blinkTimer += 62;
              if (blinkTimer >= 600) {
                blinkTimer = 0;
                loadingDone = !loadingDone;
              }
              if (wasKeyReleased(16416)) {
                blinkTimer = 0;
                replaceTop(6);
              }
            }
            break;
          case 9:
            if (loadingProgress() == -4096) {
              replaceTop(4);
            }
            break;
          case 11:
            updateFrame(frameTime);
            break;
          case 12:
            if (loadingProgress() == -4096) {
              replaceTop(11);
            }
            break;
          default:
            break;
          }
        } catch (Throwable t) {
        }
      }
      repaint();
      serviceRepaints();
      drawTicks++;
      boolean clampDelay;
      // State 1 pauses music, saves, and blocks in wait() until notified. State 3 saves without
      // blocking and returns to 0. Both discard pendingKey.
      synchronized (this) {
        frames++;
        if (state == 1) {
          flushPending();
          state = 2;
          onKeyPress();
          try {
            wait();
          } catch (Exception e) {
          }
          System.currentTimeMillis();
          markActivity();
          pendingKey = -1;
        } else if (state == 3) {
          flushPending();
          onKeyPress();
          System.currentTimeMillis();
          markActivity();
          pendingKey = -1;
          state = 0;
        }
        clampDelay = true;
      }
      // keep a frame time of about 62 ms
      while (true) {
        long now = System.currentTimeMillis();
        // Each frame window is 62 ms from frameStartMillis. Example: 40 ms of work sleeps 22 ms. The
        // first pass always sleeps at least 1 ms. An overrun is not carried over, because
        // frameStartMillis restarts at now.
        int delay = (int) (62 - (now - frameStartMillis));
        if (clampDelay) {
          delay = Math.max(1, delay);
          clampDelay = false;
        }
        if (delay <= 0) {
          frameStartMillis = now;
          char[][] debugText = this.debugText;
          // Frames are counted per window of just over a second, and written out only while the
          // slot is shown.
          if (now - lastFpsTime > 1000) {
            if (debugText[0] != null) {
              debugText[0] = Integer.toString(frames).toCharArray();
            }
            lastFpsTime = now;
            frames = 0;
          }
          // Memory figures are written only while slot 2 is shown, and always to slots 1 and 2
          // together.
          if (debugText[2] != null) {
            debugText[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
            debugText[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
          }
          break;
        }
        try {
          Thread.sleep(delay);
        } catch (Exception e) {
        }
      }
    }
    // After running is cleared the game is stopped, settings are saved and the MIDlet destroyed.
    stopGame(-1);
    saveSettings(-1);
    if (AppHolder.instance != null) {
      ((MIDlet) AppHolder.instance).notifyDestroyed();
    }
  }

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
        rect[3] = y + h;
    }

    public static final void setRect(int[] rect, int x1, int y1, int x2, int y2) {
        // Stores two corner points rather than a size. rect needs at least four slots.
        rect[0] = x1;
        rect[1] = y1;
        rect[2] = x2;
        rect[3] = y2;
    }

    private void setDialog(char[] text, int duration, char[][] tokens, int extra) {
        // The wrap width leaves 18 pixels out of the screen width. On a 240-pixel-wide screen,
        // lines wrap at 222.
        this.dialogLines = this.wrapText(this.bigWhiteFont, text, this.screenWidth - 18, tokens);
        this.dialogTimer = duration;
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18, boolean in19, boolean in20, boolean in21, boolean in22, boolean in23, boolean in24, boolean in25, boolean in26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean in1, boolean in2, boolean in3, boolean in4, boolean in5, boolean in6, boolean in7, boolean in8, boolean in9, boolean in10, boolean in11, boolean in12, boolean in13, boolean in14, boolean in15, boolean in16, boolean in17, boolean in18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Statements after this(...) run once the delegated constructor has returned, so these
        // assignments override anything the rest of the chain set.
        this.tapKeyRow = -1;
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
        // Reads the current top before moving up, so transitionScreen gets the state being left and
        // the one entered. There must be room for one more slot: stackTop + 1 must stay below
        // screenStack.length, or the write throws ArrayIndexOutOfBoundsException.
        int oldState = this.screenStack[this.stackTop];
        ++this.stackTop;
        this.screenStack[this.stackTop] = newState;
        this.transitionScreen(oldState, newState);
    }

    public final void replaceTop(int newState) {
        // Overwrites the top in place, so the stack depth does not change; transitionScreen still
        // sees the old and new states.
        int oldState = this.screenStack[this.stackTop];
        this.screenStack[this.stackTop] = newState;
        this.transitionScreen(oldState, newState);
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
        // The lookup goes through this class, whose loader holds the game's resources on every host;
        // pass an absolute name. A missing resource is not caught
        // here; the failure shows up on the first read.
        InputStream resourceAsStream = GameScreen.class.getResourceAsStream(name);
        return new DataInputStream(resourceAsStream);
    }

    public final void initBuffers() {
        // Both buffers hold 23 bytes. A writeInt or readInt at offset off touches off to off + 3,
        // so off may be at most 19.
        this.keyStates = new byte[23];
        this.flagBits = new byte[23];
        this.keyLock = new Object();
    }

    public final void hideNotify() {
        // The platform calls this when the canvas leaves the display, and showNotify when it
        // returns, so the game pauses while hidden and resumes when shown.
        this.pauseGame();
    }

    public final void showNotify() {
        this.resumeGame();
    }

    private static void resetFlagBlink() {
        // Puts the camera back at the origin and sets blinkState to true.
        GameScreen.blinkMask = 0;
        GameScreen.blinkOn = true;
        GameScreen.flagCountdown = 0;
    }

    private static void resetFlags() {
        GameScreen.rivalDodgingLeft = false;
        GameScreen.rivalDodgingRight = false;
    }

    public static void writeInt(int value, byte[] buf, int off) {
        // Big-endian, most significant byte first: 0x01020304 becomes 01 02 03 04 starting at off.
        buf[off] = (byte)(value >> 24);
        buf[off + 1] = (byte)(value >> 16);
        buf[off + 2] = (byte)(value >> 8);
        buf[off + 3] = (byte)value;
    }

    public static int readInt(byte[] buf, int off) {
        // The & 255 stops sign extension. The byte 0xFF is -1 as a Java byte and becomes 255 after
        // masking. This makes readInt the exact inverse of writeInt.
        return (buf[off] & 255) << 24 | (buf[off + 1] & 255) << 16 | (buf[off + 2] & 255) << 8 | buf[off + 3] & 255;
    }

    public static int blend(int a, int b, int t, int tMax, int unused) {
        // Each of red, green and blue is pulled out with a shift and a mask, blended on its own,
        // and then repacked. For 0xFF8000 the channels are 255, 128 and 0. The top byte of a and b
        // is never read, so the result always has 0 there.
        return GameScreen.interpolate(a >> 16 & 255, b >> 16 & 255, t, tMax, 4096) << 16 | GameScreen.interpolate(a >> 8 & 255, b >> 8 & 255, t, tMax, 4096) << 8 | GameScreen.interpolate(a & 255, b & 255, t, tMax, 4096);
    }

    public void pointerDragged(int x, int y) {
    }

    public final void sizeChanged(int width, int height) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public final void drawText(int screen, int itemId, char[] text, char[][] args, int nextScreen, BitmapFont font) {
        this.drawText(screen, itemId, text, args, nextScreen, font, true);
    }

    private void drawShortClock(Graphics g, int time, int x, int y, int anchor, BitmapFont font) {
        this.drawClock(g, time, x, y, anchor, false, font);
    }

    public static final void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    protected final void setNames(int pendingScore, String pendingNote, String pendingBoard) {
        this.pendingScore = pendingScore;
        this.pendingNote = pendingNote;
        this.pendingBoard = pendingBoard;
    }

    private final void drawForeground(Graphics g) {
        instance.drawLabels(g, this.titleText, this.rightLabel);
    }

    private final void drawBackground(Graphics g) {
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

    /**
     * Records where a pending request lands. frame is the screen that setMenu reopens, and next is
     * the screen that the retry command on screen 37 moves to. Screen 37 is shown in the meantime.
     */
    private void openDialog(int frame, int next) {
        this.returnScreen = frame;
        this.nextState = next;
        setScreen(37);
    }

    /**
     * Same bookkeeping as openDialog. Callers follow it with an onlineClient request that receives
     * this object.
     */
    private void queueDialog(int frame, int next) {

        {
            this.returnScreen = frame;
            this.nextState = next;
            setScreen(37);
            return;
        }

    }

    /**
     * Reopens the screen saved in returnScreen by openDialog or queueDialog. With no dialog
     * recorded it reopens whatever returnScreen last held, which is 0 on a fresh instance.
     * onlineReply is stored before setScreen, so the reopened screen already has it.
     */
    public final void setMenu(BitmapFont entity) {
        {
            int savedScreen = returnScreen;
            this.onlineReply = entity;
            setScreen(savedScreen);
            return; 
        }

    }

    /**
     * Dispatches by the mode on top of the stack. Mode 4 goes to handleEvent, modes 5 and 11 are
     * handled here, and any other mode drops the command.
     */
    public final void handleCommand(BitmapFont entity, int command, Object target)
    {
        int mode = topStack();
        if (mode != 4) {
            if (mode == 5) {
                switch (command) {
                case 25:
                    // Targets are compared by reference, so only the very array held in the field
                    // matches, not an equal copy.
                    if (target == backLabel) {
                        instance.popStack();
                        return;
                    }
                    return;
                case 26:
                    if (target == focusLabelA) {
                        clearDisplay();
                        popScroll();
                        instance.popStack();
                        instance.replaceTop(3);
                        // The mode 2 stats updates must run before gameMode is reset to 1 below.
                        if (gameMode == 2) {
                            updateStats2();
                            updateStats();
                            shiftSlots();
                            addBonus(2);
                            isReady(1);
                        }
                        gameMode = 1;
                        return;
                    }
                    break;
                case 27:
                    if (target != focusLabelA) {
                        if (command != 27) {
                            clearDisplay();
                            popScroll();
                            instance.popStack();
                            instance.replaceTop(3);
                            setScreen(20);
                            return;
                        }
                        break;
                    }

                    setState(2);
                    instance.popStack();
                    return;
                default:
                    return;
                }
                // Reached only by break: command 26 or 27 from a target other than focusLabelA.
                setScreen(25);
                return;
            }
            if (mode == 11) {
                switch (command) {
                case 30:
                    if (target == titleChars) {
                        selectNextTrack();
                        return;
                    }
                    break;
                case 33:
                    if (target == labelNext) {
                        selectedRider = randomRange(0, 18);
                        selectNextTrack();
                        return;
                    }
                    if (target == focusLabelA) {
                        setScreen(30);
                        return;
                    }
                    break;
                case 34:
                    // Runs for every target of command 34, before the target is checked.
                    clearLevelIds();
                    if (target == titleChars) {
                        // A titled, unfinished session first shows a score dialog on screen 56,
                        // retrying to 57, before the level is finished.
                        if ((hasTitleOnly()) && (!finished)) {
                            openDialog(56, 57);
                            showTitle(currentScore, null, "", true);
                            return;
                        }
                        if (championshipOver) {
                            setScreen(35);
                            return;
                        }
                        finishLevel();
                        return;
                    }
                    if (target == labelNext) {
                        instance.replaceTop(3);
                        return;
                    }
                    break;
                case 36:
                    // Command 36 is consumed with no effect in this mode.
                    break;
                default:
                    if (hasTitleOnly()) {
                        switch (command) {
                        case 37:
                            if (target == labelRetry) {
                                replaceLoader();
                                setScreen(nextState);
                            }
                            break;
                        case 54:
                            if (target != focusLabelA) {
                                if (championshipMode) {
                                    instance.replaceTop(4);
                                    setScreen(18);
                                    return;
                                }
                                selectNextTrack();
                                return;
                            }
                            // focusLabelA opens a screen 54 dialog that retries to 55.
                            openDialog(54, 55);
                            showTitle(currentScore, null, "", true);
                            return;
                        default:
                            break;
                        }
                    }
                    break;
                }
            }
            return;
        }
        handleEvent(entity, command, target);
    }

    private void updateState() {
        // Nothing happens while flag 5 is set and the entity's state[1] is 3 or 4. Otherwise
        // values[3] maps state[2] to the next screen. -1 means the screen is handled by the code
        // below, -4 means stay, and any other value is opened directly.
        if (!isFlagged(5) || activeEntity.getState()[1] != 3 && activeEntity.getState()[1] != 4) {
            int next = ((int[]) activeEntity.slots[3])[activeEntity.getState()[2]];
            if (next == -1) {
                BitmapFont current = activeEntity;
                int screen = screenId;
                int mode = topStack();
                if (mode == 4) {
                    int selection = current.selectedTag();
                    outer: switch (screen) {
                    case 0:
                    case 5:
                    case 13:
                        break;
                    case 1:
                        handleEvent(current, screen, focusLabelA);
                        return;
                    case 3:
                        if (hasSubtitle()) {
                            gameMode = 1;
                            championshipMode = false;
                            maxLaps = 1;
                            instance.replaceTop(7);
                            return;
                        }
                        advanceFrame();
                        setScreen(4);
                        return;
                    case 4:
                        selectedTrack = 0;
                        // Selection 0 resumes with currentIndex and bestTime, 2 starts a championship run
                        // with a fresh name, and 1 starts a non-championship run. Any other selection
                        // leaves timeSetting at 0 and stays.
                        if (selection != 0) {
                            if (selection == 2) {
                                resetState();
                                championshipMode = true;
                                if (hasTitleOnly() && !finished) {
                                    flavorText = getDisplayText(false);
                                } else {
                                    // This is the default name when no titled, unfinished session
                                    // supplies one.
                                    flavorText = "RIDER".toCharArray();
                                }
                                isReady(1);
                                setScreen(17);
                                return;
                            }
                            if (selection == 1) {
                                championshipMode = false;
                                if (cheatEnabled) {
                                    setScreen(17);
                                    return;
                                }
                                setScreen(19);
                                return;
                            }
                            break;
                        }
                        championshipMode = true;
                        selectedRider = currentIndex;
                        selectedTrack = bestTime;
                        if (!championshipOver) {
                            setScreen(18);
                            return;
                        }
                        instance.replaceTop(11);
                        setScreen(35);
                        return;
                    case 9:
                    case 10:
                    case 11:
                        // Loading advances one step per confirm. titleText is cleared only by the
                        // step that completes loading, not when loading was already complete.
                        if (!isScrolledToBottom()) {
                            scrollPageDown();
                            if (isScrolledToBottom()) {
                                titleText = null;
                                return;
                            }
                        }
                        break;
                    case 16:
                        if (hasTitleOnly()) {
                            // Null or empty display text needs a status request first (screen 38,
                            // retry to 43). Otherwise screen 38 opens at once. handleEvent command
                            // 1 makes the same split.
                            if (getDisplayText(false) != null && getDisplayText(false).length != 0) {
                                setScreen(38);
                                return;
                            }
                            queueDialog(38, 43);
                            onlineClient.requestStatus(this);
                            return;
                        }
                        advanceFrame();
                        setScreen(3);
                        return;
                    case 17:
                        if (championshipMode) {
                            setScreen(18);
                            return;
                        }
                        selectedTrack = 0;
                        setScreen(19);
                        return;
                    case 18:
                        selectedTrack = bestTime;
                        setScreen(20);
                        return;
                    case 19:
                        {
                            gameMode = 1;
                            // Math.min(4, 256) is 4, so selection 4 sets one lap and selection 5
                            // sets two laps. Any other selection keeps the previous maxLaps.
                            int first = Math.min(4, 256);
                            int second = first + 1;
                            if (first != current.selectedTag()) {
                                if (current.selectedTag() == second) {
                                    maxLaps = 2;
                                }
                            } else {
                                maxLaps = 1;
                            }
                            if (!cheatEnabled) {
                                selectedRider = randomRange(0, 18);
                            }
                            instance.replaceTop(7);
                            return;
                        }
                    case 20:
                        {
                            // Here first is 6. Selection 6 gives mode 1 with two laps, and
                            // selection 7 gives mode 2 with maxLaps -1. Other selections keep both
                            // values. Without championshipMode the selection is ignored.
                            int first = Math.min(6, 256);
                            int second = first + 1;
                            if (championshipMode) {
                                if (current.selectedTag() != first) {
                                    if (current.selectedTag() == second) {
                                        gameMode = 2;
                                        maxLaps = -1;
                                    }
                                } else {
                                    gameMode = 1;
                                    maxLaps = 2;
                                }
                                instance.replaceTop(7);
                                return;
                            }
                            break;
                        }
                    default:
                        if (hasTitleOnly()) {
                            switch (screen) {
                            case 38:
                                finished = false;
                                setScreen(3);
                                return;
                            case 39:
                                if (selection == 0) {
                                    capsLock = true;
                                    setScreen(40);
                                    return;
                                }
                                setScreen(3);
                                finished = true;
                                return;
                            case 40:
                                if (nameBuffer.length > 0) {
                                    // operatorCode must be non-null here because equals is called on
                                    // it. For CNG, SPR and NXT no name-only request is sent, and
                                    // the flow moves on to screen 41.
                                    if (!operatorCode.equals("CNG") && !operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                                        queueDialog(40, 40);
                                        onlineClient.requestAccount(new String(nameBuffer), null, this);
                                        return;
                                    }
                                    setScreen(41);
                                    return;
                                }
                                break outer;
                            case 41:
                                // An empty buffer sends nothing and leaves the screen unchanged.
                                if (inputBuffer.length > 0) {
                                    queueDialog(41, 41);
                                    onlineClient.requestAccount(new String(nameBuffer), new String(inputBuffer), this);
                                    return;
                                }
                                break outer;
                            case 42:
                            case 43:
                                setScreen(3);
                                return;
                            case 44:
                                if (isScrolledToBottom()) {
                                    setScreen(3);
                                    return;
                                }
                                scrollPageDown();
                                return;
                            case 45:
                                lastChoice = selection;
                                queueDialog(46, 47);
                                // The count runs down from 10: selection 0 requests 10 and
                                // selection 3 requests 7. lastChoice keeps the raw selection.
                                onlineClient.requestRating(10 - selection, null, this);
                                return;
                            case 46:
                            case 47:
                            case 48:
                            case 51:
                            case 52:
                            case 53:
                                setScreen(50);
                                return;
                            case 49:
                                if (isScrolledToBottom()) {
                                    setScreen(50);
                                    return;
                                }
                                break;
                            case 50:
                                // Selection 2 opens 45 and 0 requests a list. 4 asks for a
                                // refresh, only for CNG, SPR or NXT. 3 opens the lobby page, only
                                // for SPR or NXT. Any other selection does nothing.
                                if (selection == 2) {
                                    setScreen(45);
                                    return;
                                }
                                if (selection != 0) {
                                    if (!operatorCode.equals("SPR") && !operatorCode.equals("CNG") && !operatorCode.equals("NXT") || selection != 4) {
                                        if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") || selection != 3) {
                                            break outer;
                                        }
                                        // open the lobby page given by the application properties
                                        StringBuffer buffer = new StringBuffer();
                                        // A missing property is appended by StringBuffer as the
                                        // text "null", so the URL still gets built.
                                        buffer.append(((MIDlet) AppHolder.instance).getAppProperty("PCS-Game-Lobby-URI"));
                                        buffer.append(((MIDlet) AppHolder.instance).getAppProperty("PCS-Game-Main"));
                                        String url = buffer.toString();
                                        try {
                                            ((MIDlet) AppHolder.instance).platformRequest(url);
                                            // The game is stopped whatever platformRequest
                                            // returns. If it throws, the screen stays as it is and
                                            // nothing is reported.
                                            stopThread(false);
                                            return;
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                    queueDialog(4, 50);
                                    onlineClient.requestRefresh(this);
                                    return;
                                }
                                queueDialog(49, 48);
                                onlineClient.requestList("", 0, 5, this);
                                return;
                            case 55:
                            case 56:
                                if (isScrolledToBottom()) {
                                    instance.replaceTop(4);
                                    return;
                                }
                                break;
                            default:
                                break outer;
                            }
                            // Reached from cases 49, 55 and 56 while loading is not yet complete.
                            scrollPageDown();
                            return;
                        }
                        break;
                    }
                } else if (mode != 5) {
                    // In mode 10 any confirm just pops the stack.
                    if (mode == 10) {
                        instance.popStack();
                        return;
                    }
                    if (mode == 11) {
                        switch (screen) {
                        case 30:
                            if (hasTitleOnly() && !finished && canContinueLap()) {
                                // operatorCode is null-checked here before the SPR and NXT test.
                                if (operatorCode != null && (operatorCode.equals("SPR") || operatorCode.equals("NXT"))) {
                                    openDialog(56, 55);
                                    showTitle(currentScore, null, "", true);
                                    return;
                                }
                                setScreen(54);
                                return;
                            }
                            selectNextTrack();
                            return;
                        case 31:
                            setScreen(32);
                            return;
                        case 32:
                            setScreen(34);
                            return;
                        case 33:
                            setScreen(30);
                            return;
                        case 34:
                            clearLevelIds();
                            if (hasTitleOnly() && !finished && canContinueLap()) {
                                // operatorCode must be non-null here, as equals is called on it.
                                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                                    setScreen(54);
                                    return;
                                }
                                openDialog(56, 31);
                                showTitle(currentScore, null, "", true);
                                return;
                            }
                            if (!championshipOver) {
                                instance.replaceTop(4);
                                setScreen(18);
                                return;
                            }
                            setScreen(35);
                            return;
                        case 35:
                            replaceTop(4);
                            setScreen(4);
                            return;
                        case 36:
                            break;
                        default:
                            if (hasTitleOnly()) {
                                switch (screen) {
                                case 55:
                                case 56:
                                    // Once loading is complete, a non-championship run advances the
                                    // frame, and a championship run either opens 35 or finishes the
                                    // level, depending on championshipOver.
                                    if (isScrolledToBottom()) {
                                        if (!championshipMode) {
                                            selectNextTrack();
                                            return;
                                        }
                                        if (championshipOver) {
                                            setScreen(35);
                                            return;
                                        }
                                        finishLevel();
                                        return;
                                    }
                                    scrollPageDown();
                                    return;
                                default:
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // Mode 5 menu: selection 4 pops and returns to the menu, 5 opens 27, and 11
                    // updates the stats without changing the screen. Others do nothing.
                    int selection = current.selectedTag();
                    switch (screen) {
                    case 9:
                    case 10:
                    case 11:
                        if (!isScrolledToBottom()) {
                            scrollPageDown();
                            if (isScrolledToBottom()) {
                                titleText = null;
                                return;
                            }
                        }
                        break;
                    case 25:
                        {
                            if (selection != 4) {
                                if (selection == 5) {
                                    setScreen(27);
                                    return;
                                }
                                if (selection == 11) {
                                    instance.popStack();
                                    updateStats2();
                                    updateStats();
                                    shiftSlots();
                                    addBonus(2);
                                    isReady(1);
                                    return;
                                }
                                if (selection != 6) {
                                    return;
                                }
                                break;
                            }
                            instance.popStack();
                            restartCheckpoint();
                            return;
                        }
                    default:
                        break;
                    }
                }
            } else if (next != -4) {
                setScreen(next);
                return;
            }
        }
    }

    /**
     * Handles commands for mode 4 screens. updateState also calls it for screen 1 with focusLabelA
     * as the target.
     */
    public final void handleEvent(BitmapFont entity, int command, Object target)
    {
        switch (command) {
        case 0:
        case 10:
	            if (target == backLabel) {
	            	setScreen(8);
	            	return;
	            }
            break;
        case 1:

            // Any other target leaves the active setting as it was. Settings are then saved, and a
            // failed save shows screen 16 instead of going on.
            if (target == focusLabelA)
                setActive(true);
            else if(target == errorChars)
                   setActive(false);
            if(saveSettings(-1))
            {
                if(hasTitleOnly())
                {
                    if(getDisplayText(false) == null || getDisplayText(false).length == 0)
                    {
                        queueDialog(38, 43);
                        onlineClient.requestStatus(this);
                    } else
                    {

                        setScreen(38);
                    }

                } else
                {

                    setScreen(3);
                }

                break;
            } else
            {

                setScreen(16);
            }
            break;

        case 6:
        case 7:
           break;

        case 12:
            if (target == focusLabelA) {
                saveSettings(-1);
                // Settings are always saved, progress only for an unfinished session, and then the
                // game stops.
                if (!finished)
                    saveProgress(-1);
                stopThread(false);
            }
            break;

        case 14:
            if (target == focusLabelA) {
                resetState();
                if (hasTitleOnly() && !finished) {
                    flavorText = getDisplayText(false);
                    setScreen(17);
                } else
                    flavorText = "RIDER".toCharArray();
                isReady(1);
                championshipMode = true;
                setScreen(17);
                break;
            }
            if (target == errorChars) {
                setScreen(4);
            }
            break;
        case 15:
            if (target == titleChars) {
                // An empty name keeps the player on the entry screen.
                if (nameBuffer.length > 0) {
                    flavorText = nameBuffer;
                    setScreen(17);
                }
                break;
            }
            if (target == deleteLabel) {
                deleteInputChar();
                break;
            }
            if (target == backLabel) {
                // Back clears the name to an empty array rather than null, so later length checks
                // keep working.
                flavorText = new char[0];
                setScreen(4);
            }
            break;
        case 17:
            if (target == descChars) {
                // descChars is ignored for command 17.
                break;
            }
            if (target == backLabel) {
                instance.flavorText = new char[0];
                instance.isReady(1);
                setScreen(4);
                return;
            }
            break;

        case 19:
            if (target == backLabel) {
                setScreen(4);
                break;
            }
            if (target == titleChars) {
                // Picks a level in randomRange(0, 18) without changing the screen.
                selectedRider = randomRange(0, 18);
            }
            break;

        case 20:
            if (target == backLabel) {
                setScreen(18);
            }
            break;

        default:
            if (hasTitleOnly()) {
                switch (command) {
                case 38:
                    finished = false;
                    setScreen(3);
                    return;
                case 37:
                    if (target == labelRetry) {
                        // Retry returns to the screen saved in nextState by openDialog or
                        // queueDialog.
                        replaceLoader();
                        setScreen(nextState);
                    }
                    break;

                case 39:
                    if (target == descChars) {
                        if (entity.selectedTag() == 0) {
                            setScreen(40);
                        } else {
                            finished = true;
                            setScreen(3);
                        }
                    }
                    break;

                case 40:
                    if (target == descChars) {
                        // These three titles skip the name-only request and go straight to the
                        // second input on screen 41.
                        if ((operatorCode.equals("CNG")) || (operatorCode.equals("SPR")) || (operatorCode.equals("NXT"))) {
                            setScreen(41);
                            break;
                        }

                        queueDialog(40, 40);
                        onlineClient.requestAccount(new String(nameBuffer), null, this);
                    } else if (target == deleteLabel) {
                        deleteInputChar();
                    } else if (target == backLabel) {
                        setScreen(39);
                    }
                    break;

                case 41:
                    if (target == descChars) {
                        queueDialog(41, 41);
                        onlineClient.requestAccount(new String(nameBuffer), new String(inputBuffer), this);
                    } else if (target == deleteLabel) {
                        deleteSecondaryChar();
                    } else if (target == backLabel) {
                        setScreen(40);
                    }

                    break;

                case 45:
                    if (target == descChars) {
                        // The count runs down from 10, as in updateState: selection 0 requests 10.
                        int remaining = 10 - entity.selectedTag();
                        queueDialog(46, 47);
                        onlineClient.requestRating(remaining, null, this);
                    } else {
                        // Any target other than descChars goes back to screen 50.
                        setScreen(50);
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }

    public final void updateFrame(int elapsed) {

        if (this.activeEntity.getState()[1] != 1) {
            updateMovement();
        }

        if (this.activeEntity.getState()[1] != 3 && this.activeEntity.getState()[1] != 4) {

            // When 65792 is held, the forward step runs and 32772 is not checked in the same
            // frame.
            if (!hasActiveKey(65792)) {

                if (hasActiveKey(32772)) {

                    if (this.activeEntity.getState()[1] != 3 && this.activeEntity.getState()[1] != 4) {

                        BitmapFont menu = this.activeEntity;

                        char[][][] frames = menu.pages();
                        int[] state = (int[]) menu.slots[0];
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

                    BitmapFont menu = this.activeEntity;

                    int screen = this.screenId;

                    // On screen 41, with operatorCode equal to CNG, SPR or NXT, the back key
                    // switches to 40. The forward branch switches 40 to 41.
                    if (screen == 41 && (operatorCode.equals("CNG") || operatorCode.equals("SPR") || operatorCode.equals("NXT"))) {

                        setScreen(40);

                    }

                    if ((menu.getState()[1] == 9 || screen == 11) && !isScrolledToBottom()) {
                        this.titleText = this.confirmLabel;
                    }

                    // A null titleText disables the 2097152 key, since that branch requires
                    // titleText. The limit is lastTrack in a championship and 18 otherwise.
                    if ((screen == 20 || screen == 19) && this.championshipMode) {

                        if (menu.selectedTag() == 0 && this.selectedTrack > this.bestTime) {
                            this.titleText = null;
                        }

                    } else if (screen == 20 || screen == 19) {

                        if (menu.selectedTag() == 0 && this.selectedTrack > 18) {
                            this.titleText = null;
                        }

                    } else if (screen == 5) {

                        if (menu.selectedTag() == 1 || menu.selectedTag() == 4) {

                            this.titleText = null;
                        } else {

                            this.titleText = titleChars;
                        }
                    } else if (screen == 25) {

                        if (menu.selectedTag() == 6 || menu.selectedTag() == 7) {
                            this.titleText = null;
                        } else {
                            this.titleText = titleChars;
                        }
                    }

                }

            } else {

                if (this.activeEntity.getState()[1] != 3 && this.activeEntity.getState()[1] != 4) {

                    BitmapFont menu = this.activeEntity;

                    char[][][] frames = menu.pages();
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

                        int count = menu.getRowCount();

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

                BitmapFont menu = this.activeEntity;

                int screen = this.screenId;

                if (screen == 40 && (operatorCode.equals("CNG") || operatorCode.equals("SPR") || operatorCode.equals("NXT"))) {

                    setScreen(41);

                }

                if ((menu.getState()[1] == 9 || screen == 11) && isScrolledToBottom()) {
                    this.titleText = null;
                }

                if ((screen == 20 || screen == 19) && this.championshipMode) {

                    if (menu.selectedTag() == 0 && this.selectedTrack > this.bestTime) {
                        this.titleText = null;
                    }

                } else if (screen == 20 || screen == 19) {

                    if (menu.selectedTag() == 0 && this.selectedTrack > 18) {
                        this.titleText = null;
                    }

                } else if (screen == 5) {

                    if (menu.selectedTag() == 1 || menu.selectedTag() == 4) {
                        this.titleText = null;
                    } else {
                        this.titleText = titleChars;
                    }

                } else if (screen == 25) {

                    if (menu.selectedTag() == 6 || menu.selectedTag() == 7) {
                        this.titleText = null;
                    } else {
                        this.titleText = titleChars;
                    }

                }

            }

        } else {

            if (this.activeEntity.getState()[1] == 3) {

                // Flag 17 deletes a character instead of handling letter keys.
                if (!isFlagged(17)) {

                    // keypad entry: pressing the same key again cycles through its letters
                    for (int keyRow = 3; keyRow < this.keypadLettersUpper.length; keyRow++) {

                        if (isFlagged(0 + keyRow - 1)) {

                            // Pressing the same row again overwrites the last character with the
                            // row's next letter. For example, a row of three letters pressed four
                            // times ends on its first letter. This relies on tapKeyRow being
                            // reset to -1 after every commit, so the overwritten character is
                            // always the pending one.
                            if (this.tapKeyRow == keyRow) {

                                this.tapLetterIndex = (this.tapLetterIndex + 1) % this.keypadLettersUpper[this.tapKeyRow].length;

                                nameBuffer[nameBuffer.length - 1] = this.capsLock ? this.keypadLettersUpper[this.tapKeyRow

                                ][this.tapLetterIndex] : this.keypadLettersLower[this.tapKeyRow][this.tapLetterIndex];
                                refreshView();
                            } else {
                                // A full buffer ignores a new row, but cycling an existing letter
                                // still works because it does not grow the buffer.
                                if (nameBuffer.length < this.maxLength) {

                                    this.tapKeyRow = keyRow;

                                    this.tapLetterIndex = 0;

                                    this.letterPending = true;

                                    appendChar(!this.capsLock ? this.keypadLettersLower[this.tapKeyRow][this.tapLetterIndex]

                                            : this.keypadLettersUpper[this.tapKeyRow][this.tapLetterIndex]);
                                    refreshView();
                                }

                            }

                            this.tapIdleMillis = 0;
                        }

                    }

                    if (nameBuffer.length < this.maxLength) {

                        // If several flags are set, flag 0 wins over 1, and 1 wins over 11. These
                        // rows append their first letter immediately, ignore capsLock and commit
                        // at once.
                        if (!isFlagged(0)) {

                            if (!isFlagged(1)) {

                                if (isFlagged(11)) {
                                    this.tapKeyRow = 0;
                                }

                            } else {
                                this.tapKeyRow = 2;
                            }

                        } else {
                            this.tapKeyRow = 1;
                        }

                        // A pending multi-tap row is always 3 or above, so it is never appended a
                        // second time here.
                        if (this.tapKeyRow < 3 && this.tapKeyRow != -1) {

                            this.letterPending = true;
                            this.tapIdleMillis = 0;
                            this.tapLetterIndex = 0;

                            appendChar(this.keypadLettersUpper[this.tapKeyRow][0]);
                            refreshView();

                            this.tapKeyRow = -1;
                        }

                    }

                    if (isFlagged(10)) {
                        this.capsLock = !this.capsLock;
                    }

                    // The counter accumulates elapsed milliseconds and is reset by any letter key.
                    // Once it passes 1000, the pending letter is committed.
                    this.tapIdleMillis += elapsed;

                    // after a second without input the current letter is committed
                    if (this.tapIdleMillis > 1000) {
                        this.tapIdleMillis = 0;

                        this.tapKeyRow = -1;
                        this.tapLetterIndex = 0;
                        this.letterPending = false;
                        refreshView();
                    }

                } else {
                    deleteInputChar();
                }

            } else if (this.activeEntity.getState()[1] == 4) {

                if (!isFlagged(17)) {

                    for (int keyIndex = 0; keyIndex < this.abbrevChars.length; keyIndex++) {

                        if (isFlagged(0 + keyIndex)) {
                            final char typed = this.abbrevChars[keyIndex];

                            // The buffer grows by one copied array per key and is capped at
                            // inputMaxLength. Keys pressed at the cap are dropped, but the view still
                            // refreshes.
                            if (this.inputBuffer.length < this.inputMaxLength) {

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

                    if (this.rightLabel != null) {

                        final int target = this.activeEntity.indexOf(this.rightLabel);

                        if (target != -2) {

                            if (target == -1) {
                                handleCommand(this.activeEntity, this.screenId, this.rightLabel);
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

                    final int target = this.activeEntity.indexOf(this.titleText);

                    if (target != -2) {

                        if (target == -1) {
                            handleCommand(this.activeEntity, this.screenId, this.titleText);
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

        this.screenElapsedMillis += (long) elapsed;

        this.timeStamp += (long) elapsed;

        // Entry 5 of the state is a timeout in milliseconds, and -1 disables it. screenElapsedMillis
        // restarts only after the timeout fires, whichever branch handled it.
        final int screenTimeout = ((int[]) this.activeEntity.slots[0])[5];

        if (screenTimeout != -1 && this.screenElapsedMillis >= screenTimeout) {

            final int screen = this.screenId;

            final int top = topStack();

            if (top == 4) {

                switch (screen) {

                case 3:

                    // When a resume is available, the game starts mode 7 as a non-championship
                    // game in mode 1. Otherwise it prepares a new race on screen 4.
                    if (!hasSubtitle()) {

                        advanceFrame();

                        setScreen(4);

                        break;

                    }

                    this.gameMode = 1;
                    this.championshipMode = false;
                    maxLaps = 1;
                    instance.replaceTop(7);

                    break;

                default:

                    if (hasTitleOnly()) {

                        switch (screen) {

                        case 37:

                            replaceLoader();

                            // After loader screen 37 is replaced, returnScreen selects the
                            // follow-up screen. Values 40 and 41 also mark the game finished.
                            switch (this.returnScreen) {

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

                            case 46:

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

                    switch (this.returnScreen) {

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

            this.screenElapsedMillis = 0L;

        }

        final int blinkTimeout = ((int[]) this.activeEntity.slots[0])[6];

        if (blinkTimeout != -1 && this.timeStamp >= blinkTimeout) {

            // timeStamp is reset before the handlers below, so the early returns keep the period.
            this.timeStamp = 0L;

            final int screen = this.screenId;

            if (topStack() == 4) {

                if (screen == 3) {

                    // The flag flips once per blink period while screen 3 is shown.
                    this.promptBlinkOn = (this.promptBlinkOn) ? false : true;

                    buildScreen(screen);

                    return;

                }

                if (screen == 1) {

                    // Screen 1 counts promptSecondsLeft down once per period and rebuilds itself until it
                    // reaches zero. Only then does it choose the next screen.
                    this.promptSecondsLeft--;

                    if (this.promptSecondsLeft > 0) {

                        buildScreen(screen);

                        return;

                    }

                    if (!saveSettings(-1)) {

                        setScreen(16);

                        return;

                    }

                    if (hasTitleOnly()) {

                        // Non-empty display text goes straight to screen 38. Otherwise dialogs 38
                        // and 43 are queued and onlineClient is attached.
                        if (getDisplayText(false) != null && getDisplayText(false).length != 0) {

                            setScreen(38);

                            return;

                        }

                        queueDialog(38, 43);

                        onlineClient.attach(this);

                        return;

                    }

                    setScreen(3);

                }

            }

        }

    }

    protected final void setState(int newState) {
        // The previous state is kept only so that state 9 can check it was entered from 8.
        int previous = this.currentScene;
        this.currentScene = newState;
        int current = this.currentScene;
        switch (current) {
            case 1:
                statusTextId = selectStatusCode(-1);
                scrollLayoutDone = false;
                break;
            case 2:
                {
                    // Game mode 1 resumes from savedPosition. resetStats overrides that with a
                    // start from place 0 and a single racer.
                    if (gameMode != 1) {
                        carOrder[0] = 0;
                    } else {
                        carOrder[0] = (short) playerGridSlot;
                    }
                    if (resetStats) {
                        carOrder[0] = 0;
                        riderCount = 1;
                        maxLaps = -1;
                    }
                    riderActor.frameBounds(0, frameRect, 0);
                    int depth = frameRect[2];
                    int offset = cameraZoom;
                    int half = trackLength >> 1;
                    int base = unprojectY(half, offset);
                    // The horizon is set to 90% of the unprojected height of the depth from
                    // tempValues[2], using truncating integer division. For example, a difference
                    // of 105 gives 94.
                    riderWidth = 9 * (unprojectY(half + depth, offset) - base) / 10;
                    riderLength = riderWidth;
                    int racer = 1;
                    resetView();
                    // rivalSpeed is read from difficulty before the adjustment further down, so it
                    // uses the level left by the previous race. Difficulty always stays within 0
                    // to 4, the range of this table. For example, difficulty 2 gives 90 + 4 = 94.
                    short[] rivalBonus = {0, 2, 4, 5, 6};
                    regroupTimer = 20000;
                    packSpread = 3686400;
                    followPercent = 90 + rivalBonus[difficulty];
                    // Racer 0 is the player and is set up separately, so rivals
                    // start at index 1.
                    for (; racer < riderCount; racer++) {
                        setUnitState(0, racer);
                    }
                    // The guard keeps a lone player from dividing by zero. With 4 racers the
                    // spacing is 307200 / 3 = 102400. lastRivalPosition is read only after the
                    // loop above has set up every rival.
                    if (riderCount > 1) {
                        lastRivalPosition = carPositions[riderCount - 1][1];
                        rivalSpacing = 307200 / (riderCount - 1);
                    }
                    setPhase(0);
                    checkpoint = 0;
                    boostTimer = 0;
                    lastCheckpoint = -1;
                    // In game mode 2 the split times come from bestTimes[0] and the saved splits
                    // of raceIndex, and mode 1 clears them. In other modes the previous values
                    // stay, unless resetStats clears them below.
                    if (gameMode != 1) {
                        if (gameMode == 2) {
                            bgParams[0] = bestTimes[0];
                            for (int n = 1; n < splitCount; n++) {
                                bgParams[n] = bossPaths[selectedTrack][n];
                            }
                        }
                    } else {
                        for (int n = 0; n < splitCount; n++) {
                            bgParams[n] = 0;
                        }
                    }
                    if (resetStats) {
                        for (int n = 0; n < 4; n++) {
                            checkpointTimes[n] = 0;
                        }
                        for (int n = 0; n < splitCount; n++) {
                            bgParams[n] = 0;
                        }
                        bonusCount = 0;
                        bonusScore = 0;
                    }
                    speedTable = new short[][]{{0, 0, 0, 0, 0, 0}, {2000, 3500, 0, 0, 0, 0}, {3000, 4000, 2500, 2000, 0, 0},
                            {4000, 4500, 3000, 2500, 2000, 1500}, {5000, 5000, 3500, 3000, 2500, 2000},
                            {6000, 5500, 4000, 3500, 3000, 2500}};
                    finishedLaps = 0;
                    if (randomRange(0, 100) < bonusChance) {
                        bonusLeft = bonusStart = bonusAmount;
                    } else {
                        bonusStart = 0;
                        bonusLeft = 0;
                    }
                    int skillRange = maxRivalSkill - this.baseRivalSkill;
                    int minSkill = this.baseRivalSkill;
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
                    viewOffset = -cameraZoom + carPositions[0][1];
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
                        if (championshipMode) {
                            // in a championship the gap in points to the nearest rival counts as well
                            int lead;
                            // When the player is at index 0 of the ranking, the gap is measured to
                            // the entry at index 1, otherwise to the entry at index 0. A negative
                            // lead means the player has fewer points.
                            if (indexOfCurrent() != 0) {
                                lead = getScore() - this.altRanks[sortedOrder(true)[0]];
                            } else {
                                lead = getScore() - this.altRanks[sortedOrder(true)[1]];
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
                    initHistory();
                    // rotate through the race music tracks 5, 6 and 7
                    if (this.musicIndex != -1) {
                        if (this.musicIndex != 5) {
                            if (this.musicIndex != 6) {
                                if (this.musicIndex == 7) {
                                    this.musicIndex = 5;
                                }
                            } else {
                                this.musicIndex = 7;
                            }
                        } else {
                            this.musicIndex = 6;
                        }
                    } else {
                        this.musicIndex = 6;
                    }
                    cameraBase = 40960;
                    tickFlags(62);
                    dialogTimer = 0;
                    dialogLines = null;
                    crashTimer = 0;
                    hitCount = 0;
                    bannerPieceIndex = -2;
                    bannerTimer = 0;
                    targetIndex = -2;
                    targetTimer = 0;
                    cardType = 0;
                    confirmed = false;
                    actionCount = 0;
                    lastLapTime = 0;
                    elapsedMs = 600000;
                    raceOver = false;
                    cooldown = Integer.MIN_VALUE;
                    // In game mode 2 the best lap starts from qualifyingTime, not
                    // at zero.
                    if (gameMode != 2) {
                        bestLap = 0;
                    } else {
                        bestLap = qualifyingTime;
                    }
                    // Setting pauseLabel gives the 2097152 key an action. Clearing customText
                    // disables the 4194304 key, because that branch requires a non-null
                    // customText.
                    titleText = altLabel;
                    rightLabel = null;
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
                    setPhase(2);
                    for (int racer = 1; racer < riderCount; racer++) {
                        // A rival up to 286720 ahead gets state 2. A rival between 20480 and 81920
                        // behind gets state 3. Every other rival, including one less than 20480
                        // behind, gets state 1.
                        if (carPositions[racer][1] - carPositions[0][1] < 286720 && carPositions[racer][1] > carPositions[0][1]) {
                            setUnitState(2, racer);
                        } else if (carPositions[0][1] - carPositions[racer][1] < 81920 && carPositions[racer][1] < carPositions[0][1] - 20480) {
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
                    // In game mode 2 the best lap becomes bestTimes[0] minus 1000.
                    if (gameMode == 2) {
                        bestLap = bestTimes[0] - 1000;
                    }
                    saveProgress();
                    // The history shifts one slot toward the end, dropping the oldest entry, and
                    // the newest place goes into slot 0. Places above 3 are stored as 3, so
                    // entries hold only 0 to 3, the values the weighting above counts.
                    loadHistory();
                    for (int n = placeHistory.length - 1; n >= 1; n--) {
                        placeHistory[n] = placeHistory[n - 1];
                    }
                    if (carOrder[0] <= 3) {
                        placeHistory[0] = carOrder[0];
                    } else {
                        placeHistory[0] = 3;
                    }
                    if (this.musicIndex != -1 && active) {
                        int track = this.musicIndex;
                        // Stopping and rewinding happen under playerLock. The next start of this
                        // track plays from the beginning, and a failing stop or seek is swallowed
                        // so the results still appear.
                        synchronized (soundLock) {
                            boolean validTrack;
                            if (track < 0) {
                                validTrack = false;
                            } else {
                                validTrack = true;
                            }
                            if (validTrack) {
                                Player player = getSound(track);
                                try {
                                    player.stop();
                                    rewindPlayer(track, 0L);
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // Places 0 to 2 get the first sound and message, and all lower places get the
                    // second. The same threshold chooses between strings 134 and 135.
                    if (carOrder[0] < 3) {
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
                    dialogLines = new char[2][];
                    if (carOrder[0] > 2) {
                        dialogLines[0] = getString(135);
                    } else {
                        dialogLines[0] = getString(134);
                    }
                    dialogLines[1] = getLabel(carOrder[0]);
                    dialogTimer = 7000;
                    return;
                }
            case 11:
                {
                    // All 18 places receive points. The player's place maps to playerSlot, and
                    // every other place maps through slotForRank. When findNeighbor returns -1,
                    // rankForId supplies the rank. Each sum is cast back to short, so a total
                    // above 32767 wraps.
                    int place = 0;
                    for (; place < 18; place++) {
                        int rank = findNeighbor(place, false);
                        if (rank == -1) {
                            rank = rankForId(place);
                        }
                        int slot;
                        if (place != carOrder[0]) {
                            slot = gridOrder[rank];
                        } else {
                            slot = selectedRider;
                        }
                        short[] altRanks = this.altRanks;
                        altRanks[slot] = (short) (altRanks[slot] + baseRanks[place]);
                    }
                    boolean reached;
                    // Qualification depends only on lastTrack reaching 17, not on the points just
                    // added.
                    if (bestTime < 17) {
                        reached = false;
                    } else {
                        reached = true;
                    }
                    championshipOver = reached;
                    messageTextId = selectMessageCode(-1);
                    scrollLayoutDone = false;
                    return;
                }
            case 12:
                {
                    saveProgress();
                    // The message shows string 158, then qualifyingPlace() + 1 out of 18, then
                    // totalTime minus bestTimes[0] formatted as a time. It is shown for 7000 ms.
                    setDialog(new StringBuffer().append(new String(getString(158))).append("\n").append(qualifyingPlace() + 1).append("/").append(18)
                            .append("\n").append(new String(formatDecimal(qualifyingTime - bestTimes[0], digitBuf, true))).toString().toCharArray(), 7000,
                            null, 0);
                    addFlag(2);
                    return;
                }
            default:
                break;
        }
    }

	protected final BitmapFont createScreen(int targetId) {
		BitmapFont screen = null;

		switch (targetId) {
			case 30:
			case 34:
														buildMenu(targetId, 14, getString(156), -2, -1, focusLabelA, null, bigWhiteFont);
														// Only places from fourth onward get a number text,
														// e.g. carOrder[0] of 5 gives "6" joined with string
														// 139; the first three places add nothing.
														int place = carOrder[0];
														switch (place) {
															case 0:
															case 1:
															case 2:
																break;
															default:
																concat(new StringBuffer().append("").append(place + 1).toString().toCharArray(), getString(139));
																break;
														}
														if (newLapRecord) {
															char[] lapText = formatDecimal(bestLap, digitBuf, false);
															drawText(targetId, 0, getString(151), null, -1, smallWhiteFont);
															drawText(targetId, 1, lapText, null, -1, smallWhiteFont);
															drawText(targetId, 2, " ".toCharArray(), null, -1, smallWhiteFont);
														}
														drawText(targetId, 3, getString(152), null, -1, smallWhiteFont);
														char[][] points = new char[2][];
														StringBuffer buffer = new StringBuffer();
														String sign;
														// Only positive values get a "+": 12 shows "+12", 0
														// shows "0", and -3 keeps its own minus as "-3".
														if (deltaPoints <= 0) {
															sign = "";
														} else {
															sign = "+";
														}
														points[0] = buffer.append(sign).append(Integer.toString(deltaPoints)).toString().toCharArray();
														points[1] = Integer.toString(currentScore).toCharArray();
														drawText(targetId, 4, getString(153), points, -1, smallWhiteFont);

														int oldLevel = levelOf(animStep);
														int newLevel = levelOf(animTicks);
														// When both the old and new values are past the
														// limit in animFrames[9], string 224 is shown
														// instead of a level change.
														if (animTicks > animFrames[9] && animStep >= animFrames[9]) {
															drawText(targetId, 5, " ".toCharArray(), null, -1, smallWhiteFont);
															drawText(targetId, 6, getString(224), null, -1, smallWhiteFont);
														} else if (newLevel > oldLevel) {
															drawText(targetId, 5, " ".toCharArray(), null, -1, smallWhiteFont);
															char[] levelText = getString(149 - newLevel);
															drawText(targetId, 6, getString(154), null, -1, smallWhiteFont);
															drawText(targetId, 7, levelText, null, -1, smallWhiteFont);
														} else {
															drawText(targetId, 5, " ".toCharArray(), null, -1, smallWhiteFont);
															drawText(targetId, 6, getString(155), null, -1, smallWhiteFont);
														}
														if (tierReached > 0) {
															drawText(targetId, 8, " ".toCharArray(), null, -1, smallWhiteFont);
															drawText(targetId, 9, getString(150), null, -1, smallWhiteFont);
															// Bonus text ids start after 195, so tierReached 1
															// shows string 196.
															drawText(targetId, 10, getString(195 + tierReached), null, -1, smallWhiteFont);
														}

														screen = finishBuild();
			break;
			case 31:
				buildMenu(targetId, 13, getString(65877), -2, -1, titleChars, null, bigWhiteFont);
				for (int row = 0; row < 18; row++) {
					int rank = findNeighbor(row, false);
					// When findNeighbor finds no entry (-1), the rank comes from rankForId
					// instead.
					if (rank == -1) {
						rank = rankForId(row);
					}
					int itemId;
					// The player's own row shows selectedRider in place of the grid entry at that
					// rank.
					if (row != carOrder[0]) {
						itemId = gridOrder[rank];
					} else {
						itemId = selectedRider;
					}
					drawText(targetId, row, formatItemLine(row + 1, getItemDesc(itemId), riderStat(itemId, 3), getItemHint(itemId), baseRanks[row]), null, -1, smallWhiteFont);
				}
				// highlightPlace holds the 1-based place, so carOrder[0] of 0 gives 1.
				highlightPlace = carOrder[0] + 1;
				screen = finishBuild();
				break;
			case 32:
								buildMenu(targetId, 13, getString(159), -2, -1, titleChars, null, bigWhiteFont);
								// Rows follow sortedOrder, so ranks here are looked up by item id,
								// not by row.
								int[] order = sortedOrder(true);
								for (int row = 0; row < 18; row++) {
									int itemId = order[row];
									drawText(targetId, row, formatItemLine(row + 1, getItemDesc(itemId), riderStat(itemId, 3), getItemHint(itemId), altRanks[itemId]), null, -1, smallWhiteFont);
								}
								highlightPlace = indexOfCurrent() + 1;
								screen = finishBuild();
				break;
			case 33:
									buildMenu(targetId, 13, getString(131426), -2, -1, titleChars, null, bigWhiteFont);
									for (int row = 0; row < 18; row++) {
										int rank = findNeighbor(row, false);
										if (rank == -1) {
											rank = rankForId(row);
										}
										int itemId;
										if (row != carOrder[0]) {
											itemId = gridOrder[rank];
										} else {
											itemId = selectedRider;
										}
										drawText(targetId, row, formatItemLine(row + 1, getItemDesc(itemId), riderStat(itemId, 3), getItemHint(itemId), baseRanks[row]), null, -1, smallWhiteFont);
									}
									highlightPlace = carOrder[0] + 1;
									screen = finishBuild();
				break;
			case 35:
												char[][] counts = new char[2][];
												buildMenu(35, 17, getString(65820), 4, -2, null, backLabel, bigWhiteFont);
												drawText(35, 0, getItemName(currentIndex), null, -1, smallWhiteFont);
												counts[0] = Integer.toString(18).toCharArray();
												counts[1] = Integer.toString(18).toCharArray();
												drawText(35, 1, getString(65873), counts, -1, smallWhiteFont);
												drawText(35, 2, getString(65875), counts, -1, smallWhiteFont);
												counts[0] = Integer.toString(indexOfCurrent() + 1).toCharArray();
												drawText(35, 3, getString(65876), counts, -1, smallWhiteFont);
												screen = finishBuild();
												// The first item starts selected and in state 1.
												screen.setSelectedIndex(0);
												screen.setSelectableRange(0, 1);
					break;
			case 36:
					break;
			default:
			// Ids not handled above are built only when hasTitleOnly holds; otherwise screen stays
			// null.
			if (hasTitleOnly()) {
				screen = null;
				switch (targetId) {
					case 37:
						screen = createWaitScreen();
						break;
					case 54:
						buildMenu(54, 16, null, -1, -1, focusLabelA, errorChars, bigWhiteFont);
						// operatorCode must be non-null here; "CNG" picks string 65860, any other
						// value picks 65861.
						if (operatorCode.equals("CNG")) {
							drawText(54, 0, getString(65860), null, -1, smallWhiteFont);
						} else {
							drawText(54, 0, getString(65861), null, -1, smallWhiteFont);
						}
						screen = finishBuild();
						break;
					case 55:
						buildMenu(55, 15, null, -2, -3, titleChars, null, bigWhiteFont);
						drawText(55, 0, getString(65769), null, -1, smallWhiteFont);
						screen = finishBuild();
						break;
					case 56:
						buildMenu(56, 15, null, -2, -3, titleChars, null, bigWhiteFont);
						if (customText == null) {
							drawText(56, 0, getString(65770), null, -1, smallWhiteFont);
						} else {
							drawText(56, 0, customText, null, -1, smallWhiteFont);
						}
						screen = finishBuild();
						break;
					case 57:
						if (raceOver) {
							// Only "SPR" and "NXT" modes go on to the dialog; others show screen 54
							if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
								// This builds and shows screen 54 in place of screen 57.
								screen = createScreen(54);
								setScreen(54);
								break;
							}
							openDialog(56, 31);
							showTitle(currentScore, null, "", true);
							break;
						}
						screen = createScreen(33);
						setScreen(33);
						break;
					default:
						break;
				}
			}
			break;
		}

		// Keep the labels of the screen just built
		if (screen != null && targetId != 9) {
			titleText = screen.getLabelText();
			rightLabel = screen.getHint();
		}
		return screen;
	}

    // Builds the menu or dialog for the given screen id; null where the screen has none.
    protected final BitmapFont buildScreen(int id) {
        BitmapFont result = null;
        switch (id) {
            case 0:
            case 6:
            case 7:
            case 13:
            case 58:
                return null;
            case 1: {
                this.buildMenu(1, 16, null, -2, -1, this.focusLabelA, this.errorChars, this.bigWhiteFont);
                char[][] args = new char[1][];
                args[0] = Integer.toString(this.promptSecondsLeft).toCharArray();
                int strIdx = this.active ? (this.promptSecondsLeft > 1 ? 15 : 65765) : (this.promptSecondsLeft > 1 ? 14 : 65764);
                this.drawText(1, 0, this.getString(strIdx), args, -1, this.smallWhiteFont);
                BitmapFont menu = this.finishBuild();
                menu.setDelay(1000);
                return menu;
            }
            case 3: {
                this.buildMenu(3, 5, null, -3, -3, this.titleChars, this.backLabel, this.bigWhiteFont);
                if (!this.promptBlinkOn) {
                    this.drawText(3, 0, new char[0], null, -1, this.bigWhiteFont);
                } else {
                    this.drawText(3, 0, this.getString(13), null, -1, this.bigWhiteFont);
                }
                BitmapFont menu = this.finishBuild();
                menu.setDelay(600);
                menu.setTimeout(10000);
                return menu;
            }
            case 4:
                this.backBuffer = null;
                this.buildMenu(4, 1, this.getString(18), -2, 12, this.descChars, this.labelSide, this.bigBlueFont);
                if (this.flavorText.length != 0) {
                    this.drawText(4, 0, this.getString(67), null, -1, this.bigBlueFont);
                }
                this.drawText(4, 1, this.getString(65814), null, -1, this.bigBlueFont);
                if (this.flavorText.length == 0) {
                    this.drawText(4, 2, this.getString(65813), null, -1, this.bigBlueFont);
                } else {
                    this.drawText(4, 2, this.getString(65813), null, 14, this.bigBlueFont);
                }
                if (this.hasTitleOnly() && !this.finished) {
                    if (this.operatorCode.equals("") || this.operatorCode.equals("")) {
                        this.drawText(4, 50, this.getString(65777), null, 50, this.bigBlueFont);
                    } else if (this.operatorCode.equals("")) {
                        this.drawText(4, 50, this.getString(65791), null, 50, this.bigBlueFont);
                    } else {
                        this.drawText(4, 50, this.getString(65796), null, 50, this.bigBlueFont);
                    }
                }
                this.drawText(4, 6, this.getString(211), null, 21, this.bigBlueFont);
                this.drawText(4, 4, this.getString(34), null, 5, this.bigBlueFont);
                this.drawText(4, 8, this.getString(31), null, 8, this.bigBlueFont);
                this.drawText(4, 10, this.getString(32), null, 12, this.bigBlueFont);
                result = this.finishBuild();
                this.selectedRider = this.currentIndex;
                break;
            case 5: {
                this.buildMenu(5, 1, this.getString(34), -2, 4, this.descChars, this.backLabel, this.bigWhiteFont);
                char[] helpText = this.getString(51);
                char[][] helpArgs = new char[1][];
                helpArgs[0] = this.active ? this.getString(49) : this.getString(50);
                this.drawText(5, 1, helpText, helpArgs, -1, this.bigWhiteFont);
                char[][] autoPitArgs = new char[1][];
                autoPitArgs[0] = this.autoPit ? this.getString(65880) : this.getString(65881);
                this.drawText(5, 4, this.getString(65879), autoPitArgs, -1, this.bigWhiteFont);
                return this.finishBuild();
            }
            case 8:
                return this.makeScreen(id, 4);
            case 9:
            case 10:
                return this.makeScreen(id, 8);
            case 11: {
                char[][] aboutArgs = new char[3][];
                String appName = ((MIDlet) AppHolder.instance).getAppProperty("MIDlet-Name");
                if (appName == null) {
                    appName = "??";
                }
                aboutArgs[0] = appName.toCharArray();
                String appVersion = ((MIDlet) AppHolder.instance).getAppProperty("MIDlet-Version");
                if (appVersion == null) {
                    appVersion = "?.?.?";
                }
                aboutArgs[1] = appVersion.toCharArray();
                String appVendor = ((MIDlet) AppHolder.instance).getAppProperty("MIDlet-Vendor");
                if (appVendor == null) {
                    appVendor = "??";
                }
                aboutArgs[2] = appVendor.toCharArray();
                result = this.createMenu(11, 9, 8, 65773, aboutArgs, this.getString(33));
                break;
            }
            case 12:
                this.buildMenu(12, 16, null, -1, 4, this.focusLabelA, this.errorChars, this.bigWhiteFont);
                this.drawText(12, 0, this.getString(20), null, -1, this.smallWhiteFont);
                result = this.finishBuild();
                break;
            case 14:
                this.hasTitleOnly();
                this.buildMenu(14, 16, null, -1, 4, this.focusLabelA, this.errorChars, this.bigWhiteFont);
                this.drawText(14, 0, this.getString(65815), null, -1, this.bigWhiteFont);
                result = this.finishBuild();
                break;
            case 15: {
                char[] nameDisplay = this.nameBuffer;
                if (!this.hasEnoughData()) {
                    nameDisplay = concat(nameDisplay, new char[]{});
                }
                int labelTarget = this.nameBuffer.length != 0 ? -1 : -3;
                char[] labelText = this.nameBuffer.length != 0 ? this.titleChars : null;
                char[] hintText = this.nameBuffer.length == 0 ? this.backLabel : this.deleteLabel;
                this.buildMenu(15, 3, null, labelTarget, -1, labelText, hintText, this.bigWhiteFont);
                this.drawText(15, 0, this.getString(17), null, -1, this.bigWhiteFont);
                this.drawText(15, 1, nameDisplay, null, -1, this.bigWhiteFont);
                result = this.finishBuild();
                break;
            }
            case 16:
                this.buildMenu(16, 2, null, -2, -3, this.titleChars, this.backLabel, this.bigWhiteFont);
                this.drawText(16, 0, this.getString(19), null, -1, this.smallWhiteFont);
                result = this.finishBuild();
                break;
            case 17: {
                this.buildMenu(17, 11, this.getString(65817), -2, -1, this.descChars, this.backLabel, this.bigWhiteFont);
                this.drawText(17, 0, this.getString(97 + this.selectedRider), null, -1, this.bigWhiteFont);
                char[][] trackArgs = new char[1][];
                int trackId = this.selectedRider;
                trackArgs[0] = this.getString(65821 + GameScreen.riderStat(trackId, 1));
                this.drawText(17, 1, this.getString(65862), trackArgs, -1, this.smallBlueFont, false);
                trackArgs[0] = this.getString(65831 + GameScreen.riderStat(trackId, 2));
                this.drawText(17, 2, this.getString(65863), trackArgs, -1, this.smallBlueFont, false);
                trackArgs[0] = Integer.toString(GameScreen.riderStat(trackId, 3)).toCharArray();
                this.drawText(17, 3, this.getString(65864), trackArgs, -1, this.smallBlueFont, false);
                trackArgs[0] = Integer.toString(GameScreen.riderStat(trackId, 4)).toCharArray();
                this.drawText(17, 4, this.getString(65865), trackArgs, -1, this.smallBlueFont, false);
                trackArgs[0] = this.getItemHint(trackId);
                this.drawText(17, 5, this.getString(65866), trackArgs, -1, this.smallBlueFont, false);
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(0);
                menu.setSelectableRange(0, 1);
                return menu;
            }
            case 18: {
                char[][] cardArgs = new char[2][];
                this.buildMenu(18, 17, this.getString(65820), -2, 4, this.titleChars, this.backLabel, this.bigWhiteFont);
                this.drawText(18, 0, this.getItemName(this.currentIndex), null, -1, this.smallWhiteFont);
                cardArgs[0] = Integer.toString(this.bestTime).toCharArray();
                cardArgs[1] = Integer.toString(18).toCharArray();
                this.drawText(18, 1, this.getString(65873), cardArgs, -1, this.smallWhiteFont);
                cardArgs[0] = this.getString(68 + cardIndex[this.bestTime]);
                this.drawText(18, 2, this.getString(65874), cardArgs, -1, this.smallWhiteFont);
                cardArgs[0] = Integer.toString(this.indexOfCurrent() + 1).toCharArray();
                this.drawText(18, 3, this.getString(65876), cardArgs, -1, this.smallWhiteFont);
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(0);
                menu.setSelectableRange(0, 1);
                return menu;
            }
            case 19:
            case 20: {
                short cardIdx;
                if (id == 20) {
                    this.selectedTrack = this.bestTime;
                }
                char[] descText = !this.championshipMode ? this.getString(65818) : this.getString(65819);
                this.buildMenu(id, 11, descText, -2, -1, this.descChars, this.backLabel, this.bigWhiteFont);
                int infoRow = 0;
                cardIdx = GameScreen.cardIndex[this.selectedTrack];
                this.drawText(id, 0, this.getString(68 + cardIdx), null, -1, this.bigWhiteFont);
                char[][] infoArgs = new char[2][];
                if (this.championshipMode) {
                    ++infoRow;
                    this.shiftSlots();
                    infoArgs[0] = Integer.toString(GameScreen.playerGridSlot + 1).toCharArray();
                    infoArgs[1] = Integer.toString(18).toCharArray();
                    this.drawText(id, infoRow, this.getString(65872), infoArgs, -1, this.smallWhiteFont, false);
                }
                infoArgs[0] = formatDecimal(this.lapRecords[this.selectedTrack], this.digitBuf, false);
                this.drawText(id, ++infoRow, this.getString(65870), infoArgs, -1, this.smallWhiteFont, false);
                if (this.championshipMode) {
                    int cost = this.raceRecords[this.selectedTrack] == 0 ? this.lapRecords[this.selectedTrack] * 115 / 100 : this.raceRecords[this.selectedTrack];
                    infoArgs[0] = formatDecimal(cost, this.digitBuf, false);
                    this.drawText(id, ++infoRow, this.getString(65871), infoArgs, -1, this.smallWhiteFont, false);
                }
                infoArgs[0] = Integer.toString(trackStat(cardIdx, 0)).toCharArray();
                this.drawText(id, ++infoRow, this.getString(65868), infoArgs, -1, this.smallWhiteFont, false);
                infoArgs[0] = Integer.toString(trackStat(cardIdx, 1)).toCharArray();
                this.drawText(id, ++infoRow, this.getString(65869), infoArgs, -1, this.smallWhiteFont, false);
                if (id == 19) {
                    this.drawText(id, infoRow + 1, this.getString(95), null, -1, this.bigBlueFont);
                    this.drawText(id, infoRow + 2, this.getString(94), null, -1, this.bigBlueFont);
                } else {
                    this.drawText(id, infoRow + 1, this.getString(94), null, -1, this.bigBlueFont);
                    this.drawText(id, infoRow + 2, this.getString(96), null, -1, this.bigBlueFont);
                }
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(infoRow + 1);
                menu.setSelectableRange(infoRow + 1, infoRow + 2 + 1);
                return menu;
            }
            case 21: {
                this.buildMenu(id, 1, this.getString(211), -2, 4, this.descChars, this.backLabel, this.bigWhiteFont);
                this.drawText(id, 0, this.getString(207), null, 22, this.smallWhiteFont);
                this.drawText(id, 1, this.getString(208), null, 23, this.smallWhiteFont);
                this.drawText(id, 2, this.getString(65882), null, 24, this.bigBlueFont);
                this.statPage = 0;
                result = this.finishBuild();
                break;
            }
            case 22: {
                this.buildMenu(id, 11, this.getString(207), -1, 21, null, this.backLabel, this.bigWhiteFont);
                int statType = this.statPage;
                int current = statType == 0 ? this.winCount : (statType == 1 ? this.poleCount : this.titleCount);
                if (this.cheatStatValue >= 0) {
                    current = this.cheatStatValue;
                }
                char[][] statArgs = new char[][]{Integer.toString(current).toCharArray()};
                int tier = tierOf(statType, current);
                this.drawText(id, 0, this.getString(201 + statType), null, -1, this.bigWhiteFont);
                this.drawText(id, 1, statArgs[0], null, -1, this.bigWhiteFont);
                this.drawText(id, 2, this.getString(195 + tier), null, -1, this.bigWhiteFont);
                this.drawText(id, 3, this.getString(204 + statType), statArgs, -1, this.smallWhiteFont);
                result = this.finishBuild();
                if (this.cheatStatValue < 0) break;
                result.setSelectableRange(0, 100);
                result.setSelectedIndex(this.cheatStatValue);
                return result;
            }
            case 23: {
                this.initialized = false;
                this.buildMenu(23, 11, this.getString(208), -2, 21, null, this.backLabel, this.bigWhiteFont);
                int levelCard = 149 - (10 - (animFrames.length - this.rankPage));
                boolean notReached = levelOf(this.animTicks) < this.rankPage;
                this.drawText(id, 0, this.getString(levelCard), null, -1, this.bigWhiteFont);
                char[][] levelArgs = new char[1][];
                levelArgs[0] = this.getString(levelCard);
                if (notReached) {
                    this.drawText(id, 1, this.getString(210), levelArgs, -1, this.bigWhiteFont);
                } else {
                    this.drawText(id, 1, this.getString(209), levelArgs, -1, this.bigWhiteFont);
                }
                return this.finishBuild();
            }
            case 24: {
                this.buildMenu(24, 14, this.getString(65882), -1, 21, null, this.backLabel, this.bigWhiteFont);
                char[][] statsArray = new char[1][];
                this.drawText(id, 0, this.getString(65883), null, -1, this.smallWhiteFont);
                statsArray[0] = Integer.toString(this.bestScore).toCharArray();
                this.drawText(id, 1, "$0".toCharArray(), statsArray, -1, this.smallWhiteFont);
                this.drawText(id, 2, "".toCharArray(), null, -1, this.smallWhiteFont);
                this.drawText(id, 3, this.getString(65884), null, -1, this.smallWhiteFont);
                statsArray[0] = Integer.toString(this.currentScore).toCharArray();
                this.drawText(id, 4, "$0".toCharArray(), statsArray, -1, this.smallWhiteFont);
                this.drawText(id, 5, "".toCharArray(), null, -1, this.smallWhiteFont);
                this.drawText(id, 6, this.getString(65885), null, -1, this.smallWhiteFont);
                statsArray[0] = Integer.toString(this.bestStreak).toCharArray();
                this.drawText(id, 7, "$0".toCharArray(), statsArray, -1, this.smallWhiteFont);
                result = this.finishBuild();
                break;
            }
            default: {
                if (!this.hasTitleOnly()) {
                    return null;
                }
                switch (id) {
                    case 37:
                        return this.createWaitScreen();
                    case 38:
                        this.buildMenu(38, 1, this.getString(65809), -1, -3, this.descChars, this.backLabel, this.bigWhiteFont);
                        this.drawText(38, 0, this.getDisplayText(true), null, -1, this.bigWhiteFont);
                        result = this.finishBuild();
                        break;
                    case 39:
                        this.buildMenu(39, 1, this.getString(65808), -1, -3, this.descChars, this.backLabel, this.bigWhiteFont);
                        if (this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            this.drawText(39, 0, this.getString(65779), null, -1, this.bigWhiteFont);
                        } else if (this.operatorCode.equals("")) {
                            this.drawText(39, 0, this.getString(65795), null, -1, this.bigWhiteFont);
                        } else {
                            this.drawText(39, 0, this.getString(65797), null, -1, this.bigWhiteFont);
                        }
                        this.drawText(39, 1, this.getString(65810), null, -1, this.bigWhiteFont);
                        result = this.finishBuild();
                        break;
                    case 40: {
                        if (!this.operatorCode.equals("") && !this.operatorCode.equals("") && !this.operatorCode.equals("")) {
                            char[] nameDisplay = this.nameBuffer;
                            if (!this.hasEnoughData()) {
                                nameDisplay = concat(nameDisplay, new char[]{});
                            }
                            char[] labelText = this.nameBuffer.length == 0 ? null : this.titleChars;
                            char[] hintText = this.nameBuffer.length == 0 ? this.backLabel : this.deleteLabel;
                            this.buildMenu(40, 3, this.getString(65802), -1, -1, labelText, hintText, this.bigWhiteFont);
                            this.drawText(40, 1, this.getString(65803), null, -1, this.bigWhiteFont);
                            this.drawText(40, 2, nameDisplay, null, -1, this.bigWhiteFont);
                            BitmapFont menu = this.finishBuild();
                            menu.setSelectedIndex(0);
                            return menu;
                        }
                        char[] nameDisplay = this.nameBuffer;
                        if (!this.hasEnoughData()) {
                            nameDisplay = concat(nameDisplay, new char[]{});
                        }
                        char[] phoneDisplay = this.inputBuffer;
                        char[] labelText = this.nameBuffer.length == 0 ? null : this.descChars;
                        char[] hintText = this.nameBuffer.length == 0 ? this.backLabel : this.deleteLabel;
                        this.buildMenu(40, 3, this.getString(65802), -1, -1, labelText, hintText, this.bigWhiteFont);
                        this.drawText(40, 1, this.getString(65803), null, -1, this.bigWhiteFont);
                        if (nameDisplay.length == 0) {
                            this.drawText(40, 2, new char[0], null, -1, this.bigWhiteFont);
                        } else {
                            this.drawText(40, 2, nameDisplay, null, -1, this.bigWhiteFont);
                        }
                        this.drawText(40, 3, this.getString(65804), null, -1, this.bigWhiteFont);
                        if (phoneDisplay.length == 0) {
                            this.drawText(40, 4, new char[0], null, -1, this.bigWhiteFont);
                        } else {
                            this.drawText(40, 4, phoneDisplay, null, -1, this.bigWhiteFont);
                        }
                        result = this.finishBuild();
                        break;
                    }
                    case 41: {
                        if (this.operatorCode.equals("") || this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            char[] phoneDisplay = concat(this.inputBuffer, new char[]{});
                            char[] nameDisplay = this.nameBuffer;
                            char[] labelText = this.inputBuffer.length == 0 ? null : this.descChars;
                            char[] hintText = this.inputBuffer.length == 0 ? this.backLabel : this.deleteLabel;
                            this.buildMenu(41, 4, this.getString(65802), -1, -1, labelText, hintText, this.bigWhiteFont);
                            this.drawText(41, 1, this.getString(65803), null, -1, this.bigWhiteFont);
                            if (nameDisplay.length == 0) {
                                this.drawText(41, 2, new char[0], null, -1, this.bigWhiteFont);
                            } else {
                                this.drawText(41, 2, nameDisplay, null, -1, this.bigWhiteFont);
                            }
                            this.drawText(41, 3, this.getString(65804), null, -1, this.bigWhiteFont);
                            if (phoneDisplay.length == 0) {
                                this.drawText(41, 4, new char[0], null, -1, this.bigWhiteFont);
                            } else {
                                this.drawText(41, 4, phoneDisplay, null, -1, this.bigWhiteFont);
                            }
                            BitmapFont menu = this.finishBuild();
                            menu.setSelectedIndex(3);
                            return menu;
                        }
                        return null;
                    }
                    case 42: {
                        int linkTarget = 40;
                        char[] displayText = this.customText;
                        if (this.nameLimit <= 0 && this.nameLimit > -40) {
                            linkTarget = -1;
                            displayText = !this.operatorCode.equals("") && !this.operatorCode.equals("") ? (this.operatorCode.equals("") ? this.getString(65794) : this.getString(65798)) : this.getString(65775);
                        }
                        this.buildMenu(42, 15, null, -2, -3, this.titleChars, null, this.bigWhiteFont);
                        this.drawText(42, 0, displayText, null, linkTarget, this.smallWhiteFont);
                        result = this.finishBuild();
                        break;
                    }
                    case 43:
                        this.buildMenu(43, 15, null, -2, -3, this.titleChars, null, this.bigWhiteFont);
                        if (this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            this.drawText(43, 0, this.getString(65774), null, -1, this.smallWhiteFont);
                        } else if (this.operatorCode.equals("")) {
                            this.drawText(43, 0, this.getString(65792), null, -1, this.smallWhiteFont);
                        } else {
                            if (!this.operatorCode.equals("")) {
                                throw new IllegalArgumentException("Invalid name community");
                            }
                            this.drawText(43, 0, this.getString(65799), null, -1, this.smallWhiteFont);
                        }
                        result = this.finishBuild();
                        break;
                    case 44:
                        this.buildMenu(44, 15, null, -2, -3, this.titleChars, this.backLabel, this.bigWhiteFont);
                        this.drawText(44, 0, this.customText, null, -1, this.smallWhiteFont);
                        result = this.finishBuild();
                        break;
                    case 45:
                        if (this.operatorCode.equals("")) {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(45, 5, this.getString(65851), null, -1, this.bigWhiteFont);
                            this.drawText(45, 6, this.getString(65852), null, -1, this.bigWhiteFont);
                            this.drawText(45, 7, this.getString(65853), null, -1, this.bigWhiteFont);
                            this.drawText(45, 8, this.getString(65854), null, -1, this.bigWhiteFont);
                            this.drawText(45, 9, this.getString(65855), null, -1, this.bigWhiteFont);
                        } else if (!this.operatorCode.equals("") && !this.operatorCode.equals("")) {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(45, 0, this.getString(65840), null, -1, this.bigWhiteFont);
                            this.drawText(45, 1, this.getString(65841), null, -1, this.bigWhiteFont);
                            this.drawText(45, 2, this.getString(65842), null, -1, this.bigWhiteFont);
                            this.drawText(45, 3, this.getString(65843), null, -1, this.bigWhiteFont);
                            this.drawText(45, 4, this.getString(65844), null, -1, this.bigWhiteFont);
                            this.drawText(45, 5, this.getString(65845), null, -1, this.bigWhiteFont);
                            this.drawText(45, 6, this.getString(65846), null, -1, this.bigWhiteFont);
                            this.drawText(45, 7, this.getString(65847), null, -1, this.bigWhiteFont);
                            this.drawText(45, 8, this.getString(65848), null, -1, this.bigWhiteFont);
                            this.drawText(45, 9, this.getString(65849), null, -1, this.bigWhiteFont);
                        } else {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(45, 0, this.getString(65781), null, -1, this.bigWhiteFont);
                            this.drawText(45, 1, this.getString(65782), null, -1, this.bigWhiteFont);
                            this.drawText(45, 2, this.getString(65783), null, -1, this.bigWhiteFont);
                            this.drawText(45, 3, this.getString(65784), null, -1, this.bigWhiteFont);
                            this.drawText(45, 4, this.getString(65785), null, -1, this.bigWhiteFont);
                            this.drawText(45, 5, this.getString(65786), null, -1, this.bigWhiteFont);
                            this.drawText(45, 6, this.getString(65787), null, -1, this.bigWhiteFont);
                            this.drawText(45, 7, this.getString(65788), null, -1, this.bigWhiteFont);
                            this.drawText(45, 8, this.getString(65789), null, -1, this.bigWhiteFont);
                            this.drawText(45, 9, this.getString(65790), null, -1, this.bigWhiteFont);
                        }
                        result = this.finishBuild();
                        if (!this.operatorCode.equals("")) break;
                        result.setSelectedIndex(5);
                        return result;
                    case 46: {
                        int choice = this.lastChoice;
                        if (this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            char[][] choiceArgs = new char[1][];
                            switch (choice) {
                                case 0: {
                                    choiceArgs[0] = this.getString(65781);
                                    break;
                                }
                                case 1: {
                                    choiceArgs[0] = this.getString(65782);
                                    break;
                                }
                                case 2: {
                                    choiceArgs[0] = this.getString(65783);
                                    break;
                                }
                                case 3: {
                                    choiceArgs[0] = this.getString(65784);
                                    break;
                                }
                                case 4: {
                                    choiceArgs[0] = this.getString(65785);
                                    break;
                                }
                                case 5: {
                                    choiceArgs[0] = this.getString(65786);
                                    break;
                                }
                                case 6: {
                                    choiceArgs[0] = this.getString(65787);
                                    break;
                                }
                                case 7: {
                                    choiceArgs[0] = this.getString(65788);
                                    break;
                                }
                                case 8: {
                                    choiceArgs[0] = this.getString(65789);
                                    break;
                                }
                                case 9: {
                                    choiceArgs[0] = this.getString(65790);
                                    break;
                                }
                            }
                            this.buildMenu(46, 15, null, -2, 45, this.titleChars, null, this.bigWhiteFont);
                            this.drawText(46, 0, this.getString(65780), choiceArgs, -1, this.smallWhiteFont);
                            return this.finishBuild();
                        }
                        if (this.operatorCode.equals("")) {
                            char[][] choiceArgs = new char[1][];
                            switch (choice) {
                                case 5: {
                                    choiceArgs[0] = this.getString(65851);
                                    break;
                                }
                                case 6: {
                                    choiceArgs[0] = this.getString(65852);
                                    break;
                                }
                                case 7: {
                                    choiceArgs[0] = this.getString(65853);
                                    break;
                                }
                                case 8: {
                                    choiceArgs[0] = this.getString(65854);
                                    break;
                                }
                                case 9: {
                                    choiceArgs[0] = this.getString(65855);
                                    break;
                                }
                            }
                            this.buildMenu(46, 15, null, -2, 45, this.titleChars, null, this.bigWhiteFont);
                            this.drawText(46, 0, this.getString(65850), choiceArgs, -1, this.smallWhiteFont);
                            return this.finishBuild();
                        }
                        this.buildMenu(46, 15, null, -2, -3, this.titleChars, null, this.bigWhiteFont);
                        this.drawText(46, 0, this.getString(65793), null, -1, this.smallWhiteFont);
                        return this.finishBuild();
                    }
                    case 47:
                        this.buildMenu(47, 15, null, -2, -3, this.titleChars, null, this.bigWhiteFont);
                        this.drawText(47, 0, this.getString(65807), null, -1, this.smallWhiteFont);
                        result = this.finishBuild();
                        break;
                    case 48:
                        this.buildMenu(48, 15, null, -2, -3, this.titleChars, this.backLabel, this.bigWhiteFont);
                        this.drawText(48, 0, this.getString(65806), null, -1, this.smallWhiteFont);
                        result = this.finishBuild();
                        break;
                    case 49: {
                        this.operatorCode.equals("");
                        this.buildMenu(49, 8, this.getString(65816), -2, 50, this.titleChars, null, this.bigWhiteFont);
                        if (this.onlineReply.entryCount != 0) {
                            int rowCount = this.onlineReply.entryCount;
                            for (int i = 0; i < rowCount; ++i) {
                                char[] entryName = this.onlineReply.entryNames[i].toCharArray();
                                int entryValue = this.onlineReply.entryScores[i];
                                StringBuffer sb = new StringBuffer();
                                sb.append(i + 1).append(this.getString(65772)).append(" ");
                                if (entryName.length > 16) {
                                    StringBuffer trunc = new StringBuffer();
                                    trunc.append(entryName, 0, 16).append(this.getString(48));
                                    entryName = trunc.toString().toCharArray();
                                }
                                sb.append(entryName).append(" ").append(this.getString(65771)).append(" ");
                                if (0 != 0) {
                                    sb.append(formatDecimal(entryValue, this.digitBuf, false));
                                } else {
                                    sb.append(entryValue);
                                }
                                this.drawText(49, i + 1, sb.toString().toCharArray(), null, -1, this.smallWhiteFont);
                            }
                        } else {
                            this.drawText(49, 0, this.getString(65839), null, -1, this.smallWhiteFont);
                        }
                        if (this.onlineReply.accountBestScore != 0) {
                            char[][] footerArgs = new char[][]{new StringBuffer().append("").append(this.onlineReply.accountBestScore).toString().toCharArray()};
                            this.bossLines = this.wrapText(this.smallWhiteFont, this.getString(65811), this.screenWidth, footerArgs);
                        } else {
                            this.bossLines = this.wrapText(this.smallWhiteFont, this.getString(65812), this.screenWidth, null);
                        }
                        result = this.finishBuild();
                        break;
                    }
                    case 50:
                        if (!this.operatorCode.equals("") && !this.operatorCode.equals("")) {
                            if (this.operatorCode.equals("")) {
                                this.buildMenu(50, 1, this.getString(65791), -2, 4, this.descChars, this.backLabel, this.bigWhiteFont);
                            } else {
                                this.buildMenu(50, 1, this.getString(65796), -2, 4, this.descChars, this.backLabel, this.bigWhiteFont);
                            }
                        } else {
                            this.buildMenu(50, 1, this.getString(65777), -2, 4, this.descChars, this.backLabel, this.bigWhiteFont);
                        }
                        if (!this.operatorCode.equals("") && (this.operatorCode.equals("") || this.operatorCode.equals(""))) {
                            this.drawText(50, 0, this.getString(65805), null, -1, this.bigWhiteFont);
                            this.drawText(50, 2, this.getString(65800), null, -1, this.bigWhiteFont);
                        } else {
                            this.drawText(50, 0, this.getString(65805), null, -1, this.bigWhiteFont);
                            this.drawText(50, 2, this.getString(65800), null, -1, this.bigWhiteFont);
                        }
                        if (!this.operatorCode.equals("") && !this.operatorCode.equals("")) {
                            if (this.operatorCode.equals("")) {
                                this.drawText(50, 4, this.getString(65837), null, -1, this.bigWhiteFont);
                            }
                        } else {
                            this.drawText(50, 4, this.getString(65766), null, -1, this.bigWhiteFont);
                            if (this.operatorCode.equals("")) {
                                this.drawText(50, 3, this.getString(65778), null, -1, this.bigWhiteFont);
                            }
                        }
                        result = this.finishBuild();
                        break;
                    case 51:
                        if (this.operatorCode.equals("") || this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            this.buildMenu(51, 15, null, -2, -3, this.titleChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(51, 0, this.getString(65767), null, -1, this.smallWhiteFont);
                            return this.finishBuild();
                        }
                        return null;
                    case 52:
                        if (this.operatorCode.equals("") || this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            this.buildMenu(52, 15, null, -3, 50, this.titleChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(52, 0, this.getString(65838), null, -1, this.smallWhiteFont);
                            return this.finishBuild();
                        }
                        return null;
                    case 53:
                        if (this.operatorCode.equals("") || this.operatorCode.equals("") || this.operatorCode.equals("")) {
                            this.buildMenu(53, 15, null, -3, 50, this.titleChars, this.backLabel, this.bigWhiteFont);
                            this.drawText(53, 0, this.getString(65768), null, -1, this.smallWhiteFont);
                            return this.finishBuild();
                        }
                        return null;
                    default:
                        return null;
                }
            }
        }
        return result;
    }

   public final synchronized void setScreen(int target) {
      int previousId = this.screenId;
      this.screenId = target;
      this.screenElapsedMillis = 0L;
      this.timeStamp = 0L;
      this.leftArrowFlash = -21555;
      if(target == 19 || target == 20) {
         this.frameIds = null;
      }

      int top = this.topStack();
      BitmapFont newScreen = null;
      int previousStyle = 0;
      if(this.activeEntity != null) {
         previousStyle = this.activeEntity.getState()[1];
      }

      // The builder is chosen by topStack(). For tops 5 and 7, targets not listed keep the current
      // screen.
      if(top == 2 || top == 3 || top == 4 || top == 12) {
         newScreen = this.buildScreen(target);
      } else if(top != 5 && top != 7) {
         if(top == 10) {
            this.buildMenu(2, 2, this.getString(44), -3, -3, null, null, this.bigWhiteFont);
            this.drawText(2, 0, this.getString(13), null, -1, this.smallWhiteFont);
            newScreen = this.finishBuild();
         } else if(top == 6 || top == 11) {
            newScreen = this.createScreen(target);
         }
      } else {
         newScreen = this.activeEntity;
         switch(target) {
         case 9:
         case 10:
            newScreen = this.makeScreen(target, 28);
            break;
         case 25:
            this.buildMenu(25, 1, this.getString(44), -2, -1, this.descChars, null, this.bigWhiteFont);
            this.drawText(25, 4, this.getString(131422), null, -1, this.bigWhiteFont);
            if(this.gameMode != 2) {
               this.drawText(25, 5, this.getString(131425), null, 27, this.bigWhiteFont);
            }

            if(this.gameMode == 2) {
               this.drawText(25, 11, this.getString(157), null, -1, this.bigWhiteFont);
            }

            if(this.debugEnabled) {
               this.drawText(25, 12, "DEBUG TIMES".toCharArray(), null, 29, this.bigWhiteFont);
            }

            char[] toggleText = this.getString(51);
            char[][] toggleArgs = new char[1][];
            char[] toggleLabel;
            if(this.active) {
               toggleLabel = this.getString(49);
            } else {
               toggleLabel = this.getString(50);
            }

            toggleArgs[0] = toggleLabel;
            this.drawText(25, 6, toggleText, toggleArgs, -1, this.bigWhiteFont);
            this.drawText(25, 8, this.getString(31), null, 28, this.bigWhiteFont);
            this.drawText(25, 9, this.getString(18), null, 26, this.bigWhiteFont);
            newScreen = this.finishBuild();
            break;
         case 26:
        	 buildMenu(26, 16, null, -1, 25, focusLabelA, errorChars, bigWhiteFont);
        	 drawText(26, 0, getString(43), null, -1, smallWhiteFont);
        	 newScreen = finishBuild();
        	 break;
         case 27:
        	 buildMenu(26, 16, null, -1, 25, focusLabelA, errorChars, bigWhiteFont);
        	 drawText(26, 0, getString(131424), null, -1, smallWhiteFont);
        	 newScreen = finishBuild();
        	 break;
         case 28:
            newScreen = this.makeScreen(target, 25);
            break;
         case 29:
             int checkpoint = 1;
             buildMenu(29, 14, "TRACK TIMES".toCharArray(), 25, 25, focusLabelA, errorChars, bigWhiteFont);
             char[][] timeArgs = new char[1][];
             timeArgs[0] = formatDecimal(bestLap, digitBuf, false);
             drawText(29, 0, "BEST LAP: $0".toCharArray(), timeArgs, -1, smallWhiteFont);

             for(;checkpoint < 4; ++checkpoint) {
                timeArgs[0] = formatDecimal(checkpointTimes[checkpoint], digitBuf, false);
                drawText(29, checkpoint, ("Checkpoint " + checkpoint + " :$0").toCharArray(), timeArgs, -1, smallWhiteFont);
             }

             timeArgs[0] = formatDecimal(firstLapTime, digitBuf, false);
             drawText(29, 5, "FIRST LAP: $0".toCharArray(), timeArgs, -1, smallWhiteFont);
             newScreen = this.finishBuild();
         }
      }

      if(newScreen == null) {
         return;
      }

      switch(newScreen.getState()[1]) {
      case 1:
      case 3:
      case 4:
      case 7:
      case 8:
      case 10:
      case 12:
      case 14:
         int textHeight;
         if(newScreen.getTitleLines() != null) {
            textHeight = this.bigWhiteFont.getHeight() * newScreen.getTitleLines().length;
         } else {
            textHeight = 0;
         }

         int adj = 0;
         int bandHeight = this.bigWhiteFont.getHeight();
         if(newScreen.getState()[1] == 8) {
            adj = this.smallWhiteFont.getHeight() + 3;
         }

         // Room for rows is the screen less the wrapped title, one softkey band and, for style 8,
         // one smallWhiteFont line plus 3. For example, 208 - 28 - 14 = 166.
         this.availableHeight = this.screenHeight - textHeight - bandHeight - adj;
         if(newScreen.getState()[1] == 14) {
            this.layoutDialog(null, null, this.frameRect, false, false);
            this.availableHeight = this.frameRect[3];
         }

         // The previous screen's scroll state is dropped before the new one is added.
         if(isScrollable(previousStyle)) {
            this.popScroll();
         }

         if(isScrollable(newScreen.getState()[1])) {
            bandHeight = this.bigWhiteFont.getHeight() + 3;
            // Rows are lineHeight + 3 tall. When they don't all fit, two softkey lines are taken
            // from the scroll height. With 166 and rows of 17, nine rows fit, so twelve rows
            // scroll within 138.
            if(this.availableHeight / bandHeight < newScreen.getRowCount()) {
               this.pushScroll(this.availableHeight - 2 * this.bigWhiteFont.getHeight(), newScreen.getRowCount(), this.bigWhiteFont.getHeight() + 3, 0, false);
            } else {
               this.pushScroll(this.availableHeight, newScreen.getRowCount(), this.bigWhiteFont.getHeight() + 3, 0, false);
            }
         }
         break;
      case 2:
      case 9:
      case 15:
      case 16:
         this.layoutDialog(null, null, this.layoutBounds, false, false);
         this.availableHeight = this.layoutBounds[3];
         if(isScrollable(previousStyle)) {
            this.popScroll();
         }

         // This uses the same rule as above, but is measured with the first page's line count and
         // smallWhiteFont rows.
         if(newScreen.pages()[0].length * (this.smallWhiteFont.getHeight() + 3) > this.availableHeight) {
            this.pushScroll(this.availableHeight - 2 * this.bigWhiteFont.getHeight(), newScreen.getRowCount(), this.smallWhiteFont.getHeight() + 3, 0, false);
         } else {
            this.pushScroll(this.availableHeight, newScreen.getRowCount(), this.smallWhiteFont.getHeight() + 3, 0, false);
         }
         break;
      case 13:
         // Style 13 reserves scaleY(5) plus the height of layout part 26 above the list, and two
         // softkey lines below it.
         textHeight = this.scaleY(5);
         this.tableSprite.frameBounds(26, this.frameRect);
         textHeight += this.frameRect[3];
         bandHeight = this.screenHeight - textHeight - 2 * this.bigWhiteFont.getHeight();
         int pageCount = newScreen.pages().length;
         this.tableSprite.frameBounds(31, this.frameRect);
         int rowHeight = this.frameRect[3] + 1;
         this.availableHeight = bandHeight;
         this.pushScroll(this.availableHeight, pageCount, rowHeight, 0, false);
         // The frame starts at highlightPlace - 1 less half of getSpriteOffsetY(), and never goes below
         // 0.
         bandHeight = this.highlightPlace - 1;
         if(bandHeight > this.getSpriteOffsetY() / 2) {
            bandHeight -= this.getSpriteOffsetY() / 2;
         } else {
            bandHeight = 0;
         }

         this.setFrame(bandHeight);
         this.delay = 1000;
      }

      // Title and hint are re-read from the new screen so the softkey texts follow it.
      this.activeEntity = newScreen;
      this.titleText = this.activeEntity.getLabelText();
      this.rightLabel = this.activeEntity.getHint();
   }

   private void drawRacerInfo(Graphics g, int x, int y, String position, char[] name, int time, boolean asClock, boolean checked) {
      this.hudSprite.frameBounds(36, this.frameRect);
      int nameX = this.centerX(this.frameRect);
      int nameY = this.centerY(this.frameRect);
      this.hudSprite.frameBounds(39, this.frameRect);
      int timeX = this.frameRect[0] + this.frameRect[2];
      int timeY = this.centerY(this.frameRect);
      this.hudSprite.frameBounds(32, this.frameRect);
      int positionX = this.centerX(this.frameRect);
      int positionY = this.centerY(this.frameRect);
      System.out.println(" true");
      // Checked items use part 33 instead of part 29 as their background.
      if(!checked) {
         this.hudSprite.drawFrame(g, 29, -1, x, y);
      } else {
         this.hudSprite.drawFrame(g, 33, -1, x, y);
      }

      this.hudSprite.drawFrame(g, 34, -1, x, y);
      this.interfaceFont.drawChars(g, name, x + nameX, y + nameY, 3);
      this.interfaceFont.drawString(g, position, x + positionX, y + positionY, 3);
      this.hudSprite.drawFrame(g, 37, -1, x, y);
      // asClock draws the value as a clock rather than as a plain row.
      if(!asClock) {
         this.drawShortClock(g, time, x + timeX, y + timeY, 10, this.backgroundStyle);
      } else {
         this.drawClock(g, time, x + timeX, y + timeY, 10, true, this.backgroundStyle);
      }

   }

   private void drawMenu(Graphics g, BitmapFont menu) {
      BitmapFont panel = this.menuPack;
      this.layoutBounds = this.layoutDialog(g, menu, this.layoutBounds, true, true);
      int topPad = panel.frameBounds(15, this.frameRect)[3];
      int bottomPad = panel.frameBounds(16, this.frameRect)[3];
      // scratch is the layout block for the lines. [0] and [1] are the heights of panel parts 15
      // and 16, and [5] is the indent. [2] to [4] are read back after drawing.
      int[] scratch = new int[6];
      int indentWidth = this.toPixelXAlt(30);
      scratch[0] = topPad;
      scratch[1] = bottomPad;
      scratch[5] = indentWidth;
      this.drawDialog(g, this.layoutBounds[0], this.layoutBounds[1], this.layoutBounds[2], this.layoutBounds[3], menu, 0, -1, scratch, this.bigWhiteFont, this.bigBlueFont, false);
      int frameWidth = this.layoutBounds[2] - this.toPixelXAlt(20);
      // The frame width is the layout width less toPixelXAlt(20), but never less than the indent
      // plus the widest selected line plus 1.
      if(frameWidth < indentWidth + scratch[4] + 1) {
         frameWidth = indentWidth + scratch[4] + 1;
      }

      // The frame spans the selected page, from scratch[2] to scratch[3].
      this.drawFrame(g, this.layoutBounds[0], scratch[2], frameWidth, scratch[3] - scratch[2], panel, 9);
   }

   public final void buildMenu(int screenId, int style, char[] title, int labelTarget, int hintTarget, char[] labelText, char[] hintText, BitmapFont titleFont) {
      this.activeMenu = new BitmapFont(false, false, false);
      this.activeMenu.getState()[0] = screenId;
      this.activeMenu.getState()[1] = style;
      char[][] titleLines;
      if(title == null) {
         titleLines = null;
      } else {
         // Titles wrap to 90% of the screen width. A 176-pixel screen gives a gutter of 17 and a
         // 159-pixel line.
         int gutter = this.screenWidth / 10;
         titleLines = wrapText(titleFont, title, this.screenWidth - gutter, null);
      }

      this.activeMenu.slots[6] = titleLines;
      // -3 means no label or hint. It is stored as null with -2.
      if(labelTarget != -3) {
         this.activeMenu.setLabel(labelText, labelTarget);
      } else {
         this.activeMenu.setLabel(null, -2);
      }

      if(hintTarget != -3) {
         this.activeMenu.setHint(hintText, hintTarget);
      } else {
         this.activeMenu.setHint(null, -2);
      }

      this.activeMenu.setTimeout(-1);
      this.activeMenu.setDelay(-1);
      this.activeMenu.build();
      // slots[7] is cleared after build(), so anything build() placed there is dropped.
      this.activeMenu.slots[7] = null;
   }

   public final void drawText(int screenId, int tag, char[] text, char[][] args, int target, BitmapFont font, boolean indented) {
      char[][] lines = wrapText(text, args, this.activeMenu.getState()[1], screenId, font, indented);
      if(this.messages == null) {
         this.messages = new Vector(2);
      }

      // messages holds pairs: the wrapped lines, then {tag, target}. Readers must step through it
      // by two.
      this.messages.addElement(lines);
      this.messages.addElement(new int[] { tag, target });
   }

   protected final BitmapFont makeScreen(int id, int backTarget) {
      BitmapFont screen;
      switch(id) {
      case 8:
      case 28:
         this.buildMenu(id, 1, this.getString(31), -2, backTarget, this.descChars, this.backLabel, this.bigWhiteFont);
         this.drawText(id, 0, this.getString(46), null, 9, this.smallWhiteFont);
         this.drawText(id, 1, this.getString(45), null, 10, this.smallWhiteFont);
         // Screen 28 shows the same menu as screen 8 without the third entry.
         if(id != 28) {
            this.drawText(id, 9, this.getString(33), null, 11, this.smallWhiteFont);
         }

         screen = this.finishBuild();
         break;
      case 9:
         screen = this.createMenu(id, 9, backTarget, 47, null, this.getString(46));
         break;
      case 10:
         screen = this.createMenu(id, 9, backTarget, 64, new char[][] { this.getString(65), this.altLabel }, this.getString(45));
         break;
      // Other ids return null.
      default:
         screen = null;
      }

      return screen;
   }

   private BitmapFont createMenu(int id, int style, int backTarget, int messageId, char[][] args, char[] title) {
      char[] hint = null;
      // Only ids 9 to 11 carry the backLabel hint.
      if(id == 9 || id == 10 || id == 11) {
         hint = this.backLabel;
      }

      this.buildMenu(id, 9, title, -2, backTarget, this.titleChars, hint, this.bigWhiteFont);
      this.drawText(id, 0, this.getString(messageId), args, -1, this.smallWhiteFont);
      return this.finishBuild();
   }

   protected final BitmapFont createWaitScreen() {
      // With loadStepCount at 0 the wait screen has neither label nor hint. Otherwise it offers
      // labelRetry.
      this.buildMenu(37, 15, null, -3, this.loadStepCount == 0?-3:-1, null, this.loadStepCount == 0?null:this.labelRetry, this.bigWhiteFont);
      this.drawText(37, 0, this.getString(65801), null, -1, this.smallWhiteFont);
      BitmapFont menu = this.finishBuild();
      menu.setTimeout(60000);
      return menu;
   }

   public final void setTextIndex(int language) {
      this.languageIndex = language;
      // -1, or no cellLabels, falls back to the default font.
      if(language == -1 || this.cellLabels == null) {
         BitmapFont.resetFont(AppHolder.instance);
      } else {
         // cellLabels holds two chars per index, so index 3 uses chars 6 and 7.
         BitmapFont.setFont(AppHolder.instance, new String(this.cellLabels, language << 1, 2));
      }

   }

   // Reads a whole resource in 1024-byte chunks; null when it cannot be opened or read.
   public static byte[] readBytes(String name) {
      byte[] result = null;
      InputStream in;
      try {
         in = openResource(name);
      } catch (Exception e) {
         return result;
      }

      byte[] data;
      try {
         Vector chunks = new Vector();
         byte[] chunk = new byte[1024];
         int read = 0;
         int fill = 0;

         // fill counts the bytes in the current chunk. A full chunk is parked and a fresh one
         // started before the next read, so no read is ever given a zero-length window.
         do {
            fill += read;
            if(fill == 1024) {
               chunks.addElement(chunk);
               chunk = new byte[1024];
               fill = 0;
            }

            read = in.read(chunk, fill, 1024 - fill);
         } while(read > 0);

         int size = chunks.size();
         // Chunks are 1024 bytes, so i << 10 is i * 1024. A 2500-byte resource gives two full
         // chunks plus a fill of 452, 2500 bytes in all.
         data = new byte[(size << 10) + fill];

         for(int i = 0; i < size; ++i) {
            System.arraycopy((byte[])chunks.elementAt(i), 0, data, i << 10, 1024);
         }

         if(fill > 0) {
            System.arraycopy(chunk, 0, data, size << 10, fill);
         }
      } catch (Throwable t) {
         try {
            in.close();
            throw t;
         } catch (Exception e) {
            return result;
         }
      }

      try {
         result = data;
         in.close();
         return data;
      } catch (Exception e) {
      }

      return result;
   }

   // The resource starts with a table of section lengths; returns the strings of one section.
   public final char[][] readStrings(String name, int entry) {
      char[][] result = null;
      DataInputStream in;
      try {
         in = openResource(name);
      } catch (Exception e) {
         return result;
      }

      char[][] entries;
      try {
         int count = in.readUnsignedByte();
         int offset = 0;
         int i = 0;
         // cellValues is overwritten on every call and becomes the running start offset of each
         // section, with cellValues[0] = 0. Section lengths 3 and 5 give {0, 3, 8}, so entry 1 is
         // strings 3 to 7.
         this.cellValues = new int[count + 1];

         for(; i < count; ++i) {
            offset += in.readShort();
            this.cellValues[i + 1] = offset;
         }

         // entry must lie in 0..count-1. Otherwise the index fails and null is returned.
         int first = this.cellValues[entry];
         int end = this.cellValues[entry + 1];
         entries = new char[end - first][];
         int filled = 0;

         // Strings before the section are read and dropped, because the header gives section
         // lengths, not per-string offsets.
         for(int index = 0; index < end; ++index) {
            // result is set before each read, so a failure partway returns the array with its
            // unread tail still null.
            result = entries;
            String line = in.readUTF();
            if(line == null) {
               break;
            }

            if(index >= first) {
               entries[filled] = line.toCharArray();
               ++filled;
            }
         }
      } catch (Throwable t) {
         try {
            in.close();
            throw t;
         } catch (Exception e) {
            return result;
         }
      }

      try {
         result = entries;
         in.close();
         return entries;
      } catch (Exception e) {
      }

      return result;
   }

   public final char[][] wrapText(char[] text, char[][] args, int style, int screenId, BitmapFont font, boolean indented) {
      int indent;
      if(!indented) {
         indent = 0;
      } else {
         indent = this.toPixelXAlt(30);
      }

      char[][] lines;
      // The screenId picks the wrap width. Ids 4, 17, 19 and 20 use the dialog width, 22 and
      // 23 use an unbounded width, and any other id lets style decide.
      if(screenId != 4 && screenId != 17 && screenId != 20 && screenId != 19) {
         if(screenId != 22 && screenId != 23) {
            switch(style) {
            case 1:
               this.layoutDialog(null, null, this.layoutBounds, false, false);
               lines = wrapText(font, text, this.layoutBounds[2] - indent - 1, args);
               break;
            case 2:
            case 9:
            case 15:
            case 17:
               this.layoutDialog(null, null, this.layoutBounds, false, false);
               lines = wrapText(font, text, this.layoutBounds[2], args);
               break;
            case 13:
               // five comma-separated fields
               lines = new char[5][];
               String source = new String(text);
               int start = 0;
               
               for(int i = 0; i < 5; i++) {
            	   int comma;
            	   if((comma = source.indexOf(44, start)) < 0) {
                  lines[i] = source.substring(start).toCharArray();
            	   } else {
                  lines[i] = source.substring(start, comma).toCharArray();
            	   }
                  start = comma + 1;
               }
               break;
            case 14:
               this.layoutDialog(null, null, this.layoutBounds, false, false);
               lines = wrapText(font, text, this.layoutBounds[2] - 2 * this.toPixelXAlt(6), args);
               break;
            default:
               // The default width leaves one line height of margin on each side.
               lines = wrapText(font, text, this.screenWidth - (font.getHeight() << 1), args);
            }
         } else {
            lines = wrapText(font, text, 2147483647, args);
         }
      } else {
         if(screenId == 4) {
            this.layoutDialog(null, null, this.layoutBounds, true, false);
         } else {
            this.layoutDialog(null, null, this.layoutBounds, false, false);
         }

         lines = wrapText(font, text, this.layoutBounds[2] - indent - 1, args);
      }

      return lines;
   }

   // skipping pages whose bit is set in skipMask; the selected page uses selectedFont.
   private int[] layoutLines(Graphics g, int left, int startY, int width, int height, int pageIndex, int pageEnd, BitmapFont menu, int[] layout, BitmapFont selectedFont, BitmapFont otherFont, int skipMask) {
      int y = startY;
      // In result, [0] is the y after the last page that fitted and [1] the index of the next
      // page. [2] and [3] are the top and bottom of the selected page, [4] is 1 when every page
      // was laid out, and [5] is 1 when the selected page fitted.
      int[] result = new int[6];
      result[0] = startY;
      char[][][] allPages = menu.pages();

      while(pageIndex < pageEnd) {
         int rowY = y;
         char[][] pageLines = allPages[pageIndex];
         // Only pages 0 to 31 can be masked out. A masked page takes no space.
         if((skipMask & 1 << pageIndex) == 0) {
            int anchor = layout == null?17:20;
            int isSelected;
            // The selected page is fixed for style 3 (page 1) and style 4 (page 3). Otherwise it
            // is params[2].
            if(menu.getState()[1] == 3) {
               isSelected = pageIndex == 1?1:0;
            } else if(menu.getState()[1] == 4) {
               isSelected = pageIndex == 3?1:0;
            } else {
               isSelected = menu.getState()[2] == pageIndex?1:0;
            }

            y = rowY + 1;
            if(isSelected != 0) {
               // When layout is given, [0] and [1] are the gaps above and below the selected page,
               // [2] and [3] its top and bottom, [4] its widest line and [5] its indent.
               if(layout != null) {
                  y += layout[0];
               }

               result[2] = y;
            }

            for(int l = 0; l < pageLines.length; ++l) {
               int indentX;
               if(layout != null) {
                  indentX = layout[5];
               } else {
                  indentX = this.toPixelXAlt(30);
               }

               // Without layout every line is centred. With it, only the selected page is
               // indented.
               int x = layout == null?(left + width) / 2:(isSelected != 0?left + indentX:left);
               if(isSelected != 0) {
                  if(g != null) {
                     BitmapFont.drawText(g, pageLines[l], x, y, anchor);
                  }

                  if(layout != null) {
                     int textWidth = BitmapFont.width(pageLines[l]);
                     layout[4] = Math.max(layout[4], textWidth);
                  }

                  y += selectedFont.getHeight();
               } else {
                  if(g != null) {
                     BitmapFont.drawText(g, pageLines[l], x, y, anchor);
                  }

                  y += otherFont.getHeight();
               }
            }

            if(isSelected != 0) {
               result[3] = y;
               if(layout != null) {
                  layout[2] = rowY + layout[0];
                  layout[3] = y;
                  y += layout[1];
               }
            }

            // A negative height lays out every page. Otherwise the page that overflows stops the
            // loop and is not counted in result.
            if(height >= 0 && y > startY + height) {
               break;
            }

            result[0] = y;
            result[1] = pageIndex + 1;
            // Pages are 2 pixels apart, with no gap after the last one.
            if(pageIndex + 1 != pageEnd) {
               y += 2;
            }

            if(isSelected != 0) {
               result[5] = 1;
            }
         } else {
            y = rowY;
         }

         ++pageIndex;
      }

      if(pageIndex == allPages.length) {
         result[4] = 1;
      }

      return result;
   }

   /**
    * Lays out an item dialog (title, body, options and list) inside the panel from layoutDialog.
    * It returns the body's top y, or -1 when the content is taller than the panel, in which case
    * nothing is drawn and out[4..9] stay unchanged. Passing a null Graphics only measures and
    * fills out.
    */
   private int layoutMenu(final Graphics g, final BitmapFont item, final int bodyHeight, final int optionStart, final int optionCount, final int listStart, final int listCount, final int optionsHeightOverride, final int listHeightOverride, final char[][] titleLines, final boolean showPointer, final int[] out, final boolean optionsActive) {
      final BitmapFont panel = this.menuPack;
      // dialog is the same array as out. Results therefore go in slots 4 to 9, so the panel
      // rectangle in slots 0 to 3 is still readable below.
      final int[] dialog = this.layoutDialog(g, item, out, false, showPointer);
      final int topPad = panel.frameBounds(15, this.frameRect)[3];
      final int bottomPad = panel.frameBounds(16, this.frameRect)[3];
      final int titleHeight = 2 + this.smallWhiteFont.getHeight();
      final int listPadTop = panel.frameBounds(15, this.frameRect)[3];
      final int listPadBottom = panel.frameBounds(16, this.frameRect)[3];
      int measuredOptions;
      if (optionCount > 0) {
         // a null Graphics only measures the option lines
         measuredOptions = this.drawOptionLines(null, 0, 0, dialog[2], item.pages(), optionStart, optionStart + optionCount, this.smallBlueFont, this.smallWhiteFont, optionsActive);
      }
      else {
         measuredOptions = 0;
      }
      int optionsHeight;
      if (optionsHeightOverride <= 0) {
         optionsHeight = measuredOptions;
      }
      else {
         optionsHeight = optionsHeightOverride;
      }
      int listHeight;
      if (listCount != 0) {
         // The first list row uses bigWhiteFont's height and the others use smallBlueFont's, plus 3
         // px per row and the frame pads. With 3 rows, heights 12 and 10, and pads 4 and 4:
         // 12+20+8+9=49.
         listHeight = this.bigWhiteFont.getHeight() + (listCount - 1) * this.smallBlueFont.getHeight() + listPadTop + listPadBottom + listCount * 3;
      }
      else {
         listHeight = 0;
      }
      if (listHeightOverride > 0) {
         listHeight = listHeightOverride;
      }
      int optionsWeight;
      if (listCount != 0) {
         optionsWeight = 20;
      }
      else {
         optionsWeight = 10;
      }
      // Each gap gets a share of the spare space by weight. The gap after the options is weighted
      // double when a list follows. With scaleY(10)=10 and both parts present, the total is 70,
      // so spare=35 gives 5 px per normal gap and 10 px after the options. Integer division leaves
      // any remainder below the list.
      final int totalWeight = this.scaleY(10) + this.scaleY(10) + this.scaleY(10) + this.scaleY(10) + ((optionsHeight == 0) ? 0 : this.scaleY(optionsWeight)) + ((listHeight == 0) ? 0 : this.scaleY(10));
      // The extra 1 reserves the divider row, which is only drawn when there are options or list
      // rows.
      final int fixedHeight = titleHeight + topPad + bottomPad + bodyHeight + 2 + listPadTop + listPadBottom + ((listCount != 0 || optionCount != 0) ? 1 : 0);
      // free space left in the dialog, spread over the gaps by weight
      final int spare = dialog[3] - (fixedHeight + optionsHeight + listHeight);

      if (spare >= 0) {
         final int titleY = dialog[1] + spare * this.scaleY(10) / totalWeight + topPad;
         final int bodyY = titleY + titleHeight + bottomPad + spare * this.scaleY(10) / totalWeight + 1;
         final int dividerY = bodyY + bodyHeight + 1 + spare * this.scaleY(10) / totalWeight;
         final int optionsY = dividerY + 1 + spare * this.scaleY(10) / totalWeight;
         out[8] = optionsY;
         // With no options, the list starts right at optionsY and the options gap gets no spare
         // space.
         final int listY = optionsY + optionsHeight + ((optionsHeight != 0) ? (spare * this.scaleY(optionsWeight) / totalWeight) : 0);
         out[9] = listY;
         final int textX = dialog[0] + this.toPixelXAlt(4);
         final int titleWidth = dialog[2] - this.toPixelXAlt(20) + 11;
         final int textWidth = titleWidth - 2 * this.toPixelXAlt(4);
         out[4] = dialog[0];
         out[5] = titleY;
         out[6] = dialog[2] - this.toPixelXAlt(20);
         out[7] = titleHeight;

         if (g != null) {
            this.drawFrame(g, dialog[0], titleY, titleWidth, titleHeight, panel, 37);
            this.drawLines(g, this.smallWhiteFont, titleLines, textX, titleY + 1, textWidth, 0, titleLines.length, true, false);
            // Options are drawn here only when no height override is given. Otherwise
            // optionsHeight is the override, not the measured value.
            if (optionsHeightOverride <= 0 && optionCount > 0) {
               this.drawOptionLines(g, dialog[0], optionsY, dialog[2], item.pages(), optionStart, optionStart + optionCount, this.smallBlueFont, this.smallWhiteFont, optionsActive);
            }
            if (listCount != 0 || optionCount != 0) {
               g.setColor(4539717);
               g.fillRect(dialog[0], dividerY, dialog[2], 1);
            }
            if (listHeightOverride <= 0 && listCount > 0) {
               final int[] listRect = new int[6];
               listRect[0] = listPadTop;
               listRect[1] = listPadBottom;
               listRect[5] = this.toPixelXAlt(30);
               // After drawDialog, listRect[2] and [3] are used as the frame's top and bottom, and
               // listRect[4] widens the minimum frame width.
               this.drawDialog(g, dialog[0], listY, dialog[2], listHeight, item, listStart, listStart + listCount, listRect, this.bigWhiteFont, this.bigBlueFont, false);
               final int minWidth = this.toPixelXAlt(30);
               int frameWidth = dialog[2] - this.toPixelXAlt(20);
               if (frameWidth < minWidth + listRect[4]) {
                  frameWidth = minWidth + listRect[4];
               }
               this.drawFrame(g, dialog[0], listRect[2], frameWidth, listRect[3] - listRect[2], panel, 9);
            }
         }

         // -21555 is the value that turns off the side arrows.
         if (g != null && this.leftArrowFlash != -21555) {
            // Alternates 1 and 0 on successive ticks, so both arrows step 1 px inward and back.
            final int blink = (this.drawTicks % 2 < 1) ? 1 : 0;
            int leftArrow;
            if (this.leftArrowFlash <= 0) {
               leftArrow = 6;
            }
            else {
               leftArrow = 8;
            }
            panel.drawFrame(g, leftArrow, -1, dialog[0] + blink, titleY + titleHeight / 2);
            panel.drawFrame(g, (this.rightArrowFlash > 0) ? 7 : 5, -1, dialog[0] + titleWidth - blink, titleY + titleHeight / 2);
         }
         return bodyY;
      }
      return -1;
   }

   /**
    * Draws the dialog panel frame, optional header, pointer and the item's text box. It stores the
    * panel rectangle in out and returns out. Without a menuPack it falls back to a full-width
    * area with side margins, above the height from measureHeight.
    */
   private int[] layoutDialog(final Graphics graphics, final BitmapFont item, final int[] out, final boolean showHeader, final boolean showPointer) {
      if (this.menuPack != null) {
         final BitmapFont menuPack = this.menuPack;
         int headerHeight;
         int headerWidth;
         if (showHeader) {
            menuPack.frameBounds(34, this.frameRect);
            headerHeight = this.frameRect[1] + this.frameRect[3];
            headerWidth = this.frameRect[2];
         }
         else {
            headerHeight = 0;
            headerWidth = 0;
         }
         menuPack.frameBounds(23, this.frameRect);
         final int topGap = this.frameRect[3];
         menuPack.frameBounds(29, this.frameRect);
         menuPack.frameBounds(31, this.frameRect);
         final int edgeHeight = this.frameRect[3];
         menuPack.frameBounds(0, this.frameRect);
         final int softkeyHeight = this.frameRect[3];
         menuPack.frameBounds(0, this.frameRect);
         final int footerHeight = Math.max(softkeyHeight, this.frameRect[3]);
         final int margin = this.scaleY(8);
         final int linesY = headerHeight + margin + topGap;
         int lineCount;
         // With no item or no lines, one line's height is still reserved, so the panel position is
         // the same as for a one-line item.
         if (item != null) {
            if (item.getTitleLines() != null) {
               lineCount = item.getTitleLines().length;
            }
            else {
               lineCount = 1;
            }
         }
         else {
            lineCount = 1;
         }
         // Example with 2 lines of height 10: 2 + 20 + 3 = 25.
         final int linesHeight = 2 + this.bigBlueFont.getHeight() * lineCount + 3 * (lineCount - 1);
         int linesWidth = 0;
         if (item != null && item.getTitleLines() != null) {
            final char[][] lines = item.getTitleLines();
            int widest = 0;
            for (int i = 0; i < lines.length; ++i) {
               widest = Math.max(widest, BitmapFont.width(lines[i]));
            }
            linesWidth = widest + 2 * this.toPixelXAlt(3);
         }
         final int panelY = linesY + linesHeight + edgeHeight;
         final int panelHeight = this.screenHeight - panelY - (margin + edgeHeight + footerHeight);
         final int panelWidth = this.toPixelXAlt(210);
         final int panelX = (this.screenWidth - panelWidth) / 2;
         int linesX = panelX + this.toPixelXAlt(15);
         // If the text box would run past the panel's right edge, it is centred on the screen
         // instead.
         if (linesX + linesWidth > panelX + panelWidth) {
            linesX = (this.screenWidth - linesWidth) / 2;
         }
         if (graphics != null) {
            if (showPointer && this.aimEnabled) {
               menuPack.drawFrame(graphics, 35, -1, this.screenWidth, this.screenHeight);
               menuPack.frameBounds(36, this.frameRect);
               final int radius = this.frameRect[3];
               final int pivotX = this.screenWidth + centerX(this.frameRect);
               final int pivotY = this.screenHeight + (this.frameRect[1] + this.frameRect[3]);
               // Advances on every frame the pointer is drawn, so the needle keeps spinning.
               this.angle += 26;
               final int baseHalfWidth = this.scaleX(3);
               final int tipHalfWidth = this.scaleX(2);
               // Below 1 px of half width the triangles degenerate, so a single line is drawn
               // instead.
               if (baseHalfWidth >= 1) {
                  // rotating needle drawn as two triangles
                  final int[] base1 = BitmapFont.vector(0, baseHalfWidth, 0);
                  final int[] base2 = BitmapFont.vector(0, -baseHalfWidth, 0);
                  final int[] tip1 = BitmapFont.vector(radius, tipHalfWidth, 0);
                  final int[] tip2 = BitmapFont.vector(radius, -tipHalfWidth, 0);
                  BitmapFont.rotate(base1, this.angle, base1);
                  BitmapFont.rotate(base2, this.angle, base2);
                  BitmapFont.rotate(tip1, this.angle, tip1);
                  BitmapFont.rotate(tip2, this.angle, tip2);
                  graphics.setColor(4128768);
                  fillTriangle(graphics, pivotX + base1[0], pivotY + base1[1], pivotX + base2[0], pivotY + base2[1], pivotX + tip1[0], pivotY + tip1[1]);
                  fillTriangle(graphics, pivotX + tip2[0], pivotY + tip2[1], pivotX + base2[0], pivotY + base2[1], pivotX + tip1[0], pivotY + tip1[1]);
               }
               else {
                  // BitmapFont.cos and BitmapFont.sin are scaled by 4096, so the shift by 12 brings the
                  // product back to pixels.
                  final int endX = pivotX + (radius * BitmapFont.cos(this.angle) >> 12);
                  final int endY = pivotY + (radius * BitmapFont.sin(this.angle) >> 12);
                  graphics.setColor(4128768);
                  graphics.drawLine(pivotX, pivotY, endX, endY);
               }
            }
            if (showHeader) {
               menuPack.drawFrame(graphics, 34, -1, this.screenWidth / 2 - headerWidth / 2, 0);
            }

            menuPack.drawFrame(graphics, 3, -1, panelX + panelWidth, panelY);
            menuPack.drawFrame(graphics, 4, -1, panelX, panelY + panelHeight);

            this.drawFrame(graphics, panelX, panelY, panelWidth, panelHeight, menuPack, 25);
            if (item != null && item.getTitleLines() != null) {
               this.drawFrame(graphics, linesX, linesY, linesWidth, linesHeight, menuPack, 17);
               this.drawLines(graphics, this.bigBlueFont, item.getTitleLines(), linesX, linesY + 1, linesWidth, 0, item.getTitleLines().length, true, false);
            }
            // Labels are drawn by the shared instance, not necessarily this screen.
            GameScreen.instance.drawLabels(graphics, this.titleText, this.rightLabel);
         }
         setRect(out, panelX, panelY, panelWidth, panelHeight);
         return out;
      }
      final int sideMargin = this.toPixelXAlt(8);
      setRect(out, sideMargin, 0, this.screenWidth - (sideMargin << 1), this.screenHeight - this.measureHeight());
      if (graphics != null) {
         GameScreen.instance.drawLabels(graphics, this.titleText, this.rightLabel);
      }
      return out;
   }

   /**
    * Draws the draw-list entries whose depth lies in [minDepth, maxDepth). Negative types and
    * types whose flag is set are skipped.
    */
   private final void drawSprites(final Graphics g, final int minDepth, final int maxDepth) {
      final int originX = this.roadCenterX();
      final int originY = this.horizonY();
      // draw list entries are 10 ints each: x, y, depth, type, then type-specific data
      for (int i = 10 * (this.drawRecordCount - 1); i >= 0; i -= 10) {
         final int type = this.drawList[i + 3];
         if (type >= 0 && !flags[type]) {
            final int depth = this.drawList[i + 2];
            if (depth >= minDepth && depth < maxDepth) {
               final int px = this.drawList[i] + originX;
               final int py = this.drawList[i + 1] + originY;
               switch (type) {
                  case 1: {
                     this.riderActor.paint(g, px, py, 0);
                     if (this.offRoadEffect != 0) {
                        this.hud.paint(g, px, py, 0);
                     }
                     // The actor frame overlay is skipped when the first car is in mode 5 or
                     // attribute 9 of the sprite equals 24.
                     if (this.carModes[0] != 5 && this.riderActor.getStateValues()[9] != 24) {
                        final BitmapFont sprite = this.riderActor;
                        final int actorFrame = this.actorFrame;
                        if (sprite.getAnimator() == null) {
                           sprite.getSheet().drawFrame(g, actorFrame, -1, px, py);
                        }
                        else {
                           sprite.getAnimator().drawImagePartTransformed(g, actorFrame, -1, px, py, 0);
                        }
                     }
                     if (this.cmdActive && this.confirmed) {
                        final BitmapFont cursor = this.cursorIcon;
                        final int gap = this.scaleY(5);
                        cursor.frameBounds(1, this.frameRect);
                        this.actorSprites[0].frameBounds(0, this.layoutBounds, 0);
                        final int cursorX = px - this.frameRect[2] / 2;
                        int showCursor;
                        if (this.cardType != 1) {
                           showCursor = 0;
                        }
                        else {
                           showCursor = 1;
                        }
                        if (showCursor != 0) {
                           cursor.drawFrame(g, 1, -1, cursorX, py - (this.layoutBounds[3] + this.frameRect[3]) - gap);
                        }
                     }
                     break;
                  }
                  case 2: {
                     // This subtracts the offset added above, so markerX is the raw list x.
                     final int markerX = px - this.roadCenterX();
                     final int arrowWidth = this.scaleX(8);
                     final int arrowHeight = this.scaleX(8);
                     final int textGap = this.scaleX(4);
                     g.setColor(16777215);
                     final int nameIndex = gridOrder[this.boardIndex];
                     // A name marker that is off screen is pinned to the nearer edge, with a
                     // triangle pointing outward. On screen, the name sits above a triangle
                     // pointing down at the marker.
                     if (markerX >= 0) {
                        if (markerX > screenWidth) {
                           final char[] nameChars = this.riderNameLabels[nameIndex].toCharArray();
                           final int textX = screenWidth - BitmapFont.width(nameChars);
                           BitmapFont.drawText(g, nameChars, textX, py - arrowHeight - textGap, 6);
                           fillTriangle(g, textX, py - arrowHeight, textX, py + arrowHeight, textX + arrowWidth, py);
                           break;
                        }
                        BitmapFont.drawText(g, this.riderNameLabels[nameIndex].toCharArray(), markerX - arrowWidth, py - arrowHeight, 6);
                        fillTriangle(g, markerX - arrowWidth, py, markerX + arrowWidth, py, markerX, py + arrowHeight);
                        break;
                     }
                     BitmapFont.drawText(g, this.riderNameLabels[nameIndex].toCharArray(), 0, py - arrowHeight - textGap, 6);
                     fillTriangle(g, 0 + arrowWidth, py - arrowHeight, 0 + arrowWidth, py + arrowHeight, 0, py);
                     break;
                  }
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20: {
                     // Types 3 to 20 map to actors 0 to 17.
                     final int actor = type - 3;
                     this.actorSprites[actor].paint(g, px, py, depth);
                     // The name label shows only for the actor indexed by nameLabelActor. It also
                     // requires that actor's second coordinate to be less than 163840 beyond the
                     // first car's, and cars behind always qualify.
                     if (actor == this.nameLabelActor && this.carPositions[actor][1] - this.carPositions[0][1] < 163840) {
                        // This replaces the bounds array with the one returned.
                        this.frameRect = this.actorSprites[actor].frameBounds(this.actorSprites[actor].getStateValues()[2], this.frameRect, depth);
                        final int labelX = px - this.frameRect[2] / 2;
                        final int labelY = py - 2 - this.frameRect[3];
                        BitmapFont.drawText(g, this.riderNameLabels[gridOrder[this.nameLabelActor]].toCharArray(), labelX, labelY, 6);
                     }
                     break;
                  }
                  default: {
                     // Effect types 21 to 104 are drawn only if a sprite is loaded for them.
                     if (type >= 21 && type < 105 && GameScreen.objectTypes[type] != null) {
                        final int scale = computeScale(depth);
                        if (BitmapFont.fenceIndex(type) >= 0) {
                           // For animated effects, -21555 in slot 5 means nothing is drawn.
                           // Otherwise slots 4 to 7 are passed through.
                           if (this.drawList[i + 5] != -21555) {
                              GameScreen.objectTypes[type].drawEffect(g, px, py, depth, this.logoSprites, this.drawList[i + 4], this.drawList[i + 5], this.drawList[i + 6], this.drawList[i + 7], scale);
                           }
                           break;
                        }
                        // Non-animated effects use only slot 4 and get -21555 in place of the
                        // animation data.
                        GameScreen.objectTypes[type].drawEffect(g, px, py, depth, this.logoSprites, this.drawList[i + 4], -21555, 0, 0, scale);
                        if (type == Integer.MAX_VALUE) {
                           GameScreen.objectTypes[type].drawEffect(g, px, py, depth, this.logoSprites, this.drawList[i + 4], -21555, 0, 0, scale);
                        }
                     }
                     break;
                  }
               }
            }
         }
      }
   }

    /**
     * Draws one full frame for the current state. Screen, HUD and overlay layouts are all worked
     * out from screenWidth, screenHeight and sprite frame bounds on every call.
     */
    public final void paint(Graphics g) {
        // All drawing happens under lock, so state changed by other code holding the same lock is
        // never seen half updated.
        synchronized (this.frameLock) {
            // The Graphics passed in is published in the static field before any helper below
            // runs.
            graphics = g;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int state = topStack();
            switch (state) {
                case 1:
                    g.setColor(16777215);
                    g.fillRect(0, 0, this.screenWidth, screenHeight);
                    if (logoImage != null) {
                        // Anchor 20 is TOP|LEFT, so the logo's top-left corner is placed at the
                        // centred position.
                        g.drawImage(logoImage, this.screenWidth / 2 - logoImage.getWidth() / 2,
                                screenHeight / 2 - logoImage.getHeight() / 2, 20);
                    }
                    break;
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 12: {
                    if (state == 2) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, this.screenWidth, screenHeight);
                        // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the given point.
                        g.drawImage(logoImage, this.screenWidth / 2, screenHeight / 2, 3);
                    } else {
                        g.setColor(0);
                        g.fillRect(0, 0, this.screenWidth, screenHeight);
                    }
                    // The bar is 4% of the screen height minus one pixel, at least 5. For example,
                    // a height of 320 gives 11, and 100 gives 3, which becomes 5.
                    int barHeight = (screenHeight << 2) / 100 - 1;
                    if (barHeight < 5) {
                        barHeight = 5;
                    }
                    // The bar's bottom sits at 89% of the height. For example, with height 320 the
                    // bar starts at 284-11 = 273.
                    int barY = screenHeight * 89 / 100 - barHeight;
                    dialogSprite.frameBounds(0, this.frameRect);
                    int barX = (this.screenWidth - this.frameRect[2]) / 2;
                    // The fill width is 70% of the screen width minus two pixels of border on each
                    // side. For example, 240 gives 164.
                    int fillWidth = this.screenWidth * 70 / 100 - 1 - 1 - 2;
                    int fillY = barY + 1 + 1;
                    loadingBarY = fillY;
                    int progress = loadingProgress();
                    int fillX = barX + 1 + 1;
                    // loadingProgress() returning -4096 skips the bar. The prompt under it is then
                    // drawn only once loadingDone is set.
                    if (progress != -4096) {
                        int emptyFrame;
                        if (state != 2) {
                            emptyFrame = 0;
                        } else {
                            emptyFrame = 2;
                        }
                        int fullFrame;
                        if (state != 2) {
                            fullFrame = 1;
                        } else {
                            fullFrame = 3;
                        }
                        dialogSprite.frameBounds(fullFrame, this.frameRect);
                        dialogSprite.drawFrame(g, emptyFrame, -1, barX, barY);
                        // the filled bar is clipped to the loaded fraction (4096 = complete)
                        g.setClip(fillX, fillY, fillWidth * progress >> 12, this.frameRect[3]);
                        dialogSprite.drawFrame(g, fullFrame, -1, barX, barY);
                        g.setClip(0, 0, this.screenWidth, screenHeight);
                        if (state != 2) {
                            int textId;
                            if (state == 7) {
                                textId = 41;
                            } else {
                                textId = 42;
                            }
                            char[] label = getString(textId);
                            g.setColor(0);
                            BitmapFont.drawText(g, label, this.screenWidth / 2, barY - 1, 33);
                        }
                    } else if (this.loadingDone) {
                        char[][] lines = wrapText(getString(13), null, 0, 0, this.bigWhiteFont, false);
                        // Each prompt line takes its font height plus 3. The prompt is moved up
                        // where needed so its last line stays on screen.
                        int textHeight = lines.length * (3 + this.bigWhiteFont.getHeight());
                        loadingBarY = Math.min(loadingBarY, screenHeight - textHeight);
                        drawLines(g, this.bigWhiteFont, lines, 0, loadingBarY, this.screenWidth, 0, getSpriteOffsetY(), true, true);
                    }
                    if (state == 7) {
                        char[][] lines;
                        if (championshipMode && gameMode == 2) {
                            lines = wrapText(getString(160), null, 0, 0, this.smallWhiteFont, false);
                            int textY = screenHeight / 3 - (lines.length + 3) * this.smallWhiteFont.getHeight() / 2;
                            drawLines(g, this.smallWhiteFont, lines, 0, textY, this.screenWidth, 0, lines.length, true, false);
                        } else {
                            lines = wrapText("".toCharArray(), introLines, 0, 0, this.smallWhiteFont, false);
                            int textY = screenHeight / 3 - (lines.length + 3) * this.smallWhiteFont.getHeight() / 2;
                            drawLines(g, this.smallWhiteFont, lines, 0, textY, this.screenWidth, 0, lines.length, true, false);
                            BitmapFont controls = this.cursorIcon;
                            controls.frameBounds(9, this.frameRect);
                            controls.frameBounds(5, layoutBounds);
                            int gapX = scaleX(3);
                            int gapY = scaleY(3);
                            int labelWidth = BitmapFont.width(getString(213));
                            int lineHeight = this.bigWhiteFont.getHeight();
                            // The shift binds after the additions, so the whole item width is
                            // doubled for the two columns. For example, 16+40+3 gives 118.
                            int rowWidth = layoutBounds[2] + labelWidth + gapX << 1;
                            // The remaining width is split into three equal gaps: left margin, the
                            // gap between columns, and right margin.
                            int leftX = (this.screenWidth - rowWidth) / 3;
                            int rightX = leftX + layoutBounds[2] + labelWidth + leftX + gapX;
                            int rowY = this.screenWidth / 10;
                            controls.drawFrame(g, 5, -1, leftX, rowY);
                            BitmapFont.drawText(g, getString(215), leftX + layoutBounds[2] + gapX, rowY, 20);
                            controls.drawFrame(g, 7, -1, rightX, rowY);
                            BitmapFont.drawText(g, getString(216), rightX + layoutBounds[2] + gapX, rowY, 20);
                            int secondRowY = rowY + lineHeight + gapY;
                            controls.drawFrame(g, 6, -1, leftX, secondRowY);
                            BitmapFont.drawText(g, getString(214), leftX + layoutBounds[2] + gapX, secondRowY, 20);
                            controls.drawFrame(g, 8, -1, rightX, secondRowY);
                            BitmapFont.drawText(g, getString(213), rightX + layoutBounds[2] + gapX, secondRowY, 20);
                            controls.drawFrame(g, 9, -1, this.screenWidth / 2 - this.frameRect[2] / 2,
                                    barY / 2 - this.frameRect[3] / 2);
                        }
                        char[] emptyText = "".toCharArray();
                        int footerY = screenHeight / 2 + (screenHeight - barY) + 40
                                - (lines.length + 3) * this.smallWhiteFont.getHeight() / 2;
                        char[][] footer = wrapText(emptyText, null, 0, 0, this.smallWhiteFont, false);
                        drawLines(g, this.smallWhiteFont, footer, 0, footerY, this.screenWidth, 0, footer.length, true, false);
                        if (!checkpointReached) {
                            // tipIndex is static and moves on at most once while tipChosen stays
                            // set. Each visit shows the next of ten tips, and the tip does not
                            // change every frame.
                            tipIndex = (tipIndex + 1) % 10;
                            checkpointReached = true;
                        }
                        char[][] tip = wrapText(getString(162 + tipIndex), null, 0, 0, this.smallWhiteFont, false);
                        int tipY = barY - ((tip.length + 3) * this.smallWhiteFont.getHeight() + 3);
                        drawLines(g, this.smallWhiteFont, tip, 0, tipY + this.bigWhiteFont.getHeight(), this.screenWidth, 0,
                                tip.length, true, false);
                    }
                    break;
                }
                case 4:
                case 5:
                case 10:
                case 11: {
                    BitmapFont menu = this.activeEntity;
                    this.bigWhiteFont.getHeight();
                    int menuType = menu.getState()[1];
                    // The local copy shadows the field for the rest of the menu drawing.
                    int screenId = this.screenId;
                    drawBackground(g);
                    switch (menuType) {
                        case 1:
                            if (screenId != 4) {
                                if (screenId != 4) {
                                    BitmapFont panel = this.menuPack;
                                    layoutBounds = layoutDialog(g, menu, layoutBounds, false, true);
                                    int topHeight = panel.frameBounds(15, this.frameRect)[3];
                                    int bottomHeight = panel.frameBounds(16, this.frameRect)[3];
                                    int[] itemLayout = new int[6];
                                    itemLayout[0] = topHeight;
                                    itemLayout[1] = bottomHeight;
                                    itemLayout[5] = scaleX(30);
                                    drawDialog(g, layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3], menu, 0, -1,
                                            itemLayout, this.bigWhiteFont, bigBlueFont, false);
                                    int indent = scaleX(30);
                                    int panelWidth = layoutBounds[2] - scaleX(20);
                                    if (panelWidth < indent + itemLayout[4] + 1) {
                                        panelWidth = indent + itemLayout[4] + 1;
                                    }
                                    drawFrame(g, layoutBounds[0], itemLayout[2], panelWidth, itemLayout[3] - itemLayout[2],
                                            panel, 9);
                                    break;
                                }
                                drawMenu(g, menu);
                                break;
                            }
                            drawMenu(g, menu);
                            break;
                        case 2:
                        case 9:
                        case 15:
                        case 16: {
                            int lineStep = this.smallWhiteFont.getHeight() + 3;
                            drawBackground(g);
                            int[] area = layoutDialog(g, menu, layoutBounds, false, true);
                            int textHeight = menu.pages()[0].length * lineStep;
                            int arrowWidth = BitmapFont.width(upArrowChars);
                            int arrowHeight = this.bigWhiteFont.getHeight();
                            // Arrows appear only when the text is taller than contentHeight. The
                            // first drawLines result gives the drawn height used to centre the
                            // visible part.
                            if (textHeight > this.availableHeight) {
                                int topY = area[1];
                                int bottomY = area[1] + area[3] - arrowHeight;
                                int drawnHeight = drawLines(null, this.smallWhiteFont, menu.pages()[0], area[0], 0, area[2],
                                        getSpriteOffsetX(), getSpriteOffsetY(), true, false);
                                int textY = topY + (area[3] - drawnHeight) / 2;
                                drawLines(g, this.smallWhiteFont, menu.pages()[0], area[0], textY, area[2], getSpriteOffsetX(),
                                        getSpriteOffsetY(), true, false);
                                int arrowX = centerX(area) - arrowWidth / 2;
                                if (!isScrolledToTop()) {
                                    this.bigWhiteFont.drawChars(g, upArrowChars, arrowX, topY, 20);
                                }
                                // For menu type 9 the left soft key is removed once the end of the
                                // text is visible. For types 2 and 9 it is also removed when the
                                // text fits without scrolling.
                                if (!isScrolledToBottom() && textHeight > this.availableHeight) {
                                    this.bigWhiteFont.drawChars(g, downArrowChars, arrowX, bottomY, 20);
                                } else if (menu.getState()[1] == 9) {
                                    titleText = null;
                                }
                            } else {
                                int textY = area[1] + area[3] / 2 - textHeight / 2;
                                drawLines(g, this.smallWhiteFont, menu.pages()[0], area[0], textY, area[2], 0,
                                        menu.pages()[0].length, true, false);
                                if (menu.getState()[1] == 9 || menu.getState()[1] == 2) {
                                    titleText = null;
                                }
                            }
                            drawForeground(g);
                            break;
                        }
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                        case 14: {
                            layoutBounds = layoutDialog(g, menu, layoutBounds, false, true);
                            int left = layoutBounds[0];
                            if (menu.pages() != null) {
                                int top = layoutBounds[1] + 3;
                                if (menu.getState()[1] != 7 && menu.getState()[1] != 8 && menu.getState()[1] != 14) {
                                    drawDialog(g, left, top, this.screenWidth - left, this.availableHeight, menu, 0, -1,
                                            null, this.bigWhiteFont, this.smallWhiteFont, false);
                                } else {
                                    // Any exception in this block is swallowed. The rest of the
                                    // table, the arrows and the clip reset below are then skipped
                                    // for this frame.
                                    try {
                                        int areaWidth = this.screenWidth - left;
                                        int areaHeight = this.availableHeight;
                                        BitmapFont font = this.bigWhiteFont;
                                        BitmapFont itemFont = this.smallWhiteFont;
                                        int fontHeight = font.getHeight();
                                        int rowStep = fontHeight + 3;
                                        int listHeight = areaHeight - 2 * this.bigWhiteFont.getHeight();
                                        int fitRows = areaHeight / rowStep;
                                        int rowCount = menu.getRowCount();
                                        int showUp = 0;
                                        int showDown = 0;
                                        int bottomLimit;
                                        int rowY;
                                        if (rowCount > fitRows) {
                                            // Clip height is a whole number of rows minus the
                                            // trailing 3-pixel gap. For example, with listHeight
                                            // 100 and rowStep 13 it is 7*13-3 = 88.
                                            int clipHeight = listHeight / rowStep * rowStep - 3;
                                            int clipTop = top + this.bigWhiteFont.getHeight() + (listHeight - clipHeight) / 2;
                                            bottomLimit = clipTop - 1 + clipHeight;
                                            int listTop = clipTop;
                                            g.clipRect(0, listTop - 1, this.screenWidth, clipHeight);
                                            // scrollData holds eight shorts per scroll slot.
                                            // Entries 0 and 3 of the slot multiply to the pixel
                                            // offset of the first row.
                                            int scrollIndex = scrollTop << 3;
                                            rowY = listTop - scrollSlots[scrollIndex] * scrollSlots[scrollIndex + 3];
                                            if (!isScrolledToTop()) {
                                                showUp = 1;
                                            }
                                            if (!isScrolledToBottom()) {
                                                showDown = 1;
                                            }
                                        } else {
                                            int clipHeight = rowCount * rowStep - 3;
                                            if (menu.getState()[1] == 14) {
                                                g.clipRect(0, top - 1, this.screenWidth, clipHeight);
                                            }
                                            bottomLimit = top - 1 + clipHeight;
                                            rowY = top;
                                        }
                                        char[][][] pages = menu.pages();
                                        int extraRows = 0;
                                        // More than five result entries add two rows at the end:
                                        // an ellipsis row and a summary row.
                                        if ((menu.getState()[1] == 7 || menu.getState()[1] == 8) && onlineReply.entryCount > 5) {
                                            extraRows = 2;
                                        }
                                        String[] cells = new String[(pages.length + extraRows) * 3];
                                        int row = 0;
                                        rows: while (row < pages.length) {
                                            g.setColor(16777215);
                                            int textX;
                                            if (menu.getState()[1] == 14) {
                                                textX = left + scaleX(6);
                                            } else {
                                                textX = left;
                                            }
                                            for (int line = 0; line < menu.pages()[row].length; line++) {
                                                if (menu.getState()[1] == 14) {
                                                    if ((menu.getState()[0] != 34 && menu.getState()[0] != 30 || menu.itemTag(row)
                                                            != 1 && menu.itemTag(row) != 4 && menu.itemTag(row) != 7
                                                            && menu.itemTag(row) != 10) && (menu.getState()[0] != 24
                                                            || menu.itemTag(row) != 1 && menu.itemTag(row) != 4
                                                            && menu.itemTag(row) != 7)) {
                                                        BitmapFont.drawText(g, menu.pages()[row][line],
                                                                textX + itemFont.getHeight() / 2, rowY + 1, 20);
                                                    } else {
                                                        BitmapFont.drawText(g, menu.pages()[row][line],
                                                                (this.screenWidth - BitmapFont.width(menu.pages()[row][line])) / 2,
                                                                rowY + 1, 20);
                                                    }
                                                } else {
                                                    // each entry holds three columns split by two marker characters
                                                    int secondSeparator = -1;
                                                    char[] entry = menu.pages()[row][line];
                                                    char secondMark = getString(65771)[0];
                                                    char firstMark = getString(65772)[0];
                                                    int firstSeparator = -1;
                                                    // The last occurrence of each marker wins. The three
                                                    // cells are the text before the first marker,
                                                    // between the markers, and after the second.
                                                    for (int pos = 0; pos < entry.length; pos++) {
                                                        if (entry[pos] == secondMark) {
                                                            secondSeparator = pos;
                                                        }
                                                        if (entry[pos] == firstMark) {
                                                            firstSeparator = pos;
                                                        }
                                                    }
                                                    cells[row * 3] = new String(entry, 0, firstSeparator);
                                                    cells[row * 3 + 1] = new String(entry, firstSeparator + 1,
                                                            secondSeparator - firstSeparator - 1);
                                                    cells[row * 3 + 2] = new String(entry, secondSeparator + 1,
                                                            entry.length - secondSeparator - 1);
                                                }
                                                rowY += fontHeight;
                                                // Leaves both loops as soon as the next line would
                                                // cross bottomLimit.
                                                if (rowY + fontHeight > bottomLimit) {
                                                    break rows;
                                                }
                                            }
                                            row++;
                                            rowY += 3;
                                        }
                                        if (menu.getState()[1] != 14) {
                                            int lastRow = onlineReply.entryCount - 1;
                                            if (extraRows == 2) {
                                                lastRow = cells.length / 3 - 1;
                                            }
                                            int tableX = left + scaleX(5);
                                            int tableY = top + scaleY(10);
                                            BitmapFont[] fonts = new BitmapFont[3];
                                            fonts[0] = this.smallWhiteFont;
                                            fonts[1] = smallBlueFont;
                                            fonts[2] = this.smallWhiteFont;
                                            int[] anchors = new int[3];
                                            anchors[0] = 8;
                                            anchors[1] = 4;
                                            anchors[2] = 8;
                                            short[] columns = new short[4];
                                            columns[0] = 0;
                                            columns[1] = 10;
                                            int tableWidth = areaWidth - tableX;
                                            columns[2] = 60;
                                            columns[3] = 100;
                                            // The summary row shows the entry count with its unit
                                            // and the best value. When accountBestScore is not positive,
                                            // defaultScore is shown instead.
                                            int lastIndex = cells.length - 3;
                                            if (extraRows == 2) {
                                                cells[lastIndex - 3] = new String("");
                                                cells[lastIndex - 3 + 1] = new String("...");
                                                cells[lastIndex - 3 + 2] = new String("");
                                                cells[lastIndex] = new String(new StringBuffer().append("")
                                                        .append(onlineReply.entryCount).toString());
                                                String unit = new String(getDisplayText(true));
                                                int scoreIndex = lastIndex + 2;
                                                cells[lastIndex + 1] = new String(new StringBuffer().append(" ")
                                                        .append(unit).toString());
                                                StringBuffer buffer = new StringBuffer().append("");
                                                int score;
                                                if (onlineReply.accountBestScore > 0) {
                                                    score = onlineReply.accountBestScore;
                                                } else {
                                                    score = defaultScore;
                                                }
                                                cells[scoreIndex] = new String(buffer.append(score).toString());
                                            }
                                            drawStringTable(g, cells, 3, 0, lastRow, tableX, tableY, tableWidth, fonts, anchors,
                                                    columns);
                                        }
                                        g.setClip(0, 0, this.screenWidth, screenHeight);
                                        g.setColor(0);
                                        if (showUp != 0) {
                                            g.fillRect((this.screenWidth - fontHeight) / 2, top, fontHeight - 1,
                                                    fontHeight - 1);
                                            font.drawChars(g, upArrowChars, (left + areaWidth) / 2, top, 17);
                                        }
                                        if (showDown != 0) {
                                            int arrowX = (this.screenWidth - fontHeight) / 2;
                                            int arrowY = top + areaHeight - fontHeight;
                                            g.fillRect(arrowX, arrowY, fontHeight - 1, fontHeight - 1);
                                            font.drawChars(g, downArrowChars, (left + areaWidth) / 2, arrowY, 17);
                                        }
                                    } catch (Exception e) {}
                                }
                            }
                            int itemHeight = this.smallWhiteFont.getHeight();
                            int lineHeight = this.bigWhiteFont.getHeight();
                            if (menu.getState()[1] == 8) {
                                int titleHeight;
                                if (menu.getTitleLines() != null) {
                                    titleHeight = lineHeight * menu.getTitleLines().length;
                                } else {
                                    titleHeight = lineHeight;
                                }
                                int footerHeight = bossLines.length * (itemHeight + 3) - 3;
                                int footerY = screenHeight - lineHeight - titleHeight - 3 - footerHeight;
                                BitmapFont.drawText(g, bossLines[0], left + itemHeight / 2, footerY, 20);
                            }
                            // Type 7 drops the left soft key once the list has been scrolled to
                            // the bottom.
                            if (menu.getState()[1] == 7 && isScrolledToBottom()) {
                                titleText = null;
                            }
                            drawForeground(g);
                            BitmapFont.loadPack("/menu.uspac",
                                    "/menuparts.png,/menuclock.png,/menusplash.png,/motogplogo.png,/highlite.png,/dpad.png");
                            break;
                        }
                        case 5:
                            if (backBuffer != null) {
                                g.setColor(16777215);
                                g.fillRect(0, 0, this.screenWidth, screenHeight);
                                g.drawImage(backBuffer, this.screenWidth / 2, screenHeight / 2, 3);
                            } else {
                                drawBackground(g);
                            }
                            if (promptBlinkOn) {
                                int textY = screenHeight - (3 + this.bigWhiteFont.getHeight() * menu.pages()[0].length);
                                drawLines(g, this.bigWhiteFont, menu.pages()[0], 0, textY, this.screenWidth, 0,
                                        menu.pages()[0].length, true, true);
                            }
                            break;
                        case 11: {
                            if (screenId != 17) {
                                if (screenId != 19 && screenId != 20) {
                                    if (screenId != 22) {
                                        if (screenId == 23) {
                                            BitmapFont upgrades = this.upgradeSprite;
                                            upgrades.frameBounds(23, this.frameRect);
                                            int boardWidth = this.frameRect[2];
                                            int boardHeight = this.frameRect[3];
                                            upgrades.frameBounds(9, this.frameRect);
                                            int stripHeight = this.frameRect[3];
                                            int blockHeight = boardHeight + stripHeight;
                                            upgrades.frameBounds(12, this.frameRect);
                                            int titleSpace = scaleY(0) + this.bigWhiteFont.getHeight() + 4;
                                            int footerSpace = this.bigWhiteFont.getHeight() + upgrades.frameBounds(19, this.frameRect)[3]
                                                    + upgrades.frameBounds(20, this.frameRect)[3] + 2 * scaleY(10);
                                            int boardY;
                                            // A negative result from the measuring call means the
                                            // board does not fit with title and footer space. The
                                            // board is then laid out with neither.
                                            if (layoutMenu(null, menu, blockHeight, 0, 0, 0, 0, footerSpace, titleSpace,
                                                    menu.pages()[0], false, layoutRect, false) < 0) {
                                                boardY = layoutMenu(g, menu, blockHeight, 0, 0, 0, 0, 0, 0, menu.pages()[0],
                                                        false, layoutRect, false);
                                            } else {
                                                boardY = layoutMenu(g, menu, blockHeight, 0, 0, 0, 0, footerSpace,
                                                        titleSpace, menu.pages()[0], false, layoutRect, false);
                                            }
                                            int boardX = layoutRect[0] + layoutRect[2] / 2 - boardWidth / 2;
                                            upgrades.drawFrame(g, 23, -1, boardX, boardY);
                                            int level = levelOf(animTicks);
                                            int selectedY = -1;
                                            int selectedWidth = -1;
                                            int selectedX = -1;
                                            for (int slot = 0; slot < 10; slot++) {
                                                upgrades.frameBounds(24 + slot, this.frameRect);
                                                int slotX = this.frameRect[0] + boardX;
                                                int slotY = this.frameRect[1] + boardY;
                                                upgrades.drawFrame(g, 16, -1, slotX, slotY);
                                                int slotFrame;
                                                // Slots above the current upgrade level show frame
                                                // 17, and the rest show frame 18.
                                                if (slot > level) {
                                                    slotFrame = 17;
                                                } else {
                                                    slotFrame = 18;
                                                }
                                                upgrades.drawFrame(g, slotFrame, -1, slotX, slotY);
                                                if (slot == rankPage) {
                                                    selectedWidth = this.frameRect[2];
                                                    selectedX = slotX;
                                                    selectedY = slotY;
                                                }
                                            }
                                            // A three-segment connector runs from the selected
                                            // item, as laid out in layoutRect entries 4 to 7, to
                                            // the selected slot, with a highlighted pixel at each
                                            // corner.
                                            if (selectedX != -1) {
                                                int lineX = layoutRect[4] + layoutRect[6] / 2;
                                                int lineY = layoutRect[5] + layoutRect[7];
                                                g.setColor(7226880);
                                                g.drawLine(lineX, lineY, lineX, boardY);
                                                g.drawLine(lineX, boardY, selectedX + selectedWidth / 2, boardY);
                                                g.drawLine(selectedX + selectedWidth / 2, boardY,
                                                        selectedX + selectedWidth / 2, selectedY);
                                                g.setColor(16777080);
                                                g.fillRect(lineX, lineY, 1, 1);
                                                g.fillRect(lineX, boardY, 1, 1);
                                                g.fillRect(selectedX + selectedWidth / 2, boardY, 1, 1);
                                                g.fillRect(selectedX + selectedWidth / 2, selectedY, 1, 1);
                                            }
                                            int stripX = 0;
                                            int tileWidth = upgrades.frameBounds(9, this.frameRect)[2];
                                            int stripY = boardY + boardHeight;
                                            upgrades.drawFrame(g, 7, -1, boardX, stripY);
                                            upgrades.drawFrame(g, 8, -1, boardX + boardWidth, stripY);
                                            // Strip tiles repeat across the board width, and the
                                            // clip cuts off the last partial tile.
                                            g.setClip(boardX, 0, boardWidth, screenHeight);
                                            for (; stripX < boardWidth; stripX += tileWidth) {
                                                upgrades.drawFrame(g, 9, -1, boardX + stripX, stripY);
                                            }
                                            g.setClip(0, 0, this.screenWidth, screenHeight);
                                            char[] description = menu.pages()[1][0];
                                            int textWidth = layoutRect[2] - 2 * scaleX(5);
                                            char[][] descriptionLines = wrapText(this.bigWhiteFont, description,
                                                    textWidth - 2 * scaleX(4), null);
                                            int lineStep = this.bigWhiteFont.getHeight() + 3;
                                            int descriptionY = stripY + stripHeight;
                                            int descriptionHeight = layoutRect[1] + layoutRect[3] - descriptionY;
                                            int descriptionTotal = descriptionLines.length * lineStep;
                                            int[] descriptionArea = new int[4];
                                            descriptionArea[0] = 0;
                                            descriptionArea[1] = descriptionY;
                                            descriptionArea[2] = this.screenWidth;
                                            descriptionArea[3] = descriptionHeight;
                                            int arrowHalf = BitmapFont.width(upArrowChars) / 2;
                                            int arrowHeight = this.bigWhiteFont.getHeight();
                                            int arrowX = centerX(descriptionArea) - arrowHalf;
                                            int arrowTop = descriptionArea[1];
                                            int arrowBottom = descriptionArea[1] + descriptionArea[3] - arrowHeight;
                                            // The description's scroll range is set up only once
                                            // until scrollInitialized is cleared.
                                            if (!initialized) {
                                                pushScroll(descriptionHeight - 2 * this.bigWhiteFont.getHeight(),
                                                        descriptionLines.length, lineStep, 0, false);
                                                initialized = true;
                                            }
                                            if (descriptionTotal > descriptionHeight) {
                                                int shownLines = (descriptionHeight - 2 * this.bigWhiteFont.getHeight()) / lineStep;
                                                int drawnHeight = drawLines(null, this.smallWhiteFont, descriptionLines,
                                                        descriptionArea[0], 0, descriptionArea[2], getSpriteOffsetX(), shownLines,
                                                        true, false);
                                                int textY = descriptionArea[1] + (descriptionArea[3] - drawnHeight) / 2;
                                                drawLines(g, this.smallWhiteFont, descriptionLines, descriptionArea[0], textY,
                                                        descriptionArea[2], getSpriteOffsetX(), shownLines, true, false);
                                                if (!isScrolledToTop()) {
                                                    this.bigWhiteFont.drawChars(g, upArrowChars, arrowX, arrowTop + 22, 20);
                                                }
                                                if (!isScrolledToBottom() && descriptionTotal > descriptionHeight) {
                                                    this.bigWhiteFont.drawChars(g, downArrowChars, arrowX, arrowBottom + 22, 20);
                                                }
                                            } else {
                                                drawLines(g, this.smallWhiteFont, descriptionLines, 0, descriptionY,
                                                        this.screenWidth, 0, descriptionLines.length, true, false);
                                            }
                                        }
                                        break;
                                    }
                                    int[] area = new int[4];
                                    layoutDialog(g, menu, area, false, false);
                                    int boxPadY = scaleX(10);
                                    int boxPadX = scaleY(10);
                                    int gap = scaleY(4);
                                    char[] boxText = menu.pages()[1][0];
                                    int[] boxSize = drawDigits(null, boxText, 0, 0);
                                    int boxBlock = boxPadY + gap + boxSize[3] + gap + boxPadY;
                                    int spacing = scaleY(10);
                                    int headerSpace = boxBlock + spacing + bigBlueFont.getHeight() + spacing + 1 + 1;
                                    int noteWidth = area[2] - 2 * scaleX(5);
                                    int index = 0;
                                    int maxLines = 0;
                                    int[] noteIds = new int[3];
                                    noteIds[0] = 204;
                                    noteIds[1] = 205;
                                    noteIds[2] = 206;
                                    // The note box is sized for the longest of the three notes, so
                                    // its height stays the same whichever note is shown.
                                    for (; index < noteIds.length; index++) {
                                        char[] note = getString(noteIds[index]);
                                        maxLines = Math.max(maxLines,
                                                wrapText(this.bigWhiteFont, note, noteWidth - 2 * scaleX(4), null).length);
                                    }
                                    int boxY = layoutMenu(g, menu, 0, 0, 0, 0, 0, headerSpace,
                                            maxLines * this.bigWhiteFont.getHeight() + (scaleX(4) << 1), menu.pages()[0], false,
                                            layoutRect, false) + gap;
                                    int boxWidth = boxSize[2] + (boxPadX << 1);
                                    int boxHeight = boxSize[3] + (boxPadY << 1);
                                    int dividerY = boxY + boxHeight + spacing;
                                    int boxX = (this.screenWidth - boxWidth) / 2;
                                    g.setColor(4539717);
                                    g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, scaleX(10), scaleX(10));
                                    drawDigits(g, boxText, boxX + boxPadX, boxY + boxPadY);
                                    int captionGap = scaleY(2);
                                    int captionY = dividerY + 1 + captionGap;
                                    int lowerDividerY = captionY + bigBlueFont.getHeight() + captionGap;
                                    this.menuPack.frameBounds(49, this.frameRect);
                                    int dividerWidth = this.frameRect[2];
                                    this.menuPack.drawFrame(g, 49, -1, (this.screenWidth - dividerWidth) / 2, dividerY);
                                    this.menuPack.drawFrame(g, 49, -1, (this.screenWidth - dividerWidth) / 2,
                                            lowerDividerY);
                                    BitmapFont.drawText(g, menu.pages()[2][0], this.screenWidth / 2, captionY, 17);
                                    int noteBottom = area[1] + area[3] - scaleY(5);
                                    char[] noteText = menu.pages()[3][0];
                                    int[] noteRect = new int[4];
                                    int notePad = scaleX(4);
                                    int noteX = (this.screenWidth - noteWidth) / 2;
                                    int noteTextHeight = maxLines * this.smallWhiteFont.getHeight();
                                    char[][] noteLines = wrapText(this.bigWhiteFont, noteText, noteWidth - 2 * scaleX(4),
                                            null);
                                    int noteHeight = noteTextHeight + (notePad << 1);
                                    int noteY = noteBottom - noteHeight;
                                    this.menuPack.drawFrame(g, 50, -1, noteX, noteY);
                                    this.menuPack.drawFrame(g, 52, -1, noteX, noteY + noteHeight);
                                    this.menuPack.drawFrame(g, 51, -1, noteX + noteWidth, noteY);
                                    this.menuPack.drawFrame(g, 53, -1, noteX + noteWidth, noteY + noteHeight);
                                    drawLines(g, this.smallWhiteFont, noteLines, noteX + notePad,
                                            noteBottom - notePad - noteTextHeight, noteWidth - (notePad << 1), 0, maxLines,
                                            true, false);
                                    noteRect[0] = noteX;
                                    noteRect[1] = noteY;
                                    noteRect[2] = noteWidth;
                                    noteRect[3] = noteHeight;
                                    break;
                                }
                                // The track path is loaded on first use. trackIndex wraps modulo
                                // 18 into trackTypes.
                                if (frameIds == null) {
                                    loadLevel(cardIndex[selectedTrack % 18]);
                                }
                                int columnCap;
                                if (championshipMode) {
                                    columnCap = 5;
                                } else {
                                    columnCap = 3;
                                }
                                int columnLimit = Math.min(columnCap, 255);
                                int rowCap;
                                if (!championshipMode) {
                                    rowCap = 4;
                                } else {
                                    rowCap = 6;
                                }
                                int rowLimit = Math.min(rowCap, 256);
                                int mapPad = toPixelXAlt(4);
                                int corner = toPixelXAlt(10);
                                int labelGap = scaleY(3);
                                BitmapFont font = this.smallWhiteFont;
                                BitmapFont panel = this.menuPack;
                                panel.frameBounds(46, this.frameRect);
                                int rightIconWidth = this.frameRect[2];
                                int rightIconHeight = this.frameRect[3] + labelGap + font.getHeight();
                                panel.frameBounds(45, this.frameRect);
                                int leftIconWidth = this.frameRect[2];
                                int leftIconHeight = this.frameRect[3] + labelGap + font.getHeight();
                                // The map box encloses a 100 by 44 area plus padding on both sides
                                // and one extra pixel. With a padding of 4 this gives 109 by 53.
                                int mapBoxHeight = 44 + (mapPad << 1) + 1;
                                int rowHeight = Math.max(Math.max(mapBoxHeight, leftIconHeight), rightIconHeight);
                                int columns = columnLimit;
                                int mapBoxWidth = 100 + (mapPad << 1) + 1;
                                // Searches from the widest column count down for a layout that
                                // fits with the track-info row. When only one column would be
                                // left, the info row is dropped (rowHeight 0) and the search
                                // restarts from the widest count. If nothing fits even then, the
                                // loop ends with columns at 0.
                                for (; columns >= 1; columns--) {
                                    if (columns == 1 && rowHeight > 0) {
                                        columns = columnLimit;
                                        rowHeight = 0;
                                    }
                                    if (layoutMenu(null, menu, rowHeight, 1, columns, rowLimit, 2, 0, 0, menu.pages()[0],
                                            true, layoutRect, false) >= 0) {
                                        break;
                                    }
                                }
                                int rowY = layoutMenu(g, menu, rowHeight, 1, columns, rowLimit, 2, 0, 0, menu.pages()[0],
                                        true, layoutRect, false);
                                if (rowHeight > 0) {
                                    // Leftover width is split into four equal gaps: left edge,
                                    // left icon, map box, right icon, right edge. When the gap
                                    // would be negative the icons and numbers are skipped, but the
                                    // map box is still drawn.
                                    int spacing = (layoutRect[2] - (leftIconWidth + rightIconWidth + mapBoxWidth)) / 4;
                                    if (spacing >= 0) {
                                        panel.drawFrame(g, 45, -1, layoutRect[0] + spacing,
                                                rowY + (rowHeight - leftIconHeight) / 2);
                                        panel.drawFrame(g, 46, -1, layoutRect[0] + layoutRect[2] - rightIconWidth - spacing,
                                                rowY + (rowHeight - rightIconHeight) / 2);
                                        font.drawString(g, new StringBuffer().append("").append(trackLengths[selectedTrack])
                                                        .toString(),
                                                layoutRect[0] + spacing + leftIconWidth / 2,
                                                rowY + (rowHeight + leftIconHeight) / 2, 33);
                                        font.drawString(g, new StringBuffer().append("").append(trackCurves[selectedTrack])
                                                        .toString(),
                                                layoutRect[0] + layoutRect[2] - rightIconWidth / 2 - spacing,
                                                rowY + (rowHeight + rightIconHeight) / 2, 33);
                                    }
                                    int mapBoxX = layoutRect[0] + spacing + leftIconWidth + spacing;
                                    g.setColor(4539717);
                                    g.drawRoundRect(mapBoxX, rowY, mapBoxWidth, mapBoxHeight, corner, corner);
                                    int mapX = mapBoxX + (mapBoxWidth - cursorWidth) / 2;
                                    int mapY = rowY + (mapPad + (rowHeight - mapBoxHeight) / 2);
                                    // The map is drawn twice: first one pixel down and right in
                                    // the outline colour, then in white on top, which gives a drop
                                    // shadow.
                                    drawTrackMap(g, mapX + 1, mapY + 1, 4539717);
                                    drawTrackMap(g, mapX, mapY, 16777215);
                                }
                                break;
                            }
                            // Only menuType 17 reaches here. The other menu types leave the switch
                            // earlier. This draws a plain list of at most six entries.
                            int shown = Math.min(menu.pages().length, 6);
                            drawTable(g, menu, 0, layoutRect, 1, shown, false, 1);
                            break;
                        }
                        case 13: {
                            int topMargin = scaleY(5);
                            this.tableSprite.frameBounds(26, this.frameRect);
                            int tableX = (this.screenWidth - this.frameRect[2]) / 2;
                            int tableY = topMargin + this.frameRect[3];
                            this.tableSprite.frameBounds(29, this.frameRect);
                            this.tableSprite.frameBounds(30, layoutBounds);
                            g.setColor(16777215);
                            g.fillRect(tableX + this.frameRect[0], tableY + this.frameRect[1], this.frameRect[2],
                                    this.frameRect[3]);
                            g.fillRect(tableX + layoutBounds[0], tableY + layoutBounds[1], layoutBounds[2], layoutBounds[3]);
                            this.tableSprite.drawFrame(g, 26, -1, tableX, tableY);
                            this.tableSprite.frameBounds(27, this.frameRect);
                            int titleCenterX = tableX + this.frameRect[0] + this.frameRect[2] / 2;
                            int titleCenterY = tableY + this.frameRect[1] + this.frameRect[3] / 2;
                            int titleWidth = this.frameRect[2];
                            BitmapFont.width(menu.getTitleLines()[0]);
                            int textWidth = BitmapFont.width(menu.getTitleLines()[0]);
                            // marqueeOffset moves the title by thousandths of its own width,
                            // inside the clip set next.
                            int textX = titleCenterX - textWidth / 2 - textWidth * marqueeOffset / 1000;
                            g.setClip(tableX + this.frameRect[0], tableY + this.frameRect[1], titleWidth,
                                    this.frameRect[3]);
                            BitmapFont.drawText(g, menu.getTitleLines()[0], textX, titleCenterY, 6);
                            g.setClip(0, 0, this.screenWidth, screenHeight);
                            char[] trackName = getString(68 + cardIndex[selectedTrack]);
                            this.tableSprite.frameBounds(28, this.frameRect);
                            BitmapFont.drawText(g, trackName, tableX + this.frameRect[0] + this.frameRect[2] / 2,
                                    tableY + this.frameRect[1] + this.frameRect[3] / 2, 3);
                            this.tableSprite.frameBounds(31, this.frameRect);
                            int rowStep = this.frameRect[3] + 1;
                            int footerHeight = Math.max(measureHeight(), this.bigWhiteFont.getHeight());
                            int listHeight = screenHeight - tableY - footerHeight;
                            int rowCount = menu.pages().length;
                            int fitRows = listHeight / rowStep;
                            int first = getSpriteOffsetX();
                            int totalRows = menu.pages().length;
                            int rowY = tableY + (listHeight - fitRows * rowStep) / 2;
                            int end = first + fitRows;
                            int last;
                            if (end < totalRows) {
                                last = end;
                            } else {
                                last = totalRows;
                            }
                            int row;
                            // If the window would run past the end, first is moved back so the
                            // last fitRows rows fill it, or to 0 when all rows fit.
                            if (last >= rowCount) {
                                first = rowCount - fitRows;
                                if (first < 0) {
                                    row = 0;
                                    last = rowCount;
                                    first = 0;
                                } else {
                                    row = first;
                                    last = rowCount;
                                }
                            } else {
                                row = first;
                            }
                            while (row < last) {
                                int highlighted;
                                // highlightRow counts from 1, so 0 highlights nothing.
                                if (row != highlightPlace - 1) {
                                    highlighted = 0;
                                } else {
                                    highlighted = 1;
                                }
                                char[][] cells = menu.pages()[row];
                                int rowFrame;
                                if (highlighted != 0) {
                                    rowFrame = 25;
                                } else {
                                    rowFrame = 31;
                                }
                                this.tableSprite.drawFrame(g, rowFrame, -1, tableX, rowY);
                                BitmapFont font = this.bigWhiteFont;
                                this.tableSprite.frameBounds(32, this.frameRect);
                                font.drawChars(g, cells[0], tableX + centerX(this.frameRect), rowY + centerY(this.frameRect), 3);
                                this.tableSprite.frameBounds(33, this.frameRect);
                                font.drawChars(g, cells[1], tableX + centerX(this.frameRect), rowY + centerY(this.frameRect), 3);
                                this.tableSprite.frameBounds(34, this.frameRect);
                                font.drawChars(g, cells[2], tableX + centerX(this.frameRect), rowY + centerY(this.frameRect), 3);
                                this.tableSprite.frameBounds(35, this.frameRect);
                                font.drawChars(g, cells[3], tableX + centerX(this.frameRect), rowY + centerY(this.frameRect), 3);
                                this.tableSprite.frameBounds(36, this.frameRect);
                                font.drawChars(g, cells[4], tableX + centerX(this.frameRect), rowY + centerY(this.frameRect), 3);
                                rowY += rowStep;
                                row++;
                            }
                            int arrowX = this.screenWidth / 2;
                            int arrowY = rowY + 2;
                            // Once the end is shown, the clamped first row is written back so
                            // scrolling stays in step. Otherwise a down arrow marks more rows.
                            if (last == rowCount) {
                                setFrame(first);
                            } else {
                                this.bigWhiteFont.drawChars(g, downArrowChars, arrowX, arrowY, 20);
                            }
                            if (!isScrolledToTop()) {
                                this.bigWhiteFont.drawChars(g, upArrowChars, arrowX, arrowY, 24);
                            }
                            drawForeground(g);
                            break;
                        }
                        case 17: {
                            int[] anchors = new int[6];
                            anchors[0] = 8;
                            anchors[1] = 4;
                            anchors[2] = 8;
                            anchors[3] = 4;
                            anchors[4] = 4;
                            anchors[5] = 8;
                            BitmapFont[] fonts = new BitmapFont[6];
                            fonts[0] = this.smallWhiteFont;
                            fonts[1] = smallBlueFont;
                            fonts[2] = this.smallWhiteFont;
                            fonts[3] = this.smallWhiteFont;
                            fonts[4] = smallBlueFont;
                            fonts[5] = this.smallWhiteFont;
                            short[] columns = new short[7];
                            columns[0] = 0;
                            columns[1] = 8;
                            columns[2] = 40;
                            columns[3] = 50;
                            columns[4] = 52;
                            columns[5] = 80;
                            columns[6] = 100;
                            drawTable(null, menu, 0, layoutRect, 1, 3, true, 1);
                            BitmapFont panel = this.menuPack;
                            int topHeight = panel.frameBounds(15, this.frameRect)[3];
                            int bottomHeight = panel.frameBounds(16, this.frameRect)[3];
                            int captionOffset = topHeight + scaleY(4);
                            int tableOffset = bottomHeight + scaleY(4) + (bigBlueFont.getHeight() + captionOffset);
                            int[] order = sortedOrder(true);
                            String[] cells = null;
                            int rank = indexOfCurrent();
                            int highlighted = 0;
                            int tableHeight = 0;
                            int rowCount;
                            // shrink the table until it fits below the menu
                            for (rowCount = 10; rowCount >= 4; rowCount--) {
                                cells = new String[rowCount * 6];
                                for (int row = 0; row < rowCount; row++) {
                                    int base = row * 6;
                                    if (row == rowCount - 2 && rank > rowCount - 1) {
                                        cells[base] = "";
                                        cells[base + 1] = "";
                                        cells[base + 2] = "";
                                        cells[base + 3] = "";
                                        cells[base + 4] = "";
                                        cells[base + 5] = "";
                                    } else {
                                        int entry;
                                        if (row == rowCount - 1 && rank > rowCount - 1) {
                                            entry = rank;
                                        } else {
                                            entry = row;
                                        }
                                        // The player's row is always placed in the table, so
                                        // highlighted is set on every pass and never keeps a value
                                        // from an earlier row count.
                                        if (entry == rank) {
                                            highlighted = row;
                                        }
                                        cells[base] = new StringBuffer().append("").append(entry + 1).append(".")
                                                .toString();
                                        cells[base + 1] = new String(getItemDesc(order[entry]));
                                        cells[base + 2] = new StringBuffer().append("").append(riderStat(order[entry], 3))
                                                .toString();
                                        cells[base + 3] = "";
                                        cells[base + 4] = new String(getItemHint(order[entry]));
                                        cells[base + 5] = new StringBuffer().append("").append(altRanks[order[entry]])
                                                .toString();
                                    }
                                }
                                // Called with a null Graphics only for its returned height. The
                                // real draw follows once a row count fits.
                                tableHeight = drawStringTable(null, cells, 6, 0, highlighted, layoutRect[0], 0, layoutRect[2],
                                        fonts, anchors, columns);
                                if (drawTable(null, menu, tableHeight + tableOffset, layoutRect, 1, 3, true, 1) >= 0) {
                                    break;
                                }
                            }
                            // The loop leaves rowCount at 3 when even four rows do not fit. In
                            // that case only the menu list is drawn, with up to four entries and
                            // no table.
                            if (rowCount >= 4) {
                                drawTable(g, menu, tableHeight + tableOffset, layoutRect, 1, 3, true, 1);
                                char[] caption;
                                if (menu.getState()[0] != 35) {
                                    caption = getString(65877);
                                } else {
                                    caption = getString(65878);
                                }
                                int padding = scaleX(5);
                                int captionWidth = BitmapFont.width(caption) + (padding << 1);
                                drawFrame(g, layoutRect[0], layoutRect[9] + captionOffset, captionWidth,
                                        this.bigWhiteFont.getHeight(), panel, 37);
                                BitmapFont.drawText(g, caption, layoutRect[0] + padding, layoutRect[9] + captionOffset, 20);
                                drawStringTable(g, cells, 6, 0, highlighted, layoutRect[0], layoutRect[9] + tableOffset,
                                        layoutRect[2], fonts, anchors, columns);
                                break;
                            }
                            drawTable(g, menu, 0, layoutRect, 1, 4, true, 1);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 6:
                    switch (currentScene) {
                        case 1:
                            drawMenu(g, true);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 12: {
                            int skyWidth = this.screenWidth;
                            if (hillLayerFrame >= 0) {
                                backgroundSprite.frameBounds(hillLayerFrame, this.frameRect);
                            }
                            // skyY uses the height left in frameRect by the hill-layer bounds
                            // above.
                            int skyY = skyBottom - this.frameRect[3];
                            if (gradientIndex < 0) {
                                // Without a sky image, the sky is made of four flat bands. Three
                                // bands 15 pixels high sit above skyY, and the top colour fills up
                                // to the screen edge. For example, with skyY 100 the bands start
                                // at 85, 70 and 55, and rows 0 to 54 get skyColors[0].
                                g.setColor(bitmapIds[3]);
                                int lowBand = skyY - 15;
                                g.fillRect(0, lowBand, skyWidth, skyBottom);
                                int middleBand = lowBand - 15;
                                g.setColor(bitmapIds[2]);
                                g.fillRect(0, middleBand, skyWidth, 15);
                                g.setColor(bitmapIds[1]);
                                int highBand = middleBand - 15;
                                g.fillRect(0, highBand, skyWidth, 15);
                                g.setColor(bitmapIds[0]);
                                g.fillRect(0, 0, skyWidth, highBand);
                            } else if (gradientIndex >= 0) {
                                backgroundSprite.frameBounds(gradientIndex, this.frameRect);
                                // Layer scroll positions are kept with 12 fractional bits, hence
                                // the shift.
                                drawLayer(g, gradientIndex, cursorY >> 12, skyBottom, this.frameRect[2]);
                            }
                            if (hillLayerFrame >= 0) {
                                backgroundSprite.frameBounds(hillLayerFrame, this.frameRect);
                                drawLayer(g, hillLayerFrame, cursorY >> 12, skyBottom, this.frameRect[2]);
                            }
                            if (bottomBarIndex >= 0) {
                                backgroundSprite.frameBounds(bottomBarIndex, this.frameRect);
                                drawLayer(g, bottomBarIndex, cloudScroll >> 12, skyBottom, this.frameRect[2]);
                            }
                            // Rows above the road up to the ground limit are filled one line at a
                            // time, blending toward palette[16] by fog out of 4096. Rows at or
                            // beyond roadRows get the full 4096.
                            int groundLimit = Math.min(skyBottom + roadMargin, horizonY() + trackLength - this.roadRowCount);
                            int farColor = groundColor(true, this.roadRowCount - 1, 0);
                            for (int row = this.roadRowCount; row <= maxRow - groundLimit; row++) {
                                int fogAmount;
                                if (row < trackLength) {
                                    fogAmount = computeScale(brightness[row]);
                                } else {
                                    fogAmount = 4096;
                                }
                                g.setColor(blend(farColor, colorTable[16], 0, fogAmount, 4096));
                                g.fillRect(0, maxRow - row, this.screenWidth, 1);
                            }
                            for (int row = this.roadRowCount; row <= lineCount; row++) {
                                int fogAmount = computeScale(brightness[row]);
                                g.setColor(blend(farColor, colorTable[16], 0, fogAmount, 4096));
                                g.fillRect(0, maxRow - row, this.screenWidth, 1);
                            }
                            byte sceneSection = trackPieces[pieceIndex];
                            int item = 0;
                            while (item < recordTable[sceneSection].length) {
                                short sceneryId = recordTable[sceneSection][item];
                                int sceneryScreenX = objectLateral[sceneryId] >> 12;
                                int sceneryScreenY = maxRow - lineCount;
                                item++;
                                byte spriteIndex = auxBytes[sceneryId];
                                objectTypes[spriteIndex].drawEffect(g, sceneryScreenX, sceneryScreenY, 16384,
                                        logoSprites, 0, -21555, 0, 0, 0);
                            }
                            drawSprites(g, borderIndex, Integer.MAX_VALUE);
                            // The ground beside the road is filled in runs of rows that share a
                            // segment, with the low two bits of rowSegments ignored. shade goes up
                            // by one per run, which gives alternating ground stripes.
                            int segment = barLevels[0] >> 2;
                            int shade = segment;
                            int lastEdge = 0;
                            int next = 0;
                            int done;
                            do {
                                int start = next;
                                if (start >= this.roadRowCount) {
                                    break;
                                }
                                for (next = start + 1; next < this.roadRowCount; next++) {
                                    if (segment != barLevels[next] >> 2) {
                                        segment = barLevels[next] >> 2;
                                        break;
                                    }
                                }
                                done = 0;
                                if (next > this.roadRowCount - 1) {
                                    done = 1;
                                    next = this.roadRowCount - 1;
                                }
                                int startX = roadCenterX() + bandA[start];
                                int endX = roadCenterX() + bandA[next];
                                if (bandA[next] == -21555) {
                                    if (this.screenWidth - lastEdge < lastEdge) {
                                        startX = this.screenWidth;
                                        endX = this.screenWidth;
                                    } else {
                                        startX = 0;
                                        endX = 0;
                                    }
                                } else {
                                    lastEdge = endX;
                                }
                                int fogAmount = computeScale(brightness[next]);
                                shade++;
                                int leftColor = groundColor(true, next, shade);
                                // The left fill reaches the larger of the two edge x values and
                                // the right fill starts at the smaller. Together they cover the
                                // whole slanted span, which the road rows then overdraw.
                                int leftWidth = Math.max(startX, endX);
                                g.setColor(blend(leftColor, colorTable[16], 0, fogAmount, 4096));
                                g.fillRect(0, maxRow - next, leftWidth, next - start);
                                int rightColor = groundColor(false, next, shade);
                                int rightX = Math.min(startX, endX);
                                g.setColor(blend(rightColor, colorTable[16], 0, fogAmount, 4096));
                                g.fillRect(rightX, maxRow - next, this.screenWidth - rightX, next - start);
                            } while (done == 0);
                            int topRow = horizonY() + trackLength - 1;
                            for (int row = 0; row < this.roadRowCount; row++) {
                                // Rows whose offset is -21555 carry no road and are skipped.
                                if (bandA[row] != -21555) {
                                    int centerX = roadCenterX() + bandA[row];
                                    short textureLine = bandB[row];
                                    int spriteIndex = bandC[row];
                                    int y = topRow - row;
                                    // Width indices past the last road sprite are clamped to the
                                    // widest one.
                                    if (spriteIndex > roadSlices.length - 1) {
                                        spriteIndex = roadSlices.length - 1;
                                    }
                                    BitmapFont road = roadSlices[spriteIndex];
                                    int roadWidth = road.image.getWidth();
                                    // Only row 0 repeats: it is copied line by line down to
                                    // roadBaseY to fill the gap below the nearest road row. Every
                                    // other row is drawn once.
                                    do {
                                        road.drawRegion(g, 0, textureLine, roadWidth, 1, 0, centerX - (roadWidth >> 1), y);
                                        // Edge stripes are a fifteenth of the road width, for
                                        // example 10 pixels on a 150-pixel road.
                                        int edgeWidth = roadWidth / 15;
                                        // Bit 1 of the edge flags draws the left stripe and bit 2
                                        // the right stripe.
                                        byte edges = pieceEdgeFlags[bandIndex[row]];
                                        g.setColor(colorTable[carStatus[row]]);
                                        if ((edges & 1) != 0) {
                                            g.fillRect(centerX - (roadWidth >> 1), y, edgeWidth, 1);
                                        }
                                        if ((edges & 2) != 0) {
                                            g.fillRect(centerX + (roadWidth >> 1) - edgeWidth, y, edgeWidth, 1);
                                        }
                                        if (row != 0) {
                                            break;
                                        }
                                        y++;
                                    } while (y < maxRow);
                                }
                            }
                            int baseRow = horizonY() + trackLength - 1;
                            for (int row = 0; row < this.roadRowCount; row++) {
                                if (bandA[row] != -21555) {
                                    int centerX = roadCenterX() + bandA[row];
                                    int y = baseRow - row;
                                    short widthIndex = bandC[row];
                                    if (widthIndex > roadSlices.length - 1) {
                                        widthIndex = (short) (roadSlices.length - 1);
                                    }
                                    roadSlices[widthIndex].image.getWidth();
                                    do {
                                        // Ground textures are indexed at half the road-width
                                        // index.
                                        BitmapFont ground = trackSprites[widthIndex / 2];
                                        int tileWidth = ground.image.getWidth();
                                        // Eight tiles from four left to three right of the centre
                                        // are tried, and tiles wholly off screen are skipped.
                                        for (int tile = -4; tile < 4; tile++) {
                                            if (centerX + (tile + 1) * tileWidth >= 0
                                                    && centerX + tile * tileWidth <= this.screenWidth) {
                                                ground.drawRegion(g, 0, carPenaltyFlags[row], tileWidth, 1, 0,
                                                        centerX + tile * tileWidth, y);
                                            }
                                        }
                                        if (row != 0) {
                                            break;
                                        }
                                        y++;
                                    } while (y < maxRow);
                                }
                            }
                            drawSprites(g, 0, borderIndex);
                            // Changing between two non-zero effects happens at once. Fading in
                            // from no effect or out to no effect starts a 5000 count, and only if
                            // no fade is already running.
                            if (this.particleEffect != targetParticleEffect) {
                                if (targetParticleEffect != 0) {
                                    if (this.particleEffect == 0) {
                                        if (effectFade < 0) {
                                            effectFade = 5000;
                                        }
                                    } else {
                                        this.particleEffect = targetParticleEffect;
                                    }
                                } else if (effectFade < 0) {
                                    effectFade = 5000;
                                }
                            }
                            int activeEffect;
                            if (this.particleEffect != 0) {
                                activeEffect = this.particleEffect;
                            } else {
                                activeEffect = targetParticleEffect;
                            }
                            if (activeEffect != 0) {
                                int particles;
                                if (effectFade >= 0) {
                                    // The fade counter drops by 62 here and again after the
                                    // particles are drawn. A full 5000 fade therefore lasts about
                                    // 41 frames, and the target effect takes over once it goes
                                    // negative.
                                    effectFade -= 62;
                                    if (effectFade < 0) {
                                        this.particleEffect = targetParticleEffect;
                                    }
                                    // Particle count scales with the remaining fade, out of 120.
                                    // Fading out, it falls from 120 toward 0. Fading in, the count
                                    // is inverted so it rises instead. For example, effectFade
                                    // 2500 gives 60 either way.
                                    particles = effectFade * 120 / 5000;
                                    if (this.particleEffect == 0) {
                                        particles = 120 - particles;
                                    }
                                } else {
                                    particles = 120;
                                }
                                // fixed seed keeps the particle layout stable between frames
                                Random particleRandom = new Random(1L);
                                int depthRange;
                                if (activeEffect == 4) {
                                    depthRange = 3;
                                } else {
                                    depthRange = 6;
                                }
                                // Depth span is 3 or 6 units of 4096, and the width span is twice
                                // the depth span, centred on the camera.
                                int depthSpan = depthRange << 12;
                                int widthSpan = depthSpan << 1;
                                int leftX = cameraX - widthSpan / 2;
                                int bottomY = cameraBase - 16384;
                                int cycles;
                                if (activeEffect == 1) {
                                    cycles = 1;
                                } else {
                                    cycles = 3;
                                }
                                // Effect 1 falls through the full 32768 height once per second.
                                // The others take three seconds, each second covering a third. For
                                // example, with cycles 3 and elapsed 1500 ms, the offset is
                                // 10922*1500/1000 = 16383.
                                int cycleHeight = 32768 / cycles;
                                int fallOffset = cycleHeight * (clockMillis % (cycles * 1000)) / 1000;
                                int fallStep = 62 * cycleHeight;
                                int spawnX = cameraX + 49152;
                                int depthOffset = getFirstTrackRow()[1] / 4;
                                int streakLength = fallStep / 2000;
                                int streakDepth = playerSpeed / 20;
                                // Particles are projected relative to the horizon. This
                                // translation must be undone after the switch, or every later HUD
                                // draw would be shifted.
                                g.translate(0, horizonY());
                                switch (activeEffect) {
                                    case 1: {
                                        int drop = 0;
                                        g.setColor(10995407);
                                        for (; drop < particles; drop++) {
                                            // Masking the sign bit keeps nextInt() non-negative
                                            // before the modulo. Without it the remainders could
                                            // be negative and particles would leave their box.
                                            int px = (particleRandom.nextInt() & 0x7fffffff) % widthSpan + spawnX;
                                            int py = (particleRandom.nextInt() & 0x7fffffff) % 32768 + fallOffset;
                                            // Depth always lies between 4096 and 4096+depthSpan-1.
                                            // depthOffset scrolls it and the modulo wraps it back
                                            // into range, so no particle comes nearer than one
                                            // unit.
                                            int pz = 4096 + depthSpan - 1
                                                    - ((particleRandom.nextInt() & 0x7fffffff) % depthSpan + depthOffset)
                                                    % depthSpan;
                                            int worldX = leftX + widthSpan - 1 - px % widthSpan;
                                            int screenX = projectX(worldX, pz);
                                            // Height is inverted against the wrapped offset, so a
                                            // growing fallOffset moves particles downward and they
                                            // wrap back to the top.
                                            int worldY = bottomY + 32768 - 1 - py % 32768;
                                            int screenY = projectCenter(worldY, pz);
                                            // The streak tail sits deeper by playerSpeed/20, so
                                            // faster riding gives longer streaks.
                                            int tailZ = pz + streakDepth;
                                            g.drawLine(projectX(worldX, tailZ), projectCenter(worldY + streakLength, tailZ),
                                                    screenX, screenY);
                                        }
                                        break;
                                    }
                                    case 4: {
                                        int[] colors = new int[5];
                                        colors[0] = 16711680;
                                        colors[1] = 16742655;
                                        colors[2] = 14221311;
                                        colors[3] = 16743936;
                                        colors[4] = 10635287;
                                        int[] shadowColors = new int[5];
                                        shadowColors[0] = 6881280;
                                        shadowColors[1] = 14197;
                                        shadowColors[2] = 7571202;
                                        shadowColors[3] = 10635287;
                                        int particle = 0;
                                        shadowColors[4] = 10635287;
                                        for (; particle < particles; particle++) {
                                            int px = (particleRandom.nextInt() & 0x7fffffff) % widthSpan + spawnX;
                                            int py = (particleRandom.nextInt() & 0x7fffffff) % 32768 + fallOffset;
                                            int pz = 4096 + depthSpan - 1
                                                    - ((particleRandom.nextInt() & 0x7fffffff) % depthSpan + depthOffset)
                                                    % depthSpan;
                                            int worldY = bottomY + 32768 - 1 - py % 32768;
                                            int screenX = projectX(leftX + widthSpan - 1 - px % widthSpan, pz);
                                            int screenY = projectCenter(worldY, pz);
                                            int colorIndex = (particleRandom.nextInt() & 0x7fffffff) % colors.length;
                                            int color = colors[colorIndex];
                                            int shadow = shadowColors[colorIndex];
                                            // Only particles whose projected y is not below the
                                            // ground level projected at three times their depth
                                            // are drawn.
                                            if (screenY <= projectCenter(16384 - cameraBase, pz * 3)) {
                                                int fogAmount = computeScale(pz * 3);
                                                // The tint moves between the colour and its shadow
                                                // colour over every 8192 units of height.
                                                int phase = worldY % 8192;
                                                int tint;
                                                if (phase >= 4096) {
                                                    tint = blend(color, shadow, 8192, phase, 4096);
                                                } else {
                                                    tint = blend(color, shadow, 0, phase, 4096);
                                                }
                                                g.setColor(blend(tint, colorTable[16], 0, fogAmount, 4096));
                                                // Size shrinks with depth. Nearest particles are 6
                                                // by 5 pixels. For example, with depthRange 3 and pz
                                                // = 4096+6144, the width is 6 - ((6144/3*6)>>12) =
                                                // 3.
                                                int particleWidth = 6 - ((pz - 4096) / depthRange * 6 >> 12);
                                                int particleHeight = 5 - ((pz - 4096) / depthRange * 5 >> 12);
                                                // Each particle has an eight-step spin phase, offset
                                                // by its index, so neighbouring pieces do not pulse
                                                // together. The two lerp calls use mirrored ranges,
                                                // 0 to 3 and 7 to 4.
                                                int spin = (particle + ((GameScreen) AppHolder.canvas).frameCount) % 8;
                                                int size;
                                                if (spin < 4) {
                                                    size = interpolate(1, particleHeight, 0, spin, 3);
                                                } else {
                                                    size = interpolate(1, particleHeight, 7, spin, 4);
                                                }
                                                g.fillRect(screenX, screenY - size / 2, particleWidth, size);
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                g.translate(0, -horizonY());
                                if (effectFade > 0 && (effectFade -= 62) <= 0) {
                                    this.particleEffect = targetParticleEffect;
                                }
                            }
                            int fadeStart;
                            if (boostTime <= 0) {
                                fadeStart = 204800;
                            } else {
                                fadeStart = 0;
                            }
                            int speed = carSpeeds[0];
                            int sparkOriginX = roadCenterX();
                            int sparkOriginY = horizonY();
                            for (int spark = 0; spark < sparkRecordCount; spark++) {
                                // Sparks take five ints each: x, y, head depth, trail length and
                                // an index into sparkColors.
                                int base = spark * 5;
                                int headZ = sparkRecords[base + 2];
                                int tailZ = headZ - sparkRecords[base + 3];
                                // Sparks whose head is nearer than depth 512 are skipped. A tail
                                // that goes below depth 0 is moved to 512.
                                if (sparkRecords[base + 2] >= 512) {
                                    if (tailZ < 0) {
                                        tailZ = 512;
                                    }
                                    int tailX = projectX(sparkRecords[base], tailZ) + sparkOriginX;
                                    int tailY = projectCenter(sparkRecords[base + 1], tailZ) + sparkOriginY;
                                    int headX = projectX(sparkRecords[base], headZ) + sparkOriginX;
                                    int headY = projectCenter(sparkRecords[base + 1], headZ) + sparkOriginY;
                                    int color = colorPalette[sparkRecords[base + 4]];
                                    int alphaBoost;
                                    if (boostTime <= 0) {
                                        alphaBoost = 0;
                                    } else {
                                        alphaBoost = 48;
                                    }
                                    // The lerp result is shifted into the top byte above the RGB
                                    // colour. A positive effectLevel raises both ends of the range
                                    // by 48.
                                    g.setColor(interpolate(0, interpolate(0 + alphaBoost, 128 + alphaBoost, 32768, tailZ, 512), fadeStart,
                                            speed, 273066) << 24 | color);
                                    g.drawLine(tailX, tailY, headX, headY);
                                }
                            }
                            hudSprite.frameBounds(41, this.frameRect);
                            int panelX = (this.screenWidth - this.frameRect[2]) / 2;
                            int playerPanelY = scaleY(5) + this.frameRect[3] + scaleY(2);
                            int rivalPanelY = scaleY(5);
                            hudSprite.frameBounds(45, this.frameRect);
                            int lapY = playerPanelY + centerY(this.frameRect) + this.frameRect[3] + scaleY(10);
                            hudSprite.frameBounds(49, this.frameRect);
                            int lapX = scaleX(0);
                            hudSprite.frameBounds(51, this.frameRect);
                            int lapTextX = lapX + centerX(this.frameRect);
                            int lapTextY = lapY + centerY(this.frameRect);
                            hudSprite.frameBounds(55, this.frameRect);
                            int timeTextX = lapX + (this.frameRect[0] + this.frameRect[2]);
                            int timeTextY = lapY + centerY(this.frameRect);
                            hudSprite.frameBounds(8, this.frameRect);
                            int hundredsX = this.frameRect[0] + this.frameRect[2];
                            int hundredsY = this.frameRect[1] + hudY;
                            hudSprite.frameBounds(9, this.frameRect);
                            int tensX = this.frameRect[0] + this.frameRect[2];
                            int tensY = this.frameRect[1] + hudY;
                            hudSprite.frameBounds(10, this.frameRect);
                            int onesX = this.frameRect[0] + this.frameRect[2];
                            int onesY = this.frameRect[1] + hudY;
                            // In mode 2 the rival panel is dropped as soon as the player leads.
                            if (gameMode == 2 && qualifyingPlace() == 0) {
                                finishPosition = 0;
                            }
                            String position;
                            if (gameMode == 1) {
                                position = new StringBuffer().append("").append(carOrder[0] + 1).toString();
                            } else {
                                position = new StringBuffer().append("").append(qualifyingPlace() + 1).toString();
                            }
                            if (finishPosition > 0) {
                                // Bit 2 of blinkMask makes the rival panel blink with blinkOn.
                                if ((blinkMask & 2) == 0 || blinkOn) {
                                    drawRacerInfo(g, panelX, rivalPanelY, "1", getString(riderStat(rivalId, 6)), rivalTime, false,
                                            true);
                                }
                                if (!debugEnabled) {
                                    drawRacerInfo(g, panelX, playerPanelY, position, getString(riderStat(currentIndex, 6)),
                                            this.elapsedTicks, true, false);
                                } else {
                                    char[] name = getString(riderStat(currentIndex, 6));
                                    int time = this.elapsedTicks;
                                    drawRacerInfo(g, panelX, playerPanelY, position, name, time, false, false);
                                }
                            } else {
                                char[] name = getString(riderStat(currentIndex, 6));
                                int time;
                                // Mode 1 shows lap time while racing, and in raceState 9 shows
                                // totalTime minus lapTime. Other modes show totalTime.
                                // (totalTime is the race clock, actionCount; lapTime is the clock at
                                // the start of the lap, lastLapTime.)
                                if (gameMode == 1) {
                                    if (currentScene != 9) {
                                        time = lastLapTime;
                                    } else {
                                        time = actionCount - lastLapTime;
                                    }
                                } else {
                                    time = actionCount;
                                }
                                drawRacerInfo(g, panelX, playerPanelY, position, name, time, false, false);
                            }
                            if (currentScene >= 9 && this.countdownStep == -1) {
                                int finalLap = 0;
                                if (gameMode == 1) {
                                    Math.max(finishedLaps, 0);
                                    // The lap is kept between 0 and lapCount. The shown lap is one
                                    // ahead of the completed count unless that would pass
                                    // lapCount.
                                    int lap = Math.min(finishedLaps, maxLaps);
                                    if (lap < 0) {
                                        lap = 0;
                                    }
                                    hudSprite.drawFrame(g, 49, -1, lapX, lapY);
                                    if (gameMode == 1) {
                                        BitmapFont font = this.backgroundStyle;
                                        StringBuffer buffer = new StringBuffer().append("");
                                        int shownLap;
                                        if (lap + 1 <= maxLaps) {
                                            shownLap = lap + 1;
                                        } else {
                                            shownLap = lap;
                                        }
                                        font.drawString(g, buffer.append(shownLap).append("/").append(maxLaps).toString(),
                                                lapTextX, lapTextY, 3);
                                    }
                                    // The final-lap overlay appears when the next lap to ride is
                                    // the last one.
                                    if (lap + 1 == maxLaps) {
                                        finalLap = 1;
                                    } else {
                                        finalLap = 0;
                                    }
                                }
                                if (gameMode == 1 && finalLap != 0) {
                                    hudSprite.drawFrame(g, 52, -1, lapX, lapY);
                                }
                                if (gameMode == 2) {
                                    hudSprite.drawFrame(g, 53, -1, lapX, lapY);
                                    // A minute or more is shown as whole minutes rounded up. For
                                    // example, 61000 ms shows 2 and 60000 ms shows 1. Below a
                                    // minute the exact time is drawn.
                                    if (elapsedMs >= 60000) {
                                        char[] minutes = new StringBuffer()
                                                .append(Integer.toString((elapsedMs - 1) / 60000 + 1)).append(" ")
                                                .append(new String(getString(217))).toString().toCharArray();
                                        this.backgroundStyle.drawChars(g, minutes, timeTextX, timeTextY, 10);
                                    } else {
                                        drawShortClock(g, elapsedMs, timeTextX, timeTextY, 10, this.backgroundStyle);
                                    }
                                    if (timeWarning) {
                                        hudSprite.drawFrame(g, 56, -1, lapX, lapY);
                                    }
                                }
                            }
                            hudSprite.drawFrame(g, 0, -1, 0, hudY);
                            if (cardIndex[selectedTrack] == 0) {
                                hudSprite.drawFrame(g, 13, -1, 0, hudY);
                            }
                            if (!autoPit) {
                                hudSprite.drawFrame(g, 2, -1, 0, hudY);
                            } else {
                                hudSprite.drawFrame(g, 1, -1, 0, hudY);
                            }
                            // Speed is playerMotion[0]/910, clamped at 0. For miles it is scaled
                            // by 1000/1609 (metres per mile), so 100 becomes 62.
                            int speedValue = Math.max(carSpeeds[0] / 910, 0);
                            if (!autoPit) {
                                speedValue = speedValue * 1000 / 1609;
                            }
                            // Digits are drawn separately into fixed slots. Ones always appear;
                            // tens and hundreds only from 10 and 100, so there are no leading
                            // zeros and anything past 999 shows only its last three digits.
                            digitFont.drawString(g, new StringBuffer().append("").append(speedValue % 10).toString(),
                                    onesX, onesY, 8);
                            if (speedValue >= 10) {
                                digitFont.drawString(g, new StringBuffer().append("").append(speedValue / 10 % 10)
                                        .toString(), tensX, tensY, 8);
                            }
                            if (speedValue >= 100) {
                                digitFont.drawString(g, new StringBuffer().append("").append(speedValue / 100 % 10)
                                        .toString(), hundredsX, hundredsY, 8);
                            }
                            hudSprite.frameBounds(7, this.frameRect);
                            int mapX = 0 + centerX(this.frameRect) - (cursorWidth + 1) / 2;
                            int mapY = hudY + centerY(this.frameRect) - (cursorHeight + 1) / 2;
                            // Same two-pass drawing as in the menu: a black copy offset by one
                            // pixel first, then the coloured map over it.
                            drawTrackMap(g, mapX + 1, mapY + 1, 0);
                            drawTrackMap(g, mapX, mapY, 9481446);
                            int lineStartX = arrowCoords[0] + mapX;
                            int lineStartY = arrowCoords[1] + mapY;
                            int lineEndX = arrowCoords[2] + mapX;
                            int lineEndY = arrowCoords[3] + mapY;
                            g.setColor(255);
                            // The start line is made two pixels thick. The second line is offset
                            // across the line's main direction: down for mostly horizontal lines,
                            // right for mostly vertical ones.
                            if (Math.abs(lineEndX - lineStartX) >= Math.abs(lineEndY - lineStartY)) {
                                g.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);
                                g.drawLine(lineStartX, lineStartY + 1, lineEndX, lineEndY + 1);
                            } else {
                                g.drawLine(lineStartX, lineStartY, lineEndX, lineEndY);
                                g.drawLine(lineStartX + 1, lineStartY, lineEndX + 1, lineEndY);
                            }
                            // index racerCount stands for the player, drawn last
                            for (int racer = 1; racer <= riderCount; racer++) {
                                int sectionStart = 0;
                                int progress;
                                // racerProgress[0] belongs to the player. Opponents use indices 1
                                // to racerCount-1, so the player's dot is drawn last, on top of
                                // the others.
                                if (racer != riderCount) {
                                    progress = carPositions[racer][1];
                                } else {
                                    progress = carPositions[0][1];
                                }
                                int section = 0;
                                // Progress wraps modulo the track length, so laps beyond the first
                                // map back onto the same path. The sections are then summed in
                                // sectionOrder until the one holding this distance is found.
                                int distance = progress % cycleLength;
                                while (section < trackPieces.length) {
                                    int sectionEnd = sectionStart + pieceLengths[trackPieces[section]];
                                    if (distance >= sectionEnd) {
                                        section++;
                                        sectionStart = sectionEnd;
                                        continue;
                                    }
                                    int fromPoint = bgmIds[trackPieces[section]] * 3;
                                    short nextIndex;
                                    // On the last section the end point wraps to the path index of
                                    // the first section in sectionOrder.
                                    if (section >= trackPieces.length - 1) {
                                        nextIndex = bgmIds[trackPieces[0]];
                                    } else {
                                        nextIndex = bgmIds[trackPieces[section] + 1];
                                    }
                                    int toPoint = nextIndex * 3;
                                    // Fraction of the current section covered, out of 4096. For
                                    // example, 250 units into a section 1000 long gives 1024.
                                    int fraction = BitmapFont.mulDiv(distance - sectionStart, 4096, sectionEnd - sectionStart);
                                    // Track path points take three shorts each: x, y and the
                                    // length of the leg to the next point, scaled up by 32 (shift
                                    // by 5). When the section covers more than one leg, the loop
                                    // walks the legs until the one holding the target distance is
                                    // found. It then rescales the fraction to that leg alone.
                                    if (fromPoint + 3 != toPoint && fromPoint != toPoint) {
                                        int point = fromPoint;
                                        int pathEnd = 0;
                                        // Target distance along the section's legs, in the same
                                        // ×32 units as the path lengths. For example, with
                                        // fraction 2048 and a span of 10 the target is
                                        // 2048*320>>12 = 160.
                                        int target = fraction * (keyTimers[trackPieces[section]] << 5) >> 12;
                                        while (true) {
                                            int pathStart = pathEnd;
                                            if (point >= toPoint) {
                                                break;
                                            }
                                            pathEnd = pathStart + (frameIds[point + 2] << 5);
                                            if (target < pathEnd) {
                                                fraction = BitmapFont.mulDiv(target - pathStart, 4096, pathEnd - pathStart);
                                                toPoint = point + 3;
                                                fromPoint = point;
                                                break;
                                            }
                                            point += 3;
                                        }
                                    }
                                    // Linear interpolation between the two path points, with
                                    // fraction out of 4096. The result is shifted by the map
                                    // origin.
                                    int dotX = ((frameIds[toPoint] - frameIds[fromPoint]) * fraction >> 12)
                                            + frameIds[fromPoint] + mapX;
                                    int dotY = ((frameIds[toPoint + 1] - frameIds[fromPoint + 1]) * fraction >> 12)
                                            + frameIds[fromPoint + 1] + mapY;
                                    boolean isPlayer;
                                    if (racer == riderCount) {
                                        isPlayer = true;
                                    } else {
                                        isPlayer = false;
                                    }
                                    drawMarker(g, dotX, dotY, isPlayer, false);
                                    if (racer == riderCount) {
                                        // The player's dot position is kept so the blinking marker
                                        // below can be drawn again without repeating the path
                                        // walk.
                                        playerMarkerX = dotX;
                                        playerMarkerY = dotY;
                                    }
                                    break;
                                }
                            }
                            // Bit 8 of blinkMask makes the player's map marker blink. It is
                            // redrawn highlighted on the frames when blinkOn is false.
                            if ((blinkMask & 8) != 0 && !blinkOn) {
                                drawMarker(g, playerMarkerX, playerMarkerY, true, true);
                            }
                            int gaugeFrame;
                            if (cardIndex[selectedTrack] != 0) {
                                gaugeFrame = 24;
                            } else {
                                gaugeFrame = 19;
                            }
                            if (gaugeFrame >= 0) {
                                int riderColor = riderStat(currentIndex, 2);
                                // The gauge frame is chosen by the rider's colour index, and its
                                // position comes from frame 14 plus that index.
                                hudSprite.frameBounds(riderColor + 14, this.frameRect);
                                hudSprite.drawFrame(g, gaugeFrame + riderColor, -1, this.frameRect[0],
                                        this.frameRect[1] + hudY);
                            }
                            hudSprite.frameBounds(11, this.frameRect);
                            // The gauge fills in sixteenths. Each step is (width+1)/16 pixels, and
                            // the step count is percent*16/100+1, which the clip limits to the
                            // frame. For example, with width 79 and 50%, 9 steps give 45 pixels.
                            // At 0% the formula would still give one step, hence the override
                            // below.
                            int gaugeWidth = (this.frameRect[2] + 1) / 16 * ((boostFuel << 4) / 100 + 1);
                            if (boostFuel == 0) {
                                gaugeWidth = 0;
                            }
                            g.setClip(this.frameRect[0], this.frameRect[1] + hudY, gaugeWidth, this.frameRect[3]);
                            hudSprite.drawFrame(g, 12, -1, this.frameRect[0], this.frameRect[1] + hudY);
                            g.setClip(0, 0, this.screenWidth, screenHeight);
                            if (this.dialogLines != null) {
                                char[][] lines = this.dialogLines;
                                int textWidth = BitmapFont.width(lines[0]);
                                int textHeight = lines.length * this.bigWhiteFont.getHeight();
                                int textX = (this.screenWidth - textWidth) / 2;
                                // The message box is centred 70 pixels above the middle of the
                                // screen. It has 5 pixels of padding, a black fill and a one-pixel
                                // outline.
                                int textY = (screenHeight - textHeight) / 2 - 70;
                                g.setColor(0);
                                int boxWidth = textWidth + 10;
                                int boxY = textY - 5;
                                int boxX = textX - 5;
                                int boxHeight = textHeight + 10;
                                g.fillRect(boxX, boxY, boxWidth, boxHeight);
                                if (0 != 0) {
                                    boxHeight += 4;
                                    boxY -= 2;
                                    boxX -= 2;
                                    boxWidth += 4;
                                    g.setColor(0);
                                    g.fillRect(boxX, boxY, boxWidth, 2);
                                    g.fillRect(boxX, boxY, 2, boxHeight);
                                    g.fillRect(boxX, boxY + boxHeight - 2, boxWidth, 2);
                                    g.fillRect(boxX + boxWidth - 2, boxY, 2, boxHeight);
                                    g.setColor(0);
                                } else {
                                    g.setColor(16777215);
                                }
                                g.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
                                // Up to three lines are drawn, with their bottoms at one third,
                                // two thirds and the full text height. One or two lines use halves
                                // or the full height the same way.
                                if (lines.length >= 2) {
                                    BitmapFont.drawText(g, lines[0], textX + textWidth / 2, textY + textHeight / lines.length,
                                            33);
                                    BitmapFont.drawText(g, lines[1], textX + textWidth / 2,
                                            textY + (textHeight << 1) / lines.length, 33);
                                } else {
                                    BitmapFont.drawText(g, lines[0], textX + textWidth / 2, textY + textHeight / lines.length,
                                            33);
                                }
                                if (lines.length == 3) {
                                    BitmapFont.drawText(g, lines[2], textX + textWidth / 2, textY + textHeight, 33);
                                }
                            }
                            this.overlaySprite.frameBounds(0, this.frameRect);
                            int bannerWidth = this.frameRect[2];
                            int bannerX = (this.screenWidth - bannerWidth) / 2;
                            int bannerY = screenHeight / 4;
                            this.overlaySprite.frameBounds(9, this.frameRect);
                            int signHeight = this.frameRect[3];
                            if (currentScene == 9 && bannerTimer > 0) {
                                int offscreenX = -bannerX;
                                int slideX;
                                if (bannerPieceIndex == pieceIndex && pieceDistanceLeft < bannerSlideDistance) {
                                    int targetX;
                                    if (bannerFrame % 2 == 0) {
                                        targetX = -bannerWidth;
                                    } else {
                                        targetX = this.screenWidth;
                                    }
                                    // The banner slides from its centred x toward the off-screen
                                    // side, left for even frames and right for odd ones, in
                                    // proportion to pieceDistanceLeft over bannerSlideDistance.
                                    slideX = bannerX + (BitmapFont.divide((targetX - bannerX) * pieceDistanceLeft, bannerSlideDistance) >> 12);
                                } else if (pieceDistanceLeft >= 0) {
                                    if (bannerPieceIndex != pieceIndex) {
                                        slideX = bannerX;
                                    } else {
                                        slideX = offscreenX;
                                    }
                                } else {
                                    slideX = bannerX;
                                }
                                if (flashVisible) {
                                    this.overlaySprite.drawFrame(g, bannerFrame, -1, slideX, bannerY);
                                }
                                this.overlaySprite.drawFrame(g, 8, -1, bannerX, bannerY);
                            }
                            if (this.countdownStep != -1 || startDelay >= 0) {
                                int signY = (screenHeight - signHeight) / 2;
                                if (currentScene != 9) {
                                    // The countdown sign sits at x 5 when countdownSlide is 0 and
                                    // fully off the left edge at 1000. For example, with a
                                    // 40-pixel sign and slide 500, x is 5-45*500/1000 = -17.
                                    int signX = 5 - (5 - -this.overlaySprite.frameBounds(9, this.frameRect)[2])
                                            * countdownSlide / 1000;
                                    this.overlaySprite.drawFrame(g, 9, -1, signX, signY);
                                    BitmapFont overlay = this.overlaySprite;
                                    int step;
                                    if (this.countdownStep >= 0) {
                                        step = this.countdownStep;
                                    } else {
                                        step = 0;
                                    }
                                    // The current countdown number is drawn over the base sign
                                    // frame 9. A step of -1 falls back to frame 9 itself.
                                    overlay.drawFrame(g, 9 + step, -1, signX, signY);
                                } else {
                                    int hiddenX = -this.overlaySprite.frameBounds(9, this.frameRect)[2];
                                    // After the finish the slide runs the other way: 0 is hidden
                                    // and 1000 brings the sign to x 5.
                                    int signX = hiddenX - (hiddenX - 5) * startDelay / 1000;
                                    this.overlaySprite.drawFrame(g, 9, -1, signX, signY);
                                }
                            }
                            instance.drawLabels(g, titleText, rightLabel);
                            break;
                        }
                        case 11:
                            drawMenu(g, false);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Up to three debug lines are drawn from the top on a magenta bar as wide as each
            // line.
            if ((this.debugText[0] != null || this.debugText[2] != null) && debugFont != null) {
                g.setClip(0, 0, this.screenWidth, screenHeight);
                int lineHeight = debugFont.getHeight() + 1;
                int line = 0;
                int lineY = 0;
                while (line < 3) {
                    char[] message = this.debugText[line];
                    if (message != null) {
                        int messageWidth = debugFont.measureChars(message, 0, message.length);
                        g.setColor(16711935);
                        g.fillRect(0, lineY, messageWidth, lineHeight);
                        g.setColor(0);
                        debugFont.drawCharRange(g, message, 0, message.length, 0, lineY, 20);
                    }
                    line++;
                    lineY += lineHeight;
                }
            }
        }
    }

    // The race load screen starts the race when FIRE or 5 is let go.
    // A snapshot value with bit 1 set (3 or 7) is a key released since the last frame.
    public final boolean wasKeyReleased(int mask) {
        int bit = 0;
        while (mask != 0) {
            if ((mask & 1) == 1 && (flagBits[bit] & 2) != 0) {
                return true;
            }
            mask >>>= 1;
            bit++;
        }
        return false;
    }

    // The race setup averages placeHistory (it needs at least one entry) and the results shift it;
    // nothing else allocates it. The length 4 is not recovered.
    private void loadHistory() {
        if (placeHistory == null) {
            placeHistory = new short[4];
        }
    }

    // The race setup forgets the car ahead, the chaser and any dodge left from the last race
    // (updateRivals uses -1 for "none").
    private void resetRivals() {
        carAhead = -1;
        previousCarAhead = -1;
        chaserIndex = -1;
        previousChaser = -1;
        tailgateTime = 0;
        resetFlags();
    }

    // Saves the career record, as the menus do with saveProgress(-1).
    public final boolean saveProgress() {
        return saveProgress(-1);
    }

    // When the game thread ends: stops the sound that is playing (the caller passes -1, whichever it is).
    private void stopGame(int index) {
        flushPending();
    }

    // Tests the HUD flags that addFlag sets.
    private static boolean hasFlag(int flags) {
        return (blinkMask & flags) != 0;
    }

    // The stream form of createPlayer(byte[], String, int), for sounds read from a resource.
    public final boolean createPlayer(InputStream stream, String type, int index) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = stream.read(); b != -1; b = stream.read()) {
            bytes.write(b);
        }
        return createPlayer(bytes.toByteArray(), type, index);
    }
}
