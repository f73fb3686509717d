/*
 * Drives NavigateMesh around a SeekPathFollow whose route runs Room1, Door, Exit on a two-room KB,
 * with walls added where a test needs them. step() steers an agent, applies the steer and advances
 * the clock, so agents move under the same steering they are tested on.
 */
package inferno.sim.steering.inverse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inferno.data2.ANode;
import inferno.data2.Edge;
import inferno.data2.OccPriority;
import inferno.data2.Occupant;
import inferno.data2.Tri;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;
import inferno.sim.DoorQueue;
import inferno.sim.ElevatorControl;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.LostException;
import inferno.sim.steering.PathFollow;
import inferno.sim.steering.Steer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import thunderheadeng.util.Filters;

class NavigateMeshTest
{
  private final ANode room1 = new ANode("Room1", null);
  private final ANode room2 = new ANode("Room2", null);
  // a door at x = 5, 1.5 <= y <= 2.5, into room2 at higher x
  private final ANode door  = new ANode("Door", new DoorQueue(room1, room2, 1, 0.15), edge(5, 1.5, 5, 2.5, new Tri(room1), new Tri(room2)));
  private final ANode exit  = new ANode("Exit", new DoorQueue(room2, null, 1, 0.15), edge(10, 1.5, 10, 2.5, new Tri(room2), null));

  private static WingedEdge edge(double x1, double y1, double x2, double y2, Tri t1, Tri t2) {
    return new WingedEdge(new Edge(new Vertex(new Point3d(x1, y1, 0)), new Vertex(new Point3d(x2, y2, 0))), t1, t2);
  }

  private KB kb(WingedEdge... walls) {
    return new KB(List.of(room1, room2, door, exit), List.of(walls), new ElevatorControl(), List.of());
  }

  private static OccAgent agent(KB kb, double x, double y) {
    // Names are numbered by the agent count so each is distinct; every agent built here has a
    // level 1 priority.
    final OccAgent a = new OccAgent(new Occupant("o" + kb.getAgents().size(), OccPriority.init(1, 0.5), 0.25, 1.2, 0.2, 1, 0.7), new Point3d(x, y, 0));
    kb.getAgents().add(a);
    return a;
  }

  private NavigateMesh nav() {
    return new NavigateMesh(new SeekPathFollow(new PathFollow(room1, door, exit)));
  }

  /** Steers the agent at the current time and applies the steer for dt. */
  private static Steer step(KB kb, NavigateMesh nav, OccAgent a, double dt) throws LostException {
    final Steer s = nav.steer(kb, a, nav.generateSeekCurve(kb, a), Filters.rejectAll());
    a.apply(s, dt);
    kb.setCurrentSimTime(kb.getCurrentSimTime() + dt);
    return s;
  }

  @Test
  void freeRunSeeksTheDoorAtFullSpeed() throws LostException {
    final KB kb = kb();
    final OccAgent a = agent(kb, 1, 2);
    final NavigateMesh nav = nav();
    final Steer s = nav.steer(kb, a, nav.generateSeekCurve(kb, a), Filters.rejectAll());
    // The door's middle is (5, 2), level with the agent at (1, 2), so the unturned seek direction
    // wins, at 1.2, the value passed fourth to the Occupant.
    assertTrue(new Vector3d(1.2, 0, 0).epsilonEquals(s.vel, 1e-9), s.vel.toString());
    assertTrue(new Vector3d(1, 0, 0).epsilonEquals(s.dirFacing, 1e-9));
    kb.setCurrentSimTime(0.1);
    // The steer is reused when asked again at t = 0.1 but recomputed by t = 0.2.
    assertSame(s, nav.steer(kb, a, nav.generateSeekCurve(kb, a), Filters.rejectAll()));
    kb.setCurrentSimTime(0.2);
    assertNotSame(s, nav.steer(kb, a, nav.generateSeekCurve(kb, a), Filters.rejectAll()));
  }

  @Test
  void blockedOccupantGetsAFreePass() throws LostException {
    // a corridor too narrow to pass the occupant standing in it
    final KB kb = kb(edge(0, 1.65, 5, 1.65, null, null), edge(0, 2.35, 5, 2.35, null, null));
    final OccAgent a = agent(kb, 1, 2);
    // b stands 0.55 m ahead, in a's way, and is marked waiting.
    final OccAgent b = agent(kb, 1.55, 2);
    b.setWaiting(true);
    final NavigateMesh nav = nav();
    final Steer blocked = step(kb, nav, a, 0.2);
    assertSame(b, blocked.blockingOccs[0]);
    assertTrue(blocked.vel.length() < 0.2, blocked.vel.toString());
    // Blocked, a raises its priority to the locally highest value, and its meta's filter names b,
    // so the raise counts against b.
    assertTrue(OccPriority.isLocallyHighest(blocked.priority));
    assertTrue(blocked.meta.raisedPriorityFilter.test(b));
    assertEquals(0.7, blocked.squeezeFactor);
    // With the raise, a outranks b, so Separation.init drops b from the occupants that influence
    // a, and the next step runs at nearly full speed.
    assertTrue(step(kb, nav, a, 0.2).vel.x > 1.1);
    for (int i = 0; i < 3; ++i) {
      step(kb, nav, a, 0.2);
    }
    // After five steps of 0.2 s, a's centre must lie beyond b's far edge.
    assertTrue(a.getPos().x > b.getPos().x + b.getRadius(), a.getPos().toString());
  }

  @Test
  void blockerOfHigherPriorityGivesNoFreePass() throws LostException {
    final KB kb = kb(edge(0, 1.65, 5, 1.65, null, null), edge(0, 2.35, 5, 2.35, null, null));
    final OccAgent a = agent(kb, 1, 2);
    // vip sits at level 2, above a's level 1, and a higher level wins over a raised lower one.
    final OccAgent b = new OccAgent(new Occupant("vip", OccPriority.init(2, 0.5), 0.25, 1.2, 0.2, 1, 0.7), new Point3d(1.55, 2, 0));
    kb.getAgents().add(b);
    b.setWaiting(true);
    final NavigateMesh nav = nav();
    for (int i = 0; i < 3; ++i) {
      final Steer s = step(kb, nav, a, 0.2);
      assertSame(b, s.blockingOccs[0]);
      assertFalse(OccPriority.isLocallyHighest(s.priority));
    }
    // Held back by vip, a moves less than 0.1 m from x = 1 in 0.6 s.
    assertTrue(a.getPos().x < 1.1, a.getPos().toString());
  }

  @Test
  void routeAdvancesAtItsNextDoorUntilLost() throws LostException {
    final KB kb = kb();
    final OccAgent a = agent(kb, 1, 2);
    final NavigateMesh nav = nav();
    final PathFollow route = nav.getPathFollow(a);
    // Crossing a door other than the next one leaves the route unchanged.
    nav.doorCrossed(0, a, exit.doorQueue);
    assertSame(door, route.getNextDoor());
    nav.doorCrossed(0, a, door.doorQueue);
    assertSame(exit, route.getNextDoor());
    assertSame(room2, route.getRoom());
    nav.doorCrossed(0, a, exit.doorQueue);
    assertEquals(null, route.getRoom());
    // Past the exit there is no next door, so generateSeekCurve throws LostException.
    assertThrows(LostException.class, () -> nav.generateSeekCurve(kb, a));
  }

  @Test
  void touchedWallTurnsTheSeekDirection() throws LostException {
    // the door lies beyond the wall that the occupant touches
    final KB kb = kb(edge(0, 1.5, 4.5, 1.5, null, null));
    // The agent stands 0.2 m below the wall at y = 1.5, with the door's middle (5, 2) beyond it;
    // the expected velocity runs along the wall at full speed.
    final OccAgent a = agent(kb, 4, 1.3);
    final Steer s = step(kb, nav(), a, 0.2);
    assertTrue(new Vector3d(1.2, 0, 0).epsilonEquals(s.vel, 1e-9), s.vel.toString());
  }

  @Test
  void cycleOfBlockedOccupantsHasOneBreaker() {
    final KB kb = kb();
    final OccAgent a = agent(kb, 1, 1);
    final OccAgent b = agent(kb, 2, 1);
    final OccAgent c = agent(kb, 3, 1);
    final OccAgent free = agent(kb, 4, 1);
    // a and b block each other in a cycle; c is blocked by a but lies outside the cycle, and free
    // has no steer.
    a.apply(blockedBy(b), 0);
    b.apply(blockedBy(a), 0);
    c.apply(blockedBy(a), 0);
    // Exactly one member of the cycle, a, is expected to break it.
    assertTrue(kb.isCycleBreaker(a));
    assertFalse(kb.isCycleBreaker(b));
    assertFalse(kb.isCycleBreaker(c));
    assertFalse(kb.isCycleBreaker(free));
  }

  private static Steer blockedBy(OccAgent blocker) {
    // The null meta makes InvSteerUtil.getSteerMeta fall back to its reject-all meta.
    return new Steer(null, new Vector3d(), new Vector3d(1, 0, 0), 1.25, 1, Filters.acceptAll(), new OccAgent[] { blocker });
  }

  @Test
  void debugSteeringTracesTheSelectedOccupant() throws LostException {
    final KB kb = kb();
    final OccAgent a = agent(kb, 1, 2);
    a.setSelected(true);
    final PrintStream stdout = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The flag is static and System.out is global, so the finally block restores both for later
    // tests.
    KB.DEBUG_STEERING = true;
    try {
      System.setOut(new PrintStream(out));
      step(kb, nav(), a, 0.2);
    }
    finally {
      System.setOut(stdout);
      KB.DEBUG_STEERING = false;
    }
    assertTrue(out.toString().contains("Selected Agent (t=0.0)"), out.toString());
    // Row 0 is the unturned seek direction: SeekPathFollow.getCost gives it an angle cost of 0 and
    // a speed of 1.2, matching "seek=0.00 : 1.20".
    assertTrue(out.toString().contains("0: seek=0.00 : 1.20"), out.toString());
  }
}
