package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The skills page of the status screen: raising a skill is refused while the gold is short, and
 * otherwise costs its cost in gold; it can be put on the u key (HeroPlayTest uses the u key in
 * play). The screen is opened by touching the avatar.
 */
public class StatusSkillsTest {
  @Test
  public void raiseRefusedWhileShortThenRaisedAndPutOnU() {
    GameDriver.startToPlay();
    int row = 3; // an active skill (types 0..3) that no key holds at the start
    Skill skill = Player.skills[row];
    // The level is kept to prove the refusal changed nothing.
    int level = skill.state;
    Player.gold = 0;

    // A touch on the avatar (the top-left corner) opens the screen as the 'n' key does.
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.pointerPressed(20, 20);
    // The pause lets the game see the touch down before the release.
    GameDriver.sleep(150);
    display.pointerReleased(20, 20);
    GameDriver.waitFor("the status screen", () -> GameDriver.gameIn("Dialog", "open"), 5000);
    // Two left from page 0 wrap round to the skills page, 5.
    GameDriver.press(GameDriver.LEFT, 2);
    assertEquals(5, Screen.screenMode);
    // The first down enters the list at row 0, and `row` more reach the skill.
    GameDriver.press(GameDriver.DOWN, row + 1);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the skill's choices", () -> GameDriver.gameIn("Dialog", "skillMenu"), 2000);
    GameDriver.press(GameDriver.FIRE); // raise, refused: no gold
    GameDriver.waitFor("the skills page again", () -> !GameDriver.gameIn("Dialog", "skillMenu"), 2000);
    // Two frames let the refused raise settle before the asserts.
    GameDriver.frames(2);
    assertEquals(level, skill.state);
    assertEquals(0, Player.gold);
    // Seven over the cost, so exactly 7 left proves the cost was charged once.
    Player.gold = skill.getCost() + 7;
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the skill's choices", () -> GameDriver.gameIn("Dialog", "skillMenu"), 2000);
    GameDriver.press(GameDriver.FIRE); // raise
    GameDriver.waitFor("raised", () -> skill.state == level + 1, 2000);
    assertEquals(7, Player.gold);
    GameDriver.press(GameDriver.FIRE);
    // The second choice puts the skill on the u key, slot 0 of keySkills.
    GameDriver.press(GameDriver.DOWN); // on the u key
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("on the u key", () -> Player.keySkills[0] == skill, 2000);

    assertTrue(GameDriver.crashes.isEmpty());
  }
}
