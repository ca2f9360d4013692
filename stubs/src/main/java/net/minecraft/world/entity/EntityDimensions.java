// Stand-in for Minecraft 1.20.1's EntityDimensions: a width and a height, scalable unless fixed.
package net.minecraft.world.entity;

public class EntityDimensions {
	public final float width, height;
	public final boolean fixed;

	public EntityDimensions(float width, float height, boolean fixed) {
		this.width = width;
		this.height = height;
		this.fixed = fixed;
	}

	public static EntityDimensions m_20395_(float width, float height) {
		return new EntityDimensions(width, height, false);
	}

	public EntityDimensions m_20388_(float factor) {
		return fixed || factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor, false);
	}
}
