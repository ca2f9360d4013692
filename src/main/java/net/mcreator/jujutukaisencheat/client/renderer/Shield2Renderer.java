/*
 * Draws Shield2Entity through GeckoLib's GeoEntityRenderer. A fresh Shield2Model is built per
 * renderer instance and supplies the entity's geometry and animations.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Shield2Entity;
import net.mcreator.jujutukaisencheat.entity.model.Shield2Model;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class Shield2Renderer extends GeoEntityRenderer<Shield2Entity> {
	public Shield2Renderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new Shield2Model());
	}
}
