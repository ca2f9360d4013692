// Stand-in for Minecraft 1.20.1's TagParser: reads SNBT ({a:1.5d,b:"x",c:[1,2],d:{e:true}}) for the stand-in's commands.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
	private static final String DEC = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
	private static final Pattern DOUBLE = Pattern.compile(DEC + "d", Pattern.CASE_INSENSITIVE), PLAIN_DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE),
			FLOAT = Pattern.compile(DEC + "f", Pattern.CASE_INSENSITIVE), INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)([bslBSL]?)");
	private final String s;
	private int pos;

	private TagParser(String s) { this.s = s; }

	/**
	 * Failures throw IllegalArgumentException, where the game throws CommandSyntaxException.
	 */
	public static CompoundTag parseTag(String snbt) {
		TagParser p = new TagParser(snbt);
		CompoundTag tag = p.compound();
		p.skip();
		if (p.pos < p.s.length())
			throw p.error("Unexpected trailing data");
		return tag;
	}

	private IllegalArgumentException error(String msg) { return new IllegalArgumentException(msg + " at position " + pos + ": " + s); }

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private boolean peek(char c) {
		skip();
		return pos < s.length() && s.charAt(pos) == c;
	}

	private void expect(char c) {
		if (!peek(c))
			throw error("Expected '" + c + "'");
		pos++;
	}

	private CompoundTag compound() {
		expect('{');
		CompoundTag tag = new CompoundTag();
		while (!peek('}')) {
			String key = peek('"') || peek('\'') ? quoted() : unquoted();
			if (key.isEmpty())
				throw error("Expected key");
			expect(':');
			tag.m_128365_(key, value());
			if (!peek(','))
				break;
			pos++;
		}
		expect('}');
		return tag;
	}

	private Tag value() {
		if (peek('{'))
			return compound();
		if (peek('['))
			return list();
		if (peek('"') || peek('\''))
			return StringTag.valueOf(quoted());
		String t = unquoted();
		if (t.isEmpty())
			throw error("Expected value");
		try {
			if (DOUBLE.matcher(t).matches() || PLAIN_DOUBLE.matcher(t).matches())
				return DoubleTag.valueOf(Double.parseDouble(t.replaceAll("[dD]$", "")));
			if (FLOAT.matcher(t).matches())
				return FloatTag.valueOf(Float.parseFloat(t.substring(0, t.length() - 1)));
			var m = INTEGER.matcher(t);
			if (m.matches()) {
				String n = t.substring(0, t.length() - m.group(1).length());
				return switch (m.group(1).toLowerCase()) {
					case "b" -> ByteTag.valueOf(Byte.parseByte(n));
					case "s" -> ShortTag.valueOf(Short.parseShort(n));
					case "l" -> LongTag.valueOf(Long.parseLong(n));
					default -> IntTag.valueOf(Integer.parseInt(n));
				};
			}
		} catch (NumberFormatException e) {
			return StringTag.valueOf(t);
		}
		return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false") ? ByteTag.valueOf((byte) (t.equalsIgnoreCase("true") ? 1 : 0)) : StringTag.valueOf(t);
	}

	private Tag list() {
		expect('[');
		// Only I; arrays are read, and non-int elements become 0; the game also reads B; and L;
		// arrays and throws on a mismatched element.
		boolean ints = s.startsWith("I;", pos);
		if (ints)
			pos += 2;
		List<Tag> items = new ArrayList<>();
		while (!peek(']')) {
			items.add(value());
			if (!peek(','))
				break;
			pos++;
		}
		expect(']');
		if (ints)
			return new IntArrayTag(items.stream().mapToInt(t -> t instanceof IntTag i ? i.getAsInt() : 0).toArray());
		// Elements may mix types here; the game throws on a list of mixed types.
		ListTag list = new ListTag();
		list.addAll(items);
		return list;
	}

	private String quoted() {
		char q = s.charAt(pos++);
		StringBuilder b = new StringBuilder();
		while (pos < s.length() && s.charAt(pos) != q) {
			char c = s.charAt(pos++);
			// Any escaped character is kept; the game accepts only the quote or a backslash after
			// one.
			b.append(c == '\\' && pos < s.length() ? s.charAt(pos++) : c);
		}
		if (pos >= s.length())
			throw error("Unclosed quoted string");
		pos++;
		return b.toString();
	}

	private String unquoted() {
		skip();
		int start = pos;
		while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_-.+".indexOf(s.charAt(pos)) >= 0))
			pos++;
		return s.substring(start, pos);
	}
}
