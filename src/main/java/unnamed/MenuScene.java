/*
 * Supplies BaseGame with its configuration and runtime values, almost entirely by forwarding to
 * static GameConstants methods or returning fixed values, so the class keeps no instance state.
 * The only data it owns are three parallel 15-entry tables, read through 1-based indexes by
 * getItemCode, getPrice and getItemName. Each getter returns whatever its GameConstants call
 * gives, and several getter names differ from the called method's name, e.g. getCoins returns
 * getCanvasWidth and getScore returns getCanvasHeight.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MenuScene extends BaseGame {
    /**
     * Codes "01" to "15"; position i pairs with levelPrices[i] and itemNames[i].
     */
    private static final String[] levelCodes;
    private static final int[] levelPrices;
    private static final String[] itemNames;

    public Displayable getStartScreen() {
        return GameConstants.getCurrentDisplayable();
    }

    public String getTitle() {
        return GameConstants.getServicePhone();
    }

    /**
     * index is 1-based: getPrice(1) reads levelPrices[0] and gives 2, and getPrice(5) gives 4. An
     * index of 0 or above 15 throws ArrayIndexOutOfBoundsException.
     */
    public int getPrice(final int index) {
        return MenuScene.levelPrices[index - 1];
    }

    /**
     * Same 1-based mapping as getPrice; the result is the bracketed string at index - 1.
     */
    public String getItemName(final int index) {
        return MenuScene.itemNames[index - 1];
    }

    /**
     * getItemCode(10) returns "10", since entry i holds the two-digit form of i + 1.
     */
    public String getItemCode(final int index) {
        return MenuScene.levelCodes[index - 1];
    }

    /**
     * Fixed identifier strings returned as literals, unlike most values here, which come from
     * GameConstants.
     */
    public String getAppId() {
        return "402";
    }

    public String getAppName() {
        return GameConstants.getChannelCode();
    }

    public String getChannelId() {
        return "091";
    }

    public String getLevelLabel(final int index) {
        return buildLabel(index);
    }

    public String getLocale() {
        return GameConstants.getLocale();
    }

    public int getGameId() {
        return GameConstants.getGameId();
    }

    public int getBuildId() {
        return GameConstants.getBuildId();
    }

    public int getScreenDepth() {
        return GameConstants.getScreenDepth();
    }

    public String[] splitText(final String s, final char c) {
        return GameConstants.splitString(s, c);
    }

    public String[] splitTextLimit(final String s, final char c, final int limit) {
        return GameConstants.splitString(s, c, limit);
    }

    public int getCoins() {
        return GameConstants.getCanvasWidth();
    }

    public int getScore() {
        return GameConstants.getCanvasHeight();
    }

    public Graphics getGraphics() {
        return GameConstants.getCanvasGraphics();
    }

    public Graphics getBackBuffer() {
        return GameConstants.getGraphics();
    }

    public void repaint() {
        GameConstants.repaintScreen();
    }

    public int getTimer() {
        return GameConstants.getCurrentScreenIndex();
    }

    public boolean isMusicOn() {
        return GameConstants.isMusicOn();
    }

    public boolean isSoundOn() {
        return GameConstants.isGameRunning();
    }

    public boolean isUnlocked(final int index) {
        return GameConstants.isItemOwned(index);
    }

    public boolean isTrial() {
        return GameConstants.isDialogShowing();
    }

    public void setSoundEnabled(final boolean b) {
        GameConstants.setSoundEnabled(b);
    }

    public int getMoney() {
        return GameConstants.getStartIndex();
    }

    public int getLevel() {
        return GameConstants.getGridSize();
    }

    public int getHighScore() {
        return GameConstants.getDefaultIndex();
    }

    public void pauseGame() {
        GameConstants.applyConfig();
    }

    public void resumeGame() {
        GameConstants.init();
    }

    public int getStage() {
        return GameConstants.getBaseOffset();
    }

    public int getCombo() {
        return GameConstants.getExtraOffset();
    }

    public boolean isGameOver() {
        return GameConstants.isLoggedIn();
    }

    public void logEvent(final String s, final String s2, final int value, final int value2) {
    }

    public int getBulletCount() {
        return GameConstants.getItemLimit();
    }

    public int getEnemyCount() {
        return GameConstants.getTopMargin();
    }

    public int getBombCount() {
        return GameConstants.getBottomMargin();
    }

    public int getHeroHealth() {
        return GameConstants.getLeftMargin();
    }

    /**
     * A constant that is not read from GameConstants; every call gives 10.
     */
    public int getMaxHealth() {
        return 10;
    }

    public boolean isHelpShown() {
        return GameConstants.isDebugMode();
    }

    public int getSpeed() {
        return GameConstants.getDefaultLevel();
    }

    public int getDifficulty() {
        return GameConstants.getDefaultCount();
    }

    public String[] getMenuItems() {
        return GameConstants.getEmptyStrings();
    }

    public MIDlet getMidlet() {
        return GameConstants.getMidlet();
    }

    /**
     * From here on every getter returns a fixed value and ignores its argument: empty strings, a
     * default count of 1, zero bonus and penalty, a null label array that callers must check
     * before use, and false for every lock query.
     */
    public String getSubtitle() {
        return "";
    }

    public String getHint() {
        return "";
    }

    public String getFooter() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getTip() {
        return "";
    }

    public int getDefaultCount(final int index) {
        return 1;
    }

    public int getBonus() {
        return 0;
    }

    public int getPenalty() {
        return 0;
    }

    public String[] getExtraLabels() {
        return null;
    }

    public boolean isLocked(final int index) {
        return false;
    }

    static {
        // All three tables have 15 entries, matching the index range 1 to 15 accepted by the
        // getters above; only the fifth price differs, 4 instead of 2.
        levelCodes = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15" };
        levelPrices = new int[] { 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
        itemNames = new String[] { "[\u53cc\u500d\u7ecf\u9a8c]", "[\u8d2d\u4e70\u91d1\u94b1]", "[\u98de\u884c\u6280\u80fd]", "[\u8fde\u5347\u4e94\u7ea7]", "[\u5f00\u542f\u5173\u5361]", "[\u77ac\u95f4\u79d2\u6740]", "[\u6b7b\u4ea1\u590d\u6d3b]", "[\u795e\u56681]", "[\u795e\u56682]", "[\u795e\u56683]", "[\u795e\u56684]", "[\u795e\u56685]", "[\u7279\u6b8a\u9053\u51776]", "[\u7279\u6b8a\u9053\u51777]", "[\u7279\u6b8a\u9053\u51778]" };
    }
}
