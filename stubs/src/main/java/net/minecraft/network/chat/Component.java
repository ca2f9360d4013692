// Stand-in for Minecraft 1.20.1's Component: only the members this mod calls (plain text).
package net.minecraft.network.chat;

public interface Component {
	static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

	static MutableComponent literal(String text) { return m_237113_(text); }

	String getString();
}
