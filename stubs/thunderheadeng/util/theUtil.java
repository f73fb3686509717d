// Small working replacement for an outside library that is not available: tolerance comparisons and array helpers.
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class theUtil
{
  public static boolean lt0(double v, double tol) { return v < -tol; }

  public static boolean le0(double v, double tol) { return v <= tol; }

  public static boolean gt0(double v, double tol) { return v > tol; }

  public static boolean ge0(double v, double tol) { return v >= -tol; }

  public static boolean eq(double a, double b, double tol) { return Math.abs(a - b) <= tol; }

  public static boolean lt(double a, double b, double tol) { return a < b - tol; }

  public static boolean ge(double a, double b, double tol) { return a >= b - tol; }

  /** @return 0 when a and b are within tol, else the sign of a - b. */
  public static int compare(double a, double b, double tol) {
    return eq(a, b, tol) ? 0 : (a < b ? -1 : 1);
  }

  /** @return The collection's elements in an array of the given element type. */
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Collection<? extends T> c, Class<T> type) {
    return c.toArray((T[])Array.newInstance(type, c.size()));
  }
}
