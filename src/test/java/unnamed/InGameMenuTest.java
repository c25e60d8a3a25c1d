package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu of the left soft key: up and down move (wrapping), fire picks, the right soft
 * key closes it; while it is open the game's frames go on but the level's own frames wait.
 */
public class InGameMenuTest {
  @Test
  public void keysMovePickCloseAndLevelWaits() {
    GameDriver.startToPlay();
    Player hero = Sprite.player;
    Background map = Assets.level.background;
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    // map.frame advances only in the level's own frames, which wait while the menu is open.
    int levelFrame = map.frame;
    int x = hero.posX;
    // Neither the hero nor the level may move while the menu is open.
    GameDriver.hold(GameDriver.RIGHT, 10); // the walking key, not the menu's
    assertEquals(levelFrame, map.frame);
    assertEquals(x, hero.posX);

    // Up wraps from the first entry to the last, leaving the game: fire asks, "no" comes back.
    GameDriver.press(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the exit question", () -> GameDriver.gameIn("Dialog", "confirm"), 5000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "confirm"), 3000);
    assertTrue(GameDriver.gameIn("Dialog", "showMenu"));
    // Down wraps to the first entry, down again is the status screen.
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "open"), 3000);
    assertTrue(GameDriver.gameIn("Dialog", "showMenu"));
    assertEquals(levelFrame, map.frame);

    // Up to the first entry: fire closes the menu and the level goes on.
    GameDriver.press(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("play again", () -> GameDriver.inPlay() && GameDriver.frames(2) && GameDriver.inPlay(), 3000);
    assertTrue(map.frame > levelFrame);

    // The right soft key closes it too.
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    // The same background shows the level was not rebuilt.
    assertSame(map, Assets.level.background); // the same level, not a new one
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
