package inferno.sim.steering;

import inferno.sim.OccAgent;
import inferno.sim.steering.inverse.InvSteerMeta;

import java.util.function.Predicate;

import javax.vecmath.Vector3d;

/** One steering decision of an occupant. */
public class Steer
{
  /** The raised-priority state; null when there is none. */
  public final InvSteerMeta        meta;
  public final Vector3d            vel;
  public final Vector3d            dirFacing;
  public final double              priority;
  public final double              squeezeFactor;
  /**
   * This selects the occupants collisions are checked against.
   */
  public final Predicate<OccAgent> collisionFilter;
  /** The occupants that block this one (may hold a single null). */
  public final OccAgent[]          blockingOccs;

  /**
   * The vectors and arrays are kept, not copied.
   */
  public Steer(InvSteerMeta meta, Vector3d vel, Vector3d dirFacing, double priority, double squeezeFactor, Predicate<OccAgent> collisionFilter, OccAgent[] blockingOccs) {
    this.meta = meta;
    this.vel = vel;
    this.dirFacing = dirFacing;
    this.priority = priority;
    this.squeezeFactor = squeezeFactor;
    this.collisionFilter = collisionFilter;
    this.blockingOccs = blockingOccs;
  }
}
