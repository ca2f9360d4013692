/*
 * Flies a steered missile whose flight position, heading and counters live in the entity's
 * persistent data under keys such as posx, lookvectorx, life and oldx, while the entity itself is
 * only moved onto its owner. Each call to execute advances that stored position in two unit steps,
 * bending the heading toward the owner's mob target and nudging it off blocks. For each step it
 * emits slash particles through spawnSlashLighting and spawnLighting, sets attack keys, and hands
 * off to Dod3Procedure and BlockdamageProcedure. The stored position and heading must be seeded
 * before the first call, because an unset heading stays zero unless a target exists.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Locale;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModParticleTypes;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class MofafeidanProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hitted = false;
		double velocity = 0;
		double y = 0;
		double z = 0;
		double x = 0;
		double timer = 0;
		double magnitude = 0;
		double range = 0;
		double dis = 0;
		double speed = 0;
		double vy = 0;
		double vz = 0;
		double vx = 0;
		double d = 0;
		double t = 0;
		double q = 0;
		// The life counter rises by one per call, so the 65th call makes it exceed 64 and the
		// server discards the entity; nothing returns early here, so the rest of that call still
		// runs.
		entity.getPersistentData().putDouble("life", 1 + entity.getPersistentData().getDouble("life"));
		entity.getPersistentData().putDouble("skill", -3);
		entity.getPersistentData().putBoolean("fedmissile", true);
		if (64 < entity.getPersistentData().getDouble("life")) {
			if (!entity.level().isClientSide())
				entity.discard();
		}
		// A missing life key reads as 0, so this branch runs only on the first call. Setting oldy
		// to -999 makes the first travel check exceed 7, so the sound plays on the first step. The
		// random roll from 0 to 2π fixes one slash orientation for this missile's whole life.
		if (1 == entity.getPersistentData().getDouble("life")) {
			entity.getPersistentData().putDouble("oldx", 0);
			entity.getPersistentData().putDouble("oldy", -999);
			entity.getPersistentData().putDouble("oldz", 0);
			entity.getPersistentData().putDouble("slashroll", Math.random() * Math.PI * 2);
		}
		// Zeroing motion keeps normal physics from moving the entity; its real position is only
		// ever set by the teleport below.
		entity.setDeltaMovement(new Vec3(0, 0, 0));
		// The lookup returns null on a non-server world, and also when the owner string is not a
		// valid UUID, because UUID.fromString throws and the catch swallows it; an empty or unset
		// owner therefore skips this block.
		if (null != new Object() {
			public Entity getEntityByUUID(LevelAccessor world, String uuid) {
				if (world instanceof ServerLevel serverLevel)
					try {
						return serverLevel.getEntity(UUID.fromString(uuid));
					} catch (Exception e) {
					}
				return null;
			}
		}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) {
			// The entity is moved onto its owner only while the owner is a Mob with a current
			// target; otherwise it stays where it last was.
			if (null != ((new Object() {
				public Entity getEntityByUUID(LevelAccessor world, String uuid) {
					if (world instanceof ServerLevel serverLevel)
						try {
							return serverLevel.getEntity(UUID.fromString(uuid));
						} catch (Exception e) {
						}
					return null;
				}
			}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT ? _mobT.getTarget() : null)) {
				Entity _ent = entity;
				_ent.teleportTo(new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getX(),
						new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getY(),
						new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getZ());
				// A player entity also gets its connection teleported so its client sees the same
				// position and keeps its rotation.
				if (_ent instanceof ServerPlayer _serverPlayer)
					_serverPlayer.connection.teleport(
							new Object() {
						public Entity getEntityByUUID(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel serverLevel)
								try {
									return serverLevel.getEntity(UUID.fromString(uuid));
								} catch (Exception e) {
								}
							return null;
						}
					}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getX(),
							new Object() {
						public Entity getEntityByUUID(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel serverLevel)
								try {
									return serverLevel.getEntity(UUID.fromString(uuid));
								} catch (Exception e) {
								}
							return null;
						}
					}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getY(),
							new Object() {
						public Entity getEntityByUUID(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel serverLevel)
								try {
									return serverLevel.getEntity(UUID.fromString(uuid));
								} catch (Exception e) {
								}
							return null;
						}
					}.getEntityByUUID(world, (entity.getPersistentData().getString("owner"))).getZ(),
							_ent.getYRot(), _ent.getXRot());
			}
		}
		// One particle marks the stored position as it was before this call's steps.
		if (world instanceof ServerLevel _level)
			_level.sendParticles((SimpleParticleType) (JujutukaisencheatModParticleTypes.LIGHT_3.get()), (entity.getPersistentData().getDouble("posx")), (entity.getPersistentData().getDouble("posy")), (entity.getPersistentData().getDouble("posz")), 1, 0, 0, 0, 0);
		timer = 0;
		// Two steps per call, each moving the stored position by a unit-length heading, so roughly
		// two blocks per call.
		for (int index0 = 0; index0 < (int) (2); index0++) {
			timer = timer + 1;
			// Steer towards the owner's target, aiming at half its height
			if (null != ((new Object() {
				public Entity getEntityByUUID(LevelAccessor world, String uuid) {
					if (world instanceof ServerLevel serverLevel)
						try {
							return serverLevel.getEntity(UUID.fromString(uuid));
						} catch (Exception e) {
						}
					return null;
				}
			}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT0 ? _mobT0.getTarget() : null)) {
				// Distance runs from the stored position to the target's mid-height. The 0.01
				// floor stops the divisions below from dividing by zero when the missile sits on
				// that point.
				dis = Math.min(99999.0,Math.max(Math.sqrt(Math.pow((entity.getPersistentData().getDouble("posx")) - ((new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT1 ? _mobT1.getTarget() : null).getX(), 2) + Math.pow((((new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT2 ? _mobT2.getTarget() : null).getY()
						+ 0.5 * ((new Object() {
							public Entity getEntityByUUID(LevelAccessor world, String uuid) {
								if (world instanceof ServerLevel serverLevel)
									try {
										return serverLevel.getEntity(UUID.fromString(uuid));
									} catch (Exception e) {
									}
								return null;
							}
						}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT3 ? _mobT3.getTarget() : null).getBbHeight())
						- (entity.getPersistentData().getDouble("posy")), 2) + Math.pow((entity.getPersistentData().getDouble("posz")) - ((new Object() {
							public Entity getEntityByUUID(LevelAccessor world, String uuid) {
								if (world instanceof ServerLevel serverLevel)
									try {
										return serverLevel.getEntity(UUID.fromString(uuid));
									} catch (Exception e) {
									}
								return null;
							}
						}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT4 ? _mobT4.getTarget() : null).getZ(), 2)),
						0.01));
				velocity = Math.min(9999.0,Math.max(Math.sqrt(
						Math.pow(entity.getDeltaMovement().x(), 2) + Math.pow(entity.getDeltaMovement().y(), 2) + Math.pow(entity.getDeltaMovement().z(), 2)),
						0.01));
				// x, y and z become the unit direction to the target. Without a target they keep
				// the previous step's values, which stay 0 on a call that never saw one, so no
				// steering is added.
				x = (((new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT5 ? _mobT5.getTarget() : null).getX() - (entity.getPersistentData().getDouble("posx"))) / dis;
				y = ((((new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT6 ? _mobT6.getTarget() : null).getY()
						+ 0.5 * ((new Object() {
							public Entity getEntityByUUID(LevelAccessor world, String uuid) {
								if (world instanceof ServerLevel serverLevel)
									try {
										return serverLevel.getEntity(UUID.fromString(uuid));
									} catch (Exception e) {
									}
								return null;
							}
						}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT7 ? _mobT7.getTarget() : null)
								.getBbHeight())
						- (entity.getPersistentData().getDouble("posy"))) / dis;
				z = (((new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						if (world instanceof ServerLevel serverLevel)
							try {
								return serverLevel.getEntity(UUID.fromString(uuid));
							} catch (Exception e) {
							}
						return null;
					}
				}.getEntityByUUID(world, (entity.getPersistentData().getString("owner")))) instanceof Mob _mobT8 ? _mobT8.getTarget() : null).getZ() - (entity.getPersistentData().getDouble("posz"))) / dis;
			}
			// A floor height above 0 means the stored cell holds a collision shape. Shrinking the
			// heading to 5% lets the target pull dominate: heading (1,0,0) with target direction
			// (0,0,1) becomes (0.05,0,0.05), which normalizes to about (0.707,0,0.707), a 45°
			// turn.
			if (world.getBlockFloorHeight(BlockPos.containing((entity.getPersistentData().getDouble("posx")), (entity.getPersistentData().getDouble("posy")), (entity.getPersistentData().getDouble("posz")))) > 0) {
				entity.getPersistentData().putDouble("lookvectorx", (entity.getPersistentData().getDouble("lookvectorx")) * 0.05);
				entity.getPersistentData().putDouble("lookvectory", (entity.getPersistentData().getDouble("lookvectory")) * 0.05);
				entity.getPersistentData().putDouble("lookvectorz", (entity.getPersistentData().getDouble("lookvectorz")) * 0.05);
			}
			// In open air the same inputs give (1,0,0.05) with magnitude about 1.00125, so the
			// heading becomes about (0.99875,0,0.04994), a turn of about 2.9° per step. With a
			// zero heading and no target, the 0.001 floor leaves the heading at zero.
			magnitude = Math.min(999.0,Math.max(Math.sqrt(Math.pow((entity.getPersistentData().getDouble("lookvectorx")) + 0.05 * x, 2) + Math.pow((entity.getPersistentData().getDouble("lookvectory")) + 0.05 * y, 2)
					+ Math.pow((entity.getPersistentData().getDouble("lookvectorz")) + 0.05 * z, 2)), 0.001));
			// Nudge up or down when a block is directly below or above
			q = 0;
			if (world.getBlockFloorHeight(BlockPos.containing((entity.getPersistentData().getDouble("posx")), (entity.getPersistentData().getDouble("posy")) - 1, (entity.getPersistentData().getDouble("posz")))) > 0) {
				q = 0.2;
			}
			// The ceiling check runs second, so a block above overrides a block below and the
			// nudge is downward.
			if (world.getBlockFloorHeight(BlockPos.containing((entity.getPersistentData().getDouble("posx")), (entity.getPersistentData().getDouble("posy")) + 1, (entity.getPersistentData().getDouble("posz")))) > 0) {
				q = -0.2;
			}
			// Dividing by magnitude keeps the stored heading at unit length, except when the 0.001
			// floor was hit.
			entity.getPersistentData().putDouble("lookvectorx", ((entity.getPersistentData().getDouble("lookvectorx")) + 0.05 * x) / magnitude);
			entity.getPersistentData().putDouble("lookvectory", ((entity.getPersistentData().getDouble("lookvectory")) + 0.05 * y) / magnitude);
			entity.getPersistentData().putDouble("lookvectorz", ((entity.getPersistentData().getDouble("lookvectorz")) + 0.05 * z) / magnitude);
			entity.getPersistentData().putDouble("posx", (entity.getPersistentData().getDouble("posx")) + (entity.getPersistentData().getDouble("lookvectorx")) * 1);
			// q shifts only the vertical position and is never folded into the heading, so it
			// lifts or drops the path without turning it.
			entity.getPersistentData().putDouble("posy", (entity.getPersistentData().getDouble("posy")) + q + (entity.getPersistentData().getDouble("lookvectory")) * 1);
			entity.getPersistentData().putDouble("posz", (entity.getPersistentData().getDouble("posz")) + (entity.getPersistentData().getDouble("lookvectorz")) * 1);
			t = Math.sqrt(Math.pow((entity.getPersistentData().getDouble("oldx")) - (entity.getPersistentData().getDouble("posx")), 2) + Math.pow((entity.getPersistentData().getDouble("oldy")) - (entity.getPersistentData().getDouble("posy")), 2)
					+ Math.pow((entity.getPersistentData().getDouble("oldz")) - (entity.getPersistentData().getDouble("posz")), 2));
			// The sound plays once the stored position has moved more than 7 blocks from the last
			// sound point, which then resets to the current spot.
			if (t > 7) {
				entity.getPersistentData().putDouble("oldx", entity.getPersistentData().getDouble("posx"));
				entity.getPersistentData().putDouble("oldy", entity.getPersistentData().getDouble("posy"));
				entity.getPersistentData().putDouble("oldz", entity.getPersistentData().getDouble("posz"));
				if (world instanceof Level _level)
					_level.playSound(null, BlockPos.containing((entity.getPersistentData().getDouble("posx")), (entity.getPersistentData().getDouble("posy")), (entity.getPersistentData().getDouble("posz"))),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.ambient")), SoundSource.NEUTRAL, (float) 1, (float) 1.8);
			}
			if (world instanceof ServerLevel _level) {
				spawnSlashLighting(_level, entity);
			}
			// These attack keys are rewritten on every step, just before the two calls below, with
			// speed equal to 1.5 times the unit heading, range 1.9 and power 50.
			entity.getPersistentData().putDouble("attvelx", 1.5 * (entity.getPersistentData().getDouble("lookvectorx")));
			entity.getPersistentData().putDouble("attvely", 1.5 * (entity.getPersistentData().getDouble("lookvectory")));
			entity.getPersistentData().putDouble("attvelz", 1.5 * (entity.getPersistentData().getDouble("lookvectorz")));
			entity.getPersistentData().putDouble("range", 1.9);
			entity.getPersistentData().putDouble("power", 50);
			Dod3Procedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);
		}
	}

	// Spawns particles along a line perpendicular to the flight direction, rotated by the stored roll
	private static void spawnSlashLighting(ServerLevel level, Entity entity) {
		// The forward axis falls back to +Z when the stored heading is near zero.
		Vec3 forward = normalize(new Vec3(entity.getPersistentData().getDouble("lookvectorx"), entity.getPersistentData().getDouble("lookvectory"), entity.getPersistentData().getDouble("lookvectorz")), new Vec3(0, 0, 1));
		Vec3 right = forward.cross(new Vec3(0, 1, 0));
		// A forward axis that is straight up or down gives a near-zero cross product with +Y, so
		// +X is used instead.
		if (right.lengthSqr() < 0.0001)
			right = forward.cross(new Vec3(1, 0, 0));
		right = right.normalize();
		// Crossing forward with the unit right axis gives a third axis perpendicular to both, so
		// right and up span the plane facing the flight direction.
		Vec3 up = forward.cross(right).normalize();
		double roll = entity.getPersistentData().getDouble("slashroll");
		// The roll angle rotates the slash axis within that plane: roll 0 gives right and π/2
		// gives up.
		Vec3 slashNormal = right.scale(Math.cos(roll)).add(up.scale(Math.sin(roll))).normalize();
		double centerX = entity.getPersistentData().getDouble("posx");
		double centerY = entity.getPersistentData().getDouble("posy");
		double centerZ = entity.getPersistentData().getDouble("posz");
		// Five speed bands, from 0.10–0.12 for side 0 up to 0.20–0.22 for side 4, each emitted
		// both ways along the axis to make a symmetric line. That is ten spawnLighting calls, or
		// fifty particle commands, per step.
		for (int side = 0; side < 5; side++) {
			double speed = 0.10 + side * 0.025 + Math.random() * 0.02;
			spawnLighting(level, centerX, centerY, centerZ, slashNormal.scale(speed));
			spawnLighting(level, centerX, centerY, centerZ, slashNormal.scale(-speed));
		}
	}

	private static void spawnLighting(ServerLevel level, double x, double y, double z, Vec3 velocity) {
		for (int index = 0; index < 5; index++) {
			// The five multipliers are 0.2, 0.4, 0.6, 0.8 and 1.0, spreading particles from slow
			// to full speed along the line.
			double speedMultiplier = 0.2 + 0.8 * index / 4.0;
			// The command runs from a permission-4 source at the given point with its output
			// suppressed. Locale.ROOT keeps the decimal point a dot under any default locale. In
			// the particle command a count of 0 makes the three delta values act as the particle's
			// motion, scaled by speed 1, and force shows it to players at long range.
			level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(x, y, z), Vec2.ZERO, level, 4, "", Component.literal(""), level.getServer(), null).withSuppressedOutput(), String.format(Locale.ROOT, "particle jujutukaisencheat:lighting_3 ~ ~ ~ %.5f %.5f %.5f 1 0 force", velocity.x() * speedMultiplier, velocity.y() * speedMultiplier, velocity.z() * speedMultiplier));
		}
	}

	/**
	 * A near-zero vector is swapped for the fallback. If that is also near zero the result is +Z,
	 * so callers always get a unit vector.
	 */
	private static Vec3 normalize(Vec3 vector, Vec3 fallback) {
		if (vector.lengthSqr() < 0.0001)
			vector = fallback;
		if (vector.lengthSqr() < 0.0001)
			return new Vec3(0, 0, 1);
		return vector.normalize();
	}
}
