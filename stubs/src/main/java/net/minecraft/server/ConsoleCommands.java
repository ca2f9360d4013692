// Stand-in for the dedicated server's console commands (Minecraft 1.20.1 syntax and feedback), run by
// the server itself at the world spawn. Parse errors are IllegalArgumentException; a command that
// parses but cannot run throws IllegalStateException with the game's own words.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ConsoleCommands {
	public static final Map<String, BiFunction<MinecraftServer, String[], String>> COMMANDS = new LinkedHashMap<>();
	/** The console's position: the world spawn, on the floor. */
	private static final Vec3 SPAWN = new Vec3(0, Level.FLOOR_TOP + 1, 0);

	static {
		COMMANDS.put("gamerule", ConsoleCommands::gamerule);
		// The game's 1.20.1 server has no tick command.
		COMMANDS.put("tick", ConsoleCommands::tick);
		COMMANDS.put("stop", (server, args) -> {
			server.halt();
			return "Stopping the server";
		});
		COMMANDS.put("summon", ConsoleCommands::summon);
		COMMANDS.put("kill", ConsoleCommands::kill);
		COMMANDS.put("data", ConsoleCommands::data);
		COMMANDS.put("execute", ConsoleCommands::execute);
		// The game's message reads "Displaying particle" before the id; this one leaves out the
		// word particle.
		COMMANDS.put("particle", (server, args) -> {
			Commands.particle(new CommandSourceStack(CommandSource.NULL, SPAWN, Vec2.ZERO, server.overworld(), 4, "Server", Component.literal("Server"), server, null), args);
			return "Displaying " + new ResourceLocation(args[1]);
		});
		COMMANDS.put("tp", ConsoleCommands::tp);
		COMMANDS.put("teleport", ConsoleCommands::tp);
		COMMANDS.put("difficulty", ConsoleCommands::difficulty);
		COMMANDS.put("setblock", ConsoleCommands::setblock);
		COMMANDS.put("effect", ConsoleCommands::effect);
		COMMANDS.put("damage", ConsoleCommands::damage);
		// The game has no player command.
		COMMANDS.put("player", ConsoleCommands::player);
	}

	public static String run(MinecraftServer server, String line) {
		String[] args = line.trim().split("\\s+");
		BiFunction<MinecraftServer, String[], String> command = COMMANDS.get(args[0]);
		if (command == null)
			return "Unknown or incomplete command, see below for error: " + line;
		try {
			return command.apply(server, args);
		} catch (IllegalStateException e) {
			return e.getMessage();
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

	/** tick step [n]: runs n server ticks, then sums up what the level recorded meanwhile. */
	private static String tick(MinecraftServer server, String[] args) {
		if (!args[1].equals("step"))
			throw new IllegalArgumentException(args[1]);
		int n = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		if (n < 1)
			throw new IllegalArgumentException("n must be at least 1");
		server.overworld().records.clear();
		for (int i = 0; i < n; i++)
			server.tickServer();
		StringBuilder summary = new StringBuilder("Stepped " + n + " tick(s), now at tick " + server.getTickCount());
		for (String category : List.of("added", "removed", "deaths", "particles", "sounds", "local sounds", "explosions", "blocks broken")) {
			Map<String, Integer> counts = server.overworld().records.get(category);
			if (counts != null) {
				summary.append("\n  ").append(category).append(":");
				counts.forEach((id, count) -> summary.append(' ').append(id).append(" x").append(count));
			}
		}
		return summary.toString();
	}

	// targets

	/** The entities a target argument names: @e, @a, @p, @s with [type=(!)id,limit=n], a player name or a UUID. */
	static List<Entity> targets(MinecraftServer server, String arg) {
		ServerLevel level = server.overworld();
		List<Entity> found = new ArrayList<>();
		if (!arg.startsWith("@")) {
			try {
				Entity entity = level.getEntity(UUID.fromString(arg));
				if (entity != null)
					found.add(entity);
			} catch (IllegalArgumentException notUuid) {
				ServerPlayer player = server.m_6846_().getPlayerByName(arg);
				if (player != null)
					found.add(player);
			}
			return found;
		}
		char kind = arg.length() > 1 ? arg.charAt(1) : ' ';
		if ("eaps".indexOf(kind) < 0)
			throw new IllegalArgumentException("Unknown selector type '" + arg + "'");
		int limit = kind == 'p' ? 1 : Integer.MAX_VALUE;
		String type = null;
		if (arg.length() > 2) {
			if (arg.charAt(2) != '[' || !arg.endsWith("]"))
				throw new IllegalArgumentException("Expected '['");
			// Only type and limit are read, and @r is not accepted; the game's selectors also take
			// options such as distance, tag, name and sort.
			for (String option : arg.substring(3, arg.length() - 1).split(",")) {
				String[] kv = option.split("=", 2);
				switch (kv[0].trim()) {
					case "type" -> type = kv[1].trim();
					case "limit" -> limit = (int) Commands.number(kv[1].trim(), "integer", 1);
					default -> throw new IllegalArgumentException("Unknown option '" + kv[0] + "'");
				}
			}
		}
		boolean negate = type != null && type.startsWith("!");
		ResourceLocation typeId = type == null ? null : new ResourceLocation(negate ? type.substring(1) : type);
		if (typeId != null && !ForgeRegistries.ENTITY_TYPES.containsKey(typeId))
			throw new IllegalArgumentException("Invalid or unknown entity type '" + typeId + "'");
		for (Entity entity : level.getAllEntities())
			if (entity.m_6084_() && (kind == 'e' || kind != 's' && entity instanceof ServerPlayer) && (typeId == null || negate != Level.typeId(entity).equals(typeId.toString())))
				found.add(entity);
		if (kind == 'p')
			found.sort(Comparator.comparingDouble(e -> e.m_20238_(SPAWN)));
		return new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
	}

	/** The target's entities; none is a failure. */
	static List<Entity> require(MinecraftServer server, String arg) {
		List<Entity> found = targets(server, arg);
		if (found.isEmpty())
			throw new IllegalStateException(arg.startsWith("@a") || arg.startsWith("@p") ? "No player was found" : "No entity was found");
		return found;
	}

	/** A target that must name a single entity. */
	static Entity one(MinecraftServer server, String arg) {
		List<Entity> found = require(server, arg);
		if (found.size() > 1)
			throw new IllegalArgumentException("Only one entity is allowed, but the provided selector allows more than one");
		return found.get(0);
	}

	static String name(Entity entity) {
		return entity.m_7755_().getString();
	}

	// commands

	/** summon <id> [x y z] */
	private static String summon(MinecraftServer server, String[] args) {
		ResourceLocation id = new ResourceLocation(args[1]);
		if (!ForgeRegistries.ENTITY_TYPES.containsKey(id))
			throw new IllegalArgumentException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
		// There is no NBT argument, unlike the game's summon, which takes one after the position.
		Vec3 pos = args.length > 2 ? Commands.position(args, 2, SPAWN, true) : SPAWN;
		Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20615_(server.overworld());
		if (entity == null)
			throw new IllegalStateException("Unable to summon entity");
		entity.m_7678_(pos.x, pos.y, pos.z, entity.m_146908_(), entity.m_146909_());
		if (!server.overworld().m_7967_(entity))
			throw new IllegalStateException("Unable to summon entity");
		return "Summoned new " + name(entity);
	}

	/** kill [target] */
	private static String kill(MinecraftServer server, String[] args) {
		// With no target this fails as an incorrect argument; the game's kill with no target uses
		// the source entity, which the console lacks.
		List<Entity> found = require(server, args[1]);
		found.forEach(Entity::m_6074_);
		return found.size() == 1 ? "Killed " + name(found.get(0)) : "Killed " + found.size() + " entities";
	}

	/** data get entity <target> [path], data merge entity <target> <snbt> */
	private static String data(MinecraftServer server, String[] args) {
		if (!args[2].equals("entity"))
			throw new IllegalArgumentException(args[2]);
		Entity entity = one(server, args[3]);
		CompoundTag saved = entity.m_20240_(new CompoundTag());
		switch (args[1]) {
			case "get" -> {
				Tag value = saved;
				if (args.length > 4)
					for (var m = java.util.regex.Pattern.compile("([^.\\[\\]]+)|\\[(-?\\d+)]").matcher(args[4]); m.find();) {
						if (m.group(1) != null)
							value = value instanceof CompoundTag c ? c.get(m.group(1)) : null;
						else if (value instanceof ListTag l) {
							int index = Integer.parseInt(m.group(2));
							index = index < 0 ? index + l.size() : index;
							value = index >= 0 && index < l.size() ? l.get(index) : null;
						} else
							value = null;
						if (value == null)
							throw new IllegalStateException("Found no elements matching " + args[4]);
					}
				return name(entity) + " has the following entity data: " + value;
			}
			case "merge" -> {
				if (entity instanceof Player)
					throw new IllegalStateException("Unable to modify player data");
				CompoundTag merged = entity.m_20240_(new CompoundTag()).merge(TagParser.parseTag(String.join(" ", List.of(args).subList(4, args.length))));
				if (merged.equals(saved))
					throw new IllegalStateException("Nothing changed. The specified properties already have these values");
				UUID uuid = entity.m_20148_();
				entity.m_20258_(merged);
				entity.m_20084_(uuid);
				return "Modified entity data of " + name(entity);
			}
			default -> throw new IllegalArgumentException(args[1]);
		}
	}

	/** execute if|unless entity <target> */
	private static String execute(MinecraftServer server, String[] args) {
		// Only a lone if/unless entity test is accepted; the game's execute chains further
		// subcommands and run.
		if (!args[1].equals("if") && !args[1].equals("unless") || !args[2].equals("entity") || args.length > 4)
			throw new IllegalArgumentException(args[1]);
		int count = targets(server, args[3]).size();
		if (args[1].equals("if"))
			return count > 0 ? "Test passed, count: " + count : "Test failed";
		return count == 0 ? "Test passed" : "Test failed, count: " + count;
	}

	/** tp <target> <x y z> | tp <target> <destination> */
	private static String tp(MinecraftServer server, String[] args) {
		if (args.length == 4)
			throw new IllegalStateException("An entity is required to run this command here");
		List<Entity> found = require(server, args[1]);
		Vec3 pos;
		if (args.length == 3) {
			Entity destination = one(server, args[2]);
			pos = new Vec3(destination.m_20185_(), destination.m_20186_(), destination.m_20189_());
		} else
			pos = Commands.position(args, 2, SPAWN, true);
		for (Entity entity : found) {
			entity.m_6021_(pos.x, pos.y, pos.z);
			entity.m_20256_(new Vec3(entity.m_20184_().x, 0, entity.m_20184_().z));
			entity.m_6853_(true);
		}
		String at = String.format(Locale.ROOT, "%f, %f, %f", pos.x, pos.y, pos.z);
		return "Teleported " + (found.size() == 1 ? name(found.get(0)) : found.size() + " entities") + " to " + at;
	}

	/** difficulty [peaceful|easy|normal|hard] */
	private static String difficulty(MinecraftServer server, String[] args) {
		Difficulty current = server.overworld().m_46791_();
		if (args.length == 1)
			return "The difficulty is " + display(current.name());
		Difficulty wanted = Difficulty.valueOf(args[1].toUpperCase(Locale.ROOT));
		if (!args[1].equals(args[1].toLowerCase(Locale.ROOT)))
			throw new IllegalArgumentException(args[1]);
		if (wanted == current)
			throw new IllegalStateException("The difficulty did not change; it is already set to " + display(wanted.name()));
		server.overworld().setDifficulty(wanted);
		return "The difficulty has been set to " + display(wanted.name());
	}

	/** "SLOW_FALLING" or "slow_falling" as English shows it: "Slow Falling". */
	private static String display(String id) {
		StringBuilder s = new StringBuilder();
		for (String word : id.toLowerCase(Locale.ROOT).split("_"))
			s.append(s.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		return s.toString();
	}

	/** setblock <x y z> <block> [replace|destroy|keep] */
	private static String setblock(MinecraftServer server, String[] args) {
		Vec3 v = Commands.position(args, 1, SPAWN, false);
		BlockPos pos = BlockPos.containing(v.x, v.y, v.z);
		// Only plain block ids are read; the game also takes block state properties and NBT.
		Block block = Blocks.byName(new ResourceLocation(args[4]));
		if (block == null)
			throw new IllegalArgumentException("Unknown block type '" + new ResourceLocation(args[4]) + "'");
		String mode = args.length > 5 ? args[5] : "replace";
		if (!List.of("replace", "destroy", "keep").contains(mode))
			throw new IllegalArgumentException(mode);
		ServerLevel level = server.overworld();
		BlockState old = level.m_8055_(pos);
		if (mode.equals("keep") && !old.isAir() || old == block.defaultBlockState())
			throw new IllegalStateException("Could not set the block");
		if (mode.equals("destroy") && !old.isAir())
			level.levelEvent(2001, pos, Block.getId(old));
		level.setBlock(pos, block.defaultBlockState(), 3);
		return "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
	}

	/** effect give <target> <effect> [seconds] [amplifier] [hideParticles] */
	private static String effect(MinecraftServer server, String[] args) {
		if (!args[1].equals("give"))
			throw new IllegalArgumentException(args[1]);
		List<Entity> found = require(server, args[2]);
		ResourceLocation id = new ResourceLocation(args[3]);
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
		if (effect == null)
			throw new IllegalArgumentException("Unknown effect: " + id);
		// Seconds are always multiplied by 20, with 600 ticks by default; the game takes the
		// number as ticks for instant effects and gives them 1 tick by default.
		int seconds = args.length > 4 ? (int) Commands.number(args[4], "integer", 1) : 30;
		int amplifier = args.length > 5 ? (int) Commands.number(args[5], "integer", 0) : 0;
		boolean hide = args.length > 6 && Boolean.parseBoolean(args[6]);
		int applied = 0;
		for (Entity entity : found)
			if (entity instanceof LivingEntity living && living.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, !hide)))
				applied++;
		if (applied == 0)
			throw new IllegalStateException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
		// The effect is named by title-casing its id path, which can differ from the game's
		// English name, as with Hero of the Village.
		return "Applied effect " + display(id.getPath()) + " to " + (found.size() == 1 ? name(found.get(0)) : applied + " targets");
	}

	/** damage <target> <amount> [<type>] [by <entity>] */
	private static String damage(MinecraftServer server, String[] args) {
		Entity entity = one(server, args[1]);
		float amount = (float) Commands.number(args[2], "float", 0);
		int i = 3;
		ResourceLocation type = new ResourceLocation(args.length > i && !args[i].equals("by") ? args[i++] : "generic");
		Entity by = null;
		// The game's damage also takes "at <location>" and "by <entity> from <cause>", which this
		// parser rejects.
		if (args.length > i) {
			if (!args[i].equals("by") || args.length != i + 2)
				throw new IllegalArgumentException(args[i]);
			by = one(server, args[i + 1]);
		}
		if (!entity.m_6469_(new DamageSource(damageType(server.overworld(), type), by), amount))
			throw new IllegalStateException("Target is invulnerable to the given damage type");
		return "Applied " + amount + " damage to " + name(entity);
	}

	static net.minecraft.core.Holder.Reference<DamageType> damageType(Level level, ResourceLocation id) {
		try {
			return level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, id));
		} catch (IllegalStateException e) {
			throw new IllegalArgumentException("Unknown damage type '" + id + "'");
		}
	}

	/**
	 * player <name> join [x y z] | attack <target> | use <target> | shoot <target>: what a connected
	 * player would do (a dedicated server gets players only over the network).
	 */
	private static String player(MinecraftServer server, String[] args) {
		String name = args[1];
		ServerLevel level = server.overworld();
		ServerPlayer player = server.m_6846_().getPlayerByName(name);
		if (args[2].equals("join")) {
			if (player != null)
				throw new IllegalStateException(name + " is already in the game");
			Vec3 pos = args.length > 3 ? Commands.position(args, 3, SPAWN, true) : new Vec3(0.5, SPAWN.y, 0.5);
			player = new ServerPlayer(server, level, name);
			player.m_7678_(pos.x, pos.y, pos.z, 0, 0);
			if (!level.m_7967_(player))
				throw new IllegalStateException(name + " could not join the game");
			return name + " joined the game";
		}
		if (player == null)
			throw new IllegalStateException("No player was found");
		Entity target = one(server, args[3]);
		switch (args[2]) {
			case "attack" -> {
				boolean hurt = target.m_6469_(new DamageSource(damageType(level, new ResourceLocation("player_attack")), player), attackStrength(player));
				return name + (hurt ? " attacked " : " attacked, without effect, ") + name(target);
			}
			case "use" -> {
				// Only the Forge event is posted; the game would go on to let the entity or held
				// item handle the interaction when it is not cancelled.
				boolean cancelled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
				return name + " used " + name(target) + (cancelled ? " (cancelled)" : "");
			}
			case "shoot" -> {
				shootArrow(player, target);
				return name + " shot an arrow at " + name(target);
			}
			default -> throw new IllegalArgumentException(args[2]);
		}
	}

	private static float attackStrength(ServerPlayer player) {
		// Only the attack damage attribute counts; a real player attack also adds enchantments,
		// critical hits and scaling by the attack cooldown.
		AttributeInstance attackDamage = player.m_21051_(Attributes.f_22281_);
		return attackDamage == null ? 1 : (float) attackDamage.m_22135_();
	}

	/** A fully drawn bow: an arrow from the eyes at speed 3, aimed at the target's middle a little high for the drop. */
	private static void shootArrow(ServerPlayer player, Entity target) {
		// Unlike a fully drawn bow in the game, the arrow is not made critical and is aimed at the
		// target rather than along the player's look.
		Arrow arrow = EntityType.ARROW.m_20615_(player.m_9236_());
		arrow.m_5602_(player);
		arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
		double dx = target.m_20185_() - arrow.m_20185_(), dy = target.m_20186_() + target.m_20206_() / 2 - arrow.m_20186_(), dz = target.m_20189_() - arrow.m_20189_();
		arrow.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.05, dz, 3, 1);
		player.m_9236_().m_7967_(arrow);
	}
}
