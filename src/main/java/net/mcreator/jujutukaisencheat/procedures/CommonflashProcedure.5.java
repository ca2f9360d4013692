package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Evasive steering helpers. Retreat chains are stored in persistent data as flat x,y,z triples;
 * the first triple is the node currently being steered to.
 */
public class CommonflashProcedure {
	/**
	 * Order matters in tryLayeredRetreatGoals. Layers are searched by absolute offset, so the -4
	 * layer has the same limit as the 4 layer and is skipped there. Its sweep nodes still fall
	 * inside the 4 band.
	 */
	private static final double[] EVASIVE_VX_LAYER_Y_OFFSETS = new double[] {0.0D, 4.0D, -4.0D};
	/**
	 * Two rings times three yaws times three offsets gives at most 18 sweep candidates.
	 */
	private static final double[] EVASIVE_VX_LAYER_RADII = new double[] {8.0D, 16.0D};

	/**
	 * Returns null when no seed or cone sample passes the fire check. Ties keep the earlier
	 * candidate because the comparison is strict, so seeds beat random samples in the order
	 * listed.
	 */
	private static Vec3 bestDamageSideDandelionDirection(Level world, Entity entity, Vec3 neutralDir, Vec3 treeDir, Vec3 previousDir, List<Vec3> ringLines, double cooldownTicks) {
		List<Vec3> candidateVectors = new ArrayList<>();
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity));
		Vec3 reverseConeGuide = probeDamageReverseConeGuide(entity);
		Vec3[] seeds = new Vec3[] {neutralDir, treeDir, previousDir, orbitGuide, reverseConeGuide};
		for (Vec3 seed : seeds) {
			if (seed == null || seed.m_82556_() < 1.0E-6D || !damageSideFinalFireDotAllowed(entity, seed, cooldownTicks))
				continue;
			candidateVectors.add(seed.m_82541_());
		}
		// Sixteen extra samples are drawn within 30 degrees of neutralDir.
		double coneDeg = 30.0D;
		for (int i = 0; i < 16; i++) {
			Vec3 candidate = randomConeDirection(neutralDir, coneDeg);
			if (damageSideFinalFireDotAllowed(entity, candidate, cooldownTicks))
				candidateVectors.add(candidate.m_82541_());
		}
		Vec3 bestDir = null;
		double bestScore = -Double.MAX_VALUE;
		for (Vec3 candidate : candidateVectors) {
			if (candidate == null)
				continue;
			double score = damageSideDirectionScore(world, entity, candidate, treeDir, previousDir, ringLines, cooldownTicks);
			if (score > bestScore) {
				bestScore = score;
				bestDir = candidate.m_82541_();
			}
		}
		return bestDir;
	}

	/**
	 * A null or degenerate direction scores -Double.MAX_VALUE, so it never beats the initial best
	 * score.
	 */
	private static double damageSideDirectionScore(Level world, Entity entity, Vec3 dir, Vec3 treeDir, Vec3 previousDir, List<Vec3> ringLines, double cooldownTicks) {
		if (dir == null || dir.m_82556_() < 1.0E-6D)
			return -Double.MAX_VALUE;
		dir = dir.m_82541_();
		// Sample point 12 blocks out along the candidate direction
		double x = entity.m_20185_() + dir.m_7096_() * 12.0D;
		double y = entity.m_20186_() + dir.m_7098_() * 12.0D;
		double z = entity.m_20189_() + dir.m_7094_() * 12.0D;
		double score = 0.0D;
		score += damageThreatDotPenalty(entity, x, y, z, 37.5D);
		score += ringLineAvoidanceScore(entity, x, y, z, ringLines, 50.0D);
		score += ringLineDirectRushPenalty(entity, x, y, z, ringLines, 160.0D);
		score += probeDamageReverseConeScore(dir, entity, 140.0D);
		score += damageOrbitScore(dir, damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity)), probeDamageOrbitTakeoverBonus(entity, 90.0D));
		score += probeDamageFinalFireOrbitTakeoverScore(dir, entity, damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity)), 140.0D);
		score += probeDamageFrontSidePreferenceScore(dir, entity, 180.0D, 200.0D);
		score += probeDamageUnsafeSidePenalty(dir, entity, 160.0D);
		score += dandelionClearanceScore(world, entity, dir);
		score += dandelionHorizontalPreferenceScore(entity, dir);
		// Agreement with treeDir or previousDir adds up to 16 each. Opposing directions are
		// clamped to 0, not penalised here.
		if (treeDir != null && treeDir.m_82556_() > 1.0E-6D)
			score += Math.max(0.0D, dir.m_82526_(treeDir.m_82541_())) * 16.0D;
		if (previousDir != null && previousDir.m_82556_() > 1.0E-6D)
			score += Math.max(0.0D, dir.m_82526_(previousDir.m_82541_())) * 16.0D;
		return score;
	}

	/**
	 * With forwardOnly false, everything passes. A null entity always fails. A zero fire vector or
	 * a point at the entity's own position imposes no limit. Otherwise a negative product with the
	 * fire vector rejects the point.
	 */
	private static boolean damageFarForwardCandidateAllowed(Entity entity, double x, double y, double z, boolean forwardOnly) {
		if (!forwardOnly)
			return true;
		if (entity == null)
			return false;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6D)
			return true;
		Vec3 candidate = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		if (candidate.m_82556_() < 1.0E-6D)
			return true;
		return candidate.m_82541_().m_82526_(fire.m_82541_()) >= 0.0D;
	}

	/**
	 * Every whole triple must pass. One or two trailing values are ignored. A null or too-short
	 * chain fails only when forwardOnly is set.
	 */
	private static boolean retreatChainDamageFarForwardAllowed(Entity entity, double[] chain, boolean forwardOnly) {
		if (!forwardOnly)
			return true;
		if (chain == null || chain.length < 3)
			return false;
		for (int i = 0; i + 2 < chain.length; i += 3) {
			if (!damageFarForwardCandidateAllowed(entity, chain[i], chain[i + 1], chain[i + 2], true))
				return false;
		}
		return true;
	}

	/**
	 * A zero fire vector allows any direction. Otherwise the floor comes from
	 * damageSideFinalFireDotMin.
	 */
	private static boolean damageSideFinalFireDotAllowed(Entity entity, Vec3 dir, double cooldownTicks) {
		if (entity == null || dir == null || dir.m_82556_() < 1.0E-6D)
			return false;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6D)
			return true;
		double dot = dir.m_82541_().m_82526_(fire.m_82541_());
		return dot >= damageSideFinalFireDotMin(cooldownTicks);
	}

	/**
	 * The floor tightens as cooldown grows. It is -1 up to 40 ticks, which lets every direction
	 * through. It is interpolated toward -0.5 by 52 and toward 0 by 64, then stays at 0.
	 */
	private static double damageSideFinalFireDotMin(double cooldownTicks) {
		if (cooldownTicks <= 40.0D)
			return -1.0D;
		if (cooldownTicks <= 52.0D)
			return lerp(-1.0D, -0.5D, (cooldownTicks - 40.0D) / 12.0D);
		if (cooldownTicks <= 64.0D)
			return lerp(-0.5D, 0.0D, (cooldownTicks - 52.0D) / 12.0D);
		return 0.0D;
	}

	private static Vec3 randomConeDirection(Vec3 axis, double coneDeg) {
		Vec3 forward = axis.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : axis.m_82541_();
		// The helper switches to X when forward is close to vertical, so it is not nearly parallel
		// to forward.
		Vec3 helper = Math.abs(forward.m_7098_()) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
		Vec3 right = forward.m_82537_(helper).m_82541_();
		Vec3 up = right.m_82537_(forward).m_82541_();
		double cosMin = Math.cos(Math.toRadians(coneDeg));
		// Drawing the cosine uniformly spreads samples evenly over the cap. For 30 degrees, cosMin
		// is about 0.866.
		double cosTheta = cosMin + Math.random() * (1.0D - cosMin);
		double sinTheta = Math.sqrt(Math.max(0.0D, 1.0D - cosTheta * cosTheta));
		double phi = Math.random() * Math.PI * 2.0D;
		return forward.m_82490_(cosTheta).m_82549_(right.m_82490_(Math.cos(phi) * sinTheta)).m_82549_(up.m_82490_(Math.sin(phi) * sinTheta)).m_82541_();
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

	/**
	 * The short constructor copies score into neutralScore and sets velocityDot to 0. Such nodes
	 * therefore never pass velocity-only mode, which needs 0.35.
	 */
	private static class RetreatNode {
		final double x;
		final double y;
		final double z;
		final double score;
		final double velocityDot;
		final double neutralScore;
		final boolean velocityPitchAllowed;

		RetreatNode(double x, double y, double z, double score) {
			this(x, y, z, score, 0.0D, score, true);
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

	/**
	 * The primary target comes first, followed by at most five secondaries ordered nearest first.
	 */
	private static List<RetreatThreat> collectRetreatThreats(Level world, Entity entity, Entity mainTarget) {
		List<RetreatThreat> threats = new ArrayList<>();
		AABB selfBox = entity.m_20191_();
		if (mainTarget != null && mainTarget.m_6084_()) {
			double dist = bboxToBboxDistance(selfBox, mainTarget.m_20191_());
			// Example: cr_close_bonus 30 is clamped to 24, giving the main target prepare 48, safe
			// 40 and activation 32.
			double closeBonus = closeRingThreatBonus(mainTarget);
			threats.add(new RetreatThreat(mainTarget, true, dist, 24.0D + closeBonus, 16.0D + closeBonus, 8.0D + closeBonus));
		}
		List<RetreatThreat> secondary = new ArrayList<>();
		// 56 equals the largest secondary cutoff, 32 plus the maximum bonus of 24.
		AABB searchBox = selfBox.m_82400_(56.0D);
		for (Entity candidate : world.m_6443_(Entity.class, searchBox,
				candidate -> candidate != entity && candidate != mainTarget && candidate.m_6084_()
						&& candidate.getPersistentData().m_128459_("Ring") > 16.0D)) {
			double dist = bboxToBboxDistance(selfBox, candidate.m_20191_());
			double closeBonus = closeRingThreatBonus(candidate);
			if (dist <= 32.0D + closeBonus)
				secondary.add(new RetreatThreat(candidate, false, dist, 12.0D + closeBonus, 8.0D + closeBonus, 8.0D + closeBonus));
		}
		// Keep only the five nearest secondary threats
		secondary.sort((a, b) -> Double.compare(a.distance, b.distance));
		for (int i = 0; i < secondary.size() && i < 5; i++)
			threats.add(secondary.get(i));
		return threats;
	}

	private static double closeRingThreatBonus(Entity threat) {
		return Math.min(24.0D, Math.max(0.0D, threat.getPersistentData().m_128459_("cr_close_bonus")));
	}

	private static boolean hasRetreatPrepareThreat(List<RetreatThreat> threats) {
		for (RetreatThreat threat : threats) {
			if (threat.distance < threat.prepareDistance)
				return true;
		}
		return false;
	}

	private static boolean hasRetreatActivationThreat(List<RetreatThreat> threats) {
		for (RetreatThreat threat : threats) {
			if (threat.distance < threat.activationDistance)
				return true;
		}
		return false;
	}

	/**
	 * A stored chain is reused while its age is 0 through 5. It is advanced and rechecked against
	 * the forward rule each time, because the fire vector can change. A failed reuse falls through
	 * to a rebuild rather than returning null. A build plus six reuses means seven calls per
	 * chain.
	 */
	private static Vec3 getOrBuildRetreatVxChain(Level world, Entity entity, List<RetreatThreat> threats, boolean damageFarForwardOnly) {
		if (threats.isEmpty()) {
			clearRetreatVxChain(entity);
			return null;
		}
		String raw = entity.getPersistentData().m_128461_("evasive_vx_chain");
		int age = entity.getPersistentData().m_128451_("evasive_vx_age");
		// Reuse the stored chain for a few ticks before rebuilding
		if (raw != null && !raw.isEmpty() && age < 6) {
			double[] chain = parseRetreatChain(raw);
			chain = advanceRetreatChain(world, entity, chain);
			if (chain != null && chain.length >= 3 && retreatChainDamageFarForwardAllowed(entity, chain, damageFarForwardOnly)) {
				entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(chain));
				entity.getPersistentData().m_128405_("evasive_vx_age", age + 1);
				return new Vec3(chain[0], chain[1], chain[2]);
			}
		}
		double[] fresh = buildRetreatVxChain(world, entity, threats, damageFarForwardOnly);
		fresh = advanceRetreatChain(world, entity, fresh);
		if (fresh != null && fresh.length >= 3 && retreatChainDamageFarForwardAllowed(entity, fresh, damageFarForwardOnly)) {
			entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(fresh));
			entity.getPersistentData().m_128405_("evasive_vx_age", 0);
			return new Vec3(fresh[0], fresh[1], fresh[2]);
		}
		clearRetreatVxChain(entity);
		return null;
	}

	/**
	 * Mirrors the new first node into evasive_run_x/y/z. On failure it clears the chain and
	 * evasive_run_chain. The age counter is left untouched.
	 */
	private static Vec3 advanceRetreatRunNode(Level world, Entity entity) {
		double[] chain = parseRetreatChain(entity.getPersistentData().m_128461_("evasive_vx_chain"));
		chain = advanceRetreatChain(world, entity, chain);
		if (chain == null || chain.length < 3) {
			clearRetreatVxChain(entity);
			entity.getPersistentData().m_128379_("evasive_run_chain", false);
			return null;
		}
		entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(chain));
		entity.getPersistentData().m_128347_("evasive_run_x", chain[0]);
		entity.getPersistentData().m_128347_("evasive_run_y", chain[1]);
		entity.getPersistentData().m_128347_("evasive_run_z", chain[2]);
		return new Vec3(chain[0], chain[1], chain[2]);
	}

	// Drops reached or skippable leading nodes; returns null when no node can be reached in a clear sweep.
	private static double[] advanceRetreatChain(Level world, Entity entity, double[] chain) {
		if (chain == null || chain.length < 3)
			return null;
		int nodeCount = chain.length / 3;
		Vec3 current = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		int first = 0;
		// The last node is never dropped just for being within 3 blocks. It stays until a sweep to
		// it fails.
		while (first < nodeCount) {
			Vec3 next = new Vec3(chain[first * 3], chain[first * 3 + 1], chain[first * 3 + 2]);
			if (current.m_82554_(next) <= 3.0D && first < nodeCount - 1)
				first++;
			else if (retreatSweepClear(world, entity, current, next))
				break;
			else if (first < nodeCount - 1 && retreatSweepClear(world, entity, current, new Vec3(chain[(first + 1) * 3], chain[(first + 1) * 3 + 1], chain[(first + 1) * 3 + 2])))
				first++;
			else
				return null;
		}
		if (first >= nodeCount)
			return null;
		// When nothing was dropped, the same array is returned.
		if (first == 0)
			return chain;
		int keptNodes = nodeCount - first;
		double[] advanced = new double[keptNodes * 3];
		System.arraycopy(chain, first * 3, advanced, 0, keptNodes * 3);
		return advanced;
	}

	/**
	 * Node 0 is the entity's own position, used as the start, so goals are indices 1 and up.
	 * List.sort is stable, so ties keep insertion order: velocity guides, then sweep, then random
	 * nodes. The velocity pass runs only with nonzero velocity. The fallback then re-sorts by
	 * neutralScore and drops the velocity requirement.
	 */
	private static double[] buildRetreatVxChain(Level world, Entity entity, List<RetreatThreat> threats, boolean damageFarForwardOnly) {
		List<RetreatNode> nodes = new ArrayList<>();
		Vec3 velocityDir = retreatVelocityDirection(entity);
		nodes.add(makeRetreatNode(world, entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), threats, velocityDir));
		addRetreatVelocityGuideNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		addRetreatLayerSweepNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		addRetreatRandomFallbackNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		if (nodes.size() < 2)
			return null;
		List<Integer> goals = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			goals.add(i);
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		if (velocityDir.m_82556_() > 1.0E-6D) {
			if (retreatPrefersLayeredGoals(velocityDir)) {
				// Velocity mode is enforced by the layer filter itself, so tryRetreatGoals gets
				// false here.
				double[] velocityChain = tryLayeredRetreatGoals(world, entity, nodes, goals, false, true);
				if (velocityChain != null && velocityChain.length >= 3) {
					rememberRetreatVxBuildDebug(entity, velocityChain, velocityDir, "velocity");
					return velocityChain;
				}
			}
			double[] velocityChain = tryRetreatGoals(world, entity, nodes, goals, false, true, Double.POSITIVE_INFINITY);
			if (velocityChain != null && velocityChain.length >= 3) {
				rememberRetreatVxBuildDebug(entity, velocityChain, velocityDir, "velocity");
				return velocityChain;
			}
		}
		goals.sort((a, b) -> Double.compare(nodes.get(b).neutralScore, nodes.get(a).neutralScore));
		if (retreatPrefersLayeredGoals(velocityDir)) {
			double[] fallbackChain = tryLayeredRetreatGoals(world, entity, nodes, goals, true, false);
			if (fallbackChain != null && fallbackChain.length >= 3) {
				rememberRetreatVxBuildDebug(entity, fallbackChain, velocityDir, "fallback");
				return fallbackChain;
			}
		}
		double[] fallbackChain = tryRetreatGoals(world, entity, nodes, goals, true, false, Double.POSITIVE_INFINITY);
		if (fallbackChain != null && fallbackChain.length >= 3) {
			rememberRetreatVxBuildDebug(entity, fallbackChain, velocityDir, "fallback");
			return fallbackChain;
		}
		return null;
	}

	private static void addRetreatLayerSweepNodes(Level world, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double candY = entity.m_20186_() + yOffset;
			for (int ri = 0; ri < EVASIVE_VX_LAYER_RADII.length; ri++) {
				double radius = EVASIVE_VX_LAYER_RADII[ri];
				for (int yaw = 0; yaw < 3; yaw++) {
					// Odd radius rings are rotated by 60 degrees
					double angle = 2.0D * Math.PI * yaw / 3.0D + ri % 2 * Math.PI / 3.0D;
					double candX = entity.m_20185_() + Math.cos(angle) * radius;
					double candZ = entity.m_20189_() + Math.sin(angle) * radius;
					if (!damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly))
						continue;
					if (!retreatDestinationClear(world, entity, candX, candY, candZ))
						continue;
					nodes.add(makeRetreatNode(world, entity, candX, candY, candZ, threats, velocityDir));
				}
			}
		}
	}

	private static void addRetreatRandomFallbackNodes(Level world, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		// Random points spread evenly by volume in the shell between radius 5 and 32
		double minCube = 125.0D;
		double maxCube = 32768.0D;
		// Always 6 probes. Points rejected by either check are dropped, not retried.
		int probes = Math.min(24, 6);
		for (int i = 0; i < probes; i++) {
			double angle = Math.random() * Math.PI * 2.0D;
			double up = Math.random() * 2.0D - 1.0D;
			double horiz = Math.sqrt(Math.max(0.0D, 1.0D - up * up));
			double dist = Math.cbrt(minCube + Math.random() * (maxCube - minCube));
			double candX = entity.m_20185_() + Math.cos(angle) * horiz * dist;
			double candY = entity.m_20186_() + up * dist;
			double candZ = entity.m_20189_() + Math.sin(angle) * horiz * dist;
			if (!damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly))
				continue;
			if (!retreatDestinationClear(world, entity, candX, candY, candZ))
				continue;
			nodes.add(makeRetreatNode(world, entity, candX, candY, candZ, threats, velocityDir));
		}
	}

	private static boolean retreatPrefersLayeredGoals(Vec3 velocityDir) {
		// True for null or zero velocity, or when the vertical part of the unit vector is below
		// 0.65, about 40 degrees from horizontal.
		return velocityDir == null || velocityDir.m_82556_() <= 1.0E-6D || Math.abs(velocityDir.m_82541_().m_7098_()) < 0.65D;
	}

	/**
	 * Goals are split into bands of vertical offset (previousLimit, yLimit]. The first band
	 * includes dy 0 because previousLimit starts at -1. Example: aa07 10 gives limits 6.5 and
	 * 10.5, and the -4 layer repeats 10.5 and is skipped. Each band also caps the first step's
	 * height change.
	 */
	private static double[] tryLayeredRetreatGoals(Level world, Entity entity, List<RetreatNode> nodes, List<Integer> goals, boolean neutralScoring, boolean velocityOnly) {
		double previousLimit = -1.0D;
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double baseLimit = Math.abs(yOffset);
			double yLimit = baseLimit + 0.65D * entity.getPersistentData().m_128459_("aa07");
			if (yLimit <= previousLimit + 1.0E-6D)
				continue;
			List<Integer> layerGoals = new ArrayList<>();
			for (Integer goalIndex : goals) {
				RetreatNode node = nodes.get(goalIndex);
				double dy = Math.abs(node.y - entity.m_20186_());
				if (dy > previousLimit + 1.0E-6D && dy <= yLimit && retreatGoalMatchesVelocityMode(node, velocityOnly))
					layerGoals.add(goalIndex);
			}
			double[] chain = tryRetreatGoals(world, entity, nodes, layerGoals, neutralScoring, false, yLimit);
			if (chain != null && chain.length >= 3)
				return chain;
			previousLimit = yLimit;
		}
		return null;
	}

	private static double[] tryRetreatGoals(Level world, Entity entity, List<RetreatNode> nodes, List<Integer> goals, boolean neutralScoring, boolean velocityOnly, double maxFirstYDelta) {
		// Only the first three goals are tried, and one failing the velocity mode still uses up a
		// try.
		int tries = Math.min(3, goals.size());
		for (int i = 0; i < tries; i++) {
			RetreatNode goal = nodes.get(goals.get(i));
			if (!retreatGoalMatchesVelocityMode(goal, velocityOnly))
				continue;
			double[] chain = findRetreatPath(world, entity, nodes, goals.get(i), neutralScoring, maxFirstYDelta);
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static boolean retreatGoalMatchesVelocityMode(RetreatNode node, boolean velocityOnly) {
		return !velocityOnly || node.velocityDot >= 0.35D;
	}

	/**
	 * Defaults to score ordering and no limit on the first step's height change.
	 */
	private static double[] findRetreatPath(Level world, Entity entity, List<RetreatNode> nodes, int goalIdx) {
		return findRetreatPath(world, entity, nodes, goalIdx, false);
	}

	private static double[] findRetreatPath(Level world, Entity entity, List<RetreatNode> nodes, int goalIdx, boolean neutralScoring) {
		return findRetreatPath(world, entity, nodes, goalIdx, neutralScoring, Double.POSITIVE_INFINITY);
	}

}
