// Stand-in for Minecraft 1.20.1's Block: only the members this mod calls, plus the few properties
// the flat world needs (solid, hardness, fluid).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
	static final List<Block> BY_ID = new ArrayList<>();
	public final ResourceLocation name;
	public final boolean solid;
	public final float hardness;
	private final BlockState defaultState;

	public Block(String name, boolean solid, float hardness) {
		this.name = new ResourceLocation(name);
		this.solid = solid;
		this.hardness = hardness;
		this.defaultState = new BlockState(this);
		BY_ID.add(this);
	}

	public static int getId(BlockState state) {
		return BY_ID.indexOf(state.getBlock());
	}

	public static Block byId(int id) {
		return BY_ID.get(id);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public String m_7705_() {
		return "block." + name.getNamespace() + "." + name.getPath();
	}
}
