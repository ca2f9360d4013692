// Stand-in for Minecraft 1.20.1's BlockPos: only the members this mod calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
	public BlockPos(int x, int y, int z) { super(x, y, z); }

	public static BlockPos m_274561_(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }
	public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }

	private BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
	public BlockPos below() { return offset(0, -1, 0); }
	public BlockPos above() { return offset(0, 1, 0); }
	public BlockPos east() { return offset(1, 0, 0); }
	public BlockPos west() { return offset(-1, 0, 0); }
	public BlockPos south() { return offset(0, 0, 1); }
	public BlockPos north() { return offset(0, 0, -1); }
}
