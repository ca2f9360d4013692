// Stand-in for Minecraft 1.20.1's Arrow, kept minimal so the console can summon one: it hurts what it
// hits by its speed times 2 (rounded up) and sticks in blocks, where it is removed after a minute.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Projectile {
	private boolean inGround;
	private int life;

	public Arrow(EntityType<? extends Arrow> type, Level level) {
		super(type, level);
	}

	@Override
	public void m_8119_() {
		if (!inGround) {
			super.m_8119_();
			return;
		}
		tickCount = ++f_19797_;
		if (++life >= 1200)
			m_146870_();
	}

	@Override
	protected void onHitEntity(Entity target) {
		int damage = (int) Math.ceil(Math.min(m_20184_().m_82553_() * 2.0, Integer.MAX_VALUE));
		if (target.m_6469_(m_9236_().m_269111_().arrow(this, m_19749_()), damage))
			m_146870_();
		else
			m_20256_(m_20184_().m_82490_(-0.1));
	}

	@Override
	protected void onHitBlock() {
		inGround = true;
		m_20256_(Vec3.ZERO);
	}
}
