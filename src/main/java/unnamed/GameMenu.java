/*
 * Runs the game's front end and save system on top of Assets. Startup shows splash and logo
 * frames, loads the shared tables, and asks whether music should play; showMenu then draws the
 * animated cover and runs the chosen menu entry. Starting and continuing both lead to
 * Assets.switchScene(1), and continuing first passes through loadGame, which reads the
 * "p67_record" store into Assets.vars, storyFlags, the Player data and the pending position
 * fields. createLevel uses those pending values once, when it builds the next BattleScene. Record
 * 1 has one fixed binary layout that writeState and readState share, so the two must change
 * together.
 */
package unnamed;

import cn.belranex.p67.XMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class GameMenu extends Assets {
  public static GameCanvas screen;
  /**
   * Every one of these 68 bytes is written and read back in order, so changing the length changes
   * the record layout and misaligns records saved before the change.
   */
  public static byte[] storyFlags = new byte[68];
  public static Scene currentScene;

  /**
   * Each new GameMenu replaces the static currentScene with a freshly started MenuScene.
   */
  public GameMenu() {
    super(80);
    initScene();
  }

  /**
   * Only savedStage returns to 0; vars, flags and pending values are left as they are, which is
   * why the new-game branch clears the pending fields itself.
   */
  public static void resetState() {
    Assets.savedStage = 0;
  }

  /**
   * Reads Assets.vars directly with no bounds check, so an index outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int getStat(int statIndex) {
    return Assets.vars[statIndex];
  }

  private void initScene() {
    currentScene = new MenuScene();
    currentScene.start();
  }

  /**
   * Builds a BattleScene and, if it has a hero, copies each pending value that is not -1 onto it
   * and sets that value back to -1, so a restored position or action reaches one level only.
   * Example: with pendingX 40 and pendingY -1, the hero's posX becomes 40, posY keeps the scene's
   * own value, and pendingX is -1 for the next call.
   */
  @Override
  protected Level createLevel(int stage, int map, int flags) {
    Level level = new BattleScene(stage, map, flags);
    if (level.hero != null) {
      if (Assets.pendingX != -1) {
        level.hero.posX = Assets.pendingX;
        Assets.pendingX = -1;
      }
      if (Assets.pendingY != -1) {
        level.hero.posY = Assets.pendingY;
        Assets.pendingY = -1;
      }
      if (Assets.pendingAction != -1) {
        level.hero.setState(Assets.pendingAction, true);
        Assets.pendingAction = -1;
      }
    }
    return level;
  }

  /**
   * The order is fixed: splash frames are drawn before initModules loads the tables and font, and
   * the music question comes only after loading ends.
   */
  @Override
  protected void init() {
    showLogo();
    initModules();
    showSoundPrompt();
  }

  @Override
  protected void onStart() {
    XMIDlet.onGameStart();
  }

  @Override
  protected void onResume() {}

  /**
   * Loads the dialog, string, player, skill, level and monster tables, then the "ZK" font onto the
   * shared renderer.
   */
  public void initModules() {
    Dialog.reset();
    StringTable.init();
    Player.initStatic();
    SkillNode.loadTables();
    BattleScene.loadLevelAssets();
    Monster.initTables();
    GameCanvas.getRenderer().loadFont("ZK");
  }

  /**
   * Each splash image is drawn centred on its matching entry in colors for 20 frames; then the
   * logo is drawn centred on black for 20 more frames, with the second image at the horizontal
   * centre 5 pixels above the lower edge.
   */
  public static void showLogo() {
    String[] splashPaths = {"/logo_dj.png"};
    int[] colors = {0xffffff};
    if (splashPaths != null) {
      for (int i = 0; i < splashPaths.length; i++) {
        GameImage image = GameImage.load(splashPaths[i], true);
        // The post-decrement test runs the body 20 times, count going from 19 down to 0.
        for (int count = 20; count-- > 0;) {
          CanvasGraphics g = Assets.getGraphics();
          g.clearScreen(colors[i]);
          g.drawImageCenteredScreen(image);
          Assets.flushFrame();
        }
      }
    }
    String[] logoPaths = {"/x6_logo.png", "/x6_2009.png"};
    GameImage logo = GameImage.load(logoPaths[0], true);
    GameImage year = GameImage.load(logoPaths[1], true);
    for (int remaining = 20; remaining-- > 0;) {
      CanvasGraphics g = Assets.getGraphics();
      g.clearScreen(0);
      g.drawImageCenteredScreen(logo);
      g.drawImage(year, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() - 5, 33);
      Assets.flushFrame();
    }
  }

  /**
   * Blocks in its own frame loop until a key answers: isSoftKeyOrSelect turns music on and
   * isSoftKeyAction turns it off. If both report true in one frame, the first check wins. Only
   * Util.musicOn is set here; no track starts.
   */
  public static void showSoundPrompt() {
    boolean running = true;
    while (running) {
      CanvasGraphics g = Assets.getGraphics();
      g.clearScreen(0);
      g.drawStringCenteredScreen("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 0xffffff);
      g.drawSoftKeys("是", "否");
      if (GameCanvas.isSoftKeyOrSelect()) {
        Util.musicOn = true;
        running = false;
      } else if (GameCanvas.isSoftKeyAction()) {
        Util.musicOn = false;
        running = false;
      }
      Assets.flushFrame();
    }
  }

  /**
   * Loops one frame at a time until an entry ends it: navigate moves menuIndex among the 7
   * entries, the cover art and arrows are drawn, and on select menuIds maps the highlighted
   * position to an action.
   */
  public void showMenu() {
    Util.setMusic(0, true);
    // Indices 0 and 1 both hold the arrow image, 2 and 3 load cover_2 and cover_3, and 4 to 7 skip
    // one number, so covers[4] is cover_5.png and covers[7] is cover_8.png.
    GameImage[] covers = new GameImage[8];
    for (int idx = 0; idx < covers.length; idx++) {
      if (idx <= 3) {
        if (idx == 0 || idx == 1) {
          covers[idx] = GameImage.load("/fengmianjiantou.png");
        } else {
          covers[idx] = GameImage.load("/cover_" + idx + ".png");
        }
      } else {
        covers[idx] = GameImage.load("/cover_" + (idx + 1) + ".png");
      }
    }
    // frame is declared outside the main loop, so the ten-frame intro plays only on the first
    // pass; later passes just add 1 to it each time.
    int frame = 0;
    // menuIds picks the action and menuFrames picks the label frame drawn from covers[2]; both use
    // the same order, so position 3 runs id 4, the about dialog, and position 4 runs id 3, the
    // music setting.
    int[] menuIds = {0, 1, 2, 4, 3, 6, 5};
    int[] menuFrames = {0, 1, 2, 4, 3, 6, 5};
    boolean running = true;
    int menuIndex = 0;
    while (running) {
      CanvasGraphics g = Assets.getGraphics();
      menuIndex = Dialog.navigate(menuIndex, menuIds.length, true);
      g.drawImage(covers[3], 0, 0, 0);
      int centerX = GameCanvas.getScreenWidth() / 2;
      int bottomY = GameCanvas.getScreenHeight() - 20;
      // intro animation, played only for the first ten frames
      for (; frame < 10; frame++) {
        g.drawImage(covers[3], 0, 0, 0);
        if (frame % 2 == 1) {
          g.drawImageAnchored(covers[4], 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2 + 2, 3);
          g.drawImageAnchored(covers[4], 0, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 3);
        } else {
          g.drawImageAnchored(covers[4], 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 3);
          g.drawImageAnchored(covers[4], 0, GameCanvas.getScreenWidth() / 2 - 2, GameCanvas.getScreenHeight() / 2, 3);
        }
        if (frame > 4 && frame < 7) {
          // covers[7] drops in: at frame 5 its y is height/3*0 = 0, at frame 6 it is height/3, and
          // from frame 7 on it stays at height/3.
          g.drawImage(covers[7], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 3 * (frame - 5), 3);
        }
        if (frame > 6) {
          g.drawImage(covers[7], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 3, 3);
        }
        if (frame > 6) {
          // covers[6] steps through frames 0, 1 and 2 at intro frames 7, 8 and 9; the steady loop
          // below keeps drawing frame 2.
          g.drawImageFrame(covers[6], 3, frame - 7, false, false, GameCanvas.getScreenWidth() / 2 + 15, GameCanvas.getScreenHeight() / 2 + 50, 20);
        }
        // covers[5] sits one pixel higher on odd frames and one lower on even frames, so it bobs.
        if (frame % 2 == 1) {
          g.drawImage(covers[5], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2 - 1, 3);
        } else {
          g.drawImage(covers[5], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2 + 1, 3);
        }
        Util.sleep(100L);
        GameCanvas.repaintNow();
      }
      Util.sleep(100L);
      // frame keeps counting after the intro, so the odd/even test below alternates the two
      // offsets of covers[4] on every pass.
      frame++;
      if (frame % 2 == 1) {
        g.drawImageAnchored(covers[4], 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2 + 2, 3);
        g.drawImageAnchored(covers[4], 0, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 3);
      } else {
        g.drawImageAnchored(covers[4], 1, GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2, 3);
        g.drawImageAnchored(covers[4], 0, GameCanvas.getScreenWidth() / 2 - 2, GameCanvas.getScreenHeight() / 2, 3);
      }
      g.drawImage(covers[7], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 3, 3);
      g.drawImage(covers[5], GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() / 2 + 1, 3);
      g.drawImageFrame(covers[6], 3, 2, false, false, GameCanvas.getScreenWidth() / 2 + 15, GameCanvas.getScreenHeight() / 2 + 50, 20);
      g.drawImageRegionFrame(covers[2], 1, 9, 0, menuFrames[menuIndex], false, false, centerX, bottomY, 33);
      int arrowGap = 0;
      // On every third tick the arrows move 3 pixels outward, so they pulse; they sit half of
      // covers[2]'s width to each side of centerX, and the right one is flipped horizontally.
      if (Assets.getTick() % 3 == 0) {
        arrowGap = 3;
      }
      g.drawImageWithFlip(covers[0], false, false, centerX - covers[2].getWidth() / 2 - arrowGap, bottomY - 3, 40);
      g.drawImageWithFlip(covers[0], true, false, centerX + covers[2].getWidth() / 2 + arrowGap, bottomY - 3, 36);
      if (GameCanvas.isSoftKeyOrSelect()) {
        switch (menuIds[menuIndex]) {
          case 0:
            // New game: loadRecord clears vars and flags, resetState zeroes savedStage, and the
            // pending fields are set to -1 so createLevel applies no saved position.
            running = false;
            loadRecord();
            resetState();
            Assets.pendingX = -1;
            Assets.pendingY = -1;
            Assets.pendingAction = -1;
            Assets.switchScene(1);
            break;
          case 1:
            // When loadGame returns false the loop still ends, but no scene is switched.
            running = false;
            if (loadGame()) {
              Assets.switchScene(1);
            }
            break;
          case 2:
            Dialog.showHelp();
            break;
          case 3:
            int choice = Dialog.showChoice("游戏设置", new String[] {"音乐开启", "音乐关闭"}, true);
            // A choice of -1 leaves the setting as it is; 0 turns music on and restarts track 0,
            // and any other choice turns it off and stops playback.
            if (choice != -1) {
              if (choice == 0) {
                Util.musicOn = true;
                Util.setMusic(0, true);
              } else {
                Util.musicOn = false;
                Util.stopMusic();
              }
            }
            break;
          case 4:
            Dialog.showAbout("游戏关于", "轮回劫-霸刀天下|版本：1.0.0|示例软件 |【客服】电话：|000-00000000-000|Email:|service@game.example|平台客服电话：|000-0000000");
            break;
          case 5:
            // running takes the opposite of the answer, so declining keeps the menu open, while
            // confirming ends it and stops the game.
            running = !Dialog.confirm("退出游戏？");
            if (!running) {
              Assets.stopGame();
            }
            break;
          case 6:
            // Input state is reset both before and after the page is opened, and the menu ends
            // only when openUrl returns true.
            GameCanvas.resetInputState();
            if (XMIDlet.openUrl("http://3g.portal.example", true)) {
              running = false;
            }
            GameCanvas.resetInputState();
            break;
          case 7:
            GameCanvas.resetInputState();
            if (XMIDlet.openUrl(XMIDlet.getProperty("GameCenterUrl"), false)) {
              running = false;
            }
            GameCanvas.resetInputState();
            break;
        }
      }
      Assets.flushFrame();
    }
  }

  /**
   * Draws a loading bar nine tenths of the way down the screen: grey lines above and below it, a
   * dark track, and a white fill whose length follows percent. For example, 50 on a 240-pixel-wide
   * screen fills 120 pixels, and 100 or more fills the full width. The percent text sits 5 pixels
   * above the bar.
   */
  @Override
  protected void drawProgress(int percent) {
    CanvasGraphics g = GameCanvas.getRenderer();
    g.clearScreen(0);
    int barY = GameCanvas.getScreenHeight() * 9 / 10;
    g.setColor(0xdddddd);
    g.drawString(percent + "%", GameCanvas.getScreenWidth() >> 1, barY - 5, 33);
    int fillWidth = percent >= 100 ? GameCanvas.getScreenWidth() : GameCanvas.getScreenWidth() * percent / 100;
    g.setColor(0x777777);
    g.drawLine(0, barY - 1, GameCanvas.getScreenWidth(), barY - 1);
    g.drawLine(0, barY + 1, GameCanvas.getScreenWidth(), barY + 1);
    g.setColor(0x333333);
    g.drawLine(0, barY, GameCanvas.getScreenWidth(), barY);
    g.setColor(0xffffff);
    g.drawLine(0, barY, fillWidth, barY);
    String[] lines = Util.splitText("", '|', GameCanvas.getScreenWidth());
    for (int i = 0; i < lines.length; i++) {
      g.drawColoredString(lines[i], 0, 0 + 25 * i, 0, -1);
    }
    g.drawImageRect(Assets.images[Assets.imageIndex], 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), -1);
    // The frame is pushed out at once, and the renderer is then cleared so the next drawing starts
    // from black.
    GameCanvas.repaintNow();
    GameCanvas.getRenderer().clearScreen(0);
  }

  /**
   * Clears the variables and flags before reading, so any missing or unreadable record leaves a
   * fresh state.
   */
  public static void loadRecord() {
    Assets.resetData();
    for (int i = 0; i < storyFlags.length; i++) {
      storyFlags[i] = 0;
    }
    // Player.isRestoring is set to true here and is not cleared by this method.
    Player.isRestoring = true;
    try {
      // Exceptions are swallowed here.
      RecordStore store = RecordStore.openRecordStore("p67_record", true);
      // Only record 2 is read here; record 1, which holds the main state, is left to loadGame.
      if (store.getNumRecords() > 1) {
        readRecord(2, store);
      }
      store.closeRecordStore();
    } catch (Exception exception) {}
  }

  /** Writes the given record; false when the store could not take it, so the caller can say so. */
  public static boolean saveRecord(int slot) {
    RecordStore store = null;
    DataOutputStream out = null;
    ByteArrayOutputStream byteOut = null;
    try {
      store = RecordStore.openRecordStore("p67_record", true);
      byteOut = new ByteArrayOutputStream();
      out = new DataOutputStream(byteOut);
      // Slot 1 serialises the main state and slot 2 uses writeExtra, which writes nothing. Any
      // other slot writes no data, leaves the store unchanged and still returns true.
      switch (slot) {
        case 1:
          writeState(out);
          break;
        case 2:
          writeExtra(out);
          break;
      }
      out.flush();
      byte[] data = byteOut.toByteArray();
      // In a new store record IDs start at 1 and rise with each add, so an empty store takes the
      // state as record 1 and later saves overwrite it.
      if (slot == 1) {
        if (store.getNumRecords() < 1) {
          store.addRecord(data, 0, data.length);
        } else {
          store.setRecord(1, data, 0, data.length);
        }
      } else if (slot == 2) {
        if (store.getNumRecords() < 1) {
          // one-byte placeholder keeps record 1 reserved for the main state
          store.addRecord(new byte[1], 0, 1);
          store.addRecord(data, 0, data.length);
        } else if (store.getNumRecords() < 2) {
          store.addRecord(data, 0, data.length);
        } else {
          store.setRecord(2, data, 0, data.length);
        }
      }
      store.closeRecordStore();
      out.close();
      byteOut.close();
      store = null;
      out = null;
      byteOut = null;
    } catch (Exception e) {
      e.printStackTrace();
      closeStore(store);
      return false;
    }
    return true;
  }

  private static void writeState(DataOutputStream stream) throws IOException {
    // Before writing, a stat 3 value of 7 is dropped to 5, or else a stat 2 value of 10 is dropped
    // to 9, and the saved position is cleared; this also changes the live player.
    if (Assets.vars[3] == 7) {
      Assets.vars[3] -= 2;
      if (Assets.level.hero != null) {
        Assets.level.hero.posX = -1;
        Assets.level.hero.posY = -1;
      }
    } else if (Assets.vars[2] == 10) {
      Assets.vars[2]--;
      if (Assets.level.hero != null) {
        Assets.level.hero.posX = -1;
        Assets.level.hero.posY = -1;
      }
    }
    // The field order must match readState exactly: the variables as ints, three shorts, the
    // savedStage byte, 68 flag bytes, then Player data.
    for (int i = 0; i < Assets.vars.length; i++) {
      stream.writeInt(Assets.vars[i]);
    }
    if (Assets.level.hero != null) {
      // A player of kind 7 saves no position, and -1 is the "none" value that
      // createLevel skips.
      if (Assets.level.stageId == 7) {
        stream.writeShort(-1);
        stream.writeShort(-1);
      } else {
        stream.writeShort(Assets.level.hero.posX);
        stream.writeShort(Assets.level.hero.posY);
      }
      // The action goes into the third short, which readState reads back as pendingAction.
      stream.writeShort(Assets.level.hero.actionId);
    } else {
      // Writing three -1 shorts keeps the layout the same length when there is no hero, and
      // createLevel then skips all three values.
      stream.writeShort(-1);
      stream.writeShort(-1);
      stream.writeShort(-1);
    }
    // savedStage is stored as one byte and readByte returns it signed, so only values from -128 to
    // 127 come back unchanged; positions likewise must fit in a signed short.
    stream.writeByte(Assets.savedStage);
    for (int i = 0; i < storyFlags.length; i++) {
      stream.writeByte(storyFlags[i]);
    }
    Player.writeAll(stream);
  }

  private static void writeExtra(DataOutputStream stream) {}

  /** Closes a store left open by a failed read or write; a close that fails as well changes nothing. */
  private static void closeStore(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception exception) {}
  }

  /**
   * Reads record 1 into the live state, and record 2 if it exists, and returns true only when
   * record 1 existed and every read finished. An empty store shows a no-save notice, in the
   * showNotice form when Player.isReplaying is set, and returns false. Any exception is printed,
   * the store is closed, and false is returned.
   */
  public static boolean loadGame() {
    RecordStore store = null;
    boolean loaded = false;
    try {
      store = RecordStore.openRecordStore("p67_record", true);
      if (store.getNumRecords() > 0) {
        readRecord(1, store);
        if (store.getNumRecords() > 1) {
          readRecord(2, store);
        }
        loaded = true;
      } else if (Player.isReplaying) {
        Dialog.showNotice("无存档", 0);
      } else {
        Dialog.show(null, "无存档", 5, 5, false);
      }
      store.closeRecordStore();
      store = null;
    } catch (Exception e) {
      e.printStackTrace();
      closeStore(store);
    }
    return loaded;
  }

  private static void readRecord(int slot, RecordStore store) throws Exception {
    byte[] data = store.getRecord(slot);
    // a one-byte record is only a placeholder
    if (data.length == 1) {
      // A placeholder record is not parsed; loadRecord resets the state instead.
      loadRecord();
      return;
    }
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteIn);
    switch (slot) {
      case 1:
        readState(in);
        break;
      case 2:
        readExtra(in);
        break;
    }
    in.close();
    byteIn.close();
  }

  /**
   * Reads the fields in the order writeState wrote them; the number of ints comes from
   * Assets.vars.length, so the array must have the same length as when the record was saved.
   */
  private static void readState(DataInputStream stream) throws IOException {
    for (int i = 0; i < Assets.vars.length; i++) {
      Assets.vars[i] = stream.readInt();
    }
    Assets.pendingX = stream.readShort();
    Assets.pendingY = stream.readShort();
    Assets.pendingAction = stream.readShort();
    Assets.savedStage = stream.readByte();
    for (int i = 0; i < storyFlags.length; i++) {
      storyFlags[i] = stream.readByte();
    }
    Player.readAll(stream);
    // Applies the restored savedStage and position; the pending values stay set so the next
    // createLevel uses them as well.
    Assets.applyState(Assets.savedStage, Assets.pendingX, Assets.pendingY, Assets.pendingAction);
  }

  /**
   * Writes Assets.vars with no bounds check; the value reaches the store at the next slot-1 save.
   */
  public static void setStat(int index, int value) {
    Assets.vars[index] = value;
  }

  private static void readExtra(DataInputStream stream) {}
}
