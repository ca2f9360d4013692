// Stand-in for Minecraft 1.20.1's DamageSources: the sources the stand-in deals, with their types
// looked up in the level's damage type registry.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	private final Registry<DamageType> damageTypes;

	public DamageSources(RegistryAccess registryAccess) {
		this.damageTypes = registryAccess.registryOrThrow(Registries.f_268580_);
	}

	private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
		return new DamageSource(damageTypes.getHolderOrThrow(key), direct, causing);
	}

	/**
	 * A new source is built on each call, where vanilla hands out one cached source per
	 * entity-less type, so these are never the same object.
	 */
	public DamageSource genericKill() {
		return source(DamageTypes.GENERIC_KILL, null, null);
	}

	public DamageSource drown() {
		return source(DamageTypes.f_268722_, null, null);
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return source(DamageTypes.MOB_ATTACK, mob, mob);
	}

	public DamageSource playerAttack(Player player) {
		return source(DamageTypes.f_268464_, player, player);
	}

	public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
		return source(DamageTypes.ARROW, arrow, owner);
	}
}
