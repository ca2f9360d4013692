// Stand-in for Minecraft 1.20.1's ShortTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
	private ShortTag(short v) { super(v, "s"); }

	public static ShortTag valueOf(short v) { return new ShortTag(v); }
}
