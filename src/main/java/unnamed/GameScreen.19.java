package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

// Race screen canvas. The methods here move the rival cars on every tick and settle
// scores and statistics once a race is over.
public final class GameScreen extends GameCanvas implements Runnable {

    public static final short[] SHORT_CONSTANTS;

    // --- Core State Variables ---
    private Object lockObject;
    private static short[] shortData;
    private static boolean dodgingRight;
    private static int[] targetGaps;
    private static int[] intData;
    private static int packSpread;
    private static short[][] speedTiers;
    private static short[][] delayTable;
    private static int rivalMode;
    private static short[] shortTable;
    private static boolean dodgingLeft;
    private static int packDistance;
    private static int difficulty;
    private static int packSpeed;
    public static Random random;
    public static GameScreen instance;
    public static int[] sharedValues;
    static boolean sharedFlag;
    protected int[][] carPositions;
    protected short[] carOrder;
    protected short[] altRanks;
    protected boolean finished2;
    protected int approachDistance;
    protected boolean finished3;
    protected int stateValue;
    protected int playerTimer;
    private boolean braking;
    private int[] curveDirections;
    private int[] segmentLengths;
    private short[] altScores;
    private StringBuffer textBuffer;
    private int scratchValue;
    private Vector entries;
    private boolean pendingFlag;
    private int followTimer;
    private int stepCount;
    private long lastTime;
    private int chaserState;
    private int maxSpeed;
    private int chaserDelay;
    private int lastChaserDelay;
    private int dodgeTarget;
    private int trackIndex;
    private int previousChaser;
    private int bonusLevel;
    private int carAhead;
    private int[] carModes;
    private int[] carMaxSpeeds;
    private int[] carAccelerations;
    private int activeRivals;
    private FixedMath[] carSprites;
    private int baseOffset;
    private int tailgateTime;
    private int followPercent;
    private int dodgeDelay;
    private int previousCarAhead;
    private int regroupTimer;
    private int deltaPoints;
    public boolean active;
    public FixedMath mainSprite;
    public int[] carSpeeds;
    public int maxScore;
    public int lives;
    public int bestStreak;
    public int closeRange;
    public int[] carDamage;
    public int[] carTyreWear;
    public int coinCount;
    public int keyCount;
    public int drawCount;
    public int gridSize;
    public int laneMargin;
    public int bestLap;
    char[] textChars;
    int carCount;
    int[][] carDeltas;
    int[] carAngles;
    int chaserIndex;
    boolean bonusActive;
    int bestTime;
    int bonusA;
    int bestScore;
    int racePhase;
    int segmentIndex;
    int[] bestTimesP2;
    int[] baseCosts;
    int segmentStart;
    int gameMode;
    byte[] trackSegments;
    int currentLap;

    protected final void updateOpponents() {
        if (carCount <= 1 || racePhase == 0) {
            return;
        }
        if (racePhase == 1) {
            for (int car = 1; car < carCount; car++) {
                FixedMath.applyDelta(carPositions[car], carDeltas[car]);
            }

            int leader = findNeighbor(0, false);
            int last = findNeighbor(carCount - 1, true);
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
                    // row covers rankedCars/length places. For example, 8 cars and 3 rows give 6,
                    // two places per row, and places 6 and 7 fall to the last row.
                    int length = speedTiers.length;
                    int rankedCars = carCount - (carCount % length);
                    short tierFactor = speedTiers[speedTiers.length - 1][3];
                    // When carCount is below the row count, rankedCars is 0, this test is false,
                    // and the division below is never reached.
                    if (carOrder[0] < rankedCars) {
                        tierFactor = speedTiers[carOrder[0] / (rankedCars / length)][3];
                    }
                    // tierFactor plus bonus counts tenths of maxSpeed. Difficulty 2 gives a bonus
                    // of 5, so a factor of 5 yields exactly maxSpeed.
                    targetSpeed = (targetSpeed * (tierFactor + bonus)) / 10;
                }
            }
            packSpeed = targetSpeed;
            // Every per-second rate is scaled to one 62 ms tick by *62/1000. At the crawl speed of
            // 122880 the pack advances 7618 per tick.
            packDistance += (packSpeed * 62) / 1000;
            int lastIndex = carCount - 1;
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
                    targetGaps[car] = ((lastIndex - car) * gap) + (randomRange(0, (gap << 1) >> 12) << 12);
                }

                for (int car = 4; car < carCount; car++) {
                    int jitter = randomRange(0, (gap << 1) >> 12) << 12;
                    targetGaps[car] = ((lastIndex - carOrder[car]) * gap) + jitter;
                }
            } else {
                // 20000 counted down in 62 ms ticks regroups the pack about every 323 ticks.
                regroupTimer -= 62;
            }
            if (carOrder[0] > 0) {
                previousCarAhead = carAhead;
                carAhead = findNeighbor(carOrder[0] - 1, true);
            }
            if (carOrder[0] < carCount - 1) {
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
            for (int car = 1; car < carCount; car++) {
                int mode = carModes[car];
                if (mode == 1 || mode == 2) {
                    int y = carPositions[car][1];
                    if (mode == 1) {
                        int accel = 0;
                        if (car == carAhead) {
                            carSpeeds[car] = (followPercent * carSpeeds[0]) / 100;
                        } else {
                            int target = packDistance + targetGaps[car];
                            // A car within 40960 of its slot just takes pack speed. A car ahead of
                            // its slot drops to 80% of pack speed to fall back.
                            boolean inPlace = y >= target - 40960 && y <= target + 40960;
                            if (inPlace) {
                                carSpeeds[car] = packSpeed;
                                accel = 0;
                            } else if (carPositions[car][1] < packDistance + targetGaps[car]) {
                                // The acceleration factor drops by 585 per speed bucket from 4096,
                                // so bucket 7 leaves 1 and a fast car barely gains.
                                accel = FixedMath.mul(carAccelerations[car], (4096 - (585 * bucketOf(carSpeeds[car]))));
                            } else if (carPositions[car][1] > packDistance + targetGaps[car]) {
                                accel = 0;
                                carSpeeds[car] = (80 * packSpeed) / 100;
                            }
                        }
                        carSpeeds[car] = carSpeeds[car] + ((accel * 62) / 1000);
                        if (carSpeeds[car] > carMaxSpeeds[car]) {
                            carSpeeds[car] = carMaxSpeeds[car];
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
                        int frameSlot = lookupFrameSlot();
                        int distance = y - getFirstTrackRow()[1];
                        int start = frameSlot - segmentStart;
                        int segment = segmentIndex;
                        boolean steering = false;
                        if (distance >= start) {
                            int remaining = distance - start;
                            // Walk forward through the segments, wrapping at the end of
                            // trackSegments, until the distance is used up. -remaining is then the
                            // distance left to the next boundary.
                            while (remaining > 0) {
                                segment++;
                                if (segment == trackSegments.length) {
                                    segment = 0;
                                }
                                remaining -= segmentLengths[trackSegments[segment]];
                            }
                            segmentInfo[0] = -remaining;
                        } else {
                            segmentInfo[0] = start - distance;
                        }
                        int nextSegment = segment + 1;
                        byte current = trackSegments[segment];
                        segmentInfo[1] = classifyShift(current);
                        segmentInfo[2] = classifyTier(current);
                        if (nextSegment == trackSegments.length) {
                            nextSegment = 0;
                        }
                        byte next = trackSegments[nextSegment];
                        segmentInfo[3] = classifyShift(next);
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
                            accel = FixedMath.mul(carAccelerations[car], (4096 - (585 * bucketOf(carSpeeds[car]))));
                        } else {
                            accel = -8192;
                        }
                        int delta = (accel * 62) / 1000;
                        carSpeeds[car] = carSpeeds[car] + delta;
                        if (carSpeeds[car] > carMaxSpeeds[car]) {
                            carSpeeds[car] = carMaxSpeeds[car];
                        }
                        if (carSpeeds[car] < 20480) {
                            carSpeeds[car] = 20480;
                        }
                        if (inCurve) {
                            int step = carMaxSpeeds[car] / 6;
                            // The corner cap is tier sixths of the car's top speed. For example, a
                            // top speed of 245760 gives a step of 40960, tier 3 caps at 122880,
                            // and difficulty above 2 adds 16384 more.
                            int curveLimit = step * tier;
                            if (difficulty > 2) {
                                curveLimit += ((step << 1) / 5);
                            }
                            if (carSpeeds[car] > curveLimit) {
                                // Subtracting twice this tick's delta undoes the gain and then
                                // slows the car by the same amount again.
                                carSpeeds[car] = carSpeeds[car] - (delta << 1);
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
                                            if (playerTimer <= 0) {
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
                                if (carPositions[car][1] < carPositions[0][1] + closeRange && carPositions[car][1] > carPositions[0][1] - closeRange) {
                                    resetFlags();
                                    rivalMode = -1;
                                }
                                switch (rivalMode) {
                                    case 1:
                                        if (!dodgingRight) {
                                            if (dodgingLeft) {
                                                if (carPositions[car][0] > dodgeTarget) {
                                                    carAngles[car] = carAngles[car] - 152;
                                                    carPositions[car][0] = carPositions[car][0] + FixedMath.mul(move, FixedMath.sin(carAngles[car]));
                                                    steering = true;
                                                }
                                            } else if (carPositions[car][0] < carPositions[0][0] - laneMargin) {
                                                // A one-lane dodge sets the target 21845 aside. The
                                                // dodging flags then keep the car turning 152 per
                                                // tick until it reaches dodgeTarget.
                                                dodgeTarget = advanceCar(car, move, false, 21845);
                                                dodgingRight = true;
                                                steering = true;
                                            } else if (carPositions[car][0] > carPositions[0][0] + laneMargin) {
                                                dodgeTarget = advanceCar(car, move, true, 21845);
                                                dodgingLeft = true;
                                                steering = true;
                                            }
                                        } else if (carPositions[car][0] < dodgeTarget) {
                                            steering = true;
                                            carAngles[car] = carAngles[car] + 152;
                                            carPositions[car][0] = carPositions[car][0] + FixedMath.mul(move, FixedMath.sin(carAngles[car]));
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        // Mode 2 dodges one lane; mode 3 dodges two lanes (43690).
                                        int lanes = rivalMode == 2 ? 1 : 2;
                                        if (dodgingRight && clampValue(Math.min(dodgeTarget - laneMargin, carPositions[0][0])) > carPositions[car][0]) {
                                            carAngles[car] = carAngles[car] + 152;
                                            int sideStep = FixedMath.mul(move, FixedMath.sin(carAngles[car]));
                                            // A side step larger than laneMargin is replaced by
                                            // half the margin, so a single tick cannot jump a full
                                            // lane.
                                            if (sideStep > laneMargin) {
                                                sideStep = laneMargin / 2;
                                            }
                                            carPositions[car][0] = carPositions[car][0] + sideStep;
                                            steering = true;
                                        }
                                        if (dodgingLeft && clampValue(Math.max(dodgeTarget + laneMargin, carPositions[0][0])) < carPositions[car][0]) {
                                            carAngles[car] = carAngles[car] - 152;
                                            int sideStep = FixedMath.mul(move, FixedMath.sin(carAngles[car]));
                                            if (sideStep < (-laneMargin)) {
                                                sideStep = (-laneMargin) / 2;
                                            }
                                            steering = true;
                                            carPositions[car][0] = carPositions[car][0] + sideStep;
                                        }
                                        if (carPositions[car][0] < carPositions[0][0] - laneMargin && !dodgingRight) {
                                            dodgeTarget = advanceCar(car, move, false, lanes * 21845);
                                            dodgingRight = true;
                                            dodgingLeft = false;
                                            steering = true;
                                        } else if (carPositions[car][0] > carPositions[0][0] + laneMargin && !dodgingLeft) {
                                            dodgeTarget = advanceCar(car, move, true, lanes * 21845);
                                            dodgingLeft = true;
                                            steering = true;
                                            dodgingRight = false;
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        // The car first sets braking and waits 560 ms, about 9
                                        // ticks, before it starts steering away.
                                        if (!braking || dodgeDelay <= 0) {
                                            if (carPositions[car][0] < carPositions[0][0] - laneMargin) {
                                                if (braking) {
                                                    carAngles[car] = carAngles[car] + 152;
                                                    carPositions[car][0] = carPositions[car][0] + FixedMath.mul(move, FixedMath.sin(carAngles[car]));
                                                    steering = true;
                                                } else {
                                                    braking = true;
                                                    dodgeDelay = 560;
                                                }
                                            } else if (carPositions[car][0] > carPositions[0][0] + laneMargin) {
                                                if (braking) {
                                                    carAngles[car] = carAngles[car] - 152;
                                                    carPositions[car][0] = carPositions[car][0] + FixedMath.mul(move, FixedMath.sin(carAngles[car]));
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
                            carAngles[car] += ((152334 * ((shift % 2) * (-2) + 1)) / 1000);
                            clampAngle(car, 107);
                        } else if (!steering) {
                            // Straighten the car back out when it is not steering
                            if (carAngles[car] > 0) {
                                carAngles[car] = carAngles[car] - 152;
                                if (carAngles[car] < 0) {
                                    carAngles[car] = 0;
                                }
                            } else if (carAngles[car] < 0) {
                                carAngles[car] = carAngles[car] + 152;
                                if (carAngles[car] > 0) {
                                    carAngles[car] = 0;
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
                        carSprites[car].setFrame(computeRange(carAngles[car]), 1, 0, true);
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
                                if (computeSteer(approachDistance) != 0) {
                                    followTimer = 2 * lastChaserDelay;
                                    chaserState = 3;
                                }
                                carPositions[car][1] = carPositions[0][1] - 20480;
                                carSpeeds[car] = carSpeeds[0] + 24576;
                                if (carSpeeds[car] > carMaxSpeeds[car]) {
                                    carSpeeds[car] = carMaxSpeeds[car];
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
                                chaserDelay = delayTable[speedBand][columnValue];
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
                                    x += FixedMath.mul(lead * approachDistance, FixedMath.sin(carAngles[0]));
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
                    carPositions[car][0] = carPositions[car][0] + FixedMath.mul(FixedMath.sin(carAngles[car]), move);
                    clampSpeed(car, 214, false);
                    carPositions[car][1] += move;
                    if (carPositions[car][1] < carPositions[0][1] - 20480) {
                        setUnitState(3, car);
                    }
                    carSprites[car].setFrame(computeRange(carAngles[car]), 1, 0, true);
                }
            }
            for (int car = 1; car < carCount; car++) {
                carSprites[car].update();
            }
            return;
        }
        for (int car = 1; car < carCount; car++) {
            // After the race, cars at or behind the player slow by 102400 per second and cars
            // ahead gain 40960, kept between 65536 and their maximum. Only cars at or ahead of the
            // player are redrawn.
            carSpeeds[car] += (62 * (carPositions[car][1] <= carPositions[0][1] ? -102400 : 40960)) / 1000;
            if (carSpeeds[car] < 65536) {
                carSpeeds[car] = 65536;
            }
            if (carSpeeds[car] > carMaxSpeeds[car]) {
                carSpeeds[car] = carMaxSpeeds[car];
            }
            clampAngle(car, 107);
            carPositions[car][1] += (carSpeeds[car] * 62) / 1000;
            if (carPositions[car][1] >= carPositions[0][1]) {
                int curve = curveDirections[currentByte()];
                int frame = curve < 0 ? 3 : curve <= 0 ? 2 : 8;
                carSprites[car].setFrame(frame, 1, 0, true);
                carSprites[car].update();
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
        carAngles[car] += ((!left ? 1 : -1) * 152334) / 1000;
        int sideStep = FixedMath.mul(move, FixedMath.sin(carAngles[car]));
        int lowStep = (-laneMargin) / 2;
        int highStep = laneMargin / 2;
        carPositions[car][0] = carPositions[car][0] + (sideStep < (-laneMargin) ? lowStep : sideStep > laneMargin ? highStep : sideStep);
        return target;
    }

    protected final void updateStats() {
        flushPending();
        bonusLevel = 0;
        // Tiers are read before the counters change, so bonusLevel below is set only for a tier
        // that actually moved.
        int iTierOf = tierOf(2, drawCount);
        int iTierOf2 = tierOf(1, keyCount);
        int iTierOf3 = tierOf(0, coinCount);
        if (bonusActive && this.gameMode == 1) {
            sortedOrder(true);
            finished2 = true;
            // finished2 stays false until bestTime has been counted up to 17. From then on it
            // holds on every call.
            if (bestTime < 17) {
                finished2 = false;
                bestTime++;
            }
            if (finished2) {
                altScores = new short[18];
                addBonus(3);
                if (indexOfCurrent() == 0) {
                    drawCount++;
                }
                // altRanks must hold at least 18 entries.
                System.arraycopy(altRanks, 0, altScores, 0, 18);
            }
        }
        if (this.gameMode == 1 && carOrder[0] == 0) {
            carDamage[currentLap]++;
            coinCount++;
        }
        if (this.gameMode == 2 && classifyDepth() == 0) {
            carTyreWear[currentLap]++;
            keyCount++;
        }
        if (this.gameMode == 2) {
            gridSize = currentLap;
        }
        // A stored 0 counts as unset, so the first time always lands. After that only a lower
        // bestLap replaces it.
        if (this.gameMode == 1 && (baseCosts[currentLap] > bestLap || baseCosts[currentLap] == 0)) {
            baseCosts[currentLap] = bestLap;
        }
        if (this.gameMode == 2 && (bestTimesP2[currentLap] > bestLap || bestTimesP2[currentLap] == 0)) {
            bestTimesP2[currentLap] = bestLap;
        }
        if (this.gameMode == 1) {
            short place = carOrder[0];
            int score = this.bonusA;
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
            // place is 0-based, so place <= 2 means the top three. For example, with bonusA 1500
            // the top three get 20 + (-2500/1000) = 18 and others get -(5 + 2) = -7. Below 1000
            // the points are 20 or 5; from 3000 up they are 10 or 15.
            int points = place > 2 ? threshold == 0 ? 5 : threshold == 3000 ? 15 : -(basePenalty + ((score - threshold) * 5) / 1000) : threshold == 0 ? 20 : threshold == 3000 ? 10 : baseBonus + ((score - threshold) * -5) / 1000;
            // finished3 guarantees at least 10 points.
            int iMax = finished3 ? Math.max(10, points) : points;
            if (place == 0) {
                maxScore++;
                if (bestStreak < maxScore) {
                    bestStreak = maxScore;
                }
                // Three or more wins in a row double the points.
                if (maxScore >= 3) {
                    iMax <<= 1;
                }
            } else {
                maxScore = 0;
            }
            if (place <= 2) {
                // lives counts consecutive finishes outside the top three. A top-three finish
                // after three or more of them adds 10.
                if (lives >= 3) {
                    iMax += 10;
                }
                lives = 0;
            } else {
                lives++;
            }
            if (finished2) {
                // This adds nine times the points, so 18 becomes 180.
                iMax += (iMax * 18) / 2;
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
            deltaPoints = (iMax * percent) / 100;
            int newScore = this.bonusA + deltaPoints;
            if (bestScore < newScore) {
                bestScore = newScore;
            }
            this.bonusA = newScore;
        }
        int iTierOf4 = tierOf(0, coinCount);
        // A coin tier change sets bonusLevel outright. Draw and key tier changes can only raise
        // it.
        if (iTierOf3 != iTierOf4) {
            bonusLevel = iTierOf4;
        }
        int iTierOf5 = tierOf(2, drawCount);
        if (iTierOf != iTierOf5 && bonusLevel < iTierOf5) {
            bonusLevel = iTierOf5;
        }
        int iTierOf6 = tierOf(1, keyCount);
        if (iTierOf2 != iTierOf6 && bonusLevel < iTierOf6) {
            bonusLevel = iTierOf6;
        }
        isReady(1);
        if (this.gameMode == 1) {
            instance.replaceTop(12);
        } else if (this.gameMode == 2) {
            instance.replaceTop(3);
        }
    }
}
