/*
 * Moves a tracked point for an entity through two phases, which are kept in the entity's
 * persistent data and advanced by one call of execute per game tick. In the flight phase the point
 * advances 10 blocks per tick along the stored velocity, draws a particle trail, and samples the
 * segment for solid blocks or for entities whose "Ring" value exceeds 16. On a hit, the explosion
 * phase runs for four ticks: sounds, pushes written into nearby entities' stored vectors, particle
 * bursts, and Dod3Procedure and BlockdamageProcedure calls at points on a growing shell. The real
 * position lives in posx/posy/posz and oldx/oldy/oldz while the entity itself is snapped to its
 * owner, resolved from an "owner" UUID string. All visuals are particle commands run at chosen
 * coordinates through cmd.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class LianxumofaProcedure {

	/**
	 * Returns early for a null entity, a non-server world, an entity that is no longer alive, or a
	 * second call in the same tick. Otherwise it runs exactly one tick of whichever phase the
	 * "exploded" flag selects.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (world instanceof ServerLevel serverLevel) {
			if (!entity.m_6084_()) {
				return;
			}
			// Run at most once per game tick for this entity
			long gt = serverLevel.m_46467_();
			if (entity.getPersistentData().m_128454_("com12_proc_tick") == gt) {
				return;
			}
			// The current tick is stored before any work, so a call that reaches the early returns
			// below still counts for this tick.
			entity.getPersistentData().m_128356_("com12_proc_tick", gt);
			RandomSource rnd = serverLevel.m_213780_();
			// Explosion phase: cnt was reset to 0 when the hit was found, so the ticks that follow
			// see cnt 1, 2, 3 and 4, and on the fifth tick (cnt 5) the entity is discarded. Only
			// the cnt 1 tick plays sounds, pushes targets and spawns the large burst; ticks 2 to 4
			// run only the ring and shell code below.
			if (entity.getPersistentData().m_128471_("exploded")) {
				entity.getPersistentData().m_128347_("cnt", entity.getPersistentData().m_128459_("cnt") + 1);
				double cnt = entity.getPersistentData().m_128459_("cnt");
				if (cnt > 4) {
					if (!entity.m_9236_().m_5776_())
						entity.m_146870_();
					return;
				}
				// The explosion centre is the hit point that was saved into oldx/oldy/oldz when
				// the phase switched.
				double ex = entity.getPersistentData().m_128459_("oldx");
				double ey = entity.getPersistentData().m_128459_("oldy");
				double ez = entity.getPersistentData().m_128459_("oldz");
				if (cnt == 1) {
					// Both sounds share one pitch in the range 0.5 to 0.8.
					float soundPitch = (float) (0.5 + rnd.m_188500_() * 0.3);
					if (world instanceof Level lvl && !lvl.m_5776_()) {
						lvl.m_5594_(null, BlockPos.m_274561_(ex, ey, ez),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.impact")),
								SoundSource.HOSTILE, 3, soundPitch);
						lvl.m_5594_(null, BlockPos.m_274561_(ex, ey, ez),
								ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
								SoundSource.HOSTILE, 3, soundPitch);
					}
					Entity ownerEnt = resolveOwner(serverLevel, entity);
					double kbRange = 5;
					// The box is inflated by 5 on every axis, so this is a cube 10 blocks wide
					// around the centre, not a sphere; only living entities other than this one
					// are kept.
					List<Entity> kbTargets = serverLevel.m_6443_(Entity.class,
							new AABB(ex, ey, ez, ex, ey, ez).m_82400_(kbRange),
							e -> e != entity && e.m_6084_());
					for (Entity target : kbTargets) {
						if (ownerEnt != null && target == ownerEnt)
							continue;
						// "Freedman" targets are skipped unless they are in combat with the owner
						boolean override = false;
						// Override cases: the target is currently targeting the owner, or the
						// owner is a mob targeting this target, or the owner is tamable and the
						// target is targeting the owner's own owner.
						if (target instanceof Mob mob 
								&& (mob.m_5448_() != null && ownerEnt != null && mob.m_5448_() == ownerEnt))
							override = true;
						if (!override && ownerEnt instanceof Mob ownerMob && ownerMob.m_5448_() != null) {
							if (target == ownerMob.m_5448_())
								override = true;
							if (!override && ownerEnt instanceof TamableAnimal tamOwner
									&& (tamOwner.m_269323_() != null && target instanceof Mob targetMob)
									&& (targetMob.m_5448_() != null && targetMob.m_5448_() == tamOwner.m_269323_()))
								override = true;
						}
						boolean isFreedman = target.getPersistentData().m_128471_("Freedman");
						if (isFreedman && !override) {
							continue;
						}
						
						double tx = target.m_20185_();
						double ty = target.m_20186_();
						double tz = target.m_20189_();
						double th = target.m_20206_();
						// Direction runs from the centre to the target's vertical middle. For
						// example, a target 2 high whose feet are 1 below the centre has its
						// middle level with it, so dvy is 0 and the push is horizontal.
						double dvx = tx - ex;
						double dvy = (ty + 0.5 * th) - ey;
						double dvz = tz - ez;
						double dist = Math.sqrt(dvx * dvx + dvy * dvy + dvz * dvz);
						if (dist > 1.0E-3) {
							dvx /= dist;
							dvy /= dist;
							dvz /= dist;
						} else {
							dvx = 0;
							dvy = 1;
							dvz = 0;
						}
						// Five units along the unit direction are added to the target's stored
						// vectors, so several hits in one tick add up. This code moves nothing
						// directly; it only writes these keys, counts iterationx and sets
						// hitbylazer2 to 2.
						target.getPersistentData().m_128347_("storedvectorx", target.getPersistentData().m_128459_("storedvectorx") + dvx * 5.0);
						target.getPersistentData().m_128347_("storedvectory", target.getPersistentData().m_128459_("storedvectory") + dvy * 5.0);
						target.getPersistentData().m_128347_("storedvectorz", target.getPersistentData().m_128459_("storedvectorz") + dvz * 5.0);
						target.getPersistentData().m_128347_("iterationx", target.getPersistentData().m_128459_("iterationx") + 1.0);
						target.getPersistentData().m_128347_("hitbylazer2", 2.0);
					}
					// The attvel keys get four times the stored velocity here, but each shell
					// point written further down overwrites them before its damage calls.
					entity.getPersistentData().m_128347_("attvelx", entity.getPersistentData().m_128459_("velx") * 4.0);
					entity.getPersistentData().m_128347_("attvely", entity.getPersistentData().m_128459_("vely") * 4.0);
					entity.getPersistentData().m_128347_("attvelz", entity.getPersistentData().m_128459_("velz") * 4.0);
					{
						double shockwaveRefSpeed = 1.6;
						// Eighty cloud particles fly out in random directions spread evenly over a
						// sphere (theta uniform, phi = acos(2v-1)). Their speed is 1.6 * 0.7 *
						// (0.3 to 1.0), between 0.336 and 1.12; a speedMult of 0.5 gives 0.56.
						for (int i = 0; i < 80; i++) {
							double u = rnd.m_188500_();
							double v = rnd.m_188500_();
							double theta = 2 * Math.PI * u;
							double phi = Math.acos(2 * v - 1);
							double sinPhi = Math.sin(phi);
							double speedMult = 0.3 + rnd.m_188500_() * 0.7;
							double cloudFinalSpeed = shockwaveRefSpeed * 0.7 * speedMult;
							double vx = sinPhi * Math.cos(theta) * cloudFinalSpeed;
							double vy = sinPhi * Math.sin(theta) * cloudFinalSpeed;
							double vz = Math.cos(phi) * cloudFinalSpeed;
							// With a particle count of 0, the command treats the three delta
							// values as a motion vector scaled by the speed argument 1, so each
							// particle gets exactly vx, vy, vz.
							cmd(serverLevel, ex, ey, ez,
									String.format(Locale.ROOT, "particle minecraft:cloud ~ ~ ~ %.5f %.5f %.5f 1 0 force", vx, vy, vz));
						}
						for (int i = 0; i < 4; i++) {
							// Taking the cube root of a uniform number spreads the four explosion
							// particles fairly evenly through a ball of radius 10, instead of
							// bunching them at the centre.
							double r = 10.0 * Math.pow(rnd.m_188500_(), 0.333);
							double theta = rnd.m_188500_() * 2 * Math.PI;
							double phi = Math.acos(2 * rnd.m_188500_() - 1);
							double ox = r * Math.sin(phi) * Math.cos(theta);
							double oy = r * Math.sin(phi) * Math.sin(theta);
							double oz = r * Math.cos(phi);
							cmd(serverLevel, ex + ox, ey + oy, ez + oz,
									"particle minecraft:explosion ~ ~ ~ 0 0 0 1 2 force");
						}
						// The loop runs once, giving one flash within 2 blocks of the centre on
						// each axis.
						for (int k = 0; k < 1; k++) {
							double ox = (rnd.m_188500_() - 0.5) * 4.0;
							double oy = (rnd.m_188500_() - 0.5) * 4.0;
							double oz = (rnd.m_188500_() - 0.5) * 4.0;
							cmd(serverLevel, ex + ox, ey + oy, ez + oz,
									"particle minecraft:flash ~ ~ ~ 0 0 0 1 1 force");
						}
						for (int i = 0; i < 50; i++) {
							// The first 15 of the 50 particles are explosions and the other 35 are
							// smoke. Each sits within 3 blocks of the centre and moves at up to
							// 1.5 per axis.
							String pId = i < 15 ? "minecraft:explosion" : "minecraft:campfire_cosy_smoke";
							double dx = (rnd.m_188500_() - 0.5) * 3.0;
							double dy = (rnd.m_188500_() - 0.5) * 3.0;
							double dz = (rnd.m_188500_() - 0.5) * 3.0;
							double jx = (rnd.m_188500_() - 0.5) * 6.0;
							double jy = (rnd.m_188500_() - 0.5) * 6.0;
							double jz = (rnd.m_188500_() - 0.5) * 6.0;
							cmd(serverLevel, ex + jx, ey + jy, ez + jz,
									String.format(Locale.ROOT, "particle %s ~ ~ ~ %.5f %.5f %.5f 1 0 force", pId, dx, dy, dz));
						}
						double ringR = 2.5;
						double shockwaveRefSpeed1 = 1.6;
						// A flat ring of radius 2.5 at the centre's height, moving outward. X
						// speed 0.8 against z speed 0.96 makes it spread slightly faster along z.
						for (int i = 0; i < 45; i++) {
							double a = rnd.m_188500_() * 2 * Math.PI;
							double vx = Math.cos(a) * (shockwaveRefSpeed1 * 0.5);
							double vz = Math.sin(a) * (shockwaveRefSpeed1 * 0.6);
							cmd(serverLevel,
									ex + Math.cos(a) * ringR, ey, ez + Math.sin(a) * ringR,
									String.format(Locale.ROOT, "particle jujutukaisencheat:water_2 ~ ~ ~ %.5f 0 %.5f 1 0 force", vx, vz));
						}
						double ringR1 = 3.0;
						double shockwaveRefSpeed2 = 1.6;
						// A second ring at radius 3 with speeds 0.96 on x and 1.12 on z.
						for (int i = 0; i < 35; i++) {
							double a = rnd.m_188500_() * 2 * Math.PI;
							double vx = Math.cos(a) * (shockwaveRefSpeed2 * 0.6);
							double vz = Math.sin(a) * (shockwaveRefSpeed2 * 0.7);
							cmd(serverLevel,
									ex + Math.cos(a) * ringR1, ey, ez + Math.sin(a) * ringR1,
									String.format(Locale.ROOT, "particle jujutukaisencheat:light_2 ~ ~ ~ %.5f 0 %.5f 1 0 force", vx, vz));
						}
						double ringR2 = 3.0;
						for (int i = 0; i < 90; i++) {
							double a = rnd.m_188500_() * 2 * Math.PI;
							// Outward speed is 1.12 to 1.33 and upward drift 0.024 to 0.088; about
							// 90% of these particles are firestar.
							double sp = (1.6 + rnd.m_188500_() * 0.3) * 0.7;
							double vx = Math.cos(a) * sp;
							double vz = Math.sin(a) * sp;
							double vy = (0.03 + rnd.m_188500_() * 0.08) * 0.8;
							String pId = rnd.m_188500_() < 0.9 ? "jujutukaisencheat:firestar" : "jujutukaisencheat:light_2";
							cmd(serverLevel,
									ex + Math.cos(a) * (ringR2 + 0.35), ey, ez + Math.sin(a) * (ringR2 + 0.35),
									String.format(Locale.ROOT, "particle %s ~ ~ ~ %.5f %.5f %.5f 1 0 force", pId, vx, vy, vz));
						}
						for (int i = 0; i < 2; i++) {
							double jx = (rnd.m_188500_() - 0.5) * 12.0;
							double jy = (rnd.m_188500_() - 0.5) * 12.0;
							double jz = (rnd.m_188500_() - 0.5) * 12.0;
							cmd(serverLevel, ex + jx, ey + jy, ez + jz,
									"particle minecraft:flash ~ ~ ~ 0 0 0 1 0 force");
						}
					}
				}
				// This runs on every explosion tick, including cnt 1: it clears the entity's
				// motion and puts it back at the owner. A player-type entity also gets the
				// position sent through its connection, keeping its current yaw and pitch.
				entity.m_20256_(new Vec3(0, 0, 0));
				Entity ownerEnt = resolveOwner(serverLevel, entity);
				if (ownerEnt != null) {
					entity.m_6021_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_());
					if (entity instanceof ServerPlayer sp)
						sp.f_8906_.m_9774_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_(), entity.m_146908_(), entity.m_146909_());
				}
				double timer = 0;
				// Thirty points 12 degrees apart make a full circle of radius 1.5 * cnt. For
				// example, cnt 3 gives radius 4.5, so the ring widens on each explosion tick.
				for (int idx = 0; idx < 30; idx++) {
					timer += 12;
					double rx = ex + 1.5 * Math.sin(Math.toRadians(timer + 180)) * cnt;
					double rz = ez + 1.5 * Math.cos(Math.toRadians(timer)) * cnt;
					cmd(serverLevel, rx, ey, rz,
							"particle minecraft:firework ~ ~ ~ 1 1 1 0.4 1 force");
					cmd(serverLevel, rx, ey, rz,
							"particle jujutukaisencheat:water ~ ~ ~ 1 1 1 0.4 1 force");
				}
				// Concatenating the doubles writes values such as "2.0", so the spread of the
				// flash and of the 25 water particles grows with cnt.
				cmd(serverLevel, ex, ey, ez,
						"particle minecraft:flash ~ ~ ~ " + 1.0 * cnt + " " + 1.0 * cnt + " " + 1.0 * cnt + " 0.4 3 force");
				cmd(serverLevel, ex, ey, ez,
						"particle jujutukaisencheat:water ~ ~ ~ " + 1.0 * cnt + " " + 1.0 * cnt + " " + 1.0 * cnt + " 0.4 25 force");
				// Damage points on a spherical shell that grows with each tick after the explosion
				double d = Math.min(4, Math.max(Math.ceil(cnt), 1));
				double size = 0.5;
				double xp = size * ((1 + d));
				for (int ix = 0; ix < (int) (1 + 2 * d); ix++) {
					xp -= size;
					double yp = size * ((1 + d));
					for (int iy = 0; iy < (int) (1 + 2 * d); iy++) {
						yp -= size;
						double zp = size * ((1 + d));
						for (int iz = 0; iz < (int) (1 + 2 * d); iz++) {
							zp -= size;
							// Clamping to at least 0.01 keeps the centre point (distance 0) from
							// dividing by zero in the outward direction below.
							double dis = Math.min(999, Math.max(Math.sqrt(xp * xp + yp * yp + zp * zp), 0.01));
							// Keeps points whose distance lies in (0.5d - 1.3, 0.5d + 0.1). For
							// d=1 these are the centre and the six axis points at 0.5, while face
							// diagonals at 0.707 fall outside; for d=4 the band is 0.7 to 2.1.
							if (dis > size * d - 1.3 && dis < size * d + 0.1) {
								// Inside the band dis stays below 2.1, so (8 - dis)/5 is above
								// 1.18 and clamps to 1. Power is therefore 33, range 5.8 and
								// attvel magnitude 4 for every point.
								double powerreduce = Math.min(1, Math.max((8 - dis) / 5, 0));
								// This uses Math.random rather than the level's random source. The
								// chance (0.8/dis)^2 is certain at dis 0.5 (2.56) and 0.16 at dis
								// 2, so particles thin out as the shell grows.
								if (Math.random() < Math.pow(0.8 / dis, 2)) {
									cmd(serverLevel, ex+ xp, ey + yp, ez + zp,
											"particle minecraft:flash ~ ~ ~ 2 2 2 0.4 1 force");
									cmd(serverLevel, ex + xp, ey + yp, ez + zp,
											"particle minecraft:explosion ~ ~ ~ 1.5 1.5 1.5 1 1 force");
									cmd(serverLevel, ex + xp, ey + yp, ez + zp,
											"particle minecraft:cloud ~ ~ ~ 1.5 1.5 1.5 1.5 1 force");
								}
								// These keys are overwritten for each qualifying point just before
								// the two calls, so at call time they hold that point's position
								// and an outward attvel.
								entity.getPersistentData().m_128347_("posx", ex + xp);
								entity.getPersistentData().m_128347_("posy", ey + yp);
								entity.getPersistentData().m_128347_("posz", ez + zp);
								entity.getPersistentData().m_128347_("attvelx", 4 * Math.sqrt(powerreduce) * (xp / dis));
								entity.getPersistentData().m_128347_("attvely", 4 * Math.sqrt(powerreduce) * (yp / dis));
								entity.getPersistentData().m_128347_("attvelz", 4 * Math.sqrt(powerreduce) * (zp / dis));
								entity.getPersistentData().m_128347_("range", 5.8 * Math.sqrt(powerreduce));
								entity.getPersistentData().m_128347_("power", 33 * Math.sqrt(powerreduce));
								Dod3Procedure.execute(world, entity);
								BlockdamageProcedure.execute(world, entity);
							}
						}
					}
				}
				return;
			}
			// Flight phase: life2 counts flight ticks, and the entity is discarded on the 16th. At
			// most 15 segments of 10 blocks, 150 blocks in total, are travelled.
			entity.getPersistentData().m_128347_("life2", entity.getPersistentData().m_128459_("life2") + 1);
			if (entity.getPersistentData().m_128459_("life2") > 15) {
				entity.m_146870_();
				return;
			}
			// Direction falls back from the stored velocity to the entity's look vector, then to
			// +z, and is normalised, so a zero velocity still gives a unit direction.
			Vec3 dir = new Vec3(entity.getPersistentData().m_128459_("velx"), entity.getPersistentData().m_128459_("vely"), entity.getPersistentData().m_128459_("velz"));
			if (dir.m_82556_() < 1.0E-8)
				dir = entity.m_20154_();
			if (dir.m_82556_() < 1.0E-8)
				dir = new Vec3(0, 0, 1);
			dir = dir.m_82541_();
			Entity ownerEnt = resolveOwner(serverLevel, entity);
			// Yaw and pitch follow the direction. For example, dir (0,0,1) gives atan2(1,0) = 90
			// degrees minus 90, so yaw 0, and an upward direction gives negative pitch.
			float yaw = (float) (Math.toDegrees(Math.atan2(dir.f_82481_, dir.f_82479_)) - 90);
			float pitch = (float) -Math.toDegrees(Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)));
			entity.m_146922_(yaw);
			entity.m_146926_(pitch);
			double SPEED = 10.0;
			// On the first flight tick the segment starts at the launch point in oldx/oldy/oldz;
			// after that it starts at the end stored in posx/posy/posz by the previous tick.
			Vec3 from = entity.getPersistentData().m_128459_("life2") <= 1.0
					? new Vec3(entity.getPersistentData().m_128459_("oldx"), entity.getPersistentData().m_128459_("oldy"), entity.getPersistentData().m_128459_("oldz"))
					: new Vec3(entity.getPersistentData().m_128459_("posx"), entity.getPersistentData().m_128459_("posy"), entity.getPersistentData().m_128459_("posz"));
			Vec3 to = from.m_82549_(dir.m_82490_(SPEED));
			// The trail always starts at the launch point, so it grows each tick. On tick 3 it
			// covers 30 blocks while the segment checked below covers only the last 10.
			Vec3 visualFrom = new Vec3(entity.getPersistentData().m_128459_("oldx"), entity.getPersistentData().m_128459_("oldy"), entity.getPersistentData().m_128459_("oldz"));
			emitContinuousFlightTrail(serverLevel, rnd, visualFrom, to, dir);
			if (world instanceof Level lvl && !lvl.m_5776_()) {
				// The thunder sound plays halfway along this tick's 10-block segment.
				Vec3 mid = from.m_82549_(dir.m_82490_(5));
				lvl.m_5594_(null, BlockPos.m_274561_(mid.f_82479_, mid.f_82480_, mid.f_82481_),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
						SoundSource.HOSTILE, 1.5F, 1);
			}
			// Sample the segment travelled this tick; stop at the first solid block or qualifying entity
			boolean shouldExplode = false;
			Vec3 explodePos = to;
			// There are 41 samples at t = 0, 0.025, ... 1, which is 0.25 blocks apart on a
			// 10-block segment.
			final int STEPS = 40;
			final double DETECT_R = 2.0;
			search:
			for (int i = 0; i <= STEPS; i++) {
				double t = i / (double) STEPS;
				Vec3 ppos = from.m_82549_(to.m_82546_(from).m_82490_(t));
				BlockPos bp = BlockPos.m_274561_(ppos.f_82479_, ppos.f_82480_, ppos.f_82481_);
				// A block with a non-empty collision shape at the sample ends the flight at that
				// sample.
				if (!serverLevel.m_8055_(bp).m_60812_(serverLevel, bp).m_83281_()) {
					shouldExplode = true;
					explodePos = ppos;
					break search;
				}
				// The entity search box reaches 2.25 around the sample.
				List<Entity> found = serverLevel.m_6443_(Entity.class,
						new AABB(ppos, ppos).m_82400_(DETECT_R + 0.25),
						e -> e != null && e.m_6084_());
				for (Entity target : found) {
					if (target == entity || !target.m_6084_())
						continue;
					if (ownerEnt != null && target == ownerEnt)
						continue;
					// Per-axis gap from the sample to the target's bounding box, zero inside it. A
					// sample 1 block beyond the box edge on x alone gives d4 = 1.
					double dx4 = Math.min(999, Math.max(Math.abs(target.m_20185_() - ppos.f_82479_) - 0.5 * target.m_20205_(), 0));
					double dy4 = Math.min(999, Math.max(Math.abs(target.m_20186_() + 0.5 * target.m_20206_() - ppos.f_82480_) - 0.5 * target.m_20206_(), 0));
					double dz4 = Math.min(999, Math.max(Math.abs(target.m_20189_() - ppos.f_82481_) - 0.5 * target.m_20205_(), 0));
					double d4 = Math.sqrt(dx4 * dx4 + dy4 * dy4 + dz4 * dz4);
					// Only entities closer than 1.9 with a "Ring" value above 16 stop the flight;
					// every other entity is passed through.
					if (d4 < 1.9 && 16.0 < target.getPersistentData().m_128459_("Ring")) {
						shouldExplode = true;
						explodePos = ppos;
						break search;
					}
				}
			}
			// With no hit, the segment end becomes the next tick's start, and the entity is
			// snapped back to its owner.
			if (!shouldExplode) {
				entity.getPersistentData().m_128347_("posx", to.f_82479_);
				entity.getPersistentData().m_128347_("posy", to.f_82480_);
				entity.getPersistentData().m_128347_("posz", to.f_82481_);
				if (ownerEnt != null) {
					entity.m_6021_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_());
					if (entity instanceof ServerPlayer sp)
						sp.f_8906_.m_9774_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_(), entity.m_146908_(), entity.m_146909_());
				}
				return;
			}
			// Switches to the explosion phase. cnt 0 makes the next tick's increment give 1, and
			// oldx/oldy/oldz are overwritten with the hit point, which the explosion branch reads
			// as its centre.
			entity.getPersistentData().m_128379_("exploded", true);
			entity.getPersistentData().m_128347_("cnt", 0);
			entity.getPersistentData().m_128347_("oldx", explodePos.f_82479_);
			entity.getPersistentData().m_128347_("oldy", explodePos.f_82480_);
			entity.getPersistentData().m_128347_("oldz", explodePos.f_82481_);
			entity.getPersistentData().m_128347_("posx", explodePos.f_82479_);
			entity.getPersistentData().m_128347_("posy", explodePos.f_82480_);
			entity.getPersistentData().m_128347_("posz", explodePos.f_82481_);
			if (ownerEnt != null) {
				entity.m_6021_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_());
				if (entity instanceof ServerPlayer sp)
					sp.f_8906_.m_9774_(ownerEnt.m_20185_(), ownerEnt.m_20186_(), ownerEnt.m_20189_(), entity.m_146908_(), entity.m_146909_());
			}
			return;
		}
	}

	/**
	 * Reads the "owner" string and looks the entity up by UUID in this level. An empty string or
	 * text that fails to parse gives null, and callers then skip the owner checks and the snap to
	 * owner.
	 */
	private static Entity resolveOwner(ServerLevel level, Entity entity) {
		String uuid = entity.getPersistentData().m_128461_("owner");
		if (uuid == null || uuid.isEmpty())
			return null;
		try {
			return level.m_8791_(UUID.fromString(uuid));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Draws three jittered particle lines and a water spiral over the same segment. Segments
	 * shorter than 0.05 are skipped.
	 */
	private static void emitContinuousFlightTrail(ServerLevel level, RandomSource rnd, Vec3 from, Vec3 to, Vec3 dir) {
		Vec3 line = to.m_82546_(from);
		double length = line.m_82553_();
		if (length < 0.05) {
			return;
		}
		// For example, a 10-block trail with 0.32 spacing needs ceil(31.25) = 32 steps, so 33
		// end_rod particles. A 150-block trail would need 469 steps and is capped at 260.
		emitLineParticle(level, rnd, from, line, dir, "minecraft:end_rod", 0.32, 260, 0.05, 0.1, 0.1, 2.0);
		emitLineParticle(level, rnd, from, line, dir, "jujutukaisencheat:firestar", 0.55, 170, 0.08, 0.08, 0.15, 0.3);
		emitLineParticle(level, rnd, from, line, dir, "jujutukaisencheat:water", 0.9, 110, 0.1, 0.05, 0.3, 0.5);
		// The spiral has radius 0.6, particle speed 0.3 and one turn per 10 blocks.
		emitOuterWaterSpiral(level, from, line, 0.6, 0.3, 1.0, 10.0);
	}

	private static void emitOuterWaterSpiral(ServerLevel level, Vec3 from, Vec3 line, double radius, double particleSpeed, double cyclesPerTickSegment, double tickSegmentLength) {
		double length = line.m_82553_();
		if (length < 0.05) {
			return;
		}
		// Build two unit vectors perpendicular to the line to span the spiral's circle
		Vec3 axis = line.m_82541_();
		// The reference vector is chosen so it is never nearly parallel to the axis: x when the
		// axis is mostly vertical, otherwise y. The cross products then give two perpendicular
		// unit vectors.
		Vec3 ref = Math.abs(axis.f_82480_) > 0.92 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 sideA = axis.m_82537_(ref);
		if (sideA.m_82556_() < 1.0E-8) {
			sideA = new Vec3(1, 0, 0);
		}
		sideA = sideA.m_82541_();
		Vec3 sideB = axis.m_82537_(sideA);
		if (sideB.m_82556_() < 1.0E-8) {
			sideB = new Vec3(0, 0, 1);
		}
		sideB = sideB.m_82541_();
		// Turns scale with length at one per 10 blocks, with at least one. A 30-block trail gives
		// 3 turns, an angle rate of 2π*3/30 per block, and 216 steps.
		double cycles = Math.max(cyclesPerTickSegment, length / Math.max(0.01, tickSegmentLength) * cyclesPerTickSegment);
		double angleRate = (2.0 * Math.PI * cycles) / Math.max(0.01, length);
		// Steps stay between 72 and 2400, about 72 per turn.
		int steps = Math.max(72, Math.min(2400, (int) Math.ceil(cycles * 72.0)));
		// The phase comes from game time modulo 240 times 0.18, so the spiral's start angle shifts
		// from tick to tick.
		double phase = (level.m_46467_() % 240L) * 0.18;
		for (int i = 0; i <= steps; i++) {
			double s = length * (i / (double) steps);
			double angle = phase + angleRate * s;
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			Vec3 ringOffset = sideA.m_82490_(cos * radius).m_82549_(sideB.m_82490_(sin * radius));
			Vec3 pp = from.m_82549_(axis.m_82490_(s)).m_82549_(ringOffset);
			// The tangent is the derivative of the spiral position with respect to distance: the
			// axis plus radius * angleRate * (-sin sideA + cos sideB). Normalised, it becomes each
			// particle's motion through the count-0 command.
			Vec3 tangent = axis.m_82549_(sideA.m_82490_(-sin * radius * angleRate)).m_82549_(sideB.m_82490_(cos * radius * angleRate));
			if (tangent.m_82556_() < 1.0E-8) {
				tangent = axis;
			}
			tangent = tangent.m_82541_();
			cmd(level, pp.f_82479_, pp.f_82480_, pp.f_82481_,
					String.format(Locale.ROOT, "particle jujutukaisencheat:lighting_4 ~ ~ ~ %.5f %.5f %.5f %s 0 force",
							tangent.f_82479_, tangent.f_82480_, tangent.f_82481_, particleSpeed));
		}
	}

	private static void emitLineParticle(ServerLevel level, RandomSource rnd, Vec3 from, Vec3 line, Vec3 dir, String particleId, double spacing, int maxSteps, double jitter, double speedJitter, double motionScale, double commandSpeed) {
		// Steps are ceil(length/spacing) limited to 2..maxSteps, and the loop emits steps+1
		// particles, including both ends of the line.
		int steps = Math.max(2, Math.min(maxSteps, (int) Math.ceil(line.m_82553_() / spacing)));
		for (int i = 0; i <= steps; i++) {
			double t = i / (double) steps;
			Vec3 pp = from.m_82549_(line.m_82490_(t));
			double ox = (rnd.m_188500_() - 0.5) * jitter;
			double oy = (rnd.m_188500_() - 0.5) * jitter;
			double oz = (rnd.m_188500_() - 0.5) * jitter;
			// Motion is the flight direction times motionScale, plus up to half of speedJitter per
			// axis.
			double sx = dir.f_82479_ * motionScale + (rnd.m_188500_() - 0.5) * speedJitter;
			double sy = dir.f_82480_ * motionScale + (rnd.m_188500_() - 0.5) * speedJitter;
			double sz = dir.f_82481_ * motionScale + (rnd.m_188500_() - 0.5) * speedJitter;
			cmd(level, pp.f_82479_ + ox, pp.f_82480_ + oy, pp.f_82481_ + oz,
					String.format(Locale.ROOT, "particle %s ~ ~ ~ %.5f %.5f %.5f %s 0 force", particleId, sx, sy, sz, commandSpeed));
		}
	}

	/**
	 * Runs a command as a permission-level-4 source placed at (x, y, z) in this level with zero
	 * rotation. The "~ ~ ~" in each particle command therefore resolves to the given point.
	 */
	private static void cmd(ServerLevel level, double x, double y, double z, String command) {
		level.m_7654_().m_129892_().m_230957_(
				new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, level, 4, "", Component.m_237113_(""), level.m_7654_(), null)
						.m_81324_(),
				command);
	}
}
