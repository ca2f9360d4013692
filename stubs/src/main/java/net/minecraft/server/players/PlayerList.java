// Stand-in for Minecraft 1.20.1's PlayerList: the players in the server's overworld.
package net.minecraft.server.players;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final MinecraftServer server;

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return server.overworld().m_6907_();
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : getPlayers())
			if (player.m_7755_().getString().equals(name))
				return player;
		return null;
	}

	/** A system message to every player; the server's console prints it once. */
	public void m_240416_(Component message, boolean overlay) {
		server.out.accept(message.getString());
	}
}
