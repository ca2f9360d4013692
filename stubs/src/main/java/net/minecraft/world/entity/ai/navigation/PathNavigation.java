// Stand-in for Minecraft 1.20.1's PathNavigation: no pathfinding; the mob turns toward its goal and
// walks straight at it, jumping when it runs into a wall or is below the goal in water.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
	protected final Mob mob;
	private Vec3 goal;
	private double speedModifier;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean m_26519_(double x, double y, double z, double speedModifier) {
		goal = new Vec3(x, y, z);
		this.speedModifier = speedModifier;
		return true;
	}

	public boolean m_5624_(Entity entity, double speedModifier) {
		return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speedModifier);
	}

	public void m_26573_() {
		goal = null;
		mob.m_7910_(0.0F);
	}

	public boolean m_26571_() {
		return goal == null;
	}

	/** The straight line of block positions from the mob to target. */
	@Nullable
	public Path m_7864_(BlockPos target, int accuracy) {
		BlockPos from = mob.m_20183_();
		int dx = target.getX() - from.getX(), dy = target.getY() - from.getY(), dz = target.getZ() - from.getZ();
		int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
		List<Node> nodes = new ArrayList<>();
		for (int i = 0; i <= steps; i++) {
			double t = steps == 0 ? 0 : (double) i / steps;
			nodes.add(new Node(from.getX() + (int) Math.round(dx * t), from.getY() + (int) Math.round(dy * t), from.getZ() + (int) Math.round(dz * t)));
		}
		return new Path(nodes, target);
	}

	/** Run by the mob each tick after its goals: done when within reach of the goal, else walk at it. */
	public void tick() {
		if (goal == null)
			return;
		double dx = goal.x - mob.m_20185_(), dz = goal.z - mob.m_20189_();
		float width = mob.m_20205_(), reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
		if (dx * dx + dz * dz < reach * reach && Math.abs(goal.y - mob.m_20186_()) < 1.0) {
			m_26573_();
			return;
		}
		float yaw = mob.yawTo(goal.x, goal.z);
		mob.m_146922_(yaw);
		mob.m_5618_(yaw);
		mob.m_7910_((float) (speedModifier * mob.m_21133_(Attributes.f_22279_)));
		if (mob.f_19862_ && mob.m_20096_() || mob.m_20069_() && goal.y > mob.m_20186_())
			mob.m_6862_(true);
	}
}
