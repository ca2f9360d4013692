// Stand-in for Minecraft 1.20.1's ResourceLocation: only the members this mod calls.
package net.minecraft.resources;

public class ResourceLocation {
	private final String namespace, path;

	public ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/**
	 * No character check is made; the game throws ResourceLocationException on an invalid
	 * namespace or path.
	 */
	public ResourceLocation(String id) {
		this(id.indexOf(':') > 0 ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
	}

	public String getNamespace() { return namespace; }

	public String getPath() { return path; }

	@Override
	public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }

	@Override
	public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

	@Override
	public String toString() { return namespace + ":" + path; }
}
