// Stand-in for Minecraft 1.20.1's MappedRegistry: a registry filled by code or by data files.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public Holder.Reference<T> register(ResourceKey<T> id, T value) {
		Holder.Reference<T> holder = new Holder.Reference<>(id, value);
		// A repeated key replaces its entry here, whereas Minecraft's registry rejects duplicate
		// keys.
		entries.put(id, holder);
		return holder;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public Map<ResourceKey<T>, Holder.Reference<T>> entries() {
		return entries;
	}

	@Override
	public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
		Holder.Reference<T> holder = entries.get(id);
		if (holder == null)
			throw new IllegalStateException("Missing key in " + key + ": " + id);
		return holder;
	}
}
