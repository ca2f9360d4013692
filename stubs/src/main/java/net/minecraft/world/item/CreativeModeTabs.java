// Stand-in for Minecraft 1.20.1's CreativeModeTabs: the vanilla tab keys the stand-in knows, and
// each tab's entries as BuildCreativeModeTabContentsEvent added them, in order.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTabs {
	public static final ResourceKey<CreativeModeTab> f_256731_ = ResourceKey.create(Registries.f_279569_, new ResourceLocation("spawn_eggs"));
	public static final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> CONTENTS = new LinkedHashMap<>(Map.of(f_256731_, new ArrayList<>()));
}
