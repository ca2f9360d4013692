/*
 * Performs one forward strike for an entity by stepping up to three probe points along the stored
 * firex/firey/firez direction. Before each call to DodProcedure and BlockdamageProcedure, it
 * writes the position, knockback velocity, power and range into the entity's persistent data,
 * where those calls read them. Stepping stops early once a probe point reaches a block with
 * positive floor height. It then spawns a sonic boom particle and plays sweep and wither sounds
 * near the entity. When dis2 and aa03 pass their limits, it also pushes the entity along the fire
 * direction at a speed cut by its current speed and any Slowness.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Attack02Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hit = false;
		double at = 0;
		double x1 = 0;
		double y1 = 0;
		double z1 = 0;
		double amount = 0;
		double WEAPONTYPE = 0;
		double attacktimer2 = 0;
		double vel = 0;
		double dir = 0;
		double sloweffect = 0;
		// Sets the persistent unstoppedable flag before the strike work; nothing in this procedure
		// clears it.
		entity.getPersistentData().putBoolean("unstoppedable", true);
		at = 0;
		// at runs 1, 2, 3, so the probe points sit one, two and three fire-vectors ahead; with a
		// fire vector of (1, 0, 0) they are at x+1, x+2 and x+3.
		for (int index0 = 0; index0 < 3; index0++) {
			at = at + 1;
			entity.getPersistentData().putDouble("posx", (entity.getX() + entity.getPersistentData().getDouble("firex") * at));
			entity.getPersistentData().putDouble("posy", (entity.getY() + entity.getPersistentData().getDouble("firey") * at + entity.getPersistentData().getDouble("posture")));
			entity.getPersistentData().putDouble("posz", (entity.getZ() + entity.getPersistentData().getDouble("firez") * at));
			// Knockback is 2.5 times the fire vector and is the same on every step; only the
			// position moves outward.
			entity.getPersistentData().putDouble("attvelx", (2.5 * entity.getPersistentData().getDouble("firex")));
			entity.getPersistentData().putDouble("attvely", (2.5 * entity.getPersistentData().getDouble("firey")));
			entity.getPersistentData().putDouble("attvelz", (2.5 * entity.getPersistentData().getDouble("firez")));
			entity.getPersistentData().putDouble("power", 30);
			entity.getPersistentData().putDouble("range", 2.5);
			DodProcedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);
			// The break comes after the damage calls, so the step that reaches a block with
			// positive floor height is still applied and only the later steps are skipped.
			if (world.getBlockFloorHeight(BlockPos.containing(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz"))) > 0) {
				break;
			}
		}
		// Uses a permission-level-4 command source with its output suppressed, and needs a
		// ServerLevel to reach the command dispatcher. The point is one fire-vector ahead, with x
		// and z jittered by up to half a block because 0.5 - Math.random() falls in (-0.5, 0.5].
		if (world instanceof ServerLevel _level)
			_level.getServer().getCommands().performPrefixedCommand(
					new CommandSourceStack(CommandSource.NULL, new Vec3(entity.getX() + entity.getPersistentData().getDouble("firex") + 0.5 - Math.random(), entity.getY() + entity.getPersistentData().getDouble("firey") + entity.getPersistentData().getDouble("posture"),
							entity.getZ() + entity.getPersistentData().getDouble("firez") + 0.5 - Math.random()), Vec2.ZERO, _level, 4, "", Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
					("particle minecraft:sonic_boom ~ ~ ~ 1 1 1 0 3 force"));
		// Each pass draws fresh random offsets, so the three sound pairs come from slightly
		// different spots; with a null player the sound reaches every nearby listener.
		for (int index1 = 0; index1 < 3; index1++) {
			if (world instanceof Level _level)
				_level.playSound(null, BlockPos.containing(entity.getX() + entity.getPersistentData().getDouble("firex") + 0.5 - Math.random(),
						entity.getY() + entity.getPersistentData().getDouble("firey") + entity.getPersistentData().getDouble("posture"), entity.getZ() + entity.getPersistentData().getDouble("firez") + 0.5 - Math.random()),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 0.2F, 1.6F);
			if (world instanceof Level _level)
				_level.playSound(null, BlockPos.containing(entity.getX() + entity.getPersistentData().getDouble("firex") + 0.5 - Math.random(),
						entity.getY() + entity.getPersistentData().getDouble("firey") + entity.getPersistentData().getDouble("posture") + 0.5 - Math.random(), entity.getZ() + entity.getPersistentData().getDouble("firez") + 0.5 - Math.random()),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")), SoundSource.NEUTRAL, 1, 1.6F);
		}
		// Speed is capped at 1.4, so the factor 1.5 - vel used below stays between 0.1 and 1.5.
		vel = Math.min(1.4, Math.max(Math.sqrt(Math.pow(entity.getDeltaMovement().x(), 2) + Math.pow(entity.getDeltaMovement().y(), 2) + Math.pow(entity.getDeltaMovement().z(), 2)), 0));
		if ((entity instanceof LivingEntity _livEnt ? _livEnt.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) : false)) {
			sloweffect = Math.min(1,
					Math.max(1 - 0.2 * (1 + ((entity instanceof LivingEntity _livEnt ? _livEnt.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) : false) ? (entity instanceof LivingEntity _livEnt ? _livEnt.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() : 0) : 0)),
							0));
		} else {
			sloweffect = 1;
		}
		if (entity.getPersistentData().getDouble("dis2") > 2 && entity.getPersistentData().getDouble("aa03") > 20) {
			{
				// Example: a fire vector of (1, 0, 0), speed 0.5 and no Slowness give x = 1 × 2 ×
				// 1 × 1.0 = 2. The vertical part is clamped to [-1.4, 0.7].
				Vec3 _vec = new Vec3(entity.getPersistentData().getDouble("firex") * 2 * sloweffect * (1.5 - vel),
						Math.min(0.7, Math.max(entity.getPersistentData().getDouble("firey") * 2 * sloweffect * (1.5 - vel), -1.4)), entity.getPersistentData().getDouble("firez") * 2 * sloweffect * (1.5 - vel));
				// The dot product is the squared length of the change, so the new velocity is
				// applied only when it differs from the current one by less than 3; from rest, (2,
				// 0, 0) gives 4 < 9 and is applied.
				if (_vec.subtract(entity.getDeltaMovement()).dot(_vec.subtract(entity.getDeltaMovement())) < 9)
					entity.setDeltaMovement(_vec);
			}
		}
	}
}
