package unnamed;

/**
 * Marks the actor steered by the keys.
 */
public interface Controllable {
}
