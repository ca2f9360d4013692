// Stand-in for Minecraft 1.20.1's MutableComponent: only the members this mod calls (plain text).
package net.minecraft.network.chat;

public class MutableComponent implements Component {
	private final String text;

	MutableComponent(String text) { this.text = text; }

	@Override
	public String getString() { return text; }

	@Override
	public String toString() { return text; }
}
