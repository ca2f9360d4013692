/*
 * Applies an area hit centred on the position stored in the attacker's persistent data
 * (posx/posy/posz), with radius range/2 and strength power. execute gathers the entities in that
 * box, nearest first, and keeps only those locked in combat with the attacker. It scales damage by
 * how deep each one sits in the sphere, writes hit markers onto the target, and deals the damage,
 * scaled by difficulty for players. Knockback is not applied here: accumulateProtectedKnockback
 * merges every hit a target takes in one tick into a single attvel vector on the target, and
 * resetProtectedKnockback clears that state two ticks after each hit. For DemoEntity attackers,
 * frequencyMultiplier raises damage by how often the target was hit recently, using flags that
 * Golbal1Procedure turns into frequencies each tick.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutukaisencheat.JujutukaisencheatMod;
import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DodProcedure {
	/**
	 * Cap on the stored knockback magnitude; a single hit longer than this is scaled down to this
	 * length.
	 */
	private static final double KNOCKBACK_MAX_MAG = 8.0D;
	/**
	 * Share of the strongest hit in the blended vector; the weighted average gets the remaining
	 * 0.25.
	 */
	private static final double KNOCKBACK_BEST_BLEND = 0.75D;
	/**
	 * The blended vector is stretched to at least 85% of the strongest hit's magnitude, so
	 * opposing hits cannot shrink it too far.
	 */
	private static final double KNOCKBACK_MIN_BEST_RATIO = 0.85D;
	/**
	 * Below this magnitude a hit or a blend counts as zero; it also floors the divisor of the
	 * weighted average.
	 */
	private static final double KNOCKBACK_EPSILON = 1.0E-6D;

	/**
	 * Reads every parameter from the attacker's persistent data, so posx/posy/posz, range, power
	 * and skills must be set before calling. A range of 0.1 or less, or a power outside (0, 9000),
	 * means no entity is hit.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean override = false;
		double dis4 = 0;
		double angel = 0;
		double damage = 0;
		double dist2 = 0;
		double dis = 0;
		double factor = 0;
		{
			Vec3 _center = new Vec3((entity.getPersistentData().m_128459_("posx")), (entity.getPersistentData().m_128459_("posy")), (entity.getPersistentData().m_128459_("posz")));
			// The box is inflated by range/2 on each side so it encloses the sphere; the real
			// sphere test comes later through dis4. Sorting by squared distance to the centre
			// makes nearer entities get hit, and get their knockback recorded, first.
			List<Entity> _entfound = world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(entity.getPersistentData().m_128459_("range")/2), e -> true).stream().sorted(Comparator.comparingDouble(_entcnd -> _entcnd.m_20238_(_center))).toList();
			for (Entity entityiterator : _entfound) {
				// override decides whether this entity may be hit. It starts false, so an entity
				// is hit only when one of the two checks below ties it to the attacker.
				override = false;
				// First check: the attacker is a mob whose current target is this entity.
				if (((entity instanceof Mob _mobEnt) ? _mobEnt.m_5448_() : null) != null) {
					if (entityiterator == ((entity instanceof Mob _mobEnt) ? _mobEnt.m_5448_() : null)) {
						override = true;
					} else {
						override = false;
					}
				}
				// Second check, run only if the first did not pass: this entity is a mob targeting
				// the attacker. When neither side is a Mob, override stays false and the entity is
				// skipped.
				if (((entityiterator instanceof Mob _mobEnt) ? _mobEnt.m_5448_() : null) != null && false == override) {
					if (entity == ((entityiterator instanceof Mob _mobEnt) ? _mobEnt.m_5448_() : null)) {
						override = true;
					} else {
						override = false;
					}
				}
				// Freedman attackers cannot hit entities whose Ring value is below 25, even when
				// those entities are targeted.
				if (true == entity.getPersistentData().m_128471_("Freedman")) {
					if (entityiterator.getPersistentData().m_128459_("Ring") < 25) {
						override = false;
					}
				}
				// dis4 is the gap from the centre to the entity's bounding box. Per axis it takes
				// the centre offset minus half the box size, floored at 0, with y measured from
				// mid-height. For example, a centre 3 blocks away along x from a 0.6-wide entity
				// gives 2.7. The result is clamped to [0.01, 999].
				dis4 = Math.min(999, Math.max(Math.sqrt(Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx"))) - 0.5 * (entityiterator.m_20205_()), 0)), 2) + Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.m_20186_() + 0.5 * entityiterator.m_20206_()) - (entity.getPersistentData().m_128459_("posy"))) - 0.5 * (entityiterator.m_20206_()), 0)), 2)
						+ Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz"))) - 0.5 * (entityiterator.m_20205_()), 0)), 2)),
						0.01));
				// Hit only when allowed, not the attacker itself, alive, and with its box reaching
				// inside the sphere of radius range/2.
				if (true == override && entityiterator != entity && entity.getPersistentData().m_128459_("power") > 0 && 9000 > entity.getPersistentData().m_128459_("power") && 0.1 < entity.getPersistentData().m_128459_("range") && entityiterator.m_6084_() && dis4 < entity.getPersistentData().m_128459_("range") / 2) {
					angel = entity.getPersistentData().m_128459_("power") / 180;
					// dis is the distance to the entity's mid-point, floored at 0.01 so the
					// divisions below never use zero.
					dis = Math.min(Double.POSITIVE_INFINITY,
							Math.max(Math.sqrt(Math.pow((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx")), 2) + Math.pow((entityiterator.m_20186_() + 0.5 * entityiterator.m_20206_()) - (entity.getPersistentData().m_128459_("posy")), 2)
									+ Math.pow((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz")), 2)),
									0.01));
					// hurtx/y/z mark the hit point. It is the entity's mid-point if that lies
					// inside the sphere; otherwise it is the point where the line from the centre
					// to the entity leaves the sphere. For example, with range 10 and an entity 8
					// blocks out along x, hurtx = posx + 5.
					entityiterator.getPersistentData().m_128347_("hurtx", (entity.getPersistentData().m_128459_("posx") + ((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx"))) / dis * Math.min(dis, (entity.getPersistentData().m_128459_("range") / 2))));
					entityiterator.getPersistentData().m_128347_("hurty", (entity.getPersistentData().m_128459_("posy") + ((entityiterator.m_20186_() + 0.5 * entityiterator.m_20206_()) - (entity.getPersistentData().m_128459_("posy"))) / dis * Math.min(dis, (entity.getPersistentData().m_128459_("range") / 2))));
					entityiterator.getPersistentData().m_128347_("hurtz", (entity.getPersistentData().m_128459_("posz") + ((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz"))) / dis * Math.min(dis, (entity.getPersistentData().m_128459_("range") / 2))));
					{
						// factor falls from 1 towards 0 with depth: it is 1 while dis4 ≤ 1.5, then
						// sqrt((range/2 + 1.5 - dis4) / (range/2)). For example, range 10 and dis4
						// 4 give sqrt(2.5/5) ≈ 0.71, so power 100 deals about 71.
						factor = Math.sqrt(Math.min(1, Math.max((entity.getPersistentData().m_128459_("range") / 2 + 1.5 - dis4) / (entity.getPersistentData().m_128459_("range") / 2), 0)));
						damage = entity.getPersistentData().m_128459_("power") * factor;
					}
					// Instead of directly changing the velocity of the target, record the
					// factored knockback vector on it; the accumulated data is cleared again
					// two ticks later.
					accumulateProtectedKnockback(entityiterator, entity.getPersistentData().m_128459_("attvelx"),
							entity.getPersistentData().m_128459_("attvely"),
							entity.getPersistentData().m_128459_("attvelz"),
							factor);
					// Each hit queues its own reset, and the first one to run clears the whole
					// tick's accumulation.
					JujutukaisencheatMod.queueServerWork(2, () -> resetProtectedKnockback(entityiterator));
					// damagelevel uses the damage before the DemoEntity multiplier and the
					// difficulty scaling below.
					entityiterator.getPersistentData().m_128347_("damagelevel", (damage / 180));
					if ((entity.getPersistentData().m_128459_("skills")) == -5) {
						entityiterator.getPersistentData().m_128347_("damagemode", 1);
					}
					if ((entity.getPersistentData().m_128459_("skills")) == -6) {
						entityiterator.getPersistentData().m_128347_("damagemode", 2);
					}
					// Skill -7 hits temporarily use damage type 9; the previous value is
					// restored once the damage has been applied.
					double oldDamageType = entityiterator.getPersistentData().m_128459_("damagetype");
					boolean skipAttacked2Sfx = (entity.getPersistentData().m_128459_("skills")) == -7;
					if (skipAttacked2Sfx) {
						entityiterator.getPersistentData().m_128347_("damagetype", 9);
					}
					entityiterator.getPersistentData().m_128347_("hitbylazer", 2);
					// For DemoEntity attackers this call also flags the hit for the target's
					// frequency tracking, so it runs exactly once per hit.
					if (entity instanceof DemoEntity)
						damage *= frequencyMultiplier(entity, entityiterator);
					// Players take 0, 0.25, 0.5 or full damage on peaceful, easy, normal and hard;
					// other entities always take full damage.
					if (entityiterator instanceof Player) {
						if (world.m_46791_() == Difficulty.PEACEFUL) {
							entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), entity), (float) (0.00 * damage));
						}
						if (world.m_46791_() == Difficulty.EASY) {
							entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), entity), (float) (0.25 * damage));
						}
						if (world.m_46791_() == Difficulty.NORMAL) {
							entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), entity), (float) (0.5 * damage));
						}
						if (world.m_46791_() == Difficulty.HARD) {
							entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), entity), (float) (1 * damage));
						}
					} else {
						entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), entity), (float) (damage));
					}
					// The restore comes only after the damage call, so damagetype is 9 for the
					// whole of that call.
					if (skipAttacked2Sfx) {
						entityiterator.getPersistentData().m_128347_("damagetype", oldDamageType);
					}
				}
			}
		}
	}

	/**
	 * Marks the target as hit by this skill and returns a damage multiplier of 1 + 0.4 × freq,
	 * with freq clamped to [0, 10], which gives 1 to 5. For example, a freq of 6 gives 3.4. Skills
	 * -1 and 3 use fixed multipliers of 4 and 3 but still set the flag.
	 */
	private static double frequencyMultiplier(Entity attacker, Entity target) {
		int id = mainSkillFrequencyId(attacker.getPersistentData().m_128459_("skills"));
		target.getPersistentData().m_128347_("jjkhitflag_" + id, 1.0D);
		double freq = target.getPersistentData().m_128459_("jjkhitfreq_" + id);
		double multiplier = (1.0D + 4.0D * (Math.min(10.0D, Math.max(0.0D, freq)) / 10.0D));
		if (attacker.getPersistentData().m_128459_("skills") == -1)
			multiplier = 4.0D;
		if (attacker.getPersistentData().m_128459_("skills") == 3)
			multiplier = 3.0D;
		return multiplier;
	}

	/**
	 * Maps each listed skills value to its own frequency slot, 13 to 25; every other value shares
	 * slot 32. All slots fall inside the 0 to 32 range that Golbal1Procedure updates.
	 */
	private static int mainSkillFrequencyId(double skills) {
		if (skills == -9)
			return 13;
		if (skills == -8)
			return 14;
		if (skills == -7)
			return 15;
		if (skills == -6)
			return 16;
		if (skills == -5)
			return 17;
		if (skills == -4)
			return 18;
		if (skills == -3)
			return 19;
		if (skills == -2)
			return 20;
		if (skills == -1)
			return 21;
		if (skills == 3)
			return 22;
		if (skills == 4)
			return 23;
		if (skills == 5)
			return 24;
		if (skills == 6)
			return 25;
		return 32;
	}

	/**
	 * Merges this hit into the target's knockback for the current tick and rewrites attvelx/y/z on
	 * the target with the merged result. The first hit in a new tick, judged by the target's tick
	 * counter, wipes the previous tick's data. A near-zero hit still triggers that wipe but leaves
	 * attvel untouched.
	 */
	public static void accumulateProtectedKnockback(Entity target, double vx, double vy, double vz, double factor) {
		if (target == null)
			return;
		CompoundTag data = target.getPersistentData();
		double currentTick = target.f_19797_;
		if (data.m_128459_("knockbackTick") != currentTick) {
			resetProtectedKnockback(target);
			data.m_128347_("knockbackTick", currentTick);
		}
		double hitX = vx * factor;
		double hitY = vy * factor;
		double hitZ = vz * factor;
		double hitMag = vectorMagnitude(hitX, hitY, hitZ);
		if (hitMag < KNOCKBACK_EPSILON)
			return;

		// Raw sum of all hit vectors received during this tick.
		data.m_128347_("storedvectorx", data.m_128459_("storedvectorx") + hitX);
		data.m_128347_("storedvectory", data.m_128459_("storedvectory") + hitY);
		data.m_128347_("storedvectorz", data.m_128459_("storedvectorz") + hitZ);
		data.m_128347_("iterationx", data.m_128459_("iterationx") + 1.0D);

		// Magnitude-weighted blending: stronger hits get proportionally more say
		// in the final vector.
		double weight = hitMag * hitMag;
		data.m_128347_("knockbackWeightedX", data.m_128459_("knockbackWeightedX") + hitX * weight);
		data.m_128347_("knockbackWeightedY", data.m_128459_("knockbackWeightedY") + hitY * weight);
		data.m_128347_("knockbackWeightedZ", data.m_128459_("knockbackWeightedZ") + hitZ * weight);
		data.m_128347_("knockbackWeight", data.m_128459_("knockbackWeight") + weight);
		data.m_128347_("knockbackHitCount", data.m_128459_("knockbackHitCount") + 1.0D);

		// The strict comparison keeps the earlier hit when two hits have equal magnitude.
		if (hitMag > data.m_128459_("knockbackBestMag")) {
			data.m_128347_("knockbackBestX", hitX);
			data.m_128347_("knockbackBestY", hitY);
			data.m_128347_("knockbackBestZ", hitZ);
			data.m_128347_("knockbackBestMag", hitMag);
		}

		// The floor avoids dividing by a near-zero total weight.
		double totalWeight = Math.max(data.m_128459_("knockbackWeight"), KNOCKBACK_EPSILON);
		double avgX = data.m_128459_("knockbackWeightedX") / totalWeight;
		double avgY = data.m_128459_("knockbackWeightedY") / totalWeight;
		double avgZ = data.m_128459_("knockbackWeightedZ") / totalWeight;
		double bestX = data.m_128459_("knockbackBestX");
		double bestY = data.m_128459_("knockbackBestY");
		double bestZ = data.m_128459_("knockbackBestZ");
		double finalX = bestX * KNOCKBACK_BEST_BLEND + avgX * (1.0D - KNOCKBACK_BEST_BLEND);
		double finalY = bestY * KNOCKBACK_BEST_BLEND + avgY * (1.0D - KNOCKBACK_BEST_BLEND);
		double finalZ = bestZ * KNOCKBACK_BEST_BLEND + avgZ * (1.0D - KNOCKBACK_BEST_BLEND);
		double finalMag = vectorMagnitude(finalX, finalY, finalZ);
		if (finalMag < KNOCKBACK_EPSILON) {
			// Opposite vectors can cancel out, so fall back to the strongest hit.
			finalX = bestX;
			finalY = bestY;
			finalZ = bestZ;
			finalMag = Math.max(data.m_128459_("knockbackBestMag"), KNOCKBACK_EPSILON);
		}
		// Worked case: hits (4,0,0) then (-4,0,0) land in one tick. The weighted average is 0,
		// best stays (4,0,0), and the blend is (3,0,0) with length 3. protectedMag is 3.4, so
		// scale is 3.4/3 and attvel becomes (3.4,0,0). A single hit of length 10 is cut to 8.
		double protectedMag = Math.min(KNOCKBACK_MAX_MAG, data.m_128459_("knockbackBestMag") * KNOCKBACK_MIN_BEST_RATIO);
		double targetMag = Math.min(KNOCKBACK_MAX_MAG, Math.max(finalMag, protectedMag));
		double scale = targetMag / finalMag;

		// Store the blended vector, scaled to at least a share of the strongest hit
		// and capped at the maximum magnitude.
		data.m_128347_("attvelx", finalX * scale);
		data.m_128347_("attvely", finalY * scale);
		data.m_128347_("attvelz", finalZ * scale);
	}

	/**
	 * Zeroes the accumulators, including x_knockback/y_knockback/z_knockback and the raw
	 * storedvector sums. knockbackTick and attvelx/y/z are left as they are.
	 */
	public static void resetProtectedKnockback(Entity target) {
		if (target == null)
			return;
		CompoundTag data = target.getPersistentData();
		data.m_128347_("iterationx", 0.0D);
		data.m_128347_("x_knockback", 0.0D);
		data.m_128347_("y_knockback", 0.0D);
		data.m_128347_("z_knockback", 0.0D);
		data.m_128347_("storedvectorx", 0.0D);
		data.m_128347_("storedvectory", 0.0D);
		data.m_128347_("storedvectorz", 0.0D);
		data.m_128347_("knockbackWeightedX", 0.0D);
		data.m_128347_("knockbackWeightedY", 0.0D);
		data.m_128347_("knockbackWeightedZ", 0.0D);
		data.m_128347_("knockbackWeight", 0.0D);
		data.m_128347_("knockbackBestX", 0.0D);
		data.m_128347_("knockbackBestY", 0.0D);
		data.m_128347_("knockbackBestZ", 0.0D);
		data.m_128347_("knockbackBestMag", 0.0D);
		data.m_128347_("knockbackHitCount", 0.0D);
	}

	private static double vectorMagnitude(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}

}
