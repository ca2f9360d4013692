// Stand-in for Minecraft 1.20.1's EntityDimensions: a width and a height.
package net.minecraft.world.entity;

public class EntityDimensions {
	public final float width, height;

	public EntityDimensions(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static EntityDimensions m_20395_(float width, float height) {
		return new EntityDimensions(width, height);
	}

	public EntityDimensions m_20388_(float factor) {
		return factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor);
	}
}
