/*
 * Drives a summoned wind projectile tick by tick through a phase number kept in its persistent
 * data. Phase 1 flies it, homing on the owner's target if there is one; phase 2 grows a particle
 * tornado in place over GROW_TICKS; phase 3 holds the full tornado until ACTIVE_TICKS pass, then
 * the entity is removed. Each call advances the counters life2 and phaseTimer, so execute must run
 * once per tick for these timings to hold. While the tornado stands, spawnTornado draws particle
 * rings, applyTornadoControl pulls and spins nearby entities, and applyTornadoDamage passes six
 * stacked damage points to Dod3Procedure and BlockdamageProcedure through shared data keys.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Diyuyehuo2Procedure {
	/**
	 * Blocks per tick during flight; it is both the launch speed and the cap limitSpeed applies
	 * after each homing nudge.
	 */
	private static final double FLIGHT_SPEED = 1.7D;
	/**
	 * Length of the toward-target unit vector added to velocity each tick, before the speed cap.
	 */
	private static final double HOMING_ACCEL = 0.12D;
	/**
	 * Flight ends early once bboxDist from the target's box to the projectile is at or below this.
	 */
	private static final double HIT_RADIUS = 4.5D;
	private static final int PHASE_1_MAX_TICKS = 80;

	/**
	 * The funnel is TORNADO_HEIGHT tall; tornadoRadius eases from the bottom radius to the mid
	 * radius, holds it, then widens to the top radius.
	 */
	private static final double TORNADO_HEIGHT = 15.0D;
	private static final double TORNADO_BOTTOM_RADIUS = 6.0D;
	private static final double TORNADO_MID_RADIUS = 3.0D;
	private static final double TORNADO_TOP_RADIUS = 4.5D;

	/**
	 * Six damage points spaced 3 blocks apart cover heights 0 to 15, matching TORNADO_HEIGHT.
	 */
	private static final int TORNADO_DAMAGE_POINTS = 6;
	private static final double TORNADO_DAMAGE_STEP = 3.0D;
	private static final double TORNADO_DAMAGE_RANGE = 8.8D;
	private static final double TORNADO_DAMAGE_POWER = 8.0D;

	/**
	 * Within the full radius, scaled by grow, the pull is at full strength; between it and the
	 * outer radius it fades to zero by smoothStep.
	 */
	private static final double CONTROL_FULL_RADIUS = 12.0D;
	private static final double CONTROL_OUTER_RADIUS = 18.0D;

	private static final int WIND_BANDS = 8;
	private static final int POOF_PER_BAND = 18;
	private static final int ENCHANTED_HIT_PER_BAND = 12;

	/**
	 * Phase 2 lasts GROW_TICKS; phase 3 lasts ACTIVE_TICKS before the entity is discarded.
	 */
	private static final int GROW_TICKS = 20;
	private static final int ACTIVE_TICKS = 200;

	/**
	 * Per-tick accelerations for radial pull and sideways spin, each divided by massResistance;
	 * MAX_CONTROL_SPEED caps the velocity of a caught entity.
	 */
	private static final double PULL_ACCEL = 0.80D;
	private static final double TANGENT_ACCEL = 0.60D;
	private static final double MAX_CONTROL_SPEED = 2.40D;
	/**
	 * Sign of the spin; it flips both the particle motion and the tangential push.
	 */
	private static final double ROTATION_DIR = 1.0D;

	/**
	 * Called once per tick for the projectile; it returns right after the flight step, so phase 1
	 * never runs tornado effects.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		// life2 counts every call from the start and serves as the animation age for particles,
		// unlike phaseTimer, which resets at each phase change.
		entity.getPersistentData().m_128347_("life2", entity.getPersistentData().m_128459_("life2") + 1.0D);

		// These values are rewritten on every tick: Freedman is set and the three attack velocity
		// components are zeroed.
		entity.getPersistentData().m_128379_("Freedman", true);
		entity.getPersistentData().m_128347_("attvelx", 0.0D);
		entity.getPersistentData().m_128347_("attvely", 0.0D);
		entity.getPersistentData().m_128347_("attvelz", 0.0D);

		// Gravity is off so neither the flight line nor the stationary tornado falls.
		entity.m_20242_(true);

		double life2 = entity.getPersistentData().m_128459_("life2");
		double phase = entity.getPersistentData().m_128459_("phase");

		// A missing key reads as 0, so the first call starts phase 1 with a zeroed timer.
		if (phase <= 0.0D) {
			phase = 1.0D;
			entity.getPersistentData().m_128347_("phase", phase);
			entity.getPersistentData().m_128347_("phaseTimer", 0.0D);
		}

		// owner holds a UUID string; resolveEntity yields null off the server or for text that is
		// not a UUID, which disables homing and the owner exclusion.
		Entity owner = resolveEntity(world, entity.getPersistentData().m_128461_("owner"));
		Entity target = null;

		// Sets ban5 to 130 on the owner on every tick while the projectile exists.
		if (owner != null)
			owner.getPersistentData().m_128347_("ban5", 130.0D);

		// Only a Mob owner supplies a target and its grifing value; with any other owner, target
		// stays null and the flight runs straight until the tick limit.
		if (owner instanceof Mob mob) {
			target = mob.m_5448_();
			entity.getPersistentData().m_128347_("grifing", owner.getPersistentData().m_128459_("grifing"));
		}

		// Server side only: the 40-tick effect is reapplied each tick with visible set to false,
		// so it never lapses while the projectile lives.
		if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
			living.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 1, false, false));
			living.m_147244_(true);
		}

		if (phase == 1.0D) {
			runFlightPhase(world, entity, target, life2);
			return;
		}

		// Counts ticks within the current phase; phases 2 and 3 each start from 0 after
		// startTornado or the phase-2 switch.
		double timer = entity.getPersistentData().m_128459_("phaseTimer") + 1.0D;
		entity.getPersistentData().m_128347_("phaseTimer", timer);

		double cx = entity.m_20185_();
		double cy = entity.m_20186_();
		double cz = entity.m_20189_();

		// Velocity is zeroed on each tornado tick so the column stays anchored at cx, cy, cz.
		entity.m_20256_(Vec3.f_82478_);

		// Wind sound every 20 ticks, with pitch random in 0.75 to 1.25.
		if (((int) timer % 20) == 0)
			playSound(world, cx, cy + 8.0D, cz, "jujutukaisencheat:wind", 2.0F, 0.75F + (float) (Math.random() * 0.5D));

		if (phase == 2.0D) {
			// grow rises from 0 to 1 over GROW_TICKS with smoothStep easing: timer 5 gives 0.25
			// and then 0.15625, and timer 10 gives 0.5 and then 0.5.
			double grow = smoothStep(clamp(timer / GROW_TICKS, 0.0D, 1.0D));

			spawnTornado(world, cx, cy, cz, grow, life2, true);
			applyTornadoControl(world, entity, owner, cx, cy, cz, grow);
			applyTornadoDamage(world, entity, cx, cy, cz, grow);

			// After 20 ticks it switches to phase 3 and resets the timer, so phase 3's
			// ACTIVE_TICKS count from here.
			if (timer >= GROW_TICKS) {
				entity.getPersistentData().m_128347_("phase", 3.0D);
				entity.getPersistentData().m_128347_("phaseTimer", 0.0D);
			}
		} else if (phase == 3.0D) {
			spawnTornado(world, cx, cy, cz, 1.0D, life2, false);
			applyTornadoControl(world, entity, owner, cx, cy, cz, 1.0D);
			applyTornadoDamage(world, entity, cx, cy, cz, 1.0D);

			// Discards only on the server; the tornado lives for 20 grow ticks plus 200 active
			// ticks.
			if (timer >= ACTIVE_TICKS && !entity.m_9236_().m_5776_())
				entity.m_146870_();
		}
	}

	/**
	 * Steers the projectile and leaves a trail; it switches to the tornado on reaching the target
	 * or after PHASE_1_MAX_TICKS.
	 */
	private static void runFlightPhase(LevelAccessor world, Entity entity, Entity target, double life2) {
		double timer = entity.getPersistentData().m_128459_("phaseTimer") + 1.0D;
		entity.getPersistentData().m_128347_("phaseTimer", timer);

		// On the first flight tick it launches along initialDirection at full speed with a burst
		// of particles.
		if (timer == 1.0D) {
			Vec3 initial = initialDirection(entity).m_82490_(FLIGHT_SPEED);
			entity.m_20256_(initial);

			particle(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "particle minecraft:poof ~ ~ ~ 0.5 0.5 0.5 0.03 16 force");
			particle(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "particle minecraft:enchanted_hit ~ ~ ~ 0.4 0.4 0.4 0.1 10 force");
		}

		// Homing aims at the target's mid-height; the squared-length check skips normalizing a
		// near-zero vector when the projectile sits at that point.
		if (target != null && target.m_6084_()) {
			Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
			Vec3 toTarget = targetCenter.m_82546_(entity.m_20182_());

			if (toTarget.m_82556_() > 0.0001D) {
				Vec3 velocity = entity.m_20184_().m_82549_(toTarget.m_82541_().m_82490_(HOMING_ACCEL));
				entity.m_20256_(limitSpeed(velocity, FLIGHT_SPEED));
			}

			// The contact check measures to the target's box rather than its centre, so wide or
			// tall targets are reached sooner.
			if (bboxDist(target, entity.m_20185_(), entity.m_20186_(), entity.m_20189_()) <= HIT_RADIUS) {
				startTornado(entity);
				return;
			}
		}

		Vec3 vel = entity.m_20184_();

		// A stalled projectile (speed below 0.1) is relaunched along the initial direction so that
		// dir can be normalized.
		if (vel.m_82556_() < 0.01D) {
			entity.m_20256_(initialDirection(entity).m_82490_(FLIGHT_SPEED));
			vel = entity.m_20184_();
		}

		Vec3 dir = vel.m_82541_();

		// Four trail particles are spaced 0.4 blocks apart behind the projectile with up to ±0.4
		// of random jitter, each drifting backward along -dir.
		for (int i = 0; i < 4; i++) {
			double side = (Math.random() - 0.5D) * 0.80D;
			double up = (Math.random() - 0.5D) * 0.80D;

			particle(world, entity.m_20185_() - dir.m_7096_() * i * 0.40D + side, entity.m_20186_() - dir.m_7098_() * i * 0.40D + up,
					entity.m_20189_() - dir.m_7094_() * i * 0.40D + side, String.format(Locale.ROOT, "particle minecraft:enchanted_hit ~ ~ ~ %.4f %.4f %.4f 0.08 0 force", -dir.m_7096_() * 0.25D, -dir.m_7098_() * 0.25D, -dir.m_7094_() * 0.25D));
		}

		if (timer >= PHASE_1_MAX_TICKS)
			startTornado(entity);
	}

	/**
	 * Stops motion and resets the timer; the next call enters phase 2 with grow starting from 0.
	 */
	private static void startTornado(Entity entity) {
		entity.m_20256_(Vec3.f_82478_);
		entity.getPersistentData().m_128347_("phase", 2.0D);
		entity.getPersistentData().m_128347_("phaseTimer", 0.0D);
	}

	/**
	 * Two interleaved layers: enchanted_hit uses age+5, a slightly smaller radius fill and a
	 * half-step angle offset, so its points sit between the poof points.
	 */
	private static void spawnTornado(LevelAccessor world, double cx, double cy, double cz, double grow, double age, boolean extraDense) {
		if (grow <= 0.01D)
			return;

		spawnWindBands(world, cx, cy, cz, grow, age, "minecraft:poof", POOF_PER_BAND, 0.42D, 0.98D, 0.00D);
		spawnWindBands(world, cx, cy, cz, grow, age + 5.0D, "minecraft:enchanted_hit", ENCHANTED_HIT_PER_BAND, 0.36D, 0.86D, 0.50D);
	}

	/**
	 * Draws WIND_BANDS rings stacked from baseH 0 at band 0 to baseH 1 at band 7; each ring's
	 * height, radius, tilt and ellipse wobble with age, so successive ticks animate the funnel.
	 */
	private static void spawnWindBands(LevelAccessor world, double cx, double cy, double cz, double grow, double age, String particleType, int particlesPerBand, double speed, double radiusFill, double angleOffset) {
		for (int band = 0; band < WIND_BANDS; band++) {
			double baseH = band / (double) (WIND_BANDS - 1);
			double h01 = clamp(baseH + 0.018D * Math.sin(age * 0.09D + band * 1.73D), 0.0D, 1.0D);
			double yBase = cy + h01 * TORNADO_HEIGHT;
			double baseRadius = tornadoRadius(h01) * grow * radiusFill;
			double bandSpin = ROTATION_DIR * (age * 0.36D + band * 0.62D);
			double tiltX = 0.34D * grow * Math.sin(age * 0.045D + band * 1.31D);
			double tiltZ = 0.34D * grow * Math.cos(age * 0.052D + band * 1.17D);
			double ellipse = 0.08D * Math.sin(age * 0.07D + band * 0.91D);
			double wobblePhase = age * 0.11D + band * 2.19D;

			for (int i = 0; i < particlesPerBand; i++) {
				// step spreads the particles evenly round the ring; an angleOffset of 0.5 shifts
				// them by half a gap.
				double step = (i + angleOffset) / particlesPerBand;
				double angle = bandSpin + step * Math.PI * 2.0D;

				double cos = Math.cos(angle);
				double sin = Math.sin(angle);

				double radiusNoise = 1.0D + 0.07D * Math.sin(angle * 3.0D + wobblePhase) + 0.04D * Math.sin(angle * 5.0D + band);
				double rx = baseRadius * radiusNoise * (1.0D + ellipse);
				double rz = baseRadius * (1.0D + 0.04D * Math.cos(angle * 4.0D + wobblePhase)) * (1.0D - ellipse);

				double x = cx + cos * rx;
				double y = yBase + tiltX * cos + tiltZ * sin + 0.12D * Math.sin(angle * 2.0D + wobblePhase);
				double z = cz + sin * rz;

				// The tangent is the derivative of the position with respect to angle, so each
				// particle is launched along its ring and the ring appears to spin; the 0.001
				// floor below guards the division.
				double tangentX = -sin * rx;
				double tangentY = -tiltX * sin + tiltZ * cos + 0.24D * Math.cos(angle * 2.0D + wobblePhase);
				double tangentZ = cos * rz;

				double tangentLen = Math.max(0.001D, Math.sqrt(tangentX * tangentX + tangentY * tangentY + tangentZ * tangentZ));

				// With a count of 0, the particle command treats the three delta values as a
				// direction and the next value as speed.
				particle(world, x, y, z, String.format(Locale.ROOT, "particle %s ~ ~ ~ %.4f %.4f %.4f %.4f 0 force", particleType, tangentX / tangentLen * ROTATION_DIR, tangentY / tangentLen, tangentZ / tangentLen * ROTATION_DIR, speed));
			}
		}
	}

	/**
	 * Pushes each living entity in a 44 by 59 by 44 box around the column, except self, the owner,
	 * items and any entity whose Ring value is 16 or less.
	 */
	private static void applyTornadoControl(LevelAccessor world, Entity self, Entity owner, double cx, double cy, double cz, double grow) {
		if (grow <= 0.05D)
			return;

		Vec3 boxCenter = new Vec3(cx, cy + TORNADO_HEIGHT * 0.5D, cz);
		AABB box = new AABB(boxCenter, boxCenter).m_82377_(22.0D, 29.5D, 22.0D);

		for (Entity target : world.m_6443_(Entity.class, box, e -> true)) {
			if (target == self || target == owner || target instanceof ItemEntity || !target.m_6084_() || target.getPersistentData().m_128459_("Ring") <= 16.0D)
				continue;

			double tx = target.m_20185_();
			double ty = target.m_20186_() + target.m_20206_() * 0.5D;
			double tz = target.m_20189_();

			// Distance is measured to the nearest point of the vertical axis from cy to cy+15,
			// which gives a capsule-shaped field.
			double axisY = clamp(ty, cy, cy + TORNADO_HEIGHT);

			double axisDx = cx - tx;
			double axisDy = axisY - ty;
			double axisDz = cz - tz;

			double capsuleDist = Math.sqrt(axisDx * axisDx + axisDy * axisDy + axisDz * axisDz);
			double activeOuter = CONTROL_OUTER_RADIUS * grow;
			double fullRadius = CONTROL_FULL_RADIUS * grow;

			if (capsuleDist > activeOuter || grow <= 0.05D)
				continue;

			// Floored at 0.1 to avoid dividing by zero for an entity on the axis.
			double safeCapsuleDist = Math.max(capsuleDist, 0.1D);

			double axisPullY = axisDy / safeCapsuleDist;

			double h01 = clamp((axisY - cy) / TORNADO_HEIGHT, 0.0D, 1.0D);
			double tornadoEdgeRadius = tornadoRadius(h01) * grow;

			double horizontalDist = Math.max(0.1D, Math.sqrt((tx - cx) * (tx - cx) + (tz - cz) * (tz - cz)));
			double outwardX = (tx - cx) / horizontalDist;
			double outwardZ = (tz - cz) / horizontalDist;

			// Inside the funnel radius at that height the radial push is outward, outside it is
			// inward, so entities settle near the funnel wall.
			double radialSign = horizontalDist < tornadoEdgeRadius ? 1.0D : -1.0D;

			// Larger entities resist: a 4 by 4 by 4 box gives 64, sqrt 8, then about 2.83, which
			// divides the pull.
			double resistance = massResistance(target);
			double fullPull = PULL_ACCEL * grow / resistance;

			double pullScale;

			if (capsuleDist <= fullRadius) {
				pullScale = fullPull;
			} else {
				// Fade zone: with grow 1, a capsuleDist of 15 gives (18-15)/6 = 0.5, smoothStep
				// 0.5, so the pull is half of fullPull.
				pullScale = fullPull * smoothStep((activeOuter - capsuleDist) / Math.max(activeOuter - fullRadius, 0.1D));
			}

			// Spin grows linearly with distance up to the full radius and is zero beyond it.
			double tangentScale = TANGENT_ACCEL * grow * clamp(capsuleDist / Math.max(fullRadius, 0.1D), 0.0D, 1.0D) / resistance;

			if (capsuleDist > fullRadius)
				tangentScale = 0.0D;

			double tangentX = -outwardZ * ROTATION_DIR;
			double tangentZ = outwardX * ROTATION_DIR;

			Vec3 add = new Vec3(outwardX * radialSign * pullScale + tangentX * tangentScale, axisPullY * pullScale, outwardZ * radialSign * pullScale + tangentZ * tangentScale);

			// Adds to the current velocity rather than replacing it, then caps the result at
			// MAX_CONTROL_SPEED.
			target.m_20256_(limitSpeed(target.m_20184_().m_82549_(add), MAX_CONTROL_SPEED));
		}
	}

	/**
	 * Reuses this entity's posx, posy, posz, range, power and damagetype keys as parameters for
	 * Dod3Procedure and BlockdamageProcedure, so their earlier values are saved first and restored
	 * after the loop.
	 */
	private static void applyTornadoDamage(LevelAccessor world, Entity entity, double cx, double cy, double cz, double grow) {
		if (grow <= 0.05D)
			return;

		CompoundTag data = entity.getPersistentData();

		double oldPosx = data.m_128459_("posx");
		double oldPosy = data.m_128459_("posy");
		double oldPosz = data.m_128459_("posz");
		double oldRange = data.m_128459_("range");
		double oldPower = data.m_128459_("power");
		double oldDamageType = data.m_128459_("damagetype");

		playSound(world, cx, cy + 5.0D, cz, "jujutukaisencheat:wind", 2.0F, 0.75F + (float) (Math.random() * 0.5D));
		playSound(world, cx, cy + 10.0D, cz, "jujutukaisencheat:wind", 2.0F, 0.75F + (float) (Math.random() * 0.5D));

		// Each procedure runs six times per tick, at heights cy, cy+3 up to cy+15, each with range
		// 8.8 and power 8.
		for (int i = 0; i < TORNADO_DAMAGE_POINTS; i++) {
			double yOffset = i * TORNADO_DAMAGE_STEP;
			double range = TORNADO_DAMAGE_RANGE;
			if (range <= 0.1D)
				continue;

			data.m_128347_("posx", cx);
			data.m_128347_("posy", cy + yOffset);
			data.m_128347_("posz", cz);
			data.m_128347_("range", range);
			data.m_128347_("power", TORNADO_DAMAGE_POWER);
			data.m_128347_("damagetype", 9.0D);

			Dod3Procedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);
		}

		data.m_128347_("posx", oldPosx);
		data.m_128347_("posy", oldPosy);
		data.m_128347_("posz", oldPosz);
		data.m_128347_("range", oldRange);
		data.m_128347_("power", oldPower);
		data.m_128347_("damagetype", oldDamageType);
	}

	/**
	 * Examples: h01 0.16 gives smoothStep(0.5) = 0.5 and a radius of 4.5; 0.5 gives 3; 1.0 gives
	 * 4.5. The funnel narrows from 6 to 3 over the bottom third and widens to 4.5 over the top
	 * third.
	 */
	private static double tornadoRadius(double h01) {
		h01 = clamp(h01, 0.0D, 1.0D);

		if (h01 <= 0.32D)
			return lerp(TORNADO_BOTTOM_RADIUS, TORNADO_MID_RADIUS, smoothStep(h01 / 0.32D));

		if (h01 <= 0.68D)
			return TORNADO_MID_RADIUS;

		return lerp(TORNADO_MID_RADIUS, TORNADO_TOP_RADIUS, smoothStep((h01 - 0.68D) / 0.32D));
	}

	/**
	 * Tries the lookvector keys, then the fire keys, then the entity's look angle, then +Z, taking
	 * the first with non-negligible length; the result is always unit length.
	 */
	private static Vec3 initialDirection(Entity entity) {
		Vec3 dir = new Vec3(entity.getPersistentData().m_128459_("lookvectorx"), entity.getPersistentData().m_128459_("lookvectory"), entity.getPersistentData().m_128459_("lookvectorz"));

		if (dir.m_82556_() < 0.0001D)
			dir = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));

		if (dir.m_82556_() < 0.0001D)
			dir = entity.m_20154_();

		if (dir.m_82556_() < 0.0001D)
			dir = new Vec3(0.0D, 0.0D, 1.0D);

		return dir.m_82541_();
	}

	/**
	 * Any exception, such as UUID text that does not parse, returns null.
	 */
	private static Entity resolveEntity(LevelAccessor world, String uuid) {
		if (world instanceof ServerLevel serverLevel) {
			try {
				return serverLevel.m_8791_(UUID.fromString(uuid));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Per-axis gap between the point and the target's box, zero on an axis where the point lies
	 * inside it; the 0.01 floor means a point inside the box gives 0.01.
	 */
	private static double bboxDist(Entity target, double px, double py, double pz) {
		double dx = Math.max(Math.abs(target.m_20185_() - px) - 0.5D * target.m_20205_(), 0.0D);
		double dy = Math.max(Math.abs(target.m_20186_() + 0.5D * target.m_20206_() - py) - 0.5D * target.m_20206_(), 0.0D);
		double dz = Math.max(Math.abs(target.m_20189_() - pz) - 0.5D * target.m_20205_(), 0.0D);

		return Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz), 0.01D);
	}

	/**
	 * Fourth root of width² × height, clamped to 1..2222, so results span 1 to about 6.87; a 0.6
	 * by 1.8 entity clamps to 1 and takes the full pull.
	 */
	private static double massResistance(Entity entity) {
		double volumeLike = Math.min(2222.0D, Math.max(entity.m_20205_() * entity.m_20205_() * entity.m_20206_(), 1.0D));
		double knockLikeResistance = Math.sqrt(volumeLike);

		return Math.sqrt(knockLikeResistance);
	}

	/**
	 * A length of 3.4 with a max of 1.7 is scaled by 0.5; vectors already within the limit come
	 * back unchanged.
	 */
	private static Vec3 limitSpeed(Vec3 velocity, double maxSpeed) {
		double len = velocity.m_82553_();

		if (len <= maxSpeed || len < 0.0001D)
			return velocity;

		return velocity.m_82490_(maxSpeed / len);
	}

	/**
	 * Plays only on a Level; with a null player argument, all nearby players hear it.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String sound, float volume, float pitch) {
		if (world instanceof Level level)
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(sound)), SoundSource.NEUTRAL, volume, pitch);
	}

	/**
	 * Runs the given particle command on the server from a permission-level-4 source placed at x,
	 * y, z, so ~ ~ ~ in the command resolves to that point.
	 */
	private static void particle(LevelAccessor world, double x, double y, double z, String command) {
		if (world instanceof ServerLevel serverLevel) {
			serverLevel.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, serverLevel, 4, "", Component.m_237113_(""), serverLevel.m_7654_(), null).m_81324_(), command);
		}
	}

	/**
	 * Cubic ease 3v² - 2v³ on the clamped input: 0 gives 0, 0.5 gives 0.5, 1 gives 1, with zero
	 * slope at both ends.
	 */
	private static double smoothStep(double value) {
		value = clamp(value, 0.0D, 1.0D);
		return value * value * (3.0D - 2.0D * value);
	}

	private static double lerp(double from, double to, double t) {
		return from + (to - from) * t;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
