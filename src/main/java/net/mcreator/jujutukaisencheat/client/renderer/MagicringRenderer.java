/*
 * Renders MagicringEntity with GeckoLib's GeoEntityRenderer. Each renderer instance gets its own
 * new MagicringModel, which supplies the geometry and animation resources.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.MagicringEntity;
import net.mcreator.jujutukaisencheat.entity.model.MagicringModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MagicringRenderer extends GeoEntityRenderer<MagicringEntity> {
	public MagicringRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new MagicringModel());
	}
}
