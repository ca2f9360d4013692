/*
 * Performs a sweeping strike whose number of passes depends on how far the entity has moved. It
 * compares the current position with a snapshot taken one tick after the previous call and turns
 * that distance into one to nine passes. Each pass writes position, knockback, power and range
 * into persistent data for DodProcedure and BlockdamageProcedure, and spawns sonic boom, poof and
 * flame particles at the strike point. The fire direction is copied into the oldlookvector keys
 * only when status2 is a multiple of 3, and the lunge that follows uses that copied direction.
 * Sweep and wither sounds finish the call on whichever side runs it.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.JujutukaisencheatMod;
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

public class Attack03Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double WEAPONTYPE = 0;
		double zfinal = 0;
		double ypos = 0;
		double zpos = 0;
		double xpos = 0;
		double attacktimer2 = 0;
		double yfinal = 0;
		double ybias = 0;
		double zbias = 0;
		double xbias = 0;
		double xfinal = 0;
		double vel = 0;
		double at = 0;
		double dir = 0;
		double sloweffect = 0;
		// Sets the persistent unstoppedable flag; this procedure never clears it.
		entity.getPersistentData().putBoolean("unstoppedable", true);
		// This runs one tick later, so the oldx/oldy/oldz read just below still hold the snapshot
		// from after the previous call, not the current position. On the first call the keys are
		// absent and read as 0, so the distance is measured from the world origin and usually hits
		// the cap of 9.
		JujutukaisencheatMod.queueServerWork(1, () -> {
			entity.getPersistentData().putDouble("oldx", entity.getX());
			entity.getPersistentData().putDouble("oldy", entity.getY());
			entity.getPersistentData().putDouble("oldz", entity.getZ());
		});
		// The direction is refreshed only when status2 is 0, 3, 6 and so on; a non-integer such as
		// 1.5 leaves a remainder and skips the refresh. Between refreshes the lunge keeps the
		// older direction.
		if (entity.getPersistentData().getDouble("status2") % 3 == 0) {
			entity.getPersistentData().putDouble("oldlookvectorx", entity.getPersistentData().getDouble("firex"));
			entity.getPersistentData().putDouble("oldlookvectory", entity.getPersistentData().getDouble("firey"));
			entity.getPersistentData().putDouble("oldlookvectorz", entity.getPersistentData().getDouble("firez"));
		}
		// Distance moved since the snapshot, clamped to [0.01, 9]; the lower bound keeps the pass
		// count at 1 or more.
		entity.getPersistentData().putDouble("delta", Math.min(9, Math.max(Math.sqrt(Math.pow(entity.getPersistentData().getDouble("oldx") - entity.getX(), 2) + Math.pow(entity.getPersistentData().getDouble("oldy") - entity.getY(), 2)
				+ Math.pow(entity.getPersistentData().getDouble("oldz") - entity.getZ(), 2)), 0.01)));
		// Signed per-axis movement since the snapshot, unlike the unsigned distance stored in
		// delta.
		entity.getPersistentData().putDouble("deltax", entity.getX() - entity.getPersistentData().getDouble("oldx"));
		entity.getPersistentData().putDouble("deltay", entity.getY() - entity.getPersistentData().getDouble("oldy"));
		entity.getPersistentData().putDouble("deltaz", entity.getZ() - entity.getPersistentData().getDouble("oldz"));
		// The pass count is ceil(delta), limited to 1..9: moving 2.3 blocks gives 3 passes, and
		// standing still gives delta 0.01 and 1 pass.
		for (int index0 = 0; index0 < (int) Math.min(9, Math.max(Math.ceil(entity.getPersistentData().getDouble("delta")), 1)); index0++) {
			attacktimer2 = 1 + attacktimer2;
			// Every pass writes the same point: one fire-vector ahead horizontally and at posture
			// height, without firey. More movement therefore repeats the damage calls at that
			// point rather than spreading them out.
			entity.getPersistentData().putDouble("posx", (entity.getX() + entity.getPersistentData().getDouble("firex")));
			entity.getPersistentData().putDouble("posy", (entity.getY() + entity.getPersistentData().getDouble("posture")));
			entity.getPersistentData().putDouble("posz", (entity.getZ() + entity.getPersistentData().getDouble("firez")));
			// Knockback adds the entity's own motion to three times the fire vector, so a moving
			// attacker pushes harder in its direction of travel.
			entity.getPersistentData().putDouble("attvelx", (entity.getDeltaMovement().x() + 3 * entity.getPersistentData().getDouble("firex")));
			entity.getPersistentData().putDouble("attvely", (entity.getDeltaMovement().y() + 3 * entity.getPersistentData().getDouble("firey")));
			entity.getPersistentData().putDouble("attvelz", (entity.getDeltaMovement().z() + 3 * entity.getPersistentData().getDouble("firez")));
			entity.getPersistentData().putDouble("power", 23);
			entity.getPersistentData().putDouble("range", 2.5);
			// The three particle commands share the written point. Each needs a ServerLevel to run
			// the command, and its output is suppressed so nothing reaches chat.
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(
						new CommandSourceStack(CommandSource.NULL,
								new Vec3(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")), Vec2.ZERO, _level, 4, "",
								Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:sonic_boom ~ ~ ~ 1 1 1 0 1 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(
						new CommandSourceStack(CommandSource.NULL,
								new Vec3(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")), Vec2.ZERO, _level, 4, "",
								Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:poof ~ ~ ~ .4 .4 .4 .5 1 force"));
			if (world instanceof ServerLevel _level)
				_level.getServer().getCommands().performPrefixedCommand(
						new CommandSourceStack(CommandSource.NULL,
								new Vec3(entity.getPersistentData().getDouble("posx"), entity.getPersistentData().getDouble("posy"), entity.getPersistentData().getDouble("posz")), Vec2.ZERO, _level, 4, "",
								Component.literal(""), _level.getServer(), null).withSuppressedOutput(),
						("particle minecraft:flame ~ ~ ~ .3 .3 .3 .5 1 force"));
			// Called after the keys are written on each pass, because both calls read
			// posx/posy/posz, attvel, power and range from persistent data.
			DodProcedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);
		}
		// Stores the speed measured one tick after this call, so the value includes any velocity
		// set further down.
		JujutukaisencheatMod.queueServerWork(1, () -> {
			entity.getPersistentData().putDouble("oldvelocity", Math.sqrt(Math.pow(entity.getDeltaMovement().x(), 2) + Math.pow(entity.getDeltaMovement().y(), 2) + Math.pow(entity.getDeltaMovement().z(), 2)));
		});
		// Speed is capped at 1.4, so the factor 1.4 - vel used below runs from 1.4 at rest down to
		// 0 at the cap, where the lunge vanishes.
		vel = Math.min(1.4, Math.max(Math.sqrt(Math.pow(entity.getDeltaMovement().x(), 2) + Math.pow(entity.getDeltaMovement().y(), 2) + Math.pow(entity.getDeltaMovement().z(), 2)), 0));
		if ((entity instanceof LivingEntity _livEnt ? _livEnt.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) : false)) {
			sloweffect = Math.min(1,
					Math.max(1 - 0.2 * (1 + ((entity instanceof LivingEntity _livEnt ? _livEnt.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) : false) ? (entity instanceof LivingEntity _livEnt ? _livEnt.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() : 0) : 0)),
							0));
		} else {
			sloweffect = 1;
		}
		// The lunge needs both aa03 above 20 and dis2 above 2.
		if (entity.getPersistentData().getDouble("aa03") > 20 && entity.getPersistentData().getDouble("dis2") > 2) {
			{
				// Uses the copied direction, not the current fire vector. Example: a copied
				// direction of (0, 0, 1), speed 0.4 and no Slowness give z = 1 × 1.0 × 2 × 1 = 2.
				// The vertical part is clamped to [-1.4, 0.7].
				Vec3 _vec = new Vec3(entity.getPersistentData().getDouble("oldlookvectorx") * (1.4 - vel) * 2 * sloweffect, Math.min(0.7, Math.max(entity.getPersistentData().getDouble("oldlookvectory") * (1.4 - vel) * 2 * sloweffect, -1.4)),
						entity.getPersistentData().getDouble("oldlookvectorz") * (1.4 - vel) * 2 * sloweffect);
				// Applied only when the change from the current velocity has length under 3, which
				// is a squared length under 9.
				if (_vec.subtract(entity.getDeltaMovement()).dot(_vec.subtract(entity.getDeltaMovement())) < 9)
					entity.setDeltaMovement(_vec);
			}
		}
		// Three passes stack each sound three times at the entity's posture height.
		for (int index1 = 0; index1 < 3; index1++) {
			// On the server the sound is broadcast to nearby players; on the client it plays
			// locally with no distance delay, so it is heard on whichever side runs this.
			if (world instanceof Level _level) {
				if (!_level.isClientSide()) {
					_level.playSound(null, BlockPos.containing(entity.getX(), entity.getY() + entity.getPersistentData().getDouble("posture"), entity.getZ()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")), SoundSource.NEUTRAL, 1, 1.5F);
				} else {
					_level.playLocalSound(entity.getX(), entity.getY() + entity.getPersistentData().getDouble("posture"), entity.getZ(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")),
							SoundSource.NEUTRAL, 1, 1.5F, false);
				}
			}
			if (world instanceof Level _level) {
				if (!_level.isClientSide()) {
					_level.playSound(null, BlockPos.containing(entity.getX(), entity.getY() + entity.getPersistentData().getDouble("posture"), entity.getZ()),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 0.5F, 1.5F);
				} else {
					_level.playLocalSound(entity.getX(), entity.getY() + entity.getPersistentData().getDouble("posture"), entity.getZ(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")),
							SoundSource.NEUTRAL, 0.5F, 1.5F, false);
				}
			}
		}
	}
}
