// Stand-in for Minecraft 1.20.1's IntTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
	private IntTag(int v) { super(v, ""); }

	public static IntTag valueOf(int v) { return new IntTag(v); }
}
