package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 1's scripts played through: the opening (fade 32, letterbox 47/48, the companion 68), the
 * lane timers (45, event 12) with their overlays (35/36), music (41) and while loop, the choice's
 * restart (73, 40), the hero near the notice board (event 5: its page) and the companion (event 7:
 * a story flag), the hero on it (event 4: the key tutorial 81, which ends and gives the keys back),
 * and the boss's fall, which the script hears as an actor stopped (event 11) and which moves the
 * stage on to stage 2 with its particle effect. One game for the class, its jobs in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelScriptTest {
  static BattleScene level;
  static Player hero;
  static int startX, startY;

  /**
   * Read by reflection on each call, so it follows whatever level object is current. The asserts
   * below use bit 1 for the fade (0 once revealed), 2 for rain, 4 for snow and 8 for the
   * spotlight.
   */
  static int drawMask() {
    return (Integer) GameDriver.field(BattleScene.class, level, "drawMask");
  }

  static int letterbox() {
    return (Integer) GameDriver.field(BattleScene.class, level, "letterboxHeight");
  }

  static void play() {
    // Play must hold on both sides of two frames. A script step that opens a dialog a frame later
    // would otherwise slip past as play.
    GameDriver.waitFor("the level in play", () -> GameDriver.inPlay() && GameDriver.frames(2) && GameDriver.inPlay(), 15000);
  }

  static void key(String member) {
    // Fire is pressed only once the named Dialog method is on the game's stack, so the press
    // answers that dialog and not what came before it.
    GameDriver.waitFor("Dialog." + member, () -> GameDriver.gameIn("Dialog", member), 10000);
    GameDriver.press(GameDriver.FIRE);
  }

  /** Lane n's timer runs out on the next frame (event 12). */
  static void lane(int n) {
    // The lane is set only once play holds, so its timer runs out in play.
    play();
    level.setLane(n, 1, 0);
  }

  @BeforeClass
  public static void newGame() {
    GameDriver.startToMenu();
    GameDriver.waitMenu();
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the opening talk", () -> GameDriver.gameIn("Dialog", "showTalk"), 30000);
    // These are static for the whole class: every later job reads them, and c and f must replace
    // them once the stage is swapped.
    level = (BattleScene) Assets.level;
    hero = Sprite.player;
    startX = hero.posX; // where New Game put the hero
    startY = hero.posY;
  }

  @Test
  public void a_openingRevealsInLetterboxAndAttachesTheCompanion() {
    assertEquals(0, drawMask() & 1); // 32 revealed the screen
    // For example, a level 320 high gives bars of 53.
    assertEquals(level.height / 6, letterbox()); // 47 opened the bars round the talk
    GameDriver.press(GameDriver.FIRE);
    play();
    assertEquals(0, letterbox()); // 48
    assertEquals(600, level.laneMaxTimer[0]); // 45 set lane 0
    assertTrue(level.laneActive[0]);
    SkillActor mate = companion();
    assertSame(hero, GameDriver.field(SkillActor.class, mate, "source")); // 68
    // the companion follows the walking hero
    quiet();
    GameDriver.frames(5); // the hero stands: the companion replays the state it was attached in
    assertTrue(mate.loops);
    // This is the gap the companion would have if it stood still while the hero walks right 12 ×
    // moveStep. A smaller gap after the walk shows it followed.
    int far = Math.abs(hero.posX + 3 * Player.moveStep * 4 - mate.posX);
    GameDriver.hold(GameDriver.RIGHT, 12);
    GameDriver.frames(10);
    assertTrue("companion at " + mate.posX + ", hero at " + hero.posX, Math.abs(hero.posX - mate.posX) < far);
  }

  /** Parks the level's fighters so that nothing hits the hero while it is driven. */
  static void quiet() {
    for (int i = 0; i < level.actorCount; i++) {
      // Only Monster and Soldier are parked. The companion, a SkillActor, keeps running.
      if (level.actors[i] instanceof Monster || level.actors[i] instanceof Soldier) {
        level.actors[i].active = false;
      }
    }
  }

  static SkillActor companion() {
    for (int i = 0; i < level.actorCount; i++) {
      // The first SkillActor with flag 0x80000 is taken as the companion. None found fails the job
      // at once.
      if (level.actors[i] instanceof SkillActor && level.actors[i].hasFlag(0x80000)) {
        return (SkillActor) level.actors[i];
      }
    }
    throw new AssertionError("no companion");
  }

  @Test
  public void b_laneTimersRunOverlaysMusicAndLoop() {
    lane(0);
    key("showTimed"); // 28, then rain (35), music 2 (41), the leader flashed while var 42 < 3
    play();
    // Rain's bit is set.
    assertTrue((drawMask() & 2) != 0);
    assertEquals(2, Util.savedMusicId);
    // The while loop stops as var 42 reaches 3, so it holds exactly 3.
    assertEquals(3, Assets.vars[42]);
    // Each lane's script arms the next lane: 300, 300, then 200.
    assertEquals(300, level.laneMaxTimer[1]);
    lane(1); // snow in place of rain
    // Two bits are masked at once: snow set and rain cleared.
    GameDriver.waitFor("snow", () -> (drawMask() & 6) == 4, 5000);
    play();
    assertEquals(300, level.laneMaxTimer[2]);
    lane(2); // the spotlight in place of snow
    // The spotlight is set and snow cleared.
    GameDriver.waitFor("the spotlight", () -> (drawMask() & 12) == 8, 5000);
    play();
    assertEquals(200, level.laneMaxTimer[3]);
  }

  @Test
  public void c_choiceClearsTheStoryFlagsAndRestartsTheStage() {
    // The flag is set beforehand so that the choice clearing it can be seen.
    GameMenu.storyFlags[3] = 1;
    lane(3);
    key("showTalk");
    key("pick"); // the first option: clear the story flags (73), restart (40)
    // The new level must be another object than the old one, and set.
    GameDriver.waitFor("the stage restarted", () -> Assets.level != level && Assets.level != null, 15000);
    assertEquals(0, drawMask() & 8); // 36 had cleared the spotlight
    assertEquals(0, GameMenu.storyFlags[3]);
    assertEquals(1, Assets.level.stageId);
    // The old level and hero belong to the stage that was left, so both are fetched again.
    level = (BattleScene) Assets.level;
    hero = Sprite.player;
    assertEquals(startX, hero.posX); // back where New Game put him
    assertEquals(startY, hero.posY);
    key("showTalk");
    play();
    quiet();
    // Var 40 starts at 0 again; e expects 1 once the tutorial runs.
    assertEquals(0, Assets.vars[40]);
  }

  @Test
  public void d_nearTheBoardItsPageThenTheCompanionSetsTheStoryFlag() {
    play();
    hero.posX = 140; // under the notice board, in its reach but not on it: event 5, its page (49)
    hero.posY = 80;
    key("showAbout");
    play();
    assertEquals(1, Assets.vars[44]);
    // the companion follows the walking hero into the board's reach: event 7, story flag 3 (72)
    GameDriver.hold(GameDriver.LEFT, 4);
    GameDriver.hold(GameDriver.RIGHT, 4);
    GameDriver.waitFor("story flag 3", () -> GameMenu.storyFlags[3] == 1, 10000);
  }

  @Test
  public void e_noticeBoardStartsTheKeyTutorialWhichEnds() {
    play();
    hero.posX = 140; // onto the notice board: event 4
    hero.posY = 62;
    key("showTalk");
    GameDriver.waitFor("the key tutorial", () -> GameCanvas.sequenceMode, 10000);
    assertEquals(1, Assets.vars[40]);
    assertEquals(3, GameCanvas.sequenceArray.length);
    GameDriver.waitFor("the tutorial's end", () -> !GameCanvas.sequenceMode, 15000);
    play();
    int x = hero.posX;
    GameDriver.hold(GameDriver.DOWN, 2);
    GameDriver.hold(GameDriver.LEFT, 4);
    // The tutorial gave the keys back, so left moves the hero again.
    assertTrue("the left key moved the hero from " + x + " to " + hero.posX, hero.posX < x);
  }

  @Test
  public void f_theBossFallsATalkAndStage2AtTheEntryPoint() {
    Soldier boss = null;
    // The last Soldier in the list is taken as the boss. With none, boss stays null and the health
    // assignment below throws.
    for (int i = 0; i < level.actorCount; i++) {
      if (level.actors[i] instanceof Soldier) {
        boss = (Soldier) level.actors[i];
      }
    }
    // FightTest works on its own static hero and level, so they are pointed at this game's.
    FightTest.hero = hero;
    FightTest.level = level;
    FightTest.only(boss);
    // One hit fells it. Up to ten strikes are allowed in case some miss.
    boss.health = 1;
    for (int i = 0; i < 10 && boss.health > 0; i++) {
      FightTest.strike(boss);
    }
    // the boss stopped (event 11, kind 12): a line of talk (27), then stage 2 (26)
    key("showTalk");
    GameDriver.waitFor("stage 2", () -> Assets.level != null && Assets.level.stageId == 2, 15000);
    level = (BattleScene) Assets.level;
    assertEquals(160, Sprite.player.posX);
    assertEquals(120, Sprite.player.posY);
    key("showTimed");
    key("showTextMode");
    GameDriver.waitFor("the question", () -> GameDriver.gameIn("Dialog", "confirm"), 10000);
    GameDriver.press(GameDriver.SOFT_RIGHT); // no
    play();
    assertNotNull(GameDriver.field(BattleScene.class, level, "particleEmitter"));
  }
}
