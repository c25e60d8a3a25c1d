package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The flight stage (stage 7), reached as the player does: stage 1's lane 3 choice loads it through
 * script command 26. Its opening text (29) waits for a key; the hero climbs by itself, left and
 * right steer, fire shoots upward (kind 48), or not at all while every shot is in the air; the
 * escort hit five times reloads the stage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
  /**
   * One game and one flight for the whole class; the tests run in name order and each builds on
   * the state the one before left.
   */
  static BattleScene flight;
  static Player hero;

  @BeforeClass
  public static void toTheFlightStage() {
    GameDriver.startToPlay();
    ((BattleScene) Assets.level).setLane(3, 1, 0);
    GameDriver.waitFor("the question", () -> GameDriver.gameIn("Dialog", "showTalk"), 10000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    // On stage 1's question one DOWN picks the answer that loads stage 7; InGameLoadTest's two
    // DOWNs load stage 2 instead.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("stage 7", () -> Assets.level != null && Assets.level.stageId == 7, 20000);
    flight = (BattleScene) Assets.level;
    // 29: the stage's opening text, held until a key
    GameDriver.waitFor("the opening text", () -> GameDriver.gameIn("Dialog", "showText"), 10000);
    // Five frames later the text must still be up, showing it waits for a key rather than timing
    // out.
    GameDriver.frames(5);
    assertTrue(GameDriver.gameIn("Dialog", "showText"));
    GameDriver.press(GameDriver.FIRE);
    // frames() returns true, so the condition holds only after two more frames have passed once
    // play is back.
    GameDriver.waitFor("the flight in play", () -> GameDriver.inPlay() && GameDriver.frames(2), 15000);
    hero = Sprite.player;
  }

  @Test
  public void a_heroClimbsAndKeysSteer() {
    assertTrue(flight.hasStars());
    int y = hero.posY;
    GameDriver.frames(5);
    assertTrue("climbed from " + y + " to " + hero.posY, hero.posY < y);
    int x = hero.posX;
    GameDriver.hold(GameDriver.LEFT, 4);
    assertTrue("left from " + x + " to " + hero.posX, hero.posX < x);
    x = hero.posX;
    GameDriver.hold(GameDriver.RIGHT, 6);
    assertTrue("right from " + x + " to " + hero.posX, hero.posX > x);
  }

  @Test
  public void b_fireShootsUpward() {
    GameDriver.press(GameDriver.FIRE);
    // shot() counts only shots above the hero, so a shot still at the hero's height is not taken
    // for the fired one.
    GameDriver.waitFor("a shot above the hero", () -> shot() != null, 3000);
    Actor shot = shot();
    int y = shot.posY;
    GameDriver.frames(2);
    assertTrue(shot.posY < y);
  }

  @Test
  public void b_fireWithEveryShotInTheAirShootsNoneAndGoesOn() {
    // Runs after b_fireShootsUpward in name order. Every kind-48 actor is enabled, so none is free
    // when fire comes.
    for (int i = 0; i < flight.actorCount; i++) {
      if (flight.actors[i].kind == 48) {
        flight.actors[i].setEnabled(true);
      }
    }
    GameDriver.waitFor("the hero idle", () -> hero.actionId == Player.idleActionId, 3000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.frames(20);
    // Empty means no thread died from an uncaught exception, the game loop included, when fire
    // found no free shot.
    assertTrue(GameDriver.crashes.isEmpty());
  }

  /** An active kind-48 actor above the hero. */
  static Actor shot() {
    for (int i = 0; i < flight.actorCount; i++) {
      Actor a = flight.actors[i];
      if (a.kind == 48 && a.active && a.posY < hero.posY) {
        return a;
      }
    }
    return null;
  }

  @Test
  public void c_escortHitFiveTimesReloadsTheStage() {
    Actor escort = null;
    java.util.List<Actor> hazards = new java.util.ArrayList<>();
    for (int i = 0; i < flight.actorCount; i++) {
      // The last kind-45 actor in the list is taken as the escort.
      escort = flight.actors[i].kind == 45 ? flight.actors[i] : escort;
      if (flight.actors[i].kind == 7 && flight.actors[i].active) {
        hazards.add(flight.actors[i]);
      }
    }
    // reloadCounter holds the retries left: at least 1 and at most reloadTime.
    assertTrue(Sprite.reloadCounter > 0 && Sprite.reloadCounter <= Sprite.reloadTime);
    // There must be a hazard for every retry left.
    assertTrue(hazards.size() >= Sprite.reloadCounter);
    Actor e = escort;
    for (Actor h : hazards) { // each hazard that meets the escort costs one retry
      int left = Sprite.reloadCounter - 1;
      // The hazard is put back on the escort at every poll, about every 50 ms, until the counter
      // drops by exactly one.
      GameDriver.waitFor(left + " retries left", () -> {
        h.posX = e.posX;
        h.posY = e.posY;
        return Sprite.reloadCounter <= left;
      }, 5000);
      // At zero retries the remaining hazards stay unused.
      if (left == 0) {
        break;
      }
    }
    GameDriver.waitFor("the failure message", () -> GameDriver.gameIn("Sprite", "resetFlight")
        && GameDriver.gameIn("Dialog", "show"), 5000);
    GameDriver.waitFor("the stage reloaded", () -> Assets.level != flight && Assets.level != null, 20000);
    assertEquals(7, Assets.level.stageId);
    // The reloaded stage starts with every retry restored.
    assertEquals(Sprite.reloadTime, Sprite.reloadCounter);
  }
}
