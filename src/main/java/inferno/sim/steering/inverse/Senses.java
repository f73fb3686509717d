package inferno.sim.steering.inverse;

import inferno.geom.Curve;
import inferno.geom.WallSlider;
import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

/** What an occupant senses: the others within a radius and field of view, and the walls it touches. */
public class Senses
{
  public final List<OccAgent> occs = new ArrayList<>();
  public final WallSlider     wallSlider;

  /** @param fov The full angle of view (radians) around the curve's direction. */
  public Senses(KB kb, OccAgent agent, Curve curve, WallSlider wallSlider, Predicate<OccAgent> exclude, double fov, double radius) {
    this.wallSlider = wallSlider;
    final Vector3d ahead = curve.getTangent(0);
    for (OccAgent a : kb.getAgents()) {
      final Vector3d to = Util3D.vector(agent.getPos(), a.getPos());
      if (a != agent && !exclude.test(a) && to.length() <= radius
          && (to.lengthSquared() == 0 || ahead.lengthSquared() == 0 || ahead.angle(to) <= fov / 2)) {
        occs.add(a);
      }
    }
  }
}
