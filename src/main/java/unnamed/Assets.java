package unnamed;

import cn.belranex.p67.XMIDlet;

import java.util.Random;

/**
 * The game loop that GameMenu extends: start hooks, then the main menu and the scene asked for by
 * switchScene/load, one frame at a time. Also holds the frame helpers every modal screen uses, the
 * global game variables (saved by GameMenu) and the image loaders.
 */
public abstract class Assets implements Runnable {
  /**
   * Global game variables. The save, the level scripts and the kill counters read and write the
   * one array, so script progress is what a save keeps. The save writes all of it, so changing
   * this length breaks existing saves.
   */
  public static int[] vars = new int[64];
  public static int savedStage;
  /**
   * The hero's saved x, y and action, applied once by the next createLevel; -1 is "none".
   */
  public static short pendingX = -1;
  public static short pendingY = -1;
  public static short pendingAction = -1;
  /**
   * The level being played, and the stage id, map index and entry point it was built from.
   */
  public static Level level;
  public static int screenId;
  public static int mapIndex;
  public static int stageX;
  public static int stageY;
  /**
   * Images drawn over the loading screen; no loading art ships, so the one entry is a clear
   * pixel.
   */
  public static GameImage[] images;
  public static int imageIndex;
  public static boolean pauseOnHide = true;
  public static boolean sequencePlaying;

  private static Assets instance;
  private static Random random = new Random();
  private static boolean running = true;
  /**
   * Scene asked for by switchScene/load, built between frames: -1 none, 0 the main menu.
   */
  private static int pendingScene = -1;
  private static int frameTime;
  private static long lastFlush;
  private static int ticks;

  protected Assets(int frameTime) {
    // reportProgress calls through this one instance, so only the latest Assets built draws the
    // loading progress.
    instance = this;
    Assets.frameTime = frameTime;
    running = true;
    pendingScene = -1;
    images = new GameImage[] {GameImage.createRGBImage(new int[1], 1, 1, true)};
    GameMenu.screen = GameCanvas.getInstance();
  }

  protected abstract Level createLevel(int stage, int map, int flags);

  protected abstract void init();

  protected abstract void onStart();

  protected abstract void onResume();

  protected abstract void drawProgress(int percent);

  public abstract void showMenu();

  public void run() {
    init();
    onStart();
    while (running) {
      if (pendingScene > 0) {
        playScene();
      } else {
        // A request for 0 (the main menu) is used up here, so each request shows the menu once.
        pendingScene = -1;
        // The level is dropped before the menu, so its images are not held while the menu runs.
        releasePlayer();
        // New Game and Continue leave the menu with a scene request; a failed Continue leaves
        // none, and the menu shows again.
        showMenu();
      }
    }
    // Reached only once running is false; the level is let go before the MIDlet ends.
    releasePlayer();
    XMIDlet.exit();
  }

  /**
   * Builds the requested level, then runs its frames until another scene is asked for or the
   * game stops.
   */
  private void playScene() {
    releasePlayer();
    screenId = pendingScene;
    // The request is cleared before the level is built, so a switchScene or load made during
    // loading or play ends this scene at the next loop check.
    pendingScene = -1;
    reportProgress(0);
    level = createLevel(screenId, mapIndex, 0);
    level.reload();
    reportProgress(100);
    level.onResume();
    onResume();
    // Any new request ends the frames, 0 for the main menu included, since only -1 means none.
    while (running && pendingScene < 0) {
      CanvasGraphics g = beginFrame();
      level.update();
      level.paintScene(g);
      flushFrame();
    }
  }

  private static void releasePlayer() {
    if (level != null) {
      level.release();
      level = null;
      System.gc();
    }
  }

  /**
   * Starts a frame: latches the keys and returns the renderer of the screen buffer.
   */
  public static CanvasGraphics beginFrame() {
    GameCanvas.updateKeys();
    return GameCanvas.getRenderer();
  }

  public static CanvasGraphics getGraphics() {
    return beginFrame();
  }

  /**
   * Ends a frame: shows the buffer, releases the keys, counts the tick and sleeps out the frame
   * time. While the canvas is hidden (GameCanvas shows its return dialog) the game does not advance.
   */
  public static void flushFrame() {
    GameCanvas.repaintNow();
    GameCanvas.releaseKeys();
    ticks++;
    // Sleeps only what is left of the frame: with frameTime 80, a flush at 1000 and now 1030 it
    // sleeps 50 ms. A late frame does not sleep, and nothing is caught up.
    long wait = lastFlush + frameTime - System.currentTimeMillis();
    if (wait > 0) {
      pause(wait);
    }
    while (GameCanvas.isExitDialogShown()) {
      pause(100L);
    }
    // Taken after the sleep and any hidden-canvas wait, so the next frame's time starts here.
    lastFlush = System.currentTimeMillis();
  }

  public static void repaint() {
    GameCanvas.repaintNow();
  }

  public static int getTick() {
    return ticks;
  }

  public static int tick() {
    return ticks;
  }

  public static int nextRandom() {
    // The shift clears the sign bit, so the result is never negative: 0 to Integer.MAX_VALUE.
    return random.nextInt() >>> 1;
  }

  public static void pause(long ms) {
    Util.sleep(ms);
  }

  public static void setRate(int frameTime) {
    Assets.frameTime = frameTime;
  }

  /**
   * Asks for a scene: 0 is the main menu, any other id a stage on its own map. The loop builds it
   * between frames. A stage in savedStage (the one a save was made in; New Game sets 0) comes first.
   * It has no entry point (-1), so a restart puts the hero at the stage's own start.
   */
  public static void switchScene(int sceneId) {
    // Any id, 0 included, is replaced while savedStage is above 0.
    if (savedStage > 0) {
      sceneId = savedStage;
    }
    mapIndex = sceneId;
    stageX = -1;
    stageY = -1;
    pendingScene = sceneId;
  }

  /**
   * Asks for a stage with its map index and entry point, built between frames; createLevel puts
   * the hero at the entry point. The stage becomes the savedStage, which a save keeps.
   */
  public static void load(int stage, int map, int x, int y) {
    mapIndex = map;
    stageX = x;
    stageY = y;
    applyState(stage, x, y, -1);
    // Set last, after the map and entry point the new scene is built from.
    pendingScene = stage;
  }

  /**
   * Restarts the current stage.
   */
  public static void reset() {
    // After switchScene the entry point is -1, -1, so this restarts at the stage's own start.
    load(screenId, mapIndex, stageX, stageY);
  }

  /**
   * Ends the loop after the current frame; run() then ends the MIDlet once.
   */
  public static void stopGame() {
    running = false;
  }

  public static void reportProgress(int percent) {
    instance.drawProgress(percent);
  }

  public static void resetData() {
    for (int i = 0; i < vars.length; i++) {
      vars[i] = 0;
    }
  }

  /**
   * Sets the savedStage and the hero's x, y and action, which the next createLevel applies once.
   */
  public static void applyState(int stage, int x, int y, int action) {
    savedStage = stage;
    // Values outside the short range wrap when cast.
    pendingX = (short) x;
    pendingY = (short) y;
    pendingAction = (short) action;
  }

  public static void freeMemory() {
    System.gc();
  }

  public static GameImage loadImage(String path) {
    return GameImage.load(path);
  }

  /**
   * Loads a sprite-sheet image. The palette variant is carried by no data that ships, so every
   * variant is the image itself.
   */
  public static GameImage loadResourceWithId(String path, int palette) {
    return GameImage.load(path);
  }

  /**
   * Loads a map image and swaps each colour of from for the colour at the same place in to.
   */
  public static GameImage loadImageRemapped(String path, byte remapIndex, int remapColor, int[] from, int[] to) {
    GameImage image = GameImage.load(path);
    if (image == null) {
      return null;
    }
    int w = image.getWidth();
    int h = image.getHeight();
    int[] pixels = new int[w * h];
    image.getImage().getRGB(pixels, 0, w, 0, 0, w, h);
    for (int i = 0; i < pixels.length; i++) {
      for (int j = 0; j < from.length; j++) {
        // Only the RGB bits are compared and replaced; the pixel's alpha is kept. The first match
        // in from wins, and to needs an entry for every index of from.
        if ((pixels[i] & 0xffffff) == (from[j] & 0xffffff)) {
          pixels[i] = (pixels[i] & 0xff000000) | (to[j] & 0xffffff);
          break;
        }
      }
    }
    return GameImage.createRGBImage(pixels, w, h, true);
  }
}
