package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level script's Dialog commands, each shown by the Dialog member it calls and held until its
 * key: the opening talk (27), lane 0's timed text (28), lane 3's choice (38, the answer into a
 * variable); then, as no shipped level uses them, a block of its own run as event 12: text (83),
 * info (49), a story flag (72), its check (39) and the clearing of the flags (73). (Text 29 is the
 * flight stage's opening: FlightTest.)
 */
public class DialogScriptTest {
  static BattleScene level;

  /** Waits for the game loop in Dialog's member, checks that it waits there for a key, and gives it one. */
  static void answer(String member, int key) {
    GameDriver.waitFor("Dialog." + member, () -> GameDriver.gameIn("Dialog", member), 10000);
    GameDriver.frames(5);
    assertTrue(member + " waits for its key", GameDriver.gameIn("Dialog", member) && Dialog.isShowing());
    GameDriver.press(key);
  }

  /** Runs the next lane timer's event 12 for the given lane: one frame to go. */
  static void lane(int n) {
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    level.setLane(n, 1, 0);
  }

  @Test
  public void scriptDialogsWaitForTheirKeysAndKeepTheAnswers() {
    GameDriver.startToMenu();
    GameDriver.waitMenu();
    GameDriver.press(GameDriver.FIRE);
    answer("showTalk", GameDriver.FIRE); // 27: the level's opening talk
    level = (BattleScene) Assets.player;
    lane(0);
    answer("showTimed", GameDriver.FIRE); // 28: lane 0's hurry-up text

    lane(3); // 38: a question, then the choice of four options split at '|'
    answer("showTalk", GameDriver.FIRE);
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    Assets.vars[41] = -1;
    GameDriver.press(GameDriver.DOWN, 3);
    answer("pick", GameDriver.FIRE); // the last option: go on fighting
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    assertEquals(3, Assets.vars[41]);
    assertSame(level, Assets.player);

    // 83 (mode 1: white on black), 49 (info), 72 (story flag 3), 39 (its yes/no check into var 44), 73
    level.script = GameDriver.block(GameDriver.cmd(83, 0, 1, 0, 1), GameDriver.cmd(49, 0, 3), GameDriver.cmd(72, 0, 3),
        GameDriver.cmd(39, 2, 44, 0, 0), GameDriver.cmd(73));
    level.eventStarts[12] = 0;
    Dialog.dialogFlags[5] = 1;
    Assets.vars[44] = -1;
    lane(2);
    answer("showTextMode", GameDriver.FIRE);
    answer("showInfo", GameDriver.FIRE);
    GameDriver.waitFor("the check", () -> GameDriver.gameIn("Dialog", "confirm"), 10000);
    assertEquals(1, Dialog.dialogFlags[3]);
    answer("confirm", GameDriver.SOFT_LEFT); // yes
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    assertEquals(1, Assets.vars[44]);
    assertEquals(0, Dialog.dialogFlags[3]);
    assertEquals(0, Dialog.dialogFlags[5]);
    assertFalse(Dialog.isShowing());
  }
}
