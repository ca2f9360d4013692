// Stand-in for Minecraft 1.20.1's pathfinder Path: a list of nodes and the index of the next one.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
	private final List<Node> nodes;
	private int nextNodeIndex;

	public Path(List<Node> nodes, BlockPos target) {
		this.nodes = nodes;
	}

	public boolean m_77392_() {
		return nextNodeIndex >= nodes.size();
	}

	public int m_77398_() {
		return nodes.size();
	}

	public int m_77399_() {
		return nextNodeIndex;
	}

	public Node m_77375_(int index) {
		return nodes.get(index);
	}
}
