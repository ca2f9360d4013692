/*
 * A harmful MobEffect with a fixed colour and no behaviour overridden here.
 */
package net.mcreator.jujutukaisencheat.potion;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffect;

public class DamageMobEffect extends MobEffect {
	public DamageMobEffect() {
		super(MobEffectCategory.HARMFUL, -10092544);
	}
}
