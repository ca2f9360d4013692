// Stand-in for Minecraft 1.20.1's Player (with Forge 47's hooks): a named living entity that attacks
// when told to (the console drives it); damage to it scales with difficulty.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public abstract class Player extends LivingEntity {
	private final String name;

	protected Player(Level level, String name) {
		super(EntityType.PLAYER, level);
		this.name = name;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.KNOCKBACK_RESISTANCE).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22284_)
				.m_22266_(Attributes.ARMOR_TOUGHNESS).m_22268_(Attributes.f_22281_, 1.0);
	}

	@Override
	public Component m_7755_() {
		return Component.m_237113_(name);
	}

	@Override
	protected float m_6380_(Pose pose, EntityDimensions dimensions) {
		return 1.62F;
	}

	public void m_5661_(Component message, boolean actionBar) {
	}

	/** LivingAttackEvent with the amount as dealt, then the amount scaled by difficulty (Peaceful 0, Easy half + 1, Hard 1.5 times). */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)))
			return false;
		if (source.m_7986_())
			amount = switch (m_9236_().m_46791_()) {
				case PEACEFUL -> 0.0F;
				case EASY -> Math.min(amount / 2.0F + 1.0F, amount);
				case HARD -> amount * 3.0F / 2.0F;
				default -> amount;
			};
		return amount != 0.0F && super.m_6469_(source, amount);
	}

	/** A melee hit with the player's attack damage. */
	public void m_5706_(Entity target) {
		target.m_6469_(m_9236_().m_269111_().playerAttack(this), (float) m_21133_(Attributes.f_22281_));
	}
}
