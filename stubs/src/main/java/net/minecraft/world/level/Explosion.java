// Stand-in for Minecraft 1.20.1's Explosion: recorded by the level, not simulated.
package net.minecraft.world.level;

public class Explosion {
}
