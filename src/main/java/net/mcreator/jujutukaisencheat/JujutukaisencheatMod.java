/*
 * Sets up the mod: the constructor attaches this object to Forge's game event bus and hands six
 * deferred registries (sounds, entities, items, tabs, mob effects, particle types) to the mod
 * event bus. It also keeps a small delayed-work queue. Callers add a Runnable with a tick count
 * through queueServerWork, and the tick handler counts every entry down once per server tick. An
 * action runs when its entry reaches zero.
 */
package net.mcreator.jujutukaisencheat;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.common.MinecraftForge;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModTabs;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModSounds;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModParticleTypes;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModMobEffects;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModItems;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.List;
import java.util.Collection;
import java.util.ArrayList;
import java.util.AbstractMap;

@Mod("jujutukaisencheat")
public class JujutukaisencheatMod {
	public static final String MODID = "jujutukaisencheat";

	public JujutukaisencheatMod() {
		// Registering on MinecraftForge.EVENT_BUS is what lets the @SubscribeEvent tick method
		// receive ServerTickEvent; without it queued work never runs.
		MinecraftForge.EVENT_BUS.register(this);
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		JujutukaisencheatModSounds.REGISTRY.register(bus);
		JujutukaisencheatModEntities.REGISTRY.register(bus);
		JujutukaisencheatModItems.REGISTRY.register(bus);
		JujutukaisencheatModTabs.REGISTRY.register(bus);
		JujutukaisencheatModMobEffects.REGISTRY.register(bus);
		JujutukaisencheatModParticleTypes.REGISTRY.register(bus);
	}

	/**
	 * Each entry pairs an action with its remaining tick count, which tick mutates in place; the
	 * concurrent queue lets entries be added while the tick handler iterates.
	 */
	private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();

	/**
	 * tick must be at least 1 for the action to fire: 3 counts 2, 1, 0 and runs at the end of the
	 * third server tick after queuing.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
	}

	@SubscribeEvent
	public void tick(TickEvent.ServerTickEvent event) {
		// Handles only the END phase, so each entry is decremented once per server tick rather
		// than twice.
		if (event.phase == TickEvent.Phase.END) {
			List<AbstractMap.SimpleEntry<Runnable, Integer>> actions = new ArrayList<>();
			workQueue.forEach(work -> {
				work.setValue(work.getValue() - 1);
				if (work.getValue() == 0)
					actions.add(work);
			});
			// Actions run after the counting pass finishes and before removal, so work queued from
			// inside an action is not counted down in this tick.
			actions.forEach(e -> e.getKey().run());
			workQueue.removeAll(actions);
		}
	}
}
