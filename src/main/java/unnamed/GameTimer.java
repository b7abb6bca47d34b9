/*
 * Keeps a static tick count; seconds are ticks divided by ten, and checkTimeout reports and resets
 * once ticks reach 160.
 */
package unnamed;

public final class GameTimer {
  private static long ticks;

  public static long getSeconds() {
    return ticks / 10L;
  }

  public static void tick()
  {
    ticks += 1L;
  }

  public static void reset() {
    ticks = 0L;
  }

  public static boolean checkTimeout()
  {
    if (getSeconds() > 15L) {
      ticks = 0L;
      return true;
    }
    return false;
  }

}
