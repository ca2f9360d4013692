package net.mcreator.jujutukaisencheat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class MovementTest {
	static final String DEMO = Fight.DEMO;

	/** A Demo at the spawn and Steve, who cannot be hurt, at x z; he hits it after two ticks. */
	static Fight fight(String steveXz) {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join " + steveXz.replace(" ", " 64 "));
		f.run("effect give Steve minecraft:resistance 1000 4");
		f.run("tick step 2");
		f.run("player Steve attack " + DEMO);
		return f;
	}

	static double flat(Entity a, Entity b) {
		return Math.hypot(a.m_20185_() - b.m_20185_(), a.m_20189_() - b.m_20189_());
	}

	static void wall(Fight f) {
		for (int x = -8; x <= 8; x++)
			for (int y = 64; y <= 72; y++)
				f.run("setblock " + x + " " + y + " 12 stone");
	}

	// S9 and issue 3: Steve, held 30 blocks away, is flown at, closed on and circled, and dashed at
	// once he shoots at it
	@Test
	void theDemoFliesDashesClosesOnAndCirclesAHostileTarget30BlocksAway() {
		Fight f = fight("0.5 30.5");
		Entity steve = f.named("Steve");
		double top = 0, closest = 99, swept = 0, last = Double.NaN;
		boolean below = false, dashed = false, seen = false;
		// its casts slow it for long stretches: tick until all four are seen, within a generous bound
		for (int i = 0; i < 1000 && !(seen && dashed); i++) {
			f.run("tp Steve 0.5 64 30.5");
			// at this range only a threat lets a dash start: once the other three are seen, his
			// arrows are one (S18)
			if (seen && i % 5 == 0)
				f.run("player Steve shoot " + DEMO);
			f.run("tick step 1");
			Entity demo = f.demo();
			top = Math.max(top, demo.m_20186_());
			closest = Math.min(closest, flat(demo, steve));
			// a dash the code starts: flashdrive2 back at 10 after it has run below 0
			dashed |= below && f.data(demo, "flashdrive2") >= 10;
			below |= f.data(demo, "flashdrive2") < 0;
			double angle = Math.atan2(demo.m_20189_() - steve.m_20189_(), demo.m_20185_() - steve.m_20185_());
			if (!Double.isNaN(last))
				swept += Math.abs(Math.IEEEremainder(angle - last, 2 * Math.PI));
			last = angle;
			seen = top > 67 && closest < 27 && Math.toDegrees(swept) > 30;
		}
		assertSame(steve, f.demo().m_5448_());
		assertTrue(top > 67, "flies: " + top);
		assertTrue(dashed, "dashes");
		assertTrue(closest < 27, "closes in: " + closest);
		assertTrue(Math.toDegrees(swept) > 30, "circles: " + Math.toDegrees(swept));
	}

	// S9: Steve stepping in 4 blocks off while it casts makes the Demo run clear of him; once he is no
	// close threat the run keeps its full speed in the open
	@Test
	void castingWithItsTargetCloseTheDemoRunsClearAtFullSpeedInTheOpen() {
		Fight f = fight("0.5 8.5");
		f.cast(-7);
		double fastest = 0;
		for (int i = 0; i < 20; i++) {
			f.run("tp Steve 0.5 64 4.5");
			f.run("tick step 1");
			LivingEntity demo = f.demo();
			if (f.data(demo, "evasive_tp_cd") > 0 && !demo.getPersistentData().m_128471_("close_ring_speed_threat"))
				fastest = Math.max(fastest, demo.m_20184_().m_82553_());
		}
		assertTrue(fastest > 0.7, "evasive run: " + fastest);
	}

	// S9: with a stone wall put between them the Demo loses sight of Steve and flies round it
	@Test
	void withAWallBetweenThemTheDemoFindsAWayRound() {
		Fight f = fight("0.5 24.5");
		f.run("tick step 3");
		wall(f);
		double lost = 0;
		for (int i = 0; i < 300 && (lost <= 20 || f.data(f.demo(), "cntlost") > 0); i++) {
			f.run("tick step 1");
			lost = Math.max(lost, f.data(f.demo(), "cntlost"));
		}
		assertTrue(lost > 20, "lost sight: " + lost);
		assertEquals(0, f.data(f.demo(), "cntlost"));
		assertTrue(Math.abs(f.demo().m_20185_()) > 8, "round the wall's end");
		assertSame(f.named("Steve"), f.demo().m_5448_());
	}

	// The rule under the wall case (and what made a Demo hit through a wall on its first tick do
	// nothing): a hostile entity is picked out only in sight
	@Test
	void aHostileCowBehindAWallIsNotPickedButOneInSightIs() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("summon minecraft:cow 0.5 64 24.5");
		Entity cow = f.all().get(f.all().size() - 1);
		wall(f);
		f.run("data merge entity " + cow.m_20148_() + " {ForgeData:{Ring:120d}}");
		f.run("tick step 20");
		assertNull(f.demo().m_5448_());
		for (int x = -3; x <= 3; x++)
			for (int y = 64; y <= 69; y++)
				f.run("setblock " + x + " " + y + " 12 air");
		f.run("tick step 2");
		assertSame(cow, f.demo().m_5448_());
	}

	// S10: follow on use, follow Steve 40 blocks off, stop on the next use; a player whose Ring is
	// above 10 (he hit the Demo from afar before its first tick, so it did not turn on him) is refused
	@Test
	void aPlayerMakesTheDemoFollowAndStopAndAHostileOneIsRefused() {
		Fight f = new Fight();
		List<String> said = new ArrayList<>();
		f.server.out = said::add;
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 100 64 0");
		f.run("player Steve attack " + DEMO);
		f.run("tick step 26");
		f.run("tp Steve 3 64 0");
		assertTrue(f.data(f.named("Steve"), "Ring") > 10);
		f.run("player Steve use " + DEMO);
		assertFalse(said.contains("[Steve] Follow me, Epsilion"));
		f.run("tick step 5");
		assertTrue(f.data(f.named("Steve"), "Ring") <= 10);
		f.run("player Steve use " + DEMO);
		assertTrue(said.contains("[Steve] Follow me, Epsilion"));
		f.run("tick step 20");
		f.run("tp Steve 40 64 0");
		f.run("tick step 200");
		assertTrue(f.demo().m_20185_() > 12, "followed to " + f.demo().m_20185_());
		assertNull(f.demo().m_5448_());
		f.run("player Steve use " + DEMO);
		assertTrue(said.contains("[Steve] Stop following me, Epsilion"));
	}

	// S11: with no target, cows 20 blocks off are sent to the Demo once and marked (each may still
	// wander off on its own stroll, as cows do); with a target they are left alone
	@Test
	void idleTheDemoDrawsCowsThatAreMarkedOnce() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		String tag = "demo2_attracted_once_" + f.demo().m_20149_();
		List<Entity> cows = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			f.run("summon minecraft:cow " + (0.5 + 20 * Math.cos(i * Math.PI / 3)) + " 64 " + (0.5 + 20 * Math.sin(i * Math.PI / 3)));
			cows.add(f.all().get(f.all().size() - 1));
		}
		f.run("tick step 30");
		assertTrue(cows.stream().allMatch(cow -> cow.getPersistentData().m_128471_(tag)));
		assertTrue(cows.stream().filter(cow -> Math.hypot(cow.m_20185_() - 0.5, cow.m_20189_() - 0.5) < 19.2).count() >= 2);
		f = fight("0.5 12.5");
		f.run("summon minecraft:cow -19.5 64 0.5");
		Entity cow = f.all().get(f.all().size() - 1);
		f.run("tick step 40");
		assertFalse(cow.getPersistentData().m_128471_("demo2_attracted_once_" + f.demo().m_20149_()));
	}

	// S15: a heavy hit slows and weakens the Demo and breaks off its cast. (80 raw damage, as JOBS
	// names it, leaves only about 12 through armour 16 and the Demo's own Resistance IV: too little.)
	@Test
	void aHeavyHitStunsTheDemoAndInterruptsItsSkill() {
		Fight f = fight("0.5 12.5");
		for (int i = 0; i < 200 && f.data(f.demo(), "status") <= 102; i++) {
			f.run("data merge entity " + DEMO + " {ForgeData:{skills:-1d,status:101d}}");
			f.run("tick step 1");
		}
		assertTrue(f.data(f.demo(), "status") > 102);
		// a moving Demo may dodge a hit (S17): hit again until one lands
		for (int i = 0; i < 5 && f.demo().m_21223_() > 150; i++) {
			f.run("damage " + DEMO + " 400 by Steve");
			f.run("tick step 1");
		}
		String effects = f.run("data get entity " + DEMO + " active_effects");
		assertTrue(effects.contains("minecraft:slowness") && effects.contains("minecraft:weakness"), effects);
		assertEquals(999, f.data(f.demo(), "skills"));
		assertTrue(f.data(f.demo(), "status") <= 99);
		assertTrue(f.data(f.demo(), "stunlevel") > 50);
	}

	// S17: a following (Freedman) player cannot hurt the Demo; another player can
	@Test
	void aFollowingPlayerCannotHurtTheDemo() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 3 64 0");
		f.run("player Alex join -3 64 0");
		f.run("tick step 30");
		f.run("player Steve use " + DEMO);
		assertTrue(f.run("player Steve attack " + DEMO).contains("without effect"));
		assertEquals("Target is invulnerable to the given damage type", f.run("damage " + DEMO + " 50 by Steve"));
		assertEquals(205, f.demo().m_21223_(), 0.01);
		assertTrue(f.data(f.named("Steve"), "Ring") < 25);
		f.run("damage " + DEMO + " 50 by Alex");
		assertTrue(f.demo().m_21223_() < 205);
	}

	// S17: a targeted Demo moving fast dodges some hits; the dodge chance rests on its measured speed
	@Test
	void aFastTargetedDemoSometimesDodges() {
		Fight f = fight("0.5 12.5");
		int dodged = 0;
		// dodges come in bursts while it flies fast: past 300 hits, go on (with a bound) until one is seen
		for (int i = 0; i < 300 || dodged == 0 && i < 900; i++) {
			f.run("tick step 1");
			// each hit a little stronger, so none is turned away by the hurt cooldown alone
			if (f.run("damage " + DEMO + " " + (1 + i * 0.01) + " by Steve").startsWith("Target is invulnerable"))
				dodged++;
		}
		assertTrue(dodged > 0 && dodged < 100, "dodged " + dodged);
		f.run("tick step 1");
		f.run("data merge entity " + DEMO + " {ForgeData:{ct_prev_self_vx:3.5d,ct_prev_self_vy:0d,ct_prev_self_vz:0d}}");
		assertTrue(f.run("damage " + DEMO + " 10 by Steve").startsWith("Target is invulnerable"));
		f.run("tick step 30");
		f.run("data merge entity " + DEMO + " {ForgeData:{ct_prev_self_vx:0d,ct_prev_self_vy:0d,ct_prev_self_vz:0d}}");
		assertTrue(f.run("damage " + DEMO + " 10 by Steve").startsWith("Applied"));
	}

	// S18: an arrow of a hostile shooter flying at the Demo raises damagechange2 and starts an
	// evasive run; a calm shooter's arrow raises nothing while it flies
	@Test
	void aHostileShootersArrowStartsAnEvasiveRun() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 0.5 64 16.5");
		f.run("tick step 3");
		f.run("player Steve shoot " + DEMO);
		f.run("tick step 3");
		assertEquals(0, f.data(f.demo(), "projectile_threat_count"));
		assertEquals(0, f.data(f.demo(), "damagechange2"));
		f = fight("0.5 20.5");
		f.run("tick step 60");
		assertEquals(0, f.data(f.demo(), "damagechange2"));
		boolean threat = false, ran = false;
		// the run's random heading may be one the ring net refuses, and then it does not speed up: shoot again
		for (int shot = 0; shot < 5 && !ran; shot++) {
			f.run("player Steve shoot " + DEMO);
			for (int i = 0; i < 10; i++) {
				f.run("tick step 1");
				LivingEntity demo = f.demo();
				threat |= f.data(demo, "projectile_threat_count") >= 1 && f.data(demo, "damagechange2") >= 10;
				ran |= threat && f.data(demo, "evasive_tp_cd") > 0 && demo.m_20184_().m_82553_() > 0.7;
			}
			f.run("tick step 20");
		}
		assertTrue(threat, "threat");
		assertTrue(ran, "evasive run");
	}
}
