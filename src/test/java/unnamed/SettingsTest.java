package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Menu entry 5, Settings: up/down move the choice, fire picks; "music off" stops the track, "music
 * on" starts the menu track (0), the right soft key cancels with nothing changed.
 */
public class SettingsTest {
  private static void openSettings() {
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the settings choice", () -> GameDriver.gameIn("Dialog", "showChoice"), 15000);
  }

  @Test
  public void musicOnOffAndCancel() {
    GameDriver.startToMenu();
    // Four steps right from New Game reach Settings.
    GameDriver.press(GameDriver.RIGHT, 4);
    openSettings();
    GameDriver.press(GameDriver.UP); // wraps from the first option to the second, music off
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitMenu();
    assertFalse(Util.musicOn);
    // -1: no track is kept.
    assertEquals(-1, Util.savedTrack);

    openSettings();
    // The choice opens on its first option again, so fire alone picks music on.
    GameDriver.press(GameDriver.FIRE); // music on
    GameDriver.waitMenu();
    assertTrue(Util.musicOn);
    assertEquals(0, Util.savedTrack);

    openSettings();
    GameDriver.press(GameDriver.DOWN); // onto music off, then cancelled
    // The cancel comes after moving the choice, so the asserts show the move was not taken.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitMenu();
    assertTrue(Util.musicOn);
    assertEquals(0, Util.savedTrack);
  }
}
