package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: splash, data, the music prompt and the main menu's selection. */
public class StartTest {
  @Test
  public void promptAnswersMusicAndMenuSelectionMoves() {
    GameDriver.start();
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("music on", () -> ResourceLoader.musicOn, 5000);
    // The selection moves right from New Game to Continue; picking it finds no save.
    GameDriver.sleep(1500);
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the no-save notice", Dialog::isShowing, 5000);
    assertNull(Assets.player);
    assertTrue(GameMenu.currentScene != null);
  }
}
