/*
 * Builds a per-tick threat picture around one entity and uses it to pick or drop that entity's
 * target, keeping all state in persistent-data tags. execute raises a "Ring" score on nearby
 * entities whose mob target is this entity, its owner, or a "Freedman"-tagged entity. Entities
 * whose Ring passes 16 feed two trackers: a single strongest close threat and a smoothed net
 * direction toward threats. Both trackers share tick-cached motion samples, so each entity is
 * measured at most once per tick. A Mob then locks onto the nearest visible Ring>16 entity, and
 * drops a target whose Ring falls below 12.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CommonenemylockProcedure {

	private static final int CLOSE_RING_THREAT_WINDOW = 30;
	private static final double CLOSE_RING_BASE_RADIUS = 8.0;
	private static final double CLOSE_RING_BONUS_MAX = 4.0;
	private static final double CLOSE_RING_BONUS_MULTIPLIER = 2.0;
	private static final double CLOSE_RING_LOS_RADIUS = 30.0;
	private static final int RING_NET_MAX_COUNT = 16;
	private static final double RING_NET_MAX_DISTANCE = 48.0;
	private static final double RING_NET_SMOOTH_ALPHA = 0.14;

	/**
	 * Maps the cosine between the look vector and the direction to a candidate into a lock range.
	 * For example, dot≈0.843 is about 32.5°, giving 72 − (27.5/55)·42 = 51 blocks. The clamp keeps
	 * acos defined when rounding pushes dot slightly past ±1.
	 */
	private static double getMaxLockRange(double dot) {
		// dot=1 → 0°(正面) → 72格
		// dot=0 → 90°(横向) → 30格
		// dot<0 → 超90°(背面) → 30格
		dot = Math.max(-1.0, Math.min(1.0, dot));
		double angleDeg = Math.toDegrees(Math.acos(dot));
		// 0°~5°: 72格保持
		if (angleDeg <= 5.0)
			return 72.0;
		// 60°以上: 固定30格
		if (angleDeg >= 60.0)
			return 30.0;
		// 5°~60°: 72→30线性衰减
		return 72.0 - ((angleDeg - 5.0) / 55.0) * 42.0;
	}

	/**
	 * Call order matters here. The close-ring fields are reset before the scan so that
	 * updateCloseRingSpeedThreat starts from an empty best each call. The net direction is updated
	 * only after every candidate is collected. For entities that are not a Mob, the return inside
	 * the retarget block leaves execute early, so _target and _vigilance are never written for
	 * them.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean vigilance = false;
		boolean target = false;
		// The owner comes from the tamable owner first and then from the "owner" UUID tag. It
		// counts as a protected party when checking what nearby mobs are targeting.
		Entity owner = resolveOwner(world, entity);
		resetCloseRingThreat(entity);
		List<Entity> ringNetCandidates = new ArrayList<>();
		{
			Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
			// The box reaches 80 blocks on every side of the entity. Results are sorted
			// nearest-first by squared distance.
			List<Entity> nearby = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(80), it -> true).stream()
					.sorted(Comparator.comparingDouble(candidate -> candidate.m_20238_(center))).toList();
			for (Entity entityiterator : nearby) {
				// Measures the 3D distance between eye heights, with the squared value clamped to
				// [0.01, 9999]. The result therefore always lies between 0.1 and about 99.99.
				double dis3 = Math.sqrt(Math.min(9999, Math.max(Math.pow(entityiterator.m_20185_() - entity.m_20185_(), 2)
						+ Math.pow((entityiterator.m_20186_() + entityiterator.m_20192_()) - (entity.m_20186_() + entity.m_20192_()), 2)
						+ Math.pow(entityiterator.m_20189_() - entity.m_20189_(), 2), 0.01)));
				if (entityiterator != entity && entityiterator.m_6084_()) {
					// Entities tagged Freedman0 are skipped entirely and never gain Ring or become
					// candidates.
					if ((dis3) < 80 && false == entityiterator.getPersistentData().m_128471_("Freedman0")) {
						if (null != ((entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null))) {
							// The three checks are independent, so a single mob can gain up to +6
							// Ring per call. Ring is stored on the other entity and only ever
							// grows here; any decay must come from elsewhere.
							if (true == ((entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null).getPersistentData().m_128471_("Freedman"))
									&& false == entityiterator.getPersistentData().m_128471_("Freedman")) {
								entityiterator.getPersistentData().m_128347_("Ring", (entityiterator.getPersistentData().m_128459_("Ring") + 2));
								vigilance = true;
							}
							if (entity == ((entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null))) {
								entityiterator.getPersistentData().m_128347_("Ring", (entityiterator.getPersistentData().m_128459_("Ring") + 2));
								vigilance = true;
							}
							if (owner != null && owner == ((entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null))) {
								entityiterator.getPersistentData().m_128347_("Ring", (entityiterator.getPersistentData().m_128459_("Ring") + 2));
								vigilance = true;
							}
						}
						// The threshold is strictly above 16, so a mob must have accumulated more
						// than eight +2 increments before it counts as a threat.
						if (entityiterator.getPersistentData().m_128459_("Ring") > 16) {
							updateCloseRingSpeedThreat(world, entity, entityiterator);
							ringNetCandidates.add(entityiterator);
						}
					}
				}
			}
		}
		updateRingNetDirection(world, entity, ringNetCandidates);
		{
			try {
				// Automatic lock-on runs only for a Mob whose current target is missing or not
				// alive. An existing live target is never replaced here.
				if (!(entity instanceof Mob mob))
					return;
				if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()) {
					Vec3 eye = entity.m_20299_(1f);
					AABB box = new AABB(eye, eye).m_82400_(72);
					Vec3 lookVec = entity.m_20154_();
					List<Entity> found = world.m_6443_(Entity.class, box,
							e1 -> e1 != entity && e1.m_6084_() && e1 instanceof LivingEntity);
					LivingEntity best = null;
					double bestDist2 = Double.POSITIVE_INFINITY;
					for (Entity cand : found) {
						if (cand.getPersistentData().m_128459_("Ring") <= 16)
							continue;
						Vec3 toTarget = ((LivingEntity) cand).m_20299_(1f).m_82546_(eye);
						double distance = toTarget.m_82553_();
						// Candidates sitting almost exactly at the eye position are skipped,
						// because their direction cannot be normalised.
						if (distance < 0.01)
							continue;
						Vec3 toTargetNorm = toTarget.m_82541_();
						double dot = lookVec.m_82526_(toTargetNorm);
						// 动态最大索敌距离：正面72格，渐变至横向/背面30格
						double maxRange = getMaxLockRange(dot);
						if (distance > maxRange)
							continue;
						// 视线（LOS）检查
						boolean losOK = true;
						if (world instanceof Level level) {
							HitResult hit = level.m_45547_(new ClipContext(eye, ((LivingEntity) cand).m_20299_(1f), ClipContext.Block.COLLIDER,
									ClipContext.Fluid.NONE, entity));
							// Only a clip that hits nothing counts as a clear line. In worlds that
							// are not a Level, the check is skipped and losOK stays true.
							losOK = (hit.m_6662_() == HitResult.Type.MISS);
						}
						if (!losOK)
							continue;
						// Among all candidates that pass, the one closest to the entity by squared
						// distance wins, not the one nearest the look direction.
						double d2 = entity.m_20280_(cand);
						if (d2 < bestDist2) {
							bestDist2 = d2;
							best = (LivingEntity) cand;
						}
					}
					// The target is set only when m_5776_() is false. Writing retarget=10 marks
					// that a lock was just made.
					if (best != null && !mob.m_9236_().m_5776_()) {
						mob.m_6710_(best);
						entity.getPersistentData().m_128347_("retarget", 10);
					}
				}
			} catch (Exception e) {
			}
		}
		if (null != ((entity instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null))
				&& (entity instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null).m_6084_()) {
			target = true;
			// An existing target is dropped once its Ring is below 12. Ring values from 12 to 16
			// keep a current lock but are not enough to acquire a new one.
			if ((entity instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null).getPersistentData().m_128459_("Ring") < 12) {
				if (entity instanceof Mob _entity) {
					try {
						_entity.m_6710_(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				target = false;
			}
		}
		// cntlost is only read here. Once it exceeds 300, the target is cleared regardless of the
		// target's Ring.
		if (entity.getPersistentData().m_128459_("cntlost") > 300) {
			if (entity instanceof Mob _entity) {
				try {
					_entity.m_6710_(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			target = false;
		}
		entity.getPersistentData().m_128379_("_target", target);
		entity.getPersistentData().m_128379_("_vigilance", vigilance);
	}

	/**
	 * Puts the close-ring result fields back to "no threat" with the base 8-block radius. A later
	 * updateCloseRingSpeedThreat then treats the first qualifying threat as the best so far.
	 */
	private static void resetCloseRingThreat(Entity entity) {
		entity.getPersistentData().m_128379_("close_ring_speed_threat", false);
		entity.getPersistentData().m_128347_("close_ring_threat_value", 0.0);
		entity.getPersistentData().m_128347_("close_ring_threat_level", 0.0);
		entity.getPersistentData().m_128347_("close_ring_threat_distance", 0.0);
		entity.getPersistentData().m_128347_("close_ring_threat_center_distance", 0.0);
		entity.getPersistentData().m_128347_("close_ring_threat_radius", CLOSE_RING_BASE_RADIUS);
		entity.getPersistentData().m_128379_("close_ring_los_clear", false);
		entity.getPersistentData().m_128359_("close_ring_threat_uuid", "");
	}

	/**
	 * Scores one threat by its own sampled activity plus how fast it closes in. For example, a
	 * still entity facing a threat moving 0.4 per sample straight at it gets relativeClosing 0.4,
	 * which adds 0.2 to the value. The threat only qualifies if its centre is under 30 blocks
	 * away, the centre line is not blocked, and the bounding-box gap is no larger than 8 plus the
	 * bonus.
	 */
	private static void updateCloseRingSpeedThreat(LevelAccessor world, Entity entity, Entity threat) {
		// A ServerLevel supplies the world tick; otherwise the entity's own counter f_19797_ is
		// used. Both samplers cache by this number.
		long tick = world instanceof ServerLevel level ? level.m_46467_() : entity.f_19797_;
		Vec3 selfMotion = sampleCloseRingSelfMotion(entity, tick);
		sampleCloseRingThreat(threat, tick);
		Vec3 threatMotion = new Vec3(
				threat.getPersistentData().m_128459_("cr_prev_vx"),
				threat.getPersistentData().m_128459_("cr_prev_vy"),
				threat.getPersistentData().m_128459_("cr_prev_vz")
		);
		double rawValue = threat.getPersistentData().m_128459_("cr_threat_value");
		double selfSpeedDelta = entity.getPersistentData().m_128459_("cf_ring_self_speed_delta");
		double spikeFreq = threat.getPersistentData().m_128459_("cr_spike_freq");
		Vec3 toThreat = new Vec3(
				threat.m_20185_() - entity.m_20185_(),
				threat.m_20186_() - entity.m_20186_(),
				threat.m_20189_() - entity.m_20189_()
		);
		double toThreatLen = Math.sqrt(Math.max(toThreat.m_82556_(), 0.01));
		// This is the negative projection of relative velocity (threat minus self) onto the unit
		// direction to the threat. It is positive when the gap is shrinking; receding motion
		// contributes nothing after the max(0, …).
		double relativeClosing = -threatMotion.m_82546_(selfMotion).m_82526_(toThreat.m_82490_(1.0 / toThreatLen));
		double value = rawValue + Math.max(0.0, relativeClosing) * 0.5
				+ selfSpeedDelta * (1.0 + spikeFreq * 2.0);
		double bonus = closeRingThreatBonus(value);
		double radius = CLOSE_RING_BASE_RADIUS + bonus;
		double distance = bboxToBboxDistance(entity.m_20191_(), threat.m_20191_());
		double centerDistance = entityCenter(entity).m_82554_(entityCenter(threat));
		// The bonus is written onto the threat before the range gates, so it reflects this
		// entity's self-motion even when the threat is rejected.
		threat.getPersistentData().m_128347_("cr_close_bonus", bonus);
		if (centerDistance >= CLOSE_RING_LOS_RADIUS)
			return;
		if (!closeRingCenterLineClear(world, entity, threat))
			return;
		if (distance > radius)
			return;
		double best = entity.getPersistentData().m_128459_("close_ring_threat_value");
		// Only a higher value can replace an already recorded threat, so after the whole scan the
		// fields describe the strongest qualifying one.
		if (entity.getPersistentData().m_128471_("close_ring_speed_threat") && value < best)
			return;
		entity.getPersistentData().m_128379_("close_ring_speed_threat", true);
		entity.getPersistentData().m_128347_("close_ring_threat_value", value);
		entity.getPersistentData().m_128347_("close_ring_raw_threat_value", rawValue);
		entity.getPersistentData().m_128347_("close_ring_relative_closing", relativeClosing);
		entity.getPersistentData().m_128347_("close_ring_threat_level", threat.getPersistentData().m_128459_("cr_threat_level"));
		entity.getPersistentData().m_128347_("close_ring_threat_distance", distance);
		entity.getPersistentData().m_128347_("close_ring_threat_center_distance", centerDistance);
		entity.getPersistentData().m_128347_("close_ring_threat_radius", radius);
		entity.getPersistentData().m_128379_("close_ring_los_clear", true);
		entity.getPersistentData().m_128359_("close_ring_threat_uuid", threat.m_20149_());
	}

	/**
	 * Blends unit directions toward up to 16 threats, taking the highest-scored first. Each
	 * direction is weighted by a squared linear falloff over 48 blocks measured from the threat's
	 * box edge. For example, an effective distance of 24 gives linear 0.5 and weight 0.25. The sum
	 * is then smoothed with the previous stored vector.
	 */
	private static void updateRingNetDirection(LevelAccessor world, Entity entity, List<Entity> candidates) {
		if (entity == null || world == null)
			return;
		long tick = world instanceof ServerLevel serverLevel ? serverLevel.m_46467_() : entity.f_19797_;
		Vec3 selfMotion = sampleCloseRingSelfMotion(entity, tick);
		Vec3 selfCenter = entityCenter(entity);
		double selfSpeedDelta = entity.getPersistentData().m_128459_("cf_ring_self_speed_delta");

		List<double[]> scored = new ArrayList<>();
		if (candidates != null) {
			for (Entity threat : candidates) {
				if (threat == null || threat == entity || !threat.m_6084_())
					continue;
				// A world that is not a Level makes this return false, so no threat contributes
				// and the stored net only decays.
				if (!closeRingCenterLineClear(world, entity, threat))
					continue;

				Vec3 threatCenter = entityCenter(threat);
				Vec3 toThreat = threatCenter.m_82546_(selfCenter);
				double centerDist = toThreat.m_82553_();
				if (centerDist < 1.0E-6)
					continue;

				// This approximates the threat's box as half of its larger dimension. A big entity
				// therefore counts as nearer than its centre distance.
				double bboxHalfExtent = Math.max(threat.m_20205_(), threat.m_20206_()) * 0.5;
				double effDist = Math.max(0.0, centerDist - bboxHalfExtent);
				if (effDist >= RING_NET_MAX_DISTANCE)
					continue;

				double linear = Math.max(0.0, Math.min(1.0, 1.0 - effDist / RING_NET_MAX_DISTANCE));
				double weight = linear * linear;
				if (weight <= 0.0)
					continue;

				// If the close-ring pass already sampled this threat this tick, this call returns
				// early and the values below are read from the stored tags.
				sampleCloseRingThreat(threat, tick);
				Vec3 threatMotion = new Vec3(
						threat.getPersistentData().m_128459_("cr_prev_vx"),
						threat.getPersistentData().m_128459_("cr_prev_vy"),
						threat.getPersistentData().m_128459_("cr_prev_vz")
				);
				double rawValue = threat.getPersistentData().m_128459_("cr_threat_value");
				double spikeFreq = threat.getPersistentData().m_128459_("cr_spike_freq");
				double relativeClosing = -threatMotion.m_82546_(selfMotion).m_82526_(toThreat.m_82490_(1.0 / centerDist));
				double threatValue = rawValue + Math.max(0.0, relativeClosing) * 0.5
						+ selfSpeedDelta * (1.0 + spikeFreq * 2.0);
				double invDist = 1.0 / centerDist;
				scored.add(new double[] { threatValue, weight, toThreat.m_7096_() * invDist, toThreat.m_7098_() * invDist, toThreat.m_7094_() * invDist });
			}
		}

		// Sorting is by threat value, high first. Weight only scales the direction and does not
		// decide which 16 are kept.
		scored.sort((left, right) -> Double.compare(right[0], left[0]));
		int limit = Math.min(RING_NET_MAX_COUNT, scored.size());

		double netX = 0.0;
		double netY = 0.0;
		double netZ = 0.0;
		double weightSum = 0.0;
		for (int i = 0; i < limit; i++) {
			double[] sample = scored.get(i);
			double w = sample[1];
			netX += w * sample[2];
			netY += w * sample[3];
			netZ += w * sample[4];
			weightSum += w;
		}

		double prevX = entity.getPersistentData().m_128459_("close_ring_net_dx");
		double prevY = entity.getPersistentData().m_128459_("close_ring_net_dy");
		double prevZ = entity.getPersistentData().m_128459_("close_ring_net_dz");
		double prevWeight = entity.getPersistentData().m_128459_("close_ring_net_weight_sum");
		double alpha = RING_NET_SMOOTH_ALPHA;
		// This is an exponential moving average with alpha 0.14. With no threats, a stored dx of
		// 1.0 falls to 0.86 on the next call. Strength is the length of the smoothed vector, not a
		// normalised value.
		double sx = prevX * (1.0 - alpha) + netX * alpha;
		double sy = prevY * (1.0 - alpha) + netY * alpha;
		double sz = prevZ * (1.0 - alpha) + netZ * alpha;
		double sw = prevWeight * (1.0 - alpha) + weightSum * alpha;
		double strength = Math.sqrt(sx * sx + sy * sy + sz * sz);

		entity.getPersistentData().m_128347_("close_ring_net_dx", sx);
		entity.getPersistentData().m_128347_("close_ring_net_dy", sy);
		entity.getPersistentData().m_128347_("close_ring_net_dz", sz);
		entity.getPersistentData().m_128347_("close_ring_net_strength", strength);
		entity.getPersistentData().m_128347_("close_ring_net_weight_sum", sw);
	}

	private static boolean closeRingCenterLineClear(LevelAccessor world, Entity entity, Entity threat) {
		if (!(world instanceof Level level) || entity == null || threat == null)
			return false;
		Vec3 from = entityCenter(entity);
		Vec3 to = entityCenter(threat);
		// Any hit type other than BLOCK, including a miss, counts as clear.
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() != HitResult.Type.BLOCK;
	}

	private static Vec3 entityCenter(Entity entity) {
		// Adds half of m_20206_() to the Y component, so distances and rays run between the
		// entities' mid-heights rather than their base positions.
		return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
	}

	/**
	 * Derives self velocity as the position change since the previous sample, and the speed delta
	 * as the change in speed magnitude. The result is cached per tick, so repeated calls in one
	 * tick return the same vector without overwriting the previous position. On the first sample,
	 * it falls back to the m_20184_() vector with a delta of 0.
	 */
	private static Vec3 sampleCloseRingSelfMotion(Entity entity, long tick) {
		if (entity.getPersistentData().m_128441_("cf_ring_self_tick")
				&& entity.getPersistentData().m_128459_("cf_ring_self_tick") == tick) {
			return new Vec3(
					entity.getPersistentData().m_128459_("cf_ring_self_vx"),
					entity.getPersistentData().m_128459_("cf_ring_self_vy"),
					entity.getPersistentData().m_128459_("cf_ring_self_vz")
			);
		}

		boolean hasSelfPrev = entity.getPersistentData().m_128441_("cf_ring_prev_self_x");
		double selfVX = hasSelfPrev ? entity.m_20185_() - entity.getPersistentData().m_128459_("cf_ring_prev_self_x") : entity.m_20184_().m_7096_();
		double selfVY = hasSelfPrev ? entity.m_20186_() - entity.getPersistentData().m_128459_("cf_ring_prev_self_y") : entity.m_20184_().m_7098_();
		double selfVZ = hasSelfPrev ? entity.m_20189_() - entity.getPersistentData().m_128459_("cf_ring_prev_self_z") : entity.m_20184_().m_7094_();
		double speed = Math.sqrt(Math.max(selfVX * selfVX + selfVY * selfVY + selfVZ * selfVZ, 0.0));
		double prevSpeed = entity.getPersistentData().m_128459_("cf_ring_self_speed");
		double speedDelta = hasSelfPrev ? Math.abs(speed - prevSpeed) : 0.0;
		if (!Double.isFinite(speed))
			speed = 0.0;
		if (!Double.isFinite(speedDelta))
			speedDelta = 0.0;

		entity.getPersistentData().m_128347_("cf_ring_prev_self_x", entity.m_20185_());
		entity.getPersistentData().m_128347_("cf_ring_prev_self_y", entity.m_20186_());
		entity.getPersistentData().m_128347_("cf_ring_prev_self_z", entity.m_20189_());
		entity.getPersistentData().m_128347_("cf_ring_self_vx", selfVX);
		entity.getPersistentData().m_128347_("cf_ring_self_vy", selfVY);
		entity.getPersistentData().m_128347_("cf_ring_self_vz", selfVZ);
		entity.getPersistentData().m_128347_("cf_ring_self_speed", speed);
		entity.getPersistentData().m_128347_("cf_ring_self_speed_delta", speedDelta);
		entity.getPersistentData().m_128347_("cf_ring_self_tick", tick);
		return new Vec3(selfVX, selfVY, selfVZ);
	}

	/**
	 * Keeps a 30-slot ring buffer of speed and acceleration plus a 30-bit spike mask for each
	 * threat, and turns them into a threat value and level. For example, an average speed of 0.5
	 * with 3 spike bits gives spikeFreq 0.1, value 0.5·1.4 = 0.7, level floor(1.4) = 1, and bonus
	 * 1.4. Sampling is skipped when this tick was already recorded.
	 */
	private static void sampleCloseRingThreat(Entity threat, long tick) {
		if (threat.getPersistentData().m_128441_("cr_sample_tick")
				&& threat.getPersistentData().m_128459_("cr_sample_tick") == tick) {
			return;
		}

		boolean hasPrevPos = threat.getPersistentData().m_128441_("cr_prev_x");
		double vx = hasPrevPos ? threat.m_20185_() - threat.getPersistentData().m_128459_("cr_prev_x") : threat.m_20184_().m_7096_();
		double vy = hasPrevPos ? threat.m_20186_() - threat.getPersistentData().m_128459_("cr_prev_y") : threat.m_20184_().m_7098_();
		double vz = hasPrevPos ? threat.m_20189_() - threat.getPersistentData().m_128459_("cr_prev_z") : threat.m_20184_().m_7094_();
		boolean hasPrevVel = threat.getPersistentData().m_128441_("cr_prev_vx");
		double ax = hasPrevVel ? vx - threat.getPersistentData().m_128459_("cr_prev_vx") : 0.0;
		double ay = hasPrevVel ? vy - threat.getPersistentData().m_128459_("cr_prev_vy") : 0.0;
		double az = hasPrevVel ? vz - threat.getPersistentData().m_128459_("cr_prev_vz") : 0.0;
		double speed = Math.sqrt(Math.max(vx * vx + vy * vy + vz * vz, 0.0));
		double accel = Math.sqrt(Math.max(ax * ax + ay * ay + az * az, 0.0));
		if (!Double.isFinite(speed))
			speed = 0.0;
		if (!Double.isFinite(accel))
			accel = 0.0;

		int[] speedHist = fixedWindow(threat.getPersistentData().m_128465_("cr_speed_hist"));
		int[] accelHist = fixedWindow(threat.getPersistentData().m_128465_("cr_accel_hist"));
		int index = Math.floorMod(threat.getPersistentData().m_128451_("cr_hist_index"), CLOSE_RING_THREAT_WINDOW);
		int countBefore = Math.max(0, Math.min(CLOSE_RING_THREAT_WINDOW, threat.getPersistentData().m_128451_("cr_hist_count")));
		double avgAccelBefore = averageScaled(accelHist, countBefore);
		// A spike is judged against the average acceleration before this sample is added. With
		// fewer than 6 samples, a fixed 0.35 threshold is used instead.
		boolean spike = countBefore >= 6 ? accel > Math.max(0.18, avgAccelBefore + 0.10) : accel >= 0.35;

		speedHist[index] = scaled(speed);
		accelHist[index] = scaled(accel);
		int count = Math.min(CLOSE_RING_THREAT_WINDOW, countBefore + 1);
		// Each sample shifts in one bit. Masking to the low 30 bits makes the spike history match
		// the 30-sample window.
		int mask = ((threat.getPersistentData().m_128451_("cr_spike_mask") << 1) | (spike ? 1 : 0)) & 0x3FFFFFFF;
		double avgSpeed = averageScaled(speedHist, count);
		double avgAccel = averageScaled(accelHist, count);
		double spikeFreq = Integer.bitCount(mask) / (double) CLOSE_RING_THREAT_WINDOW;
		double threatValue = Math.max(0.0, avgSpeed * (1.0 + spikeFreq * 4.0));
		// The level is the value doubled and floored, then capped at 3. Values of 1.5 or more all
		// give level 3.
		double threatLevel = Math.min(3.0, Math.floor(Math.min(4.0, threatValue * 2.0)));

		threat.getPersistentData().m_128347_("cr_prev_x", threat.m_20185_());
		threat.getPersistentData().m_128347_("cr_prev_y", threat.m_20186_());
		threat.getPersistentData().m_128347_("cr_prev_z", threat.m_20189_());
		threat.getPersistentData().m_128347_("cr_prev_vx", vx);
		threat.getPersistentData().m_128347_("cr_prev_vy", vy);
		threat.getPersistentData().m_128347_("cr_prev_vz", vz);
		threat.getPersistentData().m_128385_("cr_speed_hist", speedHist);
		threat.getPersistentData().m_128385_("cr_accel_hist", accelHist);
		threat.getPersistentData().m_128405_("cr_hist_index", (index + 1) % CLOSE_RING_THREAT_WINDOW);
		threat.getPersistentData().m_128405_("cr_hist_count", count);
		threat.getPersistentData().m_128405_("cr_spike_mask", mask);
		threat.getPersistentData().m_128347_("cr_avg_speed", avgSpeed);
		threat.getPersistentData().m_128347_("cr_avg_accel", avgAccel);
		threat.getPersistentData().m_128347_("cr_last_accel", accel);
		threat.getPersistentData().m_128347_("cr_spike_freq", spikeFreq);
		threat.getPersistentData().m_128347_("cr_threat_value", threatValue);
		threat.getPersistentData().m_128347_("cr_threat_level", threatLevel);
		threat.getPersistentData().m_128347_("cr_close_bonus", closeRingThreatBonus(threatValue));
		threat.getPersistentData().m_128347_("cr_sample_tick", tick);
	}

	/**
	 * A stored array of any length other than 30 is discarded and replaced with zeros, which also
	 * resets that history.
	 */
	private static int[] fixedWindow(int[] data) {
		return data != null && data.length == CLOSE_RING_THREAT_WINDOW ? data : new int[CLOSE_RING_THREAT_WINDOW];
	}

	/**
	 * Clamps to [0, 99] and stores as a fixed-point integer with four decimals, so 0.4235 becomes
	 * 4235. The largest value, 990000, fits easily in an int.
	 */
	private static int scaled(double value) {
		return (int) Math.round(Math.max(0.0, Math.min(99.0, value)) * 10000.0);
	}

	/**
	 * Averages slots 0 through count−1 using a long sum. It returns 0 for a null array or a
	 * non-positive count.
	 */
	private static double averageScaled(int[] data, int count) {
		if (data == null || count <= 0)
			return 0.0;
		int capped = Math.min(Math.min(count, data.length), CLOSE_RING_THREAT_WINDOW);
		long sum = 0L;
		for (int i = 0; i < capped; i++)
			sum += data[i];
		return (sum / (double) capped) / 10000.0;
	}

	/**
	 * Doubles the value and clamps it to [0, 4]. The close-ring radius therefore ranges from 8 to
	 * 12 blocks.
	 */
	private static double closeRingThreatBonus(double value) {
		return Math.min(CLOSE_RING_BONUS_MAX, Math.max(0.0, value * CLOSE_RING_BONUS_MULTIPLIER));
	}

	/**
	 * Measures the gap between two boxes on each axis, which is 0 where they overlap, and combines
	 * them Euclidean-style. Touching or intersecting boxes give 0.
	 */
	private static double bboxToBboxDistance(AABB a, AABB b) {
		double dx = Math.max(0.0, Math.max(a.f_82288_ - b.f_82291_, b.f_82288_ - a.f_82291_));
		double dy = Math.max(0.0, Math.max(a.f_82289_ - b.f_82292_, b.f_82289_ - a.f_82292_));
		double dz = Math.max(0.0, Math.max(a.f_82290_ - b.f_82293_, b.f_82290_ - a.f_82293_));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static Entity resolveOwner(LevelAccessor world, Entity entity) {
		if (entity instanceof TamableAnimal tamable) {
			Entity owner = tamable.m_269323_();
			if (owner != null)
				return owner;
		}

		// A non-empty tag that is not a valid UUID yields null instead of throwing. Outside a
		// ServerLevel, the tag is ignored.
		String uuid = entity.getPersistentData().m_128461_("owner");
		if (!uuid.isEmpty() && world instanceof ServerLevel level) {
			try {
				return level.m_8791_(UUID.fromString(uuid));
			} catch (IllegalArgumentException ignored) {
				return null;
			}
		}
		return null;
	}

}
