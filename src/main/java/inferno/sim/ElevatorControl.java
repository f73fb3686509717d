/*
 * Holds the model's elevators and lists the nodes they serve.
 */
package inferno.sim;

import inferno.data2.ANode;
import inferno.data2.Elevator;
import inferno.data2.ElevatorLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The model's elevators. */
public class ElevatorControl
{
  private final List<Elevator> d_elevators;

  public ElevatorControl(Elevator... elevators) {
    d_elevators = Arrays.asList(elevators);
  }

  public List<Elevator> getElevators() {
    return d_elevators;
  }

  /** @return Each elevator's discharge node and pickup nodes. */
  public List<ANode> getAllElevatorRooms() {
    // Nodes are gathered per elevator, discharge node first and then each level's pickup node. A
    // node shared by two elevators appears twice, and with no elevators the list is empty.
    final List<ANode> rooms = new ArrayList<>();
    for (Elevator elev : d_elevators) {
      rooms.add(elev.getDischargeNode());
      for (ElevatorLevel level : elev.getLevels()) {
        rooms.add(level.pickupNode);
      }
    }
    return rooms;
  }
}
