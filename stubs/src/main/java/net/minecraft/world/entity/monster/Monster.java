// Stand-in for Minecraft 1.20.1's Monster: a hostile pathfinder mob.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob {
	protected Monster(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	@Override
	protected SoundSource soundSource() {
		return SoundSource.HOSTILE;
	}

	/** The stand-in has no light engine and no night: a position is dark when a solid block covers it from the sky. */
	public static boolean m_219009_(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
		for (int y = pos.getY() + 1; y < 320; y++)
			if (level.m_8055_(new BlockPos(pos.getX(), y, pos.getZ())).m_280296_())
				return true;
		return false;
	}
}
