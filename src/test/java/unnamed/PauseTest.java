package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.belranex.p67.XMIDlet;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/**
 * Pause on hide: another screen over the canvas stops the loop and shows the return dialog; only the
 * right soft key resumes it, and the music with it.
 */
public class PauseTest {
  @Test
  public void hideStopsLoopRightSoftResumesWithMusic() {
    GameDriver.start();
    GameDriver.press(GameDriver.FIRE); // music on
    // Track 0 is the menu track.
    GameDriver.waitFor("the menu with its track", () -> GameDriver.inMenu() && Util.savedTrack == 0, 10000);
    assertTrue(Assets.pauseOnHide);
    Display display = Display.getDisplay(XMIDlet.getInstance());
    Displayable canvas = display.getCurrent();
    display.setCurrent(new Form("")); // hideNotify
    GameDriver.waitFor("the return dialog", GameCanvas::isExitDialogShown, 15000);
    GameDriver.sleep(200); // lets a frame already under way finish
    // The tick is read after the pause, so no frame is still running.
    int tick = Assets.getTick();
    display.setCurrent(canvas); // showNotify: still paused until the dialog is answered
    GameDriver.waitFor("the canvas shown", () -> display.getCurrent() == canvas, 15000);
    GameDriver.press(GameDriver.FIRE); // not an answer to the dialog
    assertTrue(GameCanvas.isExitDialogShown());
    // The tick is unchanged: the loop stayed stopped though the canvas is shown again.
    assertEquals(tick, Assets.getTick());
    assertEquals(0, Util.savedTrack); // the suspended track is kept for the resume

    // Cleared, so that the 0 seen later can only come from the resume.
    Util.savedMusicId = -1; // the resume replays the track and records it here again
    GameDriver.press(GameDriver.SOFT_RIGHT);
    // Several ticks, not one frame left over, show the loop runs again.
    GameDriver.waitFor("the loop running", () -> Assets.getTick() > tick + 3, 15000);
    assertFalse(GameCanvas.isExitDialogShown());
    assertTrue(Util.musicOn);
    assertEquals(0, Util.savedMusicId);
    assertEquals(0, Util.savedTrack);
  }
}
