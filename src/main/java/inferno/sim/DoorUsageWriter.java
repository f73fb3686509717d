/*
 * Writes a per-frame CSV of door traffic, where each row is the time, the total remaining and
 * exited counts, and then the door columns. The constructor builds one or more UsageSnapshot
 * entries per door node and sorts them by name. writeHeader and writeFrame then walk that same
 * sorted list and compute the same field widths, so values line up under their labels. writeHeader
 * must be written once before the frames, and each writeFrame call advances every snapshot's
 * counter.
 */
package inferno.sim;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.WingedEdge;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import merlin.Intl;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;

public class DoorUsageWriter implements Serializable
{
  static final long                      serialVersionUID = 1L;

  private static final int               MIN_FLD_LEN      = 6;
  /**
   * Sorted snapshots in column order. A node's width and boundary columns follow whichever of its
   * snapshots sorts first.
   */
  private final List<UsageSnapshot>      d_sortedSnapshots;
  private final List<ANode>              d_sortedNodes;
  /**
   * Agent count captured at construction; the remaining column subtracts the cumulative exits from
   * it.
   */
  private int                            d_initialOccupants;
  private double                         d_tPrevFrame;
  private KB                             d_kb;

  public DoorUsageWriter(KB kb) {
    d_kb = kb;
    final List<ANode> nodes = new ArrayList<>(kb.getDoorNodes());
    Collections.sort(nodes, new Comparator<ANode>() {
      @Override
      public int compare(ANode o1, ANode o2) {
        return o1.name.compareToIgnoreCase(o2.name);
      }
    });
    d_sortedNodes = nodes;
    // A directed door adds three snapshots, a labeled exit one, and a door without queue or edges
    // none.
    ArrayList<UsageSnapshot> snapshotList = new ArrayList<>(kb.getDoorNodes().size() * 2);
    for (ANode n : kb.getDoorNodes()) {
      getSnapshots(n, snapshotList);
    }
    snapshotList.trimToSize();
    Collections.sort(snapshotList, new Comparator<UsageSnapshot>() {
      @Override
      public int compare(UsageSnapshot o1, UsageSnapshot o2) {
        return o1.name.compareToIgnoreCase(o2.name);
      }
    });
    d_sortedSnapshots = snapshotList;
    d_initialOccupants = kb.getAgents().size();
    d_tPrevFrame = Double.NaN;
  }

  public void writeHeader(PrintStream ps) {
    ps.printf(Locale.ENGLISH, "%9s, ", "\"time(s)\"");
    ps.printf(Locale.ENGLISH, "%19s, ", "\"Remaining (Total)\"");
    ps.printf(Locale.ENGLISH, "%16s, ", "\"Exited (Total)\"");
    final Set<ANode> labeled = new HashSet<>();
    for (UsageSnapshot snapshot : d_sortedSnapshots) {
      final String text = snapshot.name;
      // The +2 leaves room for the quotes, with a floor of MIN_FLD_LEN; writeFrame repeats this
      // width so counts align with headers.
      int len = Math.max(MIN_FLD_LEN, text.length()+2);
      ps.printf(Locale.ENGLISH, "%"+len+"s, ", "\""+text+"\"");
      // The set is rebuilt on each call, so only the first snapshot of each node gets the two
      // extra columns; writeFrame uses the same test in the same order.
      if (!labeled.contains(snapshot.node)) {
        // labeled width
        len = Math.max(MIN_FLD_LEN, text.length()+2+9);
        ps.printf(Locale.ENGLISH, "%"+len+"s, ", "\""+text+" width(m)\"");
        // The two 9s cover the 18 characters of " total boundary(m)".
        len = Math.max(MIN_FLD_LEN, text.length()+2+9+9);
        ps.printf(Locale.ENGLISH, "%"+len+"s, ", "\""+text+" total boundary(m)\"");
        labeled.add(snapshot.node);
      }
    }
    if (d_kb.hasQueueingDoors()) {
      for (ANode node : d_sortedNodes) {
        if (d_kb.isQueueingDoor(node)) {
          final String text = node.name.concat(" (Q)");
          final int len = Math.max(MIN_FLD_LEN, text.length()+2);
          ps.printf(Locale.ENGLISH, "%"+len+"s, ", "\""+text+"\"");
        }
      }
    }
    ps.println();
    ps.flush();
  }

  public void writeFrame(PrintStream ps, double t) {
    int exited = 0;
    for (ANode n : d_sortedNodes) {
      // Exits are summed over door nodes only, so remaining is the initial agent count minus these
      // exits.
      exited += n.getExitedVia();
    }
    ps.printf(Locale.ENGLISH, "%9.4f, ", t);
    ps.printf(Locale.ENGLISH, "%19d, ", d_initialOccupants - exited);
    ps.printf(Locale.ENGLISH, "%16d, ", exited);
    final Set<ANode> labeled = new HashSet<>();
    for (UsageSnapshot usage : d_sortedSnapshots) {
      final String text = usage.name;
      // updateUsage returns the change since its last call and stores the new total, so each value
      // is the usage since the previous frame. A second writeFrame at the same time writes zeros.
      final int count = usage.updateUsage();
      int len = Math.max(MIN_FLD_LEN, text.length()+2);
      ps.printf(Locale.ENGLISH, "%"+len+"d, ", count);

      if (!labeled.contains(usage.node)) {
        double width = 0;
        // The width is the summed length of the node's door edges, from each edge's first to
        // second base endpoint.
        for (WingedEdge edge : usage.node.getDoorEdges()) {
          width += edge.base.n1.p.distance(edge.base.n2.p);
        }
        // Total boundary: the door edges' length (its width) minus the queue's effective width.
        double boundary = width - usage.node.doorQueue.getEffWidth();
        len = Math.max(MIN_FLD_LEN, text.length()+2+9);
        ps.printf(Locale.ENGLISH, "%" + len + ".3f, ", width);
        len = Math.max(MIN_FLD_LEN, text.length() + 2 + 9 + 9);
        ps.printf(Locale.ENGLISH, "%" + len + ".3f, ", boundary);
        labeled.add(usage.node);
      }
    }

    if (d_kb.hasQueueingDoors()) {
      for (ANode node : d_sortedNodes) {
        if (d_kb.isQueueingDoor(node)) {
          final int len = Math.max(MIN_FLD_LEN, node.name.concat(" (Q)").length() + 2);
          // Queue columns hold the queueing door node's current occupant count, not a per-frame
          // change.
          ps.printf(Locale.ENGLISH, "%" + len + "d, ", node.getNumOccupants());
        }
      }
    }

    ps.println();
    ps.flush();
    d_tPrevFrame = t;
  }

  private static void getSnapshots(ANode node, List<UsageSnapshot> res) {
    final DoorQueue q = node.doorQueue;
    final List<WingedEdge> edges = node.getDoorEdges();
    if (q == null || edges.isEmpty()) {
      // no queue or no edges
      return;
    }
    else if (edges.get(0).isExit()) {
      // door is labeled but not directional
      final DoorDir dir = edges.get(0).getDir(null);
      res.add(new UsageSnapshot(node, node.name, dir));
    }
    else {
      assert q.getR1() != null && q.getR2() != null;
      // assume door is directed
      final WingedEdge edge = edges.get(0);

      // The edge direction crossed with +Z is rotated a quarter turn counterclockwise. An edge
      // along +X gives (0,1,0), labeled "+Y", and its negation is labeled "-Y".
      Vector3d vec = Util3D.vector(edge.base.n1.p, edge.base.n2.p);
      vec = Util3D.cross(GeomConstants.VEC3D_ZPOS, vec);
      String name1 = getLabel(vec);
      vec.negate();
      String name2 = getLabel(vec);
      if (edge.getDestTri(DoorDir.POSITIVE) == edge.t2) {
        // swap labels to match the positive flow direction
        String tmp = name1;
        name1 = name2;
        name2 = tmp;
      }
      name1 = String.format("%s [%s]", node.name, name1);
      name2 = String.format("%s [%s]", node.name, name2);

      res.add(new UsageSnapshot(node, name1, DoorDir.POSITIVE));
      res.add(new UsageSnapshot(node, name2, DoorDir.NEGATIVE));
      res.add(new UsageSnapshot(node, node.name, null));
    }
  }

  private static String getLabel(Vector3d vec) {
    final Vector2d vec2 = new Vector2d(vec.x, vec.y);
    vec2.normalize();
    // The x tests run first, so a diagonal such as (0.707, 0.707) is labeled "+X". Only vectors
    // with |x| about 0.5 or less reach the y test.
    if (vec2.x >= +0.5) {
      return Intl.intl("+X");
    }
    else if (vec2.x < -0.5) {
      return Intl.intl("-X");
    }
    else if (vec2.y >= 0.5) {
      return Intl.intl("+Y");
    }
    else {
      return Intl.intl("-Y");
    }
  }

  private static class UsageSnapshot implements Serializable
  {
    static final long serialVersionUID = 1L;
    public final ANode node;
    public final DoorDir dir;
    public final String name;
    private int          d_count = 0;

    public UsageSnapshot(ANode node, String name, DoorDir dir) {
      this.node = node;
      this.name = name;
      this.dir = dir;
    }

    /**
     * Turns the queue's cumulative usage into a per-call delta. If the totals are 5 and then 8,
     * the calls return 5 and then 3.
     */
    public int updateUsage() {
      final int cur;
      if (dir == null) {
        // special case: get combined, bi-directional usage
        cur = node.doorQueue.getUsage(DoorDir.POSITIVE).get() + node.doorQueue.getUsage(DoorDir.NEGATIVE).get();
      }
      else {
        cur = node.doorQueue.getUsage(dir).get();
      }
      final int delta = cur - d_count;
      d_count = cur;
      return delta;
    }
  }

}
