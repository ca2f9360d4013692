package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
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

	/**
	 * Returns null when "owner" is absent, empty or not a valid UUID string.
	 */
	private static Entity resolvePlayerFollowOwner(ServerLevel level, Entity entity) {
		String ownerId = entity.getPersistentData().m_128461_("owner");
		if (ownerId == null || ownerId.isEmpty()) {
			return null;
		}
		try {
			return level.m_8791_(UUID.fromString(ownerId));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Eye to eye at partial tick 1. Only block collision shapes block the line; fluids are
	 * ignored.
	 */
	private static boolean playerFollowLosClear(Level level, Entity entity, Entity owner) {
		Vec3 from = entity.m_20299_(1.0F);
		Vec3 to = owner.m_20299_(1.0F);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}

	private static void stopPlayerFollowing(Entity entity) {
		entity.getPersistentData().m_128379_("player_following", false);
		clearPlayerFollowPath(entity);
		if (entity instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}
	}

	/**
	 * Goal coordinates are reset to 0 together with the flag, so readers must check
	 * pf_hasFollowGoal rather than the coordinates.
	 */
	private static void clearPlayerFollowPath(Entity entity) {
		entity.getPersistentData().m_128379_("pf_hasFollowGoal", false);
		entity.getPersistentData().m_128347_("pf_goalx", 0.0D);
		entity.getPersistentData().m_128347_("pf_goaly", 0.0D);
		entity.getPersistentData().m_128347_("pf_goalz", 0.0D);
	}

	private static void prepareEvasiveRun(LevelAccessor world, Entity entity, boolean target, double dis2, double distancesafe, boolean lostSight, boolean orbitWallEvasiveOverride, boolean farEvasiveChase) {
		Level level = entity.m_9236_();
		// A status of 100 or more counts as a ranged cast.
		boolean isRangedCast = entity.getPersistentData().m_128459_("status") >= 100.0D;
		boolean damageChange2Activation = hasDamageChange2(entity);
		boolean damageEvasiveActivation = damageChange2Activation;
		// When dis2 is above 64, damage activation keeps only forward candidates.
		boolean damageFarForwardOnly = damageEvasiveActivation && dis2 > 64.0D;
		// With no trigger, the stored pool is emptied so the next activation starts fresh.
		if (!isRangedCast && !farEvasiveChase && !damageEvasiveActivation) {
			entity.getPersistentData().m_128359_("evasive_pool", "");
			return;
		}
		Entity primaryTarget = entity instanceof Mob mob ? mob.m_5448_() : null;
		// No live target: the stored pool is left as it was.
		if (primaryTarget == null || !primaryTarget.m_6084_()) {
			return;
		}
		boolean rangedTooFar = farEvasiveChase;
		boolean closeRingActivation = !lostSight && hasCloseRingThreat(level, entity);
		List<RetreatThreat> retreatThreats = collectRetreatThreats(level, entity, primaryTarget);
		boolean prepareCloseRetreatChain = !damageEvasiveActivation && hasRetreatPrepareThreat(retreatThreats);
		boolean useCloseRetreatChain = !damageEvasiveActivation && closeRingActivation && hasRetreatActivationThreat(retreatThreats);
		boolean shouldBuildRetreatChain = prepareCloseRetreatChain;
		Vec3 retreatChainNode = null;
		if (damageEvasiveActivation) {
			entity.getPersistentData().m_128379_("evasive_run_chain", false);
			clearRetreatVxChain(entity);
		}
		// The chain is built or refreshed whenever any threat is within its prepare range, but
		// only followed when a close ring threat is also active, so a stored chain can be ready
		// before it is needed.
		if (shouldBuildRetreatChain) {
			retreatChainNode = getOrBuildRetreatVxChain(level, entity, retreatThreats, false);
			if (!useCloseRetreatChain) {
				retreatChainNode = null;
			}
		} else {
			clearRetreatVxChain(entity);
		}
		List<Vec3> ringAvoidLines = collectRingAvoidanceLines(level, entity);
		// The stored pool is re-checked and re-scored, since both entities may have moved since it
		// was saved.
		List<double[]> pool = CommonflashProcedure.parseEvasivePool(entity.getPersistentData().m_128461_("evasive_pool"));
		List<double[]> workingPool = new ArrayList<>();
		for (double[] entry : pool) {
			if (CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, entry[0], entry[1], entry[2], primaryTarget, lostSight) && CommonflashProcedure.damageFarForwardCandidateAllowed(entity, entry[0], entry[1], entry[2], damageFarForwardOnly)) {
				double base = CommonflashProcedure.evasiveScore(level, entity, entry[0], entry[1], entry[2], primaryTarget, rangedTooFar, ringAvoidLines);
				// When chasing from too far, candidates scoring 0 or below are dropped.
				if (rangedTooFar && base <= 0.0D) {
					continue;
				}
				workingPool.add(new double[]{entry[0], entry[1], entry[2], base});
			}
		}
		double evasiveRadius = 14.0D;
		double etDx = primaryTarget.m_20185_() - entity.m_20185_();
		double etDz = primaryTarget.m_20189_() - entity.m_20189_();
		double etCenterDist = Math.sqrt(etDx * etDx + etDz * etDz);
		AABB selfBoxXz = entity.m_20191_();
		AABB tgtBoxXz = primaryTarget.m_20191_();
		double edgeDx = Math.max(0.0D, Math.max(selfBoxXz.f_82288_ - tgtBoxXz.f_82291_, tgtBoxXz.f_82288_ - selfBoxXz.f_82291_));
		double edgeDz = Math.max(0.0D, Math.max(selfBoxXz.f_82290_ - tgtBoxXz.f_82293_, tgtBoxXz.f_82290_ - selfBoxXz.f_82293_));
		double etDist = Math.sqrt(edgeDx * edgeDx + edgeDz * edgeDz);
		double centerX, centerZ, centerY;
		// Uses the horizontal gap between the two boxes, which is 0 when they overlap. Up to 28
		// apart, sampling centres on the midpoint; beyond that, the centre is 14 ahead of this
		// entity toward the target at its own height, e.g. self x=0, target x=40 gives centre
		// x=14.
		if (etDist <= evasiveRadius * 2.0D) {
			centerX = (entity.m_20185_() + primaryTarget.m_20185_()) * 0.5D;
			centerZ = (entity.m_20189_() + primaryTarget.m_20189_()) * 0.5D;
			centerY = (entity.m_20186_() + primaryTarget.m_20186_()) * 0.5D;
		} else {
			// Guards the divide when both centres share the same x and z.
			double dirLen = Math.max(etCenterDist, 1.0E-6D);
			centerX = entity.m_20185_() + (etDx / dirLen) * evasiveRadius;
			centerZ = entity.m_20189_() + (etDz / dirLen) * evasiveRadius;
			centerY = entity.m_20186_();
		}
		// 32 random samples at radius 4 to 14 from the centre. Each sample keeps at most one
		// height, the first offset that passes.
		for (int i = 0; i < 32; i++) {
			double angle = Math.random() * Math.PI * 2.0D;
			double radius = 4.0D + Math.random() * (evasiveRadius - 4.0D);
			double candX = centerX + Math.cos(angle) * radius;
			double candZ = centerZ + Math.sin(angle) * radius;
			// When chasing from too far, the same height is tried first; otherwise lower heights
			// are tried first.
			int[] yOffsets = rangedTooFar ? new int[]{0, -1, 1, -2, 2} : new int[]{-2, -1, 0, 1, 2};
			for (int yOff : yOffsets) {
				double candY = centerY + yOff;
				if (!CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, candX, candY, candZ, primaryTarget, lostSight) || !CommonflashProcedure.damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly)) {
					continue;
				}
				double base = CommonflashProcedure.evasiveScore(level, entity, candX, candY, candZ, primaryTarget, rangedTooFar, ringAvoidLines);
				if (rangedTooFar && base <= 0.0D) {
					continue;
				}
				workingPool.add(new double[]{candX, candY, candZ, base});
				break;
			}
		}
		List<double[]> validPool = new ArrayList<>(workingPool);
		// Highest score first; entries without a score sort last.
		validPool.sort((a, b) -> Double.compare(b != null && b.length > 3 ? b[3] : -Double.MAX_VALUE, a != null && a.length > 3 ? a[3] : -Double.MAX_VALUE));
		// Only the top 16 are persisted, but the full sorted list is still used for the choice
		// below.
		List<double[]> storedPool = validPool.size() > 16 ? new ArrayList<>(validPool.subList(0, 16)) : validPool;
		entity.getPersistentData().m_128359_("evasive_pool", CommonflashProcedure.encodeEvasivePool(storedPool));
		// A non-positive safe distance falls back to 6.
		double safe = distancesafe > 0.0D ? distancesafe : 6.0D;
		boolean otherActivation = (target && dis2 < safe) || rangedTooFar || orbitWallEvasiveOverride || entity.getPersistentData().m_128471_("evasive_close_threat") || entity.getPersistentData().m_128459_("cntlost") > 16.0D || entity.getPersistentData().m_128459_("cntlost2") > 16.0D;
		boolean anyActivation = otherActivation || closeRingActivation || damageEvasiveActivation;
		// aa01 builds toward a teleport. Damage sets it straight to 20; otherwise it rises by 2,
		// or 6 with a ring threat, clamped to 0..20. Starting from 0, a plain activation passes 8
		// on the fifth call (10) and a ring activation on the second (12).
		if (anyActivation) {
			if (damageEvasiveActivation) {
				entity.getPersistentData().m_128347_("aa01", 20.0D);
			} else {
				double inc = 2.0D;
				if (closeRingActivation)
					inc += 4.0D;
				double aa01Now = entity.getPersistentData().m_128459_("aa01");
				entity.getPersistentData().m_128347_("aa01", Math.min(20.0D, Math.max(aa01Now + inc, 0.0D)));
			}
		}
		boolean shouldTeleport = anyActivation && entity.getPersistentData().m_128459_("aa01") > 8.0D;
		boolean emergencyForceTrigger = closeRingActivation || damageEvasiveActivation || entity.getPersistentData().m_128459_("cntlost") > 16.0D || entity.getPersistentData().m_128459_("cntlost2") > 16.0D || orbitWallEvasiveOverride || farEvasiveChase;
		// Caps a longer cooldown at 10, the value a normal run sets, so urgent triggers never wait
		// longer than that.
		if ((closeRingActivation || damageEvasiveActivation) && entity.getPersistentData().m_128459_("evasive_tp_cd") > 10.0D) {
			entity.getPersistentData().m_128347_("evasive_tp_cd", 10.0D);
		}
		// Only a cooldown of zero or below allows a run. Emergency triggers skip the extra
		// cooldown but never the base one.
		if (shouldTeleport && !(entity.getPersistentData().m_128459_("evasive_tp_cd") > 0.0D)) {
			if (emergencyForceTrigger || !(entity.getPersistentData().m_128459_("evasive_extra_cd") > 0.0D)) {
				if (damageEvasiveActivation || !validPool.isEmpty() || retreatChainNode != null) {
					// Damage with an empty pool always returns here, whether or not the wall guide
					// run starts, so it never falls through to the pool-based pickers.
					if (damageEvasiveActivation && validPool.isEmpty()) {
						Vec3 wallGuideRoute = chooseDamageEmptyWallGuideDirection(level, entity);
						if (wallGuideRoute != null
								&& startDamageSideEvasiveRun(world, entity, wallGuideRoute)) {
							return;
						}
						return;
					}
					// The damage side override is only tried while the target is in sight.
					if (damageEvasiveActivation && !lostSight && !validPool.isEmpty()) {
						Vec3 damageSideRoute = chooseDamageSideOverrideDirection(level, entity, validPool, dis2);
						if (damageSideRoute != null && startDamageSideEvasiveRun(world, entity, damageSideRoute))
							return;
					}
					if (!damageEvasiveActivation && retreatChainNode != null) {
						CommonflashProcedure.startEvasiveRunToward(world, entity, retreatChainNode.m_7096_(), retreatChainNode.m_7098_(), retreatChainNode.m_7094_(), true, true);
						return;
					}
					// If no far candidate has a clear line, fall back to score order without that
					// check.
					if (CommonflashProcedure.startTopKDistanceLosEvasiveRun(world, level, entity, validPool, primaryTarget, lostSight, emergencyForceTrigger)) {
						return;
					}
					CommonflashProcedure.startLayeredEvasiveRun(world, level, entity, validPool, primaryTarget, lostSight, emergencyForceTrigger);
				}
			}
		}
	}

	/**
	 * Flattest layer first, then higher score within a layer.
	 */
	private static void sortEvasivePoolByAbsYLayer(Entity entity, List<double[]> pool) {
		if (entity == null || pool == null || pool.isEmpty()) {
			return;
		}
		pool.sort((a, b) -> {
			int layerA = CommonflashProcedure.evasiveCandidateAbsYLayer(entity, a);
			int layerB = CommonflashProcedure.evasiveCandidateAbsYLayer(entity, b);
			if (layerA != layerB) {
				return Integer.compare(layerA, layerB);
			}
			double scoreA = a != null && a.length > 3 ? a[3] : -Double.MAX_VALUE;
			double scoreB = b != null && b.length > 3 ? b[3] : -Double.MAX_VALUE;
			return Double.compare(scoreB, scoreA);
		});
	}

	/**
	 * Tries candidates in the given order and starts at the first that still passes the candidate
	 * check.
	 */
	private static boolean startLayeredEvasiveRun(LevelAccessor world, Level level, Entity entity, List<double[]> validPool, Entity primaryTarget, boolean lostSight, boolean emergencyForceTrigger) {
		if (world == null || level == null || entity == null || validPool == null || validPool.isEmpty()) {
			return false;
		}
		for (double[] chosen : validPool) {
			if (chosen == null || chosen.length < 3 || !CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, chosen[0], chosen[1], chosen[2], primaryTarget, lostSight)) {
				continue;
			}
			if (CommonflashProcedure.startEvasiveRunToward(world, entity, chosen[0], chosen[1], chosen[2], emergencyForceTrigger, false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the first 16 entries, which are score-ordered, then tries the farthest first,
	 * requiring a clear line of sight.
	 */
	private static boolean startTopKDistanceLosEvasiveRun(LevelAccessor world, Level level, Entity entity, List<double[]> validPool, Entity primaryTarget, boolean lostSight, boolean emergencyForceTrigger) {
		if (world == null || level == null || entity == null || validPool == null || validPool.isEmpty()) {
			return false;
		}
		List<double[]> topK = new ArrayList<>();
		int limit = Math.min(16, validPool.size());
		for (int i = 0; i < limit; i++) {
			double[] entry = validPool.get(i);
			if (entry == null || entry.length < 3) {
				continue;
			}
			topK.add(entry);
		}
		topK.sort((a, b) -> Double.compare(CommonflashProcedure.evasiveCandidateDistanceSqr(entity, b), CommonflashProcedure.evasiveCandidateDistanceSqr(entity, a)));
		for (double[] chosen : topK) {
			if (!CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, chosen[0], chosen[1], chosen[2], primaryTarget, lostSight)) {
				continue;
			}
			if (!CommonflashProcedure.selfLosSolidClear(level, entity, chosen[0], chosen[1], chosen[2])) {
				continue;
			}
			if (CommonflashProcedure.startEvasiveRunToward(world, entity, chosen[0], chosen[1], chosen[2], emergencyForceTrigger, false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Invalid entries return -1 so they sort after every real distance.
	 */
	private static double evasiveCandidateDistanceSqr(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return -1.0D;
		}
		double dx = entry[0] - entity.m_20185_();
		double dy = entry[1] - entity.m_20186_();
		double dz = entry[2] - entity.m_20189_();
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Aims at the candidate raised by eye height, capped at 90% of the box height.
	 */
	private static boolean selfLosSolidClear(Level level, Entity entity, double x, double y, double z) {
		if (level == null || entity == null) {
			return false;
		}
		Vec3 from = entity.m_20299_(1.0F);
		Vec3 to = new Vec3(x, y + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9D), z);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}

	/**
	 * Layer is ceil(|normalised y| / 0.1) clamped to 1..10, e.g. 0.25 gives 3 and flat gives 1.
	 * Invalid entries get 11, after all valid ones.
	 */
	private static int evasiveCandidateAbsYLayer(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return 11;
		}
		double absY = CommonflashProcedure.evasiveCandidateAbsY(entity, entry[0], entry[1], entry[2]);
		int layer = (int) Math.ceil(absY / 0.1D);
		return Math.max(1, Math.min(10, layer));
	}

	private static double evasiveCandidateAbsY(Entity entity, double x, double y, double z) {
		if (entity == null) {
			return 1.0D;
		}
		return CommonflashProcedure.normalizedAbsY(new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_()));
	}

	/**
	 * A zero-length direction counts as fully vertical.
	 */
	private static double normalizedAbsY(Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6D) {
			return 1.0D;
		}
		return Math.min(1.0D, Math.abs(direction.m_82541_().m_7098_()));
	}

	/**
	 * Turns a layer back into its upper y bound, clamped to 0.1..1.
	 */
	private static double evasiveAbsYLayerLimit(int layer) {
		return Math.min(1.0D, Math.max(0.1D, layer * 0.1D));
	}

	/**
	 * Fails only when the target is the current position. The extra cooldown is round(26 * (1 -
	 * cramp)), e.g. cramp 0.5 gives 13 ticks; emergencies use cramp 1, giving 0.
	 */
	private static boolean startEvasiveRunToward(LevelAccessor world, Entity entity, double x, double y, double z, boolean emergencyForceTrigger, boolean chainRun) {
		double dx = x - entity.m_20185_();
		double dy = y - entity.m_20186_();
		double dz = z - entity.m_20189_();
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D) {
			return false;
		}
		entity.getPersistentData().m_128347_("evasive_tp_cd", 10.0D);
		double crampScoreNow = emergencyForceTrigger ? 1.0 : CommonflashProcedure.getOrComputeCrampScore(world, entity);
		double extraCdTicks = Math.round(26.0 * (1.0 - crampScoreNow));
		entity.getPersistentData().m_128347_("evasive_extra_cd", extraCdTicks);
		entity.getPersistentData().m_128347_("evasive_run_x", x);
		entity.getPersistentData().m_128347_("evasive_run_y", y);
		entity.getPersistentData().m_128347_("evasive_run_z", z);
		// Chain runs store a zero run direction but keep the real one in the old_ fields.
		entity.getPersistentData().m_128347_("evasive_run_dx", chainRun ? 0.0 : dx / len);
		entity.getPersistentData().m_128347_("evasive_run_dy", chainRun ? 0.0 : dy / len);
		entity.getPersistentData().m_128347_("evasive_run_dz", chainRun ? 0.0 : dz / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dx", dx / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dy", dy / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dz", dz / len);
		entity.getPersistentData().m_128379_("evasive_run_chain", chainRun);
		entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		return true;
	}

	/**
	 * Runs 12 blocks unless the sweep, up to 32, hits sooner; then it stops 1 short with a floor
	 * of 2, e.g. a hit at 5 gives 4.
	 */
	private static boolean startDamageSideEvasiveRun(LevelAccessor world, Entity entity, Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6D) {
			return false;
		}
		Vec3 dir = direction.m_82541_();
		Level level = entity.m_9236_();
		double runDistance = 12.0D;
		if (level != null) {
			double hit = CommonflashProcedure.sweepFirstHitDistance(level, entity, dir, 32.0D);
			if (hit < runDistance) {
				runDistance = Math.max(2.0D, hit - 1.0D);
				if (runDistance < 2.0D)
					return false;
			}
		}
		double x = entity.m_20185_() + dir.m_7096_() * runDistance;
		double y = entity.m_20186_() + dir.m_7098_() * runDistance;
		double z = entity.m_20189_() + dir.m_7094_() * runDistance;
		if (!CommonflashProcedure.startEvasiveRunToward(world, entity, x, y, z, true, false)) {
			return false;
		}
		entity.getPersistentData().m_128347_("evasive_run_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_dz", dir.m_7094_());
		// Set after startEvasiveRunToward, which always clears this flag; setting it earlier would
		// be overwritten.
		entity.getPersistentData().m_128379_("evasive_damage_side_override", true);
		entity.getPersistentData().m_128379_("evasive_run_chain", false);
		return true;
	}

	/**
	 * Refines the best pool direction, passing it as both seeds.
	 */
	private static Vec3 chooseDamageSideOverrideDirection(Level level, Entity entity, List<double[]> validPool, double dis2) {
		List<Vec3> ringAvoidLines = collectRingAvoidanceLines(level, entity);
		Vec3 finalDir = bestDamageSidePoolDirection(level, entity, validPool, ringAvoidLines, dis2);
		if (finalDir == null) {
			return null;
		}
		return bestDamageSideDandelionDirection(level, entity, finalDir, finalDir, null, ringAvoidLines, dis2);
	}

	/**
	 * Sweeps 256 sphere directions against the wall guide. The guide itself is the baseline, so a
	 * candidate must strictly beat it.
	 */
	private static Vec3 chooseDamageEmptyWallGuideDirection(Level level, Entity entity) {
		if (level == null || entity == null) {
			return null;
		}
		Vec3 wallGuide = CommonflashProcedure.commonflashDandelionNet(level, entity, 16.0D, true);
		if (wallGuide.m_82556_() <= 1.0E-6D) {
			wallGuide = CommonflashProcedure.escapeWallContextGuide(level, entity);
		}
		if (wallGuide.m_82556_() <= 1.0E-6D) {
			return null;
		}
		Vec3 guide = wallGuide.m_82541_();
		Vec3 best = guide;
		double bestScore = CommonflashProcedure.escapeWallGuidedDirectionScore(level, entity, guide, guide, guide);
		for (int i = 0; i < 256; i++) {
			Vec3 candidate = CommonflashProcedure.sphericalDandelionDirection(i, 256);
			if (candidate.m_82556_() <= 1.0E-6D) {
				continue;
			}
			candidate = candidate.m_82541_();
			double score = CommonflashProcedure.escapeWallGuidedDirectionScore(level, entity, candidate, guide, guide);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		Vec3 stable = CommonflashProcedure.stabilizeRememberedDirection(entity, "cf_damage_empty_wallguide", best, 20.0D, 8);
		// Falls back to the unstabilised best if the remembered direction is zero.
		return stable.m_82556_() > 1.0E-6D ? stable.m_82541_() : best.m_82541_();
	}

	/**
	 * Sums the weighted terms for each pool entry. On equal scores the later entry wins; returns
	 * null if no entry is offset from the entity.
	 */
	private static Vec3 bestDamageSidePoolDirection(Level level, Entity entity, List<double[]> validPool, List<Vec3> ringAvoidLines, double dis2) {
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity));
		double bestScore = -Double.MAX_VALUE;
		Vec3 best = null;
		for (double[] entry : validPool) {
			if (entry == null || entry.length < 3) {
				continue;
			}
			Vec3 dir = new Vec3(entry[0] - entity.m_20185_(), entry[1] - entity.m_20186_(), entry[2] - entity.m_20189_());
			if (dir.m_82556_() < 1.0E-6D) {
				continue;
			}
			double score = damageThreatDotPenalty(entity, entry[0], entry[1], entry[2], 0.75 * 50.0) + ringLineAvoidanceScore(entity, entry[0], entry[1], entry[2], ringAvoidLines, 50.0) + ringLineDirectRushPenalty(entity, entry[0], entry[1], entry[2], ringAvoidLines, 160.0) + dandelionHorizontalPreferenceScore(entity, dir) + damageOrbitScore(dir, orbitGuide, probeDamageOrbitTakeoverBonus(entity, 90.0)) + probeDamageFinalFireOrbitTakeoverScore(dir, entity, orbitGuide, 140.0) + probeDamageReverseConeScore(dir, entity, 140.0) + probeDamageFrontSidePreferenceScore(dir, entity, 180.0, 200.0) + probeDamageUnsafeSidePenalty(dir, entity, 160.0);
			if (!(score <= bestScore)) {
				bestScore = score;
				best = dir.m_82541_();
			}
		}
		return best;
	}

}
