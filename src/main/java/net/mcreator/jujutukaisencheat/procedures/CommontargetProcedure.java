/*
 * Runs one targeting and movement-planning step for a mob and returns its distances and firing
 * direction in a Result. execute checks or drops the mob's target, measures gaps to it, predicts
 * the target's next position to build a unit fire direction, updates blocked-line counters and
 * skill choice, and writes most of this state into the entity's persistent data under string keys.
 * Later calls read those keys back, so each call depends on positions and velocities stored by the
 * previous one. It then maintains a set of up to 20 damage probes, scores 600 sample points in a
 * shell around the mob and publishes the best movement direction with a ranked candidate list.
 * Helpers also turn the mob's look toward its velocity when flying or swimming, and ease a synced
 * body side roll value for DemoEntity.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModGameRules;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommontargetProcedure {
	/**
	 * Number of shell sample points scored on every runProbeBrain call; brainShellOffset spreads
	 * indices 0 to 599 over the shell between the inner and outer radius below.
	 */
	private static final int BRAIN_PROBES = 600;
	private static final double BRAIN_SHELL_INNER_RADIUS = 3.0;
	private static final double BRAIN_SHELL_OUTER_RADIUS = 30.0;
	/**
	 * Below this dis2 the probe brain also runs against a live target, and limitPath2PitchDelta
	 * stops limiting pitch changes.
	 */
	private static final double BRAIN_FORCE_TARGET_DISTANCE = 24.0;
	private static final double BRAIN_GOLDEN_ANGLE = 2.399963229728653;
	private static final double BRAIN_LOS_BONUS = 36.0;
	private static final double BRAIN_MIN_TARGET_DISTANCE = 12.0;
	private static final double BRAIN_MIN_SELF_DISTANCE = 8.0;
	private static final double BRAIN_TARGET_DISTANCE_BONUS = 30.0;
	private static final double BRAIN_TARGET_DISTANCE_BONUS_FULL = 36.0;
	private static final double BRAIN_TARGET_Y_PLANE_BONUS = 36.0;
	private static final double BRAIN_TARGET_Y_PLANE_RANGE = 12.0;
	/**
	 * Scales closeRingDistanceThreat before it is capped at 24 and added to the safe distance; a
	 * threat value of 4 adds 8 blocks.
	 */
	private static final double CLOSE_RING_SAFE_DISTANCE_MULTIPLIER = 2.0;
	/**
	 * Size of the sorted best-candidate table in runProbeBrain; only these top scores reach
	 * path2_candidates.
	 */
	private static final int BRAIN_TOP_K = 48;
	private static final double BRAIN_LEVEL_DISTANCE_START = 16.0;
	private static final double BRAIN_LEVEL_DISTANCE_FULL = 24.0;
	private static final double BRAIN_LEVEL_LINE_BONUS = 12.0;
	/**
	 * Largest pitch change in degrees allowed between the previously published path direction and
	 * a new one while the target is at or beyond the force distance.
	 */
	private static final double BRAIN_PATH2_MAX_Y_PITCH_DELTA_DEG = 20.0;
	private static final int DAMAGE_PROBE_COUNT = 20;
	/**
	 * Minimum game-tick gap between probe refresh cycles, and also the age after which
	 * clearStaleProbeDamageState wipes damage fields.
	 */
	private static final int DAMAGE_PROBE_REFRESH_TICKS = 10;
	private static final double BRAIN_FIRE_DOT_BONUS = 24.0;
	private static final double BRAIN_PROBE_DAMAGE_SIDE_BONUS = 24.0;
	private static final double BRAIN_ENTITY_DAMAGE_SIDE_BONUS = 20.0;
	private static final double BRAIN_HORIZONTAL_PLANE_BONUS = 1.0;
	private static final double BRAIN_VERTICAL_PLANE_PENALTY = 1.0;
	private static final double BRAIN_EVASIVE_OLD_VECTOR_BONUS = 24.0;
	private static final double BRAIN_EVASIVE_ENTITY_Y_PLANE_BONUS = 36.0;
	private static final double BRAIN_EVASIVE_ENTITY_Y_PLANE_RANGE = 4.0;
	/**
	 * aa05 must exceed this gate before any clip penalty is computed; the next three constants set
	 * the ramp range, the full-penalty distance and the penalty scale.
	 */
	private static final double BRAIN_AA05_CLIP_GATE = 0.1;
	private static final double BRAIN_AA05_CLIP_RANGE = 24.0;
	private static final double BRAIN_AA05_CLIP_FULL_PENALTY_DISTANCE = 1.0;
	private static final double BRAIN_AA05_CLIP_FULL_PENALTY = 0.0;
	/**
	 * Damage direction vectors older than this many ticks, measured against game time, stop adding
	 * side scores.
	 */
	private static final double PROBE_DAMAGE_VECTOR_MEMORY_TICKS = 5.0;
	private static final double ENTITY_DAMAGE_VECTOR_MEMORY_TICKS = 5.0;
	/**
	 * Flight scores at or below START give no velocity look blend, and scores at or above FULL
	 * give the full blend; a score of 0.6 gives 0.5.
	 */
	private static final double FLIGHT_LOOK_BLEND_SCORE_START = 0.40;
	private static final double FLIGHT_LOOK_BLEND_SCORE_FULL = 0.80;
	private static final double WATER_SWIM_LOOK_MIN_HORIZONTAL_SPEED = 0.03;
	/**
	 * Persistent-data keys that record whether the look was blended toward velocity and by how
	 * much; aazAwareLookPoint writes them, clearAccelerationLookHistory resets them.
	 */
	private static final String CT_FLIGHT_LOOK_BLEND_ACTIVE = "ct_flight_look_blend_active";
	private static final String CT_FLIGHT_LOOK_BLEND = "ct_flight_look_blend";

	/**
	 * Per-call output of execute; dis2 and dis5 are gap distances, dest1, dest2 and dest3 are the
	 * X, Z and Y parts of the unit fire direction, and the other fields are derived from dis2 and
	 * the safe distance.
	 */
	public static class Result {
		public boolean target;
		public double dis2;
		public double dis5;
		public double distancesafe;
		public double dest1;
		public double dest2;
		public double dest3;
		public boolean longrangeshut;
		public boolean shut;
		public double gapPast5;
		public double gapBand;
		public double closeness;
		public double sloweffect;

		/**
		 * These defaults are what execute returns unchanged when the entity is null, and what the
		 * no-target path mostly leaves in place.
		 */
		public Result() {
			this.target = false;
			// Default gap distance; the no-target branch also resets dis2 to this value.
			this.dis2 = 4.5D;
			this.dis5 = 0D;
			this.distancesafe = 0D;
			this.dest1 = 0D;
			this.dest2 = 0D;
			this.dest3 = 0D;
			this.longrangeshut = false;
			this.shut = false;
			this.gapPast5 = 0D;
			this.gapBand = 0D;
			this.closeness = 0D;
			// 1 means unslowed; execute lowers it only when the checked effect is active.
			this.sloweffect = 1D;
		}
	}

	/**
	 * Runs the whole step in a fixed order: drop invalid targets, update roll and attack counters,
	 * measure and predict the target, pick skills, then run the probe array and brain, mark
	 * evasive threats and finally apply swim facing. Most outputs go both into the returned Result
	 * and into persistent data, so callers may read either. The order matters because later steps
	 * read keys that earlier steps wrote in the same call.
	 */
	public static Result execute(LevelAccessor world, Entity entity) {
		Result r = new Result();
		if (entity == null)
			return r;

		// Each effect level removes 0.2, clamped to 0..1: amplifier 0 gives 0.8, amplifier 1 gives
		// 0.6, and amplifier 4 or more gives 0.
		if (entity instanceof LivingEntity _livEnt && _livEnt.m_21023_(MobEffects.f_19597_))
			r.sloweffect = Math.min(1, Math.max(1 - 0.2 * (1 + _livEnt.m_21124_(MobEffects.f_19597_).m_19564_()), 0));
		// A target counts only if it exists and is alive; the target is fetched again each time it
		// is used rather than held in a variable.
		if (null != (entity instanceof Mob _mobT ? _mobT.m_5448_() : null) && (entity instanceof Mob _mobT ? _mobT.m_5448_() : null).m_6084_()) {
			r.target = true;
			// The target's own Ring value must be at least 25 or the mob lets go of it; this
			// method raises Ring by 2 only while already targeting, so it does not lift a target
			// past 25 from below.
			if ((entity instanceof Mob _mobT ? _mobT.m_5448_() : null).getPersistentData().m_128459_("Ring") < 25) {
				if (entity instanceof Mob _entity) {
					// Clearing the target is wrapped so that an exception is printed and the step
					// continues with target false.
					try {
						_entity.m_6710_(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				r.target = false;
			}
		}
		// cntlost counts consecutive calls where the eye line to the target was blocked and is
		// capped at 201, so 201 blocked calls in a row drop the target here on the following call.
		if (entity.getPersistentData().m_128459_("cntlost") > 200) {
			if (entity instanceof Mob _entity) {
				try {
					_entity.m_6710_(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			r.target = false;
		}
		// Copies the stored flytick into synced data for DemoEntity; it runs before the branches
		// below, so it publishes the flytick value from before the no-target branch resets it to
		// 0.
		updateAaz1(entity, r.target);

		// Body roll is allowed while fighting a target, or while following a player without a
		// target, and in both cases only when isBodyBlendAllowed agrees; otherwise the roll eases
		// back toward zero by at most 0.03 radians per call.
		boolean bodyBlendAllowedForRoll = isBodyBlendAllowed(entity);
		boolean followRollAllowed = !r.target
				&& entity.getPersistentData().m_128471_("player_following")
				&& bodyBlendAllowedForRoll;
		boolean rollAllowed = (r.target && bodyBlendAllowedForRoll) || followRollAllowed;
		if (!rollAllowed)
			decayBodySideRollNoTarget(entity);

		if (r.target) {
			// aattack rises by 1 per targeted call and falls by 1 per untargeted call, clamped to
			// 0..10 by updateAattackServer.
			updateAattackServer(world, entity, entity.getPersistentData().m_128459_("aattack") + 1);
			// Reapplies a two-tick, amplifier-0 effect with ambient and visible both off on every
			// targeted server call, so it lasts only while targeting continues.
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, 0, false, false));

			Entity tgt = (entity instanceof Mob _mobT ? _mobT.m_5448_() : null);
			// Both the target and the mob must be alive; otherwise the else branch clears the
			// target and falls back to the view direction.
			if (tgt != null && tgt.m_6084_() && entity.m_6084_()) {
				// The target's Ring grows by 2 per call while it is locked on, capped at 400.
				tgt.getPersistentData().m_128347_("Ring", Math.min(400.0D, Math.max(tgt.getPersistentData().m_128459_("Ring") + 2, 0D)));
				// Gap distance to the target's box: on each axis the centre offset is reduced by
				// half the target's size and floored at 0, then combined. A target 3 blocks away
				// along X with width 0.6 gives 2.7; the result is clamped to 0.01..999.
				r.dis2 = Math.min(999.0D, Math.max(Math
						.sqrt(Math.pow(Math.min(999.0D,
								Math.max(Math.abs(tgt.m_20185_() - entity.m_20185_()) - 0.5 * tgt.m_20205_(), 0D)), 2)
								+ Math.pow(Math.min(999.0D,
										Math.max(Math.abs((tgt.m_20186_() + 0.5 * tgt.m_20206_())
												- (entity.m_20186_() + 0.5 * entity.m_20206_())) - 0.5 * tgt.m_20206_(), 0D)), 2)
						+ Math.pow(Math.min(999.0D, Math.max(Math.abs(tgt.m_20189_() - entity.m_20189_()) - 0.5 * tgt.m_20205_(), 0D)), 2)), 0.01D));
				// Same gap measure as dis2 but on the horizontal plane only, ignoring height.
				r.dis5 = Math.min(999.0D, Math.max(Math
						.sqrt(Math.pow(Math.min(999.0D,
								Math.max(Math.abs(tgt.m_20185_() - entity.m_20185_()) - 0.5 * tgt.m_20205_(), 0D)), 2)
								+ Math.pow(Math.min(999.0D,
										Math.max(Math.abs(tgt.m_20189_() - entity.m_20189_()) - 0.5 * tgt.m_20205_(), 0D)), 2)),
						0.01D));

				entity.getPersistentData().m_128347_("dis2", r.dis2);
				entity.getPersistentData().m_128347_("dis5", r.dis5);
				// Stored target positions are trusted only if they belong to this same target,
				// matched by its UUID string; after a target switch, the target's motion falls
				// back to its delta movement.
				boolean sameMotionTarget = tgt.m_20149_().equals(entity.getPersistentData().m_128461_("ct_motion_target"));
				boolean hasSelfPrev = entity.getPersistentData().m_128441_("ct_prev_self_x");
				boolean hasTargetPrev = sameMotionTarget && entity.getPersistentData().m_128441_("ct_prev_target_x");
				// Per-call displacement from the position stored by the previous call serves as
				// the mob's velocity; on the first call after history is cleared it is zero.
				double selfVX = hasSelfPrev ? entity.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_self_x") : 0D;
				double selfVY = hasSelfPrev ? entity.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_self_y") : 0D;
				double selfVZ = hasSelfPrev ? entity.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_self_z") : 0D;
				double targetVX = hasTargetPrev ? tgt.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_target_x") : 0D;
				double targetVY = hasTargetPrev ? tgt.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_target_y") : 0D;
				double targetVZ = hasTargetPrev ? tgt.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_target_z") : 0D;
				// Without usable history the target's own delta movement stands in for its
				// displacement.
				if (!hasTargetPrev) {
					targetVX = tgt.m_20184_().m_7096_();
					targetVY = tgt.m_20184_().m_7098_();
					targetVZ = tgt.m_20184_().m_7094_();
				}

				// updateAaz2 must run before the previous velocity keys are overwritten below,
				// because it compares this call's velocity with the stored one.
				updateAaz2(entity, selfVX, selfVY, selfVZ, rollAllowed);
				// Aims at the target's eye height, possibly blended toward the mob's own velocity
				// when it moves fast.
				lookAtAazAwareServer(entity, new Vec3(tgt.m_20185_(), tgt.m_20186_() + tgt.m_20192_(), tgt.m_20189_()), selfVX, selfVY, selfVZ);

				// History for the next call: target id, both positions and the mob's velocity, so
				// the next displacement and acceleration can be measured.
				entity.getPersistentData().m_128359_("ct_motion_target", tgt.m_20149_());
				entity.getPersistentData().m_128347_("ct_prev_self_x", entity.m_20185_());
				entity.getPersistentData().m_128347_("ct_prev_self_y", entity.m_20186_());
				entity.getPersistentData().m_128347_("ct_prev_self_z", entity.m_20189_());
				entity.getPersistentData().m_128347_("ct_prev_self_vx", selfVX);
				entity.getPersistentData().m_128347_("ct_prev_self_vy", selfVY);
				entity.getPersistentData().m_128347_("ct_prev_self_vz", selfVZ);
				entity.getPersistentData().m_128347_("ct_prev_target_x", tgt.m_20185_());
				entity.getPersistentData().m_128347_("ct_prev_target_y", tgt.m_20186_());
				entity.getPersistentData().m_128347_("ct_prev_target_z", tgt.m_20189_());

				// Speed is clamped to at least sqrt(0.001), about 0.032, so it is never zero here.
				double targetSpeed = Math.sqrt(Math.min(999.0D,
						Math.max(targetVX * targetVX + targetVY * targetVY + targetVZ * targetVZ, 0.001D)));
				double targetToSelfX = entity.m_20185_() - tgt.m_20185_();
				double targetToSelfY = entity.m_20186_() + 0.5 * entity.m_20206_() - (tgt.m_20186_() + 0.5 * tgt.m_20206_());
				double targetToSelfZ = entity.m_20189_() - tgt.m_20189_();
				double targetToSelfLen = Math.sqrt(targetToSelfX * targetToSelfX
						+ targetToSelfY * targetToSelfY
						+ targetToSelfZ * targetToSelfZ);
				// Only the part of the target's velocity pointing toward the mob counts; a target
				// moving away or sideways gives 0.
				double enemyClosing = 0D;
				if (targetToSelfLen > 0.000001D && targetSpeed > 0.000001D)
					enemyClosing = Math.max(0D,
							(targetVX * targetToSelfX
									+ targetVY * targetToSelfY
									+ targetVZ * targetToSelfZ) / targetToSelfLen);

				// Close-ring threat from closeRingDistanceThreat is doubled and capped at 24
				// blocks when the target's Ring is above 16.
				double speedThreatSafe = tgt.getPersistentData().m_128459_("Ring") > 16 ? Math.min(24D, Math.max(0D, closeRingDistanceThreat(entity, tgt) * CLOSE_RING_SAFE_DISTANCE_MULTIPLIER)) : 0D;
				// Safe distance is 4.8 plus a random 0..1, plus twice the closing speed capped at
				// 16, plus the ring threat. A closing speed of 0.5 and no threat give a value
				// between 5.8 and 6.8.
				r.distancesafe = 4.8 + Math.random() + Math.min(16D, Math.max(enemyClosing * 2D, 0D)) + speedThreatSafe;
				// The prediction is the target position one displacement step ahead.
				double predTgtX = tgt.m_20185_() + targetVX;
				double predTgtY = tgt.m_20186_() + targetVY;
				double predTgtZ = tgt.m_20189_() + targetVZ;
				double predDis = Math.min(999.0D,
						Math.max(Math.sqrt(Math.pow(predTgtX - entity.m_20185_(), 2)
								+ Math.pow(predTgtY + 0.5 * tgt.m_20206_() - (entity.m_20186_() + 0.5 * entity.m_20206_()), 2)
								+ Math.pow(predTgtZ - entity.m_20189_(), 2)), 0.01D));
				// Unit vector from the mob's centre height to the predicted target centre; dest1
				// is X, dest2 is Z and dest3 is Y, while the fire keys below store them as x, y
				// and z.
				r.dest1 = (predTgtX - entity.m_20185_()) / predDis;
				r.dest2 = (predTgtZ - entity.m_20189_()) / predDis;
				r.dest3 = (predTgtY + 0.5 * tgt.m_20206_() - (entity.m_20186_() + 0.5 * entity.m_20206_())) / predDis;
				entity.getPersistentData().m_128347_("firex", r.dest1);
				entity.getPersistentData().m_128347_("firey", r.dest3);
				entity.getPersistentData().m_128347_("firez", r.dest2);
				{
					final Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
					// Entities within 5 blocks of the mob's feet are sorted nearest first; the
					// list includes the mob itself, which the check below skips.
					List<Entity> foundEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(5), e -> true).stream()
							.sorted(Comparator.comparingDouble(candidate -> candidate.m_20238_(center))).toList();
					for (Entity nearbyEntity : foundEntities) {
						double dis4 = Math.min(999.0D, Math.max(Math
								.sqrt(Math
										.pow(Math.min(999.0D, Math.max(Math.abs(nearbyEntity.m_20185_() - entity.m_20185_()) - 0.5 * nearbyEntity.m_20205_(), 0D)), 2)
										+ Math.pow(
												Math.min(999.0D, Math.max(Math.abs((nearbyEntity.m_20186_() + 0.5 * nearbyEntity.m_20206_()) - (entity.m_20186_() + 0.5 * entity.m_20206_()))
														- 0.5 * nearbyEntity.m_20206_(), 0D)),
												2)
										+ Math.pow(Math.min(999.0D, Math.max(Math.abs(nearbyEntity.m_20189_() - entity.m_20189_()) - 0.5 * nearbyEntity.m_20205_(), 0D)), 2)),
								0.01D));
						// dis4 is computed for every entity, but only other living entities are
						// considered.
						if (nearbyEntity != entity && nearbyEntity.m_6084_()) {
							if (null != (nearbyEntity instanceof Mob _mobT ? _mobT.m_5448_() : null) && dis4 < 4.5) {
								// A mob whose own target is this entity and whose gap is under 4.5
								// overrides dis2 to 3.5, the look and the fire direction. The loop
								// does not stop, so when several such attackers are present the
								// last one in nearest-first order, the farthest, sets the final
								// values.
								if (entity == (nearbyEntity instanceof Mob _mobT ? _mobT.m_5448_() : null)) {
									r.dis2 = 3.5;
									lookAtAazAwareServer(entity, new Vec3(nearbyEntity.m_20185_(), nearbyEntity.m_20186_() + nearbyEntity.m_20192_(), nearbyEntity.m_20189_()), selfVX, selfVY, selfVZ);
									double predAttackerX = nearbyEntity.m_20185_() + nearbyEntity.m_20184_().m_7096_();
									double predAttackerY = nearbyEntity.m_20186_() + nearbyEntity.m_20184_().m_7098_();
									double predAttackerZ = nearbyEntity.m_20189_() + nearbyEntity.m_20184_().m_7094_();
									double predAttackerDis = Math.min(999.0D, Math.max(Math.sqrt(Math.pow(predAttackerX - entity.m_20185_(), 2)
											+ Math.pow(predAttackerY + 0.5 * nearbyEntity.m_20206_() - (entity.m_20186_() + 0.5 * entity.m_20206_()), 2)
											+ Math.pow(predAttackerZ - entity.m_20189_(), 2)), 0.01D));
									entity.getPersistentData().m_128347_("firex", (predAttackerX - entity.m_20185_()) / predAttackerDis);
									entity.getPersistentData().m_128347_("firey",
											(predAttackerY + 0.5 * nearbyEntity.m_20206_() - (entity.m_20186_() + 0.5 * entity.m_20206_())) / predAttackerDis);
									entity.getPersistentData().m_128347_("firez", (predAttackerZ - entity.m_20189_()) / predAttackerDis);
									r.dest1 = (predAttackerX - entity.m_20185_()) / predAttackerDis;
									r.dest2 = (predAttackerZ - entity.m_20189_()) / predAttackerDis;
									r.dest3 = (predAttackerY + 0.5 * nearbyEntity.m_20206_() - (entity.m_20186_() + 0.5 * entity.m_20206_())) / predAttackerDis;
								}
							}
						}
					}
				}
				// Pitch in degrees from the Y part of the fire direction, with up negative; firey
				// 0.5 gives -30.
				entity.getPersistentData().m_128347_("pitchnow",
						-1 * Math.toDegrees(Math.asin(Math.min(1, Math.max(entity.getPersistentData().m_128459_("firey"), -1)))));

				Vec3 fireDir = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
						entity.getPersistentData().m_128459_("firez"));
				// The stored fire direction is normalized only when it is non-zero; a zero vector
				// stays zero and the ray below has zero length.
				if (fireDir.m_82556_() > 1.0E-6D)
					fireDir = fireDir.m_82541_();
				// The fire ray reaches only as far as the current gap, so a block beyond the
				// target does not count.
				double fireRayLength = Math.max(r.dis2, 0.01D);
				{
					final Vec3 _center = new Vec3(entity.m_20185_(),
							entity.m_20186_() + entity.getPersistentData().m_128459_("posture"), entity.m_20189_());
					final Vec3 _endPoint = _center.m_82549_(fireDir.m_82490_(fireRayLength));
					// Ray from the feet raised by the posture value along the fire direction; each
					// blocked call adds 1 to cntlost2 up to 21, and a clear call resets it to 0.
					BlockHitResult hitResult = entity.m_9236_().m_45547_(new ClipContext(_center, _endPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
					if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
						entity.getPersistentData().m_128347_("cntlost2", Math.min(21, Math.max(entity.getPersistentData().m_128459_("cntlost2") + 1, 0D)));
					} else {
						entity.getPersistentData().m_128347_("cntlost2", 0);
					}
				}
				{
					// Eye-to-eye line to the target; blocked calls count cntlost up to 201, which
					// the check at the top of execute turns into dropping the target.
					final Vec3 _center = entity.m_20299_(1.0F);
					final Vec3 _endPoint = new Vec3(tgt.m_20185_(), tgt.m_20186_() + tgt.m_20192_(), tgt.m_20189_());
					BlockHitResult hitResult = entity.m_9236_().m_45547_(new ClipContext(_center, _endPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
					if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
						entity.getPersistentData().m_128347_("cntlost", Math.min(201, Math.max(entity.getPersistentData().m_128459_("cntlost") + 1, 0D)));
					} else {
						entity.getPersistentData().m_128347_("cntlost", 0);
					}
				}

				// Farther than the safe distance: long-range firing turns on if the fire ray was
				// blocked on at least two calls in a row or the gap exceeds the safe distance by
				// 50, and status becomes 90 after 21 blocked calls or beyond a gap of 72.
				if (r.distancesafe < r.dis2) {
					if (entity.getPersistentData().m_128459_("cntlost2") > 1 || 50 + r.distancesafe < r.dis2) {
						r.longrangeshut = true;
						if (entity.getPersistentData().m_128459_("cntlost2") > 20 || 72 < r.dis2) {
							entity.getPersistentData().m_128347_("status", 90.0);
						}
					}
					// Both branches pick a new skill under the same status2 and status conditions;
					// only the long-range flags differ between them.
					if (entity.getPersistentData().m_128459_("status2") < (-2) && entity.getPersistentData().m_128459_("status") < 96) {
						entity.getPersistentData().m_128347_("skills", chooseAllowedSkill(entity));
					}
				} else {
					if (entity.getPersistentData().m_128459_("status2") < (-2) && entity.getPersistentData().m_128459_("status") < 96) {
						entity.getPersistentData().m_128347_("skills", chooseAllowedSkill(entity));
					}
				}

				Vec3 viewDir = entity.m_20252_(1.0F);
				Vec3 longrangeFireDir = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
						entity.getPersistentData().m_128459_("firez"));
				// If the mob looks more than about 96 degrees away from the fire direction (dot
				// below -0.1), long-range firing is also turned on.
				if (viewDir.m_82556_() > 1.0E-6D && longrangeFireDir.m_82556_() > 1.0E-6D
						&& viewDir.m_82541_().m_82526_(longrangeFireDir.m_82541_()) < (-0.1D))
					r.longrangeshut = true;
				// For example, dis2 20 gives 0.5. Because dis2 is clamped to 10..99, closeness stays
				// between about 0.101 and 1.
				r.closeness = 10 / Math.min(99, Math.max(r.dis2, 10));
				// gapBand maps dis2 linearly: 0 gives -1, 20 gives 0, 40 or more gives 1. For
				// example, dis2 30 gives 0.5.
				r.gapBand = Math.min(1, Math.max((r.dis2 - (20)) / (20), -1));
				// How far the gap exceeds 5 blocks, capped at 64; a gap of 12 gives 7.
				r.gapPast5 = Math.min(64, Math.max(r.dis2 - 5, 0));
				// With a safe distance of 6.3, shut is true for gaps between 5.3 and 30.
				r.shut = r.dis2 > (r.distancesafe - 1) && r.dis2 < 30;
				// cntlock is zeroed while engaged; the no-target branch counts it down by 1,
				// clamped to 0..10.
				entity.getPersistentData().m_128347_("cntlock", 0D);
			} else {
				// The target or the mob is dead: drop the target, forget motion history, fall back
				// to the view direction and set skills to 999 when status is under 100 and status2
				// is negative.
				if (entity instanceof Mob _entity) {
					try {
						_entity.m_6710_(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				clearAccelerationLookHistory(entity);
				writeFireFallbackFromView(entity, r);
				if (entity.getPersistentData().m_128459_("status") < 100 && entity.getPersistentData().m_128459_("status2") < 0) {
					entity.getPersistentData().m_128347_("skills", 999.0);
				}
			}
		} else {
			// No target: reset the per-engagement counters and flags, keep or clear motion history
			// depending on whether follow roll is active, and aim the fire direction along the
			// view.
			r.dis2 = 4.5;
			if (followRollAllowed) {
				updateFollowBodySideRoll(entity);
			} else {
				clearAccelerationLookHistory(entity);
			}
			writeFireFallbackFromView(entity, r);
			updateAattackServer(world, entity, entity.getPersistentData().m_128459_("aattack") - 1);
			// Counts down by 1 per call and stays within 0..10.
			entity.getPersistentData().m_128347_("cntlock", Math.min(10, Math.max(entity.getPersistentData().m_128459_("cntlock") - 1, 0D)));
			entity.getPersistentData().m_128347_("cntlost", 0);
			entity.getPersistentData().m_128347_("cntlost2", 0);
			// These fixed values are restored every call without a target, so they start fresh
			// when a new engagement begins.
			entity.getPersistentData().m_128347_("flashdrive", 10);
			entity.getPersistentData().m_128347_("flytick", 0);
			if (entity instanceof Mob _entity) {
				try {
					_entity.m_6710_(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The target is read again here because the steps above may have cleared it; a cleared
		// target leaves brainTarget null and the brain runs without one.
		Entity brainTarget = null;
		if (entity instanceof Mob _entity) {
			brainTarget = _entity.m_5448_();
		}
		boolean brainTargetValid = brainTarget != null && brainTarget.m_6084_();
		// A live target inside the force distance is probed even if r.target came out false.
		boolean forceProbeBrain = brainTargetValid && r.dis2 < BRAIN_FORCE_TARGET_DISTANCE;
		boolean probeBrainTarget = brainTargetValid && (r.target || forceProbeBrain);
		// The probe array is refreshed before the brain runs, so the brain scores with whatever
		// damage vectors the probes have stored so far.
		spawnDamageProbeArray(world, entity, probeBrainTarget);
		runProbeBrain(entity.m_9236_(), entity, probeBrainTarget, brainTarget);

		boolean evasiveCloseThreat = false;
		double status = entity.getPersistentData().m_128459_("status");
		// Evasive threats are marked only when status is above 100, or below 96 with status2 below
		// -2; the flag is rewritten every call, so it falls back to false once neither condition
		// holds.
		boolean canMarkEvasiveThreat = status > 100 || (status < 96 && entity.getPersistentData().m_128459_("status2") < (-2));
		if (canMarkEvasiveThreat) {
			if (r.target && r.dis2 < 6)
				evasiveCloseThreat = true;
			if (entity.getPersistentData().m_128471_("close_ring_speed_threat"))
				evasiveCloseThreat = true;
		}
		entity.getPersistentData().m_128379_("evasive_close_threat", evasiveCloseThreat);
		// Runs last so that, for a DemoEntity swimming without a target, its velocity-based facing
		// overrides the fire direction written earlier in the call.
		faceWaterSwimVelocity(entity, r);

		return r;
	}

	/**
	 * For a DemoEntity in water without a target, on the server, turns the look and the fire
	 * direction to the horizontal swimming direction.
	 */
	private static void faceWaterSwimVelocity(Entity entity, Result result) {
		if (!(entity instanceof DemoEntity) || result == null)
			return;
		if (result.target)
			return;
		if (!entity.m_20072_())
			return;
		if (entity.m_9236_().m_5776_())
			return;

		Vec3 motion = entity.m_20184_();
		double horizontalSpeed = Math.sqrt(motion.m_7096_() * motion.m_7096_() + motion.m_7094_() * motion.m_7094_());
		// Slow or non-finite horizontal motion, at or below 0.03 per tick, leaves the earlier
		// facing in place.
		if (!Double.isFinite(horizontalSpeed) || horizontalSpeed <= WATER_SWIM_LOOK_MIN_HORIZONTAL_SPEED)
			return;

		double lookX = motion.m_7096_() / horizontalSpeed;
		double lookZ = motion.m_7094_() / horizontalSpeed;
		// Point one block ahead of the eyes along the horizontal heading; vertical velocity is
		// passed as 0 so any look blend stays level.
		Vec3 lookPoint = entity.m_20299_(1.0F).m_82520_(lookX, 0D, lookZ);
		lookAtAazAwareServer(entity, lookPoint, motion.m_7096_(), 0D, motion.m_7094_());
		entity.getPersistentData().m_128347_("firex", lookX);
		entity.getPersistentData().m_128347_("firey", 0D);
		entity.getPersistentData().m_128347_("firez", lookZ);
		entity.getPersistentData().m_128347_("pitchnow", 0D);
		result.dest1 = lookX;
		result.dest2 = lookZ;
		result.dest3 = 0D;
	}

	/**
	 * Server only: clamps the value to 0..10, stores it and mirrors it into DemoEntity synced data
	 * so clients can read it.
	 */
	private static void updateAattackServer(LevelAccessor world, Entity entity, double value) {
		if (world.m_5776_())
			return;
		double aattack = Math.min(10D, Math.max(value, 0D));
		entity.getPersistentData().m_128347_("aattack", aattack);
		if (entity instanceof DemoEntity demo)
			demo.m_20088_().m_135381_(DemoEntity.DATA_aattack, (float) aattack);
	}

	/**
	 * Rerolls up to 10 times to avoid repeating the previous pick, then keeps whatever came last.
	 * A missing last_chosen_skill reads as 0, which no roll returns, so the first roll is kept.
	 */
	private static double chooseAllowedSkill(Entity entity) {
		double lastSkill = entity.getPersistentData().m_128459_("last_chosen_skill");
		double chosen = rollAllowedSkill(entity);
		for (int i = 0; i < 10 && chosen == lastSkill; i++) {
			chosen = rollAllowedSkill(entity);
		}
		entity.getPersistentData().m_128347_("last_chosen_skill", chosen);
		return chosen;
	}

	/**
	 * Threat is the target's raw value plus the mob's own speed delta, scaled by 1 to 3 by the
	 * spike frequency clamped to 0..1, and floored at 0. Raw 2, delta 1 and frequency 0.5 give 2 +
	 * 1 × 2 = 4.
	 */
	private static double closeRingDistanceThreat(Entity entity, Entity threat) {
		double raw = threat.getPersistentData().m_128459_("cr_threat_value");
		double spikeFreq = threat.getPersistentData().m_128459_("cr_spike_freq");
		double selfDelta = entity.getPersistentData().m_128459_("cf_ring_self_speed_delta");
		return Math.max(0D, raw + selfDelta * (1D + Math.max(0D, Math.min(1D, spikeFreq)) * 2D));
	}

	/**
	 * Uniform roll over six outcomes; roll 5 and also roll 3 when ban5 is not negative both return
	 * -1, so -1 has probability 1/6 or 2/6 depending on ban5.
	 */
	private static double rollAllowedSkill(Entity entity) {
		int roll = (int) Math.floor(Math.random() * 6);
		if (roll == 0)
			return -7D;
		if (roll == 1)
			return -2D;
		if (roll == 2)
			return -3D;
		if (roll == 3 && entity.getPersistentData().m_128459_("ban5") < 0D)
			return -6D;
		if (roll == 4)
			return -4D;
		return -1D;
	}

	/**
	 * For a DemoEntity on the server, stores the motion magnitude and speed change, syncs the
	 * magnitude as aaz2, and when roll is allowed sets a side roll target from how sideways the
	 * velocity changed since the previous call.
	 */
	private static void updateAaz2(Entity entity, double selfVX, double selfVY, double selfVZ, boolean rollAllowed) {
		if (!(entity instanceof DemoEntity demo))
			return;
		{
			if (entity.m_9236_().m_5776_())
				return;
			Vec3 velocity = entity.m_20184_();
			double ax = velocity.m_7096_();
			double ay = velocity.m_7098_();
			double az = velocity.m_7094_();
			// The stored accel_* values are the components and length of the entity's current
			// delta movement, not a difference between calls.
			double accel = Math.sqrt(ax * ax + ay * ay + az * az);
			double speedDelta = 0D;
			// Speed delta compares this call's displacement speed with the one stored by the
			// previous call; it stays 0 when no previous velocity exists.
			if (entity.getPersistentData().m_128441_("ct_prev_self_vx")) {
				double prevVX = entity.getPersistentData().m_128459_("ct_prev_self_vx");
				double prevVY = entity.getPersistentData().m_128459_("ct_prev_self_vy");
				double prevVZ = entity.getPersistentData().m_128459_("ct_prev_self_vz");
				double speed = Math.sqrt(selfVX * selfVX + selfVY * selfVY + selfVZ * selfVZ);
				double prevSpeed = Math.sqrt(prevVX * prevVX + prevVY * prevVY + prevVZ * prevVZ);
				speedDelta = speed - prevSpeed;
			}
			// Non-finite values are replaced by 0 so that NaN never reaches persistent data or
			// synced data.
			if (!Double.isFinite(accel)) {
				accel = 0D;
				ax = 0D;
				ay = 0D;
				az = 0D;
			}
			if (!Double.isFinite(speedDelta))
				speedDelta = 0D;
			if (!Double.isFinite(ax))
				ax = 0D;
			if (!Double.isFinite(ay))
				ay = 0D;
			if (!Double.isFinite(az))
				az = 0D;
			entity.getPersistentData().m_128347_("ct_self_accel_x", ax);
			entity.getPersistentData().m_128347_("ct_self_accel_y", ay);
			entity.getPersistentData().m_128347_("ct_self_accel_z", az);
			entity.getPersistentData().m_128347_("ct_self_accel_len", Math.max(accel, 0D));
			entity.getPersistentData().m_128347_("ct_self_speed_delta", speedDelta);
			double aaz2Scalar = Math.max(accel, 0D);
			demo.m_20088_().m_135381_(DemoEntity.DATA_aaz2, (float) aaz2Scalar);
			double BODY_SIDE_YAW_FORMULA_MIN = 0.10D;
			double BODY_SIDE_YAW_FORMULA_MAX = 0.50D;
			double BODY_SIDE_YAW_MAX_DEG = 45.0D;
			double BODY_SIDE_YAW_DELTA_MAX_RAD = 0.03D;
			// Without roll permission the magnitude is still published, but the side roll value is
			// left unchanged.
			if (!rollAllowed)
				return;
			double sideYawRad = 0.0D;
			if (entity.getPersistentData().m_128441_("ct_prev_self_vx")) {
				double prevVX = entity.getPersistentData().m_128459_("ct_prev_self_vx");
				double prevVY = entity.getPersistentData().m_128459_("ct_prev_self_vy");
				double prevVZ = entity.getPersistentData().m_128459_("ct_prev_self_vz");
				double dvx = selfVX - prevVX;
				double dvy = selfVY - prevVY;
				double dvz = selfVZ - prevVZ;
				double accelVecLen = Math.sqrt(dvx * dvx + dvy * dvy + dvz * dvz);
				double velLen = Math.sqrt(selfVX * selfVX + selfVY * selfVY + selfVZ * selfVZ);
				// A roll needs both a change in velocity and a current velocity; otherwise
				// sideYawRad stays 0 and the roll eases toward 0.
				if (accelVecLen > 0.000001D && velLen > 0.000001D) {
					double dot = (dvx * selfVX + dvy * selfVY + dvz * selfVZ) / (accelVecLen * velLen);
					if (!Double.isFinite(dot))
						dot = 0.0D;
					dot = Math.max(-1.0D, Math.min(1.0D, dot));
					// perp is 1 when the velocity change is at right angles to the motion and 0
					// when it is along the motion, so braking or speeding up straight ahead
					// produces no roll.
					double perp = 1.0D - Math.abs(dot);
					double magnitude = aaz2Scalar * perp;
					double mappedDeg;
					// Magnitude maps linearly from 0.10..0.50 to 0..45 degrees; 0.30 gives 22.5
					// degrees, and 0.50 or more gives 45.
					if (magnitude <= BODY_SIDE_YAW_FORMULA_MIN) {
						mappedDeg = 0.0D;
					} else if (magnitude >= BODY_SIDE_YAW_FORMULA_MAX) {
						mappedDeg = BODY_SIDE_YAW_MAX_DEG;
					} else {
						double denom = Math.max(1.0E-9D, BODY_SIDE_YAW_FORMULA_MAX - BODY_SIDE_YAW_FORMULA_MIN);
						mappedDeg = ((magnitude - BODY_SIDE_YAW_FORMULA_MIN) / denom) * BODY_SIDE_YAW_MAX_DEG;
					}
					// The Y part of the cross product of velocity and velocity change picks the
					// roll side, and zero counts as positive.
					double crossY = selfVX * dvz - selfVZ * dvx;
					double sign = crossY >= 0.0D ? 1.0D : -1.0D;
					sideYawRad = Math.toRadians(sign * mappedDeg);
				}
			}
			if (!Double.isFinite(sideYawRad))
				sideYawRad = 0.0D;
			// The roll moves toward the target value by at most 0.03 radians per call.
			applyBodySideRollDelta(demo, sideYawRad, BODY_SIDE_YAW_DELTA_MAX_RAD);
		}
	}

	/**
	 * Blending is allowed only for living entities that are off dry ground, not climbing unless in
	 * water, and not riding anything, and that are either fighting or following in range, or
	 * swimming without a target or follow.
	 */
	private static boolean isBodyBlendAllowed(Entity entity) {
		if (entity == null)
			return false;
		if (entity instanceof LivingEntity living) {
			boolean inWater = entity.m_20072_();
			boolean dryGround = entity.m_20096_() && !inWater;
			// In water counts as allowed even when touching the bottom, because dryGround excludes
			// water.
			boolean surfaceAllowed = !dryGround && (inWater || !living.m_6147_()) && !entity.m_20159_();
			if (!surfaceAllowed)
				return false;

			Mob mob = entity instanceof Mob m ? m : null;
			boolean hasLiveTarget = mob != null && mob.m_5448_() != null && mob.m_5448_().m_6084_();
			boolean playerFollowing = entity.getPersistentData().m_128471_("player_following");
			boolean playerFollowingActive = playerFollowing && playerFollowInFlightRange(entity);
			// While not following a player, combat blending needs aattack above 5; since aattack
			// rises by 1 per targeted call from 0, that takes six targeted calls.
			boolean attackNoFollow = entity.getPersistentData().m_128459_("aattack") <= 5.0D && !playerFollowing;

			boolean combatOrFollow = (hasLiveTarget || playerFollowingActive) && !attackNoFollow;
			Vec3 motion = entity.m_20184_();
			double horizontalSwimSpeed = Math.sqrt(motion.m_7096_() * motion.m_7096_() + motion.m_7094_() * motion.m_7094_());
			boolean swimMoving = inWater && horizontalSwimSpeed > 0.01D;
			// Passive swimming requires horizontal speed above 0.01 and neither a live target nor
			// player following.
			boolean passiveSwim = swimMoving && !hasLiveTarget && !playerFollowing;

			return combatOrFollow || passiveSwim;
		}
		return false;
	}

	/**
	 * True only when following is on, the level is a server level, the stored owner UUID resolves
	 * to a living entity, and the centre-to-centre distance is strictly between 45 and 160 blocks.
	 */
	public static boolean playerFollowInFlightRange(Entity entity) {
		if (entity == null)
			return false;
		if (!entity.getPersistentData().m_128471_("player_following"))
			return false;
		if (entity.m_9236_() instanceof ServerLevel level) {
			String ownerId = entity.getPersistentData().m_128461_("owner");
			if (ownerId == null || ownerId.isEmpty())
				return false;
			Entity owner;
			try {
				// A malformed owner string makes UUID.fromString throw, which is treated as no
				// owner.
				owner = level.m_8791_(UUID.fromString(ownerId));
			} catch (IllegalArgumentException e) {
				return false;
			}

			if (owner == null || !owner.m_6084_())
				return false;
			double dx = entity.m_20185_() - owner.m_20185_();
			double dy = (entity.m_20186_() + entity.m_20206_() * 0.5D) - (owner.m_20186_() + owner.m_20206_() * 0.5D);
			double dz = entity.m_20189_() - owner.m_20189_();
			double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
			return Double.isFinite(dist) && dist > 45.0D && dist < 160.0D;
		}
		return false;
	}

	/**
	 * Moves the synced side roll toward the target by at most deltaMaxRad per call. From 0 toward
	 * 45 degrees (about 0.785 radians) with a step of 0.03, it takes 27 calls to arrive.
	 */
	private static void applyBodySideRollDelta(DemoEntity demo, double targetRollRad, double deltaMaxRad) {
		if (demo == null)
			return;
		if (!Double.isFinite(targetRollRad))
			targetRollRad = 0.0D;
		double prevRollRad = demo.m_20088_().m_135370_(DemoEntity.DATA_body_side_yaw).floatValue();
		if (!Double.isFinite(prevRollRad))
			prevRollRad = 0.0D;
		double rollDiff = targetRollRad - prevRollRad;
		if (rollDiff > deltaMaxRad) {
			rollDiff = deltaMaxRad;
		} else if (rollDiff < -deltaMaxRad) {
			rollDiff = -deltaMaxRad;
		}
		double smoothedRollRad = prevRollRad + rollDiff;
		if (!Double.isFinite(smoothedRollRad))
			smoothedRollRad = 0.0D;
		demo.m_20088_().m_135381_(DemoEntity.DATA_body_side_yaw, (float) smoothedRollRad);
	}

	/**
	 * Eases the roll of a DemoEntity toward zero on the server, using the same 0.03 radian step as
	 * the targeted path.
	 */
	private static void decayBodySideRollNoTarget(Entity entity) {
		if (!(entity instanceof DemoEntity demo))
			return;
		{
			if (entity.m_9236_().m_5776_())
				return;
			final double BODY_SIDE_YAW_DELTA_MAX_RAD = 0.03D;
			applyBodySideRollDelta(demo, 0.0D, BODY_SIDE_YAW_DELTA_MAX_RAD);
		}
	}

	/**
	 * Keeps side roll working while following without a target: measures the mob's own
	 * displacement, drops stored target history so a later target starts from its delta movement,
	 * and stores fresh self history.
	 */
	private static void updateFollowBodySideRoll(Entity entity) {
		if (entity == null)
			return;
		{
			if (entity.m_9236_().m_5776_())
				return;

			boolean hasSelfPrev = entity.getPersistentData().m_128441_("ct_prev_self_x");
			double selfVX = hasSelfPrev ? entity.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_self_x") : 0D;
			double selfVY = hasSelfPrev ? entity.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_self_y") : 0D;
			double selfVZ = hasSelfPrev ? entity.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_self_z") : 0D;

			// With the target id removed, the next targeted call treats its target as new and does
			// not reuse old target positions.
			entity.getPersistentData().m_128473_("ct_motion_target");
			entity.getPersistentData().m_128473_("ct_prev_target_x");
			entity.getPersistentData().m_128473_("ct_prev_target_y");
			entity.getPersistentData().m_128473_("ct_prev_target_z");

			// Roll is forced on here because the caller has already checked followRollAllowed; the
			// previous velocity keys are still the old ones at this point, which updateAaz2 needs.
			updateAaz2(entity, selfVX, selfVY, selfVZ, true);

			entity.getPersistentData().m_128347_("ct_prev_self_x", entity.m_20185_());
			entity.getPersistentData().m_128347_("ct_prev_self_y", entity.m_20186_());
			entity.getPersistentData().m_128347_("ct_prev_self_z", entity.m_20189_());
			entity.getPersistentData().m_128347_("ct_prev_self_vx", selfVX);
			entity.getPersistentData().m_128347_("ct_prev_self_vy", selfVY);
			entity.getPersistentData().m_128347_("ct_prev_self_vz", selfVZ);
		}
	}

	/**
	 * Copies the stored flytick value into DemoEntity synced data every call.
	 */
	private static void updateAaz1(Entity entity, boolean hasTarget) {
		if (!(entity instanceof DemoEntity demo))
			return;
		{
			double flytick = entity.getPersistentData().m_128459_("flytick");
			demo.m_20088_().m_135381_(DemoEntity.DATA_flytick, (float) flytick);
		}
	}

	/**
	 * Aims the eyes at the velocity-blended point; for DemoEntity, syncDemoMixedLook then sets
	 * every rotation field directly from that same point.
	 */
	private static void lookAtAazAwareServer(Entity entity, Vec3 targetPoint, double selfVX, double selfVY, double selfVZ) {
		Vec3 lookPoint = aazAwareLookPoint(entity, targetPoint, selfVX, selfVY, selfVZ);
		entity.m_7618_(EntityAnchorArgument.Anchor.EYES, lookPoint);
		syncDemoMixedLook(entity, lookPoint);
	}

	/**
	 * Sets the current and previous yaw and pitch, body and head rotation to the same values so
	 * that no interpolation toward the old facing remains. It also stores them with the tick count
	 * in persistent data.
	 */
	private static void syncDemoMixedLook(Entity entity, Vec3 lookPoint) {
		if (!(entity instanceof DemoEntity) || lookPoint == null)
			return;
		Vec3 dir = lookPoint.m_82546_(entity.m_20299_(1.0F));
		if (dir.m_82556_() < 1.0E-6D)
			return;
		double horizontal = Math.sqrt(dir.m_7096_() * dir.m_7096_() + dir.m_7094_() * dir.m_7094_());
		// Yaw follows the game's convention: a direction along +Z gives 0 and a direction along +X
		// gives -90.
		float yaw = (float) (Math.toDegrees(Math.atan2(dir.m_7094_(), dir.m_7096_())) - 90.0D);
		// Looking upward gives a negative pitch.
		float pitch = (float) -Math.toDegrees(Math.atan2(dir.m_7098_(), horizontal));
		entity.m_146922_(yaw);
		entity.m_146926_(pitch);
		entity.m_5618_(yaw);
		entity.m_5616_(yaw);
		entity.f_19859_ = yaw;
		entity.f_19860_ = pitch;
		if (entity instanceof LivingEntity living) {
			living.f_20884_ = yaw;
			living.f_20886_ = yaw;
		}
		entity.getPersistentData().m_128347_("demo_mixed_look_yaw", yaw);
		entity.getPersistentData().m_128347_("demo_mixed_look_pitch", pitch);
		entity.getPersistentData().m_128347_("demo_mixed_look_tick", entity.f_19797_);
	}

	/**
	 * Returns the point to look at, blending the target direction toward the mob's own velocity by
	 * flightLookBlend, and records the blend amount in persistent data.
	 */
	private static Vec3 aazAwareLookPoint(Entity entity, Vec3 targetPoint, double selfVX, double selfVY, double selfVZ) {
		Vec3 velocity = new Vec3(selfVX, selfVY, selfVZ);
		// The displacement velocity is preferred; delta movement is the fallback, and if both are
		// zero the look goes straight at the target with the blend flags cleared.
		if (velocity.m_82556_() < 1.0E-6D)
			velocity = entity.m_20184_();
		if (velocity.m_82556_() < 1.0E-6D) {
			entity.getPersistentData().m_128379_(CT_FLIGHT_LOOK_BLEND_ACTIVE, false);
			entity.getPersistentData().m_128347_(CT_FLIGHT_LOOK_BLEND, 0D);
			return targetPoint;
		}

		Vec3 eye = entity.m_20299_(1.0F);
		Vec3 targetDir = targetPoint.m_82546_(eye);
		// When the target point sits at the eyes, the look angle and then the velocity stand in so
		// the direction is never zero.
		if (targetDir.m_82556_() < 1.0E-6D)
			targetDir = entity.m_20154_();
		if (targetDir.m_82556_() < 1.0E-6D)
			targetDir = velocity;

		double blend = flightLookBlend(entity, velocity, targetDir);
		double bodyBlendLookBlend = Math.min(1.0D, Math.max(blend, 0.0D));
		entity.getPersistentData().m_128379_(CT_FLIGHT_LOOK_BLEND_ACTIVE, bodyBlendLookBlend > 0.0D);
		entity.getPersistentData().m_128347_(CT_FLIGHT_LOOK_BLEND, bodyBlendLookBlend);
		if (blend <= 0.0D)
			return targetPoint;

		// Linear mix of unit vectors: blend 0.5 with the target to the east and velocity to the
		// north gives a north-east look.
		Vec3 lookDir = targetDir.m_82541_().m_82490_(1.0D - blend).m_82549_(velocity.m_82541_().m_82490_(blend));
		if (lookDir.m_82556_() < 1.0E-6D)
			lookDir = velocity;

		// Keep the blended look within 45 degrees of the horizontal plane
		double clampHorizontal = Math.sqrt(lookDir.f_82479_ * lookDir.f_82479_ + lookDir.f_82481_ * lookDir.f_82481_);
		if (clampHorizontal > 1.0E-6D && Math.abs(lookDir.f_82480_) > clampHorizontal)
			lookDir = new Vec3(lookDir.f_82479_, Math.signum(lookDir.f_82480_) * clampHorizontal, lookDir.f_82481_);

		// The blended point keeps the target's distance, at least 1 block, so the anchor is not
		// collapsed onto the eyes.
		double lookDistance = Math.max(targetPoint.m_82554_(eye), 1.0D);
		return eye.m_82549_(lookDir.m_82541_().m_82490_(lookDistance));
	}

	/**
	 * Returns 0..1 from the stronger of two flight scores, one from speed aligned with the fire
	 * direction and one from the synced aaz2 value; entities other than DemoEntity get 0.
	 */
	private static double flightLookBlend(Entity entity, Vec3 velocity, Vec3 targetDir) {
		if (velocity.m_82556_() <= 1.0E-6D || targetDir.m_82556_() <= 1.0E-6D)
			return 0.0D;

		if (entity instanceof DemoEntity demo) {
			double speed = velocity.m_82553_();
			double aaz2 = demo.m_20088_().m_135370_(DemoEntity.DATA_aaz2);
			// The velocity score is weighted by the squared alignment of velocity with the fire
			// direction, so moving away from where it fires gives no blend from speed.
			Vec3 fire = Demo2Procedure.fireDirection(entity);
			double velocityLookWeight = Math.min(1.0D, Math.max(velocity.m_82541_().m_82526_(fire), 0.0D));
			// (speed + 1)^2 - 2.4, capped at 4; speed 1 with full alignment gives 1.6, and scores
			// start above 0.4 only beyond a speed of about 0.67.
			double velocityFlightScore = Math.min(4.0D, Math.max((speed + 1.0D) * (speed + 1.0D) - 2.4D, 0.0D)) * velocityLookWeight * velocityLookWeight;
			// aaz2 from 0.2 to 0.4 maps to a score of 0 to 2; aaz2 of 0.3 gives 1.0.
			double aaz2FlightScore = lerp(0.0D, 2.0D, Math.min(1.0D, Math.max((aaz2 - 0.20D) / 0.20D, 0.0D)));
			double flightScore = Math.max(velocityFlightScore, aaz2FlightScore);
			// Score 0.6 gives blend 0.5, and any score of 0.8 or more gives 1.
			return Math.min(1.0D, Math.max((flightScore - FLIGHT_LOOK_BLEND_SCORE_START)
					/ Math.max(FLIGHT_LOOK_BLEND_SCORE_FULL - FLIGHT_LOOK_BLEND_SCORE_START, 1.0E-6D), 0.0D));
		}

		return 0.0D;
	}

	private static double lerp(double from, double to, double weight) {
		return from + (to - from) * weight;
	}

	/**
	 * Forgets the look blend and all self and target motion history, and zeroes synced aaz2, so
	 * the next targeted call measures velocity from scratch.
	 */
	private static void clearAccelerationLookHistory(Entity entity) {
		entity.getPersistentData().m_128379_(CT_FLIGHT_LOOK_BLEND_ACTIVE, false);
		entity.getPersistentData().m_128347_(CT_FLIGHT_LOOK_BLEND, 0D);
		entity.getPersistentData().m_128473_("ct_motion_target");
		entity.getPersistentData().m_128473_("ct_prev_self_x");
		entity.getPersistentData().m_128473_("ct_prev_self_y");
		entity.getPersistentData().m_128473_("ct_prev_self_z");
		entity.getPersistentData().m_128473_("ct_prev_self_vx");
		entity.getPersistentData().m_128473_("ct_prev_self_vy");
		entity.getPersistentData().m_128473_("ct_prev_self_vz");
		entity.getPersistentData().m_128473_("ct_self_accel_x");
		entity.getPersistentData().m_128473_("ct_self_accel_y");
		entity.getPersistentData().m_128473_("ct_self_accel_z");
		entity.getPersistentData().m_128473_("ct_self_accel_len");
		entity.getPersistentData().m_128473_("ct_self_speed_delta");
		entity.getPersistentData().m_128473_("ct_prev_target_x");
		entity.getPersistentData().m_128473_("ct_prev_target_y");
		entity.getPersistentData().m_128473_("ct_prev_target_z");
		if (entity instanceof DemoEntity demo) {
			demo.m_20088_().m_135381_(DemoEntity.DATA_aaz2, 0F);
		}
	}

	/**
	 * On a server level, for a living DemoEntity with the DOPROBE game rule on, cycles the mob's
	 * damage probes. Every 10 ticks while targeting, it discards its probes and schedules a
	 * respawn for the next tick. Without a target it only clears stale damage state and cancels
	 * any pending respawn.
	 */
	private static void spawnDamageProbeArray(LevelAccessor world, Entity entity, boolean target) {
		if (!(world instanceof ServerLevel level) || entity == null || !entity.m_6084_() || !(entity instanceof DemoEntity))
			return;
		if (!level.m_46469_().m_46207_(JujutukaisencheatModGameRules.DOPROBE))
			return;
		double tick = level.m_46467_();
		if (!target) {
			clearStaleProbeDamageState(entity, tick);
			entity.getPersistentData().m_128347_("damage_probe_spawn_pending_tick", 0D);
			return;
		}

		String ownerId = entity.m_20149_();
		Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		// Probes belong to the mob when their owner key equals its UUID string; the search box
		// reaches 96 blocks from the mob's centre.
		List<ProbeEntity> probes = level.m_6443_(ProbeEntity.class, new AABB(center, center).m_82400_(96D),
				probe -> ownerId.equals(probe.getPersistentData().m_128461_("owner")));
		double pendingTick = entity.getPersistentData().m_128459_("damage_probe_spawn_pending_tick");
		// A due respawn runs alone on its tick and returns before the refresh check. A refresh at
		// tick 100 schedules tick 101, and the next refresh can happen at tick 110.
		if (pendingTick > 0D && tick >= pendingTick) {
			entity.getPersistentData().m_128347_("damage_probe_spawn_pending_tick", 0D);
			spawnMissingDamageProbes(level, entity, ownerId, probes);
			return;
		}

		// A refresh happens at most once per refresh interval measured from the last refresh tick;
		// the first refresh happens when the key is missing.
		if (entity.getPersistentData().m_128441_("damage_probe_refresh_tick")
				&& tick - entity.getPersistentData().m_128459_("damage_probe_refresh_tick") < DAMAGE_PROBE_REFRESH_TICKS)
			return;

		// Drop the old probes now and respawn the set on the next tick
		entity.getPersistentData().m_128347_("damage_probe_refresh_tick", tick);
		for (ProbeEntity probe : probes) {
			clearStaleProbeDamageState(probe, tick);
			probe.m_146870_();
		}
		clearStaleProbeDamageState(entity, tick);
		// Respawning is deferred to the next tick so the discarded probes are gone from the search
		// before slots are refilled.
		entity.getPersistentData().m_128347_("damage_probe_spawn_pending_tick", tick + 1D);
	}

	/**
	 * Wipes all probe damage and projectile threat fields unless one of the two update ticks is
	 * within the refresh interval; an update at tick 95 survives a check at tick 100.
	 */
	private static void clearStaleProbeDamageState(Entity entity, double tick) {
		if (entity == null)
			return;
		double updateTick = Math.max(entity.getPersistentData().m_128459_("probe_damage_update_tick"),
				entity.getPersistentData().m_128459_("probe_damage_vec_tick"));
		if (updateTick > 0D && tick - updateTick < DAMAGE_PROBE_REFRESH_TICKS)
			return;

		entity.getPersistentData().m_128347_("damagechange2", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_x", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_y", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_z", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_count", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_amount", 0D);
		entity.getPersistentData().m_128347_("probe_damage_vec_tick", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_x", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_y", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_z", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_amount", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_tick", 0D);
		entity.getPersistentData().m_128347_("probe_damage_pos_projectile", 0D);
		entity.getPersistentData().m_128347_("probe_damage_update_tick", 0D);
		entity.getPersistentData().m_128347_("projectile_threat_count", 0D);
		entity.getPersistentData().m_128347_("projectile_threat_amount", 0D);
		entity.getPersistentData().m_128347_("projectile_threat_tick", 0D);
		entity.getPersistentData().m_128359_("probe_damage_vectors", "");
	}

	private static void spawnMissingDamageProbes(ServerLevel level, Entity entity, String ownerId, List<ProbeEntity> existingProbes) {
		// Each of the 20 slots holds at most one probe: live probes keep their slot and have
		// probelife reset, and any probe with an out-of-range or repeated slot is discarded.
		boolean[] occupied = new boolean[DAMAGE_PROBE_COUNT];
		for (ProbeEntity probe : existingProbes) {
			if (probe == null || !probe.m_6084_())
				continue;
			// The slot is stored as a double and cast back, so 3.0 becomes slot 3.
			int slot = (int) probe.getPersistentData().m_128459_("probe_slot");
			if (slot < 0 || slot >= occupied.length || occupied[slot]) {
				probe.m_146870_();
				continue;
			}
			occupied[slot] = true;
			probe.getPersistentData().m_128347_("probelife", 0D);
		}

		for (int slot = 0; slot < occupied.length; slot++) {
			if (occupied[slot])
				continue;
			// Empty slots get a new probe at that slot's lattice position around the mob.
			Vec3 pos = ProbeOnEntityTickUpdateProcedure.latticePosition(entity, slot);
			// The spawn call takes a block position; the probe is tagged with owner, slot and
			// cleared counters, moved to the exact position, and then added to the level.
			Entity instance = JujutukaisencheatModEntities.PROBE.get().m_262451_(level, null, null,
					BlockPos.m_274561_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_()), MobSpawnType.MOB_SUMMONED, false, false);
			if (instance instanceof ProbeEntity probe) {
				probe.getPersistentData().m_128359_("owner", ownerId);
				probe.getPersistentData().m_128347_("probe_slot", slot);
				probe.getPersistentData().m_128347_("probelife", 0D);
				probe.getPersistentData().m_128347_("damagechange2", 0D);
				probe.m_6034_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
				level.m_7967_(probe);
			}
		}
	}

	/**
	 * Scores 600 shell points around the mob, skipping points whose straight path from the mob's
	 * centre hits a block, and publishes the best point as a path direction along with up to 48
	 * ranked candidates. With a target, points must leave room from both target and self and are
	 * scored for distance, height, line of sight and fire-direction shape. Without one, they are
	 * scored for alignment with the forward direction.
	 */
	private static void runProbeBrain(Level level, Entity entity, boolean target, Entity primaryTarget) {
		if (level == null || entity == null || !entity.m_6084_())
			return;

		Vec3 selfCenter = entity.m_20182_().m_82520_(0D, entity.m_20206_() * 0.5D, 0D);
		Vec3 targetCenter = null;
		Vec3 targetDir = null;
		// Forward is the stored fire direction, then the view, then motion, then zero.
		Vec3 fireDir = brainForwardDirection(entity);
		double targetDistance = 0D;
		if (target && primaryTarget != null && primaryTarget.m_6084_()) {
			targetCenter = primaryTarget.m_20182_().m_82520_(0D, primaryTarget.m_20206_() * 0.5D, 0D);
			Vec3 toTarget = targetCenter.m_82546_(selfCenter);
			targetDistance = toTarget.m_82553_();
			// A target at the mob's own centre falls back to the view vector.
			targetDir = targetDistance > 0.000001D ? toTarget.m_82490_(1D / targetDistance) : entity.m_20252_(1.0F);
		} else {
			targetDir = fireDir;
		}

		// Best candidates kept sorted by score, highest first
		double[] topScores = new double[BRAIN_TOP_K];
		double[][] topData = new double[BRAIN_TOP_K][];
		Arrays.fill(topScores, -Double.MAX_VALUE);
		int topCount = 0;

		for (int i = 0; i < BRAIN_PROBES; i++) {
			Vec3 offset = brainShellOffset(i);
			double candX = selfCenter.f_82479_ + offset.f_82479_;
			// candY is the candidate's feet level, found by subtracting half the mob's height from
			// the shell point around the centre.
			double candY = selfCenter.f_82480_ + offset.f_82480_ - entity.m_20206_() * 0.5D;
			double candZ = selfCenter.f_82481_ + offset.f_82481_;
			// The clip penalty is computed before the sweep test, so it runs even for points that
			// are then skipped.
			double aa05ClipScore = brainAa05ClipPenaltyScore(level, entity, candX, candY, candZ);

			if (!brainSweepClear(level, entity, candX, candY, candZ))
				continue;

			Vec3 candidateCenter = new Vec3(candX, candY + entity.m_20206_() * 0.5D, candZ);
			Vec3 fromSelf = candidateCenter.m_82546_(selfCenter);
			double distFromSelf = fromSelf.m_82553_();
			if (distFromSelf < 0.000001D)
				continue;
			Vec3 awayDir = fromSelf.m_82490_(1D / distFromSelf);

			// The allowed cone around the fire direction narrows as the target gets farther away
			if (target && fireDir.m_82556_() > 1.0E-6D) {
				double maxAngleDeg;
				// Cone half-angle: 180 degrees up to 20 blocks, 90 at 40 and 45 from 64; a target
				// at 30 blocks allows 135 degrees and one at 52 allows 67.5.
				if (targetDistance <= 20D) {
					maxAngleDeg = 180D;
				} else if (targetDistance <= 40D) {
					maxAngleDeg = 180D - (targetDistance - 20D) * (90D / 20D);
				} else if (targetDistance <= 64D) {
					maxAngleDeg = 90D - (targetDistance - 40D) * (45D / 24D);
				} else {
					maxAngleDeg = 45D;
				}
				double dotMin = Math.cos(Math.toRadians(maxAngleDeg));
				if (awayDir.m_82526_(fireDir) < dotMin)
					continue;
			}

			// Line of sight is tested from the candidate's eye height to the target's eyes.
			boolean hasLos = target && primaryTarget != null && brainLosClear(level, entity, candX, candY, candZ, primaryTarget);
			double score;
			if (target && targetCenter != null) {
				double progress = targetDir != null ? awayDir.m_82526_(targetDir) : 0D;
				double candTargetDistance = candidateCenter.m_82554_(targetCenter);
				// Points within 12 blocks of the target or within 8 blocks of the mob are dropped.
				if (candTargetDistance < BRAIN_MIN_TARGET_DISTANCE || distFromSelf < BRAIN_MIN_SELF_DISTANCE)
					continue;
				// Moving toward the target costs up to 14 points and moving away gains up to 14,
				// while distance travelled adds 0.25 per block up to 36 blocks.
				score = -progress * 14D + Math.min(distFromSelf, 36D) * 0.25D;
				score += brainTargetDistanceScore(candTargetDistance);
				score += brainTargetYPlaneScore(candidateCenter, targetCenter);
				// Far candidates whose solid line is clear gain up to 12 for lying level with the
				// target; at 20 blocks the distance weight is 0.5, so a fully horizontal offset
				// adds 6.
				if (candTargetDistance >= BRAIN_LEVEL_DISTANCE_START
						&& brainSolidLineClear(level, entity, candX, candY, candZ)) {
					double targetDx = candidateCenter.m_7096_() - targetCenter.m_7096_();
					double targetDz = candidateCenter.m_7094_() - targetCenter.m_7094_();
					double horizontalRatio = Math.sqrt(targetDx * targetDx + targetDz * targetDz)
							/ Math.max(candTargetDistance, 0.000001D);
					double distanceWeight = Math.max(0D, Math.min(1D,
							(candTargetDistance - BRAIN_LEVEL_DISTANCE_START) / (BRAIN_LEVEL_DISTANCE_FULL - BRAIN_LEVEL_DISTANCE_START)));
					score += horizontalRatio * distanceWeight * BRAIN_LEVEL_LINE_BONUS;
				}
				if (hasLos)
					score += BRAIN_LOS_BONUS;
				score += brainFireDotScore(awayDir, fireDir, BRAIN_FIRE_DOT_BONUS);
			} else {
				// Without a target, alignment with the forward direction gives up to ±24, and
				// distance adds 0.35 per block up to 36.
				Vec3 dir = distFromSelf > 0.000001D ? fromSelf.m_82490_(1D / distFromSelf) : Vec3.f_82478_;
				double align = targetDir != null ? dir.m_82526_(targetDir) : 0D;
				score = align * 24D + Math.min(distFromSelf, 36D) * 0.35D;
			}
			// The terms below apply to every candidate, with or without a target.
			score += brainHorizontalPlaneScore(fromSelf, distFromSelf);
			score += brainEvasiveOldVectorScore(entity, fromSelf, distFromSelf, BRAIN_EVASIVE_OLD_VECTOR_BONUS);
			score += brainEntityHorizontalPlaneScore(candidateCenter, selfCenter, BRAIN_EVASIVE_ENTITY_Y_PLANE_BONUS);
			score += probeDamageSideScore(level, entity, candX, candY, candZ, BRAIN_PROBE_DAMAGE_SIDE_BONUS);
			score += entityDamageSideScore(level, entity, candX, candY, candZ, BRAIN_ENTITY_DAMAGE_SIDE_BONUS);
			score += aa05ClipScore;
			// Insertion into the descending table: lower entries shift down one place and the last
			// entry falls off. A new score equal to an existing one lands after it.
			if (score > topScores[BRAIN_TOP_K - 1]) {
				int insertAt = BRAIN_TOP_K - 1;
				while (insertAt > 0 && topScores[insertAt - 1] < score) {
					topScores[insertAt] = topScores[insertAt - 1];
					topData[insertAt] = topData[insertAt - 1];
					insertAt--;
				}
				topScores[insertAt] = score;
				// Stored row: feet position, score and a line-of-sight flag.
				topData[insertAt] = new double[]{candX, candY, candZ, score, hasLos ? 1D : 0D};
				if (topCount < BRAIN_TOP_K)
					topCount++;
			}
		}

		// With no surviving candidate, all path outputs are reset and path2_valid becomes false.
		if (topCount == 0) {
			clearProbeBrain(entity);
			return;
		}

		// The candidate pool drops the line-of-sight flag, keeping position and score.
		double[][] validPool = new double[topCount][4];
		for (int i = 0; i < topCount; i++) {
			double[] cand = topData[i];
			validPool[i] = new double[]{cand[0], cand[1], cand[2], cand[3]};
		}
		// Row 0 holds the highest score.
		double[] best = topData[0];
		publishProbeBrainCandidates(entity, validPool);
		publishProbeBrain(entity, best[0], best[1], best[2], best[3], best[4] > 0.5D);
	}

	/**
	 * Unit forward vector: stored fire direction first, then the view vector, then motion, else
	 * zero.
	 */
	private static Vec3 brainForwardDirection(Entity entity) {
		double fireX = entity.getPersistentData().m_128459_("firex");
		double fireY = entity.getPersistentData().m_128459_("firey");
		double fireZ = entity.getPersistentData().m_128459_("firez");
		Vec3 fire = new Vec3(fireX, fireY, fireZ);
		if (fire.m_82556_() > 1.0E-6D)
			return fire.m_82541_();

		Vec3 look = entity.m_20252_(1.0F);
		if (look.m_82556_() > 1.0E-6D)
			return look.m_82541_();

		Vec3 motion = entity.m_20184_();
		if (motion.m_82556_() > 1.0E-6D)
			return motion.m_82541_();
		return Vec3.f_82478_;
	}

	/**
	 * Aims the fire direction and the Result's dest values along the view, using the look angle
	 * and then +Z as fallbacks, and sets pitchnow to match.
	 */
	private static void writeFireFallbackFromView(Entity entity, Result r) {
		Vec3 look = entity.m_20252_(1.0F);
		if (look.m_82556_() < 1.0E-6D)
			look = entity.m_20154_();
		if (look.m_82556_() < 1.0E-6D)
			look = new Vec3(0D, 0D, 1D);
		look = look.m_82541_();
		r.dest1 = look.m_7096_();
		r.dest2 = look.m_7094_();
		r.dest3 = look.m_7098_();
		entity.getPersistentData().m_128347_("firex", look.m_7096_());
		entity.getPersistentData().m_128347_("firey", look.m_7098_());
		entity.getPersistentData().m_128347_("firez", look.m_7094_());
		entity.getPersistentData().m_128347_("pitchnow",
				-1D * Math.toDegrees(Math.asin(Math.min(1D, Math.max(look.m_7098_(), -1D)))));
	}

	// Fibonacci-sphere direction with a cube-root radius so samples spread evenly through the shell volume
	private static Vec3 brainShellOffset(int sampleIndex) {
		// t steps evenly through 0..1, so y runs from near +1 down to near -1 over the 600
		// indices.
		double t = (sampleIndex + 0.5D) / Math.max(1D, BRAIN_PROBES);
		double y = 1D - 2D * t;
		double horizontal = Math.sqrt(Math.max(0D, 1D - y * y));
		// Multiplying by 37, which shares no factor with 600, visits every radius step exactly
		// once in a scrambled order, so radius does not follow height.
		double radiusT = (((sampleIndex * 37) % BRAIN_PROBES) + 0.5D) / Math.max(1D, BRAIN_PROBES);
		double inner3 = BRAIN_SHELL_INNER_RADIUS * BRAIN_SHELL_INNER_RADIUS * BRAIN_SHELL_INNER_RADIUS;
		double outer3 = BRAIN_SHELL_OUTER_RADIUS * BRAIN_SHELL_OUTER_RADIUS * BRAIN_SHELL_OUTER_RADIUS;
		// Interpolating in cubed radius and taking the cube root: radiusT 0.5 gives cbrt(27 +
		// 26973 × 0.5), about 23.8 blocks.
		double radius = Math.cbrt(inner3 + (outer3 - inner3) * radiusT);
		double angle = sampleIndex * BRAIN_GOLDEN_ANGLE;
		return new Vec3(Math.cos(angle) * horizontal * radius, y * radius,
				Math.sin(angle) * horizontal * radius);
	}

	/**
	 * True when no collider block lies between the candidate's eye height, capped at 90% of the
	 * mob's height, and the target's eyes.
	 */
	private static boolean brainLosClear(Level level, Entity entity, double x, double y, double z, Entity target) {
		Vec3 from = new Vec3(x, y + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9D), z);
		Vec3 to = target.m_20299_(1.0F);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() != HitResult.Type.BLOCK;
	}

	/**
	 * True when the straight path from the mob's centre to the candidate's centre hits no collider
	 * block.
	 */
	private static boolean brainSweepClear(Level level, Entity entity, double x, double y, double z) {
		Vec3 from = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 to = new Vec3(x, y + entity.m_20206_() * 0.5D, z);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() != HitResult.Type.BLOCK;
	}

	/**
	 * Scans every block cell the box touches and reports whether any counts as blocking under
	 * brainIsBlockingSolid; the small epsilon keeps an exact upper edge inside the last cell.
	 */
	@SuppressWarnings("unused")
	private static boolean brainBoxContainsSolid(Level level, AABB box) {
		int minX = (int) Math.floor(box.f_82288_);
		int minY = (int) Math.floor(box.f_82289_);
		int minZ = (int) Math.floor(box.f_82290_);
		int maxX = (int) Math.floor(box.f_82291_ + 0.0000001D);
		int maxY = (int) Math.floor(box.f_82292_ + 0.0000001D);
		int maxZ = (int) Math.floor(box.f_82293_ + 0.0000001D);
		for (int bx = minX; bx <= maxX; bx++) {
			for (int by = minY; by <= maxY; by++) {
				for (int bz = minZ; bz <= maxZ; bz++) {
					if (brainIsBlockingSolid(level, bx, by, bz))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * A block counts as blocking only if its state passes the first check, holds no fluid, and its
	 * description id is not one of the grass types and contains no "vine".
	 */
	private static boolean brainIsBlockingSolid(Level level, int x, int y, int z) {
		BlockState state = level.m_8055_(BlockPos.m_274561_(x, y, z));
		if (!state.m_280296_())
			return false;
		if (!state.m_60819_().m_76178_())
			return false;
		String id = state.m_60734_().m_7705_();
		return !id.endsWith(".grass") && !id.endsWith(".short_grass") && !id.endsWith(".tall_grass") && !id.contains("vine");
	}

	/**
	 * Stricter than the sweep: after a clear collider ray, it also samples cells along the line
	 * and fails on any blocking solid.
	 */
	private static boolean brainSolidLineClear(Level level, Entity entity, double x, double y, double z) {
		Vec3 from = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 to = new Vec3(x, y + entity.m_20206_() * 0.5D, z);
		if (level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() == HitResult.Type.BLOCK)
			return false;

		double dx = to.m_7096_() - from.m_7096_();
		double dy = to.m_7098_() - from.m_7098_();
		double dz = to.m_7094_() - from.m_7094_();
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (dist < 0.5D)
			return true;
		int samples = Math.min(16, Math.max(1, (int) Math.ceil(dist)));
		for (int i = 1; i <= samples; i++) {
			double t = i / (double) samples;
			int bx = (int) Math.floor(from.m_7096_() + dx * t);
			int by = (int) Math.floor(from.m_7098_() + dy * t);
			int bz = (int) Math.floor(from.m_7094_() + dz * t);
			if (brainIsBlockingSolid(level, bx, by, bz))
				return false;
		}
		return true;
	}

	/**
	 * When aa05 exceeds its gate, the penalty ramps from zero at the clip range up to the full
	 * scale at 1 block, multiplied by aa05.
	 */
	private static double brainAa05ClipPenaltyScore(Level level, Entity entity, double x, double y, double z) {
		if (level == null || entity == null)
			return 0D;
		double aa05 = entity.getPersistentData().m_128459_("aa05");
		if (aa05 <= BRAIN_AA05_CLIP_GATE)
			return 0D;

		double distance = brainAa05ClipReturnDistance(level, entity, x, y, z);
		if (distance >= BRAIN_AA05_CLIP_RANGE)
			return 0D;
		if (distance <= BRAIN_AA05_CLIP_FULL_PENALTY_DISTANCE)
			return -BRAIN_AA05_CLIP_FULL_PENALTY * aa05;

		// Linear ramp: a return distance of 12.5 gives t = 11.5 / 23 = 0.5 of the full penalty.
		double t = (BRAIN_AA05_CLIP_RANGE - distance)
				/ Math.max(BRAIN_AA05_CLIP_RANGE - BRAIN_AA05_CLIP_FULL_PENALTY_DISTANCE, 0.000001D);
		return -BRAIN_AA05_CLIP_FULL_PENALTY * Math.max(0D, Math.min(1D, t)) * aa05;
	}

	/**
	 * Distance from the mob's feet toward the candidate's feet at which the first collider block
	 * is hit, looking at most 24 blocks; a clear path returns the full distance capped at 24.
	 */
	private static double brainAa05ClipReturnDistance(Level level, Entity entity, double x, double y, double z) {
		Vec3 from = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		Vec3 fullTo = new Vec3(x, y, z);
		Vec3 delta = fullTo.m_82546_(from);
		double fullDistance = delta.m_82553_();
		if (fullDistance <= 0.000001D)
			return 0D;

		double probeDistance = Math.min(BRAIN_AA05_CLIP_RANGE, fullDistance);
		Vec3 to = from.m_82549_(delta.m_82490_(probeDistance / fullDistance));
		BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (hit.m_6662_() == HitResult.Type.BLOCK)
			return Math.max(0D, Math.min(BRAIN_AA05_CLIP_RANGE, hit.m_82450_().m_82554_(from)));
		return fullDistance < BRAIN_AA05_CLIP_RANGE ? fullDistance : BRAIN_AA05_CLIP_RANGE;
	}

	/**
	 * Shapes a bonus from alignment with the fire direction: behind falls to 0 at dot -1, the peak
	 * of 1.5 times the base is at dot 0.15, and it falls to 0 again at dot 1.
	 */
	private static double brainFireDotScore(Vec3 candidateDir, Vec3 fireDir, double baseBonus) {
		if (candidateDir == null || fireDir == null || candidateDir.m_82556_() < 1.0E-6D
				|| fireDir.m_82556_() < 1.0E-6D)
			return 0D;
		final double centerDot = 0.15D;
		final double endBonusRatio = 0.5D;
		double dot = Math.max(-1D, Math.min(1D, candidateDir.m_82541_().m_82526_(fireDir.m_82541_())));
		double shape;
		if (dot < 0D) {
			shape = Math.max(0D, 1D + dot);
		} else if (dot <= centerDot) {
			shape = 1D + (dot / centerDot) * endBonusRatio;
		} else {
			// The slope 1.5 / 0.85 takes the shape from 1.5 at dot 0.15 to 0 at dot 1; dot 0.575
			// gives 0.75, which is 18 with the base of 24.
			shape = Math.max(0D, 1D + endBonusRatio - (dot - centerDot) * 1.7647058823529411D);
		}
		return baseBonus * shape;
	}

	/**
	 * Equals 1 - 2 × sin(elevation): level moves gain 1, straight up or down lose 1, and 30
	 * degrees scores 0.
	 */
	private static double brainHorizontalPlaneScore(Vec3 fromSelf, double distance) {
		if (fromSelf == null || !Double.isFinite(distance) || distance < 0.000001D)
			return 0D;
		double sinElevation = Math.min(1D, Math.abs(fromSelf.m_7098_()) / distance);
		return BRAIN_HORIZONTAL_PLANE_BONUS * (1D - sinElevation)
				- BRAIN_VERTICAL_PLANE_PENALTY * sinElevation;
	}

	/**
	 * Ramps from 0 at 12 blocks to 30 at 36 blocks from the target; 24 blocks gives 15.
	 */
	private static double brainTargetDistanceScore(double targetDistance) {
		if (!Double.isFinite(targetDistance) || targetDistance <= BRAIN_MIN_TARGET_DISTANCE)
			return 0D;
		double t = Math.max(0D, Math.min(1D, (targetDistance - BRAIN_MIN_TARGET_DISTANCE)
				/ Math.max(BRAIN_TARGET_DISTANCE_BONUS_FULL - BRAIN_MIN_TARGET_DISTANCE, 0.000001D)));
		return BRAIN_TARGET_DISTANCE_BONUS * t;
	}

	/**
	 * Height match with the target: a 3-block height difference gives 36 × 0.75 = 27, and 12 or
	 * more gives 0.
	 */
	private static double brainTargetYPlaneScore(Vec3 candidateCenter, Vec3 targetCenter) {
		if (candidateCenter == null || targetCenter == null)
			return 0D;
		double yDiff = Math.abs(candidateCenter.m_7098_() - targetCenter.m_7098_());
		double t = 1D - Math.max(0D, Math.min(1D, yDiff / BRAIN_TARGET_Y_PLANE_RANGE));
		return BRAIN_TARGET_Y_PLANE_BONUS * t;
	}

	/**
	 * Rewards continuing the previous evasive heading on the horizontal plane by squared
	 * alignment; 60 degrees apart gives 24 × 0.25 = 6.
	 */
	private static double brainEvasiveOldVectorScore(Entity entity, Vec3 fromSelf, double distFromSelf, double maxBonus) {
		if (entity == null || fromSelf == null || distFromSelf < 0.000001D)
			return 0D;
		Vec3 oldDir = oldEvasiveDirection(entity);
		if (oldDir.m_82556_() < 1.0E-6D)
			return 0D;
		Vec3 flatCandidate = new Vec3(fromSelf.m_7096_(), 0D, fromSelf.m_7094_());
		Vec3 flatOld = new Vec3(oldDir.m_7096_(), 0D, oldDir.m_7094_());
		if (flatCandidate.m_82556_() < 1.0E-6D || flatOld.m_82556_() < 1.0E-6D)
			return 0D;
		double align = Math.max(0D, flatCandidate.m_82541_().m_82526_(flatOld.m_82541_()));
		return maxBonus * align * align;
	}

	/**
	 * Rewards staying near the mob's own height with a squared falloff over 4 blocks; a 2-block
	 * difference gives 36 × 0.25 = 9.
	 */
	private static double brainEntityHorizontalPlaneScore(Vec3 candidateCenter, Vec3 selfCenter, double maxBonus) {
		if (candidateCenter == null || selfCenter == null)
			return 0D;
		double yDiff = Math.abs(candidateCenter.m_7098_() - selfCenter.m_7098_());
		double t = 1D - Math.max(0D, Math.min(1D, yDiff / BRAIN_EVASIVE_ENTITY_Y_PLANE_RANGE));
		return maxBonus * t * t;
	}

	/**
	 * Prefers the old evasive direction and falls back to the current one; if both are zero it
	 * returns zero, which the caller treats as no bonus.
	 */
	private static Vec3 oldEvasiveDirection(Entity entity) {
		double dx = entity.getPersistentData().m_128459_("evasive_run_old_dx");
		double dy = entity.getPersistentData().m_128459_("evasive_run_old_dy");
		double dz = entity.getPersistentData().m_128459_("evasive_run_old_dz");
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D) {
			dx = entity.getPersistentData().m_128459_("evasive_run_dx");
			dy = entity.getPersistentData().m_128459_("evasive_run_dy");
			dz = entity.getPersistentData().m_128459_("evasive_run_dz");
			len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		}
		if (len < 1.0E-6D)
			return Vec3.f_82478_;
		return new Vec3(dx / len, dy / len, dz / len);
	}

	/**
	 * Favours candidates sideways to the most recent probe damage line. It needs damagechange2 and
	 * a count above 0 and a hit no more than 5 ticks old and not in the future.
	 */
	private static double probeDamageSideScore(Level level, Entity entity, double x, double y, double z, double maxBonus) {
		if (entity.getPersistentData().m_128459_("damagechange2") <= 0D)
			return 0D;
		double count = entity.getPersistentData().m_128459_("probe_damage_vec_count");
		if (count <= 0D)
			return 0D;

		double currentTick = level instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : entity.f_19797_;
		double hitTick = entity.getPersistentData().m_128459_("probe_damage_vec_tick");
		if (currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || hitTick > currentTick)
			return 0D;

		Vec3 damageLine = new Vec3(entity.getPersistentData().m_128459_("probe_damage_vec_x"),
				entity.getPersistentData().m_128459_("probe_damage_vec_y"),
				entity.getPersistentData().m_128459_("probe_damage_vec_z"));
		if (damageLine.m_82556_() < 1.0E-6D)
			return 0D;
		damageLine = damageLine.m_82541_();

		// Candidates perpendicular to the incoming damage line score highest
		Vec3 candidate = new Vec3(x - entity.m_20185_(), y + entity.m_20206_() * 0.5D - (entity.m_20186_() + entity.m_20206_() * 0.5D),
				z - entity.m_20189_());
		if (candidate.m_82556_() < 1.0E-6D)
			return 0D;
		double dotAbs = Math.abs(candidate.m_82541_().m_82526_(damageLine));
		double side = 1D - Math.max(0D, Math.min(1D, dotAbs));
		// Amount weight is the amount divided by 12, clamped to 0.25..1. Amount 6 and a
		// perpendicular candidate give 24 × 1 × 0.5 = 12, while dotAbs 0.5 quarters the side
		// factor.
		double amountWeight = Math.max(0.25D,
				Math.min(1D, entity.getPersistentData().m_128459_("probe_damage_vec_amount") / 12D));
		return maxBonus * side * side * amountWeight;
	}

	/**
	 * Same side scoring for the entity damage line, but with no count check and only for
	 * candidates whose solid line is clear.
	 */
	private static double entityDamageSideScore(Level level, Entity entity, double x, double y, double z, double maxBonus) {
		if (entity.getPersistentData().m_128459_("damagechange2") <= 0D)
			return 0D;

		double currentTick = level instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : entity.f_19797_;
		double hitTick = entity.getPersistentData().m_128459_("entity_damage_vec_tick");
		if (currentTick - hitTick > ENTITY_DAMAGE_VECTOR_MEMORY_TICKS || hitTick > currentTick)
			return 0D;

		Vec3 damageLine = new Vec3(entity.getPersistentData().m_128459_("entity_damage_vec_x"),
				entity.getPersistentData().m_128459_("entity_damage_vec_y"),
				entity.getPersistentData().m_128459_("entity_damage_vec_z"));
		if (damageLine.m_82556_() < 1.0E-6D)
			return 0D;

		if (!brainSolidLineClear(level, entity, x, y, z))
			return 0D;

		damageLine = damageLine.m_82541_();

		Vec3 candidate = new Vec3(x - entity.m_20185_(), y + entity.m_20206_() * 0.5D - (entity.m_20186_() + entity.m_20206_() * 0.5D),
				z - entity.m_20189_());
		if (candidate.m_82556_() < 1.0E-6D)
			return 0D;
		double dotAbs = Math.abs(candidate.m_82541_().m_82526_(damageLine));
		double side = 1D - Math.max(0D, Math.min(1D, dotAbs));
		double amountWeight = Math.max(0.25D,
				Math.min(1D, entity.getPersistentData().m_128459_("entity_damage_vec_amount") / 12D));
		return maxBonus * side * side * amountWeight;
	}

	/**
	 * Publishes the chosen point as a unit direction from the mob's feet, pitch-limited against
	 * the previous direction, plus target point, distance, score and line-of-sight flag, and marks
	 * the path valid.
	 */
	private static void publishProbeBrain(Entity entity, double x, double y, double z, double score, boolean los) {
		double dx = x - entity.m_20185_();
		double dy = y - entity.m_20186_();
		double dz = z - entity.m_20189_();
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D) {
			clearProbeBrain(entity);
			return;
		}
		// Must run before the pathfinding keys are overwritten, because the limiter reads the
		// previous direction and path2_valid from them.
		Vec3 pathDir = limitPath2PitchDelta(entity, dx / len, dy / len, dz / len);
		entity.getPersistentData().m_128347_("pathfindingx2", pathDir.m_7096_());
		entity.getPersistentData().m_128347_("pathfindingy2", pathDir.m_7098_());
		entity.getPersistentData().m_128347_("pathfindingz2", pathDir.m_7094_());
		entity.getPersistentData().m_128347_("path2_tx", x);
		entity.getPersistentData().m_128347_("path2_ty", y);
		entity.getPersistentData().m_128347_("path2_tz", z);
		entity.getPersistentData().m_128347_("path2_distance", len);
		entity.getPersistentData().m_128347_("path2_score", score);
		entity.getPersistentData().m_128379_("path2_los", los);
		entity.getPersistentData().m_128379_("path2_valid", true);
	}

	/**
	 * Writes candidates as "x,y,z,score" entries joined by semicolons, highest score first; rows
	 * that are null or too short are skipped.
	 */
	private static void publishProbeBrainCandidates(Entity entity, double[][] candidates) {
		if (candidates == null || candidates.length == 0) {
			entity.getPersistentData().m_128359_("path2_candidates", "");
			return;
		}
		Arrays.sort(candidates, (a, b) -> Double.compare(b[3], a[3]));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < candidates.length; i++) {
			double[] cand = candidates[i];
			if (cand == null || cand.length < 4)
				continue;
			if (sb.length() > 0)
				sb.append(';');
			sb.append(cand[0]).append(',')
					.append(cand[1]).append(',')
					.append(cand[2]).append(',')
					.append(cand[3]);
		}
		entity.getPersistentData().m_128359_("path2_candidates", sb.toString());
	}

	// Limits how far the path pitch may swing from the previous path direction while the target is far away
	private static Vec3 limitPath2PitchDelta(Entity entity, double x, double y, double z) {
		// Input is normalized first; a zero or non-finite input returns the zero vector.
		double len = Math.sqrt(x * x + y * y + z * z);
		if (!Double.isFinite(len) || len < 1.0E-6D)
			return Vec3.f_82478_;
		x /= len;
		y /= len;
		z /= len;
		Vec3 rawDir = new Vec3(x, y, z);
		// No limiting after clearProbeBrain, or while the stored dis2 is under the force distance;
		// dis2 here is the value execute last stored.
		if (!entity.getPersistentData().m_128471_("path2_valid"))
			return rawDir;
		if (entity.getPersistentData().m_128459_("dis2") < BRAIN_FORCE_TARGET_DISTANCE)
			return rawDir;

		double prevX = entity.getPersistentData().m_128459_("pathfindingx2");
		double prevY = entity.getPersistentData().m_128459_("pathfindingy2");
		double prevZ = entity.getPersistentData().m_128459_("pathfindingz2");
		double prevLen = Math.sqrt(prevX * prevX + prevY * prevY + prevZ * prevZ);
		if (!Double.isFinite(prevLen) || prevLen < 1.0E-6D)
			return rawDir;
		prevX /= prevLen;
		prevY /= prevLen;
		prevZ /= prevLen;

		double oldPitch = path2PitchRadians(prevY, Math.sqrt(prevX * prevX + prevZ * prevZ));
		double horizontalLen = Math.sqrt(x * x + z * z);
		double newPitch = path2PitchRadians(y, horizontalLen);
		double maxDelta = Math.toRadians(BRAIN_PATH2_MAX_Y_PITCH_DELTA_DEG);
		// The new pitch is clamped to within 20 degrees of the old one; an old pitch of 0 and a
		// new one of 35 degrees gives 20.
		double limitedPitch = Math.max(oldPitch - maxDelta, Math.min(oldPitch + maxDelta, newPitch));
		if (limitedPitch == newPitch)
			return rawDir;

		// A straight vertical request has no heading of its own, so it borrows the previous
		// horizontal heading, or +X if that is also vertical.
		if (horizontalLen < 1.0E-6D) {
			double prevHorizontalLen = Math.sqrt(prevX * prevX + prevZ * prevZ);
			if (prevHorizontalLen > 1.0E-6D) {
				x = prevX / prevHorizontalLen;
				z = prevZ / prevHorizontalLen;
			} else {
				x = 1D;
				z = 0D;
			}
			horizontalLen = Math.sqrt(x * x + z * z);
		}

		double limitedY = Math.sin(limitedPitch);
		// Horizontal parts are rescaled to cos(pitch) so the result stays a unit vector at the
		// limited pitch.
		double horizontalScale = Math.cos(limitedPitch) / Math.max(horizontalLen, 1.0E-6D);
		return new Vec3(x * horizontalScale, limitedY, z * horizontalScale);
	}

	/**
	 * Pitch in radians; with no horizontal length it is ±90 degrees by the sign of y.
	 */
	private static double path2PitchRadians(double y, double horizontalLen) {
		if (horizontalLen < 1.0E-12D)
			return Math.copySign(Math.PI * 0.5D, y);
		return Math.atan2(y, horizontalLen);
	}

	/**
	 * Zeroes all published path outputs and marks the path invalid, so the next publish skips
	 * pitch limiting.
	 */
	private static void clearProbeBrain(Entity entity) {
		entity.getPersistentData().m_128347_("pathfindingx2", 0);
		entity.getPersistentData().m_128347_("pathfindingy2", 0);
		entity.getPersistentData().m_128347_("pathfindingz2", 0);
		entity.getPersistentData().m_128347_("path2_tx", 0);
		entity.getPersistentData().m_128347_("path2_ty", 0);
		entity.getPersistentData().m_128347_("path2_tz", 0);
		entity.getPersistentData().m_128347_("path2_distance", 0);
		entity.getPersistentData().m_128347_("path2_score", 0);
		entity.getPersistentData().m_128359_("path2_candidates", "");
		entity.getPersistentData().m_128379_("path2_los", false);
		entity.getPersistentData().m_128379_("path2_valid", false);
	}
}
