package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModGameRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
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
			// velocityDot 0, neutralScore equal to score, and velocity pitch allowed.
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

	private static void addNearFlashdriveNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes,
			List<Integer> goals, double angle, double radius, double candY, double goalDistance) {
		double candX = target.m_20185_() + Math.cos(angle) * radius;
		double candZ = target.m_20189_() + Math.sin(angle) * radius;
		addNearFlashdrivePoint(level, entity, target, threats, nodes, goals, candX, candY, candZ, goalDistance, 0.0);
	}

	private static void addNearFlashdrivePoint(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes,
			List<Integer> goals, double candX, double candY, double candZ, double goalDistance, double scoreBonus) {
		// Blocked destinations are dropped before any scoring raycasts are spent on them.
		if (!retreatDestinationClear(level, entity, candX, candY, candZ))
			return;
		boolean goal = nearFlashdriveGoalAllowed(level, entity, target, candX, candY, candZ, goalDistance);
		RetreatNode node = new RetreatNode(candX, candY, candZ, nearFlashdriveNodeScore(level, entity, target, threats, candX, candY, candZ, goal) + scoreBonus);
		nodes.add(node);
		if (goal)
			goals.add(nodes.size() - 1);
	}

	// A* search from node 0 to goalIdx, then line-of-sight smoothing and even spacing of the route
	private static double[] findNearFlashdrivePath(Level level, Entity entity, List<RetreatNode> nodes, int goalIdx) {
		int count = nodes.size();
		double[] gScore = new double[count];
		int[] cameFrom = new int[count];
		boolean[] closed = new boolean[count];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[0] = 0;

		RetreatNode goal = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		open.add(new double[]{distance(nodes.get(0), goal), 0});

		boolean found = false;
		int guard = 0;
		// At most 200 pops from the open queue, so a large or disconnected node set ends here with
		// no path instead of searching every node.
		while (!open.isEmpty() && guard++ < 200) {
			double[] top = open.poll();
			int ci = (int) top[1];
			// The goal check comes before the closed check, so the first pop of goalIdx ends the
			// search even if a stale duplicate entry reached it.
			if (ci == goalIdx) {
				found = true;
				break;
			}
			// Cheaper re-adds leave older queue entries for the same node behind, and this skips
			// them.
			if (closed[ci])
				continue;
			closed[ci] = true;
			RetreatNode current = nodes.get(ci);
			Vec3 from = new Vec3(current.x, current.y, current.z);
			// Starts at 1 so the start node 0 is never re-entered. Every other node is a candidate
			// neighbour, and the edge length and line-of-sight checks below decide which ones are
			// actually connected.
			for (int ni = 1; ni < count; ni++) {
				if (ni == ci || closed[ni])
					continue;
				RetreatNode next = nodes.get(ni);
				double edge = distance(current, next);
				// Edges longer than 8 or shorter than 0.5 blocks are not considered connected.
				if (edge > 8.0 || edge < 0.5)
					continue;
				Vec3 to = new Vec3(next.x, next.y, next.z);
				if (!nearFlashdriveLineClear(level, entity, from, to))
					continue;
				// Nodes scoring 240 or more add no penalty; below that each missing point adds
				// 0.02, so a score of 140 makes the edge cost 2.0 more than its length.
				double routePenalty = Math.max(0.0, 240.0 - next.score) * 0.02;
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
		// Walks parent links back to node 0. If goalIdx is 0 the path has one point and is
		// rejected below.
		for (int ci = goalIdx; ci >= 0; ci = cameFrom[ci]) {
			RetreatNode node = nodes.get(ci);
			path.add(0, new Vec3(node.x, node.y, node.z));
			if (ci == 0)
				break;
		}
		if (path.size() < 2)
			return null;

		List<Vec3> smooth = new ArrayList<>();
		smooth.add(path.get(0));
		int si = 0;
		while (si < path.size() - 1) {
			int furthest = si + 1;
			// Greedy smoothing: from each kept point, jump to the furthest later point that has a
			// clear line. When none does, it falls back to the very next point, which A* already
			// checked.
			for (int j = path.size() - 1; j > si + 1; j--) {
				if (nearFlashdriveLineClear(level, entity, path.get(si), path.get(j))) {
					furthest = j;
					break;
				}
			}
			smooth.add(path.get(furthest));
			si = furthest;
		}
		List<Vec3> spaced = nearFlashdriveSpacedChain(smooth);
		int outCount = spaced.size();

		if (outCount <= 0)
			return null;
		// The chain is a flat array of x,y,z triples. Every reader steps through it in threes.
		double[] chain = new double[outCount * 3];
		for (int i = 0; i < outCount; i++) {
			Vec3 node = spaced.get(i);
			chain[i * 3] = node.m_7096_();
			chain[i * 3 + 1] = node.m_7098_();
			chain[i * 3 + 2] = node.m_7094_();
		}
		return chain;
	}

	private static List<Vec3> nearFlashdriveSpacedChain(List<Vec3> smooth) {
		List<Vec3> spaced = new ArrayList<>();
		if (smooth == null || smooth.size() < 2)
			return spaced;
		Vec3 lastOutput = smooth.get(0);
		for (int si = 1; si < smooth.size(); si++) {
			Vec3 end = smooth.get(si);
			Vec3 segment = end.m_82546_(lastOutput);
			double len = segment.m_82553_();
			if (len <= 1e-6)
				continue;
			Vec3 dir = segment.m_82490_(1.0 / len);
			// Fills each segment with points every 4 blocks. A 10-block segment gives points at 4
			// and 8, then its end at 10. The start point smooth[0] is never emitted, so the chain
			// begins with the first step away from it.
			for (double traveled = 4.0; traveled < len - 1e-6; traveled += 4.0)
				spaced.add(lastOutput.m_82549_(dir.m_82490_(traveled)));
			spaced.add(end);
			lastOutput = end;
		}
		return spaced;
	}

	private static double[] advanceNearFlashdriveChain(Level level, Entity entity, double[] chain) {
		if (chain == null || chain.length < 3)
			return null;
		Vec3 curr = entity.m_20182_();
		int start = 0;
		// Drops leading nodes that are already within 3 blocks. If every node is that close, the
		// route counts as finished and null is returned.
		while (start + 2 < chain.length) {
			Vec3 node = new Vec3(chain[start], chain[start + 1], chain[start + 2]);
			if (!(curr.m_82554_(node) < 3.0))
				break;
			start += 3;
		}
		if (start >= chain.length)
			return null;
		if (start > 0) {
			double[] trimmed = new double[chain.length - start];
			System.arraycopy(chain, start, trimmed, 0, trimmed.length);
			chain = trimmed;
		}
		Vec3 first = new Vec3(chain[0], chain[1], chain[2]);
		if (nearFlashdriveLineClear(level, entity, curr, first))
			return chain;
		// If the first remaining node is out of sight, it is skipped only when the second one is
		// visible. Otherwise the chain is given up.
		if (chain.length >= 6) {
			Vec3 next = new Vec3(chain[3], chain[4], chain[5]);
			if (nearFlashdriveLineClear(level, entity, curr, next)) {
				double[] trimmed = new double[chain.length - 3];
				System.arraycopy(chain, 3, trimmed, 0, trimmed.length);
				return trimmed;
			}
		}
		return null;
	}

	private static boolean nearFlashdriveChainValid(Level level, Entity entity, Entity target, double[] chain) {
		if (level == null || entity == null || target == null || chain == null || chain.length < 3)
			return false;
		Vec3 prev = entity.m_20182_();
		for (int i = 0; i + 2 < chain.length; i += 3) {
			Vec3 node = new Vec3(chain[i], chain[i + 1], chain[i + 2]);
			if (!retreatDestinationClear(level, entity, node.m_7096_(), node.m_7098_(), node.m_7094_()))
				return false;
			if (!nearFlashdriveLineClear(level, entity, prev, node))
				return false;
			prev = node;
		}
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		// The end of the chain must still count as a goal under the goal distance measured now,
		// not the one used when the chain was planned.
		int n = chain.length - 3;
		return nearFlashdriveGoalAllowed(level, entity, target, chain[n], chain[n + 1], chain[n + 2], goalDistance);
	}

	private static boolean nearFlashdriveLineClear(Level level, Entity entity, Vec3 from, Vec3 to) {
		if (level == null || entity == null || from == null || to == null)
			return false;
		// The ray is raised to 60% of the entity's height, at least 0.25, and never above
		// m_20192_(). This keeps it off the floor blocks under both endpoints.
		double y = Math.min(entity.m_20192_(), Math.max(0.25, entity.m_20206_() * 0.6));
		Vec3 a = from.m_82520_(0.0, y, 0.0);
		Vec3 b = to.m_82520_(0.0, y, 0.0);
		HitResult clip = level.m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		return clip.m_6662_() != HitResult.Type.BLOCK;
	}

	private static boolean nearFlashdriveGoalAllowed(Level level, Entity entity, Entity target, double x, double y, double z, double goalDistance) {
		double dist = bboxDistanceAt(entity, x, y, z, target);
		if (dist < 14.0 || dist > 32.0)
			return false;
		// A goal may be at most 4 blocks short of the desired distance, in addition to being
		// within the 14–32 band.
		if (dist + 4.0 < goalDistance)
			return false;
		return retreatLosClear(level, entity, x, y, z, target);
	}

	private static double nearFlashdriveNodeScore(Level level, Entity entity, Entity target, List<RetreatThreat> threats, double x, double y, double z, boolean goal) {
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		double dist = bboxDistanceAt(entity, x, y, z, target);
		double score = retreatNodeBaseScore(level, entity, x, y, z, threats) * 0.45;
		// 220 when the distance matches the goal exactly, 150 when it is off by 2, and nothing
		// once it is off by about 6.3 or more.
		score += Math.max(0.0, 220.0 - Math.abs(dist - goalDistance) * 35.0);
		if (dist >= goalDistance && dist <= 32.0)
			score += 55.0;
		Vec3 away = new Vec3(entity.m_20185_() - target.m_20185_(), 0.0, entity.m_20189_() - target.m_20189_());
		Vec3 candidate = new Vec3(x - target.m_20185_(), 0.0, z - target.m_20189_());
		if (away.m_82556_() > 1.0e-6 && candidate.m_82556_() > 1.0e-6) {
			// Clamped because rounding can push the dot product of two unit vectors slightly past
			// ±1. Moving straight away from the target adds 85 and straight past it subtracts 85.
			double dot = Math.max(-1.0, Math.min(1.0, away.m_82541_().m_82526_(candidate.m_82541_())));
			score += dot * 85.0;
		}
		double yDelta = Math.abs(y - target.m_20186_());
		// 70 at the target's height, falling to 0 once the candidate is about 5.8 blocks above or
		// below it.
		score += Math.max(0.0, 70.0 - yDelta * 12.0);
		if (goal)
			score += 140.0;

		// favour candidates close to the goal remembered for the same target
		if (entity.getPersistentData().m_128471_("near_flash_vx_has_goal")
				&& target.m_20148_().toString().equals(entity.getPersistentData().m_128461_("near_flash_vx_goal_target"))) {
			double gx = entity.getPersistentData().m_128459_("near_flash_vx_goal_x");
			double gy = entity.getPersistentData().m_128459_("near_flash_vx_goal_y");
			double gz = entity.getPersistentData().m_128459_("near_flash_vx_goal_z");
			double oldDist = new Vec3(x - gx, y - gy, z - gz).m_82553_();
			// 160 on the remembered goal itself, falling to 0 at about 6.7 blocks away. This keeps
			// successive plans from flip-flopping between goals.
			score += Math.max(0.0, 160.0 - oldDist * 24.0);
		}
		return score;
	}

	private static void rescoreNearFlashdriveTopOpenness(Level level, Entity entity, List<RetreatNode> nodes) {
		if (level == null || entity == null || nodes == null || nodes.size() <= 1)
			return;
		List<Integer> ranked = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			ranked.add(i);
		ranked.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		// Openness costs 8 raycasts per node, so only the 48 highest-scoring nodes get it. Node 0
		// is excluded.
		int limit = Math.min(48, ranked.size());
		for (int i = 0; i < limit; i++) {
			int nodeIndex = ranked.get(i);
			RetreatNode node = nodes.get(nodeIndex);
			double opennessBonus = nearFlashdriveOpennessScore(level, entity, node.x, node.y, node.z) * 120.0;
			// RetreatNode fields are final, so the node is replaced. The bonus is added to both
			// the score and the neutral score.
			nodes.set(nodeIndex, new RetreatNode(node.x, node.y, node.z, node.score + opennessBonus, node.velocityDot, node.neutralScore + opennessBonus, node.velocityPitchAllowed));
		}
	}

	private static double nearFlashdriveOpennessScore(Level level, Entity entity, double x, double y, double z) {
		if (level == null || entity == null)
			return 0.0;
		Vec3 origin = new Vec3(x, y + entity.m_20206_() * 0.5, z);
		double sum = 0.0;
		double maxDistance = 6.0;
		for (int i = 0; i < 8; i++) {
			Vec3 dir = nearFlashdriveOpennessDirection(i);
			Vec3 to = origin.m_82549_(dir.m_82490_(maxDistance));
			HitResult hit = level.m_45547_(new ClipContext(origin, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			double clearance = maxDistance;
			if (hit.m_6662_() == HitResult.Type.BLOCK)
				clearance = Math.max(0.0, Math.min(maxDistance, hit.m_82450_().m_82554_(origin)));
			double t = Math.max(0.0, Math.min(1.0, clearance / maxDistance));
			// Squared clearance fraction per ray. A ray blocked halfway adds 0.25, so the result
			// runs from 0 when fully enclosed to 1 when all 8 rays are clear.
			sum += t * t;
		}
		return sum / Math.max(1, 8);
	}

	// one of the eight diagonal directions, picked by the low three bits of idx
	private static Vec3 nearFlashdriveOpennessDirection(int idx) {
		double x = (idx & 1) == 0 ? -1.0 : 1.0;
		double y = (idx & 2) == 0 ? -1.0 : 1.0;
		double z = (idx & 4) == 0 ? -1.0 : 1.0;
		return new Vec3(x, y, z).m_82541_();
	}

	private static double nearFlashdriveGoalDistance(Entity entity, Entity target) {
		double current = bboxDistanceAt(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), target);
		// A non-finite or non-positive distance falls back to the stored dis2, floored at 0.
		if (!Double.isFinite(current) || current <= 0.0)
			current = Math.max(0.0, entity.getPersistentData().m_128459_("dis2"));
		// Aims 12 blocks beyond the current distance, within 14–32. A current distance of 10 gives
		// 22, and 25 gives 32.
		return Math.max(14.0, Math.min(32.0, current + 12.0));
	}

	private static double[] nearFlashdriveScanRadii(double currentDistance, double goalDistance) {
		double first = Math.max(14.0, Math.min(32.0, currentDistance + 6.0));
		double second = Math.max(14.0, Math.min(32.0, currentDistance + 12.0));
		double third = Math.max(goalDistance, Math.min(32.0, goalDistance + 4.0));
		// With current 10 and goal 22 this gives 16, 22, 22, 27, 26, 32. The radii are not sorted,
		// and duplicates are possible.
		return new double[]{first, second, goalDistance, (goalDistance + 32.0) * 0.5, third, 32.0};
	}

	private static void rememberNearFlashdriveGoal(Entity entity, double[] chain) {
		if (entity == null || chain == null || chain.length < 3)
			return;
		int i = chain.length - 3;
		entity.getPersistentData().m_128379_("near_flash_vx_has_goal", true);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_x", chain[i]);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_y", chain[i + 1]);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_z", chain[i + 2]);
	}

	private static void cacheNearFlashdriveChain(Entity entity, String targetId, double[] chain, int age, int tick) {
		entity.getPersistentData().m_128359_("near_flash_vx_chain", encodeRetreatChain(chain));
		entity.getPersistentData().m_128359_("near_flash_vx_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_age", Math.max(0, age));
		entity.getPersistentData().m_128405_("near_flash_vx_tick", tick);
		rememberNearFlashdriveGoal(entity, chain);
		// The goal target is written together with the goal coordinates. The node scorer only uses
		// the remembered goal when this id matches the current target.
		entity.getPersistentData().m_128359_("near_flash_vx_goal_target", targetId);
		// The memory copy and its age are reset on every successful plan. A failure leaves them
		// untouched.
		entity.getPersistentData().m_128359_("near_flash_vx_memory", encodeRetreatChain(chain));
		entity.getPersistentData().m_128359_("near_flash_vx_memory_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_mem_age", 0);
		spawnNearFlashdriveVxChainDebugParticles(entity, chain);
	}

	private static void cacheNearFlashdriveFailure(Entity entity, String targetId, int age, int tick) {
		// The "FAIL" marker sits in the chain slot, with the same target, age and tick fields as a
		// real chain.
		entity.getPersistentData().m_128359_("near_flash_vx_chain", "FAIL");
		entity.getPersistentData().m_128359_("near_flash_vx_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_age", Math.max(0, age));
		entity.getPersistentData().m_128405_("near_flash_vx_tick", tick);
	}

	private static void clearNearFlashdriveChain(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128359_("near_flash_vx_chain", "");
		entity.getPersistentData().m_128359_("near_flash_vx_target", "");
		entity.getPersistentData().m_128405_("near_flash_vx_age", 0);
		entity.getPersistentData().m_128405_("near_flash_vx_tick", 0);
	}

	private static void spawnNearFlashdriveVxChainDebugParticles(Entity entity, double[] chain) {
		if (entity == null || chain == null || chain.length < 3 || !(entity.m_9236_() instanceof ServerLevel serverLevel))
			return;
		if (!serverLevel.m_6106_().m_5470_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG))
			return;
		int tick = entity.f_19797_;
		// Particles are drawn at most once per game tick per entity, even when several chains are
		// cached within the same tick.
		if (entity.getPersistentData().m_128451_("near_flash_vx_particle_tick") == tick)
			return;
		entity.getPersistentData().m_128405_("near_flash_vx_particle_tick", tick);
		for (int i = 0; i + 2 < chain.length; i += 3)
			serverLevel.m_8767_(ParticleTypes.f_123815_, chain[i], chain[i + 1] + entity.m_20206_() * 0.5, chain[i + 2], 1, 0.0, 0.0, 0.0, 0.0);
	}

	public static boolean flyscorePlannedSweepClear(Level level, Entity entity) {
		if (level == null || entity == null || !(entity instanceof Mob mob))
			return false;
		Entity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return false;
		// Floored at 0.01 so a missing or zero dis2 stays positive. At 60 or more the fallback
		// direction is used instead of the planned chain.
		double dis2 = Math.max(0.01, entity.getPersistentData().m_128459_("dis2"));
		Vec3 desiredDir = dis2 >= 60.0 ? fallbackFlyscoreDirection(entity) : flyscoreChainDirection(level, entity, target);
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return false;
		// Clear only if the sweep finds no solid block within the full 19 blocks.
		return solidSweepHitDistance(level, entity, outputDir.m_82541_(), 19.0) > 19.0;
	}

	public static double flyscorePlannedElytraWallRisk(Level level, Entity entity) {
		if (level == null || entity == null || !(entity instanceof Mob mob))
			return 0.0;
		Entity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return 0.0;
		double dis2 = Math.max(0.01, entity.getPersistentData().m_128459_("dis2"));
		Vec3 desiredDir = dis2 >= 60.0 ? fallbackFlyscoreDirection(entity) : flyscoreChainDirection(level, entity, target);
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return 0.0;
		return flyscoreElytraWallRisk(level, entity, outputDir.m_82541_());
	}

	private static boolean steerFlyscoreElytraVelocity(Level level, Entity entity, Entity target, Vec3 desiredDir, double sloweffect, double dis2) {
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return false;
		outputDir = outputDir.m_82541_();
		outputDir = commonDirectVelocityFrozenDirection(entity, outputDir, 180.0);
		double currentSpeed = entity.m_20184_().m_82553_();
		double speedStep = 0.15 * sloweffect;
		double dynamicTargetSpeed = flyscoreElytraWallTargetSpeed(level, entity, outputDir);
		double targetSpeed = Math.max(0.05, dynamicTargetSpeed * sloweffect);
		double speedCap = Math.max(0.05, 1.2 * sloweffect);
		// A speed already above the cap is first pulled down to it. The speed then moves toward
		// the target speed by at most 0.15·sloweffect per call. With sloweffect 1, a speed of 0.5
		// and a target of 1.0 give 0.65.
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		if (adjustedSpeed < targetSpeed) {
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		} else if (adjustedSpeed > targetSpeed) {
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		}
		Vec3 adjusted = outputDir.m_82490_(adjustedSpeed);
		adjustedSpeed = adjusted.m_82553_();
		if (adjustedSpeed > speedCap && adjustedSpeed > 1.0e-6)
			adjusted = adjusted.m_82490_(speedCap / adjustedSpeed);
		// The sweep is run with the velocity change rather than the new velocity. A scale below
		// 0.999 shrinks the whole velocity.
		double wallSweepScale = currentMotionSweepStrength(level, entity, adjusted.m_82546_(entity.m_20184_()));
		if (wallSweepScale < 0.999)
			adjusted = adjusted.m_82490_(wallSweepScale);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		return true;
	}
}
