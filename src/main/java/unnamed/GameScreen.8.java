package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   public int screenWidth;
   public int screenHeight;
   private static short[] shortTable;
   private static boolean[] flags;
   public static Random random;
   public static Graphics graphics;
   public static GameScreen instance;
   public static int[] gridOrder;
   public static BitmapFont[] effectSprites;
   protected int[] bounds;
   protected int[] layoutBounds;
   protected int[][] carPositions;
   protected BitmapFont hud;
   protected int attackCooldown;
   protected boolean cmdActive;
   private BitmapFont backgroundSprite2;
   private int angle;
   private int counter;
   private long timeStamp;
   private Vector messages;
   private int[] drawList;
   private int comboTimer;
   private int[] carModes;
   private BitmapFont[] actorSprites;
   private int actorFrame;
   private BitmapFont fontBlue;
   private BitmapFont accentFont;
   private BitmapFont backCommand;
   private short cardType;
   private boolean confirmed;
   private int barrageTimer;
   private int brakeStart;
   private BitmapFont centerSoftkey;
   private int drawCount3;
   public char[] titleText;
   public char[] rightLabel;
   public int offsetX;
   public int offsetY;
   public boolean aimEnabled;
   public int drawTicks;
   public BitmapFont cursorIcon;
   int boardIndex;
   String[] levelNames;
   int bossShield;
   BitmapFont bossTarget;
   BitmapFont[] cameraEntities;

   /**
    * Lays out an item dialog (title, body, options and list) inside the panel from layoutDialog.
    * It returns the body's top y, or -1 when the content is taller than the panel, in which case
    * nothing is drawn and out[4..9] stay unchanged. Passing a null Graphics only measures and
    * fills out.
    */
   private int layoutItem(final Graphics g, final BitmapFont item, final int bodyHeight, final int optionStart, final int optionCount, final int listStart, final int listCount, final int optionsHeightOverride, final int listHeightOverride, final char[][] titleLines, final boolean showPointer, final int[] out, final boolean optionsActive) {
      final BitmapFont panel = this.bossTarget;
      // dialog is the same array as out. Results therefore go in slots 4 to 9, so the panel
      // rectangle in slots 0 to 3 is still readable below.
      final int[] dialog = this.layoutDialog(g, item, out, false, showPointer);
      final int topPad = panel.getFrameRect(15, this.bounds)[3];
      final int bottomPad = panel.getFrameRect(16, this.bounds)[3];
      final int titleHeight = 2 + this.fontBlue.lineHeight();
      final int dx = panel.getFrameRect(15, this.bounds)[3];
      final int dy = panel.getFrameRect(16, this.bounds)[3];
      int measuredOptions;
      if (optionCount > 0) {
         // a null Graphics only measures the option lines
         measuredOptions = this.drawOptionLines(null, 0, 0, dialog[2], item.getSelection(), optionStart, optionStart + optionCount, this.accentFont, this.fontBlue, optionsActive);
      }
      else {
         measuredOptions = 0;
      }
      int optionsHeight;
      if (optionsHeightOverride <= 0) {
         optionsHeight = measuredOptions;
      }
      else {
         optionsHeight = optionsHeightOverride;
      }
      int listHeight;
      if (listCount != 0) {
         // The first list row uses centerSoftkey's height and the others use accentFont's, plus 3
         // px per row and the frame pads. With 3 rows, heights 12 and 10, and pads 4 and 4:
         // 12+20+8+9=49.
         listHeight = this.centerSoftkey.lineHeight() + (listCount - 1) * this.accentFont.lineHeight() + dx + dy + listCount * 3;
      }
      else {
         listHeight = 0;
      }
      if (listHeightOverride > 0) {
         listHeight = listHeightOverride;
      }
      int optionsWeight;
      if (listCount != 0) {
         optionsWeight = 20;
      }
      else {
         optionsWeight = 10;
      }
      // Each gap gets a share of the spare space by weight. The gap after the options is weighted
      // double when a list follows. With toPixelY(10)=10 and both parts present, the total is 70,
      // so spare=35 gives 5 px per normal gap and 10 px after the options. Integer division leaves
      // any remainder below the list.
      final int totalWeight = this.toPixelY(10) + this.toPixelY(10) + this.toPixelY(10) + this.toPixelY(10) + ((optionsHeight == 0) ? 0 : this.toPixelY(optionsWeight)) + ((listHeight == 0) ? 0 : this.toPixelY(10));
      // The extra 1 reserves the divider row, which is only drawn when there are options or list
      // rows.
      final int fixedHeight = titleHeight + topPad + bottomPad + bodyHeight + 2 + dx + dy + ((listCount != 0 || optionCount != 0) ? 1 : 0);
      // free space left in the dialog, spread over the gaps by weight
      final int spare = dialog[3] - (fixedHeight + optionsHeight + listHeight);

      if (spare >= 0) {
         final int titleY = dialog[1] + spare * this.toPixelY(10) / totalWeight + topPad;
         final int bodyY = titleY + titleHeight + bottomPad + spare * this.toPixelY(10) / totalWeight + 1;
         final int dividerY = bodyY + bodyHeight + 1 + spare * this.toPixelY(10) / totalWeight;
         final int optionsY = dividerY + 1 + spare * this.toPixelY(10) / totalWeight;
         out[8] = optionsY;
         // With no options, the list starts right at optionsY and the options gap gets no spare
         // space.
         final int listY = optionsY + optionsHeight + ((optionsHeight != 0) ? (spare * this.toPixelY(optionsWeight) / totalWeight) : 0);
         out[9] = listY;
         final int textX = dialog[0] + this.toPixelXAlt(4);
         final int titleWidth = dialog[2] - this.toPixelXAlt(20) + 11;
         final int textWidth = titleWidth - 2 * this.toPixelXAlt(4);
         out[4] = dialog[0];
         out[5] = titleY;
         out[6] = dialog[2] - this.toPixelXAlt(20);
         out[7] = titleHeight;

         if (g != null) {
            this.drawFrame(g, dialog[0], titleY, titleWidth, titleHeight, panel, 37);
            this.drawCenteredLines(g, this.fontBlue, titleLines, textX, titleY + 1, textWidth, 0, item.getLines().length, true, false);
            // Options are drawn here only when no height override is given. Otherwise
            // optionsHeight is the override, not the measured value.
            if (optionsHeightOverride <= 0 && optionCount > 0) {
               this.drawOptionLines(g, dialog[0], optionsY, dialog[2], item.getSelection(), optionStart, optionStart + optionCount, this.accentFont, this.fontBlue, optionsActive);
            }
            if (listCount != 0 || optionCount != 0) {
               g.setColor(4539717);
               g.fillRect(dialog[0], dividerY, dialog[2], 1);
            }
            if (listHeightOverride <= 0 && listCount > 0) {
               final int[] listRect = new int[6];
               listRect[0] = dx;
               listRect[1] = dy;
               listRect[5] = this.toPixelXAlt(30);
               // After drawDialog, listRect[2] and [3] are used as the frame's top and bottom, and
               // listRect[4] widens the minimum frame width.
               this.drawDialog(g, dialog[0], listY, dialog[2], listHeight, item, listStart, listStart + listCount, listRect, this.centerSoftkey, this.backCommand, false);
               final int minWidth = this.toPixelXAlt(30);
               int frameWidth = dialog[2] - this.toPixelXAlt(20);
               if (frameWidth < minWidth + listRect[4]) {
                  frameWidth = minWidth + listRect[4];
               }
               this.drawFrame(g, dialog[0], listRect[2], frameWidth, listRect[3] - listRect[2], panel, 9);
            }
         }

         // -21555 is the value that turns off the side arrows.
         if (g != null && this.bossShield != -21555) {
            // Alternates 1 and 0 on successive ticks, so both arrows step 1 px inward and back.
            final int blink = (this.drawTicks % 2 < 1) ? 1 : 0;
            int leftArrow;
            if (this.bossShield <= 0) {
               leftArrow = 6;
            }
            else {
               leftArrow = 8;
            }
            panel.drawImagePart(g, leftArrow, -1, dialog[0] + blink, titleY + titleHeight / 2);
            panel.drawImagePart(g, (this.barrageTimer > 0) ? 7 : 5, -1, dialog[0] + titleWidth - blink, titleY + titleHeight / 2);
         }
         return bodyY;
      }
      return -1;
   }

   /**
    * Draws the boss panel frame, optional header, pointer and the item's text box. It stores the
    * panel rectangle in out and returns out. Without a bossTarget it falls back to a full-width
    * area with side margins, above the height from measureHeight.
    */
   private int[] layoutDialog(final Graphics graphics, final BitmapFont item, final int[] out, final boolean showHeader, final boolean showPointer) {
      if (this.bossTarget != null) {
         final BitmapFont bossTarget = this.bossTarget;
         int headerHeight;
         int headerWidth;
         if (showHeader) {
            bossTarget.getFrameRect(34, this.bounds);
            headerHeight = this.bounds[1] + this.bounds[3];
            headerWidth = this.bounds[2];
         }
         else {
            headerHeight = 0;
            headerWidth = 0;
         }
         bossTarget.getFrameRect(23, this.bounds);
         final int topGap = this.bounds[3];
         bossTarget.getFrameRect(29, this.bounds);
         bossTarget.getFrameRect(31, this.bounds);
         final int edgeHeight = this.bounds[3];
         bossTarget.getFrameRect(0, this.bounds);
         final int softkeyHeight = this.bounds[3];
         bossTarget.getFrameRect(0, this.bounds);
         final int footerHeight = Math.max(softkeyHeight, this.bounds[3]);
         final int margin = this.toPixelY(8);
         final int linesY = headerHeight + margin + topGap;
         int lineCount;
         // With no item or no lines, one line's height is still reserved, so the panel position is
         // the same as for a one-line item.
         if (item != null) {
            if (item.getLines() != null) {
               lineCount = item.getLines().length;
            }
            else {
               lineCount = 1;
            }
         }
         else {
            lineCount = 1;
         }
         // Example with 2 lines of height 10: 2 + 20 + 3 = 25.
         final int linesHeight = 2 + this.backCommand.lineHeight() * lineCount + 3 * (lineCount - 1);
         int linesWidth = 0;
         if (item != null && item.getLines() != null) {
            final char[][] lines = item.getLines();
            int widest = 0;
            for (int i = 0; i < lines.length; ++i) {
               widest = Math.max(widest, BitmapFont.textWidth(lines[i]));
            }
            linesWidth = widest + 2 * this.toPixelXAlt(3);
         }
         final int panelY = linesY + linesHeight + edgeHeight;
         final int panelHeight = this.screenHeight - panelY - (margin + edgeHeight + footerHeight);
         final int panelWidth = this.toPixelXAlt(210);
         final int panelX = (this.screenWidth - panelWidth) / 2;
         int linesX = panelX + this.toPixelXAlt(15);
         // If the text box would run past the panel's right edge, it is centred on the screen
         // instead.
         if (linesX + linesWidth > panelX + panelWidth) {
            linesX = (this.screenWidth - linesWidth) / 2;
         }
         if (graphics != null) {
            if (showPointer && this.aimEnabled) {
               bossTarget.drawImagePart(graphics, 35, -1, this.screenWidth, this.screenHeight);
               bossTarget.getFrameRect(36, this.bounds);
               final int radius = this.bounds[3];
               final int pivotX = this.screenWidth + centerX(this.bounds);
               final int pivotY = this.screenHeight + (this.bounds[1] + this.bounds[3]);
               // Advances on every frame the pointer is drawn, so the needle keeps spinning.
               this.angle += 26;
               final int baseHalfWidth = this.toPixelX(3);
               final int tipHalfWidth = this.toPixelX(2);
               // Below 1 px of half width the triangles degenerate, so a single line is drawn
               // instead.
               if (baseHalfWidth >= 1) {
                  // rotating needle drawn as two triangles
                  final int[] base1 = BitmapFont.makeVector(0, baseHalfWidth, 0);
                  final int[] base2 = BitmapFont.makeVector(0, -baseHalfWidth, 0);
                  final int[] tip1 = BitmapFont.makeVector(radius, tipHalfWidth, 0);
                  final int[] tip2 = BitmapFont.makeVector(radius, -tipHalfWidth, 0);
                  BitmapFont.rotate(base1, this.angle, base1);
                  BitmapFont.rotate(base2, this.angle, base2);
                  BitmapFont.rotate(tip1, this.angle, tip1);
                  BitmapFont.rotate(tip2, this.angle, tip2);
                  graphics.setColor(4128768);
                  drawTriangle(graphics, pivotX + base1[0], pivotY + base1[1], pivotX + base2[0], pivotY + base2[1], pivotX + tip1[0], pivotY + tip1[1]);
                  drawTriangle(graphics, pivotX + tip2[0], pivotY + tip2[1], pivotX + base2[0], pivotY + base2[1], pivotX + tip1[0], pivotY + tip1[1]);
               }
               else {
                  // cosFixed and sinFixed are scaled by 4096, so the shift by 12 brings the
                  // product back to pixels.
                  final int endX = pivotX + (radius * BitmapFont.cosFixed(this.angle) >> 12);
                  final int endY = pivotY + (radius * BitmapFont.sinFixed(this.angle) >> 12);
                  graphics.setColor(4128768);
                  graphics.drawLine(pivotX, pivotY, endX, endY);
               }
            }
            if (showHeader) {
               bossTarget.drawImagePart(graphics, 34, -1, this.screenWidth / 2 - headerWidth / 2, 0);
            }

            bossTarget.drawImagePart(graphics, 3, -1, panelX + panelWidth, panelY);
            bossTarget.drawImagePart(graphics, 4, -1, panelX, panelY + panelHeight);

            this.drawFrame(graphics, panelX, panelY, panelWidth, panelHeight, bossTarget, 25);
            if (item != null && item.getLines() != null) {
               this.drawFrame(graphics, linesX, linesY, linesWidth, linesHeight, bossTarget, 17);
               this.drawCenteredLines(graphics, this.backCommand, item.getLines(), linesX, linesY + 1, linesWidth, 0, item.getLines().length, true, false);
            }
            // Labels are drawn by the shared instance, not necessarily this screen.
            GameScreen.instance.drawLabels(graphics, this.titleText, this.rightLabel);
         }
         setRect(out, panelX, panelY, panelWidth, panelHeight);
         return out;
      }
      final int sideMargin = this.toPixelXAlt(8);
      setRect(out, sideMargin, 0, this.screenWidth - (sideMargin << 1), this.screenHeight - this.measureHeight());
      if (graphics != null) {
         GameScreen.instance.drawLabels(graphics, this.titleText, this.rightLabel);
      }
      return out;
   }

   /**
    * Draws the draw-list entries whose depth lies in [minDepth, maxDepth). Negative types and
    * types whose flag is set are skipped.
    */
   private final void drawSprites(final Graphics g, final int minDepth, final int maxDepth) {
      final int top = this.getTop();
      final int left = this.getLeft();
      // draw list entries are 10 ints each: x, y, depth, type, then type-specific data
      for (int i = 10 * (this.drawCount3 - 1); i >= 0; i -= 10) {
         final int type = this.drawList[i + 3];
         if (type >= 0 && !flags[type]) {
            final int depth = this.drawList[i + 2];
            if (depth >= minDepth && depth < maxDepth) {
               final int px = this.drawList[i] + top;
               final int py = this.drawList[i + 1] + left;
               switch (type) {
                  case 1: {
                     this.backgroundSprite2.paint(g, px, py, 0);
                     if (this.attackCooldown != 0) {
                        this.hud.paint(g, px, py, 0);
                     }
                     // The actor frame overlay is skipped when the first car is in mode 5 or
                     // attribute 9 of the sprite equals 24.
                     if (this.carModes[0] != 5 && this.backgroundSprite2.getAttributes()[9] != 24) {
                        final BitmapFont sprite = this.backgroundSprite2;
                        final int actorFrame = this.actorFrame;
                        if (sprite.getAnimator() == null) {
                           sprite.getSheet().drawImagePart(g, actorFrame, -1, px, py);
                        }
                        else {
                           sprite.getAnimator().drawImagePartTransformed(g, actorFrame, -1, px, py, 0);
                        }
                     }
                     if (this.cmdActive && this.confirmed) {
                        final BitmapFont cursor = this.cursorIcon;
                        final int gap = this.toPixelY(5);
                        cursor.getFrameRect(1, this.bounds);
                        this.actorSprites[0].getFrameBounds(0, this.layoutBounds, 0);
                        final int cursorX = px - this.bounds[2] / 2;
                        int showCursor;
                        if (this.cardType != 1) {
                           showCursor = 0;
                        }
                        else {
                           showCursor = 1;
                        }
                        if (showCursor != 0) {
                           cursor.drawImagePart(g, 1, -1, cursorX, py - (this.layoutBounds[3] + this.bounds[3]) - gap);
                        }
                     }
                     break;
                  }
                  case 2: {
                     // This subtracts the offset added above, so markerX is the raw list x.
                     final int markerX = px - this.getTop();
                     final int arrowWidth = this.toPixelX(8);
                     final int arrowHeight = this.toPixelX(8);
                     final int textGap = this.toPixelX(4);
                     g.setColor(16777215);
                     final int nameIndex = gridOrder[this.boardIndex];
                     // A name marker that is off screen is pinned to the nearer edge, with a
                     // triangle pointing outward. On screen, the name sits above a triangle
                     // pointing down at the marker.
                     if (markerX >= 0) {
                        if (markerX > screenWidth) {
                           final char[] charArray = this.levelNames[nameIndex].toCharArray();
                           final int textX = screenWidth - BitmapFont.textWidth(charArray);
                           BitmapFont.drawText(g, charArray, textX, py - arrowHeight - textGap, 6);
                           drawTriangle(g, textX, py - arrowHeight, textX, py + arrowHeight, textX + arrowWidth, py);
                           break;
                        }
                        BitmapFont.drawText(g, this.levelNames[nameIndex].toCharArray(), markerX - arrowWidth, py - arrowHeight, 6);
                        drawTriangle(g, markerX - arrowWidth, py, markerX + arrowWidth, py, markerX, py + arrowHeight);
                        break;
                     }
                     BitmapFont.drawText(g, this.levelNames[nameIndex].toCharArray(), 0, py - arrowHeight - textGap, 6);
                     drawTriangle(g, 0 + arrowWidth, py - arrowHeight, 0 + arrowWidth, py + arrowHeight, 0, py);
                     break;
                  }
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                  case 18:
                  case 19:
                  case 20: {
                     // Types 3 to 20 map to actors 0 to 17.
                     final int actor = type - 3;
                     this.actorSprites[actor].paint(g, px, py, depth);
                     // The name label shows only for the actor indexed by comboTimer. It also
                     // requires that actor's second coordinate to be less than 163840 beyond the
                     // first car's, and cars behind always qualify.
                     if (actor == this.comboTimer && this.carPositions[actor][1] - this.carPositions[0][1] < 163840) {
                        // This replaces the bounds array with the one returned.
                        this.bounds = this.actorSprites[actor].getFrameBounds(this.actorSprites[actor].getAttributes()[2], this.bounds, depth);
                        final int labelX = px - this.bounds[2] / 2;
                        final int labelY = py - 2 - this.bounds[3];
                        BitmapFont.drawText(g, this.levelNames[gridOrder[this.comboTimer]].toCharArray(), labelX, labelY, 6);
                     }
                     break;
                  }
                  default: {
                     // Effect types 21 to 104 are drawn only if a sprite is loaded for them.
                     if (type >= 21 && type < 105 && GameScreen.effectSprites[type] != null) {
                        final int computeScale = computeScale(depth);
                        if (BitmapFont.animationIndex(type) >= 0) {
                           // For animated effects, -21555 in slot 5 means nothing is drawn.
                           // Otherwise slots 4 to 7 are passed through.
                           if (this.drawList[i + 5] != -21555) {
                              GameScreen.effectSprites[type].drawEffect(g, px, py, depth, this.cameraEntities, this.drawList[i + 4], this.drawList[i + 5], this.drawList[i + 6], this.drawList[i + 7], computeScale);
                           }
                           break;
                        }
                        // Non-animated effects use only slot 4 and get -21555 in place of the
                        // animation data.
                        GameScreen.effectSprites[type].drawEffect(g, px, py, depth, this.cameraEntities, this.drawList[i + 4], -21555, 0, 0, computeScale);
                        if (type == Integer.MAX_VALUE) {
                           GameScreen.effectSprites[type].drawEffect(g, px, py, depth, this.cameraEntities, this.drawList[i + 4], -21555, 0, 0, computeScale);
                        }
                     }
                     break;
                  }
               }
            }
         }
      }
   }
}
