package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine class the screen code shares. Its statics are the fixed-point maths (4.12: 4096 is
 * 1.0, 6433 a quarter turn, 25735 a full turn) with a vector pool, the object-type tables and the
 * pack, image and font caches. Each instance plays one role, chosen by its constructor: sprite
 * pack, scaled sprite set, image, actor, object descriptor, font, menu or online client.
 */
public final class BitmapFont {
    /** sqrt(i) << 16 for i = 0..256, set while the game loads: the first guess of sqrt. */
    public static long[] sqrtTable;
    public static int cachedIndex;
    public static int objectCount;
    public static int[] objectBuffer;
    public static int[][] particleSlots;
    public static int lastParticle;
    private static int[][] pool = new int[32][];
    private static int pooled;
    private static Hashtable packs = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static Hashtable fontFiles = new Hashtable();
    private static final int[] BOARD_COLOURS = { 0xc02020, 0xe0e0e0, 0x2040c0, 0x20a040 };

    // Sprite pack: 7 shorts per frame (image, sx, sy, w, h, offX, offY), the images, the cells.
    private short[] frameData;
    private Image[] sheetImages;
    private short[] cells;
    // Scaled set: frames[k] is the pack scaled to (k + 1) / frames.length; full size up to nearDepth.
    public BitmapFont[] frames;
    private int nearDepth;
    // Actor: state [2] frame id, [9] animation, [11] index in it, [0]/[1] queued animation and its
    // start (-1: none); flags [0] looping, [1] queued one loops, [2] animation finished.
    private BitmapFont sheet;
    private BitmapFont animator;
    private int[] state;
    private boolean[] flags;
    public Image image;
    private int type;
    private Font font;
    private int colour;
    private int value;
    /** Menu: [0] int[] params, [1] char[][][] items, [2] int[] tags, [3] int[] targets, [4] label, [5] hint, [6] char[][] title. */
    public Object[] slots;

    private BitmapFont() {
    }


    // ---- fixed-point maths ----

    public static int multiply(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    public static int mulDiv(int a, int b, int c) {
        return (int) ((long) a * b / c);
    }

    public static int sin(int angle) {
        return (int) Math.floor(Math.sin(angle / 4096.0) * 4096 + 0.5);
    }

    public static int cos(int angle) {
        return (int) Math.floor(Math.cos(angle / 4096.0) * 4096 + 0.5);
    }

    /** Square root of v, both 4.12; a positive hint (the last root) starts the search, else sqrtTable. */
    public static int sqrt(long v, int hint) {
        if (v <= 0) {
            return 0;
        }
        long n = v << 12;
        long root = hint;
        if (root <= 0) {
            int shift = 0;
            for (long m = n; m > 256; m >>= 2) {
                shift++;
            }
            root = sqrtTable[(int) (n >> 2 * shift)] << shift >> 16;
        }
        // Newton's steps: the first lands at or above the root, the rest come down to it.
        root = root + n / root >> 1;
        for (long next = root + n / root >> 1; next < root; next = root + n / root >> 1) {
            root = next;
        }
        return (int) root;
    }

    /** The angle in -6433..6433 whose sine is x. The flag's meaning is lost; both callers want the arcsine. */
    public static int asin(int x, boolean flag) {
        int low = -6434;
        int high = 6434;
        while (high - low > 1) {
            int mid = low + high >> 1;
            if (sin(mid) <= x) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    public static int[] vector(int x, int y, int z) {
        int[] v = pooled > 0 ? pool[--pooled] : new int[3];
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return v;
    }

    public static int[] vec(int x, int y) {
        return new int[] { x, y };
    }

    public static int[] newVector() {
        return vector(0, 0, 0);
    }

    public static int[] newVector(int[] source) {
        return copy(source, newVector());
    }

    /** Gives a 3-vector back to the pool; it must not be used afterwards. */
    public static void release(int[] v) {
        if (pooled < pool.length) {
            pool[pooled++] = v;
        }
    }

    public static int[] add(int[] a, int[] b, int[] out) {
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + b[i];
        }
        return out;
    }

    public static int[] sub(int[] a, int[] b, int[] out) {
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] - b[i];
        }
        return out;
    }

    public static int[] scale(int[] v, int factor, int[] out) {
        for (int i = 0; i < v.length; i++) {
            out[i] = multiply(v[i], factor);
        }
        return out;
    }

    public static int[] copy(int[] source, int[] target) {
        System.arraycopy(source, 0, target, 0, source.length);
        return target;
    }

    public static void applyDelta(int[] position, int[] delta) {
        for (int i = 0; i < position.length; i++) {
            position[i] += delta[i];
        }
    }

    /** Turns x toward y. Source and target may be the same vector. */
    public static void rotate(int[] v, int angle, int[] out) {
        int c = cos(angle);
        int s = sin(angle);
        int x = v[0];
        out[0] = multiply(x, c) - multiply(v[1], s);
        out[1] = multiply(x, s) + multiply(v[1], c);
        out[2] = v[2];
    }

    /** Yaw: a positive angle turns z (forward) toward x (right), as a curve of positive radius does. */
    public static void rotateY(int[] v, int angle, int[] out) {
        int c = cos(angle);
        int s = sin(angle);
        int x = v[0];
        out[0] = multiply(x, c) + multiply(v[2], s);
        out[1] = v[1];
        out[2] = multiply(v[2], c) - multiply(x, s);
    }

    /** Pitch: a negative angle turns z (forward) toward y (up), as a climb does. */
    public static void rotateX(int[] v, int angle, int[] out) {
        int c = cos(angle);
        int s = sin(angle);
        int y = v[1];
        out[0] = v[0];
        out[1] = multiply(y, c) - multiply(v[2], s);
        out[2] = multiply(y, s) + multiply(v[2], c);
    }

    /** Whether two boxes, each from (x, y) over (w, h) and open at the far edges, share a point. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // ---- object types (3..20 riders, 21..104 track objects) ----
    // The original type table is lost; these ranges are this project's. 22..29 are fence pieces,
    // drawn from post to post; 30..37 are invisible fence starts: type t lays posts of type t - 8
    // every getStep up to the next object of that type on its side. 38..45 are curve signs, 90 a
    // grid slot and 91 the start line (both flat on the road), 99 the finish gantry; the rest are
    // boards that carry logo set type & 3.

    /** Not negative for the fence pieces, which are drawn toward the post they link to. */
    public static int fenceIndex(int type) {
        return type >= 22 && type <= 29 ? type - 22 : -1;
    }

    /** The type (less 21) an object lays up to its partner; a fence piece names itself. */
    public static int getLinkedType(int type) {
        return type >= 22 && type <= 29 ? type - 21 : type >= 30 && type <= 37 ? type - 29 : 0;
    }

    public static boolean isFenceStart(int type) {
        return type >= 30 && type <= 37;
    }

    public static boolean isCurveSign(int type) {
        return type >= 38 && type <= 45;
    }

    /** Sets up the object descriptors and returns the scale of each logo set (0: none). */
    public static int[] logoSizes(GameScreen screen) {
        if (GameScreen.objectTypes == null) {
            BitmapFont[] descriptors = new BitmapFont[105];
            for (int i = 0; i < descriptors.length; i++) {
                descriptors[i] = new BitmapFont();
                descriptors[i].type = i;
            }
            GameScreen.objectTypes = descriptors;
        }
        // The logos are drawn for a 176-pixel screen side.
        int size = (Math.min(screen.screenWidth, screen.screenHeight) << 12) / 176;
        return new int[] { size, size, 0, size };
    }

    /** Height (true) or, across the road or along it for fence pieces, length of the object, 4.12. */
    public int extent(boolean height) {
        if (height) {
            return type == 90 || type == 91 ? 0 : type == 99 ? 24576 : fenceIndex(type) >= 0 ? 4096 : 8192;
        }
        return type == 91 || type == 99 ? 65536 : fenceIndex(type) >= 0 ? 24576 : 16384;
    }

    /** Spacing of the posts a fence start lays. */
    public int getStep(boolean unused) {
        return extent(false);
    }

    /** The object's footprint for depth sorting: {left, depth, right, depth}. */
    public void getBounds(int[] box, int depth, int lateral) {
        int half = extent(false) / 2;
        box[0] = lateral - half;
        box[1] = depth;
        box[2] = lateral + half;
        box[3] = depth;
    }

    /**
     * Draws the object standing at (x, y) at the given depth, its colour faded by fog (0..4096).
     * A fence piece with dx other than -21555 reaches to its linked post at (x + dx), whose base
     * and top are dyBase and dyTop below y.
     */
    public void drawEffect(Graphics g, int x, int y, int depth, BitmapFont[] sets, int lateral, int dx, int dyBase,
            int dyTop, int fog) {
        int rgb = type == 90 || type == 91 || type == 99 ? 0xffffff : BOARD_COLOURS[type & 3];
        int mist = GameScreen.colorTable[16];
        int faded = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = rgb >> shift & 255;
            faded |= c + ((mist >> shift & 255) - c) * fog / 4096 << shift;
        }
        g.setColor(faded);
        int height = GameScreen.projectCenter(0, depth) - GameScreen.projectCenter(extent(true), depth);
        int width = GameScreen.projectCenter(0, depth) - GameScreen.projectCenter(extent(false), depth);
        if (dx != -21555) {
            g.fillTriangle(x, y, x, y - height, x + dx, y + dyTop);
            g.fillTriangle(x, y, x + dx, y + dyTop, x + dx, y + dyBase);
        } else if (type == 90 || type == 91) {
            g.fillRect(x - width / 2, y - 1, width, 2);
        } else if (type == 99) {
            g.drawRect(x - width / 2, y - height, width, height);
        } else {
            g.fillRect(x - width / 2, y - height, width, height);
            if (sets != null && sets[type & 3] != null) {
                sets[type & 3].drawImagePartTransformed(g, 0, -1, x, y, depth);
            }
        }
    }

    // ---- sprite packs and images ----

    /** The pack (a .uspac file) with its comma-separated images; packs and images are cached by name. */
    public static BitmapFont loadPack(String pack, String imagesCsv) {
        String key = pack + ";" + imagesCsv;
        BitmapFont result = (BitmapFont) packs.get(key);
        if (result == null) {
            result = new BitmapFont();
            DataInputStream in = GameScreen.openStream(pack);
            result.frameData = new short[(GameScreen.readValue(in, 1) & 0xffff) * 7];
            for (int i = 0; i < result.frameData.length; i++) {
                result.frameData[i] = GameScreen.readValue(in, i % 7 == 0 ? 0 : 3);
            }
            result.cells = new short[GameScreen.readValue(in, 1) & 0xffff];
            for (int i = 0; i < result.cells.length; i++) {
                result.cells[i] = GameScreen.readValue(in, 3);
            }
            try {
                in.close();
            } catch (Exception e) {
            }
            int count = 1;
            for (int i = imagesCsv.indexOf(','); i >= 0; i = imagesCsv.indexOf(',', i + 1)) {
                count++;
            }
            result.sheetImages = new Image[count];
            for (int i = 0, start = 0; i < count; i++) {
                int end = imagesCsv.indexOf(',', start);
                if (end < 0) {
                    end = imagesCsv.length();
                }
                String name = imagesCsv.substring(start, end);
                Image loaded = (Image) images.get(name);
                if (loaded == null && (loaded = GameScreen.loadImage(name)) != null) {
                    images.put(name, loaded);
                }
                result.sheetImages[i] = loaded;
                start = end + 1;
            }
            packs.put(key, result);
        }
        return result;
    }

    public static void clearPacks() {
        packs.clear();
    }

    public static void clearImages() {
        images.clear();
    }

    /** out = {offX, offY, w, h} of the frame, offsets from the drawing point; zeros past the last frame. */
    public int[] frameBounds(int frame, int[] out) {
        out[0] = out[1] = out[2] = out[3] = 0;
        if (frame >= 0 && frame * 7 < frameData.length) {
            int base = frame * 7;
            out[0] = frameData[base + 5];
            out[1] = frameData[base + 6];
            out[2] = frameData[base + 3];
            out[3] = frameData[base + 4];
        }
        return out;
    }

    /** Draws the frame with its top-left at (x + offX, y + offY); transform is -1 at every call. */
    public void drawFrame(Graphics g, int frame, int transform, int x, int y) {
        int base = frame * 7;
        if (frame >= 0 && base < frameData.length && frameData[base + 3] > 0 && frameData[base + 4] > 0) {
            g.drawRegion(sheetImages[frameData[base]], frameData[base + 1], frameData[base + 2], frameData[base + 3],
                    frameData[base + 4], 0, x + frameData[base + 5], y + frameData[base + 6], Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Sets of the pack scaled by (k + 1) / levels of (scaleX, scaleY); full size up to nearDepth. */
    public BitmapFont(String pack, String imagesCsv, int nearDepth, int scaleX, int scaleY, int levels) {
        BitmapFont source = loadPack(pack, imagesCsv);
        this.nearDepth = nearDepth;
        cells = source.cells;
        frames = new BitmapFont[levels];
        for (int k = 0; k < levels; k++) {
            int sx = multiply((k + 1 << 12) / levels, scaleX);
            int sy = multiply((k + 1 << 12) / levels, scaleY);
            BitmapFont level = frames[k] = new BitmapFont();
            level.cells = cells;
            level.frameData = new short[source.frameData.length];
            for (int i = 0; i < level.frameData.length; i++) {
                int f = i % 7 == 0 ? 4096 : (i % 7 & 1) != 0 ? sx : sy;
                level.frameData[i] = (short) (source.frameData[i] * f >> 12);
            }
            level.sheetImages = new Image[source.sheetImages.length];
            for (int i = 0; i < level.sheetImages.length; i++) {
                Image from = source.sheetImages[i];
                int w = from.getWidth();
                int h = from.getHeight();
                int nw = Math.max(1, w * sx >> 12);
                int nh = Math.max(1, h * sy >> 12);
                int[] pixels = new int[w * h];
                int[] scaled = new int[nw * nh];
                from.getRGB(pixels, 0, w, 0, 0, w, h);
                for (int p = 0; p < scaled.length; p++) {
                    scaled[p] = pixels[p / nw * h / nh * w + p % nw * w / nw];
                }
                level.sheetImages[i] = Image.createRGBImage(scaled, nw, nh, true);
            }
        }
    }

    private BitmapFont levelAt(int depth) {
        int s = depth <= nearDepth ? 4096 : divide(nearDepth, depth);
        return frames[Math.max(0, Math.min(frames.length - 1, (s * frames.length >> 12) - 1))];
    }

    /** Frame bounds at a depth (0: nearest), for a scaled set, an actor or a pack. */
    public int[] frameBounds(int frame, int[] out, int depth) {
        if (frames != null) {
            return levelAt(depth).frameBounds(frame, out);
        }
        if (animator != null) {
            return animator.frameBounds(frame, out, depth);
        }
        return (sheet != null ? sheet : this).frameBounds(frame, out);
    }

    public void drawImagePartTransformed(Graphics g, int frame, int transform, int x, int y, int depth) {
        levelAt(depth).drawFrame(g, frame, transform, x, y);
    }

    /** Image of the PNG bytes, tinted toward tintRgb by amount (0..4096) and scaled; the bytes are changed. */
    public BitmapFont(byte[] png, int scaleX, int scaleY, int tintRgb, int amount, boolean unused) {
        GameScreen.tintPixels(png, tintRgb, amount);
        png = GameScreen.recompressImage(png, scaleX, scaleY);
        if (png != null) {
            image = Image.createImage(png, 0, png.length);
        }
    }

    public BitmapFont(int[] argb, int width, int height, boolean unused) {
        image = Image.createRGBImage(argb, width, height, true);
    }

    public void drawRegion(Graphics g, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---- actors ----

    /** Actor drawn from sheet, or when sheet is null from the scaled set, playing animation first. */
    public BitmapFont(BitmapFont sheet, BitmapFont animator, int first, boolean unused) {
        this.sheet = sheet;
        this.animator = animator;
        cells = (sheet != null ? sheet : animator).cells;
        state = new int[12];
        flags = new boolean[3];
        state[9] = -1;
        setAction(first, 0, 0, true);
    }

    /** Cells: animation count, (first, count) per animation, then the frame list. */
    public static int offsetOf(short[] cells) {
        return 1;
    }

    private int frameAt(int index) {
        return cells[1 + 2 * cells[0] + cells[1 + 2 * state[9]] + index];
    }

    /**
     * Plays the animation from frame index start; with after = 1 it follows once the playing one
     * finishes. Asking for the animation that plays leaves it running.
     */
    public void setAction(int animation, int after, int start, boolean loop) {
        if (animation == state[9]) {
            state[0] = -1;
        } else if (after == 0 || state[9] < 0 || flags[2]) {
            state[9] = animation;
            state[0] = -1;
            flags[0] = loop;
            flags[2] = false;
            state[11] = start;
            state[2] = frameAt(start);
        } else {
            state[0] = animation;
            state[1] = start;
            flags[1] = loop;
        }
    }

    /** One tick: the next frame. At the end the animation is finished, then it loops, holds or hands over. */
    public void update() {
        int index = state[11] + 1;
        flags[2] = false;
        if (index >= cells[2 + 2 * state[9]]) {
            if (state[0] >= 0) {
                state[9] = state[0];
                state[0] = -1;
                index = state[1];
                flags[0] = flags[1];
            } else {
                flags[2] = true;
                index = flags[0] ? 0 : index - 1;
            }
        }
        state[11] = index;
        state[2] = frameAt(index);
    }

    /** Restarts the animation that plays. */
    public void reset() {
        state[11] = 0;
        state[2] = frameAt(0);
        flags[2] = false;
    }

    public void paint(Graphics g, int x, int y, int depth) {
        if (animator != null) {
            animator.drawImagePartTransformed(g, state[2], -1, x, y, depth);
        } else {
            sheet.drawFrame(g, state[2], -1, x, y);
        }
    }

    public int[] getStateValues() {
        return state;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public short[] getCells() {
        return cells;
    }

    public BitmapFont getSheet() {
        return sheet;
    }

    public BitmapFont getAnimator() {
        return animator;
    }

    /** The sheet's frame table, for buildTable. */
    public short[] getFrames() {
        return sheet.frameData;
    }

    /** edges[f]: x,y pairs along the bottom edge of frame f (from the drawing point), at most limit ints. */
    public static void buildTable(short[] frames, int[][] edges, int count, int limit) {
        for (int f = 0; f < count; f++) {
            int base = f * 7;
            int width = base < frames.length ? frames[base + 3] : 0;
            int n = Math.max(0, Math.min(width, limit / 2));
            edges[f] = new int[n * 2];
            for (int i = 0; i < n; i++) {
                edges[f][i * 2] = frames[base + 5] + i * width / n;
                edges[f][i * 2 + 1] = frames[base + 6] + frames[base + 4];
            }
        }
    }

    // ---- fonts and text ----
    // The glyph art is missing: text is drawn with the device font that the .font file names.

    public static void registerFont(int[] ids, String fontRes, String pngRes) {
        for (int i = 0; i < ids.length; i++) {
            fontFiles.put(new Integer(ids[i]), fontRes);
        }
    }

    /** The registered font: its .font file gives a device font size and style and the colour. */
    public BitmapFont(int fontId, boolean unused) {
        DataInputStream in = GameScreen.openStream((String) fontFiles.get(new Integer(fontId)));
        int size = GameScreen.readValue(in, 0);
        int style = GameScreen.readValue(in, 0);
        colour = (GameScreen.readValue(in, 1) & 0xffff) << 16 | GameScreen.readValue(in, 1) & 0xffff;
        try {
            in.close();
        } catch (Exception e) {
        }
        font = Font.getFont(Font.FACE_SYSTEM, style, size);
        value = fontId;
    }

    /** A font's value is its font id. */
    public int getFontId() {
        return value;
    }

    /** The device fonts cover every language, so there is no glyph set to switch. */
    public static void setFont(Object midlet, String language) {
    }

    public static void resetFont(Object midlet) {
    }

    private static void draw(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        // Text takes no VCENTER anchor: centre by hand from the top.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= g.getFont().getHeight() / 2;
            anchor ^= Graphics.VCENTER | Graphics.TOP;
        }
        g.drawChars(text, offset, length, x, y, anchor);
    }

    /**
     * Text in the screen's own small font, in white: the screens draw it on the black they fill
     * with, and set no colour of their own for it.
     */
    public static void drawText(Graphics g, char[] text, int x, int y, int anchor) {
        renderTextRange(g, text, 0, text.length, x, y, anchor);
    }

    public static void renderTextRange(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        draw(g, text, offset, length, x, y, anchor);
    }

    public static int width(char[] text) {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charsWidth(text, 0, text.length);
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        drawCharRange(g, text, 0, text.length, x, y, anchor);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawChars(g, text.toCharArray(), x, y, anchor);
    }

    public void drawCharRange(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(colour);
        draw(g, text, offset, length, x, y, anchor);
    }

    public int measureChars(char[] text, int offset, int length) {
        return font.charsWidth(text, offset, length);
    }

    public int getHeight() {
        return font.getHeight();
    }

    // ---- menu ----
    // params: [0] id, [1] style, [2] selected item, [3]/[4] label/hint targets, [5] timeout ms
    // (-1 off), [6] second timer ms (-1 off), [7] first line shown, [10] first selectable item,
    // [11] end of the selectable items (0: all).

    public BitmapFont(boolean unused1, boolean unused2, boolean unused3) {
        slots = new Object[8];
        slots[0] = new int[12];
    }

    public int[] getState() {
        return (int[]) slots[0];
    }

    /** Each item's lines. */
    public char[][][] pages() {
        return (char[][][]) slots[1];
    }

    public char[][] getTitleLines() {
        return (char[][]) slots[6];
    }

    public int itemTag(int item) {
        return ((int[]) slots[2])[item];
    }

    public int selectedTag() {
        return itemTag(getState()[2]);
    }

    /** Lines before the item (all lines for the item count). */
    public int frameFor(int item) {
        int line = 0;
        for (int i = 0; i < item; i++) {
            line += pages()[i].length;
        }
        return line;
    }

    public int getRowCount() {
        return pages() == null ? 0 : frameFor(pages().length);
    }

    /** Selects by index; a number past the items is taken as an item's row (45 selects row 5). */
    public void setSelectedIndex(int item) {
        for (int i = 0; item >= pages().length && i < pages().length; i++) {
            if (itemTag(i) == item) {
                item = i;
            }
        }
        getState()[2] = item;
        getState()[7] = frameFor(item);
    }

    public void setSelectableRange(int first, int end) {
        getState()[10] = first;
        getState()[11] = end;
    }

    /** Left soft key text and its target: a screen, -1 for a command, -2 for none. */
    public void setLabel(char[] text, int target) {
        slots[4] = text;
        getState()[3] = target;
    }

    public void setHint(char[] text, int target) {
        slots[5] = text;
        getState()[4] = target;
    }

    public char[] getLabelText() {
        return (char[]) slots[4];
    }

    public char[] getHint() {
        return (char[]) slots[5];
    }

    /** The target of the label or hint that is this very array; -2 for any other. */
    public int indexOf(Object label) {
        return label == slots[4] ? getState()[3] : label == slots[5] ? getState()[4] : -2;
    }

    public void setTimeout(int ms) {
        getState()[5] = ms;
    }

    public void setDelay(int ms) {
        getState()[6] = ms;
    }

    /** Back to the first item, shown from the top, with all items selectable. */
    public void build() {
        int[] params = getState();
        params[2] = params[7] = params[10] = params[11] = 0;
    }

    // ---- Online community client: the (boolean) instance, GameScreen.onlineClient ----
    // A worker thread sends one request at a time as an HTTP GET to the address in the app
    // property COMMUNITY-URL (<base><op>?id=<device id>&<params>) and reads a text answer: line 1
    // a code (0 ok, -40 no account for this device, -41 nickname taken), line 2 the account's
    // nickname, line 3 its best score on the board, then one line "<score> <nickname>" per entry.

    /** Set by GameScreen.replaceLoader: the worker ends and drops any answer still due. */
    public boolean stopped;

    /** The answer to requestList, read by GameScreen after setMenu(this). */
    public int entryCount;
    public String[] entryNames;
    public int[] entryScores;
    public int accountBestScore;

    private String[] pendingRequest;
    private GameScreen pendingScreen;

    public BitmapFont(boolean unused) {
        new Thread() {
            public void run() {
                serve();
            }
        }.start();
    }

    public void attach(GameScreen screen) {
        requestStatus(screen);
    }

    public void requestStatus(GameScreen screen) {
        send(new String[] { "status" }, screen);
    }

    public void requestAccount(String name, String code, GameScreen screen) {
        send(new String[] { "account", "name", name, "code", code }, screen);
    }

    public void submitScore(int score, String board, String note, GameScreen screen) {
        send(new String[] { "score", "score", Integer.toString(score), "board", board }, screen);
    }

    /** Sends the player's rating of the game, 10 (best) down to 1; the answer opens screen 46. */
    public void requestRating(int rating, String board, GameScreen screen) {
        send(new String[] { "rating", "rating", Integer.toString(rating), "board", board }, screen);
    }

    public void requestRefresh(GameScreen screen) {
        send(new String[] { "refresh" }, screen);
    }

    public void requestList(String board, int first, int count, GameScreen screen) {
        send(new String[] { "list", "board", board, "first", Integer.toString(first), "count",
                Integer.toString(count) }, screen);
    }

    private synchronized void send(String[] request, GameScreen screen) {
        pendingRequest = request;
        pendingScreen = screen;
        notify();
    }

    private void serve() {
        while (true) {
            String[] request;
            GameScreen screen;
            synchronized (this) {
                while (!stopped && pendingRequest == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (stopped) {
                    return;
                }
                request = pendingRequest;
                screen = pendingScreen;
                pendingRequest = null;
            }
            int code;
            String name = null;
            try {
                String[] lines = fetch(request);
                code = Integer.parseInt(lines[0]);
                name = lines[1];
                accountBestScore = Integer.parseInt(lines[2]);
                entryCount = lines.length - 3;
                entryNames = new String[entryCount];
                entryScores = new int[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    int space = lines[i + 3].indexOf(' ');
                    entryScores[i] = Integer.parseInt(lines[i + 3].substring(0, space));
                    entryNames[i] = lines[i + 3].substring(space + 1);
                }
            } catch (Exception e) {
                code = -1;
            }
            if (stopped) {
                return;
            }
            String op = request[0];
            if (op.equals("status")) {
                // -40 asks whether to register (39); any other failure shows 43.
                if (code == 0) {
                    screen.setInputText(name);
                } else {
                    screen.setMode(code);
                }
            } else if (op.equals("account")) {
                // A taken nickname reopens the entry screen.
                if (code == 0) {
                    screen.acceptAccount(name);
                } else if (code == -41) {
                    screen.setMenu(this);
                } else {
                    screen.setMode(code);
                }
            } else if (code == 0) {
                if (op.equals("score")) {
                    screen.showMessage(null);
                } else {
                    if (op.equals("refresh")) {
                        screen.applyServerNickname(name);
                    }
                    screen.setMenu(this);
                }
            }
            // Other failures get no answer: the wait screen's timeout shows the failure screen.
        }
    }

    private static String[] fetch(String[] request) throws IOException {
        StringBuffer url = new StringBuffer(((MIDlet) AppHolder.instance).getAppProperty("COMMUNITY-URL"));
        url.append(request[0]).append("?id=").append(encode(deviceId()));
        for (int i = 1; i < request.length; i += 2) {
            if (request[i + 1] != null) {
                url.append('&').append(request[i]).append('=').append(encode(request[i + 1]));
            }
        }
        HttpConnection connection = (HttpConnection) Connector.open(url.toString());
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                data.write(b);
            }
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            for (int start = 0, end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                lines.addElement(text.substring(start, end));
            }
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        } finally {
            connection.close();
        }
    }

    private static String encode(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 255;
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    /** The device's id for the server, made once and kept in record store "c". */
    private static String deviceId() {
        try {
            RecordStore store = RecordStore.openRecordStore("c", true);
            if (store.getNumRecords() == 0) {
                byte[] id = Long.toString(new Random().nextLong(), 36).getBytes();
                store.addRecord(id, 0, id.length);
            }
            String id = new String(store.getRecord(1));
            store.closeRecordStore();
            return id;
        } catch (Exception e) {
            return "";
        }
    }
}
