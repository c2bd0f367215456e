package unnamed;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
  implements Runnable
{
  volatile boolean running;
  public static final short[] curveData;
  public int screenWidth;
  public int screenHeight;
  private static short[] shortTable;
  private static int[] bonusTable;
  private static boolean paused;
  private static int[] bonusTable2;
  private static int[] carRanks;
  private static int slotSpan;
  private static int[] carPoints;
  private static boolean gameOver;
  private static int columnIndex;
  public static Random random;
  public static short[] cardIndex;
  public static Graphics graphics;
  public static GameScreen instance;
  public static int[] scores;
  public static int bestLapTime;
  public static int[] colorTable;
  public static int[] bestTimes;
  public static int elapsed;
  static boolean active2;
  static int trackLength;
  protected char[][][] textLines;
  protected int[] bounds;
  protected int[][] carPositions;
  protected short[] carOrder;
  protected short[] altRanks;
  protected BitmapFont hud;
  protected int[][] board;
  private long startTime2;
  private short[] cellTypes;
  private BitmapFont[] trackSprites;
  private BitmapFont backgroundSprite2;
  private BitmapFont activeMenu;
  private int height;
  private int[] carSpeeds;
  private int[] cycleWeights;
  private int[] depths;
  private Vector entries;
  private boolean dirty2;
  private int[] curvatures;
  private long timeStamp;
  private Vector messages;
  private int baseLevel2;
  private int fpsShown;
  private byte[] audioBuffer;
  private BitmapFont backgroundSprite;
  private int cursorY;
  private int cycleLength;
  private int blastRadius;
  private byte[] charCodes;
  private int[] drawList;
  private int eventBase;
  private short[] arrowCoords;
  private short[] baseRanks;
  private BitmapFont backBuffer2;
  private int[] bitmapIds;
  private BitmapFont[] enemyEntities;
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
  private BitmapFont[] menuImages;
  private byte[] carPenaltyFlags;
  private int cameraPos;
  private BitmapFont[] actorSprites;
  private int[] auxA;
  private byte[] auxBytes;
  private int[] auxB;
  private short[] auxC;
  private short[] auxD;
  private short[] auxE;
  private short[] auxF;
  private byte[] charClasses;
  private int[] charOffsets;
  private char[] titleChars;
  private char[] activeLabel;
  private char[] descChars;
  private char[] focusLabelA;
  private char[] errorChars;
  private char[] altLabel;
  private char[] labelAlt;
  private int hudX;
  private int hudY;
  private int hudW;
  private int hudH;
  private int defaultMenu;
  private int[] barrageAngles;
  private int brakeStart;
  private BitmapFont centerSoftkey;
  private int drawCount3;
  private int checkpointIndex;
  private int currentTrack;
  public char[] inputBuffer;
  public Object lock;
  public boolean active;
  public BitmapFont activeEntity;
  public int[] carRatings;
  public boolean raceOver;
  public byte[] flagBits;
  public short[] frameIds;
  public int gridSize;
  public int screenId;
  boolean finished;
  int laneCount;
  int[][] boardMatrix;
  int[] angles;
  int currentScene;
  boolean bonusActive;
  BitmapFont bossTarget;
  byte[] bossData;
  int[] baseCosts;
  int baseOffset2;
  byte[] cameraBytes;
  BitmapFont[] cameraEntities;
  int[] bonusTimers;
  int currentLap;
  int currentLevel;

  /**
   * Fires the track events a car passed since its last stored position; -1 means car 0. Positions
   * wrap every cycleLength units, and the cycle is cut into segments typed by cameraBytes and
   * sized by cycleWeights.
   */
  public final void updateBlocks(int paramInt1, int paramInt2)
  {
    if (paramInt2 == -1)
      paramInt2 = 0;
    int i = this.charCodes.length;
    int j = this.cameraBytes.length;
    int k = getTrackRow(paramInt2)[1] % this.cycleLength;
    int m = this.boardMatrix[paramInt2][1] % this.cycleLength;
    // Unwraps the new position past the old one: with cycleLength 1000, old 950 and new 30 give k
    // = 1030, so 80 units were travelled.
    if (k < m)
      k += this.cycleLength;
    int n = 0;
    int i1 = 0;
    int i8 = getTrackRow(paramInt2)[1] - this.boardMatrix[paramInt2][1];
    int i2;
    // Finds the segment holding the old position; i1 ends as that segment's start.
    for (int i9 = 0; i9 < j; i9++)
    {
      i2 = this.cameraBytes[i9];
      i1 += this.cycleWeights[i2];
      if (i1 > m)
      {
        i1 -= this.cycleWeights[this.cameraBytes[i9]];
        n = i9;
        break;
      }
    }
    i2 = this.cameraBytes[n];
    int i10 = m - i1;
    int i3 = this.cycleWeights[i2];
    // These two events fire only for cars other than 0 on the last segment, when the move reaches
    // its end.
    if ((paramInt2 != 0) && (this.carOrder[paramInt2] == 0) && (n == j - 1) && (m + i8 >= i3))
      handleKeyAction(6, 0, paramInt2);
    if ((paramInt2 != 0) && (this.carOrder[0] == this.laneCount - 1) && (n == j - 1) && (m + i8 >= i3))
      handleKeyAction(7, paramInt2, paramInt2);
    // Brings the old offset inside its segment, wrapping to the first segment if needed.
    while (i10 >= i3)
    {
      i10 -= i3;
      n = (n + 1) % j;
      i2 = this.cameraBytes[n];
      i3 = this.cycleWeights[i2];
    }
    int i11 = k - i1;
    // Stops at the end of cameraBytes. An event fires when its segment type matches and its offset
    // lies in the covered range, both ends included; it is passed with a 1-based index.
    while ((n < j) && (i11 > 0))
    {
      int i7 = Math.min(i3, i11);
      for (int i6 = 0; i6 < i; i6++)
        if (this.charClasses[i6] == i2)
        {
          int i5 = this.charOffsets[i6];
          if ((i5 < i10) || (i5 > i7))
            continue;
          handleKeyAction(this.charCodes[i6], i6 + 1, paramInt2);
        }
      i11 -= i3;
      // Later segments are scanned from their start.
      i10 = 0;
      if (++n == j)
        break;
      i2 = this.cameraBytes[n];
      i3 = this.cycleWeights[i2];
    }
  }

  /**
   * Returns the 18 car indices ordered by descending key. Swaps happen only on a strict less-than,
   * so equal keys keep index order.
   */
  int[] sortedOrder(boolean paramBoolean)
  {
    int[] arrayOfInt1 = new int[18];
    int[] arrayOfInt2 = new int[18];
    for (int i1 = 0; i1 < 18; i1++)
      if (!this.bonusActive)
        arrayOfInt2[i1] = this.baseRanks[this.carOrder[i1]];
      else
        arrayOfInt2[i1] = this.altRanks[i1];
    for (int i = 0; i < 18; i++)
      arrayOfInt1[i] = i;
    for (int i1 = 0; i1 < arrayOfInt2.length; i1++)
      for (int i2 = 0; i2 < arrayOfInt2.length - 1; i2++)
        if (arrayOfInt2[i2] < arrayOfInt2[(i2 + 1)])
        {
          int j = arrayOfInt2[(i2 + 1)];
          arrayOfInt2[(i2 + 1)] = arrayOfInt2[i2];
          arrayOfInt2[i2] = j;
          int k = arrayOfInt1[(i2 + 1)];
          arrayOfInt1[(i2 + 1)] = arrayOfInt1[i2];
          arrayOfInt1[i2] = k;
        }
    return arrayOfInt1;
  }

  /**
   * messages must hold pairs of a char[][] text followed by an int[] of two values. A second call
   * with no new menu returns null.
   */
  public final BitmapFont finishBuild()
  {
    if (this.messages != null)
    {
      BitmapFont localam2 = this.activeMenu;
      int i = this.messages.size() / 2;
      char[][][] arrayOfChar = new char[i][0][0];
      localam2.data[1] = arrayOfChar;
      int[] arrayOfInt = new int[i];
      localam2.data[2] = arrayOfInt;
      arrayOfInt = new int[i];
      for (int i1 = 0; i1 < i; i1++)
        arrayOfInt[i1] = -1;
      localam2.data[3] = arrayOfInt;
      for (i = 0; i < this.messages.size(); i += 2)
      {
        int[] arrayOfInt2 = (int[])this.messages.elementAt(i + 1);
        BitmapFont localam1 = this.activeMenu;
        char[][] arrayOfChar1 = (char[][])this.messages.elementAt(i);
        int i1 = arrayOfInt2[0];
        ((char[][][])localam1.data[1])[(i / 2)] = arrayOfChar1;
        ((int[])localam1.data[2])[(i / 2)] = i1;
        localam1 = this.activeMenu;
        i1 = arrayOfInt2[1];
        ((int[])localam1.data[3])[(i / 2)] = i1;
      }
      this.messages = null;
    }
    this.activeEntity = this.activeMenu;
    this.activeMenu = null;
    return this.activeEntity;
  }

  /**
   * Keeps the holder arrays, which need room for laneCount cars, 10 menu images and 135 board
   * rows. Everything cleared here must be reloaded before race code runs again.
   */
  protected final void releaseBuffers()
  {
    this.cameraBytes = null;
    this.cycleWeights = null;
    this.carSpeeds = null;
    this.curvatures = null;
    this.drawList = null;
    this.auxE = null;
    this.auxF = null;
    this.barrageAngles = null;
    this.enemyEntities = null;
    this.auxA = null;
    this.auxBytes = null;
    this.auxB = null;
    this.auxC = null;
    this.auxD = null;
    this.charClasses = null;
    this.charOffsets = null;
    this.charCodes = null;
    this.cameraEntities = null;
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
    for (int i = 0; i < this.laneCount; i++)
    {
      this.actorSprites[i] = null;
      this.carPositions[i] = null;
      this.boardMatrix[i] = null;
    }
    for (int i = 0; i < 10; i++)
      this.menuImages[i] = null;
    this.carRatings = null;
    this.carModes = null;
    this.angles = null;
    this.carAccel = null;
    this.carBoostTimers = null;
    bonusTable2 = null;
    this.hud = null;
    this.backgroundSprite2 = null;
    for (int i = 0; i < 135; i++)
      this.board[i] = null;
    this.backBuffer2 = null;
  }

  protected final void shiftSlots()
  {
    // This runs first and may reset elapsed to 0, which sends the entry to the last slot.
    setupSlots(this.currentLap, null);
    int i = 0;
    while ((i < 17) && (this.bonusTimers[i] != this.currentLevel))
      i++;
    // Closes the gap left by currentLevel; if it is absent, nothing shifts.
    while (i < 17)
    {
      this.bonusTimers[i] = this.bonusTimers[(i + 1)];
      i++;
    }
    int j;
    if (elapsed != 0)
    {
      j = 0;
      // Takes the first slot whose time exceeds elapsed: with times 46000, 48000, 50000 and
      // elapsed 49000, j is 2.
      while ((j < 17) && (bestTimes[j] <= elapsed))
        j++;
    }
    else
    {
      j = 17;
    }
    if (j >= 18)
      j = 17;
    // Without the bonus, the slot is random and elapsed is ignored.
    if (!this.bonusActive)
      j = randomRange(0, 18);
    for (i = 17; i > j; i--)
      this.bonusTimers[i] = this.bonusTimers[(i - 1)];
    this.bonusTimers[j] = this.currentLevel;
    bestLapTime = j;
  }

  /**
   * Rebuilds the 18 slots only when paramInt is -1, when an array is given, or when none is given
   * and gridSize is -1. Otherwise the existing order and elapsed are kept. bestTimes is always
   * rebuilt.
   */
  public final void setupSlots(int paramInt, int[] paramArrayOfInt)
  {
    if ((paramInt == -1) || ((paramArrayOfInt == null) && (this.gridSize == -1)) || (paramArrayOfInt != null))
    {
      this.bonusTimers = new int[18];
      for (int i = 0; i < 18; i++)
        this.bonusTimers[i] = -1;
      if (paramArrayOfInt == null)
      {
        // The first three slots come from this card's curveData triple, and the other 15 values go
        // to random empty slots. The triple must be three distinct values in 0–17, or the retry
        // loop runs out of empty slots.
        int j = cardIndex[paramInt] * 3;
        this.bonusTimers[0] = curveData[j];
        this.bonusTimers[1] = curveData[(j + 1)];
        this.bonusTimers[2] = curveData[(j + 2)];
        int[] arrayOfInt = new int[18];
        for (int k = 0; k < 18; k++)
          arrayOfInt[k] = k;
        arrayOfInt[this.bonusTimers[0]] = -1;
        arrayOfInt[this.bonusTimers[1]] = -1;
        arrayOfInt[this.bonusTimers[2]] = -1;
        for (int k = 0; k < 18; k++)
        {
          if (arrayOfInt[k] == -1)
            continue;
          int m;
          do
          {
            m = randomRange(2, 18);
          }
          while (this.bonusTimers[m] != -1);
          this.bonusTimers[m] = k;
          arrayOfInt[k] = -1;
        }
      }
      else
      {
        for (int i = 0; i < 18; i++)
          this.bonusTimers[i] = paramArrayOfInt[i];
      }
      elapsed = 0;
    }
    bestTimes = new int[18];
    if (paramInt >= 0)
    {
      // Slot 0 allows 115% of the base cost and each later slot 2000 more, so a base of 40000
      // gives 46000, 48000 … 80000. A negative paramInt leaves every entry 0.
      bestTimes[0] = (this.baseCosts[paramInt] * 115 / 100);
      for (int i = 1; i < 18; i++)
        bestTimes[i] = (bestTimes[(i - 1)] + 2000);
    }
  }

  protected final void setUnitState(int paramInt1, int paramInt2)
  {
    this.carModes[paramInt2] = paramInt1;
    int j = this.laneCount - 1;
    switch (paramInt1)
    {
    case 0:
      int[] arrayOfInt = carRanks;
      int k = 95 + columnIndex;
      int n = startingPosition(paramInt2);
      this.carOrder[paramInt2] = (short)n;
      // carRanks stores grid coordinates as x, y pairs, two ints per slot.
      this.carPositions[paramInt2][0] = arrayOfInt[(n << 1)];
      this.carPositions[paramInt2][1] = arrayOfInt[((n << 1) + 1)];
      this.angles[paramInt2] = 0;
      this.carRatings[paramInt2] = 0;
      // Acceleration falls with grid slot: slots 0–5 get baseLevel2, 6–8 get 90%, 9–12 get 80% and
      // 13 on get 75%. A baseLevel2 of 200 gives 200, 180, 160 and 150.
      if (this.carOrder[paramInt2] >= 6)
      {
        if (this.carOrder[paramInt2] >= 9)
        {
          if (this.carOrder[paramInt2] >= 13)
            this.carAccel[paramInt2] = (75 * this.baseLevel2 / 100);
          else
            this.carAccel[paramInt2] = (80 * this.baseLevel2 / 100);
        }
        else
          this.carAccel[paramInt2] = (90 * this.baseLevel2 / 100);
      }
      else
        this.carAccel[paramInt2] = this.baseLevel2;
      this.carBoostTimers[paramInt2] = (k * this.cameraPos / 100);
      // laneCount must exceed 1. Cars further back get a smaller value: with slotSpan 1700 and 18
      // cars, m is 100, so slot 0 gets 1800 and slot 17 gets 100, each plus a random part.
      int m = slotSpan / j;
      int i = m * (j - n + 1) + randomRange(0, m);
      bonusTable2[paramInt2] = i;
      this.actorSprites[paramInt2].setAnimation(0, 1, 0, true);
      return;
    case 1:
      this.angles[paramInt2] = 0;
      this.actorSprites[paramInt2].setAnimation(2, 1, 0, true);
      break;
    case 3:
      this.angles[paramInt2] = 0;
      return;
    default:
      break;
    }
  }

  private final int computeGain(boolean paramBoolean, int paramInt1, int paramInt2)
  {
    int i = Math.min(paramInt1, trackLength - 1);
    // The weight is capped at 2048 but has no lower bound.
    int j = BitmapFont.mulDiv((this.barLevels[i] << 12) - this.baseOffset2, 2048, 286720);
    if (j > 2048)
      j = 2048;
    int k = this.audioBuffer[this.bandIndex[i]];
    int m;
    if (!paramBoolean)
    {
      m = 4;
      if ((k & 0x20) != 0)
        m = 8;
      if ((k & 0x80) != 0)
        m = 12;
    }
    else
    {
      m = 4;
      if ((k & 0x10) != 0)
        m = 8;
      if ((k & 0x40) != 0)
        m = 12;
    }
    // paramInt2 must be non-negative, since Java's % keeps the sign.
    return projectCenter(colorTable[(m + paramInt2 % 4)], colorTable[16], 0, j, 4096);
  }

  /**
   * With fpsShown 30 the outer limit j is 240 and the inner one is 208 (j minus 2j/15). Past the
   * inner limit on a flagged side gives 4; past the outer limit gives 1, 2 or 3 from that side's
   * bits.
   */
  private int classifyRegion()
  {
    int i = 0;
    int j = this.fpsShown * 32768 >> 12;
    int m = (j << 1) / 15;
    int n = this.audioBuffer[getFirstTrackRowIndex()];
    if (getFirstTrackRow()[0] < -(j - m))
    {
      if ((n & 0x1) != 0)
        i = 4;
    }
    else if ((getFirstTrackRow()[0] > j - m) && ((n & 0x2) != 0))
      i = 4;
    if (getFirstTrackRow()[0] < -j)
    {
      if ((n & 0x4) != 0)
        return 1;
      if ((n & 0x40) != 0)
        return 2;
      if ((n & 0x10) == 0)
        return 1;
      return 3;
    }
    if (getFirstTrackRow()[0] > j)
    {
      if ((n & 0x8) != 0)
        return 1;
      if ((n & 0x80) != 0)
        return 2;
      if ((n & 0x20) == 0)
        return 1;
      return 3;
    }
    return i;
  }

  public final boolean isFlagged(int paramInt)
  {
    // bit 27 selects the secondary flag table
    int i = (paramInt & 0x8000000) != 0 ? 1 : 0;
    // Clearing bit 27 leaves the plain index, which is used for both tables and for the nested
    // primary check below.
    paramInt &= -134217729;
    byte[] arrayOfByte;
    if (i != 0)
      arrayOfByte = this.bossData;
    else
      arrayOfByte = this.flagBits;
    // A secondary lookup first asks the primary table; a primary hit returns true without touching
    // bossData.
    if ((i != 0) && (isFlagged(paramInt)))
      return true;
    // Set means bit 0 on and bit 2 off. A secondary hit also marks bit 1 of that bossData entry.
    boolean bool = ((arrayOfByte[paramInt] & 0x1) != 0) && ((arrayOfByte[paramInt] & 0x4) == 0);
    if ((i != 0) && (bool))
      this.bossData[paramInt] = (byte)(this.bossData[paramInt] | 0x2);
    return bool;
  }

  /**
   * Appends a 10-int record to drawList, which holds at most 45 records. Records added with
   * paramBoolean true form a tail block counted by eventBase; other records go just before that
   * tail, which shifts up one record. Example: with 5 records, 2 of them in the tail, the new
   * record takes index 3 and ints 30–49 move to 40–59.
   */
  private int addRecord(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean, int paramInt8, int paramInt9, int paramInt10)
  {
    // Returns -1 when the list is full or paramInt6 is -1; otherwise returns the record index.
    if ((this.drawCount3 >= 45) || (paramInt6 == -1))
      return -1;
    int i;
    if (!paramBoolean)
    {
      i = 10 * (this.drawCount3 - this.eventBase);
      if (this.eventBase > 0)
        System.arraycopy(this.drawList, i, this.drawList, i + 10, this.eventBase * 10);
    }
    else
    {
      i = 10 * this.drawCount3;
      this.eventBase += 1;
    }
    this.drawList[i] = paramInt2;
    this.drawList[(i + 1)] = paramInt3;
    this.drawList[(i + 2)] = paramInt4;
    this.drawList[(i + 8)] = paramInt5;
    this.drawList[(i + 3)] = paramInt6;
    this.drawList[(i + 4)] = paramInt7;
    this.drawList[(i + 9)] = paramInt1;
    this.drawList[(i + 5)] = 0;
    // Slots 5–7 take paramInt8–10 only when paramInt8 is non-zero and slot 2 is positive. A
    // non-zero paramInt8 with slot 2 not positive stores -21555 in all three. With paramInt8 zero,
    // slots 6 and 7 keep their old contents.
    if (paramInt8 != 0)
      if (this.drawList[(i + 2)] > 0)
      {
        this.drawList[(i + 5)] = paramInt8;
        this.drawList[(i + 6)] = paramInt9;
        this.drawList[(i + 7)] = paramInt10;
      }
      else
      {
        this.drawList[(i + 5)] = -21555;
        this.drawList[(i + 6)] = -21555;
        this.drawList[(i + 7)] = -21555;
      }
    this.drawCount3 += 1;
    return i / 10;
  }

  /**
   * Each label is erased with a black box the size of the last one drawn on its side, except
   * altLabel. Labels map to bossTarget frames by reference, not by content.
   */
  public final void drawLabels(Graphics paramGraphics, char[] paramArrayOfChar1, char[] paramArrayOfChar2)
  {
    int i = this.centerSoftkey.getHeight();
    int j = this.screenHeight - i;
    paramGraphics.setColor(0);
    if (paramArrayOfChar1 != null)
    {
      if (paramArrayOfChar1 != this.altLabel)
        paramGraphics.fillRect(0, this.screenHeight - this.hudY, this.hudX, this.hudY);
      int k = -1;
      if ((paramArrayOfChar1 == this.titleChars) || (paramArrayOfChar1 == this.focusLabelA) || (paramArrayOfChar1 == this.descChars))
        k = 0;
      if (paramArrayOfChar1 == this.activeLabel)
        k = 2;
      if (paramArrayOfChar1 == this.errorChars)
        k = 1;
      if (paramArrayOfChar1 == this.labelAlt)
        k = 47;
      if ((k >= 0) && (this.bossTarget != null))
      {
        BitmapFont localam2 = this.bossTarget;
        localam2.getFrameBounds(k, this.bounds);
        BitmapFont localam1 = localam2;
        this.hudX = this.bounds[2];
        this.hudY = this.bounds[3];
        localam1.drawFrame(paramGraphics, k, -1, 0, this.screenHeight);
      }
      else
      {
        this.hudX = BitmapFont.stringWidth(paramArrayOfChar1);
        this.hudY = i;
        this.centerSoftkey.drawChars(paramGraphics, paramArrayOfChar1, i / 2, j, 17);
      }
    }
    if (paramArrayOfChar2 != null)
    {
      if (paramArrayOfChar2 != this.altLabel)
        paramGraphics.fillRect(this.screenWidth - this.hudW, this.screenHeight - this.hudH, this.hudW, this.hudH);
      int k = -1;
      if ((paramArrayOfChar2 == this.titleChars) || (paramArrayOfChar2 == this.focusLabelA) || (paramArrayOfChar2 == this.descChars))
        k = 0;
      if (paramArrayOfChar2 == this.activeLabel)
        k = 2;
      if (paramArrayOfChar2 == this.errorChars)
        k = 1;
      if (paramArrayOfChar2 == this.labelAlt)
        k = 47;
      if ((k >= 0) && (this.bossTarget != null))
      {
        BitmapFont localam2 = this.bossTarget;
        localam2.getFrameBounds(k, this.bounds);
        BitmapFont localam1 = localam2;
        this.hudW = this.bounds[2];
        this.hudH = this.bounds[3];
        localam1.drawFrame(paramGraphics, k, -1, this.screenWidth, this.screenHeight);
      }
      else
      {
        this.hudW = BitmapFont.stringWidth(paramArrayOfChar2);
        this.hudH = i;
        this.centerSoftkey.drawChars(paramGraphics, paramArrayOfChar2, this.screenWidth - i / 2, j, 17);
      }
    }
  }

  private int applyFilters(int paramInt1, int[] paramArrayOfInt1, int[] paramArrayOfInt2, int[] paramArrayOfInt3, int paramInt2)
  {
    int i = 0;
    int j;
    int k;
    int[] arrayOfInt;
    if (this.carSpeeds[paramInt1] != 0)
    {
      j = this.carSpeeds[paramInt1];
      i = BitmapFont.mulDiv(paramInt2, 25735, BitmapFont.fixedMul(Math.abs(j), 25735));
      if (j < 0)
        i = -i;
      // Stores the first track row's Y angle in currentTrack.
      if (paramInt1 == getFirstTrackRowIndex())
        this.currentTrack = i;
      arrayOfInt = BitmapFont.allocMatrix(paramArrayOfInt3);
      BitmapFont.rotateY(arrayOfInt, i, paramArrayOfInt3);
      BitmapFont.copyMatrix(paramArrayOfInt1, arrayOfInt);
      BitmapFont.rotateY(arrayOfInt, i, paramArrayOfInt1);
      BitmapFont.freeMatrix(arrayOfInt);
    }
    if (this.curvatures[paramInt1] != 0)
    {
      j = this.curvatures[paramInt1];
      k = BitmapFont.mulDiv(paramInt2, 25735, BitmapFont.fixedMul(Math.abs(j), 25735));
      if (j > 0)
        k = -k;
      arrayOfInt = BitmapFont.allocMatrix(paramArrayOfInt3);
      BitmapFont.rotateX(arrayOfInt, k, paramArrayOfInt3);
      BitmapFont.copyMatrix(paramArrayOfInt2, arrayOfInt);
      BitmapFont.rotateX(arrayOfInt, k, paramArrayOfInt2);
      BitmapFont.freeMatrix(arrayOfInt);
    }
    return i;
  }

  /**
   * At angles under 60 a stage leaves paramInt2 unchanged; the curvature stage works on the speed
   * stage's result.
   */
  private int adjustAmplitude(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    int i;
    int j;
    if (this.carSpeeds[paramInt1] != 0)
    {
      i = Math.abs(this.carSpeeds[paramInt1]);
      j = BitmapFont.mulDiv(paramInt2, 25735, paramInt3);
      if (j <= 6433)
      {
        if (j >= 60)
          paramInt2 = BitmapFont.fixedMul(i, BitmapFont.sin(j));
      }
      else if (paramBoolean)
        paramInt2 = BitmapFont.fixedMul(i, 4096 + BitmapFont.sin(j - 6433));
      else
        paramInt2 = i;
    }
    if (this.curvatures[paramInt1] != 0)
    {
      i = Math.abs(this.curvatures[paramInt1]);
      j = BitmapFont.mulDiv(paramInt2, 25735, paramInt4);
      if (j >= 60)
        paramInt2 = BitmapFont.fixedMul(i, BitmapFont.sin(j));
    }
    return paramInt2;
  }

  /**
   * Positive speeds map to 6, 4 or 0 for below 192512, below 221184 and above. Negative speeds
   * mirror this as 7, 5 and 1, and zero speed gives -1.
   */
  private int classifyShift(int paramInt)
  {
    if (this.carSpeeds[paramInt] != 0)
    {
      int i = this.carSpeeds[paramInt];
      int j = this.curvatures[paramInt];
      if (i > 0)
      {
        if (i >= 192512)
        {
          if (i >= 221184)
          {
            if (i >= 409600)
              return 0;
            return 0;
          }
          return 4;
        }
        return 6;
      }
      if (i < 0)
      {
        if (i <= -192512)
        {
          if (i <= -221184)
          {
            if (i <= -409600)
              return 1;
            return 1;
          }
          return 5;
        }
        return 7;
      }
      if ((j <= 2048) && (j >= -2048))
        return -1;
    }
    return -1;
  }

  /**
   * Zero speed gives 6, speeds within ±221184 give 3, and larger speeds give 4.
   */
  private int classifyTier(int paramInt)
  {
    if (this.carSpeeds[paramInt] != 0)
    {
      if (this.carSpeeds[paramInt] <= 0)
      {
        if (this.carSpeeds[paramInt] >= 0)
          return 6;
        if ((this.carSpeeds[paramInt] > -192512) || (this.carSpeeds[paramInt] > -221184))
          return 3;
      }
      else
      {
        if ((this.carSpeeds[paramInt] < 192512) || (this.carSpeeds[paramInt] < 221184))
          return 3;
        if (this.carSpeeds[paramInt] < 409600)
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
    int i = topStack();
    if (i != 7)
    {
      if (i == 6)
      {
        returnToMenu();
        return;
      }
      if ((i == 4) || (i == 2))
        if ((this.screenId == 3) || (this.screenId == 1) || (this.screenId == 0))
          if (this.textLines != null)
          {
            this.defaultMenu = this.screenId;
            push(10);
          }
    }
  }

  protected final void returnToMenu()
  {
    int i = this.currentScene;
    // This covers every scene from 0 to 12.
    if ((i == 9) || (i == 0) || (i == 12) || (i == 1) || (i == 10) || (i == 11) || (i == 2) || (i == 8) || (i == 7) || (i == 4) || (i == 3) || (i == 6) || (i == 5))
    {
      loadMenu(false);
      instance.push(5);
    }
  }

  public final void restartCheckpoint()
  {
    // Only acts in scene 9 while active with a checkpoint recorded; pending work is flushed before
    // the sound restarts.
    if ((this.currentScene == 9) && (this.active) && (this.checkpointIndex != -1))
    {
      flushPending();
      int i = this.checkpointIndex;
      synchronized (this.lock)
      {
        if (i >= 0)
          getSound(i).setLoopCount(-1);
      }
      startPlayer(this.checkpointIndex, 1);
    }
  }

  /**
   * Reads one entry of a pak resource. The low 16 bits name the file "/<n>.pak" and the high 16
   * bits the entry index, so 0x00020005 reads entry 2 of "/5.pak". Entries are stored back to
   * back, each an int length followed by that many bytes.
   */
  private static byte[] loadPakEntry(int paramInt)
  {
    // low 16 bits pick the pak file, high 16 bits the entry inside it
    int i = paramInt & 0xFFFF;
    paramInt >>>= 16;
    byte[] arrayOfByte = null;
    try
    {
      DataInputStream localDataInputStream = openResource(new StringBuffer().append("/").append(i).append(".pak").toString());
      int j = -1;
      int k = 0;
      try
      {
        while (true)
        {
          if (k <= 0)
          {
            j++;
            k = localDataInputStream.readInt();
            if (paramInt == j)
            {
              arrayOfByte = new byte[k];
              localDataInputStream.readFully(arrayOfByte);
              break;
            }
          }
          else
            k = (int)(k - localDataInputStream.skip(k));
        }
      }
      finally
      {
        localDataInputStream.close();
      }
    }
    catch (Exception localException)
    {
    }
    // Null when the file is missing, the index runs past the last entry, or any read fails; the
    // stream is closed in every case.
    return arrayOfByte;
  }
}
