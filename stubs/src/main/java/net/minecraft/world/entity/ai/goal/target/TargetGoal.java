// Stand-in for Minecraft 1.20.1's TargetGoal: keeps the mob's target while it lives and stays within
// follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
	protected final Mob mob;
	protected LivingEntity targetMob;

	protected TargetGoal(Mob mob) {
		this.mob = mob;
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
		if (!canAttack(target))
			return false;
		double range = mob.m_21133_(Attributes.f_22277_);
		if (mob.m_20280_(target) > range * range)
			return false;
		mob.m_6710_(target);
		return true;
	}

	@Override
	public void m_8041_() {
		mob.m_6710_(null);
		targetMob = null;
	}

	protected boolean canAttack(LivingEntity target) {
		// Checks only a live target other than the mob; the game also rejects allies and
		// invulnerable players.
		return target != null && target != mob && target.m_6084_();
	}
}
