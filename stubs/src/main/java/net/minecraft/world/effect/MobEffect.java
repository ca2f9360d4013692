// Stand-in for Minecraft 1.20.1's MobEffect; category and colour only matter to a real client.
package net.minecraft.world.effect;

public class MobEffect {
	protected MobEffect(MobEffectCategory category, int color) {
	}
}
