package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    public static final short[] curveData;
    protected static boolean boostReady;
    private static short[] sharedShorts;
    private static int[] sharedInts;
    private static boolean sharedFlag;
    private static int[] sharedValues;
    private static int currentMode;
    private static int menuIndex;
    private static int frameDelay;
    public static Random random;
    public static short[] shortData;
    public static Graphics graphics;
    public static int cameraX2;
    public static int[] colorTable;
    public static FixedMath[] effectSprites;
    public static int cameraZoom = 20480;
    static int frameTick;
    static int trackLength;
    static int cameraBase;
    protected char[][][] textLines;
    protected int[][] carPositions;
    protected short[] carOrder;
    protected int forwardSpeed;
    protected int ammoCount;
    private short[] cellTypes;
    private FixedMath[] trackSprites;
    private char[][] hintLines;
    private int[] carSpeeds;
    private boolean drifting;
    private int rowCount;
    private int columnCount;
    private boolean dirty;
    private int[] cycleWeights;
    private int auxCounter;
    private boolean dirty2;
    private int[] curvatures;
    private long timeStamp;
    private int accumulator;
    private int collisionState;
    private int tickCount;
    private int audioPos;
    private int audioLen;
    private int cursorY;
    private int lineCount;
    private int nextCheckpoint;
    private boolean steering;
    private int armor;
    private int baseOffset;
    private int ammoReserve;
    private int checkpointRange;
    private int markerIndex;
    private int[] drawList;
    private int drawBase;
    private int bonusBase;
    private int borderIndex;
    private short[] barLevels;
    private int[] brightness;
    private byte[] bandIndex;
    private short[] bandA;
    private short[] bandB;
    private int[] carModes;
    private short[] bandC;
    private int drawCount2;
    private byte[] carPenaltyFlags;
    private int[] menuIds;
    private byte[] carStatus;
    private int[] auxA;
    private byte[] auxBytes;
    private int[] auxB;
    private short[] auxC;
    private short[] auxD;
    private short[] auxE;
    private short[] auxF;
    private short[][] recordTable;
    private int fadeLevel2;
    private int drawCount3;
    private int doorState;
    private int barHeight;
    private int lightLevel;
    private int lightTimer;
    private int eventBase;
    public int offsetY;
    public int maxRow;
    public int[] carRatings;
    public int cameraLane;
    char[] labelChars;
    int laneCount;
    int boardIndex;
    int cursorPos;
    int cycleIndex;
    int cameraTarget;
    int baseOffset2;
    int nextShift;
    int gameMode;
    byte[] cameraBytes;
    int cameraSmoothing;
    int cameraOffset2;

    protected final void stepSimulation(int ticks) {
        setKeyFlag(forwardSpeed, -1);
        if (gameMode == 1) {
            int nextLane = findNeighbor(0, false);
            if (nextLane != -1 && nextLane != carOrder[0]) {
                setKeyFlag(0, nextLane);
            }
        }
        this.baseOffset2 += forwardSpeed;
        int frameLimit = lookupFrameSlot();
        // While inside a curved piece, the angle grows in proportion to the distance covered and
        // is capped at the piece's end value. The sign is opposite to the curve's sign.
        if (curvatures[currentByte()] != 0) {
            int curve = curvatures[currentByte()];
            int abs = Math.abs(curve);
            int baseAngle = FixedMath.multiply(abs, 25735);
            if (this.baseOffset2 < frameLimit) {
                int frac = FixedMath.mulDiv(this.baseOffset2, 25735, baseAngle);
                if (curve > 0) {
                    frac = -frac;
                }
                this.cameraOffset2 = audioLen + frac;
            } else {
                int frac = FixedMath.mulDiv(frameLimit, 25735, baseAngle);
                if (curve > 0) {
                    frac = -frac;
                }
                this.cameraOffset2 = audioLen + frac;
            }
        }
        // This consumes every whole piece passed this tick and wraps cycleIndex at the end of
        // cameraBytes. lookupFrameSlot must return a positive length, or this loop never ends.
        while (this.baseOffset2 >= frameLimit) {
            this.baseOffset2 -= frameLimit;
            if (curvatures[currentByte()] != 0) {
                // Once a curved piece is finished, the angle reached at its end becomes the base
                // for the next piece.
                audioLen = this.cameraOffset2;
            }
            // This loop body always runs exactly once.
            for (int k = 0; k < 1; k++) {
                this.cycleIndex++;
                if (this.cycleIndex == cameraBytes.length) {
                    this.cycleIndex = 0;
                }
            }
            frameLimit = lookupFrameSlot();
        }
        accumulator += 62;
        int cameraX = cameraX2;
        if (cameraX > nextCheckpoint && cursorPos == 1) {
            cameraSmoothing = 0;
            int space = checkpointRange - bonusBase;
            // The next checkpoint is placed bonusBase ahead. A random extra is added only when
            // checkpointRange exceeds bonusBase.
            int nSpace = cameraX + bonusBase;
            int val = 0;
            if (space > 0) {
                val = randomRange(0, space);
            }
            nextCheckpoint = nSpace + val;
        }
        int speed = carRatings[0];
        // zoom in or out and then settle back to the normal zoom
        switch (currentMode) {
            case 0:
                // menuIndex still holds last tick's speed here, so these tests compare against the
                // previous speed.
                if (speed >= fadeLevel2 && boostReady) {
                    if (boostReady) {
                        currentMode = 1;
                    }
                    if (speed > menuIndex && frameDelay != 2) {
                        currentMode = 1;
                    }
                    if (speed < menuIndex && frameDelay != 4) {
                        currentMode = 3;
                    }
                }
                break;
            case 1:
                // Each tick zooms by 2% until the cap. For example, 20480 becomes 20889, and the
                // 22937 cap (about 12% above 20480) is reached after 6 ticks.
                cameraZoom = (102 * cameraZoom) / 100;
                if (cameraZoom > 22937) {
                    cameraZoom = 22937;
                    setMode2(2);
                }
                break;
            case 2:
                // Integer division makes each step truncate downward, so 20480 is reached within a
                // bounded number of steps and then clamped.
                cameraZoom = (100 * cameraZoom) / 101;
                if (cameraZoom < 20480) {
                    cameraZoom = 20480;
                    setMode2(0);
                }
                break;
            case 3:
                // Mirror of case 1, shrinking to about 12% below 20480 before returning.
                cameraZoom = (100 * cameraZoom) / 102;
                if (cameraZoom < 18023) {
                    cameraZoom = 18023;
                    setMode2(4);
                }
                break;
            case 4:
                cameraZoom = (102 * cameraZoom) / 100;
                if (cameraZoom > 20480) {
                    cameraZoom = 20480;
                    setMode2(0);
                }
                break;
        }
        menuIndex = speed;
        cameraX2 += forwardSpeed;
        frameTick = getFirstTrackRow()[0];
        // Values within ±1024 (0.25) snap to zero. Larger values are scaled by -1.0 and flip sign
        // every tick.
        if (-1024 < lightTimer && lightTimer < 1024) {
            lightTimer = 0;
        } else {
            lightTimer = FixedMath.multiply(lightTimer, -4096);
        }
        if (-1024 < cameraTarget && cameraTarget < 1024) {
            cameraTarget = 0;
        } else {
            // Scaling by -2867 (about -0.7) makes cameraTarget alternate in sign while shrinking.
            cameraTarget = FixedMath.multiply(cameraTarget, -2867);
        }
        if (drifting) {
            // A non-negative value below 4096 is cleared. Otherwise it decays by 3686 (0.9) per
            // tick, for example 8192 becomes about 7372.
            if ((baseOffset >> 12) != 0) {
                baseOffset = FixedMath.multiply(baseOffset, 3686);
            } else {
                baseOffset = 0;
            }
        }
        if (steering) {
            // While steering, rowCount grows by 25% per tick (5120) as long as it has not yet
            // passed lightLevel on its own side. It can overshoot by one step.
            if ((rowCount <= lightLevel && rowCount > 0) || (rowCount >= lightLevel && rowCount < 0)) {
                rowCount = FixedMath.multiply(rowCount, 5120);
            }
        } else if ((rowCount >> 12) != 0) {
            rowCount = FixedMath.multiply(rowCount, 3686);
        } else {
            rowCount = 0;
        }
        if ((columnCount >> 12) != 0) {
            columnCount = FixedMath.multiply(columnCount, 3686);
        } else {
            columnCount = 0;
        }
        int nextIndex = this.cycleIndex + 1;
        // There is no wrap here, so at the last index nextShift keeps its previous value.
        if (nextIndex < cameraBytes.length) {
            nextShift = classifyShift(cameraBytes[nextIndex]);
        }

        // project the visible track rows segment by segment
        eventBase = -1;
        boolean clipped = false;
        int trackMinZ = 16384;
        boolean wrapped = false;
        FixedMath.cachedIndex = -1;
        armor = -1;
        ammoReserve = -1;
        borderIndex = 0;
        lineCount = 0;
        int[] rotated = FixedMath.vector(4096, 0, 0);
        int[] anchor = FixedMath.vector(0, 4096, 0);
        int[] normal = FixedMath.vector(0, 0, 4096);
        int[] bisector = FixedMath.newVector();
        bisector[0] = 0;
        bisector[1] = 0;
        bisector[2] = 16384;
        int curIndex = this.cycleIndex;
        int remaining = trackLength;
        int baseMetric = this.baseOffset2;
        byte segType = cameraBytes[curIndex];
        byte startType = cameraBytes[curIndex];
        int gap = cycleWeights[startType] - this.baseOffset2;
        int lastRemaining = remaining;
        int seg = 0;
        int travelled = 0;
        boolean stop = false;
        int turnTotal = 0;
        // Projection ends after 5 segments, at depth 286720, when all rows are filled, on a stop,
        // or (see below) once the accumulated turn reaches ±9650.
        while (!stop && trackMinZ < 286720 && seg < 5 && remaining > 0) {
            int curveRadius = Math.abs(carSpeeds[segType]);
            int visibility = FixedMath.multiply(25735, curveRadius);
            int curveEffect = FixedMath.multiply(curveRadius, curveRadius);
            int curvatureEffect = Math.abs(curvatures[segType]);
            int safeWindow = FixedMath.multiply(25735, curvatureEffect);
            int[] segEnd = FixedMath.vector(0, 0, 0);
            int[] segLimit = FixedMath.vector(0, 0, 0);
            clipSegment(segType, bisector, rotated, anchor, normal, segEnd, gap, visibility, curveEffect, safeWindow,
                    (long) curvatureEffect * curvatureEffect >> 12, segLimit);
            eventBase = -1;
            FixedMath.cachedIndex = -1;
            boolean first = true;
            armor = -1;
            ammoReserve = -1;
            // remaining counts down and carries across segments, so rows are filled from row 0
            // upward and each row is normally written once. The only exception is the single
            // rewind below.
            for (; !stop && remaining > 0; remaining--) {
                int row = trackLength - remaining;
                if (curvatures[segType] != 0) {
                    int[] center = FixedMath.newVector();
                    int curvScale = curvatures[segType];
                    int[] offset = FixedMath.scale(anchor, curvScale, FixedMath.newVector());
                    int[] relCenter = FixedMath.subtract(bisector, offset, center);
                    int[] nearPoint = FixedMath.vector(0, cameraBase, 0);
                    // The ray for this screen row runs from -16384 to +16384 around cameraBase as
                    // remaining goes from trackLength down to 0. For example, with trackLength 200
                    // and remaining 100, (100 << 15) / 200 = 16384, so the ray passes through
                    // cameraBase itself.
                    int[] farPoint = FixedMath.vector(0, cameraBase + 16384 - (remaining << 15) / trackLength, 16384);
                    int[] nearRel = FixedMath.add(nearPoint, relCenter, nearPoint);
                    int[] farRel = FixedMath.add(farPoint, relCenter, farPoint);
                    int dz = farRel[2] - nearRel[2];
                    int dy = farRel[1] - nearRel[1];
                    int lenSq = FixedMath.multiply(dz, dz) + (dy * dy >> 12);
                    int cross = FixedMath.multiply(nearRel[2], farRel[1]) - FixedMath.multiply(farRel[2], nearRel[1]);
                    // discriminant of the line / circle intersection
                    long disc = (((long) curvScale * curvScale >> 12) * lenSq >> 12) - ((long) cross * cross >> 12);
                    int hit;
                    if (disc >= 0L) {
                        if (disc != 0L) {
                            int dirY = 4096;
                            if (dy < 0) {
                                dirY = -4096;
                            }
                            int part1 = FixedMath.multiply(cross, dy);
                            int part2 = FixedMath.multiply(dirY, dz);
                            int root = FixedMath.sqrt(disc, eventBase);
                            eventBase = root;
                            if (part2 <= 0) {
                                if (curvScale > 0) {
                                    hit = relCenter[2] + FixedMath.divide(part1 - FixedMath.multiply(part2, root), lenSq);
                                } else {
                                    hit = relCenter[2] + FixedMath.divide(part1 + FixedMath.multiply(part2, root), lenSq);
                                }
                            } else if (curvScale <= 0) {
                                hit = relCenter[2] + FixedMath.divide(part1 - FixedMath.multiply(part2, root), lenSq);
                            } else {
                                hit = relCenter[2] + FixedMath.divide(part1 + FixedMath.multiply(part2, root), lenSq);
                            }
                        } else {
                            hit = FixedMath.mulDiv(cross, dy, lenSq) + relCenter[2];
                        }
                    } else {
                        hit = -1;
                    }
                    FixedMath.release(relCenter);
                    FixedMath.release(offset);
                    FixedMath.release(nearRel);
                    FixedMath.release(farRel);
                    int threshold = Math.abs(curvScale) / 2048;
                    // The depth only moves nearer when it drops by at least |curvScale| / 2048
                    // (for example 40960 gives 20). Smaller backward steps keep the previous
                    // depth, so rows never jitter closer.
                    if (hit >= trackMinZ || trackMinZ - hit >= threshold) {
                        trackMinZ = hit;
                    }
                } else if (bisector[1] != segLimit[1]) {
                    // cameraBase cancels here, so rise is just 16384 - (remaining << 15) /
                    // trackLength, the same ray slope as in the curved case.
                    long rise = cameraBase + 16384 - (remaining << 15) / trackLength - cameraBase;
                    int originScaled = FixedMath.multiply(-16384, cameraBase);
                    int dy = segLimit[1] - bisector[1];
                    int dz = bisector[2] - segLimit[2];
                    long denom = (rise * dz >> 12) - ((long) dy * -16384 >> 12);
                    int num = FixedMath.multiply(dy, bisector[2]) + FixedMath.multiply(dz, bisector[1]);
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
                if (bisector[2] < 16384) {
                    break;
                }
                // The first row of each segment is never allowed nearer than the segment's own
                // start.
                if (first && trackMinZ < bisector[2]) {
                    trackMinZ = bisector[2];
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
                if (trackMinZ >= 286720 || trackMinZ < bisector[2] || trackMinZ >= segLimit[2]) {
                    break;
                }
                int advance;
                if (carSpeeds[segType] != 0) {
                    int radius = Math.abs(carSpeeds[segType]);
                    int t = FixedMath.divide(trackMinZ - (bisector[2] + FixedMath.multiply(rotated[2], carSpeeds[segType])), radius);
                    // For t below 60 the depth difference is used directly as the distance along
                    // the piece. For t above 4096 (1.0) the row cannot be reached on this curve
                    // and gets the -21555 marker, which stops the whole projection.
                    if (t >= 60) {
                        if (t <= 4096) {
                            advance = (FixedMath.angleOf(t, true) - this.tickCount) * radius >> 12;
                        } else {
                            advance = -21555;
                        }
                    } else {
                        advance = trackMinZ - bisector[2];
                    }
                } else {
                    int numZ = trackMinZ - bisector[2];
                    int denZ = segEnd[2] - bisector[2];
                    advance = 0;
                    if (denZ != 0) {
                        advance = FixedMath.mulDiv(numZ, gap, denZ);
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
                if (carSpeeds[segType] != 0) {
                    int along = adjustAmplitude(segType, advance, visibility, safeWindow, true);
                    int side = findNeighbor2(segType, along, curveEffect);
                    // findNeighbor2 returns -1412584499 when there is no lateral position. The
                    // row's screen x then gets the -21555 marker.
                    if (side != -1412584499) {
                        int[] point = FixedMath.newVector();
                        FixedMath.scale(normal, along, point);
                        int[] lateral = FixedMath.newVector();
                        FixedMath.scale(rotated, side, lateral);
                        FixedMath.subtract(point, lateral, point);
                        FixedMath.subtract(point, bisector, point);
                        screenX = projectX(point[0], point[2]);
                        FixedMath.release(point);
                        FixedMath.release(lateral);
                    } else {
                        screenX = -21555;
                    }
                } else {
                    int[] point = FixedMath.newVector();
                    FixedMath.scale(normal, advance, point);
                    FixedMath.subtract(point, bisector, point);
                    screenX = projectX(point[0], trackMinZ);
                    FixedMath.release(point);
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
            turnTotal += advanceSegment(segType, rotated, anchor, normal, gap);
            curIndex++;
            FixedMath.copy(segEnd, bisector);
            travelled += cycleWeights[segType];
            if (curIndex == cameraBytes.length) {
                curIndex = 0;
            }
            segType = cameraBytes[curIndex];
            gap = cycleWeights[segType];
            FixedMath.release(segLimit);
            seg++;
            FixedMath.release(segEnd);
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
        this.drawCount2 = trackLength - remaining;
        int minWork = Math.min(audioPos + barHeight, getLeft() + trackLength - this.drawCount2);
        // Rows that were never projected copy the depth of the last projected row. This needs
        // drawCount2 of at least 1 whenever the loop runs.
        for (int row = this.drawCount2; row <= maxRow - minWork && row < brightness.length; row++) {
            brightness[row] = brightness[this.drawCount2 - 1];
        }
        FixedMath.release(bisector);
        FixedMath.release(rotated);
        FixedMath.release(anchor);
        FixedMath.release(normal);
        eventBase = -1;
        FixedMath.cachedIndex = -1;
        armor = -1;
        ammoReserve = -1;

        // clear the back references of the previous frame's draw records
        for (int i = (drawCount3 - 1) * 10; i >= 0; i -= 10) {
            int ref = drawList[i + 9];
            if (ref > 0) {
                this.auxD[ref - 1] = -1;
            }
        }
        drawCount3 = 0;
        drawBase = 0;
        int covered = 0;
        for (int i = 0; i < this.cycleIndex; i++) {
            covered += cycleWeights[i];
        }
        int cycleTotal = 0;
        for (int i = 0; i < cameraBytes.length; i++) {
            cycleTotal += cycleWeights[i];
        }
        int turnSum = 0;
        int segmentCount = 0;
        int[] circleDist = FixedMath.vector(4096, 0, 0);
        int[] circleDir = FixedMath.vector(0, 4096, 0);
        int[] circleAside = FixedMath.vector(0, 0, 4096);
        int[] baseTrackVector = FixedMath.newVector();
        baseTrackVector[0] = 0;
        baseTrackVector[1] = 0;
        baseTrackVector[2] = 16384;
        int[] farPlane = FixedMath.vector(0, 0, 0);
        int[] nextOrigin = FixedMath.vector(0, 0, 0);
        int[] p1 = FixedMath.vector(0, 0, 0);
        int[] p2 = FixedMath.vector(0, 0, 0);
        int offset = this.baseOffset2;
        int baseTrackZ = -this.baseOffset2;
        // This second walk covers the same 5 segments to place lanes, the board marker and track
        // objects. The number of draw records is capped at 45.
        while (segmentCount < 5) {
            int cIdx = (this.cycleIndex + segmentCount) % cameraBytes.length;
            byte piece = cameraBytes[cIdx];
            byte pieceCopy = cameraBytes[cIdx];
            int minZ2 = cycleWeights[pieceCopy] - offset;
            int curveRadius = Math.abs(carSpeeds[piece]);
            int curvedN = FixedMath.multiply(25735, curveRadius);
            int curvedM = FixedMath.multiply(curveRadius, curveRadius);
            int curveEffect = Math.abs(curvatures[piece]);
            clipSegment(piece, baseTrackVector, circleDist, circleDir, circleAside, nextOrigin, minZ2, curvedN, curvedM,
                    FixedMath.multiply(25735, curveEffect), (long) curveEffect * curveEffect >> 12, farPlane);
            eventBase = -1;
            FixedMath.cachedIndex = -1;
            armor = -1;
            ammoReserve = -1;
            // Segments past the ±9650 turn limit still advance the frame but add no records.
            if (turnSum < 9650 && turnSum > -9650) {
                if (segmentCount == 0) {
                    // The horizon record is added once, on the first segment only.
                    int horizon = cameraZoom - 16384;
                    addRecord(-1, trackLength >> 1, projectCenter(ammoCount, cameraZoom), horizon, horizon, 1, 0, false, -21555, 0, 0);
                }
                int gapSize = cycleWeights[piece];
                for (int lane = 1; lane < laneCount; lane++) {
                    int gapStart = covered % cycleTotal;
                    int rowY = (getTrackRow(lane)[1] - 16384) % cycleTotal;
                    // A lane is drawn in this piece only when its track position, taken modulo the
                    // full cycle length, falls inside the piece's span.
                    if (rowY >= gapStart && rowY < gapStart + gapSize) {
                        int part = rowY - gapStart;
                        int relZ = baseTrackZ + part;
                        int trackZ = getTrackRow(lane)[0];
                        if (relZ >= 0 && relZ <= 286720) {
                            if (drawCount3 >= 45) {
                                break;
                            }
                            projectPoint(p1, null, piece, part, trackZ, baseTrackVector, circleDist, circleDir, circleAside);
                            addRecord(-lane - 1, p1[0], p1[1], p1[2], p1[2], 3 + lane, trackZ, false, -21555, 0, 0);
                        }
                    }
                }
                int boardX;
                // -32769 means no board marker. Any real x is at least -32768.
                if (laneCount > 1 && boardIndex >= 0) {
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
                            baseTrackVector, circleDist, circleDir, circleAside);
                    addRecord(-20, p1[0], projectCenter(ammoCount, cameraZoom), p1[2], p1[2], 2, 0, false, -21555, 0, 0);
                }
                int targetIdx = auxE[piece];
                short limit = auxF[piece];
                // auxE..auxF give the object range for a piece. A negative start means the piece
                // has none.
                for (; targetIdx <= limit && targetIdx >= 0; targetIdx++) {
                    byte kind = auxBytes[targetIdx];
                    int lateral = auxB[targetIdx];
                    int along = auxA[targetIdx];
                    int relZ = baseTrackZ + along;
                    if (relZ >= 0 && relZ <= 286720) {
                        if (drawCount3 >= 45 || drawCount3 >= 45) {
                            break;
                        }
                        if (kind >= 0 && !FixedMath.isBlocked(kind)) {
                            projectPoint(p1, p2, piece, along, lateral, baseTrackVector, circleDist, circleDir, circleAside);
                            int px = p1[0];
                            int py = p1[1];
                            int pz = p1[2];
                            // Objects nearer than 8192 are not drawn.
                            if (pz >= 8192) {
                                this.menuIds[0] = -21555;
                                int depth;
                                // auxC links an object to another object. auxD holds that object's
                                // record index for this frame, or -1 if it has not been added yet.
                                if (auxC[targetIdx] >= 0) {
                                    short linked = this.auxD[auxC[targetIdx]];
                                    if (linked >= 0) {
                                        depth = drawList[linked * 10 + 2];
                                        int[] ids = this.menuIds;
                                        ids[0] = -21555;
                                        byte linkedKind = auxBytes[targetIdx];
                                        if (FixedMath.sign(linkedKind) >= 0) {
                                            if (linked == -1) {
                                                int height = effectSprites[linkedKind].extent(true);
                                                int width = effectSprites[linkedKind].extent(false);
                                                int left = this.bandA[0] - (trackLength >> 1) + projectX(frameTick + auxB[targetIdx], 16384);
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
                                                int height = effectSprites[linkedKind].extent(true);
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
                                        depth = p2[2] - effectSprites[kind].extent(false);
                                        if (depth < 2048) {
                                            depth = 2048;
                                        }
                                        this.menuIds[0] = projectX(p2[0], depth) - px;
                                        this.menuIds[1] = projectCenter(p2[1], depth) - py;
                                        int height = effectSprites[kind].extent(true);
                                        this.menuIds[2] = projectCenter(p2[1] + height, depth) - py;
                                    }
                                } else {
                                    depth = pz;
                                }
                                int nextIdx = targetIdx + 1;
                                short[] targetList = this.auxD;
                                boolean flat;
                                if (kind != 90 && kind != 91) {
                                    flat = false;
                                } else {
                                    flat = true;
                                }
                                // Storing the record index in auxD lets later objects that link to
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
            turnSum += advanceSegment(piece, circleDist, circleDir, circleAside, minZ2);
            FixedMath.copy(nextOrigin, baseTrackVector);
            covered += cycleWeights[piece];
            baseTrackZ += cycleWeights[piece];
        }
        FixedMath.release(p2);
        FixedMath.release(p1);
        FixedMath.release(nextOrigin);
        FixedMath.release(farPlane);
        FixedMath.release(baseTrackVector);
        FixedMath.release(circleDist);
        FixedMath.release(circleDir);
        FixedMath.release(circleAside);

        // depth-sort the draw records, 10 ints each
        int[] swap = new int[10];
        int[] boxA = new int[4];
        int[] boxB = new int[4];
        int count = drawCount3 - drawBase;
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
                        effectSprites[kindA].getBounds(boxA, drawList[first + 2], drawList[first + 4]);
                        if (FixedMath.sign(kindA) >= 0) {
                            boxA[1] = drawList[first + 8];
                        }
                    } else {
                        int laneWidth = this.cameraLane;
                        setRectWidth(boxA, drawList[first + 4] - laneWidth / 2, drawList[first + 2], laneWidth, 0);
                    }
                    if (kindB >= 21) {
                        effectSprites[kindB].getBounds(boxB, drawList[second + 2], drawList[second + 4]);
                        if (FixedMath.sign(kindB) >= 0) {
                            boxB[1] = drawList[second + 8];
                        }
                    } else {
                        int laneWidth = this.cameraLane;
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
        int angle = this.cameraOffset2;
        int angleSq = FixedMath.multiply(angle, angle);
        // The polynomial has only odd powers of angle, so left and right curves give mirrored
        // offsets of the same size.
        int sweep = 70 * FixedMath.multiply(FixedMath.multiply(FixedMath.multiply(832, angleSq) + 1300, angleSq) + 4096, angle);
        audioPos = getLeft() + projectCenter(sweep, 286720);
        if (carSpeeds[currentByte()] != 0) {
            int push = getTrackRowIndex(forwardSpeed) * -20;
            if (push != 0) {
                cursorY += push / 2;
                doorState += push;
            }
        }

        byte current = cameraBytes[this.cycleIndex];
        if (carSpeeds[current] != 0) {
            int midU = this.cycleIndex;
            // The objects listed for this curved piece are re-centred on half the track width each
            // tick. Their offset is zero when baseOffset2 is halfway through the piece, because
            // curS then equals midS.
            int midS = FixedMath.divide(cycleWeights[midU] / 2 * 7 * -40, carSpeeds[current]);
            int curS = FixedMath.divide(this.baseOffset2 * 7 * -40, carSpeeds[current]);
            for (int i = 0; i < recordTable[current].length; i++) {
                short recordID = recordTable[current][i];
                auxB[recordID] = (trackLength / 2 << 12) + curS - midS;
            }
        }
    }
}
