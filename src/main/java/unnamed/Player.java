/*
 * Runs the player-controlled hero. Each frame it reads input, picks an action, resolves hits in
 * both directions and collides with tiles. It also owns the static character sheet that the rest
 * of the game reads directly: level, health, stamina, gold, equipment and five inventory grids.
 * Stats are rebuilt only by resetStats followed by recalculateStats, which start from the
 * per-level tables and add learned skill bonuses, equipment sums and statUpgrades; setLevel,
 * addLevel and equipItem use that pair, and addStatUpgrade and upgradeSkill reach it through
 * setLevel. initStatic must run before any rebuild, because it loads the tables and builds skills
 * and keySkills. Saving writes the grids and then the fields, and loading reads them in that same
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Player extends Sprite implements Controllable {

    /**
     * Counts down once per update. While it is positive, health is held at maxHealth, and draw
     * flickers the hero when Level.flashEnabled is set. The death path in update sets it to 30.
     */
    int reviveTimer;
    /**
     * Written as a single byte by writeFields and set back to 6 when afterCopy restores a new
     * game.
     */
    static int unlockCount = 6;
    static final String[] heroNames = {"西门吹血", "楚流香", "叶古城", "李巡欢", "花漫楼", "陆小风"};
    /**
     * When true, syncState returns at once and update hands control to updateTarget, which clears
     * the flag once the hero touches Hero.focusTarget.
     */
    static boolean needsReset;
    /**
     * Permanent bonuses added on each rebuild by recalculateStats. Index 0 adds to maxHealth, 1 to
     * dodgeChance, 2 to lifesteal, 3 to maxStaminaCap and 4 to critChance.
     */
    private static int[] statUpgrades = new int[5];
    /**
     * Particle system that draw keeps centred on the hero while it is non-null.
     */
    static ParticleSystem focusTarget;
    static final int[] colorPaletteA = {3283740, 1901060, 1662661, 9460297, 1257063, 805284, 12036770, 4009774, 4754410, 6765623,
            16770137, 13261372, 16185849, 15174753, 6113346, 1283324, 16022018, 9718047, 1984856, 16111259, 5267863,
            16358210, 7186377, 12680813, 5881525, 9628900, 11071712};
    static final int[] colorPaletteB = {3283740, 1901060, 11471370, 9460297, 5510401, 8660231, 12036770, 4009774, 15342877, 6765623,
            16770137, 13261372, 16185849, 15174753, 6113346, 16728642, 16022018, 9718047, 1984856, 16111259, 10759946,
            16358210, 15359005, 12680813, 15438745, 12474978, 16354139};
    static final int[] colorPaletteC = {1718845, 8481, 8219864, 7699034, 3682116, 7488703, 12036770, 4009774, 10918119, 2451561,
            9691385, 13261372, 16185849, 15174753, 6113346, 11839223, 97525, 9718047, 1984856, 16111259, 7899334,
            16358210, 9543379, 7189189, 15438745, 12474978, 12109043};
    static final int[] colorPaletteD = {48316, 10878207, 29812, 6940651, 33023, 2146559, 2138367, 6356991, 24704};
    static final int[] colorPaletteE = {13863218, 15197567, 9990718, 13876786, 33023, 2146559, 2138367, 6356991, 24704};
    static final int[] colorPaletteF = {7754207, 12697815, 4013242, 10325949, 33023, 2146559, 2138367, 6356991, 24704};
    /**
     * The four fields below drive the climbing mode in handleSpecial. While boostActive is set,
     * dashTimer counts down one per frame, and climbSpeed keeps whatever value it already had
     * until the timer reaches 0.
     */
    public static boolean isPlayerActive = true;
    public static boolean boostActive = false;
    public static int climbSpeed = 0;
    public static int dashTimer = 0;
    private boolean hasPendingAction;
    public boolean marked;
    /**
     * Static, so every Player instance shares one state. isCurrentState compares against it, and
     * draw and onRemove branch on state 2.
     */
    public static int currentState = 2;
    /**
     * One entry per skill index, built by initStatic. getStatValue reads each entry's level from
     * its state field.
     */
    static Skill[] skills;
    static int spareCounter = 0;
    static int bonusCounter = 0;
    /**
     * applySkill sets this to the used skill's stat value. setState puts it back to 100 for
     * actions 8 to 23.
     */
    int damagePercent = 100;
    /**
     * Counts setState calls, not frames. The hero stays invulnerable while it is positive. It is
     * set to 100 on a free revive and by resetFull.
     */
    static int cooldownTimer;
    /**
     * One-shot flag that afterCopy reads to wipe the hero back to a new game.
     */
    static boolean isRestoring;
    /**
     * Four equipment slots. Every sum method dereferences each entry, so all four must hold an
     * Item before stats are rebuilt. Entry 3 also selects the weapon icon.
     */
    static Item[] equippedSlots = null;
    private static int baseMaxHealth;
    static int maxHealth;
    /**
     * Can go below 0, because reduceHealth does not floor it; isDead treats any value of 0 or less
     * as dead.
     */
    static int health;
    static int stamina = 1000;
    static int attackPower;
    static int defensePower;
    static int critChance = 10;
    static int stunBonus;
    static int dodgeChance = 10;
    static int staminaRegen = 0;
    static int boneBonus = 0;
    static int lifesteal = 0;
    static int moveStep = 8;
    static int staminaRate = 80;
    static int maxStaminaCap = 1000;
    static int gold;
    static int experience;
    static int level = 1;
    /**
     * Buffered next attack. handleInput stores a follow-up action in comboAction and opens the
     * window, then plays it once the current action ends.
     */
    private boolean isComboWindowOpen;
    private int comboAction;
    static boolean isInvulnerable;
    static boolean damageDisabled;
    /**
     * Three skills bound to keys 2048, 1024 and 512, in that order.
     */
    static Skill[] keySkills;
    /**
     * Stepped by tickCombo. While it is non-zero, update does nothing after tickCombo.
     */
    int attackFrames;
    boolean isGrounded;
    boolean projectileEnabled;
    int reboundCount = 0;
    final int reboundLimit;
    boolean isFalling;
    int reboundTimer;
    final int reboundDelay;
    boolean isDoubleJumpUsed;
    static int[] skinColorsA = {11095895, 14969430, 7286079, 4395277, 15308614, 6252885, 15841946, 14459144, 10562370, 13974594,
            12285211, 16702723};
    static int[] skinColorsB = {9397065, 14129496, 5317146, 4395277, 15586401, 10233658, 16642986, 16643243, 13314882, 14040387,
            14599317, 16708266};

    /**
     * Rebound limits are fixed at 3 per instance. The rebound counters start at 0.
     */
    public Player() {
        reboundLimit = 3;
        reboundTimer = 0;
        reboundDelay = 3;
        isAttacking = false;
    }

    /**
     * Returns true while attackFrames is non-zero, which makes update stop for that frame. Values
     * 10 to 12 advance by one per call, so 10 reaches 13 in three calls. Values from 13 to 20 and
     * values below 10 are left unchanged here. Above 20 the counter is cleared and the hero
     * returns to the standing action of its facing. endReplay also clears the counter.
     */
    public boolean tickCombo() {
        if (attackFrames == 0) {
            return false;
        }
        if (attackFrames < 10) {
        } else if (attackFrames >= 10 && attackFrames <= 12) {
            attackFrames++;
        } else if (attackFrames > 12 && attackFrames <= 20) {
        } else if (attackFrames >= 20) {
            attackFrames = 0;
            setState(getFacing(), false);
        }
        return true;
    }

    public void spawnEffects() {
        int count;
        // Runs only on half of the hits.
        if (Util.chance(50) == false) {
            return;
        }
        // The sample count lies between the skill-5 stat value and twice that value, so a value of
        // 3 gives between 3 and 6 on-screen points. Points are picked relative to the current
        // view.
        int power = Sprite.player.getStatValue(5);
        count = Util.random(power, power * 2);
        while (--count > -1) {
            int x = Util.random(0, GameCanvas.getScreenWidth()) + Actor.level.viewX;
            int y = Util.random(0, GameCanvas.getScreenHeight()) + Actor.level.viewY;
            getTileAt(x, y);
            Hero effect = null;
            if (effect == null) {
                continue;
            }
            effect.setAction(2);
            effect.setPosition(x, y);
            effect.setMoveTimer(1);
            effect.setDelay(Util.random(0, 8));
            effect.setAttackPower(attackPower);
        }
    }

    /**
     * Called once per frame from update after updateCombat. It pushes the hero out of blocking
     * actors and then checks for a level-up.
     */
    private void syncState() {
        if (needsReset) {
            return;
        }
        checkEnemyCollisions();
        levelUpCheck();
    }

    /**
     * Must follow resetStats. Most lines add onto the current value, so calling this twice without
     * resetStats in between would count the equipment bonuses twice. maxHealth and maxStaminaCap
     * are assigned rather than added; for example, baseMaxHealth 500 with statUpgrades[0] of 50
     * gives 550 every time.
     */
    public void recalculateStats() {
        maxHealth = baseMaxHealth + statUpgrades[0];
        maxStaminaCap = 1000 + statUpgrades[3];
        attackPower += sumAttackValues();
        defensePower += sumDefenseValues();
        critChance += sumCritValues() + statUpgrades[4];
        stunBonus += sumStunValues();
        staminaRegen += sumRegenValues();
        dodgeChance += sumDodgeValues() + statUpgrades[1];
        boneBonus += sumBoneValues();
        lifesteal += sumLifestealValues() + statUpgrades[2];
    }
    /**
     * Per-level tables indexed by level - 1. Since levels are clamped to 1..100, each table needs
     * 100 entries.
     */
    static int[] levelHealthTable = null;
    static int[] levelAttackTable = null;
    static int[] levelDefenseTable = null;

    public static void loadStatTables() {
        Vector vector = null;
        try {
            // The loader returns health, attack and defense tables as vector elements 0, 1 and 2.
            // An exception is printed, not rethrown.
            vector = DataLoader.loadStatTables();

        } catch (Exception e) {
            e.printStackTrace();
        }
        levelHealthTable = (int[]) vector.elementAt(0);
        levelAttackTable = (int[]) vector.elementAt(1);
        levelDefenseTable = (int[]) vector.elementAt(2);
    }

    public void afterCopy() {
        setSlot(1);
        // The weapon slot that setFrame and draw read, as Monster and Soldier give theirs.
        allocSlots(1);
        // The hitbox spans x from -7 to 7 and y from -12 to 3 relative to the position. resolveX
        // and resolveY snap against entries 0 and 2 for the left and right edges and entries 1 and
        // 3 for the top and bottom.
        Util.setRect(hitbox, -7, -12, 7, 3);
        // New-game path. It clears gold, equipment, grids and story flags, and drops back to level
        // 1.
        if (isRestoring) {
            isRestoring = false;
            resetAll();
            Sprite.player.resetPlayer();
            // keySkills holds three entries, so the first three skills are bound to the three
            // skill keys. skills must therefore hold at least three.
            System.arraycopy(skills, 0, keySkills, 0, keySkills.length);
            clearStatUpgrades();
            resetUpgradeTimer();
            unlockCount = 6;
            int k = GameMenu.storyFlags.length;
            while (--k > -1) {
                GameMenu.storyFlags[k] = 0;
            }
            BattleScene.freezeFlag = false;
        }

        // level already holds the loaded value from readFields. setLevel rebuilds the stats,
        // zeroes experience and refills both meters before the parked values replace them.
        if (isLoading) {
            setLevel(level);
            health = savedHealth;
            stamina = savedStamina;
            isLoading = false;
        }
    }
    /**
     * While true, the hero is drawn without flicker, the weapon layer and particles are skipped,
     * applySkill ignores stamina and useSlot refuses to fill a full meter.
     */
    static boolean isReplaying;

    public void setState(int state, boolean checkActionEnded) {
        super.setState(state, checkActionEnded);

        // Invulnerability follows the action id. Below 8 it is cleared, 8 to 20 clear it, and 21
        // to 23 set it. Ids above 23 leave it as it is. All of 8 to 23 also reset damagePercent.
        if (actionId < 8) {
            setInvulnerable(false);
        } else if ((actionId > 7) && (actionId <= 23)) {
            if (actionId > 20) {
                setInvulnerable(true);
            } else {
                if (
                        (actionId != 32)
                        && (actionId != 37)
                        && (actionId != 38)
                        && (actionId != 43)) {
                    setInvulnerable(false);
                } else {
                    setInvulnerable(true);
                }
            }
            resetDamage();
        }
        // The counter is decremented after the test on each call. A value of 100 therefore keeps
        // the hero invulnerable through the next 100 setState calls, and the call that brings it
        // to 0 clears the flag. At 0 or below the test fails, and the value keeps falling with no
        // effect.
        if (cooldownTimer-- > 0) {
            setInvulnerable(true);
            if (cooldownTimer == 0) {
                setInvulnerable(false);
            }
        }
    }

    public void setFrame(int frame) {
        // Items 1 and up follow the hero's animation frame. items[0] keeps its own frame, which
        // draw reads to pick the weapon width.
        super.setFrame(frame);
        // Index 0 is skipped
        int l = items.length;
        while (--l > 0) {
            items[l].frame = frame;
        }
    }

    public void addGold(int money) {
        gold += money;
    }

    public void addGoldAmount(int amount) {
        gold += amount;
    }

    public static void setGold(int amount) {
        gold = amount;
    }

    public void draw(CanvasGraphics graphics, int cameraX, int cameraY) {
        if (image == null) {
            return;
        }
        // The weapon layer is drawn before the body, so the body covers it. It is drawn only for
        // type 26, outside state 2 and not during a replay.
        if (isCurrentState(2) == false && isType(26)) {
            if (isReplaying == false) {
                items[0].copyPositionFrom(this);
                items[0].draw(graphics, cameraX, cameraY);
            }
        }
        // While the revive timer runs, draw only every other frame
        if (reviveTimer != 0 && Level.flashEnabled) {
            // With reviveTimer at 30, only the even values 30, 28 and so on draw, so the body
            // shows on 15 of the 30 frames. During a replay the odd values draw too, so there is
            // no flicker.
            if (reviveTimer != 0 && reviveTimer % 2 == 0) {
                super.draw(graphics, cameraX, cameraY);
            } else if (isReplaying) {
                super.draw(graphics, cameraX, cameraY);
            }
        } else {
            super.draw(graphics, cameraX, cameraY);
        }

        // The particle origin sits 10 pixels above the hero in screen coordinates, found by
        // subtracting the camera offset.
        if (focusTarget != null && Sprite.player.isCurrentState(2) == false && isReplaying == false) {

            ParticleSystem.setRenderMode(0);
            focusTarget.setOrigin(Sprite.player.posX - cameraX, Sprite.player.posY - cameraY - 10);
            if (isCurrentState(0) && items[0] != null) {
                int weaponW = 0;
                int weaponH = 0;
                // The weapon width comes from the weapon item's frame. Frame 6 gives 59, so the
                // horizontal spawn range is 29 and the vertical one is 14. Any other frame than 0,
                // 6 or 12 gives 0 and collapses the range.
                switch (items[0].frame) {
                    case 0:
                        weaponW = 48;
                        break;
                    case 6:
                        weaponW = 59;
                        break;
                    case 12:
                        weaponW = 75;
                        break;
                    default:
                        break;
                }
                int halfW = weaponW / 2;
                int quarterW = halfW / 2;
                focusTarget.setSpawnRangeX(halfW, halfW);
                focusTarget.setSpawnRangeY(quarterW, quarterW);
                focusTarget.setOrigin(Sprite.player.posX - cameraX, Sprite.player.posY - cameraY);

            }
            focusTarget.updateParticles();
            ParticleSystem.diffuseCells();
            focusTarget.render(graphics);
        }
    }

    public void tick() {
        super.tick();
    }
    /**
     * Set by readFields and consumed once by afterCopy, which then applies savedHealth and
     * savedStamina.
     */
    static boolean isLoading;

    public void update() {
        // While the timer runs, visibility is random, at about two frames in three. It is forced
        // back on when the timer reaches 0.
        if (getTimer() > 0) {

            visible = (Assets.nextRandom() % 3) != 0;
            setTimer(getTimer() - 1);
            if (getTimer() == 0) {
                visible = true;
            }

        }

        // Runs before anything else so that a finished skill action gives back the HUD and clears
        // invulnerability on the same frame.
        updateWeaponFlag();

        // Hit-stun actions return to the standing action with the same remainder once they end.
        // For example, 25 returns to 1.
        if ((actionId >= 24) && (actionId <= 28) && actionEnded) {
            setState(actionId % 4, false);
        }
        if (reviveTimer > 0) {
            reviveTimer--;
            health = maxHealth;
        } else if (isDead()) {
            int targetColor = 0xff0000;
            boolean found = true;
            while (found) {
                CanvasGraphics graphics = Assets.beginFrame();
                Actor.level.drawScene(graphics);
                if (graphics.animate(true, targetColor)) {
                    found = false;
                }
                Assets.flushFrame();
            }
            // Action 36 is the one onCollide enters when health reaches 0. In trial mode 0 the
            // hero revives at full health with 100 setState calls of invulnerability; otherwise
            // any open dialog is closed. Either way the level ends the battle.
            if (isActiveAt(36)) {
                this.reviveTimer = 30;
                if (Util.trialMode == 0) {
                    Dialog.show(Actor.level, "试玩阶段，免费复活", 3, 30, true);
                    health = maxHealth;
                    cooldownTimer = 100;
                } else {
                    if (Dialog.isShowing()) {
                        Dialog.close();
                    }
                }
                Actor.level.onBattleEnd();
            }
            return;
        }
        // Special-stage movement replaces the rest of the update, including the base update.
        if (handleSpecial()) {
            return;
        }
        super.update();
        handleActionStart();
        // The hero steers toward the focus target and skips combat and input until the two touch.
        if (needsReset) {

            updateTarget();
            return;


        }
        // While a combo or waiting action is running, nothing below runs. A waiting action (79 to
        // 81) falls back to action 1 once it ends.
        if (tickCombo()) {
            return;
        }
        if (isWaitingAction() && actionEnded == false) {
            return;
        }
        if (isWaitingAction() && actionEnded) {
            setState(1, false);
        }
        // The order is: hits the hero deals, push-back and level-up, then input choosing the next
        // action, then movement from that action's frame data.
        updateCombat();
        syncState();
        handleInput();
        checkActionHints();
        applyMovement();
    }

    public void applyMovement() {
        // Frame data holds six shorts per animation frame, so frame is an index that steps by 6.
        // Entries 1 and 2 are cumulative x and y offsets.
        short[] frameData = image.actionFrames[actionId];
        short xSpeed = frameData[frame + 1];
        short ySpeed = frameData[frame + 2];
        short xSpeed1 = frameData[frame + 3];
        short ySpeed1 = frameData[frame + 4];
        short extra = frameData[frame + 5];
        if ((xSpeed == 0) && (ySpeed == 0)) {
            setMoveState(MoveState.IDLE);
            return;
        }
        if (isFacingLeft() || isFacingRight()) {
            if (getTimer() == 0) {
                // Speed is the change in offset since the previous frame. If the previous x offset
                // is 10 and the current one is 16, the hero moves 6. Frame 0 uses the raw offset.
                // Horizontal facings move only in x, and the others only in y.
                setSpeedXY(frame == 0 ? xSpeed : (xSpeed - frameData[frame - 6 + 1]), 0);
            }
            setMoveState(MoveState.WALK);
        } else {
            if (getTimer() == 0) {
                setSpeedXY(0, frame == 0 ? ySpeed : (ySpeed - frameData[frame - 6 + 2]));
            }
            setMoveState(MoveState.FALL);
        }
    }

    public void onCollide(Sprite target) {
        // No damage while invulnerable, while damage is disabled or on a special stage.
        if (isInvulnerable || damageDisabled) {
            return;
        }
        if (Util.contains(Actor.level.stageId, Actor.level.hiddenKeyIds)) {
            return;
        }

        setPaused(true);
        // Damage is the target's score minus defense, varied by ±10% and scaled by difficulty.
        // With score 120 and defense 20, it is 90 to 110 before scaling, and 135 to 165 on
        // difficulty 0.
        int damage = target.getScore() - getDefense();
        damage = scaleDamage(Util.random(damage * 9 / 10, damage * 11 / 10));
        int effectType = 0;

        // Effect type 3 marks a dodge. It skips every health change, yet the number is still
        // passed to addEffect. Type 1 is used when the hero is to the right of the target.
        if (rollDodgeChance()) {
            effectType = 3;
        } else if (posX > target.posX) {
            effectType = 1;
        }

        if (effectType != 3) {
            if (this.isSlotUnlocked(6)) {
                damage = damageTakenPercent * damage / 100;
            }
            // The value is clamped to 20 through 9999 and then scaled by difficulty again, so
            // difficulty 2 can bring it down to 10. Traps deal a flat tenth of maxHealth. Any hit
            // is capped at a fifth, which is 200 when maxHealth is 1000.
            damage = scaleDamage(Util.clamp(damage, 20, 0x270f));
            if (target instanceof Trap) {
                damage = maxHealth / 10;
            }
            if (damage > maxHealth / 5) {
                damage = maxHealth / 5;
            }
            reduceHealth(damage);
            // Enters the hit-stun action 24 to 27 matching the current remainder, then tries
            // automatic healing.
            setState(actionId % 4 + 24, false);
            Actor.level.leftEffect.play();
            autoHeal();
        }

        Actor.level.addEffect(damage, posX, posY - (getHeight() >> 1), effectType);
        // Action 36 is what update's death path looks for.
        if (health <= 0) {
            setState(36, false);
        }
    }


    public void restoreHealth(int amount) {
        // Capped at maxHealth. There is no lower bound, so a negative amount can bring health
        // down.
        health += amount;
        health = Util.min(health, maxHealth);
    }

    public void restoreStamina(int staminaRestore) {
        stamina += staminaRestore;
        stamina = Util.min(stamina, maxStaminaCap);

    }

    public void reduceHealth(int damage) {
        // There is no floor; isDead treats any value of 0 or less as dead.
        health -= damage;

    }

    /**
     * The hero steps back to its previous position in three cases: living flag-4096 actors, any
     * flag-262144 actor, or flag-32768 actors of type 41 or 38 in action 0. Touching a 4096 actor
     * during hit stun first restores the combo.
     */
    final void checkEnemyCollisions() {
        // Actors are visited from the last index to the first. restoreCombo acts only when an
        // action is pending.
        int j = Actor.level.actorCount;
        while (--j > -1) {
            Sprite actor = (Sprite) Actor.level.actors[j];
            if (actor.hasFlag(4096)) {
                if (!actor.isDead()) {
                    if (!collidesWith((Actor) actor, true)) {
                        continue;
                    }
                    if (isHitStun()) {
                        restoreCombo();
                    }
                    restorePosition();
                }
            } else if (actor.hasFlag(262144)) {
                if (collidesWith((Actor) actor, true)) {
                    restorePosition();
                }
            } else if (actor.hasFlag(32768) && (actor.isType(41) || actor.isType(38)) && actor.actionId == 0 && collidesWith((Actor) actor, true)) {
                restorePosition();
            }
        }
    }

    private void updateCombat() {
        Sprite target;
        boolean hitFlag = false;
        int totalEnemies = Actor.level.actorCount;
        // Each living attackable actor touching the hero receives onCollide with the hero as its
        // source, so the target's own code settles the damage.
        while (--totalEnemies > -1) {
            target = (Sprite) Actor.level.actors[totalEnemies];
            if (target.isAttackable()) {
                if (!target.isDead() && collidesWith(target, true)) {
                    target.onCollide(this);
                    hitFlag = true;
                    continue;
                }
                // Attackable actors the hero is not touching are unpaused only while the hero has
                // no active hitboxes.
                if (!hasHitboxes()) {
                    target.setPaused(false);
                }
            }
        }
        // On any hit this frame, the hero heals lifesteal percent of max health and regains
        // staminaRegen stamina. For example, 5 percent of 1000 is 50.
        if (hitFlag) {
            if (actionId != 32 && actionId != 37 && actionId != 38 && actionId != 43) {
            }
            randomHitShake();

            spawnEffects();
            // An air attack that also passes the crit roll adds a burst, a stronger shake and a
            // speed-up.
            if (isInAirAction() && Util.chance(critChance)) {
                spawnBurst();
                GameCanvas.startShake(6);
                Actor.level.setSpeedUp(10);
            }
            restoreHealth(lifesteal * maxHealth / 100);
            restoreStamina(staminaRegen);

        }


    }

    public void setGrounded(boolean grounded) {
        isGrounded = grounded;
    }

    /**
     * A 20% roll that records its result in isGrounded. handleInput later reads it when a buffered
     * combo plays.
     */
    public boolean rollBlock() {
        if (Util.chance(20)) {
            isGrounded = true;
            return true;
        }
        isGrounded = false;
        return false;
    }

    public boolean rollFail() {
        return !Util.chance(100);
    }

    public boolean rollDodgeChance() {
        return Util.chance(dodgeChance);
    }

    private void handleInput() {
        // With a projectile armed, holding 256 during a standing action fires once and disarms.
        if (projectileEnabled && GameCanvas.isKeyHeld(256) && isGroundAction()) {

            useWeapon();
            setArmed(false);
            return;
        }
        // Hit stun ignores input entirely, and the speed is not zeroed either.
        if (actionId >= 24 && actionId <= 28) {
            return;
        }
        setSpeedXY(0, 0);
        if (GameCanvas.isKeyHeld(256)) {
            rollBlock();

            // Attack from a standing action 0 to 3 starts attack action 8 to 11. During 8 to 19 a
            // press buffers the next tier, four ids up, once per window; for example, action 9
            // buffers 13.
            if (actionId < 4) {
                setState(actionId + 8, false);
            } else if ((actionId > 7) && (actionId < 20) && isComboWindowOpen == false) {
                comboAction = actionId + 4;
                isComboWindowOpen = true;
            }
        }
        if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyHeld(1)) {

            // A running action with live hitboxes cannot be cancelled by a move key. Action 37 is
            // only nudged 3 pixels in that direction.
            if (actionEnded == false && hasHitboxes()) {
                if (actionId == 37) {
                    setSpeedXY(0, -3);
                }
                return;
            }
            // Key 1 moves up (negative y), 16 down, 64 left and 4 right, entering walking actions
            // 4 to 7.
            setSpeedXY(0, -moveStep);
            setState(4, false);
        } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyHeld(16)) {
            if (actionEnded == false && hasHitboxes()) {
                if (actionId == 37) {
                    setSpeedXY(0, 3);
                }
                return;
            }
            setSpeedXY(0, moveStep);
            setState(5, false);
        } else if (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
            if (actionEnded == false && hasHitboxes()) {
                if (actionId == 37) {
                    setSpeedXY(-3, 0);
                }
                return;
            }
            setSpeedXY(-moveStep, 0);
            setState(6, false);
        } else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
            if (actionEnded == false && hasHitboxes()) {
                if (actionId == 37) {
                    setSpeedXY(3, 0);
                }
                return;
            }
            setSpeedXY(moveStep, 0);
            setState(7, false);
        } else if (GameCanvas.isKeyPressed(128) || GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(32)) {
        } else if (GameCanvas.isKeyPressed(8)) {
            try {
                onLand();
            } catch (Exception e) {
                onLand();
            }
        } else if (GameCanvas.isKeyPressed(2048)) {
            applySkill(keySkills[0]);
        } else if (GameCanvas.isKeyPressed(1024)) {
            applySkill(keySkills[1]);
        } else if (GameCanvas.isKeyPressed(512)) {
            applySkill(keySkills[2]);
        } else if (actionId < 8) {
            setState(getFacing(), false);
        } else if (actionEnded && isComboWindowOpen) {
            // The buffered attack plays only if it still matches the current facing. Otherwise a
            // running attack from 8 to 19 moves up a tier in its current facing, so 10 goes to 14.
            if (comboAction % 4 == getFacing()) {
                setState(comboAction, false);
                if (isInAirActionNow() && isGrounded) {
                    onAttackEnd();
                }
            } else if (actionId > 7 && actionId < 20) {
                setState(actionId + 4, false);
            }
            isComboWindowOpen = false;
        } else if (actionEnded && !isComboWindowOpen) {
            setState(getFacing(), true);
        }
    }

    public void setInvulnerable(boolean state) {
        isInvulnerable = state;
    }

    public void equipItem(int slotIndex, int row, int col) {
        // slotIndex selects both the inventory grid, through getSlots, and the equipment slot.
        // Items above the hero's level are refused with a notice.
        Item[][] slots = getSlots(slotIndex);
        Item equippedItem = slots[row][col];
        int reqLevel = equippedItem.getRequiredLevel();
        if (reqLevel > level) {
            Dialog.showNotice("等级不够", 0xff0000);
            return;
        }
        // A single item swaps places with the equipped one. That puts the old piece, possibly
        // null, into the grid cell.
        if (equippedItem.count == 1) {
            Item previousItem = equippedSlots[slotIndex];
            equippedSlots[slotIndex] = equippedItem;
            slots[row][col] = previousItem;

        } else {
            // A stack gives up one unit, and the old piece goes back through addSlotItem.
            Item previousItem = equippedSlots[slotIndex];
            equippedItem.count--;
            addSlotItem(previousItem);
            equippedSlots[slotIndex] = equippedItem;
            equippedSlots[slotIndex].count = 1;
        }
        // A full rebuild is needed because recalculateStats only adds the equipment sums onto a
        // fresh base.
        resetStats();
        recalculateStats();
        refreshWeaponIcon();
    }

    final void setLevel(int newLevel) {
        // Out-of-range levels are clamped, so 150 becomes 100 and 0 becomes 1. Experience is
        // always zeroed, and both meters are refilled after the rebuild.
        int k = Util.clamp(newLevel, 1, 100);
        experience = 0;
        newLevel = k;
        level = newLevel;
        k--;
        resetStats();
        recalculateStats();
        health = maxHealth;
        stamina = maxStaminaCap;
    }

    final void addLevel(int newLevel) {
        // Only the upper bound is enforced. level must stay at least 1, because resetStats reads
        // the tables at level - 1. Experience is kept.
        int k = level + newLevel;
        if (k >= 100) {
            level = 100;
        } else {
            level = k;
        }
        resetStats();
        recalculateStats();
        health = maxHealth;
        stamina = maxStaminaCap;
    }

    public void resetStats() {
        int k = level - 1;
        // Base values come from the level tables. The percentage stats, regen and bonuses start
        // from 0, and damageTakenPercent starts from 100. Learned skill bonuses are then applied
        // on top.
        baseMaxHealth = levelHealthTable[k];
        attackPower = levelAttackTable[k];
        defensePower = levelDefenseTable[k];
        critChance = 0;
        dodgeChance = 0;
        staminaRate = 0;
        lifesteal = 0;
        saveStateHook = 15;
        damageTakenPercent = 100;
        staminaRegen = 0;
        dodgeChance = 0;
        boneBonus = 0;
        stunBonus = 0;
        applyWeaponStats();
    }

    public static void applyWeaponStats() {
        // Every skill that is not disabled gets its bonus applied. Unlearned skills have a stat
        // value of 0, so for them attack and defense stay at the table value.
        int skillIndex = skills.length;
        while (--skillIndex > -1) {
            if (skills[skillIndex].isDisabled() == false) {
                applyStatBonus(skills[skillIndex].getIndex());
            }
        }

    }

    /**
     * Percentage bonuses replace the table value. For example, a table value of 100 with stat 20
     * becomes 120. Type 6 adds flat to staminaRegen.
     */
    public static void applyStatBonus(int statType) {
        int statValue = Sprite.player.getStatValue(statType);
        switch (statType) {

            case 4:
                // This replaces the table value instead of adding to it, so it must run before the
                // equipment sums are added.
                attackPower = levelAttackTable[level - 1] * (100 + statValue) / 100;
                break;
            case 5:
                defensePower = levelDefenseTable[level - 1] * (100 + statValue) / 100;
                break;
            case 6:
                staminaRegen = staminaRegen + statValue;

                break;
            default:
                break;
        }
    }

    private void refreshWeaponIcon() {
        // Equipment slot 3 picks the image. An icon index of 0 loads "/nanzhuwuqi_1.png".
        GameImage icon = buildWeaponIcon(equippedSlots[3].getIconIndex());
        setSlot(5, icon, true);
    }

    private GameImage buildWeaponIcon(int j) {
        return GameImage.load("/nanzhuwuqi_" + (j + 1) + ".png");

    }

    void addExperience(int amount) {

        // At level 10 with an amount of 50, (100 + 50 - 10) / 100 = 1, so the gain is 49 before
        // Util.expRate. Zero or negative gains are ignored.
        int exp = 5 * level - ((100 + amount - level) / 100);
        if (exp <= 0) {
            return;
        }

        experience += exp * Util.expRate;
        System.out.println("得到exp   " + exp * Util.expRate);
        Util.log("exx " + experience);
        int next = expThresholds[level - 1];
        System.out.println("next    " + next);
        // Levels up at most once per call. setLevel zeroes experience, so any surplus above the
        // threshold is dropped.
        if (experience >= next) {
            System.out.println("升级！！！！！");
            setLevel(level + 1);
            Actor.level.onLevelUp();

        }
    }
    /**
     * Experience needed at each level, indexed by level - 1.
     */
    static int[] expThresholds;

    public static void loadExpTable() {
        Vector vector = null;
        try {
            vector = DataLoader.loadExpTable();

        } catch (Exception e) {
            e.printStackTrace();
        }
        expThresholds = (int[]) vector.elementAt(0);
    }

    public boolean consumeStamina(int required) {
        // Returns false and shows a message when stamina is too low
        if (stamina >= required) {
            stamina -= required;
            return true;
        } else {
            BattleScene.showMessage("斗气不足");
        }
        return false;
    }

    public void applySkill(Skill skill) {

        if (isAttacking) {
            return;
        }
        // During a replay, neither the null check nor the stamina cost applies.
        if (!isReplaying && (skill == null || !consumeStamina(skill.getCost()))) {
            return;
        }
        // From here the skill index chooses the action. Index 0 uses 32 plus the facing; indexes
        // 1, 2 and 3 use 37, 43 and 38. Each one hides the HUD and sets invulnerability, and
        // updateWeaponFlag undoes both when the action ends.
        isAttacking = true;
        switch (skill.getIndex()) {
            case 0:
                Level.hideHud = true;
                setInvulnerable(true);
                setState(32 + getFacing(), false);
                break;
            case 1:
                Level.hideHud = true;
                setInvulnerable(true);
                setState(37, false);
                break;
            case 2:
                Level.hideHud = true;
                setInvulnerable(true);
                setState(43, false);
                break;
            case 3:
                Level.hideHud = true;
                setInvulnerable(true);
                setState(38, false);
                break;
            default:
                break;
        }
        damagePercent = getStatValue(skill.getIndex());
        // Clearing input keeps the key that triggered the skill from being read again by
        // handleInput.
        GameCanvas.resetInputState();
    }

    public void setKeySkill(Skill skill, int slot) {
        keySkills[slot] = skill;
    }

    public static void writeFields(DataOutputStream entry) {
        try {
            entry.writeBoolean(BattleScene.freezeFlag);
            entry.writeInt(health);
            entry.writeInt(stamina);
            entry.writeInt(gold);
            entry.writeInt(level);
            // Each array is written from its last index down to 0, and readFields reads with the
            // same descending loops. Skill states, key-skill indexes, unlockCount and story flags
            // are stored as single bytes. Every keySkills entry must be non-null at this point.
            int k = skills.length;
            while (--k > -1) {
                entry.writeByte(skills[k].state);
            }
            k = keySkills.length;
            while (--k > -1) {
                entry.writeByte(keySkills[k].getIndex());
            }
            k = statUpgrades.length;
            while (--k > -1) {
                entry.writeInt(statUpgrades[k]);

            }
            entry.writeByte(unlockCount);
            k = GameMenu.storyFlags.length;
            while (--k > -1) {
                entry.writeByte(GameMenu.storyFlags[k]);
            }
            entry.writeShort(PoolState.count);
            entry.writeBoolean(PoolState.active);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static int savedHealth;
    private static int savedStamina;

    /**
     * Health and stamina are parked in savedHealth and savedStamina instead of being applied here.
     * afterCopy calls setLevel first, which refills both, and only then restores these values.
     * Writing them straight to health would be overwritten.
     */
    public static void readFields(DataInputStream entry) {
        isLoading = true;
        try {
            BattleScene.freezeFlag = entry.readBoolean();
            savedHealth = entry.readInt();
            savedStamina = entry.readInt();
            gold = entry.readInt();
            level = entry.readInt();
            int j = skills.length;
            while (--j > -1) {
                skills[j].setState(entry.readByte());
            }
            j = keySkills.length;
            while (--j > -1) {
                // Key skills are rebound to the shared skills entries by index, not restored as
                // separate objects.
                keySkills[j] = skills[entry.readByte()];
            }
            j = statUpgrades.length;
            while (--j > -1) {
                statUpgrades[j] = entry.readInt();
            }
            unlockCount = entry.readByte();
            j = GameMenu.storyFlags.length;
            while (--j > -1) {
                GameMenu.storyFlags[j] = entry.readByte();
            }
            PoolState.count = entry.readShort();
            PoolState.active = entry.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void resetAll() {
        setGold(0);
        equippedSlots = null;
        // The new equipment must be in place before setLevel, because the rebuild sums all four
        // slots.
        equippedSlots = new Item[4];
        equippedSlots[0] = new Item(0);
        equippedSlots[1] = new Item(11);
        equippedSlots[2] = new Item(22);
        equippedSlots[3] = new Item(41);
        int i = keySkills.length;
        while (--i > -1) {
            keySkills[i] = null;
        }
        setLevel(1);
        clearGrid(slotsA);
        clearGrid(slotsB);
        clearGrid(slotsD);
        clearGrid(slotsE);
        clearGrid(slotsC);
    }

    private void autoHeal() {
        // Automatic use starts below half health, which is 500 when maxHealth is 1000. For
        // example, 300 health plus a 30% potion gives 600, so one use is enough.
        int threshold = maxHealth * 5 / 10;
        if (health < threshold) {
            for (int i = 0; i < slotsE.length; i++) {
                for (int j = 0; j < slotsE[i].length; j++) {
                    Item item = slotsE[i][j];
                    if (item == null || item.getHealthRestore() == 0) {
                        continue;
                    }
                    // The cell is checked again on each pass, because useSlot clears it when the
                    // stack runs out and then compacts the grid.
                    while (health < threshold && slotsE[i][j] != null && slotsE[i][j].getHealthRestore() != 0) {
                        useSlot(i, j);

                        BattleScene.showMessage("自动补血");
                    }
                }
            }

        }
    }

    public boolean useSlot(int i, int j) {
        Item item = slotsE[i][j];
        if (item == null) {
            return false;
        }
        // During a replay, an item is refused if the meter it refills is already full.
        if (isReplaying) {
            if (item.getHealthRestore() != 0 && health == maxHealth) {
                Dialog.showNotice("生命已满", 0xff0000);
                return false;
            }
            if (item.getStaminaRestore() != 0 && stamina == maxStaminaCap) {
                Dialog.showNotice("斗气已满", 0xff0000);
                return false;
            }
            // Restores are percentages of the maximums. A 30% potion gives 300 when maxHealth is
            // 1000. An emptied stack is removed and grid 4 is compacted.
            Sprite.player.restoreHealth((maxHealth * item.getHealthRestore() / 100));
            Sprite.player.restoreStamina((maxStaminaCap * item.getStaminaRestore() / 100));
            if (--item.count == 0) {
                slotsE[i][j] = null;
                clearSlots(4);
            }
            return true;
        }
        Sprite.player.restoreHealth((maxHealth * item.getHealthRestore() / 100));
        Sprite.player.restoreStamina((maxStaminaCap * item.getStaminaRestore() / 100));
        if (--item.count == 0) {
            slotsE[i][j] = null;
            clearSlots(4);
        }
        return true;
    }

    public static Item[][] getSlots(int i) {
        Item[][] slots = null;
        // Categories 0 to 4 map to the five grids. Any other value yields null.
        switch (i) {
            case 0:
                slots = slotsB;
                break;
            case 1:
                slots = slotsD;
                break;
            case 2:
                slots = slotsC;
                break;
            case 3:
                slots = slotsA;
                break;
            case 4:
                slots = slotsE;
                break;
            default:
                break;
        }
        return slots;
    }

    public static void clearSlots(int i) {
        int index;
        Item[][] slots = getSlots(i);
        // The temporary array assumes rows of 4 cells, which every grid has because growSlots
        // builds rows of 4.
        Item[] items = new Item[slots.length * 4];
        index = 0;
        for (i = 0; i < slots.length; i++) {
            for (int j = 0; j < slots[i].length; j++) {
                if (slots[i][j] != null) {
                    items[index] = slots[i][j];
                    index++;
                    slots[i][j] = null;
                }
            }
        }
        // Items are re-added through addSlotItem, which builds new Items from category, level,
        // count and variant instead of moving the old objects. A count of 0 therefore places
        // nothing, so the item is dropped.
        for (i = 0; i < items.length; i++) {
            if (items[i] == null) {
                break;
            }
            addSlotItem(items[i]);
        }
    }

    public static void growSlots(Item[][] slots) {
        int i = 0;
        int j = 0;
        // The copy gets one extra row of 4. The old grid is emptied, and the matching static
        // field, found by identity, is pointed at the copy. A grid that is none of the five is
        // left alone.
        Item[][] newSlot = new Item[slots.length + 1][4];
        i = slots.length;
        while (--i > -1) {
            j = slots[i].length;
            while (--j > -1) {
                newSlot[i][j] = slots[i][j];
            }
        }
        if (slotsA == slots) {
            clearGrid(slotsA);
            slotsA = null;
            slotsA = newSlot;
        } else if (slotsD == slots) {
            clearGrid(slotsD);
            slotsD = null;
            slotsD = newSlot;
        } else if (slotsE == slots) {
            clearGrid(slotsE);
            slotsE = null;
            slotsE = newSlot;
        } else if (slotsB == slots) {
            clearGrid(slotsB);
            slotsB = null;
            slotsB = newSlot;
        } else if (slotsC == slots) {
            clearGrid(slotsC);
            slotsC = null;
            slotsC = newSlot;
        }
    }

    private static void clearGrid(Item[][] grid) {
        int i = grid.length;
        while (--i > -1) {
            int j = grid[i].length;
            while (--j > -1) {
                grid[i][j] = null;
            }
        }
    }

    public void resetPlayer() {
    }
    /**
     * Five 4-by-4 inventory grids that only ever grow by rows of 4. getSlots maps category numbers
     * to them.
     */
    static Item[][] slotsA = new Item[4][4];
    static Item[][] slotsB = new Item[4][4];
    static Item[][] slotsC = new Item[4][4];
    static Item[][] slotsD = new Item[4][4];
    static Item[][] slotsE = new Item[4][4];

    public static void resetSlots() {
        // Everything starts empty. The four equipment entries stay null until readSlots or
        // resetAll fills them.
        slotsA = null;
        slotsD = null;
        slotsE = null;
        slotsB = null;
        slotsC = null;
        slotsA = new Item[4][4];
        slotsD = new Item[4][4];
        slotsE = new Item[4][4];
        slotsB = new Item[4][4];
        slotsC = new Item[4][4];
        equippedSlots = null;
        equippedSlots = new Item[4];

    }

    public boolean consumeGold(int cost) {
        if (gold >= cost) {
            gold -= cost;
            return true;
        }
        Dialog.showNotice("金钱不足！", 0);
        Dialog.close();
        return false;
    }

    public static void addSlotItem(Item item) {
        addItemStack(item.getCategory(), item.level, item.count, item.getVariant());
    }

    private static void addItemToType(int type, int id, int variant) {
        Item[][] slots = getSlots(type);
        // The item goes into the first empty cell in row order. A full grid grows by one row and
        // the call repeats, and the new empty row ends the recursion.
        for (int i = 0; i < slots.length; i++) {
            for (int j = 0; j < slots[i].length; j++) {
                if (slots[i][j] == null) {
                    Item item = new Item(id, variant);
                    slots[i][j] = item;
                    return;
                }
            }
        }
        growSlots(slots);
        addItemToType(type, id, variant);
    }

    public static void addItemStack(int category, int id, int quantity, int variant) {
        // Compacting first puts every stack ahead of any empty cell, so a matching partial stack
        // is found before a new one is opened.
        clearSlots(category);
        // Category 4 items stack up to 99 per slot; other categories take one slot each
        int iteration;
        if (category == 4) {
            if (quantity == 0) {
                return;
            }
            Item[][] slots = getSlots(category);
            for (int row = 0; row < slots.length; row++) {
                for (int col = 0; col < slots[row].length; col++) {
                    Item slot = slots[row][col];
                    if (slot == null) {
                        Item item = new Item(category, id, quantity);
                        slots[row][col] = item;
                        return;
                    }
                    // Stacks match on their level field. Overflow goes through another call; for
                    // example, 95 plus 10 leaves 99 here and places the remaining 6 in the next
                    // non-full match or an empty cell.
                    if (slot.level == id && slot.count < 99) {
                        slot.count += quantity;
                        if (slot.count >= 99) {
                            int extraQuantity = (slot.count - 99);
                            slot.count = 99;
                            addItemStack(category, id, extraQuantity, variant);
                            return;
                        }
                        return;
                    }
                }
            }
            growSlots(slots);
            addItemStack(category, id, quantity, variant);
            return;
        }
        // Runs quantity times. Each pass places a separate Item built with variant, so quantity 0
        // adds nothing.
        for (iteration = quantity; --iteration > -1;) {
            addItemToType(category, id, variant);
        }
    }

    public void resetFull() {
        // Refills both meters, grants 100 setState calls of invulnerability and adds 1000 gold.
        health = maxHealth;
        stamina = maxStaminaCap;
        cooldownTimer = 100;
        addGoldAmount(1000);
    }

    public int getStatValue(int k) {
        // The value is the base plus one step per level above the first. With base 10, step 5 and
        // state 3, that gives 10 + 5 × 2 = 20. Unlearned skills give 0.
        int value = skills[k].getBaseValue() + skills[k].getLevelValue() * (skills[k].state - 1);
        if (!isSlotUnlocked(k)) {
            value = 0;
        }

        return value;
    }

    public int getStatDefault(int k) {
        int levelValue = skills[k].getLevelValue();
        int value = levelValue;
        if (!isSlotUnlocked(k)) {
            value = 0;
        }

        return value;
    }
    public void resetDamage() {
        damagePercent = 100;
    }

    public boolean isSlotUnlocked(int index) {
        if (skills[index].isLearned()) {
            return true;
        }
        return false;
    }

    void removeItem(Item item, int quantity) {
        // Selling lowers the count and pays the price times the quantity. Compacting then drops
        // the item if its count reached 0.
        item.count -= quantity;
        addGold(item.getPrice() * quantity);
        clearSlots(item.getCategory());
    }

    /**
     * Expects a compacted grid. It returns the number of full rows and the number of filled cells
     * in the first non-full row. Six items give {1, 2}, and a full 4-by-4 grid gives {4, 0}.
     */
    public static int[] countSlots(Item[][] slots) {
        int[] counts = new int[2];
        boolean finished = false;
        int fullRows = 0;
        int remainingSlots = 0;
        for (int row = 0; row < slots.length; row++) {
            for (int col = 0; col < slots[row].length; col++) {
                if (slots[row][col] == null) {
                    remainingSlots = col;
                    System.out.println("末行余数    " + remainingSlots);
                    finished = true;
                    break;
                }
            }
            if (finished) {
                break;
            }
            fullRows++;
            System.out.println("完整行数    " + fullRows);
        }
        counts[0] = fullRows;
        counts[1] = remainingSlots;
        return counts;
    }

    public static void writeSlots(DataOutputStream entry) {
        int k;
        int iRow = 0;
        int jCol = 0;
        try {
            // Grids 4 down to 0 are each written as two count bytes followed by their items, then
            // the four equipment items, then Item.flags. The last row loop runs jCol times, so a
            // full grid writes nothing for its row index iRow.
            k = 5;
            while (--k > -1) {
                Item[][] slots = getSlots(k);
                int[] counts = countSlots(slots);
                iRow = counts[0];
                jCol = counts[1];
                entry.writeByte(iRow);
                entry.writeByte(jCol);
                for (int i = 0; i < iRow + 1; i++) {
                    int cols = i == iRow ? jCol : 4;
                    for (int j = 0; j < cols; j++) {
                        slots[i][j].write(entry);
                        System.out.println("cols=====" + cols);
                    }
                }
            }
            k = equippedSlots.length;
            while (--k > -1) {
                equippedSlots[k].write(entry);
            }
            k = Item.flags.length;
            while (--k > -1) {
                entry.writeByte(Item.flags[k]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readSlots(DataInputStream entry) {
        resetSlots();
        int k = 5;
        try {
            // Items are added back through addSlotItem, which files them by their own category.
            // Equipment is read directly into its slots.
            while (--k > -1) {
                byte iRow = entry.readByte();
                byte jCol = entry.readByte();
                for (int i = 0; i < iRow + 1; i++) {
                    byte cols = i == iRow ? jCol : 4;
                    for (int j = 0; j < cols; j++) {
                        addSlotItem(Item.read(entry));
                    }
                }
            }
            k = equippedSlots.length;
            while (--k > -1) {
                equippedSlots[k] = Item.read(entry);
            }
            k = Item.flags.length;
            while (--k > -1) {
                Item.flags[k] = entry.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void initStatic() {
        loadStatTables();
        loadExpTable();
        // The key skills start as three standalone skills. Restoring or loading later points them
        // at entries of skills.
        keySkills = new Skill[3];
        int i = keySkills.length;
        while (--i > -1) {
            keySkills[i] = new Skill(i);
        }
        skills = new Skill[Skill.count];
        i = skills.length;
        while (--i > -1) {
            skills[i] = new Skill(i);
            skills[i].setIndex(i);

        }

    }
    private static int savedActionId;
    private static int savedFrame;
    private static int savedPosX;
    private static int savedPosY;
    private static boolean savedMirrored;

    /**
     * beginReplay stores the action, frame, position and flip state so endReplay can put them
     * back.
     */
    public void beginReplay() {
        isReplaying = true;

        savedActionId = Sprite.player.actionId;
        savedFrame = Sprite.player.frame;
        savedPosX = posX;
        savedPosY = posY;
        savedMirrored = mirrored;

    }

    public void endReplay() {
        // Clearing attackFrames lets update run past tickCombo again.
        setFlipped(savedMirrored);
        setState(savedActionId, false);
        setFrame(savedFrame);
        isReplaying = false;
        setPosition(savedPosX, savedPosY);
        attackFrames = 0;
    }

    public void emitEffect() {
        // Places the emitter three screen widths to the right of the view's left edge, at height
        // 20.
        Actor.level.particleEmitter.moveTo(GameCanvas.getScreenWidth() * 3 + Actor.level.viewX, 20);
        Actor.level.particleEmitter.setSleeping(false);
    }

    private void spawnSprite(int spriteId) {
        Hero icon;
        // The child carries the hero's attack and shares the hero's hitbox array, not a copy. The
        // hero's flip is cleared.
        icon = (Hero) spawnChild(spriteId);
        if (icon == null) {
            return;
        }
        icon.setPosition(posX, posY);
        icon.setAction(2);
        icon.setMode(0);
        icon.setFacing(1);
        icon.setState(0, false);
        icon.setAttackPower(getScore());
        setFlipped(false);
        Actor.level.addActor(icon);
        icon.setSpeedXY(0, 0);
        icon.hitbox = Sprite.player.hitbox;
    }

    private void useWeapon() {
        switch (0) {
            case 0:
                spawnSprite(72);
                break;
            default:
                break;

        }
    }

    void restoreCombo() {
        if (hasPendingAction) {
            // 0x38 is 56, so this enters the heavy action 56 to 59 matching the facing that
            // isHeavyState tests. It acts only while an action is pending.
            setState(0x38 + getFacing(), false);
            hasPendingAction = false;
            reboundCount = 0;
            reboundTimer = 0;
        }
    }

    private boolean isHitStun() {
        return Util.inRange(actionId, 24, 27);
    }

    private boolean isHeavyState() {
        return Util.inRange(actionId, 56, 59);
    }

    public void onLand() {
    }

    public void setCurrentState(int state) {
        currentState = state;
    }

    public void onRemove() {
        // Clears this hero's draw-list slot.
        Actor.level.drawList[super.index] = null;
        if (isCurrentState(2)) {
            setUserData(26, 0);
            return;
        }
    }

    public boolean isCurrentState(int state) {
        return currentState == state;
    }

    /**
     * Each sum walks all four equipment slots and calls into each one, so none may be null. The
     * seven sums below follow the same pattern.
     */
    private int sumAttackValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getAttackValue();
        }
        return total;
    }

    private int sumDefenseValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getDefenseValue();
        }
        return total;
    }

    private int sumDodgeValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getDodgeValue();
        }
        return total;
    }

    private int sumCritValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getCritValue();
        }
        return total;
    }

    private int sumStunValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getStunValue();
        }
        return total;
    }

    private int sumRegenValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getRegenValue();
        }
        return total;
    }

    private int sumBoneValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getBoneValue();
        }
        return total;
    }

    private int sumLifestealValues() {
        int total = 0;
        int i = equippedSlots.length;
        while (--i > -1) {
            total += equippedSlots[i].getLifestealValue();
        }
        return total;
    }

    public static void writeAll(DataOutputStream entry) {
        // Slots come before fields in both directions, and readAll must keep that order to read
        // what writeAll wrote.
        writeSlots(entry);
        writeFields(entry);
    }

    public static void readAll(DataInputStream entry) {
        readSlots(entry);
        readFields(entry);
    }

    public int countFilledSlots() {
        int count = 0;
        int i = 4;
        while (--i > -1) {
            // Only grids 3 and 1 are counted. Each row is scanned from its last column leftward
            // and stops at the first empty cell. The 4 added at the end counts the equipment
            // slots.
            if ((i == 3) || (i == 1)) {
                Item[][] slots = getSlots(i);
                int j = slots.length;
                while (--j > -1) {
                    int k = slots[0].length;
                    while (--k > -1 && slots[j][k] != null) {
                        count++;
                    }
                }
            }
        }
        count += 4;
        return count;
    }

    boolean isInAirActionNow() {
        return (actionId <= 23 && actionId >= 20);
    }

    private void randomHitShake() {
        // Goes on only 20% of the time. Actions 16 to 19 shake by 2 and speed the level up;
        // actions 20 to 23 shake by 4.
        if (Util.chance(80)) {
            return;
        }
        if (actionId >= 16 && actionId <= 19) {
            GameCanvas.startShake(2);
            Actor.level.setSpeedUp(10);
        } else if (actionId >= 20 && actionId <= 23) {
            GameCanvas.startShake(4);
        }
    }

    private void onAttackEnd() {
    }

    boolean isInAirAction() {
        return Util.inRange(actionId, 20, 23);
    }

    public void spawnBurst() {
        Sprite hitEffect = (Sprite) spawnChild(5);
        if (hitEffect == null) {
            return;
        }
        hitEffect.copyPositionFrom(this);
        hitEffect.posY++;
        hitEffect.setFlag(64, true);
        hitEffect.setState(0, false);
        boolean found = false;
        // Scans the whole view for a tile of type 1. Only if one exists does the loop below run,
        // because each sample that misses such a tile adds one to the count, so the loop repeats
        // until enough bursts have landed.
        for (int i = Actor.level.viewX; i < GameCanvas.getScreenWidth() + Actor.level.viewX; i++) {
            for (int u = Actor.level.viewY; u < GameCanvas.getScreenHeight() + Actor.level.viewY; u++) {
                if (getTileAt(i, u) == 1) {
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            int count = Util.random(2, 6);
            while (--count > -1) {
                int x = Util.random(0, GameCanvas.getScreenWidth()) + Actor.level.viewX;
                int y = Util.random(0, GameCanvas.getScreenHeight()) + Actor.level.viewY;
                int tile = getTileAt(x, y);
                Hero burst = null;
                if (tile == 1) {
                    burst = (Hero) spawnChild(7);
                } else {
                    count++;
                }
                if (burst != null) {
                    burst.setPosition(x, y);
                    burst.setMoveTimer(1);
                    burst.setDelay(Util.random(0, 8));
                }
            }
        }
    }

    public boolean resolveX(int colStart, int colEnd, int rowStart, int rowEnd, boolean edgeCursor) {
        int flags = 0;
        // Columns are scanned from colStart when moving right and from colEnd when moving left.
        // Tile 0 blocks and snaps the hero, tiles 1 and 3 stop the scan outside heavy actions, and
        // tile 2 during hit stun restores the combo.
        if (dx > 0) {
            for (int x = colStart; x <= colEnd; x++) {
                for (int y = rowStart; y <= rowEnd; y++) {
                    byte currentTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x];
                    // When the range spans exactly two rows, a tile 2 above a tile 1 in the same
                    // column is passed over.
                    if (y == rowStart && rowEnd == rowStart + 1) {
                        byte nextTile = Actor.level.background.objectLayer.tileBytes[(y + 1) * Actor.level.background.cols + x];
                        if (currentTile == 2 && nextTile == 1) {
                            continue;
                        }
                    }
                    if (currentTile == 0) {
                        int borderX = x * Actor.level.background.tileW;
                        // With tileW 16 and column 5, posX = 80 - 7 - 1 = 72, which leaves the
                        // right edge at 79, one pixel short of the tile.
                        posX = borderX - hitbox[2] - 1;
                        int blockFlags = flags | 8;
                        // During hit stun a wall turns the hero around instead of handing the
                        // block to resolveBlock.
                        if (isHitStun()) {
                            turnAround();
                            flipDirection();
                        } else {
                            resolveBlock(blockFlags, rowStart, colStart, edgeCursor, rowEnd, colEnd);
                        }
                        return true;
                    }
                    if ((currentTile == 1 || currentTile == 3) && !isHeavyState()) {
                        return true;
                    }
                    if (currentTile == 2 && isHitStun()) {
                        restoreCombo();
                        return true;
                    }
                }
            }

        } else if (dx < 0) {
            for (int x = colEnd; x >= colStart; x--) {
                for (int y = rowStart; y <= rowEnd; y++) {
                    byte currentTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x];
                    if (y == rowStart && rowEnd == rowStart + 1) {
                        byte nextTile = Actor.level.background.objectLayer.tileBytes[(y + 1) * Actor.level.background.cols + x];
                        if (currentTile == 2 && nextTile == 1) {
                            continue;
                        }
                    }
                    if (currentTile == 0) {
                        // With tileW 16 and column 5, posX = 96 + 7 = 103, which puts the left
                        // edge exactly at 96.
                        posX = (x + 1) * Actor.level.background.tileW - hitbox[0];
                        int blockFlags = flags | 4;
                        if (isHitStun()) {
                            turnAround();
                            flipDirection();
                        } else {
                            resolveBlock(blockFlags, rowStart, colStart, edgeCursor, rowEnd, colEnd);
                        }
                        return true;
                    }
                    if ((currentTile == 1 || currentTile == 3) && !isHeavyState()) {
                        return true;
                    }
                    if (currentTile == 2 && isHitStun()) {
                        restoreCombo();
                        return true;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Vertical counterpart of resolveX. The arguments are column range colStart..colEnd and row
     * range rowStart..rowEnd, and snapping uses the tile height.
     */
    public boolean resolveY(int colStart, int colEnd, int rowStart, int rowEnd, boolean edgeCursor) {
        int flags = 0;
        if (dy > 0) {
            for (int y = rowStart; y <= rowEnd; y++) {
                for (int x = colEnd; x >= colStart; x--) {
                    byte currentTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x];
                    // When the range spans exactly two columns, a tile 2 beside a tile 1 to its
                    // left is passed over.
                    if (x == colEnd && colStart == colEnd - 1) {
                        byte nextTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x - 1];
                        if (currentTile == 2 && nextTile == 1) {
                            continue;
                        }
                    }
                    if (currentTile == 0) {
                        int borderY = y * Actor.level.background.tileH;
                        // With tileH 16 and row 3, posY = 48 - 3 - 1 = 44, one pixel above the
                        // tile.
                        posY = borderY - hitbox[3] - 1;
                        int blockFlags = flags | 2;
                        if (isHitStun()) {
                            turnAround();
                            flipDirection();
                        } else {
                            resolveBlock(blockFlags, rowStart, colStart, edgeCursor, rowEnd, colEnd);
                        }
                        return true;
                    }
                    if ((currentTile == 1 || currentTile == 3) && !isHeavyState()) {
                        return true;
                    }
                    if (currentTile == 2 && isHitStun()) {
                        restoreCombo();
                        return true;
                    }
                }
            }
        } else if (dy < 0) {
            for (int y = rowEnd; y >= rowStart; y--) {
                for (int x = colStart; x <= colEnd; x++) {
                    byte currentTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x];
                    if (x == colStart && colEnd == colStart + 1) {
                        byte nextTile = Actor.level.background.objectLayer.tileBytes[y * Actor.level.background.cols + x + 1];
                        if (currentTile == 2 && nextTile == 1) {
                            continue;
                        }
                    }
                    if (currentTile == 0) {
                        // With tileH 16 and row 2, posY = 48 + 12 = 60, which puts the top edge at
                        // 48.
                        posY = (y + 1) * Actor.level.background.tileH - hitbox[1];
                        int blockFlags = flags | 1;
                        if (isHitStun()) {
                            turnAround();
                            flipDirection();
                        } else {
                            resolveBlock(blockFlags, rowStart, colStart, edgeCursor, rowEnd, colEnd);
                        }
                        return true;
                    }
                    if ((currentTile == 1 || currentTile == 3) && !isHeavyState()) {
                        return true;
                    }
                    if (currentTile == 2 && isHitStun()) {
                        restoreCombo();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public void flipDirection() {
        super.flipDirection();
        // Also resets the rebound counters and toggles both the double-jump and falling flags.
        reboundTimer = 0;
        reboundCount = 0;
        isDoubleJumpUsed = !isDoubleJumpUsed;
        isFalling = !isFalling;
    }

    public String toString() {
        return super.toString() + "\n actionIDNow " + actionId
                + "\n posX "
                + posX
                + "\n posY "
                + posY
                + "\n vX "
                + velX
                + "\n vY "
                + velY;
    }

    public boolean isGroundAction() {
        return Util.inRange(actionId, 0, 3);
    }

    private boolean isWaitingAction() {
        return Util.inRange(actionId, 79, 81);
    }

    public boolean isDead() {
        return health <= 0;
    }

    public void onDestroy() {
        // For type 26, this widens stored frame bounds in place: frames 0 and 4 shift their
        // minimums by 9, frame 2 grows its maximums by 18 and frame 6 by 25. Each call adds again.
        if (isType(26)) {
            Sprite.player.onRemove();
        }
        refreshWeaponIcon();
        if (isType(26)) {
            image.minX[0] += 9;
            image.minY[0] += 9;

            image.maxX[2] += 18;
            image.maxY[2] += 18;
            image.minX[4] += 9;
            image.minY[4] += 9;

            image.maxX[6] += 25;
            image.maxY[6] += 25;
        }

    }

    public void addStatUpgrade(int index, int amount) {
        statUpgrades[index] = (statUpgrades[index] + amount);
        // setLevel rebuilds the stats and refills both meters, and it also zeroes experience.
        setLevel(level);
    }

    private void clearStatUpgrades() {
        int i = statUpgrades.length;
        while (--i > -1) {
            statUpgrades[i] = 0;
        }
    }
    private static int upgradeTimer;

    private void resetUpgradeTimer() {
        upgradeTimer = 0;
    }

    private void updateTarget() {
        if (Hero.focusTarget != null) {
            // While homing, the hero moves at speed 20. It clears needsReset only when it touches
            // the target during the player's turn.
            bounceFrom(Hero.focusTarget, 4, 5, 6, 7);
            setSpeed(20);
            computeVector();
            if (isPlayerTurn()) {
                if (collidesWith((Actor) Hero.focusTarget, true)) {
                    needsReset = false;
                }
            }
        }
    }

    public int getDefense() {
        return defensePower;
    }

    public int getScore() {
        return attackPower;
    }

    public boolean isAtOrigin() {
        // -10000 on both axes marks a hero placed off the map.
        return posX == -10000 && posY == -10000;
    }

    public void spawnRing() {
        Hero spawn1;
        Hero spawn2;
        // Five pairs move at opposite angles, angle and angle + 180, so a start of 0 to 179 covers
        // the whole circle. Delays are 3, 6, 9, 12 and 15. A failed spawn ends the loop, and pairs
        // already placed stay.
        int angle = Util.random(0, 179);
        for (int i = 1; i < 6; i++) {
            int size = 30;
            int speed = 25;
            int delay = 1;
            spawn1 = (Hero) spawnChild(69);
            if (spawn1 == null) {
                return;
            }
            spawn1.setAction(2);
            spawn1.setMode(1);
            spawn1.setBase(posX, posY);
            spawn1.setAngle(angle);
            spawn1.setSize(size, 5, speed);
            spawn1.setTarget(this);
            spawn1.setMoveTimer(delay);
            spawn1.setAttackPower(attackPower);
            spawn1.setDelay(i * 3);
            spawn2 = (Hero) spawnChild(69);

            if (spawn2 == null) {
                return;
            }
            spawn2.setAction(2);
            spawn2.setMode(1);
            spawn2.setSize(size, 5, speed);
            spawn2.velY = (size - 20);
            spawn2.setTarget(this);
            spawn2.setState(0, false);
            spawn2.setBase(posX, posY);
            spawn2.setAngle(angle + 180);
            spawn2.setMoveTimer(delay);
            spawn2.setAttackPower(attackPower);
            spawn2.setDelay(i * 3);
        }
    }
    /**
     * Used only when skill 6 is learned; resetStats sets it back to 100.
     */
    static int damageTakenPercent = 100;
    static int saveStateHook = 15;
    /**
     * Actions used in special mode: idle, and the attack that fires an upward sprite.
     */
    public static int idleActionId = 40;
    public static int attackActionId = 39;

    private int scaleDamage(int damage) {
        int result = damage;
        // Difficulty 0 multiplies by 3/2 and 2 halves, so 100 becomes 150 or 50. Other levels
        // leave it unchanged.
        switch (Monster.getDifficultyLevel()) {
            case 0:
                result = result * 3 / 2;
                break;
            case 2:
                result /= 2;
                break;
            default:
                break;
        }
        return result;
    }
    boolean isAttacking;

    /**
     * Special mode, which is active while Util.contains is true, replaces normal update and
     * turns camera follow off. With isPlayerActive, the hero climbs at climbSpeed each frame and
     * can steer sideways at 6. Otherwise it moves freely at 8 in four directions.
     */
    private boolean handleSpecial() {
        if (Util.contains(Actor.level.stageId, Actor.level.hiddenKeyIds)) {
            if (actionId == attackActionId) {
                // frame / 6 is the frame number, so this fires on the third frame. It launches
                // sprite 48 upward at speed 40 from 45 pixels above the hero.
                if (frame / 6 == 2) {
                    Hero base = (Hero) spawnChild(48);
                    if (base != null) {
                        base.setState(0, true);
                        base.setSpeedXY(0, -40);
                        base.setPosition(posX, posY - 45);
                        base.setMoveTimer(20);
                    }
                }
                if (actionEnded) {
                    setState(idleActionId, false);
                }
            }
            if (actionEnded) {
                setState(idleActionId, false);
            }
            Actor.level.followCamera = false;
            if (isPlayerActive) {
                if (dashTimer <= 0) {
                    boostActive = false;
                    dashTimer = 0;
                }
                if (boostActive) {
                    dashTimer--;
                } else {
                    // Without a boost, the climb is fixed at 10 per frame. During a boost,
                    // climbSpeed keeps whatever was last set until dashTimer runs out.
                    climbSpeed = 10;
                }
                setSpeedXY(0, -climbSpeed);
                if (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
                    setSpeedXY(-6, -climbSpeed);
                } else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
                    setSpeedXY(6, -climbSpeed);
                } else if (GameCanvas.isKeyPressed(256) && actionId == idleActionId) {
                    setState(attackActionId, true);
                }
                return true;
            }
            climbSpeed = 8;
            setSpeedXY(0, 0);
            if (GameCanvas.isKeyPressed(64) || GameCanvas.isKeyHeld(64)) {
                setSpeedXY(-climbSpeed, 0);
            } else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyHeld(4)) {
                setSpeedXY(climbSpeed, 0);
            } else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyHeld(1)) {
                setSpeedXY(0, -climbSpeed);
            } else if ((GameCanvas.isKeyPressed(16) || GameCanvas.isKeyHeld(16))) {
                setSpeedXY(0, climbSpeed);
            }
            return true;
        }
        Actor.level.followCamera = true;
        return false;
    }

    private void checkActionHints() {
        // Actions 16 to 19 set the direction vector each frame. Actions 20 to 23 shake by 4 on
        // frame index 36, the seventh frame. Action 38 shakes by 20 on its sixth frame.
        if (actionId >= 16 && actionId <= 19) {
            setDirectionVector(1, 1);
        }
        if (actionId >= 20 && actionId <= 23) {
            if (frame == 36) {
                GameCanvas.startShake(4);
            }
        }

        if (actionId == 38 && frame / 6 == 5) {
            GameCanvas.startShake(20);

        }
    }

    private void updateWeaponFlag() {
        // During a skill action, the HUD stays hidden until the action ends. Outside skill actions
        // it is always shown.
        if ((actionId == 32 + getFacing() || actionId == 37 || actionId == 38) || actionId == 43) {
            if (actionEnded) {
                setInvulnerable(false);
                Level.hideHud = false;
            }
        } else {
            Level.hideHud = false;
        }
    }

    public void handleActionStart() {
        // Recomputed every frame, so isAttacking is true only while a skill action runs.
        // applySkill relies on it to refuse stacking skills.
        isAttacking = false;
        if (actionId == 38) {
            isAttacking = true;
            int w = 80;
            int h = 80;
            int cols = 0;
            int rows = 0;
            int x;
            int y;
            int count = 0;
            if (this.frame / 6 == 5) {
                // Covers the screen with a grid of 80-pixel cells and spawns actor 44 at a random
                // point in each cell. A 240-by-320 screen gives 3 × 4 = 12 spawns. This happens on
                // frames 5, 13 and 21, with delays that shrink from up to 9 to up to 3.
                Hero[] effArr = new Hero[GameCanvas.getScreenWidth() / w * (GameCanvas.getScreenHeight() / h)];
                for (int i = 0; i < GameCanvas.getScreenWidth() / w; i++) {
                    for (int j = 0; j < GameCanvas.getScreenHeight() / h; j++) {
                        x = i * w + Util.random(0, w) + Actor.level.viewX;
                        y = j * h + Util.random(0, h) + Actor.level.viewY;
                        effArr[count] = (Hero) Actor.level.spawnActor(44);
                        if (effArr[count] != null) {
                            effArr[count].setPosition(x, y);
                            effArr[count].setMoveTimer(1);
                            effArr[count].setDelay(Util.random(1, 9));
                            count++;

                        }

                    }
                }
            }
            if (this.frame / 6 == 13) {
                Hero[] effArr = new Hero[GameCanvas.getScreenWidth() / w * (GameCanvas.getScreenHeight() / h)];
                for (int i = 0; i < GameCanvas.getScreenWidth() / w; i++) {
                    for (int j = 0; j < GameCanvas.getScreenHeight() / h; j++) {
                        x = i * w + Util.random(0, w) + Actor.level.viewX;
                        y = j * h + Util.random(0, h) + Actor.level.viewY;
                        effArr[count] = (Hero) Actor.level.spawnActor(44);
                        if (effArr[count] != null) {
                            effArr[count].setPosition(x, y);
                            effArr[count].setMoveTimer(1);
                            effArr[count].setDelay(Util.random(1, 6));
                            count++;

                        }
                    }
                }

            }

            if (this.frame / 6 == 21) {
                Hero[] effArr = new Hero[GameCanvas.getScreenWidth() / w * (GameCanvas.getScreenHeight() / h)];
                for (int i = 0; i < GameCanvas.getScreenWidth() / w; i++) {
                    for (int j = 0; j < GameCanvas.getScreenHeight() / h; j++) {
                        x = i * w + Util.random(0, w) + Actor.level.viewX;
                        y = j * h + Util.random(0, h) + Actor.level.viewY;
                        effArr[count] = (Hero) Actor.level.spawnActor(44);
                        if (effArr[count] != null) {
                            effArr[count].setPosition(x, y);
                            effArr[count].setMoveTimer(1);
                            effArr[count].setDelay(Util.random(1, 3));
                            count++;

                        }
                    }
                }

            }
            // Action 38 returns to action 1 when it ends.
            if (actionEnded) {
                setState(1, false);
            }

        } else if ((actionId >= 32) && (actionId <= 35)) {
            isAttacking = true;
            if (actionEnded) {
                // Actions 32 to 35 return to the standing action of the same remainder, so 34 goes
                // to 2.
                setState(actionId % 4, false);
            }
        } else if (actionId == 37) {
            isAttacking = true;
            if (actionEnded) {
                setState(1, false);
            }
        } else if (actionId == 43) {
            isAttacking = true;
            if (frame / 6 == 3) {
                new Hero();
                // On frame 3, actor 68 is spawned at the hero with the hero's attack and anchored
                // there through homeX and homeY. Frame 6 adds the ring.
                Hero baseSprite = (Hero) Actor.level.spawnActor(68);
                if (baseSprite == null) {
                    return;
                }
                baseSprite.setAction(2);
                baseSprite.setAttackPower(attackPower);
                baseSprite.setPosition(posX, posY);
                baseSprite.homeX = posX;
                baseSprite.homeY = posY;
                baseSprite.setMoveTimer(1);
                baseSprite.setState(0, false);
            }
            if (frame / 6 == 6) {
                spawnRing();
            }
            if (actionEnded) {
                setState(1, false);
            }
        }
    }

    /** Spare lives; script command 64 takes one. */
    static int lives;
    /** Cleared while a skill sprite of action 2 runs its last frame; see Hero.clearPlayerMoving. */
    boolean isMoving;
    boolean attackReady;

    public boolean isMoving() {
        return isMoving;
    }

    /** Experience raised outside addExperience (a script, a loaded save) levels up here. */
    private void levelUpCheck() {
        if (experience >= expThresholds[level - 1]) {
            setLevel(level + 1);
            Actor.level.onLevelUp();
        }
    }

    private void setMoveState(int moveState) {
        // Only FALL sets isFalling; IDLE and WALK both clear it.
        isFalling = moveState == MoveState.FALL;
    }

    void setArmed(boolean armed) {
        projectileEnabled = armed;
    }

    public static void addBonus(int category, int id, int quantity, int variant) {
        addItemStack(category, id, quantity, variant);
    }

    public boolean rollCrit() {
        return Util.chance(critChance);
    }

    /**
     * Back to the standing action of the current facing.
     */
    void setIdle(boolean idle) {
        if (idle) {
            setState(getFacing(), false);
        }
    }

    public void setAction(int action) {
        setState(action, false);
    }

    public void setHp(int hp) {
        // Assigned directly, with no limit against maxHealth.
        health = hp;
    }

    /**
     * Raises a skill one level; setLevel rebuilds the stats at once.
     */
    public void upgradeSkill(Skill skill) {
        skill.advance();
        // Going through setLevel also zeroes experience and refills both meters.
        setLevel(level);
    }

    /**
     * After each step the walk is resolved against the map's object layer.
     */
    public void updatePosition() {
        super.updatePosition();
        checkTileBounds();
    }
}
