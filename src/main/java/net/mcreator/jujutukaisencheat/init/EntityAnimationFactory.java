/*
 * Hands over a one-shot animation request on each living-entity tick for four entity types. When
 * the synced animation string holds anything other than "undefined", it is copied into the
 * entity's animationprocedure field and the synced value is reset to "undefined", so each request
 * is taken only once. The four type checks are separate ifs with identical bodies.
 */
package net.mcreator.jujutukaisencheat.init;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.Hudun2Entity;
import net.mcreator.jujutukaisencheat.entity.MagicringEntity;
import net.mcreator.jujutukaisencheat.entity.Shield2Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber()
public class EntityAnimationFactory {
	@SubscribeEvent()
	public static void onEntityTick(LivingEvent.LivingTickEvent event) {
		if (event == null || event.getEntity() == null) {
			return;
		}
		if (event.getEntity() instanceof DemoEntity animatable) {
			String animation = animatable.getSyncedAnimation();
			// getSyncedAnimation must not return null, since equals is called on it. A request
			// "abc" is moved over on one tick; the next tick sees "undefined" and leaves
			// animationprocedure alone.
			if (!animation.equals("undefined")) {
				animatable.setAnimation("undefined");
				animatable.animationprocedure = animation;
			}
		}
		if (event.getEntity() instanceof Shield2Entity animatable) {
			String animation = animatable.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				animatable.setAnimation("undefined");
				animatable.animationprocedure = animation;
			}
		}
		if (event.getEntity() instanceof MagicringEntity animatable) {
			String animation = animatable.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				animatable.setAnimation("undefined");
				animatable.animationprocedure = animation;
			}
		}
		if (event.getEntity() instanceof Hudun2Entity animatable) {
			String animation = animatable.getSyncedAnimation();
			if (!animation.equals("undefined")) {
				animatable.setAnimation("undefined");
				animatable.animationprocedure = animation;
			}
		}
	}
}
