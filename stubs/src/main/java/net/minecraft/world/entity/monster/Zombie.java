// Stand-in for Minecraft 1.20.1's Zombie, kept minimal so the console can summon one: vanilla size
// and attributes, it strolls, fights back and attacks its target in melee.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
	public Zombie(EntityType<? extends Zombie> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
		f_21345_.m_25352_(7, new RandomStrollGoal(this, 1.0));
		f_21346_.m_25352_(1, new HurtByTargetGoal(this));
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
	}
}
