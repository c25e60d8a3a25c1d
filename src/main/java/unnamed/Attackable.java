package unnamed;

/**
 * Marks actors that take part in combat (Actor.isActor).
 */
public interface Attackable {
}
