/*
 * Drives the title menu with simulated keys onto the help page, then checks its text against the
 * loaded string pairs, one step of scrolling, and the return to the menu with the scroll reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Menu entry 3, Help: the page holds the /I3 texts, down scrolls it, a key returns to the menu. */
public class HelpTest {
  @Test
  public void helpShowsI3AndAKeyReturns() throws Exception {
    GameDriver.startToMenu();
    // Two steps right from where the menu starts reach the help entry, which the left soft key
    // picks.
    GameDriver.press(GameDriver.RIGHT, 2);
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the help page", () -> Dialog.helpOpen, 5000);
    assertTrue(GameDriver.gameIn("Dialog", "showHelp"));
    // helpLines is private and static, so reflection reads it, with a null owner.
    Field f = Dialog.class.getDeclaredField("helpLines");
    f.setAccessible(true);
    String[] lines = (String[]) f.get(null);
    // The first string pair holds the titles; the page begins with the first title and holds more
    // lines than there are titles.
    String[] titles = (String[]) TableLoader.loadStringPairs().elementAt(0);
    assertEquals(titles[0], lines[0]);
    assertTrue(lines.length > titles.length);
    GameDriver.press(GameDriver.DOWN);
    assertEquals(1, Dialog.scrollOffset);
    assertTrue(Dialog.helpOpen);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitMenu();
    assertFalse(Dialog.helpOpen);
    // Leaving the page sets the scroll back from 1 to 0.
    assertEquals(0, Dialog.scrollOffset);
  }
}
