// Small working replacement for an outside library that is not available: 3D vector maths. All but
// safeNormalize return new vectors.
package thunderheadeng.geometry;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class Util3D
{
  /** @return The vector from p1 to p2. */
  public static Vector3d vector(Tuple3d p1, Tuple3d p2) { return new Vector3d(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z); }

  public static Vector3d cross(Vector3d a, Vector3d b) {
    final Vector3d res = new Vector3d();
    res.cross(a, b);
    return res;
  }

  public static Vector3d scale(Vector3d v, double s) {
    final Vector3d res = new Vector3d(v);
    res.scale(s);
    return res;
  }

  public static Vector3d normalize(Vector3d v) {
    final Vector3d res = new Vector3d(v);
    res.normalize();
    return res;
  }

  public static Vector3d negate(Vector3d v) {
    final Vector3d res = new Vector3d(v);
    res.negate();
    return res;
  }

  /** Normalizes v in place unless it is shorter than tol. */
  public static void safeNormalize(Vector3d v, double tol) {
    if (v.length() >= tol) {
      v.normalize();
    }
  }
}
