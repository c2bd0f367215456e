package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
	volatile int threadState;
	private Object lock2;
	protected static short[] animFrames;
	private static short[] shortTable;
	private static boolean staticFlag;
	private static int staticCounter;
	public static Random random;
	public static Graphics graphics;
	public static int[] scores;
	public static int[] gridOrder;
	protected short[] carOrder;
	protected short[] altRanks;
	protected int prec_position;
	protected boolean finished3;
	protected char[] digitBuf;
	private long timeSample;
	private int angle;
	private int attackCooldown;
	private short[] rankTable;
	private int columnOffset;
	private int bonusLevel;
	private short[] baseRanks;
	private byte[] dataBuffer;
	private BitmapFont fontBlue;
	private char[] titleChars;
	private char[] activeLabel;
	private char[] focusLabelA;
	private char[] errorChars;
	private int cursorPos;
	private BitmapFont centerSoftkey;
	private int deltaPoints;
	public char[] titleText;
	public char[] rightLabel;
	public Object lock;
	public char[] customText;
	public int bestLap;
	String titleText2;
	boolean menuActive;
	boolean raceOver;
	int currentIndex;
	int lastRank;
	int bonusA;
	int animTicks;
	int animStep;
	int bossScore;
	int currentLevel;

	protected final BitmapFont createScreen(int screenId) {
		BitmapFont screen = null;

		switch (screenId) {
			case 30:
			case 34:
														buildMenu(screenId, 14, getString(156), -2, -1, focusLabelA, null, centerSoftkey);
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
														if (finished3) {
															char[] lapText = formatDecimal(bestLap, digitBuf, false);
															drawText(screenId, 0, getString(151), null, -1, fontBlue);
															drawText(screenId, 1, lapText, null, -1, fontBlue);
															drawText(screenId, 2, " ".toCharArray(), null, -1, fontBlue);
														}
														drawText(screenId, 3, getString(152), null, -1, fontBlue);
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
														points[1] = Integer.toString(bonusA).toCharArray();
														drawText(screenId, 4, getString(153), points, -1, fontBlue);

														int oldLevel = levelOf(animStep);
														int newLevel = levelOf(animTicks);
														// When both the old and new values are past the
														// limit in animFrames[9], string 224 is shown
														// instead of a level change.
														if (animTicks > animFrames[9] && animStep >= animFrames[9]) {
															drawText(screenId, 5, " ".toCharArray(), null, -1, fontBlue);
															drawText(screenId, 6, getString(224), null, -1, fontBlue);
														} else if (newLevel > oldLevel) {
															drawText(screenId, 5, " ".toCharArray(), null, -1, fontBlue);
															char[] levelText = getString(149 - newLevel);
															drawText(screenId, 6, getString(154), null, -1, fontBlue);
															drawText(screenId, 7, levelText, null, -1, fontBlue);
														} else {
															drawText(screenId, 5, " ".toCharArray(), null, -1, fontBlue);
															drawText(screenId, 6, getString(155), null, -1, fontBlue);
														}
														if (bonusLevel > 0) {
															drawText(screenId, 8, " ".toCharArray(), null, -1, fontBlue);
															drawText(screenId, 9, getString(150), null, -1, fontBlue);
															// Bonus text ids start after 195, so bonusLevel 1
															// shows string 196.
															drawText(screenId, 10, getString(195 + bonusLevel), null, -1, fontBlue);
														}

														screen = finishBuild();
			break;
			case 31:
				buildMenu(screenId, 13, getString(65877), -2, -1, titleChars, null, centerSoftkey);
				for (int row = 0; row < 18; row++) {
					int rank = findNeighbor(row, false);
					// When findNeighbor finds no entry (-1), the rank comes from rankForId
					// instead.
					if (rank == -1) {
						rank = rankForId(row);
					}
					int itemId;
					// The player's own row shows currentLevel in place of the grid entry at that
					// rank.
					if (row != carOrder[0]) {
						itemId = gridOrder[rank];
					} else {
						itemId = currentLevel;
					}
					drawText(screenId, row, formatItemLine(row + 1, getItemDesc(itemId), lookupLapTime(itemId, 3), getItemHint(itemId), baseRanks[row]), null, -1, fontBlue);
				}
				// bossScore holds the 1-based place, so carOrder[0] of 0 gives 1.
				bossScore = carOrder[0] + 1;
				screen = finishBuild();
				break;
			case 32:
								buildMenu(screenId, 13, getString(159), -2, -1, titleChars, null, centerSoftkey);
								// Rows follow sortedOrder, so ranks here are looked up by item id,
								// not by row.
								int[] order = sortedOrder(true);
								for (int row = 0; row < 18; row++) {
									int itemId = order[row];
									drawText(screenId, row, formatItemLine(row + 1, getItemDesc(itemId), lookupLapTime(itemId, 3), getItemHint(itemId), altRanks[itemId]), null, -1, fontBlue);
								}
								bossScore = indexOfCurrent() + 1;
								screen = finishBuild();
				break;
			case 33:
									buildMenu(screenId, 13, getString(131426), -2, -1, titleChars, null, centerSoftkey);
									for (int row = 0; row < 18; row++) {
										int rank = findNeighbor(row, false);
										int itemId;
										if (row != carOrder[0]) {
											itemId = gridOrder[rank];
										} else {
											itemId = currentLevel;
										}
										drawText(screenId, row, formatItemLine(row + 1, getItemDesc(itemId), lookupLapTime(itemId, 3), getItemHint(itemId), baseRanks[row]), null, -1, fontBlue);
									}
									bossScore = carOrder[0] + 1;
									screen = finishBuild();
				break;
			case 35:
												char[][] counts = new char[2][];
												buildMenu(35, 17, getString(65820), 4, -2, null, activeLabel, centerSoftkey);
												drawText(35, 0, getItemName(currentIndex), null, -1, fontBlue);
												counts[0] = Integer.toString(18).toCharArray();
												counts[1] = Integer.toString(18).toCharArray();
												drawText(35, 1, getString(65873), counts, -1, fontBlue);
												drawText(35, 2, getString(65875), counts, -1, fontBlue);
												counts[0] = Integer.toString(indexOfCurrent() + 1).toCharArray();
												drawText(35, 3, getString(65876), counts, -1, fontBlue);
												screen = finishBuild();
												// The first item starts selected and in state 1.
												screen.setSelectedIndex(0);
												screen.setItemState(0, 1);
					break;
			case 36:
					break;
			default:
			// Ids not handled above are built only when hasTitleOnly holds; otherwise screen stays
			// null.
			if (hasTitleOnly()) {
				screen = null;
				switch (screenId) {
					case 37:
						screen = createWaitScreen();
						break;
					case 54:
						buildMenu(54, 16, null, -1, -1, focusLabelA, errorChars, centerSoftkey);
						// titleText2 must be non-null here; "CNG" picks string 65860, any other
						// value picks 65861.
						if (titleText2.equals("CNG")) {
							drawText(54, 0, getString(65860), null, -1, fontBlue);
						} else {
							drawText(54, 0, getString(65861), null, -1, fontBlue);
						}
						screen = finishBuild();
						break;
					case 55:
						buildMenu(55, 15, null, -2, -3, titleChars, null, centerSoftkey);
						drawText(55, 0, getString(65769), null, -1, fontBlue);
						screen = finishBuild();
						break;
					case 56:
						buildMenu(56, 15, null, -2, -3, titleChars, null, centerSoftkey);
						if (customText == null) {
							drawText(56, 0, getString(65770), null, -1, fontBlue);
						} else {
							drawText(56, 0, customText, null, -1, fontBlue);
						}
						screen = finishBuild();
						break;
					case 57:
						if (raceOver) {
							// Only "SPR" and "NXT" modes go on to the dialog; others show screen 54
							if (!titleText2.equals("SPR") && !titleText2.equals("NXT")) {
								// This builds and shows screen 54 in place of screen 57.
								screen = createScreen(54);
								setScreen(54);
								break;
							}
							openDialog(56, 31);
							showTitle(bonusA, null, "", true);
							break;
						}
						// Standings are recomputed before screen 33 is built from them and shown.
						computeStandings();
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
		if (screenId != 9) {
			titleText = screen.getTitleText();
			rightLabel = screen.getRightLabel();
		}
		return screen;
	}

}
