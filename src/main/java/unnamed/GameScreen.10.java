package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
	
	public int screenWidth, screenHeight;
	private static short shortTable[];
	private static int counter2;
	private static int menuIndex;
	public static Random random;
	
	public static int[] scores;
	public static BitmapFont effectSprites[];
	
	protected int bounds[];
	protected int layoutBounds[];
	protected int comboCount;
	protected int cursorCol;
	protected boolean bossActive;
	protected char digitBuf[];
	protected boolean blinkState;
	
	private Thread gameThread;
	private int carSpeeds[];
	private int cycleWeights[];
	private int counter;
	private int carAccel[];
	private int debrisCount;
	private String hintText;
	private BitmapFont fontBlue;
	private char leftLabel[];
	private char comboChars[];
	private int bossSpeedLevel;
	private BitmapFont centerSoftkey;
	public BitmapFont cursorSprite;
	char menuItems[][];
	BitmapFont bossWeapon;
	BitmapFont bossShell;
	int brakeStart;
	int currentLevel;

	protected final void drawMenu(Graphics g, boolean flag)
	{
		BitmapFont bitmapfont = cursorSprite;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		bitmapfont.getFrameBounds(0, bounds);
		bitmapfont.getFrameBounds(1, layoutBounds);
		char text[];
		if(!flag)
			text = getString(cursorCol);
		else
			text = getString(comboCount);
		char lines[][] = prepareText(text, menuItems, 0, 0, fontBlue, false);
		int lineHeight = fontBlue.getHeight() + 3;
		int textY = screenHeight / 4 - lines.length * lineHeight / 2;
		BitmapFont softkeyFont = centerSoftkey;
		int arrowWidth = BitmapFont.textWidth(leftLabel);
		int margin = getSpriteOffsetX();
		int availableHeight = screenHeight - toPixelY(20) - bounds[3] - layoutBounds[3] - lineHeight;
		int textHeight = lines.length * lineHeight;
		// bossActive makes addTireState run only on the first call.
		if(!bossActive)
		{
			addTireState(availableHeight - 2 * getSpriteOffsetX(), lines.length, lineHeight, 0, false);
			bossActive = true;
		}
		int textBottom;
		if(textHeight > availableHeight)
		{
			// text does not fit: show a scrolled window with arrows
			int area[] = new int[4];
			area[0] = 0;
			area[1] = 0;
			area[2] = screenWidth;
			area[3] = availableHeight;
			int downArrowY = area[1] + area[3] - margin;
			int visibleLines = (availableHeight - 2 * getSpriteOffsetX()) / lineHeight;
			// A pass with a null Graphics measures the visible block so it can be centred in the
			// area.
			int drawnBottom = drawCenteredLines(null, fontBlue, lines, area[0], 0, area[2], getSpriteOffsetY(), visibleLines, true, false);
			int startY = area[1] + (area[3] - drawnBottom) / 2;
			drawCenteredLines(g, fontBlue, lines, area[0], startY, area[2], getSpriteOffsetY(), visibleLines, true, false);
			int arrowX = centerX(area) - arrowWidth / 2;
			if(!isTireIdle())
				centerSoftkey.drawChars(g, leftLabel, arrowX, 0, 20);
			if(!isTireLocked() && textHeight > availableHeight)
				centerSoftkey.drawChars(g, comboChars, arrowX, downArrowY, 20);
			textBottom = area[1] + area[3];
		} else
		{
			textBottom = drawCenteredLines(g, fontBlue, lines, 0, textY, screenWidth, 0, lines.length, true, false);
		}
		int iconX = (screenWidth - bounds[2]) / 2;
		int iconY = textBottom + toPixelY(20) + layoutBounds[3];
		int barX = iconX - layoutBounds[2];
		int barY = textBottom + toPixelY(20);
		bitmapfont.paintFrame(g, 0, -1, iconX, iconY);
		bitmapfont.paintFrame(g, 1, -1, barX, barY);
		bitmapfont.getFrameBounds(2, bounds);
		// Bar tiles run right from the end piece to the screen edge, and left down to 0.
		for(int x = barX + layoutBounds[2]; x < screenWidth; x += bounds[2])
			bitmapfont.paintFrame(g, 2, -1, x, barY);

		for(int x = barX - layoutBounds[2]; x > 0; x -= layoutBounds[2])
			bitmapfont.paintFrame(g, 2, -1, x, barY);

		if(blinkState)
		{
			char hint[][] = prepareText(getString(13), null, 0, 0, centerSoftkey, false);
			int hintHeight = hint.length * (3 + centerSoftkey.getHeight());
			brakeStart = Math.min(brakeStart, screenHeight - hintHeight);
			drawCenteredLines(g, centerSoftkey, hint, 0, brakeStart, screenWidth, 0, getVisibleLineCount(), true, true);
		}
	}

	private int[] drawDigits(Graphics g, char digits[], int x, int y)
	{
		int offset = 0;
		int count = digits.length;
		int rect[] = new int[4];
		BitmapFont bitmapfont = bossShell;
		for(int index = 0; index < count; index++)
		{
			char c = digits[index];
			int frame;
			// Characters that are not digits use frame 0, the same as '0'. Widths are measured
			// even when g is null.
			if(c >= '0' && c <= '9')
				frame = 0 + (c - 48);
			else
				frame = 0;
			if(g != null)
				bitmapfont.paintFrame(g, frame, -1, x + offset, y);
			bitmapfont.getFrameBounds(frame, bounds);
			offset += bounds[2] + 2;
		}

		rect[3] = bounds[3];
		// The width leaves out the gap after the last digit. With no digits, the width is -2 and
		// the height is whatever the last bounds read left.
		rect[2] = offset - 2;
		rect[0] = x;
		rect[1] = y;
		return rect;
	}

	private final int drawTable(Graphics g, BitmapFont font, int item, int area[], int top, int lineCount, boolean flag, int style)
	{
		int maxMiddleWidth = 0;
		BitmapFont bitmapfont = bossWeapon;
		bitmapfont.getFrameBounds(0, bounds);
		int leftHeight = bounds[3];
		int leftWidth = bounds[2];
		bitmapfont.getFrameBounds(18, bounds);
		int rightHeight = bounds[3];
		int rightWidth = bounds[2];
		int frame = 26;
		int maxMiddleHeight = 0;
		// Frames 26 to 36 are scanned, and the widest and tallest of them set the middle slot
		// size.
		while(frame < 37)
		{
			bitmapfont.getFrameBounds(frame, bounds);
			frame++;
			maxMiddleHeight = Math.max(maxMiddleHeight, bounds[3]);
			maxMiddleWidth = Math.max(maxMiddleWidth, bounds[2]);
		}

		int rowHeight = Math.max(Math.max(rightHeight, leftHeight), maxMiddleHeight);
		int lines = lineCount - 1;
		if(g != null)
			for(; lines >= 1; lines--)
			{
				// When no smaller line count fits, this falls back to the full count with
				// rowHeight 0, which leaves out the icon row.
				if(lines == 1)
				{
					lines = lineCount - 1;
					rowHeight = 0;
				}
				if(layoutItem(null, font, rowHeight, 1, lines, 0, 0, 0, item, font.getFrames()[0], true, area, flag) >= 0)
					break;
			}

		int rowY = layoutItem(g, font, rowHeight, 1, lines, 0, 0, 0, item, font.getFrames()[0], true, area, flag);
		if(rowY >= 0 && g != null && rowHeight > 0)
		{
			// The spare width is split into four. With an area 200 wide and icons 30, 40 and 30
			// wide, gap is 25.
			int gap = (area[2] - (leftWidth + maxMiddleWidth + rightWidth)) / 4;
			bitmapfont.paintFrame(g, 0 + currentLevel, -1, area[0] + gap, rowY + rowHeight / 2 - leftHeight / 2);
			bitmapfont.getFrameBounds(26 + currentLevel, bounds);
			bitmapfont.paintFrame(g, 26 + currentLevel, -1, (area[0] + area[2] / 2) - bounds[2] / 2, rowY + rowHeight / 2 - maxMiddleHeight / 2);
			bitmapfont.paintFrame(g, 18 + lookupLapTime(currentLevel, 5), -1, (area[0] + area[2]) - rightWidth - gap, rowY + rowHeight / 2 - rightHeight / 2);
		}
		return rowY;
	}

	// entries are stored as records of 7 ints: type, direction, position, segment, link to previous
	private final int collectTicks(int entries[], int count, boolean countOnly)
	{
		int total = count;
		// The last record is not scanned because no later record can pair with it.
		for(int index = 0; index < count - 1; index++)
		{
			int base = index * 7;
			int type = entries[base];
			int linked = BitmapFont.getLinkedType(type);
			int targetType;
			if(linked > 0 && linked + 21 != type)
				targetType = linked + 21;
			else
				targetType = -1;
			if(targetType >= 0)
			{
				int step = effectSprites[targetType].getStep(false);
				int segment = entries[base + 3];
				int position = entries[base + 2];
				int direction = entries[base + 1];
				int endPosition = 0;
				int endSegment = -1;
				for(int next = index + 1; next < count; next++)
				{
					int nextBase = next * 7;
					// The partner is the next record of targetType whose direction has the same
					// sign as this one. A product of zero or below is skipped.
					if(entries[nextBase] != targetType || entries[nextBase + 1] * direction <= 0)
						continue;
					endSegment = entries[nextBase + 3];
					// Positions are kept in fixed point with 13 fraction bits while stepping.
					// Position 3 becomes 24576, and pos / 8192 turns it back into a whole unit.
					endPosition = entries[nextBase + 2] << 13;
					break;
				}

				if(endSegment >= 0)
				{
					int previous = -1;
					int segmentLength = cycleWeights[segment];
					// The walk moves segment by segment until it reaches endSegment. So endSegment
					// must lie ahead of segment in cycleWeights, and step must be positive, or the
					// loop does not end.
					for(int pos = position << 13; segment != endSegment || pos < endPosition; pos += step)
					{
						if(pos > segmentLength)
						{
							pos -= segmentLength;
							segmentLength = cycleWeights[++segment];
						}
						int speed = carSpeeds[segment];
						// With direction 1 the threshold is 32768 / 30 = 1092. A record is then
						// added where the speed is zero, negative, or above 1092.
						int threshold = direction << 15;
						threshold /= 30;
						if(speed == 0 || (speed < 0 && speed - threshold < 0) || (speed > 0 && speed - threshold > 0))
						{
							total++;
							// With countOnly set, nothing is written and only the total grows.
							// Otherwise the new record goes to slot total * 7 after the increment,
							// so entries must hold at least (total + 1) * 7 ints.
							if(!countOnly)
							{
								int slot = total * 7;
								entries[slot + 2] = pos / 8192;
								entries[slot + 1] = direction;
								entries[slot + 3] = segment;
								entries[slot] = targetType;
								// Field 4 links each generated record to the one generated before
								// it in the same walk. The first one gets -1.
								entries[slot + 4] = previous;
								previous = total;
							}
						}
					}

				}
			}
		}

		return total;
	}

	private void drawClock(Graphics g, int time, int x, int y, int anchor, boolean full, BitmapFont font)
	{
		int digitWidth = 0;
		// Every digit advances by the widest digit, so the clock does not shift as its digits
		// change.
		for(char c = '0'; c <= '9'; c += '\001')
		{
			digitBuf[0] = c;
			int width = font.charsWidth(digitBuf, 0, 1);
			if(width > digitWidth)
				digitWidth = width;
		}

		int start;
		if(full)
			start = 0;
		else
			start = 1;
		digitBuf[0] = ':';
		int colonWidth = font.charsWidth(digitBuf, 0, 1);
		digitBuf[0] = '.';
		int dotWidth = font.charsWidth(digitBuf, 0, 1);
		char text[] = formatDecimal(time, digitBuf, full);
		// Take a digit width of 5, a colon and a dot 2 wide each, and full set. The total is then
		// 30 + 2 + 2 + 7 = 41 pixels.
		int totalWidth = (6 - start) * digitWidth + colonWidth + dotWidth + (7 - start);
		if((anchor & 1) != 0)
			x -= totalWidth / 2;
		else
		if((anchor & 8) != 0)
			x -= totalWidth;
		for(; start < 8; start++)
		{
			font.drawCharRange(g, text, start, 1, x, y, 6);
			// Character 2 is the colon and character 5 the dot, so the formatted text must have
			// this 8 character layout.
			if(start != 2)
			{
				if(start == 5)
					x += dotWidth + 1;
				else
					x += digitWidth + 1;
			} else
			{
				x += colonWidth + 1;
			}
		}

	}

	/**
	 * Frames baseFrame to baseFrame + 3 are the corners. Frames + 4 and + 5 are the left and right
	 * edges, and + 6 and + 7 the top and bottom edges.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height, BitmapFont font, int baseFrame)
	{
		int edgeX = x;
		font.getFrameBounds(baseFrame + 6, bounds);
		int stepX = bounds[2];
		font.getFrameBounds(baseFrame + 4, bounds);
		int stepY = bounds[3];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip keeps the last edge tile from running past the box. It is restored before the
		// corners, which are painted last over the edge ends.
		g.setClip(x, 0, width, screenHeight);
		for(; edgeX < x + width; edgeX += stepX)
		{
			font.paintFrame(g, baseFrame + 6, -1, edgeX, y);
			font.paintFrame(g, baseFrame + 7, -1, edgeX, y + height);
		}

		int edgeY = y;
		g.setClip(0, y, screenWidth, height);
		for(; edgeY < y + height; edgeY += stepY)
		{
			font.paintFrame(g, baseFrame + 4, -1, x, edgeY);
			font.paintFrame(g, baseFrame + 5, -1, x + width, edgeY);
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
		font.paintFrame(g, baseFrame, -1, x, y);
		font.paintFrame(g, baseFrame + 1, -1, x + width, y);
		font.paintFrame(g, baseFrame + 2, -1, x, y + height);
		font.paintFrame(g, baseFrame + 3, -1, x + width, y + height);
	}

	private void drawDialog(Graphics g, int x, int y, int width, int height, BitmapFont content, int first, int last, int layout[], BitmapFont textFont, BitmapFont valueFont, boolean flag)
	{
		// A negative last means up to the final frame of content.
		if(last < 0)
			last = content.getFrames().length;
		int arrowSize = textFont.getHeight();
		int result[] = layoutLines(null, x, y, width, height, first, last, content, layout, textFont, valueFont, 0);
		int usedHeight = result[0] - y;
		int fittingLines = result[1] - first;
		// One softkey font height is kept free at the top and at the bottom for the scroll arrows.
		int innerHeight = height - 2 * centerSoftkey.getHeight();
		int lineCount = last - first;
		boolean showDownArrow = false;
		boolean showUpArrow = false;
		int drawY;
		if(lineCount > fittingLines)
		{
			// too many lines: find the visible range around the selection
			int innerY = y + centerSoftkey.getHeight();
			int startLine = first;
			int endLine = last;
			for(; first < last; first++)
			{
				result = layoutLines(null, x, innerY, width, innerHeight, first, lineCount, content, layout, textFont, valueFont, 0);
				int middle = (result[2] + result[3]) / 2 - innerY;
				if(result[5] != 0)
				{
					endLine = result[1];
					if(middle < innerHeight / 2)
					{
						startLine = first;
						break;
					}
					if(result[4] != 0)
					{
						startLine = first;
						break;
					}
					startLine = first;
				}
			}

			showUpArrow = true;
			first = startLine;
			drawY = innerY + (innerHeight - (result[0] - innerY)) / 2;
			showDownArrow = true;
			last = endLine;
		} else
		if(content.getLayout()[1] != 3)
		{
			if(content.getLayout()[1] != 4)
				drawY = y + (height - usedHeight) / 2;
			else
				drawY = y;
		} else
		{
			drawY = y;
		}
		layoutLines(g, x, drawY, width, height, first, last, content, layout, textFont, valueFont, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		if(showUpArrow)
		{
			// The arrow area is cleared to black before the glyph is drawn.
			g.fillRect((screenWidth - arrowSize) / 2, y, arrowSize, arrowSize);
			textFont.drawChars(g, leftLabel, (x + width) / 2, y, 17);
		}
		if(showDownArrow)
		{
			int arrowX = (screenWidth - arrowSize) / 2;
			int arrowY = (y + height) - arrowSize;
			g.fillRect(arrowX, arrowY, arrowSize, arrowSize);
			textFont.drawChars(g, comboChars, (x + width) / 2, arrowY, 17);
		}
	}

	/**
	 * With g null nothing is drawn, and the y below the last separator is still returned.
	 */
	private static int drawStringTable(Graphics g, String cells[], int columns, int style, int selected, int x, int y, 
		int width, BitmapFont fonts[], int anchors[], short columnStops[])
	{
		int rowHeight = 0;
		for(int index = 0; index < fonts.length; index++)
			rowHeight = Math.max(fonts[index].getHeight(), rowHeight);

		if(g != null)
		{
			if(0 == selected)
				g.setColor(12500904);
			else
				g.setColor(3092271);
			g.drawLine(x, y, x + width, y);
		}
		int rowY = y + 1;
		// cells holds rows of columns entries. A length that is not a multiple of columns would
		// index past the end in the last row.
		for(int row = 0; row * columns < cells.length; row++)
		{
			if(g != null)
			{
				if(row == selected)
				{
					g.setColor(3092271);
					g.fillRect(x, rowY, width, rowHeight);
				}
				for(int column = 0; column < columns; column++)
				{
					// columnStops are percentages of width and need columns + 1 entries. With
					// stops 0, 50, 100 and a width of 240, the second column spans 120 to 240.
					int left = columnStops[column] * width / 100;
					int right = columnStops[column + 1] * width / 100;
					if((anchors[column] & 8) != 0)
						left = right;
					else
					if((anchors[column] & 1) != 0)
						left = (left + right) / 2;
					fonts[column].drawString(g, cells[row * columns + column], x + left, rowY, anchors[column]);
				}

			}
			rowY += rowHeight;
			if(g != null)
			{
				// The lines above and below the selected row take the highlight colour.
				if(row == selected || row + 1 == selected)
					g.setColor(12500904);
				else
					g.setColor(3092271);
				g.drawLine(x, rowY, x + width, rowY);
			}
			rowY++;
		}

		return rowY;
	}

	private static int drawOptionLines(Graphics g, int x, int y, int width, char options[][][], int first, int last, BitmapFont labelFont, BitmapFont valueFont, boolean separators)
	{
		if(separators)
		{
			if(g != null)
			{
				g.setColor(3092271);
				g.fillRect(x, y, width, 1);
			}
			y++;
		}
		for(int option = first; option < last; option++)
		{
			char lines[][] = options[option];
			// colon keeps the result for the first line holding ':'. If no line has one, it ends
			// at -1 and every line is left aligned.
			int colonLine = -1;
			int colon = -1;
			for(int index = 0; index < lines.length; index++)
			{
				colon = (new String(lines[index])).indexOf(":");
				if(colon < 0)
					continue;
				colonLine = index;
				break;
			}

			y++;
			// lines before the one with ':' are left aligned, lines after it right aligned
			for(int index = 0; index < lines.length; index++)
			{
				System.out.println((new StringBuffer()).append("MenuRenderer currentText[").append(index).append("]=").append(new String(lines[index])).toString());
				if(colon < 0)
				{
					if(g != null)
						BitmapFont.renderText(g, lines[index], x, y, 20);
					y += labelFont.getHeight();
				} else
				if(colonLine > index)
				{
					if(g != null)
						BitmapFont.renderText(g, lines[index], x, y, 20);
					y += labelFont.getHeight();
				} else
				if(colonLine < index)
				{
					if(g != null)
						BitmapFont.renderText(g, lines[index], x + width, y, 24);
					y += labelFont.getHeight();
				} else
				if(colonLine == index)
				{
					if(g != null)
					{
						BitmapFont.renderTextRange(g, lines[index], 0, colon, x, y, 20);
						BitmapFont.renderTextRange(g, lines[index], colon + ":".length(), lines[index].length - (colon + ":".length()), x + width, y, 24);
					}
					// The split line is as tall as the taller of the two fonts.
					y += Math.max(labelFont.getHeight(), valueFont.getHeight());
				}
			}

			y += 2;
			if(separators)
			{
				if(g != null)
				{
					g.setColor(3092271);
					g.fillRect(x, y, width, 1);
				}
				y++;
			}
		}

		return y;
	}

	// replaces "$n" with args[n], then breaks the text into lines no wider than maxWidth
	public static char[][] wrapText(BitmapFont font, char text[], int maxWidth, char args[][])
	{
		if(args != null && args.length > 0)
		{
			int length = text.length;
			StringBuffer stringbuffer = new StringBuffer();
			boolean pending = false;
			int copied = 0;
			for(int index = 0; index < length; index++)
			{
				char c = text[index];
				if(c == '$')
				{
					pending = true;
					continue;
				}
				// Only a single digit after '$' is a placeholder, so at most args[0] to args[9]
				// are used. A digit at or past args.length is left in the text as it is.
				if(!pending || c < '0' || c > '9' || c - 48 >= args.length) continue;
				// The copied chunk stops before the '$', so "Lap $1" with args[1] = "3" becomes
				// "Lap 3".
				int chunk = index - 1 - copied;
				if(text.length != 0)
					stringbuffer.append(text, copied, chunk);
				char arg[] = args[c - 48];
				if(arg.length != 0)
					stringbuffer.append(arg, 0, arg.length);
				copied = index + 1;
				pending = false;
			}

			int rest = length - copied;
			if(text.length != 0)
				stringbuffer.append(text, copied, rest);
			text = new char[stringbuffer.length()];
			if(stringbuffer.length() != 0)
				stringbuffer.getChars(0, stringbuffer.length(), text, 0);
		}
		int length = text.length;
		Vector vector = new Vector(10);
		if(text.length != 0)
		{
			int lineStart = 0;
			int breakLength = 0;
			int breakIndex = 0;
			StringBuffer stringbuffer1 = new StringBuffer();
			for(int index = 0; index < length; index++)
			{
				boolean emitLine = false;
				char c = text[index];
				// Newlines, soft hyphens and the two break hints are never copied into a line.
				// They only mark where a line may be split.
				if(c != '\n' && c != '\202' && c != '\u200B' && c != '\255')
					stringbuffer1.append(c);
				if(c == ' ' || index == length - 1 || c == '\n')
				{
					int measured = stringbuffer1.length();
					if(c == ' ')
						measured--;
					char candidate[] = new char[measured];
					if(measured != 0)
						stringbuffer1.getChars(0, measured, candidate, 0);
					if(font.measureChars(candidate, 0, measured) > maxWidth)
					{
						if(breakIndex == 0)
						{
							// no earlier space: try a soft hyphen or break hint
							int tail = 0;
							boolean broken = false;
							// This scans back from the current character for a soft hyphen or a
							// break hint. At a soft hyphen a '-' is added only if it still fits.
							// At a break hint the line is cut with no mark.
							for(int back = 0; back < (index - lineStart) - breakIndex; back++)
							{
								if(text[index - back] != '\202' && text[index - back] != '\u200B' && text[index - back] != '\255')
								{
									tail++;
									continue;
								}
								if(text[index - back] == '\255')
								{
									char hyphen[] = {
										'-'
									};
									if(maxWidth - font.measureChars(hyphen, 0, hyphen.length) >= font.measureChars(candidate, 0, stringbuffer1.length() - tail))
									{
										stringbuffer1.delete(stringbuffer1.length() - tail, stringbuffer1.length());
										index -= back;
										broken = true;
										stringbuffer1.append('-');
										break;
									}
									continue;
								}
								if(font.measureChars(candidate, 0, stringbuffer1.length() - tail) > maxWidth)
									continue;
								stringbuffer1.delete(stringbuffer1.length() - tail, stringbuffer1.length());
								broken = true;
								index -= back;
								break;
							}

							if(!broken)
							{
								// With no break point at all, the word is cut by width alone.
								for(int cut = breakIndex; cut < stringbuffer1.length() - breakLength - 1; cut++)
									if(font.measureChars(candidate, 0, cut) > maxWidth)
									{
										stringbuffer1.delete(cut - 1, (index - lineStart) + 1);
										index = lineStart + (cut - 1) - 1;
									}

							}
						} else
						{
							// On overflow with an earlier space, the line is cut back to that
							// space and scanning resumes right after it.
							stringbuffer1.delete(breakLength, stringbuffer1.length());
							index = breakIndex;
						}
						emitLine = true;
					} else
					if(index != length - 1 && c != '\n')
					{
						// This is the last space that still fit, kept as the break point if a
						// later word overflows.
						breakLength = stringbuffer1.length() - 1;
						breakIndex = index;
					} else
					{
						emitLine = true;
					}
				}
				if(emitLine)
				{
					int lineLength = stringbuffer1.length();
					char line[] = new char[lineLength];
					if(lineLength != 0)
						stringbuffer1.getChars(0, lineLength, line, 0);
					lineStart = index + 1;
					stringbuffer1 = new StringBuffer();
					vector.addElement(line);
					breakLength = 0;
					breakIndex = 0;
				}
			}

		} else
		{
			// Empty input gives one empty line rather than none.
			vector.addElement(text);
		}
		char result[][] = new char[vector.size()][];
		for(int index = 0; index < vector.size(); index++)
			result[index] = (char[])vector.elementAt(index);

		return result;
	}

	/**
	 * With g null this only measures. first is the index of the first line to draw.
	 */
	protected final int drawCenteredLines(Graphics g, BitmapFont font, char lines[][], int x, int y, int width, int first, int maxLines, boolean flag, boolean clearBackground)
	{
		int drawn = 0;
		int count = lines.length;
		while(first < lines.length)
		{
			// The shift binds after the subtraction, so the line starts at x + (width - textWidth)
			// / 2.
			int lineX = x + (width - BitmapFont.textWidth(lines[first]) >> 1);
			if(g != null)
			{
				g.setColor(0);
				if(lines[first].length > 0 && clearBackground)
				{
					int rows = 1;
					// The fill also covers the next line when one will be drawn, hiding the gap
					// between them.
					if(first < count - 1 && drawn < maxLines - 1)
						rows = 2;
					g.fillRect(0, y, screenWidth, font.getHeight() * rows);
				}
				BitmapFont.renderText(g, lines[first], lineX, y, 20);
			}
			drawn++;
			y += font.getHeight();
			// No 3 pixel gap follows the last line drawn, so the returned y is the bottom of that
			// line.
			if(++first >= count || drawn >= maxLines)
				break;
			y += 3;
		}

		return y;
	}
}
