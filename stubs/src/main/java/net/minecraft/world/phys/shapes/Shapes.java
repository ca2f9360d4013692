// Stand-in for Minecraft 1.20.1's Shapes: only the members the stand-in needs.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
	private static final VoxelShape EMPTY = new VoxelShape(List.of());

	public static VoxelShape empty() { return EMPTY; }

	public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }
}
