// Stand-in for Minecraft 1.20.1's MinecraftServer: game rules, the tick loop and its tick events.
package net.minecraft.server;

import java.util.function.Consumer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
	/** Where the console's feedback, chat and system messages go. */
	public Consumer<String> out = System.out::println;
	private final GameRules gameRules = new GameRules();
	private int tickCount;
	private boolean running = true;

	public GameRules getGameRules() {
		return gameRules;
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
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	/** Runs one console command and returns its feedback. */
	public String runCommand(String line) {
		return ConsoleCommands.run(this, line.startsWith("/") ? line.substring(1) : line);
	}
}
