/*
 * Binds a client-side factory to each particle type declared in JujutukaisencheatModParticleTypes,
 * so particle commands that name these types can be drawn. One static handler receives the
 * provider-registration event. For each type it pairs the registered type, fetched through get(),
 * with the matching particle class's provider method, which the event calls with the sprite set
 * loaded for that type.
 */
package net.mcreator.jujutukaisencheat.init;

import net.mcreator.jujutukaisencheat.client.particle.FireParticle;
import net.mcreator.jujutukaisencheat.client.particle.Firestar2Particle;
import net.mcreator.jujutukaisencheat.client.particle.Firestar3Particle;
import net.mcreator.jujutukaisencheat.client.particle.FirestarParticle;
import net.mcreator.jujutukaisencheat.client.particle.HudunParticle;
import net.mcreator.jujutukaisencheat.client.particle.Light2Particle;
import net.mcreator.jujutukaisencheat.client.particle.Light3Particle;
import net.mcreator.jujutukaisencheat.client.particle.LightParticle;
import net.mcreator.jujutukaisencheat.client.particle.Lighting2Particle;
import net.mcreator.jujutukaisencheat.client.particle.Lighting3Particle;
import net.mcreator.jujutukaisencheat.client.particle.Lighting4Particle;
import net.mcreator.jujutukaisencheat.client.particle.LightingParticle;
import net.mcreator.jujutukaisencheat.client.particle.Water2Particle;
import net.mcreator.jujutukaisencheat.client.particle.WaterParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the mod bus and only on the physical client, because particle providers and sprite
 * sets exist only where rendering happens; a dedicated server never runs this handler.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class JujutukaisencheatModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// registerSpriteSet gives the provider the sprites loaded for the type's id, so each type
		// needs a matching particle definition in the assets. The get() calls are valid here
		// because the types are registered before providers are requested.
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHT.get(), LightParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.HUDUN.get(), HudunParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.WATER.get(), WaterParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHTING.get(), LightingParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.FIRE.get(), FireParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.FIRESTAR.get(), FirestarParticle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHTING_2.get(), Lighting2Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.WATER_2.get(), Water2Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHTING_3.get(), Lighting3Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.FIRESTAR_2.get(), Firestar2Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHTING_4.get(), Lighting4Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHT_2.get(), Light2Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.LIGHT_3.get(), Light3Particle::provider);
		event.registerSpriteSet(JujutukaisencheatModParticleTypes.FIRESTAR_3.get(), Firestar3Particle::provider);
	}
}
