package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * New Game's first stage: the level the game builds, and the hero played by keys in it: the arrows
 * walk and the camera follows, a wall of the map stops the walk, fire chains the combo, a skill key
 * spends stamina or is refused, the touch screen's skill button casts again after a refused tap.
 * One game for the class, its jobs in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroPlayTest {
  /**
   * Shared by every test; the tests run in name order on one game.
   */
  static Player hero;

  @BeforeClass
  public static void newGame() {
    GameDriver.startToPlay();
    hero = Sprite.player;
  }

  /** Parks the level's fighters (not the hero) so that nothing hits the hero while it is driven. */
  static void quiet() {
    BattleScene level = (BattleScene) Assets.level;
    for (int i = 0; i < level.actorCount; i++) {
      Actor a = level.actors[i];
      // Only these three kinds are parked, and never re-enabled, so later tests find them parked
      // too.
      if (a instanceof Monster || a instanceof Soldier || a instanceof SkillActor) {
        a.active = false;
      }
    }
  }

  /** Waits until the hero stands (an action under 8) with no skill running. */
  static void standing() {
    // Actions 0 to 3 are standing, one per facing; actionId % 4 gives the facing.
    GameDriver.waitFor("the hero standing", () -> hero.actionId < 4 && !hero.isAttacking, 5000);
  }

  @Test
  public void a_levelLoadsWithHeroEnemiesLeaderBossAndMap() {
    Level level = Assets.level;
    assertTrue(level instanceof BattleScene);
    assertSame(level, Actor.level);
    assertSame(hero, level.hero);
    int monsters = 0, leaders = 0, bosses = 0;
    boolean hasHero = false;
    for (int i = 0; i < level.actorCount; i++) {
      Actor a = level.actors[i];
      assertNotNull("slot " + i, a);
      hasHero |= a == hero;
      monsters += a instanceof Monster ? 1 : 0;
      // A leader is a Monster with flag 16384, the boss a Soldier with flag 0x20000.
      leaders += a instanceof Monster && a.hasFlag(16384) ? 1 : 0;
      bosses += a instanceof Soldier && a.hasFlag(0x20000) ? 1 : 0;
    }
    assertTrue(hasHero);
    assertTrue(monsters >= 2);
    assertTrue(leaders >= 1);
    assertEquals(1, bosses);
    assertTrue(((BattleScene) level).bossPresent);
    // the map: its object layer covers the level
    Background map = level.background;
    assertNotNull(map.objectLayer);
    assertEquals(map.cols * map.tileW, level.worldWidth);
    assertEquals(map.rows * map.tileH, level.worldHeight);
  }

  @Test
  public void b_arrowsWalkCameraFollowsWallStops() {
    quiet();
    standing();
    Background map = Assets.level.background;
    // right from the start: the hero walks in steps of moveStep, until the wall ahead stops it
    int x0 = hero.posX, y0 = hero.posY;
    GameDriver.hold(GameDriver.RIGHT, 3);
    assertEquals(y0, hero.posY);
    assertTrue("walked " + (hero.posX - x0), hero.posX > x0);
    // The hero moves only in whole steps of moveStep.
    assertEquals(0, (hero.posX - x0) % Player.moveStep);
    assertEquals(3, hero.actionId % 4); // facing right
    GameDriver.hold(GameDriver.RIGHT, 20); // 160 pixels and more, were there no wall
    int stop = hero.posX;
    // Object-layer bytes of -1 are empty. The scan runs right along the hero's tile row, for
    // example row = posY 100 / tileH 16 = 6 at index 6 * cols + col.
    int col = stop / map.tileW; // the first wall column ahead of the hero
    while (map.objectLayer.tileBytes[(hero.posY / map.tileH) * map.cols + col] == -1) {
      col++;
    }
    // The hero stopped short of the wall but within two steps of it, and the wall is not the map's
    // last column.
    assertTrue("stopped at " + stop + ", wall at column " + col, stop < col * map.tileW
        && stop + 2 * Player.moveStep >= col * map.tileW && col < map.cols - 1);
    GameDriver.hold(GameDriver.RIGHT, 3);
    assertEquals(stop, hero.posX);
    // down: the camera follows the hero, inside the map
    Level level = Assets.level;
    // The hero's offset on screen, which the camera is expected to keep, clamped to 0 to
    // worldHeight - height. For example, posY 300 and off 120 give viewY 180.
    int off = hero.posY - level.viewY;
    GameDriver.hold(GameDriver.DOWN, 4);
    assertTrue(hero.posY > y0);
    GameDriver.waitFor("the camera on the hero", () -> level.viewY
        == Math.max(0, Math.min(hero.posY - off, level.worldHeight - level.height)), 3000);
    assertTrue(level.viewY > 0);
  }

  @Test
  public void c_fireAttacksAndChainsTheCombo() {
    standing();
    // Each combo stage is a block of four actions, one per facing: 8, 12 and 16 plus the facing.
    int facing = hero.actionId;
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the first attack", () -> hero.actionId == 8 + facing, 2000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the second stage", () -> hero.actionId == 12 + facing, 2000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the third stage", () -> hero.actionId == 16 + facing, 2000);
    // with no more fire the chain ends and the hero stands again
    standing();
  }

  @Test
  public void d_skillKeySpendsStaminaOrIsRefused() {
    quiet();
    standing();
    Skill skill = Player.keySkills[0];
    int cost = skill.getCost();
    assertTrue(cost > 0);
    int before = Player.stamina;
    GameDriver.press('u');
    GameDriver.waitFor("the skill's action", () -> hero.actionId >= 32 && hero.actionId <= 43, 2000);
    // Stamina may end up to 10 above before - cost.
    assertTrue(Player.stamina <= before - cost + 10);
    standing();
    // Waits for an empty message box, so the text read below can only be the refusal's.
    GameDriver.waitFor("the message box free", () -> GameDriver.field(BattleScene.class, null, "messageText") == null, 15000);

    // Below cost, since cost > 0. A cost of 1 gives 0.
    Player.stamina = cost / 2; // too little stamina
    GameDriver.press('u');
    GameDriver.frames(3);
    assertTrue(hero.actionId < 8);
    assertFalse(hero.isAttacking);
    // A refused key takes no stamina.
    assertTrue(Player.stamina >= cost / 2);
    assertEquals("斗气不足", GameDriver.field(BattleScene.class, null, "messageText"));
  }

  /** Touches and lifts the finger from the first of the three buttons at the bottom (the u key's). */
  static void tapSkillButton() {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    // 36 px left of the centre and 10 px above the bottom edge: the first of the three buttons.
    int x = GameCanvas.getScreenWidth() / 2 - 36, y = GameCanvas.getScreenHeight() - 10;
    display.pointerPressed(x, y);
    GameDriver.sleep(150);
    display.pointerReleased(x, y);
    GameDriver.sleep(150);
  }

  @Test
  public void e_skillButtonCastsAfterARefusedTap() {
    quiet();
    standing();
    int cost = Player.keySkills[0].getCost();
    Player.stamina = cost / 2; // too little stamina: the tap is refused
    tapSkillButton();
    GameDriver.frames(3);
    assertTrue(hero.actionId < 8);
    // Exactly the cost is enough.
    Player.stamina = cost;
    tapSkillButton();
    GameDriver.waitFor("the skill's action", () -> hero.actionId >= 32 && hero.actionId <= 43, 2000);
  }
}
