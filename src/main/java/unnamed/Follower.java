package unnamed;

/**
 * Marks actors that follow the hero (Actor.isFollower).
 */
public interface Follower {
}
