package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the game in MicroEmulator's headless device, as the README's start does, and presses its
 * keys through the emulator's display, the way a player's key reaches the canvas.
 */
final class GameDriver {
  /**
   * Device key codes, negative as the canvas receives them. Letter keys are passed as their char
   * codes, such as 'u'.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /** What ended a thread with an uncaught exception since start() (the game loop's, say). */
  static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

  private GameDriver() {}

  /** Starts the MIDlet and waits for the music prompt, which follows the splash and the data loading. */
  static void start() {
    // Installed before the MIDlet starts, so it covers the game loop's thread and any other thread
    // without its own handler.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      crashes.add(e);
      e.printStackTrace();
    });
    // The game's classes load through the test's class loader, so the tests read and write the
    // same statics the game uses.
    Headless.main(new String[] {"--usesystemclassloader", "cn.belranex.p67.XMIDlet"});
    waitFor("the music prompt", () -> Assets.getTick() > 40, 30000);
  }

  /** Starts the game and answers the music prompt with the right soft key (music off). */
  static void startToMenu() {
    start();
    press(SOFT_RIGHT);
    // Music off shows that the right soft key reached the prompt.
    waitFor("the main menu", () -> !Util.musicOn && Assets.getTick() > 60, 20000);
  }

  /** Starts a new game from the main menu and closes the level's opening talk: the hero in play. */
  static void startToPlay() {
    startToMenu();
    waitMenu();
    press(FIRE);
    waitFor("the level's opening talk", () -> Sprite.player != null && gameIn("Dialog", "say"), 30000);
    press(FIRE);
    // Checked again after two frames, so a moment between one dialog closing and the next opening
    // does not count as play.
    waitFor("the level in play", () -> inPlay() && frames(2) && inPlay(), 30000);
  }

  /** Whether the level's own frames run: no Dialog open and no level script (event) running. */
  static boolean inPlay() {
    Thread t = gameThread();
    // A null game thread makes in() false, so a finished game loop is never in play.
    return Assets.level != null && !Dialog.isShowing() && in(t, "Assets", "playScene") && !in(t, "Level", "triggerEvent");
  }

  /** The first item level of the game's tables (/I4) of the given kind that ok accepts, from level from on. */
  static int itemLevel(int kind, int from, java.util.function.IntPredicate ok) {
    // Searches upward from level from, inclusive. Having none is an assertion failure, not a
    // return value.
    for (int level = from; level < SkillNode.kindValues.length; level++) {
      if (SkillNode.kindValues[level] == kind && ok.test(level)) {
        return level;
      }
    }
    throw new AssertionError("no item of kind " + kind + " in the tables");
  }

  static void press(int keyCode) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(keyCode);
    // Timed by the clock, not by frames: each press lasts 150 ms and the next starts at least 150
    // ms after the release.
    sleep(150);
    display.keyReleased(keyCode);
    sleep(150);
  }

  static void press(int keyCode, int times) {
    for (int i = 0; i < times; i++) {
      press(keyCode);
    }
  }

  /** Holds a key down while the game loop draws n frames, then lets it go. */
  static void hold(int keyCode, int n) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(keyCode);
    // Counted in frames, so how far the hero moves depends on frames drawn, not on wall time.
    frames(n);
    display.keyReleased(keyCode);
    frames(1);
  }

  /** A field the game's code keeps private (e.g. BattleScene's message or combo count); owner null for a static. */
  static Object field(Class<?> c, Object owner, String name) {
    try {
      java.lang.reflect.Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      // A renamed or missing field fails the test instead of returning null.
      throw new AssertionError(e);
    }
  }

  /** The thread that runs the game loop (Assets.run), or null once it has ended. */
  static Thread gameThread() {
    // Any thread with Assets.run on its stack counts. The first one met is returned.
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      for (StackTraceElement f : e.getValue()) {
        if (f.getClassName().equals("unnamed.Assets") && f.getMethodName().equals("run")) {
          return e.getKey();
        }
      }
    }
    return null;
  }

  /** Whether the game loop is in the main menu's own frames: GameMenu.showMenu with no Dialog or shop over it. */
  static boolean inMenu() {
    Thread t = gameThread();
    if (t == null || Dialog.isShowing()) {
      return false;
    }
    boolean menu = false;
    for (StackTraceElement f : t.getStackTrace()) {
      String c = f.getClassName();
      // A Dialog or Scene frame on the stack means something is drawn over the menu, even with
      // showMenu beneath it.
      if (c.equals("unnamed.Dialog") || c.equals("unnamed.Scene")) {
        return false;
      }
      menu |= c.equals("unnamed.GameMenu") && f.getMethodName().equals("showMenu");
    }
    return menu;
  }

  /** Waits for the menu to come back and run two frames of its own, so that the next key is its. */
  static void waitMenu() {
    waitFor("the menu back", GameDriver::inMenu, 15000);
    // The two frames let the menu pass its own key reading before the next press.
    frames(2);
  }

  /** Whether the game loop is inside the given method of the given game class (e.g. "Dialog", "showAbout"). */
  static boolean gameIn(String cls, String method) {
    return in(gameThread(), cls, method);
  }

  /** Whether thread t is inside the given method of the given game class. */
  static boolean in(Thread t, String cls, String method) {
    // A null thread, meaning the loop has ended, is treated as an empty stack.
    for (StackTraceElement f : t == null ? new StackTraceElement[0] : t.getStackTrace()) {
      if (f.getClassName().equals("unnamed." + cls) && f.getMethodName().equals(method)) {
        return true;
      }
    }
    return false;
  }

  /** Waits until the game loop has drawn n more frames (true, for use inside a waitFor condition). */
  static boolean frames(int n) {
    // The 10 s limit applies whatever n is, so a large n on slow frames times out.
    int end = Assets.getTick() + n;
    waitFor(n + " frames", () -> Assets.getTick() >= end, 10000);
    return true;
  }

  /**
   * Puts itself between the MIDlet and the emulator: counts how often the MIDlet ends
   * (notifyDestroyed, not passed on, so the emulator starts no launcher after it) and records the
   * URLs handed to platformRequest, and can hold the game in a record-store call; the rest goes to
   * the emulator.
   */
  static final class Emulator implements MicroEmulator {
    /**
     * Read in the field initializer, before the constructor replaces the bridge's emulator with
     * this one.
     */
    final MicroEmulator real = MIDletBridge.getMicroEmulator();
    final List<String> urls = Collections.synchronizedList(new ArrayList<>());
    volatile int destroyed;

    Emulator() {
      MIDletBridge.setMicroEmulator(this);
    }

    /** While set, the game's record-store calls wait (parked is then true) until it is cleared. */
    volatile boolean holdStore;
    volatile boolean parked;

    public RecordStoreManager getRecordStoreManager() {
      // The caller's thread polls every 20 ms while held. parked turns false once it gets through.
      while (holdStore) {
        parked = true;
        sleep(20);
      }
      parked = false;
      return real.getRecordStoreManager();
    }

    public Launcher getLauncher() {
      return real.getLauncher();
    }

    public String getAppProperty(String key) {
      return real.getAppProperty(key);
    }

    public InputStream getResourceAsStream(String name) {
      return real.getResourceAsStream(name);
    }

    public synchronized void notifyDestroyed(MIDletContext context) {
      // Deliberately not forwarded, so the MIDlet's exit starts no launcher and the tests can go
      // on.
      destroyed++;
    }

    public void destroyMIDletContext(MIDletContext context) {
      real.destroyMIDletContext(context);
    }

    public int checkPermission(String permission) {
      return real.checkPermission(permission);
    }

    public synchronized boolean platformRequest(String url) {
      urls.add(url);
      return real.platformRequest(url);
    }
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        Thread t = gameThread();
        throw new AssertionError("timed out waiting for " + what + "; game loop at "
            + (t == null ? "its end" : Arrays.toString(Arrays.copyOf(t.getStackTrace(), 12))));
      }
      sleep(50);
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag. The sleep then ends early.
      Thread.currentThread().interrupt();
    }
  }
}
