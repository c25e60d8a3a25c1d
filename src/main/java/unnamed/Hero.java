/*
 * A sprite whose behaviour is chosen by two codes: mode sets how it moves on each update, and
 * action sets what it collides with. While delay is positive it is hidden and inactive, and tick
 * counts the delay down before running the base tick. After that, moveTimer resets the sprite when
 * it counts down to zero. setAction(2) marks the player as moving, and clearPlayerMoving clears
 * that mark once an enabled action 2 sprite's moveTimer is zero.
 */
package unnamed;

public final class Hero extends Sprite implements Attackable {

    /**
     * Counts down once per tick, and only while enabled, after delay has run out. Starting from 0
     * it goes to -1, so it never fires from that state.
     */
    public int moveTimer;
    /**
     * 0 runs kind-specific finishing logic, 1 moves, 2 follows target then moves, 3 steers, 5 is
     * driven by particleSystem, and 6 snaps to target.
     */
    public int mode;
    /**
     * 1 checks followers, and the player for kind 0x24; 2 checks attackable actors. Other values
     * run no collision pass.
     */
    public int action;
    public int delay;
    /**
     * Previous value of delay, saved by setDelay.
     */
    public int lastDelay;

    private int facing;
    private int speed2;
    private ParticleSystem particleSystem;
    private int attackPower;
    public static Sprite focusTarget;
    /**
     * Read by modes 2 and 6, so it must be set before either mode runs.
     */
    Sprite target;
    /**
     * isDefeated is its negation, and onCollide ignores hits while it is false.
     */
    private boolean active;
    /** Where the player stood when this sprite was placed; mode 0 puts the player back there. */
    int homeX, homeY;

    public void setFacing(int value)
    {
        facing = value;
    }
    
    public int getSpeed()
    {
        return speed2;
    }

    /**
     * After the base copy, gives some kinds a starting facing and action. 0x30, 0x48 and 0x44
     * start in action 2, 0x3e and 0x46 in action 1, and 0x45 faces 3 in action 2. 0x24 only gets
     * facing 0 and keeps its action.
     */
    public void afterCopy()
    {
        super.afterCopy();
        if(super.kind == 0x30)
        {
            setFacing(1);
            setAction(2);
        } else
        if(super.kind == 0x24)
        {
            setFacing(0);
        } else
        if(super.kind == 0x3e || super.kind == 0x46)
        {
            setFacing(1);
            setAction(1);
        } else
        {
            if(super.kind == 0x48 || super.kind == 0x44)
            {
                setFacing(1);
                setAction(2);
                return;
            }
            if(super.kind == 0x45)
            {
                setFacing(3);
                setAction(2);
                return;
            }
        }
    }

    public void draw(CanvasGraphics canvas, int x, int y)
    {
        // Not drawn while delayed or without an image.
        if(delay > 0 || image == null)
            return;
        super.draw(canvas, x, y);
    }

    public void clearPlayerMoving()
    {
        if(isEnabled() && moveTimer == 0 && action == 2)
            Sprite.player.isMoving = false;
    }

    public void update()
    {
        // Runs before the delay check, so it also runs while the sprite is delayed.
        clearPlayerMoving();
        
        // A delayed sprite neither moves nor checks collisions.
        if(delay > 0)
            return;
        // movement by mode
        switch (mode) {

            // Only kinds 0x48 and 0x44 act here. 0x48 takes the slot after the player's. 0x44
            // clears its flags, checks tile bounds and, if still enabled, settles every monster
            // marked with flagX: defeated ones handle their death, and ones that hit walls are
            // reset. Every monster's mark is then cleared.
            case 0:
                if(isType(0x48) || isType(0x44))
                {
                    if(isType(0x48))
                        setSlot(Sprite.player.slot + 1);
                    if(isType(0x44))
                    {
                        clearFlags();
                        checkTileBounds();
                        if(isEnabled())
                        {
                            for(int i = 0; i < Actor.level.actors.length; i++)
                            {
                                if(!(Actor.level.actors[i] instanceof Monster));
                                else
                                {
                                    Monster monster = (Monster)Actor.level.actors[i];
                                    if(monster.active && monster.flagX)
                                    {
                                        if(monster.isDefeated())
                                        {
                                            monster.handleDeath(true);
                                        } else
                                        if(monster.checkWalls())
                                        {
                                            monster.reset();
                                        }
                                    }
                                    monster.flagX = false;
                                }
                            }

                        }
                    }
                    // While still enabled, the sprite resets itself, and the player is made idle,
                    // put back at homeX, homeY, and followed by the camera.
                    if(isEnabled())
                    {
                        reset(false);
                        Sprite.player.setIdle(true);
                        Sprite.player.setPosition(homeX, this.homeY);
                        Actor.level.updateCamera(Sprite.player);
                    }
                    // 0x48 also touches every soldier, spawns a 0x4a child at its own position
                    // when angle/6 is 35 (angle 210 to 215), and then clears the player's
                    // attackReady if it is still enabled.
                    if(super.kind == 0x48)
                    {
                        for(int j = 0; j < Actor.level.actors.length; j++)
                        {
                            if(!(Actor.level.actors[j] instanceof Soldier));
                            else
                            {
                                Soldier soldier = (Soldier)Actor.level.actors[j];
                                soldier.onTouch(this);
                            }
                        }

                        if(angle / 6 == 35)
                        {
                            Sprite sprite = (Sprite)spawnChild(0x4a);
                            // If the spawn fails, the method returns before attackReady is
                            // cleared.
                            if(sprite == null)
                                return;
                            sprite.copyPositionFrom(this);
                            sprite.setFlag(64, true);
                            sprite.setState(0, false);
                        }
                        if(isEnabled())
                            Sprite.player.attackReady = false;
                    }
                }
                break;

            case 6:
                setPosition(target.posX, target.posY);
                break;

            case 3:
                computeVector();
                break;

            case 1:
                move();
                break;

            case 5:
                if(particleSystem != null)
                    particleSystem.updateSprite(this);
                break;

            case 2:
                setBase(target.posX, target.posY);
                move();
                break;
               
            default:
                break;
        }

        // collision handling by action
        switch (action) {

            // Walks the actors from last to first. Kind 0x24 only tests the player: on contact
            // while the player's timer is 0, it decrements reloadCounter, sets the player's timer
            // to 15 and resets itself, and the nonzero timer stops later iterations from repeating
            // this. Other kinds call onCollide on any undefeated follower they touch.
            case 1:
                int j = Actor.level.actorCount;
                do {
                    if(--j <= -1)
                        break;
                    Sprite sprite = (Sprite)Actor.level.actors[j];
                    if(isType(0x24))
                    {
                        if(Sprite.player.getTimer() == 0 && collidesWith((Actor)Sprite.player, true))
                        {
                            Sprite.reloadCounter--;
                            Sprite.player.setTimer(15);
                            reset(false);
                        }
                        continue;
                    }
                    if(sprite.isFollower() && !sprite.isDefeated() && collidesWith(sprite, true))
                        sprite.onCollide(this);
                } while(true);
                break;

            case 2:
                for(int k = Actor.level.actorCount; --k > -1;)
                {
                    Sprite other = (Sprite)Actor.level.actors[k];
                    // Kind 0x30 only affects monsters of kind 0x2f: each one it touches gets state
                    // 0x12 and loses 1 hp on every update the overlap lasts.
                    if(isType(0x30) && other.isType(0x2f))
                    {
                        if(!other.isDefeated() && collidesWith(other, true))
                        {
                            Monster monster = (Monster)other;
                            monster.setState(0x12, false);
                            monster.hp--;
                        }
                        continue;
                    }
                    if(other.isAttackable())
                    {
                        // Kind 0x48 touches every undefeated attackable actor while the player's
                        // attackReady holds, hit or not.
                        if(!other.isDefeated() && Sprite.player.attackReady && isAttacking())
                            other.onTouch(this);
                        if(!other.isDefeated() && collidesWith(other, true))
                        {
                            // Kind 0x44 with an angle under 360 marks the actor with flagX and
                            // gives it a random velocity; mode 0 later settles the marked actors.
                            if(isType(0x44) && angle < 360)
                            {
                                other.flagX = true;
                                other.setVelocity(50, Util.random(20, 25), 0, Util.random(15, 25));
                            }
                            other.onCollide(this);
                        } else
                        if(!hasHitboxes())
                            other.setPaused(false);
                    }
                }

                break;
        }
    }

    public void setBase(int x, int y)
    {
        baseX = x;
        baseY = y;
    }

    public void setMode(int value)
    {
        mode = value;
    }

    public void setDelay(int value)
    {
        lastDelay = delay;
        delay = value;
    }

    public void setSize(int vel, int drift, int turnRate)
    {
        // vel sets both velX and velY.
        velX = vel;
        velY = vel;
        this.drift = drift;
        this.turnRate = turnRate;
    }

    /**
     * While delayed, only the delay counts down. For example, delay 3 holds back the base tick and
     * moveTimer for three ticks.
     */
    public void tick()
    {
        if(delay > 0)
            delay--;
        else
        {
            super.tick();
            // Short-circuit: moveTimer is decremented only while the sprite is enabled.
            if(isEnabled() && --moveTimer == 0)
                reset(false);
        }
    }

    public void setAction(int value)
    {
        action = value;
        // During replay, action 2 becomes 3, which update has no case for, so the sprite skips
        // collisions and does not set the player moving.
        if(action == 2)
            if(Player.isReplaying)
                action = 3;
            else
                Sprite.player.isMoving = true;
    }

    public void setMoveTimer(int value)
    {
        moveTimer = value;
    }

    public void setTarget(Sprite sprite)
    {
        target = sprite;
    }

    private boolean isAttacking()
    {
        return super.kind == 0x48;
    }

    public boolean isDefeated()
    {
        return !active;
    }

    /**
     * Touching the player in action 1 reverses speed and switches to action 2, which also marks
     * the player as moving.
     */
    public void onCollide(Sprite sprite)
    {
        if(!active)
            return;
        if(sprite == Sprite.player)
            if(isAction(1))
            {
                speed = -speed;
                setAction(2);
            }
    }

    public boolean isAction(int value)
    {
        return action == value;
    }

    /**
     * Returns the value set by setAttackPower.
     */
    public int getScore()
    {
        return attackPower;
    }

    public void setAttackPower(int value)
    {
        attackPower = value;
    }


    private void clearFlags()
    {
        flags = 0;
    }
}
