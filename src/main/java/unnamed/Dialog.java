package unnamed;

import java.util.Vector;

/**
 * The game's modal UI, all static: message boxes, talk and narration, questions and lists, the help
 * and about pages, the in-game menu and the status screen. Each show method runs its own little
 * frame loop (Assets.beginFrame ... Assets.flushFrame) until a key answers it, then returns. It is
 * drawn over what is on screen, or over a still of the level when one is passed.
 */
public final class Dialog {
    /** The in-game menu offers leaving the game. */
    public static boolean exitOpen = true;
    /** The in-game menu offers the status screen, saving and loading. */
    public static boolean otherOpen = true;
    /** The help page is open. */
    public static boolean helpOpen;
    /** Lines of a page scrolled off above it. */
    public static int scrollOffset;
    /** Box fill over a still, the dimmer of a still and the still itself; dropped with the level. */
    public static GameImage panel, overlay, cache;
    /**
     * The count of open dialogs: enter adds one, leave takes one, and isShowing tests it.
     */
    private static int depth;
    /**
     * Built on the first use of the help page and kept after.
     */
    private static String[] helpLines;

    /**
     * Key bits as GameCanvas tests them; they can be or-ed, as page does with UP | DOWN.
     */
    private static final int UP = 1, DOWN = 16, LEFT = 64, RIGHT = 4;
    private static final int PAPER = 0xf0e6c8, INK = 0, BORDER = 0x604020, MARK = 0x8a5a20, LIGHT = 0xffffff, GOLD = 0xffd040;

    /**
     * Clears the dialog state and loads the UI images the status screen draws.
     */
    public static void reset() {
        depth = 0;
        scrollOffset = 0;
        helpOpen = false;
        Screen.resetText();
        Screen.loadImages();
    }

    public static void clear() {
        Screen.resetText();
    }

    /**
     * Moves index one step on left (back) or right (on) in [0, count): wrapping round, or held at
     * the ends when wrap is false.
     */
    public static int navigate(int index, int count, boolean wrap) {
        return step(index, count, wrap, LEFT, RIGHT);
    }

    /**
     * The back key wins when both are pressed. For example, count 5, index 4 and the on key give 0
     * with wrap and 4 without. With count 0 the result is 0 with wrap and -1 without, so callers
     * check for rows first.
     */
    private static int step(int index, int count, boolean wrap, int backKey, int onKey) {
        if (GameCanvas.isKeyPressed(backKey)) {
            index--;
        } else if (GameCanvas.isKeyPressed(onKey)) {
            index++;
        }
        if (index < 0) {
            index = wrap ? count - 1 : 0;
        } else if (index >= count) {
            index = wrap ? 0 : count - 1;
        }
        return index;
    }

    // ***** frames *****

    /**
     * Starts a modal dialog: keys pressed before it do not answer it. With a level the level is
     * painted once into cache, the still the dialog is drawn over.
     */
    private static boolean enter(BattleScene scene) {
        // Clearing input first keeps a key pressed before the dialog from answering it.
        GameCanvas.resetInputState();
        depth++;
        if (scene == null) {
            return false;
        }
        // Made once at screen size and reused by every later dialog until it is dropped with the
        // level.
        if (cache == null) {
            cache = GameImage.create(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
        // Painted once, so the level stands still behind the dialog for as long as it is open.
        scene.paintScene(cache.getRenderer());
        return true;
    }

    private static void leave() {
        depth--;
        // Cleared again so the key that closed the dialog does not act on the caller.
        GameCanvas.resetInputState();
    }

    /** One dialog frame; a still is drawn first, dimmed when asked. */
    private static CanvasGraphics frame(boolean still, boolean dim) {
        CanvasGraphics g = Assets.beginFrame();
        if (still) {
            g.drawImage(cache, 0, 0, 20);
            if (dim) {
                if (overlay == null) {
                    // Black with alpha 0x90, made once and reused for every dimmed frame.
                    overlay = tile(0x90000000);
                }
                g.fillImageArea(overlay, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            }
        }
        return g;
    }

    private static GameImage tile(int argb) {
        // 256 pixels make a 16 × 16 tile of one ARGB colour, used as a see-through fill.
        int[] pixels = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return GameImage.createRGBImage(pixels, 16, 16, true);
    }

    /** A box: see-through paper over a still, plain paper otherwise, with a border. */
    private static void drawBox(CanvasGraphics g, boolean still, int x, int y, int w, int h) {
        if (still) {
            if (panel == null) {
                // PAPER with alpha 0xe0, so the still shows faintly through the box.
                panel = tile(0xe0000000 | PAPER);
            }
            g.fillImageArea(panel, x, y, w, h);
        } else {
            g.fillRectColored(x, y, w, h, PAPER);
        }
        g.drawRectColored(x, y, w - 1, h - 1, BORDER);
        g.drawRectColored(x + 2, y + 2, w - 5, h - 5, BORDER);
    }

    /** The soft key labels on a strip of paper along the bottom. */
    private static void softKeys(CanvasGraphics g, String left, String right) {
        int h = lineHeight() + 4;
        g.fillRectColored(0, GameCanvas.getScreenHeight() - h, GameCanvas.getScreenWidth(), h, PAPER);
        g.setColor(INK);
        g.drawSoftKeys(left, right);
    }

    private static int lineHeight() {
        return FontMetrics.getInstance().getHeight() + 4;
    }

    private static String[] wrap(String s, int width) {
        return Util.splitString(s, '|', width);
    }

    private static boolean anyKey() {
        return GameCanvas.isAnyGameKeyPressed();
    }

    // ***** message boxes *****

    /**
     * Shows lines in a box, a page at a time: in the middle of the screen, or at the bottom under a
     * title line when bottom is set. With waitKey a key turns the page and the last page closes it;
     * frames above zero close it after that many frames.
     */
    private static void say(BattleScene scene, String title, String[] lines, int color, boolean bottom, int frames, boolean waitKey) {
        boolean still = enter(scene);
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        int lh = lineHeight();
        // A bottom box always has three rows. A middle one has as many lines as fit 40 px short of
        // the screen; h 208 and lh 20 give 8. With no lines the loop below never runs and nothing
        // is shown.
        int rows = bottom ? 3 : Math.min(lines.length, (h - 40) / lh);
        int top = title != null ? 1 : 0;
        int boxH = (rows + top) * lh + 12;
        // Centred, or 4 px above the bottom edge.
        int boxY = bottom ? h - boxH - 4 : (h - boxH) >> 1;
        int first = 0;
        while (first < lines.length) {
            CanvasGraphics g = frame(still, false);
            drawBox(g, still, 4, boxY, w - 8, boxH);
            if (title != null) {
                g.drawColoredString(title, 12, boxY + 6, 20, MARK);
            }
            for (int i = 0; i < rows && first + i < lines.length; i++) {
                g.drawColoredString(lines[first + i], w >> 1, boxY + 6 + (top + i) * lh, 17, color);
            }
            // A key turns a page; turning past the last page ends the loop.
            if (waitKey && anyKey()) {
                first += rows;
            }
            // The frame count ends the box whatever page it is on; 0 means no time limit.
            if (frames > 0 && --frames == 0) {
                first = lines.length;
            }
            Assets.flushFrame();
        }
        leave();
    }

    /**
     * A message over the level (or over the screen when scene is null) for steps * ticks frames;
     * with waitKey a key closes it sooner.
     */
    public static void show(BattleScene scene, String message, int steps, int ticks, boolean waitKey) {
        // Runs steps × ticks frames, so 3 × 10 gives 30. The text is wrapped 24 px narrower than
        // the screen to fit inside the box drawn at x 4.
        say(scene, null, wrap(message, GameCanvas.getScreenWidth() - 24), INK, false, steps * ticks, waitKey);
    }

    public static void showTimed(BattleScene scene, String message, int steps, int ticks, boolean waitKey) {
        show(scene, message, steps, ticks, waitKey);
    }

    /** A short note in the given colour over the screen; a key or 20 frames close it. */
    public static void showNotice(String message, int color) {
        say(null, null, wrap(message, GameCanvas.getScreenWidth() - 24), color, false, 20, true);
    }

    /** A line of talk at the bottom of the level under the speaker's name, a page per key. */
    public static void showTalk(BattleScene scene, String speaker, String message, int portrait, int side) {
        // A frame count of 0 means only keys turn and close the pages.
        say(scene, speaker, wrap(message, GameCanvas.getScreenWidth() - 24), INK, true, 0, true);
    }

    /**
     * Narration over the level: until a key with waitKey, otherwise for frames frames a line.
     */
    public static void showText(BattleScene scene, String message, int frames, boolean waitKey) {
        String[] lines = wrap(message, GameCanvas.getScreenWidth() - 24);
        // Without waitKey the time grows with the text: 40 frames and 3 lines stay 120 frames.
        say(scene, null, lines, INK, false, waitKey ? 0 : frames * lines.length, waitKey);
    }

    /**
     * Narration in a mode: 0 as showText, any other mode white on a black screen.
     */
    public static void showTextMode(BattleScene scene, String message, int frames, int mode, boolean waitKey) {
        if (mode == 0) {
            showText(scene, message, frames, waitKey);
            return;
        }
        String[] lines = wrap(message, GameCanvas.getScreenWidth() - 16);
        enter(null);
        int lh = lineHeight();
        // Centres the block of lines on the screen.
        int y = (GameCanvas.getScreenHeight() - lines.length * lh) >> 1;
        // With waitKey the count is unused.
        int left = waitKey ? 0 : frames * lines.length;
        boolean open = true;
        while (open) {
            CanvasGraphics g = frame(false, false);
            g.clearScreen(0);
            for (int i = 0; i < lines.length; i++) {
                g.drawColoredString(lines[i], GameCanvas.getScreenWidth() >> 1, y + i * lh, 17, LIGHT);
            }
            // A count of 0 or 1 still shows one frame, since the test comes after drawing.
            open = waitKey ? !anyKey() : --left > 0;
            Assets.flushFrame();
        }
        leave();
    }

    /** Whether a dialog is open. */
    public static boolean isShowing() {
        return depth > 0;
    }

    /** Closes what is open: the help page, and the scroll of the pages. */
    public static void close() {
        helpOpen = false;
        scrollOffset = 0;
    }

    /** At the start of a level nothing is open. */
    public static void clearAll() {
        close();
        // Forces the count back to 0 whatever enter and leave calls were left unmatched.
        depth = 0;
    }

    // ***** questions *****

    /**
     * A list under a title: up and down move, fire or the left soft key picks, the right soft key
     * cancels when cancelable.
     * @return the index picked, or -1 when cancelled
     */
    public static int showChoice(String title, String[] options, boolean cancelable) {
        enter(null);
        int picked = pick(false, title, options, cancelable, 0);
        leave();
        return picked;
    }

    /**
     * index is where the cursor starts, so a caller can reopen the list at the entry last picked.
     */
    private static int pick(boolean still, String title, String[] options, boolean cancelable, int index) {
        FontMetrics font = FontMetrics.getInstance();
        int w = GameCanvas.getScreenWidth();
        int lh = lineHeight();
        int boxW = font.stringWidth(title);
        for (int i = 0; i < options.length; i++) {
            boxW = Math.max(boxW, font.stringWidth(options[i]));
        }
        // The widest of title and options plus 32 px of margin, never wider than the screen less
        // 8.
        boxW = Math.min(boxW + 32, w - 8);
        int boxH = (options.length + 1) * lh + 14;
        int boxX = (w - boxW) >> 1;
        int boxY = (GameCanvas.getScreenHeight() - boxH) >> 1;
        // -2 means no answer yet, kept apart from -1, which is a cancel.
        int picked = -2;
        while (picked == -2) {
            CanvasGraphics g = frame(still, true);
            index = step(index, options.length, true, UP, DOWN);
            drawBox(g, still, boxX, boxY, boxW, boxH);
            g.drawColoredString(title, w >> 1, boxY + 6, 17, MARK);
            for (int i = 0; i < options.length; i++) {
                int y = boxY + 8 + (i + 1) * lh;
                if (i == index) {
                    g.fillRectColored(boxX + 6, y - 2, boxW - 12, lh, MARK);
                }
                g.drawColoredString(options[i], w >> 1, y, 17, i == index ? LIGHT : INK);
            }
            softKeys(g, "确定", cancelable ? "返回" : null);
            // Checked before cancel, so a frame with both counts as a pick.
            if (GameCanvas.isSoftKeyOrSelect()) {
                picked = index;
            } else if (cancelable && GameCanvas.isSoftKeyAction()) {
                picked = -1;
            }
            Assets.flushFrame();
        }
        return picked;
    }

    /**
     * A yes/no question: the left soft key or fire answer yes, the right soft key no.
     */
    public static boolean confirm(String question) {
        enter(null);
        String[] lines = wrap(question, GameCanvas.getScreenWidth() - 24);
        int w = GameCanvas.getScreenWidth();
        int lh = lineHeight();
        int boxH = lines.length * lh + 12;
        int boxY = (GameCanvas.getScreenHeight() - boxH) >> 1;
        // -1 until answered, then 1 for yes or 0 for no.
        int answer = -1;
        while (answer < 0) {
            CanvasGraphics g = frame(false, false);
            drawBox(g, false, 4, boxY, w - 8, boxH);
            for (int i = 0; i < lines.length; i++) {
                g.drawColoredString(lines[i], w >> 1, boxY + 6 + i * lh, 17, INK);
            }
            softKeys(g, "是", "否");
            if (GameCanvas.isSoftKeyOrSelect()) {
                answer = 1;
            } else if (GameCanvas.isSoftKeyAction()) {
                answer = 0;
            }
            Assets.flushFrame();
        }
        leave();
        return answer == 1;
    }

    /** A script's yes/no question. */
    // ***** pages *****

    /**
     * A page of lines under a title over the whole screen (over the dimmed still when there is
     * one). Up and down scroll it when it is longer than the screen; any other key closes it.
     */
    private static void page(BattleScene scene, String title, String[] lines) {
        boolean still = enter(scene);
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        int lh = lineHeight();
        // The lines that fit between the title and the soft keys; h 208 and lh 20 give (208 - 40 -
        // 16) / 20 = 7.
        int rows = (h - 2 * lh - 16) / lh;
        // The highest scroll offset; a page that fits gets 0 and does not scroll.
        int last = Math.max(0, lines.length - rows);
        scrollOffset = 0;
        // helpOpen is the loop's flag, so close clearing it also ends the page.
        helpOpen = true;
        while (helpOpen) {
            CanvasGraphics g = frame(still, true);
            if (!still) {
                g.clearScreen(0);
            }
            g.drawColoredString(title, w >> 1, 6, 17, GOLD);
            for (int i = 0; i < rows && scrollOffset + i < lines.length; i++) {
                g.drawColoredString(lines[scrollOffset + i], 8, 10 + (i + 1) * lh, 20, LIGHT);
            }
            g.drawSoftKeys(null, "返回");
            if (GameCanvas.isKeyPressed(UP | DOWN)) {
                // A count of last + 1 keeps the offset in 0..last, held at both ends.
                scrollOffset = step(scrollOffset, last + 1, false, UP, DOWN);
            } else if (anyKey()) {
                helpOpen = false;
            }
            Assets.flushFrame();
        }
        scrollOffset = 0;
        leave();
    }

    /** The help text (/I3: titles and their texts) from the main menu. */
    public static void showHelp() {
        page(null, "帮助", help());
    }

    /** The help text over the level (the right soft key in play). */
    public static void showHelp(BattleScene scene) {
        page(scene, "帮助", help());
    }

    private static String[] help() {
        // Built once at the screen width of the first call. On a read error the lines gathered so
        // far are kept, and the file is not read again.
        if (helpLines == null) {
            Vector lines = new Vector();
            try {
                Vector pairs = TableLoader.loadStringPairs();
                String[] titles = (String[]) pairs.elementAt(0);
                String[] texts = (String[]) pairs.elementAt(1);
                for (int i = 0; i < titles.length; i++) {
                    lines.addElement(titles[i]);
                    String[] textLines = wrap(texts[i], GameCanvas.getScreenWidth() - 16);
                    for (int j = 0; j < textLines.length; j++) {
                        lines.addElement(textLines[j]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            helpLines = new String[lines.size()];
            lines.copyInto(helpLines);
        }
        return helpLines;
    }

    /** A title and a text whose lines are split at '|'. */
    public static void showAbout(String title, String message) {
        page(null, title, wrap(message, GameCanvas.getScreenWidth() - 16));
    }

    // ***** story flags and purchases *****

    public static void clearFlags() {
        for (int i = 0; i < GameMenu.storyFlags.length; i++) {
            GameMenu.storyFlags[i] = 0;
        }
    }

    /**
     * Asks the shop for an item (its name, price and text); true only when it is bought.
     */
    public static boolean isAvailable(int itemId) {
        // enter and leave bracket the purchase, so isShowing is true while the shop asks.
        enter(null);
        boolean bought = GameMenu.currentScene.buy(itemId);
        leave();
        return bought;
    }

    public static boolean hasFlag(int itemId) {
        return isAvailable(itemId);
    }

    // ***** drawn inside the level's frame *****

    /** A banner box with its text in the middle. */
    public static void drawMessage(CanvasGraphics g, String message, int x, int y, int w, int h) {
        drawBox(g, false, x, y, w, h);
        g.drawStringCenteredColor(message, x, y, w, h, INK);
    }

    /** A bar filled percent of its width. */
    public static void drawBar(CanvasGraphics g, int x, int y, int w, int h, int percent, int style) {
        g.fillRectColored(x, y, w, h, BORDER);
        // Width is multiplied before dividing to keep the fraction: w 50 at 40 percent fills 48 ×
        // 40 / 100 = 19 px. percent is meant to lie in 0..100.
        g.fillRectColored(x + 1, y + 1, (w - 2) * percent / 100, h - 2, style == 0 ? GOLD : LIGHT);
    }

    public static void drawBackdrop(CanvasGraphics g, GameImage image, int x, int y, int w, int h) {
        g.fillImageArea(image, x, y, w, h);
    }

    // ***** in-game menu *****

    /**
     * The menu of the left soft key in play: going on, the status screen, saving and loading (when
     * otherOpen) and leaving the game (when exitOpen). Up and down move, fire picks, the right soft
     * key closes it; the level waits meanwhile.
     */
    public static void showMenu(BattleScene scene) {
        Player hero = Sprite.player;
        // Paired with endReplay at the end of the method.
        hero.beginReplay();
        boolean still = enter(scene);
        String[] names = {"继续游戏", "人物状态", "保存进度", "读取进度", "退出游戏"};
        int[] ids = new int[names.length];
        int count = 0;
        for (int i = 0; i < names.length; i++) {
            // Entry 0 is always offered, 1 to 3 only with otherOpen, and 4 only with exitOpen. ids
            // maps a shown index back to these fixed ids.
            if (i == 0 || (i < 4 && otherOpen) || (i == 4 && exitOpen)) {
                ids[count++] = i;
            }
        }
        String[] entries = new String[count];
        for (int i = 0; i < count; i++) {
            entries[i] = names[ids[i]];
        }
        int index = 0;
        boolean open = true;
        while (open) {
            // The list reopens on the entry last picked.
            index = pick(still, "游戏菜单", entries, true, index);
            // A cancel (-1) acts as going on.
            int id = index < 0 ? 0 : ids[index];
            switch (id) {
                case 0:
                    open = false;
                    break;
                case 1:
                    open(GameCanvas.getRenderer());
                    break;
                case 2:
                    showNotice(GameMenu.saveRecord(1) ? "存档成功" : "存档失败", INK);
                    break;
                case 3:
                    if (GameMenu.loadGame()) {
                        // switchScene puts savedStage in place of 1 when that is above 0.
                        Assets.switchScene(1);
                        open = false;
                    }
                    break;
                case 4:
                    if (confirm("退出游戏？")) {
                        Assets.stopGame();
                        open = false;
                    }
                    break;
            }
            // Clears the key that answered the inner dialog, so it does not pick again in the
            // list.
            GameCanvas.resetInputState();
        }
        leave();
        hero.endReplay();
    }

    // ***** status screen *****

    private static final int TABS = 7, SKILLS = 5, STATS = 6, CELL = 24, GRID_X = 4, GRID_Y = 44, ROWS = 4;

    /**
     * The status screen: the item grids of Player.getSlots (0..4) with the four equipped items, the
     * skills and the stats, one tab each. Left and right pick a tab, down enters it, the arrows move
     * the cursor, fire (or the left soft key) offers what can be done with the item or skill under
     * it, the right soft key goes back.
     */
    public static void open(CanvasGraphics g) {
        Player hero = Sprite.player;
        // Replay is started here only when Player.isReplaying is false, and ended only if it was
        // started here.
        boolean replay = !Player.isReplaying;
        if (replay) {
            hero.beginReplay();
        }
        enter(null);
        int tab = 0;
        // Row -1 means the cursor is on the tab strip.
        int row = -1;
        int col = 0;
        boolean open = true;
        while (open) {
            Screen.screenMode = tab;
            g = frame(false, false);
            // Tabs 0..4 are item grids, 5 is the skills and 6 the stats. The stats tab has no
            // rows, so down cannot enter it.
            Item[][] slots = tab < SKILLS ? Player.getSlots(tab) : null;
            int rows = slots != null ? slots.length : tab == SKILLS ? Player.skills.length : 0;
            if (row < 0) {
                tab = navigate(tab, TABS, true);
                if (GameCanvas.isKeyPressed(DOWN) && rows > 0) {
                    row = 0;
                    col = 0;
                }
            } else if (GameCanvas.isKeyPressed(UP) && row == 0) {
                row = -1;
            } else {
                row = step(row, rows, false, UP, DOWN);
                if (slots != null) {
                    // Grids have four columns, held at the ends; the skill list has one.
                    col = step(col, 4, false, LEFT, RIGHT);
                }
            }
            drawStatus(g, hero, tab, row, col);
            if (GameCanvas.isSoftKeyOrSelect()) {
                if (row >= 0 && slots != null && slots[row][col] != null) {
                    itemMenu(hero, tab, row, col);
                } else if (row >= 0 && tab == SKILLS) {
                    skillMenu(hero, Player.skills[row]);
                } else if (row < 0 && tab < 4 && Player.equippedSlots[tab] != null) {
                    refineMenu(hero, Player.equippedSlots[tab]);
                }
            } else if (GameCanvas.isSoftKeyAction()) {
                // Back leaves a row for the tab strip; from the strip it closes the screen.
                if (row < 0) {
                    open = false;
                } else {
                    row = -1;
                }
            }
            Assets.flushFrame();
        }
        leave();
        if (replay) {
            hero.endReplay();
        }
    }

    private static void drawStatus(CanvasGraphics g, Player hero, int tab, int row, int col) {
        int w = GameCanvas.getScreenWidth();
        int lh = lineHeight();
        g.clearScreen(0x182030);
        g.drawColoredString("等级 " + Player.level + "  金钱 " + Player.gold, 4, 2, 20, LIGHT);
        String[] marks = {null, null, null, null, "药", "技", "属"};
        for (int i = 0; i < TABS; i++) {
            int x = 4 + i * CELL;
            g.fillRectColored(x, 18, 22, 22, i == tab ? MARK : 0x303850);
            if (i < 4 && Player.equippedSlots[i] != null) {
                Player.equippedSlots[i].drawIcon(g, x + 1, 19);
            } else if (marks[i] != null) {
                g.drawColoredString(marks[i], x + 11, 22, 17, LIGHT);
            }
            if (i == tab && row < 0) {
                g.drawRectColored(x - 1, 17, 23, 23, GOLD);
            }
        }
        if (tab < SKILLS) {
            Item[][] slots = Player.getSlots(tab);
            // Scrolls so the cursor row is the last of the four shown: row 6 shows rows 3 to 6.
            int first = Math.max(0, row - ROWS + 1);
            for (int r = 0; r < ROWS && first + r < slots.length; r++) {
                for (int c = 0; c < 4; c++) {
                    int x = GRID_X + c * CELL;
                    int y = GRID_Y + r * CELL;
                    g.drawRectColored(x, y, 21, 21, 0x6070a0);
                    Item item = slots[first + r][c];
                    if (item != null) {
                        item.drawIcon(g, x + 1, y + 1);
                    }
                    if (first + r == row && c == col) {
                        g.drawRectColored(x - 1, y - 1, 23, 23, GOLD);
                    }
                }
            }
            Item worn = tab < 4 ? Player.equippedSlots[tab] : null;
            // Details of the item under the cursor, or of the worn one while on the tab strip.
            Item item = row >= 0 ? slots[row][col] : worn;
            if (worn != null) {
                g.drawRectColored(4 * CELL + 12, GRID_Y, 21, 21, GOLD);
                worn.drawIcon(g, 4 * CELL + 13, GRID_Y + 1);
            }
            g.setColor(LIGHT);
            // A different item is shown against the worn one.
            if (item != null && worn != null && item != worn) {
                worn.drawDiff(g, item);
            } else if (item != null) {
                item.drawAll(g);
            }
        } else if (tab == SKILLS) {
            Skill[] skills = Player.skills;
            // The rows fitting between GRID_Y and y 128; lh 20 gives (128 - 44) / 20 = 4.
            int rows = (128 - GRID_Y) / lh;
            int first = Math.max(0, row - rows + 1);
            for (int r = 0; r < rows && first + r < skills.length; r++) {
                Skill skill = skills[first + r];
                int y = GRID_Y + r * lh;
                int color = first + r == row ? GOLD : LIGHT;
                g.drawColoredString(skill.getName(), 8, y, 20, color);
                g.drawColoredString("Lv" + skill.state, 100, y, 20, color);
                for (int k = 0; k < Player.keySkills.length; k++) {
                    if (Player.keySkills[k] == skill) {
                        g.drawColoredString(KEY_NAMES[k], 140 + k * 10, y, 20, GOLD);
                    }
                }
            }
            if (row >= 0) {
                String[] lines = wrap(skills[row].getText(), w - 16);
                for (int i = 0; i < lines.length && i < 2; i++) {
                    g.drawColoredString(lines[i], 8, 134 + i * lh, 20, LIGHT);
                }
                g.drawColoredString("当前 " + hero.getStatValue(row) + "  每级 +" + hero.getStatDefault(row), 8, 134 + 2 * lh, 20, GOLD);
            }
        } else {
            String[] names = {"生命", "斗气", "攻击", "防御", "暴击", "闪避", "吸血", "回气", "经验"};
            // Player.level must be at least 1 here: level n reads threshold n - 1.
            String[] values = {Player.health + "/" + Player.maxHealth, Player.stamina + "/" + Player.maxStaminaCap, String.valueOf(Player.attackPower), String.valueOf(Player.defensePower), String.valueOf(Player.critChance),
                String.valueOf(Player.dodgeChance), String.valueOf(Player.lifesteal), String.valueOf(Player.staminaRegen), Player.experience + "/" + Player.expThresholds[Player.level - 1]};
            for (int i = 0; i < names.length; i++) {
                g.drawColoredString(names[i], 8, GRID_Y + i * lh, 20, GOLD);
                g.drawColoredString(values[i], 48, GRID_Y + i * lh, 20, LIGHT);
            }
        }
        g.setColor(LIGHT);
        g.drawSoftKeys("确定", "返回");
    }

    private static final String[] KEY_NAMES = {"U", "M", "J"};

    /** What can be done with an item of grid tab: equip or use it, refine it, sell it. */
    private static void itemMenu(Player hero, int tab, int row, int col) {
        Item item = Player.getSlots(tab)[row][col];
        String use = tab == 4 ? "使用" : "装备";
        String sell = "出售 " + item.getPrice() + "金";
        // Consumables and maxed items offer no refining. Sell is always last, so it is tested
        // before index 1, which is refine only in the three-entry list.
        String[] options = tab == 4 || item.isMaxed() ? new String[] {use, sell} : new String[] {use, refineLabel(item), sell};
        int picked = showChoice(item.getName(), options, true);
        if (picked == 0) {
            if (tab == 4) {
                hero.useSlot(row, col);
            } else {
                hero.equipItem(tab, row, col);
            }
        } else if (picked == options.length - 1) {
            hero.removeItem(item, 1);
        } else if (picked == 1) {
            refine(hero, item);
        }
    }

    private static void refineMenu(Player hero, Item item) {
        if (!item.isMaxed() && showChoice(item.getName(), new String[] {refineLabel(item)}, true) == 0) {
            refine(hero, item);
        }
    }

    private static String refineLabel(Item item) {
        return "精炼 " + item.getNextValue() + "金";
    }

    /** One refinement step for its price in gold; the stats follow at once. */
    private static void refine(Player hero, Item item) {
        // The item is upgraded only when the gold was taken; the stats are then reset and
        // recalculated.
        if (hero.consumeGold(item.getNextValue())) {
            item.upgrade(false);
            hero.resetStats();
            hero.recalculateStats();
        }
    }

    /**
     * Raising a skill a level (up to 9) costs its cost in gold; an active skill (types 0..3) can
     * be put on the u, m or j key.
     */
    private static void skillMenu(Player hero, Skill skill) {
        int cost = skill.getCost();
        String raise = "升级 " + cost + "金";
        String[] options;
        // Active skills get three key entries; picks 1..3 map to keys 0..2, the U, M and J of
        // KEY_NAMES.
        if (skill.getIndex() < 4) {
            options = new String[] {raise, "设为U键", "设为M键", "设为J键"};
        } else {
            options = new String[] {raise};
        }
        int picked = showChoice(skill.getName(), options, true);
        if (picked == 0) {
            // isFinished is tested first, so no gold is spent on a skill that cannot rise.
            if (!skill.isFinished() && hero.consumeGold(cost)) {
                skill.advance();
                hero.resetStats();
                hero.recalculateStats();
            }
        } else if (picked > 0) {
            hero.setKeySkill(skill, picked - 1);
        }
    }
}
