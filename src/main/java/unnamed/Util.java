package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Shared helpers: random numbers, clamps and range tests, rectangles, trig tables, numbers drawn
 * from digit strips, resources, text splitting, image helpers, music, and the purchase state.
 * Flusher extends this class, so its statics are these.
 */
public class Util {

    /**
     * Protected, so only subclasses and this package create one; everything else is reached
     * statically.
     */
    protected Util() {
    }

    /** Shared generator; the random(...) methods below draw from it. */
    public static Random random = new Random();

    /** Sine and cosine of 0..89 degrees, scaled by 1024; callers fold the quadrants. */
    public static int[] sinTable = new int[90];
    public static int[] cosTable = new int[90];

    static {
        for (int i = 0; i < 90; i++) {
            // Adding 0.5 rounds to the nearest integer: sin 30 gives 512, and sin 89 (1023.84)
            // gives 1024, the same as sin 90.
            sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 1024 + 0.5);
            cosTable[i] = (int) (Math.cos(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    //购买与配置（PlatformAdapter.applyConfig 写入）
    /** Experience multiplier: 2 once double exp is bought, else 1. */
    public static int expRate = 1;
    public static int goldReward;
    public static int levelBoost;
    public static int storyUnlocked;
    public static int weaponDuoPo;
    public static int weaponZhanXuan;
    public static int weaponPoXu;
    public static int weaponHuXiao;
    public static int stockA;
    public static int stockB;
    public static int stockC;
    public static int stockD;
    public static int reviveStock;
    public static int trialMode;

    //音乐
    /** On until the sound prompt or the settings menu turns it off; no track starts while it is false. */
    public static boolean musicOn = true;
    /** The current track (-1 none) and its loop flag, replayed by resume after a suspend. */
    public static int savedTrack = -1;
    public static boolean savedLoop;
    /** The same track for BattleScene.restartLevel; musicSaved is false after stopMusic. */
    public static boolean musicSaved;
    public static int savedMusicId = -1;
    public static boolean savedMusicLoop;
    private static Player player;

    /** A uniform int in [min, max], both ends included. */
    public static int random(int min, int max) {
        // nextInt can be negative, so the remainder runs from -(span - 1) to span - 1 and abs
        // folds it into 0..span - 1. For example, random(3, 5) has a span of 3 and returns 3, 4 or
        // 5.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    /** True with a chance of percent in 100: chance(0) never, chance(100) always. */
    public static boolean chance(int percent) {
        return random(1, 100) <= percent;
    }

    public static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    public static int clamp(int v, int max) {
        return v > max ? max : v;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /** lo <= v <= hi. */
    public static boolean inRange(int v, int lo, int hi) {
        return v >= lo && v <= hi;
    }

    public static boolean contains(int v, int[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** Decimal digits of a non-negative value; 0 has one. */
    public static int digitCount(int v) {
        // The loop never runs for values below 10, so every negative value also counts as one
        // digit.
        int n = 1;
        while (v >= 10) {
            v /= 10;
            n++;
        }
        return n;
    }

    /** Corner form (left, top, right, bottom); rectangles that only touch do not overlap. */
    public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ax1 < bx2 && bx1 < ax2 && ay1 < by2 && by1 < ay2;
    }

    /** Stores the corners into box[0..3]; nothing is drawn. */
    public static void setRect(short[] box, int left, int top, int right, int bottom) {
        box[0] = (short) left;
        box[1] = (short) top;
        box[2] = (short) right;
        box[3] = (short) bottom;
    }

    /** Sine of any angle in degrees, scaled by 1024. */
    private static int sin1024(int deg) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30, and the fix below turns it
        // into 330.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg < 90) {
            return sinTable[deg];
        } else if (deg < 180) {
            // Second quadrant: sin(90 + x) equals cos x, so 120 degrees reads cosTable[30], which
            // is 887.
            return cosTable[deg - 90];
        } else if (deg < 270) {
            return -sinTable[deg - 180];
        }
        return -cosTable[deg - 270];
    }

    /** Scaled by 4096. */
    public static int sinFixed(int deg) {
        // Shifting left by 2 turns the 1024 scale into 4096: sinFixed(30) is 512 << 2 = 2048, half
        // of 4096.
        return sin1024(deg) << 2;
    }

    public static int cosFixed(int deg) {
        // cos d is sin(d + 90), so both functions share one table walk.
        return sin1024(deg + 90) << 2;
    }

    /** Scaled by 256. */
    public static int sin(int deg) {
        // Shifting right by 2 drops to the 256 scale: sin(90) is 1024 >> 2 = 256. Negative values
        // round down, so sin(-1) gives -5, not -4.
        return sin1024(deg) >> 2;
    }

    public static int cos(int deg) {
        return sin1024(deg + 90) >> 2;
    }

    /**
     * Direction from one point to another in degrees 0..359: 0 is +x and 90 is up the screen
     * (-y), the convention of Sprite.computeVector. The first table angle whose tangent reaches
     * |dy|/|dx| is taken, then folded into the quadrant.
     */
    public static int angleTo(int fromX, int fromY, int toX, int toY) {
        int dx = toX - fromX;
        // Flipped so that up the screen (a smaller y) counts as a positive dy.
        int dy = fromY - toY;
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int a = 0;
        // Compares the tangents by cross-multiplying, so dx = 0 needs no division and stops the
        // walk at 90. At dx = dy = 10, both entries at 45 are 724, so the walk stops at 45. At dx
        // = dy = 0, the walk stops at 0.
        while (a < 90 && ay * cosTable[a] > ax * sinTable[a]) {
            a++;
        }
        // Points to the left mirror across the vertical axis: 30 becomes 150.
        if (dx < 0) {
            a = 180 - a;
        }
        // Points below the origin mirror across the horizontal axis: 150 becomes 210.
        if (dy < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    /** n colours stepping per channel from rgbFrom toward rgbTo. */
    public static int[] rampTable(int n, int rgbFrom, int rgbTo) {
        int[] table = new int[n];
        for (int i = 0; i < n; i++) {
            int c = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int from = rgbFrom >> shift & 0xff;
                int to = rgbTo >> shift & 0xff;
                // i runs only to n - 1, so the last entry stops one step short of rgbTo. With n =
                // 4 from 0 to 255, a channel gives 0, 63, 127 and 191. Only the colour bytes are
                // set, so the top byte of every entry is 0. n = 0 gives an empty table.
                c |= (from + (to - from) * i / n) << shift;
            }
            table[i] = c;
        }
        return table;
    }

    public static int[] combineTables(int[] a, int[] b) {
        int[] table = new int[a.length + b.length];
        // The entries of a come first, then those of b right after them.
        System.arraycopy(a, 0, table, 0, a.length);
        System.arraycopy(b, 0, table, a.length, b.length);
        return table;
    }

    /** Fills argb with rgb at an opacity of percent (100 and over is opaque). */
    public static void fillPalette(int[] argb, int percent, int rgb) {
        // 50 percent gives an alpha of 50 * 255 / 100 = 127. The mask below drops any alpha
        // already in rgb.
        int alpha = percent >= 100 ? 255 : percent * 255 / 100;
        int pixel = alpha << 24 | rgb & 0xffffff;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = pixel;
        }
    }

    /**
     * Draws value in decimal with cell d of the strip (d * digitW, 0, digitW, digitH) for digit d.
     * The anchor places the whole number like Graphics anchors (0 is top left).
     * @return the number of digits drawn
     */
    public static int drawNumber(CanvasGraphics g, GameImage strip, int digitW, int digitH, int x, int y, int value, int anchor) {
        String text = String.valueOf(value);
        int width = text.length() * digitW;
        // The bits are those of the Graphics constants: 8 is RIGHT, 1 is HCENTER, 32 is BOTTOM and
        // 2 is VCENTER. For example, 305 with digitW 7 is 21 pixels wide, so a right anchor starts
        // it 21 pixels left of x.
        if ((anchor & 8) != 0) {
            x -= width;
        } else if ((anchor & 1) != 0) {
            x -= width >> 1;
        }
        if ((anchor & 32) != 0) {
            y -= digitH;
        } else if ((anchor & 2) != 0) {
            y -= digitH >> 1;
        }
        for (int i = 0; i < text.length(); i++) {
            // x and y already hold the top-left corner of the whole number, so each cell is drawn
            // with anchor 20 (TOP | LEFT).
            g.drawImageRegion(strip, (text.charAt(i) - '0') * digitW, 0, digitW, digitH, false, false, x + i * digitW, y, 20);
        }
        return text.length();
    }

    /** Strip cell per character: digits are cells 0..9, '+' is 10 and '-' is 11. */
    public static int[] getCharIndices(String text) {
        int[] indices = new int[text.length()];
        for (int i = 0; i < indices.length; i++) {
            // A character outside the set gives -1.
            indices[i] = "0123456789+-".indexOf(text.charAt(i));
        }
        return indices;
    }

    /** A mutable image filled with color. */
    public static GameImage createImage(int w, int h, int color) {
        GameImage img = GameImage.create(w, h);
        CanvasGraphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        return img;
    }

    /** An ARGB copy in which pixels of the key colour are transparent. */
    public static GameImage recolorImage(GameImage img, int keyColor) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getImage().getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Only the low 24 bits are compared, so a key matches whatever the pixel's alpha is. A
            // keyColor that has bits above 24 set never matches.
            if ((pixels[i] & 0xffffff) == keyColor) {
                pixels[i] = 0;
            }
        }
        return GameImage.createRGBImage(pixels, w, h, true);
    }

    /** Nearest-neighbour scale by num/den. */
    public static GameImage scaleImage(GameImage img, int num, int den, boolean alpha) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getImage().getRGB(pixels, 0, w, 0, 0, w, h);
        int sw = w * num / den;
        int sh = h * num / den;
        int[] scaled = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            // Each target pixel takes the source pixel it maps back to. At num 2 and den 1, target
            // row 5 reads source row 2. Sizes truncate, so a 15-pixel width at 1/2 becomes 7.
            int row = y * den / num * w;
            for (int x = 0; x < sw; x++) {
                scaled[y * sw + x] = pixels[row + x * den / num];
            }
        }
        return GameImage.createRGBImage(scaled, sw, sh, alpha);
    }

    /**
     * Draws img with its top-left corner at (x, y), pushed right by distance * num / den: num
     * runs between 0 and den, so the image slides inside the clip the caller sets to its bounds.
     */
    public static void drawImageOffset(CanvasGraphics g, int num, int den, int distance, GameImage img, int x, int y, int anchor) {
        // Always drawn with anchor 20 (top left), whatever anchor is passed.
        g.drawImage(img, x + distance * num / den, y, 20);
    }

    /** A stream over a resource in the jar; path is absolute, e.g. "/I0". */
    public static DataInputStream openStream(String path) {
        return new DataInputStream(Util.class.getResourceAsStream(path));
    }

    public static void sleep(long ms) {
        try {
            // An interrupt only ends the wait early and is swallowed here.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void log(Object o) {
        System.out.println(o);
    }

    public static void log(String msg, Throwable t) {
        System.out.println(msg);
        t.printStackTrace();
    }

    /**
     * Splits s at each sep. With wrap set, each piece is further broken into lines no wider than
     * width pixels in the default font.
     */
    public static String[] splitText(String s, char sep, int width, boolean wrap) {
        Font font = FontMetrics.getInstance().getFont();
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            // Each sep starts a new piece, so without wrap "a|b|" gives "a", "b" and "", and an
            // empty s gives one empty piece.
            int end = s.indexOf(sep, start);
            String piece = s.substring(start, end < 0 ? s.length() : end);
            while (wrap) {
                int cut = TextWrapper.findLineBreak(piece, font, width);
                // Wrapping ends when findLineBreak gives 0. Whatever is left is then added below
                // as the last line of the piece.
                if (cut == 0) {
                    break;
                }
                // A line that ends with '\n' is stored without it, but the newline is still
                // consumed by the substring that follows.
                lines.addElement(piece.substring(0, piece.charAt(cut - 1) == '\n' ? cut - 1 : cut));
                piece = piece.substring(cut);
            }
            lines.addElement(piece);
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * This and the two overloads below are one call with wrap always on.
     */
    public static String[] splitText(String s, char sep, int width) {
        return splitText(s, sep, width, true);
    }

    public static String[] splitString(String s, char sep, int width) {
        return splitText(s, sep, width, true);
    }

    public static String[] split(String s, char sep, int width) {
        return splitText(s, sep, width, true);
    }

    /**
     * Plays track id (0 menu, 1 stage, 2 boss, 3 special stages) from /m<id>.mid, looping when
     * loop is set. The request is remembered even while music is off. A device without sound
     * leaves the game silent.
     */
    public static void setMusic(int id, boolean loop) {
        // Both record pairs are written before the musicOn test, so a request made while music is
        // off can still be replayed.
        savedTrack = savedMusicId = id;
        savedLoop = savedMusicLoop = loop;
        musicSaved = true;
        // The old player is closed first, so at most one track plays, and turning music off here
        // also silences the previous track.
        closePlayer();
        if (!musicOn) {
            return;
        }
        try {
            player = Manager.createPlayer(Util.class.getResourceAsStream("/m" + id + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            if (loop) {
                // A loop count of -1 repeats the track without end; without it the track plays
                // once.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            // Any failure while creating or starting the player drops the half-built player and
            // leaves the game silent. The saved track is kept.
            closePlayer();
        }
    }

    public static void stopMusic() {
        // savedMusicId and savedMusicLoop keep their values; only musicSaved marks them as stale.
        savedTrack = -1;
        musicSaved = false;
        closePlayer();
    }

    /** Stops the track while the game is hidden; resume plays it again. */
    public static void suspend() {
        // savedTrack and savedLoop are left as they were, so resume can start the same track
        // again.
        closePlayer();
    }

    public static void resume(int id, boolean loop) {
        // -1, the value left when nothing was playing, starts nothing.
        if (id >= 0) {
            setMusic(id, loop);
        }
    }

    private static void closePlayer() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            // Cleared even when close throws, so the next track never sees the old player.
            player = null;
        }
    }
}
