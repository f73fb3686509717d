/*
 * Bundles one update's seek curve, a filter over transient path changes and a seeking flag in
 * final fields; when seeking is false, SeekPathFollow.getSeekDirs offers only standing still.
 */
package inferno.sim.steering.inverse;

import inferno.geom.Curve;
import inferno.sim.path.PathChange;

import java.util.function.Predicate;

/** What an occupant seeks during one steering update. */
public class SeekInfo
{
  public final Curve                 curve;
  public final Predicate<PathChange> transientPathFilter;
  public final boolean               seeking;

  public SeekInfo(Curve curve, Predicate<PathChange> transientPathFilter, boolean seeking) {
    this.curve = curve;
    this.transientPathFilter = transientPathFilter;
    this.seeking = seeking;
  }
}
