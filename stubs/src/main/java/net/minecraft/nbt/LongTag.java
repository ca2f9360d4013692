// Stand-in for Minecraft 1.20.1's LongTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
	private LongTag(long v) { super(v, "L"); }

	public static LongTag valueOf(long v) { return new LongTag(v); }
}
