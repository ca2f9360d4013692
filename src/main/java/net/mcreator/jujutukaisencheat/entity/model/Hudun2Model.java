/*
 * Gives GeckoLib three fixed resources for Hudun2Entity in the jujutukaisencheat namespace: the
 * hudun_2 animation JSON, geometry JSON and PNG texture. The entity argument is never read, so
 * every instance renders with the same files.
 */
package net.mcreator.jujutukaisencheat.entity.model;

import net.mcreator.jujutukaisencheat.entity.Hudun2Entity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Hudun2Model extends GeoModel<Hudun2Entity> {
	public ResourceLocation getAnimationResource(Hudun2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "animations/hudun_2.animation.json");
	}

	public ResourceLocation getModelResource(Hudun2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "geo/hudun_2.geo.json");
	}

	public ResourceLocation getTextureResource(Hudun2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "textures/entities/hudun_2.png");
	}
}
