// Stand-in for Minecraft 1.20.1's IronGolem, kept minimal so the console can summon one: vanilla
// size and attributes, it strolls, fights back and attacks its target in melee.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
	public IronGolem(EntityType<? extends IronGolem> type, Level level) {
		super(type, level);
		m_274367_(1.0F);
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
		f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.6));
		f_21346_.m_25352_(2, new HurtByTargetGoal(this));
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.KNOCKBACK_RESISTANCE, 1.0).m_22268_(Attributes.f_22281_, 15.0);
	}
}
