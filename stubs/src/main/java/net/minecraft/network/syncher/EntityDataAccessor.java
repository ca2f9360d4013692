// Stand-in for Minecraft 1.20.1's EntityDataAccessor: only the members this mod calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
	private final int id;

	EntityDataAccessor(int id) { this.id = id; }

	@Override
	public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }

	@Override
	public int hashCode() { return id; }
}
