// Stand-in for Minecraft 1.20.1's Difficulty: only the members this mod calls.
package net.minecraft.world;

public enum Difficulty {
	PEACEFUL, EASY, NORMAL, HARD
}
