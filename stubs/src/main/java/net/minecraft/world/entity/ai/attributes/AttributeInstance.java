// Stand-in for Minecraft 1.20.1's AttributeInstance: a base value and named modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeInstance {
	public static final int ADDITION = 0, MULTIPLY_BASE = 1, MULTIPLY_TOTAL = 2;
	private final Attribute attribute;
	private double baseValue;
	private final Map<String, double[]> modifiers = new LinkedHashMap<>();

	public AttributeInstance(Attribute attribute, double baseValue) {
		this.attribute = attribute;
		this.baseValue = baseValue;
	}

	public double m_22115_() {
		return baseValue;
	}

	public void m_22100_(double baseValue) {
		this.baseValue = baseValue;
	}

	public void addModifier(String name, double amount, int operation) {
		modifiers.put(name, new double[] {amount, operation});
	}

	public void removeModifier(String name) {
		modifiers.remove(name);
	}

	/** Base plus additions, then each multiplier of the base added, then each total multiplier applied; clamped to the range. */
	public double m_22135_() {
		double base = baseValue;
		for (double[] m : modifiers.values())
			if (m[1] == ADDITION)
				base += m[0];
		double value = base;
		for (double[] m : modifiers.values())
			if (m[1] == MULTIPLY_BASE)
				value += base * m[0];
		for (double[] m : modifiers.values())
			if (m[1] == MULTIPLY_TOTAL)
				value *= 1.0 + m[0];
		return attribute.m_6740_(value);
	}
}
