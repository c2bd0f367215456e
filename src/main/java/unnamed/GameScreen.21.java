package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas
  implements Runnable
{
  volatile boolean running;

  volatile int state;

  public static final short[] curveData;

  public static final short[] driverSkills;

  private Object lock2;

  public int screenWidth;

  public int screenHeight;

  protected static short[] animFrames;

  protected static int boostFuel;

  private static short[] shortTable;

  private static int[] bonusTable;

  private static boolean paused;

  private static int[] bonusTable2;

  private static int[] carRanks;

  private static int counter2;

  private static short[][] spriteSheets;

  private static int currentMode;

  private static int[] carPoints;

  private static short[] carNumbers;

  private static boolean gameOver;

  private static int budget;

  public static Random random;

  public static short[] cardIndex;

  public static Graphics graphics;

  public static int[] scores;

  public static int[] gridOrder;

  public static int bestLapTime;

  public static int maxLaps;

  public static int[] colorTable;

  public static int cameraZoom = 20480;

  public static int elapsed;

  static int frameTick;

  static int bonusCount;

  static boolean active2;

  static int trackLength;

  static int cameraBase;

  protected char[][][] textLines;

  protected int[] bounds;

  protected boolean dirtyScreen;

  protected int[][] carPositions;

  protected short[] carOrder;

  protected short[] altRanks;

  protected boolean finished2;

  protected int forwardSpeed;

  protected int ammoCount;

  protected boolean cmdActive;

  protected int comboCount;

  protected int cursorCol;

  protected boolean bossActive;

  protected int forcedLevel;

  protected char[] digitBuf;

  protected boolean boostActive;

  protected int blinkTimer;

  protected int enemyHp;

  private long startTime2;

  private int cameraX;

  private boolean braking;

  private char[][] debugText;

  private short[] cellTypes;

  private BitmapFont[] trackSprites;

  private int[] layoutRects;

  private char[][] hintLines;

  private boolean menuOpen;

  private boolean[] carFinished;

  private BitmapFont activeMenu;

  private int height;

  private int[] halfLengths;

  private int angle;

  private char[][] keypadLettersLower;

  private boolean dirty;

  private int[] cycleWeights;

  private short[] altScores;

  private int[] depths;

  private int frameCounter;

  private Vector entries;

  private int fadeLevel2;

  private int[] curvatures;

  private int elapsed2;

  private int counter;

  private long timeStamp;

  private int collisionState;

  private int fpsShown;

  private int pageIndex;

  private int elapsedMs;

  private int damage;

  private int flashTimer;

  private int slotCount;

  private int tickCount;

  private byte[] audioBuffer;

  private BitmapFont backgroundSprite;

  private int gradientIndex;

  private int currentStage;

  private int cycleLength;

  private int hitPoints;

  private byte[] charCodes;

  private int[] drawList;

  private int[] bgParams;

  private int finishPosition;

  private int initialChance;

  private BitmapFont backBuffer2;

  private int bonusBase;

  private BitmapFont drawStyle;

  private int hudAlpha;

  private int[] bitmapIds;

  private BitmapFont[] enemyEntities;

  private int borderIndex;

  private int beatCount;

  private short[] barLevels;

  private int[] brightness;

  private byte[] bandIndex;

  private short[] bandA;

  private short[] bandB;

  private int[] carModes;

  private short[] bandC;

  private int[] carBoostTimers;

  private int[] carAccel;

  private byte[] carPenaltyFlags;

  private byte[] carStatus;

  private int[] auxA;

  private byte[] auxBytes;

  private int[] auxB;

  private short[] auxC;

  private int frameCount;

  private short[] auxD;

  private int bestLapIndex;

  private short[] auxE;

  private short[] auxF;

  private short[][] recordTable;

  private byte[] charClasses;

  private int boostActiveCount;

  private int[] charOffsets;

  private BitmapFont fontMedium;

  private int leftCount;

  private BitmapFont fontInterfaceAlt;

  private int phaseTimer;

  private BitmapFont fontSmallWhite;

  private int countdownTimer;

  private BitmapFont fontSmallBlue;

  private int gapTime;

  private BitmapFont fontBigBlue;

  private Image logoImage;

  private int cooldown;

  private char[] titleChars;

  private char[] activeLabel;

  private char[] descChars;

  private int[] descWidths;

  private char[] focusLabelA;

  private short cardType;

  private char[] errorChars;

  private int errorTimer;

  private char[] labelSide;

  private int hintCount;

  private char[] altLabel;

  private boolean confirmed;

  private char[] labelAlt;

  private char[] labelNext;

  private char[] labelRetry;

  private char[] leftLabel;

  private char[] comboChars;

  private long bestTimeMs;

  private long frameEnd;

  private int bottomBarIndex;

  private int cameraOffset;

  private int burstCount;

  private int barrageTimer;

  private int[] barrageAngles;

  private int[] barrageSpeeds;

  private char[][] dialogLines;

  private int dialogIndex;

  private int dialogDelay;

  private int brakeStart;

  private int choiceCount;

  private int bestTime2;

  private BitmapFont dialogSprite;

  private int optionCount;

  private int lastLapFlag;

  private BitmapFont centerSoftkey;

  private int gateHp;

  private BitmapFont digitFont;

  private boolean flashVisible;

  private int horizonHeight;

  private int skipLock;

  private int warningDistance;

  private int inputLimit;

  private int pendingCommand;

  public int bonusLevel2;

  public char[] nameBuffer;

  public char[] inputBuffer;

  public boolean capsLock;

  public char[] titleText;

  public int[] cellValues;

  public Player[] players;

  public Object lock;

  public boolean active;

  public int offsetX;

  public int offsetY;

  public BitmapFont activeEntity;

  public boolean activeFlag;

  public boolean loaded;

  public int maxRow;

  public int[] carRatings;

  public int maxScore;

  public int lives;

  public int bestStreak;

  public boolean raceOver;

  public int cameraLane;

  public short[] animFrames2;

  public int animIndex;

  public byte[] flagBits;

  public int drawTicks;

  public BitmapFont bannerSprite;

  public int[] carDamage;

  public int[] carTyreWear;

  public int coinCount;

  public int keyCount;

  public int drawCount;

  public boolean debugEnabled;

  public BitmapFont cursorSprite;

  public BitmapFont cursorIcon;

  public boolean autoPit;

  public BitmapFont layoutStyle;

  public boolean cheatEnabled;

  public int gridSize;

  public int laneWidth;

  public int screenId;

  public int finishedLaps;

  public int maxLength;

  public final void run() {
    simEnd();
    startTime2 = System.currentTimeMillis();
    long lastFpsTime = System.currentTimeMillis();
    int frames = 0;
    while (running) {
      // debug commands queued from the command list
      if (pendingCommand != -1) {
        // A non-null debugText slot means that readout is shown. "N/A" holds the place until the
        // frame pacing below writes live figures.
        if (pendingCommand == 0) {
          char[][] debugText = this.debugText;
          char[] text;
          if (this.debugText[0] != null) {
            text = null;
          } else {
            text = "N/A".toCharArray();
          }
          debugText[0] = text;
        } else if (pendingCommand == 1) {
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
          String command = (String) entries.elementAt(pendingCommand);
          if (command.equals("#3000")) {
            nickName = null;
            resetProfile(-1);
          } else if (command.equals("#1983")) {
            // These result shortcuts act only in scene 9.
            if (currentScene == 9) {
              handleRaceResult(0, 0, 0);
            }
          } else if (command.equals("#1989")) {
            if (currentScene == 9) {
              bonusTimeLeft = 359000;
              handleRaceResult(0, 0, 0);
            }
          } else if (command.equals("#7469")) {
            finished = !finished;
          } else if (command.equals("#6736")) {
            bestTime = 17;
          } else if (command.equals("#8463")) {
            bonusTimeLeft = 359000;
          } else if (command.equals("#2345")) {
            active2 = !active2;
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
            // forcedLevel toggles between -1 (off) and 0.
            forcedLevel = forcedLevel < 0 ? 0 : -1;
          } else if (command.equals("#2667")) {
            // Outside scene 1 the code comes from cursorCol and wraps after 13. Example: 190 → 5 →
            // 6, and 175 → 13 → 0. In scene 1 it comes from comboCount and wraps after 8.
            int code;
            if (currentScene != 1) {
              code = cursorCol - 185;
              if (code < 0) {
                code = cursorCol - 172 + 10;
              }
            } else {
              code = comboCount - 176;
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
              cursorCol = selectMessageCode(code);
            } else {
              if (code >= 8) {
                code = 0;
              } else {
                code++;
              }
              comboCount = selectStatusCode(code);
            }
            bossActive = false;
          }
        }
        pendingCommand = -1;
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
      synchronized (lock2) {
        long delta = frameEnd - bestTimeMs;
        if (bestTimeMs == 0L || frameEnd == 0L) {
          delta = 62;
        }
        int frameTime = (int) delta;
        // bonusLevel2 adds up every frame time, including the 62 ms defaults.
        bonusLevel2 += frameTime;
        bestTimeMs = frameEnd;
        frameEnd = System.currentTimeMillis();
        try {
          // run queued loading steps for at most 100 ms per frame
          if (brakeStart > 0) {
            long stepStart = System.currentTimeMillis();
            // The do-while runs at least one step per frame, then keeps going until 100 ms have
            // passed since stepStart. A step that throws skips the cursor advance below, so the
            // same step runs again next frame.
            do {
              int step = barrageSpeeds[dialogDelay];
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
                layoutRects = new int[10];
                animIndex = -1;
                animFrames2 = new short[40];
                labelChars = new char[0];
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
                digitChars = "0123456789".toCharArray();
                // The upper- and lower-case tables share one layout: "_", "0", "1", then letter
                // groups ending in their digit.
                hintLines = new char[][] {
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
                inputLimit = 10;
                maxLength = 15;
                maxLength = 8;

                // These font ids are the ones step 33 registers, so their files come from that
                // step.
                this.fontSmallWhite = new BitmapFont(72, false);
                this.centerSoftkey = new BitmapFont(73, false);
                this.digitFont = new BitmapFont(41, false);
                this.fontMedium = new BitmapFont(40, false);
                this.fontBigBlue = new BitmapFont(9, false);
                this.fontSmallBlue = new BitmapFont(10, false);
                this.fontInterfaceAlt = new BitmapFont(42, false);

                backupTable();
                break;
              }
              // Step 2 loads the splash and sets fadeLevel2 to 10. Step 4 reloads text set 1,
              // clears caches and loads each menu pack only if it is still null.
              case 2:
              case 4:
                if (step != 2) {
                  loadTextSet(1);
                  BitmapFont.clearPacks();
                  BitmapFont.clearImages();
                  preloadMenu(true);
                  if (ridersMenuPack == null) {
                    ridersMenuPack = BitmapFont.loadPack("/ridersmenu.uspac",
                      "/ridersmenu1.png,/ridersmenu2.png,/ridersmenu3.png,/ridersmenuflags.png,/fontrider.png");
                  }
                  if (garagePack == null) {
                    garagePack = BitmapFont.loadPack("/garage.uspac", "/garage.png");
                  }
                  if (riderFontPack == null) {
                    riderFontPack = BitmapFont.loadPack("/riderfont.uspac", "/fontrider.png");
                  }
                  break;
                }
                splashImage = loadImage("/splash.png");
                fadeLevel2 = 10;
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
                offsetX = -1;
                offsetY = 0;
                this.lock = new Object();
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
              // scores is released and a collection requested before loadTextSet(2).
              case 5:
                scores = null;
                System.gc();
                loadTextSet(2);
                break;
              case 6: {
                // Mode 1 races 18 riders; other modes use 1. Every per-rider array follows
                // laneCount, while gridOrder always has 18 entries.
                if (gameMode != 1) {
                  laneCount = 1;
                } else {
                  laneCount = 18;
                }
                carModes = new int[laneCount];
                this.carPositions = new int[laneCount][2];
                this.boardMatrix = new int[laneCount][2];
                this.angles = new int[laneCount];
                this.carRatings = new int[laneCount];
                carAccel = new int[laneCount];
                carBoostTimers = new int[laneCount];
                carOrder = new short[laneCount];
                bonusTable2 = new int[laneCount];
                // bestLapTime's entry moves to slot 0 and the earlier entries shift up one.
                // Example: bestLapTime 3 gives [b3, b0, b1, b2, b4, …].
                gridOrder = new int[18];
                for (int i = 0; i < 18; i++) {
                  if (i != bestLapTime) {
                    if (i >= bestLapTime) {
                      gridOrder[i] = bonusTimers[i];
                    } else {
                      gridOrder[i + 1] = bonusTimers[i];
                    }
                  } else {
                    gridOrder[0] = bonusTimers[bestLapTime];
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
                flashTimer = -1;
                BitmapFont.particleSlots = new int[15][];
                for (int i = 0; i < BitmapFont.particleSlots.length; i++) {
                  BitmapFont.particleSlots[i] = new int[3];
                }
                BitmapFont.lastParticle = BitmapFont.particleSlots.length - 1;
                initHistory();
                break;
              case 20: {
                // Track ids 0 to 17 pick a file; any other id gives a null name for openStream.
                short track = cardIndex[this.currentLap];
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
                    cameraBytes = new byte[sectionCount];
                    for (int i = 0; i < sectionCount; i++) {
                      cameraBytes[i] = stream.readByte();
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
                    cycleWeights = new int[segmentCount];
                    halfLengths = new int[segmentCount];
                    curvatures = new int[segmentCount];
                    audioBuffer = new byte[segmentCount];
                    for (int i = 0; i < segmentCount; i++) {
                      stream.readUnsignedByte();
                      audioBuffer[i] = (byte) stream.readUnsignedByte();
                      short curve = stream.readShort();
                      short slope = stream.readShort();
                      // Lengths, curves and slopes are shifted by 13 into fixed point, and
                      // halfLengths is half the shifted curve (curve 4 → 16384). On a curved
                      // segment the length is capped by fixMul(|half|, 19301).
                      int length = stream.readShort() << 13;
                      cycleWeights[i] = length;
                      halfLengths[i] = (curve << 13) * 50 / 100;
                      if (curve != 0) {
                        int limit = BitmapFont.fixMul(Math.abs(halfLengths[i]), 19301);
                        if (cycleWeights[i] > limit) {
                          cycleWeights[i] = limit;
                        }
                      }
                      curvatures[i] = slope << 13;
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
                    auxB = new int[total];
                    auxC = new short[total];
                    auxD = new short[total];
                    collectTicks(table, objectCount, false);
                    byte rowSpacing = stream.readByte();
                    byte gridSide = stream.readByte();
                    carRanks = new int[36];
                    int lastSection = cameraBytes.length - 1;
                    int lastLength = cycleWeights[lastSection];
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
                      for (int s = 0; cameraBytes[s] != lastSection; s++) {
                        distance += cycleWeights[cameraBytes[s]];
                      }
                      carRanks[(slot << 1) + 1] = distance + BitmapFont.mulDiv(table[base + 2] + 1 << 12, lastLength, halfLength);
                    }
                    // The finish line (type 99) sits at baseCount+18 and the start line (type 91)
                    // at baseCount+19. lastSection is always the last index, so both land at
                    // position 0 of section 0.
                    int finishLine = (baseCount + 18) * 7;
                    table[finishLine] = 99;
                    table[finishLine + 1] = 0;
                    if (lastSection + 1 == cameraBytes.length) {
                      table[finishLine + 3] = 0;
                    } else {
                      table[finishLine + 3] = lastSection + 1;
                    }
                    int startLine = finishLine + 7;
                    table[finishLine + 2] = 0;
                    table[startLine] = 91;
                    table[startLine + 1] = 0;
                    if (lastSection + 1 != cameraBytes.length) {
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
                      int length = cycleWeights[segment];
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
                      auxB[i] = lateral;
                      auxC[i] = (short) link;
                      auxD[i] = -1;
                    }
                    // Markers are counted first so each recordTable row is allocated at its exact
                    // size, then filled with indices into the sorted table.
                    int[] markerCounts = new int[segmentCount];
                    for (int i = 0; i < total; i++) {
                      if (BitmapFont.isMarkerType(table[i * 7])) {
                        markerCounts[table[i * 7 + 3]]++;
                      }
                    }
                    recordTable = new short[segmentCount][];
                    for (int i = 0; i < segmentCount; i++) {
                      recordTable[i] = new short[markerCounts[i]];
                    }
                    int[] filled = new int[segmentCount];
                    for (int i = 0; i < total; i++) {
                      if (BitmapFont.isMarkerType(table[i * 7])) {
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
                      int length = cycleWeights[segment];
                      int offset = BitmapFont.mulDiv(position << 12, length, length / 2);
                      charClasses[i] = (byte) segment;
                      charOffsets[i] = offset;
                      charCodes[i] = (byte) kind;
                    }
                    slotCount = slots + 1;
                    bgParams = new int[slotCount];
                    // cycleLength is the sum of all section lengths, the full lap. Only step 19
                    // resets it to 0, so step 19 must run before step 20 or the sum builds on an
                    // old lap.
                    for (int i = 0; i < sectionCount; i++) {
                      this.cycleLength += cycleWeights[cameraBytes[i]];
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
                    initialChance = stream.readUnsignedByte();
                    int bonusPercent = stream.readUnsignedByte();
                    int hitPercent = stream.readUnsignedByte();
                    // Dividing by 100 before multiplying drops the remainder but keeps the product
                    // small. Example: 5000000 at 30% gives 1500000.
                    bonusBase = this.cycleLength / 100 * bonusPercent;
                    hitPoints = this.cycleLength / 100 * hitPercent;
                    hudAlpha = stream.readUnsignedByte();
                  } finally {
                    stream.close();
                  }
                } catch (Exception e) {
                }
                setupSlots(this.currentLap, (int[]) null);
                clearLevelIds();
                break;
              }
              case 21:
                this.descWidths = BitmapFont.logoSizes(this);
                break;
              // Step 22 reads descWidths from step 21 and then clears it, so 21 must come first
              // and 22 must not repeat without it.
              case 22: {
                int[] sizes = this.descWidths;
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
                this.descWidths = null;
                break;
              }
              case 23:
                setFrame(cardIndex[this.currentLap]);
                break;
              case 24: {
                String images = null;
                short track = cardIndex[this.currentLap];
                String pack;
                if (track == 0) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?10?";
                  images = "/bg01losailsky.png,/bg01losailhorizon.png";
                } else if (track == 1) {
                  bottomBarIndex = 2;
                  images = "/bg02jerezsky.png,/bg02jerezclosehorizon.png,/bg02jerezfarhorizon.png";
                  pack = "?11?";
                  frameCount = 0;
                  gradientIndex = 1;
                } else if (track == 2) {
                  pack = "?12?";
                  images = "/bg03estorilsky.png,/bg03estorilclosehorizon.png,/bg03estorilfarhorizon.png";
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                } else if (track == 3) {
                  bottomBarIndex = -1;
                  frameCount = 0;
                  gradientIndex = 1;
                  images = "/bg02jerezsky.png,/bg04shanghaiorizont.png";
                  pack = "?13?";
                } else if (track == 4) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?14?";
                  images = "/bg03estorilsky.png,/bg05lemansoverlay.png,/bg05lemanshorizon.png";
                } else if (track == 5) {
                  pack = "?15?";
                  bottomBarIndex = 2;
                  frameCount = 0;
                  images = "/bg03estorilsky.png,/bg06mugellooverlay.png,/bg06mugelloorizont.png";
                  gradientIndex = 1;
                } else if (track == 6) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?16?";
                  images = "/bg03estorilsky.png,/bg07catalunyaoverlay.png,/bg07catalunyaorizont.png";
                } else if (track == 7) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?17?";
                  images = "/bg08doningtonclouth.png,/bg08doningtonhouses.png,/bg08doningtontrees.png";
                } else if (track == 8) {
                  bottomBarIndex = -1;
                  frameCount = 1;
                  gradientIndex = 0;
                  images = "/bg02jerezsky.png,/bg09assenhorizont.png";
                  pack = "?18?";
                } else if (track == 9) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?19?";
                  images = "/bg03estorilsky.png,/bg10sachsenringoverlay.png,/bg10sachsenringorizont.png";
                } else if (track == 10) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  images = "/bg11lagunasecaclouth.png,/bg11lagunasecatrees.png,/bg11lagunasecahouses.png,/bg11lagunasecasky.png";
                  pack = "?110?";
                } else if (track == 11) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  images = "/bg08doningtonclouth.png,/bg12brnooverlay.png,/bg12brnoorizont.png";
                  pack = "?111?";
                  gradientIndex = 1;
                } else if (track == 12) {
                  pack = "?112?";
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  images = "/bg03estorilsky.png,/bg13misanooverlay.png,/bg13misanoorizont.png";
                } else if (track == 13) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  pack = "?113?";
                  images = "/bg03estorilsky.png,/bg14indianapolisoverlay.png,/bg14indianapolisorizont.png";
                  gradientIndex = 1;
                } else if (track == 14) {
                  images = "/bg03estorilsky.png,/bg15motegioverlay.png,/bg15motegiorizont.png";
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  pack = "?114?";
                } else if (track == 15) {
                  images = "/bg03estorilsky.png,/bg16phillipislandoverlay.png,/bg16phillipislandorisont.png";
                  pack = "?115?";
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                } else if (track == 16) {
                  bottomBarIndex = 2;
                  frameCount = 0;
                  gradientIndex = 1;
                  images = "/bg03estorilsky.png,/bg17sepangoverlay.png,/bg17sepangorizont.png";
                  pack = "?116?";
                } else if (track == 17) {
                  bottomBarIndex = 2;
                  frameCount = 0;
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
                  if (frameCount >= 0) {
                    backgroundSprite.frameBounds(frameCount, bounds);
                    horizonHeight = bounds[1] + bounds[3];
                  }
                } else {
                  backgroundSprite.frameBounds(bottomBarIndex, bounds);
                  horizonHeight = bounds[1] + bounds[3];
                }
                BitmapFont.objectBuffer = new int[BitmapFont.objectCount];
                break;
              }
              case 25: {
                short track = cardIndex[this.currentLap];
                // sliceCount depends on trackLength, and only step 26 sets trackLength (to the
                // smaller screen side). Step 26 must come before step 25 in barrageSpeeds.
                int sliceCount = trackLength - projectCenter(0, 286720) + 1;
                enemyEntities = new BitmapFont[sliceCount];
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
                  enemyEntities[i] = new BitmapFont(copy, scale, 4096, colorTable[16], shade, false);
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
                      int stepX = BitmapFont.fixDiv(4096, scale);
                      // stepY is one source row per output row, so only the width is scaled.
                      // Example: scale 2048 gives stepX 8192, every second source pixel.
                      int stepY = BitmapFont.fixDiv(4096, 4096);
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
                    fpsShown = enemyEntities[0].image.getWidth() << 12;
                    fpsShown = BitmapFont.fixDiv(fpsShown, scale);
                    fpsShown = BitmapFont.fixDiv(fpsShown, trackLength << 12);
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
                this.layoutStyle = null;
                backBuffer2 = BitmapFont.loadPack("?92?", "?93?");
                drawStyle = BitmapFont.loadPack("?94?", "?95?,?96?");
                // maxRow is the screen height less the bar frame's height, bounds[3].
                int barHeight = drawStyle.frameBounds(0, this.bounds)[3];
                maxRow = this.screenHeight - barHeight;
                this.cameraOffset = maxRow;
                break;
              }
              case 27:
                this.cursorSprite = BitmapFont.loadPack("?99?", "?910?");
                break;
              case 28:
                this.cursorIcon = BitmapFont.loadPack("?911?", "?912?");
                break;
              // This sets bonusA, bestScore, carDamage and carTyreWear to fresh defaults. If it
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

                bonusA = 1000;
                bestScore = 1000;
                depths = new int[18];
                carDamage = new int[18];
                carTyreWear = new int[18];
                break;
              case 30: {
                // Record "a" is read in a fixed order. A failed read stops there, and later fields
                // keep their earlier values.
                byte[] record = loadRecord("a");
                if (record != null) {
                  DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                  try {
                    try {
                      labelChars = in.readUTF().toCharArray();
                      nickName = in.readUTF().toCharArray();
                      setNames(in.readInt(), in.readUTF(), in.readUTF());
                      currentIndex = in.readInt();
                      bestTime = in.readInt();
                      short[] ranks = new short[18];
                      for (int i = 0; i < 18; i++) {
                        ranks[i] = in.readShort();
                      }
                      this.altRanks = ranks;
                      bonusA = in.readInt();
                      bestScore = in.readInt();
                      lives = in.readInt();
                      maxScore = in.readInt();
                      bestStreak = in.readInt();
                      animTicks = in.readInt();
                      coinCount = in.readInt();
                      keyCount = in.readInt();
                      drawCount = in.readInt();
                      in.readInt();
                      budget = in.readInt();
                      int[] times = new int[18];
                      int[] costs = new int[18];
                      for (int i = 0; i < 18; i++) {
                        times[i] = in.readInt();
                        if (times[i] == 0) {
                          // A missing time defaults to the hull value times 10 plus 15%. Example:
                          // 600 gives 6900.
                          times[i] = lookupHull(cardIndex[i], 2) * 10 * 115 / 100;
                        }
                        costs[i] = in.readInt();
                      }
                      bestTimesP2 = times;
                      baseCosts = costs;
                      backupTable();
                      bonusCount = in.readInt();
                      for (int i = 0; i < achievements.length; i++) {
                        achievements[i] = in.readShort();
                      }
                      gridSize = in.readInt();
                      int[] slots = new int[18];
                      for (int i = 0; i < 18; i++) {
                        slots[i] = in.readInt();
                      }
                      setupSlots(gridSize, slots);
                      carDamage = new int[18];
                      carTyreWear = new int[18];
                      for (int i = 0; i < 18; i++) {
                        carDamage[i] = in.readShort();
                        carTyreWear[i] = in.readShort();
                      }
                      finished2 = in.readBoolean();
                      bossWeaponTable = new int[18][];
                      for (int i = 0; i < 18; i++) {
                        bossWeaponTable[i] = new int[4];
                        for (int j = 0; j < 4; j++) {
                          bossWeaponTable[i][j] = in.readInt();
                        }
                      }
                      elapsed = in.readInt();
                    } finally {
                      in.close();
                    }
                  } catch (Exception e) {
                  }
                }
                this.activeFlag = true;
                for (int i = 0; i < 18; i++) {
                  if (baseCosts[i] == 0) {
                    baseCosts[i] = 10 * lookupHull(cardIndex[i], 2);
                  }
                }
                // Without saved weapons, column 0 gets 10 times the hull value. Columns 1 to 3 get
                // entries 3 to 5 of the card's six driverSkills, times 10 plus 15%: 80 gives 920.
                if (bossWeaponTable == null) {
                  bossWeaponTable = new int[18][];
                  for (int i = 0; i < 18; i++) {
                    bossWeaponTable[i] = new int[4];
                    bossWeaponTable[i][0] = 10 * lookupHull(cardIndex[i], 2);
                    for (int j = 1; j < 4; j++) {
                      int skill = cardIndex[i] * 6 + 3 + j - 1;
                      bossWeaponTable[i][j] = 10 * (1 * driverSkills[skill]) * 115 / 100;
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
                this.activeLabel = getString(56);
                this.descChars = getString(52);
                this.focusLabelA = getString(52);
                this.errorChars = getString(53);
                this.labelSide = getString(53);
                this.altLabel = getString(57);
                this.labelAlt = getString(54);
                this.labelNext = getString(61);
                this.labelRetry = getString(53);
                this.leftLabel = getString(59);
                this.comboChars = getString(60);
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
                this.bannerSprite = new BitmapFont(72, false);
                break;
              case 35:
                break;
              case 36:
                this.layoutStyle = BitmapFont.loadPack("?97?", "?98?");
                break;
              default:
                // Step 29 is handled in the default branch; other unlisted steps do nothing.
                if (step == 29) {
                  this.anchorEntity = new BitmapFont(false);
                  this.titleText2 = ((MIDlet) AppHolder.instance).getAppProperty("OPERATORCOMMUNITY");
                  operatorReady = true;
                }
                break;
              }
              // The cursor wraps modulo the list length, so a list shorter than brakeStart replays
              // its steps from the start.
              dialogDelay = (dialogDelay + 1) % barrageSpeeds.length;
              // brakeStart counts the loading steps still to run, and barrageSpeeds lists them in
              // order, read from dialogDelay. When the count reaches zero the list is dropped and
              // the loop stops, even if time is left in this frame's 100 ms budget.
              if (--this.brakeStart <= 0) {
                this.brakeStart = 0;
                barrageSpeeds = null;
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
            // computeBrakeRatio() returning -4096 lets these screens move on to 4. In mode 2,
            // screens 2 and 3 also open screen 20.
            if (computeBrakeRatio() == -4096) {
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
              int item = this.activeEntity.selectedItem();
              if (item == 1) {
                if (hasActiveKey(131088) || hasActiveKey(262208)) {
                  setActive(!active);
                  saveSettings(-1);
                  if (active) {
                    advanceFrame();
                  }
                  // The selection is read before setScreen and restored after it, so the cursor
                  // stays on the toggled item.
                  int selection = this.activeEntity.menuState()[2];
                  setScreen(5);
                  this.activeEntity.setSelection(selection);
                }
                titleText = null;
              } else if (item == 4) {
                if (hasActiveKey(131088) || hasActiveKey(262208)) {
                  autoPit = !autoPit;
                  saveSettings(-1);
                  int selection = this.activeEntity.menuState()[2];
                  setScreen(5);
                  this.activeEntity.setSelection(selection);
                }
                titleText = null;
              }
            } else if (screenId == 17 || screenId == 19 || screenId == 22 || screenId == 23) {
              if (bossShield == -21555) {
                bossShield = 0;
              }
              bossShield--;
              barrageTimer--;
              if (screenId == 17) {
                int rider = this.currentLevel;
                if (hasActiveKey(131088)) {
                  // Values wrap within 0 to 17. bossShield/barrageTimer become 3/0 for the
                  // decrement key and 0/3 for the increment key.
                  if (--rider < 0) {
                    rider = 17;
                  }
                  this.currentLevel = rider;
                  if (bonusActive) {
                    currentIndex = rider;
                  }
                  setScreen(17);
                  bossShield = 3;
                  barrageTimer = 0;
                } else if (hasActiveKey(262208)) {
                  if (++rider == 18) {
                    rider = 0;
                  }
                  this.currentLevel = rider;
                  if (bonusActive) {
                    currentIndex = rider;
                  }
                  setScreen(17);
                  bossShield = 0;
                  barrageTimer = 3;
                }
              } else if (screenId == 19 || screenId == 20) {
                int track = this.currentLap;
                if (hasActiveKey(131088)) {
                  if (--track < 0) {
                    track = 17;
                  }
                  this.currentLap = track;
                  setScreen(screenId);
                  setFrame(cardIndex[track]);
                  bossShield = 3;
                  barrageTimer = 0;
                } else if (hasActiveKey(262208)) {
                  if (++track >= 18) {
                    track = 0;
                  }
                  this.currentLap = track;
                  setScreen(screenId);
                  setFrame(cardIndex[track]);
                  bossShield = 0;
                  barrageTimer = 3;
                }
              } else if (screenId == 22) {
                int bikeClass = this.bossTimeout;
                if (hasActiveKey(131088)) {
                  if (--bikeClass < 0) {
                    bikeClass = 2;
                  }
                  this.bossTimeout = bikeClass;
                  setScreen(screenId);
                  bossShield = 3;
                  barrageTimer = 0;
                } else if (hasActiveKey(262208)) {
                  if (++bikeClass > 2) {
                    bikeClass = 0;
                  }
                  this.bossTimeout = bikeClass;
                  setScreen(screenId);
                  bossShield = 0;
                  barrageTimer = 3;
                }
                // While forcedLevel is 0 or more it follows the menu selection, rebuilding the
                // screen on each change.
                if (forcedLevel >= 0 && forcedLevel != this.activeEntity.menuState()[2]) {
                  forcedLevel = this.activeEntity.menuState()[2];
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
                  bossShield = 3;
                  barrageTimer = 0;
                } else if (hasActiveKey(262208)) {
                  if (++page == 10) {
                    page = 0;
                  }
                  this.rankPage = page;
                  setScreen(23);
                  bossShield = 0;
                  barrageTimer = 3;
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
              int item = this.activeEntity.selectedItem();
              if (item == 6 && (hasActiveKey(131088) || hasActiveKey(262208))) {
                setActive(!active);
                saveSettings(-1);
                if (active) {
                  advanceFrame();
                }
                int selection = this.activeEntity.menuState()[2];
                setScreen(25);
                this.activeEntity.setSelection(selection);
                titleText = null;
              } else if (item == 7 && (hasActiveKey(131088) || hasActiveKey(262208))) {
                cmdActive = !cmdActive;
                saveSettings(-1);
                int selection = this.activeEntity.menuState()[2];
                setScreen(25);
                this.activeEntity.setSelection(selection);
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
                boostActive = !boostActive;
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
              countdownTimer -= frameTime;
              if (cameraBase <= 16384) {
                cameraBase = 16384;
              }
              if (countdownTimer <= 0) {
                if (cameraBase <= 16384) {
                  setState(5);
                  countdownTimer = -1;
                } else {
                  countdownTimer = 0;
                }
              }
              updateRace(bonusTimeLeft);
              stepSimulation(frameTime);
              if (bonusActive) {
                enemyHp = indexOfCurrent();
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
              phaseTimer -= frameTime;
              if (phaseTimer <= 0) {
                setState(phase + 1);
              }
              updateRace(bonusTimeLeft);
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
              if (this.currentSection == 0 && lastLapFlag > 0) {
                lastLapFlag = -2;
                gateHp = 0;
              }
              if (this.currentSection == 0 && errorTimer > 0) {
                errorTimer = -2;
                hintCount = 0;
              }
              bonusTimeLeft += frameTime;
              elapsedMs -= frameTime;
              finishPosition -= frameTime;
              // In mode 2 the race ends when elapsedMs reaches 0.
              if (gameMode == 2 && elapsedMs <= 0) {
                elapsedMs = 0;
                raceOver = true;
              }
              phaseTimer -= frameTime;
              // leftCount -1 means the replay has started, so replayTrack runs once.
              if (leftCount != -1 && phaseTimer <= 0) {
                leftCount = -1;
                replayTrack();
              }
              updateRace(bonusTimeLeft);
              updateRivals();
              int size = this.laneWidth;
              int lane = this.cameraLane;
              int[][] positions = this.carPositions;
              int[][] previous = this.boardMatrix;
              int[] speeds = this.carRatings;
              int[] steer = this.angles;
              int[] extent = BitmapFont.vec(size, lane);
              dirtyScreen = false;
              // swept collision of the player against every other rider
              for (int rider = 1; rider < laneCount; rider++) {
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
                            enter[axis] = BitmapFont.fixDiv(minA - maxB, velocity);
                          } else {
                            enter[axis] = Integer.MAX_VALUE;
                          }
                        }
                      } else if (velocity < 0) {
                        enter[axis] = BitmapFont.fixDiv(maxA - minB, velocity);
                      } else {
                        enter[axis] = Integer.MAX_VALUE;
                      }
                      if (maxB > minA && velocity < 0) {
                        leave[axis] = BitmapFont.fixDiv(minA - maxB, velocity);
                      } else if (minB < maxA && velocity > 0) {
                        leave[axis] = BitmapFont.fixDiv(maxA - minB, velocity);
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
                    if (!BitmapFont.overlaps(myHit[0], myHit[1], size, lane, otherHit[0], otherHit[1], size, lane)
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
                  if (-size < dx && dx < size) {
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
                      if (-1024 < bumpSpeed && bumpSpeed < 1024) {
                        bumpSpeed = 20480;
                      }
                      continue;
                    }
                    bumpSpeed = 0;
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
                    positions[0][0] += BitmapFont.fixMul(otherAdvance, BitmapFont.sinOf(steer[0]));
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
              // carOrder[c] is car c's rank, where 0 leads and laneCount-1 is last. Each pair
              // whose ranks disagree with their y order swaps ranks.
              short leader = carOrder[0];
              for (int i = 0; i < laneCount; i++) {
                for (int j = i + 1; j < laneCount; j++) {
                  if (this.carPositions[i][1] < this.carPositions[j][1] && carOrder[i] < carOrder[j]
                    || this.carPositions[i][1] > this.carPositions[j][1] && carOrder[i] > carOrder[j]) {
                    short swap = carOrder[i];
                    carOrder[i] = carOrder[j];
                    carOrder[j] = swap;
                  }
                }
              }
              // A change of the player's rank raises flags 4 and 8. Below 100 boost fuel it also
              // restarts bestLapIndex and boostActiveCount.
              if (leader != carOrder[0]) {
                addFlag(4);
                addFlag(8);
                if (boostFuel < 100) {
                  bestLapIndex = 0;
                  boostActiveCount = 1;
                }
              }
              stepSimulation(frameTime);
              if (carOrder[0] == laneCount - 1 && finishedLaps == maxLaps - 1) {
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
              pageIndex -= frameTime;
              if (pageIndex <= 0) {
                dialogLines = null;
              }
              optionCount = lookupFrameSlot() - cameraAdjust;
              // The split is shown once per new section past lastLapFlag+1. gapTime is capped at
              // 409600, and gateHp gives 1000 ms of display, flashing every frame.
              if (this.currentSection > lastLapFlag + 1 && cameraBytesIdx >= 0) {
                burstCount = cameraBytesIdx;
                this.bestTime2 = optionCount;
                int shown;
                if (409600 >= this.bestTime2) {
                  shown = this.bestTime2;
                } else {
                  shown = 409600;
                }
                gapTime = shown;
                lastLapFlag = this.currentSection;
                gateHp = 1000;
                flashVisible = true;
              }
              // Once the player leaves that section, or the gap turns negative, the display counts
              // down and blinks until gateHp runs out.
              if ((lastLapFlag != this.currentSection || optionCount < 0) && gateHp > 0) {
                gateHp -= frameTime;
                flashVisible = !flashVisible;
              }
              // The hint goes through cardType 0 → 1 → 2. It starts at a new section (not the
              // last) when boost fuel is left and lookupFrameSlot() exceeds 204800, blinks for
              // 5000 ms, and at the next new section turns cmdActive off.
              if (cmdActive) {
                if (this.currentSection > errorTimer + 1) {
                  int passed = this.currentSection;
                  if (cameraBytes == null) {
                    // This throw, like any other in the frame, lands in the catch Throwable below
                    // and skips the rest of this frame's update.
                    throw new RuntimeException("m_trackSection not init!");
                  }
                  if (passed != cameraBytes.length - 1) {
                    errorTimer = this.currentSection;
                    if (cardType == 1) {
                      cardType = 2;
                      cmdActive = false;
                      confirmed = false;
                    }
                    if (cardType == 0 && !isReplay() && boostFuel > 0 && lookupFrameSlot() > 204800) {
                      hintCount = 5000;
                      confirmed = true;
                      cardType = 1;
                    }
                  }
                }
                if (errorTimer == this.currentSection) {
                  if (cardType == 1 && hintCount > 0) {
                    hintCount -= frameTime;
                    confirmed = !confirmed;
                  } else {
                    confirmed = false;
                  }
                }
              }
              updateSpeedo(forwardSpeed);
              updateEffects(frameTime);
              // look ahead for the next event that needs a warning
              int[] warningTypes = new int[3];
              warningTypes[0] = 2;
              warningTypes[1] = 4;
              warningTypes[2] = 5;
              int section = this.currentSection;
              // The look-ahead point is cameraZoom past cameraAdjust. Whole sections are
              // subtracted until it falls inside one. Example: 100000 + 20480 = 120480 with an
              // 80000 section leaves 40480 in the next section.
              int ahead = cameraAdjust + cameraZoom;
              int sectionCount = cameraBytes.length;
              byte type = cameraBytes[section];
              int sectionLength = cycleWeights[type];
              while (ahead > sectionLength) {
                ahead -= sectionLength;
                if (++section < sectionCount) {
                  type = cameraBytes[section];
                  sectionLength = cycleWeights[type];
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
                  if (charClasses[event] == type) {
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
                  type = cameraBytes[section];
                  sectionLength = cycleWeights[type];
                }
              }
              // A warning replaces the current one only if it is farther away, and only with
              // bonusActive or for type 5. It restarts the 200 ms height countdown.
              if (warning != null && warning[0] > warningDistance && (bonusActive || warning[1] == 5)) {
                warningDistance = warning[0];
                height = 200;
              }
              // With no event ahead, the leader's gap is used whenever it is within 573440.
              // Crossing from a non-negative previous gap to a negative leader gap clears
              // warningDistance.
              if (warning == null) {
                int previousGap = 0 - this.boardMatrix[0][1];
                int leaderGap = 0 - leaderPosition()[1];
                if (leaderGap <= 573440) {
                  if (previousGap >= 0 && leaderGap < 0) {
                    warningDistance = 0;
                  } else if (previousGap > 573440) {
                    warningDistance = leaderGap;
                  }
                  warning = new int[1];
                  warning[0] = leaderGap;
                }
              }
              if (warningDistance > 0) {
                if (warning != null) {
                  height -= frameTime;
                  if (height < 0) {
                    // height is scaled from 25 at distance 0 up to 200 at warningDistance.
                    // Example: halfway gives 25 + 175/2 = 112.
                    height = 25 + warning[0] * 175 / warningDistance;
                  }
                } else {
                  warningDistance = 0;
                }
              }
              if (countdownTimer >= 0) {
                countdownTimer -= frameTime;
              }
              break;
            }
            case 10:
              if (isFlagged(21)) {
                returnToMenu();
              }
              updateRace(bonusTimeLeft);
              updateRivals();
              stepSimulation(frameTime);
              updateSpeedo(forwardSpeed);
              updateEffects(frameTime);
              if (!hasActiveKey(16416)) {
                skipLock = 0;
              }
              pageIndex -= frameTime;
              // This scene is left once pageIndex reaches 0, or earlier with the key down,
              // skipLock 0 and under 4000 ms left. The game is saved on the way out.
              if (pageIndex > 0 && (skipLock != 0 || !hasActiveKey(16416) || pageIndex >= 4000)) {
                break;
              }
              if (bonusActive && gameMode == 1) {
                setState(11);
              } else {
                updateStats();
              }
              saveGame();
              skipLock = 0;
              break;
            case 12:
              if (isFlagged(21)) {
                returnToMenu();
              }
              updateRace(bonusTimeLeft);
              updateRivals();
              stepSimulation(frameTime);
              pageIndex -= frameTime;
              if (pageIndex <= 0) {
                storeResult();
                updateStats();
              }
              break;
            default:
              break;
            }
            break;
          }
          case 7:
            if (computeBrakeRatio() == -4096) {
              blinkTimer += 62;
              if (blinkTimer >= 600) {
                blinkTimer = 0;
                boostActive = !boostActive;
              }
              if (wasKeyReleased(16416)) {
                blinkTimer = 0;
                replaceTop(6);
              }
            }
            break;
          case 9:
            if (computeBrakeRatio() == -4096) {
              replaceTop(4);
            }
            break;
          case 11:
            updateFrame(frameTime);
            break;
          case 12:
            if (computeBrakeRatio() == -4096) {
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
          pauseMusic();
          state = 2;
          saveState();
          try {
            wait();
          } catch (Exception e) {
          }
          System.currentTimeMillis();
          resumeMusic();
          pendingKey = -1;
        } else if (state == 3) {
          pauseMusic();
          saveState();
          System.currentTimeMillis();
          resumeMusic();
          pendingKey = -1;
          state = 0;
        }
        clampDelay = true;
      }
      // keep a frame time of about 62 ms
      while (true) {
        long now = System.currentTimeMillis();
        // Each frame window is 62 ms from startTime2. Example: 40 ms of work sleeps 22 ms. The
        // first pass always sleeps at least 1 ms. An overrun is not carried over, because
        // startTime2 restarts at now.
        int delay = (int) (62 - (now - startTime2));
        if (clampDelay) {
          delay = Math.max(1, delay);
          clampDelay = false;
        }
        if (delay <= 0) {
          startTime2 = now;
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
}
