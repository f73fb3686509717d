package inferno.sim;

import inferno.data2.ANode;
import inferno.data2.DoorDir;

import java.util.concurrent.atomic.AtomicInteger;

/** The queue of a door between rooms R1 and R2 (R2 null for an exit), counting crossings by direction. */
public class DoorQueue
{
  private final ANode         d_r1;
  private final ANode         d_r2;
  private final double        d_width;
  private final double        d_boundary;
  /**
   * These counters are returned live by getUsage, and callers increment them directly.
   */
  private final AtomicInteger d_positive = new AtomicInteger();
  private final AtomicInteger d_negative = new AtomicInteger();

  /**
   * @param width The door's width (m).
   * @param boundary The boundary layer at each side of the door that occupants don't use (m).
   */
  public DoorQueue(ANode r1, ANode r2, double width, double boundary) {
    d_r1 = r1;
    d_r2 = r2;
    d_width = width;
    d_boundary = boundary;
  }

  public ANode getR1() {
    return d_r1;
  }

  public ANode getR2() {
    return d_r2;
  }

  /** @return The width less a boundary layer at each side. */
  public double getEffWidth() {
    // For example, 1.0 - 2 * 0.15 = 0.7 m. Nothing checks that the boundary is below half the
    // width.
    return d_width - 2 * d_boundary;
  }

  /** @return The cumulative crossings in the direction. */
  public AtomicInteger getUsage(DoorDir dir) {
    return dir == DoorDir.POSITIVE ? d_positive : d_negative;
  }
}
