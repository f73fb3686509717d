package inferno.sim.steering.inverse;

import inferno.geom.Curve;
import inferno.geom.SeekCurve;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.LostException;
import inferno.sim.steering.PathFollow;

import javax.vecmath.Vector3d;

/** The seek part of the inverse-steering cost function: where an occupant wants to go. */
public interface ISeekCalc
{
  /**
   * This is told of each door the agent passes through.
   */
  void doorCrossed(double simTime, OccAgent agent, DoorQueue queue);

  /**
   * Throws LostException when the occupant has nowhere to go.
   */
  SeekCurve generateSeekCurve(KB kb, OccAgent agent) throws LostException;

  PathFollow getPathFollow(OccAgent agent);

  /** Prepares a steering update along the curve. */
  void init(KB kb, OccInfo info, Curve curve);

  Separation getSeparation(KB kb, OccAgent agent);

  /** @return The full angle (radians) within which the occupant senses others. */
  double getSensingFOV(KB kb, OccAgent agent);

  boolean isSeeking(KB kb, OccInfo info, SeekCurve curve);

  /** @return The candidate directions, the seek direction first (null: none); a null candidate stands still. */
  Vector3d[] getSeekDirs(KB kb, OccInfo info, SeekInfo si, Separation separate);

  /** @return true if a direction that the walls turned may still be taken. */
  boolean isDirectionAllowed(KB kb, OccAgent agent, Vector3d seekDir, Vector3d dir);

  /** @return The cost of the direction and the speed it permits. */
  double[] getCost(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d seekDir, Vector3d dir);
}
