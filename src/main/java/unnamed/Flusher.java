package unnamed;

/**
 * The helpers of Util under the name some callers use; the statics are Util's own.
 */
public class Flusher extends Util {
}
