/*
 * Collects build constants, the shop catalogue and thin forwards to GameCanvas, Util, Assets,
 * GameMenu and XMIDlet in one static class. init first doubles the multipliers and then registers
 * shop entries on GameMenu.currentScene, so the entries receive 2 and 4 rather than the initial 1
 * and 2. applyConfig later copies the scene's purchase counts into Flusher fields. Both init and
 * applyConfig dereference GameMenu.currentScene, so it must be set before either runs.
 */
package unnamed;

import cn.belranex.p67.XMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PlatformAdapter
{
    /**
     * Starts at 1 in the static block and becomes 2 once init runs; registration passes its value
     * at that moment to most shop entries.
     */
    public static int expMultiplier;
    /**
     * Starts at 2 and becomes 4 after init; only the entry with id 5 receives it.
     */
    public static int bonusMultiplier;
    static int[] itemLimits;
    static int[] itemCounts;
    
    static {
        PlatformAdapter.expMultiplier = 1;
        PlatformAdapter.bonusMultiplier = 2;
        // Two parallel ten-entry tables, indexed 0 to 9, where index 0 holds 0 in both.
        PlatformAdapter.itemLimits = new int[] { 0, 2, 1, 3, 3, 3, 3, 3, 4, 2 };
        PlatformAdapter.itemCounts = new int[] { 0, 13, 6, 2, 4, 4, 4, 4, 1, 15 };
    }
    
    static String getRecordStoreName() {
        return "p67_record_SMS_RS";
    }
    
    static int getGameId() {
        return 67;
    }
    
    static int getBuildId() {
        return 109;
    }
    
    static int getChannelId() {
        return 100;
    }
    
    /**
     * The order matters: swapping these calls would register entries with the undoubled values 1
     * and 2.
     */
    static void init() {
        applyDoubleRates();
        registerShopItems();
    }
    
    private static void applyDoubleRates() {
        PlatformAdapter.expMultiplier = 2;
        PlatformAdapter.bonusMultiplier = 4;
    }
    
    private static void registerShopItems() {
        final Scene currentScene = GameMenu.currentScene;
        // The leading ids 1, 5, 8, 9, 10 and 11 are the same indices applyConfig reads from
        // purchaseCounts.
        currentScene.addShopItem(1, 10, new String[] { "\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\u3002\u5f53\u524d\u4e3a\u4e00\u500d\u7ecf\u9a8c\u3002" }, new String[] { "\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c\u6210\u529f|\u8be5\u529f\u80fd\u5df2\u50a8\u5b58" }, 1, 2, PlatformAdapter.expMultiplier, "\u5f53\u524d\u7ecf\u9a8c\u4e3a\u53cc\u500d|\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70");
        // Flusher.goldReward is concatenated into the message now, so the text keeps whatever
        // value it holds at registration; applyConfig sets it to 20000 only when it runs.
        currentScene.addShopItem(2, 11, new String[] { "\u5347\u7ea7\u6b66\u5668\uff0c\u6280\u80fd\u5fc5\u5907\u4e4b\u7269\u3002\u7acb\u523b\u83b7\u5f9720000\u91d1\u5e01\u3002" }, new String[] { "\u60a8\u83b7\u5f97\u4e86" + Flusher.goldReward + "\u91d1|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863" }, 0, 2, PlatformAdapter.expMultiplier, "");
        currentScene.addShopItem(7, 12, new String[] { "\u8d2d\u4e70\u590d\u6d3b\u77f3\uff0c\u590d\u6d3b\u4e3b\u89d2\uff0c\u751f\u547d\u3001\u6597\u6c14\u5168\u6ee1\uff0c\u5e76\u989d\u5916\u83b71000\u91d1\u5e01\u3002" }, new String[] { "\u60a8\u5df2\u590d\u6d3b|\u8bf7\u6ce8\u610f\u5b58\u6863" }, 0, 2, PlatformAdapter.expMultiplier, "");
        currentScene.addShopItem(8, 32, new String[] { "\u8d2d\u4e70\u593a\u9b44\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002" }, new String[] { "\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863" }, 1, 2, PlatformAdapter.expMultiplier, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        currentScene.addShopItem(9, 32, new String[] { "\u8d2d\u4e70\u65a9\u7384\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002" }, new String[] { "\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863" }, 1, 2, PlatformAdapter.expMultiplier, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        currentScene.addShopItem(10, 32, new String[] { "\u8d2d\u4e70\u7834\u865a\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002" }, new String[] { "\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863" }, 1, 2, PlatformAdapter.expMultiplier, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        currentScene.addShopItem(11, 32, new String[] { "\u8d2d\u4e70\u864e\u5486\uff0c\u88c5\u5907\u53ef\u4ee5\u5728\u610f\u5ff5\u6597\u4e2d\u5f3a\u531615\u5c42\uff0c\u653b\u51fb\u529b\u5927\u5e45\u63d0\u5347\u3002" }, new String[] { "\u83b7\u5f97\u795e\u5668|\u8bf7\u60a8\u6ce8\u610f\u5373\u65f6\u5b58\u6863" }, 1, 2, PlatformAdapter.expMultiplier, "\u5df2\u83b7\u5f97\u795e\u5668|\u65e0\u9700\u91cd\u590d\u8d2d\u4e70");
        // This is the only entry that passes 4 and bonusMultiplier instead of 2 and expMultiplier.
        currentScene.addShopItem(5, 28, new String[] { "\u6614\u65e5\u5144\u5f1f\u4e3a\u4f55\u53cd\u76ee\u6210\u4ec7\uff1f\u5e08\u5085\u8981\u505a\u7684\u90a3\u4ef6\u4e8b\u662f\u4ec0\u4e48\uff1f\u65b0\u6b22\u4e0e\u65e7\u7231\u4e4b\u95f4\u7684\u60c5\u7f18\u7ea0\u845b\uff01\u4ed8\u8d39\u540e\u5f00\u542f\u5168\u90e8\u5267\u60c5\uff0c\u66f4\u6709\u9ec4\u91d1\u76f8\u8d60\uff01\u4e00\u8def\u7f8e\u4eba\u76f8\u4f34\uff0c\u82f1\u96c4\u4e4b\u8def\u7531\u4f60\u638c\u63a7!" }, new String[] { "\u5df2\u5f00\u542f" }, 1, 4, PlatformAdapter.bonusMultiplier, "");
        currentScene.addShopItem(4, 35, new String[] { "\u6253\u901a\u7ecf\u8109\uff0c\u63d0\u5347\u5185\u529b\u3002\u89d2\u8272\u7acb\u523b\u63d0\u5347\u7b49\u7ea75\u7ea7\uff01\u9644\u8d601000\u91d1\u5e01\u3002" }, new String[] { "\u5df2\u8fde\u5347\u4e94\u7ea7,\u6ce8\u610f\u5b58\u6863|\u8bf7\u5230\u72b6\u6001\u83dc\u5355\u4e2d\u67e5\u770b" }, 0, 2, PlatformAdapter.expMultiplier, "");
    }
    
    static String[] splitString(final String s, final char c, final int n) {
        return Util.split(s, c, n);
    }
    
    static int getCanvasWidth() {
        return GameCanvas.getScreenWidth();
    }
    
    static int getCanvasHeight() {
        return GameCanvas.getScreenHeight();
    }
    
    /**
     * Returns the same object as getGraphics, since both read the renderer's graphics.
     */
    static Graphics getCanvasGraphics() {
        return GameCanvas.getRenderer().getGraphics();
    }
    
    static Graphics getGraphics() {
        return GameCanvas.getRenderer().getGraphics();
    }
    
    static void repaintScreen() {
        Assets.repaint();
    }
    
    static int getCurrentScreenIndex() {
        return GameCanvas.getInstance().getRenderer().getCurrentIndex();
    }
    
    /**
     * Each of these boolean queries returns the GameCanvas result unchanged, with no caching.
     */
    static boolean isMusicOn() {
        return GameCanvas.isExitKeyPressed();
    }
    
    static boolean isGameRunning() {
        return GameCanvas.isSoftKeyAction();
    }
    
    static boolean isItemOwned(final int n) {
        return GameCanvas.isKeyHeld(n);
    }
    
    static boolean isDialogShowing() {
        return GameCanvas.hasExitKey();
    }
    
    /**
     * The flag goes straight to GameCanvas.setFullScreen; nothing is stored here.
     */
    static void setSoundEnabled(final boolean b) {
        GameCanvas.setFullScreen(b);
    }
    
    static int getStartIndex() {
        return 1;
    }
    
    static int getGridSize() {
        return 16;
    }
    
    static int getDefaultIndex() {
        return 0;
    }
    
    static void applyConfig() {
        // Any positive count in slot 1 gives rate 2; a count of 0 gives 1, so buying more than
        // once has no further effect.
        Flusher.expRate = ((GameMenu.currentScene.purchaseCounts[1] > 0) ? 2 : 1);
        Flusher.goldReward = 20000;
        Flusher.levelBoost = 5;
        // These counts are copied raw, so a count above 1 passes through as it is rather than
        // being clamped to 1.
        Flusher.storyUnlocked = GameMenu.currentScene.purchaseCounts[5];
        Flusher.weaponDuoPo = GameMenu.currentScene.purchaseCounts[8];
        Flusher.weaponZhanXuan = GameMenu.currentScene.purchaseCounts[9];
        Flusher.weaponPoXu = GameMenu.currentScene.purchaseCounts[10];
        Flusher.weaponHuXiao = GameMenu.currentScene.purchaseCounts[11];
    }
    
    static int getBaseOffset() {
        return 0;
    }
    
    static int getExtraOffset() {
        return 0;
    }
    
    static boolean isLoggedIn() {
        return GameCanvas.isSoftKeyOrSelect();
    }
    
    public static int getDefaultLevel() {
        return 0;
    }
    
    public static int getDefaultCount() {
        return 0;
    }
    
    public static String[] splitAll(final String s, final char c) {
        // Passes 0 and false as the fixed extra arguments to Util.splitText.
        return Util.splitText(s, c, 0, false);
    }
    
    /**
     * Returns null rather than an empty array, so callers must check for null before indexing.
     */
    public static String[] getEmptyStrings() {
        return null;
    }
    
    public static MIDlet getMidlet() {
        return XMIDlet.getInstance();
    }
    
    public static Displayable getCurrentDisplayable() {
        return GameMenu.screen;
    }
    
    public static String getServicePhone() {
        return "010-55500000-000";
    }
    
    public static String getChannelCode() {
        // The same digits as getBuildId, but given as a string.
        return "109";
    }
    
    public static int getItemLimit() {
        return 10;
    }
    
    public static int getLeftMargin() {
        // Measured from the right edge: a 240-pixel-wide screen gives 200.
        return GameCanvas.getScreenWidth() - 40;
    }
    
    public static int getTopMargin() {
        return 30;
    }
    
    public static int getBottomMargin() {
        // Measured from the bottom edge: a 320-pixel-high screen gives 290.
        return GameCanvas.getScreenHeight() - 30;
    }
    
    public static boolean isDebugMode() {
        return false;
    }
}
