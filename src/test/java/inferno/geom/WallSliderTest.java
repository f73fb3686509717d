package inferno.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inferno.data2.Edge;
import inferno.data2.Vertex;
import inferno.data2.WingedEdge;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import thunderheadeng.util.Filters;

class WallSliderTest
{
  // two walls meeting at the origin: along +X and along +Y
  private static final WingedEdge ALONG_X = wall(10, 0);
  private static final WingedEdge ALONG_Y = wall(0, 10);

  private static WingedEdge wall(double x, double y) {
    return new WingedEdge(new Edge(new Vertex(new Point3d()), new Vertex(new Point3d(x, y, 0))), null, null);
  }

  private static void assertVec(double x, double y, Vector3d v) {
    assertTrue(new Vector3d(x, y, 0).epsilonEquals(v, 1e-9), "expected (" + x + ", " + y + ") but was " + v);
  }

  private static WallSlider slider(double x, double y, WingedEdge... walls) {
    return new WallSlider(new Point3d(x, y, 0), Filters.acceptAll(), walls);
  }

  @Test
  void slidesAlongOneWall() {
    final WallSlider one = slider(5, 0.2, ALONG_X);
    // Motion away from the wall is left as it is. Motion into the wall keeps only its part along
    // the wall: (2, -1) becomes (2, 0).
    assertVec(3, 4, one.slide(new Vector3d(3, 4, 0), false));
    assertVec(2, 0, one.slide(new Vector3d(2, -1, 0), false));
    // With true, the slid result is normalized.
    assertVec(1, 0, one.slide(new Vector3d(2, -1, 0), true));
    // Motion straight into the wall leaves nothing.
    assertVec(0, 0, one.slide(new Vector3d(0, -1, 0), false));
    assertVec(0.6, 0.8, slider(5, 0.2).slide(new Vector3d(3, 4, 0), true));
  }

  @Test
  void slidesOrStopsInCorners() {
    // inside the corner: each wall is met at its own point
    final WallSlider inside = slider(0.2, 0.2, ALONG_X, ALONG_Y);
    assertVec(1, 0, inside.slide(new Vector3d(1, -1, 0), false));
    // Motion into both walls stops dead.
    assertVec(0, 0, inside.slide(new Vector3d(-1, -1, 0), false));
    // outside the corner both walls are met at the corner point, which narrows the slide
    final WallSlider outside = slider(-0.1, -0.1, ALONG_X, ALONG_Y);
    // Here the slide along the X wall is also cut by the Y wall, so (1, -0.5) keeps only (0,
    // -0.5).
    assertVec(0, -0.5, outside.slide(new Vector3d(1, -0.5, 0), false));
    assertVec(0, 0, outside.slide(new Vector3d(1, 1, 0), false));
    // tweak keeps only the walls its filter accepts
    assertVec(-1, 0, inside.tweak(w -> w == ALONG_X).slide(new Vector3d(-1, -1, 0), false));
  }
}
