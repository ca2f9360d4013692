// Stand-in for Minecraft 1.20.1's GameRules: registered rules with typed values per world.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
	public static final Map<String, Key<?>> RULES = new LinkedHashMap<>();
	public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
	public static final Key<BooleanValue> RULE_MOBGRIEFING = f_46132_;
	private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

	public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
		if (RULES.containsKey(name))
			throw new IllegalStateException("Duplicate game rule registration for " + name);
		Key<T> key = new Key<>(name, category, type);
		RULES.put(name, key);
		return key;
	}

	/**
	 * Each rule's value is made from its type's default on its first read, so a GameRules holds
	 * only the rules read so far; the game's GameRules instead builds a value for every registered
	 * rule when it is constructed.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Value<T>> T getRule(Key<T> key) {
		return (T) values.computeIfAbsent(key, k -> key.type.factory.get());
	}

	public boolean m_46207_(Key<BooleanValue> key) {
		return getRule(key).value;
	}

	public boolean getBoolean(Key<BooleanValue> key) {
		return m_46207_(key);
	}


	public enum Category {
		PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
	}

	public static final class Key<T extends Value<T>> {
		public final String id;
		public final Category category;
		final Type<T> type;

		Key(String id, Category category, Type<T> type) {
			this.id = id;
			this.category = category;
			this.type = type;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	public static class Type<T extends Value<T>> {
		final java.util.function.Supplier<T> factory;

		Type(java.util.function.Supplier<T> factory) {
			this.factory = factory;
		}
	}

	public abstract static class Value<T extends Value<T>> {
		/** Sets the value from command text; false when the text is no value of this type. */
		public abstract boolean setFromString(String text);

		public abstract String serialize();
	}

	public static class BooleanValue extends Value<BooleanValue> {
		boolean value;

		BooleanValue(boolean value) {
			this.value = value;
		}

		public static Type<BooleanValue> m_46250_(boolean value) {
			return new Type<>(() -> new BooleanValue(value));
		}



		@Override
		public boolean setFromString(String text) {
			if (!text.equals("true") && !text.equals("false"))
				return false;
			value = Boolean.parseBoolean(text);
			return true;
		}

		@Override
		public String serialize() {
			return Boolean.toString(value);
		}
	}

	public static class IntegerValue extends Value<IntegerValue> {
		int value;

		IntegerValue(int value) {
			this.value = value;
		}

		public static Type<IntegerValue> m_46312_(int value) {
			return new Type<>(() -> new IntegerValue(value));
		}


		@Override
		public boolean setFromString(String text) {
			try {
				value = Integer.parseInt(text);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		@Override
		public String serialize() {
			return Integer.toString(value);
		}
	}
}
