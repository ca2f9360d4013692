// Stand-in for Minecraft 1.20.1's SpawnEggItem: only what this mod's spawn eggs need (an item).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
	public SpawnEggItem(Properties properties) {
		super(properties);
	}
}
