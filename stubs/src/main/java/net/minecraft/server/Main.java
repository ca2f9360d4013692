// Stand-in for Minecraft 1.20.1's dedicated server start (net.minecraft.server.Main): loads the mod
// as Forge 47 does (mods.toml, @Mod class, @Mod.EventBusSubscriber classes, registration and setup
// events), then reads console commands from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class Main {
	private static Dist loadedDist;

	public static void main(String[] args) throws IOException {
		// The arguments are ignored, unlike vanilla's server start, which parses options such as
		// nogui from them.
		console(boot(Dist.DEDICATED_SERVER));
	}

	public static void console(MinecraftServer server) throws IOException {
		// Vanilla's line also gives the start-up time in seconds.
		server.out.accept("Done! For help, type \"help\"");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (server.isRunning() && (line = in.readLine()) != null)
			if (!line.isBlank())
				server.out.accept(server.runCommand(line));
	}

	/** Loads the mod once per process for the given side, then starts a new server. */
	public static synchronized MinecraftServer boot(Dist dist) {
		if (loadedDist == null) {
			loadMod(dist);
			loadedDist = dist;
		} else if (loadedDist != dist) {
			throw new IllegalStateException("The mod is already loaded for " + loadedDist);
		}
		return new MinecraftServer();
	}

	private static void loadMod(Dist dist) {
		try {
			URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
			if (toml == null)
				throw new IllegalStateException("No META-INF/mods.toml on the classpath");
			// Only the first modId in the file is used, so one mod loads, where Forge loads each
			// [[mods]] entry.
			Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
			if (!m.find())
				throw new IllegalStateException("mods.toml names no modId");
			String modId = m.group(1);
			Path root = Path.of(toml.toURI()).getParent().getParent();
			Class<?> modClass = null;
			List<Class<?>> subscribers = new ArrayList<>();
			for (String name : classNames(root)) {
				Class<?> c = Class.forName(name, false, Main.class.getClassLoader());
				Mod mod = c.getAnnotation(Mod.class);
				if (mod != null && mod.value().equals(modId))
					modClass = c;
				Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
				if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(dist))
					subscribers.add(c);
			}
			if (modClass == null)
				throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
			ModList.get().loaded.add(modId);
			modClass.getConstructor().newInstance();
			IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
			for (Class<?> c : subscribers) {
				Class.forName(c.getName(), true, Main.class.getClassLoader());
				Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
				(sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
			}
			for (ForgeRegistry<?> registry : new ArrayList<>(ForgeRegistry.ALL))
				modBus.post(new RegisterEvent(registry));
			FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
			modBus.post(setup);
			setup.runEnqueuedWork();
			modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
			for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.CONTENTS.keySet())
				modBus.post(new BuildCreativeModeTabContentsEvent(tab));
		} catch (IOException | URISyntaxException | ReflectiveOperationException e) {
			throw new IllegalStateException("Could not load the mod", e);
		}
	}

	private static List<String> classNames(Path root) throws IOException {
		try (Stream<Path> files = Files.walk(root)) {
			// Names holding $ are dropped, so a nested class marked @Mod.EventBusSubscriber is
			// never registered, while Forge also finds nested subscriber classes.
			return files.map(p -> root.relativize(p).toString().replace('\\', '/')).filter(p -> p.endsWith(".class") && !p.contains("$"))
					.filter(p -> !p.startsWith("net/minecraft/") && !p.startsWith("net/minecraftforge/") && !p.startsWith("software/bernie/"))
					.map(p -> p.substring(0, p.length() - 6).replace('/', '.')).sorted().toList();
		}
	}
}
