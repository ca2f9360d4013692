// Stand-in for Minecraft 1.20.1's IntArrayTag: only the members the stand-in needs.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public class IntArrayTag implements Tag {
	private final int[] value;

	public IntArrayTag(int[] value) { this.value = value; }

	public int[] getAsIntArray() { return value; }

	@Override
	public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }

	@Override
	public int hashCode() { return Arrays.hashCode(value); }

	@Override
	public String toString() { return Arrays.stream(value).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]")); }
}
