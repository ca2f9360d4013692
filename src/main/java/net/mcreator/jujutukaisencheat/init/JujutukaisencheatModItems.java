/*
 * Registers spawn-egg items in a deferred item registry for seven of the eleven entity types;
 * MAGIC_02 through MAGIC_05 get none. Each egg receives the entity's RegistryObject rather than a
 * resolved EntityType, so the entity type is not read when the item is built.
 */
package net.mcreator.jujutukaisencheat.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutukaisencheatModItems {
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutukaisencheat");
	/**
	 * DEMO's egg is the only one with two distinct color arguments; the other six pass -1 for
	 * both.
	 */
	public static final RegistryObject<Item> DEMO_SPAWN_EGG = REGISTRY.register("demo_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.DEMO, -10027162, -16724737, new Item.Properties()));
	public static final RegistryObject<Item> MAGIC_0_SPAWN_EGG = REGISTRY.register("magic_0_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.MAGIC_0, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> SHIELD_2_SPAWN_EGG = REGISTRY.register("shield_2_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.SHIELD_2, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> MAGIC_01_SPAWN_EGG = REGISTRY.register("magic_01_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.MAGIC_01, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> MAGICRING_SPAWN_EGG = REGISTRY.register("magicring_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.MAGICRING, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> HUDUN_2_SPAWN_EGG = REGISTRY.register("hudun_2_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.HUDUN_2, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> PROBE_SPAWN_EGG = REGISTRY.register("probe_spawn_egg",
			() -> new ForgeSpawnEggItem(JujutukaisencheatModEntities.PROBE, -1, -1, new Item.Properties()));
}
