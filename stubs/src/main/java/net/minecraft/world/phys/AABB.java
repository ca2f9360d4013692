// Stand-in for Minecraft 1.20.1's AABB: only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
	public final double minX, minY, minZ, maxX, maxY, maxZ, f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = f_82288_ = Math.min(x1, x2);
		minY = f_82289_ = Math.min(y1, y2);
		minZ = f_82290_ = Math.min(z1, z2);
		maxX = f_82291_ = Math.max(x1, x2);
		maxY = f_82292_ = Math.max(y1, y2);
		maxZ = f_82293_ = Math.max(z1, z2);
	}

	public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

	public AABB m_82377_(double dx, double dy, double dz) { return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz); }
	public AABB m_82400_(double d) { return m_82377_(d, d, d); }
	public AABB inflate(double d) { return m_82400_(d); }
	public AABB m_82386_(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
	public double m_82362_() { return maxX - minX; }
	public double m_82376_() { return maxY - minY; }
	public double m_82385_() { return maxZ - minZ; }

	public boolean intersects(AABB o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}

	public boolean contains(Vec3 p) {
		return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
	}

	/** First point where the segment from-to enters this box; empty if it misses or starts inside. */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ}, o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
		double tin = Double.NEGATIVE_INFINITY, tout = Double.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0) {
				if (o[i] < lo[i] || o[i] > hi[i])
					return Optional.empty();
				continue;
			}
			double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
			tin = Math.max(tin, Math.min(a, b));
			tout = Math.min(tout, Math.max(a, b));
		}
		// Entries at t exactly 0 or 1 count as hits here. Minecraft's clip takes only 0 < t < 1
		// and allows a 1e-7 margin on the face it tests.
		if (tin < 0 || tin > 1 || tin > tout)
			return Optional.empty();
		return Optional.of(from.m_82549_(new Vec3(d[0], d[1], d[2]).m_82490_(tin)));
	}
}
