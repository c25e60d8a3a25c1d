package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrapper
{
    /**
     * Returns the cut index for a line that fits in maxWidth. A newline returns its index plus one,
     * so the caller consumes it. An overflowing character returns its own index. 0 means the rest
     * fits, and this also happens when the string is empty or the first character is already wider
     * than maxWidth. With chars 4 wide and maxWidth=10, the third char brings the sum to 12 and 2
     * is returned.
     */
    public static int findLineBreak(final String s, final Font font, final int maxWidth) {
        int lineWidth = 0;
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            if (c == '\n') {
                return i + 1;
            }
            lineWidth += font.charWidth(c);
            if (lineWidth > maxWidth) {
                return i;
            }
        }
        return 0;
    }
    
    public static int measureTextWidth(final String s, final Font font) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            width += font.charWidth(s.charAt(i));
        }
        return width;
    }
    
    /**
     * maxWidth is the wrap width, bottom the bottom y limit, skipLines the number of leading lines
     * to skip, (x, y) the start position and lineGap the extra line gap. Returns the final y and
     * how many lines reached the bottom limit.
     */
    public static int[] drawWrappedText(final Graphics graphics, final String s, final Font font, final int maxWidth, final int bottom, final int skipLines, final int x, int y, final int lineGap) {
        int lineIndex = 0;
        int linesPastBottom = 0;
        String rest = s;
        while (true) {
            final int lineBreak = findLineBreak(rest, font, maxWidth);
            if (lineBreak == 0) {
                // The last piece is drawn under the same skip count and bottom limit as the others,
                // and y does not advance after it.
                if (lineIndex >= skipLines && y < bottom) {
                    graphics.drawString(rest, x, y, 0);
                }
                ++lineIndex;
                break;
            }
            String line;
            if (rest.charAt(lineBreak - 1) == '\n') {
                line = rest.substring(0, lineBreak - 1);
            }
            else {
                line = rest.substring(0, lineBreak);
            }
            // Skipped lines and lines at or past bottom still consume text, but they are not drawn
            // and do not move y.
            if (lineIndex >= skipLines && y < bottom) {
                graphics.drawString(line, x, y, 0);
                y += font.getHeight() + lineGap;
            }
            if (y >= bottom) {
                ++linesPastBottom;
            }
            ++lineIndex;
            rest = rest.substring(lineBreak, rest.length());
        }
        return new int[] { y, linesPastBottom };
    }
}
