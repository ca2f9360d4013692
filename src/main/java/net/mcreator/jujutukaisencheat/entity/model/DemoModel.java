/*
 * Supplies GeckoLib with the model and animation files shared by every DemoEntity and a texture
 * chosen per entity, then adjusts bones each frame on top of the playing animation.
 * setCustomAnimations reads two values from the entity's data, tilts the AllBody bone by them, and
 * points the AllHead bone from the frame's head pitch and yaw, with yaw suppressed during swim,
 * jump and attacked animations.
 */
package net.mcreator.jujutukaisencheat.entity.model;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class DemoModel extends GeoModel<DemoEntity> {
	public ResourceLocation getAnimationResource(DemoEntity entity) {
		return new ResourceLocation("jujutukaisencheat", "animations/epsillion.animation.json");
	}

	public ResourceLocation getModelResource(DemoEntity entity) {
		return new ResourceLocation("jujutukaisencheat", "geo/epsillion.geo.json");
	}

	public ResourceLocation getTextureResource(DemoEntity entity) {
		// The file name is asked of the entity on every call, so getTexture() returning "abc"
		// resolves to textures/entities/abc.png.
		return new ResourceLocation("jujutukaisencheat", "textures/entities/" + entity.getTexture() + ".png");
	}

	@Override
	public void setCustomAnimations(DemoEntity animatable, long instanceId, AnimationState animationState) {
		EntityModelData entityData = (EntityModelData) animationState.getData(DataTickets.ENTITY_MODEL_DATA);
		String currentAnim = animatable.getLastMovementAnimation();
		// Values in [0,1] are used as read; outside that range 1.2 becomes 1.35 and -0.4 becomes
		// -0.48, and only the head offset below clamps the result.
		float bodyBlend = animatable.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase);
		// 如果超出 [0,1]，保留一点点外推但用小倍率而不是大跳变
		if (bodyBlend > 1f || bodyBlend < 0f) {
			// 小的外推因子 1.125
			bodyBlend *= 1.125f;
		}
		float bodySideRoll = animatable.m_20088_().m_135370_(DemoEntity.DATA_body_side_yaw);
		// 2) AllBody 旋转（若存在）
		if ((bodyBlend != 0f) || (bodySideRoll != 0f)) {
			// getBone can yield null when the model has no such bone, so each bone is checked
			// before use.
			CoreGeoBone body = this.getAnimationProcessor().getBone("AllBody");
			if (body != null) {
				// Body tilt is -1.3962634 radians per unit of blend: blend 0.5 gives about -0.698
				// and blend 1.35 about -1.885. The side roll below is written as read, unscaled.
				if (bodyBlend != 0f)
					body.setRotX(-1.3962634015954636F * bodyBlend);
				if (bodySideRoll != 0f)
					body.setRotZ(bodySideRoll);
			}
		}

		// 3) AllHead 旋转：x 轴为 headPitch 加上 elytra 偏移（限制在 ±90 度）
		CoreGeoBone head = this.getAnimationProcessor().getBone("AllHead");
		if (head != null) {
			// 游泳、跳跃和受击动画时不随 netHeadYaw 水平转头
			if ("swim".equals(currentAnim) || "swim_stand".equals(currentAnim)) {
				// Pitch adds 90 degrees times the blend clamped to [-1,1], then converts to
				// radians: headPitch 10 with blend 0.5 gives 55 degrees, about 0.96 rad, while
				// blend 1.35 is capped at an added 90.
				head.setRotX((float) ((entityData.headPitch() + 90.0f * Math.min(1.0f, Math.max(bodyBlend, -1.0f)))
						* Math.PI / 180.0f));
				head.setRotY(entityData.netHeadYaw() * 0.0f);
			} else {
				// Jump and attacked animations keep the same pitch but scale yaw by headYawScale,
				// which is zero here.
				if ("jump".equals(currentAnim) || "jump2".equals(currentAnim) || ("jump3".equals(currentAnim)
						|| "attacked".equals(currentAnim))) {
					float headYawScale = 0;
					head.setRotX((float) ((entityData.headPitch() + 90.0f * Math.min(1.0f, Math.max(bodyBlend, -1.0f)))
							* Math.PI / 180.0f));
					head.setRotY((float) ((entityData.netHeadYaw() * (headYawScale)) * Math.PI / 180.0f));
				} else {
					head.setRotX((float) ((entityData.headPitch() + 90.0f * Math.min(1.0f, Math.max(bodyBlend, -1.0f)))
							* Math.PI / 180.0f));
					// Every other animation follows the full netHeadYaw, so 30 degrees becomes
					// about 0.524 rad.
					head.setRotY((float) ((entityData.netHeadYaw() * (1.0f)) * Math.PI / 180.0f));
				}
			}
		}
	}
}
