package inferno.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

/** A polyline through its points, parametrized by the distance along it. */
public class Curve
{
  private final Point3d[] d_points;

  /**
   * The array is kept, not copied.
   */
  public Curve(Point3d... points) {
    d_points = points;
  }

  /** @return A new unit tangent at distance s along the curve (zero if the curve has no length). */
  public Vector3d getTangent(double s) {
    Vector3d tan = new Vector3d();
    // Zero-length segments are skipped. Past the end, the last segment's tangent is returned. For
    // (0,0), (3,0), (3,4) with s = 5, this gives (0,1,0).
    for (int i = 1; i < d_points.length; ++i) {
      final Vector3d seg = Util3D.vector(d_points[i - 1], d_points[i]);
      final double len = seg.length();
      if (len > 0) {
        tan = Util3D.scale(seg, 1 / len);
        if (s < len) {
          break;
        }
        s -= len;
      }
    }
    return tan;
  }
}
