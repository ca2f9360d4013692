// Stand-in for Minecraft 1.20.1's FloatTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
	private FloatTag(float v) { super(v, "f"); }

	public static FloatTag valueOf(float v) { return new FloatTag(v); }
}
