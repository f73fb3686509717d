package inferno.geom;

import inferno.sim.path.PathChange;

import java.util.function.Predicate;

/** The curve an occupant seeks along, with the walls it touches. */
public class SeekCurve
{
  public final Curve                 curve;
  /** Slides against the walls the occupant touches. */
  public final WallSlider            wallSlider;
  /**
   * This holds the path changes in force when the curve was made.
   */
  public final Predicate<PathChange> transientPathFilter;

  public SeekCurve(Curve curve, WallSlider wallSlider, Predicate<PathChange> transientPathFilter) {
    this.curve = curve;
    this.wallSlider = wallSlider;
    this.transientPathFilter = transientPathFilter;
  }
}
