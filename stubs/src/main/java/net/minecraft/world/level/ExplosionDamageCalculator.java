// Stand-in for Minecraft 1.20.1's ExplosionDamageCalculator: only the members this mod calls.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
