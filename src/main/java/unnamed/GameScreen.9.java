package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that paints every screen. paint() picks the drawing by currentState(): 1 shows the
 * logo; 2, 3, 7, 8, 9 and 12 show loading screens; 4, 5, 10 and 11 show menus by menu type; 6
 * shows the race by raceState.
 */
public final class GameScreen extends GameCanvas
        implements Runnable {

    public static final short[] curveData;

    private Object lock;

    public int screenWidth;

    public int screenHeight;

    protected static int gaugePercent;

    private static short[] shortTable;

    private static int[] intTable;

    private static boolean staticFlag;

    private static int[] staticValues;

    private static int staticCount;

    private static int staticIndex;

    private static boolean staticToggle;

    /**
     * Bit 2 blinks the rival panel and bit 8 blinks the player's map marker. Both are timed by
     * blinkOn.
     */
    private static int blinkMask;

    private static boolean blinkOn;

    private static int tipIndex;

    public static Random random;

    public static short[] trackTypes;

    public static Graphics graphics;

    public static GameScreen instance;

    public static int[] sharedValues;

    public static int lapCount;

    public static int[] palette;

    public static BitmapFont[] scenerySprites;

    static int cameraX;

    static int roadRows;

    static int cameraHeight;

    protected int[] frameRect;

    protected int[] boxRect;

    /**
     * Row 0 belongs to the player. Entry 1 of each row is the distance raced.
     */
    protected int[][] racerProgress;

    protected short[] positions;

    protected short[] points;

    protected int playerSpeed;

    protected boolean scrollInitialized;

    protected boolean loadingDone;

    protected int effectLevel;

    private char[][] debugText;

    private short[] shortBuffer;

    private BitmapFont[] groundSprites;

    private int[] layoutRect;

    private char[][] textLines;

    private boolean toggled;

    private BitmapFont spareFont;

    private int stateValue;

    private int[] segmentLengths;

    private int contentHeight;

    private Vector items;

    private int[] segmentSpans;

    private int stepCount;

    private long lastTime;

    private int elapsedMillis;

    private Vector messages;

    private int timeLeft;

    private int sparkCount;

    private int raceTime;

    private int effectFade;

    private int depth;

    private byte[] edgeFlags;

    private int skyBottom;

    private BitmapFont backgroundSprite;

    private int skyLayerFrame;

    private int layerScroll;

    private int roadTopRow;

    private int trackLength;

    private short[] segmentPathIndex;

    private short[] startLineCoords;

    private int rivalTimer;

    private int rivalTime;

    private int rivalId;

    private BitmapFont overlaySprite;

    private BitmapFont hudSprite;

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

    private int roadRowCount;

    private int[] extraValues;

    private byte[] groundLines;

    private int optionIndex;

    private String textValue;

    private byte[] rowEdgeColors;

    private byte[] scenerySpriteIndex;

    private int[] sceneryX;

    private int hillLayerFrame;

    private short[][] sceneryBySection;

    private int countdownStep;

    private BitmapFont hudFont;

    private BitmapFont menuFont;

    private int countdownSlide;

    private BitmapFont highlightFont;

    private int bannerDuration;

    private BitmapFont titleFont;

    private Image logoImage;

    private char[] upArrow;

    private char[] downArrow;

    private int particleEffect;

    private int cloudLayerFrame;

    private int hudY;

    private int bannerFrame;

    private char[][] messageLines;

    private int cursor;

    private int[] sparkColors;

    /**
     * Five ints per spark: x, y, head depth, trail length and colour index. Only the first
     * sparkCount entries are used.
     */
    private int[] sparks;

    private BitmapFont loadingSprite;

    private int bannerTime;

    private int bannerSection;

    private BitmapFont smallFont;

    private int bannerCount;

    private BitmapFont digitFont;

    private boolean bannerVisible;

    private boolean tipChosen;

    private int cloudScroll;

    private int roadMargin;

    public char[] leftSoftkey;

    public char[] rightSoftkey;

    public Object userData;

    public int originX;

    public int originY;

    public BitmapFont currentMenu;

    public int roadBaseY;

    public int[] playerMotion;

    public int playerMarkerX;

    public int playerMarkerY;

    public boolean timeWarning;

    public short[] scrollData;

    public int scrollSlot;

    public int frameCount;

    public BitmapFont debugFont;

    public int marqueeOffset;

    public int[] trackLengths;

    public int[] trackCurves;

    public boolean showRivalTime;

    public BitmapFont controlsSprite;

    public boolean metricUnits;

    public BitmapFont tableSprite;

    /**
     * Three shorts per map point: x, y and the scaled length of the leg to the next point.
     */
    public short[] trackPath;

    public int mapHeight;

    public int subState;

    public int mapWidth;

    public int lapTime;

    public int currentLap;

    char[][] introLines;

    int racerCount;

    int raceState;

    boolean extendedMode;

    int rankValue;

    int defaultScore;

    BitmapFont resultMenu;

    int scrollTarget;

    int upgradeSlot;

    BitmapFont panelSprite;

    BitmapFont upgradeSprite;

    Image splashImage;

    int highlightRow;

    boolean showSplashText;

    char[][] footerLines;

    int currentSection;

    int selectedUpgrade;

    int totalTime;

    int loadingBarY;

    int gameMode;

    byte[] sectionOrder;

    BitmapFont[] sceneryFrames;

    int targetParticleEffect;

    int trackIndex;

    int playerRider;

    /**
     * Draws one full frame for the current state. Screen, HUD and overlay layouts are all worked
     * out from screenWidth, screenHeight and sprite frame bounds on every call.
     */
    public final void paint(Graphics g) {
        // All drawing happens under lock, so state changed by other code holding the same lock is
        // never seen half updated.
        synchronized (this.lock) {
            // The Graphics passed in is published in the static field before any helper below
            // runs.
            graphics = g;
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int state = currentState();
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
                    loadingSprite.frameBounds(0, this.frameRect);
                    int barX = (this.screenWidth - this.frameRect[2]) / 2;
                    // The fill width is 70% of the screen width minus two pixels of border on each
                    // side. For example, 240 gives 164.
                    int fillWidth = this.screenWidth * 70 / 100 - 1 - 1 - 2;
                    int fillY = barY + 1 + 1;
                    loadingBarY = fillY;
                    int progress = loadProgress();
                    int fillX = barX + 1 + 1;
                    // loadProgress() returning -4096 skips the bar. The prompt under it is then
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
                        loadingSprite.frameBounds(fullFrame, this.frameRect);
                        loadingSprite.drawFrame(g, emptyFrame, -1, barX, barY);
                        // the filled bar is clipped to the loaded fraction (4096 = complete)
                        g.setClip(fillX, fillY, fillWidth * progress >> 12, this.frameRect[3]);
                        loadingSprite.drawFrame(g, fullFrame, -1, barX, barY);
                        g.setClip(0, 0, this.screenWidth, screenHeight);
                        if (state != 2) {
                            int textId;
                            if (state == 7) {
                                textId = 41;
                            } else {
                                textId = 42;
                            }
                            char[] label = text(textId);
                            g.setColor(0);
                            BitmapFont.drawText(g, label, this.screenWidth / 2, barY - 1, 33);
                        }
                    } else if (this.loadingDone) {
                        char[][] lines = wrapText(text(13), null, 0, 0, this.smallFont, false);
                        // Each prompt line takes its font height plus 3. The prompt is moved up
                        // where needed so its last line stays on screen.
                        int textHeight = lines.length * (3 + this.smallFont.height());
                        loadingBarY = Math.min(loadingBarY, screenHeight - textHeight);
                        drawLines(g, this.smallFont, lines, 0, loadingBarY, this.screenWidth, 0, visibleLines(), true, true);
                    }
                    if (state == 7) {
                        char[][] lines;
                        if (extendedMode && gameMode == 2) {
                            lines = wrapText(text(160), null, 0, 0, this.menuFont, false);
                            int textY = screenHeight / 3 - (lines.length + 3) * this.menuFont.height() / 2;
                            drawLines(g, this.menuFont, lines, 0, textY, this.screenWidth, 0, lines.length, true, false);
                        } else {
                            lines = wrapText("".toCharArray(), introLines, 0, 0, this.menuFont, false);
                            int textY = screenHeight / 3 - (lines.length + 3) * this.menuFont.height() / 2;
                            drawLines(g, this.menuFont, lines, 0, textY, this.screenWidth, 0, lines.length, true, false);
                            BitmapFont controls = this.controlsSprite;
                            controls.frameBounds(9, this.frameRect);
                            controls.frameBounds(5, boxRect);
                            int gapX = scaleX(3);
                            int gapY = scaleY(3);
                            int labelWidth = BitmapFont.width(text(213));
                            int lineHeight = this.smallFont.height();
                            // The shift binds after the additions, so the whole item width is
                            // doubled for the two columns. For example, 16+40+3 gives 118.
                            int rowWidth = boxRect[2] + labelWidth + gapX << 1;
                            // The remaining width is split into three equal gaps: left margin, the
                            // gap between columns, and right margin.
                            int leftX = (this.screenWidth - rowWidth) / 3;
                            int rightX = leftX + boxRect[2] + labelWidth + leftX + gapX;
                            int rowY = this.screenWidth / 10;
                            controls.drawFrame(g, 5, -1, leftX, rowY);
                            BitmapFont.drawText(g, text(215), leftX + boxRect[2] + gapX, rowY, 20);
                            controls.drawFrame(g, 7, -1, rightX, rowY);
                            BitmapFont.drawText(g, text(216), rightX + boxRect[2] + gapX, rowY, 20);
                            int secondRowY = rowY + lineHeight + gapY;
                            controls.drawFrame(g, 6, -1, leftX, secondRowY);
                            BitmapFont.drawText(g, text(214), leftX + boxRect[2] + gapX, secondRowY, 20);
                            controls.drawFrame(g, 8, -1, rightX, secondRowY);
                            BitmapFont.drawText(g, text(213), rightX + boxRect[2] + gapX, secondRowY, 20);
                            controls.drawFrame(g, 9, -1, this.screenWidth / 2 - this.frameRect[2] / 2,
                                    barY / 2 - this.frameRect[3] / 2);
                        }
                        char[] emptyText = "".toCharArray();
                        int footerY = screenHeight / 2 + (screenHeight - barY) + 40
                                - (lines.length + 3) * this.menuFont.height() / 2;
                        char[][] footer = wrapText(emptyText, null, 0, 0, this.menuFont, false);
                        drawLines(g, this.menuFont, footer, 0, footerY, this.screenWidth, 0, footer.length, true, false);
                        if (!tipChosen) {
                            // tipIndex is static and moves on at most once while tipChosen stays
                            // set. Each visit shows the next of ten tips, and the tip does not
                            // change every frame.
                            tipIndex = (tipIndex + 1) % 10;
                            tipChosen = true;
                        }
                        char[][] tip = wrapText(text(162 + tipIndex), null, 0, 0, this.menuFont, false);
                        int tipY = barY - ((tip.length + 3) * this.menuFont.height() + 3);
                        drawLines(g, this.menuFont, tip, 0, tipY + this.smallFont.height(), this.screenWidth, 0,
                                tip.length, true, false);
                    }
                    break;
                }
                case 4:
                case 5:
                case 10:
                case 11: {
                    BitmapFont menu = this.currentMenu;
                    this.smallFont.height();
                    int menuType = menu.info()[1];
                    // The local copy shadows the field for the rest of the menu drawing.
                    int subState = this.subState;
                    drawBackground(g);
                    switch (menuType) {
                        case 1:
                            if (subState != 4) {
                                if (subState != 4) {
                                    BitmapFont panel = this.panelSprite;
                                    boxRect = drawMenuFrame(g, menu, boxRect, false, true);
                                    int topHeight = panel.frameBounds(15, this.frameRect)[3];
                                    int bottomHeight = panel.frameBounds(16, this.frameRect)[3];
                                    int[] itemLayout = new int[6];
                                    itemLayout[0] = topHeight;
                                    itemLayout[1] = bottomHeight;
                                    itemLayout[5] = scaleX(30);
                                    drawMenuItems(g, boxRect[0], boxRect[1], boxRect[2], boxRect[3], menu, 0, -1,
                                            itemLayout, this.smallFont, titleFont, false);
                                    int indent = scaleX(30);
                                    int panelWidth = boxRect[2] - scaleX(20);
                                    if (panelWidth < indent + itemLayout[4] + 1) {
                                        panelWidth = indent + itemLayout[4] + 1;
                                    }
                                    drawPanel(g, boxRect[0], itemLayout[2], panelWidth, itemLayout[3] - itemLayout[2],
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
                            int lineStep = this.menuFont.height() + 3;
                            drawBackground(g);
                            int[] area = drawMenuFrame(g, menu, boxRect, false, true);
                            int textHeight = menu.pages()[0].length * lineStep;
                            int arrowWidth = BitmapFont.width(upArrow);
                            int arrowHeight = this.smallFont.height();
                            // Arrows appear only when the text is taller than contentHeight. The
                            // first drawLines result gives the drawn height used to centre the
                            // visible part.
                            if (textHeight > this.contentHeight) {
                                int topY = area[1];
                                int bottomY = area[1] + area[3] - arrowHeight;
                                int drawnHeight = drawLines(null, this.menuFont, menu.pages()[0], area[0], 0, area[2],
                                        firstLine(), visibleLines(), true, false);
                                int textY = topY + (area[3] - drawnHeight) / 2;
                                drawLines(g, this.menuFont, menu.pages()[0], area[0], textY, area[2], firstLine(),
                                        visibleLines(), true, false);
                                int arrowX = centerX(area) - arrowWidth / 2;
                                if (!atTop()) {
                                    this.smallFont.drawChars(g, upArrow, arrowX, topY, 20);
                                }
                                // For menu type 9 the left soft key is removed once the end of the
                                // text is visible. For types 2 and 9 it is also removed when the
                                // text fits without scrolling.
                                if (!atBottom() && textHeight > this.contentHeight) {
                                    this.smallFont.drawChars(g, downArrow, arrowX, bottomY, 20);
                                } else if (menu.info()[1] == 9) {
                                    leftSoftkey = null;
                                }
                            } else {
                                int textY = area[1] + area[3] / 2 - textHeight / 2;
                                drawLines(g, this.menuFont, menu.pages()[0], area[0], textY, area[2], 0,
                                        menu.pages()[0].length, true, false);
                                if (menu.info()[1] == 9 || menu.info()[1] == 2) {
                                    leftSoftkey = null;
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
                            boxRect = drawMenuFrame(g, menu, boxRect, false, true);
                            int left = boxRect[0];
                            if (menu.pages() != null) {
                                int top = boxRect[1] + 3;
                                if (menu.info()[1] != 7 && menu.info()[1] != 8 && menu.info()[1] != 14) {
                                    drawMenuItems(g, left, top, this.screenWidth - left, this.contentHeight, menu, 0, -1,
                                            null, this.smallFont, this.menuFont, false);
                                } else {
                                    // Any exception in this block is swallowed. The rest of the
                                    // table, the arrows and the clip reset below are then skipped
                                    // for this frame.
                                    try {
                                        int areaWidth = this.screenWidth - left;
                                        int areaHeight = this.contentHeight;
                                        BitmapFont font = this.smallFont;
                                        BitmapFont itemFont = this.menuFont;
                                        int fontHeight = font.height();
                                        int rowStep = fontHeight + 3;
                                        int listHeight = areaHeight - 2 * this.smallFont.height();
                                        int fitRows = areaHeight / rowStep;
                                        int rowCount = menu.lineCount();
                                        int showUp = 0;
                                        int showDown = 0;
                                        int bottomLimit;
                                        int rowY;
                                        if (rowCount > fitRows) {
                                            // Clip height is a whole number of rows minus the
                                            // trailing 3-pixel gap. For example, with listHeight
                                            // 100 and rowStep 13 it is 7*13-3 = 88.
                                            int clipHeight = listHeight / rowStep * rowStep - 3;
                                            int clipTop = top + this.smallFont.height() + (listHeight - clipHeight) / 2;
                                            bottomLimit = clipTop - 1 + clipHeight;
                                            int listTop = clipTop;
                                            g.clipRect(0, listTop - 1, this.screenWidth, clipHeight);
                                            // scrollData holds eight shorts per scroll slot.
                                            // Entries 0 and 3 of the slot multiply to the pixel
                                            // offset of the first row.
                                            int scrollIndex = scrollSlot << 3;
                                            rowY = listTop - scrollData[scrollIndex] * scrollData[scrollIndex + 3];
                                            if (!atTop()) {
                                                showUp = 1;
                                            }
                                            if (!atBottom()) {
                                                showDown = 1;
                                            }
                                        } else {
                                            int clipHeight = rowCount * rowStep - 3;
                                            if (menu.info()[1] == 14) {
                                                g.clipRect(0, top - 1, this.screenWidth, clipHeight);
                                            }
                                            bottomLimit = top - 1 + clipHeight;
                                            rowY = top;
                                        }
                                        char[][][] pages = menu.pages();
                                        int extraRows = 0;
                                        // More than five result entries add two rows at the end:
                                        // an ellipsis row and a summary row.
                                        if ((menu.info()[1] == 7 || menu.info()[1] == 8) && resultMenu.entryCount > 5) {
                                            extraRows = 2;
                                        }
                                        String[] cells = new String[(pages.length + extraRows) * 3];
                                        int row = 0;
                                        rows: while (row < pages.length) {
                                            g.setColor(16777215);
                                            int textX;
                                            if (menu.info()[1] == 14) {
                                                textX = left + scaleX(6);
                                            } else {
                                                textX = left;
                                            }
                                            for (int line = 0; line < menu.pages()[row].length; line++) {
                                                if (menu.info()[1] == 14) {
                                                    if ((menu.info()[0] != 34 && menu.info()[0] != 30 || menu.itemType(row)
                                                            != 1 && menu.itemType(row) != 4 && menu.itemType(row) != 7
                                                            && menu.itemType(row) != 10) && (menu.info()[0] != 24
                                                            || menu.itemType(row) != 1 && menu.itemType(row) != 4
                                                            && menu.itemType(row) != 7)) {
                                                        BitmapFont.drawText(g, menu.pages()[row][line],
                                                                textX + itemFont.height() / 2, rowY + 1, 20);
                                                    } else {
                                                        BitmapFont.drawText(g, menu.pages()[row][line],
                                                                (this.screenWidth - BitmapFont.width(menu.pages()[row][line])) / 2,
                                                                rowY + 1, 20);
                                                    }
                                                } else {
                                                    // each entry holds three columns split by two marker characters
                                                    int secondSeparator = -1;
                                                    char[] entry = menu.pages()[row][line];
                                                    char secondMark = text(65771)[0];
                                                    char firstMark = text(65772)[0];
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
                                        if (menu.info()[1] != 14) {
                                            int lastRow = resultMenu.entryCount - 1;
                                            if (extraRows == 2) {
                                                lastRow = cells.length / 3 - 1;
                                            }
                                            int tableX = left + scaleX(5);
                                            int tableY = top + scaleY(10);
                                            BitmapFont[] fonts = new BitmapFont[3];
                                            fonts[0] = this.menuFont;
                                            fonts[1] = highlightFont;
                                            fonts[2] = this.menuFont;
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
                                            // and the best value. When bestValue is not positive,
                                            // defaultScore is shown instead.
                                            int lastIndex = cells.length - 3;
                                            if (extraRows == 2) {
                                                cells[lastIndex - 3] = new String("");
                                                cells[lastIndex - 3 + 1] = new String("...");
                                                cells[lastIndex - 3 + 2] = new String("");
                                                cells[lastIndex] = new String(new StringBuffer().append("")
                                                        .append(resultMenu.entryCount).toString());
                                                String unit = new String(unitText(true));
                                                int scoreIndex = lastIndex + 2;
                                                cells[lastIndex + 1] = new String(new StringBuffer().append(" ")
                                                        .append(unit).toString());
                                                StringBuffer buffer = new StringBuffer().append("");
                                                int score;
                                                if (resultMenu.bestValue > 0) {
                                                    score = resultMenu.bestValue;
                                                } else {
                                                    score = defaultScore;
                                                }
                                                cells[scoreIndex] = new String(buffer.append(score).toString());
                                            }
                                            drawTable(g, cells, 3, 0, lastRow, tableX, tableY, tableWidth, fonts, anchors,
                                                    columns);
                                        }
                                        g.setClip(0, 0, this.screenWidth, screenHeight);
                                        g.setColor(0);
                                        if (showUp != 0) {
                                            g.fillRect((this.screenWidth - fontHeight) / 2, top, fontHeight - 1,
                                                    fontHeight - 1);
                                            font.drawChars(g, upArrow, (left + areaWidth) / 2, top, 17);
                                        }
                                        if (showDown != 0) {
                                            int arrowX = (this.screenWidth - fontHeight) / 2;
                                            int arrowY = top + areaHeight - fontHeight;
                                            g.fillRect(arrowX, arrowY, fontHeight - 1, fontHeight - 1);
                                            font.drawChars(g, downArrow, (left + areaWidth) / 2, arrowY, 17);
                                        }
                                    } catch (Exception e) {}
                                }
                            }
                            int itemHeight = this.menuFont.height();
                            int lineHeight = this.smallFont.height();
                            if (menu.info()[1] == 8) {
                                int titleHeight;
                                if (menu.titleLines() != null) {
                                    titleHeight = lineHeight * menu.titleLines().length;
                                } else {
                                    titleHeight = lineHeight;
                                }
                                int footerHeight = footerLines.length * (itemHeight + 3) - 3;
                                int footerY = screenHeight - lineHeight - titleHeight - 3 - footerHeight;
                                BitmapFont.drawText(g, footerLines[0], left + itemHeight / 2, footerY, 20);
                            }
                            // Type 7 drops the left soft key once the list has been scrolled to
                            // the bottom.
                            if (menu.info()[1] == 7 && atBottom()) {
                                leftSoftkey = null;
                            }
                            drawForeground(g);
                            BitmapFont.loadPack("/menu.uspac",
                                    "/menuparts.png,/menuclock.png,/menusplash.png,/motogplogo.png,/highlite.png,/dpad.png",
                                    null, null, 0, 0, 0, 0, 0, null, 0);
                            break;
                        }
                        case 5:
                            if (splashImage != null) {
                                g.setColor(16777215);
                                g.fillRect(0, 0, this.screenWidth, screenHeight);
                                g.drawImage(splashImage, this.screenWidth / 2, screenHeight / 2, 3);
                            } else {
                                drawBackground(g);
                            }
                            if (showSplashText) {
                                int textY = screenHeight - (3 + this.smallFont.height() * menu.pages()[0].length);
                                drawLines(g, this.smallFont, menu.pages()[0], 0, textY, this.screenWidth, 0,
                                        menu.pages()[0].length, true, true);
                            }
                            break;
                        case 11: {
                            if (subState != 17) {
                                if (subState != 19 && subState != 20) {
                                    if (subState != 22) {
                                        if (subState == 23) {
                                            BitmapFont upgrades = this.upgradeSprite;
                                            upgrades.frameBounds(23, this.frameRect);
                                            int boardWidth = this.frameRect[2];
                                            int boardHeight = this.frameRect[3];
                                            upgrades.frameBounds(9, this.frameRect);
                                            int stripHeight = this.frameRect[3];
                                            int blockHeight = boardHeight + stripHeight;
                                            upgrades.frameBounds(12, this.frameRect);
                                            int titleSpace = scaleY(0) + this.smallFont.height() + 4;
                                            int footerSpace = this.smallFont.height() + upgrades.frameBounds(19, this.frameRect)[3]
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
                                            int level = upgradeLevel(upgradeSlot);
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
                                                if (slot == selectedUpgrade) {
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
                                            char[][] descriptionLines = wrapToWidth(this.smallFont, description,
                                                    textWidth - 2 * scaleX(4), null);
                                            int lineStep = this.smallFont.height() + 3;
                                            int descriptionY = stripY + stripHeight;
                                            int descriptionHeight = layoutRect[1] + layoutRect[3] - descriptionY;
                                            int descriptionTotal = descriptionLines.length * lineStep;
                                            int[] descriptionArea = new int[4];
                                            descriptionArea[0] = 0;
                                            descriptionArea[1] = descriptionY;
                                            descriptionArea[2] = this.screenWidth;
                                            descriptionArea[3] = descriptionHeight;
                                            int arrowHalf = BitmapFont.width(upArrow) / 2;
                                            int arrowHeight = this.smallFont.height();
                                            int arrowX = centerX(descriptionArea) - arrowHalf;
                                            int arrowTop = descriptionArea[1];
                                            int arrowBottom = descriptionArea[1] + descriptionArea[3] - arrowHeight;
                                            // The description's scroll range is set up only once
                                            // until scrollInitialized is cleared.
                                            if (!scrollInitialized) {
                                                initScroll(descriptionHeight - 2 * this.smallFont.height(),
                                                        descriptionLines.length, lineStep, 0, false);
                                                scrollInitialized = true;
                                            }
                                            if (descriptionTotal > descriptionHeight) {
                                                int shownLines = (descriptionHeight - 2 * this.smallFont.height()) / lineStep;
                                                int drawnHeight = drawLines(null, this.menuFont, descriptionLines,
                                                        descriptionArea[0], 0, descriptionArea[2], firstLine(), shownLines,
                                                        true, false);
                                                int textY = descriptionArea[1] + (descriptionArea[3] - drawnHeight) / 2;
                                                drawLines(g, this.menuFont, descriptionLines, descriptionArea[0], textY,
                                                        descriptionArea[2], firstLine(), shownLines, true, false);
                                                if (!atTop()) {
                                                    this.smallFont.drawChars(g, upArrow, arrowX, arrowTop + 22, 20);
                                                }
                                                if (!atBottom() && descriptionTotal > descriptionHeight) {
                                                    this.smallFont.drawChars(g, downArrow, arrowX, arrowBottom + 22, 20);
                                                }
                                            } else {
                                                drawLines(g, this.menuFont, descriptionLines, 0, descriptionY,
                                                        this.screenWidth, 0, descriptionLines.length, true, false);
                                            }
                                        }
                                        break;
                                    }
                                    int[] area = new int[4];
                                    drawMenuFrame(g, menu, area, false, false);
                                    int boxPadY = scaleX(10);
                                    int boxPadX = scaleY(10);
                                    int gap = scaleY(4);
                                    char[] boxText = menu.pages()[1][0];
                                    int[] boxSize = drawBlock(null, boxText, 0, 0);
                                    int boxBlock = boxPadY + gap + boxSize[3] + gap + boxPadY;
                                    int spacing = scaleY(10);
                                    int headerSpace = boxBlock + spacing + titleFont.height() + spacing + 1 + 1;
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
                                        char[] note = text(noteIds[index]);
                                        maxLines = Math.max(maxLines,
                                                wrapToWidth(this.smallFont, note, noteWidth - 2 * scaleX(4), null).length);
                                    }
                                    int boxY = layoutMenu(g, menu, 0, 0, 0, 0, 0, headerSpace,
                                            maxLines * this.smallFont.height() + (scaleX(4) << 1), menu.pages()[0], false,
                                            layoutRect, false) + gap;
                                    int boxWidth = boxSize[2] + (boxPadX << 1);
                                    int boxHeight = boxSize[3] + (boxPadY << 1);
                                    int dividerY = boxY + boxHeight + spacing;
                                    int boxX = (this.screenWidth - boxWidth) / 2;
                                    g.setColor(4539717);
                                    g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, scaleX(10), scaleX(10));
                                    drawBlock(g, boxText, boxX + boxPadX, boxY + boxPadY);
                                    int captionGap = scaleY(2);
                                    int captionY = dividerY + 1 + captionGap;
                                    int lowerDividerY = captionY + titleFont.height() + captionGap;
                                    this.panelSprite.frameBounds(49, this.frameRect);
                                    int dividerWidth = this.frameRect[2];
                                    this.panelSprite.drawFrame(g, 49, -1, (this.screenWidth - dividerWidth) / 2, dividerY);
                                    this.panelSprite.drawFrame(g, 49, -1, (this.screenWidth - dividerWidth) / 2,
                                            lowerDividerY);
                                    BitmapFont.drawText(g, menu.pages()[2][0], this.screenWidth / 2, captionY, 17);
                                    int noteBottom = area[1] + area[3] - scaleY(5);
                                    char[] noteText = menu.pages()[3][0];
                                    int[] noteRect = new int[4];
                                    int notePad = scaleX(4);
                                    int noteX = (this.screenWidth - noteWidth) / 2;
                                    int noteTextHeight = maxLines * this.menuFont.height();
                                    char[][] noteLines = wrapToWidth(this.smallFont, noteText, noteWidth - 2 * scaleX(4),
                                            null);
                                    int noteHeight = noteTextHeight + (notePad << 1);
                                    int noteY = noteBottom - noteHeight;
                                    this.panelSprite.drawFrame(g, 50, -1, noteX, noteY);
                                    this.panelSprite.drawFrame(g, 52, -1, noteX, noteY + noteHeight);
                                    this.panelSprite.drawFrame(g, 51, -1, noteX + noteWidth, noteY);
                                    this.panelSprite.drawFrame(g, 53, -1, noteX + noteWidth, noteY + noteHeight);
                                    drawLines(g, this.menuFont, noteLines, noteX + notePad,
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
                                if (trackPath == null) {
                                    loadTrackPath(trackTypes[trackIndex % 18]);
                                }
                                int columnCap;
                                if (extendedMode) {
                                    columnCap = 5;
                                } else {
                                    columnCap = 3;
                                }
                                int columnLimit = Math.min(columnCap, 255);
                                int rowCap;
                                if (!extendedMode) {
                                    rowCap = 4;
                                } else {
                                    rowCap = 6;
                                }
                                int rowLimit = Math.min(rowCap, 256);
                                int mapPad = scale(4);
                                int corner = scale(10);
                                int labelGap = scaleY(3);
                                BitmapFont font = this.menuFont;
                                BitmapFont panel = this.panelSprite;
                                panel.frameBounds(46, this.frameRect);
                                int rightIconWidth = this.frameRect[2];
                                int rightIconHeight = this.frameRect[3] + labelGap + font.height();
                                panel.frameBounds(45, this.frameRect);
                                int leftIconWidth = this.frameRect[2];
                                int leftIconHeight = this.frameRect[3] + labelGap + font.height();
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
                                        font.drawString(g, new StringBuffer().append("").append(trackLengths[trackIndex])
                                                        .toString(),
                                                layoutRect[0] + spacing + leftIconWidth / 2,
                                                rowY + (rowHeight + leftIconHeight) / 2, 33);
                                        font.drawString(g, new StringBuffer().append("").append(trackCurves[trackIndex])
                                                        .toString(),
                                                layoutRect[0] + layoutRect[2] - rightIconWidth / 2 - spacing,
                                                rowY + (rowHeight + rightIconHeight) / 2, 33);
                                    }
                                    int mapBoxX = layoutRect[0] + spacing + leftIconWidth + spacing;
                                    g.setColor(4539717);
                                    g.drawRoundRect(mapBoxX, rowY, mapBoxWidth, mapBoxHeight, corner, corner);
                                    int mapX = mapBoxX + (mapBoxWidth - mapWidth) / 2;
                                    int mapY = rowY + (mapPad + (rowHeight - mapBoxHeight) / 2);
                                    // The map is drawn twice: first one pixel down and right in
                                    // the outline colour, then in white on top, which gives a drop
                                    // shadow.
                                    drawTrackMap(g, mapX + 1, mapY + 1, 4539717);
                                    drawTrackMap(g, mapX, mapY, 16777215);
                                }
                                break;
                            }
                            // Only subState 17 reaches here. The other subStates leave the switch
                            // earlier. This draws a plain list of at most six entries.
                            int shown = Math.min(menu.pages().length, 6);
                            drawMenuList(g, menu, 0, layoutRect, 1, shown, false, 1);
                            break;
                        }
                        case 13: {
                            int topMargin = scaleY(5);
                            this.tableSprite.frameBounds(26, this.frameRect);
                            int tableX = (this.screenWidth - this.frameRect[2]) / 2;
                            int tableY = topMargin + this.frameRect[3];
                            this.tableSprite.frameBounds(29, this.frameRect);
                            this.tableSprite.frameBounds(30, boxRect);
                            g.setColor(16777215);
                            g.fillRect(tableX + this.frameRect[0], tableY + this.frameRect[1], this.frameRect[2],
                                    this.frameRect[3]);
                            g.fillRect(tableX + boxRect[0], tableY + boxRect[1], boxRect[2], boxRect[3]);
                            this.tableSprite.drawFrame(g, 26, -1, tableX, tableY);
                            this.tableSprite.frameBounds(27, this.frameRect);
                            int titleCenterX = tableX + this.frameRect[0] + this.frameRect[2] / 2;
                            int titleCenterY = tableY + this.frameRect[1] + this.frameRect[3] / 2;
                            int titleWidth = this.frameRect[2];
                            BitmapFont.width(menu.titleLines()[0]);
                            int textWidth = BitmapFont.width(menu.titleLines()[0]);
                            // marqueeOffset moves the title by thousandths of its own width,
                            // inside the clip set next.
                            int textX = titleCenterX - textWidth / 2 - textWidth * marqueeOffset / 1000;
                            g.setClip(tableX + this.frameRect[0], tableY + this.frameRect[1], titleWidth,
                                    this.frameRect[3]);
                            BitmapFont.drawText(g, menu.titleLines()[0], textX, titleCenterY, 6);
                            g.setClip(0, 0, this.screenWidth, screenHeight);
                            char[] trackName = text(68 + trackTypes[trackIndex]);
                            this.tableSprite.frameBounds(28, this.frameRect);
                            BitmapFont.drawText(g, trackName, tableX + this.frameRect[0] + this.frameRect[2] / 2,
                                    tableY + this.frameRect[1] + this.frameRect[3] / 2, 3);
                            this.tableSprite.frameBounds(31, this.frameRect);
                            int rowStep = this.frameRect[3] + 1;
                            int footerHeight = Math.max(softkeyHeight(), this.smallFont.height());
                            int listHeight = screenHeight - tableY - footerHeight;
                            int rowCount = menu.pages().length;
                            int fitRows = listHeight / rowStep;
                            int first = firstLine();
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
                                if (row != highlightRow - 1) {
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
                                BitmapFont font = this.smallFont;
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
                                setFirstLine(first);
                            } else {
                                this.smallFont.drawChars(g, downArrow, arrowX, arrowY, 20);
                            }
                            if (!atTop()) {
                                this.smallFont.drawChars(g, upArrow, arrowX, arrowY, 24);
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
                            fonts[0] = this.menuFont;
                            fonts[1] = highlightFont;
                            fonts[2] = this.menuFont;
                            fonts[3] = this.menuFont;
                            fonts[4] = highlightFont;
                            fonts[5] = this.menuFont;
                            short[] columns = new short[7];
                            columns[0] = 0;
                            columns[1] = 8;
                            columns[2] = 40;
                            columns[3] = 50;
                            columns[4] = 52;
                            columns[5] = 80;
                            columns[6] = 100;
                            drawMenuList(null, menu, 0, layoutRect, 1, 3, true, 1);
                            BitmapFont panel = this.panelSprite;
                            int topHeight = panel.frameBounds(15, this.frameRect)[3];
                            int bottomHeight = panel.frameBounds(16, this.frameRect)[3];
                            int captionOffset = topHeight + scaleY(4);
                            int tableOffset = bottomHeight + scaleY(4) + (titleFont.height() + captionOffset);
                            int[] order = standings(true);
                            String[] cells = null;
                            int rank = playerRank();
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
                                        cells[base + 1] = new String(riderName(order[entry]));
                                        cells[base + 2] = new StringBuffer().append("").append(riderInfo(order[entry], 3))
                                                .toString();
                                        cells[base + 3] = "";
                                        cells[base + 4] = new String(riderTeam(order[entry]));
                                        cells[base + 5] = new StringBuffer().append("").append(points[order[entry]])
                                                .toString();
                                    }
                                }
                                // Called with a null Graphics only for its returned height. The
                                // real draw follows once a row count fits.
                                tableHeight = drawTable(null, cells, 6, 0, highlighted, layoutRect[0], 0, layoutRect[2],
                                        fonts, anchors, columns);
                                if (drawMenuList(null, menu, tableHeight + tableOffset, layoutRect, 1, 3, true, 1) >= 0) {
                                    break;
                                }
                            }
                            // The loop leaves rowCount at 3 when even four rows do not fit. In
                            // that case only the menu list is drawn, with up to four entries and
                            // no table.
                            if (rowCount >= 4) {
                                drawMenuList(g, menu, tableHeight + tableOffset, layoutRect, 1, 3, true, 1);
                                char[] caption;
                                if (menu.info()[0] != 35) {
                                    caption = text(65877);
                                } else {
                                    caption = text(65878);
                                }
                                int padding = scaleX(5);
                                int captionWidth = BitmapFont.width(caption) + (padding << 1);
                                drawPanel(g, layoutRect[0], layoutRect[9] + captionOffset, captionWidth,
                                        this.smallFont.height(), panel, 37);
                                BitmapFont.drawText(g, caption, layoutRect[0] + padding, layoutRect[9] + captionOffset, 20);
                                drawTable(g, cells, 6, 0, highlighted, layoutRect[0], layoutRect[9] + tableOffset,
                                        layoutRect[2], fonts, anchors, columns);
                                break;
                            }
                            drawMenuList(g, menu, 0, layoutRect, 1, 4, true, 1);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 6:
                    switch (raceState) {
                        case 1:
                            drawRaceScreen(g, true);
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
                            if (skyLayerFrame < 0) {
                                // Without a sky image, the sky is made of four flat bands. Three
                                // bands 15 pixels high sit above skyY, and the top colour fills up
                                // to the screen edge. For example, with skyY 100 the bands start
                                // at 85, 70 and 55, and rows 0 to 54 get skyColors[0].
                                g.setColor(skyColors[3]);
                                int lowBand = skyY - 15;
                                g.fillRect(0, lowBand, skyWidth, skyBottom);
                                int middleBand = lowBand - 15;
                                g.setColor(skyColors[2]);
                                g.fillRect(0, middleBand, skyWidth, 15);
                                g.setColor(skyColors[1]);
                                int highBand = middleBand - 15;
                                g.fillRect(0, highBand, skyWidth, 15);
                                g.setColor(skyColors[0]);
                                g.fillRect(0, 0, skyWidth, highBand);
                            } else if (skyLayerFrame >= 0) {
                                backgroundSprite.frameBounds(skyLayerFrame, this.frameRect);
                                // Layer scroll positions are kept with 12 fractional bits, hence
                                // the shift.
                                drawLayer(g, skyLayerFrame, layerScroll >> 12, skyBottom, this.frameRect[2]);
                            }
                            if (hillLayerFrame >= 0) {
                                backgroundSprite.frameBounds(hillLayerFrame, this.frameRect);
                                drawLayer(g, hillLayerFrame, layerScroll >> 12, skyBottom, this.frameRect[2]);
                            }
                            if (cloudLayerFrame >= 0) {
                                backgroundSprite.frameBounds(cloudLayerFrame, this.frameRect);
                                drawLayer(g, cloudLayerFrame, cloudScroll >> 12, skyBottom, this.frameRect[2]);
                            }
                            // Rows above the road up to the ground limit are filled one line at a
                            // time, blending toward palette[16] by fog out of 4096. Rows at or
                            // beyond roadRows get the full 4096.
                            int groundLimit = Math.min(skyBottom + roadMargin, horizonY() + roadRows - this.roadRowCount);
                            int farColor = groundColor(true, this.roadRowCount - 1, 0);
                            for (int row = this.roadRowCount; row <= roadBaseY - groundLimit; row++) {
                                int fogAmount;
                                if (row < roadRows) {
                                    fogAmount = fog(rowDepths[row]);
                                } else {
                                    fogAmount = 4096;
                                }
                                g.setColor(blend(farColor, palette[16], 0, fogAmount, 4096));
                                g.fillRect(0, roadBaseY - row, this.screenWidth, 1);
                            }
                            for (int row = this.roadRowCount; row <= roadTopRow; row++) {
                                int fogAmount = fog(rowDepths[row]);
                                g.setColor(blend(farColor, palette[16], 0, fogAmount, 4096));
                                g.fillRect(0, roadBaseY - row, this.screenWidth, 1);
                            }
                            byte sceneSection = sectionOrder[currentSection];
                            int item = 0;
                            while (item < sceneryBySection[sceneSection].length) {
                                short sceneryId = sceneryBySection[sceneSection][item];
                                int sceneryScreenX = sceneryX[sceneryId] >> 12;
                                int sceneryScreenY = roadBaseY - roadTopRow;
                                item++;
                                byte spriteIndex = scenerySpriteIndex[sceneryId];
                                scenerySprites[spriteIndex].drawScaled(g, sceneryScreenX, sceneryScreenY, 16384,
                                        sceneryFrames, 0, -21555, 0, 0, 0);
                            }
                            drawScenery(g, spriteSplitRow, Integer.MAX_VALUE);
                            // The ground beside the road is filled in runs of rows that share a
                            // segment, with the low two bits of rowSegments ignored. shade goes up
                            // by one per run, which gives alternating ground stripes.
                            int segment = rowSegments[0] >> 2;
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
                                    if (segment != rowSegments[next] >> 2) {
                                        segment = rowSegments[next] >> 2;
                                        break;
                                    }
                                }
                                done = 0;
                                if (next > this.roadRowCount - 1) {
                                    done = 1;
                                    next = this.roadRowCount - 1;
                                }
                                int startX = roadCenterX() + rowOffsets[start];
                                int endX = roadCenterX() + rowOffsets[next];
                                if (endX == -21555) {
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
                                int fogAmount = fog(rowDepths[next]);
                                shade++;
                                int leftColor = groundColor(true, next, shade);
                                // The left fill reaches the larger of the two edge x values and
                                // the right fill starts at the smaller. Together they cover the
                                // whole slanted span, which the road rows then overdraw.
                                int leftWidth = Math.max(startX, endX);
                                g.setColor(blend(leftColor, palette[16], 0, fogAmount, 4096));
                                g.fillRect(0, roadBaseY - next, leftWidth, next - start);
                                int rightColor = groundColor(false, next, shade);
                                int rightX = Math.min(startX, endX);
                                g.setColor(blend(rightColor, palette[16], 0, fogAmount, 4096));
                                g.fillRect(rightX, roadBaseY - next, this.screenWidth - rightX, next - start);
                            } while (done == 0);
                            int topRow = horizonY() + roadRows - 1;
                            for (int row = 0; row < this.roadRowCount; row++) {
                                // Rows whose offset is -21555 carry no road and are skipped.
                                if (rowOffsets[row] != -21555) {
                                    int centerX = roadCenterX() + rowOffsets[row];
                                    short textureLine = rowTextureLines[row];
                                    int spriteIndex = rowRoadWidths[row];
                                    int y = topRow - row;
                                    // Width indices past the last road sprite are clamped to the
                                    // widest one.
                                    if (spriteIndex > roadSprites.length - 1) {
                                        spriteIndex = roadSprites.length - 1;
                                    }
                                    BitmapFont road = roadSprites[spriteIndex];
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
                                        byte edges = edgeFlags[rowEdgeTypes[row]];
                                        g.setColor(palette[rowEdgeColors[row]]);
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
                                    } while (y < roadBaseY);
                                }
                            }
                            int baseRow = horizonY() + roadRows - 1;
                            for (int row = 0; row < this.roadRowCount; row++) {
                                if (rowOffsets[row] != -21555) {
                                    int centerX = roadCenterX() + rowOffsets[row];
                                    int y = baseRow - row;
                                    short widthIndex = rowRoadWidths[row];
                                    roadSprites[widthIndex].image.getWidth();
                                    do {
                                        // Ground textures are indexed at half the road-width
                                        // index.
                                        BitmapFont ground = groundSprites[widthIndex / 2];
                                        int tileWidth = ground.image.getWidth();
                                        // Eight tiles from four left to three right of the centre
                                        // are tried, and tiles wholly off screen are skipped.
                                        for (int tile = -4; tile < 4; tile++) {
                                            if (centerX + (tile + 1) * tileWidth >= 0
                                                    && centerX + tile * tileWidth <= this.screenWidth) {
                                                ground.drawRegion(g, 0, groundLines[row], tileWidth, 1, 0,
                                                        centerX + tile * tileWidth, y);
                                            }
                                        }
                                        if (row != 0) {
                                            break;
                                        }
                                        y++;
                                    } while (y < roadBaseY);
                                }
                            }
                            drawScenery(g, 0, spriteSplitRow);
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
                                int bottomY = cameraHeight - 16384;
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
                                int fallOffset = cycleHeight * (elapsedMillis % (cycles * 1000)) / 1000;
                                int fallStep = 62 * cycleHeight;
                                int spawnX = cameraX + 49152;
                                int depthOffset = cameraPosition()[1] / 4;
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
                                            int screenY = projectY(worldY, pz);
                                            // The streak tail sits deeper by playerSpeed/20, so
                                            // faster riding gives longer streaks.
                                            int tailZ = pz + streakDepth;
                                            g.drawLine(projectX(worldX, tailZ), projectY(worldY + streakLength, tailZ),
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
                                            int screenY = projectY(worldY, pz);
                                            int colorIndex = (particleRandom.nextInt() & 0x7fffffff) % colors.length;
                                            int color = colors[colorIndex];
                                            int shadow = shadowColors[colorIndex];
                                            // Only particles whose projected y is not below the
                                            // ground level projected at three times their depth
                                            // are drawn.
                                            if (screenY <= projectY(16384 - cameraHeight, pz * 3)) {
                                                int fogAmount = fog(pz * 3);
                                                // The tint moves between the colour and its shadow
                                                // colour over every 8192 units of height.
                                                int phase = worldY % 8192;
                                                int tint;
                                                if (phase >= 4096) {
                                                    tint = blend(color, shadow, 8192, phase, 4096);
                                                } else {
                                                    tint = blend(color, shadow, 0, phase, 4096);
                                                }
                                                g.setColor(blend(tint, palette[16], 0, fogAmount, 4096));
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
                                                int spin = (particle + ((GameScreen) GameApp.canvas).frameCount) % 8;
                                                int size;
                                                if (spin < 4) {
                                                    size = lerp(1, particleHeight, 0, spin, 3);
                                                } else {
                                                    size = lerp(1, particleHeight, 7, spin, 4);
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
                            if (effectLevel <= 0) {
                                fadeStart = 204800;
                            } else {
                                fadeStart = 0;
                            }
                            int speed = playerMotion[0];
                            int sparkOriginX = roadCenterX();
                            int sparkOriginY = horizonY();
                            for (int spark = 0; spark < sparkCount; spark++) {
                                // Sparks take five ints each: x, y, head depth, trail length and
                                // an index into sparkColors.
                                int base = spark * 5;
                                int headZ = sparks[base + 2];
                                int tailZ = headZ - sparks[base + 3];
                                // Sparks whose head is nearer than depth 512 are skipped. A tail
                                // that goes below depth 0 is moved to 512.
                                if (sparks[base + 2] >= 512) {
                                    if (tailZ < 0) {
                                        tailZ = 512;
                                    }
                                    int tailX = projectX(sparks[base], tailZ) + sparkOriginX;
                                    int tailY = projectY(sparks[base + 1], tailZ) + sparkOriginY;
                                    int headX = projectX(sparks[base], headZ) + sparkOriginX;
                                    int headY = projectY(sparks[base + 1], headZ) + sparkOriginY;
                                    int color = sparkColors[sparks[base + 4]];
                                    int alphaBoost;
                                    if (effectLevel <= 0) {
                                        alphaBoost = 0;
                                    } else {
                                        alphaBoost = 48;
                                    }
                                    // The lerp result is shifted into the top byte above the RGB
                                    // colour. A positive effectLevel raises both ends of the range
                                    // by 48.
                                    g.setColor(lerp(0, lerp(0 + alphaBoost, 128 + alphaBoost, 32768, tailZ, 512), fadeStart,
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
                            if (gameMode == 2 && racePosition() == 0) {
                                rivalTimer = 0;
                            }
                            String position;
                            if (gameMode == 1) {
                                position = new StringBuffer().append("").append(positions[0] + 1).toString();
                            } else {
                                position = new StringBuffer().append("").append(racePosition() + 1).toString();
                            }
                            if (rivalTimer > 0) {
                                // Bit 2 of blinkMask makes the rival panel blink with blinkOn.
                                if ((blinkMask & 2) == 0 || blinkOn) {
                                    drawRacerInfo(g, panelX, rivalPanelY, "1", text(riderInfo(rivalId, 6)), rivalTime, false,
                                            true);
                                }
                                if (!showRivalTime) {
                                    drawRacerInfo(g, panelX, playerPanelY, position, text(riderInfo(playerRider, 6)),
                                            this.raceTime, true, false);
                                } else {
                                    char[] name = text(riderInfo(playerRider, 6));
                                    int time = this.raceTime;
                                    drawRacerInfo(g, panelX, playerPanelY, position, name, time, false, false);
                                }
                            } else {
                                char[] name = text(riderInfo(playerRider, 6));
                                int time;
                                // Mode 1 shows lap time while racing, and in raceState 9 shows
                                // totalTime minus lapTime. Other modes show totalTime.
                                if (gameMode == 1) {
                                    if (raceState != 9) {
                                        time = lapTime;
                                    } else {
                                        time = totalTime - lapTime;
                                    }
                                } else {
                                    time = totalTime;
                                }
                                drawRacerInfo(g, panelX, playerPanelY, position, name, time, false, false);
                            }
                            if (raceState >= 9 && this.countdownStep == -1) {
                                int finalLap = 0;
                                if (gameMode == 1) {
                                    Math.max(currentLap, 0);
                                    // The lap is kept between 0 and lapCount. The shown lap is one
                                    // ahead of the completed count unless that would pass
                                    // lapCount.
                                    int lap = Math.min(currentLap, lapCount);
                                    if (lap < 0) {
                                        lap = 0;
                                    }
                                    hudSprite.drawFrame(g, 49, -1, lapX, lapY);
                                    if (gameMode == 1) {
                                        BitmapFont font = this.hudFont;
                                        StringBuffer buffer = new StringBuffer().append("");
                                        int shownLap;
                                        if (lap + 1 <= lapCount) {
                                            shownLap = lap + 1;
                                        } else {
                                            shownLap = lap;
                                        }
                                        font.drawString(g, buffer.append(shownLap).append("/").append(lapCount).toString(),
                                                lapTextX, lapTextY, 3);
                                    }
                                    // The final-lap overlay appears when the next lap to ride is
                                    // the last one.
                                    if (lap + 1 == lapCount) {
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
                                    if (timeLeft >= 60000) {
                                        char[] minutes = new StringBuffer()
                                                .append(Integer.toString((timeLeft - 1) / 60000 + 1)).append(" ")
                                                .append(new String(text(217))).toString().toCharArray();
                                        this.hudFont.drawChars(g, minutes, timeTextX, timeTextY, 10);
                                    } else {
                                        drawTime(g, timeLeft, timeTextX, timeTextY, 10, this.hudFont);
                                    }
                                    if (timeWarning) {
                                        hudSprite.drawFrame(g, 56, -1, lapX, lapY);
                                    }
                                }
                            }
                            hudSprite.drawFrame(g, 0, -1, 0, hudY);
                            if (trackTypes[trackIndex] == 0) {
                                hudSprite.drawFrame(g, 13, -1, 0, hudY);
                            }
                            if (!metricUnits) {
                                hudSprite.drawFrame(g, 2, -1, 0, hudY);
                            } else {
                                hudSprite.drawFrame(g, 1, -1, 0, hudY);
                            }
                            // Speed is playerMotion[0]/910, clamped at 0. For miles it is scaled
                            // by 1000/1609 (metres per mile), so 100 becomes 62.
                            int speedValue = Math.max(playerMotion[0] / 910, 0);
                            if (!metricUnits) {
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
                            int mapX = 0 + centerX(this.frameRect) - (mapWidth + 1) / 2;
                            int mapY = hudY + centerY(this.frameRect) - (mapHeight + 1) / 2;
                            // Same two-pass drawing as in the menu: a black copy offset by one
                            // pixel first, then the coloured map over it.
                            drawTrackMap(g, mapX + 1, mapY + 1, 0);
                            drawTrackMap(g, mapX, mapY, 9481446);
                            int lineStartX = startLineCoords[0] + mapX;
                            int lineStartY = startLineCoords[1] + mapY;
                            int lineEndX = startLineCoords[2] + mapX;
                            int lineEndY = startLineCoords[3] + mapY;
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
                            for (int racer = 1; racer <= racerCount; racer++) {
                                int sectionStart = 0;
                                int progress;
                                // racerProgress[0] belongs to the player. Opponents use indices 1
                                // to racerCount-1, so the player's dot is drawn last, on top of
                                // the others.
                                if (racer != racerCount) {
                                    progress = racerProgress[racer][1];
                                } else {
                                    progress = racerProgress[0][1];
                                }
                                int section = 0;
                                // Progress wraps modulo the track length, so laps beyond the first
                                // map back onto the same path. The sections are then summed in
                                // sectionOrder until the one holding this distance is found.
                                int distance = progress % trackLength;
                                while (section < sectionOrder.length) {
                                    int sectionEnd = sectionStart + segmentLengths[sectionOrder[section]];
                                    if (distance >= sectionEnd) {
                                        section++;
                                        sectionStart = sectionEnd;
                                        continue;
                                    }
                                    int fromPoint = segmentPathIndex[sectionOrder[section]] * 3;
                                    short nextIndex;
                                    // On the last section the end point wraps to the path index of
                                    // the first section in sectionOrder.
                                    if (section >= sectionOrder.length - 1) {
                                        nextIndex = segmentPathIndex[sectionOrder[0]];
                                    } else {
                                        nextIndex = segmentPathIndex[sectionOrder[section] + 1];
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
                                        int target = fraction * (segmentSpans[sectionOrder[section]] << 5) >> 12;
                                        while (true) {
                                            int pathStart = pathEnd;
                                            if (point >= toPoint) {
                                                break;
                                            }
                                            pathEnd = pathStart + (trackPath[point + 2] << 5);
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
                                    int dotX = ((trackPath[toPoint] - trackPath[fromPoint]) * fraction >> 12)
                                            + trackPath[fromPoint] + mapX;
                                    int dotY = ((trackPath[toPoint + 1] - trackPath[fromPoint + 1]) * fraction >> 12)
                                            + trackPath[fromPoint + 1] + mapY;
                                    boolean isPlayer;
                                    if (racer == racerCount) {
                                        isPlayer = true;
                                    } else {
                                        isPlayer = false;
                                    }
                                    drawMapDot(g, dotX, dotY, isPlayer, false);
                                    if (racer == racerCount) {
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
                                drawMapDot(g, playerMarkerX, playerMarkerY, true, true);
                            }
                            int gaugeFrame;
                            if (trackTypes[trackIndex] != 0) {
                                gaugeFrame = 24;
                            } else {
                                gaugeFrame = 19;
                            }
                            if (gaugeFrame >= 0) {
                                int riderColor = riderInfo(playerRider, 2);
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
                            int gaugeWidth = (this.frameRect[2] + 1) / 16 * ((gaugePercent << 4) / 100 + 1);
                            if (gaugePercent == 0) {
                                gaugeWidth = 0;
                            }
                            g.setClip(this.frameRect[0], this.frameRect[1] + hudY, gaugeWidth, this.frameRect[3]);
                            hudSprite.drawFrame(g, 12, -1, this.frameRect[0], this.frameRect[1] + hudY);
                            g.setClip(0, 0, this.screenWidth, screenHeight);
                            if (this.messageLines != null) {
                                char[][] lines = this.messageLines;
                                int textWidth = BitmapFont.width(lines[0]);
                                int textHeight = lines.length * this.smallFont.height();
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
                            if (raceState == 9 && bannerCount > 0) {
                                int offscreenX = -bannerX;
                                int slideX;
                                if (bannerSection == currentSection && bannerTime < bannerDuration) {
                                    int targetX;
                                    if (bannerFrame % 2 == 0) {
                                        targetX = -bannerWidth;
                                    } else {
                                        targetX = this.screenWidth;
                                    }
                                    // The banner slides from its centred x toward the off-screen
                                    // side, left for even frames and right for odd ones, in
                                    // proportion to bannerTime over bannerDuration.
                                    slideX = bannerX + (BitmapFont.div((targetX - bannerX) * bannerTime, bannerDuration) >> 12);
                                } else if (bannerTime >= 0) {
                                    if (bannerSection != currentSection) {
                                        slideX = bannerX;
                                    } else {
                                        slideX = offscreenX;
                                    }
                                } else {
                                    slideX = bannerX;
                                }
                                if (bannerVisible) {
                                    this.overlaySprite.drawFrame(g, bannerFrame, -1, slideX, bannerY);
                                }
                                this.overlaySprite.drawFrame(g, 8, -1, bannerX, bannerY);
                            }
                            if (this.countdownStep != -1 || countdownSlide >= 0) {
                                int signY = (screenHeight - signHeight) / 2;
                                if (raceState != 9) {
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
                                    int signX = hiddenX - (hiddenX - 5) * countdownSlide / 1000;
                                    this.overlaySprite.drawFrame(g, 9, -1, signX, signY);
                                }
                            }
                            instance.drawSoftkeys(g, leftSoftkey, rightSoftkey);
                            break;
                        }
                        case 11:
                            drawRaceScreen(g, false);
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
            if (this.debugText[0] != null || this.debugText[2] != null && debugFont != null) {
                g.setClip(0, 0, this.screenWidth, screenHeight);
                int lineHeight = debugFont.height() + 1;
                int line = 0;
                int lineY = 0;
                while (line < 3) {
                    char[] message = this.debugText[line];
                    if (message != null) {
                        int messageWidth = debugFont.substringWidth(message, 0, message.length);
                        g.setColor(16711935);
                        g.fillRect(0, lineY, messageWidth, lineHeight);
                        g.setColor(0);
                        debugFont.drawSubstring(g, message, 0, message.length, 0, lineY, 20);
                    }
                    line++;
                    lineY += lineHeight;
                }
            }
        }
    }
}
