package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The in-game menu's save entry, then Continue from the main menu after the game has ended and
 * started again: the save's gold, level, health, stamina, items, equipment, skills, flags and
 * variables come back and the level starts where the hero was; New Game in a later start begins
 * fresh although the save is there.
 */
public class ContinueTest {
  /**
   * Leaves the game through the in-game menu's last entry and starts the MIDlet again in this JVM
   * with the same record store (Headless keeps it in memory only), up to its main menu.
   */
  static void exitAndStartAgain() {
    // Taken before the end, so the restarted MIDlet reads the same records, the save among them.
    RecordStoreManager store = MIDletBridge.getRecordStoreManager();
    new GameDriver.Emulator(); // takes the MIDlet's end, so no launcher starts
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    GameDriver.press(GameDriver.UP); // wraps to the last entry
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the exit question", () -> GameDriver.gameIn("Dialog", "confirm"), 5000);
    // The left soft key answers yes.
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the game to end", () -> GameDriver.gameThread() == null, 10000);

    Headless.main(new String[] {"--usesystemclassloader", "cn.belranex.p67.XMIDlet"});
    ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
    // The restarted MIDlet takes its own Emulator, for the same reason as above.
    new GameDriver.Emulator();
    GameDriver.waitFor("the game again", () -> GameDriver.gameThread() != null, 10000);
    // The end hid the canvas, which left its return dialog up: the right soft key answers it.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the music prompt", () -> GameDriver.gameIn("GameMenu", "showSoundPrompt"), 30000);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitMenu();
  }

  /** Whether grid 3 holds an item of the given level. */
  static boolean holds(int level) {
    for (Item[] row : Player.getSlots(3)) {
      for (Item item : row) {
        if (item != null && item.level == level) {
          return true;
        }
      }
    }
    return false;
  }

  /** Waits for a level built after old, and answers its opening talk if it has one. */
  static void waitNewLevel(Level old) {
    // With old set to null, any built level counts. Otherwise the old level object, still in
    // Assets.level, is not mistaken for the new one.
    GameDriver.waitFor("the level again", () -> Assets.level != null && Assets.level != old
        && (GameDriver.gameIn("Dialog", "say") || GameDriver.inPlay()), 30000);
    if (GameDriver.gameIn("Dialog", "say")) {
      GameDriver.press(GameDriver.FIRE);
    }
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 10000);
  }

  /**
   * Opens the in-game menu, gives the hero what it has by now (set while the level waits), picks
   * the save entry and waits for its notice. Returns the level of the item put in grid 3.
   */
  static int saveFromMenu(Player hero) {
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    hero.setLevel(5);
    Player.setGold(1234);
    Player.health = Player.maxHealth / 2;
    Player.stamina = 345;
    int item = GameDriver.itemLevel(3, Player.equippedSlots[3].level + 1, l -> true);
    Player.addItemStack(3, item, 1, 0);
    Player.skills[1].setState(3);
    GameMenu.storyFlags[7] = 1;
    Assets.vars[20] = 99; // a variable the stage scripts leave alone
    // Two steps down from the first entry of the in-game menu reach the save entry.
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the saved notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    return item;
  }

  @Test
  public void continueRestoresSaveAndNewGameStartsFresh() {
    GameDriver.startToPlay();
    Player hero = Sprite.player;
    // Equipment is changed before the save, so Continue has to restore the worn slots as well as
    // the grids.
    int worn = GameDriver.itemLevel(2, Player.equippedSlots[2].level + 1, l -> true);
    Player.equippedSlots[2] = new Item(worn);
    int item = saveFromMenu(hero);
    // Read while the menu still holds the level, so these are the coordinates the save wrote.
    int x = hero.posX;
    int y = hero.posY;
    GameDriver.waitFor("the menu again", () -> !GameDriver.gameIn("Dialog", "showNotice"), 5000);
    // Changed after the save: none of it is kept.
    hero.setLevel(2);
    Player.setGold(7);
    Player.health = 1;
    Player.stamina = 1;
    Player.resetSlots();
    Player.equippedSlots[2] = new Item(22);
    Player.skills[1].setState(0);
    GameMenu.storyFlags[7] = 0;
    Assets.vars[20] = 0;
    // Closes the in-game menu back to play before the game is ended.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("play again", GameDriver::inPlay, 3000);

    exitAndStartAgain();
    // Continue is one step right of New Game.
    GameDriver.press(GameDriver.RIGHT); // Continue
    GameDriver.press(GameDriver.FIRE);
    waitNewLevel(null);
    assertEquals(1, Assets.screenId);
    assertEquals(1234, Player.gold);
    assertEquals(5, Player.level);
    assertEquals(Player.maxHealth / 2, Player.health);
    assertEquals(345, Player.stamina);
    assertTrue(holds(item));
    assertEquals(worn, Player.equippedSlots[2].level);
    assertEquals(3, Player.skills[1].state);
    assertEquals(1, GameMenu.storyFlags[7]);
    assertEquals(99, Assets.vars[20]);
    assertEquals(x, Sprite.player.posX);
    assertEquals(y, Sprite.player.posY);

    exitAndStartAgain();
    // Fire on the first entry starts New Game, even though the save is in the store.
    GameDriver.press(GameDriver.FIRE); // New Game
    waitNewLevel(null);
    assertEquals(0, Player.gold);
    assertEquals(1, Player.level);
    assertEquals(0, GameMenu.storyFlags[7]);
    assertEquals(0, Assets.vars[20]);
    assertFalse(holds(item));
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
