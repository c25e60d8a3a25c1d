package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The hero tables of Player, read by TableLoader.
 */
public class DataLoader extends TableLoader {

    /** /I0: level speed, range and damage. */
    public static Vector loadStatTables() throws IOException {
        // Any read error is passed on to the caller as an IOException.
        return loadIntArrays3First();
    }

    /** /I5: experience thresholds. */
    public static Vector loadExpTable() throws IOException {
        return loadIntArray();
    }
}
