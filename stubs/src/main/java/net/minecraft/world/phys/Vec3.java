// Stand-in for Minecraft 1.20.1's Vec3: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public class Vec3 implements Position {
	public static final Vec3 ZERO = new Vec3(0, 0, 0), f_82478_ = ZERO;
	public final double x, y, z, f_82479_, f_82480_, f_82481_;

	public Vec3(double x, double y, double z) {
		this.x = f_82479_ = x;
		this.y = f_82480_ = y;
		this.z = f_82481_ = z;
	}

	public double m_7096_() { return x; }
	public double m_7098_() { return y; }
	public double m_7094_() { return z; }
	public double x() { return x; }
	public double y() { return y; }
	public double z() { return z; }

	public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
	public Vec3 m_82549_(Vec3 v) { return m_82520_(v.x, v.y, v.z); }
	public Vec3 add(Vec3 v) { return m_82549_(v); }
	public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
	public Vec3 m_82546_(Vec3 v) { return m_82492_(v.x, v.y, v.z); }
	public Vec3 subtract(Vec3 v) { return m_82546_(v); }
	public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }
	public Vec3 scale(double f) { return m_82490_(f); }
	public double m_82526_(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
	public double dot(Vec3 v) { return m_82526_(v); }
	public Vec3 m_82537_(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
	public Vec3 cross(Vec3 v) { return m_82537_(v); }
	public double m_82556_() { return x * x + y * y + z * z; }
	public double lengthSqr() { return m_82556_(); }
	public double m_82553_() { return Math.sqrt(m_82556_()); }
	public double length() { return m_82553_(); }
	public double m_82554_(Vec3 v) { return m_82546_(v).m_82553_(); }

	public Vec3 m_82541_() {
		double l = m_82553_();
		return l < 1.0E-4 ? ZERO : new Vec3(x / l, y / l, z / l);
	}

	public Vec3 normalize() { return m_82541_(); }

	@Override
	public boolean equals(Object o) {
		return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
	}

	/**
	 * Equal vectors still get equal hashes, but Objects.hash starts from 1, so each value here is
	 * Minecraft's hash plus 31³ = 29791.
	 */
	@Override
	public int hashCode() { return java.util.Objects.hash(x, y, z); }

	@Override
	public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
