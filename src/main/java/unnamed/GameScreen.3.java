package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {

    volatile int state;

    private Object lock2;

    private static short[] shortTable;

    private static int[] bonusTable2;

    private static int[] carRanks;

    private static short[] carNumbers;

    private static boolean gameOver;

    public static Random random;

    public static Graphics graphics;

    public static GameScreen instance;

    public static int[] scores;

    public static int bestLapTime;

    public static int maxLaps;

    protected boolean finished2;

    protected int[][] board;

    protected int attackCooldown;

    private boolean braking;

    private Menu menu;

    private int angle;

    private boolean dirty;

    private int frameCounter;

    private int trackWidth;

    private boolean needsRedraw;

    private int lastChoice;

    private int nextState;

    private int collisionState;

    private int dialogState;

    private int[] bitmapIds;

    private int borderIndex;

    private int beatCount;

    private short[] bandB;

    private int[] carAccel;

    private int cameraPos;

    private char[] titleChars;

    private char[] activeLabel;

    private char[] descChars;

    private char[] focusLabelA;

    private char[] errorChars;

    private char[] labelAlt;

    private char[] labelNext;

    private char[] labelRetry;

    public char[] nameBuffer;

    public char[] inputBuffer;

    public boolean capsLock;

    public char[] titleText;

    public int[] cellValues;

    public boolean active;

    public Menu activeEntity;

    public boolean raceOver;

    public boolean cheatEnabled;

    public int screenId;

    char[] flavorText;

    long startTime;

    String titleText2;

    boolean finished;

    Menu anchorEntity;

    boolean bonusActive;

    int currentIndex;

    int bestTime;

    int bonusA;

    Menu levelEntity;

    int pendingValue;

    int gameMode;

    int timeSetting;

    int currentLevel;

    /**
     * Records where a pending request lands. frame is the screen that setMenu reopens, and next is
     * the screen that the retry command on screen 37 moves to. Screen 37 is shown in the meantime.
     */
    private void openDialog(int frame, int next) {
        this.frameCounter = frame;
        this.nextState = next;
        setScreen(37);
    }

    /**
     * Same bookkeeping as openDialog. Callers follow it with an anchorEntity request that receives
     * this object.
     */
    private void queueDialog(int frame, int next) {

        {
            this.frameCounter = frame;
            this.nextState = next;
            setScreen(37);
            return;
        }

    }

    /**
     * Reopens the screen saved in frameCounter by openDialog or queueDialog. With no dialog
     * recorded it reopens whatever frameCounter last held, which is 0 on a fresh instance.
     * levelEntity is stored before setScreen, so the reopened screen already has it.
     */
    public final void setMenu(Menu entity) {
        {
            int temp = frameCounter;
            this.levelEntity = entity;
            setScreen(temp);
            return; 
        }

    }

    /**
     * Dispatches by the mode on top of the stack. Mode 4 goes to handleEvent, modes 5 and 11 are
     * handled here, and any other mode drops the command.
     */
    public final void handleCommand(Menu entity, int command, Object target)
    {
        int mode = topStack();
        if (mode != 4) {
            if (mode == 5) {
                switch (command) {
                case 25:
                    // Targets are compared by reference, so only the very array held in the field
                    // matches, not an equal copy.
                    if (target == activeLabel) {
                        instance.popStack();
                        return;
                    }
                    return;
                case 26:
                    if (target == focusLabelA) {
                        clearDisplay();
                        decrementTire();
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
                            decrementTire();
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
                        advanceFrame2();
                        return;
                    }
                    break;
                case 33:
                    if (target == labelNext) {
                        currentLevel = randomRange(0, 18);
                        advanceFrame2();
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
                            showTitle(bonusA, null, "", true);
                            return;
                        }
                        if (finished2) {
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
                                if (bonusActive) {
                                    instance.replaceTop(4);
                                    setScreen(18);
                                    return;
                                }
                                advanceFrame2();
                                return;
                            }
                            // focusLabelA opens a screen 54 dialog that retries to 55.
                            openDialog(54, 55);
                            showTitle(bonusA, null, "", true);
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
            int next = ((int[]) activeEntity.values[3])[activeEntity.getState()[2]];
            if (next == -1) {
                Menu current = activeEntity;
                int screen = screenId;
                int mode = topStack();
                if (mode == 4) {
                    int selection = current.getSelection();
                    outer: switch (screen) {
                    case 0:
                    case 5:
                    case 13:
                        break;
                    case 1:
                        handleEvent(current, screen, focusLabelA);
                        return;
                    case 3:
                        if (canSkipSetup()) {
                            gameMode = 1;
                            bonusActive = false;
                            maxLaps = 1;
                            instance.replaceTop(7);
                            return;
                        }
                        resetMenu();
                        setScreen(4);
                        return;
                    case 4:
                        timeSetting = 0;
                        // Selection 0 resumes with currentIndex and bestTime, 2 starts a bonus run
                        // with a fresh name, and 1 starts a non-bonus run. Any other selection
                        // leaves timeSetting at 0 and stays.
                        if (selection != 0) {
                            if (selection == 2) {
                                resetState();
                                bonusActive = true;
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
                                bonusActive = false;
                                if (cheatEnabled) {
                                    setScreen(17);
                                    return;
                                }
                                setScreen(19);
                                return;
                            }
                            break;
                        }
                        bonusActive = true;
                        currentLevel = currentIndex;
                        timeSetting = bestTime;
                        if (!finished2) {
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
                        if (!isComplete()) {
                            advanceLoading();
                            if (isComplete()) {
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
                            anchorEntity.requestStatus(this);
                            return;
                        }
                        resetMenu();
                        setScreen(3);
                        return;
                    case 17:
                        if (bonusActive) {
                            setScreen(18);
                            return;
                        }
                        timeSetting = 0;
                        setScreen(19);
                        return;
                    case 18:
                        timeSetting = bestTime;
                        setScreen(20);
                        return;
                    case 19:
                        {
                            gameMode = 1;
                            // Math.min(4, 256) is 4, so selection 4 sets one lap and selection 5
                            // sets two laps. Any other selection keeps the previous maxLaps.
                            int first = Math.min(4, 256);
                            int second = first + 1;
                            if (first != current.getSelection()) {
                                if (current.getSelection() == second) {
                                    maxLaps = 2;
                                }
                            } else {
                                maxLaps = 1;
                            }
                            currentLevel = randomRange(0, 18);
                            instance.replaceTop(7);
                            return;
                        }
                    case 20:
                        {
                            // Here first is 6. Selection 6 gives mode 1 with two laps, and
                            // selection 7 gives mode 2 with maxLaps -1. Other selections keep both
                            // values. Without bonusActive the selection is ignored.
                            int first = Math.min(6, 256);
                            int second = first + 1;
                            if (bonusActive) {
                                if (current.getSelection() != first) {
                                    if (current.getSelection() == second) {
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
                                    // titleText2 must be non-null here because equals is called on
                                    // it. For CNG, SPR and NXT no name-only request is sent, and
                                    // the flow moves on to screen 41.
                                    if (!titleText2.equals("CNG") && !titleText2.equals("SPR") && !titleText2.equals("NXT")) {
                                        queueDialog(40, 40);
                                        anchorEntity.requestAccount(new String(nameBuffer), null, this);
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
                                    anchorEntity.requestAccount(new String(nameBuffer), new String(inputBuffer), this);
                                    return;
                                }
                                break outer;
                            case 42:
                            case 43:
                                setScreen(3);
                                return;
                            case 44:
                                if (isComplete()) {
                                    setScreen(3);
                                    return;
                                }
                                advanceLoading();
                                return;
                            case 45:
                                lastChoice = selection;
                                queueDialog(45, 47);
                                // The count runs down from 10: selection 0 requests 10 and
                                // selection 3 requests 7. lastChoice keeps the raw selection.
                                anchorEntity.requestRanking(10 - selection, null, this);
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
                                if (isComplete()) {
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
                                    if (!titleText2.equals("SPR") && !titleText2.equals("CNG") && !titleText2.equals("NXT") || selection != 4) {
                                        if (!titleText2.equals("SPR") && !titleText2.equals("NXT") || selection != 3) {
                                            break outer;
                                        }
                                        // open the lobby page given by the application properties
                                        StringBuffer buffer = new StringBuffer();
                                        // A missing property is appended by StringBuffer as the
                                        // text "null", so the URL still gets built.
                                        buffer.append(((MIDlet) AppContext.midlet).getAppProperty("PCS-Game-Lobby-URI"));
                                        buffer.append(((MIDlet) AppContext.midlet).getAppProperty("PCS-Game-Main"));
                                        String url = buffer.toString();
                                        try {
                                            ((MIDlet) AppContext.midlet).platformRequest(url);
                                            // The game is stopped whatever platformRequest
                                            // returns. If it throws, the screen stays as it is and
                                            // nothing is reported.
                                            stopGame(false);
                                            return;
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                    queueDialog(4, 50);
                                    anchorEntity.requestRefresh(this);
                                    return;
                                }
                                queueDialog(49, 48);
                                anchorEntity.requestList("", 0, 5, this);
                                return;
                            case 55:
                            case 56:
                                if (isComplete()) {
                                    instance.replaceTop(4);
                                    return;
                                }
                                break;
                            default:
                                break outer;
                            }
                            // Reached from cases 49, 55 and 56 while loading is not yet complete.
                            advanceLoading();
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
                            if (hasTitleOnly() && !finished && canSubmitScore()) {
                                // titleText2 is null-checked here before the SPR and NXT test.
                                if (titleText2 != null && (titleText2.equals("SPR") || titleText2.equals("NXT"))) {
                                    openDialog(56, 55);
                                    showTitle(bonusA, null, "", true);
                                    return;
                                }
                                setScreen(54);
                                return;
                            }
                            advanceFrame2();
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
                            if (hasTitleOnly() && !finished && canSubmitScore()) {
                                // titleText2 must be non-null here, as equals is called on it.
                                if (!titleText2.equals("SPR") && !titleText2.equals("NXT")) {
                                    setScreen(54);
                                    return;
                                }
                                openDialog(56, 31);
                                showTitle(bonusA, null, "", true);
                                return;
                            }
                            if (!finished2) {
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
                                    // Once loading is complete, a non-bonus run advances the
                                    // frame, and a bonus run either opens 35 or finishes the
                                    // level, depending on finished2.
                                    if (isComplete()) {
                                        if (!bonusActive) {
                                            advanceFrame2();
                                            return;
                                        }
                                        if (finished2) {
                                            setScreen(35);
                                            return;
                                        }
                                        finishLevel();
                                        return;
                                    }
                                    advanceLoading();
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
                    int selection = current.getSelection();
                    switch (screen) {
                    case 9:
                    case 10:
                    case 11:
                        if (!isComplete()) {
                            advanceLoading();
                            if (isComplete()) {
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
                            returnToMenu();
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
    public final void handleEvent(Menu entity, int command, Object target)
    {
        switch (command) {
        case 0:
        case 10:
	            if (target == activeLabel) {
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
                        anchorEntity.requestStatus(this);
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
                stopGame(false);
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
                bonusActive = true;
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
            if (target == labelAlt) {
                deleteInputChar();
                break;
            }
            if (target == activeLabel) {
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
            if (target == activeLabel) {
                instance.flavorText = new char[0];
                instance.isReady(1);
                setScreen(4);
                return;
            }
            break;

        case 19:
            if (target == activeLabel) {
                setScreen(4);
                break;
            }
            if (target == titleChars) {
                // Picks a level in randomRange(0, 18) without changing the screen.
                currentLevel = randomRange(0, 18);
            }
            break;

        case 20:
            if (target == activeLabel) {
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
                        if (entity.getSelection() == 0) {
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
                        if ((titleText2.equals("CNG")) || (titleText2.equals("SPR")) || (titleText2.equals("NXT"))) {
                            setScreen(41);
                            break;
                        }

                        queueDialog(40, 40);
                        anchorEntity.requestAccount(new String(nameBuffer), null, this);
                    } else if (target == labelAlt) {
                        deleteInputChar();
                    } else if (target == activeLabel) {
                        setScreen(39);
                    }
                    break;

                case 41:
                    if (target == descChars) {
                        queueDialog(41, 41);
                        anchorEntity.requestAccount(new String(nameBuffer), new String(inputBuffer), this);
                    } else if (target == labelAlt) {
                        deleteSecondaryChar();
                    } else if (target == activeLabel) {
                        setScreen(40);
                    }

                    break;

                case 45:
                    if (target == descChars) {
                        // The count runs down from 10, as in updateState: selection 0 requests 10.
                        int remaining = 10 - entity.getSelection();
                        queueDialog(45, 47);
                        anchorEntity.requestRanking(remaining, null, this);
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

}
