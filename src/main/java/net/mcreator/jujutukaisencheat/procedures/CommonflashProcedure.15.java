package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {

	/**
	 * The direct-rush penalty starts once a move is within 50 degrees of a ring line (dot above
	 * about 0.643) and is full within 25 degrees (dot about 0.906).
	 */
	private static final double RING_LINE_DIRECT_RUSH_START_DOT = Math.cos(Math.toRadians(50.0));
	private static final double RING_LINE_DIRECT_RUSH_FULL_DOT = Math.cos(Math.toRadians(25.0));

	private static boolean containsSolid(Level w, AABB b) {
		// Every block cell the box overlaps or touches is tested, with bounds included.
		int x0 = (int) Math.floor(b.f_82288_), y0 = (int) Math.floor(b.f_82289_), z0 = (int) Math.floor(b.f_82290_);
		// The 1e-7 makes a max corner just under a whole number count the next block. A max of
		// 4.99999995 reaches block 5.
		int x1 = (int) Math.floor(b.f_82291_ + 1e-7), y1 = (int) Math.floor(b.f_82292_ + 1e-7), z1 = (int) Math.floor(b.f_82293_ + 1e-7);
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				for (int z = z0; z <= z1; z++)
					if (isBlockingSolid(w, x, y, z))
						return true;
		return false;
	}

	/**
	 * Steps the widened body box along the normalised fire direction and reports the first sample
	 * that hits a blocking block.
	 */
	private static boolean fireSweepBlocked(Level w, Entity e, double dis2) {
		double fx = e.getPersistentData().m_128459_("firex");
		double fy = e.getPersistentData().m_128459_("firey");
		double fz = e.getPersistentData().m_128459_("firez");
		double L = Math.sqrt(fx * fx + fy * fy + fz * fz);
		if (L < 1e-6)
			return false;
		fx /= L;
		fy /= L;
		fz /= L;
		// A non-positive dis2 falls back to 12 blocks. Samples are at most 0.5 apart, so 12 blocks
		// gives 24 samples.
		double dist = Math.max(0.01, dis2 > 0.0 ? dis2 : 12.0);
		int samples = Math.max(1, (int) Math.ceil(dist / 0.5));
		AABB body = e.m_20191_();
		// The box is widened by 0.5 on x and z and raised 0.5 at the top. The bottom stays put.
		AABB footprint = new AABB(body.f_82288_ - 0.5, body.f_82289_, body.f_82290_ - 0.5, body.f_82291_ + 0.5, body.f_82292_ + 0.5, body.f_82293_ + 0.5);
		// Sampling starts at i = 1, so the box at the current position is never tested.
		for (int i = 1; i <= samples; i++) {
			double d = dist * i / samples;
			if (containsSolid(w, footprint.m_82386_(fx * d, fy * d, fz * d)))
				return true;
		}
		return false;
	}

	private static boolean hoverTargetSweepBlocked(Level w, Entity e, Entity target) {
		if (w == null || e == null || target == null || !target.m_6084_())
			return false;
		Vec3 from = new Vec3(e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_());
		Vec3 to = new Vec3(target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_());
		Vec3 delta = to.m_82546_(from);
		double len = delta.m_82553_();
		if (len < 1e-6)
			return false;
		Vec3 dir = delta.m_82490_(1.0 / len);
		double radius = 0.4;
		AABB start = new AABB(from.f_82479_ - radius, from.f_82480_ - radius, from.f_82481_ - radius, from.f_82479_ + radius, from.f_82480_ + radius, from.f_82481_ + radius);
		int samples = Math.max(1, (int) Math.ceil(len / 0.4));
		// Unlike the fire sweep, i = 0 also tests the starting cube. Steps are at most 0.4, so 2
		// blocks gives 5 steps.
		for (int i = 0; i <= samples; i++) {
			double d = len * i / samples;
			if (containsSolid(w, start.m_82386_(dir.m_7096_() * d, dir.m_7098_() * d, dir.m_7094_() * d)))
				return true;
		}
		return false;
	}

	private static boolean isBlockingSolid(Level w, int x, int y, int z) {
		BlockState s = w.m_8055_(BlockPos.m_274561_(x, y, z));
		// Only states passing m_280296_ can block. Grass ids and any id containing "vine" are then
		// let through.
		if (!s.m_280296_())
			return false;
		String id = s.m_60734_().m_7705_();
		return !id.endsWith(".grass") && !id.endsWith(".short_grass") && !id.endsWith(".tall_grass") && !id.contains("vine");
	}

	private static double evasiveScore(Level w, Entity e, double tx, double ty, double tz, Entity primaryTarget, boolean rangedTooFar, List<Vec3> ringAvoidLines) {
		Vec3 mv = e.m_20184_();
		double dx = tx - e.m_20185_(), dy = ty - e.m_20186_(), dz = tz - e.m_20189_();
		double dot = mv.m_7096_() * dx + mv.m_7098_() * dy + mv.m_7094_() * dz;
		double v = Math.sqrt(mv.m_7096_() * mv.m_7096_() + mv.m_7098_() * mv.m_7098_() + mv.m_7094_() * mv.m_7094_());
		double ringScore = damageThreatDotPenalty(e, tx, ty, tz, 50.0) + ringLineAvoidanceScore(e, tx, ty, tz, ringAvoidLines, 50.0) + ringLineDirectRushPenalty(e, tx, ty, tz, ringAvoidLines, 160.0);
		double candLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double candSin = candLen > 1e-6 ? Math.min(1.0, Math.abs(dy) / candLen) : 0.0;
		double hv = e.getPersistentData().m_128441_("ct_prev_self_x") ? Math.sqrt(Math.pow(e.m_20185_() - e.getPersistentData().m_128459_("ct_prev_self_x"), 2.0) + Math.pow(e.m_20186_() - e.getPersistentData().m_128459_("ct_prev_self_y"), 2.0) + Math.pow(e.m_20189_() - e.getPersistentData().m_128459_("ct_prev_self_z"), 2.0)) : 0.0;
		// ht ramps from 0 at 0.5 blocks moved since the stored position to 1 at 1.5 blocks.
		double ht = Math.max(0.0, Math.min(1.0, (hv - 0.5) / 1.0));
		double hvW = ht * e.getPersistentData().m_128459_("aa07");
		// This is +40*hvW for a flat move and -40*hvW for a vertical one, crossing zero at 30
		// degrees of climb.
		double vCoupling = hvW * (40.0 * (1.0 - candSin) - 40.0 * candSin);
		double probeLockScore = 0.0;
		if (hasDamageChange2(e)) {
			Vec3 candidateMove = new Vec3(dx, dy, dz);
			Vec3 probeDamagePos = currentDamagedProbePosition(e);
			Vec3 probeDamageXzLine = currentProbeDamageXzLine(e, probeDamagePos);
			Vec3 orbitGuide = damageHorizontalOrbitGuide(e, probeDamageXzLine, probeDamageVectorsSymmetricXz(e));
			probeLockScore = damageOrbitScore(candidateMove, orbitGuide, probeDamageOrbitTakeoverBonus(e, 90.0));
			probeLockScore += probeDamageFinalFireOrbitTakeoverScore(candidateMove, e, orbitGuide, 140.0);
			probeLockScore += probeDamageReverseConeScore(candidateMove, e, 140.0);
			probeLockScore += probeDamageFrontSidePreferenceScore(candidateMove, e, 180.0, 200.0);
			probeLockScore += probeDamageUnsafeSidePenalty(candidateMove, e, 160.0);
		}
		// The alignment term fades as speed rises and vanishes at 1.2. At speed 0.2 the factor is
		// 0.4.
		double base = Math.sqrt(Math.max(dot, 0.0)) * Math.max(0.0, 0.4 * (1.2 - v)) + ringScore + vCoupling + probeLockScore;
		if (!rangedTooFar)
			return base;

		Vec3 candidateMove = new Vec3(dx, dy, dz);
		double candidateLen = candidateMove.m_82553_();
		if (candidateLen < 1e-6)
			return 0.0;
		// closeness is 1 for a zero-length move and 0 at 32 blocks or more. An 8-block move gives
		// 0.75.
		double closeness = Math.max(0.0, Math.min(1.0, (32.0 - candidateLen) / 32.0));
		double yPlaneDistance = Math.abs(ty - e.m_20186_());
		double yPlaneNearnessWeight = damageSideDandelionTurnLimitWeight(e);
		// At a y gap of 1 with weight 1, the bonus is 30 and the penalty is 30, so they cancel.
		double yPlaneBonus = 60.0 * Math.max(0.0, 1.0 - yPlaneDistance / 2.0) * yPlaneNearnessWeight;
		double yPlanePenalty = 30.0 * yPlaneDistance * yPlaneNearnessWeight;
		if (hasDamageChange2(e))
			return yPlaneBonus - yPlanePenalty + base;

		Vec3 fire = new Vec3(e.getPersistentData().m_128459_("firex"), e.getPersistentData().m_128459_("firey"), e.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-6 && primaryTarget != null)
			fire = new Vec3(primaryTarget.m_20185_() - e.m_20185_(), primaryTarget.m_20186_() - e.m_20186_(), primaryTarget.m_20189_() - e.m_20189_());
		if (fire.m_82556_() < 1e-6)
			return base;
		double forwardDot = candidateMove.m_82541_().m_82526_(fire.m_82541_());
		// ringScore can be negative, so a backward move scores 0 unless the ring terms favour it.
		if (forwardDot <= 0.0 && ringScore <= 0.0)
			return 0.0;
		double dashScore = 160.0 * Math.max(0.0, forwardDot) * (1.0 + closeness);
		return dashScore + yPlaneBonus - yPlanePenalty + base;
	}

	private static List<Vec3> collectRingAvoidanceLines(Level world, Entity e) {
		List<Vec3> lines = new ArrayList<>();
		if (world == null || e == null)
			return lines;
		Vec3 selfCenter = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
		AABB box = new AABB(selfCenter, selfCenter).m_82400_(80.0);
		List<Entity> threats = world.m_6443_(Entity.class, box, other -> other != e && other.m_6084_() && other.getPersistentData().m_128459_("Ring") > 16.0);
		// Lines are ordered nearest threat first. Each runs from this entity's centre to the
		// threat's centre.
		threats.sort(Comparator.comparingDouble(other -> other.m_20238_(selfCenter)));
		for (Entity other : threats) {
			Vec3 line = new Vec3(other.m_20185_() - selfCenter.f_82479_, other.m_20186_() + other.m_20206_() * 0.5 - selfCenter.f_82480_, other.m_20189_() - selfCenter.f_82481_);
			if (line.m_82556_() < 1e-6)
				continue;
			lines.add(line);
		}
		return lines;
	}

	private static double ringLineAvoidanceScore(Entity e, double tx, double ty, double tz, List<Vec3> ringLines, double maxBonus) {
		if (ringLines == null || ringLines.isEmpty() || e == null)
			return 0.0;
		// The half-height terms cancel, so the vertical part is ty minus the feet y.
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		double total = 0.0;
		for (Vec3 line : ringLines) {
			if (line == null || line.m_82556_() < 1e-6)
				continue;
			double dotAbs = Math.abs(candidateDir.m_82526_(line.m_82541_()));
			// avoid is 1 for a move at right angles to a line and 0 for one along it either way.
			double avoid = 1.0 - Math.max(0.0, Math.min(1.0, dotAbs));
			total += avoid * avoid;
		}
		// Dividing by the full list size also counts null or zero lines that were skipped. The
		// result lies in 0..maxBonus.
		return maxBonus * total / ringLines.size();
	}

	private static double ringLineDirectRushPenalty(Entity e, double tx, double ty, double tz, List<Vec3> ringLines, double maxPenalty) {
		if (ringLines == null || ringLines.isEmpty() || e == null || maxPenalty <= 0.0)
			return 0.0;
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		double total = 0.0;
		for (Vec3 line : ringLines) {
			if (line == null || line.m_82556_() < 1e-6)
				continue;
			double lineDistance = line.m_82553_();
			double distanceWeight = ringLineDirectRushDistanceWeight(lineDistance);
			if (distanceWeight <= 0.0)
				continue;
			double dot = Math.max(-1.0, Math.min(1.0, candidateDir.m_82526_(line.m_82541_())));
			if (dot <= RING_LINE_DIRECT_RUSH_START_DOT)
				continue;
			double t = (dot - RING_LINE_DIRECT_RUSH_START_DOT) / Math.max(1e-6, RING_LINE_DIRECT_RUSH_FULL_DOT - RING_LINE_DIRECT_RUSH_START_DOT);
			t = Math.max(0.0, Math.min(1.0, t));
			// smoothstep
			t = t * t * (3.0 - 2.0 * t);
			total += t * distanceWeight;
		}
		// total is capped at 1, so the result lies in -maxPenalty..0.
		return -maxPenalty * Math.min(1.0, total);
	}

	private static double ringLineDirectRushDistanceWeight(double distance) {
		// Full weight up to 24 blocks, then linear to 0 at 48. At 36 blocks the weight is 0.5.
		if (!Double.isFinite(distance) || distance <= 0.0)
			return 1.0;
		if (distance <= 24.0)
			return 1.0;
		if (distance >= 48.0)
			return 0.0;
		return (48.0 - distance) / (48.0 - 24.0);
	}

	private static double damageThreatDotPenalty(Entity e, double tx, double ty, double tz, double maxPenalty) {
		if (e == null || !hasDamageChange2(e) || maxPenalty <= 0.0)
			return 0.0;
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		// Uses server game time when available, otherwise the entity's tick count.
		double now = e.m_9236_() instanceof ServerLevel sg ? sg.m_46467_() : e.f_19797_;
		double penalty = 0.0;
		double weightTotal = 0.0;
		// entries: x,y,z,damage,tick separated by ';'
		String raw = e.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw != null && !raw.isEmpty()) {
			for (String entry : raw.split(";")) {
				String[] parts = entry.split(",");
				if (parts.length < 5)
					continue;
				try {
					double dx = Double.parseDouble(parts[0]);
					double dy = Double.parseDouble(parts[1]);
					double dz = Double.parseDouble(parts[2]);
					double damage = Math.max(0.1, Math.min(Double.parseDouble(parts[3]), 100.0));
					double time = Double.parseDouble(parts[4]);
					// Entries older than 10 ticks or stamped in the future are ignored.
					if (now - time > 10.0 || time > now)
						continue;
					Vec3 threat = new Vec3(dx, dy, dz);
					if (threat.m_82556_() < 1e-6)
						continue;
					// Damage 6 gives weight 0.5. The weight is clamped to 0.25..1.
					double weight = Math.max(0.25, Math.min(1.0, damage / 12.0));
					double dot = Math.max(0.0, Math.min(1.0, candidateDir.m_82526_(threat.m_82541_())));
					penalty += damageThreatDotShape(dot) * weight;
					weightTotal += weight;
				} catch (NumberFormatException ignored) {
				}
			}
		}
		// A non-zero fire vector counts as one more threat with weight 1.
		Vec3 fire = new Vec3(e.getPersistentData().m_128459_("firex"), e.getPersistentData().m_128459_("firey"), e.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1e-6) {
			double dot = Math.max(0.0, Math.min(1.0, candidateDir.m_82526_(fire.m_82541_())));
			penalty += damageThreatDotShape(dot);
			weightTotal += 1.0;
		}
		if (weightTotal <= 1e-6)
			return 0.0;
		return -maxPenalty * penalty / weightTotal;
	}

	private static double damageThreatDotShape(double dot) {
		double d = Math.max(0.0, Math.min(1.0, dot));
		double coneMin = Math.cos(Math.toRadians(30.0));
		// Inside the 30-degree cone the value rises from 0.12 to 1. Outside it falls
		// quadratically, so dot 0.433 gives 0.03.
		if (d >= coneMin) {
			double t = (d - coneMin) / Math.max(1e-6, 1.0 - coneMin);
			return 0.12 + 0.88 * Math.sqrt(Math.max(0.0, Math.min(1.0, t)));
		}
		double tail = d / Math.max(1e-6, coneMin);
		return 0.12 * tail * tail;
	}

	/**
	 * Distance from the point (x, y+0.5, z) to the other entity's box. It is 0 inside the box.
	 */
	private static double bboxDistance(double x, double y, double z, Entity other) {
		double dx = Math.max(Math.abs(other.m_20185_() - x) - 0.5 * other.m_20205_(), 0.0);
		double dy = Math.max(Math.abs(other.m_20186_() + 0.5 * other.m_20206_() - (y + 0.5)) - 0.5 * other.m_20206_(), 0.0);
		double dz = Math.max(Math.abs(other.m_20189_() - z) - 0.5 * other.m_20205_(), 0.0);
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static String encodeEvasivePool(List<double[]> pool) {
		if (pool == null || pool.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pool.size(); i++) {
			double[] v = pool.get(i);
			if (i > 0)
				sb.append(';');
			// Each entry is "a,b,c,d" and entries are joined by ';'. Arrays shorter than 4 throw
			// here.
			sb.append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append(',').append(v[3]);
		}
		return sb.toString();
	}

	private static List<double[]> parseEvasivePool(String raw) {
		List<double[]> pool = new ArrayList<>();
		if (raw == null || raw.isEmpty())
			return pool;
		// Entries with fewer than 4 fields, or any field that fails to parse, are dropped. Fields
		// after the fourth are ignored.
		for (String s : raw.split(";")) {
			String[] p = s.split(",");
			if (p.length < 4)
				continue;
			try {
				pool.add(new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])});
			} catch (NumberFormatException ignored) {
			}
		}
		return pool;
	}

}
