/*
 * Writes a per-frame CSV of how many occupants are in each room, where a room is a navgraph node
 * other than a door or an elevator room. Each elevator is one composite column. The constructor
 * builds one usage element per column and sorts them by name. writeHeader and writeFrame iterate
 * that list and compute identical widths so values align with labels.
 */
package inferno.sim;

import inferno.data2.ANode;
import inferno.data2.Elevator;
import inferno.data2.ElevatorLevel;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import thunderheadeng.util.IdentityHashSet;

/**
 * Outputs usage records for every simulation room (i.e. nodes in the navgraph that 1) are not marked as a door and 2) are not an elevator room of an {@link inferno.data2.Elevator}).
 *  A {@link CompositeNodeUsage} instance is used for each elevator.
 */
public class RoomUsageWriter implements Serializable
{
  static final long                          serialVersionUID = 1L;

  private static final int                   MIN_FLD_LEN      = 6;
  private final List<IUsageElement>          d_sortedNodes;
  private int                                d_initialOccupants;

  public RoomUsageWriter(KB kb) {
    final List<IUsageElement> nodeList = new ArrayList<>(kb.getNodes().size());
    // Exclusion is by identity, so a node is skipped only if it is the same instance as a door
    // node or elevator room.
    final Set<ANode> excluded = new IdentityHashSet<>(kb.getDoorNodes());
    excluded.addAll(kb.getElevatorControl().getAllElevatorRooms());
    for (ANode n : kb.getNodes()) {
      if (excluded.contains(n)) {
        continue;
      }
      nodeList.add(new NodeUsage(n));
    }
    for (Elevator elev : kb.getElevatorControl().getElevators()) {
      final ANode dischargeNode = elev.getDischargeNode();
      // The composite column covers the elevator's pickup nodes, one per level. Its discharge node
      // supplies only the exit count.
      final List<ANode> upstairs = new ArrayList<>(elev.getLevels().size());
      for (ElevatorLevel level : elev.getLevels()) {
        upstairs.add(level.pickupNode);
      }
      nodeList.add(new CompositeNodeUsage(dischargeNode, upstairs));
    }
    // A case-insensitive name order fixes the column order for both header and frames.
    Collections.sort(nodeList, new Comparator<IUsageElement>() {
      @Override
      public int compare(IUsageElement o1, IUsageElement o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    });
    d_sortedNodes = nodeList;

    d_initialOccupants = kb.getAgents().size();
  }

  public void writeHeader(PrintStream ps) {
    ps.printf(Locale.ENGLISH, "%9s, ", "\"time(s)\"");
    ps.printf(Locale.ENGLISH, "%19s, ", "\"Remaining (Total)\"");
    ps.printf(Locale.ENGLISH, "%16s, ", "\"Exited (Total)\"");
    for (IUsageElement node : d_sortedNodes) {
      final String text = node.getName();
      int len = Math.max(MIN_FLD_LEN, text.length()+2);
      ps.printf(Locale.ENGLISH, "%"+len+"s, ", "\""+text+"\"");
    }
    ps.println();
    ps.flush();
  }

  public void writeFrame(PrintStream ps, double t) {
    int exited = 0;
    for (IUsageElement n : d_sortedNodes) {
      // Exits are summed over every element. For an elevator composite, only its discharge node's
      // exits count.
      exited += n.getExitedVia();
    }
    ps.printf(Locale.ENGLISH, "%9.2f, ", t);
    ps.printf(Locale.ENGLISH, "%19d, ", d_initialOccupants - exited);
    ps.printf(Locale.ENGLISH, "%16d, ", exited);
    for (IUsageElement node : d_sortedNodes) {
      final int len = Math.max(MIN_FLD_LEN, node.getName().length() + 2);
      // This is the current occupancy, not a change since the last frame.
      ps.printf(Locale.ENGLISH, "%" + len + "d, ", node.getNumOccupants());
    }
    ps.println();
    ps.flush();
  }

  private interface IUsageElement
  {
    public String getName();

    public int getNumOccupants();

    public int getExitedVia();
  }

  private static class NodeUsage implements IUsageElement, Serializable
  {
    static final long  serialVersionUID = 1L;
    public final ANode node;

    public NodeUsage(ANode node) {
      this.node = node;
    }

    @Override
    public String getName() {
      return node.name;
    }
    @Override
    public int getNumOccupants() {
      return node.getNumOccupants();
    }
    @Override
    public int getExitedVia() {
      return node.getExitedVia();
    }
  }

  private static class CompositeNodeUsage implements IUsageElement, Serializable
  {
    static final long  serialVersionUID = 1L;

    public ANode       primary;
    public List<ANode> nodes;

    public CompositeNodeUsage(ANode discharge, Collection<ANode> pickups) {
      primary = discharge;
      nodes = new ArrayList<>(pickups);
    }

    @Override
    public String getName() {
      // The column is named after the first pickup node, so an elevator with no levels throws
      // IndexOutOfBoundsException here.
      return nodes.get(0).name;
    }
    @Override
    public int getNumOccupants() {
      // Only the pickup nodes are summed; occupants of the discharge node are not counted in this
      // column.
      int val = 0;
      for (ANode n : nodes) {
        val += n.getNumOccupants();
      }
      return val;
    }
    @Override
    public int getExitedVia() {
      return primary.getExitedVia();
    }
  }

}
