package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModGameRules;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	/**
	 * Cosine thresholds for dot-product cone tests on unit vectors: cos 45° is about 0.707 and cos
	 * 60° is 0.5, so a larger dot means a narrower angle.
	 */
	private static final double AFTERCAST_FIRE_CONE_DOT = Math.cos(Math.toRadians(45.0d));
	private static final double RING_NET_REJECT_CONE_DOT = Math.cos(Math.toRadians(60.0d));

	// Reverses the orbit direction when the sideways orbit path is blocked by a wall.
	private static void maybeFlipOrbitDir(Level world, Entity entity, double dirX, double dirZ) {
		if (entity.getPersistentData().m_128459_("dir_flip_cd") > 0)
			return;
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0)
			return;
		// This is the horizontal perpendicular of (dirX, dirZ), with its side picked by the sign
		// of dir. For example, dir=1 with (1, 0) gives (0, 1), and dir=-1 gives (0, -1).
		double orbitDx = -dirZ * dir;
		double orbitDz = dirX * dir;
		double orbitLen = Math.sqrt(orbitDx * orbitDx + orbitDz * orbitDz);
		if (orbitLen < 1.0E-6d)
			return;
		orbitDx /= orbitLen;
		orbitDz /= orbitLen;
		if (!horizontalDirFlipClear(world, entity, orbitDx, orbitDz, 1.0d)) {
			entity.getPersistentData().m_128347_("dir", -dir);
			entity.getPersistentData().m_128347_("dir_flip_cd", 20);
		}
	}

	/**
	 * A zero-length direction counts as clear. Only block colliders stop the ray; fluids are
	 * ignored.
	 */
	private static boolean horizontalDirFlipClear(Level world, Entity entity, double dx, double dz, double distance) {
		double len = Math.sqrt(dx * dx + dz * dz);
		if (len < 1.0E-6d)
			return true;
		// The ray starts at half the entity height, clamped to 0.1..1.0 above the feet. A height
		// of 1.8 gives 0.9, and a height of 3.0 gives 1.0.
		double checkY = entity.m_20186_() + Math.min(1.0d, Math.max(0.1d, entity.m_20206_() * 0.5d));
		Vec3 from = new Vec3(entity.m_20185_(), checkY, entity.m_20189_());
		Vec3 to = from.m_82520_(dx / len * distance, 0.0d, dz / len * distance);
		return world.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() != HitResult.Type.BLOCK;
	}

	private static double currentMotionSweepStrength(Level world, Entity entity) {
		return currentMotionSweepStrength(world, entity, Vec3.f_82478_);
	}

	/**
	 * Maps the distance to a wall ahead onto 0..1. At 1 block or less it is 0, at 20 or more it is
	 * 1, and in between it rises with the square. For example, a distance of 10.5 gives t=0.5 and
	 * a strength of 0.25.
	 */
	private static double currentMotionSweepStrength(Level world, Entity entity, Vec3 plannedAccel) {
		double hitDist = currentMotionSweepDistance(world, entity, plannedAccel);
		if (hitDist <= 1.0d)
			return 0.0d;
		if (hitDist >= 20.0d)
			return 1.0d;
		double t = (hitDist - 1.0d) / 19.0d;
		t = Math.max(0.0d, Math.min(1.0d, t));
		return 1.0d * t * t;
	}

	private static double currentMotionSweepDistance(Level world, Entity entity) {
		return currentMotionSweepDistance(world, entity, Vec3.f_82478_);
	}

	private static double currentMotionSweepDistance(Level world, Entity entity, Vec3 plannedAccel) {
		Vec3 motion = entity.m_20184_();
		Vec3 sweepMotion = motion;
		// The planned acceleration only bends the sweep when it is non-negligible, and a null
		// value is treated as none.
		if (plannedAccel != null && plannedAccel.m_82556_() > 1.0E-12d)
			sweepMotion = motion.m_82549_(plannedAccel);
		double len = sweepMotion.m_82553_();
		// A stationary entity reports the full 20 blocks, which means no wall.
		if (len < 1.0E-6d)
			return 20.0d;
		double checkY = entity.m_20186_() + Math.min(1.0d, Math.max(0.1d, entity.m_20206_() * 0.5d));
		Vec3 from = new Vec3(entity.m_20185_(), checkY, entity.m_20189_());
		// The ray is rescaled to exactly 20 blocks whatever the speed, so results are always in
		// 0..20.
		Vec3 to = from.m_82549_(sweepMotion.m_82490_(20.0d / len));
		HitResult hit = world.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (hit.m_6662_() != HitResult.Type.BLOCK)
			return 20.0d;
		return Math.max(0.0d, Math.min(20.0d, hit.m_82450_().m_82554_(from)));
	}

	/**
	 * Smoothstep curve. For example, 0.25 gives 0.15625 and 0.5 gives 0.5. The input is clamped to
	 * 0..1 first.
	 */
	private static double smoothEase(double t) {
		t = Math.max(0.0d, Math.min(1.0d, t));
		return t * t * (3.0d - 2.0d * t);
	}

	private static void clearTargetAccelerationEase(Entity entity) {
		entity.getPersistentData().m_128359_("commonflash_ease_mode", "");
		entity.getPersistentData().m_128347_("commonflash_ease_tick", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_x", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_y", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_z", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_x", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_y", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_z", 0.0d);
		// The damage-side override is kept while an evasive teleport cooldown is still running.
		if (entity.getPersistentData().m_128459_("evasive_tp_cd") <= 0.0d)
			entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
	}

	private static boolean isDebugEnabled(Level world) {
		return world instanceof ServerLevel sl && sl.m_46469_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG);
	}

	private static boolean hasDamageChange2(Entity entity) {
		return entity != null && entity.getPersistentData().m_128459_("damagechange2") > 0.1d;
	}

	private static void debugMsg(Level world, Entity entity, String msg) {
		if (world instanceof ServerLevel sl) {
			String prefix = "§e[FlashDebug]§r ";
			for (var player : sl.m_6907_()) {
				// Only players within 64 blocks of the entity receive debug lines.
				if (player.m_20270_(entity) < 64.0F) {
					player.m_213846_(Component.m_237113_(prefix + msg));
				}
			}
		}
	}

	private static String appendAccelMode(String modes, String mode) {
		if (modes == null || modes.isEmpty())
			return mode;
		// This is a substring test, so a mode whose name already appears inside the joined string
		// is not appended again.
		if (modes.contains(mode))
			return modes;
		return modes + "+" + mode;
	}

	private static void debugAccelMode(Level world, Entity entity, String modes, double dis2, double dis5) {
		if (!isDebugEnabled(world))
			return;
		if (entity instanceof DemoEntity demo) {
			debugMsg(world, entity, demo.getDebugAnimationState());
			debugMsg(world, entity, String.format("damagechange2(raw)=%.3f", entity.getPersistentData().m_128459_("damagechange2")));
			float phase = (float) demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase);
			double lerp01 = entity.getPersistentData().m_128459_("debug_body_lerp");
			double raw = entity.getPersistentData().m_128459_("debug_body_raw");
			double score = entity.getPersistentData().m_128459_("debug_body_score");
			double downChangedScore = entity.getPersistentData().m_128459_("debug_body_down_changed_score");
			double cap = entity.getPersistentData().m_128459_("debug_body_cap");
			double motionCap = entity.getPersistentData().m_128459_("debug_body_motion_cap");
			double upCap = entity.getPersistentData().m_128459_("debug_body_up_flyscore_cap");
			double upHardCap = entity.getPersistentData().m_128459_("debug_body_up_hard_cap");
			double targetPitch = entity.getPersistentData().m_128459_("debug_body_target_pitch");
			double targetCap = entity.getPersistentData().m_128459_("debug_body_target_cap");
			double finalCap = entity.getPersistentData().m_128459_("debug_body_final_cap");
			boolean gate = entity.getPersistentData().m_128471_("debug_body_gate");
			double delta = entity.getPersistentData().m_128459_("debug_body_delta");
			double stepRate = entity.getPersistentData().m_128459_("debug_body_step_rate");
			boolean clamped = entity.getPersistentData().m_128471_("debug_body_rate_clamped");

			debugMsg(world, entity, String.format("[BodyBlendCap] cap=%.3f motionCap=%.3f targetCap=%.3f targetPitch=%.1f upCap=%.3f upHard=%.3f final=%.3f downChanged=%.3f", cap, motionCap, targetCap, targetPitch, upCap, upHardCap, finalCap, downChangedScore));

			debugMsg(world, entity, String.format("§b[BodyBlend] phase=%.3f lerp=%.3f raw=%.3f score=%.3f gate=%s step=%.2f Δ=%+.3f%s", phase, lerp01, raw, score, gate, stepRate, delta, clamped ? " §c[clamped]§b" : ""));
		}
	}

	/**
	 * Counts probes whose "owner" tag equals this entity's UUID string, inside a 64-block cube
	 * around its mid-height. It always returns 0 off the server level.
	 */
	private static int countDamageProbes(Level world, Entity entity) {
		if (!(world instanceof ServerLevel))
			return 0;
		String ownerId = entity.m_20149_();
		Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5d, entity.m_20189_());
		return world.m_6443_(ProbeEntity.class, new AABB(center, center).m_82400_(32.0d),
				probe -> ownerId.equals(probe.getPersistentData().m_128461_("owner"))).size();
	}

	private static Vec3 computeAftercastAccelDir(Level world, Entity entity, boolean target, double dis5, double sloweffect, boolean lostSight, boolean urgentEvasiveOverride, double dis2) {
		// Setting aa05 above 0.9 cancels the reposition state outright and suppresses this path.
		if (entity.getPersistentData().m_128459_("aa05") > 0.9d) {
			clearAftercastReposition(entity);
			return null;
		}

		boolean dbg = false;

		double status = entity.getPersistentData().m_128459_("status");
		double status2 = entity.getPersistentData().m_128459_("status2");
		double flytick = entity.getPersistentData().m_128459_("flytick");
		double flashdrive2 = entity.getPersistentData().m_128459_("flashdrive2");
		double cd = entity.getPersistentData().m_128459_("aftercast_reposition_cd");
		double bigAccelCd = entity.getPersistentData().m_128459_("aftercast_big_accel_cd");
		double check = entity.getPersistentData().m_128459_("aftercast_reposition_check");

		// flashdrive2 must be below -5 for any reposition.
		if (flashdrive2 >= -5.0d)
			return null;
		if (dbg && status >= 78 && status <= 97) {
			debugMsg(world, entity, String.format("--- aftercast_reposition tick --- status=%.1f status2=%.1f flytick=%.0f flashdrive2=%.1f cd=%.0f check=%.0f target=%b dis5=%.1f", status, status2, flytick, flashdrive2, cd, check, target, dis5));
		}

		if (!target) {
			if (dbg && status >= 80 && status <= 95) {
				debugMsg(world, entity, "§c BLOCKED: target=false");
			}
			return null;
		}
		// Firing also needs status2 below -2, status within 80..95 and a positive flytick.
		if (status2 >= -2.0d) {
			if (dbg && status >= 80 && status <= 95) {
				debugMsg(world, entity, "§c BLOCKED: status2=" + String.format("%.2f", status2) + " >= -2 (needs < -2)");
			}
			return null;
		}
		if (status > 95) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: status=" + String.format("%.1f", status) + " > 95");
			}
			return null;
		}
		if (status < 80) {
			if (dbg && status >= 78) {
				debugMsg(world, entity, "§6 SKIP: status=" + String.format("%.1f", status) + " < 80 (not in range yet)");
			}
			return null;
		}
		if (flytick <= 0) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: flytick=" + String.format("%.0f", flytick) + " <= 0 (entity not flying!)");
			}
			return null;
		}
		if (flashdrive2 >= 0) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: flashdrive2=" + String.format("%.1f", flashdrive2) + " >= 0 (flashdrive active, wait for finish)");
			}
			return null;
		}
		if (cd > 0) {
			// Firing sets cd to 40. While cd is between 35 and 39, the stored direction is
			// re-applied each call, so the burst lasts several ticks.
			if (cd >= 35.0d && cd <= 39.0d) {
				double rdx = entity.getPersistentData().m_128459_("aftercast_repo_dx");
				double rdy = entity.getPersistentData().m_128459_("aftercast_repo_dy");
				double rdz = entity.getPersistentData().m_128459_("aftercast_repo_dz");
				if (dbg) {
					debugMsg(world, entity, "§b SUSTAIN cd=" + String.format("%.0f", cd) + " dir=(" + String.format("%.2f,%.2f,%.2f", rdx, rdy, rdz) + ")");
				}
				return burstWallAdjustedAcceleration(world, entity, new Vec3(rdx, rdy, rdz), 1.0d);
			}
			if (dbg) {
				debugMsg(world, entity, "§6 COOLDOWN: aftercast_reposition_cd=" + String.format("%.0f", cd) + " ticks remaining");
			}
			return null;
		}
		if (bigAccelCd > 0) {
			if (dbg) {
				debugMsg(world, entity, "\u64026 BIG_ACCEL_COOLDOWN: aftercast_big_accel_cd=" + String.format("%.0f", bigAccelCd) + " ticks remaining");
			}
			return null;
		}

		// Only a Mob can supply a target here. For any other entity, the else branch returns null.
		Entity target_for_probe = entity instanceof Mob _m ? _m.m_5448_() : null;
		if (target_for_probe != null && target_for_probe.m_6084_()) {
			Vec3 motion = entity.m_20184_();
			double motionSq = motion.m_82556_();
			// A squared speed of 16 means 4 blocks per tick. Already moving that fast blocks a new
			// burst.
			if (motionSq >= 16.0d) {
				if (dbg) {
					debugMsg(world, entity, "§c BLOCKED: velocity too high! lengthSqr=" + String.format("%.2f", motionSq) + " >= 16.0 (speed=" + String.format("%.2f", Math.sqrt(motionSq)) + ")");
				}
				return null;
			}

			if (check > 0) {
				if (dbg) {
					debugMsg(world, entity, "§6 RATE_LIMIT: aftercast_reposition_check=" + String.format("%.0f", check) + " (retries in " + (int) check + " ticks)");
				}
				return null;
			}
			// The check is set before the direction search, so a failed search still waits until
			// the check drops back to 0 before retrying.
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 5);

			final double roll = 0.0d;
			if (roll >= 0.5d) {
				if (dbg) {
					debugMsg(world, entity, "§e RANDOM_FAIL: roll=" + String.format("%.3f", roll) + " >= 0.5 (50% chance, unlucky)");
				}
				return null;
			}

			if (dbg) {
				debugMsg(world, entity, "§a RANDOM_PASS: roll=" + String.format("%.3f", roll) + " < 0.5, checking direction...");
			}

			Vec3 direction = getSecondBrainAftercastDirection(world, entity, dbg, lostSight);
			if (direction == null) {
				if (dbg) {
					debugMsg(world, entity, "§c BLOCKED: getSecondBrainAftercastDirection returned null (see above)");
				}
				return null;
			}

			final double aftercastCd = 40.0d;
			// The direction is stored so the sustain branch above can replay it without searching
			// again.
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", aftercastCd);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", losClearBigAccelCooldown(aftercastCd, lostSight, urgentEvasiveOverride, dis2));
			entity.getPersistentData().m_128347_("aftercast_repo_dx", direction.m_7096_());
			entity.getPersistentData().m_128347_("aftercast_repo_dy", direction.m_7098_());
			entity.getPersistentData().m_128347_("aftercast_repo_dz", direction.m_7094_());

			// raise flashdrive to at least -10
			double curFlashdrive = entity.getPersistentData().m_128459_("flashdrive");
			entity.getPersistentData().m_128347_("flashdrive", Math.max(curFlashdrive, -10.0));

			if (dbg) {
				debugMsg(world, entity, "§a SUCCESS! Reposition fired! dir=(" + String.format("%.2f,%.2f,%.2f", direction.m_7096_(), direction.m_7098_(), direction.m_7094_()) + ") flashdrive set to " + String.format("%.0f", Math.max(curFlashdrive, -10.0)) + " cd set to " + String.format("%.0f", aftercastCd));
			}
			return burstWallAdjustedAcceleration(world, entity, direction, 1.0d);
		} else {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: Mob.getTarget()=" + (target_for_probe == null ? "null" : "dead") + " (entity is " + entity.getClass().getSimpleName() + ")");
			}
			return null;
		}
	}

	/**
	 * Returns a unit direction toward the second-brain path target, or null when any filter
	 * rejects it.
	 */
	private static Vec3 getSecondBrainAftercastDirection(Level world, Entity entity, boolean dbg, boolean lostSight) {
		if (!entity.getPersistentData().m_128471_("path2_valid")) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: path2_valid=false (second brain has no valid path!)");
			return null;
		}
		double tx = entity.getPersistentData().m_128459_("path2_tx");
		double ty = entity.getPersistentData().m_128459_("path2_ty");
		double tz = entity.getPersistentData().m_128459_("path2_tz");
		double dx = tx - entity.m_20185_();
		double dy = ty - entity.m_20186_();
		double dz = tz - entity.m_20189_();
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6d) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: path2 target has zero direction! dist=" + String.format("%.6f", len) + " (target at %.1f,%.1f,%.1f)".formatted(tx, ty, tz));
			return null;
		}
		Vec3 direction = new Vec3(dx / len, dy / len, dz / len);
		Vec3 limitedPath2 = new Vec3(entity.getPersistentData().m_128459_("pathfindingx2"), entity.getPersistentData().m_128459_("pathfindingy2"), entity.getPersistentData().m_128459_("pathfindingz2"));
		// A non-zero limited path vector replaces the straight line to the target. The sweep and
		// destination tests below still use the raw target offset.
		if (limitedPath2.m_82556_() > 1.0E-6d)
			direction = limitedPath2.m_82541_();
		Vec3 fireDir = aftercastFireDirection(entity);
		if (fireDir.m_82556_() > 1.0E-6d) {
			// Pitch comes from asin of the y component. The clamp keeps asin defined if a vector
			// is slightly over unit length.
			double directionPitch = Math.toDegrees(Math.asin(Math.max(-1.0d, Math.min(1.0d, direction.m_7098_()))));
			double firePitch = Math.toDegrees(Math.asin(Math.max(-1.0d, Math.min(1.0d, fireDir.m_7098_()))));
			double pitchDelta = Math.abs(directionPitch - firePitch);
			if (pitchDelta > 45.0d) {
				if (dbg)
					debugMsg(world, entity, "\u6402c   DIR_FAIL: aftercast firexyz pitch delta too steep! delta=" + String.format("%.1f", pitchDelta) + " > " + String.format("%.1f", 45.0d));
				return null;
			}
			double fireDot = direction.m_82526_(fireDir);
			// With a unit fire direction, line of sight clear leaves only the band between 45° and
			// 90° from the fire direction. Once sight is lost, anything outside the 45° cone is
			// allowed, including directions behind it.
			if (!lostSight && fireDot <= 0.0d) {
				if (dbg)
					debugMsg(world, entity, "§c   DIR_FAIL: reposition direction behind fire direction while LOS is clear! dot=" + String.format("%.3f", fireDot) + " <= 0");
				return null;
			}
			if (fireDot > AFTERCAST_FIRE_CONE_DOT) {
				if (dbg)
					debugMsg(world, entity, "§c   DIR_FAIL: reposition direction inside fire cone! dot=" + String.format("%.3f", fireDot) + " > threshold=" + String.format("%.3f", AFTERCAST_FIRE_CONE_DOT) + " (would fly into own attack)");
				return null;
			}
		}
		if (directionBlockedByRingNet(entity, direction)) {
			if (dbg) {
				Vec3 ringDir = ringNetRejectDirection(entity);
				double rdot = direction.m_82541_().m_82526_(ringDir);
				debugMsg(world, entity, "§c   DIR_FAIL: reposition direction inside ring-net cone! dot=" + String.format("%.3f", rdot) + " > threshold=" + String.format("%.3f", RING_NET_REJECT_CONE_DOT) + " (would fly into clustered Ring entities)");
			}
			return null;
		}
		// A wall within 20 blocks on the planned burst overrides both solid checks below.
		boolean burstWallHit = plannedBurstWallDistance(world, entity, direction) < 20.0d;
		if (!solidOnlySweepClear(world, entity, tx, ty, tz) && !burstWallHit) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: sweep path blocked by solid! from (%.1f,%.1f,%.1f) to (%.1f,%.1f,%.1f)".formatted(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), tx, ty, tz));
			return null;
		}
		// The destination box is the current bounding box shifted by the full offset to the path2
		// target.
		if (containsSolid(world, entity.m_20191_().m_82386_(dx, dy, dz)) && !burstWallHit) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: destination bbox contains solid blocks! dest=(%.1f,%.1f,%.1f)".formatted(tx, ty, tz));
			return null;
		}
		if (dbg)
			debugMsg(world, entity, "§a   DIR_OK: valid direction found towards (%.1f,%.1f,%.1f) dist=%.1f".formatted(tx, ty, tz, len));
		return direction;
	}

}
