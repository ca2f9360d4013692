/*
 * Drives one mob's per-call behaviour, storing almost all of its state as numbers and flags in the
 * entity's persistent data. execute applies short effects, steps dozens of counters, then calls
 * the shared lock, threat, target, skill and flash procedures, passing along the Result from
 * CommontargetProcedure. updateAa06AndPosture sits between the target lookup and the skill call:
 * it blends motion, look pitch and target pitch into a smoothed elytra phase and flyscore in the
 * entity's synced data, and derives the posture heights that anchor reads. updateFlyscoreKickoff
 * runs last; it may probe random open routes and push the mob along the best one for a few calls,
 * publishing it under the path2 keys.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only procedure class with no instance state; everything it remembers between calls lives
 * in the entity's persistent data or in DemoEntity's synced data fields.
 */
public class Demo2Procedure {

	private static final double AA05_STEP = 0.1;
	private static final double AA05_RISK_CENTER = 0.5;

	/**
	 * aa06 is kept in [0, AA06_MAX] and moves by FLIGHT_STATE_STEP each call, so from 0 it takes
	 * three rising calls to reach the cap: 0.9, 1.8, then 2.0.
	 */
	private static final double AA06_MAX = 2.0;

	/**
	 * aa07 climbs only 0.02 per call while the mob moved more than 0.9 since the stored position,
	 * but drops 0.2 otherwise, so going from 0 to 1 takes 50 fast calls and falling back takes 5
	 * slow ones.
	 */
	private static final double AA07_STEP = 0.02;

	/**
	 * Forward offset of the body anchor along the horizontal fire direction: phase 0 gives 0.5,
	 * phase 1 gives 1.2, and phases above 1 ease back toward 0.8 as the phase reaches 1.9.
	 */
	private static final double BODY_ANCHOR_FORWARD_MIN = 0.5;
	private static final double BODY_ANCHOR_FORWARD_MAX = 1.2;
	private static final double BODY_ANCHOR_FORWARD_OVER_MAX = 0.8;
	/**
	 * The posture factors multiply m_20206_(); with a value of 2.0 the resting posture is 1.5 and
	 * posture2 is 1.8, and both sink toward the low posture as the phase grows.
	 */
	private static final double BODY_ANCHOR_POSTURE_FACTOR = 0.75;
	private static final double BODY_ANCHOR_POSTURE2_FACTOR = 0.9;
	private static final double BODY_ANCHOR_NEGATIVE_POSTURE_FACTOR = 0.7;
	private static final double BODY_ANCHOR_OVER_POSTURE_FACTOR = 0.1;
	private static final double BODY_ANCHOR_OVER_PHASE_MAX = 1.9;
	/**
	 * Passive swim blending only starts when horizontal motion in water exceeds 0.01, then raises
	 * the phase 0.05 per call up to 0.8, so a swim from phase 0 reaches the limit in 16 calls.
	 */
	private static final double SWIM_BODY_BLEND_SPEED_THRESHOLD = 0.01;
	private static final double SWIM_BODY_BLEND_STEP = 0.05;
	private static final double SWIM_BODY_BLEND_MAX = 0.8;
	/**
	 * Look pitch below 22 degrees adds no blend and 90 degrees adds the full blend; for example 56
	 * degrees gives (56 - 22) / 68 = 0.5.
	 */
	private static final double BODY_BLEND_FIRE_PITCH_START_DEG = 22.0;
	private static final double BODY_BLEND_FIRE_UP_PITCH_START_DEG = 22.0;
	private static final double BODY_BLEND_FIRE_PITCH_FULL_DEG = 90.0;
	private static final double FLIGHT_SCORE_THRESHOLD = 0.3;
	/**
	 * Body-blend scores map linearly from 0.4 to 1.0 onto a 0 to 1 blend, so a score of 0.7 gives
	 * 0.5; scores above 1.0 are used as they stand.
	 */
	private static final double BODY_BLEND_SCORE_START = 0.4;
	private static final double BODY_BLEND_SCORE_FULL = 1.0;
	/**
	 * Step size per call is |diff| / 5 clamped into the given range; a diff of 1.0 gives 0.2 in
	 * normal mode, and a diff of 0.5 gives 0.1 normally but 0.2 in forced mode.
	 */
	private static final double BODY_BLEND_DELTA_MIN = 0.05;
	private static final double BODY_BLEND_DELTA_MAX = 0.4;
	private static final double BODY_BLEND_DELTA_FORCED_MIN = 0.2;
	private static final double BODY_BLEND_DELTA_FORCED_MAX = 0.4;
	private static final double BODY_BLEND_DELTA_DIVISOR = 5.0;
	/**
	 * Caps on the positive phase: 1.0 for level motion, falling to 0.1 when moving or aiming
	 * straight up (0.0 under a high flyscore), and rising to 1.9 straight down, never above 2.0
	 * overall.
	 */
	private static final double BODY_BLEND_UPWARD_CAP_HORIZONTAL = 1.0;
	private static final double BODY_BLEND_UPWARD_CAP_VERTICAL = 0.1;
	private static final double BODY_BLEND_FLYSCORE_UPWARD_CAP_VERTICAL = 0.0;
	private static final double BODY_BLEND_DOWNWARD_CAP_VERTICAL = 1.9;
	private static final double BODY_BLEND_SCORE_CAP_MAX = 2.0;
	private static final double DOWNWARD_FLYSCORE_WEIGHT_FULL_DEG = 90.0;
	/**
	 * Shared step for aaz and aa06; aaz is clamped to [-1, 10], so from -1 it takes two rising
	 * calls (-0.1, then 0.8) before it counts as positive.
	 */
	private static final double FLIGHT_STATE_STEP = 0.9;
	private static final double ELYTRA_TRANSITION_LOCK_TICKS = 5.0;

	/**
	 * A flyscore lock lasts 60 calls, and after it ends or is broken a new one cannot start for
	 * another 60 calls unless the far-distance override applies.
	 */
	private static final double FLYSCORE_LOCK_TICKS = 60.0;
	private static final double FLYSCORE_REARM_TICKS = 60.0;
	/**
	 * A kickoff pushes 0.25 of acceleration per call for up to 5 calls, then waits 110 calls
	 * before another one can start, again unless the far-distance override applies.
	 */
	private static final double FLYSCORE_KICKOFF_ACCEL = 0.25;
	private static final double FLYSCORE_KICKOFF_TICKS = 5.0;
	private static final double FLYSCORE_KICKOFF_COOLDOWN_TICKS = 110.0;
	/**
	 * When the stored dis2 value exceeds 45, cooldowns, rearm timers and several blocking counters
	 * are bypassed for lock and kickoff starts.
	 */
	private static final double FLYSCORE_FAR_ELYTRA_DISTANCE = 45.0;
	private static final int FLYSCORE_KICKOFF_PROBES = 64;
	/**
	 * dis2 at or below 30 selects the close profile and 64 or more the far profile; values between
	 * are interpolated, so dis2 47 sits halfway.
	 */
	private static final double FLYSCORE_KICKOFF_CLOSE_DISTANCE = 30.0;
	private static final double FLYSCORE_KICKOFF_FAR_DISTANCE = 64.0;
	private static final double FLYSCORE_KICKOFF_MIN_RADIUS = 12.0;
	private static final double FLYSCORE_KICKOFF_SWEEP_STEP = 0.75;
	private static final double FLYSCORE_KICKOFF_MAX_PITCH = 45.0;
	/**
	 * A probe whose pitch differs from the reference by 0 degrees earns +35 and one at the
	 * 25-degree limit earns -60; at 10 degrees t = 0.4, giving 35 * 0.6 - 60 * 0.4 = -3.
	 */
	private static final double FLYSCORE_KICKOFF_PITCH_DELTA_FULL_DEG = 25.0;
	private static final double FLYSCORE_KICKOFF_PITCH_DELTA_BONUS = 35.0;
	private static final double FLYSCORE_KICKOFF_PITCH_DELTA_PENALTY = 60.0;
	/**
	 * aaz1 is clamped to [-1, 1] and moves 0.4 per call, so crossing the full range takes five
	 * calls.
	 */
	private static final float AAZ1_TRANSITION_STEP = 0.4F;

	/**
	 * Idle attraction only pulls animals whose squared distance lies between 64 and 4096, and at
	 * most six per call.
	 */
	private static final double IDLE_ANIMAL_ATTRACT_MIN = 8.0;
	private static final double IDLE_ANIMAL_ATTRACT_MAX = 64.0;

	private static final int IDLE_ANIMAL_ATTRACT_LIMIT = 6;

	/**
	 * Entry point run once per call for the mob; returns at once for a null entity. The order of
	 * the later calls matters because updateAa06AndPosture writes values the skill, flash and
	 * kickoff code read in the same call.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// The sum of squares is floored at 0.001, so this magnitude is at least about 0.0316. That
		// keeps the divisions below finite when the entity is at rest.
		double speed = Math.sqrt(
				Math.min(Double.POSITIVE_INFINITY, Math.max(Math.pow(entity.m_20184_().m_7096_(), 2) + Math.pow(entity.m_20184_().m_7098_(), 2) + Math.pow(entity.m_20184_().m_7094_(), 2), 0.001)));
		// These effect instances last only a few ticks, so they stay active only while execute
		// keeps reapplying them; each is added only when m_5776_() on the entity's level is false.
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 5, 15, false, false));
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 5, 0, false, false));
		// Applied when f_19797_ is a multiple of 40, with a duration of 42, so each application
		// overlaps the next by two ticks and the effect never lapses between them.
		if (entity.f_19797_ % 40 == 0 && entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 42, 0, false, false));
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 5, 0, false, false));
		entity.getPersistentData().m_128379_("Freedman", true);
		entity.getPersistentData().m_128379_("Longrangeuse0", true);
		// Removes 0.1 along the motion direction, so a speed of 2.0 becomes 1.9 while the
		// direction stays the same.
		if (speed > 1.5) {
			entity.m_20256_(new Vec3(entity.m_20184_().m_7096_() - 0.1 * (entity.m_20184_().m_7096_() / speed), entity.m_20184_().m_7098_() - 0.1 * (entity.m_20184_().m_7098_() / speed),
					entity.m_20184_().m_7094_() - 0.1 * (entity.m_20184_().m_7094_() / speed)));
		}
		// This still uses the magnitude from before the damping above, so when both apply the
		// vertical part is reduced twice in one call. For example, y = -0.8 with no horizontal
		// motion becomes -0.7.
		if (Math.abs(entity.m_20184_().m_7098_()) > 0.55) {
			entity.m_20256_(
					new Vec3(entity.m_20184_().m_7096_(), entity.m_20184_().m_7098_() - 0.1 * (entity.m_20184_().m_7098_() / speed), entity.m_20184_().m_7094_()));
		}
		// These timers are decremented with no floor and go negative; callers treat them as
		// counters that have run out, for example flashdrive2 below zero in
		// canContinueFlyscoreKickoff.
		entity.getPersistentData().m_128347_("status", entity.getPersistentData().m_128459_("status") - 1);
		entity.getPersistentData().m_128347_("defense1", entity.getPersistentData().m_128459_("defense1") - 1);
		// magicpower regenerates 0.6 per call inside [0, 100], so an empty pool refills in about
		// 167 calls.
		entity.getPersistentData().m_128347_("magicpower", Math.min(100, Math.max(entity.getPersistentData().m_128459_("magicpower") + 0.6, 0)));
		// Exact equality works because status only moves by whole steps here, so a whole-numbered
		// status counting down hits 97 exactly once.
		if (entity.getPersistentData().m_128459_("status") == 97 && entity instanceof DemoEntity) {
			((DemoEntity) entity).setAnimation("empty");
		}
		if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 3, false, false));
		entity.getPersistentData().m_128347_("shielddefense", entity.getPersistentData().m_128459_("shielddefense") - 1);
		entity.getPersistentData().m_128347_("status2", entity.getPersistentData().m_128459_("status2") - 1);
		entity.getPersistentData().m_128347_("ban5", entity.getPersistentData().m_128459_("ban5") - 1);
		entity.getPersistentData().m_128347_("ban6", entity.getPersistentData().m_128459_("ban6") - 1);
		// When the value from m_21223_ is above 0.02, it is raised by 0.001 and capped at
		// m_21233_, a slow steady top-up each call.
		if ((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) > 0.02 && (entity instanceof LivingEntity _entity)) {
			_entity.m_21153_((float) Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), Math.max(0.001 + (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1), 0)));
		}
		entity.getPersistentData().m_128347_("flashdrive", entity.getPersistentData().m_128459_("flashdrive") - 1);
		entity.getPersistentData().m_128347_("flashdrive2", entity.getPersistentData().m_128459_("flashdrive2") - 1);
		entity.getPersistentData().m_128347_("magic", entity.getPersistentData().m_128459_("magic") - 1);
		entity.getPersistentData().m_128347_("flytick", entity.getPersistentData().m_128459_("flytick") - 1);
		// attacked and aa01 are bounded countdowns: they stop at 0 and are kept under 40 and 20
		// respectively even if other code writes larger values.
		entity.getPersistentData().m_128347_("attacked", Math.min(40, Math.max(entity.getPersistentData().m_128459_("attacked") - 1, 0)));
		entity.getPersistentData().m_128347_("aa01", Math.min(20, Math.max(entity.getPersistentData().m_128459_("aa01") - 1, 0)));
		// ban6 falls by one per call, so this fires once every 100 calls, including at negative
		// multiples, since -100 % 100 is -0.0, which equals 0; dir then becomes -1 or 1 at random.
		if (entity.getPersistentData().m_128459_("ban6") % 100 == 0) {
			entity.getPersistentData().m_128347_("dir", Math.random() < 0.5 ? -1 : 1);
		}
		// && binds tighter than ||, so the flag is false when the entity is neither m_20069_ nor
		// m_20096_, or when speed is at most 0.12, and true otherwise.
		if (!entity.m_20069_() && !entity.m_20096_() || !(speed > 0.12)) {
			entity.m_6858_((false));
		} else {
			entity.m_6858_((true));
		}
		if (entity.m_20069_() && (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_()))
			_entity.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 2, 1, false, false));
		entity.getPersistentData().m_128379_("JujutsuSorcerer", true);
		entity.getPersistentData().m_128379_("kisatsutai", true);
		// The lock and threat refreshes run before the target lookup so its Result sees this
		// call's state; tr then feeds the idle attraction, skill and flash calls.
		CommonenemylockProcedure.execute(world, entity);
		DamageThreatUtil.refreshProjectileThreats(world, entity);
		CommontargetProcedure.Result tr = CommontargetProcedure.execute(world, entity);
		attractNearbyAnimalsWhenIdle(world, entity, tr.target);
		if (!world.m_5776_()) {
			if (entity instanceof LivingEntity _livEnt5 && _livEnt5.m_21023_(MobEffects.f_19591_)) {
				if (entity instanceof DemoEntity _playAnimatable)
					_playAnimatable.setTexture("kass");
			} else {
				if (entity instanceof DemoEntity _playAnimatable)
					_playAnimatable.setTexture("kass3");
			}
		}
		// grifing tracks the game rule as a 0 to 10 counter that moves one step per call instead
		// of flipping at once.
		if (world.m_6106_().m_5470_().m_46207_(GameRules.f_46132_)) {
			entity.getPersistentData().m_128347_("grifing", Math.min(10, Math.max(entity.getPersistentData().m_128459_("grifing") + 1, 0)));
		} else {
			entity.getPersistentData().m_128347_("grifing", Math.min(10, Math.max(entity.getPersistentData().m_128459_("grifing") - 1, 0)));
		}
		// Adds 0.25 of the gap between vertical motion and 0.04, capped at 0.04; with y = 0 the
		// lift is 0.01, and with y at 0.04 or more nothing is added.
		if (entity.m_5842_() && (entity.getPersistentData().m_128459_("aattack") > 4)) {
			entity.m_20256_(new Vec3(entity.m_20184_().m_7096_(),
					entity.m_20184_().m_7098_() + 0.25 * Math.min(0.04, Math.max(0.04 - entity.m_20184_().m_7098_(), 0)), entity.m_20184_().m_7094_()));
		}
		// On death the animation is set to death, skills is parked at 999 and both status timers
		// are zeroed.
		if (!entity.m_6084_()) {
			if (!((DemoEntity) entity).animationprocedure.equals("death") && entity instanceof DemoEntity) {
				((DemoEntity) entity).setAnimation("empty");
			}
			if (entity instanceof DemoEntity) {
				((DemoEntity) entity).setAnimation("death");
			}
			entity.getPersistentData().m_128347_("skills", 999);
			entity.getPersistentData().m_128347_("status", 0);
			entity.getPersistentData().m_128347_("status2", 0);
		}
		// The compensate counters and stunlevelfly are countdowns that stop at 0 and never exceed
		// 999.
		entity.getPersistentData().m_128347_("compensate", Math.min(999, Math.max(entity.getPersistentData().m_128459_("compensate") - 1, 0)));
		entity.getPersistentData().m_128347_("compensate2", Math.min(999, Math.max(entity.getPersistentData().m_128459_("compensate2") - 1, 0)));
		entity.getPersistentData().m_128347_("compensate3", Math.min(999, Math.max(entity.getPersistentData().m_128459_("compensate3") - 1, 0)));
		entity.getPersistentData().m_128347_("stunlevelfly", Math.min(999, Math.max(entity.getPersistentData().m_128459_("stunlevelfly") - 1, 0)));
		// Posture, aa05 and the flyscore lock are written here before the skill and flash
		// procedures read them. The kickoff runs last so it sees this tick's values.
		updateAa06AndPosture(entity);
		if (entity.m_6084_()) {
			CommonskillProcedure.execute(world, entity, tr.dis2, tr.distancesafe, tr.longrangeshut);
		}
		// Flash movement is skipped while stunlevelfly is 30 or more, so a large stun write holds
		// it off until the countdown above brings it under 30.
		if (entity.m_6084_() && entity.getPersistentData().m_128459_("stunlevelfly") < 30) {
			CommonflashProcedure.execute(world, entity, tr.shut, tr.dest1, tr.dest2, tr.dest3, tr.gapPast5, tr.gapBand, tr.closeness, tr.sloweffect, tr.target, tr.dis2, tr.dis5, tr.distancesafe);
		}
		if (entity.m_6084_()) {
			updateFlyscoreKickoff(entity);
		}
	}

	/**
	 * Only acts with no target and when m_5776_() is false. Picks the nearest listed animals in
	 * range, at most six, and sends each one's navigation to a random point within 4 blocks of the
	 * mob at its own Y, tagging the animal so this mob never picks it again.
	 */
	private static void attractNearbyAnimalsWhenIdle(LevelAccessor world, Entity entity, boolean hasTarget) {
		if (hasTarget || world.m_5776_())
			return;
		Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		double minDistanceSqr = IDLE_ANIMAL_ATTRACT_MIN * IDLE_ANIMAL_ATTRACT_MIN;
		double maxDistanceSqr = IDLE_ANIMAL_ATTRACT_MAX * IDLE_ANIMAL_ATTRACT_MAX;
		// The tag name includes this mob's m_20149_() string, so every mob keeps its own once-only
		// mark on each animal.
		String attractTag = "demo2_attracted_once_" + entity.m_20149_();
		// The query box is a cube reaching 64 in every direction; the squared-distance test inside
		// the filter trims it to the 8 to 64 shell, and sorting by squared distance puts the
		// nearest first.
		List<Entity> animals = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(IDLE_ANIMAL_ATTRACT_MAX),
				candidate -> candidate != entity && candidate.m_6084_() && candidate instanceof PathfinderMob && isDemoAttractableAnimal(candidate)
						&& !candidate.getPersistentData().m_128471_(attractTag) && candidate.m_20280_(entity) >= minDistanceSqr
						&& candidate.m_20280_(entity) <= maxDistanceSqr).stream().sorted(Comparator.comparingDouble(candidate -> candidate.m_20280_(entity)))
				.toList();
		int count = 0;
		for (Entity candidate : animals) {
			if (count >= IDLE_ANIMAL_ATTRACT_LIMIT)
				break;
			double angle = Math.random() * Math.PI * 2.0;
			// Taking the square root of a uniform number spreads points evenly over the disc area
			// instead of bunching them near the centre.
			double radius = Math.sqrt(Math.random()) * 4.0;
			double targetX = entity.m_20185_() + Math.cos(angle) * radius;
			double targetY = entity.m_20186_();
			double targetZ = entity.m_20189_() + Math.sin(angle) * radius;
			((PathfinderMob) candidate).m_21573_().m_26519_(targetX, targetY, targetZ, 1.0);
			// The tag is set as soon as a path is requested, so the animal is skipped later even
			// if it never arrives.
			candidate.getPersistentData().m_128379_(attractTag, true);
			count++;
		}
	}

	/**
	 * True only for a fixed set of 30 entity types compared by identity; anything else, including
	 * other PathfinderMob types, is never attracted.
	 */
	private static boolean isDemoAttractableAnimal(Entity entity) {
		EntityType<?> type = entity.m_6095_();
		return type == EntityType.f_20520_ || type == EntityType.f_20555_ || type == EntityType.f_20510_ || type == EntityType.f_20557_ || type == EntityType.f_20559_ || type == EntityType.f_20556_
				|| type == EntityType.f_20519_ || type == EntityType.f_20516_ || type == EntityType.f_20489_ || type == EntityType.f_20480_ || type == EntityType.f_147034_ || type == EntityType.f_20517_
				|| type == EntityType.f_20457_ || type == EntityType.f_20560_ || type == EntityType.f_20503_ || type == EntityType.f_20504_ || type == EntityType.f_20499_ || type == EntityType.f_20553_
				|| type == EntityType.f_20508_ || type == EntityType.f_20452_ || type == EntityType.f_20507_ || type == EntityType.f_20550_ || type == EntityType.f_147035_ || type == EntityType.f_217012_
				|| type == EntityType.f_20466_ || type == EntityType.f_20488_ || type == EntityType.f_243976_ || type == EntityType.f_271264_ || type == EntityType.f_20490_ || type == EntityType.f_147039_;
	}

	/**
	 * Runs only for DemoEntity when m_5776_() is false. From motion, fire direction, look pitch
	 * and target pitch it computes a flight score and a positive cap, steps the synced elytra
	 * phase toward a raw blend at a bounded rate, then updates aaz, the flyscore lock, aa06, aa07,
	 * the aaz1 transition and both posture heights.
	 */
	private static void updateAa06AndPosture(Entity entity) {
		DemoEntity demo = entity instanceof DemoEntity ? (DemoEntity) entity : null;
		if (demo == null)
			return;
		if (entity.m_9236_().m_5776_())
			return;
		Vec3 motion = entity.m_20184_();
		// Speed is clamped to 1.8 so the score formulas below saturate instead of growing without
		// bound.
		double speed = Math.min(1.8, Math.max(0.0, motion.m_82553_()));
		Vec3 fire = fireDirection(entity);
		double velocityLookWeight = 0.0;
		if (motion.m_82556_() > 1.0E-6) {
			// velocityLookWeight is the cosine between motion and fire direction, with backward
			// motion counted as 0; moving along the aim gives 1.
			velocityLookWeight = Math.min(1.0, Math.max(motion.m_82541_().m_82526_(fire), 0.0));
		}
		double bodyBlendLookWeight = horizontalLookWeight(motion, fire);
		double aaz2 = demo.m_20088_().m_135370_(DemoEntity.DATA_aaz2).floatValue();
		// (s + 1)^2 - 2.4 turns positive just above s = 0.55; at s = 1 it is 1.6 before the look
		// weight is applied, and at s = 1.8 it hits the cap of 4.
		double velocityFlightScore = clamp((speed + 1.0) * (speed + 1.0) - 2.4, 0.0, 4.0) * velocityLookWeight * velocityLookWeight;
		// aaz2 at or below 0.2 adds nothing, 0.4 or more adds the full 2.0, and 0.3 gives 1.0.
		double aaz2FlightScore = lerp(0.0, 2.0, clamp((aaz2 - 0.2) / 0.2, 0.0, 1.0));
		double baseFlightScore = Math.max(velocityFlightScore, aaz2FlightScore);
		boolean playerFollowing = entity.getPersistentData().m_128471_("player_following");
		Vec3 bodyLookPitchDir = bodyLookPitchDirection(entity, fire);
		// The sign is flipped so looking down is positive: a direction with y = -0.5 gives 30
		// degrees, which yields a down-look blend of (30 - 22) / 68, about 0.12.
		double lookPitch = -Math.toDegrees(Math.asin(clamp(bodyLookPitchDir.m_7098_(), -1.0, 1.0)));
		double lookPitchDenom = BODY_BLEND_FIRE_PITCH_FULL_DEG - BODY_BLEND_FIRE_PITCH_START_DEG;
		double upLookPitchDenom = BODY_BLEND_FIRE_PITCH_FULL_DEG - BODY_BLEND_FIRE_UP_PITCH_START_DEG;
		double downLookBlend = clamp((lookPitch - BODY_BLEND_FIRE_PITCH_START_DEG) / lookPitchDenom, 0.0, 1.0);
		double downLookRawBlend = downLookBlend;
		double upLookBlend = clamp((-lookPitch - BODY_BLEND_FIRE_UP_PITCH_START_DEG) / upLookPitchDenom, 0.0, 1.0);
		double flightScore = Math.max(baseFlightScore, downLookBlend);
		boolean flightScoreActive = flightScore > FLIGHT_SCORE_THRESHOLD;
		// A horizontal-only weight is used here so climbing or diving motion still counts when its
		// horizontal part points along the aim.
		double bodyBlendFlightScore = speed * bodyBlendLookWeight * 1.6;
		double bodyBlendCapScore = clamp((speed + 1.0) * (speed + 1.0) - 2.4, 0.0, 4.0);
		double bodyBlendLookBlend = clamp(entity.getPersistentData().m_128459_("ct_flight_look_blend"), 0.0, 1.0);
		// The look blend puts a floor of 0.4 under the score. Since activation below needs more
		// than 0.4, the floor alone never activates it.
		bodyBlendFlightScore = Math.max(bodyBlendFlightScore, BODY_BLEND_SCORE_START + bodyBlendLookBlend * (BODY_BLEND_SCORE_FULL - BODY_BLEND_SCORE_START));
		bodyBlendFlightScore = Math.max(bodyBlendFlightScore, flightScore);
		double baseBodyBlendFlightScore = bodyBlendFlightScore;
		boolean inWater = entity.m_20072_();
		boolean dryGround = entity.m_20096_() && !inWater;
		double horizontalSwimSpeed = Math.sqrt(motion.m_7096_() * motion.m_7096_() + motion.m_7094_() * motion.m_7094_());
		boolean swimMoving = inWater && horizontalSwimSpeed > SWIM_BODY_BLEND_SPEED_THRESHOLD;
		boolean farElytraOverride = flyscoreFarElytraOverride(entity);
		// The flight pose needs a LivingEntity that is not m_20096_, not in water, not m_6147_,
		// not m_20159_, with DATA_flytick above 20, and status at most 100 unless dis2 triggers
		// the far override.
		boolean baseFlightPoseAllowed = entity instanceof LivingEntity living && !entity.m_20096_() && !inWater && !living.m_6147_() && !entity.m_20159_()
				&& demo.m_20088_().m_135370_(DemoEntity.DATA_flytick).floatValue() > 20 && (farElytraOverride || entity.getPersistentData().m_128459_("status") <= 100);
		double aa05Risk = CommonflashProcedure.flyscorePlannedElytraWallRisk(entity.m_9236_(), entity);
		// Risk 0 moves aa05 by -0.1, 0.5 holds it, and 1 or more moves it by +0.1. From 0, aa05
		// needs at least 10 full-risk calls to reach 1.0 and block the flight pose.
		double aa05Delta = AA05_STEP * Math.max(-1.0, Math.min(1.0, (aa05Risk - AA05_RISK_CENTER) / AA05_RISK_CENTER));
		double aa05 = clamp(entity.getPersistentData().m_128459_("aa05") + aa05Delta, 0.0, 1.0);
		entity.getPersistentData().m_128347_("aa05", aa05);
		entity.getPersistentData().m_128347_("aa05_risk", aa05Risk);
		boolean flightPoseAllowed = baseFlightPoseAllowed && aa05 < 1.0;
		boolean rawElytraFlightActive = flightScoreActive && flightPoseAllowed;
		Mob bodyBlendMob = entity instanceof Mob mob ? mob : null;
		boolean hasLiveTarget = bodyBlendMob != null && bodyBlendMob.m_5448_() != null && bodyBlendMob.m_5448_().m_6084_();
		boolean playerFollowingActive = playerFollowing && CommontargetProcedure.playerFollowInFlightRange(entity);
		// aattack at or below 5 without player following blocks combat blending even with a live
		// target.
		boolean attackNoFollow = entity.getPersistentData().m_128459_("aattack") <= 5 && !playerFollowing;
		// Surface gate: not standing on dry ground, not m_20159_, and either in water or not
		// m_6147_.
		boolean bodyBlendSurfaceAllowed = entity instanceof LivingEntity livBody && (!dryGround && (inWater || !livBody.m_6147_()) && !entity.m_20159_());
		boolean combatOrFollowBodyBlendAllowed = bodyBlendSurfaceAllowed && (hasLiveTarget || playerFollowingActive) && !attackNoFollow;
		// Passive swim blending applies only with neither a live target nor player following, so
		// it never competes with the combat branch.
		boolean passiveSwimBodyBlendAllowed = bodyBlendSurfaceAllowed && swimMoving && !hasLiveTarget && !playerFollowing;
		boolean bodyBlendAllowed = combatOrFollowBodyBlendAllowed || passiveSwimBodyBlendAllowed;
		float currentElytraPhase = demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase).floatValue();
		Vec3 bodyBlendCapMotion = motion;
		double firePitch = movementPitchFromVelocity(bodyBlendCapMotion);
		// A base flight score of 0.4 or more switches off up-look blending and enables the upward
		// hard cap below.
		boolean highFlyscoreSuppressesUpLook = baseFlightScore >= 0.4;
		double motionBodyBlendMax = positiveBodyBlendVelocityCap(bodyBlendCapMotion, bodyBlendCapScore);
		double upFlyscoreHardCap = upwardFlyscoreBodyBlendCap(bodyBlendCapMotion, highFlyscoreSuppressesUpLook);
		Entity liveBodyBlendTarget = hasLiveTarget ? bodyBlendMob.m_5448_() : null;
		double targetPitch = 0.0;
		double targetBodyBlendMax = BODY_BLEND_SCORE_CAP_MAX;
		// Target pitch is positive when the target is below; a target 10 lower and 10 away
		// horizontally gives 45 degrees and a target cap of lerp(1.0, 1.9, 0.5) = 1.45.
		if (liveBodyBlendTarget != null) {
			Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
			Vec3 targetCenter = new Vec3(liveBodyBlendTarget.m_20185_(), liveBodyBlendTarget.m_20186_() + liveBodyBlendTarget.m_20206_() * 0.5, liveBodyBlendTarget.m_20189_());
			targetPitch = movementPitchFromVelocity(targetCenter.m_82546_(selfCenter));
			targetBodyBlendMax = targetRelativeBodyBlendCap(targetPitch);
		}
		double positiveBodyBlendMax = Math.min(motionBodyBlendMax, targetBodyBlendMax);
		// The hard cap is below 1 only under a high flyscore with upward motion, so this flag
		// marks that climbing case.
		boolean upwardFlyscoreBodyBlendCapActive = upFlyscoreHardCap < 0.999999;
		// For scores above 1 while moving downward the score is replaced by 1 + pitch / 90; a
		// 45-degree dive gives 1.5 whatever the original score was.
		double downwardFlyscoreChangedScore = downwardFlyscoreChangedScore(bodyBlendFlightScore, firePitch, positiveBodyBlendMax);
		if (downwardFlyscoreChangedScore > 1.0) {
			positiveBodyBlendMax = Math.max(positiveBodyBlendMax, downwardAngleBodyBlendCap(bodyBlendCapMotion));
		}
		// The downward cap above can exceed the target cap, so the target cap is applied again
		// after it.
		positiveBodyBlendMax = Math.min(positiveBodyBlendMax, targetBodyBlendMax);
		double finalPositiveBodyBlendMax = Math.min(positiveBodyBlendMax, upFlyscoreHardCap);
		// The weight is the ratio of the changed score to the old one, or 1 when the old score is
		// essentially zero.
		double downwardFlyscoreWeight = bodyBlendFlightScore > 1.0E-6 ? downwardFlyscoreChangedScore / bodyBlendFlightScore : 1.0;
		bodyBlendFlightScore = downwardFlyscoreChangedScore;
		boolean bodyBlendFlightScoreActive = bodyBlendFlightScore > BODY_BLEND_SCORE_START;
		double upwardLookBlend = highFlyscoreSuppressesUpLook ? 0.0 : upLookBlend;
		double rawBodyBlend = 0.0;
		// Scores in (0.4, 1.0] map to a 0 to 1 blend and scores above 1 pass through, so dives can
		// push the phase above 1; the stronger of that and the down-look blend wins, and only when
		// both are zero does an up-look give a negative phase.
		if (combatOrFollowBodyBlendAllowed) {
			double flyscoreBlend = 0.0;
			if (bodyBlendFlightScoreActive) {
				if (bodyBlendFlightScore <= BODY_BLEND_SCORE_FULL) {
					flyscoreBlend = clamp((bodyBlendFlightScore - BODY_BLEND_SCORE_START) / (BODY_BLEND_SCORE_FULL - BODY_BLEND_SCORE_START), 0.0, 1.0);
				} else {
					flyscoreBlend = bodyBlendFlightScore;
				}
			}
			double positiveBodyBlend = Math.max(flyscoreBlend, downLookRawBlend);
			rawBodyBlend = positiveBodyBlend > 0.0 ? positiveBodyBlend : -upwardLookBlend;
		} else if (passiveSwimBodyBlendAllowed) {
			// The swim branch steps from the current phase instead of aiming at a fixed target, so
			// the phase creeps up 0.05 per call until it reaches 0.8.
			rawBodyBlend = clamp(currentElytraPhase + SWIM_BODY_BLEND_STEP, -1.0, SWIM_BODY_BLEND_MAX);
		}
		// Only positive blends are capped; negative up-look values keep their size.
		if (rawBodyBlend > 0.0) {
			rawBodyBlend = Math.min(rawBodyBlend, finalPositiveBodyBlendMax);
		}
		double bodyBlendDiff = rawBodyBlend - currentElytraPhase;
		// Inside an allowed gate the rate can drop to 0.05 for fine moves; outside it the forced
		// range keeps at least 0.2 per call, so the phase returns toward zero quickly.
		double stepRate = bodyBlendAllowed ? bodyBlendDeltaRate(bodyBlendDiff, BODY_BLEND_DELTA_MIN, BODY_BLEND_DELTA_MAX)
				: bodyBlendDeltaRate(bodyBlendDiff, BODY_BLEND_DELTA_FORCED_MIN, BODY_BLEND_DELTA_FORCED_MAX);
		// Rising out of a negative phase always uses the forced rate, so an up-look pose clears at
		// least 0.2 per call.
		if (currentElytraPhase < 0.0F && bodyBlendDiff > 0.0) {
			stepRate = bodyBlendDeltaRate(bodyBlendDiff, BODY_BLEND_DELTA_FORCED_MIN, BODY_BLEND_DELTA_FORCED_MAX);
		}
		double bodyBlendStep = clamp(bodyBlendDiff, -stepRate, stepRate);
		// Outside the gate the raw blend stays 0, so the phase decays toward zero; from 1.5 the
		// diff is -1.5, the forced rate is 0.3, and the next phase is 1.2.
		if (!bodyBlendAllowed) {
			double projected = currentElytraPhase + bodyBlendStep;
			if (currentElytraPhase > 0.0F && projected < 0.0) {
				bodyBlendStep = -currentElytraPhase;
			} else if (currentElytraPhase < 0.0F && projected > 0.0) {
				bodyBlendStep = -currentElytraPhase;
			}
		}
		// The phase is kept in [-1, 2], and a dead entity has both phase and flyscore set to 0.
		float smoothedElytraPhase = entity.m_6084_() ? (float) clamp(currentElytraPhase + bodyBlendStep, -1.0, 2.0) : 0.0F;
		demo.m_20088_().m_135381_(DemoEntity.DATA_elytra_phase, smoothedElytraPhase);
		demo.m_20088_().m_135381_(DemoEntity.DATA_flyscore, entity.m_6084_() ? (float) bodyBlendFlightScore : 0.0F);
		// These debug keys are rewritten every call; debug_body_lerp doubles as the phase that
		// bodyAnchorPhase reads for entities that are not DemoEntity.
		entity.getPersistentData().m_128347_("debug_body_raw", rawBodyBlend);
		entity.getPersistentData().m_128347_("debug_body_pitch", lookPitch);
		entity.getPersistentData().m_128347_("debug_body_motion_pitch", firePitch);
		entity.getPersistentData().m_128347_("debug_body_score", bodyBlendFlightScore);
		entity.getPersistentData().m_128347_("debug_body_score_base", baseBodyBlendFlightScore);
		entity.getPersistentData().m_128347_("debug_body_down_weight", downwardFlyscoreWeight);
		entity.getPersistentData().m_128347_("debug_body_down_changed_score", downwardFlyscoreChangedScore);
		entity.getPersistentData().m_128347_("debug_body_cap", finalPositiveBodyBlendMax);
		entity.getPersistentData().m_128347_("debug_body_motion_cap", motionBodyBlendMax);
		entity.getPersistentData().m_128347_("debug_body_up_flyscore_cap", upFlyscoreHardCap);
		entity.getPersistentData().m_128347_("debug_body_up_hard_cap", upFlyscoreHardCap);
		entity.getPersistentData().m_128347_("debug_body_target_pitch", targetPitch);
		entity.getPersistentData().m_128347_("debug_body_target_cap", targetBodyBlendMax);
		entity.getPersistentData().m_128347_("debug_body_final_cap", finalPositiveBodyBlendMax);
		entity.getPersistentData().m_128347_("debug_body_cap_motion_y", bodyBlendCapMotion.m_7098_());
		entity.getPersistentData().m_128347_("debug_body_cap_motion_speed", bodyBlendCapMotion.m_82553_());
		entity.getPersistentData().m_128379_("debug_body_up_flyscore_cap_active", upwardFlyscoreBodyBlendCapActive);
		entity.getPersistentData().m_128379_("debug_body_gate", bodyBlendAllowed);
		entity.getPersistentData().m_128347_("debug_body_delta", smoothedElytraPhase - currentElytraPhase);
		entity.getPersistentData().m_128379_("debug_body_rate_clamped", Math.abs(bodyBlendDiff) > stepRate);
		entity.getPersistentData().m_128347_("debug_body_step_rate", stepRate);
		entity.getPersistentData().m_128347_("debug_body_lerp", smoothedElytraPhase);
		float currentAaz = demo.m_20088_().m_135370_(DemoEntity.DATA_aaz).floatValue();
		// While a flyscore lock is held aaz can only rise, and only when raw flight is active;
		// without a lock it rises or falls by 0.9 each call in [-1, 10].
		boolean hadFlyscoreLock = entity.getPersistentData().m_128459_("flyscore_lock_ticks") > 0.0;
		float aaz = currentAaz;
		if (hadFlyscoreLock) {
			if (rawElytraFlightActive) {
				aaz = (float) Math.min(10, Math.max(-1, currentAaz + FLIGHT_STATE_STEP));
				demo.m_20088_().m_135381_(DemoEntity.DATA_aaz, aaz);
			}
		} else {
			double aazDelta = rawElytraFlightActive ? FLIGHT_STATE_STEP : -FLIGHT_STATE_STEP;
			aaz = (float) Math.min(10, Math.max(-1, currentAaz + aazDelta));
			demo.m_20088_().m_135381_(DemoEntity.DATA_aaz, aaz);
		}
		// Short-circuiting means the planned sweep check runs only when aaz is positive and the
		// pose is allowed.
		boolean flyscoreStartSweepClear = aaz > 0.0F && flightPoseAllowed && CommonflashProcedure.flyscorePlannedSweepClear(entity.m_9236_(), entity);
		boolean flyscoreLocked = updateFlyscoreLock(entity, aaz > 0.0F, flightPoseAllowed, flyscoreStartSweepClear, farElytraOverride);
		// aa06 uses the same look weight as the flight score but squares it and multiplies by the
		// capped speed; above 1.0 with the pose allowed, aa06 rises.
		double aa06Score = speed * velocityLookWeight * velocityLookWeight;
		double aa06Delta = flightPoseAllowed && (aa06Score > 1.0) ? FLIGHT_STATE_STEP : -FLIGHT_STATE_STEP;
		entity.getPersistentData().m_128347_("aa06", Math.min(AA06_MAX, Math.max(entity.getPersistentData().m_128459_("aa06") + aa06Delta, 0.0)));
		// The previous position keys are only read here; without ct_prev_self_x the speed counts
		// as 0 and aa07 falls.
		double aa07Speed = entity.getPersistentData().m_128441_("ct_prev_self_x")
				? Math.sqrt(Math.pow(entity.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_self_x"), 2.0) + Math.pow(entity.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_self_y"), 2.0)
						+ Math.pow(entity.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_self_z"), 2.0))
				: 0.0;
		double aa07 = clamp(entity.getPersistentData().m_128459_("aa07") + (aa07Speed > 0.9 ? AA07_STEP : -0.2), 0.0, 1.0);
		entity.getPersistentData().m_128347_("aa07", aa07);
		// Any active flyscore lock or positive aaz holds the aaz1 transition open, but only while
		// status is at most 100.
		updateElytraTransitionLock(entity, demo, flyscoreLocked || aaz > 0.0F, entity.getPersistentData().m_128459_("status") <= 100);
		// Posture uses the phase just written above, so anchor sees this call's body pose. With
		// m_20206_() at 2.0: phase 0 gives 1.5 and 1.8, phase 1 gives 1.0 for both, phase -1 gives
		// 1.4, and phase 1.9 gives 0.2.
		double bodyPhase = bodyAnchorPhase(entity);
		double weight = clamp(Math.abs(bodyPhase), 0.0, 1.0);
		double lowPostureFactor = bodyPhase < 0.0 ? BODY_ANCHOR_NEGATIVE_POSTURE_FACTOR : 0.5;
		if (bodyPhase > 1.0) {
			lowPostureFactor = lerp(0.5, BODY_ANCHOR_OVER_POSTURE_FACTOR, bodyAnchorOverBlend(bodyPhase));
		}
		double lowPosture = lowPostureFactor * entity.m_20206_();
		entity.getPersistentData().m_128347_("posture", lerp(BODY_ANCHOR_POSTURE_FACTOR * entity.m_20206_(), lowPosture, weight));
		entity.getPersistentData().m_128347_("posture2", lerp(BODY_ANCHOR_POSTURE2_FACTOR * entity.m_20206_(), lowPosture, weight));
	}

	/**
	 * Keeps a 60-call glide lock with a rearm timer in persistent data. Losing the pose drops the
	 * lock, and rearms if one was held; a held lock counts down and rearms when it runs out; a new
	 * lock needs positive aaz, rearm finished or the far override, and a clear sweep. Returns
	 * whether the lock is active after this call.
	 */
	private static boolean updateFlyscoreLock(Entity entity, boolean aazPositive, boolean poseAllowed, boolean startSweepClear, boolean farElytraOverride) {
		double rearm = Math.max(0.0, entity.getPersistentData().m_128459_("flyscore_rearm_ticks") - 1.0);
		double lock = Math.max(0.0, entity.getPersistentData().m_128459_("flyscore_lock_ticks"));
		boolean hadLock = lock > 0.0;
		if (!poseAllowed) {
			if (hadLock)
				rearm = FLYSCORE_REARM_TICKS;
			lock = 0.0;
		} else if (lock > 0.0) {
			lock = Math.max(0.0, lock - 1.0);
			if (lock <= 0.0 && hadLock) {
				rearm = FLYSCORE_REARM_TICKS;
			}
		} else if (aazPositive && (farElytraOverride || rearm <= 0.0) && startSweepClear) {
			// A lock started here is active in this same call, since the pose is already allowed.
			lock = FLYSCORE_LOCK_TICKS;
		}
		boolean active = poseAllowed && lock > 0.0;
		// cntlost3 counts calls spent under a lock, capped at 999; above 120 it ends the lock and
		// rearms, and it resets to 0 whenever no lock is held.
		if (lock > 0.0) {
			double cntlost3 = Math.min(999.0, Math.max(entity.getPersistentData().m_128459_("cntlost3") + 1.0, 0.0));
			if (cntlost3 > 120.0) {
				lock = 0.0;
				active = false;
				rearm = FLYSCORE_REARM_TICKS;
			}
			entity.getPersistentData().m_128347_("cntlost3", cntlost3);
		} else {
			entity.getPersistentData().m_128347_("cntlost3", 0.0);
		}
		entity.getPersistentData().m_128347_("flyscore_lock_ticks", lock);
		entity.getPersistentData().m_128347_("flyscore_rearm_ticks", rearm);
		entity.getPersistentData().m_128379_("flyscore_glide_active", active);
		return active;
	}

	/**
	 * Cooldown and remaining push calls both tick down first. A high aa05 wipes the route; an
	 * active glide lock cancels pushing. A new route is searched only when no push is running, the
	 * cooldown has passed or dis2 is far, and the start checks pass; then an urgent direction
	 * takes priority over the stored route.
	 */
	private static void updateFlyscoreKickoff(Entity entity) {
		double cooldown = Math.max(0.0, entity.getPersistentData().m_128459_("flyscore_kickoff_cd") - 1.0);
		double ticks = Math.max(0.0, entity.getPersistentData().m_128459_("flyscore_kickoff_ticks") - 1.0);
		boolean farElytraOverride = flyscoreFarElytraOverride(entity);
		if (entity.getPersistentData().m_128459_("aa05") > 0.9) {
			clearFlyscoreKickoff(entity);
			// The route keys are cleared, ticks included, but the decremented cooldown is still
			// stored so it keeps counting down.
			entity.getPersistentData().m_128347_("flyscore_kickoff_cd", cooldown);
			return;
		}
		if (entity.getPersistentData().m_128459_("flyscore_lock_ticks") > 0.0) {
			ticks = 0.0;
		}
		if (ticks <= 0.0 && (farElytraOverride || cooldown <= 0.0) && canStartFlyscoreKickoff(entity)) {
			KickoffRoute route = findFlyscoreKickoffRoute(entity);
			if (route != null) {
				publishFlyscoreKickoffRoute(entity, route);
				ticks = FLYSCORE_KICKOFF_TICKS;
				// Under the far override the cooldown is 0, so a new route can be chosen as soon
				// as the five push calls end.
				cooldown = farElytraOverride ? 0.0 : FLYSCORE_KICKOFF_COOLDOWN_TICKS;
			}
		}
		// tryOverrideKickoffWithUrgent overwrites the stored route keys, and && keeps it from
		// running unless a push is in progress.
		if (ticks > 0.0 && tryOverrideKickoffWithUrgent(entity)) {
			Vec3 dir = new Vec3(entity.getPersistentData().m_128459_("flyscore_kickoff_dx"), entity.getPersistentData().m_128459_("flyscore_kickoff_dy"),
					entity.getPersistentData().m_128459_("flyscore_kickoff_dz"));
			if (dir.m_82556_() > 1.0E-6) {
				double slow = movementSlowdownScale(entity);
				// The push is scaled by movementSlowdownScale and then adjusted for walls by
				// CommonflashProcedure before it is added to the motion.
				Vec3 accel = CommonflashProcedure.burstWallAdjustedAcceleration(entity.m_9236_(), entity, dir, FLYSCORE_KICKOFF_ACCEL * slow);
				if (accel.m_82556_() > 1.0E-12)
					entity.m_20256_(entity.m_20184_().m_82549_(accel));
			} else {
				ticks = 0.0;
			}
		} else if (ticks > 0.0 && canContinueFlyscoreKickoff(entity)) {
			Vec3 dir = new Vec3(entity.getPersistentData().m_128459_("flyscore_kickoff_dx"), entity.getPersistentData().m_128459_("flyscore_kickoff_dy"),
					entity.getPersistentData().m_128459_("flyscore_kickoff_dz"));
			double dist = entity.getPersistentData().m_128459_("flyscore_kickoff_dist");
			// A stored route with a near-zero direction or a distance of 0.25 or less ends the
			// push.
			if (dir.m_82556_() > 1.0E-6 && dist > 0.25) {
				double slow = movementSlowdownScale(entity);
				Vec3 accel = CommonflashProcedure.burstWallAdjustedAcceleration(entity.m_9236_(), entity, dir, FLYSCORE_KICKOFF_ACCEL * slow);
				if (accel.m_82556_() > 1.0E-12)
					entity.m_20256_(entity.m_20184_().m_82549_(accel));
			} else {
				ticks = 0.0;
			}
		} else {
			ticks = 0.0;
		}
		entity.getPersistentData().m_128347_("flyscore_kickoff_cd", cooldown);
		entity.getPersistentData().m_128347_("flyscore_kickoff_ticks", ticks);
	}

	/**
	 * Starting needs everything continuing needs, plus a Mob with a live target from m_5448_().
	 */
	private static boolean canStartFlyscoreKickoff(Entity entity) {
		return canContinueFlyscoreKickoff(entity) && entity instanceof Mob mob && mob.m_5448_() != null && mob.m_5448_().m_6084_();
	}

	/**
	 * Null entities never get the override; otherwise it compares the stored dis2 value, which
	 * execute does not write itself.
	 */
	private static boolean flyscoreFarElytraOverride(Entity entity) {
		return entity != null && entity.getPersistentData().m_128459_("dis2") > FLYSCORE_FAR_ELYTRA_DISTANCE;
	}

	/**
	 * Rules that stop or block a kickoff. aa05 above 0.9, close_ring_speed_threat, positive
	 * damagechange2, or positive cntlost or cntlost2 always block; the status, evasive, aftercast
	 * and flashdrive2 checks are waived under the far override.
	 */
	private static boolean canContinueFlyscoreKickoff(Entity entity) {
		Level level = entity.m_9236_();
		if (level == null)
			return false;
		if (entity.getPersistentData().m_128459_("aa05") > 0.9)
			return false;
		boolean farElytraOverride = flyscoreFarElytraOverride(entity);
		if (!farElytraOverride && entity.getPersistentData().m_128459_("status") > 100)
			return false;
		double evasiveCd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		if (!farElytraOverride) {
			// Only the 10 to 14 window of evasive_tp_cd blocks, so values outside it allow a
			// kickoff.
			if (evasiveCd >= 10.0 && evasiveCd <= 14.0)
				return false;
			if (entity.getPersistentData().m_128459_("aftercast_reposition_cd") > 0.0)
				return false;
			// flashdrive2 is decremented each call in execute and blocks until it goes below zero.
			if (entity.getPersistentData().m_128459_("flashdrive2") >= 0)
				return false;
		}
		if (entity.getPersistentData().m_128471_("close_ring_speed_threat"))
			return false;
		if (entity.getPersistentData().m_128459_("damagechange2") > 0)
			return false;
		return entity.getPersistentData().m_128459_("cntlost") <= 0 && entity.getPersistentData().m_128459_("cntlost2") <= 0;
	}

	/**
	 * Zeroes the route and push ticks only; the cooldown and the path2 keys are left as they were.
	 */
	private static void clearFlyscoreKickoff(Entity entity) {
		entity.getPersistentData().m_128347_("flyscore_kickoff_ticks", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_dx", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_dy", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_dz", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_dist", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_tx", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_ty", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_tz", 0.0);
		entity.getPersistentData().m_128347_("flyscore_kickoff_score", 0.0);
	}

	/**
	 * Probes 64 random directions around the horizontal heading and keeps the best-scoring one.
	 * The heading comes from the fire direction, else the m_20252_ view, else motion, and returns
	 * null with no heading or no live target. Close targets favour sideways-to-backward routes and
	 * far ones forward routes.
	 */
	private static KickoffRoute findFlyscoreKickoffRoute(Entity entity) {
		Level level = entity.m_9236_();
		if (level == null)
			return null;
		Entity target = entity instanceof Mob mob ? mob.m_5448_() : null;
		if (target == null || !target.m_6084_())
			return null;
		Vec3 fire = fireDirection(entity);
		Vec3 pitchBase = fire;
		Vec3 flatFire = new Vec3(fire.m_7096_(), 0.0, fire.m_7094_());
		if (flatFire.m_82556_() < 1.0E-6) {
			Vec3 look = entity.m_20252_(1.0F);
			flatFire = new Vec3(look.m_7096_(), 0.0, look.m_7094_());
			if (look.m_82556_() > 1.0E-6)
				pitchBase = look.m_82541_();
		}
		if (flatFire.m_82556_() < 1.0E-6) {
			Vec3 motion = entity.m_20184_();
			flatFire = new Vec3(motion.m_7096_(), 0.0, motion.m_7094_());
			if (motion.m_82556_() > 1.0E-6)
				pitchBase = motion.m_82541_();
		}
		if (flatFire.m_82556_() < 1.0E-6)
			return null;
		double basePitchDeg = kickoffPitchReferenceDeg(entity, pitchBase);
		flatFire = flatFire.m_82541_();
		// right is the heading turned 90 degrees in the horizontal plane; mixing it with the
		// heading by cosine and sine of yaw gives directions at yaw degrees from the heading on
		// either side.
		Vec3 right = new Vec3(-flatFire.m_7094_(), 0.0, flatFire.m_7096_()).m_82541_();
		double dis2 = Math.max(0.01, entity.getPersistentData().m_128459_("dis2"));
		// For dis2 47, t = 0.5, so yaw is drawn from 60 to 120 degrees and routes reach up to 47
		// blocks.
		double t = clamp((dis2 - FLYSCORE_KICKOFF_CLOSE_DISTANCE) / (FLYSCORE_KICKOFF_FAR_DISTANCE - FLYSCORE_KICKOFF_CLOSE_DISTANCE), 0.0, 1.0);
		double minAngle = lerp(90.0, 30.0, t);
		double maxAngle = lerp(180.0, 60.0, t);
		double searchRange = lerp(30.0, FLYSCORE_KICKOFF_FAR_DISTANCE, t);
		KickoffRoute best = null;
		double bestScore = -Double.MAX_VALUE;
		for (int i = 0; i < FLYSCORE_KICKOFF_PROBES; i++) {
			double yawDeg = minAngle + Math.random() * Math.max(0.0, maxAngle - minAngle);
			double side = Math.random() < 0.5 ? -1.0 : 1.0;
			double yaw = Math.toRadians(yawDeg);
			Vec3 horizontal = flatFire.m_82490_(Math.cos(yaw)).m_82549_(right.m_82490_(Math.sin(yaw) * side));
			if (horizontal.m_82556_() < 1.0E-6)
				continue;
			horizontal = horizontal.m_82541_();
			double pitch = Math.toRadians((Math.random() * 2.0 - 1.0) * FLYSCORE_KICKOFF_MAX_PITCH);
			Vec3 dir = horizontal.m_82490_(Math.cos(pitch)).m_82520_(0.0, Math.sin(pitch), 0.0).m_82541_();
			if (Math.abs(Math.toDegrees(Math.asin(clamp(dir.m_7098_(), -1.0, 1.0)))) > FLYSCORE_KICKOFF_MAX_PITCH)
				continue;
			// Distances run from 12 up to the search range; the inner Math.max keeps the spread at
			// least 1 block if the range ever drops under 13.
			double dist = FLYSCORE_KICKOFF_MIN_RADIUS + Math.random() * Math.max(1.0, searchRange - FLYSCORE_KICKOFF_MIN_RADIUS);
			Vec3 dest = entity.m_20182_().m_82549_(dir.m_82490_(dist));
			if (!kickoffDestinationOpen(level, entity, dest.m_7096_(), dest.m_7098_(), dest.m_7094_()))
				continue;
			// A blocked sweep is tolerated only when the planned wall distance in that direction
			// is under 20; with a farther wall the probe is dropped.
			if (!kickoffSweepClear(level, entity, dir, dist) && CommonflashProcedure.plannedBurstWallDistance(level, entity, dir) >= 20.0)
				continue;
			if (!kickoffCandidateLosClear(level, entity, dest, target))
				continue;
			double targetDist = dest.m_82520_(0.0, entity.m_20206_() * 0.5, 0.0).m_82554_(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0));
			double openness = kickoffOpennessScore(level, entity, dest.m_7096_(), dest.m_7098_(), dest.m_7094_());
			// Close targets reward wide angles, so 180 degrees scores +18 and 90 scores 0; farther
			// targets favour 45 degrees, losing 0.5 per degree away, so 60 scores -7.5.
			double angleScore = dis2 <= FLYSCORE_KICKOFF_CLOSE_DISTANCE ? (yawDeg - 90.0) * 0.2 : -Math.abs(yawDeg - 45.0) * 0.5;
			double pitchDelta = Math.abs(Math.toDegrees(Math.asin(clamp(dir.m_7098_(), -1.0, 1.0))) - basePitchDeg);
			if (pitchDelta > FLYSCORE_KICKOFF_PITCH_DELTA_FULL_DEG)
				continue;
			double pitchDeltaScoreT = clamp(pitchDelta / FLYSCORE_KICKOFF_PITCH_DELTA_FULL_DEG, 0.0, 1.0);
			double pitchDeltaScore = FLYSCORE_KICKOFF_PITCH_DELTA_BONUS * (1.0 - pitchDeltaScoreT) - FLYSCORE_KICKOFF_PITCH_DELTA_PENALTY * pitchDeltaScoreT;
			// Openness is worth up to 80, distance up to 1.5 per block within range, distance to
			// the target 0.35 per block, plus the angle and pitch terms; ties keep the earlier
			// probe.
			double score = openness * 40.0 + Math.min(dist, searchRange) * 1.5 + targetDist * 0.35 + angleScore + pitchDeltaScore;
			if (score > bestScore) {
				bestScore = score;
				best = new KickoffRoute(dir, dest, dist, score);
			}
		}
		return best;
	}

	/**
	 * Pitch here is positive upward, the opposite sign of lookPitch in updateAa06AndPosture;
	 * velocity is preferred, then the fallback, and 0 when both are near zero.
	 */
	private static double kickoffPitchReferenceDeg(Entity entity, Vec3 fallback) {
		Vec3 velocity = entity.m_20184_();
		Vec3 ref = velocity.m_82556_() > 1.0E-6 ? velocity : fallback;
		if (ref == null || ref.m_82556_() < 1.0E-6)
			return 0.0;
		return Math.toDegrees(Math.asin(clamp(ref.m_82541_().m_7098_(), -1.0, 1.0)));
	}

	/**
	 * When cf_kickoff_urgent is set with a usable direction, writes a fixed 43-block route along
	 * it with score 9999 into both the kickoff and path2 keys and returns true; otherwise it
	 * writes nothing and returns false.
	 */
	private static boolean tryOverrideKickoffWithUrgent(Entity entity) {
		if (!entity.getPersistentData().m_128471_("cf_kickoff_urgent"))
			return false;
		Vec3 dir = new Vec3(entity.getPersistentData().m_128459_("cf_kickoff_urgent_dx"), entity.getPersistentData().m_128459_("cf_kickoff_urgent_dy"),
				entity.getPersistentData().m_128459_("cf_kickoff_urgent_dz"));
		if (dir.m_82556_() < 1.0E-6)
			return false;
		dir = dir.m_82541_();
		double dist = 43.0;
		Vec3 dest = entity.m_20182_().m_82549_(dir.m_82490_(dist));
		entity.getPersistentData().m_128347_("flyscore_kickoff_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dz", dir.m_7094_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dist", dist);
		entity.getPersistentData().m_128347_("flyscore_kickoff_tx", dest.m_7096_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_ty", dest.m_7098_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_tz", dest.m_7094_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_score", 9999.0);
		entity.getPersistentData().m_128347_("pathfindingx2", dir.m_7096_());
		entity.getPersistentData().m_128347_("pathfindingy2", dir.m_7098_());
		entity.getPersistentData().m_128347_("pathfindingz2", dir.m_7094_());
		entity.getPersistentData().m_128347_("path2_tx", dest.m_7096_());
		entity.getPersistentData().m_128347_("path2_ty", dest.m_7098_());
		entity.getPersistentData().m_128347_("path2_tz", dest.m_7094_());
		entity.getPersistentData().m_128347_("path2_distance", dist);
		entity.getPersistentData().m_128347_("path2_score", 9999.0);
		entity.getPersistentData().m_128379_("path2_los", true);
		entity.getPersistentData().m_128379_("path2_valid", true);
		return true;
	}

	/**
	 * Writes the route into the flyscore_kickoff keys that updateFlyscoreKickoff reads back on
	 * later calls, and mirrors it into the pathfinding and path2 keys with path2_los and
	 * path2_valid set.
	 */
	private static void publishFlyscoreKickoffRoute(Entity entity, KickoffRoute route) {
		Vec3 dir = route.dir.m_82541_();
		entity.getPersistentData().m_128347_("flyscore_kickoff_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dz", dir.m_7094_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_dist", route.distance);
		entity.getPersistentData().m_128347_("flyscore_kickoff_score", route.score);
		entity.getPersistentData().m_128347_("flyscore_kickoff_tx", route.dest.m_7096_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_ty", route.dest.m_7098_());
		entity.getPersistentData().m_128347_("flyscore_kickoff_tz", route.dest.m_7094_());
		entity.getPersistentData().m_128347_("pathfindingx2", dir.m_7096_());
		entity.getPersistentData().m_128347_("pathfindingy2", dir.m_7098_());
		entity.getPersistentData().m_128347_("pathfindingz2", dir.m_7094_());
		entity.getPersistentData().m_128347_("path2_tx", route.dest.m_7096_());
		entity.getPersistentData().m_128347_("path2_ty", route.dest.m_7098_());
		entity.getPersistentData().m_128347_("path2_tz", route.dest.m_7094_());
		entity.getPersistentData().m_128347_("path2_distance", route.distance);
		entity.getPersistentData().m_128347_("path2_score", route.score);
		entity.getPersistentData().m_128379_("path2_los", true);
		entity.getPersistentData().m_128379_("path2_valid", true);
	}

	/**
	 * m_45756_ must accept both the entity's box moved to the destination and that box widened by
	 * 0.25 on x and z.
	 */
	private static boolean kickoffDestinationOpen(Level level, Entity entity, double x, double y, double z) {
		AABB moved = entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return level.m_45756_(entity, moved) && level.m_45756_(entity, moved.m_82377_(0.25, 0.0, 0.25));
	}

	/**
	 * A block ray from m_20299_ must not hit, and the box must pass m_45756_ at steps no longer
	 * than 0.75 along the route; 12 blocks gives 16 samples and 30 gives 40.
	 */
	private static boolean kickoffSweepClear(Level level, Entity entity, Vec3 dir, double distance) {
		if (level == null || dir.m_82556_() < 1.0E-6 || distance <= 0.0)
			return false;
		Vec3 n = dir.m_82541_();
		Vec3 from = entity.m_20299_(1.0F);
		Vec3 to = from.m_82549_(n.m_82490_(distance));
		if (level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() == HitResult.Type.BLOCK)
			return false;
		int steps = Math.max(1, (int) Math.ceil(distance / FLYSCORE_KICKOFF_SWEEP_STEP));
		AABB box = entity.m_20191_();
		for (int i = 1; i <= steps; i++) {
			double d = distance * i / steps;
			if (!level.m_45756_(entity, box.m_82386_(n.m_7096_() * d, n.m_7098_() * d, n.m_7094_() * d)))
				return false;
		}
		return true;
	}

	/**
	 * Casts from the destination raised by the lesser of m_20192_() and 0.9 of m_20206_() to the
	 * target's m_20299_ point; only a block hit fails it.
	 */
	private static boolean kickoffCandidateLosClear(Level level, Entity entity, Vec3 dest, Entity target) {
		if (target == null)
			return false;
		Vec3 from = new Vec3(dest.m_7096_(), dest.m_7098_() + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9), dest.m_7094_());
		Vec3 to = target.m_20299_(1.0F);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}

	/**
	 * Widens the moved box by 0.5, 1.0, 1.5 and 2.0 on x and z and returns the last radius that
	 * passed before the first failure, so 0 means even 0.5 failed.
	 */
	private static double kickoffOpennessScore(Level level, Entity entity, double x, double y, double z) {
		double score = 0.0;
		AABB moved = entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		for (double r = 0.5; r <= 2.0; r += 0.5) {
			if (level.m_45756_(entity, moved.m_82377_(r, 0.0, r)))
				score = r;
			else
				break;
		}
		return score;
	}

	/**
	 * Holder for one candidate route: its direction, destination, travel distance and score, all
	 * fixed at creation.
	 */
	private static class KickoffRoute {
		final Vec3 dir;
		final Vec3 dest;
		final double distance;
		final double score;

		KickoffRoute(Vec3 dir, Vec3 dest, double distance, double score) {
			this.dir = dir;
			this.dest = dest;
			this.distance = distance;
			this.score = score;
		}
	}

	/**
	 * Scales the push down by 0.2 per effect level: amplifier 0 gives 0.8, 1 gives 0.6, and 4 or
	 * more gives 0.
	 */
	private static double movementSlowdownScale(Entity entity) {
		if (entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19597_)) {
			MobEffectInstance effect = living.m_21124_(MobEffects.f_19597_);
			if (effect == null)
				return 1.0;
			return Math.min(1.0, Math.max(0.0, 1.0 - 0.2 * (effect.m_19564_() + 1)));
		}
		return 1.0;
	}

	/**
	 * aaz1_elytra_transition_lock is always zeroed. While the lock is active the buffer is held at
	 * 5 and aaz1 rises 0.4 per call; after release it keeps rising for five more calls as the
	 * buffer counts down, then falls. Without the soft buffer it falls at once.
	 */
	private static void updateElytraTransitionLock(Entity entity, DemoEntity demo, boolean transitionLockActive, boolean softBufferAllowed) {
		entity.getPersistentData().m_128347_("aaz1_elytra_transition_lock", 0.0);
		double transitionLock = entity.getPersistentData().m_128459_("aaz1_flyscore_transition_lock");
		if (!softBufferAllowed) {
			transitionLock = 0.0;
			transitionLockActive = false;
		}
		if (transitionLockActive) {
			transitionLock = ELYTRA_TRANSITION_LOCK_TICKS;
		}
		float aaz1 = demo.m_20088_().m_135370_(DemoEntity.DATA_aaz1);
		if (transitionLock > 0.0) {
			demo.m_20088_().m_135381_(DemoEntity.DATA_aaz1, (float) Math.min(1, Math.max(-1, aaz1 + AAZ1_TRANSITION_STEP)));
			if (!transitionLockActive)
				transitionLock -= 1.0;
			entity.getPersistentData().m_128347_("aaz1_flyscore_transition_lock", Math.max(transitionLock, 0.0));
		} else {
			demo.m_20088_().m_135381_(DemoEntity.DATA_aaz1, (float) Math.min(1, Math.max(-1, aaz1 - AAZ1_TRANSITION_STEP)));
			entity.getPersistentData().m_128347_("aaz1_flyscore_transition_lock", 0.0);
		}
	}

	/**
	 * Builds a point ahead of the body: position plus the biases, plus the horizontal fire
	 * direction times the forward offset, with posture2 added to y. A null entity gives the zero
	 * vector.
	 */
	public static Vec3 anchor(Entity entity, double xbias, double ybias, double zbias) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 fire = fireDirection(entity);
		double fireX = fire.m_7096_();
		double fireZ = fire.m_7094_();
		double horizontalLen = Math.sqrt(fireX * fireX + fireZ * fireZ);
		// When the fire direction is vertical its tiny horizontal part is not normalized, so the
		// forward offset then adds almost nothing.
		if (horizontalLen > 1.0E-6) {
			fireX /= horizontalLen;
			fireZ /= horizontalLen;
		}
		double forward = bodyAnchorForwardOffset(entity);
		return new Vec3(entity.m_20185_() + xbias + fireX * forward, entity.m_20186_() + ybias + entity.getPersistentData().m_128459_("posture2"), entity.m_20189_() + zbias + fireZ * forward);
	}

	/**
	 * Reads firex, firey and firez, falls back to m_20154_(), then to +Z, and always returns a
	 * unit vector.
	 */
	public static Vec3 fireDirection(Entity entity) {
		if (entity == null)
			return new Vec3(0, 0, 1);
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6)
			fire = entity.m_20154_();
		if (fire.m_82556_() < 1.0E-6)
			return new Vec3(0, 0, 1);
		return fire.m_82541_();
	}

	/**
	 * The anchor blend is the phase's magnitude capped at 1, so a phase of -0.6 and one of 0.6
	 * both give 0.6.
	 */
	public static double bodyAnchorBlend(Entity entity) {
		if (entity == null)
			return 0.0;
		return clamp(Math.abs(bodyAnchorPhase(entity)), 0.0, 1.0);
	}

	/**
	 * Negative phases return the phase itself, down to -1; 0 to 1 maps to 0.5 to 1.2, so 0.5 gives
	 * 0.85; above 1 it eases toward 0.8, so 1.45 gives 1.0.
	 */
	public static double bodyAnchorForwardOffset(Entity entity) {
		double phase = bodyAnchorPhase(entity);
		if (phase < 0.0) {
			return clamp(phase, -1.0, 0.0);
		}
		if (phase > 1.0) {
			return lerp(BODY_ANCHOR_FORWARD_MAX, BODY_ANCHOR_FORWARD_OVER_MAX, bodyAnchorOverBlend(phase));
		}
		return BODY_ANCHOR_FORWARD_MIN + (BODY_ANCHOR_FORWARD_MAX - BODY_ANCHOR_FORWARD_MIN) * clamp(phase, 0.0, 1.0);
	}

	/**
	 * Maps phase 1.0 to 0 and 1.9 to 1, so 1.45 gives 0.5.
	 */
	private static double bodyAnchorOverBlend(double phase) {
		return clamp((phase - 1.0) / (BODY_ANCHOR_OVER_PHASE_MAX - 1.0), 0.0, 1.0);
	}

	/**
	 * DemoEntity reads the synced phase; other entities fall back to the debug_body_lerp key, and
	 * null gives 0.
	 */
	private static double bodyAnchorPhase(Entity entity) {
		if (entity instanceof DemoEntity demo)
			return demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase).floatValue();
		return entity != null ? entity.getPersistentData().m_128459_("debug_body_lerp") : 0.0;
	}

	/**
	 * A live target uses the combat fire direction; otherwise, when player_following is set and an
	 * owner direction exists, points at the owner; else falls back to the view.
	 */
	private static Vec3 bodyLookPitchDirection(Entity entity, Vec3 combatFire) {
		if (entity == null)
			return new Vec3(0, 0, 1);
		Entity target = entity instanceof Mob mob ? mob.m_5448_() : null;
		if (target != null && target.m_6084_())
			return validDirectionOrView(entity, combatFire);
		if (entity.getPersistentData().m_128471_("player_following")) {
			Vec3 followDir = playerFollowCenterDirection(entity);
			if (followDir.m_82556_() > 1.0E-6)
				return followDir.m_82541_();
		}
		return validDirectionOrView(entity, null);
	}

	/**
	 * Returns the vector from this entity's centre to the owner's, not normalized. A
	 * non-ServerLevel, a missing owner id, a dead or absent owner, or a malformed UUID string all
	 * give the zero vector.
	 */
	private static Vec3 playerFollowCenterDirection(Entity entity) {
		if (!(entity.m_9236_() instanceof ServerLevel level))
			return Vec3.f_82478_;
		String ownerId = entity.getPersistentData().m_128461_("owner");
		if (ownerId == null || ownerId.isEmpty())
			return Vec3.f_82478_;
		try {
			Entity owner = level.m_8791_(UUID.fromString(ownerId));
			if (owner == null || !owner.m_6084_())
				return Vec3.f_82478_;
			Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
			Vec3 ownerCenter = new Vec3(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() * 0.5, owner.m_20189_());
			return ownerCenter.m_82546_(selfCenter);
		} catch (IllegalArgumentException ignored) {
			return Vec3.f_82478_;
		}
	}

	/**
	 * Tries the given direction, then m_20252_(1.0F), then m_20154_(), then +Z, normalizing
	 * whichever is first long enough.
	 */
	private static Vec3 validDirectionOrView(Entity entity, Vec3 direction) {
		Vec3 dir = direction == null ? Vec3.f_82478_ : direction;
		if (dir.m_82556_() < 1.0E-6)
			dir = entity.m_20252_(1.0F);
		if (dir.m_82556_() < 1.0E-6)
			dir = entity.m_20154_();
		if (dir.m_82556_() < 1.0E-6)
			return new Vec3(0, 0, 1);
		return dir.m_82541_();
	}

	/**
	 * Positive for downward motion: (1, -1, 0) gives 45 degrees, and a near-zero vector gives 0.
	 */
	private static double movementPitchFromVelocity(Vec3 motion) {
		if (motion == null)
			motion = Vec3.f_82478_;
		double horizontal = Math.sqrt(motion.m_7096_() * motion.m_7096_() + motion.m_7094_() * motion.m_7094_());
		if (horizontal <= 1.0E-6 && Math.abs(motion.m_7098_()) <= 1.0E-6)
			return 0.0;
		return -Math.toDegrees(Math.atan2(motion.m_7098_(), horizontal));
	}

	/**
	 * A target 90 degrees below allows up to 1.9, one level allows 1.0, and one 90 degrees above
	 * only 0.1.
	 */
	private static double targetRelativeBodyBlendCap(double targetPitchDeg) {
		if (targetPitchDeg > 0.0) {
			double downRatio = clamp(targetPitchDeg / BODY_BLEND_FIRE_PITCH_FULL_DEG, 0.0, 1.0);
			return lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_DOWNWARD_CAP_VERTICAL, downRatio);
		}
		if (targetPitchDeg < 0.0) {
			double upRatio = clamp(-targetPitchDeg / BODY_BLEND_FIRE_PITCH_FULL_DEG, 0.0, 1.0);
			return lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_UPWARD_CAP_VERTICAL, upRatio);
		}
		return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
	}

	/**
	 * Scores up to 1.0 and level or rising motion pass through unchanged; positiveBodyBlendMax is
	 * not read.
	 */
	private static double downwardFlyscoreChangedScore(double baseScore, double movementPitchDeg, double positiveBodyBlendMax) {
		if (baseScore <= 1.0 || movementPitchDeg <= 0.0) {
			return baseScore;
		}
		double downAngle = clamp(movementPitchDeg, 0.0, BODY_BLEND_FIRE_PITCH_FULL_DEG);
		return 1.0 + (downAngle / BODY_BLEND_FIRE_PITCH_FULL_DEG);
	}

	/**
	 * Cosine between the horizontal motion and horizontal fire direction, with negatives counted
	 * as 0; near-zero horizontal parts give 0.
	 */
	private static double horizontalLookWeight(Vec3 motion, Vec3 fire) {
		Vec3 horizontalMotion = new Vec3(motion.m_7096_(), 0.0, motion.m_7094_());
		Vec3 horizontalFire = new Vec3(fire.m_7096_(), 0.0, fire.m_7094_());
		if (horizontalMotion.m_82556_() <= 1.0E-6 || horizontalFire.m_82556_() <= 1.0E-6) {
			return 0.0;
		}
		return Math.min(1.0, Math.max(horizontalMotion.m_82541_().m_82526_(horizontalFire.m_82541_()), 0.0));
	}

	/**
	 * Rising motion shrinks the cap toward 0.1; falling motion raises it toward 1.9 but also caps
	 * it at twice the score, kept within 1 to 2. For (0.6, -0.8, 0), the angle cap is 1.72, the
	 * score cap is 2.0, and the result is 1.72.
	 */
	private static double positiveBodyBlendVelocityCap(Vec3 motion, double bodyBlendCapScore) {
		double speed = motion.m_82553_();
		if (speed <= 1.0E-6) {
			return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
		}
		if (motion.m_7098_() > 0.0) {
			double upRatio = clamp(motion.m_7098_() / speed, 0.0, 1.0);
			return lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_UPWARD_CAP_VERTICAL, upRatio);
		}
		if (motion.m_7098_() < 0.0) {
			double downRatio = clamp(-motion.m_7098_() / speed, 0.0, 1.0);
			double angleCap = lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_DOWNWARD_CAP_VERTICAL, downRatio);
			double scoreCap = Math.min(BODY_BLEND_SCORE_CAP_MAX, Math.max(BODY_BLEND_UPWARD_CAP_HORIZONTAL, bodyBlendCapScore * 2.0));
			return Math.min(angleCap, scoreCap);
		}
		return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
	}

	/**
	 * Only downward motion gets more than 1.0; straight down gives 1.9.
	 */
	private static double downwardAngleBodyBlendCap(Vec3 motion) {
		double speed = motion.m_82553_();
		if (speed <= 1.0E-6 || motion.m_7098_() >= 0.0) {
			return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
		}
		double downRatio = clamp(-motion.m_7098_() / speed, 0.0, 1.0);
		return lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_DOWNWARD_CAP_VERTICAL, downRatio);
	}

	/**
	 * Applies only under a high flyscore: falling gives 2.0, level gives 1.0, and climbing shrinks
	 * the cap toward 0; motion (0.8, 0.6, 0) gives 0.4.
	 */
	private static double upwardFlyscoreBodyBlendCap(Vec3 motion, boolean highFlyscoreSuppressesUpLook) {
		if (!highFlyscoreSuppressesUpLook) {
			return BODY_BLEND_SCORE_CAP_MAX;
		}
		double speed = motion.m_82553_();
		if (speed <= 1.0E-6) {
			return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
		}
		if (motion.m_7098_() < 0.0) {
			return BODY_BLEND_SCORE_CAP_MAX;
		}
		if (motion.m_7098_() <= 0.0) {
			return BODY_BLEND_UPWARD_CAP_HORIZONTAL;
		}
		double upRatio = clamp(motion.m_7098_() / speed, 0.0, 1.0);
		return lerp(BODY_BLEND_UPWARD_CAP_HORIZONTAL, BODY_BLEND_FLYSCORE_UPWARD_CAP_VERTICAL, upRatio);
	}

	private static double lerp(double from, double to, double weight) {
		return from + (to - from) * weight;
	}

	/**
	 * The step rate grows with the size of the gap, 0.2 for a gap of 1.0, but stays within the
	 * given range.
	 */
	private static double bodyBlendDeltaRate(double diff, double minRate, double maxRate) {
		return clamp(Math.abs(diff) / BODY_BLEND_DELTA_DIVISOR, minRate, maxRate);
	}

	/**
	 * Clamps by applying the lower bound first and then the upper one, so if min exceeded max the
	 * result would be max.
	 */
	private static double clamp(double value, double min, double max) {
		return Math.min(max, Math.max(value, min));
	}
}
