// Stand-in for GeckoLib 4's GeoEntityRenderer: draws nothing; each frame it hands the entity's movement and head
// angles to the model, which runs the controllers and setCustomAnimations.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
	protected final GeoModel<T> model;

	public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
		super(renderManager);
		this.model = model;
	}

	public GeoModel<T> getGeoModel() {
		return model;
	}

	public ResourceLocation m_5478_(T animatable) {
		return model.getTextureResource(animatable);
	}

	@Override
	public void render(T animatable, float partialTick) {
		float limbSwingAmount = 0, netHeadYaw = 0;
		if (animatable instanceof LivingEntity living) {
			Vec3 motion = living.m_20184_();
			limbSwingAmount = (float) Math.min(1, 4 * Math.sqrt(motion.m_7096_() * motion.m_7096_() + motion.m_7094_() * motion.m_7094_()));
			netHeadYaw = ((living.f_20885_ - living.f_20883_) % 360 + 540) % 360 - 180;
		}
		AnimationState<T> state = new AnimationState<>(limbSwingAmount, !(limbSwingAmount > -0.15F && limbSwingAmount < 0.15F));
		// These values always report not sitting and not a child, while GeckoLib takes them from
		// the entity's riding state and baby flag.
		state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, false, netHeadYaw, animatable.m_146909_()));
		model.handleAnimations(animatable, animatable.getId(), state, animatable.f_19797_ + partialTick);
	}
}
