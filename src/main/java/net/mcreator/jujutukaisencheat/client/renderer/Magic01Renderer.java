/*
 * Draws Magic01Entity on the client as a chicken-shaped mob with one fixed texture. The
 * constructor sets the model and shadow once, and the texture lookup supplies the image for each
 * entity drawn.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Magic01Entity;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class Magic01Renderer extends MobRenderer<Magic01Entity, ChickenModel<Magic01Entity>> {

	/**
	 * Builds the chicken model from the context's part for layer ModelLayers.f_171277_. The 0.11f
	 * passed to MobRenderer is the shadow radius, which gives a small shadow.
	 */
	public Magic01Renderer(EntityRendererProvider.Context context) {
		super(context, new ChickenModel(context.m_174023_(ModelLayers.f_171277_)), 0.11f);

	}

	/**
	 * Ignores the entity argument, so every instance shares uta.png whatever its state.
	 */
	public ResourceLocation m_5478_(Magic01Entity entity) {
		return new ResourceLocation("jujutukaisencheat:textures/entities/uta.png");
	}

}
