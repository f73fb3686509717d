package inferno.sim;

import inferno.data2.Occupant;
import inferno.geom.Curve;
import inferno.sim.steering.Steer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** An occupant moving through the model. */
public class OccAgent
{
  private final Occupant d_occ;
  private final Point3d  d_pos;
  private final Vector3d d_dirFacing = new Vector3d(1, 0, 0);
  private Steer          d_lastSteer;
  private Curve          d_seekCurve;
  private boolean        d_waiting;
  private boolean        d_selected;

  public OccAgent(Occupant occ, Point3d pos) {
    d_occ = occ;
    // The position is copied. getPos returns this live point, which apply moves.
    d_pos = new Point3d(pos);
  }

  public Occupant getOcc() {
    return d_occ;
  }

  public Point3d getPos() {
    return d_pos;
  }

  public Vector3d getDirFacing() {
    return d_dirFacing;
  }

  /** @return The collision radius at the last steer's squeeze factor. */
  public double getRadius() {
    // Before the first steer, the factor is 1, giving the full radius.
    return d_occ.getCollisionRadius(d_lastSteer == null ? 1 : d_lastSteer.squeezeFactor);
  }

  /** @return The last steer's priority, else the occupant's. */
  public double getPriority(KB kb) {
    return d_lastSteer == null ? d_occ.priority : d_lastSteer.priority;
  }

  public Steer getLastSteer() {
    return d_lastSteer;
  }

  /** Takes the steer: moves along its velocity for dt and turns to its facing. */
  public void apply(Steer steer, double dt) {
    d_lastSteer = steer;
    // pos += dt * vel. For example, vel (1.2, 0, 0) with dt 0.1 moves the agent 0.12 m.
    d_pos.scaleAdd(dt, steer.vel, d_pos);
    // The facing is copied into the agent's own vector, not shared with the steer.
    d_dirFacing.set(steer.dirFacing);
  }

  /** @return The curve the agent follows now. */
  public Curve getSeekCurve() {
    return d_seekCurve;
  }

  public void setSeekCurve(Curve curve) {
    d_seekCurve = curve;
  }

  /** @return true if told to wait where it is (not merely stopped). */
  public boolean isWaiting() {
    return d_waiting;
  }

  public void setWaiting(boolean waiting) {
    d_waiting = waiting;
  }

  public boolean isSelected() {
    return d_selected;
  }

  public void setSelected(boolean selected) {
    d_selected = selected;
  }

  /** @return The time of the next update, dt from now. */
  public double calcNextUpdate(KB kb, double dt) {
    // For example, at t = 3.0 with dt 0.2, the next update is at 3.2.
    return kb.getCurrentSimTime() + dt;
  }

  public static double getMaxVel(KB kb, Occupant occ) {
    return occ.maxVel;
  }
}
