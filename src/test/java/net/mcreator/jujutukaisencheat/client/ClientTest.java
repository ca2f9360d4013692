/*
 * Boots the client with its integrated server, collects every printed line, and drives summons,
 * player actions and tick steps through console commands. It then checks the client's printed
 * reports and state: each entity type gets its renderer class and a texture found on the
 * classpath, and the Demo's animation controllers change as it idles, follows and dies. It also
 * checks that its body and head bones follow synced entity data, and that each mod particle is
 * built by its provider and expires. JUnit makes a new instance per test, so server and lines
 * start fresh each time.
 */
package net.mcreator.jujutukaisencheat.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.mcreator.jujutukaisencheat.client.renderer.DemoRenderer;
import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.minecraft.client.main.Main;
import net.minecraft.client.server.IntegratedServer;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;

/** The client jobs C1-C4, on the client stand-in driven through console commands (own JVM: the mod loads for the client). */
class ClientTest {
	static final String DEMO = "@e[type=jujutukaisencheat:demo,limit=1]";
	final IntegratedServer server = Main.boot();
	final List<String> lines = new ArrayList<>();

	ClientTest() {
		// Output is routed into lines before any test command runs, so printed() sees every client
		// report those commands cause.
		server.out = lines::add;
	}

	/** "magic_01" -> "Magic01", the class-name stem the mod uses for an id. */
	static String stem(String id) {
		// Only the first letter is raised and underscores are dropped, so "shield_2" gives
		// "Shield2" and "magicring" gives "Magicring".
		return Character.toUpperCase(id.charAt(0)) + id.substring(1).replace("_", "");
	}

	boolean printed(String regex) {
		// String.matches must cover the whole line, so each regex includes the "[client] " prefix
		// and everything after it.
		return lines.stream().anyMatch(l -> l.matches(regex));
	}

	@Test
	void c1EveryTypeGetsItsRendererAndATextureOnTheClasspath() {
		String[] ids = {"demo", "magic_0", "shield_2", "magic_01", "magicring", "magic_02", "hudun_2", "magic_03", "magic_04", "magic_05", "probe"};
		// Entities are spaced 3 blocks apart along x so none overlap, and the message names the
		// failing id.
		for (int i = 0; i < ids.length; i++)
			assertTrue(server.runCommand("summon jujutukaisencheat:" + ids[i] + " " + 3 * i + " 64 20").startsWith("Summoned"), ids[i]);
		// One tick runs one client frame, which builds each renderer and prints the renderer and
		// texture lines checked below.
		server.runCommand("tick step 1");
		for (String id : ids) {
			assertTrue(lines.contains("[client] jujutukaisencheat:" + id + " renderer: net.mcreator.jujutukaisencheat.client.renderer." + stem(id) + "Renderer"), id);
			assertTrue(printed("\\[client\\] " + id + " #\\d+ texture jujutukaisencheat:textures/entities/\\w+\\.png \\(on the classpath\\)"), id);
		}
		// The pattern accepts either kass.png or kass3.png for the Demo.
		assertTrue(printed("\\[client\\] demo #\\d+ texture jujutukaisencheat:textures/entities/kass3?\\.png .*"));
		assertTrue(printed("\\[client\\] probe #\\d+ texture jujutukaisencheat:textures/entities/uta\\.png .*"));
	}

	@Test
	void c2TheDemoWalksWavesAndDiesAndTheOtherControllersRun() {
		server.runCommand("summon jujutukaisencheat:demo 0 64 0");
		server.runCommand("summon jujutukaisencheat:hudun_2 0 64 -8");
		server.runCommand("player Steve join 6 64 0");
		server.runCommand("tick step 10");
		assertTrue(printed("\\[client\\] demo #\\d+ movement -> idle"));
		assertEquals("Steve used Demo", server.runCommand("player Steve use " + DEMO));
		// Once the Demo follows, Steve moving 40 blocks off forces it to move, which the walk, run
		// or jump check relies on.
		server.runCommand("tp Steve 40 64 0");
		server.runCommand("tick step 40");
		assertTrue(printed("\\[client\\] demo #\\d+ procedure -> wave"));
		assertTrue(printed("\\[client\\] demo #\\d+ movement -> (walk|run|jump)"));
		assertTrue(printed("\\[client\\] hudun_2 #\\d+ movement -> animation\\.hudun_2\\.idle"));
		server.runCommand("kill " + DEMO);
		// Death is checked both in the tick-step output and as a client-printed controller change.
		assertTrue(server.runCommand("tick step 5").contains("procedure death"));
		assertTrue(printed("\\[client\\] demo #\\d+ procedure -> death"));
	}

	@Test
	void c3DemoModelTiltsBodyAndHeadFromTheSyncedData() {
		server.runCommand("summon jujutukaisencheat:demo 0 64 0");
		server.runCommand("player Steve join 12 64 0");
		server.runCommand("player Steve attack " + DEMO);
		DemoEntity demo = (DemoEntity) server.overworld().getAllEntities().stream().filter(e -> e instanceof DemoEntity).findFirst().orElseThrow();
		// Tick at most 100 times until the synced elytra phase is non-zero, since the bone checks
		// are only meaningful with a non-zero blend.
		for (int i = 0; i < 100 && demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase) == 0; i++)
			server.runCommand("tick step 1");
		float blend = demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase);
		assertNotEquals(0, blend);
		GeoModel<DemoEntity> model = ((DemoRenderer) server.client.renderers.get(JujutukaisencheatModEntities.DEMO.get())).getGeoModel();
		CoreGeoBone body = model.getAnimationProcessor().getBone("AllBody"), head = model.getAnimationProcessor().getBone("AllHead");
		// The expected body blend scales values outside 0 to 1 by 1.125, so 1.2 gives 1.35, while
		// 0.5 stays 0.5.
		float bodyBlend = blend > 1 || blend < 0 ? blend * 1.125f : blend;
		assertEquals(-1.3962634f * bodyBlend, body.getRotX(), 1e-5);
		assertEquals(demo.m_20088_().m_135370_(DemoEntity.DATA_body_side_yaw), body.getRotZ(), 1e-5);
		// Head pitch is the entity's pitch plus 90 degrees times the blend clamped to -1..1, in
		// radians; for example, pitch 10 with blend 1.35 clamps to 1, giving 100 degrees, about
		// 1.745.
		assertEquals((demo.m_146909_() + 90 * Math.min(1, Math.max(bodyBlend, -1))) * Math.PI / 180, head.getRotX(), 1e-5);
	}

	@Test
	void c4EachModParticleIsMadeByItsProviderAndLivesOutItsLifetime() {
		String[] ids = {"light", "hudun", "water", "lighting", "fire", "firestar", "lighting_2", "water_2", "lighting_3", "firestar_2", "lighting_4", "light_2", "light_3", "firestar_3"};
		for (String id : ids)
			assertEquals("Displaying jujutukaisencheat:" + id, server.runCommand("particle jujutukaisencheat:" + id + " 0 65 0"));
		for (String id : ids)
			assertTrue(server.client.particleEngine.particles.entrySet().stream().anyMatch(e -> e.getValue().getPath().equals(id) && e.getKey().getClass().getSimpleName().equals(stem(id) + "Particle")), id);
		// After 4 ticks each id must still be alive, one of each, with the ids in sorted order.
		// After 30 more ticks none remain and the engine is empty.
		assertTrue(server.runCommand("tick step 4").contains("live client particles: " + String.join(" ", java.util.Arrays.stream(ids).sorted().map(id -> "jujutukaisencheat:" + id + " x1").toList())));
		assertFalse(server.runCommand("tick step 30").contains("live client particles"));
		assertTrue(server.client.particleEngine.particles.isEmpty());
	}
}
