package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {
    volatile int state;
    public int screenWidth;
    protected static short[] animFrames;
    private static short[] shortTable;
    private static int stringCounter;
    public static Random random;
    public static short[] cardIndex;
    public static Graphics graphics;
    public static GameScreen instance;
    public static int[] scores;
    public static int bestLapTime;
    protected int attackCooldown;
    protected int forcedLevel;
    protected boolean initialized;
    protected char[] digitBuf;
    private int height;
    private long startTime3;
    private int fadeLevel2;
    private int menuIndex2;
    private int elapsed2;
    private int collisionState;
    private int beatCount;
    private byte[] bandIndex;
    private BitmapFont fontBlue;
    private BitmapFont accentFont;
    private BitmapFont backCommand;
    private char[] titleChars;
    private char[] activeLabel;
    private char[] descChars;
    private char[] focusLabelA;
    private char[] errorChars;
    private char[] labelSide;
    private char[] labelAlt;
    private int brakeStart;
    private BitmapFont centerSoftkey;
    public char[] nameBuffer;
    public char[] inputBuffer;
    public char[] titleText;
    public Object lock;
    public boolean active;
    public char[] customText;
    public int nameLimit;
    public int bestStreak;
    public int coinCount;
    public int keyCount;
    public int drawCount;
    public boolean autoPit;
    char[] flavorText;
    String titleText2;
    String subtitleText;
    boolean finished;
    boolean bonusActive;
    int currentIndex;
    int bestTime;
    int bonusA;
    int bestScore;
    BitmapFont levelEntity;
    int animTicks;
    Image backBuffer;
    boolean bossEnraged;
    char[][] bossLines;
    int bossTimeout;
    int bossHitCount;
    int[] bestTimesP2;
    int[] baseCosts;
    int currentLap;
    int currentLevel;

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
                this.buildMenu(1, 16, null, -2, -1, this.focusLabelA, this.errorChars, this.centerSoftkey);
                char[][] args = new char[1][];
                args[0] = Integer.toString(this.fadeLevel2).toCharArray();
                int strIdx = this.active ? (this.fadeLevel2 > 1 ? 15 : 65765) : (this.fadeLevel2 > 1 ? 14 : 65764);
                this.drawText(1, 0, this.getString(strIdx), args, -1, this.fontBlue);
                BitmapFont menu = this.finishBuild();
                menu.setDelay(1000);
                return menu;
            }
            case 3: {
                this.buildMenu(3, 5, null, -3, -3, this.titleChars, this.activeLabel, this.centerSoftkey);
                if (!this.bossEnraged) {
                    this.drawText(3, 0, new char[0], null, -1, this.centerSoftkey);
                } else {
                    this.drawText(3, 0, this.getString(13), null, -1, this.centerSoftkey);
                }
                BitmapFont menu = this.finishBuild();
                menu.setDelay(600);
                menu.setTimeout(10000);
                return menu;
            }
            case 4:
                this.backBuffer = null;
                this.buildMenu(4, 1, this.getString(18), -2, 12, this.descChars, this.labelSide, this.backCommand);
                if (this.flavorText.length != 0) {
                    this.drawText(4, 0, this.getString(67), null, -1, this.backCommand);
                }
                this.drawText(4, 1, this.getString(65814), null, -1, this.backCommand);
                if (this.flavorText.length == 0) {
                    this.drawText(4, 2, this.getString(65813), null, -1, this.backCommand);
                } else {
                    this.drawText(4, 2, this.getString(65813), null, 14, this.backCommand);
                }
                if (this.hasTitleOnly() && !this.finished) {
                    if (this.titleText2.equals("") || this.titleText2.equals("")) {
                        this.drawText(4, 50, this.getString(65777), null, 50, this.backCommand);
                    } else if (this.titleText2.equals("")) {
                        this.drawText(4, 50, this.getString(65791), null, 50, this.backCommand);
                    } else {
                        this.drawText(4, 50, this.getString(65796), null, 50, this.backCommand);
                    }
                }
                this.drawText(4, 6, this.getString(211), null, 21, this.backCommand);
                this.drawText(4, 4, this.getString(34), null, 5, this.backCommand);
                this.drawText(4, 8, this.getString(31), null, 8, this.backCommand);
                this.drawText(4, 10, this.getString(32), null, 12, this.backCommand);
                result = this.finishBuild();
                this.currentLevel = this.currentIndex;
                break;
            case 5: {
                this.buildMenu(5, 1, this.getString(34), -2, 4, this.descChars, this.activeLabel, this.centerSoftkey);
                char[] helpText = this.getString(51);
                char[][] helpArgs = new char[1][];
                helpArgs[0] = this.active ? this.getString(49) : this.getString(50);
                this.drawText(5, 1, helpText, helpArgs, -1, this.centerSoftkey);
                char[][] bossArgs = new char[1][];
                bossArgs[0] = this.autoPit ? this.getString(65880) : this.getString(65881);
                this.drawText(5, 4, this.getString(65879), bossArgs, -1, this.centerSoftkey);
                return this.finishBuild();
            }
            case 8:
                return this.makeScreen(id, 4);
            case 9:
            case 10:
                return this.makeScreen(id, 8);
            case 11: {
                char[][] aboutArgs = new char[3][];
                String appName = ((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Name");
                if (appName == null) {
                    appName = "??";
                }
                aboutArgs[0] = appName.toCharArray();
                String appVersion = ((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Version");
                if (appVersion == null) {
                    appVersion = "?.?.?";
                }
                aboutArgs[1] = appVersion.toCharArray();
                String appVendor = ((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Vendor");
                if (appVendor == null) {
                    appVendor = "??";
                }
                aboutArgs[2] = appVendor.toCharArray();
                result = this.createMenu(11, 9, 8, 65773, aboutArgs, this.getString(33));
                break;
            }
            case 12:
                this.buildMenu(12, 16, null, -1, 4, this.focusLabelA, this.errorChars, this.centerSoftkey);
                this.drawText(12, 0, this.getString(20), null, -1, this.fontBlue);
                result = this.finishBuild();
                break;
            case 14:
                this.hasTitleOnly();
                this.buildMenu(14, 16, null, -1, 4, this.focusLabelA, this.errorChars, this.centerSoftkey);
                this.drawText(14, 0, this.getString(65815), null, -1, this.centerSoftkey);
                result = this.finishBuild();
                break;
            case 15: {
                char[] nameDisplay = this.nameBuffer;
                if (!this.hasEnoughData()) {
                    nameDisplay = concat(nameDisplay, new char[]{});
                }
                int softkeyL = this.nameBuffer.length != 0 ? -1 : -3;
                char[] scrollbarL = this.nameBuffer.length != 0 ? this.titleChars : null;
                char[] scrollbarR = this.nameBuffer.length == 0 ? this.activeLabel : this.labelAlt;
                this.buildMenu(15, 3, null, softkeyL, -1, scrollbarL, scrollbarR, this.centerSoftkey);
                this.drawText(15, 0, this.getString(17), null, -1, this.centerSoftkey);
                this.drawText(15, 1, nameDisplay, null, -1, this.centerSoftkey);
                result = this.finishBuild();
                break;
            }
            case 16:
                this.buildMenu(16, 2, null, -2, -3, this.titleChars, this.activeLabel, this.centerSoftkey);
                this.drawText(16, 0, this.getString(19), null, -1, this.fontBlue);
                result = this.finishBuild();
                break;
            case 17: {
                this.buildMenu(17, 11, this.getString(65817), -2, -1, this.descChars, this.activeLabel, this.centerSoftkey);
                this.drawText(17, 0, this.getString(97 + this.currentLevel), null, -1, this.centerSoftkey);
                char[][] trackArgs = new char[1][];
                int trackId = this.currentLevel;
                trackArgs[0] = this.getString(65821 + GameScreen.lookupLapTime(trackId, 1));
                this.drawText(17, 1, this.getString(65862), trackArgs, -1, this.accentFont, false);
                trackArgs[0] = this.getString(65831 + GameScreen.lookupLapTime(trackId, 2));
                this.drawText(17, 2, this.getString(65863), trackArgs, -1, this.accentFont, false);
                trackArgs[0] = Integer.toString(GameScreen.lookupLapTime(trackId, 3)).toCharArray();
                this.drawText(17, 3, this.getString(65864), trackArgs, -1, this.accentFont, false);
                trackArgs[0] = Integer.toString(GameScreen.lookupLapTime(trackId, 4)).toCharArray();
                this.drawText(17, 4, this.getString(65865), trackArgs, -1, this.accentFont, false);
                trackArgs[0] = this.getItemHint(trackId);
                this.drawText(17, 5, this.getString(65866), trackArgs, -1, this.accentFont, false);
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(0);
                menu.setSelectableRange(0, 1);
                return menu;
            }
            case 18: {
                char[][] cardArgs = new char[2][];
                this.buildMenu(18, 17, this.getString(65820), -2, 4, this.titleChars, this.activeLabel, this.centerSoftkey);
                this.drawText(18, 0, this.getItemName(this.currentIndex), null, -1, this.fontBlue);
                cardArgs[0] = Integer.toString(this.bestTime).toCharArray();
                cardArgs[1] = Integer.toString(18).toCharArray();
                this.drawText(18, 1, this.getString(65873), cardArgs, -1, this.fontBlue);
                cardArgs[0] = this.getString(68 + cardIndex[this.bestTime]);
                this.drawText(18, 2, this.getString(65874), cardArgs, -1, this.fontBlue);
                cardArgs[0] = Integer.toString(this.indexOfCurrent() + 1).toCharArray();
                this.drawText(18, 3, this.getString(65876), cardArgs, -1, this.fontBlue);
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(0);
                menu.setSelectableRange(0, 1);
                return menu;
            }
            case 19:
            case 20: {
                short cardIdx;
                if (id == 20) {
                    this.currentLap = this.bestTime;
                }
                char[] descText = !this.bonusActive ? this.getString(65818) : this.getString(65819);
                this.buildMenu(id, 11, descText, -2, -1, this.descChars, this.activeLabel, this.centerSoftkey);
                int infoRow = 0;
                cardIdx = GameScreen.cardIndex[this.currentLap];
                this.drawText(id, 0, this.getString(68 + cardIdx), null, -1, this.centerSoftkey);
                char[][] infoArgs = new char[2][];
                if (this.bonusActive) {
                    ++infoRow;
                    this.beatCount();
                    infoArgs[0] = Integer.toString(GameScreen.bestLapTime + 1).toCharArray();
                    infoArgs[1] = Integer.toString(18).toCharArray();
                    this.drawText(id, infoRow, this.getString(65872), infoArgs, -1, this.fontBlue, false);
                }
                infoArgs[0] = formatDecimal(this.baseCosts[this.currentLap], this.digitBuf, false);
                this.drawText(id, ++infoRow, this.getString(65870), infoArgs, -1, this.fontBlue, false);
                if (this.bonusActive) {
                    int cost = this.bestTimesP2[this.currentLap] == 0 ? this.baseCosts[this.currentLap] * 115 / 100 : this.bestTimesP2[this.currentLap];
                    infoArgs[0] = formatDecimal(cost, this.digitBuf, false);
                    this.drawText(id, ++infoRow, this.getString(65871), infoArgs, -1, this.fontBlue, false);
                }
                infoArgs[0] = Integer.toString(lookupHull(cardIdx, 0)).toCharArray();
                this.drawText(id, ++infoRow, this.getString(65868), infoArgs, -1, this.fontBlue, false);
                infoArgs[0] = Integer.toString(lookupHull(cardIdx, 1)).toCharArray();
                this.drawText(id, ++infoRow, this.getString(65869), infoArgs, -1, this.fontBlue, false);
                if (id == 19) {
                    this.drawText(id, infoRow + 1, this.getString(95), null, -1, this.backCommand);
                    this.drawText(id, infoRow + 2, this.getString(94), null, -1, this.backCommand);
                } else {
                    this.drawText(id, infoRow + 1, this.getString(94), null, -1, this.backCommand);
                    this.drawText(id, infoRow + 2, this.getString(96), null, -1, this.backCommand);
                }
                BitmapFont menu = this.finishBuild();
                menu.setSelectedIndex(infoRow + 1);
                menu.setSelectableRange(infoRow + 1, infoRow + 2 + 1);
                return menu;
            }
            case 21: {
                this.buildMenu(id, 1, this.getString(211), -2, 4, this.descChars, this.activeLabel, this.centerSoftkey);
                this.drawText(id, 0, this.getString(207), null, 22, this.fontBlue);
                this.drawText(id, 1, this.getString(208), null, 23, this.fontBlue);
                this.drawText(id, 2, this.getString(65882), null, 24, this.backCommand);
                this.bossTimeout = 0;
                result = this.finishBuild();
                break;
            }
            case 22: {
                this.buildMenu(id, 11, this.getString(207), -1, 21, null, this.activeLabel, this.centerSoftkey);
                int hp = this.bossTimeout;
                int current = hp == 0 ? this.coinCount : (hp == 1 ? this.keyCount : this.drawCount);
                if (this.forcedLevel >= 0) {
                    current = this.forcedLevel;
                }
                char[][] statArgs = new char[][]{Integer.toString(current).toCharArray()};
                int tier = tierOf(hp, current);
                this.drawText(id, 0, this.getString(201 + hp), null, -1, this.centerSoftkey);
                this.drawText(id, 1, statArgs[0], null, -1, this.centerSoftkey);
                this.drawText(id, 2, this.getString(195 + tier), null, -1, this.centerSoftkey);
                this.drawText(id, 3, this.getString(204 + hp), statArgs, -1, this.fontBlue);
                result = this.finishBuild();
                if (this.forcedLevel < 0) break;
                result.setSelectableRange(0, 100);
                result.setSelectedIndex(this.forcedLevel);
                return result;
            }
            case 23: {
                this.initialized = false;
                this.buildMenu(23, 11, this.getString(208), -2, 21, null, this.activeLabel, this.centerSoftkey);
                int levelCard = 149 - (10 - (animFrames.length - this.bossHitCount));
                boolean flag = levelOf(this.animTicks) < this.bossHitCount;
                this.drawText(id, 0, this.getString(levelCard), null, -1, this.centerSoftkey);
                char[][] trackArray = new char[1][];
                trackArray[0] = this.getString(levelCard);
                if (flag) {
                    this.drawText(id, 1, this.getString(210), trackArray, -1, this.centerSoftkey);
                } else {
                    this.drawText(id, 1, this.getString(209), trackArray, -1, this.centerSoftkey);
                }
                return this.finishBuild();
            }
            case 24: {
                this.buildMenu(24, 14, this.getString(65882), -1, 21, null, this.activeLabel, this.centerSoftkey);
                char[][] statsArray = new char[1][];
                this.drawText(id, 0, this.getString(65883), null, -1, this.fontBlue);
                statsArray[0] = Integer.toString(this.bestScore).toCharArray();
                this.drawText(id, 1, "$0".toCharArray(), statsArray, -1, this.fontBlue);
                this.drawText(id, 2, "".toCharArray(), null, -1, this.fontBlue);
                this.drawText(id, 3, this.getString(65884), null, -1, this.fontBlue);
                statsArray[0] = Integer.toString(this.bonusA).toCharArray();
                this.drawText(id, 4, "$0".toCharArray(), statsArray, -1, this.fontBlue);
                this.drawText(id, 5, "".toCharArray(), null, -1, this.fontBlue);
                this.drawText(id, 6, this.getString(65885), null, -1, this.fontBlue);
                statsArray[0] = Integer.toString(this.bestStreak).toCharArray();
                this.drawText(id, 7, "$0".toCharArray(), statsArray, -1, this.fontBlue);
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
                        this.buildMenu(38, 1, this.getString(65809), -1, -3, this.descChars, this.activeLabel, this.centerSoftkey);
                        this.drawText(38, 0, this.getDisplayText(true), null, -1, this.centerSoftkey);
                        result = this.finishBuild();
                        break;
                    case 39:
                        this.buildMenu(39, 1, this.getString(65808), -1, -3, this.descChars, this.activeLabel, this.centerSoftkey);
                        if (this.titleText2.equals("") || this.titleText2.equals("")) {
                            this.drawText(39, 0, this.getString(65779), null, -1, this.centerSoftkey);
                        } else if (this.titleText2.equals("")) {
                            this.drawText(39, 0, this.getString(65795), null, -1, this.centerSoftkey);
                        } else {
                            this.drawText(39, 0, this.getString(65797), null, -1, this.centerSoftkey);
                        }
                        this.drawText(39, 1, this.getString(65810), null, -1, this.centerSoftkey);
                        result = this.finishBuild();
                        break;
                    case 40: {
                        if (!this.titleText2.equals("") && !this.titleText2.equals("") && !this.titleText2.equals("")) {
                            char[] nameDisplay = this.nameBuffer;
                            if (!this.hasEnoughData()) {
                                nameDisplay = concat(nameDisplay, new char[]{});
                            }
                            char[] scrollbarL = this.nameBuffer.length == 0 ? null : this.titleChars;
                            char[] scrollbarR = this.nameBuffer.length == 0 ? this.activeLabel : this.labelAlt;
                            this.buildMenu(40, 3, this.getString(65802), -1, -1, scrollbarL, scrollbarR, this.centerSoftkey);
                            this.drawText(40, 1, this.getString(65803), null, -1, this.centerSoftkey);
                            this.drawText(40, 2, nameDisplay, null, -1, this.centerSoftkey);
                            BitmapFont menu = this.finishBuild();
                            menu.setSelectedIndex(0);
                            return menu;
                        }
                        char[] nameDisplay = this.nameBuffer;
                        if (!this.hasEnoughData()) {
                            nameDisplay = concat(nameDisplay, new char[]{});
                        }
                        char[] phoneDisplay = this.inputBuffer;
                        char[] scrollbarL = this.nameBuffer.length == 0 ? null : this.descChars;
                        char[] scrollbarR = this.nameBuffer.length == 0 ? this.activeLabel : this.labelAlt;
                        this.buildMenu(40, 3, this.getString(65802), -1, -1, scrollbarL, scrollbarR, this.centerSoftkey);
                        this.drawText(40, 1, this.getString(65803), null, -1, this.centerSoftkey);
                        if (nameDisplay.length == 0) {
                            this.drawText(40, 2, new char[0], null, -1, this.centerSoftkey);
                        } else {
                            this.drawText(40, 2, nameDisplay, null, -1, this.centerSoftkey);
                        }
                        this.drawText(40, 3, this.getString(65804), null, -1, this.centerSoftkey);
                        if (phoneDisplay.length == 0) {
                            this.drawText(40, 4, new char[0], null, -1, this.centerSoftkey);
                        } else {
                            this.drawText(40, 4, phoneDisplay, null, -1, this.centerSoftkey);
                        }
                        result = this.finishBuild();
                        break;
                    }
                    case 41: {
                        if (this.titleText2.equals("") || this.titleText2.equals("") || this.titleText2.equals("")) {
                            char[] phoneDisplay = concat(this.inputBuffer, new char[]{});
                            char[] nameDisplay = this.nameBuffer;
                            char[] scrollbarL = this.inputBuffer.length == 0 ? null : this.descChars;
                            char[] scrollbarR = this.inputBuffer.length == 0 ? this.activeLabel : this.labelAlt;
                            this.buildMenu(41, 4, this.getString(65802), -1, -1, scrollbarL, scrollbarR, this.centerSoftkey);
                            this.drawText(41, 1, this.getString(65803), null, -1, this.centerSoftkey);
                            if (nameDisplay.length == 0) {
                                this.drawText(41, 2, new char[0], null, -1, this.centerSoftkey);
                            } else {
                                this.drawText(41, 2, nameDisplay, null, -1, this.centerSoftkey);
                            }
                            this.drawText(41, 3, this.getString(65804), null, -1, this.centerSoftkey);
                            if (phoneDisplay.length == 0) {
                                this.drawText(41, 4, new char[0], null, -1, this.centerSoftkey);
                            } else {
                                this.drawText(41, 4, phoneDisplay, null, -1, this.centerSoftkey);
                            }
                            BitmapFont menu = this.finishBuild();
                            menu.setSelectedIndex(3);
                            return menu;
                        }
                        return null;
                    }
                    case 42: {
                        int softkeyL = 40;
                        char[] displayText = this.customText;
                        if (this.nameLimit <= 0 && this.nameLimit > -40) {
                            softkeyL = -1;
                            displayText = !this.titleText2.equals("") && !this.titleText2.equals("") ? (this.titleText2.equals("") ? this.getString(65794) : this.getString(65798)) : this.getString(65775);
                        }
                        this.buildMenu(42, 15, null, -2, -3, this.titleChars, null, this.centerSoftkey);
                        this.drawText(42, 0, displayText, null, softkeyL, this.fontBlue);
                        result = this.finishBuild();
                        break;
                    }
                    case 43:
                        this.buildMenu(43, 15, null, -2, -3, this.titleChars, null, this.centerSoftkey);
                        if (this.titleText2.equals("") || this.titleText2.equals("")) {
                            this.drawText(43, 0, this.getString(65774), null, -1, this.fontBlue);
                        } else if (this.titleText2.equals("")) {
                            this.drawText(43, 0, this.getString(65792), null, -1, this.fontBlue);
                        } else {
                            if (!this.titleText2.equals("")) {
                                throw new IllegalArgumentException("Invalid name community");
                            }
                            this.drawText(43, 0, this.getString(65799), null, -1, this.fontBlue);
                        }
                        result = this.finishBuild();
                        break;
                    case 44:
                        this.buildMenu(44, 15, null, -2, -3, this.titleChars, this.activeLabel, this.centerSoftkey);
                        this.drawText(44, 0, this.customText, null, -1, this.fontBlue);
                        result = this.finishBuild();
                        break;
                    case 45:
                        if (this.titleText2.equals("")) {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(45, 5, this.getString(65851), null, -1, this.centerSoftkey);
                            this.drawText(45, 6, this.getString(65852), null, -1, this.centerSoftkey);
                            this.drawText(45, 7, this.getString(65853), null, -1, this.centerSoftkey);
                            this.drawText(45, 8, this.getString(65854), null, -1, this.centerSoftkey);
                            this.drawText(45, 9, this.getString(65855), null, -1, this.centerSoftkey);
                        } else if (!this.titleText2.equals("") && !this.titleText2.equals("")) {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(45, 0, this.getString(65840), null, -1, this.centerSoftkey);
                            this.drawText(45, 1, this.getString(65841), null, -1, this.centerSoftkey);
                            this.drawText(45, 2, this.getString(65842), null, -1, this.centerSoftkey);
                            this.drawText(45, 3, this.getString(65843), null, -1, this.centerSoftkey);
                            this.drawText(45, 4, this.getString(65844), null, -1, this.centerSoftkey);
                            this.drawText(45, 5, this.getString(65845), null, -1, this.centerSoftkey);
                            this.drawText(45, 6, this.getString(65846), null, -1, this.centerSoftkey);
                            this.drawText(45, 7, this.getString(65847), null, -1, this.centerSoftkey);
                            this.drawText(45, 8, this.getString(65848), null, -1, this.centerSoftkey);
                            this.drawText(45, 9, this.getString(65849), null, -1, this.centerSoftkey);
                        } else {
                            this.buildMenu(45, 1, this.getString(65800), -2, 50, this.descChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(45, 0, this.getString(65781), null, -1, this.centerSoftkey);
                            this.drawText(45, 1, this.getString(65782), null, -1, this.centerSoftkey);
                            this.drawText(45, 2, this.getString(65783), null, -1, this.centerSoftkey);
                            this.drawText(45, 3, this.getString(65784), null, -1, this.centerSoftkey);
                            this.drawText(45, 4, this.getString(65785), null, -1, this.centerSoftkey);
                            this.drawText(45, 5, this.getString(65786), null, -1, this.centerSoftkey);
                            this.drawText(45, 6, this.getString(65787), null, -1, this.centerSoftkey);
                            this.drawText(45, 7, this.getString(65788), null, -1, this.centerSoftkey);
                            this.drawText(45, 8, this.getString(65789), null, -1, this.centerSoftkey);
                            this.drawText(45, 9, this.getString(65790), null, -1, this.centerSoftkey);
                        }
                        result = this.finishBuild();
                        if (!this.titleText2.equals("")) break;
                        result.setSelectedIndex(5);
                        return result;
                    case 46: {
                        int menuId = this.menuIndex2;
                        if (this.titleText2.equals("") || this.titleText2.equals("")) {
                            char[][] qualityArgs = new char[1][];
                            switch (menuId) {
                                case 0: {
                                    qualityArgs[0] = this.getString(65781);
                                    break;
                                }
                                case 1: {
                                    qualityArgs[0] = this.getString(65782);
                                    break;
                                }
                                case 2: {
                                    qualityArgs[0] = this.getString(65783);
                                    break;
                                }
                                case 3: {
                                    qualityArgs[0] = this.getString(65784);
                                    break;
                                }
                                case 4: {
                                    qualityArgs[0] = this.getString(65785);
                                    break;
                                }
                                case 5: {
                                    qualityArgs[0] = this.getString(65786);
                                    break;
                                }
                                case 6: {
                                    qualityArgs[0] = this.getString(65787);
                                    break;
                                }
                                case 7: {
                                    qualityArgs[0] = this.getString(65788);
                                    break;
                                }
                                case 8: {
                                    qualityArgs[0] = this.getString(65789);
                                    break;
                                }
                                case 9: {
                                    qualityArgs[0] = this.getString(65790);
                                    break;
                                }
                            }
                            this.buildMenu(46, 15, null, -2, 45, this.titleChars, null, this.centerSoftkey);
                            this.drawText(46, 0, this.getString(65780), qualityArgs, -1, this.fontBlue);
                            return this.finishBuild();
                        }
                        if (this.titleText2.equals("")) {
                            char[][] qualityArgs = new char[1][];
                            switch (menuId) {
                                case 5: {
                                    qualityArgs[0] = this.getString(65851);
                                    break;
                                }
                                case 6: {
                                    qualityArgs[0] = this.getString(65852);
                                    break;
                                }
                                case 7: {
                                    qualityArgs[0] = this.getString(65853);
                                    break;
                                }
                                case 8: {
                                    qualityArgs[0] = this.getString(65854);
                                    break;
                                }
                                case 9: {
                                    qualityArgs[0] = this.getString(65855);
                                    break;
                                }
                            }
                            this.buildMenu(46, 15, null, -2, 45, this.titleChars, null, this.centerSoftkey);
                            this.drawText(46, 0, this.getString(65850), qualityArgs, -1, this.fontBlue);
                            return this.finishBuild();
                        }
                        this.buildMenu(46, 15, null, -2, -3, this.titleChars, null, this.centerSoftkey);
                        this.drawText(46, 0, this.getString(65793), null, -1, this.fontBlue);
                        return this.finishBuild();
                    }
                    case 47:
                        this.buildMenu(47, 15, null, -2, -3, this.titleChars, null, this.centerSoftkey);
                        this.drawText(47, 0, this.getString(65807), null, -1, this.fontBlue);
                        result = this.finishBuild();
                        break;
                    case 48:
                        this.buildMenu(48, 15, null, -2, -3, this.titleChars, this.activeLabel, this.centerSoftkey);
                        this.drawText(48, 0, this.getString(65806), null, -1, this.fontBlue);
                        result = this.finishBuild();
                        break;
                    case 49: {
                        this.titleText2.equals("");
                        this.buildMenu(49, 8, this.getString(65816), -2, 50, this.titleChars, null, this.centerSoftkey);
                        if (this.levelEntity.entryCount != 0) {
                            int categoryCount = this.levelEntity.entryCount;
                            for (int i = 0; i < categoryCount; ++i) {
                                char[] cat = this.levelEntity.entryNames[i].toCharArray();
                                int qual = this.levelEntity.entryValues[i];
                                StringBuffer sb = new StringBuffer();
                                sb.append(i + 1).append(this.getString(65772)).append(" ");
                                if (cat.length > 16) {
                                    StringBuffer trunc = new StringBuffer();
                                    trunc.append(cat, 0, 16).append(this.getString(48));
                                    cat = trunc.toString().toCharArray();
                                }
                                sb.append(cat).append(" ").append(this.getString(65771)).append(" ");
                                if (0 != 0) {
                                    sb.append(formatDecimal(qual, this.digitBuf, false));
                                } else {
                                    sb.append(qual);
                                }
                                this.drawText(49, i + 1, sb.toString().toCharArray(), null, -1, this.fontBlue);
                            }
                        } else {
                            this.drawText(49, 0, this.getString(65839), null, -1, this.fontBlue);
                        }
                        if (this.levelEntity.footerValue != 0) {
                            char[][] bossArgs = new char[][]{new StringBuffer().append("").append(this.levelEntity.footerValue).toString().toCharArray()};
                            this.bossLines = this.wrapText(this.fontBlue, this.getString(65811), this.screenWidth, bossArgs);
                        } else {
                            this.bossLines = this.wrapText(this.fontBlue, this.getString(65812), this.screenWidth, null);
                        }
                        result = this.finishBuild();
                        break;
                    }
                    case 50:
                        if (!this.titleText2.equals("") && !this.titleText2.equals("")) {
                            if (this.titleText2.equals("")) {
                                this.buildMenu(50, 1, this.getString(65791), -2, 4, this.descChars, this.activeLabel, this.centerSoftkey);
                            } else {
                                this.buildMenu(50, 1, this.getString(65796), -2, 4, this.descChars, this.activeLabel, this.centerSoftkey);
                            }
                        } else {
                            this.buildMenu(50, 1, this.getString(65777), -2, 4, this.descChars, this.activeLabel, this.centerSoftkey);
                        }
                        if (!this.titleText2.equals("") && (this.titleText2.equals("") || this.titleText2.equals(""))) {
                            this.drawText(50, 0, this.getString(65805), null, -1, this.centerSoftkey);
                            this.drawText(50, 2, this.getString(65800), null, -1, this.centerSoftkey);
                        } else {
                            this.drawText(50, 0, this.getString(65805), null, -1, this.centerSoftkey);
                            this.drawText(50, 2, this.getString(65800), null, -1, this.centerSoftkey);
                        }
                        if (!this.titleText2.equals("") && !this.titleText2.equals("")) {
                            if (this.titleText2.equals("")) {
                                this.drawText(50, 4, this.getString(65837), null, -1, this.centerSoftkey);
                            }
                        } else {
                            this.drawText(50, 4, this.getString(65766), null, -1, this.centerSoftkey);
                            if (this.titleText2.equals("")) {
                                this.drawText(50, 3, this.getString(65778), null, -1, this.centerSoftkey);
                            }
                        }
                        result = this.finishBuild();
                        break;
                    case 51:
                        if (this.titleText2.equals("") || this.titleText2.equals("") || this.titleText2.equals("")) {
                            this.buildMenu(51, 15, null, -2, -3, this.titleChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(51, 0, this.getString(65767), null, -1, this.fontBlue);
                            return this.finishBuild();
                        }
                        return null;
                    case 52:
                        if (this.titleText2.equals("") || this.titleText2.equals("") || this.titleText2.equals("")) {
                            this.buildMenu(52, 15, null, -3, 50, this.titleChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(52, 0, this.getString(65838), null, -1, this.fontBlue);
                            return this.finishBuild();
                        }
                        return null;
                    case 53:
                        if (this.titleText2.equals("") || this.titleText2.equals("") || this.titleText2.equals("")) {
                            this.buildMenu(53, 15, null, -3, 50, this.titleChars, this.activeLabel, this.centerSoftkey);
                            this.drawText(53, 0, this.getString(65768), null, -1, this.fontBlue);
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
}
