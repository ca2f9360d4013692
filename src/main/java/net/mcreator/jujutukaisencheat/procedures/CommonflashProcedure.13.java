package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	/**
	 * cos(60°) = 0.5. Against a unit reject direction, any candidate within 60° of it is refused.
	 */
	private static final double RING_NET_REJECT_CONE_DOT = Math.cos(Math.toRadians(60.0D));

	private static Vec3 aftercastFireDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().getDouble("firex"), entity.getPersistentData().getDouble("firey"),
				entity.getPersistentData().getDouble("firez"));
		// Missing keys read as 0, so an unset fire direction yields ZERO, not a NaN from
		// normalizing.
		if (!Double.isFinite(fire.x) || !Double.isFinite(fire.y) || !Double.isFinite(fire.z) || fire.lengthSqr() <= 1.0E-6D)
			return Vec3.ZERO;
		return fire.normalize();
	}
        private static Vec3 ringNetRejectDirection(Entity entity) {
                if (entity == null)
                        return Vec3.ZERO;
                double weightSum = entity.getPersistentData().getDouble("close_ring_net_weight_sum");
                if (weightSum < 0.02D)
                        return Vec3.ZERO;
		double strength = entity.getPersistentData().getDouble("close_ring_net_strength");
		if (strength >= 0.02D) {
			double dx = entity.getPersistentData().getDouble("close_ring_net_dx");
			double dy = entity.getPersistentData().getDouble("close_ring_net_dy");
			double dz = entity.getPersistentData().getDouble("close_ring_net_dz");
			// Since strength is at least 0.02, the stored components are scaled by at most 50.
			double inv = 1.0D / strength;
			return new Vec3(dx * inv, dy * inv, dz * inv);
		}
                // Weight is present but strength is too weak, so the stored fire direction is used
                // instead.
                return aftercastFireDirection(entity);
        }
	private static boolean directionBlockedByRingNet(Entity entity, Vec3 candidate) {
		if (candidate == null || candidate.lengthSqr() < 1.0E-6D)
			return false;
		Vec3 ringDir = ringNetRejectDirection(entity);
		if (ringDir.lengthSqr() < 1.0E-6D)
			return false;
		Vec3 cn = candidate.normalize();
		return cn.dot(ringDir) >= RING_NET_REJECT_CONE_DOT;
	}
	private static boolean flashRouteHitsSolid(Level level, Entity entity, double dx, double dy, double dz, double distance) {
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D)
			return false;
		return !solidOnlySweepClear(level, entity, entity.getX() + dx / len * distance, entity.getY() + dy / len * distance,
				entity.getZ() + dz / len * distance);
	}

	private static double flashRouteLookahead(Entity entity, double dx, double dy, double dz, double sloweffect, double currentSpeed) {
		double accelScale = 0.2D * sloweffect * accelerationSpeedDamp(currentSpeed);
		double accelX = accelScale * dx;
		// Only the vertical acceleration is capped, at ±0.75 * sloweffect.
		double accelY = Math.min(0.75D * sloweffect, Math.max(accelScale * dy, -0.75D * sloweffect));
		double accelZ = accelScale * dz;
		double flashAccel = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
		// Lookahead is clamped to 0.5..10 blocks. At speed 1 with flashAccel 0.2 it is 1 + 0.6 =
		// 1.6.
		return Math.min(10.0D, Math.max(0.5D, currentSpeed + flashAccel * 3D));
	}

	private static boolean shouldUseFutureWallPath2(Level level, Entity entity) {
		return shouldUseFutureWallPath2(level, entity, entity.getDeltaMovement());
	}

	private static boolean shouldUseFutureWallPath2(Level level, Entity entity, Vec3 motion) {
		double speed = motion.length();
		if (speed < 1.0E-6D)
			return false;
		double lookahead = 1.5D;
		// If a straight sweep 1.5 blocks along the motion is clear, the stored path is never used.
		if (solidOnlySweepClear(level, entity, entity.getX() + motion.x / speed * lookahead,
				entity.getY() + motion.y / speed * lookahead, entity.getZ() + motion.z / speed * lookahead))
			return false;
		if (!entity.getPersistentData().getBoolean("path2_valid"))
			return false;
		double pfx = entity.getPersistentData().getDouble("pathfindingx2");
		double pfy = entity.getPersistentData().getDouble("pathfindingy2");
		double pfz = entity.getPersistentData().getDouble("pathfindingz2");
		// The path is used only when its stored offset is non-zero.
		return Math.sqrt(pfx * pfx + pfy * pfy + pfz * pfz) >= 1.0E-6D;
	}

	private static boolean hasSolidAboveHead(Level level, Entity entity) {
		AABB box = entity.getBoundingBox();
		// A one-block-tall slab directly above the box, matching its horizontal extent.
		AABB headSpace = new AABB(box.minX, box.maxY, box.minZ, box.maxX, box.maxY + 1.0D, box.maxZ);
		return containsSolid(level, headSpace);
	}

	private static double groundLiftAcceleration(Level level, Entity entity) {
		AABB box = entity.getBoundingBox();
		int baseX = (int) Math.floor(entity.getX());
		int baseZ = (int) Math.floor(entity.getZ());
		// Fluid only counts as ground when the entity is not fully submerged; with head and feet
		// both in fluid, the surrounding water would otherwise always yield lift.
		boolean ignoreFluid = isEntityHeadAndFeetInFluid(level, entity);
		// Scans down from just under the feet over 9x9 columns and 7 layers. The fallback 0.0108
		// equals the formula at nearest 1 (0.108 - 0.0972), so finding no block gives the same
		// lift as the farthest hit.
		double lift = octreeLiftProbe(level, baseX, (int) Math.floor(box.minY - 0.01D), baseZ, -1, 4, 6, 3, 0.0108D, ignoreFluid);
		// A fallback of 0 means an empty space overhead cancels nothing.
		double headCancel = columnLiftProbe(level, box, (int) Math.floor(box.maxY + 0.01D), 1, 6, 3, 0.0D, ignoreFluid);
		return Math.max(0.0D, lift - headCancel);
	}

	private static double usableGroundLiftAcceleration(Level level, Entity entity) {
		double lift = groundLiftAcceleration(level, entity);
		// Lift under 0.02 is treated as none.
		return lift >= 0.02D ? lift : 0.0D;
	}

	private static boolean isEntityHeadAndFeetInFluid(Level level, Entity entity) {
		return isFluidAt(level, entity.getX(), entity.getY(), entity.getZ())
				&& isFluidAt(level, entity.getX(), entity.getY() + entity.getBbHeight(), entity.getZ());
	}

	// Lift shrinks linearly with the normalized distance to the nearest solid (or fluid) block in the scanned volume.
	private static double octreeLiftProbe(Level level, int baseX, int baseY, int baseZ, int yDirection, int scanXz, int scanY, int plateauY, double fallback, boolean ignoreFluid) {
		double nearest = 1.0D;
		boolean found = false;
		// The falloff has a plateau. With scanY 6 and plateauY 3 the gradient is 3, so a hit at oy
		// 0 to 3 gives t 0 and full lift 0.108. A hit at oy 6 gives t 1, the minimum of 0.0108.
		// Horizontally, with scanXz 4, a hit at ox 2 gives tXz 0.5.
		int gradient = Math.max(1, scanY - plateauY);
		for (int ox = -scanXz; ox <= scanXz; ox++) {
			for (int oz = -scanXz; oz <= scanXz; oz++) {
				for (int oy = 0; oy <= scanY; oy++) {
					BlockPos pos = BlockPos.containing(baseX + ox, baseY + yDirection * oy, baseZ + oz);
					BlockState state = level.getBlockState(pos);
					if (isBlockingSolid(level, pos.getX(), pos.getY(), pos.getZ()) || (!ignoreFluid && !state.getFluidState().isEmpty())) {
						int oyEff = Math.max(0, oy - plateauY);
						double tOy = oyEff / (double) gradient;
						double tXz = Math.max(Math.abs(ox), Math.abs(oz)) / (double) Math.max(1, scanXz);
						double t = Math.max(tXz, tOy);
						nearest = Math.min(nearest, Math.max(0.0D, Math.min(1.0D, t)));
						found = true;
					}
				}
			}
		}
		if (!found)
			return fallback;
		return 0.108D + (-0.0972D) * nearest;
	}

	// Same falloff as octreeLiftProbe, but only over the block columns covered by the entity's box.
	private static double columnLiftProbe(Level level, AABB selfBox, int baseY, int yDirection, int scanY, int plateauY, double fallback, boolean ignoreFluid) {
		double nearest = 1.0D;
		boolean found = false;
		int gradient = Math.max(1, scanY - plateauY);
		int minBx = (int) Math.floor(selfBox.minX);
		// The 1e-9 keeps a box edge lying exactly on a block boundary from pulling in the next
		// column.
		int maxBx = (int) Math.floor(selfBox.maxX - 1.0E-9D);
		int minBz = (int) Math.floor(selfBox.minZ);
		int maxBz = (int) Math.floor(selfBox.maxZ - 1.0E-9D);
		for (int bx = minBx; bx <= maxBx; bx++) {
			for (int bz = minBz; bz <= maxBz; bz++) {
				for (int oy = 0; oy <= scanY; oy++) {
					BlockPos pos = BlockPos.containing(bx, baseY + yDirection * oy, bz);
					BlockState state = level.getBlockState(pos);
					if (isBlockingSolid(level, pos.getX(), pos.getY(), pos.getZ()) || (!ignoreFluid && !state.getFluidState().isEmpty())) {
						int oyEff = Math.max(0, oy - plateauY);
						double tOy = oyEff / (double) gradient;
						nearest = Math.min(nearest, Math.max(0.0D, Math.min(1.0D, tOy)));
						found = true;
					}
				}
			}
		}
		if (!found)
			return fallback;
		return 0.108D + (-0.0972D) * nearest;
	}

	private static boolean isFluidAt(Level level, double x, double y, double z) {
		return !level.getBlockState(BlockPos.containing(x, y, z)).getFluidState().isEmpty();
	}

	private static Vec3 flyingWallAvoidance(Level level, Entity entity, boolean forceWhenTarget) {
		// While on cooldown the push is zero and the smoothing state is cleared, so a stale
		// direction is not blended in later.
		if (!forceWhenTarget && entity.getPersistentData().getDouble("wall_avoidance_cd") > 0.0D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 origin = new Vec3(entity.getX(), entity.getY() + 1.0D, entity.getZ());
		Vec3 velocityDir = null;
		double velocityForwardWeight = 1.0D;
		Vec3 velocity = entity.getDeltaMovement();
		if (velocity.lengthSqr() > 1.0E-6D) {
			velocityDir = velocity.normalize();
			double hit = wallDandelionVelocityRayHitDistance(level, entity, velocityDir, 8.0D);
			// Forward rays are scaled by how close the velocity ray hits: a hit at 2 of 8 gives
			// 0.75, and a distance of 8 or more gives 0.
			velocityForwardWeight = Math.max(0D, Math.min(1D, 1D - hit / 8.0D));
		}
		double hitX = 0D, hitY = 0D, hitZ = 0D, hitWeightSum = 0D;
		double minHitDistance = 3.0D;
		int yawSteps = 16;
		int pitchSteps = 16;
		// 16 pitch rows from -90° to +90° inclusive, 16 rays each; odd rows shift by half a yaw
		// step to stagger the rays.
		for (int pi = 0; pi < pitchSteps; pi++) {
			double pitchT = pitchSteps <= 1 ? 0.0D : pi / (double) (pitchSteps - 1);
			double pitch = Math.toRadians(-90.0D + 180.0D * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0D : Math.PI / yawSteps;
			for (int yi = 0; yi < yawSteps; yi++) {
				double yaw = yawOffset + 2.0D * Math.PI * yi / yawSteps;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				double hitDistance = wallDandelionRayHitDistance(level, entity, origin, direction, 3.0D);
				if (hitDistance <= 0D || hitDistance >= 3.0D)
					continue;
				double weight = 1D;
				if (velocityDir != null && direction.dot(velocityDir) > 0D)
					weight = velocityForwardWeight;
				if (weight <= 1.0E-6D)
					continue;
				hitX += direction.x * weight;
				hitY += direction.y * weight;
				hitZ += direction.z * weight;
				minHitDistance = Math.min(minHitDistance, hitDistance);
				hitWeightSum += weight;
			}
		}
		if (hitWeightSum <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 away = new Vec3(-hitX / hitWeightSum, -hitY / hitWeightSum, -hitZ / hitWeightSum);
		if (away.lengthSqr() <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		// The nearest hit sets strength: 1 block gives 1, 2 gives 0.5, 3 gives 0.
		double strength = Math.max(0.0D, Math.min(1.0D, (3.0D - minHitDistance) / 2.0D));
		if (strength <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 result = away.normalize().scale(0.15D * strength);
		// Vertical push is damped to 0.7. Upward push is then raised by 1.8, a net 1.26, so
		// lifting off a floor beats being pushed down.
		double scaledY = result.y * 0.7D;
		if (scaledY > 0.0D)
			scaledY *= 1.8D;
		result = new Vec3(result.x, scaledY, result.z);
		result = smoothWallDandelionVector(entity, "cf_wall_push_smooth", result);
		if (!forceWhenTarget)
			entity.getPersistentData().putDouble("wall_avoidance_cd", 6.0D);
		return result;
	}

	private static Vec3 smoothWallDandelionVector(Entity entity, String prefix, Vec3 raw) {
		if (entity == null || prefix == null || prefix.isEmpty() || raw == null || !Double.isFinite(raw.x)
				|| !Double.isFinite(raw.y) || !Double.isFinite(raw.z) || raw.lengthSqr() <= 1.0E-12D)
			return clearWallDandelionSmooth(entity, prefix);
		double rawLen = raw.length();
		Vec3 rawDir = raw.scale(1.0D / rawLen);
		// Server game time is used when available, otherwise the entity's own tick count.
		double tick = entity.level() instanceof ServerLevel serverLevel ? serverLevel.getGameTime() : entity.tickCount;
		String xKey = prefix + "_x";
		String yKey = prefix + "_y";
		String zKey = prefix + "_z";
		String tickKey = prefix + "_tick";
		Vec3 outDir = rawDir;
		// Blend toward the previously stored direction if it is recent enough.
		if (entity.getPersistentData().contains(xKey) && entity.getPersistentData().contains(yKey)
				&& entity.getPersistentData().contains(zKey) && entity.getPersistentData().contains(tickKey)) {
			double previousTick = entity.getPersistentData().getDouble(tickKey);
			Vec3 previous = new Vec3(entity.getPersistentData().getDouble(xKey), entity.getPersistentData().getDouble(yKey),
					entity.getPersistentData().getDouble(zKey));
			if (Double.isFinite(previous.x) && Double.isFinite(previous.y) && Double.isFinite(previous.z)
					&& previous.lengthSqr() > 1.0E-12D && tick >= previousTick && tick - previousTick <= 8.0D) {
				Vec3 previousDir = previous.normalize();
				// A second call in the same tick returns the stored direction, so repeated calls
				// in one tick agree.
				if (tick == previousTick) {
					outDir = previousDir;
				} else {
					Vec3 blended = previousDir.scale(0.75D).add(rawDir.scale(0.25D));
					if (blended.lengthSqr() > 1.0E-12D)
						outDir = blended.normalize();
				}
			}
		}
		entity.getPersistentData().putDouble(xKey, outDir.x);
		entity.getPersistentData().putDouble(yKey, outDir.y);
		entity.getPersistentData().putDouble(zKey, outDir.z);
		entity.getPersistentData().putDouble(tickKey, tick);
		// Only the direction is smoothed; the magnitude stays that of the raw vector.
		return outDir.scale(rawLen);
	}

	private static Vec3 clearWallDandelionSmooth(Entity entity, String prefix) {
		if (entity == null || prefix == null || prefix.isEmpty())
			return Vec3.ZERO;
		entity.getPersistentData().remove(prefix + "_x");
		entity.getPersistentData().remove(prefix + "_y");
		entity.getPersistentData().remove(prefix + "_z");
		entity.getPersistentData().remove(prefix + "_tick");
		return Vec3.ZERO;
	}

	private static double wallAvoidanceHorizontalLengthSqr(Vec3 wallAvoidance) {
		return wallAvoidance.x * wallAvoidance.x + wallAvoidance.z * wallAvoidance.z;
	}

	private static boolean wallAvoidanceActivation(Level level, Entity entity) {
		if (entity.getPersistentData().getDouble("wall_avoidance_cd") > 0.0D)
			return false;
		int yawSteps = 16;
		int pitchSteps = 4;
		for (int pi = 0; pi < pitchSteps; pi++) {
			double pitchT = pitchSteps <= 1 ? 0.0D : pi / (double) (pitchSteps - 1);
			double pitch = Math.toRadians(-60.0D + 120.0D * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0D : Math.PI / yawSteps;
			for (int yi = 0; yi < yawSteps; yi++) {
				double yaw = yawOffset + 2.0D * Math.PI * yi / yawSteps;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				if (wallAvoidanceHorizontalLengthSqr(direction) <= 1.0E-6D)
					continue;
				double hitDistance = wallDandelionCapsuleHitDistance(level, entity, direction);
				// Any capsule hit within 2.5 blocks triggers avoidance at once.
				if (hitDistance > 0D && hitDistance <= 2.5D)
					return true;
			}
		}
		return false;
	}

	private static double flyscoreElytraWallTargetSpeed(Level level, Entity entity, Vec3 outputDir) {
		double risk = flyscoreElytraWallRisk(level, entity, outputDir);
		// Gives 1.2 at zero risk and 0 at full risk, since the floor is 0.
		return 1.2D * directSpeedRiskMultiplier(risk, 0.0D);
	}

	private static double directSpeedWallRiskMultiplier(Level level, Entity entity, Vec3 outputDir, double minMultiplier) {
		return directSpeedRiskMultiplier(flyscoreElytraWallRisk(level, entity, outputDir), minMultiplier);
	}

	private static double directSpeedRiskMultiplier(double risk, double minMultiplier) {
		double r = Math.max(0.0D, Math.min(1.0D, risk));
		double min = Math.max(0.0D, Math.min(1.0D, minMultiplier));
		// Linear in risk. Risk 0.5 with min 0.2 gives 0.2 + 0.8 * 0.5 = 0.6; risk 1 always gives
		// exactly min.
		return min + (1.0D - min) * (1.0D - r);
	}

	private static Vec3 chooseEscapeWallGuidedDirection(Level level, Entity entity, Vec3 baseDir) {
		// Invalid input returns baseDir as given, unnormalized or null.
		if (level == null || entity == null || baseDir == null || baseDir.lengthSqr() <= 1.0E-6D)
			return baseDir;
		double aa05Raw = Math.max(0.0D, Math.min(1.0D, entity.getPersistentData().getDouble("aa05")));
		boolean escapeMode = entity.getPersistentData().getBoolean("evasive_damage_side_override")
				|| entity.getPersistentData().getDouble("damagechange2") > 0.0D
				|| entity.getPersistentData().getBoolean("close_ring_speed_threat") || aa05Raw > 0.0D;
		if (!escapeMode)
			return baseDir.normalize();
		Vec3 wallGuide = commonflashDandelionNet(level, entity, 16.0D, true);
		if (wallGuide.lengthSqr() > 1.0E-6D)
			wallGuide = stabilizeRememberedDirection(entity, "cf_escape_wall_guide_smooth", wallGuide, 20.0D, 8);
		Vec3 contextGuide = escapeWallContextGuide(level, entity);
		if (wallGuide.lengthSqr() <= 1.0E-6D) {
			wallGuide = contextGuide;
		} else if (contextGuide.lengthSqr() > 1.0E-6D) {
			// The context guide can take over at most 80% of the wall guide.
			double contextPull = 0.8D * escapeWallMaxDangerConeShape(level, entity, wallGuide.normalize());
			contextPull = Math.max(0.0D, Math.min(1.0D, contextPull));
			if (contextPull > 1.0E-6D) {
				Vec3 adjustedGuide = wallGuide.normalize().scale(1.0D - contextPull)
						.add(contextGuide.normalize().scale(contextPull));
				if (adjustedGuide.lengthSqr() > 1.0E-6D)
					wallGuide = adjustedGuide;
			}
		}
		if (wallGuide.lengthSqr() <= 1.0E-6D)
			return baseDir.normalize();
		Vec3 base = baseDir.normalize();
		Vec3 guide = wallGuide.normalize();
		Vec3 best = base;
		// The unblended base is scored first, so a blend replaces it only if it scores strictly
		// higher.
		double bestScore = escapeWallGuidedDirectionScore(level, entity, base, base, guide);
		for (double blend : new double[]{0.25D, 0.5D, 0.75D, 1.0D}) {
			Vec3 candidate = base.scale(1.0D - blend).add(guide.scale(blend));
			if (candidate.lengthSqr() <= 1.0E-6D)
				continue;
			candidate = candidate.normalize();
			double score = escapeWallGuidedDirectionScore(level, entity, candidate, base, guide);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		Vec3 finalDir = best;
		if (aa05Raw > 0.0D) {
			// aa05 adds at most a 10% pull toward the guide.
			double aa05GuideWeight = aa05Raw * 0.1D;
			Vec3 mixed = best.scale(1.0D - aa05GuideWeight).add(guide.scale(aa05GuideWeight));
			finalDir = mixed.lengthSqr() > 1.0E-6D ? mixed.normalize() : guide;
		}
		Vec3 stableFinal = stabilizeRememberedDirection(entity, "cf_escape_wall_final", finalDir, 20.0D, 8);
		return stableFinal.lengthSqr() > 1.0E-6D ? stableFinal.normalize() : finalDir.normalize();
	}

	private static double escapeWallGuidedDirectionScore(Level level, Entity entity, Vec3 candidate, Vec3 base, Vec3 wallGuide) {
		double baseDot = Math.max(-1.0D, Math.min(1.0D, candidate.dot(base)));
		double guideDot = Math.max(-1.0D, Math.min(1.0D, candidate.dot(wallGuide)));
		double risk = commonflashDandelionDirectionalRisk(level, entity, candidate, 16.0D);
		// Risk weighs most. The vertical term favors level escapes over climbing or diving.
		return Math.max(0.0D, baseDot) * 20.0D + Math.max(0.0D, guideDot) * 20.0D - risk * 45.0D
				- Math.abs(candidate.y) * 30.0D - escapeWallDangerAxisPenalty(level, entity, candidate);
	}

	private static Vec3 escapeWallContextGuide(Level level, Entity entity) {
		if (entity == null)
			return Vec3.ZERO;
		Vec3 sum = Vec3.ZERO;
		Vec3 fire = closeRingFireDirection(entity);
		if (fire.lengthSqr() > 1.0E-6D)
			sum = sum.add(fire.normalize().scale(-1.0D));
		Entity threat = resolveCloseRingThreatEntity(level, entity);
		if (threat != null) {
			Vec3 away = entityCenter(entity).subtract(entityCenter(threat));
			if (away.lengthSqr() > 1.0E-6D)
				sum = sum.add(away.normalize());
		}
		return sum.lengthSqr() > 1.0E-6D ? sum.normalize() : Vec3.ZERO;
	}

}
