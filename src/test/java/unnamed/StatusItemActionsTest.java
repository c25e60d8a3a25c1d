package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What the status screen does with an item, in one visit: equipping is refused below the item's
 * level, selling pays its price, refining is refused while gold is short and otherwise paid from
 * it, and a potion is refused at full health and otherwise heals its share of the maximum.
 */
public class StatusItemActionsTest {
  /** Waits for the notice an action shows (a warning), closes it with a key and waits it gone. */
  static void notice() {
    GameDriver.waitFor("the notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 3000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the notice closed", () -> !GameDriver.gameIn("Dialog", "showNotice"), 3000);
  }

  @Test
  public void equipRefusedSellRefineAndUse() {
    GameDriver.startToPlay();
    // A level the hero is still too low for, so equipping it is refused.
    int amulet = GameDriver.itemLevel(0, 0, l -> SkillNode.levelLimits[l] > Player.level);
    // A potion that heals something, so its use can be measured.
    int potion = GameDriver.itemLevel(4, 0, l -> SkillNode.lifeValues[l] > 0);
    Player.addItemStack(0, amulet, 1, 0);
    Player.addItemStack(4, potion, 2, 0);
    Item worn = Player.equippedSlots[0];
    // From 0, the gold after the sale is exactly the price, and the refine below is short.
    Player.gold = 0;

    GameDriver.press('n');
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    // Equip below the required level: "too low" and nothing moves.
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    notice();
    assertSame(worn, Player.equippedSlots[0]);
    // Kept before selling, since the cell empties and the price is read from this object.
    Item item = Player.getSlots(0)[0][0];
    assertEquals(amulet, item.level);
    // Sell (the last entry): its price in gold, and the cell is empty.
    GameDriver.press(GameDriver.FIRE);
    // Up from the first entry wraps to the last, sell.
    GameDriver.press(GameDriver.UP);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("sold", () -> Player.getSlots(0)[0][0] == null, 2000);
    int price = item.getPrice();
    assertTrue(price > 0);
    assertEquals(price, Player.gold);

    // Refine the worn weapon (page 3): short of gold it is refused and nothing changes.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.press(GameDriver.RIGHT, 3);
    Item weapon = Player.equippedSlots[3];
    int cost = weapon.getNextValue();
    // The price alone must not cover the refine, or the refusal could not show.
    assertTrue(cost > price);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    notice();
    assertEquals(price, Player.gold);
    assertEquals(0, weapon.getProgress());
    // With the gold it is paid and the weapon's attack counts at once.
    int attack = Player.attackPower;
    // Five over the cost, so exactly 5 left proves the cost was charged once.
    Player.gold = cost + 5;
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("refined", () -> weapon.getProgress() == 1, 2000);
    assertEquals(5, Player.gold);
    assertTrue(Player.attackPower > attack);

    // A potion (page 4) at full health: "health full", the count stays.
    GameDriver.press(GameDriver.RIGHT);
    Player.health = Player.maxHealth;
    // Down enters page 4's grid on the potion at [0][0].
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    notice();
    assertEquals(2, Player.getSlots(4)[0][0].count);
    // Hurt, it heals its share of the maximum and one is used.
    int half = Player.maxHealth / 2;
    Player.health = half;
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("used", () -> Player.health > half, 2000);
    // The heal is integer division: a maximum of 200 and a value of 30 heal 60.
    assertEquals(half + Player.maxHealth * SkillNode.lifeValues[potion] / 100, Player.health);
    assertEquals(1, Player.getSlots(4)[0][0].count);

    // The first soft key leaves the grid, the second closes the screen.
    GameDriver.press(GameDriver.SOFT_RIGHT, 2);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
