package inferno.sim.steering.inverse;

import inferno.data2.WingedEdge;
import inferno.geom.Util;
import inferno.sim.KB;
import inferno.sim.OccAgent;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Keeps an occupant out of the walls. */
public class AvoidWalls
{
  /** @return The direction slid along the walls the occupant touches, as a unit vector (or zero). */
  public static Vector3d adjustDir(KB kb, OccAgent agent, Senses sensed, Vector3d dir) {
    return sensed.wallSlider.slide(dir, true);
  }

  /**
   * @return 1 (ruled out) for a direction in which the step until the next update brings the
   *         occupant closer to a wall than its radius, else 0; and the speed permitted.
   */
  public static double[] getCost(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d dir) {
    double cost = 0;
    final Point3d pos = info.oa.getPos();
    final Point3d probe = new Point3d(pos);
    // The probe lies one reaction time ahead at full speed: 1.2 * 0.2 = 0.24 m. A null dir leaves
    // it at pos, which always costs 0.
    probe.scaleAdd(info.cache.maxVel * info.oa.getOcc().reacTime, dir == null ? new Vector3d() : dir, pos);
    for (WingedEdge wall : kb.getWalls()) {
      final double dProbe = probe.distance(Util.getWallNorm(wall, si.transientPathFilter, probe).v2);
      // A direction is ruled out only when it moves closer to a wall. The 1e-9 margin lets moves
      // parallel to a wall through.
      if (dProbe < info.radius && dProbe < pos.distance(Util.getWallNorm(wall, si.transientPathFilter, pos).v2) - 1e-9) {
        cost = 1;
      }
    }
    // The speed is never limited here, and the cost stays 0 or 1 however many walls are near.
    return new double[] { cost, info.cache.maxVel };
  }
}
