// Stand-in for Minecraft 1.20.1's DoubleTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
	private DoubleTag(double v) { super(v, "d"); }

	public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
}
