// Stand-in for Minecraft 1.20.1's LevelData: only the members this mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

public interface LevelData {
	GameRules m_5470_();
}
