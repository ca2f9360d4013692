// Stand-in for Minecraft 1.20.1's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
