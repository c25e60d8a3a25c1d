package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Fighting in New Game's first stage, by the fire key: an enemy takes damage by Monster.onCollide's
 * formula and dies, counted; its money reaches the hero; kills give experience and a level up; the
 * boss's health bar follows its health; an enemy's touch hurts the hero; the boss hurts the hero,
 * which dies and revives free in the trial; hurt below half, it drinks only healing potions. One
 * game for the class, its jobs in name order; each sets the foe it fights beside the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
  static Player hero;
  static BattleScene level;

  /**
   * One game serves every job, so each job leaves state that the next jobs start from.
   */
  @BeforeClass
  public static void newGame() {
    GameDriver.startToPlay();
    hero = Sprite.player;
    level = (BattleScene) Assets.level;
  }

  /**
   * The level's fighters other than the hero and the given one are parked; a living leader is only
   * sent to the far corner (a parked one would count as dead).
   */
  static void only(Actor foe) {
    for (int i = 0; i < level.actorCount; i++) {
      Actor a = level.actors[i];
      if (a instanceof Monster || a instanceof Soldier || a instanceof SkillActor) {
        // hasFlag is tested before the cast, so only flagged actors are cast to Monster.
        a.active = a == foe || a.hasFlag(16384) && ((Monster) a).hp > 0;
        if (a != foe && a.active) {
          a.posX = a.prevX = level.worldWidth - 24;
          a.posY = a.prevY = 24;
        }
      }
    }
    // Refilled so every job starts at full health, whatever the previous job did.
    Player.health = Player.maxHealth;
  }

  /** The n-th enemy of the level, leader or not. */
  static Monster monster(boolean leader, int n) {
    for (int i = 0; i < level.actorCount; i++) {
      Actor a = level.actors[i];
      // n-- runs only once the type and leader tests pass, so n counts only matching enemies.
      if (a instanceof Monster && a.hasFlag(16384) == leader && n-- == 0) {
        return (Monster) a;
      }
    }
    throw new AssertionError("no such enemy");
  }

  /** Puts the foe's box on the first attack box of the standing hero and presses fire once. */
  static void strike(Sprite foe) {
    strike(foe, () -> false);
  }

  /** The same, and returns as soon as the given change is seen, at the latest three frames on. */
  static void strike(Sprite foe, BooleanSupplier change) {
    GameDriver.waitFor("the hero standing", () -> hero.actionId < 4, 5000);
    // Attack frames follow at 8 plus the standing action's id. frame[0] picks the overlay box (x,
    // y, w, h) of the first attack frame.
    short[] frame = hero.image.actionFrames[8 + hero.actionId];
    short[] box = hero.image.frameOverlays[frame[0]];
    // When frame[4] is 1, the frame is mirrored, so the box runs from -(x + w) to -x.
    int x = frame[4] == 1 ? -box[0] - box[2] : box[0];
    // Centres the foe's hitbox (left, top, right, bottom) on the box. For example, a box at x 10
    // and width 20 has its centre at 20, and a hitbox from 0 to 16 has its centre at 8, so the foe
    // goes to hero.posX + 12.
    foe.posX = foe.prevX = hero.posX + x + box[2] / 2 - (foe.hitbox[0] + foe.hitbox[2]) / 2;
    foe.posY = foe.prevY = hero.posY + box[1] + box[3] / 2 - (foe.hitbox[1] + foe.hitbox[3]) / 2;
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    // The key goes straight to the display and is held for at most three ticks, so one press gives
    // one swing.
    int end = Assets.getTick() + 3;
    display.keyPressed(GameDriver.FIRE);
    GameDriver.waitFor("a hit", () -> change.getAsBoolean() || Assets.getTick() >= end, 3000);
    display.keyReleased(GameDriver.FIRE);
    GameDriver.frames(1);
  }

  /** No money of an earlier kill still on its way. */
  static boolean noMoney() {
    for (int i = 0; i < level.actorCount; i++) {
      if (level.actors[i] instanceof MoneyItem && level.actors[i].active) {
        return false;
      }
    }
    return true;
  }

  /** Fights a monster down from 1 hp: the kill by the game's own hit. */
  static void kill(Monster m) {
    only(m);
    m.hp = 1;
    // From 1 hp any hit that takes damage kills; ten swings leave room for misses and criticals.
    for (int i = 0; i < 10 && m.hp > 0; i++) {
      strike(m);
    }
    assertTrue(m.hp <= 0);
  }

  /**
   * Keeps the boss beside the hero and in its attack state (Soldier state 1: attackNearby) until
   * the given change; its own loop swings and lands the hit.
   */
  static void close(Soldier boss, BooleanSupplier change) {
    // Up to ten rounds of ten ticks each. Every round puts the boss back beside the hero and into
    // state 1.
    for (int i = 0; i < 10 && !change.getAsBoolean(); i++) {
      boss.posX = boss.prevX = hero.posX + 24;
      boss.posY = boss.prevY = hero.posY;
      boss.setState(1);
      int end = Assets.getTick() + 10;
      GameDriver.waitFor("a frame", () -> change.getAsBoolean() || Assets.getTick() >= end, 3000);
    }
    assertTrue("hero action " + hero.actionId + " health " + Player.health + ", boss action " + boss.actionId
        + " state " + boss.state, change.getAsBoolean());
  }

  /** Monster.adjustDamage, the element step of the formula. */
  static int element(Monster m, int damage) throws Exception {
    Method adjust = Monster.class.getDeclaredMethod("adjustDamage", int.class);
    adjust.setAccessible(true);
    return (Integer) adjust.invoke(m, damage);
  }

  @Test
  public void a_enemyTakesDamageByTheFormulaDiesAndIsCounted() throws Exception {
    Monster m = monster(false, 0);
    only(m);
    // Before the element step, the damage is (attack - weight) * (100 + stat 6) / 100. For
    // example, attack 30, weight 10 and stat 50 give 20 * 150 / 100 = 30.
    int base = (Player.attackPower - m.getWeight()) * (100 + hero.getStatValue(6)) / 100;
    int plain = element(m, hero.damagePercent * base / 100);
    int blocked = element(m, hero.damagePercent * (base * Player.saveStateHook / 10) / 100);
    // A result of 1 or less counts as 20.
    plain = plain <= 1 ? 20 : plain;
    blocked = blocked <= 1 ? 20 : blocked;
    // The kill counters before this kill: the kill must lower their sum by one.
    int counted = Assets.vars[11] + Assets.vars[14];
    int combo = (Integer) GameDriver.field(BattleScene.class, level, "comboCount");
    m.hp = m.maxHp;
    int hp = m.hp;
    for (int i = 0; i < 10 && m.hp == hp; i++) { // a critical shows its number but takes nothing
      strike(m, () -> m.hp != hp);
    }
    int lost = hp - m.hp;
    // each hit counts once in the combo; each took the formula's damage, or its blocked share, or
    // nothing (a critical)
    int hits = (Integer) GameDriver.field(BattleScene.class, level, "comboCount") - combo;
    boolean formula = false;
    // Tries every split of the hits into full and blocked ones; the remaining hits are criticals.
    // For example, 3 hits with plain 12 and blocked 6 allow a loss of 6, 12, 18, 24, 30 or 36. a +
    // b > 0 rules out a loss of 0.
    for (int a = 0; a <= hits; a++) {
      for (int b = 0; a + b <= hits; b++) {
        formula |= a + b > 0 && a * plain + b * blocked == lost;
      }
    }
    assertTrue("lost " + lost + " in " + hits + " hits, formula " + plain + " or blocked " + blocked, formula);
    for (int i = 0; i < 30 && m.hp > 0; i++) {
      strike(m);
    }
    assertTrue(m.hp <= 0);
    GameDriver.waitFor("the enemy gone", () -> !m.active, 3000); // not back while the boss lives
    assertEquals("kill counters", counted - 1, Assets.vars[11] + Assets.vars[14]);
  }

  @Test
  public void b_deadEnemyDropsMoneyThatReachesTheHero() {
    // Waits out earlier money and messages, so the message checked below belongs to this kill.
    GameDriver.waitFor("no money on its way, no message", () -> noMoney()
        && GameDriver.field(BattleScene.class, null, "messageText") == null, 15000);
    int gold = Player.gold;
    kill(monster(false, 1));
    GameDriver.waitFor("the money picked up", () -> Player.gold > gold, 5000);
    int gain = Player.gold - gold;
    assertTrue("gained " + gain, gain >= 1 && gain <= 30);
    assertEquals("金钱+" + gain, GameDriver.field(BattleScene.class, null, "messageText"));
    assertTrue(noMoney());
  }

  @Test
  public void c_killsGiveExperienceAndALevelUpRefills() {
    assertEquals(1, Player.level);
    Monster m = monster(false, 2);
    Player.experience = 0;
    // For example, at hero level 1 against an enemy of level 10: (5 - 109 / 100) * 1 = 4.
    int gain = (5 * Player.level - (100 + m.getLevel() - Player.level) / 100) * Util.expRate;
    kill(m);
    assertEquals(gain, Player.experience);

    Monster leader = monster(true, 0);
    // One point below the first threshold, so the leader's kill crosses it.
    Player.experience = Player.expThresholds[0] - 1;
    int maxHealth = Player.maxHealth;
    only(leader);
    // Half health and low stamina, so the refill on level up shows.
    Player.health = maxHealth / 2;
    Player.stamina = 10;
    kill(leader);
    assertEquals(2, Player.level);
    assertEquals(0, Player.experience);
    assertTrue(Player.maxHealth >= maxHealth);
    assertEquals(Player.maxHealth, Player.health);
    assertEquals(Player.maxStaminaCap, Player.stamina);
  }

  /** The level's boss. */
  static Soldier boss() {
    for (int i = 0; i < level.actorCount; i++) {
      if (level.actors[i] instanceof Soldier) {
        return (Soldier) level.actors[i];
      }
    }
    throw new AssertionError("no boss");
  }

  @Test
  public void d_bossBarFollowsTheBossHealth() {
    Soldier boss = boss();
    assertTrue(boss.hasFlag(0x20000));
    assertEquals(boss.maxHealth, level.bossHp);
    only(boss);
    int health = boss.health;
    for (int i = 0; i < 10 && boss.health == health; i++) {
      strike(boss);
    }
    assertTrue(boss.health < health);
    assertEquals(boss.health, level.bossHp);
  }

  /**
   * Named f_ so it runs after both e_ jobs: death and revive come last in the shared game.
   */
  @Test
  public void f_heroIsHurtDiesAndRevivesFreeInTheTrial() {
    // The free revive checked here is the one seen with trialMode at 0.
    assertEquals(0, Util.trialMode);
    Soldier boss = boss();
    only(boss);
    // Cleared so the boss's hits land.
    Player.isInvulnerable = false;
    int full = Player.health;
    close(boss, () -> Player.health < full);
    // One health, so the next landed hit kills.
    Player.health = 1;
    close(boss, () -> Player.health <= 0);
    // the death action plays out first
    GameDriver.waitFor("the free revive", () -> Dialog.isShowing() && GameDriver.gameIn("Player", "update"), 20000);
    // The hero stays in action 36 while the revive question waits.
    assertEquals(36, hero.actionId);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the hero revived", () -> !Dialog.isShowing() && Player.health == Player.maxHealth, 10000);
  }

  @Test
  public void e_enemyTouchingTheHeroHurtsIt() {
    Monster m = monster(false, 0);
    only(m);
    m.hp = m.maxHp;
    int full = Player.health;
    for (int i = 0; i < 60 && Player.health == full; i++) {
      // The enemy is put back onto the hero every frame, so the contact lasts until a hit lands.
      m.posX = m.prevX = hero.posX;
      m.posY = m.prevY = hero.posY;
      GameDriver.frames(1);
    }
    assertTrue(Player.health < full);
  }

  @Test
  public void e_hurtBelowHalfAutoHealUsesHealingPotionsOnly() {
    // A potion heals and has no fight value. A tonic does not heal.
    int potion = GameDriver.itemLevel(4, 0, l -> SkillNode.lifeValues[l] > 0 && SkillNode.fightValues[l] == 0);
    int tonic = GameDriver.itemLevel(4, 0, l -> SkillNode.lifeValues[l] == 0);
    Player.addItemStack(4, potion, 1, 0);
    Player.addItemStack(4, tonic, 5, 0);
    Monster m = monster(false, 0);
    only(m);
    m.hp = m.maxHp;
    Player.health = 1; // after the hit the one potion leaves it under half
    for (int i = 0; i < 60 && Player.health == 1; i++) {
      m.posX = m.prevX = hero.posX;
      m.posY = m.prevY = hero.posY;
      GameDriver.frames(1);
    }
    // The single potion is used up, and the first slot then holds the tonics, all five left.
    Item first = Player.getSlots(4)[0][0];
    assertTrue("the tonics were drunk", first != null && first.level == tonic);
    assertEquals(5, first.count);
  }
}
