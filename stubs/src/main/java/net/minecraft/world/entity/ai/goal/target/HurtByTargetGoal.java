// Stand-in for Minecraft 1.20.1's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends TargetGoal {
	private final Class<?>[] toIgnoreDamage;
	private int timestamp;

	public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
		super(mob);
		this.toIgnoreDamage = toIgnoreDamage;
		m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		LivingEntity attacker = mob.m_21188_();
		if (mob.m_21213_() == timestamp || attacker == null)
			return false;
		for (Class<?> c : toIgnoreDamage)
			if (c.isInstance(attacker))
				return false;
		return canAttack(attacker);
	}

	@Override
	public void m_8056_() {
		// Unlike the game, no 300-tick memory of an unseen target: it is kept while alive and in
		// range.
		mob.m_6710_(mob.m_21188_());
		targetMob = mob.m_5448_();
		timestamp = mob.m_21213_();
	}
}
