/*
 * Wraps a point as a mesh vertex, keeping the given point itself rather than a copy.
 */
package inferno.data2;

import javax.vecmath.Point3d;

public class Vertex
{
  public final Point3d p;

  public Vertex(Point3d p) {
    this.p = p;
  }
}
