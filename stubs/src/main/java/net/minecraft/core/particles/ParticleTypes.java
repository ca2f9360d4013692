// Stand-in for Minecraft 1.20.1's ParticleTypes: the vanilla particle types this mod names (as fields,
// or by id in the particle commands it sends), registered into ForgeRegistries.PARTICLE_TYPES.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
	public static final SimpleParticleType CLOUD = register("cloud");
	public static final SimpleParticleType EXPLOSION = register("explosion");
	public static final SimpleParticleType f_123813_ = EXPLOSION;
	public static final SimpleParticleType f_123815_ = register("firework");
	public static final SimpleParticleType POOF = register("poof");

	static {
		for (String name : new String[] {"electric_spark", "enchanted_hit", "end_rod", "explosion_emitter", "flame", "flash", "sonic_boom"})
			register(name);
	}

	private static SimpleParticleType register(String name) {
		return ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), new SimpleParticleType(false));
	}
}
