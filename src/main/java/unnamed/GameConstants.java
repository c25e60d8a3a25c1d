package unnamed;

/**
 * The platform constants under the name MenuScene uses: PlatformAdapter's statics, plus the three
 * it calls under other names.
 */
public class GameConstants extends PlatformAdapter {

    static String getLocale() {
        return getRecordStoreName();
    }

    static int getScreenDepth() {
        return getChannelId();
    }

    public static String[] splitString(final String s, final char c) {
        return splitAll(s, c);
    }

    /**
     * Copies the purchases into the game, then into the names the game reads them under: the four
     * weapons as stockA..D, and the story unlock as reviveStock (script command 78) and trialMode
     * (a hero who dies while the story is not unlocked revives free, as in a trial).
     */
    static void applyConfig() {
        // Runs before the copies below, so they read the values it has just set.
        PlatformAdapter.applyConfig();
        Util.stockA = Util.weaponDuoPo;
        Util.stockB = Util.weaponZhanXuan;
        Util.stockC = Util.weaponPoXu;
        Util.stockD = Util.weaponHuXiao;
        // reviveStock and trialMode both come from storyUnlocked, so they always agree after this
        // call.
        Util.reviveStock = Util.storyUnlocked;
        Util.trialMode = Util.storyUnlocked;
    }
}
