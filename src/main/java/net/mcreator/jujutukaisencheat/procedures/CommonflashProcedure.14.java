package net.mcreator.jujutukaisencheat.procedures;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {

	/**
	 * Sums up to 45 per danger source for travelling along direction: the stored fire direction,
	 * the axis toward the resolved threat, and each ring avoidance line. Sources add, so several
	 * overlapping dangers push the penalty past 45.
	 */
	private static double escapeWallDangerAxisPenalty(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double penalty = 0.0;
		Vec3 scanFire = closeRingFireDirection(entity);
		if (scanFire.m_82556_() > 1.0E-6) {
			// The cone shape clamps dot to 0..1, so a direction 90 degrees or more away from the
			// fire axis adds nothing.
			double dot = dir.m_82526_(scanFire.m_82541_());
			penalty += 45.0 * escapeWallDangerConeShape(dot);
		}
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6) {
				double dot = dir.m_82526_(threatAxis.m_82541_());
				penalty += 45.0 * escapeWallDangerConeShape(dot);
			}
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			double shape = escapeWallRingLineShape(dir, ringLine);
			penalty += 45.0 * shape;
		}
		return penalty;
	}

	/**
	 * Same sources as the penalty above, but returns the single strongest unweighted shape instead
	 * of a weighted sum.
	 */
	private static double escapeWallMaxDangerConeShape(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double maxShape = 0.0;
		Vec3 scanFire = closeRingFireDirection(entity);
		if (scanFire.m_82556_() > 1.0E-6)
			maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(scanFire.m_82541_())));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(threatAxis.m_82541_())));
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity))
			maxShape = Math.max(maxShape, escapeWallRingLineShape(dir, ringLine));
		return maxShape;
	}

	/**
	 * Zero outside a 45 degree cone, rising as the square root toward 1 on the axis. Example: dot
	 * 0.9 gives t = (0.9 - 0.7071) / 0.2929 = 0.66, shape 0.81.
	 */
	private static double escapeWallDangerConeShape(double dot) {
		double clampedDot = Math.max(0.0, Math.min(1.0, dot));
		double innerDot = Math.cos(Math.toRadians(45.0));
		if (clampedDot <= innerDot)
			return 0.0;
		double t = (clampedDot - innerDot) / Math.max(1.0E-6, 1.0 - innerDot);
		t = Math.max(0.0, Math.min(1.0, t));
		return Math.sqrt(t);
	}

	/**
	 * Full 1 within 20 degrees, zero from 45 degrees, linear between. Example: 32.5 degrees gives
	 * (45 - 32.5) / 25 = 0.5.
	 */
	private static double escapeWallRingLineConeShape(double dot) {
		double clampedDot = Math.max(0.0, Math.min(1.0, dot));
		double angleDeg = Math.toDegrees(Math.acos(clampedDot));
		if (angleDeg >= 45.0)
			return 0.0;
		if (angleDeg <= 20.0)
			return 1.0;
		double t = (45.0 - angleDeg) / Math.max(1.0E-6, 25.0);
		return Math.max(0.0, Math.min(1.0, t));
	}

	private static double escapeWallRingLineShape(Vec3 direction, Vec3 ringLine) {
		if (direction == null || ringLine == null || direction.m_82556_() <= 1.0E-6 || ringLine.m_82556_() <= 1.0E-6)
			return 0.0;
		// A ring line the distance weight scores near zero is ignored whatever its angle.
		double distanceFactor = ringLineDirectRushDistanceWeight(ringLine.m_82553_());
		if (distanceFactor <= 1.0E-6)
			return 0.0;
		double dot = direction.m_82541_().m_82526_(ringLine.m_82541_());
		return escapeWallRingLineConeShape(dot) * distanceFactor;
	}

	/**
	 * Sums the reversed unit ring lines, each weighted by its distance factor, and normalizes.
	 * Returns zero when there are none or they cancel out.
	 */
	private static Vec3 escapeWallRingLineReverseGuide(List<Vec3> ringLines) {
		if (ringLines == null || ringLines.isEmpty())
			return Vec3.f_82478_;
		Vec3 guide = Vec3.f_82478_;
		for (Vec3 ringLine : ringLines) {
			if (ringLine == null || ringLine.m_82556_() <= 1.0E-6)
				continue;
			double distanceFactor = ringLineDirectRushDistanceWeight(ringLine.m_82553_());
			if (distanceFactor <= 1.0E-6)
				continue;
			guide = guide.m_82549_(ringLine.m_82541_().m_82490_(-distanceFactor));
		}
		return guide.m_82556_() > 1.0E-6 ? guide.m_82541_() : Vec3.f_82478_;
	}

	private static double escapeWallRingLineMaxDistanceFactor(List<Vec3> ringLines) {
		if (ringLines == null || ringLines.isEmpty())
			return 0.0;
		double maxFactor = 0.0;
		for (Vec3 ringLine : ringLines) {
			if (ringLine == null || ringLine.m_82556_() <= 1.0E-6)
				continue;
			// Clamped to 0..1 because it is used directly as a fraction of the total pull.
			maxFactor = Math.max(maxFactor, ringLineDirectRushDistanceWeight(ringLine.m_82553_()));
		}
		return Math.max(0.0, Math.min(1.0, maxFactor));
	}

	/**
	 * The short form leaves ring lines out of the net.
	 */
	private static Vec3 commonflashDandelionNet(Level world, Entity entity, double distance) {
		return commonflashDandelionNet(world, entity, distance, false);
	}

	private static Vec3 commonflashDandelionNet(Level world, Entity entity, double distance, boolean includeRingLines) {
		if (world == null || entity == null || distance <= 0.0)
			return Vec3.f_82478_;
		Vec3 net = Vec3.f_82478_;
		double pull = 0.0;
		List<Vec3> ringAvoidLines = includeRingLines ? collectRingAvoidanceLines(world, entity) : Collections.emptyList();
		// Samples 256 directions over the sphere. Each pulls along itself by clearance to the
		// fourth power, so a direction blocked at 3 of 4 blocks pulls only 0.75^4 = 0.32.
		for (int i = 0; i < 256; i++) {
			Vec3 dir = sphericalDandelionDirection(i, 256);
			double clearance = commonflashDandelionClearance(world, entity, dir, distance);
			double cleanPull = Math.pow(Math.max(0.0, Math.min(1.0, clearance)), 4.0);
			double ringBlock = 0.0;
			for (Vec3 ringLine : ringAvoidLines)
				ringBlock = Math.max(ringBlock, escapeWallRingLineShape(dir, ringLine));
			// A ring block of 1 removes the direction completely, even when it is wide open.
			cleanPull *= 1.0 - Math.max(0.0, Math.min(1.0, ringBlock));
			if (cleanPull <= 1.0E-8)
				continue;
			net = net.m_82549_(dir.m_82490_(cleanPull));
			pull += cleanPull;
		}
		// No direction has any pull left, so there is nothing to steer toward.
		if (pull <= 1.0E-6)
			return Vec3.f_82478_;
		Vec3 ringReverseGuide = escapeWallRingLineReverseGuide(ringAvoidLines);
		double ringReverseStrength = escapeWallRingLineMaxDistanceFactor(ringAvoidLines);
		if (ringReverseGuide.m_82556_() > 1.0E-6 && ringReverseStrength > 1.0E-6) {
			// At full strength the reverse guide weighs as much as all clearance pulls together.
			double reversePull = pull * Math.max(0.0, Math.min(1.0, ringReverseStrength));
			net = net.m_82549_(ringReverseGuide.m_82541_().m_82490_(reversePull));
			pull += reversePull;
		}
		Vec3 breaker = commonflashDandelionSymmetryBreaker(world, entity);
		// An exactly cancelled net returns the breaker unchanged, which may itself be zero.
		if (net.m_82556_() <= 1.0E-8)
			return breaker;
		// A nearly cancelled net means the surroundings are symmetric; fall back to the breaker direction.
		double symmetryRatio = net.m_82553_() / pull;
		if (symmetryRatio <= 0.03)
			return breaker.m_82556_() > 1.0E-6 ? breaker : Vec3.f_82478_;
		if (breaker.m_82556_() > 1.0E-6) {
			Vec3 net2 = net.m_82541_();
			// The more the net points into a danger cone, the more it is blended toward the
			// breaker, up to 80 percent. The result keeps the net's original length.
			double bias = 0.8 * commonflashDandelionDangerConeShape(world, entity, net2);
			if (bias > 1.0E-6) {
				Vec3 biased = net2.m_82490_(1.0 - bias).m_82549_(breaker.m_82541_().m_82490_(bias));
				if (biased.m_82556_() > 1.0E-6)
					return biased.m_82541_().m_82490_(net.m_82553_());
			}
		}
		return net;
	}

	/**
	 * Unit vector away from the stored fire direction, away from the threat and back along each
	 * ring line. Missing fire keys read as 0 and add nothing.
	 */
	private static Vec3 commonflashDandelionSymmetryBreaker(Level world, Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 breaker = Vec3.f_82478_;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1.0E-6)
			breaker = breaker.m_82549_(fire.m_82541_().m_82490_(-1.0));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 awayThreat = entityCenter(entity).m_82546_(entityCenter(threat));
			if (awayThreat.m_82556_() > 1.0E-6)
				breaker = breaker.m_82549_(awayThreat.m_82541_());
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			if (ringLine != null && ringLine.m_82556_() > 1.0E-6)
				breaker = breaker.m_82549_(ringLine.m_82541_().m_82490_(-1.0));
		}
		return breaker.m_82556_() > 1.0E-6 ? breaker.m_82541_() : Vec3.f_82478_;
	}

	private static double commonflashDandelionDangerConeShape(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double maxShape = 0.0;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1.0E-6)
			maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(fire.m_82541_())));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(threatAxis.m_82541_())));
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			if (ringLine != null && ringLine.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallRingLineShape(dir, ringLine));
		}
		return maxShape;
	}

	/**
	 * Invalid input reports full risk. Example: clearance 0.75 gives 1 - 0.75^1.5 = 0.35.
	 */
	private static double commonflashDandelionDirectionalRisk(Level world, Entity entity, Vec3 direction, double distance) {
		if (world == null || entity == null || direction == null || distance <= 0.0 || direction.m_82556_() <= 1.0E-6)
			return 1.0;
		double clearance = commonflashDandelionClearance(world, entity, direction.m_82541_(), distance);
		return Math.max(0.0, Math.min(1.0, 1.0 - Math.pow(clearance, 1.5)));
	}

	/**
	 * Invalid input counts as fully clear. A negative hit means no block, so the full distance is
	 * measured.
	 */
	private static double commonflashDandelionClearance(Level world, Entity entity, Vec3 direction, double distance) {
		if (world == null || entity == null || direction == null || distance <= 0.0 || direction.m_82556_() <= 1.0E-6)
			return 1.0;
		double hitDistance = wallDandelionCapsuleHitDistance(world, entity, direction, distance);
		double measuredDistance = hitDistance < 0.0 ? distance : Math.max(0.0, Math.min(distance, hitDistance));
		return Math.max(0.0, Math.min(1.0, measuredDistance / distance));
	}

	/**
	 * Probes 16 pitch rows from -90 to 90 degrees in 12 degree steps with 16 yaws each. Odd rows
	 * are shifted half a yaw step so the rows interleave.
	 */
	private static double flyscoreElytraWallRisk(Level world, Entity entity, Vec3 outputDirection) {
		if (world == null || entity == null || outputDirection == null || outputDirection.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 planned = outputDirection.m_82541_();
		double risk = 0.0;
		for (int pi = 0; pi < 16; pi++) {
			double pitchT = pi / 15.0;
			double pitch = Math.toRadians(-90.0 + 180.0 * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0 : Math.PI / 16.0;
			for (int yi = 0; yi < 16; yi++) {
				double yaw = yawOffset + 2.0 * Math.PI * yi / 16.0;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				if (wallAvoidanceHorizontalLengthSqr(direction) <= 1.0E-6 || !flyscoreElytraWallProbeAbovePlannedDisc(planned, direction))
					continue;
				double dot = Math.max(-1.0, Math.min(1.0, planned.m_82526_(direction.m_82541_())));
				// Only probes within 90 degrees of the planned direction can add risk.
				if (dot <= 0.0)
					continue;
				double hitDistance = wallDandelionCapsuleHitDistance(world, entity, direction, 32.0);
				// Skips probes with no block hit (-1) as well as hits at distance 0.
				if (hitDistance <= 0.0)
					continue;
				// Example: a wall at 8 of 32 blocks gives t = 0.25 and distance risk 1 - 0.125 =
				// 0.875.
				double distanceT = Math.max(0.0, Math.min(1.0, hitDistance / 32.0));
				double distanceRisk = 1.0 - Math.pow(distanceT, 1.5);
				double thetaDeg = Math.toDegrees(Math.acos(dot));
				double angleRisk = flyscoreElytraWallAngleRisk(thetaDeg);
				risk = Math.max(risk, distanceRisk * angleRisk);
			}
		}
		return Math.max(0.0, Math.min(1.0, risk));
	}

	/**
	 * Continuous at 20 degrees, where both branches give 0.85. Example: 40 degrees gives 0.85 *
	 * sqrt(0.5) = 0.60.
	 */
	private static double flyscoreElytraWallAngleRisk(double thetaDeg) {
		if (thetaDeg >= 60.0)
			return 0.0;
		if (thetaDeg <= 20.0) {
			double t = Math.max(0.0, Math.min(1.0, thetaDeg / 20.0));
			return 1.0 - 0.15 * t * t;
		}
		double t = Math.max(0.0, Math.min(1.0, (60.0 - thetaDeg) / 40.0));
		return 0.85 * Math.sqrt(t);
	}

	// True when the probe points upward and lies on the upper side of the plane perpendicular to the planned direction.
	private static boolean flyscoreElytraWallProbeAbovePlannedDisc(Vec3 planned, Vec3 probeDirection) {
		if (planned == null || probeDirection == null || planned.m_82556_() < 1.0E-6 || probeDirection.m_82556_() < 1.0E-6)
			return false;
		Vec3 p = planned.m_82541_();
		Vec3 d = probeDirection.m_82541_();
		// Probes that point down or level are always rejected.
		if (d.m_7098_() <= 1.0E-6)
			return false;
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 upAcrossPlanned = up.m_82546_(p.m_82490_(up.m_82526_(p)));
		// When the planned direction is vertical there is no upper side to compare, so every
		// upward probe passes.
		if (upAcrossPlanned.m_82556_() < 1.0E-8)
			return true;
		Vec3 dAcrossPlanned = d.m_82546_(p.m_82490_(d.m_82526_(p)));
		return dAcrossPlanned.m_82526_(upAcrossPlanned) >= -1.0E-6;
	}

	private static double wallDandelionRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction) {
		return wallDandelionRayHitDistance(world, entity, startVec, direction, 4.0);
	}

	/**
	 * Returns -1 when no block collider is hit; fluids are ignored. A hit is clamped to
	 * 0..maxDistance.
	 */
	private static double wallDandelionRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction, double maxDistance) {
		if (world == null || startVec == null || direction == null || maxDistance <= 0.0 || direction.m_82556_() < 1.0E-6)
			return -1.0;
		Vec3 normalized = direction.m_82541_();
		Vec3 endVec = startVec.m_82549_(normalized.m_82490_(maxDistance));
		HitResult hit = world.m_45547_(new ClipContext(startVec, endVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (hit.m_6662_() != HitResult.Type.BLOCK)
			return -1.0;
		return Math.max(0.0, Math.min(maxDistance, hit.m_82450_().m_82554_(startVec)));
	}

	/**
	 * Casts from feet + 0.5 and feet + 1.5 and keeps the nearer hit. No hit counts as the full
	 * search distance.
	 */
	private static double wallDandelionVelocityRayHitDistance(Level world, Entity entity, Vec3 direction, double searchDistance) {
		if (world == null || entity == null || direction == null || searchDistance <= 0.0 || direction.m_82556_() < 1.0E-6)
			return searchDistance;
		double lowDistance = wallDandelionBoundedRayHitDistance(world, entity, new Vec3(entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_()),
				direction, searchDistance);
		double highDistance = wallDandelionBoundedRayHitDistance(world, entity, new Vec3(entity.m_20185_(), entity.m_20186_() + 1.5, entity.m_20189_()),
				direction, searchDistance);
		return Math.min(lowDistance, highDistance);
	}

	private static double wallDandelionBoundedRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction, double maxDistance) {
		// A start point inside a blocking block counts as an immediate hit, without casting a ray.
		if (isBlockingSolid(world, (int) Math.floor(startVec.m_7096_()), (int) Math.floor(startVec.m_7098_()), (int) Math.floor(startVec.m_7094_())))
			return 0.0;
		double rayHit = wallDandelionRayHitDistance(world, entity, startVec, direction, maxDistance);
		return rayHit >= 0.0 ? rayHit : maxDistance;
	}

	private static double wallDandelionCapsuleHitDistance(Level world, Entity entity, Vec3 direction) {
		return wallDandelionCapsuleHitDistance(world, entity, direction, 4.0);
	}

	/**
	 * Entity must be non-null. Casts from three heights inset from the box ends by 0.05 to 0.25;
	 * for a height of 1.8 that is bottom + 0.25, bottom + 0.9 and top - 0.25. Returns the nearest
	 * positive hit, or -1.
	 */
	private static double wallDandelionCapsuleHitDistance(Level world, Entity entity, Vec3 direction, double maxDistance) {
		AABB box = entity.m_20191_();
		double low = box.f_82289_ + Math.min(0.25, Math.max(0.05, entity.m_20206_() * 0.15));
		double mid = box.f_82289_ + entity.m_20206_() * 0.5;
		double high = box.f_82292_ - Math.min(0.25, Math.max(0.05, entity.m_20206_() * 0.15));
		double nearest = -1.0;
		for (double y : new double[]{low, mid, high}) {
			double hit = wallDandelionRayHitDistance(world, entity, new Vec3(entity.m_20185_(), y, entity.m_20189_()), direction, maxDistance);
			if (hit > 0.0 && (nearest < 0.0 || hit < nearest))
				nearest = hit;
		}
		return nearest;
	}

	/**
	 * With sight kept, the move must have a positive dot with the stored fire vector. If that
	 * vector is zero, the vector toward the primary target is used instead, and a zero-length move
	 * is rejected.
	 */
	private static boolean isEvasiveCandidateAllowed(Level world, Entity entity, double x, double y, double z, Entity primaryTarget, boolean lostSight) {
		if (!isEvasiveCandidateClear(world, entity, x, y, z, primaryTarget))
			return false;
		if (lostSight)
			return true;
		Vec3 retreat = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (retreat.m_82556_() < 1.0E-6 && primaryTarget != null)
			retreat = new Vec3(primaryTarget.m_20185_() - entity.m_20185_(), primaryTarget.m_20186_() - entity.m_20186_(), primaryTarget.m_20189_() - entity.m_20189_());
		if (retreat.m_82556_() < 1.0E-6)
			return true;
		Vec3 candidateMove = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return candidateMove.m_82556_() > 1.0E-6 && candidateMove.m_82526_(retreat) > 0.0;
	}

	private static boolean isEvasiveCandidateClear(Level world, Entity entity, double x, double y, double z, Entity primaryTarget) {
		// Candidates closer than 6 to the primary target, by bboxDistance, are refused before any
		// sweep.
		if (primaryTarget != null && bboxDistance(x, y, z, primaryTarget) < 6.0)
			return false;
		return solidOnlySweepClear(world, entity, x, y, z);
	}

	private static boolean solidOnlySweepClear(Level world, Entity entity, double x, double y, double z) {
		double dx = x - entity.m_20185_(), dy = y - entity.m_20186_(), dz = z - entity.m_20189_();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Samples the moved box every 0.5 blocks, never at the start box. Example: 3.2 blocks
		// gives 7 samples; 0 blocks still checks the box once.
		int steps = Math.max(1, (int) Math.ceil(distance / 0.5));
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			AABB box = entity.m_20191_().m_82386_(dx * t, dy * t, dz * t);
			if (containsSolid(world, box))
				return false;
		}
		return true;
	}

	/**
	 * Returns the first sampled distance whose moved box holds a solid, at 0.5 block resolution,
	 * or maxDistance when none does. Invalid input counts as blocked at 0.
	 */
	private static double sweepFirstHitDistance(Level world, Entity entity, Vec3 direction, double maxDistance) {
		if (world == null || entity == null || direction == null || direction.m_82556_() < 1.0E-6 || maxDistance <= 0.0)
			return 0.0;
		Vec3 n = direction.m_82541_();
		final double sample = 0.5;
		int steps = Math.max(1, (int) Math.ceil(maxDistance / sample));
		AABB body = entity.m_20191_();
		for (int i = 1; i <= steps; i++) {
			double t = maxDistance * i / steps;
			if (containsSolid(world, body.m_82386_(n.m_7096_() * t, n.m_7098_() * t, n.m_7094_() * t)))
				return t;
		}
		return maxDistance;
	}

	private static double dandelionClearanceScore(Level world, Entity entity, Vec3 direction) {
		if (world == null || entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		double clear = sweepFirstHitDistance(world, entity, direction, 32.0);
		// 16 clear blocks scores 0. Example: 32 gives +360, 8 gives -360 and 0 gives -720, so
		// short clearance is punished twice as steeply as long clearance is rewarded.
		if (clear >= 16.0)
			return (clear - 16.0) * 22.5;
		return -(16.0 - clear) * 45.0;
	}

	private static double dandelionHorizontalPreferenceScore(Entity entity, Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		double turnWeight = damageSideDandelionTurnLimitWeight(entity);
		if (turnWeight <= 0.0)
			return 0.0;
		double vertical = Math.abs(direction.m_82541_().m_7098_());
		double horizontalBonus = 30.0 * turnWeight;
		double verticalPenalty = 30.0 * turnWeight;
		// Level directions get +30w, straight up or down -30w, and a vertical component of 0.5
		// scores 0.
		return horizontalBonus - vertical * (horizontalBonus + verticalPenalty);
	}

	private static double damageSideDandelionTurnLimitWeight(Entity entity) {
		if (entity == null)
			return 0.0;
		// Movement since the previously stored position, per axis.
		double dx = entity.getPersistentData().m_128441_("ct_prev_self_x")
				? entity.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_self_x") : 0.0;
		double dy = entity.getPersistentData().m_128441_("ct_prev_self_y")
				? entity.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_self_y") : 0.0;
		double dz = entity.getPersistentData().m_128441_("ct_prev_self_z")
				? entity.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_self_z") : 0.0;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Weight is 0 at speed 0.5 or below and full aa07 from 1.5. Example: speed 1.0 gives t =
		// 0.5, so 0.25 times aa07.
		double t = Math.max(0.0, Math.min(1.0, (speed - 0.5) / 1.0));
		return t * t * entity.getPersistentData().m_128459_("aa07");
	}
}
