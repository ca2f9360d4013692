/*
 * Starts the attack when the caster's status value is 130: it plays a wither shoot sound at the
 * stored posx, posy, posz and spawns a MAGIC_04 entity at the caster's position, raised by its
 * posture value. The new entity's persistent data receives the owner UUID, the fire direction as
 * lookvector keys, the spawn position, grifing, pitch and yaw. These are the keys
 * Diyuyehuo2Procedure reads for the owner lookup and the launch direction.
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
import net.minecraftforge.registries.ForgeRegistries;

public class DiyuyehuoProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hit = false;
		double amount = 0;
		double powerreduce = 0;
		double vector3 = 0;
		double ypos = 0;
		double zpos = 0;
		double d = 0;
		double xpos = 0;
		double attacktimer = 0;
		double vector1 = 0;
		double vector2 = 0;
		double tempA = 0;
		double count = 0;
		double vec3 = 0;
		double vec2 = 0;
		double vec1 = 0;
		double dis2 = 0;
		double dis = 0;
		double tempF = 0;
		double tempE = 0;
		double tempD = 0;
		double tempC = 0;
		double tempB = 0;
		double dist5 = 0;
		double ybias = 0;
		double zbias = 0;
		double xbias = 0;
		// Does nothing unless status is exactly 130.
		if (entity.getPersistentData().m_128459_("status") == 130) {
			// Volume 3 and pitch 0.2; the sound plays at the stored posx, posy, posz, not at the
			// caster.
			if (world instanceof Level) {
				((Level) world).m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("posx"), entity.getPersistentData().m_128459_("posy"), entity.getPersistentData().m_128459_("posz")),
						ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.wither.shoot")), SoundSource.NEUTRAL, 3, 0.2f);
			}
			if (world instanceof ServerLevel _serverLevel) {
				// Spawning is server-only; the bias terms are all 0 here, so the spawn point is
				// the caster's position plus posture on Y.
				Entity entityinstance = JujutukaisencheatModEntities.MAGIC_04.get().m_262451_(_serverLevel, null, null,
						BlockPos.m_274561_(entity.m_20185_() + xbias, entity.m_20186_() + (ybias + entity.getPersistentData().m_128459_("posture")), entity.m_20189_() + zbias), MobSpawnType.MOB_SUMMONED, false, false);
				if (entityinstance != null) {
					// Random yaw from 0 to 360 degrees.
					entityinstance.m_146922_(world.m_213780_().m_188501_() * 360f);
					entityinstance.getPersistentData().m_128379_("fedmissile", true);
					// Stores the caster's UUID string for the later owner lookup.
					entityinstance.getPersistentData().m_128359_("owner", (entity.m_20149_()));
					// Copies firex, firey and firez into the lookvector keys, which
					// initialDirection in Diyuyehuo2Procedure checks first.
					entityinstance.getPersistentData().m_128347_("lookvectorx", entity.getPersistentData().m_128459_("firex"));
					entityinstance.getPersistentData().m_128347_("lookvectory", entity.getPersistentData().m_128459_("firey"));
					entityinstance.getPersistentData().m_128347_("lookvectorz", entity.getPersistentData().m_128459_("firez"));
					entityinstance.getPersistentData().m_128347_("posx", entity.m_20185_() + xbias);
					entityinstance.getPersistentData().m_128347_("posy", entity.m_20186_() + (ybias + entity.getPersistentData().m_128459_("posture")));
					entityinstance.getPersistentData().m_128347_("posz", entity.m_20189_() + zbias);
					entityinstance.getPersistentData().m_128347_("grifing", entity.getPersistentData().m_128459_("grifing"));
					entityinstance.getPersistentData().m_128347_("pitchnow", entity.getPersistentData().m_128459_("pitchnow"));
					entityinstance.getPersistentData().m_128347_("yawnow", (entity.m_146908_()));
					_serverLevel.m_7967_(entityinstance);
				}
			}
		}
	}
}
