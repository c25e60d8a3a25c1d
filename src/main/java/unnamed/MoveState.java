package unnamed;

/**
 * What the hero's current frame record does: nothing, a horizontal step or a vertical step.
 */
public final class MoveState {
    /**
     * Player.setMoveState only tells FALL apart from the other two.
     */
    public static final int IDLE = 0;
    public static final int WALK = 1;
    public static final int FALL = 2;
}
