package inferno.data2;

import inferno.sim.DoorQueue;

import java.util.Arrays;
import java.util.List;

/**
 * A node of the navgraph: a room, or a door when it has a {@link DoorQueue}. Its counts change
 * only through the caller's calls.
 */
public class ANode
{
  public final String          name;
  /** The door's queue; null for rooms. */
  public final DoorQueue       doorQueue;
  private final List<WingedEdge> d_doorEdges;
  private int                  d_numOccupants;
  private int                  d_exitedVia;

  /**
   * A room passes no edges and so gets an empty list. The list is fixed-size and backed by the
   * varargs array.
   */
  public ANode(String name, DoorQueue doorQueue, WingedEdge... doorEdges) {
    this.name = name;
    this.doorQueue = doorQueue;
    d_doorEdges = Arrays.asList(doorEdges);
  }

  public int getNumOccupants() {
    return d_numOccupants;
  }

  /**
   * n may be negative, as when an occupant leaves a room. No lower bound is enforced.
   */
  public void addOccupants(int n) {
    d_numOccupants += n;
  }

  /** @return The number of occupants that left the model through this node. */
  public int getExitedVia() {
    return d_exitedVia;
  }

  public void addExited() {
    d_exitedVia++;
  }

  /** @return The door's edges; empty for rooms. */
  public List<WingedEdge> getDoorEdges() {
    return d_doorEdges;
  }
}
