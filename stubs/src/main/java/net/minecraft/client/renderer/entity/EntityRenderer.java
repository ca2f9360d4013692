// Stand-in for Minecraft 1.20.1's EntityRenderer: draws nothing; render is the per-frame hook of the client stand-in.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract ResourceLocation m_5478_(T entity);

	public void render(T entity, float partialTick) {
	}
}
