package inferno.sim.steering.inverse;

import inferno.sim.KB;
import inferno.sim.OccAgent;

import java.util.function.Predicate;

/** Information about the occupant. */
public class OccInfo
{
	/** The occupant. */
	public final OccAgent oa;
	/** The radius of the occupant. */
	public final double radius;
	/** The priority of the occupant. */
	public final double priority;
	/** Describes the set of occupants that the primary occupant may collide with. */
	public final Predicate<OccAgent> collisionFilter;
	/**
	 * Values computed once per steering update and shared between the normal and free-pass OccInfo
	 * instances.
	 */
	public final CachedData cache;
	
	public OccInfo(OccAgent oa, double radius, double priority, Predicate<OccAgent> collisionFilter, CachedData cache)
	{
		this.oa = oa;
		this.radius = radius;
		this.priority = priority;
		this.collisionFilter = collisionFilter;
		this.cache = cache;
	}

	public static class CachedData
	{
		public final double maxVel;

		public CachedData(KB kb, OccAgent oa)
		{
			// Maximum speed for this occupant; also the starting speed limit that each cost can
			// only lower.
			maxVel = OccAgent.getMaxVel(kb, oa.getOcc());
		}
	}
}
