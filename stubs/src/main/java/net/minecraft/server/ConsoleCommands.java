// Stand-in for the dedicated server's console commands (Minecraft 1.20.1 syntax and feedback).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.GameRules;

public class ConsoleCommands {
	public static final Map<String, BiFunction<MinecraftServer, String[], String>> COMMANDS = new LinkedHashMap<>();

	static {
		COMMANDS.put("gamerule", ConsoleCommands::gamerule);
		COMMANDS.put("tick", ConsoleCommands::tick);
		COMMANDS.put("stop", (server, args) -> {
			server.halt();
			return "Stopping the server";
		});
	}

	public static String run(MinecraftServer server, String line) {
		String[] args = line.trim().split("\\s+");
		BiFunction<MinecraftServer, String[], String> command = COMMANDS.get(args[0]);
		if (command == null)
			return "Unknown or incomplete command, see below for error: " + line;
		try {
			return command.apply(server, args);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			return "Incorrect argument for command: " + line + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")");
		}
	}

	private static String gamerule(MinecraftServer server, String[] args) {
		GameRules.Key<?> key = GameRules.RULES.get(args[1]);
		if (key == null)
			throw new IllegalArgumentException("unknown game rule " + args[1]);
		GameRules.Value<?> value = server.getGameRules().getRule(key);
		if (args.length == 2)
			return "Gamerule " + key + " is currently set to: " + value.serialize();
		if (!value.setFromString(args[2]))
			throw new IllegalArgumentException("invalid value " + args[2]);
		return "Gamerule " + key + " is now set to: " + value.serialize();
	}

	private static String tick(MinecraftServer server, String[] args) {
		if (!args[1].equals("step"))
			throw new IllegalArgumentException(args[1]);
		int n = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		if (n < 1)
			throw new IllegalArgumentException("n must be at least 1");
		for (int i = 0; i < n; i++)
			server.tickServer();
		return "Stepped " + n + " tick(s), now at tick " + server.getTickCount();
	}
}
