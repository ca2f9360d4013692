/*
 * Counts its calls on an entity in the "life" tag and sets two flags each time, then removes the
 * entity on the server once the count passes 6.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.world.entity.Entity;

public class MagicringShiTiChuShiShengChengShiProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.m_6853_(true);
		entity.m_20242_(true);
		entity.getPersistentData().m_128347_("life", 1 + entity.getPersistentData().m_128459_("life"));
		// From a missing tag (read as 0), the seventh call makes life 7 and triggers removal; on
		// the client the call only counts.
		if (entity.getPersistentData().m_128459_("life") > 6) {
			if (!entity.m_9236_().m_5776_())
				entity.m_146870_();
		}
	}
}
