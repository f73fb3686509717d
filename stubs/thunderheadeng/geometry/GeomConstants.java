// Small working replacement for an outside library that is not available: geometry constants.
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

public class GeomConstants
{
  public static final Vector3d VEC3D_ZERO = new Vector3d(0, 0, 0);
  public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
}
