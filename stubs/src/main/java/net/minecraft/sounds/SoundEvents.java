// Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds this mod names by id, registered
// into ForgeRegistries.SOUND_EVENTS.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
	static {
		// Only these ids exist and none has a field, unlike vanilla's constants.
		for (String name : new String[] {"block.beacon.ambient", "block.beacon.deactivate", "block.beacon.power_select", "block.enchantment_table.use", "entity.blaze.burn",
				"entity.firework_rocket.blast", "entity.generic.death", "entity.generic.explode", "entity.generic.hurt", "entity.lightning_bolt.impact", "entity.lightning_bolt.thunder",
				"entity.player.attack.sweep", "entity.wither.shoot", "item.bottle.fill_dragonbreath"}) {
			ResourceLocation id = new ResourceLocation("minecraft", name);
			ForgeRegistries.SOUND_EVENTS.register(id, SoundEvent.m_262824_(id));
		}
	}
}
