/*
 * Holds a deferred mob-effect registry with the single entry "damage", whose DamageMobEffect the
 * supplier constructs only when the registry event fires.
 */
package net.mcreator.jujutukaisencheat.init;

import net.mcreator.jujutukaisencheat.potion.DamageMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutukaisencheatModMobEffects {
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutukaisencheat");
	public static final RegistryObject<MobEffect> DAMAGE = REGISTRY.register("damage", () -> new DamageMobEffect());
}
