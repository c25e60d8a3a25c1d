package unnamed;

/**
 * Marks attackers that always take a tenth of the hero's max health.
 */
public interface Trap {
}
