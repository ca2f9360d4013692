// Stand-in for Minecraft 1.20.1's Projectile: an owned entity that is shot and flies with gravity
// and drag until it hits a block or an entity.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private UUID ownerUUID;
	private Entity cachedOwner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public void m_5602_(@Nullable Entity owner) {
		cachedOwner = owner;
		ownerUUID = owner == null ? null : owner.m_20148_();
	}

	@Nullable
	public Entity m_19749_() {
		if (cachedOwner == null && ownerUUID != null && m_9236_() instanceof ServerLevel level)
			cachedOwner = level.m_8791_(ownerUUID);
		return cachedOwner;
	}

	@Nullable
	public Entity getOwner() {
		return m_19749_();
	}

	/** Sets the motion along (x, y, z) at velocity, spread by inaccuracy, and faces that way. */
	public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 dir = new Vec3(x, y, z).m_82541_();
		double spread = 0.0172275 * inaccuracy;
		var random = m_9236_().m_213780_();
		Vec3 v = dir.m_82520_((random.m_188500_() - random.m_188500_()) * spread, (random.m_188500_() - random.m_188500_()) * spread, (random.m_188500_() - random.m_188500_()) * spread).m_82490_(velocity);
		m_20256_(v);
		m_146922_((float) Math.toDegrees(Math.atan2(v.x, v.z)));
		m_146926_((float) Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z))));
		f_19859_ = m_146908_();
		f_19860_ = m_146909_();
	}

	protected double gravity() {
		return 0.05;
	}

	/** Flies one tick: the first living entity other than its owner on the way is hit, else it moves and may hit a block. */
	@Override
	public void m_8119_() {
		super.m_8119_();
		Vec3 from = m_20182_(), motion = m_20184_();
		if (motion.m_82556_() > 0) {
			Entity hit = null;
			double best = Double.MAX_VALUE;
			for (Entity e : m_9236_().m_6443_(Entity.class, new AABB(from, from.m_82549_(motion)).m_82400_(1.0 + m_20205_()), e -> e != this && e != m_19749_() && e.m_6084_() && !(e instanceof Projectile))) {
				AABB box = e.m_20191_().m_82400_(0.3);
				var at = box.clip(from, from.m_82549_(motion));
				if (box.contains(from) || at.isPresent() && at.get().m_82554_(from) < best) {
					hit = e;
					best = box.contains(from) ? 0 : at.get().m_82554_(from);
				}
			}
			if (hit != null) {
				onHitEntity(hit);
				return;
			}
		}
		move(motion);
		if (f_19862_ || f_19863_)
			onHitBlock();
		else
			m_20256_(m_20184_().m_82490_(m_20069_() ? 0.6 : 0.99).m_82492_(0, m_20068_() ? 0 : gravity(), 0));
	}

	protected void onHitEntity(Entity target) {
	}

	protected void onHitBlock() {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (ownerUUID != null)
			tag.m_128359_("Owner", ownerUUID.toString());
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Owner")) {
			ownerUUID = UUID.fromString(tag.m_128461_("Owner"));
			cachedOwner = null;
		}
	}
}
