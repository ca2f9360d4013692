// Stand-in for Minecraft 1.20.1's MobCategory: only the members this mod calls (MISC for the stand-in's players and arrows).
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER, CREATURE, MISC
}
