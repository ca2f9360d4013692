/*
 * Boots a dedicated server and checks, through command output and the Forge registries, four
 * things. The mod's game rules start at their defaults, and its particles, sounds and effect are
 * registered. A rule can be set, while a bad value or an unknown rule is refused. Work queued on
 * the mod runs after exactly its delay in ticks.
 */
package net.mcreator.jujutukaisencheat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LoadTest {
	private static ResourceLocation mod(String path) {
		return new ResourceLocation("jujutukaisencheat", path);
	}

	@Test
	void startingTheModRegistersRulesParticlesSoundsAndEffect() {
		MinecraftServer server = Main.boot(Dist.DEDICATED_SERVER);
		assertEquals("Gamerule jujucheat is currently set to: false", server.runCommand("gamerule jujucheat"));
		assertEquals("Gamerule doprobe is currently set to: true", server.runCommand("gamerule doprobe"));
		assertEquals("Gamerule aastro1debug is currently set to: false", server.runCommand("gamerule aastro1debug"));
		assertEquals("Gamerule bug1 is currently set to: 15", server.runCommand("gamerule bug1"));
		// Only keys in the mod's namespace are counted, so particles from other namespaces cannot
		// change the expected 14.
		assertEquals(14, ForgeRegistries.PARTICLE_TYPES.getKeys().stream().filter(k -> k.getNamespace().equals("jujutukaisencheat")).count());
		for (String s : new String[]{"flame", "hit", "laz", "wind"})
			assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(mod(s)), s);
		assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(mod("damage")));
	}

	@Test
	void gameruleSetsAndRefusesAndQueuedWorkRunsOnItsTick() {
		MinecraftServer server = Main.boot(Dist.DEDICATED_SERVER);
		assertEquals("Gamerule bug1 is now set to: 3", server.runCommand("gamerule bug1 3"));
		assertTrue(server.runCommand("gamerule doprobe maybe").startsWith("Incorrect argument"));
		assertTrue(server.runCommand("gamerule nosuchrule").startsWith("Incorrect argument"));
		AtomicInteger ranAt = new AtomicInteger();
		// The callback records the server tick at which it runs, with a delay of 2.
		JujutukaisencheatMod.queueServerWork(2, () -> ranAt.set(server.getTickCount()));
		// Stepping 20 ticks goes well past the delay, so matching start + 2 exactly shows the work
		// ran on its own tick and not merely at some point.
		int start = server.getTickCount();
		server.runCommand("tick step 20");
		assertEquals(start + 2, ranAt.get());
	}
}
