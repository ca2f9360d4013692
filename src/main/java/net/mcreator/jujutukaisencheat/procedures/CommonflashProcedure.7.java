package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

	private static class RetreatThreat {
		final Entity entity;
		final boolean primary;
		final double distance;
		final double prepareDistance;
		final double safeDistance;
		final double activationDistance;
		RetreatThreat(Entity entity, boolean primary, double distance, double prepareDistance, double safeDistance, double activationDistance) {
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
		RetreatNode(double x, double y, double z, double score) {
			this(x, y, z, score, 0.0, score, true);
		}
		RetreatNode(double x, double y, double z, double score, double velocityDot, double neutralScore, boolean velocityPitchAllowed) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.score = score;
			this.velocityDot = velocityDot;
			this.neutralScore = neutralScore;
			this.velocityPitchAllowed = velocityPitchAllowed;
		}
	}

	private static boolean steerEvasiveVxChainVelocity(Level level, Entity entity, double sloweffect) {
		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return false;
		Vec3 targetDir = direction.m_82541_();
		targetDir = chooseEscapeWallGuidedDirection(level, entity, targetDir);
		targetDir = commonDirectVelocityFrozenDirection(entity, targetDir, 180.0);
		targetDir = stabilizeRememberedDirection(entity, "cf_evasive_vx_final_dir", targetDir, 20.0, 8);
		if (targetDir.m_82556_() < 1.0E-6)
			return false;
		targetDir = targetDir.m_82541_();
		// During a close-ring speed threat, the lower floor 0.5 is passed to the wall-risk
		// multiplier instead of 0.75.
		double minRiskMult = entity.getPersistentData().m_128471_("close_ring_speed_threat") ? 0.5 : 0.75;
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, targetDir, minRiskMult);
		// Speed moves toward the target by at most speedStep per call, after the current speed is
		// first capped. Example: sloweffect 1 and risk multiplier 0.5 give target 0.75, cap 1.5
		// and step 0.1, so a current speed of 1.2 becomes 1.1.
		double targetSpeed = Math.max(0.05, 1.5 * sloweffect * wallRiskMult);
		double speedCap = Math.max(0.05, 1.5 * sloweffect);
		double currentSpeed = entity.m_20184_().m_82553_();
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		double speedStep = Math.min(0.1, 0.1 * Math.max(0.0, sloweffect));
		if (adjustedSpeed < targetSpeed) {
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		} else if (adjustedSpeed > targetSpeed) {
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		}
		Vec3 adjusted = targetDir.m_82490_(adjustedSpeed);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		entity.getPersistentData().m_128347_("evasive_vx_speed", adjustedSpeed);
		return true;
	}

	// Prefers the current motion, then the remembered commontarget velocity, then the fallback.
	private static Vec3 urgentEvasiveTurnBaseDirection(Entity entity, Vec3 motion, Vec3 fallbackDir) {
		if (motion.m_82556_() > 1.0E-12)
			return motion.m_82541_();
		Vec3 ctVelocity = commontargetSelfVelocity(entity);
		if (ctVelocity.m_82556_() > 1.0E-12)
			return ctVelocity.m_82541_();
		return fallbackDir;
	}

	// With no current motion, the turn limit halves for every 0.25 of remembered
	// commontarget speed, clamped between a fixed floor and a full turn.
	private static double urgentEvasiveTurnLimitDegrees(Entity entity, double currentSpeed, double dis2) {
		if (currentSpeed > 1.0E-6)
			return flyscoreTurnLimitDegrees(dis2);
		double ctSpeed = commontargetSelfVelocity(entity).m_82553_();
		if (ctSpeed <= 1.0E-6)
			return flyscoreTurnLimitDegrees(dis2);
		double collapsedSpeed = 0.25;
		double full = 180.0;
		double hardFloor = 12.25;
		// Example: remembered speed 0.25 gives 90°, 0.5 gives 45°, and 1.0 would give 11.25° but
		// is raised to the 12.25° floor.
		return Math.max(hardFloor, Math.min(full, full * Math.pow(2.0, -ctSpeed / collapsedSpeed)));
	}

	// Bends the acceleration direction toward the close-ring back direction, keeping its length.
	private static Vec3 applyCloseRingBackBendToAcceleration(Level level, Entity entity, Vec3 accel, double dis2) {
		double len = accel.m_82553_();
		if (len < 1.0E-12)
			return accel;
		Vec3 dir = applyCloseRingBackBendToDirection(level, entity, accel.m_82490_(1.0 / len), dis2);
		return dir.m_82490_(len);
	}

	private static Vec3 applyCloseRingBackBendToDirection(Level level, Entity entity, Vec3 direction, double dis2) {
		if (direction == null || direction.m_82556_() < 1.0E-12)
			return direction;
		double strength = closeRingBackBendStrength(entity, dis2);
		if (strength <= 0.0)
			return direction.m_82541_();
		Vec3 fire = closeRingFireDirection(entity);
		if (fire.m_82556_() < 1.0E-6)
			return direction.m_82541_();
		Vec3 back = closeRingBackDandelionDirection(level, entity, fire);
		if (back.m_82556_() < 1.0E-6)
			return direction.m_82541_();
		Vec3 dir = direction.m_82541_();
		Vec3 blended = dir.m_82490_(1.0 - strength).m_82549_(back.m_82541_().m_82490_(strength));
		// With strength 0.5 and a direction exactly opposite to back, the blend cancels to zero,
		// so back is used.
		if (blended.m_82556_() < 1.0E-12)
			blended = back;
		return blended.m_82541_();
	}

	private static double closeRingBackBendStrength(Entity entity, double fallbackDistance) {
		if (entity == null || !entity.getPersistentData().m_128471_("close_ring_speed_threat") || !entity.getPersistentData().m_128471_("close_ring_los_clear"))
			return 0.0;
		double distance = entity.getPersistentData().m_128459_("close_ring_threat_center_distance");
		if (distance <= 0.0 && fallbackDistance > 0.0)
			distance = fallbackDistance;
		if (distance <= 0.0 || distance >= 30.0)
			return 0.0;
		// Full strength is 0.5 up to 18 blocks and fades linearly to 0 at 30. Example: distance 24
		// gives t = 0.5, so strength 0.25.
		if (distance <= 18.0)
			return 0.5;
		double t = (30.0 - distance) / 12.0;
		return 0.5 * Math.max(0.0, Math.min(1.0, t));
	}

	private static Vec3 closeRingFireDirection(Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		// A zero stored fire vector falls back to the entity's view direction.
		if (fire.m_82556_() < 1.0E-6)
			fire = entity.m_20252_(1.0F);
		return fire.m_82556_() > 1.0E-6 ? fire.m_82541_() : Vec3.f_82478_;
	}

	// Samples golden-angle directions on a sphere, keeps the most open ones behind the
	// fire direction and averages them, weighted by the squared free distance.
	private static Vec3 closeRingBackDandelionDirection(Level level, Entity entity, Vec3 fire) {
		if (level == null || entity == null || fire == null || fire.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;
		final int samples = 32;
		final int cone = 6;
		Vec3 fireDir = fire.m_82541_();
		Vec3[] topDirs = new Vec3[cone];
		double[] topScores = new double[cone];
		for (int i = 0; i < topScores.length; i++)
			topScores[i] = -Double.MAX_VALUE;
		Vec3 straightBack = fireDir.m_82490_(-1.0);
		insertCloseRingBackCandidate(topDirs, topScores, straightBack, sweepFirstHitDistance(level, entity, straightBack, 32.0), fireDir);
		for (int i = 0; i < samples; i++) {
			Vec3 dir = sphericalDandelionDirection(i, samples);
			double dot = dir.m_82526_(fireDir);
			// Only samples strictly behind the fire direction (dot < 0) become candidates.
			if (dot >= 0.5)
				continue;
			double hit = sweepFirstHitDistance(level, entity, dir, 32.0);
			if (dot < 0.0) {
				insertCloseRingBackCandidate(topDirs, topScores, dir, hit, fireDir);
			}
		}
		Vec3 sum = Vec3.f_82478_;
		for (int i = 0; i < topDirs.length; i++) {
			if (topDirs[i] == null)
				continue;
			double w = Math.max(0.01, topScores[i] * topScores[i]);
			sum = sum.m_82549_(topDirs[i].m_82490_(w));
		}
		if (sum.m_82556_() < 1.0E-12)
			sum = straightBack;
		// The back half is forced both before and after stabilizing, because the
		// remembered-direction limit can turn the result toward the front. The forced value is
		// what gets remembered.
		Vec3 back = forceBackHalf(sum, fireDir);
		Vec3 limited = stabilizeRememberedDirection(entity, "cf_close_ring_back_dir", back, 18.0, 8);
		Vec3 forced = forceBackHalf(limited.m_82556_() > 1.0E-12 ? limited : back, fireDir);
		rememberDirectionMemory(entity, "cf_close_ring_back_dir", forced);
		return forced;
	}

	private static Vec3 sphericalDandelionDirection(int idx, int count) {
		int n = Math.max(1, count);
		// Points are spaced evenly in height. For 32 samples, y runs from 0.96875 down to
		// -0.96875, and each index turns by the golden angle.
		double t = (idx + 0.5) / n;
		double y = 1.0 - 2.0 * t;
		double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
		double angle = idx * GOLDEN_ANGLE;
		return new Vec3(Math.cos(angle) * r, y, Math.sin(angle) * r).m_82541_();
	}

	private static void insertCloseRingBackCandidate(Vec3[] dirs, double[] scores, Vec3 dir, double score, Vec3 fireDir) {
		if (dir == null || dir.m_82556_() < 1.0E-6 || fireDir == null || fireDir.m_82556_() < 1.0E-6)
			return;
		Vec3 fire = fireDir.m_82541_();
		Vec3 n = dir.m_82541_();
		if (n.m_82526_(fire) >= 0.0)
			return;
		for (int i = 0; i < scores.length; i++) {
			// Descending top-k insert: a score must be strictly greater to displace an entry, so
			// ties keep the earlier candidate. Straight back is inserted first, so it wins ties. A
			// score below every kept entry is dropped.
			if (score <= scores[i])
				continue;
			for (int j = scores.length - 1; j > i; j--) {
				scores[j] = scores[j - 1];
				dirs[j] = dirs[j - 1];
			}
			scores[i] = score;
			dirs[i] = n;
			return;
		}
	}

	private static Vec3 forceBackHalf(Vec3 dir, Vec3 fireDir) {
		if (dir == null || dir.m_82556_() < 1.0E-12 || fireDir == null || fireDir.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;
		Vec3 fire = fireDir.m_82541_();
		Vec3 n = dir.m_82541_();
		double dot = n.m_82526_(fire);
		// When the direction is in front of or on the fire plane (dot ≥ -0.0001), removing
		// dot+0.05 of the fire axis leaves a dot of exactly -0.05 with the unit fire direction, so
		// the result sits just behind the plane. A direction parallel to fire cancels to zero and
		// becomes straight back.
		if (dot >= -0.0001) {
			n = n.m_82546_(fire.m_82490_(dot + 0.05));
			if (n.m_82556_() < 1.0E-12)
				n = fire.m_82490_(-1.0);
			else
				n = n.m_82541_();
		}
		if (n.m_82526_(fire) >= 0.0)
			n = fire.m_82490_(-1.0);
		return n;
	}

	private static Vec3 commontargetSelfVelocity(Entity entity) {
		// Only the x key is checked for presence. Missing y or z keys read as 0. Any non-finite
		// component yields zero velocity.
		if (entity == null || !entity.getPersistentData().m_128441_("ct_prev_self_vx"))
			return Vec3.f_82478_;
		Vec3 velocity = new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"), entity.getPersistentData().m_128459_("ct_prev_self_vz"));
		if (Double.isFinite(velocity.m_7096_()) && Double.isFinite(velocity.m_7098_()) && Double.isFinite(velocity.m_7094_()))
			return velocity;
		return Vec3.f_82478_;
	}

	private static void clearKickoffUrgentVector(Entity entity) {
		entity.getPersistentData().m_128379_("cf_kickoff_urgent", false);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dx", 0.0);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dy", 0.0);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dz", 0.0);
	}

	private static void publishKickoffUrgentVector(Entity entity, Vec3 direction) {
		if (direction.m_82556_() < 1.0E-6)
			return;
		Vec3 dir = direction.m_82541_();
		entity.getPersistentData().m_128379_("cf_kickoff_urgent", true);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dz", dir.m_7094_());
	}

	private static void breakFlyscoreGlide(Entity entity) {
		entity.getPersistentData().m_128379_("flyscore_glide_active", false);
		entity.getPersistentData().m_128347_("flyscore_lock_ticks", 0.0);
		// The glide is broken with the lock at 0 and the rearm counter set to 60 ticks.
		entity.getPersistentData().m_128347_("flyscore_rearm_ticks", 60.0);
		clearFlyscoreVxChain(entity);
	}

	// Reports whether the current motion runs into a solid block within a speed-scaled sweep.
	private static boolean flyscoreVelocityWallHit(Level level, Entity entity, double speed) {
		// Below speed 0.4, wall hits are never reported.
		if (level == null || speed < 0.4)
			return false;
		Vec3 motion = entity.m_20184_();
		if (motion.m_82556_() < 1.0E-12)
			return false;
		// Sweep length is ten ticks of the current speed, clamped to 1..20. Example: speed 0.8
		// gives an 8-block sweep. Any hit counts, since a miss returns infinity.
		double sweepDistance = Math.max(1.0, Math.min(20.0, speed * 10.0));
		return solidSweepHitDistance(level, entity, motion.m_82541_(), sweepDistance) <= sweepDistance;
	}

	private static boolean flyscoreDamageWallHit(Level level, Entity entity) {
		if (!entity.getPersistentData().m_128441_("ct_prev_self_vx"))
			return false;
		Vec3 sweep = new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"), entity.getPersistentData().m_128459_("ct_prev_self_vz")).m_82490_(6.0);
		double len = sweep.m_82553_();
		if (len < 1.0E-6)
			return false;
		double sweepDistance = Math.max(1.0, Math.min(20.0, len));
		// The threshold is 19.0 rather than sweepDistance. When the sweep is capped at 20, hits
		// found at 19.5 or 20 do not count. For shorter sweeps every hit counts. Example: stored
		// velocity 2.0 gives a 12-block sweep.
		return solidSweepHitDistance(level, entity, sweep.m_82490_(1.0 / len), sweepDistance) <= 19.0;
	}

	private static double solidSweepHitDistance(Level level, Entity entity, Vec3 direction, double maxDistance) {
		double len = direction.m_82553_();
		if (len < 1.0E-6)
			return maxDistance;
		Vec3 dir = direction.m_82490_(1.0 / len);
		// There are ceil(max/0.5) steps, so moved boxes are at most 0.5 apart. Returns the first
		// hit distance, or positive infinity when nothing is hit within maxDistance.
		int steps = Math.max(1, (int) Math.ceil(maxDistance / 0.5));
		for (int i = 1; i <= steps; i++) {
			double distance = maxDistance * i / steps;
			AABB box = entity.m_20191_().m_82386_(dir.m_7096_() * distance, dir.m_7098_() * distance, dir.m_7094_() * distance);
			if (containsSolid(level, box))
				return distance;
		}
		return Double.POSITIVE_INFINITY;
	}

	// Probes growing cubes below the body; returns the index of the first cube holding a
	// solid block or fluid as a fraction of the probe span, or 1 when none does.
	private static double hoverGroundFarawayBlend(Level level, Entity entity) {
		if (level == null || entity == null)
			return 1.0;
		AABB body = entity.m_20191_();
		double cx = (body.f_82288_ + body.f_82291_) * 0.5;
		double cz = (body.f_82290_ + body.f_82293_) * 0.5;
		double topY = body.f_82289_;
		int span = 7;
		for (int i = 0; i < 8; i++) {
			// Cube sizes run from 20 to 45 in steps of 25/7 (about 3.57) and reach down by their
			// size from the body's lowest point. A hit in the last cube (i = 7) returns 1.0, the
			// same as no hit at all.
			double size = 20.0 + 25.0 * i / span;
			double half = size * 0.5;
			AABB cube = new AABB(cx - half, topY - size, cz - half, cx + half, topY, cz + half);
			if (containsSolidOrFluid(level, cube))
				return (double) i / span;
		}
		return 1.0;
	}

	private static boolean containsSolidOrFluid(Level level, AABB box) {
		int minX = (int) Math.floor(box.f_82288_);
		int minY = (int) Math.floor(box.f_82289_);
		int minZ = (int) Math.floor(box.f_82290_);
		// The small epsilon makes a maximum that lies within 1e-7 below a block boundary include
		// the next block. A maximum exactly on a boundary already includes the block beyond it.
		int maxX = (int) Math.floor(box.f_82291_ + 1.0E-7);
		int maxY = (int) Math.floor(box.f_82292_ + 1.0E-7);
		int maxZ = (int) Math.floor(box.f_82293_ + 1.0E-7);
		for (int bx = minX; bx <= maxX; bx++)
			for (int by = minY; by <= maxY; by++)
				for (int bz = minZ; bz <= maxZ; bz++) {
					if (isBlockingSolid(level, bx, by, bz))
						return true;
					// Any non-empty fluid state counts as ground, not only solid blocks.
					if (!level.m_8055_(BlockPos.m_274561_(bx, by, bz)).m_60819_().m_76178_())
						return true;
				}
		return false;
	}

	private static Vec3 flyscoreChainDirection(Level level, Entity entity, Entity target) {
		if (target != null && target.m_6084_()) {
			String targetId = target.m_20148_().toString();
			String lastTargetId = entity.getPersistentData().m_128461_("flyscore_vx_target");
			String raw = entity.getPersistentData().m_128461_("flyscore_vx_chain");
			int age = entity.getPersistentData().m_128451_("flyscore_vx_age");
			// The stored chain is reused only while the target stays near where it was built;
			// otherwise a new chain is searched.
			boolean targetStillNearChainCenter = isFlyscoreVxChainTargetFresh(entity, target);
			// A stored chain is reused only for the same target UUID and while age < 2. After a
			// build at age 0 it is reused at most twice (age 0→1, 1→2), then rebuilt.
			if (targetId.equals(lastTargetId) && targetStillNearChainCenter && raw != null && !raw.isEmpty() && age < 2) {
				double[] chain = parseRetreatChain(raw);
				chain = advanceRetreatChain(level, entity, chain);
				// If advancing leaves no point, control falls through to a fresh build instead of
				// returning.
				if (chain != null && chain.length >= 3) {
					entity.getPersistentData().m_128359_("flyscore_vx_chain", encodeRetreatChain(chain));
					entity.getPersistentData().m_128405_("flyscore_vx_age", age + 1);
					return directionTo(entity, new Vec3(chain[0], chain[1], chain[2]));
				}
			}
			double[] built = buildFlyscoreVxChain(level, entity, target);
			built = advanceRetreatChain(level, entity, built);
			if (built != null && built.length >= 3) {
				entity.getPersistentData().m_128359_("flyscore_vx_chain", encodeRetreatChain(built));
				entity.getPersistentData().m_128359_("flyscore_vx_target", targetId);
				rememberFlyscoreVxChainTarget(entity, target);
				entity.getPersistentData().m_128405_("flyscore_vx_age", 0);
				return directionTo(entity, new Vec3(built[0], built[1], built[2]));
			}
			// A failed build clears any stored chain, so a stale one is never reused next call.
			clearFlyscoreVxChain(entity);
			return flyscoreOrbitDirection(entity, target);
		}
		clearFlyscoreVxChain(entity);
		return flyscoreOrbitDirection(entity, target);
	}

	// Samples candidate points on a ring around the target, scores them and returns the
	// first path found to one of the best-scoring candidates.
	private static double[] buildFlyscoreVxChain(Level level, Entity entity, Entity target) {
		List<RetreatThreat> threats = collectRetreatThreats(level, entity, target);
		List<RetreatNode> nodes = new ArrayList<>();
		// Node 0 is the entity's own position. Goals start at index 1, so it is never a goal.
		nodes.add(new RetreatNode(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), flyscoreNodeScore(level, entity, target, threats, entity.m_20185_(), entity.m_20186_(), entity.m_20189_())));
		// Candidate heights are based on the target's mid-height.
		double targetY = target.m_20186_() + target.m_20206_() * 0.5;
		double baseAngle = Math.atan2(entity.m_20189_() - target.m_20189_(), entity.m_20185_() - target.m_20185_());
		double dir = entity.getPersistentData().m_128459_("dir");
		// A missing or zero stored dir defaults to 1; its sign sets which way around the target
		// candidates advance.
		if (dir == 0.0)
			dir = 1.0;
		addFlyscoreOpeningAngleNode(level, entity, target, threats, nodes, targetY);
		for (int i = 1; i <= 12; i++) {
			// Twelve fixed points π/8 apart reach 270° around the target at radius 40.
			double angle = baseAngle + dir * i * (Math.PI / 8.0);
			addFlyscoreNode(level, entity, target, threats, nodes, angle, 40.0, targetY);
		}
		for (int i = 0; i < 180; i++) {
			// Random advance spans 0.25 to about 5.75 radians at radius 39 to 43, so two builds
			// for the same state can differ.
			double advance = (0.25 + Math.random() * Math.PI * 1.75);
			double angle = baseAngle + dir * advance;
			double radius = 39.0 + Math.random() * 4.0;
			addFlyscoreNode(level, entity, target, threats, nodes, angle, radius, targetY);
		}
		// At least one clear candidate besides the start is needed.
		if (nodes.size() < 2)
			return null;
		List<Integer> goals = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			goals.add(i);
		// Goals are sorted by descending score, and only the best eight are tried for a path.
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		int tries = Math.min(8, goals.size());
		for (int i = 0; i < tries; i++) {
			double[] chain = findRetreatPath(level, entity, nodes, goals.get(i));
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static void addFlyscoreNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes, double angle, double radius, double targetY) {
		double candX = target.m_20185_() + Math.cos(angle) * radius;
		double candZ = target.m_20189_() + Math.sin(angle) * radius;
		double candY = flyscoreCandidateY(level, candX, targetY, candZ);
		if (!retreatDestinationClear(level, entity, candX, candY, candZ))
			return;
		nodes.add(new RetreatNode(candX, candY, candZ, flyscoreNodeScore(level, entity, target, threats, candX, candY, candZ)));
	}

	// Adds the opening-angle point as a single candidate node when its destination is clear.
	private static void addFlyscoreOpeningAngleNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes, double targetY) {
		Vec3 opening = flyscoreOpeningAnglePoint(entity, target);
		if (opening.m_82556_() < 1.0E-6)
			return;
		double candY = flyscoreCandidateY(level, opening.m_7096_(), targetY, opening.m_7094_());
		if (!retreatDestinationClear(level, entity, opening.m_7096_(), candY, opening.m_7094_()))
			return;
		nodes.add(new RetreatNode(opening.m_7096_(), candY, opening.m_7094_(), flyscoreNodeScore(level, entity, target, threats, opening.m_7096_(), candY, opening.m_7094_())));
	}

}
