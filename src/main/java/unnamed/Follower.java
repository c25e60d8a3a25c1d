package unnamed;

/**
 * Marks actors that follow the hero (Actor.isHero).
 */
public interface Follower {
}
