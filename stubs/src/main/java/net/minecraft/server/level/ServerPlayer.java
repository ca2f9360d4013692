// Stand-in for Minecraft 1.20.1's ServerPlayer: a player of the stand-in server; its system
// messages print to the server's output.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	/** The connection under both names (one object). */
	public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this), connection = f_8906_;
	private final MinecraftServer server;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level, name);
		this.server = server;
	}

	@Override
	public void m_213846_(Component message) {
		server.out.accept("[" + m_7755_().getString() + "] " + message.getString());
	}

	@Override
	public void m_5661_(Component message, boolean actionBar) {
		m_213846_(message);
	}
}
