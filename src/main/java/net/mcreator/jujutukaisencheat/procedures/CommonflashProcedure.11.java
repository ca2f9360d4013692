package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	/**
	 * Both start thresholds are cos 60 degrees, which is 0.5.
	 */
	private static final double PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT = Math.cos(Math.toRadians(60.0D));

	private static final double PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT = Math.cos(Math.toRadians(60.0D));

	private static double probeDamageUnsafeSidePenalty(Vec3 direction, Entity entity, double maxPenalty) {
		double sideWeight = probeDamageSideConcentrationWeight(entity);
		if (sideWeight <= 0.000001D || maxPenalty <= 0.0D || direction == null || direction.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 dirXz = flattenXz(direction);
		if (cone.m_82556_() < 0.000001D || dirXz.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double dot = Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(cone.m_82541_())));
		if (dot <= PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT) {
			return 0.0D;
		}
		// Ramps from 0 at dot 0.5 to 1 at dot 0.9, then smoothstep t*t*(3-2t). For example, dot
		// 0.7 gives t 0.5 and smoothstep 0.5, so the penalty is half of maxPenalty * sideWeight.
		// Any dot of 0.9 or more takes the full penalty.
		double t = (dot - PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT)
				/ Math.max(0.000001D, 0.9D - PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT);
		t = Math.max(0.0D, Math.min(1.0D, t));
		t = t * t * (3.0D - 2.0D * t);
		return -maxPenalty * sideWeight * t;
	}

	private static double probeDamageFrontSidePreferenceScore(Vec3 direction, Entity entity, double sideBonus,
			double backPenalty) {
		if (!probeDamageHasRecentVectors(entity) || direction == null || direction.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double frontWeight = probeDamageFrontAxisConcentrationWeight(entity);
		if (frontWeight <= 0.000001D) {
			return 0.0D;
		}
		Vec3 dirXz = flattenXz(direction);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (dirXz.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double dot = Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(fire.m_82541_())));
		// Side is 1 at right angles to the fire direction and 0 along it. Back grows only when
		// facing against it. Dot 0 gives +sideBonus and dot -1 gives -backPenalty, both scaled by
		// frontWeight.
		double side = 1.0D - Math.abs(dot);
		double back = Math.max(0.0D, -dot);
		return frontWeight * (sideBonus * side * side - backPenalty * back * back);
	}

	private static double probeDamageFrontAxisConcentrationWeight(Entity entity) {
		if (!probeDamageHasRecentVectors(entity))
			return 1.0D;
		// This is the complement of the side weight, and it is 1 when there are no recent hits.
		return Math.max(0.0D, Math.min(1.0D, 1.0D - probeDamageSideConcentrationWeight(entity)));
	}

	private static double probeDamageSideConcentrationWeight(Entity entity) {
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (cone.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D)
			return 0.0D;
		// The absolute value treats a cone pointing against the fire axis the same as one along
		// it. The weight is 1 when the cone is perpendicular to the fire axis and falls linearly
		// to 0 at |dot| 0.5. For example, axisDot 0.25 gives 0.5.
		double axisDot = Math.abs(Math.max(-1.0D, Math.min(1.0D, cone.m_82541_().m_82526_(fire.m_82541_()))));
		if (axisDot >= PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT)
			return 0.0D;
		double t = (PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT - axisDot)
				/ Math.max(0.000001D, PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT);
		return Math.max(0.0D, Math.min(1.0D, t));
	}

	private static Vec3 avoidProbeDamageSideCone(Entity entity, Vec3 tangent) {
		if (tangent == null || tangent.m_82556_() < 0.000001D || probeDamageSideConcentrationWeight(entity) <= 0.000001D) {
			// A null tangent comes back as Vec3.f_82478_, never null.
			return tangent == null ? Vec3.f_82478_ : tangent;
		}
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 tangentXz = flattenXz(tangent);
		if (cone.m_82556_() < 0.000001D || tangentXz.m_82556_() < 0.000001D) {
			return tangent;
		}
		// A tangent whose horizontal part points into the hit cone is reversed. One at right
		// angles to the cone (dot exactly 0) is kept.
		return tangentXz.m_82541_().m_82526_(cone.m_82541_()) > 0.0D ? tangent.m_82490_(-1.0D) : tangent;
	}

	private static double probeDamageReverseConeScore(Vec3 direction, Entity entity, double maxBonus) {
		double weight = probeDamageReverseConeWeight(entity);
		if (weight <= 0.000001D) {
			return 0.0D;
		}
		return damageOrbitScore(direction, probeDamageReverseConeGuide(entity), maxBonus * weight);
	}

	private static double probeDamageOrbitTakeoverBonus(Entity entity, double baseBonus) {
		if (!probeDamageHasRecentVectors(entity)) {
			return baseBonus;
		}
		double reverseWeight = probeDamageReverseConeWeight(entity);
		// The extra bonus is up to 140. It is the full 140 at reverse weight 0 and nothing at
		// weight 1.
		return baseBonus + 140.0D * Math.max(0.0D, Math.min(1.0D, 1.0D - reverseWeight));
	}

	private static double probeDamageFinalFireOrbitTakeoverScore(Vec3 direction, Entity entity, Vec3 orbitGuide,
			double maxBonus) {
		if (!probeDamageHasRecentVectors(entity) || direction == null || direction.m_82556_() < 0.000001D
				|| orbitGuide == null || orbitGuide.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		Vec3 dirXz = flattenXz(direction);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (dirXz.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		// Same 0.5-to-0.9 ramp as the side penalty, but linear, with no smoothstep. The absolute
		// value rewards both directions along the fire axis.
		double dot = Math.abs(Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(fire.m_82541_()))));
		if (dot <= PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT)
			return 0.0D;
		double t = (dot - PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT)
				/ Math.max(0.000001D, 0.9D - PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT);
		t = Math.max(0.0D, Math.min(1.0D, t));
		return damageOrbitScore(direction, orbitGuide, maxBonus * t * probeDamageFrontAxisConcentrationWeight(entity));
	}

	private static Vec3 damageHorizontalOrbitGuide(Entity entity, Vec3 probeLineXz, boolean symmetricDamage) {
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"),
				entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 0.000001D) {
			return Vec3.f_82478_;
		}
		return fire.m_82541_();
	}

	private static Vec3 damageDefaultHorizontalTangent(Entity entity) {
		if (entity == null) {
			return Vec3.f_82478_;
		}
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 0.000001D) {
			return Vec3.f_82478_;
		}
		double dir = ensureProbeDamageOrbitDir(entity);
		// A dir of -1 yields the exact opposite of the dir 1 result.
		return new Vec3(fire.m_7094_() * dir, 0.0D, -fire.m_7096_() * dir).m_82541_();
	}

	private static double ensureProbeDamageOrbitDir(Entity entity) {
		if (entity == null) {
			return 1.0D;
		}
		// On a ServerLevel the tick comes from m_46467_(), otherwise from f_19797_. The stored
		// tick below must come from the same source to be compared.
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double dir = entity.getPersistentData().m_128459_("dir");
		double lastTick = entity.getPersistentData().m_128459_("probe_damage_orbit_dir_tick");
		// A stored 0 means unset, so a random side (-1 or 1) is picked and stamped with the
		// current tick.
		if (dir == 0.0D) {
			dir = Math.random() < 0.5D ? -1.0D : 1.0D;
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
			return dir;
		}
		// Any other stored value is snapped to -1 or 1.
		dir = dir < 0.0D ? -1.0D : 1.0D;
		if (lastTick <= 0.0D) {
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
			return dir;
		}
		// The side flips every 200 ticks from the last stamp. While currentTick is below the
		// stored tick it never flips and is not restamped.
		if (currentTick >= lastTick && currentTick - lastTick >= 200.0D) {
			dir = -dir;
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
		}
		return dir;
	}

	private static Vec3 probeDamageReverseConeGuide(Entity entity) {
		if (entity == null || !hasDamageChange2(entity)) {
			return Vec3.f_82478_;
		}
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return Vec3.f_82478_;
		}
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		// Entries are "x,y,z,amount,tick" separated by ';'. As in probeDamageConeXz, y is ignored,
		// and unparseable, short, stale or horizontally zero entries are skipped.
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5) {
				continue;
			}
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				if (currentTick - hitTick > 10.0D || hitTick > currentTick) {
					continue;
				}
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D) {
					continue;
				}
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		if (count <= 0 || weightSum <= 0.000001D) {
			return Vec3.f_82478_;
		}
		double net = Math.sqrt(sumX * sumX + sumZ * sumZ);
		// Spread-out hits cancel and go to the fallback. Two equal hits from opposite sides give
		// net 0, which is at or below 0.35. Two full-weight hits 90 degrees apart give 1.414 / 2 =
		// 0.71 and are kept.
		if (count >= 2 && net / weightSum <= 0.35D) {
			return damageDefaultHorizontalTangent(entity);
		}
		if (net < 0.000001D)
			return damageDefaultHorizontalTangent(entity);

		Vec3 cone = new Vec3(sumX / net, 0.0D, sumZ / net).m_82541_();
		// When the cone lies close to the fire axis (|dot| >= 0.88), no guide is given. Otherwise
		// the guide points opposite to the hit cone.
		if (probeDamageReverseConeFireWeight(entity, cone) <= 0.000001D) {
			return Vec3.f_82478_;
		}
		return new Vec3(-sumX / net, 0.0D, -sumZ / net).m_82541_();
	}

	private static double probeDamageReverseConeWeight(Entity entity) {
		Vec3 cone = probeDamageConeXz(entity);
		if (cone.m_82556_() < 0.000001D)
			return 0.0D;
		return probeDamageReverseConeFireWeight(entity, cone);
	}

	private static double probeDamageReverseConeFireWeight(Entity entity, Vec3 cone) {
		if (entity == null || cone == null || cone.m_82556_() < 0.000001D)
			return 0.0D;
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 0.000001D)
			return 1.0D;
		double dot = Math.abs(Math.max(-1.0D, Math.min(1.0D, cone.m_82541_().m_82526_(fire.m_82541_()))));
		if (dot <= 0.55D)
			return 1.0D;
		if (dot >= 0.88D)
			return 0.0D;
		// 0.32999999999999996 is 0.88 - 0.55 as a double. The weight is 1 up to |dot| 0.55,
		// smoothsteps down, and is 0 from 0.88. For example, |dot| 0.715 gives 0.5. With no fire
		// direction, the full weight 1 applies.
		double t = (dot - 0.55D) / 0.32999999999999996D;
		t = Math.max(0.0D, Math.min(1.0D, t));
		t = t * t * (3.0D - 2.0D * t);
		return 1.0D - t;
	}

	private static Vec3 probeDamageConeXz(Entity entity) {
		if (entity == null || !hasDamageChange2(entity)) {
			return Vec3.f_82478_;
		}
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return Vec3.f_82478_;
		}
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		// Entries are "x,y,z,amount,tick" separated by ';'
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5)
				continue;
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				// Only hits from the last 10 ticks count. A tick later than now is skipped as
				// well.
				if (currentTick - hitTick > 10.0D || hitTick > currentTick)
					continue;
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D)
					continue;
				// Weight is amount / 12 clamped to [0.25, 1]. Amount 6 weighs 0.5, amount 1 hits
				// the 0.25 floor, and 12 or more weighs 1.
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		if (count <= 0 || weightSum <= 0.000001D) {
			return Vec3.f_82478_;
		}
		double net = Math.sqrt(sumX * sumX + sumZ * sumZ);

		if (count >= 2 && net / weightSum <= 0.35D)
			return Vec3.f_82478_;
		if (net < 0.000001D)
			return Vec3.f_82478_;
		return new Vec3(sumX / net, 0.0D, sumZ / net).m_82541_();
	}

	private static boolean probeDamageHasRecentVectors(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return false;
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty())
			return false;
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5) {
				continue;
			}
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double hitTick = Double.parseDouble(parts[4]);
				// Unlike the weighted loops, this one never parses the amount field. An entry with
				// a bad amount still counts as recent here but is skipped there.
				if (!(currentTick - hitTick > 10.0D) && !(hitTick > currentTick)
						&& x * x + z * z > 0.000001D) {
					return true;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return false;
	}

	private static boolean probeDamageVectorsSymmetricXz(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return false;
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty())
			return false;
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5)
				continue;
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				if (currentTick - hitTick > 10.0D || hitTick > currentTick)
					continue;
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D)
					continue;
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		// At least two hits are needed before a spread can count as symmetric.
		if (count < 2 || weightSum <= 0.000001D)
			return false;
		double netRatio = Math.sqrt(sumX * sumX + sumZ * sumZ) / weightSum;
		return netRatio <= 0.35D;
	}

	private static Vec3 secondBrainCandidateDirection(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return Vec3.f_82478_;
		}
		Vec3 dir = new Vec3(entry[0] - entity.m_20185_(), entry[1] - entity.m_20186_(), entry[2] - entity.m_20189_());
		return dir.m_82556_() > 0.000001D ? dir.m_82541_() : Vec3.f_82478_;
	}

	private static double damagedProbeDistanceScore(Entity entity, double[] entry, Vec3 probePosition) {
		// A probe position of exactly zero is treated as no probe, matching what
		// currentDamagedProbePosition returns when there is none.
		if (entity == null || entry == null || entry.length < 3 || probePosition == null
				|| probePosition.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		// The candidate is raised by half of m_20206_() so it is compared at the same height
		// offset the probe line uses.
		Vec3 candidate = new Vec3(entry[0], entry[1] + entity.m_20206_() * 0.5D, entry[2]);
		// Distance is divided by 32 and clamped, giving a score of 0 to 35. A candidate 16 away
		// scores 17.5, and anything 32 or more away scores 35.
		double distanceT = Math.max(0.0D, Math.min(1.0D, candidate.m_82554_(probePosition) / 32.0D));
		return distanceT * 35.0D;
	}

	private static Vec3 currentDamagedProbePosition(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return Vec3.f_82478_;
		double currentTick = entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double hitTick = entity.getPersistentData().m_128459_("probe_damage_pos_tick");
		// Valid only for a positive tick, within the last 10 ticks, and with a positive stored
		// amount.
		if (hitTick <= 0.0D || hitTick > currentTick
				|| currentTick - hitTick > 10.0D
				|| entity.getPersistentData().m_128459_("probe_damage_pos_amount") <= 0.0D)
			return Vec3.f_82478_;
		return new Vec3(entity.getPersistentData().m_128459_("probe_damage_pos_x"),
				entity.getPersistentData().m_128459_("probe_damage_pos_y"),
				entity.getPersistentData().m_128459_("probe_damage_pos_z"));
	}

	private static Vec3 currentProbeDamageXzLine(Entity entity, Vec3 probePosition) {
		if (entity == null || probePosition == null || probePosition.m_82556_() < 0.000001D)
			return Vec3.f_82478_;
		Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		// The height offset of selfCenter is dropped, because only the horizontal line is
		// returned.
		Vec3 line = new Vec3(probePosition.m_7096_() - selfCenter.m_7096_(), 0.0D,
				probePosition.m_7094_() - selfCenter.m_7094_());
		return line.m_82556_() > 0.000001D ? line.m_82541_() : Vec3.f_82478_;
	}

	private static Vec3 flattenXz(Vec3 vector) {
		if (vector == null) {
			return Vec3.f_82478_;
		}
		return new Vec3(vector.m_7096_(), 0.0D, vector.m_7094_());
	}

	private static boolean shouldSwitchEvasiveOldVectorToSecondBrain(Level level, Entity entity, Vec3 oldDirection) {
		if (level == null || entity == null || oldDirection == null || oldDirection.m_82556_() < 0.000001D) {
			return false;
		}
		double wallMult = directSpeedWallRiskMultiplier(level, entity, oldDirection.m_82541_(), 0.0D);
		// Switches only when the multiplier for the old direction is below 0.98.
		return wallMult < 0.98;
	}

	private static Vec3 storedEvasiveOldDirection(Entity entity, Vec3 fallback) {
		if (entity == null) {
			return fallback != null && fallback.m_82556_() > 0.000001D ? fallback.m_82541_() : Vec3.f_82478_;
		}
		Vec3 old = new Vec3(entity.getPersistentData().m_128459_("evasive_run_old_dx"),
				entity.getPersistentData().m_128459_("evasive_run_old_dy"),
				entity.getPersistentData().m_128459_("evasive_run_old_dz"));
		// The stored direction wins over the fallback. Either is normalized, and the zero vector
		// is returned when neither is usable.
		if (old.m_82556_() > 0.000001D) {
			return old.m_82541_();
		}
		return fallback != null && fallback.m_82556_() > 0.000001D ? fallback.m_82541_() : Vec3.f_82478_;
	}

	private static boolean isFlyscoreVxChainTargetFresh(Entity entity, Entity target) {
		if (entity == null || target == null || !target.m_6084_()) {
			return false;
		}
		if (!entity.getPersistentData().m_128441_("flyscore_vx_target_x")) {
			return false;
		}
		double dx = target.m_20185_() - entity.getPersistentData().m_128459_("flyscore_vx_target_x");
		double dy = (target.m_20186_() + target.m_20206_() * 0.5D)
				- entity.getPersistentData().m_128459_("flyscore_vx_target_y");
		double dz = target.m_20189_() - entity.getPersistentData().m_128459_("flyscore_vx_target_z");
		// Fresh means the target is still within 1.5 of the remembered point. Squared distances
		// are compared, so the limit is 2.25.
		return dx * dx + dy * dy + dz * dz <= 1.5D * 1.5D;
	}

	private static void rememberFlyscoreVxChainTarget(Entity entity, Entity target) {
		if (entity == null || target == null)
			return;
		entity.getPersistentData().m_128347_("flyscore_vx_target_x", target.m_20185_());
		// This height offset must match the one used in isFlyscoreVxChainTargetFresh, or the
		// distance check drifts.
		entity.getPersistentData().m_128347_("flyscore_vx_target_y", target.m_20186_() + target.m_20206_() * 0.5D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_z", target.m_20189_());
	}

	/**
	 * The entity must not be null. This method has no null guard.
	 */
	private static void clearFlyscoreVxChain(Entity entity) {
		entity.getPersistentData().m_128359_("flyscore_vx_chain", "");
		entity.getPersistentData().m_128359_("flyscore_vx_target", "");
		entity.getPersistentData().m_128347_("flyscore_vx_target_x", 0.0D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_y", 0.0D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_z", 0.0D);
		entity.getPersistentData().m_128405_("flyscore_vx_age", 0);
	}

}
