// Stand-in for Minecraft 1.20.1's MinecraftServer: game rules, the overworld, players, the command
// dispatcher and the tick loop with its tick events.
package net.minecraft.server;

import java.util.function.Consumer;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
	/** Where the console's feedback, chat and system messages go. */
	public Consumer<String> out = System.out::println;
	private final GameRules gameRules = new GameRules();
	private final ServerLevel overworld = new ServerLevel(this);
	private final PlayerList playerList = new PlayerList(this);
	private final Commands commands = new Commands();
	private int tickCount;
	private boolean running = true;

	public GameRules getGameRules() {
		return gameRules;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public Commands m_129892_() {
		return commands;
	}

	public Commands getCommands() {
		return m_129892_();
	}

	public int getTickCount() {
		return tickCount;
	}

	public boolean isRunning() {
		return running;
	}

	public void halt() {
		running = false;
	}

	public void tickServer() {
		tickCount++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
		overworld.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	/** Runs one console command and returns its feedback. */
	public String runCommand(String line) {
		return ConsoleCommands.run(this, line.startsWith("/") ? line.substring(1) : line);
	}
}
