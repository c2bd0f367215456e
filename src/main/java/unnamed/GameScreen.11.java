package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    volatile boolean running;
    volatile int state;

    public static final short[] curveData;
    public static final short[] rowTable;
    protected static short[] sharedShorts;
    protected static int boostFuel;

    private static short[] shortTable;
    private static boolean paused;
    private static int[] bonusTable2;
    private static int[] carRanks;
    private static int currentMode;

    public static Random random;
    public static Graphics sharedGraphics;
    public static int[] scores;
    public static int[] gridOrder;
    public static int bestLapTime;
    public static int cameraZoom = 20480;
    static boolean globalFlag;

    protected int[] extraValues;
    protected boolean dirtyScreen;
    protected int[][] positionArray;
    protected short[] carOrder;
    protected boolean finished2;
    protected int[][] board;
    protected int attackCooldown;
    protected int boostTime;

    private Thread gameThread;
    private short[] auxShorts;
    private BitmapFont backgroundSprite2;
    private short[] lookupShorts;
    private int[] depths;
    private StringBuffer textBuffer;
    private Vector items;
    private boolean optionFlag;
    private int removedCount;
    private int counter;
    private int collisionState;
    private int animPhase;
    private int elapsedTicks;
    private int auxValue;
    private int bgScroll;
    private int[] bgParams;
    private int activeKey;
    private int finishPosition;
    private int dropped;
    private int bulletCount;
    private int comboTimer;
    private int[] carModes;
    private int[] carBoostTimers;
    private int cameraPos;
    private int actorFrame;
    private int bestLapIndex;
    private int boostActive;
    private int cooldown;
    private int defaultMenu;
    private int itemLimit;
    private int lastSelection;
    private int[] colorPalette;
    private int[] choiceIds;
    private boolean checkpointReached;
    private int scrollLimit;
    private int checkpointTile;

    public char[] titleText;
    public char[] rightLabel;
    public int[] stateValues;
    public Player[] players;
    public Object lock;
    public boolean active;
    public int offsetX;
    public int offsetY;
    public int[] carRatings;
    public int[] checkpointTimes;
    public short[] animFrames2;
    public int animIndex;
    public boolean debugEnabled;
    public short[] frameIds;
    public int lastLapTime;

    long timeValue;
    int[] angles;
    int boardIndex;
    int currentScene;
    boolean bonusActive;
    int cursorPos;
    BitmapFont bossTarget;
    BitmapFont bossWeapon;
    BitmapFont bgSprites;
    Image cachedImage;
    Object bossLock;
    byte[] bossData;
    int actionCount;
    int gameMode;
    int[] bonusTimers;

    /**
     * frameIds holds triples whose first two values are an x,y point. Each point is joined to the
     * next, so the length should be a multiple of 3, and fewer than two triples draw nothing.
     */
    public final void drawOutline(Graphics graphics, int baseX, int baseY, int color) {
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
     * choiceIds holds 5-int records: x, y, depth, a random size within span, and a palette index.
     * animPhase is the record count.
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
        int firstRating = carRatings[0];
        removedCount = 0;

        while (idx < animPhase) {
            int base = idx * 5;
            choiceIds[base + 2] -= delta;

            // Records whose depth falls below 512 are dropped only while they form a leading run.
            // One still-visible record stops the count, so expired records behind it stay until
            // they reach the front.
            if (choiceIds[base + 2] < 512) {
                if (anyVisible == 0) {
                    removedCount = idx + 1;
                }
            } else {
                anyVisible = 1;
            }
            idx++;
        }

        animPhase -= removedCount;
        if (animPhase > 0) {
            // Shifts the survivors down to index 0 so new records append at animPhase * 5.
            System.arraycopy(choiceIds, removedCount * 5,
                            choiceIds, 0, animPhase * 5);
        }

        int size = backgroundSprite2.getSize()[2];
        int offX = -unprojectY(0, cameraZoom) + getFirstTrackRow()[0];
        int offY = -unprojectX(0, cameraZoom);

        // Spawns at most two records per call, and stops as soon as the array has no room for
        // another 5-int record.
        if (carRatings[0] > 204800 || boostTime > 0) {
            for (int k = 0; k < 2; k++) {
                int slot = animPhase * 5;
                if (slot >= choiceIds.length) {
                    return;
                }

                if (board[size].length > 0) {
                    // board[size] holds x,y pairs, so a pair index is picked and doubled.
                    int mid = randomRange(0, board[size].length / 2);
                    int px = board[size][mid << 1];
                    int py = board[size][(mid << 1) + 1];

                    choiceIds[slot] = unprojectY(px, cameraZoom) + offX;
                    choiceIds[slot + 1] = unprojectX(py, cameraZoom) + offY;
                    choiceIds[slot + 2] = cameraZoom;
                    choiceIds[slot + 4] = randomRange(0, colorPalette.length);

                    int span = interpolateLong(8192, 16384, target, firstRating, 273066);
                    // The size range is the upper quarter of span, for example 12288 to 16384 when
                    // span is 16384.
                    int half = span * 3 / 4;
                    choiceIds[slot + 3] = randomRange(half, span);
                    animPhase++;
                }
            }
        }
    }

    public final void updateMovement() {
        // animFrames2 holds 8-short records: 0 position, 1 step, 2 max, 4 limit, 5 previous
        // position, and 6 and 7 as 0/1 flags. Flag 6 swaps the key masks used for the increase and
        // decrease branches.
        if (animIndex != -1) {
            int base = animIndex << 3;
            int flagA;
            if (animFrames2[base + 6] == 1) {
                flagA = 1;
            } else {
                flagA = 0;
            }

            short pos = animFrames2[base];
            short max = animFrames2[base + 2];
            short prev = animFrames2[base + 5];
            short limit = animFrames2[base + 4];
            short step = animFrames2[base + 1];
            int flagB;
            if (animFrames2[base + 7] == 1) {
                flagB = 1;
            } else {
                flagB = 0;
            }

            int key1;
            if (flagA == 0) {
                key1 = 65792;
            } else {
                key1 = 262208;
            }

            if (!hasActiveKey(key1)) {
                int key2;
                if (flagA != 0) {
                    key2 = 131088;
                } else {
                    key2 = 32772;
                }
                if (!hasActiveKey(key2)) {
                    if (flagB != 0) {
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

            animFrames2[base + 5] = prev;
            animFrames2[base] = pos;
        }
    }

    /**
     * Requires animIndex != -1, since it is not checked here. This step caps at limit - step: pos
     * 10, step 4, limit 20 gives 14, while pos 16 stays.
     */
    public final void advanceMovement() {
        int base = animIndex << 3;
        short pos = animFrames2[base];
        short limit = animFrames2[base + 4];
        short step = animFrames2[base + 1];
        short next;
        if (pos < limit - step) {
            next = (short) Math.min(pos + step, limit - step);
        } else {
            next = pos;
        }

        animFrames2[base + 5] = pos;
        animFrames2[base] = next;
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
                    activeKey = index;
                    if (debugEnabled) {
                        activeKey = index;
                        finishPosition = 5000;
                        addFlag(2);
                        addFlag(8);
                        elapsedTicks = actionCount - lastLapTime;
                        bgParams[activeKey] = actionCount - lastLapTime;
                    } else if (gameMode == 1 && carOrder[0] == 0) {
                        bgParams[activeKey] = 0;
                        checkpointTimes[activeKey] = actionCount -lastLapTime;
                    } else {
                        finishPosition = 5000;
                        addFlag(2);
                        addFlag(8);
                        if (gameMode != 2) {
                            if (gameMode == 1) {
                                // bgParams[activeKey] holds the press time. Zero means no press
                                // was recorded, so the result is marked -1.
                                if (bgParams[activeKey] != 0) {
                                    elapsedTicks = actionCount - bgParams[activeKey];
                                    bgParams[activeKey] = 0;
                                    int time = actionCount;
                                    int offset;
                                    if (activeKey == 0) {
                                        offset = 0;
                                    } else {
                                        offset = lastLapTime;
                                    }
                                    dropped = time - offset - elapsedTicks;
                                } else {
                                    finishPosition = -1;
                                    bgParams[activeKey] = 0;
                                }
                                checkpointTimes[activeKey] = (actionCount - lastLapTime);
                            }
                        } else {
                            elapsedTicks = actionCount - bgParams[activeKey];
                            dropped = bgParams[activeKey];
                            bulletCount = bonusTimers[0];
                        }
                    }
                } else if (gameMode == 1) {
                    bgParams[index] = actionCount;
                    bulletCount = gridOrder[pressed];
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

    protected final void enterPhase(int phase) {
        // Set first, so the phase 2 path ends with 3 or 4 stored after its recursive call.
        carModes[0] = phase;
        switch (phase) {
        case 0:
            int[] ranks = carRanks;
            // carRanks stores x,y pairs per car, indexed by the car number times two.
            positionArray[0][0] = ranks[carOrder[0] << 1];
            positionArray[0][1] = ranks[(carOrder[0] << 1) + 1];

            resetState2();
            cursorPos = 0;
            attackCooldown = 0;
            collisionState = 4;

            backgroundSprite2.play(0, 1, 0, true);
            boardIndex = -1;
            bgScroll = -1;
            comboTimer = -1;
            lastSelection = -1;
            boostFuel = 100;
            scrollLimit = 0;
            bestLapIndex = 0;
            dirtyScreen = false;
            boostTime = 0;
            boostActive = 0;
            checkpointTile = 27;
            itemLimit = 29;
            break;

        case 2:
            cursorPos = 1;
            backgroundSprite2.play(1, 0, 0, true);

            if (!hasSectorTime()) {
                setSpeed(0);
                enterPhase(3);
                return;
            }
            enterPhase(4);
            return;

        case 1:
            angles[0] = 0;
            actorFrame = computeDelay(0);
            backgroundSprite2.play(0, 1, 0, true);
            break;

        case 6:
            setSteer(0);
            angles[0] = 0;
            actorFrame = computeDelay(0);
            if (cursorPos == 2) {
                backgroundSprite2.play(23, 0, 0, true);
                backgroundSprite2.reset();
            } else {
                backgroundSprite2.play(2, 0, 0, true);
            }
            addBonus(1);
            break;

        case 5:
            if (positionArray[0][0] > 0) {
                // Alternates between 29 and 30: 29 gives (0+1)%2 = 1, so 30, and 30 gives 29.
                // checkpointTile alternates 27 and 28 the same way, and phase 0 resets both.
                itemLimit = (itemLimit - 29 + 1) % 2;
                itemLimit += 29;
                backgroundSprite2.play(itemLimit, 0, 0, true);
            } else {
                checkpointTile = (checkpointTile - 27 + 1) % 2;
                checkpointTile += 27;
                backgroundSprite2.play(checkpointTile, 0, 0, true);
            }
            attackCooldown = 0;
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
            cachedImage = null;
            checkpointReached = false;
        case 6: // fall through
        case 11:
            if (to == 6) {
                if (from == 7) {
                    if (bonusActive && gameMode == 1) {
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
                    decrementTire();
                    if (from == 4) {
                        clearDisplay();
                        bossTarget = null;
                        bossWeapon = null;
                        bgSprites = null;
                    }
                    BitmapFont.init();
                    BitmapFont.release();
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
                if (bonusActive) {
                    if (from == 4 && finished2) {
                        setScreen(35);
                    } else {
                        setScreen(31);
                    }
                } else {
                    setScreen(flagPausedCode());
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

        // bossData is changed only under bossLock; readers should hold the same lock.
        synchronized (bossLock) {
            if (slot != -1) {
                // Flag 1 replaces the slot value, while any other flag is ORed into it.
                if (flag == 1) {
                    bossData[slot] = (byte) flag;
                } else {
                    byte[] bits = bossData;
                    bits[slot] = (byte) (bits[slot] | flag);
                }
            }
        }
    }

    public final void startPlayer(int index, int offset) {
        boolean start;
        // offsetX is the index of the sound last started and offsetY its priority. A playing sound
        // (400 is Player.STARTED) blocks any request whose priority is not higher.
        synchronized (lock) {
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
                if (offsetX != -1) {
                    Player player = getSound(offsetX);
                    if (player.getState() == 400 && offset <= offsetY) {
                        start = false;
                    } else if (offsetX != index) {
                        try {
                            player.deallocate();
                        } catch (Exception ex) {
                        }
                    }
                }
                if (start) {
                    try {
                        // offsetX and offsetY change only after start succeeds; failures are
                        // swallowed.
                        getSound(index).start();
                        offsetX = index;
                        offsetY = offset;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    public final void stopPlayer(int index) {
        synchronized (lock) {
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
        synchronized (lock) {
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
        // The lookup table is built once and cached in scores; later calls reuse it.
        if (scores == null) {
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
            scores = table;
        }
        int crc = 0xFFFFFFFF;
        for (; from < to; from++) {
            // data[from] is a signed byte, but the & 0xFF keeps only the low 8 bits, so sign
            // extension does not affect the index.
            crc = scores[(crc ^ data[from]) & 0xFF] ^ (crc >>> 8);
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
        int stepX = BitmapFont.scale(4096, scaleX);
        int stepY = BitmapFont.scale(4096, scaleY);
        int pos2 = 7;
        // Output filter bytes are never written and stay 0, which means "no filter" for every row.
        pos2++; // skip filter byte
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                int idx;
                // The source row is width + 1 bytes long; the trailing + 1 steps over that row's
                // filter byte.
                idx = (y * stepY >> 12) * (width + 1) + (x * stepX >> 12) + 1;
                filtered[pos2++] = data[dataStart + idx];
            }
            pos2++; // next filter byte
        }
        pos2 = 7;
        int len = 7 + newHeight * rowLen;
        int a = 1, b = 0;
        // Adler-32 over the uncompressed payload only, from byte 7 up to the checksum, modulo
        // 65521.
        while (pos2 < len) {
            a = (a + (filtered[pos2] & 0xFF)) % 65521;
            b = (b + a) % 65521;
            pos2++;
        }
        // Start of the IDAT data; everything before it is kept unchanged.
        pos2 = idat + 4 + 4;
        writeInt((b << 16) + a, filtered, filtered.length - 4);
        int oldLen = readInt(data, idat);
        byte[] result;
        if (oldLen != filtered.length) {
            result = new byte[data.length + filtered.length - oldLen];
            System.arraycopy(data, 0, result, 0, pos2);
            // Copies from the old CRC onward, so the following chunks move to sit after the new
            // data. The copied old CRC is overwritten below.
            System.arraycopy(data, pos2 + oldLen, result, pos2 + filtered.length, result.length - pos2 - filtered.length);
            writeInt(filtered.length, result, idat);
        } else {
            result = data;
        }
        System.arraycopy(filtered, 0, result, pos2, filtered.length);
        // Must run after the data copy, since the CRC covers the IDAT type and the new data.
        writeInt(crc32(result, idat + 4, pos2 + filtered.length), result, pos2 + filtered.length);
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
}
