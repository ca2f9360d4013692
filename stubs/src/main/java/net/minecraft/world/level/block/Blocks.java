// Stand-in for Minecraft 1.20.1's Blocks: the blocks this mod names plus those of the flat world.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
	public static final Block AIR = new Block("air", false, 0);
	public static final Block STONE = new Block("stone", true, 1.5f);
	public static final Block WATER = new LiquidBlock("water");

	/** The block registered under this id, or null. */
	public static Block byName(ResourceLocation id) {
		for (Block block : Block.BY_ID)
			if (block.name.equals(id))
				return block;
		return null;
	}
}
