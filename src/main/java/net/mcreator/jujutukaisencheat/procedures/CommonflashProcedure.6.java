package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	private static final double[] EVASIVE_VX_VELOCITY_GUIDE_DISTANCES = {8.0, 16.0};

	private static boolean retreatFirstStepYAllowed(Entity entity, double y, double firstStepMaxYDelta) {
		// An infinite limit turns the check off. The 1.0E-6 tolerance lets a node exactly at the
		// limit pass.
		if (Double.isInfinite(firstStepMaxYDelta))
			return true;
		return Math.abs(y - entity.m_20186_()) <= firstStepMaxYDelta + 1.0E-6;
	}

	private static void addRetreatVelocityGuideNodes(Level level, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		if (velocityDir == null || velocityDir.m_82556_() < 1.0E-6)
			return;
		Vec3 unit = velocityDir.m_82541_();
		// Guide nodes go 8 and 16 blocks along the motion. They are added only if the entity's box
		// fits there, and they carry the unit direction for scoring.
		for (double distance : EVASIVE_VX_VELOCITY_GUIDE_DISTANCES) {
			double x = entity.m_20185_() + unit.m_7096_() * distance;
			double y = entity.m_20186_() + unit.m_7098_() * distance;
			double z = entity.m_20189_() + unit.m_7094_() * distance;
			if (!damageFarForwardCandidateAllowed(entity, x, y, z, damageFarForwardOnly))
				continue;
			if (retreatDestinationClear(level, entity, x, y, z))
				nodes.add(makeRetreatNode(level, entity, x, y, z, threats, unit));
		}
	}

	private static RetreatNode makeRetreatNode(Level level, Entity entity, double x, double y, double z, List<RetreatThreat> threats, Vec3 velocityDir) {
		double velocityDot = retreatVelocityDot(entity, x, y, z, velocityDir);
		boolean velocityPitchAllowed = retreatVelocityPitchAllowed(entity, x, y, z);
		double neutralScore = retreatNodeBaseScore(level, entity, x, y, z, threats);
		double score = neutralScore + retreatVelocityScore(entity, x, y, z, velocityDir, velocityDot);
		return new RetreatNode(x, y, z, score, velocityDot, neutralScore, velocityPitchAllowed);
	}

	private static Vec3 retreatVelocityDirection(Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 velocity = entity.m_20184_();
		// When the entity's own motion is near zero, commontargetSelfVelocity is tried before
		// giving up on a direction.
		if (velocity.m_82556_() < 1.0E-6)
			velocity = commontargetSelfVelocity(entity);
		return velocity.m_82556_() > 1.0E-6 ? velocity.m_82541_() : Vec3.f_82478_;
	}

	private static double retreatVelocityDot(Entity entity, double x, double y, double z, Vec3 velocityDir) {
		if (entity == null || velocityDir == null || velocityDir.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 toNode = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		if (toNode.m_82556_() < 1.0E-6)
			return 0.0;
		// The clamp keeps rounding error from pushing the dot product outside [-1, 1].
		return Math.max(-1.0, Math.min(1.0, toNode.m_82541_().m_82526_(velocityDir.m_82541_())));
	}

	private static boolean retreatVelocityPitchAllowed(Entity entity, double x, double y, double z) {
		return true;
	}

	private static void rememberRetreatVxBuildDebug(Entity entity, double[] chain, Vec3 velocityDir, String mode) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128359_("evasive_vx_mode", mode);
		// The chain must hold at least three values, because the next line reads chain[0..2]
		// directly.
		entity.getPersistentData().m_128347_("evasive_vx_vel_dot", retreatChainFirstDot(entity, chain, velocityDir));
		entity.getPersistentData().m_128379_("evasive_vx_pitch_ok", retreatVelocityPitchAllowed(entity, chain[0], chain[1], chain[2]));
	}

	private static double retreatChainFirstDot(Entity entity, double[] chain, Vec3 velocityDir) {
		if (chain == null || chain.length < 3)
			return 0.0;
		return retreatVelocityDot(entity, chain[0], chain[1], chain[2], velocityDir);
	}

	private static double retreatNodeBaseScore(Level level, Entity entity, double x, double y, double z, List<RetreatThreat> threats) {
		double score = 0.0;
		// With no threats, minDist stays 999 and line 102 adds the full 45 * 5 = 225.
		double minDist = 999.0;
		for (RetreatThreat threat : threats) {
			double dist = bboxDistanceAt(entity, x, y, z, threat.entity);
			minDist = Math.min(minDist, dist);
			double weight = threat.primary ? 7.0 : 5.0;
			// Example for one primary threat at dist 10, with distance 6, safeDistance 8 and clear
			// sight: 10*7 + 4*8 + 55 + 45 = 202. Line 102 then adds 10*5 = 50.
			score += Math.min(45.0, dist) * weight;
			score += Math.max(0.0, dist - threat.distance) * (threat.primary ? 8.0 : 6.0);
			if (dist >= threat.safeDistance) {
				score += threat.primary ? 55.0 : 35.0;
				if (retreatLosClear(level, entity, x, y, z, threat.entity))
					score += threat.primary ? 45.0 : 30.0;
			} else {
				score -= (threat.safeDistance - dist) * (threat.primary ? 35.0 : 25.0);
			}
		}
		score += Math.min(45.0, minDist) * 5.0;
		double selfDist = Math.sqrt(Math.pow(x - entity.m_20185_(), 2) + Math.pow(y - entity.m_20186_(), 2) + Math.pow(z - entity.m_20189_(), 2));
		// Nodes within 5 blocks of the entity are penalised; a node 3 blocks away loses (5 - 3) *
		// 40 = 80.
		if (selfDist < 5.0)
			score -= (5.0 - selfDist) * 40.0;
		return score;
	}

	private static double retreatVelocityScore(Entity entity, double x, double y, double z, Vec3 velocityDir, double velocityDot) {
		if (entity == null || velocityDir == null || velocityDir.m_82556_() <= 1.0E-6)
			return 0.0;
		double selfDist = Math.sqrt(Math.pow(x - entity.m_20185_(), 2) + Math.pow(y - entity.m_20186_(), 2) + Math.pow(z - entity.m_20189_(), 2));
		if (velocityDir == null || velocityDir.m_82556_() <= 1.0E-6 || selfDist <= 1.0E-6)
			return 0.0;
		double score = 0.0;
		double forward = Math.max(0.0, velocityDot);
		// Scoring rises with the square of the forward alignment: dot 1 gives +220 and dot 0.5
		// gives +55. Dot -1 loses (1 - 0.25) * 120 = 90.
		score += forward * forward * 220.0;
		if (velocityDot < -0.25)
			score -= (-velocityDot - 0.25) * 120.0;
		double vxSpeedWeight = damageSideDandelionTurnLimitWeight(entity);
		// The vertical penalty applies only to nodes that are not well ahead (dot below 0.35), and
		// only while the damage-side weight is positive.
		if (vxSpeedWeight > 1.0E-6 && velocityDot < 0.35) {
			double vertical = Math.abs((y - entity.m_20186_()) / selfDist);
			score -= vertical * 25.0 * vxSpeedWeight;
		}
		return score;
	}

	private static double groundGapBelow(Level level, double x, double y, double z, int scanDown) {
		int bx = (int) Math.floor(x);
		int bz = (int) Math.floor(z);
		// Starting 0.05 below y means a point resting exactly on a block top counts that block,
		// giving a gap of 0.
		int startY = (int) Math.floor(y - 0.05);
		// The scan covers scanDown + 1 blocks, and never fewer than 2. If nothing solid is found,
		// the result is positive infinity.
		for (int by = startY; by >= startY - Math.max(1, scanDown); by--) {
			if (isBlockingSolid(level, bx, by, bz))
				return y - (by + 1.0);
		}
		return Double.POSITIVE_INFINITY;
	}

	private static boolean retreatDestinationClear(Level level, Entity entity, double x, double y, double z) {
		return !containsSolid(level, entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_()));
	}

	private static boolean retreatSweepClear(Level level, Entity entity, Vec3 from, Vec3 to) {
		Vec3 delta = to.m_82546_(from);
		double dist = delta.m_82553_();
		// Moves shorter than 0.25 blocks test only the destination box.
		if (dist < 0.25)
			return retreatDestinationClear(level, entity, to.m_7096_(), to.m_7098_(), to.m_7094_());
		// The box advances at most 0.75 blocks per sample up to 20 samples, so moves longer than
		// 15 blocks are sampled more sparsely. The start box itself is not tested.
		int steps = Math.min(20, Math.max(1, (int) Math.ceil(dist / 0.75)));
		AABB startBox = entity.m_20191_().m_82386_(from.m_7096_() - entity.m_20185_(), from.m_7098_() - entity.m_20186_(), from.m_7094_() - entity.m_20189_());
		for (int i = 1; i <= steps; i++) {
			double t = i / (double) steps;
			AABB box = startBox.m_82386_(delta.m_7096_() * t, delta.m_7098_() * t, delta.m_7094_() * t);
			if (containsSolid(level, box))
				return false;
		}
		return true;
	}

	private static boolean retreatLosClear(Level level, Entity entity, double x, double y, double z, Entity threat) {
		// The sight line starts at eye height, capped at 90% of the box height, and ignores
		// fluids.
		Vec3 from = new Vec3(x, y + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9), z);
		Vec3 to = threat.m_20299_(1.0F);
		BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		return hit.m_6662_() != HitResult.Type.BLOCK;
	}

	private static double bboxDistanceAt(Entity entity, double x, double y, double z, Entity other) {
		AABB moved = entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return bboxToBboxDistance(moved, other.m_20191_());
	}

	private static double distance(RetreatNode a, RetreatNode b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	// ── Serialization ──

	private static void clearRetreatVxChain(Entity entity) {
		// An empty chain string makes parseRetreatChain return null.
		entity.getPersistentData().m_128359_("evasive_vx_chain", "");
		entity.getPersistentData().m_128405_("evasive_vx_age", 0);
	}

	private static String encodeRetreatChain(double[] chain) {
		if (chain == null || chain.length < 3)
			return "";
		StringBuilder sb = new StringBuilder();
		// Values past the last full triple are dropped.
		for (int i = 0; i + 2 < chain.length; i += 3) {
			if (i > 0) sb.append(';');
			sb.append(chain[i]).append(',').append(chain[i + 1]).append(',').append(chain[i + 2]);
		}
		return sb.toString();
	}

	private static double[] parseRetreatChain(String raw) {
		if (raw == null || raw.isEmpty())
			return null;
		// Entries with fewer than three parts or an unparsable number are skipped. The result is
		// trimmed to the valid triples, or null if none are valid.
		String[] entries = raw.split(";");
		double[] chain = new double[entries.length * 3];
		int count = 0;
		for (String entry : entries) {
			String[] parts = entry.split(",");
			if (parts.length < 3)
				continue;
			try {
				chain[count * 3] = Double.parseDouble(parts[0]);
				chain[count * 3 + 1] = Double.parseDouble(parts[1]);
				chain[count * 3 + 2] = Double.parseDouble(parts[2]);
				count++;
			} catch (NumberFormatException ignored) {}
		}
		if (count == 0)
			return null;
		double[] result = new double[count * 3];
		System.arraycopy(chain, 0, result, 0, count * 3);
		return result;
	}

	// ══════════════════════════════════════════════════════════════════════════
	// Space-Cramp speed throttle
	// ══════════════════════════════════════════════════════════════════════════

	/**
	 * Returns cached cramp score (0=open, 1=fully cramped). Recomputes every 5 ticks.
	 */
	private static double getOrComputeCrampScore(LevelAccessor world, Entity entity) {
		double currentTick = entity.f_19797_;
		double cachedTick = entity.getPersistentData().m_128459_("evasive_cramp_tick");
		// A stored tick of 0 is never reused, so a score computed at tick 0 is recomputed on the
		// next call.
		if (cachedTick > 0 && (currentTick - cachedTick) < 5) {
			return entity.getPersistentData().m_128459_("evasive_cramp_score");
		}
		// Recompute
		double score = computeSpaceCramp(entity.m_9236_(), entity);
		entity.getPersistentData().m_128347_("evasive_cramp_tick", currentTick);
		entity.getPersistentData().m_128347_("evasive_cramp_score", score);
		return score;
	}

	/**
	 * Samples random points around an origin one block above the entity, shifted
	 * by its velocity (upward part only), within 12 blocks horizontally and 6
	 * blocks vertically. The closest solid sample (normalized radius) is mapped
	 * to a cramp score: 0 when nothing solid was found, up to 1 when solid
	 * blocks are very close.
	 */
	private static double computeSpaceCramp(Level level, Entity entity) {
		Vec3 vel = entity.m_20184_();
		double vx = vel.m_7096_();
		// Only upward motion moves the origin up, so falling does not pull the scan toward the
		// ground.
		double vy = Math.max(0.0, vel.m_7098_());
		double vz = vel.m_7094_();

	
		double ox = entity.m_20185_() + vx;
		double oy = entity.m_20186_() + 1.0 + vy;
		double oz = entity.m_20189_() + vz;

		int NUM_SAMPLES = 200;
		double SCAN_RANGE_HORIZ = 12.0;
		double SCAN_RANGE_VERT = 6.0;
		double minNormDist = 1.0;

		for (int i = 0; i < NUM_SAMPLES; i++) {
			// Random point in the upper half of the scan ellipsoid;
			// cbrt of u1 gives a uniform-volume radius, u2 and u3 pick the angles.
			double u1 = Math.random();
			double u2 = Math.random();
			double u3 = Math.random();
			double r = Math.cbrt(u1);
			double phi = u2 * 2.0 * Math.PI;
			// cosTheta is never negative, so every sample lies at or above the origin.
			double cosTheta = u3;
			double sinTheta = Math.sqrt(Math.max(0.0, 1.0 - cosTheta * cosTheta));

			double dx = r * sinTheta * Math.cos(phi) * SCAN_RANGE_HORIZ;
			double dz = r * sinTheta * Math.sin(phi) * SCAN_RANGE_HORIZ;
			double dy = r * cosTheta * SCAN_RANGE_VERT; // vertical range smaller

			int bx = (int) Math.floor(ox + dx);
			int by = (int) Math.floor(oy + dy);
			int bz = (int) Math.floor(oz + dz);

			if (isBlockingSolid(level, bx, by, bz)) {
				// r is the normalised radius. 1/6 of the 12-block horizontal range is 2 blocks.
				if (r < minNormDist)
					minNormDist = r;
			}
		}

		if (minNormDist >= 1.0)
			return 0.0;

		// Map minNormDist 1.0 → 0 cramp and 1/6 (or closer) → full cramp.
		double clamped = Math.max(1.0/6.0, Math.min(1.0, minNormDist));
		// Example: a closest hit at r = 0.5 gives (1 - 0.5) / (5/6) = 0.6.
		double score = (1.0 - clamped) / (5.0/6.0);

		return Math.max(0.0, Math.min(1.0, score));
	}

	/**
	 * Maps cramp score (0..1) to speed multiplier (0.1..1.0).
	 */
	private static double evasiveSpeedScale(LevelAccessor world, Entity entity, boolean urgentEvasiveOverride) {
		if (urgentEvasiveOverride)
			return 1.0;
		double crampScore = getOrComputeCrampScore(world, entity);
		// The multiplier grows with cramp. Open space gives 0.1, full cramp gives 1.0, and a cramp
		// of 0.6 gives 0.64.
		double mult = 0.1 + 0.9 * crampScore;
		return Math.max(0.1, Math.min(1.0, mult));
	}

	private static Vec3 computeEvasiveAcceleration(Level level, Entity entity, boolean publishUrgentVector, double dis2) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		// Acceleration applies only while evasive_tp_cd is in (0, 10].
		if (cd > 10.0 || cd <= 0.0)
			return Vec3.f_82478_;

		// Release the damage-side override latch once hasDamageChange2 no longer holds.
		if (entity.getPersistentData().m_128471_("evasive_damage_side_override") && !hasDamageChange2(entity)) {
			entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		}

		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;

		// The turn-rate limit applies only when the vector is published. Otherwise the raw run
		// direction goes straight to wall guidance.
		if (publishUrgentVector) {
			Vec3 targetDir = direction.m_82541_();
			Vec3 motion = entity.m_20184_();
			double currentSpeed = motion.m_82553_();
			Vec3 turnBase = urgentEvasiveTurnBaseDirection(entity, motion, targetDir);
			direction = rotateDirectionToward(turnBase, targetDir,
					Math.toRadians(urgentEvasiveTurnLimitDegrees(entity, currentSpeed, dis2)));
			if (direction.m_82556_() < 1.0E-6)
				return Vec3.f_82478_;
			direction = direction.m_82541_();
		}

		direction = chooseEscapeWallGuidedDirection(level, entity, direction.m_82541_());
		if (direction.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;

		if (publishUrgentVector) {
			// A direction blocked by the ring net is dropped before anything is published.
			if (directionBlockedByRingNet(entity, direction))
				return Vec3.f_82478_;
			publishKickoffUrgentVector(entity, direction);
		}
		double acc = 2.0;
		return direction.m_82490_(acc);
	}

	private static boolean applyUrgentEvasiveVelocity(Level level, Entity entity, double sloweffect, double dis2) {
		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return false;

		Vec3 targetDir = direction.m_82541_();
		Vec3 motion = entity.m_20184_();
		double currentSpeed = motion.m_82553_();
		Vec3 turnBase = urgentEvasiveTurnBaseDirection(entity, motion, targetDir);
		Vec3 lockedDir = rotateDirectionToward(turnBase, targetDir,
				Math.toRadians(urgentEvasiveTurnLimitDegrees(entity, currentSpeed, dis2)));
		if (lockedDir.m_82556_() < 1.0E-6)
			return false;
		lockedDir = lockedDir.m_82541_();
		// The adjustments run in order: turn limit, ring back-bend, wall guidance,
		// frozen-direction limit, then smoothing against the remembered direction. Any of them can
		// change the length, so the result is normalised again at line 370.
		lockedDir = applyCloseRingBackBendToDirection(level, entity, lockedDir, dis2);
		lockedDir = chooseEscapeWallGuidedDirection(level, entity, lockedDir);
		lockedDir = commonDirectVelocityFrozenDirection(entity, lockedDir,
				Math.max(entity.getPersistentData().m_128459_("aa05"), entity.getPersistentData().m_128459_("aa07")) * 90.0);
		lockedDir = stabilizeRememberedDirection(entity, "cf_urgent_evasive_final_dir", lockedDir, 20.0, 8);
		if (lockedDir.m_82556_() < 1.0E-6)
			return false;

		lockedDir = lockedDir.m_82541_();
		if (directionBlockedByRingNet(entity, lockedDir))
			return false;
		publishKickoffUrgentVector(entity, lockedDir);

		boolean damageSideOverride = entity.getPersistentData().m_128471_("evasive_damage_side_override");
		// Damage-side override and close-ring speed threat keep a minimum wall-risk multiplier.
		double minRiskMult = damageSideOverride
				? 0.75
				: (entity.getPersistentData().m_128471_("close_ring_speed_threat") ? 0.5 : 0.0);
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, lockedDir, minRiskMult);
		// Example: a sloweffect of 1 and a wall-risk multiplier of 1 set the speed to 1.5.
		Vec3 wantedVelocity = lockedDir.m_82490_(1.5 * sloweffect * wallRiskMult);
		// Without the damage-side override, a velocity change of 2 or more (squared 4) is refused
		// and the current motion is kept.
		if (!damageSideOverride && wantedVelocity.m_82546_(entity.m_20184_()).m_82556_() >= 4.0)
			return false;

		markCommonflashDirectVelocity(entity, wantedVelocity);
		entity.m_20256_(wantedVelocity);
		return true;
	}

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
			// A node built without velocity data uses its score as the neutral score, with a dot
			// of 0 and pitch allowed.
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

	/** A* over RetreatNodes from node 0 to goalIdx, then string-pulled into a
	 *  packed [x,y,z,...] chain of at most 8 waypoints. Returns null if the goal
	 *  can't be reached within budget. When neutralScoring is true, edge
	 *  penalties use the nodes' neutral scores instead of the velocity-weighted ones. */
	private static double[] findRetreatPath(Level level, Entity entity, List<RetreatNode> nodes, int goalIdx, boolean neutralScoring, double firstStepMaxYDelta) {
		// Node 0 is the start, and the neighbour loop begins at 1, so the start is never
		// re-entered. Open entries are {f-score, node index} pairs ordered by f-score.
		int count = nodes.size();
		double[] gScore = new double[count];
		int[] cameFrom = new int[count];
		boolean[] closed = new boolean[count];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[0] = 0.0;

		RetreatNode goal = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		open.add(new double[]{distance(nodes.get(0), goal), 0});

		boolean found = false;
		int guard = 0;
		// The guard caps work at 200 polls, so a large node set can return null even when the goal
		// is reachable.
		while (!open.isEmpty() && guard++ < 200) {
			double[] top = open.poll();
			int ci = (int) top[1];
			// The goal test comes before the closed check, so the first time the goal is polled
			// ends the search.
			if (ci == goalIdx) {
				found = true;
				break;
			}
			// A node can be queued several times with falling scores; once it is closed, later
			// copies are skipped.
			if (closed[ci])
				continue;
			closed[ci] = true;
			RetreatNode current = nodes.get(ci);
			Vec3 from = new Vec3(current.x, current.y, current.z);

			for (int ni = 1; ni < count; ni++) {
				if (ni == ci || closed[ni])
					continue;
				RetreatNode next = nodes.get(ni);
				double edge = distance(current, next);
				// Edges longer than 8 or shorter than 0.5 blocks are never used.
				if (edge > 8.0 || edge < 0.5)
					continue;
				// Only edges out of the start are held to the first-step vertical limit.
				if (ci == 0 && !retreatFirstStepYAllowed(entity, next.y, firstStepMaxYDelta))
					continue;
				Vec3 to = new Vec3(next.x, next.y, next.z);
				if (!retreatSweepClear(level, entity, from, to))
					continue;
				// Penalty based on chosen score (neutral vs velocity-weighted).
				double routeScore = neutralScoring ? next.neutralScore : next.score;
				// Low-scoring nodes cost extra. A node scoring 120 adds (220 - 120) * 0.02 = 2.0,
				// and a node scoring 220 or more adds nothing.
				double routePenalty = Math.max(0.0, 220.0 - routeScore) * 0.02;
				double tentative = gScore[ci] + edge + routePenalty;
				if (tentative < gScore[ni]) {
					cameFrom[ni] = ci;
					gScore[ni] = tentative;
					open.add(new double[]{tentative + distance(next, goal), ni});
				}
			}
		}

		if (!found)
			return null;

		List<Vec3> path = new ArrayList<>();
		int ci = goalIdx;
		// Walking back from a found goal always reaches node 0, the only node without a
		// predecessor.
		while (ci >= 0) {
			RetreatNode node = nodes.get(ci);
			path.add(0, new Vec3(node.x, node.y, node.z));
			if (ci == 0)
				break;
			ci = cameFrom[ci];
		}
		if (path.size() < 2)
			return null;

		// String-pull: drop intermediate nodes when the box sweep to a later node is clear.
		List<Vec3> smooth = new ArrayList<>();
		smooth.add(path.get(0));
		int si = 0;
		while (si < path.size() - 1) {
			int furthest = si + 1;
			// The scan tries the farthest node first, so each hop is as long as the box sweep
			// allows.
			for (int j = path.size() - 1; j > si + 1; j--) {
				if (si == 0 && !retreatFirstStepYAllowed(entity, path.get(j).m_7098_(), firstStepMaxYDelta))
					continue;
				if (retreatSweepClear(level, entity, path.get(si), path.get(j))) {
					furthest = j;
					break;
				}
			}
			smooth.add(path.get(furthest));
			si = furthest;
		}

		int outCount = Math.min(8, smooth.size() - 1);
		if (outCount <= 0)
			return null;
		// If no longer jump was clear, the first hop falls back to si + 1 without the loop's
		// vertical test, so the first hop is checked again here.
		if (!retreatFirstStepYAllowed(entity, smooth.get(1).m_7098_(), firstStepMaxYDelta))
			return null;
		// The chain leaves out the start and keeps at most 8 waypoints, even when the smoothed
		// path is longer.
		double[] chain = new double[outCount * 3];
		for (int i = 0; i < outCount; i++) {
			Vec3 node = smooth.get(i + 1);
			chain[i * 3] = node.m_7096_();
			chain[i * 3 + 1] = node.m_7098_();
			chain[i * 3 + 2] = node.m_7094_();
		}
		return chain;
	}
}
