// Stand-in for Minecraft 1.20.1's FluidTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
	private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(new ResourceLocation("fluid"));
	public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(FLUID, new ResourceLocation("water"));
	public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(FLUID, new ResourceLocation("lava"));
}
