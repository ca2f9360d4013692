/*
 * Draws Magic02Entity on the client as a chicken-shaped mob with a single texture. The model and
 * shadow are fixed in the constructor, and the texture lookup answers for every entity rendered.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Magic02Entity;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class Magic02Renderer extends MobRenderer<Magic02Entity, ChickenModel<Magic02Entity>> {

	/**
	 * The chicken model comes from the context's part for layer ModelLayers.f_171277_. The third
	 * argument, 0.11f, is the shadow radius MobRenderer draws under the entity.
	 */
	public Magic02Renderer(EntityRendererProvider.Context context) {
		super(context, new ChickenModel(context.m_174023_(ModelLayers.f_171277_)), 0.11f);

	}

	/**
	 * The entity is not consulted, so all Magic02Entity instances look identical.
	 */
	public ResourceLocation m_5478_(Magic02Entity entity) {
		return new ResourceLocation("jujutukaisencheat:textures/entities/uta.png");
	}

}
