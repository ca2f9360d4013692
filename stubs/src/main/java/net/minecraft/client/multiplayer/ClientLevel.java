// Stand-in for Minecraft 1.20.1's ClientLevel: the client's view of the (integrated server's) level, for particle collisions.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel {
	private final Level level;

	public ClientLevel(Level level) {
		this.level = level;
	}

	public boolean collidesWithBlocks(AABB box) {
		return level.collidesWithBlocks(box);
	}
}
