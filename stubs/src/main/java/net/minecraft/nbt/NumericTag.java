// Stand-in for Minecraft 1.20.1's NumericTag: only the members the stand-in needs.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	private final Number value;
	private final String suffix;

	NumericTag(Number value, String suffix) {
		this.value = value;
		this.suffix = suffix;
	}

	private boolean decimal() { return value instanceof Double || value instanceof Float; }

	public long getAsLong() { return decimal() ? (long) Math.floor(value.doubleValue()) : value.longValue(); }
	public int getAsInt() { return decimal() ? (int) Math.floor(value.doubleValue()) : value.intValue(); }
	public byte getAsByte() { return (byte) getAsInt(); }
	public float getAsFloat() { return value.floatValue(); }
	public double getAsDouble() { return value.doubleValue(); }

	/**
	 * Unlike the game's DoubleTag and FloatTag, which compare values with ==, NaN equals NaN here
	 * and 0.0 differs from -0.0.
	 */
	@Override
	public boolean equals(Object o) { return o instanceof NumericTag t && t.getClass() == getClass() && t.value.equals(value); }

	@Override
	public int hashCode() { return value.hashCode(); }

	@Override
	public String toString() { return value + suffix; }
}
