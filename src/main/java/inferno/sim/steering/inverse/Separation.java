package inferno.sim.steering.inverse;

import inferno.data2.OccPriority;
import inferno.geom.WallSlider;
import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

/** Moves an occupant apart from the occupants it overlaps. */
public class Separation
{
  /** The gap (m) kept between occupants. */
  private static final double  SEP_DIST      = 0.1;
  private final List<OccAgent> d_influencing = new ArrayList<>();

  public double getSensingRadius(KB kb, OccInfo info) {
    // Leaves room for two radii plus the gap: a radius of 0.25 gives 0.6 m.
    return 2 * info.radius + SEP_DIST;
  }

  public double getSepDist() {
    return SEP_DIST;
  }

  /**
   * Finds the sensed occupants that the occupant overlaps, that its collision filter accepts and
   * that it does not outrank.
   */
  public void init(KB kb, WallSlider wallSlider, OccInfo info, SeekInfo si, Senses sensed) {
    d_influencing.clear();
    for (OccAgent a : sensed.occs) {
      // compare >= 0 keeps only the occupants this one does not outrank. The overlap test is
      // strict, so occupants that exactly touch are not influencing.
      if (info.collisionFilter.test(a) && OccPriority.compare(info.oa, info.priority, a, a.getPriority(kb)) >= 0
          && info.oa.getPos().distance(a.getPos()) < info.radius + a.getRadius()) {
        d_influencing.add(a);
      }
    }
  }

  public boolean isSeparating() {
    return !d_influencing.isEmpty();
  }

  public List<OccAgent> getInfluencingOccs() {
    return d_influencing;
  }

  /**
   * @return While separating, the mean of how far the direction heads toward the overlapped
   *         occupants (standing still: 0.5), else 0; and the speed permitted.
   */
  public double[] getCost(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d dir) {
    // Standing still costs 0.5 only while some overlap exists. Otherwise it costs nothing.
    double cost = isSeparating() && dir == null ? 0.5 : 0;
    if (dir != null) {
      for (OccAgent a : d_influencing) {
        final Vector3d to = Util3D.vector(info.oa.getPos(), a.getPos());
        // Coincident occupants leave this vector zero, because it is shorter than 1e-9, so they
        // add no cost.
        Util3D.safeNormalize(to, 1e-9);
        // Only heading toward an occupant counts; heading away adds 0. Averaged over the
        // occupants, so heading straight at the only overlapped occupant costs 1.
        cost += Math.max(0, dir.dot(to)) / d_influencing.size();
      }
    }
    return new double[] { cost, info.cache.maxVel };
  }
}
