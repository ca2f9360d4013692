// Stand-in for Minecraft 1.20.1's MobSpawnType: only the members this mod calls (COMMAND for the console's summon).
package net.minecraft.world.entity;

public enum MobSpawnType {
	MOB_SUMMONED, COMMAND
}
