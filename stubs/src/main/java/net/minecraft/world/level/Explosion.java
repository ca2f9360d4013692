// Stand-in for Minecraft 1.20.1's Explosion: recorded by the level, not simulated.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
	public final Entity source;
	public final Vec3 center;
	public final float radius;

	public Explosion(Entity source, Vec3 center, float radius) {
		this.source = source;
		this.center = center;
		this.radius = radius;
	}
}
