/*
 * A sprite that trails an Actor by replaying the actor's recent positions and poses from a
 * four-slot ring buffer. attach must run first: it stores the source and seeds the buffer with the
 * actor's current state. Each update then calls followSource, where syncFrame shows, hides or
 * resets the follower according to the static Actor.instanceCount and steps the buffer. Once four
 * samples are held, each step applies the oldest one to this sprite and replaces it with the
 * source's current state, so the follower lags a few moves behind.
 */
package unnamed;

public class SkillActor extends Sprite implements Follower {
    private Actor source;
    /**
     * Four rows of six ints: x, y, slot, group, action modulo 8, and loops stored as 1 or 0.
     */
    public int[][] history;
    private int historyHead;
    private int historyTail;
    protected int historyCount;
    private int cooldown;

    public SkillActor() {
        this.history = null;
        this.historyHead = 0;
        this.historyTail = 0;
        this.historyCount = 0;
        this.cooldown = 20;
    }

    public void attach(final Actor actor) {
        source = actor;
        history = new int[4][6];
        history[0][0] = actor.posX;
        history[0][1] = actor.posY;
        history[0][2] = actor.slot;
        history[0][3] = actor.group;
        history[0][4] = actor.actionId % 8;
        history[0][5] = (actor.loops ? 1 : 0);
        loops = actor.loops;
        historyHead = 0;
        historyCount = 1;
        posX = actor.posX;
        posY = actor.posY + 3;
        historyTail = 0;
    }

    /**
     * An instanceCount of 0 shows a hidden follower and reseeds it from the source before
     * stepping; 1 shows it and steps; 2 snaps it onto the source and hides it. Other values change
     * nothing.
     */
    private void syncFrame() {
        switch (Actor.instanceCount) {
            case 0: {
                if (!visible) {
                    visible = true;
                    attach(source);
                    setState(source.actionId % 8, true);
                }
                stepHistory();
                break;
            }
            case 1: {
                visible = true;
                stepHistory();
                break;
            }
            case 2: {
                posX = source.posX;
                posY = source.posY;
                if (visible) {
                    slot = source.slot;
                    group = source.group;
                    visible = false;
                    break;
                }
                break;
            }
        }
    }

    private void stepHistory() {
        // While filling, each step records the source into the next slot; after attach's first
        // sample, three steps bring the count to 4.
        if (historyCount < 4) {
            historyHead = (historyHead + 1) % 4;
            history[historyHead][0] = source.posX;
            history[historyHead][1] = source.posY;
            history[historyHead][2] = source.slot;
            history[historyHead][3] = source.group;
            history[historyHead][4] = source.actionId % 8;
            history[historyHead][5] = (source.loops ? 1 : 0);
            ++historyCount;
        }
        else {
            // The oldest slot is applied with y one greater than recorded.
            posX = history[historyTail][0];
            posY = history[historyTail][1] + 1;
            slot = history[historyTail][2];
            group = history[historyTail][3];
            actionId = history[historyTail][4];
            loops = (history[historyTail][5] == 1);
            setState(actionId, false);
            dx = source.dx;
            dy = source.dy;
            // A stationary source leaves the buffer untouched, so the follower keeps re-applying
            // the same sample instead of catching up.
            if (source.dx == 0 && source.dy == 0) {
                dx = 0;
                dy = 0;
            }
            else {
                // The freed oldest slot becomes the newest: with tail 1, slot 1 takes the source's
                // state and tail moves to 2, wrapping from 3 to 0.
                historyHead = historyTail;
                history[historyHead][0] = source.posX;
                history[historyHead][1] = source.posY;
                history[historyHead][2] = source.slot;
                history[historyHead][3] = source.group;
                history[historyHead][4] = source.actionId % 8;
                history[historyHead][5] = (source.loops ? 1 : 0);
                historyTail = (historyTail + 1) % 4;
            }
        }
    }

    public void followSource() {
        if (source != null) {
            syncFrame();
            updateVisibility();
        }
    }

    public void draw(final CanvasGraphics canvasGraphics, final int x, final int y) {
        super.draw(canvasGraphics, x, y);
        if (Level.legacyMode) {
            return;
        }
    }

    @Override
    public void onCollide(final Sprite sprite) {
        // Each contact takes 4 from cooldown, so from its initial 20 it reaches 0 on the fifth
        // contact.
        this.cooldown -= 4;
        if (this.cooldown <= 0) {
        }
    }

    public void advance() {
        // For actions below 4 the frame is folded to 0 or 6 before super.advance runs: frame 3
        // becomes 1, then 6.
        if (actionId < 4) {
            frame %= 2;
            frame *= 6;
        }
        super.advance();
    }

    /**
     * The follower's frame is followSource; it does not raise the sprite contact events of
     * Sprite.update, since it always overlaps its source.
     */
    public void update() {
        followSource();
    }
}
