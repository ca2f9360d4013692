// Stand-in for Minecraft 1.20.1's ModelLayers: only the members this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
	public static final ModelLayerLocation f_171277_ = new ModelLayerLocation(new ResourceLocation("minecraft", "chicken"), "main");
	public static final ModelLayerLocation f_171241_ = new ModelLayerLocation(new ResourceLocation("minecraft", "slime"), "main");
}
