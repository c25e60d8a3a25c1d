package unnamed;

/**
 * Stand-in for the outside SMS billing SDK: its shop engine, the type of GameMenu.currentScene. It
 * sends no SMS and answers every buy unpaid; only setPurchaseCount, which tests call, sets a
 * purchase count.
 */
public abstract class Scene {
  /**
   * Purchase count per item id (the ids PlatformAdapter registers, 1 to 15); all zero at start.
   */
  public int[] purchaseCounts = new int[16];

  /**
   * Description lines of each registered item, indexed by item id; null when not registered.
   */
  private String[][] descriptions = new String[16][];

  /**
   * Registers the items (resumeGame), then copies the purchase counts into the game (pauseGame).
   */
  public void start() {
    resumeGame();
    pauseGame();
  }

  public void addShopItem(int itemId, int code, String[] description, String[] successText, int oneTime, int price, int amount, String alreadyOwnedText) {
    descriptions[itemId] = description;
  }

  /**
   * Shows a registered item not yet bought until the buy or back key; a buy is answered unpaid.
   * The counts are then copied into the game again.
   * @return true when the item's purchase count is above zero
   */
  public boolean buy(int itemId) {
    if (purchaseCounts[itemId] < 1 && descriptions[itemId] != null) {
      String[] answer = null;
      boolean open = true;
      while (open) {
        CanvasGraphics g = Assets.beginFrame();
        g.clearScreen(0);
        g.setColor(0xffffff);
        int y = 10;
        g.drawString(getLevelLabel(itemId), getCoins() >> 1, y, 17);
        String[] lines = answer;
        if (lines == null) {
          lines = splitTextLimit(descriptions[itemId][0], '|', getCoins() - 20);
        }
        for (int i = 0; i < lines.length; i++) {
          y += 20;
          g.drawString(lines[i], getCoins() >> 1, y, 17);
        }
        if (answer == null) {
          g.drawSoftKeys("购买", "返回");
          if (isGameOver()) {
            // no SMS is sent; the answer is unpaid
            answer = splitTextLimit("未付费|购买未完成", '|', getCoins() - 20);
          } else if (isSoundOn()) {
            open = false;
          }
        } else {
          g.drawSoftKeys("", "返回");
          open = !isGameOver() && !isSoundOn();
        }
        Assets.flushFrame();
      }
      pauseGame();
    }
    return purchaseCounts[itemId] > 0;
  }

  /**
   * Sets an item's purchase count and copies the counts into the game. Only tests call it.
   */
  public void setPurchaseCount(int itemId, int count) {
    purchaseCounts[itemId] = count;
    pauseGame();
  }

  public abstract void resumeGame();

  public abstract void pauseGame();

  public abstract String getLevelLabel(int index);

  public abstract int getCoins();

  public abstract String[] splitTextLimit(String s, char c, int limit);

  public abstract boolean isGameOver();

  public abstract boolean isSoundOn();
}
