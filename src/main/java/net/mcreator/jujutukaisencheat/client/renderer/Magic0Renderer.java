/*
 * Renders Magic0Entity client-side as a chicken-shaped mob with a constant texture. Unlike the
 * Magic01 through Magic05 renderers, it uses a 0.01f shadow radius, so the shadow is barely
 * visible.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Magic0Entity;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class Magic0Renderer extends MobRenderer<Magic0Entity, ChickenModel<Magic0Entity>> {

	/**
	 * Builds the chicken model from the context's part for ModelLayers.f_171277_. The 0.01f
	 * argument is the shadow radius, far smaller than the 0.11f used by the sibling renderers.
	 */
	public Magic0Renderer(EntityRendererProvider.Context context) {
		super(context, new ChickenModel(context.m_174023_(ModelLayers.f_171277_)), 0.01f);

	}

	/**
	 * The entity argument is ignored, so every instance shares uta.png.
	 */
	public ResourceLocation m_5478_(Magic0Entity entity) {
		return new ResourceLocation("jujutukaisencheat:textures/entities/uta.png");
	}

}
