// Stand-in for Minecraft 1.20.1's client (Minecraft): no window and no drawing. After each tick of its integrated
// server it plays one frame: builds each entity type's renderer from the registered factory, runs the renderers
// (GeckoLib controllers and setCustomAnimations), reports textures and animations as they change, and makes and
// ticks the particles the server sends.
package net.minecraft.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class Minecraft {
	private final MinecraftServer server;
	private final Map<EntityType<?>, EntityRendererProvider<?>> factories;
	/** The renderer built for each entity type seen so far (null: none registered). */
	public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
	public final ParticleEngine particleEngine;
	private final Random random = new Random();
	/** The texture last shown for each entity type. */
	private final Map<EntityType<?>, ResourceLocation> textures = new HashMap<>();
	/** Per animated entity in the last frame: each controller's animation, then its rotated bones. */
	private Map<Entity, Map<String, String>> shown = new LinkedHashMap<>();

	public Minecraft(MinecraftServer server, Map<EntityType<?>, EntityRendererProvider<?>> factories, Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particleProviders) {
		this.server = server;
		this.factories = factories;
		this.particleEngine = new ParticleEngine(new ClientLevel(server.overworld()), particleProviders);
		server.overworld().particleSink = this::receiveParticles;
	}

	public static boolean hasResource(ResourceLocation location) {
		return Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath()) != null;
	}

	/** As the particle packet is handled: count 0 is one particle moving by delta * speed, else count spread by delta. */
	private void receiveParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		if (count == 0)
			particleEngine.createParticle(type, x, y, z, dx * speed, dy * speed, dz * speed);
		for (int i = 0; i < count; i++)
			particleEngine.createParticle(type, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz, random.nextGaussian() * speed,
					random.nextGaussian() * speed, random.nextGaussian() * speed);
	}

	/** One client tick: a frame, then the particles move and age. */
	public void tick() {
		frame();
		particleEngine.tick();
	}

	/** Renders every entity once, printing what changed since the last frame. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void frame() {
		Map<Entity, Map<String, String>> now = new LinkedHashMap<>();
		for (Entity entity : server.overworld().getAllEntities()) {
			EntityType<?> type = entity.m_6095_();
			if (!renderers.containsKey(type)) {
				EntityRendererProvider<?> factory = factories.get(type);
				renderers.put(type, factory == null ? null : factory.create(new EntityRendererProvider.Context()));
				print(ForgeRegistries.ENTITY_TYPES.getKey(type) + " renderer: " + (factory == null ? "none registered" : renderers.get(type).getClass().getName()));
			}
			EntityRenderer renderer = renderers.get(type);
			if (renderer == null)
				continue;
			renderer.render(entity, 0);
			ResourceLocation texture = renderer.m_5478_(entity);
			if (!texture.equals(textures.put(type, texture)))
				print(label(entity) + " texture " + texture + (hasResource(texture) ? " (on the classpath)" : " (MISSING from the classpath)"));
			if (!(renderer instanceof GeoEntityRenderer<?> geo))
				continue;
			Map<String, String> state = new LinkedHashMap<>();
			for (AnimationController<?> controller : ((GeoAnimatable) entity).getAnimatableInstanceCache().getManagerForId(entity.getId()).getAnimationControllers().values())
				state.put(controller.getName(), controller.getCurrentAnimationName() == null ? "none"
						: controller.getCurrentAnimationName() + (controller.getAnimationState() == AnimationController.State.STOPPED ? " (stopped)" : ""));
			Map<String, String> before = shown.get(entity);
			state.forEach((key, value) -> {
				if (before == null || !value.equals(before.get(key)))
					print(label(entity) + " " + key + " -> " + value);
			});
			geo.getGeoModel().getAnimationProcessor().getBones().forEach((name, bone) -> {
				if (bone.getRotX() != 0 || bone.getRotY() != 0 || bone.getRotZ() != 0)
					state.put(name, String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", bone.getRotX(), bone.getRotY(), bone.getRotZ()));
			});
			now.put(entity, state);
		}
		shown = now;
	}

	/** For `tick step`: the live client particles by type, and each animated entity's animations and rotated bones. */
	public String summary() {
		StringBuilder s = new StringBuilder();
		Map<String, Integer> live = particleEngine.countByType();
		if (!live.isEmpty()) {
			s.append("\n  live client particles:");
			live.forEach((id, count) -> s.append(' ').append(id).append(" x").append(count));
		}
		shown.forEach((entity, state) -> {
			s.append("\n  client ").append(label(entity)).append(':');
			state.forEach((key, value) -> s.append(' ').append(key).append(' ').append(value).append(';'));
			s.setLength(s.length() - 1);
		});
		return s.toString();
	}

	private static String label(Entity entity) {
		return ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).getPath() + " #" + entity.getId();
	}

	private void print(String line) {
		server.out.accept("[client] " + line);
	}
}
