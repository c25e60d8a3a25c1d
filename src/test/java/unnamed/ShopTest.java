package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop through the billing stand-in: counts the test sets itself are granted through
 * MenuScene.pauseGame (applyConfig); then the hero dies out of the trial, the game offers the
 * revive (BattleScene.onBattleEnd), the stand-in answers unpaid, nothing changes and the stage
 * restarts.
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
  public void testCountIsGrantedUnpaidReviveChangesNothing() {
    GameDriver.startToPlay();
    Scene shop = GameMenu.currentScene;
    assertArrayEquals(new int[shop.purchaseCounts.length], shop.purchaseCounts);
    assertPurchases(1, 0, 0);
    shop.purchaseCounts[1] = 1;
    shop.purchaseCounts[5] = 1;
    for (int id = 8; id <= 11; id++) {
      shop.purchaseCounts[id] = 1;
    }
    int[] counts = shop.purchaseCounts.clone();
    shop.pauseGame();
    assertPurchases(2, 1, 1);

    BattleScene level = (BattleScene) Assets.player;
    Sprite.player.posX = 360; // beside the leader
    Sprite.player.posY = 120;
    Hero2.health = 1; // the next hit fells the hero, out of the trial: the revive offer
    GameDriver.waitFor("the revive offer", () -> GameDriver.gameIn("Scene", "buy")
        && GameDriver.gameIn("BattleScene", "onBattleEnd"), 30000);
    GameDriver.press(GameDriver.SOFT_LEFT); // buy: answered unpaid, the answer stays up
    GameDriver.frames(3);
    assertTrue(GameDriver.gameIn("Scene", "buy"));
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the stage restarted", () -> Assets.player != level && Assets.player != null, 15000);
    assertEquals(1, Assets.player.stageId);
    assertArrayEquals(counts, shop.purchaseCounts);
    assertPurchases(2, 1, 1);
  }
}
