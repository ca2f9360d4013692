/*
 * Drives a straight beam from a status value in the entity's persistent data, advanced once per
 * call. Above 120 it aims: it stores the fire direction, muzzle point, pitch, yaw and energy,
 * resets the length counter "cnt2" and draws rings at the muzzle. At exactly 120 it bursts the
 * rings outward and starts firing. From above 110 up to 120 it walks the beam forward from the
 * stored origin. The beam grows by 20 steps per call, calling DodProcedure and
 * BlockdamageProcedure along the way, until a block behind the head or low "aaenergy" drops the
 * status to 110. Particles and commands go through vanilla commands run at chosen positions.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Locale;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class StraightbeamProcedure {
	public static void execute(
			LevelAccessor world,
			Entity entity
	) {
		if (entity == null) return;
		boolean hit = false;
		double radianArc = 0;

		double ypos = 0;
		double sign = 0;

		double dist = 0;
		double horizontalOffsetMag = 0;
		double WEAPONTYPE = 0;
		double y1 = 0;
		double rollAngle = 0;
		double horizontalOffsetDir = 0;
		double iteration = 0;
		double circleDistanceConstant = 0;
		double amount = 0;
		double zpos = 0;
		double d = 0;
		double xpos = 0;
		double verticalOffset = 0;
		double DETECTOR = 0;
		double vec3 = 0;
		double i = 0;
		double vec2 = 0;
		double vec1 = 0;
		double vector1 = 0;
		double vector2 = 0;
		double vector3 = 0;
		double z1 = 0;
		double x1 = 0;
		double dMajor = 0;
		double radianSteps = 0;
		double arcStart = 0;

		// The "unstoppedable" flag is set for any status from 110 to 130 inclusive, and this
		// method never clears it.
		if (entity.getPersistentData().getDouble("status") >= 110 && entity.getPersistentData().getDouble("status") <= 130) {
			entity.getPersistentData().putBoolean("unstoppedable", true);
		}
		if (entity.getPersistentData().getDouble("status") > 110) {
			if (entity.getPersistentData().getDouble("status") > 120) {
				Vec3 fireDir = Demo2Procedure.fireDirection(entity);
				Vec3 muzzle = Demo2Procedure.anchor(entity, 0.0, 0.0, 0.0);
				entity.getPersistentData().putDouble("lookvx", fireDir.x());
				entity.getPersistentData().putDouble("lookvy", fireDir.y());
				entity.getPersistentData().putDouble("lookvz", fireDir.z());
				entity.getPersistentData().putDouble("oldx", muzzle.x());
				entity.getPersistentData().putDouble("oldy", muzzle.y());
				entity.getPersistentData().putDouble("oldz", muzzle.z());
				entity.getPersistentData().putDouble("oldpitch", entity.getXRot());
				entity.getPersistentData().putDouble("oldyaw", entity.getYRot());
				entity.getPersistentData().putDouble("aaenergy", 100);
				entity.getPersistentData().putDouble("cnt2", 1);
				// Muzzle rings appear only while the status is at most 130. Above that, the aim is
				// just recorded.
				if (entity.getPersistentData().getDouble("status") <= 130 && world instanceof ServerLevel headLevel) {
					spawnHeadRings(headLevel, muzzle.x(), muzzle.y(), muzzle.z(), fireDir, false);
				}
				// Returning here means no beam steps run during the aiming phase.
				return;
			} else if (entity.getPersistentData().getDouble("status") == 120 && world instanceof ServerLevel fireLevel) {
				Vec3 fireDir = normalize(
						new Vec3(entity.getPersistentData().getDouble("lookvx"), entity.getPersistentData().getDouble("lookvy"), entity.getPersistentData().getDouble("lookvz")),
						entity.getLookAngle());
				spawnHeadRings(fireLevel,
						entity.getPersistentData().getDouble("oldx"),
						entity.getPersistentData().getDouble("oldy"),
						entity.getPersistentData().getDouble("oldz"),
						fireDir,
						true);
			}
			circleDistanceConstant = 1;
			// Since amount starts at 0 on each call, the whole beam is recomputed from the stored
			// origin each time, up to 20 × cnt2 steps. If "cnt2" was never set, it is 0, no steps
			// run, and it becomes 1 below.
			for (int index0 = 0; index0 < (int) (20 * entity.getPersistentData().getDouble("cnt2")); index0++) {
				hit = false;
				// Hitting low energy sets status 110, so later calls skip the beam entirely.
				if (entity.getPersistentData().getDouble("aaenergy") < 5) {
					entity.getPersistentData().putDouble("status", 110);
					break;
				}
				// The head advances one stored look vector per step from the stored origin.
				entity.getPersistentData().putDouble("posx", entity.getPersistentData().getDouble("oldx") + amount * entity.getPersistentData().getDouble("lookvx"));
				entity.getPersistentData().putDouble("posy", entity.getPersistentData().getDouble("oldy") + amount * entity.getPersistentData().getDouble("lookvy"));
				entity.getPersistentData().putDouble("posz", entity.getPersistentData().getDouble("oldz") + amount * entity.getPersistentData().getDouble("lookvz"));
				vec1 = entity.getPersistentData().getDouble("posx");
				vec2 = entity.getPersistentData().getDouble("posy");
				vec3 = entity.getPersistentData().getDouble("posz");
				// The ring's tilt comes from the stored pitch plus 90, and its turn from the
				// stored yaw.
				rollAngle = entity.getPersistentData().getDouble("oldpitch") + 90;
				horizontalOffsetMag = 0;
				horizontalOffsetDir = 0;
				verticalOffset = 0;
				dMajor = circleDistanceConstant;
				d = circleDistanceConstant * (Math.cos(Math.toRadians(rollAngle)));
				i = 0;
				radianArc = 12.566370614359172;
				// Seven steps of π/3 cover i = 0 to 2π, so the first and last ring points
				// coincide.
				radianSteps = 1 * (Math.PI / 3);
				arcStart = Math.toRadians(entity.getPersistentData().getDouble("oldyaw"));
				iteration = 0;
				for (int index1 = 0; index1 < (int) (7); index1++) {
					iteration = 1 + iteration;
					if ((0) > Math.sin(i)) {
						sign = -1;
					} else {
						sign = 1;
					}
					// Folding the angle keeps it at 90 or below, so its sine, which is used under
					// the square root, stays non-negative for pitches from -90 to 90.
					if (rollAngle > 90) {
						DETECTOR = -1;
						rollAngle = 180 - rollAngle;
					} else {
						DETECTOR = -1;
					}
					Vec3 offset = randomSphereOffset(0.2);
					xpos = (dMajor * (Math.cos(i)) * (Math.cos(arcStart)) - d * (Math.sin(i)) * (Math.sin(arcStart))) * 1 + entity.getPersistentData().getDouble("posx") + offset.x();
					ypos = sign * Math.sqrt((Math.sin(Math.toRadians(rollAngle))) * ((Math.pow(dMajor, 2)) - (Math.pow(dMajor * (Math.cos(i)), 2)))) * -1 * 1 + entity.getPersistentData().getDouble("posy") + offset.y();
					zpos = (dMajor * (Math.cos(i)) * (Math.sin(arcStart)) + d * (Math.sin(i)) * (Math.cos(arcStart))) * 1 + entity.getPersistentData().getDouble("posz") + offset.z();
					// The attack values are rewritten before each damage call: 6 times the look
					// vector, power 60 and range 5.
					entity.getPersistentData().putDouble("attvelx", 6 * entity.getPersistentData().getDouble("lookvx"));
					entity.getPersistentData().putDouble("attvely", 6 * entity.getPersistentData().getDouble("lookvy"));
					entity.getPersistentData().putDouble("attvelz", 6 * entity.getPersistentData().getDouble("lookvz"));
					entity.getPersistentData().putDouble("power", 60);
					entity.getPersistentData().putDouble("range", 5);
					// Both procedures run once per ring iteration, seven times per step, with the
					// same stored head position.
					DodProcedure.execute(world, entity);
					BlockdamageProcedure.execute(world, entity);
					if (1 == iteration) {
						// Effects are limited to the segment added this call. For example, with
						// cnt2 = 3 there are 60 steps, particles on amount 41 to 59, and sounds on
						// 42, 49 and 56.
						if (0 == amount % 7 && amount > 20 * (entity.getPersistentData().getDouble("cnt2") - 1)) {
							if (world instanceof Level _level) {
								_level.playSound(null,
										BlockPos.containing(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.enchantment_table.use")), SoundSource.NEUTRAL, 3, 1);
							}
							if (world instanceof Level _level) {
								_level.playSound(null,
										BlockPos.containing(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")), SoundSource.NEUTRAL, 3, 0.1f);
							}
							if (world instanceof Level _level) {
								_level.playSound(null,
										BlockPos.containing(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, 1, 1);
							}
							if (world instanceof Level _level) {
								_level.playSound(null,
										BlockPos.containing(entity.getPersistentData().getDouble("posx") + 0.5 - Math.random(), entity.getPersistentData().getDouble("posy") + 0.5 - Math.random(),
												entity.getPersistentData().getDouble("posz") + 0.5 - Math.random()),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, 2, 1);
							}
						}
						if (amount > 20 * (entity.getPersistentData().getDouble("cnt2") - 1) && world instanceof ServerLevel _sl) {
							spawnForwardParticles(_sl, entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz"), "minecraft:explosion", 2, entity);
							spawnForwardParticles(_sl, entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz"), "minecraft:flash", 1, entity);
							spawnForwardParticles(_sl, entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz"), "minecraft:end_rod", 12, entity);
							spawnForwardParticles(_sl, entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz"), "jujutukaisencheat:firestar_2", 15, entity);
						}
					}
					// Blocks within the first 13 steps are ignored. A hit zeroes the energy and
					// breaks only the ring loop, so the next outer step sees energy 0 and sets
					// status 110.
					if (1 == iteration) {
						// Stop the beam once a solid block sits just behind its current head.
						Vec3 checkDir = normalize(
								new Vec3(entity.getPersistentData().getDouble("lookvx"), entity.getPersistentData().getDouble("lookvy"), entity.getPersistentData().getDouble("lookvz")),
								entity.getLookAngle());
						BlockPos checkPos = BlockPos.containing(
								entity.getPersistentData().getDouble("posx") - checkDir.x() * 3.0,
								entity.getPersistentData().getDouble("posy") - checkDir.y() * 3.0,
								entity.getPersistentData().getDouble("posz") - checkDir.z() * 3.0);
						BlockState checkState = world.getBlockState(checkPos);
						if (checkState.isSolid() && checkState.getFluidState().isEmpty() && amount > 12) {
							entity.getPersistentData().putDouble("aaenergy", 0);
							break;
						}
					}
					i = i + radianSteps;
				}
				amount = amount + 1;
			}
			// Each call lengthens the next call's beam by 20 steps.
			entity.getPersistentData().putDouble("cnt2", 1 + entity.getPersistentData().getDouble("cnt2"));
		}
	}

	/**
	 * Sends count single particles, each jittered within 0.6 of the point and flying along the
	 * stored look direction.
	 */
	private static void spawnForwardParticles(ServerLevel level, double x, double y, double z, String particle, int count, Entity entity) {
		Vec3 direction = normalize(
				new Vec3(entity.getPersistentData().getDouble("lookvx"), entity.getPersistentData().getDouble("lookvy"), entity.getPersistentData().getDouble("lookvz")),
				entity.getLookAngle());
		for (int index = 0; index < count; index++) {
			Vec3 offset = randomSphereOffset(0.6);
			double speed = 0.2 + Math.random() * 1.0;
			// With a particle count of 0, the command treats the three delta values as a motion
			// direction scaled by the speed. Locale.ROOT keeps the decimal separator a dot.
			cmd(level, x + offset.x, y + offset.y, z + offset.z,
					String.format(Locale.ROOT, "particle %s ~ ~ ~ %.5f %.5f %.5f %.5f 0 force", particle, direction.x, direction.y, direction.z, speed));
		}
	}

	/**
	 * Draws two rings of radius 1.0 and 1.2 in the plane perpendicular to the axis. A burst sends
	 * each particle outward from the centre, and otherwise a stationary particle is placed.
	 */
	private static void spawnHeadRings(ServerLevel level, double x, double y, double z, Vec3 axis, boolean burst) {
		Vec3 normal = normalize(axis, new Vec3(0, 0, 1));
		Vec3 helper = Math.abs(normal.y()) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		Vec3 right = normal.cross(helper).normalize();
		Vec3 up = right.cross(normal).normalize();
		// 48 angles times 2 radii gives 96 particle commands per call.
		for (int i = 0; i < 48; i++) {
			double angle = Math.PI * 2 * i / 48;
			for (double radius : new double[]{1.0, 1.2}) {
				Vec3 offset = right.scale(Math.cos(angle) * radius).add(up.scale(Math.sin(angle) * radius));
				if (burst) {
					Vec3 outward = normalize(offset, right);
					cmd(level, x + offset.x, y + offset.y, z + offset.z,
							String.format(Locale.ROOT, "particle jujutukaisencheat:firestar ~ ~ ~ %.5f %.5f %.5f 1 0 force", outward.x, outward.y, outward.z));
				} else {
					cmd(level, x + offset.x, y + offset.y, z + offset.z, "particle jujutukaisencheat:water_2 ~ ~ ~ 0 0 0 0 1 force");
				}
			}
		}
	}

	private static Vec3 randomSphereOffset(double radius) {
		// Uniform cube samples land inside the sphere about 52% of the time, so all 12 tries fail
		// only about once in 7,300 calls. The zero offset then covers that case.
		for (int i = 0; i < 12; i++) {
			double x = (Math.random() * 2.0 - 1.0) * radius;
			double y = (Math.random() * 2.0 - 1.0) * radius;
			double z = (Math.random() * 2.0 - 1.0) * radius;
			if (x * x + y * y + z * z <= radius * radius)
				return new Vec3(x, y, z);
		}
		return Vec3.ZERO;
	}

	private static Vec3 normalize(Vec3 vector, Vec3 fallback) {
		// Vectors shorter than 0.01 fall back, first to the given fallback and then to +Z, so the
		// result is always unit length.
		if (vector.lengthSqr() < 0.0001)
			vector = fallback;
		if (vector.lengthSqr() < 0.0001)
			return new Vec3(0, 0, 1);
		return vector.normalize();
	}

	private static void cmd(ServerLevel level, double x, double y, double z, String command) {
		// The command runs at permission level 4 from the given position with output suppressed,
		// so "~ ~ ~" in the command resolves to x, y, z.
		level.getServer().getCommands().performPrefixedCommand(
				new CommandSourceStack(CommandSource.NULL, new Vec3(x, y, z), Vec2.ZERO, level, 4, "", Component.literal(""), level.getServer(), null).withSuppressedOutput(), command);
	}
}
