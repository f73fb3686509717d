package inferno.data2;

import inferno.sim.OccAgent;
import inferno.sim.steering.inverse.InvSteerUtil;

import java.util.function.Predicate;

/**
 * Priorities in Inferno are represented by a whole number and a fractional number.
 * The whole number specifies a priority level, and the fractional part
 * specifies a preference for that priority level.
 * Higher numbers are higher priorities.
 * Within a level, the fractional part is either in the lower half [0, 0.5) or has been raised
 * into the upper half [0.5, 1): a raised priority is the locally highest one for its level.
 * When two agents of the same level conflict and exactly one of them is raised, the raised agent's
 * filter decides whether it takes precedence.
 */
public class OccPriority
{
  /**
   * The default initial priority for OccAgents in Inferno.
   * Priorities are tiered by integer values, and priority within a tier is determined by the fraction.
   * The value of HIGHEST is just below 2147483647.5.
   * @see #raise(double)
   * @see #lower(double)
   */
  public static double HIGHEST = init(Integer.MAX_VALUE, 1);

  /**
   * Initiates a priority with the given base level and fraction.
   * The digits to the left of the decimal point describe the base level.
   * Higher levels are higher priority.
   * The fraction is halved and added to the level to create the final priority value.
   * @param level The base level of the priority.
   * @param fraction Fraction of this level. A fraction of exactly 1.0 is reduced by 1e-9 so it stays below the raised range.
   * @see #lower(double)
   * @see #raise(double)
   */
  public static double init(int level, double fraction) {
    // A fraction of exactly 1 would give level + 0.5, which raise/lower treat as already raised;
    // nudging it down keeps init results in the lower half. HIGHEST therefore sits just below
    // MAX_VALUE + 0.5.
    if (fraction == 1) {
      fraction -= 1e-9;
    }
    // Halving maps a fraction in [0, 1] onto [0, 0.5), e.g. init(3, 0.4) gives 3.2, which raise
    // turns into 3.7.
    double priority = level + fraction*0.5;
    // At large levels the nudge can be lost to rounding; step back below the raised range.
    if (fraction < 1 && priority == level + 0.5) {
      priority = Math.nextDown(priority);
    }
    return priority;
  }

  /**
   * Compare the levels of the specified priority values.
   *
   * @return {@literal (int)Priority2 - (int)Priority1}: negative if priority1 is higher priority than priority2,
   * zero if the agents have the same priority level, positive if priority1 is lower priority than priority2.
   */
  public static int compareLevels(double priority1, double priority2) {
    int level1 = getLevel(priority1);
    int level2 = getLevel(priority2);
    return level2 - level1;
  }

  /**
   * Compare the specified agent priorities.
   * The filters on the agents will only be invoked if the agents are at the same priority level
   * and exactly one agent is at highest priority for that level.
   *
   * @return Negative if priority1 is higher priority than priority2,
   * zero if neither takes precedence,
   * positive if priority1 is lower priority than priority2.
   */
  public static int compare(OccAgent agent1, double priority1, OccAgent agent2, double priority2) {
    final int level1 = getLevel(priority1);
    final int level2 = getLevel(priority2);
    int diff;
    if (level1 == level2) {
      // A value is raised exactly when lowering it changes it, so an unchanged result marks the
      // lower half.
      final boolean isLowest1 = lower(priority1) == priority1;
      final boolean isLowest2 = lower(priority2) == priority2;
      if (isLowest1 == isLowest2) {
        // at same level, both raised or both not raised: no precedence
        diff = 0;
      }
      else if (isLowest1) {
        // use tie breaker, 1 is lower priority
        diff = getRaisedPriorityFilter(agent2).test(agent1) ? +1 : 0;
      }
      else {
        // use tie breaker, 1 is higher priority
        diff = getRaisedPriorityFilter(agent1).test(agent2) ? -1 : 0;
      }
    }
    else {
      // at different level, just return: which agent has higher priority
      diff = level2 - level1;
    }
    return diff;
  }
  private static Predicate<OccAgent> getRaisedPriorityFilter(OccAgent agent) {
    return InvSteerUtil.getSteerMeta(agent).raisedPriorityFilter;
  }
  private static <T> boolean contains(T[] ar, T val) {
    for (T t : ar) {
      if (t == val) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the specified priority values.
   *
   * @return {@literal (int)Math.signum(Priority2 - Priority1)}: negative if Priority1 is higher priority than Priority2,
   * zero if the agents have the same priority, positive if Priority1 is lower priority than Priority2.
   */
  public static int compareStrict(double priority1, double priority2) {
    // Unlike compare, this looks at the full value, so 3.2 and 3.7 differ here and no filter is
    // invoked.
    return (int)Math.signum(priority2 - priority1);
  }

  /**
   * Raises the sub-level priority of the specified priority, keeping its level.
   * @param value Priority to raise.
   * @return The raised priority, or value itself if it is already raised.
   */
  public static double raise(double value) {
    // Raising by 0.5 is only allowed while the result stays below the next whole level, e.g. 3.2
    // becomes 3.7 but 3.7 stays 3.7.
    final double next = Math.floor(value) + 1;
    final double raised = value + 0.5;
    return raised < next ? raised : value;
  }
  /**
   * Lowers the sub-level priority of the specified priority, keeping its level.
   * @param value Priority to lower.
   * @return The lowered priority, or value itself if it is not raised.
   */
  public static double lower(double value) {
    final double base = Math.floor(value);
    final double lowered = value - 0.5;
    // Lowering is only allowed while the result stays at or above the level's floor, e.g. 3.7
    // becomes 3.2 but 3.2 stays 3.2.
    return lowered >= base ? lowered : value;
  }

  public static int getLevel(double value) {
    // The cast truncates toward zero, so for negative priorities the level differs from the floor
    // used by raise and lower.
    return (int)value;
  }

  public static double getScale(double value) {
    // Lowering first makes raised and unraised values report the same scale, which undoes init's
    // halving, e.g. 3.7 and 3.2 both give 0.4.
    value = lower(value);
    return (value - Math.floor(value)) * 2;
  }

  public static boolean isLocallyHighest(double value) {
    // A value is locally highest when raise cannot move it, meaning it is already in the upper
    // half.
    return raise(value) == value;
  }
}
