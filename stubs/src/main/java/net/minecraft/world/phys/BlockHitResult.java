// Stand-in for Minecraft 1.20.1's BlockHitResult: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
	private final boolean miss;
	private final BlockPos pos;

	/** A hit on the block at pos, at location. */
	public BlockHitResult(Vec3 location, BlockPos pos) { this(location, pos, false); }

	private BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
		super(location);
		this.pos = pos;
		this.miss = miss;
	}

	public static BlockHitResult miss(Vec3 location, BlockPos pos) { return new BlockHitResult(location, pos, true); }

	public BlockPos getBlockPos() { return pos; }

	@Override
	public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
