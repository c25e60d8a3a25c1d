package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop through the billing stand-in: a purchase request is answered unpaid and changes nothing;
 * counts the test sets itself are granted through MenuScene.pauseGame (applyConfig).
 */
public class ShopTest {
  private static void assertPurchases(int exp, int weapons, int story) {
    assertEquals(exp, Util.expRate);
    assertArrayEquals(new int[] {weapons, weapons, weapons, weapons}, new int[] {Util.stockA, Util.stockB, Util.stockC, Util.stockD});
    assertEquals(story, Util.storyUnlocked);
    assertEquals(story, Util.reviveStock);
    assertEquals(story, Util.trialMode);
  }

  @Test
  public void unpaidRequestChangesNothingTestCountIsGranted() throws InterruptedException {
    GameDriver.startToMenu();
    Scene shop = GameMenu.currentScene;
    assertArrayEquals(new int[shop.purchaseCounts.length], shop.purchaseCounts);
    assertPurchases(1, 0, 0);

    // No shipped level script asks the shop, so the test asks in the game loop's place, as script
    // command 78 does (Dialog.hasFlag(5)), while the loop waits in Continue's record-store call.
    GameDriver.Emulator emulator = new GameDriver.Emulator();
    emulator.holdStore = true;
    GameDriver.press(GameDriver.RIGHT);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the loop held in Continue", () -> emulator.parked, 5000);
    boolean[] bought = {true};
    Thread asker = new Thread(() -> bought[0] = Dialog.hasFlag(5));
    asker.start();
    GameDriver.waitFor("the shop", () -> GameDriver.in(asker, "Scene", "buy"), 5000);
    GameDriver.press(GameDriver.SOFT_LEFT); // buy: answered unpaid, the answer stays up
    GameDriver.frames(3);
    assertTrue(GameDriver.in(asker, "Scene", "buy"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    asker.join(5000);
    assertFalse(asker.isAlive());
    assertFalse(bought[0]);
    assertArrayEquals(new int[shop.purchaseCounts.length], shop.purchaseCounts);
    assertPurchases(1, 0, 0);
    emulator.holdStore = false;
    GameDriver.waitMenu();

    shop.purchaseCounts[1] = 1;
    shop.purchaseCounts[5] = 1;
    for (int id = 8; id <= 11; id++) {
      shop.purchaseCounts[id] = 1;
    }
    shop.pauseGame();
    assertPurchases(2, 1, 1);
  }
}
