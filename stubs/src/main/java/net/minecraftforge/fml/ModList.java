// Stand-in for Forge 47's ModList: the ids of the loaded mods.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
	private static final ModList INSTANCE = new ModList();
	public final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "geckolib"));

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(String modid) {
		return loaded.contains(modid);
	}
}
