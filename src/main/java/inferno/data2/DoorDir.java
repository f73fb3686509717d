package inferno.data2;

/** A flow direction through a door: POSITIVE from the queue's R1 to its R2. */
public enum DoorDir
{
  /**
   * NEGATIVE crosses from the queue's R2 to its R1.
   */
  POSITIVE, NEGATIVE
}
