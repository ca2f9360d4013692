// Stand-in for Minecraft 1.20.1's StringTag: only the members the stand-in needs.
package net.minecraft.nbt;

public class StringTag implements Tag {
	private final String value;

	private StringTag(String value) { this.value = value; }

	public static StringTag valueOf(String value) { return new StringTag(value); }

	public String getAsString() { return value; }

	/**
	 * Always double-quotes; the game may use single quotes instead.
	 */
	static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

	@Override
	public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }

	@Override
	public int hashCode() { return value.hashCode(); }

	@Override
	public String toString() { return quote(value); }
}
