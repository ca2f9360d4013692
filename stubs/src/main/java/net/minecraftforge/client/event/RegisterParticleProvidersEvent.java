// Stand-in for Forge 47's RegisterParticleProvidersEvent: collects a sprite-set registration per particle type.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
	private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets;

	public RegisterParticleProvidersEvent(Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets) {
		this.spriteSets = spriteSets;
	}

	/**
	 * This only stores the registration in the given map. Forge passes it to the particle engine,
	 * which builds a provider from it.
	 */
	public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
		spriteSets.put(type, registration);
	}
}
