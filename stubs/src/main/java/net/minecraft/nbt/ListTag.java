// Stand-in for Minecraft 1.20.1's ListTag: only the members the stand-in needs.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();

	@Override
	public Tag get(int i) { return list.get(i); }

	@Override
	public Tag set(int i, Tag t) { return list.set(i, t); }

	/**
	 * Accepts a tag of any type; the game throws when it differs from the list's element type.
	 */
	@Override
	public void add(int i, Tag t) { list.add(i, t); }

	@Override
	public Tag remove(int i) { return list.remove(i); }

	@Override
	public int size() { return list.size(); }

	/**
	 * The game gives 0 for an index out of range or a non-double element; this throws or converts.
	 */
	public double getDouble(int i) { return list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }

	@Override
	public String toString() { return "[" + String.join(",", list.stream().map(Tag::toString).toList()) + "]"; }
}
