// Stand-in for Minecraft 1.20.1's Tag: only the members this mod calls. toString() gives SNBT.
package net.minecraft.nbt;

public interface Tag {
}
