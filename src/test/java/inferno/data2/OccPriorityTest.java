/*
 * Checks OccPriority's arithmetic on plain values, then how compare lets a raised priority win
 * only against the agents that the raiser's last steer meta accepts.
 */
package inferno.data2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inferno.sim.OccAgent;
import inferno.sim.steering.Steer;
import inferno.sim.steering.inverse.InvSteerMeta;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import thunderheadeng.util.Filters;

class OccPriorityTest
{
  private static OccAgent agent() {
    // The second Occupant argument is the priority; 3.2 is what init(3, 0.4) yields below.
    return new OccAgent(new Occupant("o", 3.2, 0.25, 1.2, 0.2, 1, 0.7), new Point3d());
  }

  @Test
  void raisesAndLowersWithinALevel() {
    final double p = OccPriority.init(3, 0.4);
    assertEquals(3.2, p, 1e-12);
    // Raising moves 3.2 to 3.7 and stops there; lowering returns 3.2 from either value, and the
    // scale and level survive both.
    assertEquals(3.7, OccPriority.raise(p), 1e-12);
    assertEquals(3.7, OccPriority.raise(3.7), 1e-12);
    assertEquals(3.2, OccPriority.lower(3.7), 1e-12);
    assertEquals(3.2, OccPriority.lower(p), 1e-12);
    assertEquals(0.4, OccPriority.getScale(p), 1e-12);
    assertEquals(0.4, OccPriority.getScale(3.7), 1e-12);
    assertEquals(3, OccPriority.getLevel(3.7));
    assertTrue(OccPriority.isLocallyHighest(3.7));
    assertFalse(OccPriority.isLocallyHighest(p));
    assertFalse(OccPriority.isLocallyHighest(OccPriority.HIGHEST));
    // compareLevels sees only the level, so 3.2 and 3.7 tie, while compareStrict ranks the raised
    // 3.7 first; a positive result means the first argument ranks lower.
    assertEquals(0, OccPriority.compareLevels(3.2, 3.7));
    assertEquals(1, OccPriority.compareLevels(3.2, 4.2));
    assertEquals(1, OccPriority.compareStrict(3.2, 3.7));
  }

  @Test
  void raisedAgentsFilterBreaksTies() {
    final OccAgent raised = agent();
    final OccAgent accepted = agent();
    final OccAgent other = agent();
    raised.apply(new Steer(new InvSteerMeta(10, 0, Filters.accept(List.of(accepted))), new Vector3d(), new Vector3d(1, 0, 0),
        3.7, 1, Filters.acceptAll(), new OccAgent[] { null }), 0);
    assertEquals(-1, OccPriority.compare(raised, 3.7, accepted, 3.2));
    assertEquals(1, OccPriority.compare(accepted, 3.2, raised, 3.7));
    // The raise buys nothing against an agent outside the filter, so other ties with raised.
    assertEquals(0, OccPriority.compare(raised, 3.7, other, 3.2));
    // an agent with no last steer has a reject-all filter
    assertEquals(0, OccPriority.compare(other, 3.7, raised, 3.2));
    assertEquals(0, OccPriority.compare(accepted, 3.7, raised, 3.7));
    // A higher level still wins over a raised lower one.
    assertEquals(1, OccPriority.compare(raised, 3.7, other, 4.2));
  }
}
