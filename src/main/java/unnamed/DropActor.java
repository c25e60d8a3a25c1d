package unnamed;

/**
 * Drop placed by the level (flag 0x10000).
 */
public class DropActor extends Sprite {
    /**
     * Adds nothing to Sprite; the constructor sets no state of its own.
     */
    public DropActor() {
    }
}
