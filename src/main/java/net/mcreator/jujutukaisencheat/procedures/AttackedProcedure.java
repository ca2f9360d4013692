package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class AttackedProcedure {
	public static void execute(DamageSource damagesource, Entity entity) {
		if (damagesource == null || entity == null)
			return;
		Entity sourceentity = damagesource.m_7639_();
		// 40 is above the pick (> 16) and keep (>= 25) thresholds of the Demo's targeting; 120 is
		// the cap Golbal1Procedure keeps. A Freedman's hit is friendly fire, which Attacked2 cancels.
		if (sourceentity instanceof LivingEntity && sourceentity != entity && !sourceentity.getPersistentData().m_128471_("Freedman")) {
			sourceentity.getPersistentData().m_128347_("Ring", Math.min(120, Math.max(sourceentity.getPersistentData().m_128459_("Ring"), 40)));
		}
	}
}
