package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
	public static final short[] constTable;
	private Object lock2;
	protected static short[] animFrames;
	protected static boolean boostReady;
	protected static int boostFuel;
	private static short[] shortTable;
	private static int counter2;
	private static int sharedCount;
	private static int[] carPoints;
	private static short[] carNumbers;
	private static int lastSteer;
	public static Random random;
	public static int[] scores;
	public static int[] bestTimes;
	public static int bestTime3;
	static boolean active2;
	protected int[] auxValues;
	protected boolean interrupted;
	protected int[][] carPositions;
	protected BitmapFont hud;
	protected int attackCooldown;
	protected int forwardSpeed;
	protected boolean finished3;
	protected int ammoCount;
	protected int boostTime;
	private Thread gameThread;
	private int cameraX;
	private short[] cellTypes;
	private BitmapFont backgroundSprite2;
	private boolean menuOpen;
	private String statusText;
	private char[][] textLines;
	private boolean dirty;
	private StringBuffer logBuffer;
	private Vector entries;
	private int fadeLevel2;
	private int elapsed2;
	private int counter;
	private int baseLevel2;
	private int passState;
	private int animPhase;
	private int elapsedTicks;
	private int scrollOffset;
	private int layer;
	private short[] costTable;
	private int slideTime;
	private int maxSpeed;
	private int cycleLength;
	private int blastRadius;
	private int[] bgParams;
	private int bonusTimer;
	private int[] carModes;
	private int[] carAccel;
	private int debrisCount;
	private int actorFrame;
	private int bestLapIndex;
	private int boostActive;
	private int itemLimit;
	private int scrollLimit;
	private int currentTrack;
	private int checkpointTile;
	private int lateralForce;
	private int flashAlpha;
	private int offTrackTicks;
	public int bonusLevel2;
	public int[] cellValues;
	public int offsetY;
	public int[] carRatings;
	public int[] checkpointTimes;
	public boolean raceOver;
	public int bestLap;
	public int lastLapTime;
	public int finishedLaps;
	char[] textChars;
	int laneCount;
	int[][] boardMatrix;
	int[] angles;
	int boardIndex;
	int cursorPos;
	int animTicks;
	int actionCount;
	int[] baseCosts;
	int[][] bossPaths;
	int gameMode;
	int currentLap;

	protected final void updateRace(int raceTime) {
		if (this.cursorPos == 0) {
			return;
		}
		// This records the player's position before this tick moves it.
		this.boardMatrix[0][0] = this.carPositions[0][0];
		this.boardMatrix[0][1] = this.carPositions[0][1];
		// The mode is captured before setPhase can change it, so the bonusTimer update below still
		// sees the starting mode.
		final int mode = this.carModes[0];
		switch (mode) {
			case 1: {
				int accel = 0;
				if (this.hasAnyFlag(65792)) {
					accel = this.counter;
				}
				else if (this.hasAnyFlag(32772) || (GameScreen.active2 && this.menuOpen)) {
					this.menuOpen = true;
					accel = this.baseLevel2 - BitmapFont.scale(this.baseLevel2, 585 * this.bonusTimer);
				}
				else if (this.hasAnyFlag(16416)) {
					this.menuOpen = true;
					accel = this.baseLevel2;
				}
				// Each tick is 62 ms. An accel of 49152 per second adds 49152 * 62 / 1000 = 3047.
				final int step = accel * 62 / 1000;
				this.carRatings[0] += step;
				if (this.carRatings[0] < 0) {
					this.carRatings[0] = 0;
				}
				this.forwardSpeed = this.carRatings[0] * 62 / 1000;
				if (this.carRatings[0] > 0) {
					this.setPhase(2);
				}
				this.actorFrame = this.computeDelay(this.angles[0]);
				this.backgroundSprite2.update();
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
				if (this.carRatings[0] == 0) {
					this.setPhase(1);
					break;
				}
				break;
			}
			case 4: {
				this.updatePhysics();
				final int steer = this.computeSteer(this.forwardSpeed);
				final int currentByte = this.currentByte();
				if (currentByte != this.debrisCount) {
					this.debrisCount = currentByte;
					// This notes when the push started. pushTime below counts from this moment.
					this.flashAlpha = ((GameScreen)AppHolder.canvas).bonusLevel2;
				}
				this.lateralForce = this.currentTrack;
				final int speedLimit = 307200;
				// The index rounds to the nearest band and stays within the table. With 6 entries
				// each band is 51200 wide, and the cap of 307200 gives (307200 - 25600) / 51200 =
				// 5, the last index.
				final int bandWidth = speedLimit / GameScreen.carNumbers.length;
				final int cappedSpeed = Math.min(speedLimit, this.carRatings[0]);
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
				final int push = (bandValue + (sign * bandValue * BitmapFont.sine(this.lateralForce) >> 12)) * sign;
				int pushTime = ((GameScreen)AppHolder.canvas).bonusLevel2 - this.flashAlpha;
				if (pushTime > 620) {
					pushTime = 620;
				}
				// The side push ramps in linearly over 620 ms after the value from currentByte
				// changes. Half of that, 310 ms, applies half of the push.
				final int scaledPush = push * pushTime / 620;
				if (this.carRatings[0] > 0) {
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
					if (this.carRatings[0] == 0) {
						this.setPhase(1);
						break;
					}
					break;
				}
				else {
					this.setSpeed(0);
					this.lateralForce = 0;
					this.setPhase(3);
					break;
				}
			}
			case 5: {
				if ((this.backgroundSprite2.getStateValues()[9] == this.checkpointTile || this.backgroundSprite2.getStateValues()[9] == this.itemLimit) && this.backgroundSprite2.getFlags()[2]) {
					this.carPositions[0][0] = 0;
					this.resetState2();
					this.setPhase(1);
				}
				this.forwardSpeed = BitmapFont.scale(this.forwardSpeed, 3276);
				this.backgroundSprite2.update();
				break;
			}
			case 6: {
				// 2539 is 40960 * 62 / 1000, one tick of a -40960 deceleration. The rating never
				// drops below 65536 here.
				this.carRatings[0] -= 2539;
				if (this.carRatings[0] < 65536) {
					this.carRatings[0] = 65536;
				}
				this.forwardSpeed = this.carRatings[0] * 62 / 1000;
				final BitmapFont backgroundSprite2 = this.backgroundSprite2;
				final int[] stateValues = backgroundSprite2.getStateValues();
				final short[] cells = backgroundSprite2.getCells();
				// true once the current animation reached its last frame
				boolean lastFrame = cells[BitmapFont.offsetOf(cells) + (stateValues[9] << 1) + 1] - 1 == stateValues[11];
				if (lastFrame) {
					this.dirty = true;
					this.backgroundSprite2.setAction(2, 1, 0, false);
					if (this.computeSteer(this.forwardSpeed) != 0) {
						if (this.carRatings[0] == 0) {
							this.setPhase(1);
						}
						else {
							this.setPhase(4);
						}
					}
					else {
						this.setSpeed(0);
						this.lateralForce = 0;
						this.setPhase(3);
					}
				}
				this.backgroundSprite2.update();
				break;
			}
			default:
				break;
		}
		if (this.carModes[0] != 5 && this.cursorPos == 1) {
			int computeRange = 0;
			switch (this.classifyRegion()) {
				case 1: {
					computeRange = 204;
					if (this.attackCooldown != 2) {
						this.attackCooldown = 2;
						this.hud.setAction(1, 1, 0, true);
						break;
					}
					break;
				}
				case 2: {
					computeRange = 204;
					if (this.attackCooldown != 1) {
						this.attackCooldown = 1;
						this.hud.setAction(0, 1, 0, true);
						break;
					}
					break;
				}
				case 3: {
					computeRange = 204;
					this.attackCooldown = 0;
					break;
				}
				case 4: {
					computeRange = 204;
					this.attackCooldown = 0;
					break;
				}
				default: {
					this.attackCooldown = 0;
					break;
				}
			}
			if (this.carRatings[0] == 0) {
				computeRange = 0;
			}
			if (computeRange != 0) {
				// Small values snap straight to 204. Larger ones are scaled by a negative factor
				// each tick.
				if (-136 < this.ammoCount && this.ammoCount < 136) {
					this.ammoCount = computeRange;
				}
				else {
					this.ammoCount = BitmapFont.scale(this.ammoCount, -3276);
				}
			}
			else {
				this.ammoCount = 0;
			}
			if (this.carRatings[0] == 0 && this.attackCooldown != 0) {
				this.attackCooldown = 0;
			}
			if (this.attackCooldown != 0) {
				this.hud.update();
			}
			if (this.isFinished()) {
				// slideTime counts milliseconds. Phase 5 starts after more than 800 ms of this
				// condition, but only above a rating of 153600.
				this.slideTime += 62;
				if (this.slideTime > 800 && this.carRatings[0] > 153600) {
					this.setPhase(5);
					this.backgroundSprite2.update();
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
			this.bonusTimer = this.bucketOf(this.carRatings[0]);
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
					GameScreen.bestTime3 = raceTime;
					this.bestLap = raceTime;
				}
				this.lastLapTime = raceTime;
				if (previousBest > this.bestLap || (previousBest == 0 && this.bestLap != 0)) {
					if (this.bestLap < this.baseCosts[this.currentLap]) {
						this.finished3 = true;
					}
					if (this.gameMode != 2) {
						if (this.finished3) {
							addFlag(1);
						}
						// The old checkpointTimes are saved into bossPaths before they are
						// overwritten from bgParams. Swapping these loops would lose them.
						for (int i = 0; i < 4; ++i) {
							this.bossPaths[this.currentLap][i] = this.checkpointTimes[i];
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
				for (int i = 1; i < this.laneCount; ++i) {
					this.carAccel[i] = this.baseLevel2;
				}
			}
			if (this.finishedLaps > 0) {
				this.handleKeyAction(6, 0, 0);
			}
			if (this.gameMode != 1) {
				if (this.finishedLaps > 0) {
					addFlag(16);
					// The position shown is classifyDepth() + 1, so it is 1-based.
					this.showMessage(this.getString(131427), 4000, new char[][] { Integer.toString(this.classifyDepth() + 1).toCharArray(), Integer.toString(18).toCharArray() }, 0);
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
			if (this.angles[0] >= -107 && this.angles[0] <= 107 && this.cursorPos == 1) {
				stance = 2;
			}
			if (this.cursorPos == 1) {
				accel = this.counter;
			}
			else if (this.carRatings[0] > 65536) {
				accel = -40960;
			}
			else {
				this.carRatings[0] = 65536;
				accel = 0;
			}
		}
		else if (this.hasAnyFlag(32772) || (GameScreen.active2 && this.menuOpen)) {
			this.menuOpen = true;
			accel = BitmapFont.scale(this.baseLevel2, 4096 - 585 * this.bonusTimer);
		}
		this.scrollLimit += 62;
		if (this.boostActive == 1) {
			this.bestLapIndex += 62;
			if (this.bestLapIndex > 4000) {
				this.bestLapIndex = 4000;
				this.boostActive = 0;
			}
		}
		// refill boost fuel once per second
		if (this.scrollLimit > 1000 && GameScreen.boostFuel < 100) {
			final int boostFuel = GameScreen.boostFuel;
			int refill;
			if (this.boostActive == 1) {
				refill = 6;
			}
			else {
				refill = 4;
			}
			GameScreen.boostFuel = boostFuel + refill;
			this.scrollLimit = 0;
		}
		if (this.hasAnyFlag(16416) && GameScreen.boostFuel > 0 && this.backgroundSprite2.getStateValues()[9] != 24 && this.angles[0] >= -107 && this.angles[0] <= 107) {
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
		if (this.carRatings[0] > 122880) {
			int absAngle;
			if (this.angles[0] <= 0) {
				absAngle = -this.angles[0];
			}
			else {
				absAngle = this.angles[0];
			}
			if (absAngle > 107) {
				final int angleBand = (absAngle - 107) / 214;
				if (angleBand > 0) {
					accel -= this.costTable[angleBand];
				}
			}
		}
		int step = accel * 62 / 1000;
		// limit the change once the top speed is reached
		if (this.carRatings[0] + step >= topSpeed) {
			final int remaining = topSpeed - this.carRatings[0];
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
		this.carRatings[0] += step;
		if (this.carRatings[0] < 0) {
			this.carRatings[0] = 0;
		}
		this.forwardSpeed = this.carRatings[0] * 62 / 1000;
		if (this.carRatings[0] > 0) {
			int absAngle;
			if (this.angles[0] < 0) {
				absAngle = -this.angles[0];
			}
			else {
				absAngle = this.angles[0];
			}
			final int angleBand = (absAngle - 107) / 214;
			// Holding both direction keys cancels out to no turn.
			turn = ((!this.hasAnyFlag(131088)) ? 0 : -1) + ((!this.hasAnyFlag(262208)) ? 0 : 1);
			if (turn != 0) {
				// Turning outward needs enough speed for the current angle band. Turning back
				// toward zero is always allowed.
				if ((angleBand >= 0 && this.carRatings[0] >= GameScreen.carPoints[angleBand]) || this.angles[0] * turn < 0) {
					if (turn * this.angles[0] > 0) {
						this.offTrackTicks = 0;
					}
					if (turn >= 0) {
						this.angles[0] += 152;
					}
					else {
						this.angles[0] -= 152;
					}
					this.clampAngle(0, 107);
					if (stance == 2) {
						stance = 0;
						this.blastRadius = 0;
					}
				}
			}
			else if (this.offTrackTicks > 310) {
				// steer back towards straight ahead
				if (this.angles[0] <= 0) {
					if (this.angles[0] < 0) {
						this.angles[0] += 152;
						if (this.angles[0] > 0) {
							this.angles[0] = 0;
						}
					}
				}
				else {
					this.angles[0] -= 152;
					if (this.angles[0] < 0) {
						this.angles[0] = 0;
					}
				}
				this.setOffset(0);
			}
			else {
				this.offTrackTicks += 62;
			}
			// carRatings[0] > 0 is checked above, so this division never divides by zero. With
			// maxSpeed 245760 and a rating of 61440, grip is 1 + 2 = 3.
			final int grip = 1 + this.maxSpeed / (this.carRatings[0] << 1);
			this.carPositions[0][0] += BitmapFont.scale(grip * this.forwardSpeed, BitmapFont.sine(this.angles[0]));
		}
		// Player 0 counts as level with the boardIndex car when within 4096 laterally.
		if (this.passState == 0 && this.carPositions[0][0] > this.carPositions[this.boardIndex][0] - 4096 && this.carPositions[0][0] < this.carPositions[this.boardIndex][0] + 4096) {
			this.passState = 2;
		}
		// blastRadius holds the animation sequence. Boost goes 0, 1, 2 (actions 19, 20), stance 2
		// goes 0, 4, 5 (actions 14, 15), and stance 0 ends either sequence with action 21 or 16.
		switch (stance) {
			case 0: {
				switch (this.blastRadius) {
					case 0: {
						if (this.backgroundSprite2.getStateValues()[9] == 21 || this.backgroundSprite2.getStateValues()[9] == 24 || this.backgroundSprite2.getStateValues()[9] == 1) {
							break;
						}
						animation = computeRange(this.angles[0]);
						if (((this.backgroundSprite2.getStateValues()[9] == 17 || this.backgroundSprite2.getStateValues()[9] == 18) && animation != 2) || (this.backgroundSprite2.getStateValues()[9] != 18 && this.backgroundSprite2.getStateValues()[9] != 17)) {
							this.backgroundSprite2.setAction(animation, 1, 0, true);
						}
						if (this.carModes[0] != 4 && animation == 2 && this.backgroundSprite2.getStateValues()[9] != 18 && this.backgroundSprite2.getStateValues()[9] != 17) {
							for (int i = 1; i < this.laneCount; ++i) {
								// The car is passing when at most 4096 ahead in Y and faster than
								// the other car. Action 18 or 17 picks the side of the pass.
								if (this.carPositions[0][1] >= this.carPositions[i][1] && this.carPositions[0][1] - 4096 <= this.carPositions[i][1] && this.carRatings[0] > this.carRatings[i]) {
									if (this.carPositions[0][0] < this.carPositions[i][0]) {
										this.backgroundSprite2.setAction(18, 0, 0, true);
									}
									else {
										this.backgroundSprite2.setAction(17, 0, 0, true);
									}
								}
							}
							break;
						}
						break;
					}
					case 1:
					case 2: {
						this.backgroundSprite2.setAction(21, 0, 0, true);
						this.setSteer(0);
						this.blastRadius = 0;
						break;
					}
					case 4:
					case 5: {
						this.backgroundSprite2.setAction(16, 0, 0, true);
						this.blastRadius = 0;
						break;
					}
					default:
						break;
				}
				break;
			}
			case 1: {
				this.angles[0] = 0;
				switch (this.blastRadius) {
					case 0: {
						this.backgroundSprite2.setAction(19, 0, 0, true);
						this.blastRadius = 1;
						break;
					}
					case 1: {
						this.backgroundSprite2.setAction(20, 1, 0, false);
						this.blastRadius = 2;
						break;
					}
					case 2: {
						if (this.carRatings[0] > 94208) {
							this.setSteer(3686);
							break;
						}
						break;
					}
					default:
						break;
				}
				if (this.interrupted) {
					this.backgroundSprite2.setAction(24, 0, 0, true);
					this.setSteer(0);
					this.blastRadius = 0;
					break;
				}
				break;
			}
			case 2: {
				this.angles[0] = 0;
				switch (this.blastRadius) {
					case 0: {
						this.backgroundSprite2.setAction(14, 0, 0, true);
						this.blastRadius = 4;
						break;
					}
					case 4: {
						this.backgroundSprite2.setAction(15, 1, 0, false);
						this.blastRadius = 5;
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
		this.backgroundSprite2.update();
		if (this.backgroundSprite2.getStateValues()[9] == 21 || this.backgroundSprite2.getStateValues()[9] == 1 || this.backgroundSprite2.getStateValues()[9] == 24 || this.backgroundSprite2.getStateValues()[9] == 16 || this.backgroundSprite2.getStateValues()[9] == 18 || this.backgroundSprite2.getStateValues()[9] == 17) {
			// Actions 17 and 18 keep the steering angle, while the other listed actions straighten
			// the car.
			if (this.backgroundSprite2.getStateValues()[9] != 18 && this.backgroundSprite2.getStateValues()[9] != 17) {
				this.angles[0] = 0;
			}
			this.actorFrame = this.computeDelay(0);
			if (this.backgroundSprite2.getFlags()[2]) {
				this.backgroundSprite2.setAction(animation, 1, 0, true);
			}
		}
		else {
			this.actorFrame = this.computeDelay(this.angles[0]);
		}
		if (this.carModes[0] == 3 && turn != 0) {
			int sign;
			if (this.angles[0] > 0) {
				sign = 1;
			}
			else {
				sign = -1;
			}
			// The offset steps by 16384 for every 214 of angle, plus one step in the turn
			// direction.
			this.setOffset(16384 * (this.angles[0] / 214 + sign));
		}
		this.backgroundSprite2.update();
	}
}
