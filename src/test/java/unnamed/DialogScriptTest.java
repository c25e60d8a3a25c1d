package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage 2's opening, each Dialog command shown by the Dialog member it calls and held until its
 * key: the timed text (28), the chapter's card white on black (83), the question (39, the answer
 * into a variable) and, on yes, a weapon offered through the shop (77), which the stand-in answers
 * unpaid: nothing is granted. (Text 29 is the flight stage's opening: FlightTest; 27, 38 and 49
 * are stage 1's: LevelScriptTest.)
 */
public class DialogScriptTest {
  /** Waits for the game loop in Dialog's member, checks that it waits there for a key, and gives it one. */
  static void answer(String member, int key) {
    GameDriver.waitFor("Dialog." + member, () -> GameDriver.gameIn("Dialog", member), 10000);
    // Five frames later the loop must still be inside the same member with Dialog showing, so the
    // command waits for its key instead of passing on its own.
    GameDriver.frames(5);
    assertTrue(member + " waits for its key", GameDriver.gameIn("Dialog", member) && Dialog.isShowing());
    GameDriver.press(key);
  }

  @Test
  public void stage2sOpeningWaitsForItsKeysAndOffersAWeapon() {
    GameDriver.startToPlay();
    ((BattleScene) Assets.level).setLane(3, 1, 0); // lane 3's choice: stage 2
    LevelScriptTest.key("showTalk");
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    answer("showTimed", GameDriver.FIRE);
    // Checked after the timed text: by then the level is already stage 2.
    assertEquals(2, Assets.level.stageId);
    answer("showTextMode", GameDriver.FIRE);
    answer("confirm", GameDriver.SOFT_LEFT); // yes
    GameDriver.waitFor("the weapon in the shop", () -> GameDriver.gameIn("Scene", "buy"), 10000);
    // The yes answer is stored in variable 44 before the shop opens.
    assertEquals(1, Assets.vars[44]);
    GameDriver.press(GameDriver.SOFT_LEFT); // buy: answered unpaid
    // The right soft key leaves the shop, and the level takes over again.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    // No item of level 50 reached grid 3, so the unpaid buy granted nothing.
    assertFalse(ContinueTest.holds(50));
  }
}
