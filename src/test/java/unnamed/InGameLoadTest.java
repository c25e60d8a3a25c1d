package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The in-game menu's load entry: with no save it says so and the level goes on; after the save
 * entry it loads the save and starts the level again with it, in the stage the save was made in.
 */
public class InGameLoadTest {
  /**
   * Counted down from the first entry: 2 is save, 3 is load.
   */
  static void menuEntry(int down) {
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    GameDriver.press(GameDriver.DOWN, down);
    GameDriver.press(GameDriver.FIRE);
  }

  @Test
  public void loadSaysNoSaveThenLoadsTheSave() {
    GameDriver.startToPlay();
    Level level = Assets.level;
    menuEntry(3);
    GameDriver.waitFor("the no-save notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    // The notice closes by itself, with no key pressed.
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "showNotice"), 5000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    assertSame(level, Assets.level);

    // After the save, the gold and the u key are changed, so the values checked after loading can
    // only come from the save.
    Player.setGold(1234);
    saveThenLoad();
    ContinueTest.waitNewLevel(level);
    assertNotSame(level, Assets.level);
    assertEquals(1234, Player.gold);
    // The u key is skill 0 again, and setKeySkill left skill 3's index as it was.
    assertSame(Player.skills[0], Player.keySkills[0]); // the saved u key, and skill 3 still itself
    assertEquals(3, Player.skills[3].getIndex());

    // A save made in stage 2 loads stage 2, at the saved place.
    ((BattleScene) Assets.level).setLane(3, 1, 0); // lane 3's choice: stage 2
    LevelScriptTest.key("showTalk");
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    stage2sOpening();
    // Moves off the entry point, so the checks show the saved place is restored rather than the
    // stage's start.
    GameDriver.hold(GameDriver.LEFT, 10); // off the entry point
    int x = Sprite.player.posX;
    int y = Sprite.player.posY;
    Level stage2 = Assets.level;
    Player.setGold(555);
    saveThenLoad();
    // A different Level object shows the level was started again.
    GameDriver.waitFor("the level again", () -> Assets.level != null && Assets.level != stage2, 30000);
    stage2sOpening();
    assertEquals(2, Assets.level.stageId);
    assertEquals(555, Player.gold);
    assertEquals(x, Sprite.player.posX);
    assertEquals(y, Sprite.player.posY);
  }

  /** Saves from the in-game menu, changes the gold and the u key's skill, then picks the load entry. */
  static void saveThenLoad() {
    menuEntry(2); // save
    GameDriver.waitFor("the saved notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "showNotice"), 5000);
    Player.setGold(7);
    Sprite.player.setKeySkill(Player.skills[3], 0);
    // The menu stays open after the notice, so one DOWN moves from save to load.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE); // load
  }

  /** Answers stage 2's opening: its text, its card, and no to its question. */
  static void stage2sOpening() {
    LevelScriptTest.key("showTimed");
    LevelScriptTest.key("showTextMode");
    GameDriver.waitFor("the question", () -> GameDriver.gameIn("Dialog", "confirm"), 10000);
    GameDriver.press(GameDriver.SOFT_RIGHT); // no
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
  }
}
