package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The in-game menu's load entry: with no save it says so and the level goes on; after the save
 * entry it loads the save and starts the level again with it.
 */
public class InGameLoadTest {
  static void menuEntry(int down) {
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    GameDriver.press(GameDriver.DOWN, down);
    GameDriver.press(GameDriver.FIRE);
  }

  @Test
  public void loadSaysNoSaveThenLoadsTheSave() {
    GameDriver.startToPlay();
    Actor2 level = Assets.player;
    menuEntry(3);
    GameDriver.waitFor("the no-save notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "showNotice"), 5000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    assertSame(level, Assets.player);

    Hero2.setGold(1234);
    menuEntry(2); // save
    GameDriver.waitFor("the saved notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "showNotice"), 5000);
    Hero2.setGold(7);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE); // load
    ContinueTest.waitNewLevel(level);
    assertNotSame(level, Assets.player);
    assertEquals(1234, Hero2.gold);
  }
}
