package inferno.sim.steering.inverse;

import inferno.sim.KB;
import inferno.sim.OccAgent;

import javax.vecmath.Vector3d;

/** An extra cost that a caller hands to NavigateMesh. */
public interface ICostCalc
{
  /** @return How far away this cost needs to sense occupants. */
  double getOccSensingRadius(KB kb, OccAgent agent);

  void init(KB kb, OccInfo info, SeekInfo si, Senses sensed);

  /** @return The cost of the direction (null: standing still) and the speed it permits. */
  double[] getCost(KB kb, OccAgent agent, Senses sensed, SeekInfo si, Vector3d dir);
}
