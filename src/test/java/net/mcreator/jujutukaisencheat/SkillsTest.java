package net.mcreator.jujutukaisencheat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SkillsTest {
	static LivingEntity summon(Fight f, String id, String pos) {
		f.run("summon " + id + " " + pos);
		List<Entity> all = f.all();
		return (LivingEntity) all.get(all.size() - 1);
	}

	static LivingEntity hostile(Fight f, String id, String pos) {
		LivingEntity e = summon(f, id, pos);
		f.run("data merge entity " + e.m_20148_() + " {ForgeData:{Ring:120d}}");
		return e;
	}

	// S5 (the player half is in EntitiesTest) and the Ring gate: a hostile cow is targeted, a nearer calm one is not
	@Test
	void aCowMadeHostileIsTargetedAndACalmOneIsNot() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		LivingEntity calm = summon(f, "minecraft:cow", "6 64 0");
		LivingEntity cow = hostile(f, "minecraft:cow", "12 64 0");
		f.run("tick step 5");
		assertSame(cow, f.demo().m_5448_());
		assertTrue(f.data(calm, "Ring") <= 16);
	}

	// S6: with a target (here one the skills cannot hurt) the Demo casts its skills in turn
	@Test
	void withATargetTheDemoCastsItsSkillsInTurn() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12 64 0");
		f.run("player Steve attack " + Fight.DEMO);
		f.run("effect give Steve minecraft:resistance 1000 4");
		List<Double> cast = new ArrayList<>();
		for (int i = 0; i < 1000 && !(cast.size() >= 3 && new HashSet<>(cast).size() >= 2); i++) {
			boolean casting = f.data(f.demo(), "status") > 102;
			f.run("tick step 1");
			if (!casting && f.data(f.demo(), "status") > 102)
				cast.add(f.data(f.demo(), "skills"));
		}
		assertTrue(cast.size() >= 3 && new HashSet<>(cast).size() >= 2, cast::toString);
		assertTrue(Set.of(-7.0, -6.0, -4.0, -3.0, -2.0, -1.0).containsAll(cast), cast::toString);
	}

	// S6 and S7: each skill, picked by data merge and cast at a player who attacked the Demo, hurts him
	// (difficulty normal); its entities appear, move and go; its particles and sounds show; a bystander
	// (Ring 0) next to him is not hurt
	@ParameterizedTest
	@CsvSource({"-9,,minecraft:poof,minecraft:item.bottle.fill_dragonbreath", "-7,,jujutukaisencheat:firestar,jujutukaisencheat:laz", "-6,magic_04,minecraft:enchanted_hit,jujutukaisencheat:wind",
			"-4,magic_05,jujutukaisencheat:firestar_3,jujutukaisencheat:laz", "-3,magic_02,jujutukaisencheat:light_3,jujutukaisencheat:laz",
			"-2,magic_01,jujutukaisencheat:lighting_4,jujutukaisencheat:laz", "-1,,jujutukaisencheat:firestar_2,jujutukaisencheat:laz"})
	void eachSkillPickedByMergeHurtsThePlayerAndItsEntitiesGo(int skill, String type, String particle, String sound) {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12 64 0");
		f.run("player Steve attack " + Fight.DEMO);
		LivingEntity steve = (LivingEntity) f.named("Steve");
		LivingEntity bystander = summon(f, "minecraft:cow", "13 64 2");
		StringBuilder shown = new StringBuilder(f.cast(skill));
		assertEquals(skill, f.data(f.demo(), "skills"));
		assertSame(steve, f.demo().m_5448_());
		Map<Entity, Vec3> spawned = new HashMap<>();
		double moved = 0;
		for (int i = 0; i < 400 && (f.data(f.demo(), "status") >= 100 || spawned.keySet().stream().anyMatch(e -> !e.m_213877_())); i++) {
			shown.append(f.run("tick step 1"));
			for (Entity e : f.all())
				if (Level.typeId(e).equals("jujutukaisencheat:" + type))
					moved = Math.max(moved, e.m_20182_().m_82554_(spawned.computeIfAbsent(e, Entity::m_20182_)));
		}
		assertTrue(steve.m_21223_() < 20);
		assertEquals(10, bystander.m_21223_());
		assertTrue(shown.toString().contains(particle), particle);
		assertTrue(shown.toString().contains(sound), sound);
		if (type != null) {
			assertFalse(spawned.isEmpty());
			assertTrue(moved > 1);
			assertTrue(spawned.keySet().stream().allMatch(Entity::m_213877_));
			assertEquals("Test failed", f.run("execute if entity @e[type=jujutukaisencheat:" + type + "]"));
		}
	}

	// S6: each point of a magic_01 explosion's growing ring draws a firework and a water particle
	@Test
	void aMagic01ExplosionDrawsAWaterParticleAtEachRingPoint() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12 64 0");
		f.run("player Steve attack " + Fight.DEMO);
		Map<String, Integer> ring = new HashMap<>();
		f.server.overworld().particleSink = (type, x, y, z, count, dx, dy, dz, speed) -> {
			if (count == 1 && dx == 1 && dy == 1 && dz == 1 && speed == 0.4)
				ring.merge(String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(type.getType())), 1, Integer::sum);
		};
		f.cast(-2);
		f.run("tick step 60");
		assertTrue(ring.getOrDefault("minecraft:firework", 0) > 0, ring::toString);
		assertEquals(ring.get("minecraft:firework"), ring.get("jujutukaisencheat:water"), ring::toString);
	}

	// S7: a magic_03 blasts the Demo's target with the jujutukaisencheat:tnt damage type and ends after 16 ticks
	@Test
	void aMagic03BlastsTheDemosTargetAndEnds() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		LivingEntity cow = hostile(f, "minecraft:cow", "12 64 0");
		f.run("tick step 3");
		Entity blast = summon(f, "jujutukaisencheat:magic_03", "12 64 0");
		f.run("data merge entity " + blast.m_20148_() + " {ForgeData:{owner:\"" + f.demo().m_20148_() + "\",oldx:12.5d,oldy:64d,oldz:0.5d}}");
		assertTrue(f.run("tick step 1").contains("explosions: jujutukaisencheat:demo"));
		assertTrue(cow.m_21223_() < 10);
		f.run("tick step 14");
		assertFalse(blast.m_213877_());
		f.run("tick step 1");
		assertTrue(blast.m_213877_());
	}

	// S14 and S16: an iron golem (no vanilla knockback) hit by the scatter is pushed along the hit; hits over 5
	// make the hit-feedback particles at the hurt point and its sound
	@Test
	void aSkillHitPushesAlongTheHitAndShowsFeedbackAtTheHurtPoint() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		LivingEntity golem = hostile(f, "minecraft:iron_golem", "12 64 0");
		f.run("effect give " + golem.m_20148_() + " minecraft:resistance 1000 4");
		List<Double> feedback = new ArrayList<>();
		f.server.overworld().particleSink = (type, x, y, z, count, dx, dy, dz, speed) -> {
			if (String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(type.getType())).equals("minecraft:poof"))
				feedback.add(golem.m_20182_().m_82520_(0, 1.35, 0).m_82554_(new Vec3(x, y, z)));
		};
		Vec3 start = golem.m_20182_();
		String shown = f.cast(-4) + f.run("tick step 60");
		Vec3 hit = new Vec3(f.data(golem, "attvelx"), f.data(golem, "attvely"), f.data(golem, "attvelz")).m_82541_();
		assertTrue(golem.m_20182_().m_82546_(start).m_82526_(hit) > 2);
		assertFalse(feedback.isEmpty());
		assertTrue(feedback.stream().allMatch(d -> d < 4), feedback::toString);
		assertTrue(shown.contains("minecraft:entity.generic.explode"));
	}
}
