// Stand-in for Minecraft 1.20.1's MeleeAttackGoal: walks at the target and hits it when within reach,
// at most once every 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob f_25540_;
	private final double speedModifier;
	private final boolean followingTargetEvenIfNotSeen;
	private int ticksUntilNextPathRecalculation, ticksUntilNextAttack;

	public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
		this.f_25540_ = mob;
		this.speedModifier = speedModifier;
		this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		LivingEntity target = f_25540_.m_5448_();
		// Needs only a living target; the game also needs a path to it or to be within reach.
		return target != null && target.m_6084_();
	}

	@Override
	public boolean m_8045_() {
		return m_8036_() && (followingTargetEvenIfNotSeen || !f_25540_.m_21573_().m_26571_());
	}

	@Override
	public void m_8056_() {
		f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speedModifier);
		ticksUntilNextPathRecalculation = 0;
		ticksUntilNextAttack = 0;
	}

	@Override
	public void m_8041_() {
		f_25540_.m_21573_().m_26573_();
	}

	@Override
	public void m_8037_() {
		LivingEntity target = f_25540_.m_5448_();
		if (target == null)
			return;
		f_25540_.m_5616_(f_25540_.yawTo(target.m_20185_(), target.m_20189_()));
		// Repaths on this timer without the game's line-of-sight check or its extra delay for
		// distant targets.
		if (--ticksUntilNextPathRecalculation <= 0) {
			ticksUntilNextPathRecalculation = 4 + (int) (f_25540_.m_9236_().m_213780_().m_188501_() * 7);
			f_25540_.m_21573_().m_5624_(target, speedModifier);
		}
		ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
		if (f_25540_.m_20280_(target) <= m_6639_(target) && ticksUntilNextAttack <= 0) {
			ticksUntilNextAttack = 20;
			f_25540_.m_7327_(target);
		}
	}

	protected double m_6639_(LivingEntity target) {
		return f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
	}
}
