/*
 * Plays three sounds at the caster's anchor point, taken at zero offset. The server broadcasts
 * them and a client plays them only locally. On the server it then creates one MAGIC_01 entity,
 * tags it with the owner and a flight direction, and adds it to the level. The direction starts as
 * the caster's stored fire vector. It is replaced by a jittered unit vector when one of up to 40
 * random tries stays within about 3.6 degrees of it. Position, previous-position and velocity tags
 * are seeded from the anchor and that direction.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Magic2Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		double v = 0;
		double xrr = 0;
		double yrr = 0;
		double zrr = 0;
		double jitteredLength = 0;
		double x = 0;
		double y = 0;
		double z = 0;
		Vec3 anchor = Demo2Procedure.anchor(entity, xrr, yrr, zrr);
		final double sx = anchor.m_7096_(), sy = anchor.m_7098_(), sz = anchor.m_7094_();

		if (world instanceof Level _level) {
			// On the server the sound goes out to nearby players with none excluded; on the client
			// it is only played locally.
			if (!_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.25);
			} else {
				_level.m_7785_(sx, sy, sz,
						ForgeRegistries.SOUND_EVENTS
								.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.25, false);
			}
		}
		if (world instanceof Level _level) {
			if (!_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.power_select")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.25);
			} else {
				_level.m_7785_(sx, sy, sz,
						ForgeRegistries.SOUND_EVENTS
								.getValue(new ResourceLocation("block.beacon.power_select")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.25, false);
			}
		}
		if (world instanceof Level _level) {
			if (!_level.m_5776_()) {
				_level.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.75);
			} else {
				_level.m_7785_(sx, sy, sz,
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutukaisencheat:laz")),
						SoundSource.NEUTRAL, (float) 2, (float) 1.25, false);
			}
		}
		if (world instanceof ServerLevel _level) {
			Entity entityinstance = JujutukaisencheatModEntities.MAGIC_01.get().m_262451_(_level,
					null,
					null,
					BlockPos.m_274561_(sx, sy, sz),
					MobSpawnType.MOB_SUMMONED, false, false);
			if (entityinstance != null) {
				// Random yaw in [0, 360) degrees.
				entityinstance.m_146922_(world.m_213780_().m_188501_() * 360);
			}
			if (entityinstance != null) {
				entityinstance.getPersistentData().m_128379_("fedmissile", true);
				entityinstance.getPersistentData().m_128359_("owner", entity.m_20149_());
				// These raw fire values stay as the direction when none of the 40 tries passes.
				entityinstance.getPersistentData().m_128347_("lookvectorx",
						entity.getPersistentData().m_128459_("firex"));
				entityinstance.getPersistentData().m_128347_("lookvectory",
						entity.getPersistentData().m_128459_("firey"));
				entityinstance.getPersistentData().m_128347_("lookvectorz",
						entity.getPersistentData().m_128459_("firez"));
				// try up to 40 random jitters and keep the first one that stays close to the fire direction
				for (int index0 = 0; index0 < 40; index0++) {
					// Each jitter component lies in (-0.5, 0.5].
					x = 0.5 - Math.random();
					y = 0.5 - Math.random();
					z = 0.5 - Math.random();
					// v is the cosine of the angle between fire + jitter and fire. The denominator
					// is clamped to [0.01, 9999], so a zero fire vector divides by 0.01 instead of
					// zero.
					v = (entity.getPersistentData().m_128459_("firex") + x) * entity.getPersistentData().m_128459_("firex")
							+ (entity.getPersistentData().m_128459_("firez") + z)
									* entity.getPersistentData().m_128459_("firez")
							+ (entity.getPersistentData().m_128459_("firey") + y)
									* entity.getPersistentData().m_128459_("firey");
					v = v / Math.min(9999.0,
							Math.max(
									Math.sqrt(
											Math.pow(entity.getPersistentData().m_128459_("firex") + x, 2)
													+ Math.pow(entity.getPersistentData().m_128459_("firez") + z, 2)
													+ Math.pow(entity.getPersistentData().m_128459_("firey") + y, 2))
											* Math.sqrt(
													Math.pow(entity.getPersistentData().m_128459_("firex"),
															2)
															+ Math.pow(
																	entity.getPersistentData()
																			.m_128459_("firey"),
																	2)
															+ Math.pow(
																	entity.getPersistentData()
																			.m_128459_("firez"),
																	2)),
									0.01));
					// This is the length of fire + jitter, with its square clamped to [0.01, 999]
					// before the root, so the division below never uses zero.
					jitteredLength = Math
							.sqrt(Math.min(999,
									Math.max(
											Math.pow(entity.getPersistentData().m_128459_("firex") + x,
													2)
													+ Math.pow(
															entity.getPersistentData().m_128459_("firez") + z,
															2)
													+ Math.pow(
															entity.getPersistentData().m_128459_("firey") + y,
															2),
											0.01)));
					// A cosine above 0.998 means an angle under about 3.6 degrees. With fire = (0,
					// 0, 1), jitter (0.05, 0, 0) gives 1 / 1.00125 ≈ 0.99875 and is kept as about
					// (0.0499, 0, 0.9988). Jitter (0.1, 0, 0) gives about 0.995 and is rejected.
					if (v > 0.998) {
						entityinstance.getPersistentData().m_128347_("lookvectorx",
								(entity.getPersistentData().m_128459_("firex") + x) / jitteredLength);
						entityinstance.getPersistentData().m_128347_("lookvectory",
								(entity.getPersistentData().m_128459_("firey") + y) / jitteredLength);
						entityinstance.getPersistentData().m_128347_("lookvectorz",
								(entity.getPersistentData().m_128459_("firez") + z) / jitteredLength);
						break;
					}
				}
				{
					double _setval = sx;
					entityinstance.getPersistentData().m_128347_("posx", _setval);
				}
				{
					double _setval = sy;
					entityinstance.getPersistentData().m_128347_("posy", _setval);
				}
				{
					double _setval = sz;
					entityinstance.getPersistentData().m_128347_("posz", _setval);
				}
				{
					// The previous position starts equal to the current one.
					double _setval = sx;
					entityinstance.getPersistentData().m_128347_("oldx", _setval);
				}
				{
					double _setval = sy;
					entityinstance.getPersistentData().m_128347_("oldy", _setval);
				}
				{
					double _setval = sz;
					entityinstance.getPersistentData().m_128347_("oldz", _setval);
				}
				{
					// Velocity copies the chosen direction. Its length is 1 when a jitter passed
					// and otherwise equals the raw fire vector's length.
					double _setval = entityinstance.getPersistentData().m_128459_("lookvectorx");
					entityinstance.getPersistentData().m_128347_("velx", _setval);
				}
				{
					double _setval = entityinstance.getPersistentData().m_128459_("lookvectory");
					entityinstance.getPersistentData().m_128347_("vely", _setval);
				}
				{
					double _setval = entityinstance.getPersistentData().m_128459_("lookvectorz");
					entityinstance.getPersistentData().m_128347_("velz", _setval);
				}
				entityinstance.getPersistentData().m_128347_("grifing", entity.getPersistentData().m_128459_("grifing"));
				entityinstance.getPersistentData().m_128347_("pitchnow", entity.getPersistentData().m_128459_("pitchnow"));
				entityinstance.getPersistentData().m_128347_("yawnow", entity.m_146908_());
				// Added only after every tag is written.
				_level.m_7967_(entityinstance);
			}
		}
	}
}
