/*
 * Fires a straight beam from the caster's anchor while its status is above 105, stepping along the
 * fire direction from Demo2Procedure for up to 120 steps. Each step draws particles and plays
 * sounds at intervals. It then writes the current point, direction, power and range into the
 * caster's persistent data and calls DodProcedure and BlockdamageProcedure, which get the per-step
 * values through that shared tag. The beam stops at terrain after step 4, or one step after
 * passing near an entity whose Ring value exceeds 16. A terrain stop ends with one more impact at
 * the hit point at half velocity; a Ring stop only shows hit effects.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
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

public class Lazer2Procedure {

	// ====== beam tuning ======
	private static final int MAX_STEPS = 120;
	/**
	 * Range used for the final impact and for steps after a Ring entity is found; ordinary steps
	 * use IN_LOOP_RANGE.
	 */
	private static final double HIT_RANGE = 3.0;
	private static final double IN_LOOP_RANGE = 1.8;
	/**
	 * Serves both as the half-size of the entity search box and as the body-distance threshold.
	 */
	private static final double ENTITY_HIT_RADIUS = 0.9;
	private static final double POWER = 20.0;
	/**
	 * A squared distance, so sounds repeat once the beam is more than 8 blocks from where they
	 * last played.
	 */
	private static final double SOUND_INTERVAL_SQ = 64.0;
	/**
	 * Flash particles appear every 8 to 16 steps, with a new gap drawn after each flash.
	 */
	private static final double FLASH_MIN_DIST = 8.0;
	private static final double FLASH_MAX_DIST = 16.0;

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// Only statuses strictly above 105 fire the beam.
		if (entity.getPersistentData().m_128459_("status") <= 105)
			return;

		if (!(world instanceof ServerLevel level))
			return;

		// Every write into beam goes to the caster's persistent data, which is how the damage
		// procedures receive the beam state.
		CompoundTag beam = entity.getPersistentData();
		Vec3 fixedAnchor = Demo2Procedure.anchor(entity, 0, 0, 0);
		double posX = fixedAnchor.m_7096_(), posY = fixedAnchor.m_7098_(), posZ = fixedAnchor.m_7094_();
		Vec3 aim = Demo2Procedure.fireDirection(entity);

		double attX = aim.m_7096_(), attY = aim.m_7098_(), attZ = aim.m_7094_();
		double lastSoundX = posX, lastSoundY = posY, lastSoundZ = posZ;
		double nextFlashDist = FLASH_MIN_DIST + Math.random() * (FLASH_MAX_DIST - FLASH_MIN_DIST);
		double flashRunDist = 0;

		// The laz sound plays only when status is exactly 150.
		if (beam.m_128459_("status") == 150)
			playSound(world, posX, posY, posZ, "jujutukaisencheat:laz", 2, 1.0F);

		playSound(world, posX, posY, posZ, "block.beacon.ambient", 1.5F, 1.0F);
		spawnMuzzleRings(level, posX, posY, posZ, aim);

		boolean breaked = false;
		boolean noAttack = false;
		boolean pendingBreak = false;
		int pendingStep = -1;
		double hitX = 0, hitY = 0, hitZ = 0;

		// each step advances the beam by one direction vector and writes posx/posy/posz, range and power
		// for the damage procedures
		for (int step = 0; step < MAX_STEPS; step++) {
			// Each step moves by the full aim vector, so with a unit-length aim, 120 steps cover
			// 120 blocks.
			posX = posX + attX;
			posY = posY + attY;
			posZ = posZ + attZ;

			// terrain stops the beam only after the first few steps near the muzzle
			boolean terrainHit = world.m_45573_(BlockPos.m_274561_(posX, posY, posZ)) > 0 && step > 4;
			// A terrain stop breaks before the per-step data write, so that point is handled only
			// by the impact after the loop.
			if (terrainHit) {
				breaked = true;
				hitX = posX;
				hitY = posY;
				hitZ = posZ;
				break;
			}

			// visible beam: 12 particles each step
			for (int i = 0; i < 12; i++) {
				double offsetX = (Math.random() - 0.5) * 0.3;
				double offsetY = (Math.random() - 0.5) * 0.3;
				double offsetZ = (Math.random() - 0.5) * 0.3;
				// Particles land a random fraction of the way along the next segment, jittered up
				// to 0.15 on each axis.
				double spawnDistance = Math.random();

				double particleX = posX + offsetX + attX * spawnDistance;
				double particleY = posY + offsetY + attY * spawnDistance;
				double particleZ = posZ + offsetZ + attZ * spawnDistance;
				double speed = 0.6 + Math.random() * 0.4;

				// With count 0, the three numbers after the particle name act as a motion
				// direction (here the aim), scaled by a speed of 0.6 to 1.0.
				cmd(level, particleX, particleY, particleZ,
						String.format(Locale.ROOT,
								"particle jujutukaisencheat:firestar ~ ~ ~ %.5f %.5f %.5f %.9f 0 force",
								attX, attY, attZ, speed));
			}

			for (int i = 0; i < 1; i++) {
				double end_rod_speed = 0.3 + Math.random() * 0.2;
				cmd(level, posX, posY, posZ,
						String.format(Locale.ROOT,
								"particle minecraft:end_rod ~ ~ ~ %.5f %.5f %.5f %.9f 0 force",
								attX, attY, attZ, end_rod_speed));
			}

			flashRunDist += 1;
			if (flashRunDist >= nextFlashDist) {
				cmd(level, posX, posY, posZ, "particle minecraft:flash ~ ~ ~ 0.01 0.01 0.01 0 1 force");
				flashRunDist = 0;
				nextFlashDist = FLASH_MIN_DIST + Math.random() * (FLASH_MAX_DIST - FLASH_MIN_DIST);
			}

			double soundDx = posX - lastSoundX;
			double soundDy = posY - lastSoundY;
			double soundDz = posZ - lastSoundZ;

			// Compares squared distances, so no square root is needed.
			if (soundDx * soundDx + soundDy * soundDy + soundDz * soundDz > SOUND_INTERVAL_SQ) {
				playSound(world, posX, posY, posZ, "block.beacon.ambient", 1.5F, 1.0F);
				playSound(world, posX, posY, posZ, "entity.lightning_bolt.thunder", 0.8F, 2);
				lastSoundX = posX;
				lastSoundY = posY;
				lastSoundZ = posZ;
			}

			// an entity with Ring > 16 near the beam stops it one step later
			if (!pendingBreak) {
				Vec3 _center = new Vec3(posX, posY, posZ);
				// Candidates are the entities in a 0.9 box around the point, except the caster,
				// nearest first, so the first match is the closest.
				for (Entity _entity : world.m_6443_(Entity.class,
						new AABB(_center, _center).m_82400_(ENTITY_HIT_RADIUS), e -> e != entity).stream()
						.sorted(Comparator.comparingDouble(e -> e.m_20238_(_center))).toList()) {
					if (!_entity.m_6084_())
						continue;

					double rawDx = Math.abs(_entity.m_20185_() - posX);
					// rawDy is measured from the entity's mid-height.
					double rawDy = Math.abs((_entity.m_20186_() + _entity.m_20206_() * 0.5) - posY);
					double rawDz = Math.abs(_entity.m_20189_() - posZ);

					// Subtracting half the width or height gives the gap from the point to the
					// entity's box on each axis, and 0 when inside; e.g. width 0.6 at dx 0.5
					// leaves 0.2.
					double bodyDx = Math.min(999d, Math.max(rawDx - _entity.m_20205_() * 0.5, 0d));
					double bodyDy = Math.min(999d, Math
							.max(rawDy - _entity.m_20206_() * 0.5, 0d));
					double bodyDz = Math.min(999d, Math.max(rawDz - _entity.m_20205_() * 0.5, 0d));

					// The 0.01 floor and 999 cap keep dis within [0.01, 999].
					double dis = Math.min(999d,
							Math.max(Math.sqrt(bodyDx * bodyDx + bodyDy * bodyDy + bodyDz * bodyDz),
							0.01));

					if (dis < ENTITY_HIT_RADIUS && _entity.getPersistentData().m_128459_("Ring") > 16) {
						pendingBreak = true;
						pendingStep = step + 1;
						break;
					}
				}
			}

			// From the flagging step on, the range widens from 1.8 to 3.0.
			double rangeNow = pendingBreak ? HIT_RANGE : IN_LOOP_RANGE;

			beam.m_128347_("posx", posX);
			beam.m_128347_("posy", posY);
			beam.m_128347_("posz", posZ);
			beam.m_128347_("attvelx", attX);
			beam.m_128347_("attvely", attY);
			beam.m_128347_("attvelz", attZ);
			beam.m_128347_("power", POWER);
			beam.m_128347_("range", rangeNow);

			DodProcedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);

			// The check comes after the damage calls, so both the flagging step and the next one
			// deal damage before the beam stops. If the entity is found on step 119, the loop ends
			// first and no hit effects play.
			if (pendingBreak && step >= pendingStep) {
				noAttack = true;
				breaked = true;
				hitX = posX;
				hitY = posY;
				hitZ = posZ;
				break;
			}
		}

		if (breaked) {
			spawnHitEffects(level, world, hitX, hitY, hitZ);

			if (noAttack)
				return;

			// terrain hit: final impact at the hit point with half the beam velocity
			final double rebirthRemain = 0.5;

			// The impact overwrites the tag with the hit point, half the aim velocity and range
			// 3.0, then calls the same two procedures once more.
			beam.m_128347_("posx", hitX);
			beam.m_128347_("posy", hitY);
			beam.m_128347_("posz", hitZ);
			beam.m_128347_("attvelx", attX * rebirthRemain);
			beam.m_128347_("attvely", attY * rebirthRemain);
			beam.m_128347_("attvelz", attZ * rebirthRemain);
			beam.m_128347_("power", POWER);
			beam.m_128347_("range", HIT_RANGE);

			DodProcedure.execute(world, entity);
			BlockdamageProcedure.execute(world, entity);
		}
	}

	private static void spawnMuzzleRings(ServerLevel level, double x, double y, double z, Vec3 direction) {
		Vec3 forward = normalize(direction, new Vec3(0, 0, 1));
		Vec3 reference = Math.abs(forward.m_7098_()) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		Vec3 right = forward.m_82537_(reference).m_82541_();
		Vec3 up = right.m_82537_(forward).m_82541_();
		// Two rings of 16 points each, radii 0.3 and 0.5, in the plane facing the aim.
		for (double radius : new double[] {0.3, 0.5}) {
			for (int i = 0; i < 16; i++) {
				double angle = Math.PI * 2 * i / 16.0;
				Vec3 offset = right.m_82490_(Math.cos(angle) * radius).m_82549_(up.m_82490_(Math.sin(angle) * radius));
				cmd(level, x + offset.m_7096_(), y + offset.m_7098_(), z + offset.m_7094_(),
						"particle jujutukaisencheat:water_2 ~ ~ ~ 0 0 0 0 1 force");
			}
		}
	}

	private static Vec3 normalize(Vec3 value, Vec3 fallback) {
		// Squared length under 0.0001 falls back first to the given vector, then to (0, 0, 1).
		if (value.m_82556_() < 0.0001)
			value = fallback;
		if (value.m_82556_() < 0.0001)
			return new Vec3(0, 0, 1);
		return value.m_82541_();
	}

	private static void spawnHitEffects(ServerLevel level, LevelAccessor world, double x, double y, double z) {
		// Two flashes and two explosions, each at its own random point within 2 blocks.
		for (int i = 0; i < 2; i++) {
			Vec3 flashOffset = randomSphereOffset(2.0);
			cmd(level, x + flashOffset.m_7096_(), y + flashOffset.m_7098_(), z + flashOffset.m_7094_(),
					"particle minecraft:flash ~ ~ ~ 0.01 .01 .01 0 1 force");

			Vec3 explosionOffset = randomSphereOffset(2.0);
			cmd(level, x + explosionOffset.m_7096_(), y + explosionOffset.m_7098_(), z + explosionOffset.m_7094_(),
					"particle minecraft:explosion ~ ~ ~ 0.01 .01 .01 0 1 force");
		}

		playSound(world, x, y, z, "entity.lightning_bolt.thunder", 2.2F, 1.6F);
	}

	private static Vec3 randomSphereOffset(double radius) {
		// u is a uniform vertical component in [-1, 1], which spreads directions evenly over the
		// sphere. The cube root of a uniform value spreads distance evenly through the volume;
		// e.g. 0.125 gives 1.0 for radius 2.
		double u = Math.random() * 2.0 - 1.0;
		double angle = Math.random() * Math.PI * 2.0;
		double horizontal = Math.sqrt(Math.max(0.0, 1.0 - u * u));
		double distance = radius * Math.cbrt(Math.random());

		return new Vec3(Math.cos(angle) * horizontal * distance, u * distance, Math.sin(angle) * horizontal * distance);
	}

	private static void playSound(LevelAccessor world, double x, double y, double z, String soundid, float volume,
			float pitch) {
		if (world instanceof Level level) {
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundid));

			if (sound == null)
				return;

			// The sound position is jittered by up to half a block on each axis before it becomes
			// a block position.
			level.m_5594_(null,
					BlockPos.m_274561_(x + 0.5 - Math.random(), y + 0.5 - Math.random(), z + 0.5 - Math.random()),
					sound, SoundSource.NEUTRAL, volume, pitch);
		}
	}

	private static void cmd(ServerLevel level, double x, double y, double z, String command) {
		// Runs the command from a source at (x, y, z) with permission level 4, so ~ ~ ~ resolves
		// to that point.
		level.m_7654_().m_129892_().m_230957_(
				new CommandSourceStack(CommandSource.f_80164_, new Vec3(x, y, z), Vec2.f_82462_, level, 4, "",
						Component.m_237113_(""), level.m_7654_(), null).m_81324_(),
				command);
	}
}
