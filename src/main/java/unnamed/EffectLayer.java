package unnamed;

/**
 * A HUD panel of the level, drawn with the images BattleScene loads. The hero's panel (top left)
 * holds the avatar, the health and stamina bars and the level; the other panel (top right and
 * bottom) the gold and the bottom bar. play() shakes a panel for a few frames when the hero is hit.
 * Nothing is drawn while a skill hides the HUD.
 */
public class EffectLayer {

  BattleScene owner;
  int timer;

  public EffectLayer(BattleScene owner) {
    this.owner = owner;
  }

  public void play() {
    // Six frames of shake: successive shake() calls return 2, -2, 2, -2, 2, -2, then 0.
    timer = 6;
  }

  /** The shake offset of this frame; the shake counts down one frame per call. */
  private int shake() {
    if (timer <= 0)
      return 0;
    return (timer-- & 1) == 0 ? 2 : -2;
  }

  /** The hero's panel: avatar, health, stamina and level. */
  public static void draw(EffectLayer layer, CanvasGraphics g) {
    // Returning early also skips shake(), so a hit while the HUD is hidden shakes only once it
    // shows again.
    if (Level.hideHud)
      return;
    int x = drawHero(layer, g);
    drawBar(g, x, 12, Player.stamina, Player.maxStaminaCap, 0x2060d0);
    g.drawString("Lv" + Player.level, x, 20, 20, 0xffffff);
  }

  /** The gold at the top right and the bottom bar. */
  public static void drawGoldPanel(EffectLayer layer, CanvasGraphics g) {
    if (Level.hideHud)
      return;
    int w = GameCanvas.getScreenWidth();
    // Every panel drawn calls shake(), so drawing both panels of one layer in a frame uses up two
    // shake steps.
    int x = w - BattleScene.uiBackground.getWidth() + layer.shake();
    g.drawImage(BattleScene.uiBackground, x, 0, 20);
    g.drawString(String.valueOf(Player.gold), x + BattleScene.uiBackground.getWidth() - 2, 4, 24, 0xffff00);
    g.drawImage(BattleScene.bottomBar, w >> 1, GameCanvas.getScreenHeight(), 33);
  }

  /** The flight stage shows only the avatar and the health. */
  public static void drawSingle(EffectLayer layer, CanvasGraphics g) {
    if (Level.hideHud)
      return;
    drawHero(layer, g);
  }

  /** Draws the top bar, the avatar and the health bar; returns the x where the bars start. */
  private static int drawHero(EffectLayer layer, CanvasGraphics g) {
    int x = layer.shake();
    // The top bar stays still; only the avatar, its frame and the bars take the shake offset.
    g.drawImage(BattleScene.uiTopImage, 0, 0, 20);
    g.drawImage(BattleScene.avatarFrame, x, 0, 20);
    g.drawImage(BattleScene.avatarImage, x + 4, 4, 20);
    x += BattleScene.avatarFrame.getWidth() + 2;
    drawBar(g, x, 4, Player.health, Player.maxHealth, 0xd02020);
    return x;
  }

  /** A bar as wide as /xuetiao.png, filled by value / max in the given colour. */
  private static void drawBar(CanvasGraphics g, int x, int y, int value, int max, int color) {
    int w = BattleScene.hpBarImage.getWidth();
    int h = BattleScene.hpBarImage.getHeight();
    g.fillRectColored(x, y, w, h, 0x202020);
    if (max > 0)
      g.fillRectColored(x, y, Util.clamp(value, 0, max) * w / max, h, color);
    g.drawImage(BattleScene.hpBarImage, x, y, 20);
    g.drawRectColored(x, y, w, h, 0xffffff);
  }
}
