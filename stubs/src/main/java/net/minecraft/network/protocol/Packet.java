// Stand-in for Minecraft 1.20.1's Packet: the stand-in has no network, so a packet carries nothing.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
}
