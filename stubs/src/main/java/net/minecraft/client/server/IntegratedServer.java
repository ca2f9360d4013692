// Stand-in for Minecraft 1.20.1's IntegratedServer: the server inside the client; after each of its ticks the
// client plays a frame (and one more before a tick that follows console commands, as frames fall between ticks),
// and `tick step` ends with the client's part.
package net.minecraft.client.server;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;

public class IntegratedServer extends MinecraftServer {
	public final Minecraft client;

	public IntegratedServer(Map<EntityType<?>, EntityRendererProvider<?>> renderers, Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders) {
		client = new Minecraft(this, renderers, particleProviders);
	}

	/** Whether a console command ran since the client's last frame. */
	private boolean commandSinceFrame;

	@Override
	public void tickServer() {
		if (commandSinceFrame)
			client.frame();
		commandSinceFrame = false;
		super.tickServer();
		client.tick();
	}

	@Override
	public String runCommand(String line) {
		commandSinceFrame = true;
		String feedback = super.runCommand(line);
		return feedback.startsWith("Stepped ") ? feedback + client.summary() : feedback;
	}
}
