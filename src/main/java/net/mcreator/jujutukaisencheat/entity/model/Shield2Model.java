/*
 * Supplies GeckoLib with the shield_2 animation, geo and texture paths for Shield2Entity; the
 * entity parameter goes unused, and the animation names Shield2Entity plays are looked up in that
 * animation file.
 */
package net.mcreator.jujutukaisencheat.entity.model;

import net.mcreator.jujutukaisencheat.entity.Shield2Entity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Shield2Model extends GeoModel<Shield2Entity> {
	public ResourceLocation getAnimationResource(Shield2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "animations/shield_2.animation.json");
	}

	public ResourceLocation getModelResource(Shield2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "geo/shield_2.geo.json");
	}

	public ResourceLocation getTextureResource(Shield2Entity entity) {
		return new ResourceLocation("jujutukaisencheat", "textures/entities/shield_2.png");
	}
}
