/*
 * Runs one step of a ranged attack for an entity whose state lives in its persistent data, driven
 * by the stage status2 and the aim vector firex, firey, firez. At stage 7 it walks a short hit
 * probe along the aim, storing position, velocity, power and range before handing off to
 * DodProcedure and BlockdamageProcedure, then plays particles and sounds two aim lengths ahead. At
 * any later stage it instead dashes the entity along the aim when the stored dis2 and aa03 allow,
 * scaled down by its current speed and a status effect.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Attack01Procedure {
	/**
	 * Reads the stage, the aim components and posture, a vertical offset added to the entity's y
	 * in every position below.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		// A null entity returns at once, before any persistent data is read.
		if (entity == null)
			return;
		boolean hit = false;
		boolean shut = false;
		boolean run = false;
		boolean vigilance = false;
		boolean blocked = false;
		boolean accelerate = false;
		boolean longrangeshut = false;
		boolean target = false;
		boolean lock02 = false;
		boolean shut2 = false;
		boolean stop3 = false;
		double at = 0;
		double x1 = 0;
		double y1 = 0;
		double z1 = 0;
		double amount = 0;
		double powerreduce = 0;
		double ypos = 0;
		double zpos = 0;
		double d = 0;
		double xpos = 0;
		double attacktimer = 0;
		double acc = 0;
		double vel3 = 0;
		double vel2 = 0;
		double disy = 0;
		double disx = 0;
		double dis4 = 0;
		double dis3 = 0;
		double dis2 = 0;
		double dis = 0;
		double tagz = 0;
		double y2 = 0;
		double block = 0;
		double vel = 0;
		double tempVar2 = 0;
		double height = 0;
		double dest2 = 0;
		double dest3 = 0;
		double distancesafe = 0;
		double dot2 = 0;
		double tempVar = 0;
		double tagx = 0;
		double tagy = 0;
		double vector1 = 0;
		double step2 = 0;
		double nor2 = 0;
		double dotpro = 0;
		double nor1 = 0;
		double z2 = 0;
		double sloweffect = 0;
		double step = 0;
		double x2 = 0;
		double choice = 0;
		double dest1 = 0;
		// Stages below 7 leave the entity untouched; stage 7 and above first mark it
		// unstoppedable, a flag this method sets but never clears.
		if (entity.getPersistentData().m_128459_("status2") >= 7) {
			{
				entity.getPersistentData().m_128379_("unstoppedable", true);
			}
			if (entity.getPersistentData().m_128459_("status2") == 7) {
				// The probe takes at most four steps of one aim length each; with the entity at x
				// = 10 and firex = 0.5, posx becomes 10.5, 11, 11.5 and 12 on steps 1 to 4.
				for (int index0 = 0; index0 < (int) (4); index0++) {
					at = at + 1;
					{
						double _setval = entity.m_20185_() + entity.getPersistentData().m_128459_("firex") * at;
						entity.getPersistentData().m_128347_("posx", _setval);
					}
					{
						double _setval = entity.m_20186_() + entity.getPersistentData().m_128459_("firey") * at + entity.getPersistentData().m_128459_("posture");
						entity.getPersistentData().m_128347_("posy", _setval);
					}
					{
						double _setval = entity.m_20189_() + entity.getPersistentData().m_128459_("firez") * at;
						entity.getPersistentData().m_128347_("posz", _setval);
					}
					{
						// The attack velocity is four aim lengths on every step, so firex = 0.5
						// gives attvelx = 2.
						double _setval = 4 * entity.getPersistentData().m_128459_("firex");
						entity.getPersistentData().m_128347_("attvelx", _setval);
					}
					{
						double _setval = 4 * entity.getPersistentData().m_128459_("firey");
						entity.getPersistentData().m_128347_("attvely", _setval);
					}
					{
						double _setval = 4 * entity.getPersistentData().m_128459_("firez");
						entity.getPersistentData().m_128347_("attvelz", _setval);
					}
					{
						double _setval = 22;
						entity.getPersistentData().m_128347_("power", _setval);
					}
					{
						double _setval = 3;
						entity.getPersistentData().m_128347_("range", _setval);
					}
					// Both calls receive only the world and the entity, so the probe position,
					// velocity, power 22 and range 3 must be stored in persistent data first; they
					// run once per step, up to four times.
					DodProcedure.execute(world, entity);
					BlockdamageProcedure.execute(world, entity);
					// The probe stops after the first step whose position gives a world query
					// result above zero; the effects below still play either way.
					if (world.m_45573_(BlockPos.m_274561_(entity.getPersistentData().m_128459_("posx"), entity.getPersistentData().m_128459_("posy"), entity.getPersistentData().m_128459_("posz"))) > 0) {
						break;
					}
				}
				// Particles come from vanilla particle commands run at permission level 4 at the
				// point two aim lengths ahead; force makes them visible to every player whatever
				// their distance or settings.
				if (world instanceof ServerLevel _level)
					_level.m_7654_().m_129892_().m_230957_(
							new CommandSourceStack(CommandSource.f_80164_,
									new Vec3(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex"), entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey"),
											entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez")),
									Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
							"particle minecraft:sonic_boom ~ ~ ~ 1 1 1 0 6 force");
				// Nine lighting_2 particles, each jittered by up to half a block per axis; a count
				// of 0 makes the command use the aim vector as the motion direction, scaled by
				// speed 1, so they fly along the shot.
				for (int index2 = 0; index2 < (int) (9); index2++) {
					if (world instanceof ServerLevel _level)
						_level.m_7654_().m_129892_()
								.m_230957_(
										new CommandSourceStack(CommandSource.f_80164_,
												new Vec3(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex") + 0.5 - Math.random(),
														entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey") + 0.5 - Math.random(),
														entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez") + 0.5 - Math.random()),
												Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
										String.format(Locale.ROOT, "particle jujutukaisencheat:lighting_2 ~ ~ ~ %.5f %.5f %.5f 1 0 force", entity.getPersistentData().m_128459_("firex"),
												entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez")));
				}
				if (world instanceof ServerLevel _level)
					_level.m_7654_().m_129892_().m_230957_(
							new CommandSourceStack(CommandSource.f_80164_,
									new Vec3(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex"), entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey"),
											entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez")),
									Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
							"particle minecraft:flash ~ ~ ~ .1 .1 .1 0 2 force");
				if (world instanceof ServerLevel _level)
					_level.m_7654_().m_129892_().m_230957_(
							new CommandSourceStack(CommandSource.f_80164_,
									new Vec3(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex"), entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey"),
											entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez")),
									Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
							"particle minecraft:explosion ~ ~ ~ 1 1 1 0 6 force");
				// Three rounds of three sounds at jittered points near the same spot; passing null
				// as the player plays them to everyone nearby.
				for (int index3 = 0; index3 < (int) (3); index3++) {
					if (entity.getPersistentData().m_128459_("status2") == 7) {
						if (world instanceof Level _level) {
							_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex") + 0.5 - Math.random(),
									entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey") + 0.5 - Math.random(),
									entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez") + 0.5 - Math.random()),
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.deactivate")), SoundSource.NEUTRAL, 0.6f, 1.6f);
						}
						if (world instanceof Level _level) {
							_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex") + 0.5 - Math.random(),
									entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey") + 0.5 - Math.random(),
									entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez") + 0.5 - Math.random()),
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")), SoundSource.NEUTRAL, 1, 1.6f);
						}
						if (world instanceof Level _level) {
							_level.m_5594_(null, BlockPos.m_274561_(entity.m_20185_() + 2 * entity.getPersistentData().m_128459_("firex") + 0.5 - Math.random(),
									entity.m_20186_() + entity.getPersistentData().m_128459_("posture") + 2 * entity.getPersistentData().m_128459_("firey") + 0.5 - Math.random(),
									entity.m_20189_() + 2 * entity.getPersistentData().m_128459_("firez") + 0.5 - Math.random()),
									ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 1, 1.6f);
						}
					}
				}
			} else {
				// Stages above 7 dash instead, but only while dis2 lies strictly between 2 and 9
				// and aa03 exceeds 20; outside that window the call does nothing beyond the
				// unstoppedable flag.
				if (entity.getPersistentData().m_128459_("dis2") > 2 && entity.getPersistentData().m_128459_("dis2") < 9 && entity.getPersistentData().m_128459_("aa03") > 20) {
					// Current speed, capped at 1.2, so the speed factor 1.8 - vel stays between
					// 0.6 and 1.8.
					vel = Math.min(1.2, Math.max(Math.sqrt(Math.pow(entity.m_20184_().m_7096_(), 2) + Math.pow(entity.m_20184_().m_7098_(), 2) + Math.pow(entity.m_20184_().m_7094_(), 2)), 0));
					// With the checked effect present the multiplier is 1 - 0.2 × (1 + amplifier)
					// held within 0 to 1: amplifier 0 gives 0.8, amplifier 1 gives 0.6, and
					// amplifier 4 or more gives 0, a zero wanted velocity.
					if ((entity instanceof LivingEntity _livEntSlowed && _livEntSlowed.m_21023_(MobEffects.f_19597_))) {
						sloweffect = Math
								.min(1,
										Math.max(
												1 - 0.2 * (1
														+ ((entity instanceof LivingEntity _livEnt && _livEnt.m_21023_(MobEffects.f_19597_)) ? _livEnt.m_21124_(MobEffects.f_19597_).m_19564_()
																: 0)),
												0));
					} else {
						sloweffect = 1;
					}
					// Example: firex = 1, no effect and speed 0.6 give an x velocity of 1 × 1 × 2
					// × 1.2 = 2.4; the vertical part is clamped between -1.8 and 0.9.
					Vec3 wantedVelocity = new Vec3(entity.getPersistentData().m_128459_("firex") * sloweffect * 2 * (1.8 - vel),
							Math.min(0.9, Math.max(entity.getPersistentData().m_128459_("firey") * sloweffect * 2 * (1.8 - vel), -1.8)), entity.getPersistentData().m_128459_("firez") * sloweffect * 2 * (1.8 - vel));
					// only apply when the change from the current motion is small enough
					if (wantedVelocity.m_82546_(entity.m_20184_()).m_82556_() < 9) {
						// The threshold 9 is a squared distance, so the new motion replaces the
						// old only when the two differ by less than 3; a larger jump leaves the
						// current motion as is.
						entity.m_20256_(wantedVelocity);
					}
				}
			}
		}
	}
}
