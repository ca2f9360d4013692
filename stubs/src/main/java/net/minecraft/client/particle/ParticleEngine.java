// Stand-in for Minecraft 1.20.1's ParticleEngine: makes each registered particle type's provider with the sprites
// its assets/<ns>/particles/<id>.json names (textures/particle/<name>.png, which must be on the classpath), makes
// particles through those providers and ticks them until they die.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine {
	private final ClientLevel level;
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	/** The live particles and the id of each one's type. */
	public final Map<Particle, ResourceLocation> particles = new LinkedHashMap<>();

	public ParticleEngine(ClientLevel level, Map<ParticleType<?>, SpriteParticleRegistration<?>> registrations) {
		this.level = level;
		registrations.forEach((type, registration) -> providers.put(type, registration.create(spriteSet(ForgeRegistries.PARTICLE_TYPES.getKey(type)))));
	}

	private static SpriteSet spriteSet(ResourceLocation id) {
		String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
		try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null)
				throw new IllegalStateException("Missing particle description " + path);
			List<TextureAtlasSprite> sprites = new ArrayList<>();
			for (JsonElement name : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
				ResourceLocation sprite = new ResourceLocation(name.getAsString());
				ResourceLocation texture = new ResourceLocation(sprite.getNamespace(), "textures/particle/" + sprite.getPath() + ".png");
				if (!Minecraft.hasResource(texture))
					throw new IllegalStateException("Missing texture " + texture + " for particle " + id);
				sprites.add(new TextureAtlasSprite(texture));
			}
			// Minecraft's set picks age * (size - 1) / lifetime with no cap, while this one caps
			// age at lifetime and takes the first sprite when lifetime is 0 or less, so age 10 of
			// 20 with 4 sprites gives index 1.
			return (age, lifetime) -> sprites.get(lifetime <= 0 ? 0 : Math.min(age, lifetime) * (sprites.size() - 1) / lifetime);
		} catch (IOException e) {
			throw new IllegalStateException("Unreadable particle description " + path, e);
		}
	}

	/** Makes a particle through its type's provider; none without a provider. */
	@SuppressWarnings("unchecked")
	public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
		Particle particle = provider == null ? null : provider.m_6966_(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
		// New particles join the live map at once and with no cap, whereas Minecraft queues them
		// until its next tick and keeps at most 16384 per render type.
		if (particle != null)
			particles.put(particle, ForgeRegistries.PARTICLE_TYPES.getKey(options.getType()));
		return particle;
	}

	public void tick() {
		for (Iterator<Particle> it = particles.keySet().iterator(); it.hasNext();) {
			Particle particle = it.next();
			particle.m_5989_();
			if (!particle.m_107276_())
				it.remove();
		}
	}

	public Map<String, Integer> countByType() {
		Map<String, Integer> counts = new TreeMap<>();
		particles.values().forEach(id -> counts.merge(id.toString(), 1, Integer::sum));
		return counts;
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}
}
