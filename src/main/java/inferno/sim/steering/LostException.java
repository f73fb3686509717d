package inferno.sim.steering;

/** Thrown when an occupant has nowhere to go. */
public class LostException extends Exception
{
  /**
   * This is a fixed serial version for serialization.
   */
  static final long serialVersionUID = 1L;

  public LostException(String message) {
    super(message);
  }
}
