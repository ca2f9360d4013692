// Stand-in for Minecraft 1.20.1's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
	private final Map<Attribute, Double> bases;

	private AttributeSupplier(Map<Attribute, Double> bases) {
		this.bases = bases;
	}

	/** A fresh instance of each attribute, as a new living entity gets them. */
	public Map<Attribute, AttributeInstance> createInstances() {
		Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
		bases.forEach((attribute, base) -> instances.put(attribute, new AttributeInstance(attribute, base)));
		return instances;
	}

	public static class Builder {
		private final Map<Attribute, Double> bases = new LinkedHashMap<>();

		public Builder m_22266_(Attribute attribute) {
			return m_22268_(attribute, attribute.m_22082_());
		}

		public Builder m_22268_(Attribute attribute, double base) {
			bases.put(attribute, base);
			return this;
		}

		public AttributeSupplier m_22265_() {
			return new AttributeSupplier(new LinkedHashMap<>(bases));
		}
	}
}
