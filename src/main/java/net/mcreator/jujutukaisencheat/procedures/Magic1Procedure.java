/*
 * Fires one shot of a repeated attack, on the server only, when the caster's "status" tag lands on
 * a multiple of three above 102. It flags the caster and keeps its "ban6" tag at 45 or more. It
 * then picks a random point near the point that Demo2Procedure.anchor gives and plays two sounds
 * there. Last, it builds a MAGIC_0 entity whose tags carry the owner, a fire direction from
 * Demo2Procedure.fireDirection, the start point and the caster's settings.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Magic1Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || !(world instanceof ServerLevel level))
			return;
		double status = entity.getPersistentData().m_128459_("status");
		// Only 105, 108, 111, 114, 117 and 120 pass. Floor is taken first, so 106.5 counts as 106
		// and fails, and a missing tag reads as 0 and returns here.
		if (status <= 102 || status > 120 || ((int) Math.floor(status)) % 3 != 0)
			return;

		entity.getPersistentData().m_128379_("unstoppedable", true);
		entity.getPersistentData().m_128347_("ban6", Math.max(entity.getPersistentData().m_128459_("ban6"), 45));

		Vec3 f = Demo2Procedure.fireDirection(entity);
		// Each offset is 0.5 minus a value in [0, 1), which puts it in (-0.5, 0.5]. The scaling
		// spreads the point up to 1.2 blocks sideways and 0.4 vertically.
		double ox = 0.5 - Math.random();
		double oy = 0.5 - Math.random();
		double oz = 0.5 - Math.random();
		ox *= 2.4;
		oy *= 0.8;
		oz *= 2.4;
		Vec3 s = Demo2Procedure.anchor(entity, ox, oy, oz);

		double sx = s.m_7096_();
		double sy = s.m_7098_();
		double sz = s.m_7094_();
		playSound(world, sx, sy, sz, "jujutukaisencheat:laz", 1, 0.2f);
		playSound(world, sx, sy, sz, "entity.player.attack.sweep", 2, 1.25f);

		Entity ent = JujutukaisencheatModEntities.MAGIC_0.get().m_262451_(level, null,
				null,
				BlockPos.m_274561_(sx, sy, sz),
				MobSpawnType.MOB_SUMMONED,
				false,
				false);
		if (ent == null)
			return;
		ent.m_146922_(world.m_213780_().m_188501_() * 360);
		ent.getPersistentData().m_128379_("Freedman", true);
		ent.getPersistentData().m_128359_("owner", entity.m_20149_());
		ent.getPersistentData().m_128347_("skills", 6);
		// The caster's stored fire vector goes into the lookv tags, while the fresh direction f
		// goes into the new entity's fire tags, so the two can differ.
		ent.getPersistentData().m_128347_("lookvx", entity.getPersistentData().m_128459_("firex"));
		ent.getPersistentData().m_128347_("lookvy", entity.getPersistentData().m_128459_("firey"));
		ent.getPersistentData().m_128347_("lookvz", entity.getPersistentData().m_128459_("firez"));

		ent.getPersistentData().m_128347_("firex", f.m_7096_());
		ent.getPersistentData().m_128347_("firey", f.m_7098_());
		ent.getPersistentData().m_128347_("firez", f.m_7094_());
		ent.getPersistentData().m_128347_("oldx", sx);
		ent.getPersistentData().m_128347_("oldy", sy);
		ent.getPersistentData().m_128347_("oldz", sz);
		ent.getPersistentData().m_128347_("grifing", entity.getPersistentData().m_128459_("grifing"));
		ent.getPersistentData().m_128347_("blocklock", -1);
		ent.getPersistentData().m_128347_("pitchnow", entity.getPersistentData().m_128459_("pitchnow"));
		ent.getPersistentData().m_128347_("yawnow", entity.m_146908_());
		// The entity joins the level only here, after every tag is written.
		level.m_7967_(ent);
	}

	/**
	 * Returns a unit vector. It uses fallback when v's squared length is under 1e-4, and (0, 0, 1)
	 * when both are that short; for example, v = (0.005, 0, 0) has squared length 2.5e-5, so
	 * fallback is used.
	 */
	private static Vec3 normalize(Vec3 v, Vec3 fallback) {
		if (v.m_82556_() < 1e-4)
			v = fallback;
		if (v.m_82556_() < 1e-4)
			return new Vec3(0, 0, 1);
		return v.m_82541_();
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String id, float volume,
			float pitch) {
		if (world instanceof Level lv) {
			SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
			// A sound id missing from the registry makes the call silent instead of failing.
			if (s == null)
				return;
			lv.m_5594_(null, BlockPos.m_274561_(x, y, z), s, SoundSource.NEUTRAL, volume, pitch);
		}
	}
}
