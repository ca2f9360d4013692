/*
 * Boots a server through Fight, summons a Demo and drives it with console commands, then checks
 * its effects and Texture, its grifing value, block breaking under mobGriefing, its ring of
 * probes, FlashDebug chat and the damage effect. Ticks are stepped explicitly, and results are
 * read from command output or, through Fight.data, from persistent data.
 */
package net.mcreator.jujutukaisencheat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class DemoStateTest {
	/**
	 * Matches every probe; "execute if entity" answers "Test failed" for none, otherwise "Test
	 * passed, count: N".
	 */
	static final String PROBES = "@e[type=jujutukaisencheat:probe]";

	/** A Demo at the spawn and Steve, who cannot be hurt, hostile to it 12 blocks away. */
	static Fight fight() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12.5 64 0.5");
		// Amplifier 4 is Resistance V, which blocks ordinary damage, for 1000 seconds.
		f.run("effect give Steve minecraft:resistance 1000 4");
		f.run("player Steve attack " + Fight.DEMO);
		return f;
	}

	@Test
	void theDemosTickKeepsItsEffectsAndSlowFallingSwitchesItsTexture() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("tick step 45");
		String effects = f.run("data get entity " + Fight.DEMO + " active_effects");
		for (String id : List.of("strength", "absorption", "resistance", "dolphins_grace", "regeneration"))
			assertTrue(effects.contains("id:\"minecraft:" + id + "\""), id);
		assertTrue(f.run("data get entity " + Fight.DEMO + " Texture").endsWith("\"kass3\""));
		f.run("effect give " + Fight.DEMO + " minecraft:slow_falling 5");
		// Slow falling for 5 seconds lasts 100 ticks: one tick switches Texture to "kass", and
		// after 100 more (101 in all) the effect has ended and "kass3" is back.
		f.run("tick step 1");
		assertTrue(f.run("data get entity " + Fight.DEMO + " Texture").endsWith("\"kass\""));
		f.run("tick step 100");
		assertTrue(f.run("data get entity " + Fight.DEMO + " Texture").endsWith("\"kass3\""));
	}

	@Test
	void mobGriefingRaisesAndLowersGrifing() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("tick step 20");
		assertEquals(10, f.data(f.demo(), "grifing"));
		// With the rule on, grifing reads 10; 20 ticks after turning it off it reads 0.
		f.run("gamerule mobGriefing false");
		f.run("tick step 20");
		assertEquals(0, f.data(f.demo(), "grifing"));
	}

	/** Stones on a checkerboard round Steve, who stands on a pillar; he is put back every 20 ticks. */
	static boolean blocksBreak(Fight f, int rounds) {
		for (int x = 6; x <= 18; x++)
			for (int z = -6; z <= 6; z++)
				if ((x + z) % 2 == 0)
					f.run("setblock " + x + " 64 " + z + " stone");
		f.run("setblock 12 65 0 stone");
		f.run("setblock 12 66 0 stone");
		for (int i = 0; i < rounds; i++) {
			f.run("tp Steve 12.5 67 0.5");
			// Each round is 20 ticks; the first tick summary reporting a broken stone ends the
			// loop early.
			if (f.run("tick step 20").contains("blocks broken: minecraft:stone"))
				return true;
		}
		return false;
	}

	@Test
	void skillsBreakPlacedBlocksOnlyWithMobGriefing() {
		// Sixty rounds give the Demo up to 1200 ticks to break a stone with mobGriefing on; with
		// it off, 400 ticks must pass with none broken.
		assertTrue(blocksBreak(fight(), 60));
		Fight f = fight();
		f.run("gamerule mobGriefing false");
		assertFalse(blocksBreak(f, 20));
		// The Demo still targets Steve and his pillar still stands, so the lack of breaks is not
		// down to a lost target.
		assertSame(f.named("Steve"), f.demo().m_5448_());
		assertSame(Blocks.STONE, f.server.overworld().m_8055_(new BlockPos(12, 66, 0)).getBlock());
	}

	@Test
	void probesCircleTheDemoWhileItHasATargetAndTakeHitsForIt() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("tick step 20");
		assertEquals("Test failed", f.run("execute if entity " + PROBES));
		f = fight();
		f.run("tick step 12");
		// Twelve ticks after gaining a target the Demo has exactly 20 probes, where 20 ticks with
		// no target gave none.
		assertEquals("Test passed, count: 20", f.run("execute if entity " + PROBES));
		assertTrue(f.run("player Steve attack @e[type=jujutukaisencheat:probe,limit=1]").contains("without effect"));
		assertTrue(f.data(f.demo(), "probe_radar_tick") > 0);
		List<Entity> probes = f.all().stream().filter(e -> e instanceof ProbeEntity).toList();
		f.run("tick step 10");
		assertTrue(probes.stream().allMatch(Entity::m_213877_));
		f.run("gamerule doprobe false");
		// With doprobe off, no probe exists after 12 ticks and none is named in the next 30 ticks
		// of output; turning it back on restores all 20 within 10 ticks.
		f.run("tick step 12");
		assertEquals("Test failed", f.run("execute if entity " + PROBES));
		assertFalse(f.run("tick step 30").contains("jujutukaisencheat:probe"));
		f.run("gamerule doprobe true");
		f.run("tick step 10");
		assertEquals("Test passed, count: 20", f.run("execute if entity " + PROBES));
	}

	@Test
	void flashDebugGoesToPlayersNearATargetingDemoOnlyWhileTheRuleIsOn() {
		Fight f = new Fight();
		List<String> lines = new ArrayList<>();
		f.server.out = lines::add;
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12.5 64 0.5");
		f.run("player Alex join 100 64 0");
		f.run("effect give Steve minecraft:resistance 1000 4");
		f.run("gamerule aastro1debug true");
		f.run("tick step 5");
		// The rule alone prints nothing; debug lines start only once the Demo has a target.
		assertTrue(lines.stream().noneMatch(l -> l.contains("[FlashDebug]")));
		f.run("player Steve attack " + Fight.DEMO);
		f.run("tick step 5");
		assertTrue(lines.stream().filter(l -> l.startsWith("[Steve] ") && l.contains("[FlashDebug]")).count() >= 5);
		// Alex joined 100 blocks away and receives no line at all.
		assertTrue(lines.stream().noneMatch(l -> l.startsWith("[Alex] ")));
		lines.clear();
		f.run("gamerule aastro1debug false");
		f.run("tick step 5");
		assertTrue(lines.stream().noneMatch(l -> l.contains("[FlashDebug]")));
	}

	@Test
	void theDamageEffectIsAppliedAndListed() {
		Fight f = new Fight();
		f.run("player Steve join 0 64 0");
		assertEquals("Applied effect Damage to Steve", f.run("effect give Steve jujutukaisencheat:damage 10"));
		// 10 seconds is stored as duration 200 at amplifier 0; stepping 201 ticks leaves no active
		// effects.
		assertTrue(f.run("data get entity Steve active_effects").contains("{amplifier:0,duration:200,id:\"jujutukaisencheat:damage\"}"));
		f.run("tick step 201");
		assertEquals("Found no elements matching active_effects", f.run("data get entity Steve active_effects"));
	}
}
