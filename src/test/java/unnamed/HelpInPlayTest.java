package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The right soft key in play opens the help page over the level; a key closes it and play goes on. */
public class HelpInPlayTest {
  @Test
  public void rightSoftKeyShowsHelpAndAKeyReturnsToPlay() {
    GameDriver.startToPlay();
    Level level = Assets.level;
    GameDriver.press(GameDriver.SOFT_RIGHT);
    // Both are needed: the flag alone could be set before the game loop has reached showHelp.
    GameDriver.waitFor("the help page", () -> Dialog.helpOpen && GameDriver.gameIn("Dialog", "showHelp"), 5000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("play again", () -> !Dialog.helpOpen && GameDriver.inPlay(), 5000);
    // The same Level object shows that help closed back into it and nothing reloaded it.
    assertSame(level, Assets.level);
  }
}
