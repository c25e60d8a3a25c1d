package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The item tables of SkillNode, read by TableLoader.
 */
public class DataStore extends TableLoader {

    /** /I4: names, then fifteen int[] columns. */
    public static Vector loadSkillTables() throws IOException {
        // None of these loaders catches, so a failed read reaches the caller as an IOException.
        return loadMixedArrays15();
    }

    /** /I6: sixteen int[] rows. */
    public static Vector loadUpgradeTables() throws IOException {
        return loadIntArrays16First();
    }

    /** /I7: sixteen int[] rows. */
    public static Vector loadValueTables() throws IOException {
        return loadIntArrays16Second();
    }
}
