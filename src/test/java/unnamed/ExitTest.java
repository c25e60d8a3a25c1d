package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.belranex.p67.XMIDlet;
import org.junit.Test;

/** Menu entry 7, Exit: "no" stays in the menu; "yes" ends the loop and the MIDlet exactly once. */
public class ExitTest {
  @Test
  public void noStaysYesEndsOnce() {
    GameDriver.startToMenu();
    // Made before any answer, so it counts every destroy call and every URL of this run.
    GameDriver.Emulator emulator = new GameDriver.Emulator();
    GameDriver.press(GameDriver.LEFT); // wraps from New Game to the last entry
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the exit question", () -> GameDriver.gameIn("Dialog", "confirm"), 5000);
    // The right soft key answers no.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitMenu();
    GameDriver.frames(3);
    assertEquals(0, emulator.destroyed);

    // The cursor is still on Exit after no, so fire asks the question again.
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the exit question", () -> GameDriver.gameIn("Dialog", "confirm"), 5000);
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the game loop to end", () -> GameDriver.gameThread() == null, 5000);
    // Exactly one destroy, although both the loop and the MIDlet end.
    assertEquals(1, emulator.destroyed);
    assertNull(XMIDlet.getInstance());
    assertTrue(GameDriver.crashes.isEmpty());
    // No URL is opened on the way out.
    assertTrue(emulator.urls.isEmpty());
  }
}
