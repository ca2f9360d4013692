// Stand-in for Minecraft 1.20.1's RandomLookAroundGoal: now and then turns the head a random way for
// one to two seconds.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
	private final Mob mob;
	private double relX, relZ;
	private int lookTime;

	public RandomLookAroundGoal(Mob mob) {
		this.mob = mob;
		m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		return mob.m_9236_().m_213780_().m_188501_() < 0.02F;
	}

	@Override
	public boolean m_8045_() {
		return lookTime >= 0;
	}

	@Override
	public void m_8056_() {
		double angle = Math.PI * 2 * mob.m_9236_().m_213780_().m_188500_();
		relX = Math.cos(angle);
		relZ = Math.sin(angle);
		lookTime = 20 + (int) (mob.m_9236_().m_213780_().m_188501_() * 20);
	}

	@Override
	public void m_8037_() {
		--lookTime;
		mob.m_5616_(mob.yawTo(mob.m_20185_() + relX, mob.m_20189_() + relZ));
	}
}
