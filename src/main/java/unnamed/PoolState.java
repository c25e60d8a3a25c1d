/*
 * Holds only static fields: 68 Vector buckets, a count, width and height, a tile grid, and flags.
 */
package unnamed;

import java.util.Vector;

public final class PoolState {
  static boolean initialized;
  static int count = 0;
  static Vector[] buckets = new Vector[68];
  public static int width = 0;
  public static int height = 0;
  private static int currentId = -1;
  static int[][] tileMap = null;
  static boolean active;
}
