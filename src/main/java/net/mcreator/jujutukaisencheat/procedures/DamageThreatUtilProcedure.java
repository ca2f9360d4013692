/*
 * Keeps a list of recent damage directions for an entity in its persistent data and refreshes it
 * with predicted projectile hits. The list sits under probe_damage_vectors as semicolon-separated
 * entries of comma-separated numbers. refreshProjectileThreats scans nearby live entities and
 * predicts each one's closest approach against the entity's own motion. It scores the ones that
 * pass and swaps last call's projectile entries for the best of this scan. appendProbeDamageVector
 * adds one untagged entry per call. Both writers end in publishProbeDamageLine, which folds the
 * fresh entries into a single weighted unit direction that other code reads back from the same
 * data.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless helper. Everything it remembers between calls lives in the persistent data of the
 * entities it is given, so the order in which callers run within one tick matters only through
 * those keys.
 */
public class DamageThreatUtilProcedure {
    private static final double PROJECTILE_SCAN_RADIUS = 30.0;
    /**
     * Closest approach must fall within this many ticks ahead, counted in the same units as the
     * sampled velocity.
     */
    private static final double PROJECTILE_LOOKAHEAD_TICKS = 20.0;
    private static final double PROJECTILE_MIN_CLOSING_SPEED = 0.01;
    /**
     * Lower bound for the miss radius. Large hitboxes widen it in collectProjectileThreats.
     */
    private static final double PROJECTILE_MISS_RADIUS = 6.0;
    /**
     * Entries older than this many ticks, or stamped in the future, are ignored by every reader in
     * this class.
     */
    private static final double PROBE_DAMAGE_VECTOR_MEMORY_TICKS = 10.0;
    private static final double ENTITY_DAMAGE_VECTOR_MEMORY_TICKS = 5.0;
    /**
     * Cap on stored entries. Trimming always removes from the front of the list, so the oldest
     * entries go first.
     */
    private static final int PROBE_DAMAGE_VECTOR_MAX = 12;
    private static final int PROJECTILE_THREAT_MAX = 8;
    private static final String PROJECTILE_ENTRY_TAG = "projectile";

    /**
     * Only acts for a DemoEntity on a server level. It rebuilds the projectile part of the list
     * from scratch on each call, so a projectile that stops qualifying disappears at once rather
     * than aging out.
     */
    public static void refreshProjectileThreats(LevelAccessor world, Entity entity) {
        if (world instanceof ServerLevel serverLevel && entity instanceof DemoEntity && entity != null) {
            if (!entity.m_6084_()) return;
            double tick = serverLevel.m_46467_();
            Vec3 selfCenter = DamageThreatUtilProcedure.entityCenter(entity);
            Vec3 selfVelocity = DamageThreatUtilProcedure.selfVelocity(entity);
            Vec3 fireDir = DamageThreatUtilProcedure.fireDirection(entity);
            // Starts from fresh entries without the projectile tag. This call's threats are then
            // appended after them.
            ArrayList<String> kept = DamageThreatUtilProcedure.recentNonProjectileEntries(entity, tick);
            List<ThreatSample> threats = DamageThreatUtilProcedure.collectProjectileThreats(serverLevel, entity, selfCenter, selfVelocity, fireDir, tick);
            // Sorts by descending score, so the eight-entry cap keeps the most dangerous threats.
            threats.sort((a, b) -> Double.compare(b.score, a.score));
            int added = 0;
            ThreatSample strongest = null;
            double strongestAmount = 0.0;
            for (ThreatSample threat : threats) {
                if (added >= PROJECTILE_THREAT_MAX) break;
                kept.add(threat.entry());
                ++added;
                // amount is 12 times score, clamped, so it rises with score. The strongest is
                // therefore the first threat added, and the strict comparison keeps the earlier
                // one on a tie.
                if (threat.amount <= strongestAmount) continue;
                strongestAmount = threat.amount;
                strongest = threat;
            }
            // Projectile entries sit at the tail, so trimming drops old non-projectile entries
            // first. Example: 10 kept plus 8 threats gives 18, and the first 6 are removed.
            while (kept.size() > PROBE_DAMAGE_VECTOR_MAX) {
                kept.remove(0);
            }
            entity.getPersistentData().m_128359_("probe_damage_vectors", String.join(";", kept));
            entity.getPersistentData().m_128347_("projectile_threat_count", added);
            entity.getPersistentData().m_128347_("projectile_threat_amount", strongestAmount);
            // Stores 0 when nothing was found, so readers can treat a zero tick as no current
            // threat.
            entity.getPersistentData().m_128347_("projectile_threat_tick", added > 0 ? tick : 0.0);
            if (added > 0) {
                // Raises damagechange2 but never lowers it, with 0.1 as the floor whenever any
                // threat exists.
                entity.getPersistentData().m_128347_("damagechange2", Math.max(entity.getPersistentData().m_128459_("damagechange2"), Math.max(0.1, strongestAmount)));
                entity.getPersistentData().m_128347_("probe_damage_update_tick", tick);
                DamageThreatUtilProcedure.rememberThreatPositionIfStrongest(entity, strongest, tick);
            } else if (kept.isEmpty() && !DamageThreatUtilProcedure.hasRecentEntityDamageVector(entity, tick)) {
                DamageThreatUtilProcedure.clearProjectileOnlyDamageState(entity);
            }
            // Republishes even when nothing changed, so stale entries drop out of the summary line
            // once they age past the window.
            DamageThreatUtilProcedure.publishProbeDamageLine(entity, kept, tick);
            return;
        }
    }

    /**
     * Records a hit direction as a unit vector from the owner's center toward the given point. Any
     * tick units work, but the same units must be used for every entry, because age is the
     * difference between ticks.
     */
    public static void appendProbeDamageVector(Entity owner, double probeX, double probeY, double probeZ, double amount, double tick) {
        if (owner == null) {
            return;
        }
        Vec3 ownerCenter = DamageThreatUtilProcedure.entityCenter(owner);
        Vec3 dir = new Vec3(probeX - ownerCenter.m_7096_(), probeY - ownerCenter.m_7098_(), probeZ - ownerCenter.m_7094_());
        double len = dir.m_82553_();
        // A point at the owner's center has no direction, so it returns without touching the list
        // or the summary.
        if (len < 1.0E-6) {
            return;
        }
        dir = dir.m_82490_(1.0 / len);
        ArrayList<String> kept = new ArrayList<String>();
        String raw = owner.getPersistentData().m_128461_("probe_damage_vectors");
        if (raw != null && !raw.isEmpty()) {
            String[] entries = raw.split(";");
            for (String entry : entries) {
                VectorEntry parsed = DamageThreatUtilProcedure.parseEntry(entry);
                // Unlike the refresh path, this filter keeps projectile-tagged entries. A direct
                // hit therefore sits beside the current projectile threats instead of replacing
                // them.
                if (parsed == null || tick - parsed.tick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || parsed.tick > tick) continue;
                kept.add(entry);
            }
        }
        // Clamped to 0.1..100, the same range parseEntry and publishProbeDamageLine apply. A
        // request of 250 is stored as 100.
        double safeAmount = Math.max(0.1, Math.min(amount, 100.0));
        // Written with five fields and no tag, so parseEntry reads it as non-projectile.
        kept.add(dir.m_7096_() + "," + dir.m_7098_() + "," + dir.m_7094_() + "," + safeAmount + "," + tick);
        while (kept.size() > PROBE_DAMAGE_VECTOR_MAX) {
            kept.remove(0);
        }
        owner.getPersistentData().m_128359_("probe_damage_vectors", String.join(";", kept));
        DamageThreatUtilProcedure.publishProbeDamageLine(owner, kept, tick);
    }

    /**
     * True as soon as one entry is within memoryTicks of the entity's current tick, is not in the
     * future and has a non-zero direction. An empty or missing list gives false.
     */
    public static boolean hasRecentProbeDamageVectors(Entity entity, double memoryTicks) {
        if (entity == null) {
            return false;
        }
        // Ages entries against currentTick, so it agrees with the writers only when they were
        // given the same clock.
        double currentTick = DamageThreatUtilProcedure.currentTick(entity);
        String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
        if (raw == null || raw.isEmpty()) {
            return false;
        }
        String[] entries = raw.split(";");
        for (String entry : entries) {
            VectorEntry parsed = DamageThreatUtilProcedure.parseEntry(entry);
            if (parsed == null || currentTick - parsed.tick > memoryTicks || parsed.tick > currentTick || !(parsed.x * parsed.x + parsed.y * parsed.y + parsed.z * parsed.z > 1.0E-6)) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns one sample per candidate that passes every geometric test, in scan order. The caller
     * sorts and caps the result.
     */
    private static List<ThreatSample> collectProjectileThreats(ServerLevel level, Entity entity, Vec3 selfCenter, Vec3 selfVelocity, Vec3 fireDir, double tick) {
        ArrayList<ThreatSample> threats = new ArrayList<ThreatSample>();
        // The inflated box is a cube 60 blocks across. Its corners reach beyond 30 blocks, which
        // is why distance is checked again as a sphere below.
        AABB scanBox = new AABB(selfCenter, selfCenter).m_82400_(PROJECTILE_SCAN_RADIUS);
        // This first pass drops the entity itself, candidates failing the liveness check and
        // probes. isProjectileThreatCandidate applies the ownership rules afterwards.
        List<Entity> found = level.m_6443_(Entity.class, scanBox, candidate -> {
            if (candidate == entity) return false;
            if (!candidate.m_6084_()) return false;
            return !(candidate instanceof ProbeEntity);
        });
        for (Entity candidate : found) {
            if (!DamageThreatUtilProcedure.isProjectileThreatCandidate(level, entity, candidate)) continue;
            Vec3 projectileCenter = DamageThreatUtilProcedure.entityCenter(candidate);
            Vec3 toProjectile = projectileCenter.m_82546_(selfCenter);
            double distance = toProjectile.m_82553_();
            // The near-zero lower bound avoids dividing by zero when the direction is normalised.
            if (distance < 1.0E-6 || distance > PROJECTILE_SCAN_RADIUS) continue;
            // Has a side effect: it updates the candidate's own sampling keys, so every DemoEntity
            // refreshing in the same tick shares one sample.
            Vec3 projectileVelocity = DamageThreatUtilProcedure.sampledVelocity(candidate, tick);
            Vec3 relativeVelocity = projectileVelocity.m_82546_(selfVelocity);
            double relativeSpeedSqr = relativeVelocity.m_82556_();
            if (relativeSpeedSqr < 1.0E-6) continue;
            Vec3 toProjectileDir = toProjectile.m_82490_(1.0 / distance);
            // Only projectiles in front of the current fire direction count
            if (fireDir.m_82556_() < 1.0E-6 || toProjectileDir.m_82526_(fireDir) <= 0.0) continue;
            // Positive when the gap is shrinking. Example: candidate 10 blocks away on +x,
            // relative velocity (-1,0,0): closing speed is 1.
            double closingSpeed = -relativeVelocity.m_82526_(toProjectileDir);
            if (closingSpeed < PROJECTILE_MIN_CLOSING_SPEED) continue;
            // Time of closest approach for straight-line relative motion, t = -(d·v)/|v|². With
            // d=(10,0,0) and v=(-1,0,0), t is 10 ticks.
            double closestTick = -toProjectile.m_82526_(relativeVelocity) / relativeSpeedSqr;
            if (closestTick < 0.0 || closestTick > PROJECTILE_LOOKAHEAD_TICKS) continue;
            // Relative offset at time t. In the example it is (0,0,0), a dead-on hit with miss
            // distance 0.
            Vec3 closest = toProjectile.m_82549_(relativeVelocity.m_82490_(closestTick));
            double missDistance = closest.m_82553_();
            // Grows with both widths plus 3. Widths 0.6 and 0.5 give 4.1, so the floor of 6
            // applies.
            double missRadius = Math.max(PROJECTILE_MISS_RADIUS, entity.m_20205_() + candidate.m_20205_() + 3.0);
            if (missDistance > missRadius) continue;
            double distanceWeight = Math.max(0.0, 1.0 - distance / PROJECTILE_SCAN_RADIUS);
            double closingWeight = Math.max(0.0, Math.min(1.0, closingSpeed / 1.5));
            double missWeight = Math.max(0.0, 1.0 - missDistance / missRadius);
            // Weights sum with the 0.25 base to 1.25 at most. Example: distance 15 (weight 0.5),
            // closing 0.75 (0.5), miss 3 of 6 (0.5) gives 0.25+0.175+0.125+0.2 = 0.75.
            double score = 0.25 + distanceWeight * 0.35 + closingWeight * 0.25 + missWeight * 0.4;
            // In the example, amount is 12 × 0.75 = 9. With weights in 0..1 the amount stays
            // between 3 and 15, so the clamp does not bind.
            double amount = Math.max(0.1, Math.min(100.0, 12.0 * score));
            // The stored direction points from the entity toward the projectile's current center,
            // not toward its predicted closest point.
            threats.add(new ThreatSample(toProjectileDir.m_7096_(), toProjectileDir.m_7098_(), toProjectileDir.m_7094_(), amount, tick, projectileCenter.m_7096_(), projectileCenter.m_7098_(), projectileCenter.m_7094_(), score));
        }
        return threats;
    }

    /**
     * Besides probes and any DemoEntity, it requires a resolvable owner other than self whose Ring
     * value exceeds 16. If either the owner or the candidate has the Freedman flag set, the
     * candidate is rejected.
     */
    private static boolean isProjectileThreatCandidate(ServerLevel level, Entity self, Entity candidate) {
        if (candidate instanceof ProbeEntity) return false;
        if (candidate instanceof DemoEntity) {
            return false;
        }
        Entity owner = DamageThreatUtilProcedure.projectileOwner(level, candidate);
        if (owner == self) return false;
        if (owner != null && owner.getPersistentData().m_128459_("Ring") > 16.0) {
            if (owner != null && owner.getPersistentData().m_128471_("Freedman")) return false;
            if (candidate.getPersistentData().m_128471_("Freedman")) return false;
            // Any Projectile subclass passes here, without the owner-string and class-name checks
            // below.
            if (candidate instanceof Projectile) {
                return true;
            }
            // Other entities must carry a non-empty owner string that differs from this entity's
            // UUID string. Their class name must also start with the given package prefix.
            String ownerId = candidate.getPersistentData().m_128461_("owner");
            if (ownerId == null || ownerId.isEmpty()) return false;
            if (ownerId.equals(self.m_20149_())) return false;
            String className = candidate.getClass().getName();
            return className.startsWith("net.mcreator.jujutukaisencheat.entity.Magic");
        }
        return false;
    }

    /**
     * A Projectile's own owner wins. Otherwise it looks up the UUID stored under owner, and an
     * empty or malformed string yields null.
     */
    private static Entity projectileOwner(ServerLevel level, Entity candidate) {
        if (candidate instanceof Projectile) {
            Projectile projectile = (Projectile) candidate;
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
        }
        catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The per-tick cache matters. Without it, a second caller in the same tick would see the
     * previous position equal to the current one and get zero.
     */
    private static Vec3 sampledVelocity(Entity entity, double tick) {
        if (entity == null) {
            return Vec3.f_82478_;
        }
        if (entity.getPersistentData().m_128441_("projectile_threat_sample_tick") && entity.getPersistentData().m_128459_("projectile_threat_sample_tick") == tick) {
            return new Vec3(entity.getPersistentData().m_128459_("projectile_threat_vx"), entity.getPersistentData().m_128459_("projectile_threat_vy"), entity.getPersistentData().m_128459_("projectile_threat_vz"));
        }
        // Uses the position change since the last sample, which matches per-tick motion only when
        // sampling happens every tick. The first sample falls back to the entity's motion vector.
        boolean hasPrev = entity.getPersistentData().m_128441_("projectile_threat_prev_x");
        double vx = hasPrev ? entity.m_20185_() - entity.getPersistentData().m_128459_("projectile_threat_prev_x") : entity.m_20184_().m_7096_();
        double vy = hasPrev ? entity.m_20186_() - entity.getPersistentData().m_128459_("projectile_threat_prev_y") : entity.m_20184_().m_7098_();
        double vz = hasPrev ? entity.m_20189_() - entity.getPersistentData().m_128459_("projectile_threat_prev_z") : entity.m_20184_().m_7094_();
        Vec3 velocity = new Vec3(vx, vy, vz);
        // A near-zero change, such as a projectile held in place by its own code, falls back to
        // velocities the entity stored in its own data.
        if (velocity.m_82556_() < 1.0E-6) {
            velocity = DamageThreatUtilProcedure.fallbackProjectileVelocity(entity);
        }
        // Position and velocity are both saved for the next call, together with the tick that keys
        // the cache.
        entity.getPersistentData().m_128347_("projectile_threat_prev_x", entity.m_20185_());
        entity.getPersistentData().m_128347_("projectile_threat_prev_y", entity.m_20186_());
        entity.getPersistentData().m_128347_("projectile_threat_prev_z", entity.m_20189_());
        entity.getPersistentData().m_128347_("projectile_threat_vx", velocity.m_7096_());
        entity.getPersistentData().m_128347_("projectile_threat_vy", velocity.m_7098_());
        entity.getPersistentData().m_128347_("projectile_threat_vz", velocity.m_7094_());
        entity.getPersistentData().m_128347_("projectile_threat_sample_tick", tick);
        return velocity;
    }

    /**
     * Tries velx/y/z first, then attvelx/y/z, then lookvectorx/y/z, then the motion vector. Only
     * the look vector is scaled to unit length, so its closing speed is judged as 1 per tick.
     */
    private static Vec3 fallbackProjectileVelocity(Entity entity) {
        Vec3 velocity = new Vec3(entity.getPersistentData().m_128459_("velx"), entity.getPersistentData().m_128459_("vely"), entity.getPersistentData().m_128459_("velz"));
        if (velocity.m_82556_() > 1.0E-6) {
            return velocity;
        }
        velocity = new Vec3(entity.getPersistentData().m_128459_("attvelx"), entity.getPersistentData().m_128459_("attvely"), entity.getPersistentData().m_128459_("attvelz"));
        if (velocity.m_82556_() > 1.0E-6) {
            return velocity;
        }
        velocity = new Vec3(entity.getPersistentData().m_128459_("lookvectorx"), entity.getPersistentData().m_128459_("lookvectory"), entity.getPersistentData().m_128459_("lookvectorz"));
        if (velocity.m_82556_() > 1.0E-6) {
            return velocity.m_82541_();
        }
        return entity.m_20184_();
    }

    /**
     * Gives a unit vector or zero. Zero makes collectProjectileThreats reject every candidate, so
     * no threats are found until firex/y/z is set.
     */
    private static Vec3 fireDirection(Entity entity) {
        if (entity == null) {
            return Vec3.f_82478_;
        }
        Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
        if (fire.m_82556_() > 1.0E-6) {
            return fire.m_82541_();
        }
        return Vec3.f_82478_;
    }

    /**
     * Presence of ct_prev_self_vx alone selects the stored vector. The y and z values are read
     * even if only x was written, and a missing one reads as 0.
     */
    private static Vec3 selfVelocity(Entity entity) {
        if (entity == null) {
            return Vec3.f_82478_;
        }
        if (entity.getPersistentData().m_128441_("ct_prev_self_vx")) {
            return new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"), entity.getPersistentData().m_128459_("ct_prev_self_vz"));
        }
        return entity.m_20184_();
    }

    /**
     * Drops tagged entries as well as stale or future ones. This is what lets each refresh replace
     * the projectile set wholesale.
     */
    private static ArrayList<String> recentNonProjectileEntries(Entity entity, double tick) {
        ArrayList<String> kept = new ArrayList<String>();
        String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
        if (raw == null || raw.isEmpty()) {
            return kept;
        }
        String[] entries = raw.split(";");
        for (String entry : entries) {
            VectorEntry parsed = DamageThreatUtilProcedure.parseEntry(entry);
            if (parsed == null || parsed.projectile || tick - parsed.tick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || parsed.tick > tick) continue;
            kept.add(entry);
        }
        return kept;
    }

    /**
     * The stored hit position keeps the larger threat while it is fresh. Example: amount 12 saved
     * at tick 95 beats 9 at tick 100, but at tick 106 it is stale and is overwritten.
     */
    private static void rememberThreatPositionIfStrongest(Entity entity, ThreatSample strongest, double tick) {
        if (strongest == null) {
            return;
        }
        double oldTick = entity.getPersistentData().m_128459_("probe_damage_pos_tick");
        double oldAmount = entity.getPersistentData().m_128459_("probe_damage_pos_amount");
        // A tick of 0 counts as nothing stored.
        boolean oldFresh = oldTick > 0.0 && oldTick <= tick && tick - oldTick <= PROBE_DAMAGE_VECTOR_MEMORY_TICKS;
        if (oldFresh && oldAmount > strongest.amount) {
            return;
        }
        entity.getPersistentData().m_128347_("probe_damage_pos_x", strongest.posX);
        entity.getPersistentData().m_128347_("probe_damage_pos_y", strongest.posY);
        entity.getPersistentData().m_128347_("probe_damage_pos_z", strongest.posZ);
        entity.getPersistentData().m_128347_("probe_damage_pos_amount", strongest.amount);
        entity.getPersistentData().m_128347_("probe_damage_pos_tick", tick);
        // Marks the position as projectile-derived, so clearProjectileOnlyDamageState knows it may
        // erase it.
        entity.getPersistentData().m_128347_("probe_damage_pos_projectile", 1.0);
    }

    /**
     * True if entity_damage_vec_tick lies within the last five ticks. A value of 0 or a future
     * tick counts as no hit.
     */
    private static boolean hasRecentEntityDamageVector(Entity entity, double tick) {
        double hitTick = entity.getPersistentData().m_128459_("entity_damage_vec_tick");
        return hitTick > 0.0 && hitTick <= tick && tick - hitTick <= ENTITY_DAMAGE_VECTOR_MEMORY_TICKS;
    }

    /**
     * Zeroes damagechange2 and the update tick every time. The stored hit position is wiped only
     * when it came from a projectile, so positions written by other code survive.
     */
    private static void clearProjectileOnlyDamageState(Entity entity) {
        entity.getPersistentData().m_128347_("damagechange2", 0.0);
        entity.getPersistentData().m_128347_("probe_damage_update_tick", 0.0);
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
     * Two passes. The first normalises fresh entries and finds the heaviest. The second flips each
     * entry into the heaviest one's half-space and sums them by weight. Output goes to the
     * probe_damage_vec_* keys, and all six are zeroed when nothing is fresh.
     */
    private static void publishProbeDamageLine(Entity owner, List<String> entries, double tick) {
        double refX = 0.0;
        double refY = 0.0;
        double refZ = 0.0;
        double refWeight = -1.0;
        // The array is sized for every entry. Only the first count rows are filled and read.
        double[][] parsed = new double[entries.size()][4];
        int count = 0;
        for (String entry : entries) {
            VectorEntry sample = DamageThreatUtilProcedure.parseEntry(entry);
            if (sample == null || tick - sample.tick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || sample.tick > tick) continue;
            double len = Math.sqrt(sample.x * sample.x + sample.y * sample.y + sample.z * sample.z);
            if (len < 1.0E-6) continue;
            double x = sample.x / len;
            double y = sample.y / len;
            double z = sample.z / len;
            double weight = Math.max(0.1, Math.min(sample.amount, 100.0));
            parsed[count][0] = x;
            parsed[count][1] = y;
            parsed[count][2] = z;
            parsed[count][3] = weight;
            ++count;
            // A strict comparison, so among equal weights the first entry in list order becomes
            // the reference.
            if (!(weight > refWeight)) continue;
            refWeight = weight;
            refX = x;
            refY = y;
            refZ = z;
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
        // Example: reference (1,0,0) weight 10 and (-1,0,0) weight 5. After the flip the sum is
        // (15,0,0), giving direction (1,0,0), amount 15 and count 2. Without the flip it would be
        // (5,0,0).
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        double amountSum = 0.0;
        for (int i = 0; i < count; ++i) {
            double x = parsed[i][0];
            double y = parsed[i][1];
            double z = parsed[i][2];
            double weight = parsed[i][3];
            // Treat the vectors as a line: flip those pointing away from the strongest one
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
        // The direction is unit length. amount is the sum of the clamped weights, not their mean,
        // so more fresh entries give a larger value.
        owner.getPersistentData().m_128347_("probe_damage_vec_x", sumX / len);
        owner.getPersistentData().m_128347_("probe_damage_vec_y", sumY / len);
        owner.getPersistentData().m_128347_("probe_damage_vec_z", sumZ / len);
        owner.getPersistentData().m_128347_("probe_damage_vec_count", count);
        owner.getPersistentData().m_128347_("probe_damage_vec_amount", amountSum);
        owner.getPersistentData().m_128347_("probe_damage_vec_tick", tick);
    }

    /**
     * Needs at least five numeric fields. A sixth field equal to projectile sets the flag, and
     * trailing position fields are ignored. Any malformed number yields null, so a bad entry is
     * skipped rather than failing the whole list.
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
            return new VectorEntry(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Math.max(0.1, Math.min(Double.parseDouble(parts[3]), 100.0)), Double.parseDouble(parts[4]), parts.length >= 6 && PROJECTILE_ENTRY_TAG.equals(parts[5]));
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Server game time when the entity is on a server level. Otherwise it falls back to the
     * entity's own tick count, and to 0 for null.
     */
    private static double currentTick(Entity entity) {
        if (entity != null && entity.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
            return serverLevel.m_46467_();
        }
        return entity != null ? entity.f_19797_ : 0.0;
    }

    /**
     * The entity's position raised by half its bounding height, so distances are measured from
     * mid-body.
     */
    private static Vec3 entityCenter(Entity entity) {
        return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
    }

    /**
     * One candidate hit. x/y/z is the unit direction to the projectile, pos is its center when
     * sampled, and score is used only for sorting.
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
         * Serialises in the order parseEntry reads it, with the projectile tag as field six and
         * the position after it.
         */
        String entry() {
            return this.x + "," + this.y + "," + this.z + "," + this.amount + "," + this.tick + ",projectile," + this.posX + "," + this.posY + "," + this.posZ;
        }
    }

    /**
     * Parsed form of one list entry. amount is already clamped to 0.1..100 by parseEntry.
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
}
