// Stand-in for Minecraft 1.20.1's client start (net.minecraft.client.main.Main): loads the mod for the client
// side, fires the client registration events once, then reads console commands for an integrated server
// whose every tick the client follows with a frame.
package net.minecraft.client.main;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class Main {
	private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
	private static final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> PARTICLE_PROVIDERS = new LinkedHashMap<>();
	private static boolean registered;

	public static void main(String[] args) throws IOException {
		net.minecraft.server.Main.console(boot());
	}

	/** Loads the mod for the client (once per process), then starts a new integrated server with its client. */
	public static synchronized IntegratedServer boot() {
		net.minecraft.server.Main.boot(Dist.CLIENT);
		if (!registered) {
			IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
			modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
			modBus.post(new RegisterParticleProvidersEvent(PARTICLE_PROVIDERS));
			registered = true;
		}
		return new IntegratedServer(RENDERERS, PARTICLE_PROVIDERS);
	}
}
