/*
 * Adds the mod's spawn eggs to one existing creative tab when the game builds tab contents.
 */
package net.mcreator.jujutukaisencheat.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutukaisencheatModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, "jujutukaisencheat");

	/**
	 * The event fires once per creative tab, so the key comparison restricts the additions to a
	 * single vanilla tab; every other tab returns untouched.
	 */
	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		if (tabData.getTabKey() == CreativeModeTabs.f_256731_) {
			// Items appear in the tab in the order they are passed in here; each get() needs the
			// item registry to be filled, which holds by the time tab contents are built.
			tabData.m_246326_(JujutukaisencheatModItems.DEMO_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.MAGIC_0_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.SHIELD_2_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.MAGIC_01_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.MAGICRING_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.HUDUN_2_SPAWN_EGG.get());
			tabData.m_246326_(JujutukaisencheatModItems.PROBE_SPAWN_EGG.get());
		}
	}
}
