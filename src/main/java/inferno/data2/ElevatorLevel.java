package inferno.data2;

/** One level an elevator serves. */
public class ElevatorLevel
{
  /**
   * This node is one of those listed by getAllElevatorRooms.
   */
  public final ANode pickupNode;

  public ElevatorLevel(ANode pickupNode) {
    this.pickupNode = pickupNode;
  }
}
