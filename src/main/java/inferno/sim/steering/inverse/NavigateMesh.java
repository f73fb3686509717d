package inferno.sim.steering.inverse;

import inferno.data2.OccPriority;
import inferno.geom.SeekCurve;
import inferno.geom.Util;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.ISteeringBehavior;
import inferno.sim.steering.LostException;
import inferno.sim.steering.PathFollow;
import inferno.sim.steering.Steer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.util.Filters;
import thunderheadeng.util.theUtil;

/**
 * A navigation behavior that uses inverse-steering, a technique in which the current velocity of the
 * agent does not influence steering.  The method uses a cost function to evaluate candidate directions,
 * and selects the one with the lowest cost.
 */
public class NavigateMesh implements ISteeringBehavior, Serializable
{
	static final long serialVersionUID = 1L;
	private ISeekCalc d_seek;
	private ICostCalc[] d_additionalCalcs;
	
	private Steer d_lastSteer = null;
	private double d_nextSteerTime = 0.0;

	private static final double LOWCOST_THRESHHOLD = 0.01;

	private static final int HIGH_PRIORITY_GHOST_THRESHOLD = 2;

	public NavigateMesh(ISeekCalc seekCalc, ICostCalc... additionalCalcs)
	{
		d_seek = seekCalc;
		d_additionalCalcs = additionalCalcs;
	}

	/** Informs the seek calculation that the agent has passed through a door. */
	@Override
	public void doorCrossed(double simTime, OccAgent agent, DoorQueue queue)
	{
		d_seek.doorCrossed(simTime, agent, queue);
	}

	/** Calculates the path/curve followed by this agent. */
	@Override
	public SeekCurve generateSeekCurve(KB kb, OccAgent agent) throws LostException
	{
		return d_seek.generateSeekCurve(kb, agent);
	}

	@Override
	public PathFollow getPathFollow(OccAgent agent) {
		return d_seek.getPathFollow(agent);
	}

	/** @return A descriptive name. */
	public String getName()
	{
		return "Inverse-steering Mesh Navigation";
	}
	
	/** Allows for the seek type portion of the cost function to be changed. */
	public void setSeekCostCalc(ISeekCalc seek)
	{
		d_seek = seek;
	}
	
	/** @return true if the steering case is dirty - which is when NV should execute the steering algorithm to calculate a new current steering direction */
	private boolean isSteeringDirty(KB kb) {
		// Dirty when nothing has been computed yet, or the sim time has reached the next update
		// time within a 1e-6 tolerance, so float drift cannot skip an update.
		return (d_lastSteer == null) || theUtil.ge(kb.getCurrentSimTime(), d_nextSteerTime, 1e-6);
	}

	/**
	 * Steer so as to avoid the occupants and wall, squeezing between them if necessary to
	 * reach the goal.
	 * @param agent Occupant.
	 * @param curve The path/curve to follow to the goal.
	 */
	@Override
	public Steer steer(KB kb, OccAgent agent, SeekCurve curve, Predicate<OccAgent> exclude)
	{
		if(!isSteeringDirty(kb)) return d_lastSteer;
		
		// The chosen direction and speed are cached in d_lastSteer and reused unchanged until
		// d_nextSteerTime, so steering is only recomputed once per reaction time.
		Dir lastDir = getLowestCostDir(kb, agent, curve, exclude);
		Vector3d dir2 = Util3D.scale(lastDir.dir, lastDir.speed);
		assert Util.isValid(dir2);
		Vector3d dirFacing;
		if(agent.isWaiting())
		{
			// Keep the current facing when not moving, otherwise face the steering direction.
			dirFacing  = (dir2.lengthSquared() == 0) ? agent.getDirFacing()  //keep facing the same way
					: Util3D.normalize(dir2);
		} else
		{
			// Face along the curve, turning the steering direction around if it points backwards
			Vector3d tan = curve.curve.getTangent(0);
			if(dir2.lengthSquared() == 0){        dirFacing = tan;
			} else if(dir2.dot(tan) < 0) {        dirFacing = Util3D.negate(dir2);//turn the oa around
			} else                              dirFacing = new Vector3d(dir2);
			
			dirFacing.normalize();
		}

		// Create the steering data and return it
		InvSteerMeta steerMeta = lastDir.meta.isValidMeta(kb) ? lastDir.meta : null;
		// Only the first occupant to avoid is passed on to Steer; an empty list gives a single
		// null entry, not an empty array.
		OccAgent blocker = lastDir.avoidOccs.length==0 ? null : lastDir.avoidOccs[0];
		d_lastSteer = new Steer(steerMeta, dir2, dirFacing, lastDir.priority, lastDir.squeezeFactor, lastDir.collisionFilter, new OccAgent[]{blocker});
		// The next steering update is scheduled from the occupant's reaction time; until then
		// steer() returns the cached result.
		d_nextSteerTime = agent.calcNextUpdate(kb, agent.getOcc().reacTime);	/* Update time is always tReact */
		return d_lastSteer;
	}

	private static class Dir
	{
		public final Vector3d dir;
		public final double speed;
		public final double priority;
		public final OccAgent[] avoidOccs;		// The occs to free-pass
		public final double squeezeFactor;
		public final InvSteerMeta meta;
		public final Predicate<OccAgent> collisionFilter;
		public Dir(Vector3d dir, double speed, double priority, double squeezeFactor, OccAgent[] avoidOccs, Predicate<OccAgent> collisionFilter, InvSteerMeta meta)
		{
			this.dir = dir;
			this.speed = speed;
			this.priority = priority;
			this.avoidOccs = avoidOccs;
			this.squeezeFactor = squeezeFactor;
			this.collisionFilter = collisionFilter;
			this.meta = meta;
		}
	}

	private Dir getLowestCostDir(KB kb, OccAgent agent, SeekCurve curve, Predicate<OccAgent> exclude)
	{
		if(KB.DEBUG_STEERING && agent.isSelected()) System.out.printf("Selected Agent (t=%s):%n", kb.getCurrentSimTime());

		// The first pass runs at a priority lowered from the occupant's own, with no collision
		// exclusions; a free pass later raises it.
		OccInfo info = new OccInfo(agent, agent.getRadius(), OccPriority.lower(agent.getOcc().priority), Filters.acceptAll(), new OccInfo.CachedData(kb, agent));

		d_seek.init(kb, info, curve.curve);
		Separation separate = d_seek.getSeparation(kb, agent);

		// The sensing radius has to cover every cost calculation that looks at nearby occupants.
		double sensingRadius = separate.getSensingRadius(kb, info);
		// The sensing radius is the largest radius any cost needs, so occupants seen by
		// separation, occupant avoidance or an additional cost are all sensed.
		sensingRadius = Math.max(sensingRadius, AvoidOccs.getSensingRadius(kb, info, separate.getSepDist()));

		for(ICostCalc cc : d_additionalCalcs)
		{
			double r = cc.getOccSensingRadius(kb, agent);
			if(r > sensingRadius)
				sensingRadius = r;
		}

		double sensingFOV = d_seek.getSensingFOV(kb, agent);
		Senses sensed = new Senses(kb, agent, curve.curve, curve.wallSlider, exclude, sensingFOV, sensingRadius);
		SeekInfo si = new SeekInfo(curve.curve, curve.transientPathFilter, d_seek.isSeeking(kb, info, curve));
		separate.init(kb, curve.wallSlider, info, si, sensed);
		Vector3d[] seekDir = d_seek.getSeekDirs(kb, info, si, separate);
		
		Dir noPassLimit = getLowestCostDir(kb, info, si, seekDir, sensed, separate);
		InvSteerMeta lastMeta = InvSteerUtil.getSteerMeta(agent);

		// Blocked from moving towards the seek direction by other occupants: try a free pass
		if(seekDir[0] != null && (noPassLimit.speed == 0 || theUtil.le0(noPassLimit.dir.dot(seekDir[0]), 1e-9))
				&& kb.getCurrentSimTime() >= lastMeta.tRaisedPriorityBegin
				&& noPassLimit.avoidOccs.length > 0)
		{
			// A cycle breaker always gets the free pass without asking AvoidOccs.
			AvoidOccs.FreePassResult freePass = kb.isCycleBreaker(agent) ? AvoidOccs.FreePassResult.pass() : AvoidOccs.getFreePass(kb, agent, noPassLimit.avoidOccs, si);
			if(freePass.freePass)
			{
				double raisedPriority = OccPriority.raise(info.priority);
				Predicate<OccAgent> excl = agent.getLastSteer()==null ? Filters.acceptAll() : agent.getLastSteer().collisionFilter;
				// At most two rounds: first at raised priority with the previous collision filter;
				// if that still fails and the filter accepted everyone, retry once ignoring
				// collisions with the blocking occupants.
				while(true)
				{
					info = new OccInfo(info.oa, info.oa.getOcc().getCollisionRadius(info.oa.getOcc().minSqueezeFactor), raisedPriority, excl, info.cache);
					separate.init(kb, curve.wallSlider, info, si, sensed);
					Vector3d[] seekDirFreePass = d_seek.getSeekDirs(kb, info, si, separate);
					Dir lowest = getLowestCostDir(kb, info, si, seekDirFreePass, sensed, separate);

					// Accepts the result if the priority actually changed or the occupant now
					// makes forward progress; the raised priority then persists for persistTime.
					if(agent.getOcc().priority != info.priority || theUtil.gt0(lowest.dir.dot(seekDirFreePass[0]), 1e-9) && lowest.speed > 0)
						return new Dir(lowest.dir, lowest.speed, lowest.priority, lowest.squeezeFactor, lowest.avoidOccs, lowest.collisionFilter, new InvSteerMeta(kb.getCurrentSimTime() + agent.getOcc().persistTime, 0, getRaisedPriorityFilter(lastMeta, noPassLimit, lowest)));

					// Still within the raised-priority period: stand still
					if(agent.getLastSteer() != null && kb.getCurrentSimTime() < lastMeta.tRaisedPriorityEnd)
						return new Dir(new Vector3d(0, 0, 0), 0, lowest.priority, lowest.squeezeFactor, lowest.avoidOccs, lowest.collisionFilter, new InvSteerMeta(lastMeta.tRaisedPriorityEnd, 0, getRaisedPriorityFilter(lastMeta, noPassLimit, lowest)));

					// Stops retrying once a restrictive filter has already been tried or there is
					// nothing to exclude.
					if(!Filters.alwaysTrue(excl) || noPassLimit.avoidOccs.length <= 0) break;

					if(KB.DEBUG_STEERING) System.out.printf("Occupant stuck - becoming non-corporeal: t=%g, occ=%s%n", kb.getCurrentSimTime(), agent.getOcc().name);
					// Retry while ignoring collisions with the blocking occupants
					excl = Filters.reject(noPassLimit.avoidOccs);
				}
				// Every attempt failed: keep the blocked result and make the next free pass wait
				// until persistTime from now.
				return new Dir(noPassLimit.dir, noPassLimit.speed, noPassLimit.priority, noPassLimit.squeezeFactor, noPassLimit.avoidOccs, noPassLimit.collisionFilter, new InvSteerMeta(0, kb.getCurrentSimTime() + agent.getOcc().persistTime, Filters.rejectAll()));
			} else { //no free pass granted
				return new Dir(noPassLimit.dir, noPassLimit.speed, info.priority, noPassLimit.squeezeFactor, new OccAgent[]{freePass.avoidOcc}, noPassLimit.collisionFilter, new InvSteerMeta(0, 0, Filters.rejectAll()));
			}
		}

		// No free pass attempt: the raised-priority start time carries over unchanged.
		return new Dir(noPassLimit.dir, noPassLimit.speed, noPassLimit.priority, noPassLimit.squeezeFactor, noPassLimit.avoidOccs, noPassLimit.collisionFilter, new InvSteerMeta(0, lastMeta.tRaisedPriorityBegin, Filters.rejectAll()));
	}
	
	/**
	 * Combines the occupants blocked in both passes, without duplicates, with the filter already
	 * stored in the metadata.
	 */
	private static Predicate<OccAgent> getRaisedPriorityFilter(InvSteerMeta meta, Dir noPassLimit, Dir lowest)
	{
		List<OccAgent> blockers = new ArrayList<>();
		blockers.addAll(Arrays.asList(noPassLimit.avoidOccs));
		for(OccAgent a : lowest.avoidOccs) if(!blockers.contains(a)) blockers.add(a);
		return Filters.or(Filters.accept(blockers), meta.raisedPriorityFilter);
	}

	private Dir getLowestCostDir(KB kb, OccInfo info, SeekInfo si, Vector3d[] seekDir, Senses sensed, Separation separate)
	{
		// Candidates are scored in order; seekDir[0] is the primary seek direction and may be
		// null.
		double lowestCost = Double.MAX_VALUE;
		double maxVel = info.cache.maxVel;
		
		Vector3d dirLowest = null;
		List<OccAgent> avoidAtList = new ArrayList<OccAgent>(2);
		AvoidOccs occAvoid = new AvoidOccs(kb, info, sensed, si, separate.getSepDist());
		
		for(ICostCalc cc : d_additionalCalcs) { cc.init(kb, info, si, sensed); }

		for(int i = 0; i < seekDir.length; ++i)
		{
			Vector3d dir2 = seekDir[i];
			if(dir2 != null)
			{
				Vector3d dirAW = AvoidWalls.adjustDir(kb, info.oa, sensed, dir2);

				// Skip directions that the walls turn into a zero or disallowed direction
				if(!dirAW.equals(dir2) && (dirAW.lengthSquared()==0 || !d_seek.isDirectionAllowed(kb, info.oa, seekDir[0], dirAW))) continue;

				dir2 = dirAW;
			}

			double cost = 0;		// Track overlap costs
			double maxVel2 = info.cache.maxVel;	// Track max-speed permitted by costs
			if(!separate.isSeparating())
			{
				double[] seekCost = d_seek.getCost(kb, info, sensed, si, seekDir[0], dir2);
				seekCost[0] *= 0.5;			// halve the weight of the seek cost
				cost += seekCost[0];
				if(KB.DEBUG_STEERING && info.oa.isSelected()) System.out.printf("\t%d: seek=%.2f : %.2f%n", i, seekCost[0], seekCost[1]);
				if(seekCost[1] < maxVel2) maxVel2 = seekCost[1];
				// Each cost only adds, so once a candidate cannot beat the best so far it is
				// dropped before the remaining costs are computed.
				if(!betterDirection(cost, maxVel2, lowestCost, maxVel)) continue;
			}
			
			double[] sep = separate.getCost(kb, info, sensed, si, dir2);
			cost += sep[0];
			if(KB.DEBUG_STEERING && info.oa.isSelected()) System.out.printf("\t%d: separation=%.2f : %.2f%n", i, sep[0], sep[1]);
			if(sep[1] < maxVel2) maxVel2 = sep[1];

			if(!betterDirection(cost, maxVel2, lowestCost, maxVel)) continue;

			if(i != 0 || dir2 == null) // wall cost for every candidate except the first seek direction
			{
				double[] wall = AvoidWalls.getCost(kb, info, sensed, si, dir2);
				cost += wall[0];
				if(KB.DEBUG_STEERING && info.oa.isSelected()) System.out.printf("\t%d: avoid-walls=%.2f : %.2f%n", i, wall[0], wall[1]);
				if(wall[1] < maxVel2) maxVel2 = wall[1];

				// A wall cost of 1 or more rules the direction out regardless of total cost.
				if(wall[0] >= 1) continue;

				if(!betterDirection(cost, maxVel2, lowestCost, maxVel)) continue;
			}

			{
				List<OccAgent> occPressures = null;
				// Occupants are recorded as blockers only for directions not pointing away from
				// the seek direction.
				if(seekDir[0] != null && dir2 != null && dir2.dot(seekDir[0]) >= 0)
					occPressures = avoidAtList;

				double[] avoid = occAvoid.getCost(kb, info, sensed, si, dir2, !separate.isSeparating(), separate.getSepDist(), occPressures);
				cost += avoid[0];
				if(KB.DEBUG_STEERING && info.oa.isSelected()) System.out.printf("\t%d: avoid-occs=%.2f : %.2f%n", i, avoid[0], avoid[1]);
				if(avoid[1] < maxVel2) maxVel2 = avoid[1];
			}
			if(!betterDirection(cost, maxVel2, lowestCost, maxVel)) continue;

			for(ICostCalc cc : d_additionalCalcs)
			{
				double[] pair = cc.getCost(kb, info.oa, sensed, si, dir2);
				cost += pair[0];
				if(KB.DEBUG_STEERING && info.oa.isSelected()) System.out.printf("\t%d: %s=%.2f : %.2f%n", i, cc.getClass().getSimpleName(), pair[0], pair[1]);
				if(pair[1] < maxVel2) maxVel2 = pair[1];

				if(!betterDirection(cost, maxVel2, lowestCost, maxVel)) break;
			}
			if(betterDirection(cost, maxVel2, lowestCost, maxVel))
			{
				dirLowest = dir2;
				lowestCost = cost;
				maxVel = maxVel2;

				// A near-zero cost (at most 0.01) is taken at once, skipping later candidates.
				if(lowestCost <= LOWCOST_THRESHHOLD) break;
			}
		}
		// When every candidate is rejected, the occupant stands still.
		if(dirLowest == null) dirLowest = new Vector3d(0, 0, 0);
		double squeezeFactor = shouldSqueeze(kb, info, sensed, si, seekDir[0], separate, avoidAtList)? info.oa.getOcc().minSqueezeFactor : 1;

		// While separating, if the best move goes away from the seek direction or has zero speed,
		// the occupants pushing it are added as blockers too.
		if(separate.isSeparating() && seekDir[0] != null && (theUtil.lt0(dirLowest.dot(seekDir[0]), 1e-9) || maxVel == 0)) //if moving away from the seek-dir or not moving at all,
		{
			for(OccAgent a : separate.getInfluencingOccs())
				if(!avoidAtList.contains(a))
					avoidAtList.add(a);
		}
		return new Dir(dirLowest, maxVel, info.priority, squeezeFactor, avoidAtList.toArray(new OccAgent[avoidAtList.size()]), info.collisionFilter, null);
	}

	private static boolean shouldSqueeze(KB kb, OccInfo info, Senses sensed, SeekInfo si, Vector3d seekDir, Separation separate, List<OccAgent> avoidAtList)
	{
		if(OccPriority.isLocallyHighest(info.priority)) return true;

		// Squeeze if outranking a nearby occupant
		for(List<OccAgent> inc : Arrays.asList(separate.getInfluencingOccs(), avoidAtList))
			for(OccAgent a : inc)
				if(OccPriority.compare(info.oa, info.priority, a, a.getPriority(kb)) > 0)
					return true;

		// Squeeze never if moving in the same dir of an occupant with equal prio
		if(!info.oa.isWaiting() && si.seeking && seekDir!=null)
		{
			int ctr = 0;
			for(List<OccAgent> inc : Arrays.asList(separate.getInfluencingOccs(), avoidAtList))
			{
				ctr += inc.size();
				for(OccAgent a : inc)
					if(!a.isWaiting()
					&& OccPriority.compare(info.oa, info.priority, a, a.getPriority(kb)) == 0
					&& !isCounterflowing(info, seekDir, a))
						return false;
			}
			// Seeking with no nearby occupants means no squeeze; with some, squeeze unless one
			// moves the same way at equal priority.
			return ctr != 0;
		} else
		{ // otherwise squeeze when any nearby occupant is not waiting
			for(List<OccAgent> inc : Arrays.asList(separate.getInfluencingOccs(), avoidAtList))
				for(OccAgent a : inc)
					if(!a.isWaiting())
						return true;
		}

		return false;
	}

	//NOTE: It is assumed that the agent is seeking.
	private static boolean isCounterflowing(OccInfo info, Vector3d dir, OccAgent other)
	{
		Vector3d tan = other.getSeekCurve().getTangent(0);
		Util3D.safeNormalize(tan, 1e-6);
		// Counterflowing when the other's path tangent is perpendicular to or against our
		// direction, within 1e-6.
		return theUtil.le0(dir.dot(tan), 1e-6);
	}

	private static boolean arePenetrating(OccAgent a, OccAgent b)
	{
		double sum = a.getRadius() + b.getRadius();
		double sumSqr = sum * sum;

		return theUtil.lt(a.getPos().distanceSquared(b.getPos()), sumSqr, 1e-6);
	}

	private static boolean betterDirection(double cost, double maxVel, double currentCost, double currentMaxVel)
	{
		// Costs equal within 1e-6 are decided by higher permitted speed; otherwise the lower cost
		// wins. With no best yet (Double.MAX_VALUE), any finite cost wins.
		return theUtil.eq(cost, currentCost, 1e-6) ? maxVel > currentMaxVel : cost < currentCost;
	}

	private static String toString(double[] radians)
	{
		String result = "";	for(double d : radians) result += Math.round(d * 180/Math.PI) + " "; return result;
	}
}
