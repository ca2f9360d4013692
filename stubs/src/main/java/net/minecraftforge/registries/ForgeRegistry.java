// Stand-in for Forge 47's ForgeRegistry: names to values; the vanilla entries come from a holder
// class whose static fields register themselves the first time the registry is read.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
	public static final List<ForgeRegistry<?>> ALL = new ArrayList<>();
	private final ResourceKey<? extends Registry<V>> key;
	private final String vanillaHolder;
	private boolean bootstrapped;
	private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
	private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();

	public ForgeRegistry(String name, String vanillaHolder) {
		this.key = ResourceKey.createRegistryKey(new ResourceLocation(name));
		this.vanillaHolder = vanillaHolder;
		ALL.add(this);
	}

	@SuppressWarnings("unchecked")
	public static <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
		for (ForgeRegistry<?> r : ALL)
			if (r.key.location().equals(key.location()))
				return (ForgeRegistry<V>) r;
		return new ForgeRegistry<>(key.location().toString(), null);
	}

	private void bootstrap() {
		if (bootstrapped || vanillaHolder == null)
			return;
		bootstrapped = true;
		try {
			Class.forName(vanillaHolder, true, ForgeRegistry.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// no vanilla entries of this kind are called
		}
	}

	public <T extends V> T register(ResourceLocation name, T value) {
		if (values.containsKey(name))
			throw new IllegalStateException("Duplicate registration " + name + " in " + key.location());
		// The same value under a second name is accepted, and getKey then gives the newer name;
		// Forge rejects a value registered twice.
		values.put(name, value);
		keys.put(value, name);
		return value;
	}

	@Override
	public V getValue(ResourceLocation name) {
		bootstrap();
		return values.get(name);
	}

	@Override
	public ResourceLocation getKey(V value) {
		bootstrap();
		return keys.get(value);
	}

	@Override
	public boolean containsKey(ResourceLocation name) {
		bootstrap();
		return values.containsKey(name);
	}

	public Collection<ResourceLocation> getKeys() {
		bootstrap();
		return values.keySet();
	}
}
