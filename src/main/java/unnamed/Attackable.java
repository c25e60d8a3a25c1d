package unnamed;

/**
 * Marks actors that take part in combat (Actor.isAttackable).
 */
public interface Attackable {
}
