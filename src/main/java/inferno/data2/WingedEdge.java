package inferno.data2;

/**
 * An edge with the triangles on either side: t1 left of n1 to n2, t2 right of it. POSITIVE
 * crosses from t1 into t2; a null triangle is outside the model.
 */
public class WingedEdge
{
  public final Edge base;
  public final Tri  t1;
  public final Tri  t2;

  public WingedEdge(Edge base, Tri t1, Tri t2) {
    this.base = base;
    this.t1 = t1;
    this.t2 = t2;
  }

  /** @return true for an exit door's edge, leading out of the model. */
  public boolean isExit() {
    // Only t2 is tested, so an exit edge must be built with the outside on its right.
    return t2 == null;
  }

  public Tri getDestTri(DoorDir dir) {
    // NEGATIVE gives t1.
    return dir == DoorDir.POSITIVE ? t2 : t1;
  }

  /** @return The direction whose destination is dest (null: outside), or null if neither. */
  public DoorDir getDir(Tri dest) {
    // For an exit, a null dest matches t2 and gives POSITIVE. t2 is tested first, so it wins if t1
    // == t2.
    return dest == t2 ? DoorDir.POSITIVE : dest == t1 ? DoorDir.NEGATIVE : null;
  }
}
