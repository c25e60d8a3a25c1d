package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The in-game menu's save entry writes record 1 of "p67_record": the 64 game variables, the hero's
 * x, y and action, the mode, the 68 story flags, then Hero2.writeAll (ContinueTest reads it back
 * through the game).
 */
public class SaveTest {
  /** Whether grid 3 holds an item of the given level. */
  static boolean holds(int level) {
    for (Item[] row : Hero2.getSlots(3)) {
      for (Item item : row) {
        if (item != null && item.level == level) {
          return true;
        }
      }
    }
    return false;
  }

  /** Waits for a level built after old, and answers its opening talk if it has one. */
  static void waitNewLevel(Actor2 old) {
    GameDriver.waitFor("the level again", () -> Assets.player != null && Assets.player != old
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
  static int saveFromMenu(Hero2 hero) {
    GameDriver.press(GameDriver.SOFT_LEFT);
    GameDriver.waitFor("the in-game menu", () -> GameDriver.gameIn("Dialog", "showMenu"), 5000);
    hero.setLevel(5);
    Hero2.setGold(1234);
    Hero2.health = Hero2.maxHealth / 2;
    Hero2.spawnHitBox = 345;
    int item = GameDriver.itemLevel(3, Hero2.equippedSlots[3].level + 1, l -> true);
    Hero2.addItemStack(3, item, 1, 0);
    Hero2.weapons[1].setLevel(3);
    Dialog.dialogFlags[7] = 1;
    Assets.stats[20] = 99; // a variable the stage scripts leave alone
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the saved notice", () -> GameDriver.gameIn("Dialog", "showNotice"), 5000);
    return item;
  }

  @Test
  public void saveWritesRecordOne() throws Exception {
    GameDriver.startToPlay();
    Hero2 hero = Sprite.player;
    int item = saveFromMenu(hero);
    RecordStore store = RecordStore.openRecordStore("p67_record", false);
    assertEquals(1, store.getNumRecords());
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    store.closeRecordStore();
    for (int i = 0; i < 64; i++) {
      assertEquals(Assets.stats[i], in.readInt());
    }
    assertEquals(hero.posX, in.readShort());
    assertEquals(hero.posY, in.readShort());
    assertEquals(hero.actionId, in.readShort());
    assertEquals(Assets.mode, in.readByte());
    for (int i = 0; i < 68; i++) {
      assertEquals(Dialog.dialogFlags[i], in.readByte());
    }
    // The hero's part, through the game's own reader, after the values have changed.
    Hero2.setGold(0);
    Hero2.level = 1;
    Hero2.readAll(in);
    assertEquals(0, in.available());
    assertEquals(1234, Hero2.gold);
    assertEquals(5, Hero2.level);
    assertTrue(holds(item));
    assertTrue(GameDriver.crashes.isEmpty());
  }
}
