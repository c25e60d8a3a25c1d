package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The status screen from the 'n' key in play: the five item grids and the four equipped items are
 * there, left and right turn the page (wrapping round), down enters a grid and the arrows move its
 * cursor: fire then acts on the item under it (equipping it swaps it with the worn one); the right
 * soft key backs out of the grid and closes the screen.
 */
public class StatusItemsTest {
  @Test
  public void nOpensGridsArrowsMoveCursor() {
    GameDriver.startToPlay();
    for (int tab = 0; tab < 5; tab++) {
      assertEquals(4, Player.getSlots(tab)[0].length);
    }
    for (int slot = 0; slot < 4; slot++) {
      assertNotNull(Player.equippedSlots[slot]);
    }
    // Grid 0: four of the worn item's level, then another of that kind at [1][0] (the level
    // raised for it through the game's own setLevel).
    Sprite.player.setLevel(9);
    Item worn = Player.equippedSlots[0];
    // Another level than the worn one, within the hero's level.
    int other = GameDriver.itemLevel(0, 0, l -> l != worn.level && SkillNode.levelLimits[l] <= Player.level);
    // Four copies fill row 0, so the next stack lands at [1][0].
    Player.addItemStack(0, worn.level, 4, 0);
    Player.addItemStack(0, other, 1, 0);

    GameDriver.press('n');
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    assertEquals(0, Screen.screenMode);
    GameDriver.press(GameDriver.RIGHT, 2);
    assertEquals(2, Screen.screenMode);
    GameDriver.press(GameDriver.LEFT, 3); // wraps round to the stats page
    assertEquals(6, Screen.screenMode);
    // 6 is the last page: left from 0 gives 6 and right from 6 gives 0.
    GameDriver.press(GameDriver.RIGHT);
    assertEquals(0, Screen.screenMode);

    // Down enters the grid at [0][0]; right, down, left move the cursor to [1][0]; fire and its
    // first entry equip that item, and the worn one takes its cell.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.LEFT);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the item's choices", () -> GameDriver.gameIn("Dialog", "itemMenu"), 2000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("back in the grid", () -> !GameDriver.gameIn("Dialog", "itemMenu"), 2000);
    assertEquals(other, Player.equippedSlots[0].level);
    // The very object that was worn, not a copy, takes the cell.
    assertTrue(Player.getSlots(0)[1][0] == worn);
    assertEquals(worn.level, Player.getSlots(0)[0][1].level);

    // The right soft key leaves the grid, then closes the screen: play goes on.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    // The first soft key only leaves the grid; the screen stays open.
    assertTrue(GameDriver.gameIn("Dialog", "open"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
