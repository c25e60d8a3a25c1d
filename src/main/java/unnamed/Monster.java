/*
 * Drives one enemy sprite through each game tick: update picks one path per tick, in this order:
 * following a type-68 actor while flagX is set, the flag-16384 healing cast, the defeated/respawn
 * handling of level state 2, the climbing and shooting routine of type 47, or decideAction's hit
 * stun, launch, patrol and wander. onCollide turns the hero's hit into hp loss, knockback and at
 * zero hp handleDeath, which pays experience and updates level counters. Stats come from static
 * tables indexed by the level held in playerActor user data 1, so loadTables must run before
 * setLevelStats, getScore or getWeight. Counter slot 0 is shared by the 60-tick respawn delay and
 * the 40-tick cast.
 */
package unnamed;

import java.util.Vector;

public final class Monster extends Sprite
implements Attackable
{
    /**
     * Current hit points; isDefeated treats any value of 0 or below as down.
     */
    int hp;
    /**
     * Ceiling set by setLevelStats; the cast starts below a third of it and refills hp to it.
     */
    int maxHp;
    /**
     * Spawn point recorded by afterCopy and returned to by respawn.
     */
    int startX;
    int startY;
    /**
     * Per-level stat tables indexed by level minus 1, so level 1 reads element 0.
     */
    static int[] hpTable;
    static int[] attackTable;
    static int[] defenseTable;
    /**
     * Holds one String[] of lines per difficulty value, read by pickSpeech.
     */
    static Vector speechTable;
    int tickCounter = -1;
    /**
     * Ticks between random moves, drawn from 10..100 in afterCopy; it must not be 0 because
     * randomWander takes the tick modulo it.
     */
    private int actionInterval;
    /**
     * Chosen in 0..2 for type 47; each step lowers the chase threshold in update by 10 pixels.
     */
    private int variant;
    boolean isCastingSkill;
    Sprite castEffect;
    int speechTimer;
    String speechText;
    /**
     * When false, decideAction patrols on every tick instead of rolling first.
     */
    boolean aggressive = true;
    /**
     * Windup state used by patrol: the flag marks a burst of fast moves and the counter counts its
     * ticks up to 20.
     */
    private boolean isWindingUp;
    private int windupCounter;
    private int moveStep;

    /**
     * The first loader's result is read by position: element 0 is hp, 1 attack, 2 defense, so the
     * order of the three reads must match the data.
     */
    public static void loadTables()
    {
        Vector tables = null;
        int index = 0;

        try
        {
            tables = TableLoader.loadIntArrays3Second();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        hpTable = (int[])tables.elementAt(index++);
        attackTable = (int[])tables.elementAt(index++);
        defenseTable = (int[])tables.elementAt(index++);

        try
        {
            speechTable = TableLoader.loadStringTriple();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void maybeSpeak()
    {
        // A line is only picked when no speech is showing. It then stays up for 20 draws, because
        // draw counts speechTimer down.
        if(speechTimer == 0
                && Util.chance(1))
        {
            speechTimer = 20;
            speechText = pickSpeech();
        }
    }

    /**
     * Called after each damaging hit. cameraX gets the element value (user data 2) modulo 3, which
     * is 0..2 for a non-negative value, and cameraY is fixed at 30.
     */
    public void updateTurnState()
    {
        level.cameraX = level.playerActor.getUserData(2) % 3;
        level.cameraY = 30;
    }

    /**
     * The same user data 1 sets the table row used by setLevelStats, getScore and getWeight.
     */
    public int getLevel()
    {
        return level.playerActor.getUserData(1);
    }

    /**
     * No experience when the player outlevels the monster by more than 5: player 12 against
     * monster 6 gives a gap of 6 and nothing, while player 11 gets a gap of 5 and 6 experience.
     */
    private void giveExperience()
    {
        if(Player.level - getLevel() > 5)
        {
            return;
        }

        player.addExperience(getLevel());
    }

    public void reset()
    {
        spawnMoveEffect();
        setActive(true);
        // hp -1 counts as dead for isDefeated until setLevelStats refills it.
        hp = -1;
    }

    /**
     * Death sequence: reward, hit effect, a 2-in-100 spawn roll, then reactivation only if asked
     * for and no boss is present. The random state 0..3 leaves the corpse facing one of the four
     * hit directions.
     */
    public void handleDeath(boolean reactivate)
    {
        giveExperience();
        spawnHitEffect();
        attemptSpawn(false);
        setActive(reactivate
                  && !level.bossPresent);
        level.updateStatus();

        switch(Util.random(0, 3))
        {
            case 3:
                setState(3, false);
                break;
            case 2:
                setState(2, false);
                break;
            case 1:
                setState(1, false);
                break;
            case 0:
                setState(0, false);
                break;
            default:
                break;
        }

        // The boss bar appears on each non-zero multiple of levelScale; with levelScale 10 that is
        // hit 10, 20 and so on.
        if(BattleScene.hitCounter % BattleScene.levelScale == 0
                && BattleScene.hitCounter != 0)
        {
            BattleScene.bossBar.setVisible(true);
        }

        if(hasFlag(16384))
        {
            player.needsReset = false;
            level.onHit();
        }

        // Level states 4 or 8 count down the kill counter in vars[11], and state 9 counts down the
        // one in vars[14]; each new value is logged.
        if(level.isState(4)
                || level.isState(8))
        {
            Assets.vars[11]--;

            Util.log(
                new StringBuffer()
                .append("剩余杀敌人数：")
                .append(Assets.vars[11])
                .toString());
        }

        if(level.isState(9))
        {
            Assets.vars[14]--;

            Util.log(
                new StringBuffer()
                .append("普通关卡切关限制剩余杀敌人数：")
                .append(Assets.vars[14])
                .toString());
        }
    }

    /**
     * checkDropRoll returns true on every path, so a money item is spawned on every call unless
     * spawnChild gives no usable item; it is attached to this monster and set to state 1.
     */
    public void dropMoney()
    {
        if(!checkDropRoll())
        {
            return;
        }

        MoneyItem item = (MoneyItem)spawnChild(77);

        if(isNullTarget(item))
        {
            return;
        }

        item.attach(this, 0, 2);
        item.setState(1, false);
    }

    /**
     * Goes on only when forced or when a roll of 1..100 lands on 1 or 2.
     */
    public void attemptSpawn(boolean force)
    {
        if(!(force
                || Util.random(1, 100) <= 2))
        {
            return;
        }

        if(isDefeated())
        {
            // No item is created here, so this always stops at the null check.
            MoneyItem item = null;

            if(item == null)
            {
                return;
            }

            item.setState(0, false);
            level.placeActor(item, 0, posX, posY + 1);
            item.slot = slot;
        }
    }

    /**
     * Moves only on ticks that are multiples of actionInterval; with an interval of 25 that is
     * ticks 0, 25, 50 and so on. A direction of 0..3 only turns the monster, while 4..7 gives it
     * motion.
     */
    private void randomWander()
    {
        if(Assets.getTick() % actionInterval == 0)
        {
            moveInDirection(Util.random(0, 7));
            setLooping(true);
        }
    }

    /**
     * Runs while in a launch state 16..19. Once the animation has ended, the monster drops back to
     * the matching hit state (18 % 4 gives 2) and stops. Until then it moves at speed -5 along the
     * angle to the player and bounces off the tile bounds.
     */
    private boolean updateLaunch()
    {
        if(!isLaunched())
        {
            return false;
        }

        if(actionEnded)
        {
            setState(actionId % 4, false);
            setMotion(0, 0);
            return false;
        }

        setAngle(angleTo(player));
        setSpeed(-5);
        computeVector();
        updateFlip();

        if(checkTileBounds())
        {
            turnAround();
            flipDirection();
        }

        return true;
    }

    /**
     * While paused by a hit this returns true, so decideAction skips launch, patrol and wander. A
     * launched monster scans every other enabled actor: one it collides with is hit as if by the
     * player, and when this monster has no hitboxes the others are unpaused.
     */
    private boolean updateHitStun()
    {
        if(!paused)
        {
            return false;
        }

        if(!isLaunched())
        {
            setMotion(0, 0);
        }

        if(isLaunched())
        {
            int index = level.actorCount;

            while(--index > -1)
            {
                Sprite other = (Sprite)level.actors[index];

                if(!other.isEnabled()
                        || other == this)
                {
                    continue;
                }

                if(other.isDefeated()
                        || !collidesWith((Actor)other, true))
                {
                    if(!hasHitboxes())
                    {
                        other.setPaused(false);
                    }
                }
                else
                {
                    other.onCollide(player);
                }
            }
        }

        return true;
    }

    /**
     * Its result is ignored by chasePlayer, so only the side effects of checkTileBounds count
     * there.
     */
    private boolean checkTiles()
    {
        if(checkTileBounds())
        {
            return true;
        }

        return false;
    }

    /**
     * Runs after the monster is copied into place. It records the current position as the spawn
     * point that respawn returns to, and it sets the hitbox and the 60-pixel detect box.
     * The wander interval is randomised to 10..100 ticks so that copies do not all move on the
     * same tick.
     */
    public void afterCopy()
    {
        setStart(posX, posY);
        // The hitbox spans 7 pixels each side of posX and 16 above posY, so posY is the feet;
        // resolveX and resolveY read these four values.
        Util.setRect(hitbox, -7, -16, 7, 0);
        int range = 60;
        Util.setRect(attackBox, -range,
                         -range, range, range);
        actionInterval = Util.random(10, 100);

        // Only flag-16384 monsters get an item slot. draw and onDestroy read items[0] under
        // the same flag check.
        if(hasFlag(16384))
        {
            allocSlots(1);
        }
    }

    /**
     * The held item is moved to this monster and drawn before the body, so the body covers it.
     */
    public void draw(CanvasGraphics g, int offsetX, int offsetY)
    {
        if(hasFlag(16384))
        {
            items[0].copyPositionFrom(this);
            items[0].draw(g, offsetX, offsetY);
        }

        super.draw(g, offsetX, offsetY);

        if(speechTimer > 0)
        {
            int color = getSpeechColor();
            // The box is sized from the width of a wide glyph times the text length plus 4 of
            // padding; 5 characters at 12 pixels give 64. It is centered on posX and placed above
            // the sprite by its height and one font line.
            int width = FontMetrics.getInstance().charWidth('我') * speechText.length() + 4;
            int height = FontMetrics.getInstance().getHeight() + 4;
            int x = posX - offsetX - width / 2;
            int y = posY - offsetY - getHeightDelta() - FontMetrics.getInstance().getHeight();
            g.fillImageArea(BattleScene.mapImage, x, y, width, height);
            g.drawStringCenteredColor(speechText, x, y, width, height, color);
            --speechTimer;
        }
    }

    public void refresh()
    {
        super.refresh();
    }

    /**
     * Returns early only when isState(2) and isState(8) both hold while the monster is inactive.
     */
    public void update()
    {
        if(level.isState(2)
                && !active
                && level.isState(8))
            return;

        // Only the parent update is gated by active; the rest of this method still runs for
        // inactive monsters.
        if(active)
        {
            super.update();
        }

        // While flagX is set, the monster is pinned 10 pixels above the first type-68 actor, held
        // in its launch state, and skips all other logic.
        if(flagX)
        {
            Actor anchor = (Hero)findOfType(68);
            setBasePoint(anchor.posX, anchor.posY - 10);
            move();
            setState(getLaunchActionId(), false);
            turnAround();
            return;
        }

        if(tryCastSkill())
        {
            return;
        }

        if(tryRangedAttack())
        {
            return;
        }

        if(isType(47))
        {
            // Type 47 chases while the player is less than screen height minus 100 minus variant
            // times 10 below it; at height 320 with variant 2 that is 200 pixels.
            if(player.posY - posY < (GameCanvas.getScreenHeight() - 100) - variant * 10)
            {
                chasePlayer();
            }
        }
        else
        {
            decideAction();
        }

        // Contact damage applies after any path that did not return earlier.
        if(active
                && collidesWith((Actor)player, true))
        {
            attackPlayer();
        }
    }

    /**
     * Only in level state 2. prepareAction may respawn a defeated monster; while it stays defeated
     * this returns true and, once the launch animation ends, ends it without reactivation.
     */
    private boolean tryRangedAttack()
    {
        if(!level.isState(2)
                || !prepareAction())
        {
            return false;
        }

        if(isLaunched()
                && actionEnded)
        {
            handleDeath(false);
        }

        return true;
    }

    /**
     * Only flag-16384 monsters cast. The cast starts when hp is above 0 and below a third of
     * maxHp; with maxHp 300 that is hp 1..99. The monster stands under a follower effect for 40
     * counts of counter 0, then is healed to maxHp. Dying mid-cast cancels it and resets the
     * counter.
     */
    private boolean tryCastSkill()
    {
        if(!hasFlag(16384))
        {
            return false;
        }

        if(isCastingSkill)
        {
            setMotion(0, 0);
            castEffect.setPosition(posX, posY - getHeightDelta());

            if(isDefeated())
            {
                isCastingSkill = false;
                resetCounter(0);
                castEffect.setActive(false);
            }
            else     if(!countDown(0, 40))
            {
                if(collidesWith((Actor)player, true))
                {
                    attackPlayer();
                }

                // A player in a ground action inside the attack box is marked needsReset, which
                // fireBullet and handleDeath also read.
                if(player.isGroundAction()
                        && collidesWithAttack(player, true))
                {
                    player.needsReset = true;
                }

                return true;
            }
            else
            {
                // On completion the method falls through to return false, so the normal logic of
                // update still runs on that tick.
                hp = maxHp;
                isCastingSkill = false;
                setState(getFacing(), false);
                castEffect.setActive(false);
            }
        }
        else     if(hp < maxHp / 3
                   && hp > 0)
        {
            setState(getSpriteIndex(), false);
            isCastingSkill = true;
            castEffect = (Sprite)spawnChild(9);
            setMotion(0, 0);
            castEffect.setPosition(posX, posY - getHeightDelta());
            castEffect.setState(1, false);
            return true;
        }

        return false;
    }

    /**
     * Non-flag monsters come back once counter 0 reaches 60 and no boss is present. The return
     * value is read after the respawn, so a monster that was restored reports false. When respawn
     * finds the player on the spawn point, hp stays as it was.
     */
    private boolean prepareAction()
    {
        if(isDefeated()
                && !hasFlag(16384)
                && !level.bossPresent
                && countDown(0, 60))
        {
            respawn();
        }

        return isDefeated();
    }

    /**
     * Climbs at Player.climbSpeed with a ±4 sideways step on every tenth tick. States cycle 16 to
     * 17 when the player is within 30 pixels horizontally and the roll passes, 17 fires a shot and
     * goes back to 16, and a finished 18 also returns to 16.
     */
    private void chasePlayer()
    {
        if(isDefeated())
        {
            setActive(true);
        }

        int offsetX = 0;

        if(Assets.getTick() % 10 == 0)
        {
            if(Util.random(0, 1) == 1)
            {
                offsetX = 4;
            }
            else
            {
                offsetX = -4;
            }
        }

        setMotion(offsetX, -Player.climbSpeed);
        checkTiles();

        if(actionId == 18
                && actionEnded)
        {
            setState(16, false);
        }

        if(Math.abs(posX - player.posX) < 30
                && Util.chance(15)
                && actionId == 16)
        {
            setState(17, false);
        }

        if(actionId != 17)
        {
            return;
        }

        // The shot spawns in the third 6-tick animation frame, when frame is 12..17, and then
        // returns the monster to state 16.
        if(frame / 6 != 2)
        {
            return;
        }

        Hero shot = (Hero)spawnChild(36);

        if(shot == null)
        {
            return;
        }

        // The shot starts 5 pixels below the monster and moves 2 pixels per step in negative y.
        shot.setSpeedXY(0, -2);
        shot.setPosition(posX, posY + 5);
        shot.setMoveTimer(10);
        setState(16, false);
    }

    /**
     * Defeated monsters are handled first: when the launch animation ends, money drops and
     * handleDeath reactivates the monster. Live ones bounce off the tile bounds, then stop if
     * inactive, hit-stunned or launched.
     */
    private void decideAction()
    {
        if(prepareAction())
        {
            if(isLaunched()
                    && actionEnded)
            {
                dropMoney();
                handleDeath(true);
            }

            return;
        }

        if(checkTileBounds())
        {
            turnAround();
            flipDirection();
        }

        if(!active)
        {
            return;
        }

        if(updateHitStun())
        {
            return;
        }

        if(updateLaunch())
        {
            return;
        }

        if(speed != 0)
        {
            setLooping(true);
        }

        // The roll uses getActionChance, which is 100 at difficulty 0, so there the player only
        // has to be in the attack box.
        if(aggressive
                && Util.chance(getActionChance())
                && collidesWithAttack(player, true))
        {
            patrol();
            maybeSpeak();
            return;
        }

        if(!aggressive)
        {
            patrol();
            return;
        }

        randomWander();
    }

    /**
     * Reads actionId after setState: states 0..3 get step 0 and stand still, 4..7 get step 2, with
     * 7 giving +x, 6 -x, 5 +y and 4 -y.
     */
    public void moveInDirection(int direction)
    {
        setState(direction, false);

        moveStep = actionId < 4 ? 0 : 2;

        switch(actionId)
        {
            case 7:
                setMotion(moveStep, 0);
                break;
            case 6:
                setMotion(-moveStep, 0);
                break;
            case 5:
                setMotion(0, moveStep);
                break;
            case 4:
                setMotion(0, -moveStep);
                break;
            default:
                setMotion(0, 0);
                break;
        }
    }

    /**
     * Facing 0..3 maps to hit frames 8..11; fireBullet checks actionId of 8 or more.
     */
    private int getHitFrame()
    {
        return getFacing() + 8;
    }

    /**
     * A windup burst lasts 20 calls: on counts 1 and 11 it picks a direction 4..7 at speed 15, and
     * at 20 it returns to walk speed 3. The windup chance is 0 at difficulty 0.
     */
    public void patrol()
    {
        if(hasHitboxes()
                && actionEnded
                && Util.chance(getWindupChance()))
        {
            isWindingUp = true;
        }

        if(isWindingUp)
        {
            windupCounter++;

            if(windupCounter < 20)
            {
                if(windupCounter % 10 == 1)
                {
                    moveInDirection(Util.random(4, 7));
                    setSpeed(15);
                }
            }
            else
            {
                windupCounter = 0;
                isWindingUp = false;
                setWalkSpeed();
            }

            return;
        }

        // In contact, the monster may take a hit frame with chance 25 times the attack factor
        // (100, 50 or 25), and every targetable, live actor touching it receives onCollide from
        // this monster.
        if(collidesWith((Actor)player, true))
        {
            if(Util.chance(getAttackChance()))
            {
                setState(getHitFrame(), false);
            }

            int index = level.actorCount;

            while(--index > -1)
            {
                Sprite other = (Sprite)level.actors[index];

                if(other.isTargetable()
                        && !other.isDefeated()
                        && isTouching(other, true))
                {
                    other.onCollide(this);
                }
            }
        }
        else
        {
            // Out of contact it turns to the walking state 4..7 toward the player at speed 3. The
            // tick parity then clears one axis: even ticks move only in y and odd ticks only in x.
            faceToward(player, 4, 5, 6, 7);
            setWalkSpeed();
            computeVector();

            // Stop movement along one randomly chosen axis.
            if(Assets.getTick() % 2 == 0)
            {
                dx = 0;
            }
            else
            {
                dy = 0;
            }
        }
    }

    /**
     * If the player stands on the spawn point, the monster is activated and cooldowns[0] is bumped
     * instead of a full reset, so hp keeps its value.
     */
    public void respawn()
    {
        setPosition(startX, startY);

        if(collidesWith((Actor)player, true))
        {
            cooldowns[0]++;
            setActive(true);
            return;
        }

        setMotion(0, 0);
        spawnMoveEffect();
        setLevelStats(level.playerActor.getUserData(1));
        isWindingUp = false;
        windupCounter = 0;
        setLooping(true);
    }

    /**
     * The parameter hides the static level field. Flag-16384 monsters get ten times the table hp,
     * so 50 becomes 500. Type 47 always has 2 hp and draws a new variant.
     */
    public void setLevelStats(int level)
    {
        hp = hpTable[level - 1];

        if(hasFlag(16384))
        {
            hp *= 10;
        }

        maxHp = hp;

        if(isType(47))
        {
            maxHp = 2;
            hp = 2;
            variant = Util.random(0, 2);
        }
    }

    public void setState(int state, boolean force)
    {
        super.setState(state, force);
    }

    /**
     * Damage is the attacker's score minus this monster's weight, scaled by player stat 6: attack
     * 40, defense 10 and stat 20 give 30 * 120 / 100 = 36. A block multiplies by saveStateHook /
     * 10 and is kind 2; a crit is kind 3; otherwise kind 1 means the monster is right of the
     * attacker.
     */
    public void onCollide(Sprite attacker)
    {
        faceToward(attacker, 0, 1, 2, 3);
        setState(getSpriteIndex(), false);
        int damage = (attacker.getScore() - getWeight()) * (100 + player.getStatValue(6)) / 100;
        level.addCombo();
        int hitKind = 0;

        if(player.rollBlock())
        {
            player.setGrounded(true);
            damage = damage * Player.saveStateHook / 10;
            hitKind = 2;
        }
        else     if(player.rollCrit())
        {
            hitKind = 3;
        }
        else     if(posX > attacker.posX)
        {
            hitKind = 1;
        }

        // Then damagePercent and the element rules apply; 36 at 100 percent against element 0 with
        // currentState 1 becomes 72. Any result of 1 or less, including the 0 that adjustDamage
        // gives for unmatched cases, is raised to 20.
        damage = adjustDamage(player.damagePercent * damage / 100);

        if(damage <= 1)
        {
            damage = 20;
        }

        // Kind 3 skips this block, so hp, the bullet, the pause and the camera update are all left
        // alone for that hit.
        if(hitKind != 3)
        {
            hp -= damage;
            fireBullet();
            setPaused(true);
            updateTurnState();
        }

        level.addEffect(damage, posX, posY
                         - (getHeightDelta() >> 1), hitKind);

        // This sets the field itself to 0, so flag-16384 monsters get speed 0 and no knockback
        // from this and later hits.
        if(hasFlag(16384))
        {
            hitType = 0;
        }

        if(hitLayer == 0)
        {
            setSpeed(-hitType);
        }
        else
        {
            setSpeed(hitType);
        }

        computeVector();

        // After the vector is computed, knockback keeps only one axis: x for facing 2 and 3, y for
        // facing 0 and 1.
        switch(getFacing())
        {
            case 3:
                setMotion(dx, 0);
                break;
            case 2:
                setMotion(dx, 0);
                break;
            case 1:
                setMotion(0, dy);
                break;
            case 0:
                setMotion(0, dy);
                break;
            default:
                break;
        }

        if(attacker == player
                && hitKind == 2)
        {
            setState(getLaunchActionId(), false);
        }

        // Everything after this runs only once hp has reached zero or below. isDefeated is just hp <=
        // 0.
        if(!isDefeated())
        {
            return;
        }

        // An air hit from the player delays death: the monster is launched, and decideAction or
        // tryRangedAttack finishes it when the launch animation ends.
        if(attacker == player
                && player.isInAirAction())
        {
            setState(getLaunchActionId(), false);
            return;
        }

        dropMoney();

        if(hasFlag(16384))
        {
            handleDeath(false);

            if(castEffect != null)
            {
                castEffect.setActive(false);
            }
        }
        else
        {
            handleDeath(true);
        }
    }

    public void setStart(int startX, int startY)
    {
        this.startX = startX;
        this.startY = startY;
    }

    public static void initTables()
    {
        loadTables();
    }

    private boolean checkDropRoll()
    {
        // The roll is made but its result does not change the outcome.
        if(isDefeated()
                && !Util.chance(5))
        {
        }

        return true;
    }

    /**
     * Level state 2 forces state 2. While the player is in 16..19, the monster takes its own
     * launch state (facing + 16) without looping; otherwise it takes facing + 12 with looping. The
     * looping change is a side effect.
     */
    public int getSpriteIndex()
    {
        if((level.isState(2)))
        {
            return 2;
        }

        if(Util.inRange(player.actionId, 16, 19))
        {
            setLooping(false);
            return getFacing() + 16;
        }
        else
        {
            setLooping(true);
            return getFacing() + 12;
        }
    }

    /**
     * Facing 0..3 gives 16..19, the same range that isLaunched tests.
     */
    public int getLaunchActionId()
    {
        return getFacing() + 16;
    }

    public boolean isDefeated()
    {
        return hp <= 0;
    }

    private void spawnHitEffect()
    {
        Sprite effect = (Sprite)spawnChild(74);

        if(effect == null)
        {
            return;
        }

        effect.copyPositionFrom(this);
        effect.setFlag(64, true);
        effect.setState(0, false);
    }

    /**
     * The effect is moved one pixel lower than the monster.
     */
    private void spawnMoveEffect()
    {
        Sprite effect = (Sprite)spawnChild(73);

        if(effect == null)
        {
            return;
        }

        effect.copyPositionFrom(this);

        effect.posY++;

        effect.setFlag(64, true);
    }

    private boolean isLaunched()
    {
        return Util.inRange(actionId, 16, 19);
    }

    /**
     * The bullet takes the slot after the player's and is raised 20 pixels under flag 4096 or 40
     * under 131072, with 4096 checked first.
     */
    public void fireBullet()
    {
        Sprite bullet = (Sprite)spawnChild(1);

        if(bullet == null)
        {
            return;
        }

        bullet.setSlot(player.slot + 1);
        bullet.copyPositionFrom(this);

        if((flags & 4096) != 0)
        {
            bullet.posY -= 20;
        }
        else if((flags & 131072) != 0)
        {
            bullet.posY -= 40;
        }

        bullet.setFlag(64, true);

        // The bullet mirrors the player's action minus 8 only when that is 0..7, this monster is
        // in state 8 or above, and needsReset is clear; in every other case it gets a random state
        // 0..7.
        if(player.actionId <= 23)
        {
            if(actionId >= 8
                    && !player.needsReset
                    && player.actionId - 8 >= 0
                    && player.actionId - 8 <= 7)
            {
                bullet.setState(player.actionId - 8, false);
            }
            else
            {
                bullet.setState(Util.random(0, 7), false);
            }
        }
        else
        {
            bullet.setState(Util.random(0, 7), false);
        }

        // After the Util.chance(10) roll, a second item, kind 2, is placed with the same offsets.
        if(!Util.chance(10))
        {
            return;
        }

        Sprite extraBullet = (Sprite)spawnChild(2);

        if(extraBullet == null)
        {
            return;
        }

        extraBullet.copyPositionFrom(this);

        if((flags & 4096) != 0)
        {
            extraBullet.posY -= 20;
        }
        else if((flags & 131072) != 0)
        {
            extraBullet.posY -= 40;
        }

        extraBullet.setSlot(player.slot + 1);

        extraBullet.setFlag(64, true);

        extraBullet.setState(0, false);
    }

    /**
     * Text dump of position, hp and the attack and defense values from the tables.
     */
    public String toString()
    {
        return new StringBuffer().append(super.
                                         toString())
               .append(
                   "\n actionIDNow ")
               .append(
                   actionId)
               .append(
                   "\n posX ")
               .append(
                   posX)
               .append(
                   "\n posY ")
               .append(
                   posY)
               .append(
                   "\n hp ")
               .append(
                   hp)
               .append(
                   "\n atk ")
               .append(
                   getScore())
               .append(
                   "\n def ")
               .
               append(getWeight())
               .
               toString();
    }

    /**
     * Scans the object layer at row * cols + col in the direction of dx, and the first tile of 0
     * or 2 snaps posX against it. Every path returns true, and dx of 0 returns without a scan.
     */
    public boolean resolveX(int minCol, int maxCol, int minRow, int maxRow, boolean check)
    {
        byte tile;

        if(dx > 0)
        {
            for(int col = minCol; col <= maxCol; col++)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    tile = level.background.objectLayer.tileBytes[row * level.background
                            .cols + col];

                    if(tile == 0
                            || tile == 2)
                    {
                        // Moving right places the hitbox's right edge one pixel left of the
                        // blocking column. For example, with column 5, tile width 16 and hitbox[2]
                        // 7, posX becomes 80 - 7 - 1 = 72.
                        posX = col * level.background.tileW - hitbox[2] - 1;
                        return true;
                    }
                }
            }
        }
        else     if(dx < 0)
        {
            // Columns run from maxCol down, so the nearest blocker on the left wins; column 5 at
            // tile width 16 gives 6 * 16 - (-7) = 103.
            for(int col = maxCol; col >= minCol; col--)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    tile = level.background.objectLayer.tileBytes[row * level.background
                            .cols + col];

                    if(tile == 0
                            || tile == 2)
                    {
                        // Moving left places the hitbox's left edge on the right border of the
                        // blocking column, using hitbox[0], which is -7.
                        posX = (col + 1) * level.background.tileW - hitbox[0];
                        return true;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Rows are scanned in the direction of dy. Going down with hitbox[3] of 0, row 10 at tile
     * height 16 gives 159; going up with hitbox[1] of -16, row 3 gives 4 * 16 + 16 = 80.
     */
    public boolean resolveY(int minCol, int maxCol, int minRow, int maxRow, boolean check)
    {
        byte tile;

        if(dy > 0)
        {
            for(int row = minRow; row <= maxRow; row++)
            {
                for(int col = minCol; col <= maxCol; col++)
                {
                    tile = level.background.objectLayer.tileBytes[row * level.background
                            .cols + col];

                    if(tile == 0
                            || tile == 2)
                    {
                        posY = row * level.background.tileH - hitbox[3] - 1;
                        return true;
                    }
                }
            }
        }
        else
        {
            // dy of 0 returns here without a scan.
            if(dy >= 0)
            {
                return true;
            }

            for(int row = maxRow; row >= minRow; row--)
            {
                for(int col = minCol; col <= maxCol; col++)
                {
                    tile = level.background.objectLayer.tileBytes[row * level.background
                            .cols + col];

                    if(tile == 0
                            || tile == 2)
                    {
                        posY = (row + 1) * level.background.tileH - hitbox[1];
                        return true;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Fills the slot that afterCopy allocated for flag-16384 monsters with a hidden child, then
     * restores stats for the current level.
     */
    public void onDestroy()
    {
        if(hasFlag(16384))
        {
            items[0] = (Hero)spawnChild(0);
            items[0].setVisible(false);
        }

        setLevelStats(level.playerActor.getUserData(1));
    }

    /**
     * Only flag-16384 monsters react, getting the same knockback as in onCollide but no hp loss. A
     * kind-72 source at frame group 6 (frames 36..41) pulls the monster 30 pixels above it, and at
     * group 11 (frames 66..71) ends it.
     */
    public void onTouch(Sprite source)
    {
        if(!hasFlag(16384))
        {
            return;
        }

        faceToward(source, 0, 1, 2, 3);
        setState(getSpriteIndex(), false);

        if(hitLayer == 0)
        {
            setSpeed(-hitType);
        }
        else
        {
            setSpeed(hitType);
        }

        computeVector();

        if(source.kind == 72
                && source.frame / 6 == 6)
        {
            setPosition(source.posX, source.posY - 30);
        }

        if(source.kind == 72
                && source.frame / 6 == 11)
        {
            // castEffect is only set by tryCastSkill, so it is null until a skill has started.
            if(castEffect != null)
            {
                castEffect.setActive(false);
            }
            handleDeath(false);
        }

    }

    /**
     * Values 0..2 select the rows of the tables below and of speechTable; any other value makes
     * those helpers return 0.
     */
    public static int getDifficultyLevel()
    {
        return level.getBattleState();
    }

    /**
     * The value is passed to Util.chance: 100, 80 and 50 for battle states 0, 1 and 2.
     */
    private int getActionChance()
    {
        int chance = 0;

        switch(getDifficultyLevel())
        {
            case 0:
                chance = 100;
                break;
            case 1:
                chance = 80;
                break;
            case 2:
                chance = 50;
                break;
            default:
                break;
        }

        return chance;
    }

    /**
     * Factor 4, 2 and 1 becomes an attack chance of 100, 50 and 25 in getAttackChance.
     */
    private int getAttackFactor()
    {
        int factor = 0;

        switch(getDifficultyLevel())
        {
            case 0:
                factor = 4;
                break;
            case 1:
                factor = 2;
                break;
            case 2:
                factor = 1;
                break;
            default:
                break;
        }

        return factor;
    }

    private int getAttackChance()
    {
        return getAttackFactor() * 25;
    }

    /**
     * The windup chance rises with the state: 0, 10 and 30.
     */
    private int getWindupChance()
    {
        int chance = 0;

        switch(getDifficultyLevel())
        {
            case 0:
                chance = 0;
                break;
            case 1:
                chance = 10;
                break;
            case 2:
                chance = 30;
                break;
            default:
                break;
        }

        return chance;
    }

    private void setWalkSpeed()
    {
        setSpeed(3);
    }

    /**
     * onCollide subtracts this monster's weight from the attacker's score.
     */
    public int getScore()
    {
        return attackTable[level.playerActor.getUserData(1) - 1];
    }

    public int getWeight()
    {
        return defenseTable[level.playerActor.getUserData(1) - 1];
    }

    /**
     * Element 0 doubles damage when currentState is 1 and halves it when 0; element 1 does the
     * reverse; element 2 and currentState 2 keep it. From 36 that gives 72 or 18, and any other
     * combination gives 0.
     */
    private int adjustDamage(int damage)
    {
        int result = 0;

        switch(getElementType())
        {
            case 0:
                if(Player.currentState == 1)
                {
                    result = damage * 2;
                }
                else if(Player.currentState == 0)
                {
                    result = damage / 2;
                }
                else if(Player.currentState == 2)
                {
                    result = damage;
                }
                break;
            case 1:
                if(Player.currentState == 1)
                {
                    result = damage / 2;
                }
                else if(Player.currentState == 0)
                {
                    result = damage * 2;
                }
                else if(Player.currentState == 2)
                {
                    result = damage;
                }
                break;
            case 2:
                result = damage;
                break;
            default:
                break;
        }

        return result;
    }

    public int getElementType()
    {
        return level.playerActor.getUserData(2);
    }

    /**
     * speechTable is indexed by difficulty level. Each entry must be a non-empty String[], or
     * Util.random's range becomes inverted.
     */
    private String pickSpeech()
    {
        String[] lines = (String[])speechTable.elementAt(getDifficultyLevel());
        return lines[Util.random(0, lines.length - 1)];
    }

    /**
     * One colour per difficulty value 0..2 for the speech text, and 0 for any other value.
     */
    private int getSpeechColor()
    {
        int color = 0;

        switch(getDifficultyLevel())
        {
            case 0:
                color = 16711680;
                break;
            case 1:
                color = 16776960;
                break;
            case 2:
                color = 65280;
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * Looping is turned off for the launch states 16..19, so their last frame is held and
     * actionEnded reports the landing.
     */
    void setLooping(boolean loop)
    {
        loops = loop;
    }

    void setMotion(int vx, int vy)
    {
        setSpeedXY(vx, vy);
    }

    void setBasePoint(int x, int y)
    {
        setBase(x, y);
    }

    /**
     * Index 0 is shared by the respawn delay and the cast, and both reset it through resetCounter
     * or the count itself.
     */
    boolean countDown(int idx, int limit)
    {
        return tickCounter(idx, limit);
    }

    /**
     * Callers pass hit states 0..3 when struck and walking states 4..7 when approaching.
     */
    void faceToward(Sprite other, int upState, int downState, int leftState, int rightState)
    {
        bounceFrom(other, upState, downState, leftState, rightState);
    }

    boolean isTouching(Sprite other, boolean world)
    {
        return collidesWith(other, world);
    }

    void updateFlip()
    {
        updateDirection();
    }

    /**
     * Body contact hits the hero; like every other attack here, it passes over a target that is
     * already down.
     */
    private void attackPlayer()
    {
        if(!player.isDead())
        {
            player.onCollide(this);
        }
    }
}
