// Stand-in for Minecraft 1.20.1's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
	private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
	private final Map<String, Tag> tags = new TreeMap<>();

	public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
	public Tag get(String key) { return tags.get(key); }
	public boolean m_128441_(String key) { return tags.containsKey(key); }
	public boolean contains(String key) { return m_128441_(key); }
	public void m_128473_(String key) { tags.remove(key); }
	public void remove(String key) { m_128473_(key); }

	private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0); }

	public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
	public void putDouble(String key, double v) { m_128347_(key, v); }
	public double m_128459_(String key) { return num(key).getAsDouble(); }
	public double getDouble(String key) { return m_128459_(key); }
	public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
	public float getFloat(String key) { return num(key).getAsFloat(); }
	public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
	public int m_128451_(String key) { return num(key).getAsInt(); }
	public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
	public long m_128454_(String key) { return num(key).getAsLong(); }
	public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf((byte) (v ? 1 : 0))); }
	public void putBoolean(String key, boolean v) { m_128379_(key, v); }
	public boolean m_128471_(String key) { return num(key).getAsByte() != 0; }
	public boolean getBoolean(String key) { return m_128471_(key); }
	public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
	public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
	public String getString(String key) { return m_128461_(key); }
	public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
	public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
	public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
	/**
	 * Takes no element type, unlike the game's getList(key, type), which gives an empty list when
	 * the stored elements are of another type.
	 */
	public ListTag getList(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

	/** Copies other's entries in; compounds merge recursively into this tag's own compound of that key. */
	public CompoundTag merge(CompoundTag other) {
		// Non-compound values go in as the same objects, where the game copies each one, so a
		// ListTag merged in here stays shared with other.
		other.tags.forEach((k, v) -> tags.put(k, v instanceof CompoundTag c ? (tags.get(k) instanceof CompoundTag mine ? mine : new CompoundTag()).merge(c) : v));
		return this;
	}

	@Override
	public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

	@Override
	public int hashCode() { return tags.hashCode(); }

	@Override
	public String toString() {
		return tags.entrySet().stream().map(e -> (PLAIN_KEY.matcher(e.getKey()).matches() ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
				.collect(Collectors.joining(",", "{", "}"));
	}
}
