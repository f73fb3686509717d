package inferno.sim.steering;

import inferno.geom.SeekCurve;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.util.function.Predicate;

/** How an occupant steers along its route. */
public interface ISteeringBehavior
{
  /** Informs the behavior that the agent has passed through a door. */
  void doorCrossed(double simTime, OccAgent agent, DoorQueue queue);

  /** @return The curve the agent follows now. */
  SeekCurve generateSeekCurve(KB kb, OccAgent agent) throws LostException;

  /**
   * Callers read its next door and direction before reporting a crossing.
   */
  PathFollow getPathFollow(OccAgent agent);

  /** @param exclude The occupants to ignore. */
  Steer steer(KB kb, OccAgent agent, SeekCurve curve, Predicate<OccAgent> exclude);
}
