// Stand-in for Minecraft 1.20.1's PacketListener.
package net.minecraft.network.protocol;

public interface PacketListener {
}
