/*
 * Builds two rooms joined by a door, with an exit beyond, and puts five occupants in the first
 * room. It then advances time in 0.1 s steps until all occupants have left or the step cap is
 * reached. Each step computes every seek curve, then every steer, and only then moves occupants.
 * When an occupant changes side across its next door's edge, that counts as a crossing and updates
 * door usage, room counts and exit counts. Usage frames are buffered and printed after the run.
 */
import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Edge;
import inferno.data2.OccPriority;
import inferno.data2.Occupant;
import inferno.data2.Tri;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.geom.SeekCurve;
import inferno.sim.DoorQueue;
import inferno.sim.DoorUsageWriter;
import inferno.sim.ElevatorControl;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.RoomUsageWriter;
import inferno.sim.steering.PathFollow;
import inferno.sim.steering.Steer;
import inferno.sim.steering.inverse.NavigateMesh;
import inferno.sim.steering.inverse.SeekPathFollow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import thunderheadeng.util.Filters;

/**
 * Two 5 m x 4 m rooms side by side, joined by a 1 m door; an exit door in the far wall of the
 * second room. Five occupants in the first room leave through both doors; the room and door usage
 * reports are printed.
 */
public class Evacuation
{
  public static void main(String[] args) throws Exception {
    final ANode room1 = new ANode("Room1", null);
    final ANode room2 = new ANode("Room2", null);
    // t1 lies left of n1 -> n2: for these upward edges, on the lower x side
    final ANode door = new ANode("Door", new DoorQueue(room1, room2, 1.0, 0.15),
        edge(5, 1.5, 5, 2.5, new Tri(room1), new Tri(room2)));
    // The exit's queue has no second room and its edge has no right-hand triangle, so crossing it
    // POSITIVE from Room2 leaves the model.
    final ANode exit = new ANode("Exit", new DoorQueue(room2, null, 1.0, 0.15),
        edge(10, 1.5, 10, 2.5, new Tri(room2), null));
    // These are the outer walls, plus the x = 5 and x = 10 walls split around the y = 1.5 to 2.5
    // gaps that the doors fill.
    final double[][] walls = { { 0, 0, 10, 0 }, { 0, 4, 10, 4 }, { 0, 0, 0, 4 }, { 5, 0, 5, 1.5 }, { 5, 2.5, 5, 4 },
        { 10, 0, 10, 1.5 }, { 10, 2.5, 10, 4 } };
    final List<WingedEdge> wallEdges = new ArrayList<>();
    for (double[] w : walls) {
      wallEdges.add(edge(w[0], w[1], w[2], w[3], null, null));
    }
    final KB kb = new KB(List.of(room1, room2, door, exit), wallEdges, new ElevatorControl(), List.of());

    final Map<OccAgent, NavigateMesh> navs = new HashMap<>();
    final double[][] starts = { { 1, 1 }, { 1, 3 }, { 2, 2 }, { 3, 1 }, { 3, 3 } };
    for (int i = 0; i < starts.length; ++i) {
      final Occupant occ = new Occupant("Occ" + i, OccPriority.init(1, 0.5), 0.25, 1.2, 0.2, 1.0, 0.7);
      final OccAgent agent = new OccAgent(occ, new Point3d(starts[i][0], starts[i][1], 0));
      kb.getAgents().add(agent);
      // Each agent needs its own route, because the PathFollow records which room it is in and
      // which doors remain.
      navs.put(agent, new NavigateMesh(new SeekPathFollow(new PathFollow(room1, door, exit))));
    }
    // Room counts change only through these calls, so the starting count has to be set here.
    room1.addOccupants(starts.length);

    final ByteArrayOutputStream roomsOut = new ByteArrayOutputStream();
    final ByteArrayOutputStream doorsOut = new ByteArrayOutputStream();
    final PrintStream roomsPs = new PrintStream(roomsOut);
    final PrintStream doorsPs = new PrintStream(doorsOut);
    final RoomUsageWriter rooms = new RoomUsageWriter(kb);
    final DoorUsageWriter doors = new DoorUsageWriter(kb);
    rooms.writeHeader(roomsPs);
    doors.writeHeader(doorsPs);

    final double dt = 0.1;
    int step = 0;
    // 1200 steps of 0.1 s allow at most 120 s of simulated time.
    while (!kb.getAgents().isEmpty() && step < 1200) {
      // Time is advanced before steering, so step 1 runs at 0.1 s.
      kb.setCurrentSimTime(++step * dt);
      // every occupant steers from the same state before any steer is applied
      final List<OccAgent> agents = new ArrayList<>(kb.getAgents());
      final SeekCurve[] curves = new SeekCurve[agents.size()];
      final Steer[] steers = new Steer[agents.size()];
      for (int i = 0; i < agents.size(); ++i) {
        curves[i] = navs.get(agents.get(i)).generateSeekCurve(kb, agents.get(i));
        agents.get(i).setSeekCurve(curves[i].curve);
      }
      for (int i = 0; i < agents.size(); ++i) {
        steers[i] = navs.get(agents.get(i)).steer(kb, agents.get(i), curves[i], Filters.rejectAll());
      }
      for (int i = 0; i < agents.size(); ++i) {
        final OccAgent agent = agents.get(i);
        final NavigateMesh nav = navs.get(agent);
        final PathFollow route = nav.getPathFollow(agent);
        final ANode next = route.getNextDoor();
        // next is never null here, because an agent is removed once it passes the exit, its last
        // door.
        final boolean before = leftOf(next, agent.getPos());
        agent.apply(steers[i], dt);
        // For the door from (5, 1.5) to (5, 2.5), moving from x = 4.9 to x = 5.05 turns leftOf
        // from true to false, which counts as one crossing.
        if (leftOf(next, agent.getPos()) != before) {
          // Direction and origin room are read before nav.doorCrossed is called; the route's room
          // read afterwards is taken as the room entered. From Room1 through Door, R1 matches, so
          // the direction is POSITIVE.
          final DoorDir dir = route.getNextDir();
          final ANode from = route.getRoom();
          next.doorQueue.getUsage(dir).incrementAndGet();
          nav.doorCrossed(kb.getCurrentSimTime(), agent, next.doorQueue);
          from.addOccupants(-1);
          // A null room means the occupant left through an exit. The exit is counted on both the
          // room left and the exit node, and the agent is no longer stepped.
          if (route.getRoom() == null) {
            from.addExited();
            next.addExited();
            kb.getAgents().remove(agent);
          }
          else {
            route.getRoom().addOccupants(1);
          }
        }
      }
      // Writes a frame every 10 steps, that is every 1 s, plus one when the last occupant leaves.
      if (step % 10 == 0 || kb.getAgents().isEmpty()) {
        rooms.writeFrame(roomsPs, kb.getCurrentSimTime());
        doors.writeFrame(doorsPs, kb.getCurrentSimTime());
      }
    }
    System.out.println("Room usage:");
    System.out.print(roomsOut);
    System.out.println();
    System.out.println("Door usage:");
    System.out.print(doorsOut);
  }

  /**
   * Builds a flat edge at z = 0, with t1 left of the first-to-second point direction and t2 right
   * of it; null means no triangle.
   */
  private static WingedEdge edge(double x1, double y1, double x2, double y2, Tri t1, Tri t2) {
    return new WingedEdge(new Edge(new Vertex(new Point3d(x1, y1, 0)), new Vertex(new Point3d(x2, y2, 0))), t1, t2);
  }

  /** @return true if p lies left of the door's first edge. */
  private static boolean leftOf(ANode door, Point3d p) {
    final Point3d n1 = door.getDoorEdges().get(0).base.n1.p;
    final Point3d n2 = door.getDoorEdges().get(0).base.n2.p;
    // This is the sign of the cross product of n1→n2 and n1→p. For an upward edge at x = 5 it
    // reduces to 5 − p.x > 0, and a point on the line counts as not left.
    return (n2.x - n1.x) * (p.y - n1.y) - (n2.y - n1.y) * (p.x - n1.x) > 0;
  }
}
