package inferno.sim.steering;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.sim.DoorQueue;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** An occupant's route: the room it is in and the doors still to pass. */
public class PathFollow
{
  private ANode              d_room;
  private final Deque<ANode> d_doors;

  public PathFollow(ANode room, ANode... doors) {
    d_room = room;
    // Doors are held in the order they are crossed.
    d_doors = new ArrayDeque<>(Arrays.asList(doors));
  }

  /** @return The room the occupant is in; null once it has left the model. */
  public ANode getRoom() {
    return d_room;
  }

  /** @return The next door node, or null when the route is done. */
  public ANode getNextDoor() {
    return d_doors.peekFirst();
  }

  /** @return The direction the next door is crossed in. */
  public DoorDir getNextDir() {
    // This requires a next door. Being in the door's R1 means crossing POSITIVE. For Exit from
    // Room2, that leads to its null R2.
    return getNextDoor().doorQueue.getR1() == d_room ? DoorDir.POSITIVE : DoorDir.NEGATIVE;
  }

  /** Advances the route when the queue is the next door's. */
  public void doorCrossed(DoorQueue queue) {
    // A crossing of any other door leaves the route unchanged.
    if (getNextDoor() != null && getNextDoor().doorQueue == queue) {
      // The new room is computed before removeFirst, since getNextDir reads the current next door.
      d_room = getNextDir() == DoorDir.POSITIVE ? queue.getR2() : queue.getR1();
      d_doors.removeFirst();
    }
  }
}
