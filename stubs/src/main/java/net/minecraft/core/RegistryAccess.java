// Stand-in for Minecraft 1.20.1's RegistryAccess: the data-driven registries this mod reads (damage
// types: the vanilla ones of DamageTypes plus data/<ns>/damage_type/<name>.json on the classpath)
// and the tags of data/<ns>/tags/<registry>s/<name>.json.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public interface RegistryAccess {
	<E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

	default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
		return registryOrThrow(key);
	}

	/** The data file data/<namespace>/<dir>/<path>.json read from every classpath root, in order. */
	private static List<JsonObject> readData(ResourceLocation id, String dir) {
		try {
			List<JsonObject> found = new java.util.ArrayList<>();
			for (URL url : Collections.list(RegistryAccess.class.getClassLoader().getResources("data/" + id.getNamespace() + "/" + dir + "/" + id.getPath() + ".json")))
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					found.add(JsonParser.parseReader(reader).getAsJsonObject());
				}
			return found;
		} catch (IOException e) {
			throw new IllegalStateException("Could not read data " + id, e);
		}
	}

	/** Whether the tag lists id, directly or through a tag it names (entity type tags live in tags/entity_types). */
	static boolean isInTag(TagKey<?> tag, ResourceLocation id) {
		// Each tag's values are read once and cached in the static TAGS for the rest of the
		// process, whereas Minecraft reloads tags with its data packs.
		return Frozen.TAGS.computeIfAbsent(tag.registry().location().getPath() + "s/" + tag.location(), k -> tagValues(tag.location(), "tags/" + tag.registry().location().getPath() + "s")).contains(id);
	}

	private static Set<ResourceLocation> tagValues(ResourceLocation tag, String dir) {
		Set<ResourceLocation> values = new LinkedHashSet<>();
		for (JsonObject file : readData(tag, dir)) {
			if (file.has("replace") && file.get("replace").getAsBoolean())
				values.clear();
			for (JsonElement e : file.getAsJsonArray("values")) {
				String value = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
				if (value.startsWith("#"))
					values.addAll(tagValues(new ResourceLocation(value.substring(1)), dir));
				else
					values.add(new ResourceLocation(value));
			}
		}
		return values;
	}

	class Frozen implements RegistryAccess {
		static final Map<String, Set<ResourceLocation>> TAGS = new HashMap<>();
		private static final Map<String, String> VANILLA_MESSAGE_IDS = Map.of("player_attack", "player", "mob_attack", "mob", "mob_projectile", "mob", "player_explosion", "explosion.player");
		private final MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE) {
			@Override
			public Holder.Reference<DamageType> getHolderOrThrow(ResourceKey<DamageType> id) {
				if (!entries().containsKey(id))
					for (JsonObject json : readData(id.location(), "damage_type"))
						register(id, new DamageType(json.get("message_id").getAsString(), json.has("scaling") ? json.get("scaling").getAsString() : "when_caused_by_living_non_player", json.get("exhaustion").getAsFloat()));
				return super.getHolderOrThrow(id);
			}
		};

		@SuppressWarnings("unchecked")
		public Frozen() {
			try {
				for (Field field : DamageTypes.class.getFields())
					if (field.get(null) instanceof ResourceKey<?> key) {
						String path = key.location().getPath();
						String camel = java.util.regex.Pattern.compile("_([a-z])").matcher(path).replaceAll(m -> m.group(1).toUpperCase());
						// Vanilla message ids come from the path in camel case, so in_fire gives
						// inFire, except for the four paths in VANILLA_MESSAGE_IDS; each gets
						// exhaustion 0.1 and the default scaling, which Minecraft sets per type.
						damageTypes.register((ResourceKey<DamageType>) key, new DamageType(VANILLA_MESSAGE_IDS.getOrDefault(path, camel), "when_caused_by_living_non_player", 0.1f));
					}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
			if (key.location().equals(Registries.DAMAGE_TYPE.location()))
				return (Registry<E>) damageTypes;
			throw new IllegalStateException("Missing registry: " + key);
		}
	}
}
