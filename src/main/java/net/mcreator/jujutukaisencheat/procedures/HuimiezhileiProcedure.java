/*
 * Runs the scatter stage of a beam attack while the caster's floored status is between 105 and
 * 145. Every call draws a particle ring at the shared anchor. When 145 minus status is a multiple
 * of 4, the call also spawns one MAGIC_05 entity. That entity gets the caster's owner string,
 * several copied values and the anchor position. It also gets 18 numbered branch slots, each
 * starting at the anchor with its own random direction in a narrow cone around the fire direction
 * from Demo2Procedure. The entity is handed to the level only after all these tags are written.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class HuimiezhileiProcedure {

	/**
	 * Number of branch slots written per scatter entity; their keys carry the suffixes 1 through
	 * 18.
	 */
	private static final int BRANCH_COUNT = 18;
	// 越接近 1 越集中前方；越小散得越开。
	private static final double CONE_DOT_MIN = 0.995;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		if (!(world instanceof ServerLevel level))
			return;

		// Status is stored as a double and floored here, so 120.7 counts as 120.
		int status = (int) Math.floor(entity.getPersistentData().m_128459_("status"));

		// 只取最后一阶段散开
		if (status < 105 || status > 145)
			return;

		// 所有散开子弹共同的扩散锚点：始终使用规范发射点。
		Vec3 anchorPos = Demo2Procedure.anchor(entity, 0, 0, 0);
		double posX = anchorPos.m_7096_();
		double posY = anchorPos.m_7098_();
		double posZ = anchorPos.m_7094_();

		// 载体外形直接沿用 lazer2 起始视线；分枝只持有独立扩散方向。
		Vec3 fire = Demo2Procedure.fireDirection(entity);
		// The ring is drawn before the stride check, so it appears on all 41 statuses in the
		// window, while entities spawn on only 11 of them (145, 141, … 105).
		spawnAnchorRing(level, anchorPos, fire);

		// 每 4 个 status 生成一次散开子弹
		int stage = 145 - status;
		// Example: status 141 gives stage 4 and spawns; status 140 gives stage 5 and returns right
		// after the ring.
		if (stage % 4 != 0)
			return;

		playSound(world, posX, posY, posZ, "jujutukaisencheat:laz", 2, 1.4F);

		Entity scatter = JujutukaisencheatModEntities.MAGIC_05.get().m_262451_(level, null, null,
				BlockPos.m_274561_(posX, posY, posZ), MobSpawnType.MOB_SUMMONED, false, false);

		// If creation fails, nothing is spawned, but the sound above has already played.
		if (scatter == null)
			return;

		scatter.m_6021_(posX, posY, posZ);

		// 散开子弹使用随机朝向，不继承主炮发射角度。
		scatter.m_146922_(world.m_213780_().m_188501_() * 360.0F);

		scatter.getPersistentData().m_128379_("Freedman", true);
		scatter.getPersistentData().m_128379_("fedmissile", true);
		scatter.getPersistentData().m_128379_("huimie_scatter", true);
		scatter.getPersistentData().m_128359_("owner", entity.m_20149_());
		scatter.getPersistentData().m_128347_("skills", -4);
		scatter.getPersistentData().m_128347_("skill", -4);
		scatter.getPersistentData().m_128347_("grifing", entity.getPersistentData().m_128459_("grifing"));
		scatter.getPersistentData().m_128347_("blocklock", -1);
		scatter.getPersistentData().m_128347_("pitchnow", entity.getPersistentData().m_128459_("pitchnow"));
		// yawnow is read from the caster itself, while pitchnow is copied from the caster's stored
		// data.
		scatter.getPersistentData().m_128347_("yawnow", entity.m_146908_());

		// 释放散开时锁定的公共效果锚点。
		scatter.getPersistentData().m_128347_("swarm_anchor_x", posX);
		scatter.getPersistentData().m_128347_("swarm_anchor_y", posY);
		scatter.getPersistentData().m_128347_("swarm_anchor_z", posZ);

		RandomSource random = level.m_213780_();
		for (int i = 1; i <= BRANCH_COUNT; i++) {
			// Each branch draws its own direction, so the 18 branches fan out independently inside
			// the same cone.
			Vec3 random_direction = randomConeDirection(fire, random);
			scatter.getPersistentData().m_128347_("oldx" + i, posX);
			scatter.getPersistentData().m_128347_("oldy" + i, posY);
			scatter.getPersistentData().m_128347_("oldz" + i, posZ);
			scatter.getPersistentData().m_128347_("lookvectorx" + i, random_direction.m_7096_());
			scatter.getPersistentData().m_128347_("lookvectory" + i, random_direction.m_7098_());
			scatter.getPersistentData().m_128347_("lookvectorz" + i, random_direction.m_7094_());
			// Every branch starts inactive, not done and at step 0.
			scatter.getPersistentData().m_128379_("branch_active" + i, false);
			scatter.getPersistentData().m_128379_("branch_done" + i, false);
			scatter.getPersistentData().m_128347_("branch_step" + i, 0.0D);
		}

		// Added last, so the entity enters the level with every tag already set.
		level.m_7967_(scatter);
	}

	private static void spawnAnchorRing(ServerLevel level, Vec3 anchor, Vec3 direction) {
		Vec3 forward = normalize(direction, new Vec3(0, 0, 1));
		// World up is the cross-product reference unless forward is within about 26 degrees of
		// vertical (|y| ≥ 0.9). There up would be nearly parallel and the cross product near zero,
		// so the x axis is used instead.
		Vec3 reference = Math.abs(forward.m_7098_()) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		Vec3 right = forward.m_82537_(reference).m_82541_();
		// right and up are unit vectors perpendicular to forward and to each other, so the ring
		// lies in the plane facing the shot.
		Vec3 up = right.m_82537_(forward).m_82541_();
		double radius = 0.75;
		for (int i = 0; i < 16; i++) {
			double angle = Math.PI * 2 * i / 16.0;
			// Sixteen points 22.5 degrees apart at radius 0.75.
			Vec3 offset = right.m_82490_(Math.cos(angle) * radius).m_82549_(up.m_82490_(Math.sin(angle) * radius));
			cmd(level, anchor.m_7096_() + offset.m_7096_(), anchor.m_7098_() + offset.m_7098_(),
					anchor.m_7094_() + offset.m_7094_(),
					"particle jujutukaisencheat:firestar ~ ~ ~ 0 0 0 0 1 force");
		}
	}

	// 在发射方向附近生成 cone random 方向。
	// CONE_DOT_MIN 越接近 1，散开越小；越小，散开越大。
	private static Vec3 randomConeDirection(Vec3 baseDir, RandomSource random) {
		Vec3 forward = normalize(baseDir, new Vec3(0, 0, 1));
		Vec3 reference = Math.abs(forward.m_7098_()) < 0.9
				? new Vec3(0, 1, 0)
				: new Vec3(1, 0, 0);
		Vec3 right = forward.m_82537_(reference).m_82541_();
		Vec3 up = right.m_82537_(forward).m_82541_();

		// A cosTheta uniform in [0.995, 1] spreads directions evenly over a spherical cap. The
		// widest angle is about 0.1 radians (about 5.7 degrees), since cos 0.1 ≈ 0.995.
		double cosTheta = CONE_DOT_MIN + random.m_188500_() * (1.0 - CONE_DOT_MIN);
		// The max guards against a tiny negative from rounding when cosTheta is 1.
		double sinTheta = Math.sqrt(Math.max(0.0, 1.0 - cosTheta * cosTheta));
		double phi = random.m_188500_() * Math.PI * 2.0;

		Vec3 result = forward.m_82490_(cosTheta)
				.m_82549_(right.m_82490_(Math.cos(phi) * sinTheta))
				.m_82549_(up.m_82490_(Math.sin(phi) * sinTheta));

		return result.m_82541_();
	}

	private static Vec3 normalize(Vec3 value, Vec3 fallback) {
		// A squared length below 0.0001 (length under 0.01) is too short to normalise reliably, so
		// the fallback is tried, and then (0, 0, 1).
		if (value.m_82556_() < 0.0001)
			value = fallback;
		if (value.m_82556_() < 0.0001)
			return new Vec3(0, 0, 1);
		return value.m_82541_();
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String soundid, float volume,
			float pitch) {
		if (world instanceof Level level) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundid));
			// Sound ids missing from the registry are skipped silently.
			if (sound == null)
				return;
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, volume, pitch);
		}
	}

	private static void cmd(ServerLevel level, double x, double y, double z, String command) {
		// Commands run from a source at (x, y, z) with permission level 4, so the ~ ~ ~ in each
		// particle command resolves to that point.
		level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_,
				new Vec3(x, y, z), Vec2.f_82462_, level, 4, "", Component.m_237113_(""), level.m_7654_(), null)
				.m_81324_(), command);
	}
}
