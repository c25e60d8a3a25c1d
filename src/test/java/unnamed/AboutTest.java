package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu entry 4, About: its page opens (not the help) and the right soft key returns to the menu. */
public class AboutTest {
  @Test
  public void aboutShowsAndAKeyReturns() {
    GameDriver.startToMenu();
    // From New Game, the first entry, three steps right land on entry 4.
    GameDriver.press(GameDriver.RIGHT, 3);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the about page", () -> Dialog.helpOpen, 5000);
    assertTrue(GameDriver.gameIn("Dialog", "showAbout"));
    assertFalse(GameDriver.gameIn("Dialog", "showHelp"));
    // Three frames later the page must still be up, which shows it waits for a key instead of
    // closing itself.
    GameDriver.frames(3);
    assertTrue(Dialog.helpOpen);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitMenu();
    assertFalse(Dialog.helpOpen);
  }
}
