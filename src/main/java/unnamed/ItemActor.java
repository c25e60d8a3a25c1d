package unnamed;

/**
 * Pickup placed by the level (flag 0x8000).
 */
public class ItemActor extends Sprite {
    /**
     * Adds nothing to Sprite.
     */
    public ItemActor() {
    }
}
