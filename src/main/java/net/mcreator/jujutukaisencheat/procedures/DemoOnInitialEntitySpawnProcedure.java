/*
 * Runs whenever any entity joins a level. A DemoEntity gets a short mob effect on the server side
 * and four boolean faction flags, and its join event is canceled when another DemoEntity is
 * already present, so the level keeps one. Every joining entity, DemoEntity or not, then has
 * status and status2 reset to 0.
 */
package net.mcreator.jujutukaisencheat.procedures;

import javax.annotation.Nullable;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class DemoOnInitialEntitySpawnProcedure {
	@SubscribeEvent
	public static void onEntitySpawned(EntityJoinLevelEvent event) {
		execute(event, event.getLevel(), event.getEntity());
	}

	/**
	 * Called without an event, nothing can be canceled, so a duplicate DemoEntity is only flagged,
	 * not stopped.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		execute(null, world, entity);
	}

	private static void execute(@Nullable Event event, LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (entity instanceof DemoEntity) {
			if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
				_entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 5, false, false));
			{
				boolean _setval = (true);
				entity.getPersistentData().m_128379_("Freedman", _setval);
			}
			{
				boolean _setval = (true);
				entity.getPersistentData().m_128379_("forge:freedman", _setval);
			}
			{
				boolean _setval = true;
				entity.getPersistentData().m_128379_("kisatsutai", _setval);
			}
			{
				boolean _setval = (true);
				entity.getPersistentData().m_128379_("JujutsuSorcerer", _setval);
			}
			// The flags are written before this check, so a canceled duplicate still carries them;
			// the joining entity itself is skipped by the identity test.
			if (world instanceof ServerLevel) {
				for (Entity entityiterator : ((ServerLevel) world).m_8583_()) {
					if (entityiterator == null) {
						continue;
					}
					if ((entity != entityiterator) && ((entityiterator instanceof DemoEntity))) {
						if (event != null && event.isCancelable()) {
							event.setCanceled(true);
						}
					}
				}
			}
		}
		entity.getPersistentData().m_128347_("status2", 0);
		entity.getPersistentData().m_128347_("status", 0);
	}
}
