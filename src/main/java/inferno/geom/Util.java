package inferno.geom;

import inferno.data2.WingedEdge;
import inferno.sim.path.PathChange;

import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.Pair;

public class Util
{
  /**
   * @param filter The path changes in force; a wall's normal does not depend on them.
   * @return The edge's horizontal unit normal on the side of pt, and the point of the edge nearest
   *         pt (walls meeting at a corner share it).
   */
  public static Pair<Vector3d, Point3d> getWallNorm(WingedEdge edge, Predicate<PathChange> filter, Point3d pt) {
    final Point3d p1 = edge.base.n1.p;
    final Vector3d along = Util3D.vector(p1, edge.base.n2.p);
    final Vector3d toPt = Util3D.vector(p1, pt);
    // s is clamped to [0, 1] so the nearest point stays on the segment. For edge (0,0)-(10,0) and
    // pt (12,1), s = 1.2 becomes 1, so nearest is (10,0).
    final double s = Math.max(0, Math.min(1, toPt.dot(along) / along.lengthSquared()));
    final Point3d nearest = new Point3d(p1);
    nearest.scaleAdd(s, along, p1);
    // Z x along points to the left of n1 -> n2. That normal is kept when pt lies on the line.
    final Vector3d norm = Util3D.normalize(Util3D.cross(GeomConstants.VEC3D_ZPOS, along));
    if (norm.dot(toPt) < 0) {
      norm.negate();
    }
    return new Pair<>(norm, nearest);
  }

  /** Normalizes v in place unless it is shorter than tol. */
  public static void safeNormalize(Vector3d v, double tol) {
    Util3D.safeNormalize(v, tol);
  }

  /** @return true if no part of v is NaN or infinite. */
  public static boolean isValid(Vector3d v) {
    return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
  }
}
