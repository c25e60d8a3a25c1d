package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 1's scripts played through: the opening (fade 32, letterbox 47/48, the companion 68), the
 * lane timers (45, event 12) with their overlays (35/36), music (41) and while loop, the choice's
 * restart (40), the hero on the notice board (event 4: the key tutorial 81, which ends and gives
 * the keys back), the overlaps (events 5, 7), the companion meeting the board (event 6), and the
 * choice's stage 2 with its particle effect. One game for the class, its jobs in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelScriptTest {
  static BattleScene level;
  static Hero2 hero;

  static int drawMask() {
    return (Integer) GameDriver.field(BattleScene.class, level, "drawMask");
  }

  static int letterbox() {
    return (Integer) GameDriver.field(BattleScene.class, level, "letterboxHeight");
  }

  static void play() {
    GameDriver.waitFor("the level in play", () -> GameDriver.inPlay() && GameDriver.frames(2) && GameDriver.inPlay(), 15000);
  }

  static void key(String member) {
    GameDriver.waitFor("Dialog." + member, () -> GameDriver.gameIn("Dialog", member), 10000);
    GameDriver.press(GameDriver.FIRE);
  }

  /** Lane n's timer runs out on the next frame (event 12). */
  static void lane(int n) {
    play();
    level.setLane(n, 1, 0);
  }

  @BeforeClass
  public static void newGame() {
    GameDriver.startToMenu();
    GameDriver.waitMenu();
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the opening talk", () -> GameDriver.gameIn("Dialog", "showTalk"), 30000);
    level = (BattleScene) Assets.player;
    hero = Sprite.player;
  }

  @Test
  public void a_openingRevealsInLetterboxAndAttachesTheCompanion() {
    assertEquals(0, drawMask() & 1); // 32 revealed the screen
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
    int far = Math.abs(hero.posX + 3 * Hero2.moveStep * 4 - mate.posX);
    GameDriver.hold(GameDriver.RIGHT, 12);
    GameDriver.frames(10);
    assertTrue("companion at " + mate.posX + ", hero at " + hero.posX, Math.abs(hero.posX - mate.posX) < far);
  }

  /** Parks the level's fighters so that nothing hits the hero while it is driven. */
  static void quiet() {
    for (int i = 0; i < level.actorCount; i++) {
      if (level.actors[i] instanceof Monster || level.actors[i] instanceof Soldier) {
        level.actors[i].active = false;
      }
    }
  }

  static SkillActor companion() {
    for (int i = 0; i < level.actorCount; i++) {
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
    assertTrue((drawMask() & 2) != 0);
    assertEquals(2, Util.savedMusicId);
    assertEquals(3, Assets.vars[42]);
    assertEquals(300, level.laneMaxTimer[1]);
    assertFalse(level.laneActive[1]);
    lane(1); // snow in place of rain
    GameDriver.waitFor("snow", () -> (drawMask() & 6) == 4, 5000);
    play();
    assertEquals(300, level.laneMaxTimer[2]);
    lane(2); // the spotlight in place of snow
    GameDriver.waitFor("the spotlight", () -> (drawMask() & 12) == 8, 5000);
    play();
    assertEquals(200, level.laneMaxTimer[3]);
  }

  @Test
  public void c_choiceRestartsTheStage() {
    lane(3);
    key("showTalk");
    key("pick"); // the first option: restart (40)
    GameDriver.waitFor("the stage restarted", () -> Assets.player != level && Assets.player != null, 15000);
    assertEquals(0, drawMask() & 8); // 36 had cleared the spotlight
    assertEquals(1, Assets.player.stageId);
    level = (BattleScene) Assets.player;
    hero = Sprite.player;
    key("showTalk");
    play();
    quiet();
    assertEquals(0, Assets.vars[40]);
  }

  @Test
  public void d_noticeBoardStartsTheKeyTutorialWhichEnds() {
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
    assertTrue("the left key moved the hero from " + x + " to " + hero.posX, hero.posX < x);
  }

  @Test
  public void e_overlapsRunEvents5And7() {
    // stage 1 has no blocks for events 5 and 7: blocks of the test's own, after the level's script,
    // keep the event's values (5: the kind the hero overlaps; 7: the kind the sprite overlaps)
    short[] own = level.script, more = GameDriver.block(GameDriver.cmd(1, 2, 45, 1, 1));
    short[] seven = GameDriver.block(GameDriver.cmd(1, 2, 46, 1, 4));
    short[] script = java.util.Arrays.copyOf(own, own.length + more.length + seven.length);
    System.arraycopy(more, 0, script, own.length, more.length);
    System.arraycopy(seven, 0, script, own.length + more.length, seven.length);
    Assets.vars[45] = Assets.vars[46] = -1;
    level.script = script;
    level.eventStarts[5] = own.length;
    level.eventStarts[7] = own.length + more.length;
    hero.posX = 140; // on the notice board, the companion following
    hero.posY = 62;
    GameDriver.waitFor("event 5's block", () -> Assets.vars[45] == 13, 10000);
    GameDriver.waitFor("event 7's block", () -> Assets.vars[46] == 14, 10000);
  }

  @Test
  public void f_companionMeetingTheBoardRunsEvent6() {
    hero.posX = 140; // the companion follows the hero onto the board
    hero.posY = 62;
    GameDriver.waitFor("event 6's block", () -> Assets.vars[43] == 1, 10000);
  }

  @Test
  public void g_choiceLoadsStage2WithItsParticles() {
    lane(3);
    key("showTalk");
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE); // stage 2 (26)
    GameDriver.waitFor("stage 2", () -> Assets.player != null && Assets.player.stageId == 2, 15000);
    assertNotSame(level, Assets.player);
    level = (BattleScene) Assets.player;
    key("showTimed");
    play();
    assertNotNull(GameDriver.field(BattleScene.class, level, "particleEmitter"));
  }
}
