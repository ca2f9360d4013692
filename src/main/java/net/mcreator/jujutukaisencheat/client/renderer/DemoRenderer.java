/*
 * Draws DemoEntity with GeckoLib's GeoEntityRenderer. Each renderer instance gets its own new
 * DemoModel, which supplies the entity's geometry and animations.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.model.DemoModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DemoRenderer extends GeoEntityRenderer<DemoEntity> {
	public DemoRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new DemoModel());
	}
}
