// Stand-in for Minecraft 1.20.1's VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

	public List<AABB> m_83299_() { return boxes; }

	public boolean m_83281_() { return boxes.isEmpty(); }
}
