// Stand-in for Minecraft 1.20.1's BlockState (with the BlockStateBase members this mod calls): one
// state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private static final VoxelShape CUBE = Shapes.create(new AABB(0, 0, 0, 1, 1, 1));
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block m_60734_() {
		return block;
	}

	public Block getBlock() {
		return m_60734_();
	}

	public boolean isAir() {
		return block == Blocks.AIR;
	}

	public boolean m_280296_() {
		return block.solid;
	}

	public boolean isSolid() {
		return m_280296_();
	}

	public FluidState m_60819_() {
		return block instanceof LiquidBlock ? FluidState.WATER : FluidState.EMPTY;
	}

	public FluidState getFluidState() {
		return m_60819_();
	}

	public float getDestroySpeed(BlockGetter level, BlockPos pos) {
		return block.hardness;
	}

	/**
	 * Full cube if solid, else empty; in the game each block supplies its own shape, partial for
	 * slabs or stairs.
	 */
	public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
		return block.solid ? CUBE : Shapes.empty();
	}
}
