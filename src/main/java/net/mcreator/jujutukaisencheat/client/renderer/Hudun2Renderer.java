/*
 * Renders Hudun2Entity through GeckoLib's GeoEntityRenderer. A new Hudun2Model is created for each
 * renderer and supplies the geometry and animations.
 */
package net.mcreator.jujutukaisencheat.client.renderer;

import net.mcreator.jujutukaisencheat.entity.Hudun2Entity;
import net.mcreator.jujutukaisencheat.entity.model.Hudun2Model;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class Hudun2Renderer extends GeoEntityRenderer<Hudun2Entity> {
	public Hudun2Renderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new Hudun2Model());
	}
}
