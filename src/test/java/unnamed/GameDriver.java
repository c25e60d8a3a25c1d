package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device, as the README's start does, and presses its
 * keys through the emulator's display, the way a player's key reaches the canvas.
 */
final class GameDriver {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private GameDriver() {}

  /** Starts the MIDlet and waits for the music prompt, which follows the splash and the data loading. */
  static void start() {
    Headless.main(new String[] {"--usesystemclassloader", "cn.belranex.p67.XMIDlet"});
    waitFor("the music prompt", () -> Assets.getTick() > 40, 30000);
  }

  /** Starts the game and answers the music prompt with the right soft key (music off). */
  static void startToMenu() {
    start();
    press(SOFT_RIGHT);
    waitFor("the main menu", () -> !ResourceLoader.musicOn && Assets.getTick() > 60, 20000);
  }

  static void press(int keyCode) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(keyCode);
    sleep(150);
    display.keyReleased(keyCode);
    sleep(150);
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(50);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
