package inferno.data2;

import java.util.Arrays;
import java.util.List;

/** An elevator: occupants board at its levels' pickup nodes and leave at its discharge node. */
public class Elevator
{
  private final ANode              d_dischargeNode;
  private final List<ElevatorLevel> d_levels;

  /**
   * The levels list is a fixed-size view of the varargs array.
   */
  public Elevator(ANode dischargeNode, ElevatorLevel... levels) {
    d_dischargeNode = dischargeNode;
    d_levels = Arrays.asList(levels);
  }

  public ANode getDischargeNode() {
    return d_dischargeNode;
  }

  public List<ElevatorLevel> getLevels() {
    return d_levels;
  }
}
