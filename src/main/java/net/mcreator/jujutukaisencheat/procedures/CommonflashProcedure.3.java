package net.mcreator.jujutukaisencheat.procedures;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CommonflashProcedure {

	/** While flying fast, lifts the entity onto a low obstacle directly ahead of its motion. */
	private static boolean tryFlashdriveStepTeleport(Level level, Entity entity) {
		if (level == null || entity.getPersistentData().m_128459_("flytick") <= 0.0D)
			return false;

		Vec3 motion = entity.m_20184_();
		double speed = motion.m_82553_();
		if (speed <= 0.4D)
			return false;

		// These are divided by the full 3D speed, so the horizontal probe offset shrinks below one
		// block when much of the motion is vertical.
		double ux = motion.m_7096_() / speed;
		double uz = motion.m_7094_() / speed;
		AABB footAhead = entity.m_20191_().m_82386_(ux, 0.01D, uz).m_82400_(0.01D);
		if (!containsSolid(level, footAhead))
			return false;

		double topWorldY = Double.NEGATIVE_INFINITY;
		for (VoxelShape shape : level.m_186434_(entity, footAhead)) {
			for (AABB box : shape.m_83299_()) {
				if (box.f_82292_ > topWorldY)
					topWorldY = box.f_82292_;
			}
		}
		// No collision boxes were found, so topWorldY is still negative infinity and there is no
		// top surface to step onto.
		if (topWorldY <= -1.0E30D)
			return false;

		// The step only fires if the speed exceeds max(0.5 - vertical motion, 0.25). At vertical
		// motion 0 the speed must pass 0.5. At vertical motion 0.3 or more, the floor of 0.25
		// applies and the 0.4 check above already decides.
		double denom = Math.min(Double.POSITIVE_INFINITY, Math.max(0.5D - motion.m_7098_(), 0.25D));
		if (speed / denom <= 1.0D)
			return false;

		double destX = entity.m_20185_() + ux;
		double baseY = entity.m_20186_();
		double desiredTop = topWorldY + 0.01D;
		// destY is never below the current Y and never more than one block above it, then clamped
		// to -63..9999. Example: an obstacle top at baseY+0.5 gives baseY+0.51.
		double destY = Math.min(9999.0D, Math.max(Math.min(baseY + 1.0D, Math.max(baseY, desiredTop)), -63.0D));
		double destZ = entity.m_20189_() + uz;

		// The entity's box at the destination must be free of solid blocks, or the step is refused
		// rather than moving into a wall.
		AABB endBox = entity.m_20191_().m_82386_(destX - entity.m_20185_(), destY - entity.m_20186_(), destZ - entity.m_20189_()).m_82400_(0.01D);
		if (containsSolid(level, endBox))
			return false;

		entity.m_6021_(destX, destY, destZ);
		if (entity instanceof ServerPlayer player) {
			// For a ServerPlayer the same coordinates are also passed through f_8906_, together
			// with the current rotations.
			player.f_8906_.m_9774_(destX, destY, destZ, entity.m_146908_(), entity.m_146909_());
		}
		return true;
	}

	private static boolean hasCloseRingThreat(Level level, Entity entity) {
		if (entity != null)
			return entity.getPersistentData().m_128471_("close_ring_speed_threat");
		return false;
	}

	/** Finds the first solid wall/floor/ceiling in the direction the planned burst would move. */
	public static double plannedBurstWallDistance(Level level, Entity entity, Vec3 plannedDir) {
		if (level == null || entity == null || plannedDir == null || plannedDir.m_82556_() < 1.0E-12D)
			return 20.0D;
		Vec3 dir = plannedDir.m_82541_();
		AABB body = entity.m_20191_();
		double maxCheck = 38.0D;
		// With 38 steps, travel runs from 1 to 20 in 0.5-block increments, which is 39 samples. No
		// hit, and degenerate input, both return 20, the same as open space.
		int steps = Math.max(1, (int) Math.ceil(maxCheck));
		for (int i = 0; i <= steps; i++) {
			double travel = 1.0D + 19.0D * (double) i / (double) steps;
			AABB sample = body.m_82386_(dir.m_7096_() * travel, dir.m_7098_() * travel, dir.m_7094_() * travel);
			if (containsSolid(level, sample))
				return travel;
		}
		return 20.0D;
	}

	/**
	 * Cancels the burst when a wall is within 16 blocks; otherwise reduces burst acceleration and blends
	 * the direction toward an open gap as the wall gets closer.
	 */
	public static Vec3 burstWallAdjustedAcceleration(Level level, Entity entity, Vec3 plannedDir, double magnitude) {
		if (plannedDir == null || plannedDir.m_82556_() < 1.0E-12D || magnitude <= 0.0D)
			return Vec3.f_82478_;
		Vec3 base = plannedDir.m_82541_();
		// aa05 is clamped to 0..1. Only a positive value lets the escape guidance replace the
		// planned direction before the wall check.
		double aa05Raw = entity == null ? 0.0D : Math.max(0.0D, Math.min(1.0D, entity.getPersistentData().m_128459_("aa05")));
		if (aa05Raw > 0.0D) {
			Vec3 guidedBase = chooseEscapeWallGuidedDirection(level, entity, base);
			if (guidedBase.m_82556_() > 1.0E-12D)
				base = guidedBase.m_82541_();
		}
		double wallDistance = plannedBurstWallDistance(level, entity, base);
		// Any wall closer than 16 cancels the burst. The blend below therefore never exceeds
		// (20-16)/15 ≈ 0.27, and speedScale stays at or above 0.8.
		if (wallDistance < 16.0D)
			return Vec3.f_82478_;
		double blend = burstWallBlend(wallDistance);
		double speedScale = 1.0D - 0.75D * blend;
		Vec3 outDir = base;
		if (blend > 1.0E-6D) {
			Vec3 wallGuide = burstWallOutwardDirection(level, entity);
			if (wallGuide.m_82556_() > 1.0E-12D) {
				Vec3 mixed = base.m_82490_(1.0D - blend).m_82549_(wallGuide.m_82541_().m_82490_(blend));
				outDir = mixed.m_82556_() > 1.0E-12D ? mixed.m_82541_() : wallGuide.m_82541_();
			}
		}
		return outDir.m_82490_(magnitude * Math.max(0.25D, Math.min(1.0D, speedScale)));
	}

	private static double burstWallBlend(double wallDistance) {
		// Linear ramp: 20 or more gives 0, 5 or less gives 1, and 12.5 gives 0.5.
		if (wallDistance >= 20.0D)
			return 0.0D;
		if (wallDistance <= 5.0D)
			return 1.0D;
		return Math.max(0.0D, Math.min(1.0D, (20.0D - wallDistance) / 15.0D));
	}

	private static Vec3 burstWallOutwardDirection(Level level, Entity entity) {
		Vec3 guide = commonflashDandelionNet(level, entity, 20.0D);
		if (guide.m_82556_() < 1.0E-12D)
			return Vec3.f_82478_;
		guide = guide.m_82541_();
		Entity threat = resolveCloseRingThreatEntity(level, entity);
		if (threat == null)
			return guide;
		Vec3 toThreat = entityCenter(threat).m_82546_(entityCenter(entity));
		if (toThreat.m_82556_() < 1.0E-12D)
			return guide;
		toThreat = toThreat.m_82541_();
		double dot = Math.max(-1.0D, Math.min(1.0D, guide.m_82526_(toThreat)));
		// cos(4°) ≈ 0.9976. The guide is bent only when it points within 4 degrees of the threat.
		double coneDot = Math.cos(Math.toRadians(4.0D));
		if (dot <= coneDot)
			return guide;
		double t = Math.max(0.0D, Math.min(1.0D, (dot - coneDot) / Math.max(1.0E-9D, 1.0D - coneDot)));
		// Squaring keeps the bend small at the cone edge and full only when the guide points
		// straight at the threat.
		t *= t;
		Vec3 side = guide.m_82546_(toThreat.m_82490_(dot));
		// If the guide is exactly parallel to the threat there is no sideways component, so the
		// fallback heads directly away from it.
		Vec3 avoid = side.m_82556_() > 1.0E-12D ? side.m_82541_() : toThreat.m_82490_(-1.0D);
		Vec3 adjusted = guide.m_82490_(1.0D - t).m_82549_(avoid.m_82490_(t));
		return adjusted.m_82556_() > 1.0E-12D ? adjusted.m_82541_() : avoid.m_82541_();
	}

	private static Entity resolveCloseRingThreatEntity(Level level, Entity entity) {
		if (level == null || entity == null || !entity.getPersistentData().m_128471_("close_ring_speed_threat"))
			return null;
		String id = entity.getPersistentData().m_128461_("close_ring_threat_uuid");
		if (id == null || id.isEmpty())
			return null;
		try {
			UUID uuid = UUID.fromString(id);
			// On a server the UUID is looked up directly. Otherwise only live entities other than
			// this one, within 32 blocks, can match.
			if (level instanceof ServerLevel serverLevel)
				return serverLevel.m_8791_(uuid);
			List<Entity> matches = level.m_6443_(Entity.class, entity.m_20191_().m_82400_(32.0D),
					candidate -> candidate != entity && candidate.m_6084_() && candidate.m_20148_().equals(uuid));
			return matches.isEmpty() ? null : matches.get(0);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static Vec3 entityCenter(Entity entity) {
		return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
	}

	private static double bboxToBboxDistance(AABB a, AABB b) {
		// Per-axis gap between the boxes, 0 where they overlap. Example: a.maxX=1 and b.minX=3
		// give dx=2.
		double dx = Math.max(0.0D, Math.max(a.f_82288_ - b.f_82291_, b.f_82288_ - a.f_82291_));
		double dy = Math.max(0.0D, Math.max(a.f_82289_ - b.f_82292_, b.f_82289_ - a.f_82292_));
		double dz = Math.max(0.0D, Math.max(a.f_82290_ - b.f_82293_, b.f_82290_ - a.f_82293_));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static void disableCommonflashForStun(Entity entity) {
		// flytick is set to -1 only when it is positive, so a zero or negative value is left as it
		// is.
		if (entity.getPersistentData().m_128459_("flytick") > 0.0D)
			entity.getPersistentData().m_128347_("flytick", -1.0D);
		entity.getPersistentData().m_128347_("flashdrive", Math.max(entity.getPersistentData().m_128459_("flashdrive"), 10.0D));
		// -6 keeps flashdrive2 below the -5 that the follow trigger requires.
		entity.getPersistentData().m_128347_("flashdrive2", -6.0D);
		entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
		entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		entity.getPersistentData().m_128347_("evasive_extra_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		clearTargetAccelerationEase(entity);
	}

	private static void tickEvasiveCooldown(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		if (cd > 0.0D) {
			double nextCd = Math.max(0.0D, cd - 1.0D);
			entity.getPersistentData().m_128347_("evasive_tp_cd", nextCd);
			// The damage-side override lives exactly as long as the evasive cooldown.
			if (nextCd <= 0.0D)
				entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		}
		double extraCd = entity.getPersistentData().m_128459_("evasive_extra_cd");
		if (extraCd > 0.0D)
			entity.getPersistentData().m_128347_("evasive_extra_cd", Math.max(0.0D, extraCd - 1.0D));
		double wallCd = entity.getPersistentData().m_128459_("wall_avoidance_cd");
		if (wallCd > 0.0D)
			entity.getPersistentData().m_128347_("wall_avoidance_cd", Math.max(0.0D, wallCd - 1.0D));
		double dirCd = entity.getPersistentData().m_128459_("dir_flip_cd");
		if (dirCd > 0.0D)
			entity.getPersistentData().m_128347_("dir_flip_cd", Math.max(0.0D, dirCd - 1.0D));
	}

	private static void tickAftercastRepositionTimers(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("aftercast_reposition_cd");
		if (cd > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", Math.max(0.0D, cd - 1.0D));
		double bigAccelCd = entity.getPersistentData().m_128459_("aftercast_big_accel_cd");
		if (bigAccelCd > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", Math.max(0.0D, bigAccelCd - 1.0D));
		double check = entity.getPersistentData().m_128459_("aftercast_reposition_check");
		if (check > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_reposition_check", Math.max(0.0D, check - 1.0D));
	}

	private static void clearAftercastReposition(Entity entity) {
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dx", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dy", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dz", 0.0D);
	}

	private static boolean isEvasiveRunActive(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		// The run is active while the cooldown is in (0, 10]. The orbit lock below holds only for
		// [3, 10], so the final values below 3 are active but unlocked.
		return cd > 0.0D && cd <= 10.0D;
	}

	private static boolean isEvasiveOrbitLocked(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		return cd >= 3.0D && cd <= 10.0D;
	}

	private static double horizontalRangeStrength(double dis5) {
		// 40 or more gives 0.1, 16 or less gives 1.0, and 28 gives 0.55.
		return Math.max(0.1D, Math.min(1.0D, 0.1D + ((40.0D - dis5) / 24.0D) * 0.9D));
	}

	private static double steepYAttenuation(double dest3) {
		// |dest3| is treated as a sine. Up to 30° (|dest3| ≤ 0.5) there is no damping, 60° gives
		// 0.6, and 90° gives 0.2.
		double angle = Math.toDegrees(Math.asin(Math.max(0.0D, Math.min(1.0D, Math.abs(dest3)))));
		if (angle <= 30.0D)
			return 1.0D;
		if (angle >= 90.0D)
			return 0.2D;
		return 1.0D - 0.8D * ((angle - 30.0D) / 60.0D);
	}

	private static Vec3 horizontalRadialDir(Entity entity, double dest1, double dest2) {
		// Fallback order: the given direction, then horizontal motion, then +X, so the result is
		// always a unit vector.
		double hMag = Math.sqrt(dest1 * dest1 + dest2 * dest2);
		if (hMag > 1.0E-4D)
			return new Vec3(dest1 / hMag, 0.0D, dest2 / hMag);

		double mvx = entity.m_20184_().m_7096_();
		double mvz = entity.m_20184_().m_7094_();
		double mvMag = Math.sqrt(mvx * mvx + mvz * mvz);
		if (mvMag > 1.0E-4D)
			return new Vec3(mvx / mvMag, 0.0D, mvz / mvMag);
		return new Vec3(1.0D, 0.0D, 0.0D);
	}

	/**
	 * π(3 − √5) ≈ 2.39996 rad, about 137.5°.
	 */
	private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));

	private static double pullDistanceStrength(double dis5) {
		// 16 or less gives 0, 24 gives 0.5, and 32 or more gives 1.
		return Math.max(0.0D, Math.min(1.0D, (dis5 - 16.0D) / 16.0D));
	}

	private static void updateMovementMemory(Entity entity, boolean run, double sloweffect) {
		if (entity.m_20096_() && !entity.m_20069_() && !entity.m_20077_()) {
			entity.getPersistentData().m_128347_("shorex", entity.m_20185_());
			entity.getPersistentData().m_128347_("shorey", entity.m_20186_());
			entity.getPersistentData().m_128347_("shorez", entity.m_20189_());
		}
		if (!run && (entity.m_20069_() || entity.m_20077_())) {
			// watering counts up by one per call in liquid and down when out of it, kept within
			// 0..300. The shore pull starts only after it passes 200.
			entity.getPersistentData().m_128347_("watering", Math.min(300.0D, Math.max(entity.getPersistentData().m_128459_("watering") + 1.0D, 0.0D)));
			if (entity.getPersistentData().m_128459_("watering") > 200.0D) {
				double dx = entity.getPersistentData().m_128459_("shorex") - entity.m_20185_();
				double dz = entity.getPersistentData().m_128459_("shorez") - entity.m_20189_();
				// The 0.01 floor keeps dis at least 0.1, so the division below cannot blow up.
				double dis = Math.sqrt(Math.max(dx * dx + dz * dz, 0.01D));
				// The random term puts the stop radius somewhere between 5 and 6 blocks.
				if (dis > 5.0D + Math.random()) {
					entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") + 1.5D, 0.0D)));
					double accelScale = sloweffect * accelerationSpeedDamp(entity);
					entity.m_20256_(new Vec3(entity.m_20184_().m_7096_() + 0.02D * accelScale * dx / dis, entity.m_20184_().m_7098_(), entity.m_20184_().m_7094_() + 0.02D * accelScale * dz / dis));
				}
			}
		} else {
			entity.getPersistentData().m_128347_("watering", Math.min(300.0D, Math.max(entity.getPersistentData().m_128459_("watering") - 1.0D, 0.0D)));
		}

		if (run)
			entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") + (0.5D + 0.5D * Math.random()) * sloweffect, 0.0D)));
		else if (entity.m_20077_() || entity.m_20069_() || entity.m_20096_())
			entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") - (0.5D + 0.5D * Math.random()), 0.0D)));

		if (entity.getPersistentData().m_128459_("aa03") > 45.0D && entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 0, false, false));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 5, 0, false, false));
		}
	}

	private static boolean handlePlayerFollowNoTarget(LevelAccessor world, Entity entity, double sloweffect) {
		if (!entity.getPersistentData().m_128471_("player_following"))
			return false;
		// Outside a ServerLevel following still claims the tick (true) but does nothing.
		if (!(world instanceof ServerLevel level))
			return true;

		Entity owner = resolvePlayerFollowOwner(level, entity);
		if (owner == null || !owner.m_6084_()) {
			stopPlayerFollowing(entity);
			return false;
		}

		Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 ownerCenter = new Vec3(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() * 0.5D, owner.m_20189_());
		Vec3 direct = ownerCenter.m_82546_(selfCenter);
		double distance = direct.m_82553_();

		// Beyond 167 blocks following is dropped and the caller continues as if there were no
		// follow.
		if (distance > 167.0D) {
			stopPlayerFollowing(entity);
			return false;
		}

		if (distance <= 24.0D || direct.m_82556_() < 1.0E-6D) {
			clearPlayerFollowPath(entity);
			if (entity instanceof Mob mob)
				mob.m_21573_().m_26573_();
			updateMovementMemory(entity, false, sloweffect);
			entity.m_274367_(0.6F);
			// Keeps flashdrive2 at or below -6, so a later far-distance trigger (needs < -5) can
			// still fire.
			entity.getPersistentData().m_128347_("flashdrive2", Math.min(entity.getPersistentData().m_128459_("flashdrive2"), -6.0D));
			entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
			clearTargetAccelerationEase(entity);
			return true;
		}

		Vec3 directDir = direct.m_82490_(1.0D / distance);
		Vec3 moveDir = directDir;
		entity.getPersistentData().m_128379_("pf_hasFollowGoal", true);
		entity.getPersistentData().m_128347_("pf_goalx", owner.m_20185_());
		entity.getPersistentData().m_128347_("pf_goaly", owner.m_20186_() + owner.m_20206_() * 0.5D);
		entity.getPersistentData().m_128347_("pf_goalz", owner.m_20189_());
		// The goal keys are written before this call, and path_valid and pathfinding* are read
		// only after it.
		TestProcedure.execute(world, entity);

		boolean losClear = playerFollowLosClear(level, entity, owner);
		// The path direction is used only when the owner is not in line of sight.
		if (!losClear && entity.getPersistentData().m_128471_("path_valid")) {
			Vec3 pathDir = new Vec3(entity.getPersistentData().m_128459_("pathfindingx"), entity.getPersistentData().m_128459_("pathfindingy"),
					entity.getPersistentData().m_128459_("pathfindingz"));
			if (pathDir.m_82556_() > 1.0E-6D)
				moveDir = pathDir.m_82541_();
		}

		double dest1 = moveDir.m_7096_();
		double dest2 = moveDir.m_7098_();
		double dest3 = moveDir.m_7094_();
		entity.m_7618_(EntityAnchorArgument.Anchor.EYES, new Vec3(owner.m_20185_(), owner.m_20188_(), owner.m_20189_()));
		boolean running = distance > 32.0D;
		if (entity instanceof Mob mob)
			mob.m_21573_().m_26519_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), running ? 0.90D : 0.65D);
		if (running && entity instanceof LivingEntity living && !living.m_9236_().m_5776_())
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 0, false, false));

		if (entity.m_20069_() || entity.m_20077_()) {
			double accelScale = sloweffect * accelerationSpeedDamp(entity);
			entity.m_20256_(entity.m_20184_().m_82520_(0.03D * accelScale * dest1, 0.03D * accelScale * dest2, 0.03D * accelScale * dest3));
		}

		updateMovementMemory(entity, running, sloweffect);

		// While following, evasive and aftercast timers are held at 0 every call.
		entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		clearTargetAccelerationEase(entity);

		boolean farPlayerFollowHover = distance > 52.0D && entity.getPersistentData().m_128459_("aattack") < 5.0D && entity.getPersistentData().m_128459_("status2") < 5.0D;
		// Only a negative flytick is reset to 200. A value of exactly 0 neither restarts nor
		// allows the hover.
		if (farPlayerFollowHover && entity.getPersistentData().m_128459_("flytick") < 0.0D)
			entity.getPersistentData().m_128347_("flytick", 200.0D);
		if (farPlayerFollowHover && entity.getPersistentData().m_128459_("flytick") > 0.0D) {
			double rise = hasSolidAboveHead(level, entity) ? 0.0D : usableGroundLiftAcceleration(level, entity);
			if (rise > 0.0D)
				entity.m_20256_(entity.m_20184_().m_82520_(0.0D, rise * sloweffect, 0.0D));
		}

		// The flashdrive starts only when over 52 blocks away and flashdrive2 has fallen below -5,
		// and it stores the current move direction in dest1..dest3.
		if (distance > 52.0D && entity.getPersistentData().m_128459_("status") <= 96.0D && entity.getPersistentData().m_128459_("status2") <= -3.0D && entity.getPersistentData().m_128459_("flashdrive2") < -5.0D) {
			entity.getPersistentData().m_128347_("flashdrive", 10.0D);
			entity.getPersistentData().m_128347_("flashdrive2", 3.0D);
			entity.getPersistentData().m_128347_("dest1", dest1);
			entity.getPersistentData().m_128347_("dest2", dest2);
			entity.getPersistentData().m_128347_("dest3", dest3);
		}
		if (entity.getPersistentData().m_128459_("flashdrive2") >= 0.0D) {
			entity.m_274367_(0.6F);
			if (steerFlashdriveVelocity(level, entity, sloweffect) && entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
		} else {
			entity.m_274367_(0.6F);
		}
		return true;
	}

}
