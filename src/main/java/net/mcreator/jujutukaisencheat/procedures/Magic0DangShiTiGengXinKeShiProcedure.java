/*
 * Animates one short-lived slash entity as a fan of 40 damage rays that lengthen over ten ticks
 * while their power falls. Each call raises life2 and pins the entity to its owner. On the first
 * tick, or whenever the stored ray count is not 40, it also stores each ray's start point and unit
 * direction in persistent data. On every tick, each ray is sampled from its start to its current
 * tip. At each sample, damageAt writes a position, velocity, power and range payload before
 * calling Dod3Procedure and BlockdamageProcedure. Particles are issued only on the first tick, and
 * the entity is discarded once life2 reaches 10.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class Magic0DangShiTiGengXinKeShiProcedure {
	private static final double SLASH_SPEED = 2.0;
	private static final double SLASH_START_LENGTH = 5.0;
	private static final double SLASH_END_LENGTH = 10.0;
	private static final double SLASH_MAX_LIFE = 10.0;
	private static final int SLASH_RAYS = 40;
	private static final double SLASH_RANGE = 2.5;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;

		// Gravity is off and velocity is zeroed each tick, so the entity moves only through the
		// teleport to its owner.
		entity.m_20242_(true);
		entity.m_20256_(Vec3.f_82478_);
		entity.getPersistentData().m_128379_("Freedman", true);
		entity.getPersistentData().m_128347_("skills", 6);
		// life2 reads 1 on the first call, because a missing key reads as 0.
		entity.getPersistentData().m_128347_("life2", entity.getPersistentData().m_128459_("life2") + 1.0);

		// Once past the last tick, the entity is removed on the server and nothing else runs.
		if (entity.getPersistentData().m_128459_("life2") > SLASH_MAX_LIFE) {
			if (!entity.m_9236_().m_5776_())
				entity.m_146870_();
			return;
		}

		Entity owner = owner(world, entity);
		if (owner != null) {
			// When both are mobs, the slash copies the owner's current target.
			if (entity instanceof Mob bladeMob && owner instanceof Mob ownerMob)
				bladeMob.m_6710_(ownerMob.m_5448_());
			entity.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
			if (entity instanceof ServerPlayer player)
				player.f_8906_.m_9774_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), entity.m_146908_(), entity.m_146909_());
		}

		Vec3 forward = normalize(new Vec3(entity.getPersistentData().m_128459_("lookvx"), entity.getPersistentData().m_128459_("lookvy"),
				entity.getPersistentData().m_128459_("lookvz")), new Vec3(0, 0, 1));
		double life = entity.getPersistentData().m_128459_("life2");

		// Rays are rebuilt on the first tick, or whenever magic0_slash_rays differs from
		// SLASH_RAYS. This keeps the per-ray keys in step with the count read in the loop below.
		if (life <= 1.0 || entity.getPersistentData().m_128459_("magic0_slash_rays") != SLASH_RAYS) {
			Vec3 right = perpendicular(forward);
			Vec3 up = normalize(forward.m_82537_(right), new Vec3(0, 1, 0));
			// The fan plane is tilted around forward by the entity's yaw in radians plus 0.65.
			// Radial is right rotated by that angle toward up, so it stays perpendicular to
			// forward.
			double rollOffset = Math.toRadians(entity.m_146908_()) + 0.65;
			Vec3 radial = normalize(right.m_82490_(Math.cos(rollOffset)).m_82549_(up.m_82490_(Math.sin(rollOffset))), right);

			for (int step = 0; step < SLASH_RAYS; step++) {
				double t = step / (double) (SLASH_RAYS - 1);
				// Ray 0 points 45 degrees to one side of forward and ray 39 points 45 degrees to
				// the other, with t stepping by 1/39 between them, which gives a 90-degree fan.
				double yawOffset = Math.toRadians(-45.0 + 90.0 * t);
				Vec3 sweep = normalize(forward.m_82490_(Math.cos(yawOffset)).m_82549_(radial.m_82490_(Math.sin(yawOffset))), forward);
				String key = "magic0_slash_" + step + "_";
				// Every ray starts from the same oldx, oldy and oldz point.
				entity.getPersistentData().m_128347_(key + "x", entity.getPersistentData().m_128459_("oldx"));
				entity.getPersistentData().m_128347_(key + "y", entity.getPersistentData().m_128459_("oldy"));
				entity.getPersistentData().m_128347_(key + "z", entity.getPersistentData().m_128459_("oldz"));
				entity.getPersistentData().m_128347_(key + "vx", sweep.m_7096_());
				entity.getPersistentData().m_128347_(key + "vy", sweep.m_7098_());
				entity.getPersistentData().m_128347_(key + "vz", sweep.m_7094_());
			}
			entity.getPersistentData().m_128347_("magic0_slash_rays", SLASH_RAYS);
		}

		for (int step = 0; step < SLASH_RAYS; step++) {
			String key = "magic0_slash_" + step + "_";
			Vec3 sweep = normalize(new Vec3(entity.getPersistentData().m_128459_(key + "vx"), entity.getPersistentData().m_128459_(key + "vy"),
					entity.getPersistentData().m_128459_(key + "vz")), forward);
			Vec3 particleVelocity = sweep;
			double startX = entity.getPersistentData().m_128459_(key + "x");
			double startY = entity.getPersistentData().m_128459_(key + "y");
			double startZ = entity.getPersistentData().m_128459_(key + "z");
			// Tip distance grows from 5 on tick 1 to 10 on tick 10.
			double travel = slashLength(life);
			double x = startX + travel * sweep.m_7096_();
			double y = startY + travel * sweep.m_7098_();
			double z = startZ + travel * sweep.m_7094_();
			// Power falls with the square root of the remaining life: 12.5 × √0.9 ≈ 11.86 on tick
			// 1, and 0 on tick 10, where damageLine then returns without hitting.
			double power = 12.5 * Math.sqrt(Math.max((SLASH_MAX_LIFE - life) / SLASH_MAX_LIFE, 0.0));
			Vec3 attackVelocity = particleVelocity.m_82490_(SLASH_SPEED);
			damageLine(world, entity, startX, startY, startZ, x, y, z, attackVelocity.m_7096_(), attackVelocity.m_7098_(), attackVelocity.m_7094_(), power,
					SLASH_RANGE);

			// The particle burst fires for each ray on the first tick only.
			if (life <= 1.0) {
				cmd(world, startX, startY, startZ,
						String.format(Locale.ROOT, "particle minecraft:firework ~ ~ ~ %.5f %.5f %.5f %s 0 force", particleVelocity.m_7096_(),
								particleVelocity.m_7098_(), particleVelocity.m_7094_(), SLASH_SPEED));
				cmd(world, startX, startY, startZ,
						String.format(Locale.ROOT, "particle jujutukaisencheat:lighting_2 ~ ~ ~ %.5f %.5f %.5f %s 0 force", particleVelocity.m_7096_(),
								particleVelocity.m_7098_(), particleVelocity.m_7094_(), SLASH_SPEED));
				for (int burst = 0; burst < 3; burst++)
					cmd(world, startX, startY, startZ, String.format(Locale.ROOT, "particle jujutukaisencheat:water ~ ~ ~ %.5f %.5f %.5f %s 0 force",
							particleVelocity.m_7096_(), particleVelocity.m_7098_(), particleVelocity.m_7094_(), SLASH_SPEED));
			}
		}

		// A life2 of exactly 10 still runs this tick's rays, at zero power, before removal.
		if (life >= SLASH_MAX_LIFE && !entity.m_9236_().m_5776_())
			entity.m_146870_();
	}

	public static void execute() {
	}

	private static double slashLength(double life) {
		// For example, life 5.5 gives t = 0.5 and a length of 7.5.
		double t = Math.min(1.0, Math.max((life - 1.0) / 9.0, 0.0));
		return SLASH_START_LENGTH + (SLASH_END_LENGTH - SLASH_START_LENGTH) * t;
	}

	private static void damageLine(LevelAccessor world, Entity entity, double x0, double y0, double z0, double x1, double y1, double z1, double vx, double vy,
			double vz, double power, double range) {
		if (power <= 0.0)
			return;
		double dx = x1 - x0;
		double dy = y1 - y0;
		double dz = z1 - z0;
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A near-zero segment collapses to a single hit at the tip.
		if (dist < 0.001) {
			damageAt(world, entity, x1, y1, z1, vx, vy, vz, power, range);
			return;
		}
		// Samples are about half a block apart and include both ends, so a 5-block ray gives 10
		// intervals and 11 calls.
		int steps = Math.max(1, (int) Math.ceil(dist * 2.0));
		for (int i = 0; i <= steps; i++) {
			double t = i / (double) steps;
			damageAt(world, entity, x0 + dx * t, y0 + dy * t, z0 + dz * t, vx, vy, vz, power, range);
		}
	}

	private static void damageAt(LevelAccessor world, Entity entity, double x, double y, double z, double vx, double vy, double vz, double power, double range) {
		entity.getPersistentData().m_128347_("posx", x);
		entity.getPersistentData().m_128347_("posy", y);
		entity.getPersistentData().m_128347_("posz", z);
		entity.getPersistentData().m_128347_("attvelx", vx);
		entity.getPersistentData().m_128347_("attvely", vy);
		entity.getPersistentData().m_128347_("attvelz", vz);
		entity.getPersistentData().m_128347_("range", range);
		entity.getPersistentData().m_128347_("power", power);
		// The payload keys are written before these calls so that each call sees this sample's
		// point.
		Dod3Procedure.execute(world, entity);
		BlockdamageProcedure.execute(world, entity);
	}

	private static Entity owner(LevelAccessor world, Entity entity) {
		if (world instanceof ServerLevel level) {
			try {
				// A missing owner key reads as an empty string, which UUID.fromString rejects, so
				// that case ends in the catch and returns null. Worlds that are not server worlds
				// also give null.
				return level.m_8791_(UUID.fromString(entity.getPersistentData().m_128461_("owner")));
			} catch (Exception ignored) {
				return null;
			}
		}
		return null;
	}

	private static Vec3 normalize(Vec3 vector, Vec3 fallback) {
		// Falls back first to the given fallback vector, then to +Z, so the result is always a
		// unit vector.
		if (vector.m_82556_() < 0.0001)
			vector = fallback;
		if (vector.m_82556_() < 0.0001)
			return new Vec3(0, 0, 1);
		return vector.m_82541_();
	}

	private static Vec3 perpendicular(Vec3 axis) {
		// Uses the world up axis as the helper unless the axis is within about 26 degrees of
		// vertical. In that case the x axis is used, so the cross product does not shrink toward
		// zero.
		Vec3 helper = Math.abs(axis.m_7098_()) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		return normalize(axis.m_82537_(helper), new Vec3(1, 0, 0));
	}

	private static void cmd(LevelAccessor world, double x, double y, double z, String command) {
		if (world instanceof ServerLevel level) {
			// Runs as the server source at the given point, with permission level 4 and output
			// suppressed, and does nothing when the world is not a server world.
			level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, level, 4, "",
					Component.m_237113_(""), level.m_7654_(), null).m_81324_(), command);
		}
	}
}
