package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stats page shows the attack the code computes: the level's base raised by the attack
 * skill's getStatValue percent, plus the equipped items' bonuses; equipping a weapon changes it.
 * The screen is opened from the in-game menu and closes back to it.
 */
public class StatusStatsTest {
  static int attack(Hero2 hero) {
    int bonus = 0;
    for (int i = 0; i < 4; i++) {
      bonus += Hero2.equippedSlots[i].getHpBonus();
    }
    return Hero2.levelRangeTable[Hero2.level - 1] * (100 + hero.getStatValue(4)) / 100 + bonus;
  }

  @Test
  public void attackShownFollowsSkillAndEquippedWeapon() {
    GameDriver.startToPlay();
    Hero2 hero = Sprite.player;
    hero.setLevel(9);
    int worn = Hero2.equippedSlots[3].level;
    int weapon = GameDriver.itemLevel(3, worn + 1, l -> SkillNode.levelLimits[l] <= Hero2.level);
    Hero2.addItemStack(3, weapon, 1, 0);

    // Through the in-game menu (left soft key), its second entry.
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    GameDriver.press(GameDriver.LEFT);
    assertEquals(6, Screen.screenMode);
    int before = Hero2.attackPower;
    assertEquals(attack(hero), before);

    GameDriver.press(GameDriver.RIGHT, 4); // the weapons' grid
    GameDriver.press(GameDriver.DOWN);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.FIRE); // equip
    GameDriver.waitFor("equipped", () -> Hero2.equippedSlots[3].level == weapon, 2000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.press(GameDriver.LEFT, 4);
    assertEquals(6, Screen.screenMode);
    assertEquals(attack(hero), Hero2.attackPower);
    assertTrue(Hero2.attackPower > before);

    GameDriver.press(GameDriver.SOFT_RIGHT); // back in the in-game menu
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "open"), 3000);
    assertTrue(GameDriver.gameIn("Dialog", "showMenu"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
