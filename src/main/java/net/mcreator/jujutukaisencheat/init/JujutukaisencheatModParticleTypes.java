/*
 * Declares the mod's custom particle types in a Forge deferred register under the
 * jujutukaisencheat namespace. Each RegistryObject is a handle whose supplier runs only when
 * REGISTRY fires on the mod event bus, so calling get() on it before registration completes fails.
 * The client-side provider registration fetches these handles with get() to attach a sprite-based
 * factory to each type.
 */
package net.mcreator.jujutukaisencheat.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutukaisencheatModParticleTypes {
	/**
	 * Each entry below is keyed by its string id within this namespace, so an id such as
	 * lighting_2 becomes the particle jujutukaisencheat:lighting_2 that particle commands name.
	 */
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "jujutukaisencheat");
	/**
	 * LIGHT is the only type built with false; the flag passed to SimpleParticleType decides
	 * whether the particle bypasses the client's particle-amount limiter, and every other entry
	 * here turns it on.
	 */
	public static final RegistryObject<SimpleParticleType> LIGHT = REGISTRY.register("light", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> HUDUN = REGISTRY.register("hudun", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> WATER = REGISTRY.register("water", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHTING = REGISTRY.register("lighting", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> FIRE = REGISTRY.register("fire", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> FIRESTAR = REGISTRY.register("firestar", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHTING_2 = REGISTRY.register("lighting_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> WATER_2 = REGISTRY.register("water_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHTING_3 = REGISTRY.register("lighting_3", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> FIRESTAR_2 = REGISTRY.register("firestar_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHTING_4 = REGISTRY.register("lighting_4", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHT_2 = REGISTRY.register("light_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LIGHT_3 = REGISTRY.register("light_3", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> FIRESTAR_3 = REGISTRY.register("firestar_3", () -> new SimpleParticleType(true));
}
