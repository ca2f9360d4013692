// Stand-in for Minecraft 1.20.1's RandomStrollGoal: now and then walks to a random point within 10
// blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speedModifier;
	private double wantedX, wantedY, wantedZ;

	public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		m_7021_(EnumSet.of(Goal.Flag.MOVE));
	}

	@Override
	public boolean m_8036_() {
		RandomSource random = mob.m_9236_().m_213780_();
		if ((int) (random.m_188501_() * 120) != 0)
			return false;
		// Offsets of -10 to 10 at this height; the game picks a reachable spot up to 7 blocks up
		// or down.
		wantedX = mob.m_20185_() + (int) (random.m_188501_() * 21) - 10;
		wantedY = mob.m_20186_();
		wantedZ = mob.m_20189_() + (int) (random.m_188501_() * 21) - 10;
		return true;
	}

	@Override
	public boolean m_8045_() {
		return !mob.m_21573_().m_26571_();
	}

	@Override
	public void m_8056_() {
		mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
	}

	@Override
	public void m_8041_() {
		mob.m_21573_().m_26573_();
	}
}
