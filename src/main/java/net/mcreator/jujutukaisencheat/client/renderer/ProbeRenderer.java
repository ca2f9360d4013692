/*
 * Draws ProbeEntity on the client using a slime-shaped model rather than a chicken, with the same
 * texture path as the Magic renderers. The model and shadow are fixed at construction.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ProbeRenderer extends MobRenderer<ProbeEntity, SlimeModel<ProbeEntity>> {

	/**
	 * Builds a SlimeModel from the context's part for layer ModelLayers.f_171241_. The 0.11f value
	 * is the shadow radius handed to MobRenderer.
	 */
	public ProbeRenderer(EntityRendererProvider.Context context) {
		super(context, new SlimeModel(context.m_174023_(ModelLayers.f_171241_)), 0.11f);

	}

	/**
	 * The entity is not read, so every ProbeEntity renders with uta.png.
	 */
	public ResourceLocation m_5478_(ProbeEntity entity) {
		return new ResourceLocation("jujutukaisencheat:textures/entities/uta.png");
	}

}
