// Stand-in for Minecraft 1.20.1's pathfinder Node: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

public class Node {
	public final int f_77271_, f_77272_, f_77273_;

	public Node(int x, int y, int z) {
		f_77271_ = x;
		f_77272_ = y;
		f_77273_ = z;
	}
}
