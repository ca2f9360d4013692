/*
 * Runs one step of an effect whose state lives in the entity's persistent data: it counts calls in
 * "life2", removes the entity after the 16th, and holds its motion at zero. Each call advances
 * "cnt2" by four. For each step it draws a horizontal particle ring around the stored
 * "oldx/oldy/oldz" point, whose radius shrinks and whose height rises as cnt2 grows, and adds a
 * particle burst at the ring's center. While cnt2 is below 8, each step also passes the entity to
 * Dod3Procedure and BlockdamageProcedure, plays sounds and sets off small explosions credited to
 * the entity whose UUID is stored under "owner". One larger explosion follows the loop under the
 * same condition.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class MolibzProcedure {
	/**
	 * Returns early on a null entity; every other input comes from persistent data, where a
	 * missing numeric key reads as 0, so a fresh entity starts with life2 and cnt2 at 0.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hit = false;
		double radianArc = 0;
		double ypos = 0;
		double zpos = 0;
		double d = 0;
		double xpos = 0;
		double verticalOffset = 0;
		double DETECTOR = 0;
		double count = 0;
		double sign = 0;
		double i = 0;
		double horizontalOffsetMag = 0;
		double rollAngle = 0;
		double horizontalOffsetDir = 0;
		double dMajor = 0;
		double circleDistanceConstant = 0;
		double radianSteps = 0;
		double arcStart = 0;
		double height = 0;
		double amount = 0;
		double vec3 = 0;
		double vec2 = 0;
		double vec1 = 0;
		double iteration = 0;
		double rand1 = 0;
		double rand2 = 0;
		double rand3 = 0;
		double normal = 0;
		double dotpro = 0;
		double ybias = 0;
		double zbias = 0;
		double z1 = 0;
		double xbias = 0;
		double y1 = 0;
		double x1 = 0;
		double dist = 0;
		double attacktimer = 0;
		// life2 counts calls; on the 16th call it exceeds 15 and the entity is discarded on the
		// server side, but the rest of this call still runs on the same data.
		entity.getPersistentData().putDouble("life2", (1 + entity.getPersistentData().getDouble("life2")));
		entity.getPersistentData().putBoolean("fedmissile", true);
		if (15 < entity.getPersistentData().getDouble("life2")) {
			if (!entity.level().isClientSide())
				entity.discard();
		}
		// Zeroing the motion on every call keeps the entity from drifting while the effect plays
		// out around the stored old position.
		entity.setDeltaMovement(new Vec3((0), (0), (0)));
		// The inline lookup returns null on a non-server level, or when the stored owner string is
		// not a valid UUID, because UUID.fromString throws and the exception is swallowed; while
		// the owner resolves, its "ban6" is set to 400 on every call.
		if (null != new Object() {
			public Entity getEntityByUUID(LevelAccessor world, String uuid) {
				try {
					if (world instanceof ServerLevel _server)
						return _server.getEntity(java.util.UUID.fromString(uuid));
				} catch (Exception e) {
				}
				return null;
			}
		}.getEntityByUUID(world, entity.getPersistentData().getString("owner"))) {
			new Object() {
				public Entity getEntityByUUID(LevelAccessor world, String uuid) {
					try {
						if (world instanceof ServerLevel _server)
							return _server.getEntity(java.util.UUID.fromString(uuid));
					} catch (Exception e) {
					}
					return null;
				}
			}.getEntityByUUID(world, entity.getPersistentData().getString("owner")).getPersistentData().putDouble("ban6", 400);
		}
		// Four steps per call, each raising cnt2 by one, so from a fresh entity the first call
		// covers cnt2 1 to 4, the second 5 to 8, and so on.
		for (int index0 = 0; index0 < 4; index0++) {
			entity.getPersistentData().putDouble("cnt2", (entity.getPersistentData().getDouble("cnt2") + 1));
			arcStart = 0;
			// Ring radius is 1.5 plus 18 times the squared share of 30 steps left, clamped to
			// 0..1: cnt2 = 1 gives 1.5 + 18 × (29/30)² ≈ 18.3, cnt2 = 15 gives 1.5 + 18 × 0.25 =
			// 6, and from cnt2 = 30 on it stays 1.5.
			circleDistanceConstant = (1.5 + 18 * Math.pow(Math.min(1, Math.max((30 - entity.getPersistentData().getDouble("cnt2")) / 30, 0)), 2));
			rollAngle = 0;
			horizontalOffsetMag = 0;
			horizontalOffsetDir = 0;
			verticalOffset = 0;
			dMajor = circleDistanceConstant;
			// With rollAngle, arcStart and the offsets all 0, d equals dMajor and the ellipse
			// formulas below reduce to a flat circle of radius circleDistanceConstant.
			d = (circleDistanceConstant * Math.cos(Math.toRadians(rollAngle)));
			i = 0;
			radianArc = (Math.PI * 4);
			// Angular step is π over twice the radius, clamped to 1..128, so larger rings get more
			// points; for radius 18.3 the step is π / 36.6 ≈ 0.086 rad.
			radianSteps = (Math.PI / Math.min(128, Math.max(2 * circleDistanceConstant, 1)));
			// particle ring around the old position, shrinking as cnt2 grows
			for (int index1 = 0; index1 < (int) Math.round(Math.abs(i - radianArc) / radianSteps); index1++) {
				// Points are drawn only while the radius exceeds 2.5, that is while 18 × ((30 −
				// cnt2)/30)² > 1, which holds up to cnt2 = 22; past that, i stays 0 and the loop
				// passes draw nothing.
				if (2.5 < circleDistanceConstant) {
					if (0 > Math.sin(i)) {
						sign = -1;
					} else {
						sign = 1;
					}
					if (rollAngle > 90) {
						DETECTOR = -1;
						rollAngle = 180 - rollAngle;
					} else {
						DETECTOR = -1;
					}
					// With arcStart 0 this is oldx + r·cos(i), and the z line below is oldz +
					// r·sin(i), tracing the circle in the horizontal plane.
					xpos = 1 * ((dMajor * Math.cos(i) * Math.cos(arcStart)) - (d * Math.sin(i) * Math.sin(arcStart))) + entity.getPersistentData().getDouble("oldx");
					// With rollAngle 0 the square-root term is sqrt(0) = 0, so sign and DETECTOR
					// drop out and every point sits at oldy + 0.5 × cnt2 − 2; cnt2 = 1 puts the
					// ring 1.5 below oldy, and it rises half a block per step.
					ypos = 1 * (sign * Math.sqrt(Math.sin(Math.toRadians(rollAngle)) * (Math.pow(dMajor, 2) - Math.pow(dMajor * Math.cos(i), 2))) * DETECTOR) + entity.getPersistentData().getDouble("oldy") + 0.5 * entity.getPersistentData().getDouble("cnt2") - 2;
					zpos = 1 * ((dMajor * Math.cos(i) * Math.sin(arcStart)) + (d * Math.sin(i) * Math.cos(arcStart))) + entity.getPersistentData().getDouble("oldz");
					// Each point runs four particle commands from a null-source stack at
					// permission level 4, positioned on the point so that ~ ~ ~ resolves there,
					// with output suppressed.
					if (world instanceof ServerLevel _level)
						_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(xpos, ypos, zpos), Vec2.ZERO, _level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(), ("particle jujutukaisencheat:light ~ ~ ~ 1 1 1 0.1 8 force"));
					if (world instanceof ServerLevel _level)
						_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(xpos, ypos, zpos), Vec2.ZERO, _level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
								("particle minecraft:cloud ~ ~ ~ 2 2 2 0.2 1 force"));
					if (world instanceof ServerLevel _level)
						_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(xpos, ypos, zpos), Vec2.ZERO, _level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
								("particle minecraft:firework ~ ~ ~ 0.2 0.2 0.2 0.05 3 force"));
					if (world instanceof ServerLevel _level)
						_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(xpos, ypos, zpos), Vec2.ZERO, _level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
								("particle minecraft:electric_spark ~ ~ ~ 1 1 1 0.3 5 force"));
					// i advances only inside the radius check, and the shrinking loop bound above
					// depends on that.
					i += radianSteps;
				}
			}
			entity.getPersistentData().putDouble("posx", entity.getPersistentData().getDouble("oldx"));
			// posx/posy/posz hold the ring center used by the burst below, at the same height as
			// the ring points.
			entity.getPersistentData().putDouble("posy", (entity.getPersistentData().getDouble("oldy") + 0.5 * entity.getPersistentData().getDouble("cnt2") - 2));
			entity.getPersistentData().putDouble("posz", entity.getPersistentData().getDouble("oldz"));
			// Each random component lies within ±(1 + 1.5/cnt2); the normalization below cancels
			// this scale, so only the direction is kept.
			rand1 = (2 + 3 / entity.getPersistentData().getDouble("cnt2")) * (0.5 - Math.random());
			rand2 = (2 + 3 / entity.getPersistentData().getDouble("cnt2")) * (0.5 - Math.random());
			rand3 = (2 + 3 / entity.getPersistentData().getDouble("cnt2")) * (0.5 - Math.random());
			// Dividing by the vector length clamped to 0.01..555 gives a unit vector and avoids
			// dividing by zero when all three components are near 0.
			vec1 = rand1 / Math.min(555, Math.max(Math.sqrt(Math.pow(rand1, 2) + Math.pow(rand2, 2) + Math.pow(rand3, 2)), 0.01));
			vec2 = rand2 / Math.min(555, Math.max(Math.sqrt(Math.pow(rand1, 2) + Math.pow(rand2, 2) + Math.pow(rand3, 2)), 0.01));
			vec3 = rand3 / Math.min(555, Math.max(Math.sqrt(Math.pow(rand1, 2) + Math.pow(rand2, 2) + Math.pow(rand3, 2)), 0.01));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL, new Vec3(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")), Vec2.ZERO,
						_level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(), ("particle minecraft:explosion_emitter ~ ~ ~ 2 2 2 0.4 1 force"));
			// Burst particles sit at the center offset by the unit vector or by a permutation of
			// its components, and a permutation keeps the same length, so each offset is one block
			// from the center.
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec1), (entity.getPersistentData().getDouble("posy") + vec2), (entity.getPersistentData().getDouble("posz") + vec3)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:flash ~ ~ ~ 1 1 1 0.3 4 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec3), (entity.getPersistentData().getDouble("posy") + vec2), (entity.getPersistentData().getDouble("posz") + vec1)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:end_rod ~ ~ ~ 1 1 1 0 6 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec3), (entity.getPersistentData().getDouble("posy") + vec2), (entity.getPersistentData().getDouble("posz") + vec1)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:cloud ~ ~ ~ 1 1 1 0.2 10 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec1), (entity.getPersistentData().getDouble("posy") + vec3), (entity.getPersistentData().getDouble("posz") + vec2)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle jujutukaisencheat:light ~ ~ ~ 2 2 2 0.2 5 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec1), (entity.getPersistentData().getDouble("posy") + vec2), (entity.getPersistentData().getDouble("posz") + vec3)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:flash ~ ~ ~ 2 2 2 0.3 3 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(CommandSource.NULL,
						new Vec3((entity.getPersistentData().getDouble("posx") + vec3), (entity.getPersistentData().getDouble("posy") + vec2), (entity.getPersistentData().getDouble("posz") + vec1)), Vec2.ZERO, _level, 4, "", Component.literal(""),
						_level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:firework ~ ~ ~ 1 1 1 0.2 10 force"));
			// Velocity, power 569 and range 8.7 are written into the entity's data on every step,
			// before the calls below that receive the same entity.
			entity.getPersistentData().putDouble("attvelx", (0));
			entity.getPersistentData().putDouble("attvely", (0));
			entity.getPersistentData().putDouble("attvelz", (0));
			entity.getPersistentData().putDouble("power", (569));
			entity.getPersistentData().putDouble("range", (8.7));
			// From a fresh entity only cnt2 1 to 7 pass this check, so the helper calls, sounds
			// and small explosions happen on all four steps of the first call and the first three
			// of the second.
			if (entity.getPersistentData().getDouble("cnt2") < 8) {
				Dod3Procedure.execute(world, entity);
				BlockdamageProcedure.execute(world, entity);
				{
					if (world instanceof Level _level) {
						// The sound is scattered around the old point: x and z within ±cnt2, y
						// from oldy up to oldy + cnt2, so cnt2 = 4 allows up to 4 blocks each way.
						_level.playSound(null, BlockPos.containing(entity.getPersistentData().getDouble("oldx") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random()), entity.getPersistentData().getDouble("oldy") + entity.getPersistentData().getDouble("cnt2") * 2 * 0.5 * Math.random(),
								entity.getPersistentData().getDouble("oldz") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random())),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, 1, 1);
					}
				}
				// A power-0.2 explosion without fire, credited to the resolved owner and using the
				// mod's tnt damage type, at a point scattered like the sounds; it is skipped when
				// the owner does not resolve.
				if (null != new Object() {
					public Entity getEntityByUUID(LevelAccessor world, String uuid) {
						try {
							if (world instanceof ServerLevel _server)
								return _server.getEntity(java.util.UUID.fromString(uuid));
						} catch (Exception e) {
						}
						return null;
					}
				}.getEntityByUUID(world, entity.getPersistentData().getString("owner")) && world instanceof Level _level) {
					if (!_level.isClientSide())
						_level.explode(new Object() {
							public Entity getEntityByUUID(LevelAccessor world, String uuid) {
								try {
									if (world instanceof ServerLevel _server)
										return _server.getEntity(java.util.UUID.fromString(uuid));
								} catch (Exception e) {
								}
								return null;
							}
						}.getEntityByUUID(world, entity.getPersistentData().getString("owner")),
								new DamageSource(world.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("jujutukaisencheat:tnt")))), null,
								(entity.getPersistentData().getDouble("oldx") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random())), (entity.getPersistentData().getDouble("oldy") + entity.getPersistentData().getDouble("cnt2") * 2 * 0.5 * Math.random()),
								(entity.getPersistentData().getDouble("oldz") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random())), (float) 0.2, false, Level.ExplosionInteraction.MOB);
				}
				{
					if (world instanceof Level _level) {
						_level.playSound(null, BlockPos.containing(entity.getPersistentData().getDouble("oldx") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random()), entity.getPersistentData().getDouble("oldy") + entity.getPersistentData().getDouble("cnt2") * 2 * 0.5 * Math.random(),
								entity.getPersistentData().getDouble("oldz") + entity.getPersistentData().getDouble("cnt2") * 2 * (0.5 - Math.random())),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")), SoundSource.NEUTRAL, 1, 1);
					}
				}
			}
		}
		// After the four steps, a power-4 explosion at the exact old position follows while cnt2
		// is below 8; from a fresh entity cnt2 is 4 after the first call and 8 after the second,
		// so this fires on the first call only.
		if (entity.getPersistentData().getDouble("cnt2") < 8) {
			if (null != new Object() {
				public Entity getEntityByUUID(LevelAccessor world, String uuid) {
					try {
						if (world instanceof ServerLevel _server)
							return _server.getEntity(java.util.UUID.fromString(uuid));
					} catch (Exception e) {
					}
					return null;
				}
			}.getEntityByUUID(world, entity.getPersistentData().getString("owner")) && world instanceof Level _level) {
				// Only the server side explodes, and the owner is looked up again to pass it as
				// the explosion's source entity.
				if (!_level.isClientSide())
					_level.explode(new Object() {
						public Entity getEntityByUUID(LevelAccessor world, String uuid) {
							try {
								if (world instanceof ServerLevel _server)
									return _server.getEntity(java.util.UUID.fromString(uuid));
							} catch (Exception e) {
							}
							return null;
						}
					}.getEntityByUUID(world, entity.getPersistentData().getString("owner")),
							new DamageSource(world.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("jujutukaisencheat:tnt")))), null, entity.getPersistentData().getDouble("oldx"),
							entity.getPersistentData().getDouble("oldy"), entity.getPersistentData().getDouble("oldz"), (float) 4, false, Level.ExplosionInteraction.MOB);
			}
		}
	}
}
