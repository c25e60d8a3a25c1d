package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop through the billing stand-in: counts the test sets itself are granted through
 * MenuScene.pauseGame (applyConfig); then the hero dies out of the trial, the game offers the
 * revive (BattleScene.onBattleEnd), the stand-in answers unpaid and the stage restarts; stage 2's
 * weapon offer (77) grants the bought weapon with no shop page.
 */
public class ShopTest {
  private static void assertPurchases(int exp, int skills, int story) {
    assertEquals(exp, Util.expRate);
    assertArrayEquals(new int[] {skills, skills, skills, skills}, new int[] {Util.stockA, Util.stockB, Util.stockC, Util.stockD});
    assertEquals(story, Util.storyUnlocked);
    assertEquals(story, Util.reviveStock);
    assertEquals(story, Util.trialMode);
  }

  @Test
  public void testCountIsGrantedUnpaidReviveRestartsBoughtWeaponIsGranted() {
    GameDriver.startToPlay();
    Scene shop = GameMenu.currentScene;
    // Counts are set on the field itself, not through setPurchaseCount, so pauseGame is called by
    // hand to copy them into the game.
    shop.purchaseCounts[1] = 1;
    shop.purchaseCounts[5] = 1;
    for (int id = 8; id <= 11; id++) {
      shop.purchaseCounts[id] = 1;
    }
    shop.pauseGame();
    assertPurchases(2, 1, 1);

    BattleScene level = (BattleScene) Assets.level;
    Sprite.player.posX = 360; // beside the leader
    Sprite.player.posY = 120;
    Player.health = 1; // the next hit fells the hero, out of the trial: the revive offer
    // Both must be on the stack: buy running under onBattleEnd shows the offer comes from the
    // hero's fall.
    GameDriver.waitFor("the revive offer", () -> GameDriver.gameIn("Scene", "buy")
        && GameDriver.gameIn("BattleScene", "onBattleEnd"), 30000);
    GameDriver.press(GameDriver.SOFT_LEFT); // buy: answered unpaid
    // Back closes the unpaid answer. Unpaid, the stage restarts instead of reviving.
    GameDriver.press(GameDriver.SOFT_RIGHT);
    GameDriver.waitFor("the stage restarted", () -> Assets.level != level && Assets.level != null, 15000);
    assertEquals(1, Assets.level.stageId);

    // Stage 2's opening offers a weapon through the shop (77): bought, it is granted at once.
    GameDriver.waitFor("the opening talk", () -> GameDriver.gameIn("Dialog", "showTalk"), 15000);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    ((BattleScene) Assets.level).setLane(3, 1, 0); // lane 3's choice: stage 2
    LevelScriptTest.key("showTalk");
    GameDriver.waitFor("the choice", () -> GameDriver.gameIn("Dialog", "pick"), 10000);
    GameDriver.press(GameDriver.DOWN, 2);
    GameDriver.press(GameDriver.FIRE);
    LevelScriptTest.key("showTimed");
    LevelScriptTest.key("showTextMode");
    GameDriver.waitFor("the question", () -> GameDriver.gameIn("Dialog", "confirm"), 10000);
    GameDriver.press(GameDriver.SOFT_LEFT); // yes
    GameDriver.waitFor("the level in play", GameDriver::inPlay, 15000);
    assertTrue(ContinueTest.holds(50));
  }
}
