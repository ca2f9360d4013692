// Stand-in for Minecraft 1.20.1's ByteTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
	private ByteTag(byte v) { super(v, "b"); }

	public static ByteTag valueOf(byte v) { return new ByteTag(v); }
}
