// Stand-in for Minecraft 1.20.1's FloatGoal: swims up while deep enough in water.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
	private final Mob mob;

	public FloatGoal(Mob mob) {
		this.mob = mob;
		m_7021_(EnumSet.of(Goal.Flag.JUMP));
	}

	@Override
	public boolean m_8036_() {
		return mob.m_20069_() && mob.m_204036_(FluidTags.f_13131_) > (mob.m_20192_() < 0.4 ? 0.0 : 0.4) || mob.m_20077_();
	}

	@Override
	public void m_8037_() {
		if (mob.m_9236_().m_213780_().m_188501_() < 0.8F)
			mob.m_6862_(true);
	}
}
