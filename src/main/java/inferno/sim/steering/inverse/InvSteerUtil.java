package inferno.sim.steering.inverse;

import inferno.sim.OccAgent;
import inferno.sim.steering.Steer;

import thunderheadeng.util.Filters;

public class InvSteerUtil
{
  private static final InvSteerMeta NO_META = new InvSteerMeta(0, 0, Filters.rejectAll());

  /** @return The meta of the agent's last steer, else one with no raised period and a reject-all filter. */
  public static InvSteerMeta getSteerMeta(OccAgent agent) {
    final Steer steer = agent.getLastSteer();
    // An agent that has not steered yet, or whose last steer carries no meta, gets the shared
    // default.
    return steer == null || steer.meta == null ? NO_META : steer.meta;
  }
}
