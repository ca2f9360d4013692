// Stand-in for Minecraft 1.20.1's BlockGetter: block states, rays through the block grid, floor height.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
	BlockState m_8055_(BlockPos pos);

	default BlockState getBlockState(BlockPos pos) {
		return m_8055_(pos);
	}

	/** Walks the ray cell by cell and returns the first collider block it enters (or starts in). */
	default BlockHitResult m_45547_(ClipContext context) {
		Vec3 from = context.from, to = context.to;
		double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
		int[] cell = new int[3], end = new int[3], step = new int[3];
		double[] next = new double[3], delta = new double[3];
		for (int i = 0; i < 3; i++) {
			cell[i] = (int) Math.floor(o[i]);
			end[i] = (int) Math.floor(o[i] + d[i]);
			step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
			delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[i]);
			next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : (step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i];
		}
		int steps = Math.abs(end[0] - cell[0]) + Math.abs(end[1] - cell[1]) + Math.abs(end[2] - cell[2]);
		for (int n = 0; n <= steps; n++) {
			BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
			if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
				AABB box = new AABB(cell[0], cell[1], cell[2], cell[0] + 1, cell[1] + 1, cell[2] + 1);
				if (box.contains(from))
					return new BlockHitResult(from, pos);
				var hit = box.clip(from, to);
				if (hit.isPresent())
					return new BlockHitResult(hit.get(), pos);
			}
			int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
			cell[axis] += step[axis];
			next[axis] += delta[axis];
		}
		return BlockHitResult.miss(to, BlockPos.m_274446_(to));
	}

	/** Top of the collider at pos (1), or of the one below (0), relative to pos; -infinity over air. */
	default double m_45573_(BlockPos pos) {
		if (!m_8055_(pos).m_60812_(this, pos).m_83281_())
			return 1;
		return m_8055_(pos.below()).m_60812_(this, pos.below()).m_83281_() ? Double.NEGATIVE_INFINITY : 0;
	}

	default double getBlockFloorHeight(BlockPos pos) {
		return m_45573_(pos);
	}
}
