// Stand-in for Minecraft 1.20.1's Particle: position, motion with gravity, friction and block collisions, age and lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
	protected final ClientLevel f_107208_;
	protected double f_107212_, f_107213_, f_107214_;
	protected double f_107215_, f_107216_, f_107217_;
	protected boolean f_107218_;
	protected boolean f_107219_ = true;
	protected boolean f_107220_;
	protected float f_107221_, f_107222_;
	protected final RandomSource f_107223_ = RandomSource.m_216327_();
	protected int f_107224_, f_107225_;
	protected float f_107226_;
	protected float f_172258_ = 0.98F;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.f_107208_ = level;
		this.m_107250_(0.2F, 0.2F);
		this.f_107212_ = x;
		this.f_107213_ = y;
		this.f_107214_ = z;
	}

	protected void m_107250_(float width, float height) {
		this.f_107221_ = width;
		this.f_107222_ = height;
	}

	public void m_5989_() {
		if (this.f_107224_++ >= this.f_107225_) {
			this.m_107274_();
			return;
		}
		this.f_107216_ -= 0.04 * this.f_107226_;
		this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
		this.f_107215_ *= this.f_172258_;
		this.f_107216_ *= this.f_172258_;
		this.f_107217_ *= this.f_172258_;
		if (this.f_107218_) {
			this.f_107215_ *= 0.7;
			this.f_107217_ *= 0.7;
		}
	}

	/**
	 * Each blocked axis, tested in the order y, x, z, has its step and speed set to zero here,
	 * whereas Minecraft shortens the move so the box stops against the block.
	 */
	public void m_6257_(double dx, double dy, double dz) {
		double oy = dy;
		if (this.f_107219_) {
			AABB box = new AABB(f_107212_ - f_107221_ / 2, f_107213_, f_107214_ - f_107221_ / 2, f_107212_ + f_107221_ / 2, f_107213_ + f_107222_, f_107214_ + f_107221_ / 2);
			if (f_107208_.collidesWithBlocks(box.m_82386_(0, dy, 0)))
				f_107216_ = dy = 0;
			if (f_107208_.collidesWithBlocks(box.m_82386_(dx, dy, 0)))
				f_107215_ = dx = 0;
			if (f_107208_.collidesWithBlocks(box.m_82386_(dx, dy, dz)))
				f_107217_ = dz = 0;
		}
		this.f_107212_ += dx;
		this.f_107213_ += dy;
		this.f_107214_ += dz;
		this.f_107218_ = oy < 0 && dy == 0;
	}

	public void m_107274_() {
		this.f_107220_ = true;
	}

	public boolean m_107276_() {
		return !this.f_107220_;
	}

	public abstract ParticleRenderType m_7556_();
}
