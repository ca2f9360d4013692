// Stand-in for Minecraft 1.20.1's Registry: entries by key, as holders.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
	Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

	default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
		return getHolderOrThrow(key);
	}
}
