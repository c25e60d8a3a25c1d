package unnamed;

/**
 * The statics of Util under the name the purchase code uses.
 */
public class Flusher extends Util {
}
