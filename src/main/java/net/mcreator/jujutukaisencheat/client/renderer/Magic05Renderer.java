/*
 * Draws Magic05Entity on the client with a chicken model and a fixed texture. Model and shadow are
 * set once at construction, and the texture method answers for each entity rendered.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Magic05Entity;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class Magic05Renderer extends MobRenderer<Magic05Entity, ChickenModel<Magic05Entity>> {

	/**
	 * Takes the context's part for layer ModelLayers.f_171277_ to make the model. The 0.11f passed
	 * to MobRenderer is the shadow radius.
	 */
	public Magic05Renderer(EntityRendererProvider.Context context) {
		super(context, new ChickenModel(context.m_174023_(ModelLayers.f_171277_)), 0.11f);

	}

	/**
	 * Returns one constant texture no matter which entity is passed in.
	 */
	public ResourceLocation m_5478_(Magic05Entity entity) {
		return new ResourceLocation("jujutukaisencheat:textures/entities/uta.png");
	}

}
