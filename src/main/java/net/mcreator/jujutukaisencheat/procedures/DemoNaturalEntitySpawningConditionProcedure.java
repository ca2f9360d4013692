/*
 * Reports whether a DemoEntity may appear: false as soon as any DemoEntity is among the server
 * level's entities, true when none is or when the world is not a ServerLevel.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DemoNaturalEntitySpawningConditionProcedure {
	public static boolean execute(LevelAccessor world) {
		boolean demoLoaded = false;
		if (world instanceof ServerLevel) {
			for (Entity entityiterator : ((ServerLevel) world).m_8583_()) {
				if (entityiterator == null) {
					continue;
				}
				if ((entityiterator instanceof DemoEntity)) {
					demoLoaded = true;
				}
			}
		}
		if (demoLoaded == true) {
			return (false);
		}
		return (true);
	}
}
