/*
 * Declares, on top of Scene, the abstract getters and hooks a game adapter must supply;
 * buildLabel, its only body, builds an item's label from the getItemName and getPrice answers a
 * subclass gives.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside SMS billing SDK: the game adapter that MenuScene fills in. Like Scene it
 * answers every buy unpaid. It declares the members MenuScene implements and the label helper.
 */
public abstract class BaseGame extends Scene {

  /**
   * An item's name and price.
   */
  protected String buildLabel(int index) {
    return getItemName(index) + " " + getPrice(index) + "元";
  }

  public abstract Displayable getStartScreen();

  public abstract String getTitle();

  public abstract int getPrice(int index);

  public abstract String getItemName(int index);

  public abstract String getItemCode(int index);

  public abstract String getAppId();

  public abstract String getAppName();

  public abstract String getChannelId();

  public abstract String getLocale();

  public abstract int getGameId();

  public abstract int getBuildId();

  public abstract int getScreenDepth();

  public abstract String[] splitText(String s, char c);

  public abstract int getScore();

  public abstract Graphics getGraphics();

  public abstract Graphics getBackBuffer();

  public abstract void repaint();

  public abstract int getTimer();

  public abstract boolean isMusicOn();

  public abstract boolean isUnlocked(int index);

  public abstract boolean isTrial();

  public abstract void setSoundEnabled(boolean b);

  public abstract int getMoney();

  public abstract int getLevel();

  public abstract int getHighScore();

  public abstract int getStage();

  public abstract int getCombo();

  public abstract void logEvent(String s, String s2, int value, int value2);

  public abstract int getBulletCount();

  public abstract int getEnemyCount();

  public abstract int getBombCount();

  public abstract int getHeroHealth();

  public abstract int getMaxHealth();

  public abstract boolean isHelpShown();

  public abstract int getSpeed();

  public abstract int getDifficulty();

  public abstract String[] getMenuItems();

  public abstract MIDlet getMidlet();

  public abstract String getSubtitle();

  public abstract String getHint();

  public abstract String getFooter();

  public abstract String getDescription();

  public abstract String getTip();

  public abstract int getDefaultCount(int index);

  public abstract int getBonus();

  public abstract int getPenalty();

  public abstract String[] getExtraLabels();

  public abstract boolean isLocked(int index);
}
