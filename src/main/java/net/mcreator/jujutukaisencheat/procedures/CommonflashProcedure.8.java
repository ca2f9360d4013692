package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {

	private static final double[] EVASIVE_VX_LAYER_Y_OFFSETS = new double[] {
			0.0D, 4.0D, -4.0D
	};

	private static class RetreatThreat {
		final Entity entity;
		final boolean primary;
		final double distance;
		final double prepareDistance;
		final double safeDistance;
		final double activationDistance;

		RetreatThreat(Entity entity, boolean primary, double distance, double prepareDistance,
				double safeDistance, double activationDistance) {
			this.entity = entity;
			this.primary = primary;
			this.distance = distance;
			this.prepareDistance = prepareDistance;
			this.safeDistance = safeDistance;
			this.activationDistance = activationDistance;
		}
	}

	private static class RetreatNode {
		final double x;
		final double y;
		final double z;
		final double score;
		final double velocityDot;
		final double neutralScore;
		final boolean velocityPitchAllowed;

		/**
		 * velocityDot is 0, neutralScore equals score, and velocity pitch is allowed.
		 */
		RetreatNode(double x, double y, double z, double score) {
			this(x, y, z, score, 0.0D, score, true);
		}

		RetreatNode(double x, double y, double z, double score, double velocityDot,
				double neutralScore, boolean velocityPitchAllowed) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.score = score;
			this.velocityDot = velocityDot;
			this.neutralScore = neutralScore;
			this.velocityPitchAllowed = velocityPitchAllowed;
		}
	}

	private static Vec3 flyscoreOpeningAnglePoint(Entity entity, Entity target) {
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 1.0E-6D) {
			return Vec3.f_82478_;
		}
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0.0D) {
			dir = 1.0D;
		}
		Vec3 side = new Vec3(-fire.m_7094_() * dir, 0.0D, fire.m_7096_() * dir);
		double currentDis = bboxToBboxDistance(entity.m_20191_(), target.m_20191_());
		double targetAngle = flyscoreOpeningAngleDegrees(currentDis);
		double angle = Math.toRadians(targetAngle);
		Vec3 dirWorld = fire.m_82490_(Math.cos(angle)).m_82549_(side.m_82490_(Math.sin(angle)));
		if (dirWorld.m_82556_() < 1.0E-6D) {
			return Vec3.f_82478_;
		}
		dirWorld = dirWorld.m_82541_();
		double relX = entity.m_20185_() - target.m_20185_();
		double relZ = entity.m_20189_() - target.m_20189_();
		// The radius runs from 40 to 42. For example, cr_spike_freq 0.5 gives 41.
		double radius = 40.0D + Math.min(2.0D, Math.max(0.0D, target.getPersistentData().m_128459_("cr_spike_freq")) * 2.0D);
		// These are the terms of a quadratic for where the ray from the entity along dirWorld
		// meets the circle of this radius around the target. The roots s1 and s2 are distances
		// along the ray.
		double b = 2.0D * (relX * dirWorld.m_7096_() + relZ * dirWorld.m_7094_());
		double c = relX * relX + relZ * relZ - radius * radius;
		double disc = b * b - 4.0D * c;
		double step = 8.0D;
		if (disc >= 0.0D) {
			double sqrt = Math.sqrt(disc);
			double s1 = (-b - sqrt) * 0.5D;
			double s2 = (-b + sqrt) * 0.5D;
			// Takes the nearest crossing more than 3 ahead. If there is none, or the ray misses
			// the circle, the step stays 8.
			step = Double.POSITIVE_INFINITY;
			if (s1 > 3.0D)
				step = Math.min(step, s1);
			if (s2 > 3.0D)
				step = Math.min(step, s2);
			if (!Double.isFinite(step))
				step = 8.0D;
		}
		return new Vec3(entity.m_20185_() + dirWorld.m_7096_() * step,
				entity.m_20186_(),
				entity.m_20189_() + dirWorld.m_7094_() * step);
	}

	/**
	 * The result is always targetFeetY. Level, x and z do not affect it.
	 */
	private static double flyscoreCandidateY(Level level, double x, double targetFeetY, double z) {
		return targetFeetY;
	}

	private static double flyscoreNodeScore(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, double x, double y, double z) {
		double score = 0.0D;
		double primaryDist = bboxDistanceAt(entity, x, y, z, target);
		score += flyscoreDistanceBandScore(primaryDist, target.getPersistentData().m_128459_("cr_spike_freq"), 180.0D, 18.0D);
		score += flyscoreOpeningAngleScore(entity, target, x, z);
		double targetY = target.m_20186_() + target.m_20206_() * 0.5D;
		double flyYWeight = damageSideDandelionTurnLimitWeight(entity);
		// Up to 10 points when y matches the target's mid-height, losing 1 per block of
		// difference, scaled by the weight.
		score += flyYWeight * Math.max(0.0D, 10.0D - Math.abs(y - targetY) * 1.0D);
		double groundGap = groundGapBelow(level, x, y, z, 24);
		// The ground gap scores best at 21, worth 140. A gap of 19 or 23 gives 90. Finite gaps
		// outside that band lose 10 per block, and a non-finite gap costs a flat 80.
		if (groundGap >= 19.0D && groundGap <= 23.0D)
			score += 140.0D - Math.abs(groundGap - 21.0D) * 25.0D;
		else if (Double.isFinite(groundGap))
			score -= Math.abs(groundGap - 21.0D) * 10.0D;
		else
			score -= 80.0D;
		for (RetreatThreat threat : threats) {
			double dist = bboxDistanceAt(entity, x, y, z, threat.entity);
			if (threat.primary)
				score += flyscoreDistanceBandScore(dist, threat.entity.getPersistentData().m_128459_("cr_spike_freq"), 100.0D, 10.0D);
			else {
				// Secondary threats score up to 90 at distance 40, losing 3 per block either way.
				double ideal = 40.0D;
				score += Math.max(0.0D, 90.0D - Math.abs(dist - ideal) * 3.0D);
			}
			// Any threat closer than 19 costs 30 per block, on top of its band score.
			if (dist < 19.0D)
				score -= (19.0D - dist) * 30.0D;
		}
		score += flyscoreOpennessScore(level, entity, x, y, z) * 220.0D;
		return score;
	}

	/**
	 * The band from 39 to 43 scores insideBonus times (1 + 0.75 spike). Closer than that, the
	 * score drops by falloff times (1 + 2 spike) per block and can go negative. Farther, it drops
	 * by falloff per block but never below 0. For example, with 180 and 18, spike 0: distance 35
	 * gives 108, and distance 48 gives 90.
	 */
	private static double flyscoreDistanceBandScore(double bboxDistance, double spikeFreq, double insideBonus,
			double falloff) {
		double spike = Math.max(0.0D, Math.min(1.0D, spikeFreq));
		if (bboxDistance >= 39.0D && bboxDistance <= 43.0D)
			return insideBonus + spike * insideBonus * 0.75D;
		if (bboxDistance < 39.0D)
			return insideBonus - (39.0D - bboxDistance) * (falloff + spike * falloff * 2.0D);
		return Math.max(0.0D, insideBonus - (bboxDistance - 43.0D) * falloff);
	}

	private static double flyscoreOpeningAngleScore(Entity entity, Entity target, double x, double z) {
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		Vec3 firstStep = new Vec3(x - entity.m_20185_(), 0.0D, z - entity.m_20189_());
		if (fire.m_82556_() < 1.0E-6D || firstStep.m_82556_() < 1.0E-6D)
			return 0.0D;
		double dot = Math.max(-1.0D, Math.min(1.0D, firstStep.m_82541_().m_82526_(fire)));
		double angle = Math.toDegrees(Math.acos(dot));
		double desired = flyscoreOpeningAngleDegrees(bboxToBboxDistance(entity.m_20191_(), target.m_20191_()));
		double diff = Math.abs(angle - desired);
		// The score falls off with the square of the error and reaches 0 at 60 degrees off. A 30
		// degree error gives 40.
		double t = Math.max(0.0D, Math.min(1.0D, 1.0D - diff / 60.0D));
		return 160.0D * t * t;
	}

	/**
	 * The desired angle widens as the entity closes in. It is 45 degrees at 53 or more, blends to
	 * 60 at 45, to 90 at 39, to 180 at 35, and stays 180 below that.
	 */
	private static double flyscoreOpeningAngleDegrees(double dis2) {
		if (dis2 >= 53.0D)
			return 45.0D;
		if (dis2 >= 45.0D)
			return lerp(45.0D, 60.0D, smoothstep((53.0D - dis2) / 8.0D));
		if (dis2 >= 39.0D)
			return lerp(60.0D, 90.0D, smoothstep((45.0D - dis2) / 6.0D));
		if (dis2 >= 35.0D)
			return lerp(90.0D, 180.0D, smoothstep((39.0D - dis2) / 4.0D));
		return 180.0D;
	}

	private static double smoothstep(double t) {
		t = Math.max(0.0D, Math.min(1.0D, t));
		return t * t * (3.0D - 2.0D * t);
	}

	private static double flyscoreOpennessScore(Level level, Entity entity, double x, double y, double z) {
		double minNormDist = 1.0D;
		double ox = x;
		double oy = y + Math.min(1.0D, Math.max(0.1D, entity.m_20206_() * 0.5D));
		double oz = z;
		// Takes 200 random samples in the upper half of an ellipsoid, 12 wide and 6 tall. The cube
		// root of u1 spreads the samples evenly by volume. The result varies between calls even
		// for the same point.
		for (int i = 0; i < 200; i++) {
			double u1 = Math.random();
			double u2 = Math.random();
			double u3 = Math.random();
			double r = Math.cbrt(u1);
			double phi = u2 * 2.0D * Math.PI;
			double cosTheta = u3;
			double sinTheta = Math.sqrt(Math.max(0.0D, 1.0D - cosTheta * cosTheta));
			double dx = r * sinTheta * Math.cos(phi) * 12.0D;
			double dz = r * sinTheta * Math.sin(phi) * 12.0D;
			double dy = r * cosTheta * 6.0D;
			int bx = (int) Math.floor(ox + dx);
			int by = (int) Math.floor(oy + dy);
			int bz = (int) Math.floor(oz + dz);
			if (isBlockingSolid(level, bx, by, bz))
				if (r < minNormDist)
					minNormDist = r;
		}
		if (minNormDist >= 1.0D)
			return 1.0D;
		// Maps the nearest solid sample linearly, from 1/6 to a score of 0 and from 1 to a score
		// of 1. For example, r = 0.5 gives cramp 0.6, so the score is 0.4.
		double clamped = Math.max(1.0D / 6.0D, Math.min(1.0D, minNormDist));
		double cramp = (1.0D - clamped) / (5.0D / 6.0D);
		return Math.max(0.0D, Math.min(1.0D, 1.0D - cramp));
	}

	private static Vec3 flyscoreOrbitDirection(Entity entity, Entity target) {
		if (target == null || !target.m_6084_())
			return fallbackFlyscoreDirection(entity);
		Vec3 self = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 targetCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
				target.m_20189_());
		Vec3 radial = new Vec3(self.m_7096_() - targetCenter.m_7096_(), 0.0D,
				self.m_7094_() - targetCenter.m_7094_());
		// When the two stand at the same horizontal spot, +X is used so that the tangent is not
		// degenerate.
		if (radial.m_82556_() < 1.0E-6D)
			radial = new Vec3(1.0D, 0.0D, 0.0D);
		radial = radial.m_82541_();
		double dir = entity.getPersistentData().m_128459_("dir");
		// A dir of 0 is treated as 1, so the orbit and side direction always have a sign.
		if (dir == 0.0D)
			dir = 1.0D;
		Vec3 tangent = new Vec3(-radial.m_7094_() * dir, 0.0D, radial.m_7096_() * dir);
		double dist = bboxToBboxDistance(entity.m_20191_(), target.m_20191_());
		double orbitTarget = 40.0D + Math.min(2.0D,
				Math.max(0.0D, target.getPersistentData().m_128459_("cr_spike_freq")) * 2.0D);
		// Radial points from the target to the entity, so a positive pull pushes outward when the
		// entity is too close. For example, a distance of 30 against a target of 40 gives 0.5,
		// which is clamped to 0.45.
		double radialPull = Math.max(-0.45D, Math.min(0.45D, (orbitTarget - dist) / 20.0D));
		double yPull = Math.max(-0.35D, Math.min(0.35D, (targetCenter.m_7098_() - self.m_7098_()) / 8.0D));
		return tangent.m_82549_(radial.m_82490_(radialPull)).m_82520_(0.0D, yPull, 0.0D).m_82541_();
	}

	private static Vec3 fallbackFlyscoreDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"),
				entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		// A zero stored fire vector falls back to entity.m_20252_(1.0F), and then to +Z.
		if (fire.m_82556_() < 1.0E-6D)
			fire = entity.m_20252_(1.0F);
		if (fire.m_82556_() < 1.0E-6D)
			return new Vec3(0.0D, 0.0D, 1.0D);
		return fire.m_82541_();
	}

	/**
	 * Full strength up to 12, none from 28, and linear in between. For example, 20 gives 0.5.
	 */
	private static double nearFlashdriveStrength(double dis2) {
		if (dis2 <= 12.0D)
			return 1.0D;
		if (dis2 >= 28.0D)
			return 0.0D;
		return Math.max(0.0D, Math.min(1.0D, (28.0D - dis2) / 16.0D));
	}

	private static Vec3 nearFlashdriveChainDirection(Level level, Entity entity, Entity target) {
		if (level == null || entity == null || target == null || !target.m_6084_()) {
			clearNearFlashdriveChain(entity);
			return Vec3.f_82478_;
		}
		String targetId = target.m_20148_().toString();
		String lastTargetId = entity.getPersistentData().m_128461_("near_flash_vx_target");
		String raw = entity.getPersistentData().m_128461_("near_flash_vx_chain");
		int age = entity.getPersistentData().m_128451_("near_flash_vx_age");
		int tick = entity.f_19797_;
		// sameTick lets several calls in one tick reuse the cache without aging it. Otherwise each
		// later tick adds one to age, so a cached chain or FAIL is reused only while age stays
		// below 3, and then the chain is rebuilt.
		boolean sameTick = entity.getPersistentData().m_128451_("near_flash_vx_tick") == tick;
		// Memory age goes up at most once per tick and stops at 100. Memory is only consulted
		// below 100, so after about 100 ticks the remembered chain for this target is ignored.
		if (!sameTick && targetId.equals(entity.getPersistentData().m_128461_("near_flash_vx_memory_target")))
			entity.getPersistentData().m_128405_("near_flash_vx_mem_age",
					Math.min(100, entity.getPersistentData().m_128451_("near_flash_vx_mem_age") + 1));
		double[] cached = null;
		if (targetId.equals(lastTargetId) && raw != null && !raw.isEmpty()) {
			if ("FAIL".equals(raw)) {
				if (sameTick || age < 3) {
					cacheNearFlashdriveFailure(entity, targetId, sameTick ? age : age + 1, tick);
					return Vec3.f_82478_;
				}
			} else {
				cached = parseRetreatChain(raw);
				cached = advanceNearFlashdriveChain(level, entity, cached);
				if (nearFlashdriveChainValid(level, entity, target, cached)) {
					if (sameTick || age < 3) {
						cacheNearFlashdriveChain(entity, targetId, cached, sameTick ? age : age + 1, tick);
						return syncEvasiveRunVectorToChainNode(entity, new Vec3(cached[0], cached[1], cached[2]));
					}
				} else {
					cached = null;
				}
			}
		}
		double[] memory = null;
		if (cached == null
				&& targetId.equals(entity.getPersistentData().m_128461_("near_flash_vx_memory_target"))
				&& entity.getPersistentData().m_128451_("near_flash_vx_mem_age") < 100) {
			memory = parseRetreatChain(entity.getPersistentData().m_128461_("near_flash_vx_memory"));
			memory = advanceNearFlashdriveChain(level, entity, memory);
			if (!nearFlashdriveChainValid(level, entity, target, memory))
				memory = null;
		}
		double[] oldChain = cached != null ? cached : memory;
		double[] built = buildNearFlashdriveChain(level, entity, target);
		built = advanceNearFlashdriveChain(level, entity, built);
		if (nearFlashdriveChainValid(level, entity, target, built)) {
			// keep the previous route when the new one would turn the entity around
			if (oldChain != null && nearFlashdriveChainValid(level, entity, target, oldChain)
					&& nearFlashdriveRouteFlipped(entity, oldChain, built)) {
				cacheNearFlashdriveChain(entity, targetId, oldChain, 1, tick);
				return syncEvasiveRunVectorToChainNode(entity, new Vec3(oldChain[0], oldChain[1], oldChain[2]));
			}
			cacheNearFlashdriveChain(entity, targetId, built, 1, tick);
			return syncEvasiveRunVectorToChainNode(entity, new Vec3(built[0], built[1], built[2]));
		}
		if (oldChain != null && nearFlashdriveChainValid(level, entity, target, oldChain)) {
			cacheNearFlashdriveChain(entity, targetId, oldChain, 1, tick);
			return syncEvasiveRunVectorToChainNode(entity, new Vec3(oldChain[0], oldChain[1], oldChain[2]));
		}
		cacheNearFlashdriveFailure(entity, targetId, 1, tick);
		return Vec3.f_82478_;
	}

	private static boolean nearFlashdriveRouteFlipped(Entity entity, double[] oldChain, double[] newChain) {
		if (oldChain == null || newChain == null || oldChain.length < 3 || newChain.length < 3)
			return false;
		Vec3 oldDir = new Vec3(oldChain[0] - entity.m_20185_(), oldChain[1] - entity.m_20186_(),
				oldChain[2] - entity.m_20189_());
		Vec3 newDir = new Vec3(newChain[0] - entity.m_20185_(), newChain[1] - entity.m_20186_(),
				newChain[2] - entity.m_20189_());
		if (oldDir.m_82556_() < 1.0E-6D || newDir.m_82556_() < 1.0E-6D)
			return false;
		return oldDir.m_82541_().m_82526_(newDir.m_82541_()) < 0.0D;
	}

	private static double[] buildNearFlashdriveChain(Level level, Entity entity, Entity target) {
		List<RetreatThreat> threats = collectRetreatThreats(level, entity, target);
		List<RetreatNode> nodes = new ArrayList<>();
		List<Integer> goals = new ArrayList<>();
		nodes.add(new RetreatNode(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				nearFlashdriveNodeScore(level, entity, target, threats,
						entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), false)));
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		double currentDistance = bboxDistanceAt(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				target);
		double targetY = target.m_20186_();
		double baseAngle = Math.atan2(entity.m_20189_() - target.m_20189_(), entity.m_20185_() - target.m_20185_());
		double[] radii = nearFlashdriveScanRadii(currentDistance, goalDistance);
		addNearFlashdriveVerticalShaftNodes(level, entity, target, threats, nodes, goals,
				goalDistance, currentDistance);
		addNearFlashdriveOldChainNodes(level, entity, target, threats, nodes, goals, goalDistance);
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double candY = targetY + yOffset;
			for (int ri = 0; ri < radii.length; ri++) {
				double radius = radii[ri];
				for (int yaw = 0; yaw < 24; yaw++) {
					// The yaws are 15 degrees apart. Odd-indexed radii are turned a further 7.5
					// degrees so that neighbouring rings do not line up.
					double angle = baseAngle + 2.0D * Math.PI * yaw / 24.0D + ((ri % 2) * Math.PI / 24.0D);
					addNearFlashdriveNode(level, entity, target, threats, nodes, goals, angle, radius, candY,
							goalDistance);
				}
			}
		}
		for (int i = 0; i < 180; i++) {
			double radiusMin = Math.max(14.0D, goalDistance - 4.0D);
			double radiusMax = 32.0D;
			// If radiusMin reaches 32, the spread is kept at 0.5 so samples still vary. The angle
			// covers the full circle around baseAngle.
			double radius = radiusMin + Math.random() * Math.max(0.5D, radiusMax - radiusMin);
			double angle = baseAngle + (Math.random() * 2.0D - 1.0D) * Math.PI;
			double yOffset = EVASIVE_VX_LAYER_Y_OFFSETS[(int) (Math.random() * EVASIVE_VX_LAYER_Y_OFFSETS.length)];
			double candY = targetY + yOffset + (Math.random() * 0.7D - 0.35D);
			addNearFlashdriveNode(level, entity, target, threats, nodes, goals, angle, radius, candY,
					goalDistance);
		}
		rescoreNearFlashdriveTopOpenness(level, entity, nodes);
		// Node 0 is the entity's own position and is the start of every path. Without another node
		// or at least one goal, no chain can be built.
		if (nodes.size() < 2 || goals.isEmpty())
			return null;
		// Goals are sorted by score, best first. Only the best three are tried, and the first path
		// holding at least one full x,y,z triple is returned.
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		int tries = Math.min(3, goals.size());
		for (int i = 0; i < tries; i++) {
			double[] chain = findNearFlashdrivePath(level, entity, nodes, goals.get(i));
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static void addNearFlashdriveOldChainNodes(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, List<RetreatNode> nodes, List<Integer> goals, double goalDistance) {
		boolean currentTargetMatches = target.m_20148_().toString().equals(
				entity.getPersistentData().m_128461_("near_flash_vx_target"));
		if (!currentTargetMatches && (!target.m_20148_().toString().equals(
				entity.getPersistentData().m_128461_("near_flash_vx_memory_target"))
				|| entity.getPersistentData().m_128451_("near_flash_vx_mem_age") >= 100))
			return;
		// The current chain is used only for a matching target. An empty or FAIL chain falls back
		// to the remembered chain for this target.
		String raw = currentTargetMatches ? entity.getPersistentData().m_128461_("near_flash_vx_chain") : "";
		if ((raw == null || raw.isEmpty() || "FAIL".equals(raw))
				&& target.m_20148_().toString().equals(
						entity.getPersistentData().m_128461_("near_flash_vx_memory_target")))
			raw = entity.getPersistentData().m_128461_("near_flash_vx_memory");
		double[] oldChain = parseRetreatChain(raw);
		if (oldChain == null || oldChain.length < 3)
			return;
		// A trailing partial triple is ignored.
		for (int i = 0; i + 2 < oldChain.length; i += 3) {
			double x = oldChain[i];
			double y = oldChain[i + 1];
			double z = oldChain[i + 2];
			if (!retreatDestinationClear(level, entity, x, y, z))
				continue;
			boolean goal = nearFlashdriveGoalAllowed(level, entity, target, x, y, z, goalDistance);
			// The +180 favours points from the earlier route, so the new chain tends to follow it.
			double score = nearFlashdriveNodeScore(level, entity, target, threats, x, y, z, goal) + 180.0D;
			nodes.add(new RetreatNode(x, y, z, score));
			if (goal)
				goals.add(nodes.size() - 1);
		}
	}

	private static void addNearFlashdriveVerticalShaftNodes(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, List<RetreatNode> nodes, List<Integer> goals, double goalDistance,
			double currentDistance) {
		double[][] anchors = new double[][] {
				{ entity.m_20185_(), entity.m_20189_() },
				{ target.m_20185_(), target.m_20189_() },
				{ (entity.m_20185_() + target.m_20185_()) * 0.5D,
						(entity.m_20189_() + target.m_20189_()) * 0.5D }
		};
		// All heights are clamped to 2..32 blocks above or below the target's feet. The run makes
		// 2 signs × 7 heights × 3 anchors × 9 points = 378 candidates.
		double[] heights = new double[] {
				Math.max(2.0D, currentDistance + 4.0D),
				Math.max(4.0D, currentDistance + 8.0D),
				14.0D,
				Math.max(14.0D, goalDistance - 4.0D),
				goalDistance,
				Math.min(32.0D, goalDistance + 4.0D),
				32.0D
		};
		double[] lateralRadii = new double[] { 0.0D, 2.5D, 4.5D };
		double[] signs = new double[] { 1.0D, -1.0D };
		for (double sign : signs) {
			for (double rawHeight : heights) {
				double height = Math.max(2.0D, Math.min(32.0D, rawHeight));
				double candY = target.m_20186_() + sign * height;
				for (double[] anchor : anchors) {
					for (double lateral : lateralRadii) {
						if (lateral <= 1.0E-6D) {
							addNearFlashdrivePoint(level, entity, target, threats, nodes, goals,
									anchor[0], candY, anchor[1], goalDistance, sign > 0.0D ? 130.0D : 40.0D);
							continue;
						}
						for (int yaw = 0; yaw < 4; yaw++) {
							// The 4.5 ring is turned 45 degrees against the 2.5 ring, so the two
							// rings of four points interleave.
							double angle = (Math.PI * 0.5D) * yaw
									+ (lateral > 3.0D ? Math.PI * 0.25D : 0.0D);
							double x = anchor[0] + Math.cos(angle) * lateral;
							double z = anchor[1] + Math.sin(angle) * lateral;
							addNearFlashdrivePoint(level, entity, target, threats, nodes, goals,
									x, candY, z, goalDistance, sign > 0.0D ? 110.0D : 30.0D);
						}
					}
				}
			}
		}
	}

}
