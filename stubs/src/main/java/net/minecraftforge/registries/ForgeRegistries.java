// Stand-in for Forge 47's ForgeRegistries: the registries this mod fills or reads.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
	public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_event", "net.minecraft.sounds.SoundEvents");
	public static final ForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect", "net.minecraft.world.effect.MobEffects");
	public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type", "net.minecraft.world.entity.EntityType");
	/**
	 * With no holder, vanilla item ids look up as null, unlike Forge's full item registry.
	 */
	public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", null);
	public static final ForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>("particle_type", "net.minecraft.core.particles.ParticleTypes");
}
