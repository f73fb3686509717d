// Small working replacement for an outside library that is not available: 2D vector maths.
package thunderheadeng.geometry;

import javax.vecmath.Vector2d;

public class Util2D
{
  /** @return The z component of the cross product a x b. */
  public static double cross(Vector2d a, Vector2d b) { return a.x * b.y - a.y * b.x; }
}
