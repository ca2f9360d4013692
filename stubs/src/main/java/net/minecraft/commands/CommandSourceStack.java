// Stand-in for Minecraft 1.20.1's CommandSourceStack: where and as whom a command runs.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	final CommandSource source;
	final Vec3 position;
	final ServerLevel level;
	final MinecraftServer server;
	final boolean silent;

	/**
	 * Rotation, permission level, names and entity are dropped here, while Minecraft's stack keeps
	 * each for commands to read.
	 */
	public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
		this(source, position, level, server, false);
	}

	private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, MinecraftServer server, boolean silent) {
		this.source = source;
		this.position = position;
		this.level = level;
		this.server = server;
		this.silent = silent;
	}

	public CommandSourceStack m_81324_() {
		return new CommandSourceStack(source, position, level, server, true);
	}

	public CommandSourceStack withSuppressedOutput() {
		return m_81324_();
	}
}
