package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.belranex.p67.XMIDlet;
import java.util.Arrays;
import org.junit.Test;

/** Menu entry 6, More games: the URL goes to platformRequest once, then the loop stops and the MIDlet ends. */
public class MoreGamesTest {
  @Test
  public void urlGoesToPlatformAndGameEnds() {
    GameDriver.startToMenu();
    // Made before the presses so it catches the platformRequest and the destroy call.
    GameDriver.Emulator emulator = new GameDriver.Emulator();
    GameDriver.press(GameDriver.LEFT, 2);
    GameDriver.press(GameDriver.FIRE);
    // The loop's thread gone marks the end; only then are the calls counted.
    GameDriver.waitFor("the game loop to end", () -> GameDriver.gameThread() == null, 5000);
    assertEquals(Arrays.asList("http://3g.portal.example"), emulator.urls);
    assertEquals(1, emulator.destroyed);
    assertNull(XMIDlet.getInstance());
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
