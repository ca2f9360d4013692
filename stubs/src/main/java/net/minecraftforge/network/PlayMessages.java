// Stand-in for Forge 47's PlayMessages: only the spawn message type the mod's client constructors take.
package net.minecraftforge.network;

public class PlayMessages {
	public static class SpawnEntity {
	}
}
