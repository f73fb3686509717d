package inferno.sim;

import inferno.data2.ANode;
import inferno.data2.WingedEdge;
import inferno.sim.steering.Steer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The simulation's knowledge base: the model, its occupants and the current time. */
public class KB
{
  /** When set, NavigateMesh prints the steering costs of selected occupants. */
  public static boolean          DEBUG_STEERING = false;

  private final List<ANode>      d_nodes;
  private final List<ANode>      d_doorNodes    = new ArrayList<>();
  private final List<WingedEdge> d_walls;
  private final ElevatorControl  d_elevatorControl;
  private final Collection<ANode> d_queueingDoors;
  private final List<OccAgent>   d_agents       = new ArrayList<>();
  private double                 d_simTime      = 0;

  /**
   * @param nodes Rooms and doors; a node with a door queue is a door.
   * @param walls The model's wall edges.
   * @param queueingDoors The door nodes whose occupants are those in their queue.
   */
  public KB(List<ANode> nodes, List<WingedEdge> walls, ElevatorControl elevatorControl, Collection<ANode> queueingDoors) {
    d_nodes = nodes;
    // Door nodes are collected once, so nodes added to the list later are not picked up.
    for (ANode n : nodes) {
      if (n.doorQueue != null) {
        d_doorNodes.add(n);
      }
    }
    d_walls = walls;
    d_elevatorControl = elevatorControl;
    // The collection is kept, not copied.
    d_queueingDoors = queueingDoors;
  }

  public List<ANode> getNodes() {
    return d_nodes;
  }

  public List<ANode> getDoorNodes() {
    return d_doorNodes;
  }

  public List<WingedEdge> getWalls() {
    return d_walls;
  }

  public ElevatorControl getElevatorControl() {
    return d_elevatorControl;
  }

  /** @return The occupants still in the model; the caller adds and removes them. */
  public List<OccAgent> getAgents() {
    return d_agents;
  }

  public boolean hasQueueingDoors() {
    return !d_queueingDoors.isEmpty();
  }

  public boolean isQueueingDoor(ANode node) {
    return d_queueingDoors.contains(node);
  }

  public double getCurrentSimTime() {
    return d_simTime;
  }

  public void setCurrentSimTime(double t) {
    d_simTime = t;
  }

  /**
   * @return true if the agent is in a cycle of agents each blocked by the next (each last steer's
   *         blocking occupant), and is the one of that cycle listed first among the agents.
   */
  public boolean isCycleBreaker(OccAgent agent) {
    final List<OccAgent> chain = new ArrayList<>();
    OccAgent a = agent;
    // This walks each agent's first blocking occupant until an agent repeats. It stops early at an
    // agent that is not blocked.
    while (!chain.contains(a)) {
      chain.add(a);
      final Steer steer = a.getLastSteer();
      if (steer == null || steer.blockingOccs.length == 0 || steer.blockingOccs[0] == null) {
        return false;
      }
      a = steer.blockingOccs[0];
    }
    // a is the first agent that repeats. The agent is in the cycle only if the walk returned to
    // it.
    if (a != agent) {
      // the chain runs into a cycle that the agent is not part of
      return false;
    }
    // The agent listed first in d_agents wins, so exactly one member of a cycle is the breaker.
    // With A and B blocking each other and agents [B, A], B breaks the cycle. An agent that blocks
    // itself breaks its own cycle.
    for (OccAgent o : d_agents) {
      if (chain.contains(o)) {
        return o == agent;
      }
    }
    return false;
  }
}
