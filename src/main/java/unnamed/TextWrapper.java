package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrapper
{
    /**
     * Returns the cut index for a line that fits in width n. A newline returns its index plus one,
     * so the caller consumes it. An overflowing character returns its own index. 0 means the rest
     * fits, and this also happens when the string is empty or the first character is already wider
     * than n. With chars 4 wide and n=10, the third char brings the sum to 12 and 2 is returned.
     */
    public static int findLineBreak(final String s, final Font font, final int n) {
        int n2 = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 == '\n') {
                return i + 1;
            }
            n2 += font.charWidth(char1);
            if (n2 > n) {
                return i;
            }
        }
        return 0;
    }
    
    public static int measureTextWidth(final String s, final Font font) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }
    
    /**
     * n is the wrap width, n2 the bottom y limit, n3 the number of leading lines to skip, (n4, n5)
     * the start position and n6 the extra line gap. Returns the final y and how many lines reached
     * the bottom limit.
     */
    public static int[] drawWrappedText(final Graphics graphics, final String s, final Font font, final int n, final int n2, final int n3, final int n4, int n5, final int n6) {
        int n7 = 0;
        int n8 = 0;
        String s2 = s;
        while (true) {
            final int lineBreak = findLineBreak(s2, font, n);
            if (lineBreak == 0) {
                // The last piece is drawn under the same skip count and bottom limit as the others,
                // and y does not advance after it.
                if (n7 >= n3 && n5 < n2) {
                    graphics.drawString(s2, n4, n5, 0);
                }
                ++n7;
                break;
            }
            String substring;
            if (s2.charAt(lineBreak - 1) == '\n') {
                substring = s2.substring(0, lineBreak - 1);
            }
            else {
                substring = s2.substring(0, lineBreak);
            }
            // Skipped lines and lines at or past n2 still consume text, but they are not drawn and
            // do not move y.
            if (n7 >= n3 && n5 < n2) {
                graphics.drawString(substring, n4, n5, 0);
                n5 += font.getHeight() + n6;
            }
            if (n5 >= n2) {
                ++n8;
            }
            ++n7;
            s2 = s2.substring(lineBreak, s2.length());
        }
        return new int[] { n5, n8 };
    }
}
