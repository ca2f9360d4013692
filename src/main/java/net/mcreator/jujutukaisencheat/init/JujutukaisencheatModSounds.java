/*
 * Registers four sound events in a Forge deferred register for the jujutukaisencheat namespace,
 * each built from a ResourceLocation whose path equals its registry name.
 */
package net.mcreator.jujutukaisencheat.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutukaisencheatModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutukaisencheat");
	/**
	 * Keeping the location identical to the registry id lets other code fetch the sound by name,
	 * as Attack01Procedure does with jujutukaisencheat:laz through ForgeRegistries.SOUND_EVENTS.
	 */
	public static final RegistryObject<SoundEvent> FLAME = REGISTRY.register("flame", () -> SoundEvent.m_262824_(new ResourceLocation("jujutukaisencheat", "flame")));
	public static final RegistryObject<SoundEvent> HIT = REGISTRY.register("hit", () -> SoundEvent.m_262824_(new ResourceLocation("jujutukaisencheat", "hit")));
	public static final RegistryObject<SoundEvent> LAZ = REGISTRY.register("laz", () -> SoundEvent.m_262824_(new ResourceLocation("jujutukaisencheat", "laz")));
	public static final RegistryObject<SoundEvent> WIND = REGISTRY.register("wind", () -> SoundEvent.m_262824_(new ResourceLocation("jujutukaisencheat", "wind")));
}
