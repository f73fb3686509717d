/*
 * Builds a small KB with two rooms, an elevator lobby and level, an interior door and an exit,
 * then sets node and door-usage counters by hand. The tests check the rows that RoomUsageWriter
 * and DoorUsageWriter print, after rows() splits them into fields.
 */
package inferno.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.Edge;
import inferno.data2.Elevator;
import inferno.data2.ElevatorLevel;
import inferno.data2.Occupant;
import inferno.data2.Tri;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

class UsageWritersTest
{
  private final ANode roomA = new ANode("roomA", null);
  private final ANode roomB = new ANode("RoomB", null);
  private final ANode lobby = new ANode("Lobby", null);
  private final ANode lift  = new ANode("Lift3", null);
  // n1 -> n2 runs up at x = 5, so t1 (roomA) lies at lower x and POSITIVE flows +X
  private final ANode door  = new ANode("Door", new DoorQueue(roomA, roomB, 1.2, 0.15),
      new WingedEdge(new Edge(new Vertex(new Point3d(5, 1, 0)), new Vertex(new Point3d(5, 2.2, 0))), new Tri(roomA), new Tri(roomB)));
  private final ANode exit  = new ANode("Exit", new DoorQueue(roomB, null, 1, 0.15),
      new WingedEdge(new Edge(new Vertex(new Point3d(10, 1, 0)), new Vertex(new Point3d(10, 2, 0))), new Tri(roomB), null));
  /**
   * Only door is in the final list, and only it gets a "(Q)" column in the door report.
   */
  private final KB    kb    = new KB(List.of(roomA, roomB, lobby, lift, door, exit), List.of(),
      new ElevatorControl(new Elevator(lobby, new ElevatorLevel(lift))), List.of(door));

  UsageWritersTest() {
    // Four agents exist, so the expected Remaining totals below equal four less the exits: 4 - 2 =
    // 2 and 4 - 1 = 3.
    for (int i = 0; i < 4; ++i) {
      kb.getAgents().add(new OccAgent(new Occupant("o" + i, 1, 0.25, 1.2, 0.2, 1, 0.7), new Point3d()));
    }
  }

  /** @return Each row's fields, unquoted, after checking that every row lines up with the header. */
  private static List<List<String>> rows(Consumer<PrintStream> writer) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    writer.accept(new PrintStream(out));
    final List<List<String>> rows = new ArrayList<>();
    final String[] lines = out.toString().split("\n");
    for (String line : lines) {
      final List<String> fields = new ArrayList<>();
      // Fields are split on a comma followed by a space, so no expected value may contain that
      // pair.
      final String[] raw = line.split(", ");
      for (int i = 0; i < raw.length; ++i) {
        // Each field must be exactly as wide as the header field in its column, so the writers
        // must pad values to the header width; a row with more fields than the header fails on the
        // index.
        assertEquals(lines[0].split(", ")[i].length(), raw[i].length(), "width of column " + i + " in: " + line);
        fields.add(raw[i].trim().replace("\"", ""));
      }
      rows.add(fields);
    }
    return rows;
  }

  @Test
  void roomsReportCountsRoomsAndElevators() {
    final RoomUsageWriter writer = new RoomUsageWriter(kb);
    roomA.addOccupants(2);
    lift.addOccupants(1);
    lobby.addOccupants(5);
    roomB.addExited();
    lobby.addExited();
    final List<List<String>> rows = rows(ps -> {
      writer.writeHeader(ps);
      writer.writeFrame(ps, 1);
    });
    assertEquals(List.of("time(s)", "Remaining (Total)", "Exited (Total)", "Lift3", "roomA", "RoomB"), rows.get(0));
    // Lobby holds 5 yet gets no column, and the expected order Lift3, roomA, RoomB ignores case;
    // room times print with two decimals.
    assertEquals(List.of("1.00", "2", "2", "1", "2", "0"), rows.get(1));
  }

  @Test
  void doorsReportCountsCrossingsPerFrame() {
    final DoorUsageWriter writer = new DoorUsageWriter(kb);
    door.doorQueue.getUsage(DoorDir.POSITIVE).addAndGet(2);
    door.doorQueue.getUsage(DoorDir.NEGATIVE).addAndGet(1);
    exit.doorQueue.getUsage(DoorDir.POSITIVE).addAndGet(1);
    exit.addExited();
    door.addOccupants(3);
    final List<List<String>> rows = rows(ps -> {
      writer.writeHeader(ps);
      writer.writeFrame(ps, 1);
      door.doorQueue.getUsage(DoorDir.POSITIVE).incrementAndGet();
      writer.writeFrame(ps, 2);
    });
    // Only Door, not Exit, gets [+X] and [-X] columns; the expected 0.300 boundaries are twice the
    // 0.15 passed to each DoorQueue.
    assertEquals(List.of("time(s)", "Remaining (Total)", "Exited (Total)", "Door", "Door width(m)", "Door total boundary(m)",
        "Door [+X]", "Door [-X]", "Exit", "Exit width(m)", "Exit total boundary(m)", "Door (Q)"), rows.get(0));
    assertEquals(List.of("1.0000", "3", "1", "3", "1.200", "0.300", "2", "1", "1", "1.000", "0.300", "3"), rows.get(1));
    // The second frame shows only the crossings made since the first: POSITIVE went from 2 to 3,
    // so Door [+X] is 1 and [-X] and Exit are 0, while the totals, the widths and the queue count
    // of 3 carry over.
    assertEquals(List.of("2.0000", "3", "1", "1", "1.200", "0.300", "1", "0", "0", "1.000", "0.300", "3"), rows.get(2));
  }
}
