// Stand-in for Minecraft 1.20.1's MobEffects: the vanilla effects this mod names, registered into
// ForgeRegistries.MOB_EFFECTS. What they do is applied by LivingEntity and MobEffectInstance.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
	/**
	 * These effects carry no attribute modifiers, unlike vanilla, where speed, slowness, strength
	 * and weakness hold theirs on the effect itself.
	 */
	public static final MobEffect f_19596_ = register("speed", MobEffectCategory.BENEFICIAL, 3402751);
	public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 5926017), MOVEMENT_SLOWDOWN = f_19597_;
	public static final MobEffect f_19600_ = register("strength", MobEffectCategory.BENEFICIAL, 16762624);
	public static final MobEffect f_19605_ = register("regeneration", MobEffectCategory.BENEFICIAL, 13458603);
	public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL, 9520880);
	public static final MobEffect f_19609_ = register("invisibility", MobEffectCategory.BENEFICIAL, 16185078);
	public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL, 4738376);
	public static final MobEffect f_19617_ = register("absorption", MobEffectCategory.BENEFICIAL, 2445989);
	public static final MobEffect f_19591_ = register("slow_falling", MobEffectCategory.BENEFICIAL, 15978425);
	public static final MobEffect f_19593_ = register("dolphins_grace", MobEffectCategory.BENEFICIAL, 8954814);

	private static MobEffect register(String name, MobEffectCategory category, int color) {
		return ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), new MobEffect(category, color));
	}
}
