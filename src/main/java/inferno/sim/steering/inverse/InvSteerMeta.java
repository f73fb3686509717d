package inferno.sim.steering.inverse;

import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.util.function.Predicate;

/** The raised-priority state that a steer carries. */
public class InvSteerMeta
{
  /** When the raised priority ends. */
  public final double              tRaisedPriorityEnd;
  /** The next free pass may not begin before this time. */
  public final double              tRaisedPriorityBegin;
  /** The occupants that a raised priority takes precedence over. */
  public final Predicate<OccAgent> raisedPriorityFilter;

  /**
   * Both times are absolute simulation times, compared with the KB's current time.
   */
  public InvSteerMeta(double tRaisedPriorityEnd, double tRaisedPriorityBegin, Predicate<OccAgent> raisedPriorityFilter) {
    this.tRaisedPriorityEnd = tRaisedPriorityEnd;
    this.tRaisedPriorityBegin = tRaisedPriorityBegin;
    this.raisedPriorityFilter = raisedPriorityFilter;
  }

  /** @return true while the raised period lasts or the next free pass is delayed. */
  public boolean isValidMeta(KB kb) {
    // The meta is valid while either time is still ahead. With end 3.0 and begin 4.0, it is still
    // valid at t = 3.5.
    return kb.getCurrentSimTime() < tRaisedPriorityEnd || kb.getCurrentSimTime() < tRaisedPriorityBegin;
  }
}
