package inferno.sim.steering.inverse;

import inferno.data2.OccPriority;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.Steer;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.theUtil;

/** Slows an occupant for, and steers it round, the occupants in its way. */
public class AvoidOccs
{
  /** How far ahead (s at the maximum speed) occupants in the way are sensed. */
  private static final double  LOOKAHEAD = 1.0;
  private final List<OccAgent> d_occs    = new ArrayList<>();

  /** Keeps the sensed occupants that the occupant does not outrank and its collision filter accepts. */
  public AvoidOccs(KB kb, OccInfo info, Senses sensed, SeekInfo si, double sepDist) {
    for (OccAgent a : sensed.occs) {
      if (info.collisionFilter.test(a) && OccPriority.compare(info.oa, info.priority, a, a.getPriority(kb)) >= 0) {
        d_occs.add(a);
      }
    }
  }

  public static double getSensingRadius(KB kb, OccInfo info, double sepDist) {
    // With radius 0.25, sepDist 0.1 and maxVel 1.2, this is 0.5 + 0.1 + 1.2 = 1.8 m.
    return 2 * info.radius + sepDist + info.cache.maxVel * LOOKAHEAD;
  }

  /**
   * A blocked occupant gets a free pass when it is seeking and none of the occupants blocking it
   * is blocked itself or outranks it.
   */
  public static FreePassResult getFreePass(KB kb, OccAgent agent, OccAgent[] avoidOccs, SeekInfo si) {
    // The first blocker that fails decides the result. An empty array grants a pass without
    // checking si.seeking.
    for (OccAgent b : avoidOccs) {
      final Steer bLast = b.getLastSteer();
      final boolean bBlocked = bLast != null && bLast.blockingOccs.length > 0 && bLast.blockingOccs[0] != null;
      if (!si.seeking || bBlocked || OccPriority.compare(agent, agent.getPriority(kb), b, b.getPriority(kb)) > 0) {
        return new FreePassResult(false, b);
      }
    }
    return FreePassResult.pass();
  }

  /**
   * @param limitSpeed Whether the occupants in the way limit the speed, or only cost.
   * @param occPressures Where the occupants in the way are recorded (null: not recorded).
   * @return The cost of the direction and the speed that lets the occupant stop short of them.
   */
  public double[] getCost(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d dir, boolean limitSpeed, double sepDist, List<OccAgent> occPressures) {
    double cost = 0;
    double maxVel = info.cache.maxVel;
    // A null direction means standing still: no cost and full speed.
    if (dir == null) {
      return new double[] { cost, maxVel };
    }
    for (OccAgent a : d_occs) {
      final Vector3d rel = Util3D.vector(info.oa.getPos(), a.getPos());
      rel.z = 0;
      // dir must be a unit vector for ahead and the lateral offset to be distances.
      final double ahead = rel.dot(dir);
      final double lateralSqr = rel.lengthSquared() - ahead * ahead;
      final double reach = info.radius + a.getRadius() + sepDist;
      // Occupants behind, or passing wider than reach, add nothing.
      if (ahead <= 0 || lateralSqr >= reach * reach) {
        continue;
      }
      // distance left before coming within reach of the other occupant
      double gap = ahead - Math.sqrt(reach * reach - lateralSqr);
      gap = theUtil.le0(gap, 1e-6) ? 0 : gap;
      // A centred, touching occupant costs 1. Lateral 0 with a gap of 0.4 costs 1 / 1.4, about
      // 0.71. Costs add up over occupants with no upper bound.
      cost += (1 - Math.sqrt(lateralSqr) / reach) / (1 + gap);
      if (limitSpeed) {
        // stop short of it by the next update
        maxVel = Math.min(maxVel, gap / info.oa.getOcc().reacTime);
      }
      // The contains check keeps each occupant once in occPressures.
      if (occPressures != null && !occPressures.contains(a)) {
        occPressures.add(a);
      }
    }
    return new double[] { cost, maxVel };
  }

  public static class FreePassResult
  {
    public final boolean  freePass;
    /** The occupant to keep avoiding when no free pass is granted. */
    public final OccAgent avoidOcc;

    public FreePassResult(boolean freePass, OccAgent avoidOcc) {
      this.freePass = freePass;
      this.avoidOcc = avoidOcc;
    }

    public static FreePassResult pass() {
      return new FreePassResult(true, null);
    }
  }
}
