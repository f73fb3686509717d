package inferno.geom;

import inferno.data2.WingedEdge;
import inferno.sim.path.PathChange;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util2D;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

/**
 * Performs one or more slide operations against a set of walls.
 */
public class WallSlider implements Serializable
{
  static final long                     serialVersionUID = 1L;

  private final Point3d                 d_point;
  private final Predicate<PathChange>   d_filter;
  private final Collection<WingedEdge>  d_slideWalls;
  private final Pair<Vector2d, Vector2d>[] d_vecs;

  public WallSlider(Point3d pt, Predicate<PathChange> filter, WingedEdge... walls) {
    this(pt, filter, Arrays.asList(walls));
  }

  public WallSlider(Point3d pt, Predicate<PathChange> filter, Collection<WingedEdge> walls) {
    d_point = pt;
    d_filter = filter;
    d_slideWalls = walls;

    // slide directions grouped by wall-norm point
    Map<Point3d, Pair<Vector2d, Vector2d>> map = new TreeMap<>(Point3dComp.INSTANCE);
    final Vector2d v1 = new Vector2d();
    final Vector2d v2 = new Vector2d();
    final Vector2d wallNorm = new Vector2d();
    for (WingedEdge edge : walls) {
      Pair<Vector3d, Point3d> pnt = Util.getWallNorm(edge, filter, pt);
      wallNorm.set(pnt.v1.x, pnt.v1.y);
      // v1 and v2 are the two opposite tangents of the wall, found by rotating its normal a
      // quarter turn.
      v1.set(wallNorm.y, -wallNorm.x);
      v1.normalize();
      v2.set(-v1.x, -v1.y);
      Pair<Vector2d, Vector2d> slideDirs = map.get(pnt.v2);
      if (slideDirs == null) {
        slideDirs = new Pair<>(new Vector2d(v1), new Vector2d(v2));
        map.put(pnt.v2, slideDirs);
      }
      else {
        // When a later wall at the same point faces against a stored tangent, that tangent is
        // replaced by the new wall's matching one, narrowing the allowed sliding range.
        if (theUtil.lt0(slideDirs.v1.dot(wallNorm), 1e-6)) {
          slideDirs.v1.set(v1);
        }
        if (theUtil.lt0(slideDirs.v2.dot(wallNorm), 1e-6)) {
          slideDirs.v2.set(v2);
        }
      }
    }
    // One pair per distinct norm point, in the comparator's x, then y, then z order.
    d_vecs = theUtil.toArray(map.values(), Pair.class);
  }

  public WallSlider tweak(Predicate<WingedEdge> filter) {
    // The new slider reuses the original point and path filter, so slide directions are recomputed
    // for only the kept walls.
    final Collection<WingedEdge> edges = d_slideWalls.stream().filter(filter).collect(Collectors.toList());
    return new WallSlider(d_point, d_filter, edges);
  }

  /**
   * Slide against surface (or at least apply one iteration of sliding).
   * @param v Input vector.
   * The caller should likely check that the associated agent is "facing" this surface (or at lease partially intersecting it) before performintg the slide.
   * Otherwise, the slide op may fail in unexpected ways.
   * @return Result slide vector parallel to surface.
   */
  public Vector3d slide(Vector3d v, boolean normalize) {
    return slide(v, normalize, new Vector3d());
  }

  /**
   * Slide against surface (or at least apply one iteration of sliding).
   * @param v Input vector.
   * The caller should likely check that the associated agent is "facing" this surface (or at lease partially intersecting it) before performintg the slide.
   * Otherwise, the slide op may fail in unexpected ways.
   * @return Result parallel to surface slide of argument.
   */
  public Vector3d slide(Vector3d v, boolean normalize, Vector3d rest) {
    // With no walls the input passes through unchanged apart from optional normalization.
    if (d_vecs.length == 0) {
      rest.set(v);
      if (normalize) {
        Util.safeNormalize(rest, 1e-9);
      }
      return rest;
    }

    Vector2d v2d = new Vector2d(v.x, v.y);
    for (Pair<Vector2d, Vector2d> pr : d_vecs) {
      Vector2d vec1 = pr.v1;
      Vector2d vec2 = pr.v2;

      final double crossish1 = Util2D.cross(vec1, v2d);
      final double crossish2 = Util2D.cross(v2d, vec2);
      // Both cross products non-negative means v lies in the wedge from vec1 to vec2, so it is not
      // altered by this pair.
      if (theUtil.ge0(crossish1, 1e-6) && theUtil.ge0(crossish2, 1e-6)) {
        // v is within vec1/2 (including opposing of course)
        rest.set(v);
        continue;
      }
      final double dot1 = v2d.dot(vec1);
      final double dot2 = v2d.dot(vec2);
      // An input that projects equally onto both tangents points straight into the wall, and the
      // slide collapses to zero.
      if (theUtil.eq(dot1, dot2, 1e-6)) {
        // vector projects equally onto both slide directions
        rest.set(GeomConstants.VEC3D_ZERO);
      }
      else if (dot1 >= dot2) {
        // slide vector is parallel with vec1
        rest.set(vec1.x, vec1.y, 0);
        if (!normalize) {
          // Without normalization the result keeps the length of the projection onto the chosen
          // tangent; with it, the unit tangent is returned.
          rest.scale(dot1);
        }
      }
      else {
        // slide vector is parallel with vec2
        rest.set(vec2.x, vec2.y, 0);
        if (!normalize) {
          rest.scale(dot2);
        }
      }
      // Each pair slides the output of the previous one, so the result depends on pair order, and
      // rest may alias the caller's buffer.
      v = rest;
      v2d.set(v.x, v.y);
    }

    return rest;
  }

  private static class Point3dComp implements Comparator<Point3d>
  {
    public static final Point3dComp INSTANCE = new Point3dComp();

    @Override
    public int compare(Point3d o1, Point3d o2) {
      int c = theUtil.compare(o1.x, o2.x, 1e-6);
      if (c == 0) {
        c = theUtil.compare(o1.y, o2.y, 1e-6);
        if (c == 0) {
          c = theUtil.compare(o1.z, o2.z, 1e-6);
        }
      }
      return c;
    }
  }

}
