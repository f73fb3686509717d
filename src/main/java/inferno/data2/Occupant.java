package inferno.data2;

/** An occupant's fixed properties. */
public class Occupant
{
  public final String name;
  public final double priority;
  /** Body radius (m). */
  public final double radius;
  /** Maximum speed (m/s). */
  public final double maxVel;
  /** Time between steering updates (s). */
  public final double reacTime;
  /** How long a raised priority, or the wait for the next free pass, lasts (s). */
  public final double persistTime;
  public final double minSqueezeFactor;

  public Occupant(String name, double priority, double radius, double maxVel, double reacTime, double persistTime, double minSqueezeFactor) {
    this.name = name;
    this.priority = priority;
    this.radius = radius;
    this.maxVel = maxVel;
    this.reacTime = reacTime;
    this.persistTime = persistTime;
    this.minSqueezeFactor = minSqueezeFactor;
  }

  /**
   * The radius shrinks linearly with the squeeze factor; for example, 0.25 m at 0.7 gives 0.175 m.
   */
  public double getCollisionRadius(double squeezeFactor) {
    return radius * squeezeFactor;
  }
}
