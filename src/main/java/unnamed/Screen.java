package unnamed;

/**
 * Shared UI resources of the status screen, all static: the image table (images[10] the digit
 * font, images[17] the item icon strip, images[24] the change arrows, each /ui<n>.png), the cell
 * metrics of the digit font, the scratch text buffer, the width of one full-width glyph and the
 * page the status screen shows.
 */
public class Screen {
    /** The UI image table; only the entries named in USED are loaded. */
    public static GameImage[] images = new GameImage[25];
    /** Cell width, cell height and advance of the digit font images[10] (15 cells). */
    public static int[] digitMetrics = {7, 9, 7};
    /**
     * Cleared in place by resetText, never replaced, so every holder of this buffer keeps writing
     * into the live one.
     */
    public static final StringBuffer textBuffer = new StringBuffer();
    public static int charWidth;
    /** The status screen's page: 0..4 the item grids, 5 the skills. */
    public static int screenMode;
    private static final int[] USED = {10, 17, 24};

    public static void resetText() {
        textBuffer.setLength(0);
    }

    /**
     * Loads the UI images that are not loaded yet and measures the full-width glyph.
     */
    static void loadImages() {
        // Measured on every call, before the loads, so charWidth is set even when all images are
        // already in the table.
        charWidth = FontMetrics.getInstance().charWidth('我');
        for (int i = 0; i < USED.length; i++) {
            // Entries already loaded are kept, so a second call only fills the gaps and costs no
            // reloads.
            if (images[USED[i]] == null) {
                images[USED[i]] = GameImage.load("/ui" + USED[i] + ".png");
            }
        }
    }
}
