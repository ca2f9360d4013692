// Stand-in for Minecraft 1.20.1's GoalSelector: each tick stops the running goals that cannot
// continue, starts the goals that can be used when no goal of better priority holds one of their
// flags (interrupting worse ones), then ticks the running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
	private final List<WrappedGoal> goals = new ArrayList<>();
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

	public void m_25352_(int priority, Goal goal) {
		goals.add(new WrappedGoal(priority, goal));
	}

	public void tick() {
		for (WrappedGoal g : goals)
			if (g.running && !g.goal.m_8045_())
				g.stop();
		lockedFlags.values().removeIf(g -> !g.running);
		for (WrappedGoal g : goals)
			if (!g.running && g.goal.m_7684_().stream().allMatch(f -> !lockedFlags.containsKey(f) || lockedFlags.get(f).goal.m_6767_() && g.priority < lockedFlags.get(f).priority) && g.goal.m_8036_()) {
				for (Goal.Flag f : g.goal.m_7684_()) {
					WrappedGoal old = lockedFlags.put(f, g);
					if (old != null && old.running)
						old.stop();
				}
				g.running = true;
				g.goal.m_8056_();
			}
		for (WrappedGoal g : goals)
			if (g.running)
				g.goal.m_8037_();
	}

	private static class WrappedGoal {
		final int priority;
		final Goal goal;
		boolean running;

		WrappedGoal(int priority, Goal goal) {
			this.priority = priority;
			this.goal = goal;
		}

		void stop() {
			running = false;
			goal.m_8041_();
		}
	}
}
