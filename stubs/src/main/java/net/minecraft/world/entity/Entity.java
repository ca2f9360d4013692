// Stand-in for Minecraft 1.20.1's Entity (with Forge 47's IForgeEntity part): position, rotation,
// motion with full-block collision, water, synced and persistent data, save and load. Holds only
// the members this mod calls plus what the stand-in needs to run entities.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity implements IForgeEntity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private final int id = ENTITY_COUNTER.incrementAndGet();
	private final EntityType<?> type;
	private final Level level;
	private UUID uuid = UUID.randomUUID();
	protected final SynchedEntityData f_19804_;
	private CompoundTag persistentData;
	private double x, y, z;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot, xRot, maxUpStep, eyeHeight;
	public float f_19859_, f_19860_;
	/** tickCount under both names, kept equal. */
	public int f_19797_, tickCount;
	public boolean f_19862_, f_19863_;
	private boolean onGround, noGravity, invisible, sprinting, inWater;
	private EntityDimensions dimensions;
	private AABB bb;
	private RemovalReason removalReason;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.dimensions = type.m_20680_();
		this.eyeHeight = m_6380_(Pose.STANDING, dimensions);
		this.f_19804_ = new SynchedEntityData(this);
		// Forge also posts an entity-constructing event and gathers capabilities in this
		// constructor; this stub does neither.
		m_8097_();
		m_6034_(0, 0, 0);
	}

	protected void m_8097_() {
	}

	public final int getId() {
		return id;
	}

	public EntityType<?> m_6095_() {
		return type;
	}

	public Level m_9236_() {
		return level;
	}

	public Level level() {
		return m_9236_();
	}

	public UUID m_20148_() {
		return uuid;
	}

	public void m_20084_(UUID uuid) {
		this.uuid = uuid;
	}

	public String m_20149_() {
		return uuid.toString();
	}

	public SynchedEntityData m_20088_() {
		return f_19804_;
	}

	@Override
	public CompoundTag getPersistentData() {
		if (persistentData == null)
			persistentData = new CompoundTag();
		return persistentData;
	}

	public Component m_7755_() {
		return m_6095_().m_20676_();
	}

	public void m_213846_(Component message) {
	}

	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	// position and size

	public double m_20185_() {
		return x;
	}

	public double m_20186_() {
		return y;
	}

	public double m_20189_() {
		return z;
	}

	public double getX() {
		return m_20185_();
	}

	public double getY() {
		return m_20186_();
	}

	public double getZ() {
		return m_20189_();
	}

	public Vec3 m_20182_() {
		return new Vec3(x, y, z);
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274561_(x, y, z);
	}

	public void m_6034_(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		float w = dimensions.width / 2;
		bb = new AABB(x - w, y, z - w, x + w, y + dimensions.height, z + w);
	}

	public void setPos(double x, double y, double z) {
		m_6034_(x, y, z);
	}

	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		m_146922_(yRot);
		m_146926_(xRot);
		f_19859_ = yRot;
		f_19860_ = xRot;
	}

	public void m_6021_(double x, double y, double z) {
		m_7678_(x, y, z, yRot, xRot);
	}

	public void teleportTo(double x, double y, double z) {
		m_6021_(x, y, z);
	}

	public AABB m_20191_() {
		return bb;
	}

	public AABB getBoundingBox() {
		return m_20191_();
	}

	public EntityDimensions m_6972_(Pose pose) {
		return type.m_20680_();
	}

	public void m_6210_() {
		// The standing pose is always used, since this stub keeps no pose, where vanilla sizes the
		// entity for its current one.
		dimensions = m_6972_(Pose.STANDING);
		eyeHeight = m_6380_(Pose.STANDING, dimensions);
		m_6034_(x, y, z);
	}

	protected float m_6380_(Pose pose, EntityDimensions dimensions) {
		return dimensions.height * 0.85F;
	}

	public float m_20205_() {
		return dimensions.width;
	}

	public float getBbWidth() {
		return m_20205_();
	}

	public float m_20206_() {
		return dimensions.height;
	}

	public float getBbHeight() {
		return m_20206_();
	}

	public float m_20192_() {
		return eyeHeight;
	}

	public double m_20188_() {
		return y + eyeHeight;
	}

	public Vec3 m_20299_(float partialTick) {
		// partialTick is ignored and the current position is used, where vanilla interpolates from
		// the previous tick's position.
		return new Vec3(x, m_20188_(), z);
	}

	public double m_20238_(Vec3 v) {
		return sq(x - v.x) + sq(y - v.y) + sq(z - v.z);
	}

	public double distanceToSqr(Vec3 v) {
		return m_20238_(v);
	}

	public double m_20280_(Entity e) {
		return m_20238_(e.m_20182_());
	}

	public float m_20270_(Entity e) {
		return (float) Math.sqrt(m_20280_(e));
	}

	private static double sq(double d) {
		return d * d;
	}

	// rotation

	public float m_146908_() {
		return yRot;
	}

	public float getYRot() {
		return m_146908_();
	}

	public float m_146909_() {
		return xRot;
	}

	public float getXRot() {
		return m_146909_();
	}

	public void m_146922_(float yRot) {
		this.yRot = yRot;
	}

	public void m_146926_(float xRot) {
		this.xRot = xRot;
	}

	public void m_5616_(float yHeadRot) {
	}

	public void m_5618_(float yBodyRot) {
	}

	public Vec3 m_20252_(float partialTick) {
		// partialTick is ignored and the current rotation is used, where vanilla interpolates from
		// the previous tick's rotation when partialTick is not 1.
		double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
	}

	public Vec3 getViewVector(float partialTick) {
		return m_20252_(partialTick);
	}

	public Vec3 m_20154_() {
		return m_20252_(1.0F);
	}

	public Vec3 getLookAngle() {
		return m_20154_();
	}

	public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
		double dx = target.x - x, dy = target.y - (anchor == EntityAnchorArgument.Anchor.EYES ? m_20188_() : y), dz = target.z - z;
		m_146926_(wrapDegrees((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)))));
		m_146922_(wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
		m_5616_(yRot);
		f_19860_ = xRot;
		f_19859_ = yRot;
	}

	/** The yaw that faces the point (x, z). */
	public float yawTo(double x, double z) {
		return wrapDegrees((float) Math.toDegrees(Math.atan2(z - this.z, x - this.x)) - 90.0F);
	}

	static float wrapDegrees(float degrees) {
		float d = degrees % 360.0F;
		return d >= 180.0F ? d - 360.0F : d < -180.0F ? d + 360.0F : d;
	}

	// motion

	public Vec3 m_20184_() {
		return deltaMovement;
	}

	public Vec3 getDeltaMovement() {
		return m_20184_();
	}

	public void m_20256_(Vec3 motion) {
		deltaMovement = motion;
	}

	public void setDeltaMovement(Vec3 motion) {
		m_20256_(motion);
	}

	public boolean m_20068_() {
		return noGravity;
	}

	public void m_20242_(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public void setNoGravity(boolean noGravity) {
		m_20242_(noGravity);
	}

	public void m_274367_(float maxUpStep) {
		this.maxUpStep = maxUpStep;
	}

	public boolean m_20096_() {
		return onGround;
	}

	public void m_6853_(boolean onGround) {
		this.onGround = onGround;
	}

	/** Moves by delta, stopped by full blocks axis by axis (y, x, z), stepping up to maxUpStep; blocks it is already inside do not stop it. */
	public void move(Vec3 d) {
		// Only the level's blocks stop the motion; vanilla also collides with other entities'
		// shapes and the world border, and takes a mover type first.
		AABB box = bb;
		double dy = clip(box, 1, d.y), dx = clip(box.m_82386_(0, dy, 0), 0, d.x), dz = clip(box.m_82386_(dx, dy, 0), 2, d.z);
		if (maxUpStep > 0 && (onGround || dy != d.y && d.y < 0) && (dx != d.x || dz != d.z)) {
			double sy = clip(box, 1, maxUpStep);
			double sx = clip(box.m_82386_(0, sy, 0), 0, d.x);
			double sz = clip(box.m_82386_(sx, sy, 0), 2, d.z);
			if (sx * sx + sz * sz > dx * dx + dz * dz) {
				dy = sy + clip(box.m_82386_(sx, sy, sz), 1, Math.min(d.y, 0) - sy);
				dx = sx;
				dz = sz;
			}
		}
		f_19862_ = dx != d.x || dz != d.z;
		f_19863_ = dy != d.y;
		onGround = f_19863_ && d.y < 0;
		m_6034_(x + dx, y + dy, z + dz);
		if (f_19862_ || f_19863_)
			deltaMovement = new Vec3(dx != d.x ? 0 : deltaMovement.x, dy != d.y ? 0 : deltaMovement.y, dz != d.z ? 0 : deltaMovement.z);
	}

	/** How far box can move by d along axis (0 x, 1 y, 2 z): up to the first cell boundary ahead behind which a block stands. */
	private double clip(AABB box, int axis, double d) {
		if (d == 0)
			return d;
		AABB b = box.m_82400_(-1.0E-7);
		double edge = d > 0 ? (axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ) : (axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ), end = edge + d;
		for (double k = d > 0 ? Math.ceil(edge - 1.0E-7) : Math.floor(edge + 1.0E-7); d > 0 ? k < end : k > end; k += Math.signum(d)) {
			double lo = d > 0 ? k : Math.max(k - 1, end), hi = d > 0 ? Math.min(k + 1, end) : k;
			if (level.collidesWithBlocks(new AABB(axis == 0 ? lo : b.minX, axis == 1 ? lo : b.minY, axis == 2 ? lo : b.minZ, axis == 0 ? hi : b.maxX, axis == 1 ? hi : b.maxY, axis == 2 ? hi : b.maxZ)))
				return k - edge;
		}
		return d;
	}

	// fluids

	public boolean m_20069_() {
		return inWater;
	}

	public boolean m_20072_() {
		return m_20069_();
	}

	public boolean m_5842_() {
		return level.isWaterAt(BlockPos.m_274561_(x, m_20188_(), z));
	}

	public boolean m_20077_() {
		// Always false here, since the depth for the lava tag is always 0, whereas vanilla tracks
		// lava.
		return m_204036_(FluidTags.f_13132_) > 0;
	}

	/** How deep the bounding box reaches into the fluid of the tag (the stand-in's only fluid is water, its blocks full). */
	public double m_204036_(TagKey<Fluid> fluid) {
		if (fluid != FluidTags.f_13131_)
			return 0;
		AABB box = bb.m_82400_(-0.001);
		double height = 0;
		for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++)
			for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY); by++)
				for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++)
					if (level.isWaterAt(new BlockPos(bx, by, bz)))
						height = Math.max(height, by + 1 - box.minY);
		return height;
	}

	// state

	public boolean m_20142_() {
		return sprinting;
	}

	public void m_6858_(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public void m_6842_(boolean invisible) {
		this.invisible = invisible;
	}

	public void setInvisible(boolean invisible) {
		m_6842_(invisible);
	}

	public boolean m_20159_() {
		return false;
	}

	public boolean m_6144_() {
		return false;
	}

	public boolean m_6084_() {
		return !m_213877_();
	}

	public boolean isAlive() {
		return m_6084_();
	}

	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	public void m_6074_() {
		m_142687_(RemovalReason.KILLED);
	}

	public boolean m_213877_() {
		return removalReason != null;
	}

	public RemovalReason getRemovalReason() {
		return removalReason;
	}

	public void m_142687_(RemovalReason reason) {
		if (removalReason == null)
			removalReason = reason;
	}

	public void m_146870_() {
		m_142687_(RemovalReason.DISCARDED);
	}

	public void discard() {
		m_146870_();
	}

	// ticking

	/** One server tick: counts the tick, then baseTick. */
	public void m_8119_() {
		// The count rises here, before base tick, while vanilla's level raises it before calling
		// the entity's tick, so an override that skips this method also skips the count.
		tickCount = ++f_19797_;
		m_6075_();
	}

	public void m_6075_() {
		// Only the rotation history and the in-water flag are updated; vanilla's base tick also
		// handles fire, lava damage and water pushing the entity along.
		f_19859_ = yRot;
		f_19860_ = xRot;
		inWater = m_204036_(FluidTags.f_13131_) > 0;
	}

	// saving

	public CompoundTag m_20240_(CompoundTag tag) {
		// Only these keys are written; vanilla also writes keys such as Air, Fire, FallDistance
		// and Invulnerable, and Forge adds its capabilities.
		tag.m_128365_("Pos", list(DoubleTag.valueOf(x), DoubleTag.valueOf(y), DoubleTag.valueOf(z)));
		tag.m_128365_("Motion", list(DoubleTag.valueOf(deltaMovement.x), DoubleTag.valueOf(deltaMovement.y), DoubleTag.valueOf(deltaMovement.z)));
		tag.m_128365_("Rotation", list(FloatTag.valueOf(yRot), FloatTag.valueOf(xRot)));
		tag.m_128379_("OnGround", onGround);
		tag.m_128385_("UUID", new int[] {(int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(), (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()});
		if (noGravity)
			tag.m_128379_("NoGravity", true);
		if (invisible)
			tag.m_128379_("Invisible", true);
		if (persistentData != null)
			tag.m_128365_("ForgeData", new CompoundTag().merge(persistentData));
		m_7380_(tag);
		return tag;
	}

	public void m_20258_(CompoundTag tag) {
		ListTag pos = tag.getList("Pos"), motion = tag.getList("Motion"), rotation = tag.getList("Rotation");
		if (pos.size() == 3)
			m_6034_(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
		if (motion.size() == 3)
			deltaMovement = new Vec3(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
		if (rotation.size() == 2) {
			f_19859_ = yRot = (float) rotation.getDouble(0);
			f_19860_ = xRot = (float) rotation.getDouble(1);
		}
		onGround = tag.m_128471_("OnGround");
		int[] id = tag.m_128465_("UUID");
		if (id.length == 4)
			uuid = new UUID((long) id[0] << 32 | id[1] & 0xFFFFFFFFL, (long) id[2] << 32 | id[3] & 0xFFFFFFFFL);
		noGravity = tag.m_128471_("NoGravity");
		invisible = tag.m_128471_("Invisible");
		if (tag.m_128441_("ForgeData"))
			persistentData = tag.m_128469_("ForgeData");
		m_7378_(tag);
	}

	protected void m_7380_(CompoundTag tag) {
	}

	protected void m_7378_(CompoundTag tag) {
	}

	private static ListTag list(net.minecraft.nbt.Tag... tags) {
		ListTag list = new ListTag();
		for (net.minecraft.nbt.Tag t : tags)
			list.add(t);
		return list;
	}

	public enum RemovalReason {
		KILLED, DISCARDED
	}
}
