package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	private static boolean steerFlashdriveVelocity(Level level, Entity entity, double sloweffect) {
		Vec3 outputDir = new Vec3(entity.getPersistentData().m_128459_("dest1"),
				entity.getPersistentData().m_128459_("dest2"),
				entity.getPersistentData().m_128459_("dest3"));
		// Non-finite or near-zero dest values leave motion untouched and return false.
		if (!Double.isFinite(outputDir.m_7096_()) || !Double.isFinite(outputDir.m_7098_())
				|| !Double.isFinite(outputDir.m_7094_()) || outputDir.m_82556_() < 1e-6)
			return false;
		outputDir = outputDir.m_82541_();
		outputDir = commonDirectVelocityFrozenDirection(entity, outputDir, 180.0);
		double currentSpeed = entity.m_20184_().m_82553_();
		double speedStep = 0.2 * sloweffect;
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, outputDir, 0.0);
		// The 0.05 floor keeps a crawl even when the wall-risk multiplier is near zero.
		double targetSpeed = Math.max(0.05, 1.25 * sloweffect * wallRiskMult);
		double speedCap = Math.max(0.05, 1.25 * sloweffect);
		// Approach the target speed by at most one step per tick
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		if (adjustedSpeed < targetSpeed)
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		else if (adjustedSpeed > targetSpeed)
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		Vec3 adjusted = outputDir.m_82490_(adjustedSpeed);
		// The direction from commonDirectVelocityFrozenDirection is not normalised again, so the
		// length is measured once more before capping.
		adjustedSpeed = adjusted.m_82553_();
		if (adjustedSpeed > speedCap && adjustedSpeed > 1e-6)
			adjusted = adjusted.m_82490_(speedCap / adjustedSpeed);
		// The sweep is computed from the change in velocity, not the new velocity itself.
		double wallSweepScale = currentMotionSweepStrength(level, entity, adjusted.m_82546_(entity.m_20184_()));
		if (wallSweepScale < 0.999)
			adjusted = adjusted.m_82490_(wallSweepScale);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		return true;
	}

	private static Vec3 flyscorePlannedOutputDirection(Entity entity, Entity target, Vec3 desiredDir, double dis2) {
		Vec3 targetDir = desiredDir != null && desiredDir.m_82556_() > 1e-6 ? desiredDir.m_82541_()
				: fallbackFlyscoreDirection(entity);
		if (targetDir.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		Vec3 motion = entity.m_20184_();
		double currentSpeed = motion.m_82553_();
		// When nearly still, currentDir equals targetDir, so the turn limit does not apply.
		Vec3 currentDir = currentSpeed > 1e-6 ? motion.m_82490_(1.0 / currentSpeed) : targetDir;
		Vec3 steeredDir = rotateDirectionToward(currentDir, targetDir, Math.toRadians(flyscoreTurnLimitDegrees(dis2)));
		if (steeredDir.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return flyscoreCloseSideDirection(entity, target, steeredDir, dis2);
	}

	private static Vec3 flyscoreCloseSideDirection(Entity entity, Entity target, Vec3 desiredDir, double dis2) {
		Vec3 outputDir = desiredDir.m_82541_();
		// Side steering applies only for a live target with dis2 below 37.
		if (target == null || !target.m_6084_() || dis2 >= 37.0)
			return outputDir;
		Vec3 tangentDir = flyscoreTargetHorizontalTangent(entity, target);
		if (tangentDir.m_82556_() < 1e-6)
			return outputDir;
		double closeT = flyscoreCloseSideStrength(dis2);
		Vec3 blended = outputDir.m_82490_(1.0 - closeT).m_82549_(tangentDir.m_82490_(closeT));
		Vec3 firePushDir = flyscoreFireHorizontalDirection(entity);
		if (firePushDir.m_82556_() > 1e-6) {
			double firePush = closeT * flyscoreCloseFirePushRatio(dis2);
			if (firePush > 1e-6)
				blended = blended.m_82549_(firePushDir.m_82490_(firePush));
		}
		// If the blend cancels out, fall back to the pure tangent.
		if (blended.m_82556_() < 1e-6)
			blended = tangentDir;
		return blended.m_82541_();
	}

	private static Vec3 applyFlyscoreCloseSideVelocity(Entity entity, Vec3 velocity, Vec3 outputDir, double dis2) {
		return velocity;
	}

	private static Vec3 flyscoreTargetHorizontalTangent(Entity entity, Entity target) {
		if (target == null || !target.m_6084_())
			return Vec3.f_82478_;
		Vec3 radial = new Vec3(entity.m_20185_() - target.m_20185_(), 0.0, entity.m_20189_() - target.m_20189_());
		// With the entity directly above or below the target, the fire direction stands in for the
		// radial.
		if (radial.m_82556_() < 1e-6) {
			Vec3 fire = flyscoreFireHorizontalDirection(entity);
			if (fire.m_82556_() < 1e-6)
				return Vec3.f_82478_;
			radial = fire;
		}
		radial = radial.m_82541_();
		double dir = entity.getPersistentData().m_128459_("dir");
		// A missing "dir" counts as 1. Only its sign matters after normalising.
		if (dir == 0.0)
			dir = 1.0;
		// Perpendicular to the radial vector, side picked by "dir"
		return new Vec3(-radial.m_7094_() * dir, 0.0, radial.m_7096_() * dir).m_82541_();
	}

	private static Vec3 flyscoreFireHorizontalDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), 0.0,
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-6) {
			Vec3 view = entity.m_20252_(1.0F);
			// The horizontal view vector is used when no fire direction is stored. Looking
			// straight up or down gives zero.
			fire = new Vec3(view.m_7096_(), 0.0, view.m_7094_());
		}
		if (fire.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return fire.m_82541_();
	}

	private static double flyscoreCloseSideStrength(double dis2) {
		if (dis2 <= 23.0)
			return 1.0;
		if (dis2 >= 37.0)
			return 0.0;
		// Example: dis2 = 30 gives t = 0.5 and a strength of 0.5.
		double t = (37.0 - dis2) / 14.0;
		t = Math.max(0.0, Math.min(1.0, t));
		// Smoothstep
		return t * t * (3.0 - 2.0 * t);
	}

	private static double flyscoreCloseFirePushRatio(double dis2) {
		if (dis2 >= 30.0)
			return 0.0;
		if (dis2 <= 20.0)
			return 0.5;
		// Example: dis2 = 25 gives t = 0.5 and a ratio of 0.25.
		double t = (30.0 - dis2) / 10.0;
		return 0.5 * Math.max(0.0, Math.min(1.0, t));
	}

	private static double flyscoreTurnLimitDegrees(double dis2) {
		if (dis2 <= 23.0)
			return 10.0;
		if (dis2 >= 64.0)
			return 5.0;
		// Example: dis2 = 43.5 gives t = 0.5 and a limit of 7.5 degrees.
		double t = (dis2 - 23.0) / 41.0;
		return 10.0 - 5.0 * Math.max(0.0, Math.min(1.0, t));
	}

	// Turns currentDir toward targetDir by at most maxTurn radians
	private static Vec3 rotateDirectionToward(Vec3 currentDir, Vec3 targetDir, double maxTurn) {
		if (currentDir.m_82556_() < 1e-12)
			return targetDir.m_82556_() > 1e-12 ? targetDir.m_82541_() : Vec3.f_82478_;
		if (targetDir.m_82556_() < 1e-12)
			return currentDir.m_82541_();
		Vec3 current = currentDir.m_82541_();
		Vec3 target = targetDir.m_82541_();
		double dot = Math.max(-1.0, Math.min(1.0, current.m_82526_(target)));
		double angle = Math.acos(dot);
		// Within the limit the target is returned as is, so a small remaining turn finishes in one
		// call.
		if (angle <= maxTurn)
			return target;
		// Remove the part of target parallel to current, leaving the perpendicular component that
		// sets the turn plane. current.cos(maxTurn) + perp.sin(maxTurn) then lies exactly maxTurn
		// radians from current inside that plane.
		Vec3 turnAxisDir = target.m_82546_(current.m_82490_(dot));
		// When target is exactly opposite current, no plane is defined, so one is picked by
		// crossing with world up, or with +X when current is nearly vertical, where crossing with
		// up would come out near zero.
		if (turnAxisDir.m_82556_() < 1e-12) {
			turnAxisDir = Math.abs(current.m_7098_()) < 0.9 ? current.m_82537_(new Vec3(0.0, 1.0, 0.0))
					: current.m_82537_(new Vec3(1.0, 0.0, 0.0));
		}
		return current.m_82490_(Math.cos(maxTurn)).m_82549_(turnAxisDir.m_82541_().m_82490_(Math.sin(maxTurn)))
				.m_82541_();
	}

	private static Vec3 stabilizeRememberedDirection(Entity entity, String prefix, Vec3 rawDir, double maxTurnDegrees,
			int staleTicks) {
		if (!isFiniteVector(rawDir) || rawDir.m_82556_() < 1e-12)
			return Vec3.f_82478_;
		Vec3 fresh = rawDir.m_82541_();
		if (entity == null || prefix == null || prefix.isEmpty())
			return fresh;
		double tick = commonflashTick(entity);
		String xKey = prefix + "_x";
		String yKey = prefix + "_y";
		String zKey = prefix + "_z";
		String tickKey = prefix + "_tick";
		Vec3 out = fresh;
		if (entity.getPersistentData().m_128441_(xKey) && entity.getPersistentData().m_128441_(yKey)
				&& entity.getPersistentData().m_128441_(zKey) && entity.getPersistentData().m_128441_(tickKey)) {
			double previousTick = entity.getPersistentData().m_128459_(tickKey);
			Vec3 previous = new Vec3(entity.getPersistentData().m_128459_(xKey),
					entity.getPersistentData().m_128459_(yKey),
					entity.getPersistentData().m_128459_(zKey));
			// Limit the turn only while the remembered direction is recent
			if (isFiniteVector(previous) && previous.m_82556_() > 1e-12 && tick > previousTick
					&& tick - previousTick <= Math.max(0, staleTicks))
				out = rotateDirectionToward(previous.m_82541_(), fresh, Math.toRadians(Math.max(0.0, maxTurnDegrees)));
		}
		// The limited result, not the raw input, is stored, so each later call turns from what was
		// actually used.
		rememberDirectionMemory(entity, prefix, out);
		return out;
	}

	private static void rememberDirectionMemory(Entity entity, String prefix, Vec3 direction) {
		if (entity == null || prefix == null || prefix.isEmpty() || !isFiniteVector(direction)
				|| direction.m_82556_() < 1e-12)
			return;
		Vec3 dir = direction.m_82541_();
		entity.getPersistentData().m_128347_(prefix + "_x", dir.m_7096_());
		entity.getPersistentData().m_128347_(prefix + "_y", dir.m_7098_());
		entity.getPersistentData().m_128347_(prefix + "_z", dir.m_7094_());
		entity.getPersistentData().m_128347_(prefix + "_tick", commonflashTick(entity));
	}

	private static boolean isFiniteVector(Vec3 vector) {
		return vector != null && Double.isFinite(vector.m_7096_()) && Double.isFinite(vector.m_7098_())
				&& Double.isFinite(vector.m_7094_());
	}

	private static void forceFarVelocityInward(Entity entity, double dis2) {
		if (entity == null || dis2 <= 64.0)
			return;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"),
				entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-12)
			return;
		fire = fire.m_82541_();
		Vec3 accel = new Vec3(entity.getPersistentData().m_128459_("commonflash_accel_last_x"),
				entity.getPersistentData().m_128459_("commonflash_accel_last_y"),
				entity.getPersistentData().m_128459_("commonflash_accel_last_z"));
		// Skip when the last remembered acceleration already points toward fire (dot above 0.25),
		// so this correction does not fight a push that is already heading inward.
		if (accel.m_82556_() > 1e-12 && accel.m_82541_().m_82526_(fire) > 0.25)
			return;
		Vec3 motion = entity.m_20184_();
		double speed = motion.m_82553_();
		if (speed < 1e-6)
			return;
		Vec3 current = motion.m_82490_(1.0 / speed);
		double dot = current.m_82526_(fire);
		if (dot > 0.25)
			return;
		double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
		double stopAngle = Math.acos(0.25);
		// Turn at least 10 degrees, or just past the angle at which the dot product reaches 0.25,
		// which is about 75.5 degrees. One call then lifts the dot above 0.25, and the 0.25 check
		// returns early on the next tick.
		double turn = Math.max(Math.toRadians(10.0), angle - stopAngle + 0.0001);
		Vec3 adjustedDir = rotateDirectionToward(current, fire, turn);
		double downBlend = hoverGroundFarawayBlend(entity.m_9236_(), entity);
		if (downBlend > 0.0)
			adjustedDir = rotateDirectionToward(adjustedDir, new Vec3(0.0, -1.0, 0.0), turn * downBlend);
		double wallRiskMult = directSpeedWallRiskMultiplier(entity.m_9236_(), entity, adjustedDir, 0.0);
		// Only the direction changes; the old speed is kept apart from the wall-risk scale.
		Vec3 adjusted = adjustedDir.m_82490_(speed * wallRiskMult);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		rememberCommonflashAcceleration(entity, adjusted.m_82546_(motion));
	}

	private static Vec3 chooseProbeSafeSecondBrainDirection(Entity entity,
			List<double[]> candidates,
			Vec3 probeLineXz,
			Vec3 probePosition) {
		if (entity == null || candidates == null || candidates.isEmpty())
			return Vec3.f_82478_;
		if (probeLineXz == null || probeLineXz.m_82556_() < 1e-6)
			return Vec3.f_82478_;

		final boolean symmetricDamage = probeDamageVectorsSymmetricXz(entity);
		Vec3 reverseConeGuide = probeDamageReverseConeGuide(entity);
		boolean hasProbeCone = probeDamageHasRecentVectors(entity);
		// Escape direction, in order of preference: the reverse-cone guide, then the damage
		// tangent when damage is symmetric or recent, then the reverse of the probe line.
		Vec3 away = reverseConeGuide.m_82556_() > 1e-6 ? reverseConeGuide
				: symmetricDamage || hasProbeCone ? damageDefaultHorizontalTangent(entity)
						: probeLineXz.m_82541_().m_82490_(-1.0);
		if (away.m_82556_() < 1e-6)
			away = probeLineXz.m_82541_().m_82490_(-1.0);
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, probeLineXz, symmetricDamage);
		double reverseConeWeight = probeDamageReverseConeWeight(entity);
		double orbitBonus = probeDamageOrbitTakeoverBonus(entity, 180.0);

		Vec3 best = reverseConeGuide.m_82556_() > 1e-6 ? reverseConeGuide
				: (symmetricDamage || hasProbeCone) && orbitGuide.m_82556_() > 1e-6 ? orbitGuide : Vec3.f_82478_;
		// The guide direction starts as the score to beat, so a candidate replaces it only by
		// scoring strictly higher. With no guide, any candidate wins, and an empty or all-zero
		// pool returns zero.
		double bestScore = best.m_82556_() > 1e-6
				? (reverseConeGuide.m_82556_() > 1e-6 ? 140.0 * reverseConeWeight : orbitBonus)
				: -Double.MAX_VALUE;
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			Vec3 dirXz = flattenXz(dir);
			if (dir.m_82556_() < 1e-6 || dirXz.m_82556_() < 1e-6)
				continue;
			double escapeDot = dirXz.m_82541_().m_82526_(away);
			double orbitDot = orbitGuide.m_82556_() > 1e-6 ? dirXz.m_82541_().m_82526_(orbitGuide) : 0.0;
			double horizontal = 1.0 - normalizedAbsY(dir);
			double distanceScore = damagedProbeDistanceScore(entity, entry, probePosition);
			double originalScore = entry != null && entry.length > 3 ? entry[3] : 0.0;
			double escapeWeight = reverseConeGuide.m_82556_() > 1e-6 ? 140.0 * reverseConeWeight : 70.0;
			double score = Math.max(0.0, escapeDot) * escapeWeight
					+ Math.max(0.0, orbitDot) * orbitBonus
					+ probeDamageFinalFireOrbitTakeoverScore(dir, entity, orbitGuide, 140.0)
					+ probeDamageFrontSidePreferenceScore(dir, entity, 180.0, 200.0)
					+ probeDamageUnsafeSidePenalty(dir, entity, 160.0)
					+ horizontal * 120.0
					+ distanceScore
					+ originalScore * 0.01;
			if (score > bestScore) {
				bestScore = score;
				best = dir.m_82541_();
			}
		}
		return best;
	}

	private static Vec3 directionTo(Entity entity, Vec3 target) {
		Vec3 delta = target.m_82492_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		if (delta.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return delta.m_82541_();
	}

	private static Vec3 syncEvasiveRunVectorToChainNode(Entity entity, Vec3 node) {
		Vec3 direction = directionTo(entity, node);
		if (direction.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		// Stores the node position and the unit heading toward it. Nothing is stored when the
		// entity is on the node.
		entity.getPersistentData().m_128347_("evasive_run_x", node.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_y", node.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_z", node.m_7094_());
		entity.getPersistentData().m_128347_("evasive_run_dx", direction.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_dy", direction.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_dz", direction.m_7094_());
		return direction;
	}

	private static void syncFlashdriveDestToDirection(Entity entity, Vec3 direction, double scale) {
		if (direction == null || direction.m_82556_() < 1e-6)
			return;
		// The steering code normalises dest1..dest3, so scale does not change steering speed
		// there. A scale of 0 stores zeros, which makes that steering return false.
		Vec3 dir = direction.m_82541_().m_82490_(scale);
		entity.getPersistentData().m_128347_("dest1", dir.m_7096_());
		entity.getPersistentData().m_128347_("dest2", dir.m_7098_());
		entity.getPersistentData().m_128347_("dest3", dir.m_7094_());
	}

	private static Vec3 secondBrainEvasiveRunDirection(Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128471_("path2_valid"))
			return Vec3.f_82478_;
		Vec3 limitedPath2 = new Vec3(entity.getPersistentData().m_128459_("pathfindingx2"),
				entity.getPersistentData().m_128459_("pathfindingy2"),
				entity.getPersistentData().m_128459_("pathfindingz2"));
		// A stored limited path vector takes precedence. The path2 target node is used only when
		// that vector is zero.
		if (limitedPath2.m_82556_() > 1e-6)
			return refineSecondBrainEvasiveRunDirection(entity, limitedPath2.m_82541_());
		Vec3 node = new Vec3(entity.getPersistentData().m_128459_("path2_tx"),
				entity.getPersistentData().m_128459_("path2_ty"),
				entity.getPersistentData().m_128459_("path2_tz"));
		return refineSecondBrainEvasiveRunDirection(entity, directionTo(entity, node));
	}

	private static Vec3 refineSecondBrainEvasiveRunDirection(Entity entity, Vec3 baseDirection) {
		if (entity == null || baseDirection == null || baseDirection.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		Vec3 base = baseDirection.m_82541_();
		List<double[]> candidates = parseEvasivePool(entity.getPersistentData().m_128461_("path2_candidates"));
		if (candidates.isEmpty())
			return base;

		List<double[]> xzCandidates = secondBrainCandidatesInXzCone(entity, base, candidates);
		if (xzCandidates.isEmpty())
			return base;

		Vec3 refined = chooseMoreHorizontalSecondBrainDirection(entity, base, xzCandidates);
		Vec3 probePosition = currentDamagedProbePosition(entity);
		Vec3 probeLine = currentProbeDamageXzLine(entity, probePosition);
		Vec3 refinedXz = flattenXz(refined);
		// Only when the refined heading is within 30 degrees of the probe damage line is the pick
		// redone with probe-aware scoring, and only from the cone-filtered candidates.
		if (probeLine.m_82556_() > 1e-6 && refinedXz.m_82556_() > 1e-6
				&& refinedXz.m_82541_().m_82526_(probeLine) >= SECOND_BRAIN_PROBE_DANGER_DOT) {
			Vec3 probeSafe = chooseProbeSafeSecondBrainDirection(entity, xzCandidates, probeLine, probePosition);
			if (probeSafe.m_82556_() > 1e-6)
				refined = probeSafe;
		}
		return refined.m_82556_() > 1e-6 ? refined.m_82541_() : base;
	}

	private static List<double[]> secondBrainCandidatesInXzCone(Entity entity,
			Vec3 baseDirection, List<double[]> candidates) {
		List<double[]> filtered = new ArrayList<>();
		Vec3 baseXz = flattenXz(baseDirection);
		if (entity == null || candidates == null || candidates.isEmpty() || baseXz.m_82556_() < 1e-6)
			return filtered;
		baseXz = baseXz.m_82541_();
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			Vec3 dirXz = flattenXz(dir);
			if (dirXz.m_82556_() < 1e-6)
				continue;
			// Keeps entries whose horizontal heading is within 30 degrees of the base heading.
			if (dirXz.m_82541_().m_82526_(baseXz) >= SECOND_BRAIN_RESELECT_XZ_CONE_DOT)
				filtered.add(entry);
		}
		return filtered;
	}

	private static Vec3 chooseMoreHorizontalSecondBrainDirection(Entity entity, Vec3 current, List<double[]> candidates) {
		Vec3 best = current;
		// A candidate must beat the stored path2_score, so with no better entry the current
		// direction is kept.
		double bestScore = entity != null ? entity.getPersistentData().m_128459_("path2_score") : -Double.MAX_VALUE;
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			if (dir.m_82556_() < 1e-6)
				continue;
			double score = entry != null && entry.length > 3 ? entry[3] : 0.0;
			if (score > bestScore) {
				best = dir.m_82541_();
				bestScore = score;
			}
		}
		return best.m_82556_() > 1e-6 ? best.m_82541_() : current;
	}

	private static final double SECOND_BRAIN_RESELECT_XZ_CONE_DOT = Math.cos(Math.toRadians(30.0));

	private static final double SECOND_BRAIN_PROBE_DANGER_DOT = Math.cos(Math.toRadians(30.0));

	/**
	 * Full bonus when direction lies in the plane, none along its normal. For example, |dot| = 0.5
	 * gives half of maxBonus.
	 */
	private static double damageOrbitScore(Vec3 direction, Vec3 planeNormal, double maxBonus) {
		if (direction == null || planeNormal == null || maxBonus <= 0.0)
			return 0.0;
		if (direction.m_82556_() < 1e-6 || planeNormal.m_82556_() < 1e-6)
			return 0.0;
		double dot = Math.abs(direction.m_82541_().m_82526_(planeNormal.m_82541_()));
		return maxBonus * Math.max(0.0, 1.0 - dot);
	}

}
