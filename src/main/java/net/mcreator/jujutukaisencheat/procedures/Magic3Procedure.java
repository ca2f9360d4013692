/*
 * Plays two sounds at the caster's position raised by its "posture" tag. On the server it then
 * spawns four MAGIC_02 entities scattered around that point. Each one gets the owner, the caster's
 * fire vector unchanged as its look direction, its exact spawn coordinates, and the caster's
 * grifing, pitch and yaw tags. Each is added to the level before the next is made.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class Magic3Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double xrr = 0;
		double zrr = 0;
		double v = 0;
		double postureY = 0;
		double yrr = 0;
		double x = 0;
		double y = 0;
		double z = 0;
		// xrr, yrr and zrr are still 0 here, so both sounds play exactly at the raised caster
		// point.
		if (world instanceof Level _level) {
			if (!_level.m_5776_()) {
				_level.m_5594_(null,
						BlockPos.m_274561_(entity.m_20185_() + xrr, entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture"),
								entity.m_20189_() + zrr),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")),
						SoundSource.NEUTRAL, (float) 2, (float) 0.9);
			} else {
				_level.m_7785_(entity.m_20185_() + xrr,
						entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture"), entity.m_20189_() + zrr,
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")),
						SoundSource.NEUTRAL, (float) 2, (float) 0.9, false);
			}
		}
		if (world instanceof Level _level) {
			if (!_level.m_5776_()) {
				_level.m_5594_(null,
						BlockPos.m_274561_(entity.m_20185_() + xrr, entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture"),
								entity.m_20189_() + zrr),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.deactivate")),
						SoundSource.NEUTRAL, (float) 2, (float) 0.8);
			} else {
				_level.m_7785_(entity.m_20185_() + xrr,
						entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture"), entity.m_20189_() + zrr,
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.deactivate")),
						SoundSource.NEUTRAL, (float) 2, (float) 0.8, false);
			}
		}
		for (int index0 = 0; index0 < 4; index0++) {
			// Offsets fall in (-2, 2] horizontally and (-0.6, 1.4] vertically, so the scatter
			// leans upward.
			xrr = 4 * (0.5 - Math.random());
			yrr = 2 * (0.7 - Math.random());
			zrr = 4 * (0.5 - Math.random());
			if (world instanceof ServerLevel _level) {
				// The spawn block is the floored point, while the exact coordinates go to the
				// posx, posy and posz tags.
				Entity entityinstance = JujutukaisencheatModEntities.MAGIC_02.get().m_262451_(
						_level, null, null,
						BlockPos.m_274561_(entity.m_20185_() + xrr,
								entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture"),
								entity.m_20189_() + zrr),
						MobSpawnType.MOB_SUMMONED, false, false);
				if (entityinstance != null)
					entityinstance.m_146922_(world.m_213780_().m_188501_() * 360);
				if (entityinstance != null) {
					entityinstance.getPersistentData().m_128379_("fedmissile", true);
					entityinstance.getPersistentData().m_128359_("owner", entity.m_20149_());
					entityinstance.getPersistentData().m_128347_("lookvectorx",
							entity.getPersistentData().m_128459_("firex"));
					entityinstance.getPersistentData().m_128347_("lookvectory",
							entity.getPersistentData().m_128459_("firey"));
					entityinstance.getPersistentData().m_128347_("lookvectorz",
							entity.getPersistentData().m_128459_("firez"));
					{
						// For example, caster x 10.3 and xrr 1.5 give posx 11.8, while the spawn
						// block x is 11.
						double _setval = entity.m_20185_() + xrr;
						entityinstance.getPersistentData().m_128347_("posx", _setval);
					}
					{
						double _setval = entity.m_20186_() + yrr + entity.getPersistentData().m_128459_("posture");
						entityinstance.getPersistentData().m_128347_("posy", _setval);
					}
					{
						double _setval = entity.m_20189_() + zrr;
						entityinstance.getPersistentData().m_128347_("posz", _setval);
					}
					entityinstance.getPersistentData().m_128347_("grifing", entity.getPersistentData().m_128459_("grifing"));
					entityinstance.getPersistentData().m_128347_("pitchnow", entity.getPersistentData().m_128459_("pitchnow"));
					entityinstance.getPersistentData().m_128347_("yawnow", entity.m_146908_());
					// Each of the four entities joins the level inside its own pass of the loop.
					_level.m_7967_(entityinstance);
				}
			}
		}
	}
}
