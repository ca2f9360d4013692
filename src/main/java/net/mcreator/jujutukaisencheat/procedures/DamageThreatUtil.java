/*
 * Tracks the directions from which an entity is being threatened or hit, stored in its persistent
 * data as a semicolon-joined list of entries "x,y,z,amount,tick". Projectile entries add
 * ",projectile,posX,posY,posZ". refreshProjectileThreats scans for projectiles in front of a
 * DemoEntity's fire direction and merges them with its recent untagged entries.
 * appendProbeDamageVector adds one untagged entry pointing from an owner toward a probe hit. Both
 * then call publishProbeDamageLine, which folds every fresh entry into one weighted unit vector
 * under the probe_damage_vec_* keys. Block line-of-sight helpers decide whether projectile damage
 * was walled off and whether a probe's path to its owner runs through solid blocks.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DamageThreatUtil {
	/**
	 * Radius of the cube scanned around the entity's center. Candidates in the cube's corners
	 * beyond this distance are rejected again by the distance check.
	 */
	private static final double PROJECTILE_SCAN_RADIUS = 24.0;
	private static final double PROJECTILE_LOOKAHEAD_TICKS = 20.0;
	private static final double PROJECTILE_MIN_CLOSING_SPEED = 0.03;
	private static final double PROJECTILE_MISS_RADIUS = 6.0;
	private static final double PROJECTILE_DAMAGECHANGE_AMOUNT = 10.0;
	/**
	 * An entry stays fresh while the current tick minus its tick is at most this. At tick 100, an
	 * entry from tick 90 is kept, one from 89 is dropped, and one from 101 is dropped as lying in
	 * the future.
	 */
	private static final double PROBE_DAMAGE_VECTOR_MEMORY_TICKS = 10.0;
	private static final double ENTITY_DAMAGE_VECTOR_MEMORY_TICKS = 5.0;
	/**
	 * Cap on the stored entry list; when it overflows, the oldest entries at the front are removed
	 * first.
	 */
	private static final int PROBE_DAMAGE_VECTOR_MAX = 12;
	private static final int PROJECTILE_THREAT_MAX = 8;
	private static final String PROJECTILE_ENTRY_TAG = "projectile";
	/**
	 * Spacing in blocks between the box positions tested along a probe's path.
	 */
	private static final double PROBE_BLOCKED_SWEEP_STEP = 2.0;
	/**
	 * Shrinks box edges inward before flooring, so a face lying exactly on a block boundary does
	 * not pull in the neighbouring block.
	 */
	private static final double BOX_EDGE_EPSILON = 1.0E-7;

	/**
	 * Only acts on a DemoEntity in a ServerLevel. Untagged entries are kept first and up to eight
	 * projectile threats are appended after them, so trimming to twelve discards the older
	 * untagged entries first. For example, 6 untagged entries plus 8 threats give 14, and the two
	 * oldest untagged entries are dropped.
	 */
	public static void refreshProjectileThreats(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel level) || !(entity instanceof DemoEntity)) {
			return;
		}

		if (entity == null || !entity.m_6084_()) {
			return;
		}

		// Game time is stored as a double so it can be compared directly with the tick field
		// parsed from each entry.
		double tick = level.m_46467_();
		Vec3 selfCenter = entityCenter(entity);
		Vec3 fireDir = fireDirection(entity);
		// Earlier projectile entries are dropped here and rebuilt from this tick's scan, so a
		// projectile counts only while it is still detected.
		List<String> kept = recentNonProjectileEntries(entity, tick);
		List<ThreatSample> threats = collectProjectileThreats(level, entity, selfCenter, fireDir, tick);
		// Sorts by descending score. Score falls with distance, so the nearest projectiles win the
		// eight slots.
		threats.sort((a, b) -> Double.compare(b.score, a.score));
		int added = 0;
		double strongestAmount = 0.0;
		ThreatSample strongest = null;

		for (ThreatSample threat : threats) {
			if (added >= PROJECTILE_THREAT_MAX)
				break;
			kept.add(threat.entry());
			added++;

			// Every threat carries the same fixed amount, so the first sorted threat, the nearest,
			// becomes the strongest.
			if (threat.amount > strongestAmount) {
				strongestAmount = threat.amount;
				strongest = threat;
			}
		}

		while (kept.size() > PROBE_DAMAGE_VECTOR_MAX) {
			kept.remove(0);
		}
		entity.getPersistentData().m_128359_("probe_damage_vectors", String.join(";", kept));
		entity.getPersistentData().m_128347_("projectile_threat_count", added);
		entity.getPersistentData().m_128347_("projectile_threat_amount", strongestAmount);
		// A tick of 0 marks that this refresh found no projectile threat.
		entity.getPersistentData().m_128347_("projectile_threat_tick", added > 0 ? tick : 0.0);

		if (added > 0) {
			// Raises damagechange2 and never lowers it. With the fixed amount of 10, a stored
			// value of 4 becomes 10, while a stored value of 30 stays 30.
			entity.getPersistentData().m_128347_("damagechange2",
					Math.max(entity.getPersistentData().m_128459_("damagechange2"), Math.max(0.1, strongestAmount)));
			entity.getPersistentData().m_128347_("probe_damage_update_tick", tick);
			rememberThreatPositionIfStrongest(entity, strongest, tick);
		} else if (kept.isEmpty() && !hasRecentEntityDamageVector(entity, tick)) {
			clearProjectileOnlyDamageState(entity);
		}

		// Runs on every path, so the summary keys are rewritten, or zeroed, on every refresh.
		publishProbeDamageLine(entity, kept, tick);
	}

	/**
	 * Records the unit direction from the owner's center toward the probe point. Unlike
	 * refreshProjectileThreats, this keeps fresh projectile entries as well as untagged ones.
	 */
	public static void appendProbeDamageVector(Entity owner, double probeX, double probeY, double probeZ, double amount, double tick) {
		if (owner == null) {
			return;
		}

		Vec3 ownerCenter = entityCenter(owner);
		Vec3 dir = new Vec3(probeX - ownerCenter.m_7096_(), probeY - ownerCenter.m_7098_(), probeZ - ownerCenter.m_7094_());
		double len = dir.m_82553_();
		// A probe point at the owner's center gives no direction, so nothing is stored and the
		// summary is left unchanged.
		if (len < 1.0E-6) {
			return;
		}

		dir = dir.m_82490_(1.0 / len);
		ArrayList<String> kept = new ArrayList<>();
		String raw = owner.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw != null && !raw.isEmpty()) {
			String[] entries = raw.split(";");
			for (String entry : entries) {
				VectorEntry parsed = parseEntry(entry);
				if (parsed != null && tick - parsed.tick <= PROBE_DAMAGE_VECTOR_MEMORY_TICKS && parsed.tick <= tick) {
					kept.add(entry);
				}
			}
		}
		// Clamps the amount into 0.1 to 100: 250 becomes 100 and 0 becomes 0.1.
		double safeAmount = Math.max(0.1, Math.min(amount, 100.0));
		// Written without the projectile tag, so the next refreshProjectileThreats treats it as a
		// hit to keep rather than a projectile to rescan.
		kept.add(dir.m_7096_() + "," + dir.m_7098_() + "," + dir.m_7094_() + "," + safeAmount + "," + tick);

		while (kept.size() > PROBE_DAMAGE_VECTOR_MAX) {
			kept.remove(0);
		}
		owner.getPersistentData().m_128359_("probe_damage_vectors", String.join(";", kept));
		publishProbeDamageLine(owner, kept, tick);
	}

	/**
	 * True when at least one entry within the caller's memoryTicks window has a non-zero
	 * direction. Entries dated after the current tick are ignored.
	 */
	public static boolean hasRecentProbeDamageVectors(Entity entity, double memoryTicks) {
		if (entity == null) {
			return false;
		}

		// Uses server game time when it is available, which matches the ticks written by
		// refreshProjectileThreats.
		double currentTick = currentTick(entity);
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return false;
		}

		String[] entries = raw.split(";");
		for (String entry : entries) {
			VectorEntry parsed = parseEntry(entry);
			if (parsed == null || currentTick - parsed.tick > memoryTicks || parsed.tick > currentTick) {
				continue;
			}
			double lenSq = parsed.x * parsed.x + parsed.y * parsed.y + parsed.z * parsed.z;
			if (lenSq > 1.0E-6) {
				return true;
			}
		}
		return false;
	}

	private static List<ThreatSample> collectProjectileThreats(ServerLevel level, Entity entity, Vec3 selfCenter, Vec3 fireDir, double tick) {
		List<ThreatSample> threats = new ArrayList<>();
		// Without a stored fire direction there is no "front", so no projectile counts as a
		// threat.
		if (fireDir == null || fireDir.m_82556_() < 1.0E-6) {
			return threats;
		}

		fireDir = fireDir.m_82541_();
		AABB scanBox = new AABB(selfCenter, selfCenter).m_82400_(PROJECTILE_SCAN_RADIUS);
		List<Entity> found = level.m_6443_(Entity.class, scanBox, other -> other != entity && other.m_6084_() && !(other instanceof ProbeEntity));
		for (Entity candidate : found) {
			if (!isProjectileThreatCandidate(level, entity, candidate)) {
				continue;
			}

			Vec3 projectileCenter = entityCenter(candidate);
			Vec3 toProjectile = projectileCenter.m_82546_(selfCenter);
			double distance = toProjectile.m_82553_();
			// Rejects a projectile sitting on the center, one beyond the radius, and one with a
			// block collider between its center and the entity's center.
			if (distance < 1.0E-6 || distance > PROJECTILE_SCAN_RADIUS || !centerLineClear(level, entity, projectileCenter, selfCenter)) {
				continue;
			}

			Vec3 toProjectileDir = toProjectile.m_82490_(1.0 / distance);
			// Keeps only projectiles in the half-space ahead of the fire direction; one exactly
			// perpendicular has a dot of 0 and is skipped.
			if (toProjectileDir.m_82526_(fireDir) <= 0.0) {
				continue;
			}

			// Score runs from 1.0 at the center down to 0.25 at the scan edge. At 12 blocks the
			// weight is 0.5 and the score is 0.25 + 0.375 = 0.625.
			double distanceWeight = Math.max(0.0, 1.0 - distance / PROJECTILE_SCAN_RADIUS);
			double score = 0.25 + distanceWeight * 0.75;
			// The stored direction points from the entity toward the projectile. The projectile's
			// own position is kept for rememberThreatPositionIfStrongest.
			threats.add(new ThreatSample(toProjectileDir.m_7096_(), toProjectileDir.m_7098_(), toProjectileDir.m_7094_(), PROJECTILE_DAMAGECHANGE_AMOUNT, tick, projectileCenter.m_7096_(), projectileCenter.m_7098_(), projectileCenter.m_7094_(), score));
		}
		return threats;
	}

	/**
	 * Rejects probes, other DemoEntity instances, anything owned by self, and anything whose owner
	 * is unresolved or has Ring at most 16. Also rejects anything where the owner or the candidate
	 * has the Freedman flag set. Any remaining Projectile passes. Other entities pass only when
	 * their stored owner string differs from self's id and their class lies in the mod's Magic
	 * entity package.
	 */
	private static boolean isProjectileThreatCandidate(ServerLevel level, Entity self, Entity candidate) {
		if (candidate instanceof ProbeEntity || candidate instanceof DemoEntity) {
			return false;
		}

		Entity owner = projectileOwner(level, candidate);
		if (owner == self) {
			return false;
		}

		if (owner == null || owner.getPersistentData().m_128459_("Ring") <= 16.0) {
			return false;
		}

		if (owner != null && owner.getPersistentData().m_128471_("Freedman")) {
			return false;
		}

		if (candidate.getPersistentData().m_128471_("Freedman")) {
			return false;
		}

		if (candidate instanceof Projectile) {
			return true;
		}

		String ownerId = candidate.getPersistentData().m_128461_("owner");
		if (ownerId == null || ownerId.isEmpty()) {
			return false;
		}

		if (ownerId.equals(self.m_20149_())) {
			return false;
		}

		String className = candidate.getClass().getName();
		return className.startsWith("net.mcreator.jujutukaisencheat.entity.Magic");
	}

	/**
	 * Tries the projectile's own owner reference first. Otherwise it resolves the "owner" string
	 * through the level as a UUID, and a malformed string yields null instead of an exception.
	 */
	private static Entity projectileOwner(ServerLevel level, Entity candidate) {
		if (candidate instanceof Projectile projectile) {
			Entity owner = projectile.m_19749_();
			if (owner != null) {
				return owner;
			}
		}

		String ownerId = candidate.getPersistentData().m_128461_("owner");
		if (ownerId == null || ownerId.isEmpty()) {
			return null;
		}

		try {
			return level.m_8791_(UUID.fromString(ownerId));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static Vec3 sampledVelocity(Entity entity, double tick) {
		if (entity == null) {
			return Vec3.f_82478_;
		}

		if (entity.getPersistentData().m_128441_("projectile_threat_sample_tick") && entity.getPersistentData().m_128459_("projectile_threat_sample_tick") == tick) {
			return new Vec3(entity.getPersistentData().m_128459_("projectile_threat_vx"), entity.getPersistentData().m_128459_("projectile_threat_vy"),
					entity.getPersistentData().m_128459_("projectile_threat_vz"));
		}

		boolean hasPrev = entity.getPersistentData().m_128441_("projectile_threat_prev_x");
		double vx = hasPrev ? entity.m_20185_() - entity.getPersistentData().m_128459_("projectile_threat_prev_x") : entity.m_20184_().m_7096_();
		double vy = hasPrev ? entity.m_20186_() - entity.getPersistentData().m_128459_("projectile_threat_prev_y") : entity.m_20184_().m_7098_();
		double vz = hasPrev ? entity.m_20189_() - entity.getPersistentData().m_128459_("projectile_threat_prev_z") : entity.m_20184_().m_7094_();
		Vec3 velocity = new Vec3(vx, vy, vz);

		if (velocity.m_82556_() < 1.0E-6) {
			velocity = fallbackProjectileVelocity(entity);
		}

		entity.getPersistentData().m_128347_("projectile_threat_prev_x", entity.m_20185_());
		entity.getPersistentData().m_128347_("projectile_threat_prev_y", entity.m_20186_());
		entity.getPersistentData().m_128347_("projectile_threat_prev_z", entity.m_20189_());
		entity.getPersistentData().m_128347_("projectile_threat_vx", velocity.m_7096_());
		entity.getPersistentData().m_128347_("projectile_threat_vy", velocity.m_7098_());
		entity.getPersistentData().m_128347_("projectile_threat_vz", velocity.m_7094_());
		entity.getPersistentData().m_128347_("projectile_threat_sample_tick", tick);
		return velocity;
	}

	private static Vec3 fallbackProjectileVelocity(Entity entity) {
		Vec3 velocity = new Vec3(entity.getPersistentData().m_128459_("velx"), entity.getPersistentData().m_128459_("vely"), entity.getPersistentData().m_128459_("velz"));
		if (velocity.m_82556_() > 1.0E-6) {
			return velocity;
		}

		velocity = new Vec3(entity.getPersistentData().m_128459_("attvelx"), entity.getPersistentData().m_128459_("attvely"), entity.getPersistentData().m_128459_("attvelz"));
		if (velocity.m_82556_() > 1.0E-6) {
			return velocity;
		}

		velocity = new Vec3(entity.getPersistentData().m_128459_("lookvectorx"), entity.getPersistentData().m_128459_("lookvectory"),
				entity.getPersistentData().m_128459_("lookvectorz"));
		return velocity.m_82556_() > 1.0E-6 ? velocity.m_82541_() : entity.m_20184_();
	}

	private static Vec3 fireDirection(Entity entity) {
		if (entity == null) {
			return Vec3.f_82478_;
		}

		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		return fire.m_82556_() > 1.0E-6 ? fire.m_82541_() : Vec3.f_82478_;
	}

	private static Vec3 selfVelocity(Entity entity) {
		if (entity == null) {
			return Vec3.f_82478_;
		}

		if (entity.getPersistentData().m_128441_("ct_prev_self_vx")) {
			return new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"),
					entity.getPersistentData().m_128459_("ct_prev_self_vz"));
		}
		return entity.m_20184_();
	}

	/**
	 * True only when the direct source entity is projectile-like and a block collider lies between
	 * its center and the victim's center. Any null input or a non-Level world gives false.
	 */
	public static boolean projectileDamageRecordBlocked(LevelAccessor world, Entity victim, DamageSource damagesource) {
		if (!(world instanceof Level level) || victim == null || damagesource == null) {
			return false;
		}

		Entity direct = damagesource.m_7640_();
		if (!isProjectileLikeDamageSource(direct)) {
			return false;
		}

		return !centerLineClear(level, victim, entityCenter(direct), entityCenter(victim));
	}

	/**
	 * False when any box position along the path from probe to owner lies fully inside blocking
	 * solids. Null inputs count as exposed. With a path of 5 blocks, boxes are tested at 0, 2 and
	 * 4, and the final test below covers 5.
	 */
	public static boolean probeDamagePathExposed(Level level, Entity probe, Entity owner) {
		if (level == null || probe == null || owner == null) {
			return true;
		}

		Vec3 from = entityCenter(probe);
		Vec3 to = entityCenter(owner);
		Vec3 delta = to.m_82546_(from);
		double len = delta.m_82553_();
		if (len < 1.0E-6) {
			// Probe and owner share a center, so only the probe's own box is tested.
			return !boxFullyInsideBlockingSolid(level, probe.m_20191_());
		}

		Vec3 dir = delta.m_82490_(1.0 / len);
		AABB startBox = probe.m_20191_();
		for (double dist = 0.0; dist < len; dist += PROBE_BLOCKED_SWEEP_STEP) {
			if (boxFullyInsideBlockingSolid(level, startBox.m_82386_(dir.m_7096_() * dist, dir.m_7098_() * dist, dir.m_7094_() * dist))) {
				return false;
			}
		}

		// The stepped loop stops short of the full length, so the box at the owner's end is tested
		// separately.
		return !boxFullyInsideBlockingSolid(level, startBox.m_82386_(delta.m_7096_(), delta.m_7098_(), delta.m_7094_()));
	}

	private static boolean centerLineClear(Level level, Entity context, Vec3 from, Vec3 to) {
		if (level == null || from == null || to == null) {
			return true;
		}

		// Tests against block collision shapes and ignores fluids. Only a BLOCK hit counts as
		// blocked, and null endpoints count as clear.
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, context)).m_6662_() != HitResult.Type.BLOCK;
	}

	private static boolean isProjectileLikeDamageSource(Entity entity) {
		if (entity == null) {
			return false;
		}

		if (entity instanceof Projectile) {
			return true;
		}
		// Entities outside the Projectile hierarchy still count when their class is in the mod's
		// Magic entity package, the same test used for threat candidates.
		return entity.getClass().getName().startsWith("net.mcreator.jujutukaisencheat.entity.Magic");
	}

	/**
	 * True only if every block cell the box overlaps counts as blocking, so one open cell makes
	 * the box exposed. A box from x 0.0 to 1.0 covers only cell 0 thanks to the epsilon.
	 */
	private static boolean boxFullyInsideBlockingSolid(Level level, AABB box) {
		int minX = (int) Math.floor(box.f_82288_ + BOX_EDGE_EPSILON);
		int minY = (int) Math.floor(box.f_82289_ + BOX_EDGE_EPSILON);
		int minZ = (int) Math.floor(box.f_82290_ + BOX_EDGE_EPSILON);
		int maxX = (int) Math.floor(box.f_82291_ - BOX_EDGE_EPSILON);
		int maxY = (int) Math.floor(box.f_82292_ - BOX_EDGE_EPSILON);
		int maxZ = (int) Math.floor(box.f_82293_ - BOX_EDGE_EPSILON);

		for (int bx = minX; bx <= maxX; bx++) {
			for (int by = minY; by <= maxY; by++) {
				for (int bz = minZ; bz <= maxZ; bz++) {
					if (!isBlockingNonFluidSolid(level, bx, by, bz)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	private static boolean isBlockingNonFluidSolid(Level level, int x, int y, int z) {
		BlockState state = level.m_8055_(BlockPos.m_274561_(x, y, z));
		// A cell counts only if it passes the state check and its fluid check holds.
		if (!state.m_280296_() || !state.m_60819_().m_76178_()) {
			return false;
		}

		String id = state.m_60734_().m_7705_();
		// Grass, short grass, tall grass and any block whose id contains "vine" never count as
		// blocking, even when the state checks pass.
		return !id.endsWith(".grass") && !id.endsWith(".short_grass") && !id.endsWith(".tall_grass") && !id.contains("vine");
	}

	/**
	 * Returns the raw strings of untagged entries no older than the memory window and not in the
	 * future. Unparseable entries are dropped.
	 */
	private static ArrayList<String> recentNonProjectileEntries(Entity entity, double tick) {
		ArrayList<String> kept = new ArrayList<>();
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return kept;
		}

		String[] entries = raw.split(";");
		for (String entry : entries) {
			VectorEntry parsed = parseEntry(entry);
			if (parsed == null || parsed.projectile) {
				continue;
			}

			if (!(tick - parsed.tick <= PROBE_DAMAGE_VECTOR_MEMORY_TICKS) || !(parsed.tick <= tick)) {
				continue;
			}
			kept.add(entry);
		}
		return kept;
	}

	/**
	 * Replaces the stored damage position unless the stored one is still fresh and has a strictly
	 * larger amount; an equal amount is replaced. A stored tick of 0 means no record.
	 */
	private static void rememberThreatPositionIfStrongest(Entity entity, ThreatSample strongest, double tick) {
		if (strongest == null) {
			return;
		}

		double oldTick = entity.getPersistentData().m_128459_("probe_damage_pos_tick");
		double oldAmount = entity.getPersistentData().m_128459_("probe_damage_pos_amount");
		boolean oldFresh = oldTick > 0.0 && oldTick <= tick && tick - oldTick <= PROBE_DAMAGE_VECTOR_MEMORY_TICKS;
		if (oldFresh && oldAmount > strongest.amount) {
			return;
		}

		entity.getPersistentData().m_128347_("probe_damage_pos_x", strongest.posX);
		entity.getPersistentData().m_128347_("probe_damage_pos_y", strongest.posY);
		entity.getPersistentData().m_128347_("probe_damage_pos_z", strongest.posZ);
		entity.getPersistentData().m_128347_("probe_damage_pos_amount", strongest.amount);
		entity.getPersistentData().m_128347_("probe_damage_pos_tick", tick);
		// Flags the stored position as coming from a projectile, so clearProjectileOnlyDamageState
		// knows it may erase it.
		entity.getPersistentData().m_128347_("probe_damage_pos_projectile", 1.0);
	}

	private static boolean hasRecentEntityDamageVector(Entity entity, double tick) {
		// A stored tick of 0 means no hit; otherwise the hit must be within the last 5 ticks and
		// not in the future.
		double hitTick = entity.getPersistentData().m_128459_("entity_damage_vec_tick");
		return hitTick > 0.0 && hitTick <= tick && tick - hitTick <= ENTITY_DAMAGE_VECTOR_MEMORY_TICKS;
	}

	private static void clearProjectileOnlyDamageState(Entity entity) {
		entity.getPersistentData().m_128347_("damagechange2", 0.0);
		entity.getPersistentData().m_128347_("probe_damage_update_tick", 0.0);
		// Position keys are erased only when they came from a projectile scan; positions from
		// other sources survive.
		if (entity.getPersistentData().m_128459_("probe_damage_pos_projectile") > 0.0) {
			entity.getPersistentData().m_128347_("probe_damage_pos_x", 0.0);
			entity.getPersistentData().m_128347_("probe_damage_pos_y", 0.0);
			entity.getPersistentData().m_128347_("probe_damage_pos_z", 0.0);
			entity.getPersistentData().m_128347_("probe_damage_pos_amount", 0.0);
			entity.getPersistentData().m_128347_("probe_damage_pos_tick", 0.0);
			entity.getPersistentData().m_128347_("probe_damage_pos_projectile", 0.0);
		}
	}

	/**
	 * Builds a weighted average direction from fresh entries, each normalized and weighted by its
	 * clamped amount. The heaviest entry is the reference axis. The summed vector is normalized
	 * into probe_damage_vec_x/y/z, with count, total weight and tick. When no fresh entry remains,
	 * every summary key is zeroed.
	 */
	private static void publishProbeDamageLine(Entity owner, List<String> entries, double tick) {
		double refX = 0.0;
		double refY = 0.0;
		double refZ = 0.0;
		double refWeight = -1.0;
		// Sized to the full list, so stale or degenerate entries just leave trailing rows unused;
		// count tracks the rows filled.
		double[][] parsed = new double[entries.size()][4];
		int count = 0;
		for (String entry : entries) {
			VectorEntry sample = parseEntry(entry);
			if (sample == null || tick - sample.tick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || sample.tick > tick) {
				continue;
			}

			double len = Math.sqrt(sample.x * sample.x + sample.y * sample.y + sample.z * sample.z);
			if (len < 1.0E-6) {
				continue;
			}
			double x = sample.x / len;
			double y = sample.y / len;
			double z = sample.z / len;
			double weight = Math.max(0.1, Math.min(sample.amount, 100.0));
			parsed[count][0] = x;
			parsed[count][1] = y;
			parsed[count][2] = z;
			parsed[count][3] = weight;
			count++;

			// A strict comparison, so among equal weights the earliest entry stays the reference.
			if (weight > refWeight) {
				refWeight = weight;
				refX = x;
				refY = y;
				refZ = z;
			}
		}

		if (count == 0 || refWeight <= 0.0) {
			owner.getPersistentData().m_128347_("probe_damage_vec_x", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_y", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_z", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_count", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_amount", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_tick", 0.0);
			return;
		}

		double sumX = 0.0;
		double sumY = 0.0;
		double sumZ = 0.0;
		double amountSum = 0.0;
		for (int i = 0; i < count; i++) {
			double x = parsed[i][0];
			double y = parsed[i][1];
			double z = parsed[i][2];
			double weight = parsed[i][3];

			// Treat collinear opposite hits as one facing axis instead of canceling each other out.
			if (x * refX + y * refY + z * refZ < 0.0) {
				x = -x;
				y = -y;
				z = -z;
			}

			sumX += x * weight;
			sumY += y * weight;
			sumZ += z * weight;
			amountSum += weight;
		}

		double len = Math.sqrt(sumX * sumX + sumY * sumY + sumZ * sumZ);
		if (len < 1.0E-6) {
			owner.getPersistentData().m_128347_("probe_damage_vec_x", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_y", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_z", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_count", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_amount", 0.0);
			owner.getPersistentData().m_128347_("probe_damage_vec_tick", 0.0);
			return;
		}

		owner.getPersistentData().m_128347_("probe_damage_vec_x", sumX / len);
		owner.getPersistentData().m_128347_("probe_damage_vec_y", sumY / len);
		owner.getPersistentData().m_128347_("probe_damage_vec_z", sumZ / len);
		owner.getPersistentData().m_128347_("probe_damage_vec_count", count);
		// This is the summed weight of all counted entries, not the largest single amount.
		owner.getPersistentData().m_128347_("probe_damage_vec_amount", amountSum);
		owner.getPersistentData().m_128347_("probe_damage_vec_tick", tick);
	}

	/**
	 * Needs at least five comma-separated numeric fields, and any non-numeric field yields null.
	 * The sixth field marks a projectile entry only when it equals the tag, and later fields such
	 * as the stored position are ignored.
	 */
	private static VectorEntry parseEntry(String entry) {
		if (entry == null || entry.isEmpty()) {
			return null;
		}

		String[] parts = entry.split(",");
		if (parts.length < 5) {
			return null;
		}

		try {
			return new VectorEntry(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
					Math.max(0.1, Math.min(Double.parseDouble(parts[3]), 100.0)), Double.parseDouble(parts[4]),
					parts.length >= 6 && PROJECTILE_ENTRY_TAG.equals(parts[5]));
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	private static double currentTick(Entity entity) {
		// Prefers server game time. Off a server level it reads the entity's f_19797_ counter,
		// which runs on a different clock, and a null entity gives 0.
		return entity != null && entity.m_9236_() instanceof ServerLevel level ? level.m_46467_() : entity != null ? entity.f_19797_ : 0.0;
	}

	private static Vec3 entityCenter(Entity entity) {
		// Vertical midpoint of the entity: base y plus half of m_20206_, with x and z unchanged.
		return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
	}

	/**
	 * One parsed entry, with its amount already clamped into 0.1 to 100.
	 */
	private static class VectorEntry {
		final double x;
		final double y;
		final double z;
		final double amount;
		final double tick;
		final boolean projectile;

		VectorEntry(double x, double y, double z, double amount, double tick, boolean projectile) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.amount = amount;
			this.tick = tick;
			this.projectile = projectile;
		}
	}

	/**
	 * One detected projectile: its unit direction from the entity, fixed amount, tick, world
	 * position, and the distance score used only for ranking.
	 */
	private static class ThreatSample {
		final double x;
		final double y;
		final double z;
		final double amount;
		final double tick;
		final double posX;
		final double posY;
		final double posZ;
		final double score;

		ThreatSample(double x, double y, double z, double amount, double tick, double posX, double posY, double posZ, double score) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.amount = amount;
			this.tick = tick;
			this.posX = posX;
			this.posY = posY;
			this.posZ = posZ;
			this.score = score;
		}

		/**
		 * Writes nine fields. parseEntry reads the first five plus the tag, so the position fields
		 * do not affect direction averaging.
		 */
		String entry() {
			return x + "," + y + "," + z + "," + amount + "," + tick + "," + PROJECTILE_ENTRY_TAG + "," + posX + "," + posY + "," + posZ;
		}
	}
}
