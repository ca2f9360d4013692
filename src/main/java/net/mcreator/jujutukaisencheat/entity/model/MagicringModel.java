/*
 * Maps MagicringEntity to its animation, geometry and texture files in the jujutukaisencheat
 * namespace; each getter ignores its entity and builds a new ResourceLocation per call, so all
 * instances share the same magicring assets.
 */
package net.mcreator.jujutukaisencheat.entity.model;

import net.mcreator.jujutukaisencheat.entity.MagicringEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MagicringModel extends GeoModel<MagicringEntity> {
	public ResourceLocation getAnimationResource(MagicringEntity entity) {
		return new ResourceLocation("jujutukaisencheat", "animations/magicring.animation.json");
	}

	public ResourceLocation getModelResource(MagicringEntity entity) {
		return new ResourceLocation("jujutukaisencheat", "geo/magicring.geo.json");
	}

	public ResourceLocation getTextureResource(MagicringEntity entity) {
		return new ResourceLocation("jujutukaisencheat", "textures/entities/magicring.png");
	}
}
