// Stand-in for Minecraft 1.20.1's ParticleType; the client-limit flag has no effect here.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
	protected ParticleType(boolean overrideLimiter) {
	}
}
