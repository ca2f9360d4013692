/*
 * Drives a fan of up to 18 straight damage branches from one carrier entity, with all of its state
 * kept in the carrier's persistent data. On each server tick, execute raises a life counter and
 * switches on two more branches during each of the first nine ticks. It then snaps the carrier to
 * its owner and advances every active branch through tickBranch. A branch walks one block per step
 * from its own start along its own direction, writing a position, velocity and power payload into
 * the carrier before each Dod3Procedure and BlockdamageProcedure call. It stops at its step cap,
 * at a block or at a qualifying entity. Sound anchors are shared by all branches, and the carrier
 * is discarded once every branch is done.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Magic05OnEntityTickUpdateProcedure {
	/**
	 * Branches are switched on two per tick over the first nine ticks, and 9 × 2 = 18, so every
	 * index from 1 to 18 is reached.
	 */
	private static final int BRANCH_COUNT = 18;
	private static final int BRANCHES_PER_TICK = 2;
	private static final int ACTIVE_TICKS = 9;

	/**
	 * A branch takes at most ten one-block steps per tick. An unobstructed branch therefore
	 * reaches its 50-step cap after five of its own ticks and is closed at the start of its sixth.
	 */
	private static final int STEPS_PER_TICK = 10;
	private static final int MAX_BRANCH_STEPS = 50;

	/**
	 * These are written into the payload at every step, so the same strength and reach apply along
	 * the whole branch.
	 */
	private static final double POWER = 13.5;
	private static final double RANGE = 1.8;
	private static final double ENTITY_HIT_RADIUS = 0.9;

	private static final double SOUND_INTERVAL_SQ = 12.0 * 12.0;
	private static final double THUNDER_SOUND_INTERVAL_SQ = 16.0 * 16.0;
	private static final double SOUND_MIN_VOLUME = 0.8;

	private static final double SOUND_MAX_VOLUME = 2.0;

	public static void execute(LevelAccessor world, Entity entity) {
		// Runs only on the server, because the branches issue commands and particles through
		// ServerLevel.
		if (entity == null || !(world instanceof ServerLevel level))
			return;

		CompoundTag nbt = entity.getPersistentData();
		// A carrier without the scatter flag, or without a start point for branch 1, is discarded
		// at once rather than ticking from zeroed positions.
		if (!nbt.m_128471_("huimie_scatter") || !nbt.m_128441_("oldx1")) {
			entity.m_146870_();
			return;
		}

		nbt.m_128379_("Freedman", true);
		nbt.m_128347_("skills", -4);
		nbt.m_128347_("skill", -4);
		// Velocity is zeroed each tick, so the carrier moves only through the owner teleport
		// below.
		entity.m_20256_(Vec3.f_82478_);

		// The counter reads 1 on the first tick, because a missing key reads as 0.
		double life = nbt.m_128459_("life") + 1.0;
		nbt.m_128347_("life", life);

		if (life >= 1 && life <= ACTIVE_TICKS) {
			// Life 1 activates branches 1 and 2, and life 9 activates 17 and 18. The int cast
			// applies only to life - 1.
			int first = (int) (life - 1) * BRANCHES_PER_TICK + 1;
			activateBranch(nbt, first);
			activateBranch(nbt, first + 1);
		}

		Entity owner = resolveOwner(level, entity);
		// The carrier follows a living owner, but each branch walks from its own stored start, so
		// moving the carrier does not shift the branches.
		if (owner != null && owner.m_6084_())
			entity.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

		for (int branch = 1; branch <= BRANCH_COUNT; branch++) {
			if (nbt.m_128471_("branch_active" + branch))
				tickBranch(level, world, entity, owner, branch);
		}

		// A finished branch is never reactivated, so this becomes true only after all 18 have been
		// activated and closed, which is no earlier than life 9.
		if (allBranchesDone(nbt))
			entity.m_146870_();
	}

	private static void activateBranch(CompoundTag nbt, int branch) {
		// Out-of-range indices and finished branches are ignored, so a branch is never restarted.
		if (branch < 1 || branch > BRANCH_COUNT || nbt.m_128471_("branch_done" + branch))
			return;
		nbt.m_128379_("branch_active" + branch, true);
	}

	private static void tickBranch(ServerLevel level, LevelAccessor world, Entity entity, Entity owner, int branch) {
		CompoundTag nbt = entity.getPersistentData();
		Vec3 dir = branchDirection(nbt, branch);
		// The start point is read fresh each tick, and progress lives only in branch_stepN, so the
		// point is the start plus step times the unit direction.
		Vec3 old = new Vec3(nbt.m_128459_("oldx" + branch), nbt.m_128459_("oldy" + branch), nbt.m_128459_("oldz" + branch));

		for (int loop = 0; loop < STEPS_PER_TICK; loop++) {
			double step = nbt.m_128459_("branch_step" + branch);
			// The cap is checked before stepping, so a branch that reaches step 50 is closed on
			// its next pass, not on the pass that reached it.
			if (step >= MAX_BRANCH_STEPS) {
				finishBranch(nbt, branch);
				return;
			}

			step += 1.0;
			nbt.m_128347_("branch_step" + branch, step);
			Vec3 pos = old.m_82549_(dir.m_82490_(step));
			// The payload is written before the two procedure calls so that they see this step's
			// point and direction.
			writeDamagePayload(nbt, pos, dir);
			spawnFirestar(level, pos, dir);
			Dod3Procedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);

			// Either kind of hit ends the branch with one particle at the impact point, and the
			// rest of this tick's steps are skipped.
			if (hitsBlock(world, pos, step) || hitsRingTarget(world, entity, owner, pos)) {
				level.m_8767_(ParticleTypes.f_123813_, pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), 1, 0, 0, 0, 0);
				finishBranch(nbt, branch);
				return;
			}

			maybePlayBeaconSound(level, world, nbt, pos);
		}
	}

	private static Vec3 branchDirection(CompoundTag nbt, int branch) {
		Vec3 dir = new Vec3(nbt.m_128459_("lookvectorx" + branch), nbt.m_128459_("lookvectory" + branch), nbt.m_128459_("lookvectorz" + branch));
		// A missing or zero direction falls back to +Z, so the branch does not stay stuck at its
		// start.
		if (dir.m_82556_() < 0.0001)
			return new Vec3(0, 0, 1);
		return dir.m_82541_();
	}

	private static void writeDamagePayload(CompoundTag nbt, Vec3 pos, Vec3 dir) {
		nbt.m_128347_("posx", pos.m_7096_());
		nbt.m_128347_("posy", pos.m_7098_());
		nbt.m_128347_("posz", pos.m_7094_());
		nbt.m_128347_("attvelx", dir.m_7096_());
		nbt.m_128347_("attvely", dir.m_7098_());
		nbt.m_128347_("attvelz", dir.m_7094_());
		nbt.m_128347_("power", POWER);
		nbt.m_128347_("range", RANGE);
	}

	private static boolean hitsBlock(LevelAccessor world, Vec3 pos, double step) {
		// The first four steps never count as block hits, which lets a branch leave its start
		// point. After that, a block whose world query returns above zero stops it.
		return step > 4.0 && world.m_45573_(BlockPos.m_274561_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_())) > 0;
	}

	private static boolean hitsRingTarget(LevelAccessor world, Entity entity, Entity owner, Vec3 pos) {
		Vec3 center = new Vec3(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
		// Candidates are the living entities other than the carrier inside a 0.9 box around the
		// point, ordered nearest first.
		List<Entity> targets = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(ENTITY_HIT_RADIUS), e -> e != entity && e.m_6084_())
				.stream().sorted(Comparator.comparingDouble(e -> e.m_20238_(center))).toList();

		for (Entity target : targets) {
			if (owner != null && target == owner)
				continue;
			// Only a target whose Ring value is above 16 and whose bounding box lies under 0.9
			// from the point stops the branch. The owner and all other entities are passed
			// through.
			if (target.getPersistentData().m_128459_("Ring") > 16.0 && distanceToBox(target, pos) < ENTITY_HIT_RADIUS)
				return true;
		}
		return false;
	}

	// Distance from the point to the target's bounding box, clamped to [0.01, 999]
	private static double distanceToBox(Entity target, Vec3 point) {
		double dx = Math.min(999.0, Math.max(Math.abs(target.m_20185_() - point.m_7096_()) - 0.5 * target.m_20205_(), 0.0));
		// The box's vertical centre is the feet height plus half the height. For example, a target
		// 2 tall at y 64 with the point at y 67 gives |65 - 67| - 1 = 1 for dy.
		double dy = Math.min(999.0, Math.max(Math.abs(target.m_20186_() + 0.5 * target.m_20206_() - point.m_7098_()) - 0.5 * target.m_20206_(), 0.0));
		double dz = Math.min(999.0, Math.max(Math.abs(target.m_20189_() - point.m_7094_()) - 0.5 * target.m_20205_(), 0.0));
		// A point inside the box gives 0.01 rather than 0.
		return Math.min(999.0, Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz), 0.01));
	}

	private static void maybePlayBeaconSound(ServerLevel level, LevelAccessor world, CompoundTag nbt, Vec3 pos) {
		// The first step of any branch only records both anchors and plays nothing.
		if (!nbt.m_128441_("swarm_sound_x")) {
			nbt.m_128347_("swarm_sound_x", pos.m_7096_());
			nbt.m_128347_("swarm_sound_y", pos.m_7098_());
			nbt.m_128347_("swarm_sound_z", pos.m_7094_());
			nbt.m_128347_("swarm_thunder_x", pos.m_7096_());
			nbt.m_128347_("swarm_thunder_y", pos.m_7098_());
			nbt.m_128347_("swarm_thunder_z", pos.m_7094_());
			return;
		}

		double dx = pos.m_7096_() - nbt.m_128459_("swarm_sound_x");
		double dy = pos.m_7098_() - nbt.m_128459_("swarm_sound_y");
		double dz = pos.m_7094_() - nbt.m_128459_("swarm_sound_z");
		// Sounds need more than 14 blocks (196 squared) from the last played point. The anchor is
		// shared by all branches, so steps from different branches are measured against the same
		// point.
		if (dx * dx + dy * dy + dz * dz <= 196.0)
			return;

		float vol = soundVolumeFromAnchor(nbt, pos);
		playSound(world, pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), "block.beacon.power_select", vol * 0.6f, 2.0f);
		// Thunder is only tried on steps where the beacon sound fires.
		maybePlayThunderSound(world, nbt, pos);
		nbt.m_128347_("swarm_sound_x", pos.m_7096_());
		nbt.m_128347_("swarm_sound_y", pos.m_7098_());
		nbt.m_128347_("swarm_sound_z", pos.m_7094_());
	}

	private static void maybePlayThunderSound(LevelAccessor world, CompoundTag nbt, Vec3 pos) {
		// Thunder plays at most twice per carrier.
		if (nbt.m_128459_("swarm_thunder_count") >= 2.0)
			return;

		double dx = pos.m_7096_() - nbt.m_128459_("swarm_thunder_x");
		double dy = pos.m_7098_() - nbt.m_128459_("swarm_thunder_y");
		double dz = pos.m_7094_() - nbt.m_128459_("swarm_thunder_z");
		// Thunder needs more than 16 blocks from the last thunder point, which starts at the
		// position recorded when the anchors were first set.
		if (dx * dx + dy * dy + dz * dz <= THUNDER_SOUND_INTERVAL_SQ)
			return;

		float vol = soundVolumeFromAnchor(nbt, pos);
		playSound(world, pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), "entity.lightning_bolt.thunder", vol * 0.6f, 2.0f);
		nbt.m_128347_("swarm_thunder_count", nbt.m_128459_("swarm_thunder_count") + 1.0);
		nbt.m_128347_("swarm_thunder_x", pos.m_7096_());
		nbt.m_128347_("swarm_thunder_y", pos.m_7098_());
		nbt.m_128347_("swarm_thunder_z", pos.m_7094_());
	}

	private static float soundVolumeFromAnchor(CompoundTag nbt, Vec3 pos) {
		Vec3 anchor = new Vec3(nbt.m_128459_("swarm_anchor_x"), nbt.m_128459_("swarm_anchor_y"), nbt.m_128459_("swarm_anchor_z"));
		double dist = pos.m_82554_(anchor);
		// Volume falls linearly from 2.0 at the anchor to 0.8 at 50 blocks or more. At 25 blocks,
		// t is 0.5 and the volume is 1.4, which the callers scale by 0.6 to 0.84. Missing
		// swarm_anchor keys read as 0, which puts the anchor at the origin.
		double t = Math.min(1.0, Math.max(dist / 50, 0.0));
		return (float) (SOUND_MAX_VOLUME + (SOUND_MIN_VOLUME - SOUND_MAX_VOLUME) * t);
	}

	private static boolean allBranchesDone(CompoundTag nbt) {
		for (int branch = 1; branch <= BRANCH_COUNT; branch++) {
			if (!nbt.m_128471_("branch_done" + branch))
				return false;
		}
		return true;
	}

	private static void finishBranch(CompoundTag nbt, int branch) {
		nbt.m_128379_("branch_active" + branch, false);
		nbt.m_128379_("branch_done" + branch, true);
	}

	private static void spawnFirestar(ServerLevel level, Vec3 pos, Vec3 dir) {
		// There are two passes. Each places the same particle command at a jittered point (up to
		// 0.1 per axis, plus up to one block forward) and again half a block further along the
		// branch.
		for (int i = 0; i < 2; i++) {
			double ox = (Math.random() - 0.5) * 0.2;
			double oy = (Math.random() - 0.5) * 0.2;
			double oz = (Math.random() - 0.5) * 0.2;
			double fwd = Math.random();
			// Speed falls between 1.5 and 2.4. With a count of 0, the particle command treats the
			// three deltas as the motion direction and this value as its speed.
			double speed = (0.5 + Math.random() * 0.3) * 3.0;
			double px = pos.m_7096_() + ox + dir.m_7096_() * fwd;
			double py = pos.m_7098_() + oy + dir.m_7098_() * fwd;
			double pz = pos.m_7094_() + oz + dir.m_7094_() * fwd;
			String command = String.format(Locale.ROOT,
					"particle jujutukaisencheat:firestar_3 ~ ~ ~ %.5f %.5f %.5f %2.9f 0 force",
					dir.m_7096_(), dir.m_7098_(), dir.m_7094_(), speed);
			cmd(level, px, py, pz, command);
			cmd(level, px + dir.m_7096_() * 0.5, py + dir.m_7098_() * 0.5, pz + dir.m_7094_() * 0.5, command);
		}
	}

	private static Entity resolveOwner(ServerLevel level, Entity entity) {
		// A missing key reads as an empty string and yields no owner. A malformed UUID is caught
		// and also yields no owner.
		String uuid = entity.getPersistentData().m_128461_("owner");
		if (uuid == null || uuid.isEmpty())
			return null;
		try {
			return level.m_8791_(UUID.fromString(uuid));
		} catch (Exception e) {
			return null;
		}
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String sound, float volume, float pitch) {
		if (world instanceof Level level) {
			SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(sound));
			// Sound names that are not registered are skipped silently.
			if (soundEvent != null)
				level.m_5594_(null, BlockPos.m_274561_(x, y, z), soundEvent, SoundSource.NEUTRAL, volume, pitch);
		}
	}

	private static void cmd(ServerLevel level, double x, double y, double z, String command) {
		// Runs as the server command source at the given point, with permission level 4 and output
		// suppressed, so the ~ ~ ~ in each command resolves to that point.
		level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_,
				new Vec3(x, y, z), Vec2.f_82462_, level, 4, "", Component.m_237113_(""),
				level.m_7654_(), null).m_81324_(), command);
	}
}
