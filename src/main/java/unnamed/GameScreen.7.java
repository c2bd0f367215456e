package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

   public static GameScreen instance;
   static int frameTick;
   public int screenWidth;
   public int screenHeight;
   public static Graphics graphics;
   public BitmapFont activeEntity;
   public int screenId;
   private BitmapFont activeMenu;
   int languageIndex;
   private int height;
   BitmapFont bossTarget;
   int gameMode;
   public char[] titleText;
   public char[] rightLabel;
   public int delay;
   public BitmapFont layoutStyle;
   private char[] altLabel;
   public boolean active;
   public boolean debugEnabled;
   public static Random random;
   private static short[] shortTable;
   private static boolean gameOver;
   private static int stateCode;
   private static boolean paused;
   public int[] checkpointTimes;
   char[] cellLabels;
   int cursorPos;
   private int debrisCount;
   public static int[] scores;
   private byte[] bandIndex;
   private BitmapFont fontSmall;
   private BitmapFont backCommand;
   private BitmapFont fontBlue;
   protected int[] bounds;
   protected int[] layoutBounds;
   private BitmapFont backgroundStyle;
   private int counter;
   protected char[] digitBuf;
   private BitmapFont drawStyle;
   private Vector messages;
   private int lineCount;
   private BitmapFont centerSoftkey;
   int bossShield;
   int bossScore;
   private int availableHeight;
   private short[] cellTypes;
   private char[] descChars;
   private char[] titleChars;
   private char[] focusLabelA;
   private char[] errorChars;
   public int bestLap;
   public static int bestLapTime;
   public int[] cellValues;
   public static int bestTime3;
   private char[] labelRetry;
   private long timeStamp;
   private long startTime3;
   private int nextState;
   private int brakeStart;
   public short[] frameIds;
   private char[] activeLabel;

   public final synchronized void setScreen(int target) {
      int target0 = this.screenId;
      this.screenId = target;
      this.startTime3 = 0L;
      this.timeStamp = 0L;
      this.bossShield = -21555;
      if(target == 19 || target == 20) {
         this.frameIds = null;
      }

      int top = this.topStack();
      BitmapFont target1 = null;
      int param = 0;
      if(this.activeEntity != null) {
         param = this.activeEntity.getParams()[1];
      }

      // The builder is chosen by topStack(). For tops 5 and 7, targets not listed keep the current
      // screen.
      if(top == 2 || top == 3 || top == 4 || top == 12) {
         target1 = this.buildScreen(target);
      } else if(top != 5 && top != 7) {
         if(top == 10) {
            this.buildMenu(2, 2, this.getString(44), -3, -3, (char[])null, (char[])null, this.centerSoftkey);
            this.drawText(2, 0, this.getString(13), (char[][])null, -1, this.fontBlue);
            target1 = this.finishBuild();
         } else if(top == 6 || top == 11) {
            target1 = this.createScreen(target);
         }
      } else {
         target1 = this.activeEntity;
         switch(target) {
         case 9:
         case 10:
            target1 = this.makeScreen(target, 28);
            break;
         case 25:
            this.buildMenu(25, 1, this.getString(44), -2, -1, this.descChars, (char[])null, this.centerSoftkey);
            this.drawText(25, 4, this.getString(131422), (char[][])null, -1, this.centerSoftkey);
            if(this.gameMode != 2) {
               this.drawText(25, 5, this.getString(131425), (char[][])null, 27, this.centerSoftkey);
            }

            if(this.gameMode == 2) {
               this.drawText(25, 11, this.getString(157), (char[][])null, -1, this.centerSoftkey);
            }

            if(this.debugEnabled) {
               this.drawText(25, 12, "DEBUG TIMES".toCharArray(), (char[][])null, 29, this.centerSoftkey);
            }

            char[] startstopsave = this.getString(51);
            char[][] lines = new char[1][];
            char[] toggleLabel;
            if(this.active) {
               toggleLabel = this.getString(49);
            } else {
               toggleLabel = this.getString(50);
            }

            lines[0] = toggleLabel;
            this.drawText(25, 6, startstopsave, lines, -1, this.centerSoftkey);
            this.drawText(25, 8, this.getString(31), (char[][])null, 28, this.centerSoftkey);
            this.drawText(25, 9, this.getString(18), (char[][])null, 26, this.centerSoftkey);
            target1 = this.finishBuild();
            break;
         case 26:
        	 buildMenu(26, 16, (char[])null, -1, 25, focusLabelA, errorChars, centerSoftkey);
        	 drawText(26, 0, getString(43), (char[][])null, -1, fontBlue);
        	 target1 = finishBuild();
        	 break;
         case 27:
        	 buildMenu(26, 16, (char[])null, -1, 25, focusLabelA, errorChars, centerSoftkey);
        	 drawText(26, 0, getString(131424), (char[][])null, -1, fontBlue);
        	 target1 = finishBuild();
        	 break;
         case 28:
            target1 = this.makeScreen(target, 25);
            break;
         case 29:
             int checkpoint = 1;
             buildMenu(29, 14, "TRACK TIMES".toCharArray(), 25, 25, focusLabelA, errorChars, centerSoftkey);
             char[][] timeArgs = new char[1][];
             timeArgs[0] = formatDecimal(bestLap, digitBuf, false);
             drawText(29, 0, "BEST LAP: $0".toCharArray(), timeArgs, -1, fontBlue);

             for(;checkpoint < 4; ++checkpoint) {
                timeArgs[0] = formatDecimal(checkpointTimes[checkpoint], digitBuf, false);
                drawText(29, checkpoint, ("Checkpoint " + checkpoint + " :$0").toCharArray(), timeArgs, -1, fontBlue);
             }

             timeArgs[0] = formatDecimal(bestTime3, digitBuf, false);
             drawText(29, 5, "FIRST LAP: $0".toCharArray(), timeArgs, -1, fontBlue);
             target1 = this.finishBuild();
         }
      }

      switch(target1.getParams()[1]) {
      case 1:
      case 3:
      case 4:
      case 7:
      case 8:
      case 10:
      case 12:
      case 14:
         int textHeight;
         if(target1.getTextLines() != null) {
            textHeight = this.centerSoftkey.lineHeight() * target1.getTextLines().length;
         } else {
            textHeight = 0;
         }

         int adj = 0;
         int bandHeight = this.centerSoftkey.lineHeight();
         if(target1.getParams()[1] == 8) {
            adj = this.fontBlue.lineHeight() + 3;
         }

         // Room for rows is the screen less the wrapped title, one softkey band and, for style 8,
         // one fontBlue line plus 3. For example, 208 - 28 - 14 = 166.
         this.availableHeight = this.screenHeight - textHeight - bandHeight - adj;
         if(target1.getParams()[1] == 14) {
            this.layoutDialog((Graphics)null, (BitmapFont)null, this.bounds, false, false);
            this.availableHeight = this.bounds[3];
         }

         // The previous screen's scroll state is dropped before the new one is added.
         if(isScrollable(param)) {
            this.decrementTire();
         }

         if(isScrollable(target1.getParams()[1])) {
            bandHeight = this.centerSoftkey.lineHeight() + 3;
            // Rows are lineHeight + 3 tall. When they don't all fit, two softkey lines are taken
            // from the scroll height. With 166 and rows of 17, nine rows fit, so twelve rows
            // scroll within 138.
            if(this.availableHeight / bandHeight < target1.getRowCount()) {
               this.addTireState(this.availableHeight - 2 * this.centerSoftkey.lineHeight(), target1.getRowCount(), this.centerSoftkey.lineHeight() + 3, 0, false);
            } else {
               this.addTireState(this.availableHeight, target1.getRowCount(), this.centerSoftkey.lineHeight() + 3, 0, false);
            }
         }
         break;
      case 2:
      case 9:
      case 15:
      case 16:
         this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, false, false);
         this.availableHeight = this.layoutBounds[3];
         if(isScrollable(param)) {
            this.decrementTire();
         }

         // This uses the same rule as above, but is measured with the first page's line count and
         // fontBlue rows.
         if(target1.getPages()[0].length * (this.fontBlue.lineHeight() + 3) > this.availableHeight) {
            this.addTireState(this.availableHeight - 2 * this.centerSoftkey.lineHeight(), target1.getRowCount(), this.fontBlue.lineHeight() + 3, 0, false);
         } else {
            this.addTireState(this.availableHeight, target1.getRowCount(), this.fontBlue.lineHeight() + 3, 0, false);
         }
         break;
      case 13:
         // Style 13 reserves toPixelY(5) plus the height of layout part 26 above the list, and two
         // softkey lines below it.
         textHeight = this.toPixelY(5);
         this.layoutStyle.query(26, this.bounds);
         textHeight += this.bounds[3];
         bandHeight = this.screenHeight - textHeight - 2 * this.centerSoftkey.lineHeight();
         int pageCount = target1.getPages().length;
         this.layoutStyle.query(31, this.bounds);
         int rowHeight = this.bounds[3] + 1;
         this.availableHeight = bandHeight;
         this.addTireState(this.availableHeight, pageCount, rowHeight, 0, false);
         // The frame starts at bossScore - 1 less half of getSpriteOffsetY(), and never goes below
         // 0.
         bandHeight = this.bossScore - 1;
         if(bandHeight > this.getSpriteOffsetY() / 2) {
            bandHeight -= this.getSpriteOffsetY() / 2;
         } else {
            bandHeight = 0;
         }

         this.setFrame(bandHeight);
         this.delay = 1000;
      }

      // Title and hint are re-read from the new screen so the softkey texts follow it.
      this.activeEntity = target1;
      this.titleText = this.activeEntity.getTitle();
      this.rightLabel = this.activeEntity.getHint();
   }

   private void drawItem(Graphics g, int x, int y, String del, char[] text, int frame, boolean rIcon, boolean checked) {
      this.drawStyle.query(36, this.bounds);
      int useCheckList = this.centerX(this.bounds);
      int baseH = this.centerY(this.bounds);
      this.drawStyle.query(39, this.bounds);
      int relX = this.bounds[0] + this.bounds[2];
      int relY = this.centerY(this.bounds);
      this.drawStyle.query(32, this.bounds);
      int deleteY = this.centerX(this.bounds);
      int deleteX = this.centerY(this.bounds);
      System.out.println(" true");
      // Checked items use part 33 instead of part 29 as their background.
      if(!checked) {
         this.drawStyle.drawPart(g, 29, -1, x, y);
      } else {
         this.drawStyle.drawPart(g, 33, -1, x, y);
      }

      this.drawStyle.drawPart(g, 34, -1, x, y);
      this.fontSmall.draw(g, text, x + useCheckList, y + baseH, 3);
      this.fontSmall.drawString(g, del, x + deleteY, y + deleteX, 3);
      this.drawStyle.drawPart(g, 37, -1, x, y);
      // rIcon draws the value as a clock rather than as a plain row.
      if(!rIcon) {
         this.drawRow(g, frame, x + relX, y + relY, 10, this.backgroundStyle);
      } else {
         this.drawClock(g, frame, x + relX, y + relY, 10, true, this.backgroundStyle);
      }

   }

   private void drawMenu(Graphics g, BitmapFont menu) {
      BitmapFont style = this.bossTarget;
      this.layoutBounds = this.layoutDialog(g, menu, this.layoutBounds, true, true);
      int headerAscent = style.query(15, this.bounds)[3];
      int headerH = style.query(16, this.bounds)[3];
      // scratch is the bitmap block for the lines. [0] and [1] are the heights of style parts 15
      // and 16, and [5] is the indent. [2] to [4] are read back after drawing.
      int[] scratch = new int[6];
      int contentWidth = this.toPixelXAlt(30);
      scratch[0] = headerAscent;
      scratch[1] = headerH;
      scratch[5] = contentWidth;
      this.drawMenuLines(g, this.layoutBounds[0], this.layoutBounds[1], this.layoutBounds[2], this.layoutBounds[3], menu, 0, -1, scratch, this.centerSoftkey, this.backCommand, false);
      int footerY = this.layoutBounds[2] - this.toPixelXAlt(20);
      // The frame width is the layout width less toPixelXAlt(20), but never less than the indent
      // plus the widest selected line plus 1.
      if(footerY < contentWidth + scratch[4] + 1) {
         footerY = contentWidth + scratch[4] + 1;
      }

      // The frame spans the selected page, from scratch[2] to scratch[3].
      this.drawFrame(g, this.layoutBounds[0], scratch[2], footerY, scratch[3] - scratch[2], style, 9);
   }

   public final void buildMenu(int page, int style, char[] title, int columns, int labels, char[] rightTitle, char[] rightImage, BitmapFont anchor) {
      this.activeMenu = new BitmapFont(false, false, false);
      this.activeMenu.getParams()[0] = page;
      this.activeMenu.getParams()[1] = style;
      char[][] titleLines;
      if(title == null) {
         titleLines = null;
      } else {
         // Titles wrap to 90% of the screen width. A 176-pixel screen gives a gutter of 17 and a
         // 159-pixel line.
         int gutter = this.screenWidth / 10;
         titleLines = wrapToWidth(anchor, title, this.screenWidth - gutter, (char[][])null);
      }

      this.activeMenu.slots[6] = titleLines;
      // -3 means no label or hint. It is stored as null with -2.
      if(columns != -3) {
         this.activeMenu.setLabel(rightTitle, columns);
      } else {
         this.activeMenu.setLabel((char[])null, -2);
      }

      if(labels != -3) {
         this.activeMenu.setHint(rightImage, labels);
      } else {
         this.activeMenu.setHint((char[])null, -2);
      }

      this.activeMenu.setTimeout(-1);
      this.activeMenu.setVAlign(-1);
      this.activeMenu.build();
      // slots[7] is cleared after build(), so anything build() placed there is dropped.
      this.activeMenu.slots[7] = null;
   }

   public final void addEntry(int textMode, int tag, char[] title, char[][] slot, int width, BitmapFont counter, boolean lineEntries) {
      char[][] lines = wrapText(title, slot, this.activeMenu.getParams()[1], textMode, counter, lineEntries);
      if(this.messages == null) {
         this.messages = new Vector(2);
      }

      // messages holds pairs: the wrapped lines, then {tag, width}. Readers must step through it
      // by two.
      this.messages.addElement(lines);
      this.messages.addElement(new int[] { tag, width });
   }

   protected final BitmapFont makeScreen(int param, int text) {
      BitmapFont screen;
      switch(param) {
      case 8:
      case 28:
         this.buildMenu(param, 1, this.getString(31), -2, text, this.descChars, this.activeLabel, this.centerSoftkey);
         this.drawText(param, 0, this.getString(46), (char[][])null, 9, this.fontBlue);
         this.drawText(param, 1, this.getString(45), (char[][])null, 10, this.fontBlue);
         // Screen 28 shows the same menu as screen 8 without the third entry.
         if(param != 28) {
            this.drawText(param, 9, this.getString(33), (char[][])null, 11, this.fontBlue);
         }

         screen = this.finishBuild();
         break;
      case 9:
         screen = this.createMenu(param, 9, text, 47, (char[][])null, this.getString(46));
         break;
      case 10:
         screen = this.createMenu(param, 9, text, 64, new char[][] { this.getString(65), this.altLabel }, this.getString(45));
         break;
      // Other ids return null.
      default:
         screen = null;
      }

      return screen;
   }

   private BitmapFont createMenu(int id, int style, int backTarget, int messageId, char[][] args, char[] title) {
      char[] hint = null;
      // Only ids 9 to 11 carry the activeLabel hint.
      if(id == 9 || id == 10 || id == 11) {
         hint = this.activeLabel;
      }

      this.buildMenu(id, 9, title, -2, backTarget, this.titleChars, hint, this.centerSoftkey);
      this.drawText(id, 0, this.getString(messageId), args, -1, this.fontBlue);
      return this.finishBuild();
   }

   protected final BitmapFont createWaitScreen() {
      // With brakeStart at 0 the wait screen has neither label nor hint. Otherwise it offers
      // labelRetry.
      this.buildMenu(37, 15, (char[])null, -3, this.brakeStart == 0?-3:-1, (char[])null, this.brakeStart == 0?null:this.labelRetry, this.centerSoftkey);
      this.drawText(37, 0, this.getString(65801), (char[][])null, -1, this.fontBlue);
      BitmapFont menu = this.finishBuild();
      menu.setTimeout(60000);
      return menu;
   }

   public final void setTextIndex(int target) {
      this.languageIndex = target;
      // -1, or no cellLabels, falls back to the default font.
      if(target == -1 || this.cellLabels == null) {
         BitmapFont.resetFont(AppHolder.midlet);
      } else {
         // cellLabels holds two chars per index, so index 3 uses chars 6 and 7.
         BitmapFont.setFont(AppHolder.midlet, new String(this.cellLabels, target << 1, 2));
      }

   }

   // Reads a whole resource in 1024-byte chunks; null when it cannot be opened or read.
   public static byte[] readBytes(String name) {
      byte[] result = null;
      InputStream in;
      try {
         in = openResource(name);
      } catch (Exception e) {
         return result;
      }

      byte[] data;
      try {
         Vector chunks = new Vector();
         byte[] chunk = new byte[1024];
         int read = 0;
         int fill = 0;

         // fill counts the bytes in the current chunk. A full chunk is parked and a fresh one
         // started before the next read, so no read is ever given a zero-length window.
         do {
            fill += read;
            if(fill == 1024) {
               chunks.addElement(chunk);
               chunk = new byte[1024];
               fill = 0;
            }

            read = in.read(chunk, fill, 1024 - fill);
         } while(read > 0);

         int size = chunks.size();
         // Chunks are 1024 bytes, so i << 10 is i * 1024. A 2500-byte resource gives two full
         // chunks plus a fill of 452, 2500 bytes in all.
         data = new byte[(size << 10) + fill];

         for(int i = 0; i < size; ++i) {
            System.arraycopy((byte[])chunks.elementAt(i), 0, data, i << 10, 1024);
         }

         if(fill > 0) {
            System.arraycopy(chunk, 0, data, size << 10, fill);
         }
      } catch (Throwable t) {
         try {
            in.close();
            throw t;
         } catch (Exception e) {
            return result;
         }
      }

      try {
         result = data;
         in.close();
         return data;
      } catch (Exception e) {
      }

      return result;
   }

   // The resource starts with a table of section lengths; returns the strings of one section.
   public final char[][] readStrings(String name, int entry) {
      char[][] result = null;
      DataInputStream in;
      try {
         in = openResource(name);
      } catch (Exception e) {
         return result;
      }

      char[][] entries;
      try {
         int count = in.readUnsignedByte();
         int offset = 0;
         int i = 0;
         // cellValues is overwritten on every call and becomes the running start offset of each
         // section, with cellValues[0] = 0. Section lengths 3 and 5 give {0, 3, 8}, so entry 1 is
         // strings 3 to 7.
         this.cellValues = new int[count + 1];

         for(; i < count; ++i) {
            offset += in.readShort();
            this.cellValues[i + 1] = offset;
         }

         // entry must lie in 0..count-1. Otherwise the index fails and null is returned.
         int first = this.cellValues[entry];
         int end = this.cellValues[entry + 1];
         entries = new char[end - first][];
         int filled = 0;

         // Strings before the section are read and dropped, because the header gives section
         // lengths, not per-string offsets.
         for(int index = 0; index < end; ++index) {
            // result is set before each read, so a failure partway returns the array with its
            // unread tail still null.
            result = entries;
            String line = in.readUTF();
            if(line == null) {
               break;
            }

            if(index >= first) {
               entries[filled] = line.toCharArray();
               ++filled;
            }
         }
      } catch (Throwable t) {
         try {
            in.close();
            throw t;
         } catch (Exception e) {
            return result;
         }
      }

      try {
         result = entries;
         in.close();
         return entries;
      } catch (Exception e) {
      }

      return result;
   }

   public final char[][] wrapText(char[] action, char[][] text, int type, int length, BitmapFont font, boolean countLines) {
      int indent;
      if(!countLines) {
         indent = 0;
      } else {
         indent = this.toPixelXAlt(30);
      }

      char[][] lines;
      // The length code picks the wrap width. Codes 4, 17, 19 and 20 use the dialog width, 22 and
      // 23 use an unbounded width, and any other code lets type decide.
      if(length != 4 && length != 17 && length != 20 && length != 19) {
         if(length != 22 && length != 23) {
            switch(type) {
            case 1:
               this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, false, false);
               lines = wrapToWidth(font, action, this.layoutBounds[2] - indent - 1, text);
               break;
            case 2:
            case 9:
            case 15:
            case 17:
               this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, false, false);
               lines = wrapToWidth(font, action, this.layoutBounds[2], text);
               break;
            case 13:
               // five comma-separated fields
               lines = new char[5][];
               String source = new String(action);
               int parts = 0;
               
               for(int i = 0; i < 5; i++) {
            	   int comma;
            	   if((comma = source.indexOf(44, parts)) < 0) {
                  lines[i] = source.substring(parts).toCharArray();
            	   } else {
                  lines[i] = source.substring(parts, comma).toCharArray();
            	   }
                  parts = comma + 1;
               }
               break;
            case 14:
               this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, false, false);
               lines = wrapToWidth(font, action, this.layoutBounds[2] - 2 * this.toPixelXAlt(6), text);
               break;
            default:
               // The default width leaves one line height of margin on each side.
               lines = wrapToWidth(font, action, this.screenWidth - (font.lineHeight() << 1), text);
            }
         } else {
            lines = wrapToWidth(font, action, 2147483647, text);
         }
      } else {
         if(length == 4) {
            this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, true, false);
         } else {
            this.layoutDialog((Graphics)null, (BitmapFont)null, this.layoutBounds, false, false);
         }

         lines = wrapToWidth(font, action, this.layoutBounds[2] - indent - 1, text);
      }

      return lines;
   }

   // Lays out (and draws when a Graphics is given) the pages from fontLine up to destColor,
   // skipping pages whose bit is set in textColor; the selected page uses preferTop.
   private int[] layoutLines(Graphics o, int row, int dst, int width, int height, BitmapFont menu, int fontLine, int destColor, int[] bitmap, BitmapFont preferTop, BitmapFont preferBottom, int textColor) {
      int y = dst;
      // In footer, [0] is the y after the last page that fitted and [1] the index of the next
      // page. [2] and [3] are the top and bottom of the selected page, [4] is 1 when every page
      // was laid out, and [5] is 1 when the selected page fitted.
      int[] footer = new int[6];
      footer[0] = dst;
      char[][][] lines = menu.getPages();

      while(fontLine < destColor) {
         int rowY = y;
         char[][] textLine = lines[fontLine];
         // Only pages 0 to 31 can be masked out. A masked page takes no space.
         if((textColor & 1 << fontLine) == 0) {
            int font = bitmap == null?17:20;
            int sXPos;
            // The selected page is fixed for style 3 (page 1) and style 4 (page 3). Otherwise it
            // is params[2].
            if(menu.getParams()[1] == 3) {
               sXPos = fontLine == 1?1:0;
            } else if(menu.getParams()[1] == 4) {
               sXPos = fontLine == 3?1:0;
            } else {
               sXPos = menu.getParams()[2] == fontLine?1:0;
            }

            y = rowY + 1;
            if(sXPos != 0) {
               // When bitmap is given, [0] and [1] are the gaps above and below the selected page,
               // [2] and [3] its top and bottom, [4] its widest line and [5] its indent.
               if(bitmap != null) {
                  y += bitmap[0];
               }

               footer[2] = y;
            }

            for(int l = 0; l < textLine.length; ++l) {
               int width0;
               if(bitmap != null) {
                  width0 = bitmap[5];
               } else {
                  width0 = this.toPixelXAlt(30);
               }

               // Without bitmap every line is centred. With it, only the selected page is
               // indented.
               int x = bitmap == null?(row + width) / 2:(sXPos != 0?row + width0:row);
               if(sXPos != 0) {
                  if(o != null) {
                     BitmapFont.drawLine(o, textLine[l], x, y, font);
                  }

                  if(bitmap != null) {
                     int textWidth = BitmapFont.measureWidth(textLine[l]);
                     bitmap[4] = Math.max(bitmap[4], textWidth);
                  }

                  y += preferTop.lineHeight();
               } else {
                  if(o != null) {
                     BitmapFont.drawLine(o, textLine[l], x, y, font);
                  }

                  y += preferBottom.lineHeight();
               }
            }

            if(sXPos != 0) {
               footer[3] = y;
               if(bitmap != null) {
                  bitmap[2] = rowY + bitmap[0];
                  bitmap[3] = y;
                  y += bitmap[1];
               }
            }

            // A negative height lays out every page. Otherwise the page that overflows stops the
            // loop and is not counted in footer.
            if(height >= 0 && y > dst + height) {
               break;
            }

            footer[0] = y;
            footer[1] = fontLine + 1;
            // Pages are 2 pixels apart, with no gap after the last one.
            if(fontLine + 1 != destColor) {
               y += 2;
            }

            if(sXPos != 0) {
               footer[5] = 1;
            }
         } else {
            y = rowY;
         }

         ++fontLine;
      }

      if(fontLine == lines.length) {
         footer[4] = 1;
      }

      return footer;
   }
   
}
