package inferno.sim.steering.inverse;

import inferno.data2.ANode;
import inferno.data2.WingedEdge;
import inferno.geom.Curve;
import inferno.geom.SeekCurve;
import inferno.geom.Util;
import inferno.geom.WallSlider;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.LostException;
import inferno.sim.steering.PathFollow;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.Filters;

/**
 * Seeks the doors of one occupant's {@link PathFollow} in turn: the curve runs through the middle
 * of the next door to a point past it, and a direction costs more the further it turns off the
 * curve.
 */
public class SeekPathFollow implements ISeekCalc
{
  /** The candidate directions: the seek direction turned by these angles (degrees). */
  private static final double[] ANGLES       = { 0, 15, -15, 30, -30, 45, -45, 60, -60, 90, -90 };
  /** How far past a door (m) the curve ends. */
  private static final double   PAST_DOOR    = 1.0;
  private final PathFollow      d_route;
  private final Separation      d_separation = new Separation();
  private Vector3d              d_seekDir;

  public SeekPathFollow(PathFollow route) {
    d_route = route;
  }

  @Override
  public void doorCrossed(double simTime, OccAgent agent, DoorQueue queue) {
    d_route.doorCrossed(queue);
  }

  @Override
  public SeekCurve generateSeekCurve(KB kb, OccAgent agent) throws LostException {
    final ANode door = d_route.getNextDoor();
    if (door == null) {
      // Thrown once the route is used up, for example after the exit door has been crossed.
      throw new LostException(agent.getOcc().name + " has no route left");
    }
    final Point3d mid = new Point3d();
    for (WingedEdge e : door.getDoorEdges()) {
      mid.add(e.base.n1.p);
      mid.add(e.base.n2.p);
    }
    // Each edge adds two endpoints, so dividing by twice the edge count gives their mean: two
    // edges give four points and a scale of 0.25. A door needs at least one edge, since get(0)
    // below needs one.
    mid.scale(0.5 / door.getDoorEdges().size());
    // the edge's left normal points into t1
    final WingedEdge edge = door.getDoorEdges().get(0);
    // z cross (n2 - n1) is the left normal. For an edge from (5, 1) to (5, 2.2) it is (-1.2, 0,
    // 0), normalized to (-1, 0, 0).
    final Vector3d into = Util3D.normalize(Util3D.cross(GeomConstants.VEC3D_ZPOS, Util3D.vector(edge.base.n1.p, edge.base.n2.p)));
    // When heading into t2, flip the normal so that past always lies beyond the door on the side
    // being entered.
    if (edge.getDestTri(d_route.getNextDir()) == edge.t2) {
      into.negate();
    }
    final Point3d past = new Point3d();
    // past = mid + PAST_DOOR * into, so the curve ends 1 m beyond the door's middle.
    past.scaleAdd(PAST_DOOR, into, mid);

    final Point3d pos = new Point3d(agent.getPos());
    final List<WingedEdge> touched = new ArrayList<>();
    for (WingedEdge wall : kb.getWalls()) {
      // A wall counts as touched when its nearest point to the occupant lies within the occupant's
      // radius. Only the touched walls constrain the slide.
      if (pos.distance(Util.getWallNorm(wall, Filters.acceptAll(), pos).v2) <= agent.getRadius()) {
        touched.add(wall);
      }
    }
    return new SeekCurve(new Curve(pos, mid, past), new WallSlider(pos, Filters.acceptAll(), touched), Filters.acceptAll());
  }

  @Override
  public PathFollow getPathFollow(OccAgent agent) {
    return d_route;
  }

  @Override
  public void init(KB kb, OccInfo info, Curve curve) {
    // The seek direction is fixed from the curve's start tangent. getSeekDirs reads it, so init
    // must run first.
    d_seekDir = curve.getTangent(0);
  }

  @Override
  public Separation getSeparation(KB kb, OccAgent agent) {
    return d_separation;
  }

  @Override
  public double getSensingFOV(KB kb, OccAgent agent) {
    // This is the full angle of view. Senses halves it, so the field spans 90 degrees on each side
    // of the curve's direction.
    return Math.PI;
  }

  @Override
  public boolean isSeeking(KB kb, OccInfo info, SeekCurve curve) {
    // A waiting occupant does not seek, so it is offered only standing still.
    return !info.oa.isWaiting();
  }

  /** @return The seek direction, the directions fanned round it, and standing still (null). */
  @Override
  public Vector3d[] getSeekDirs(KB kb, OccInfo info, SeekInfo si, Separation separate) {
    // If the occupant is not seeking, or the seek direction is zero so there is nothing to turn,
    // only standing still (null) is offered.
    if (!si.seeking || d_seekDir.lengthSquared() == 0) {
      return new Vector3d[] { null };
    }
    // The extra last slot stays null, so standing still is always the last candidate.
    final Vector3d[] dirs = new Vector3d[ANGLES.length + 1];
    for (int i = 0; i < ANGLES.length; ++i) {
      final double c = Math.cos(Math.toRadians(ANGLES[i]));
      final double s = Math.sin(Math.toRadians(ANGLES[i]));
      // Turns the seek direction about z in the XY plane and drops z. For example, (1, 0) turned
      // by 90 degrees gives (0, 1).
      dirs[i] = new Vector3d(d_seekDir.x * c - d_seekDir.y * s, d_seekDir.x * s + d_seekDir.y * c, 0);
    }
    return dirs;
  }

  /** @return true unless the direction turns away from the seek direction. */
  @Override
  public boolean isDirectionAllowed(KB kb, OccAgent agent, Vector3d seekDir, Vector3d dir) {
    // A turn of up to 90 degrees passes, because the dot product is 0 at plus or minus 90. With no
    // seek direction, every direction passes.
    return seekDir == null || dir.dot(seekDir) >= 0;
  }

  /** @return The angle off the seek direction over pi (standing still: 1, at no speed), and the speed. */
  @Override
  public double[] getCost(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d seekDir, Vector3d dir) {
    if (seekDir == null) {
      return new double[] { 0, info.cache.maxVel };
    }
    if (dir == null) {
      // Standing still costs as much as turning fully around.
      return new double[] { 1, 0 };
    }
    // The cost runs from 0 for straight on to 1 for reversed. A turn of 45 degrees off costs 0.25.
    return new double[] { seekDir.angle(dir) / Math.PI, info.cache.maxVel };
  }
}
