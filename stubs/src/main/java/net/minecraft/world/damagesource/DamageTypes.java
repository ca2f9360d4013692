// Stand-in for Minecraft 1.20.1's DamageTypes: the keys of the vanilla damage types this mod names,
// plus those the stand-in's own damage uses (kill, mob attacks, arrows) and generic, the
// console's default.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
	ResourceKey<DamageType> f_268722_ = key("drown"), DROWN = f_268722_;
	ResourceKey<DamageType> f_268464_ = key("player_attack"), PLAYER_ATTACK = f_268464_;
	ResourceKey<DamageType> GENERIC = key("generic"), GENERIC_KILL = key("generic_kill"), MOB_ATTACK = key("mob_attack"), ARROW = key("arrow");

	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.f_268580_, new ResourceLocation("minecraft", name));
	}
}
