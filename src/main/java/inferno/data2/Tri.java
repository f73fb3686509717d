package inferno.data2;

/** A navmesh triangle. */
public class Tri
{
  /** The room the triangle lies in. */
  public final ANode room;

  /**
   * WingedEdge tells triangles apart by identity, not by room.
   */
  public Tri(ANode room) {
    this.room = room;
  }
}
