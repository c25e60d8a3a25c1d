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
}
