// Stand-in for Minecraft 1.20.1's DefaultAttributes (with Forge 47's additions): each living entity
// type's attributes; the vanilla ones the stand-in can create, plus what EntityAttributeCreationEvent puts.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
	/** Filled by the vanilla entries and by EntityAttributeCreationEvent. */
	public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(EntityType.f_20557_, Cow.createAttributes().m_22265_(),
			EntityType.IRON_GOLEM, IronGolem.createAttributes().m_22265_(), EntityType.ZOMBIE, Zombie.createAttributes().m_22265_(), EntityType.PLAYER, Player.createAttributes().m_22265_()));

	public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
		AttributeSupplier supplier = SUPPLIERS.get(type);
		if (supplier == null)
			throw new IllegalStateException("No attributes for entity type " + type + ": EntityAttributeCreationEvent put none");
		return supplier;
	}
}
