package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: splash, data, the music prompt, the main menu's selection and Continue with no save. */
public class StartTest {
  @Test
  public void promptAnswersMusicAndMenuSelectionMoves() {
    GameDriver.start();
    // Fire answers the music prompt with yes.
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("music on", () -> Util.musicOn, 5000);
    // The selection moves right from New Game to Continue; picking it finds no save,
    // says so and returns to the menu.
    GameDriver.waitMenu();
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the no-save notice", Dialog::isShowing, 5000);
    // The notice comes from loadGame finding no save.
    assertTrue(GameDriver.gameIn("GameMenu", "loadGame"));
    // The notice closes by itself and the menu comes back, with no level started.
    GameDriver.waitMenu();
    // The failed Continue loaded no level.
    assertNull(Assets.level);
    assertEquals(0, Assets.screenId);
  }
}
