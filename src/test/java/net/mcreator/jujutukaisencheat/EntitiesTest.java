/*
 * Checks registration and summoning of the mod's entity types on a server booted by Fight: each id
 * in IDS needs default attributes, the creative tab lists seven spawn eggs in a fixed order, and a
 * hit turns a player into the Demo's target.
 */
package net.mcreator.jujutukaisencheat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class EntitiesTest {
	/**
	 * Eleven ids, four of which (magic_02 to magic_05) have no spawn egg in the expected list.
	 */
	static final String[] IDS = {"demo", "magic_0", "shield_2", "magic_01", "magicring", "magic_02", "hudun_2", "magic_03", "magic_04", "magic_05", "probe"};

	@Test
	void loadingRegistersElevenTypesWithAttributesAndSevenEggsInOrder() {
		new Fight();
		for (String id : IDS)
			assertNotNull(DefaultAttributes.SUPPLIERS.get(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("jujutukaisencheat", id))), id);
		assertEquals(List.of(JujutukaisencheatModItems.DEMO_SPAWN_EGG.get(), JujutukaisencheatModItems.MAGIC_0_SPAWN_EGG.get(), JujutukaisencheatModItems.SHIELD_2_SPAWN_EGG.get(),
				JujutukaisencheatModItems.MAGIC_01_SPAWN_EGG.get(), JujutukaisencheatModItems.MAGICRING_SPAWN_EGG.get(), JujutukaisencheatModItems.HUDUN_2_SPAWN_EGG.get(),
				JujutukaisencheatModItems.PROBE_SPAWN_EGG.get()), CreativeModeTabs.CONTENTS.get(CreativeModeTabs.f_256731_));
	}

	@Test
	void everyTypeSummonsAndTicksAndASecondDemoIsRefused() {
		Fight f = new Fight();
		for (String id : IDS)
			assertTrue(f.run("summon jujutukaisencheat:" + id + " 0 64 0").startsWith("Summoned"), id);
		// All eleven types summon once, but a second Demo is refused while the first exists.
		assertEquals("Unable to summon entity", f.run("summon jujutukaisencheat:demo 4 64 0"));
		assertTrue(f.run("summon jujutukaisencheat:nosuch 0 64 0").startsWith("Incorrect argument"));
		f.run("tick step 200");
		// After 200 ticks one Demo remains and no magicring is left.
		assertEquals("Test passed, count: 1", f.run("execute if entity @e[type=jujutukaisencheat:demo]"));
		assertEquals("Test failed", f.run("execute if entity @e[type=jujutukaisencheat:magicring]"));
	}

	@Test
	void aPlayerWhoHitsTheDemoBecomesItsTarget() {
		Fight f = new Fight();
		f.run("summon jujutukaisencheat:demo 0 64 0");
		f.run("player Steve join 12 64 0");
		f.run("player Steve attack " + Fight.DEMO);
		// The hit alone must raise the attacker's Ring to at least 25 before any tick runs.
		assertTrue(f.data(f.named("Steve"), "Ring") >= 25);
		f.run("tick step 5");
		assertSame(f.named("Steve"), f.demo().m_5448_());
	}
}
