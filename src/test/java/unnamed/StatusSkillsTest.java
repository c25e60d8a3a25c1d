package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The skills page of the status screen: raising a skill costs its cost in gold; putting it on
 * the u key makes u use it in play, for its stamina. The screen is opened by touching the avatar.
 */
public class StatusSkillsTest {
  @Test
  public void raiseSkillPutItOnUAndUseIt() {
    GameDriver.startToPlay();
    int row = 3; // an active skill (types 0..3) that no key holds at the start
    Skill skill = Hero2.weapons[row];
    assertTrue(skill.getType() < 4);
    for (int k = 0; k < 3; k++) {
      assertTrue(Hero2.equipment[k] != skill);
    }
    int level = skill.state;
    int cost = skill.getCost();
    Hero2.gold = cost + 7;

    // A touch on the avatar (the top-left corner) opens the screen as the 'n' key does.
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.pointerPressed(20, 20);
    GameDriver.sleep(150);
    display.pointerReleased(20, 20);
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    GameDriver.press(GameDriver.LEFT, 2);
    assertEquals(5, Screen.screenMode);
    GameDriver.press(GameDriver.DOWN, row + 1);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the skill's choices", () -> GameDriver.gameIn("Dialog", "skillMenu"), 2000);
    GameDriver.press(GameDriver.FIRE); // raise
    GameDriver.waitFor("raised", () -> skill.state == level + 1, 2000);
    assertEquals(7, Hero2.gold);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.press(GameDriver.DOWN); // on the u key
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("on the u key", () -> Hero2.equipment[0] == skill, 2000);

    GameDriver.press(GameDriver.SOFT_RIGHT, 2);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);
    Hero2 hero = Sprite.player;
    GameDriver.waitFor("the hero free", () -> !hero.isAttacking, 5000);
    Hero2.spawnHitBox = Hero2.maxStaminaCap;
    GameDriver.press('u');
    GameDriver.waitFor("the skill used", () -> hero.isAttacking, 2000);
    assertEquals(Hero2.maxStaminaCap - skill.getCost(), Hero2.spawnHitBox);
    assertSame(skill, Hero2.equipment[0]);
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
