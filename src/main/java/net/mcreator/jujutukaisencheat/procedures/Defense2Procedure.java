/*
 * Draws a spherical shell of water particles around an entity, limited to the part facing a stored
 * direction. Twenty stacked horizontal rings are traced around the entity's position. Each point's
 * offset is compared with the direction kept in the firex, firey and firez persistent values, and
 * close-enough points get a particle command run at their world position. The allowed angle widens
 * as the magicpower value grows.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class Defense2Procedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hasTarget = false;
		double radianArc = 0;
		double ypos = 0;
		double zpos = 0;
		double d = 0;
		double xpos = 0;
		double verticalOffset = 0;
		double DETECTOR = 0;
		double count = 0;
		double sign = 0;
		double i = 0;
		double horizontalOffsetMag = 0;
		double rollAngle = 0;
		double horizontalOffsetDir = 0;
		double dMajor = 0;
		double circleDistanceConstant = 0;
		double radianSteps = 0;
		double arcStart = 0;
		double unusedIndex = 0;
		double scratch = 0;
		double scratch2 = 0;
		double normal = 0;
		double dotpro = 0;
		double nox = 0;
		double z1 = 0;
		double y1 = 0;
		double noz = 0;
		double x1 = 0;
		double iteration = 0;
		double noy = 0;
		double exp3 = 0;
		double exp2 = 0;
		double exp1 = 0;
		double vel = 0;
		if (null != (((entity instanceof Mob _mobEnt) ? _mobEnt.m_5448_() : null))) {
			hasTarget = true;
		}
		// Only without a target is the look vector stored as the shield direction; with one, the
		// values already stored are kept.
		if (!hasTarget) {
			entity.getPersistentData().m_128347_("firex", (entity.m_20154_().f_82479_));
			entity.getPersistentData().m_128347_("firey", (entity.m_20154_().f_82480_));
			entity.getPersistentData().m_128347_("firez", (entity.m_20154_().f_82481_));
		}
		count = -0.5;
		for (int index0 = 0; index0 < (int) (20); index0++) {
			count = count + 1;
			arcStart = 0;
			// Ring radius traces a sphere of radius 2 blocks: count runs 0.5 to 19.5 and each ring
			// sits 0.2*(count-10) high, e.g. count 9.5 gives 0.2*sqrt(99.75)≈2.0 and count 0.5
			// gives 0.2*sqrt(9.75)≈0.62.
			circleDistanceConstant = (0.2 * Math.sqrt(Math.min(100, Math.max(100 - Math.pow(Math.abs(10 - count), 2), 0))));
			rollAngle = 0;
			horizontalOffsetMag = 0;
			horizontalOffsetDir = 0;
			verticalOffset = 0;
			dMajor = circleDistanceConstant;
			d = circleDistanceConstant * Math.cos(Math.toRadians(rollAngle));
			i = 0;
			radianArc = 4 * Math.PI;
			// Step shrinks as radius grows so spacing stays roughly even: over the 4π sweep a 2.0
			// radius gives π/10 steps and 40 points, a 0.62 radius about 1.01 and 12 points.
			radianSteps = Math.PI / Math.min(64, Math.max(5 * circleDistanceConstant, 1));
			for (int index1 = 0; index1 < (int) (Math.round(Math.abs(i - radianArc) / radianSteps)); index1++) {
				if (0 > Math.sin(i)) {
					sign = -1;
				} else {
					sign = 1;
				}
				if (rollAngle > 90) {
					DETECTOR = -1;
					rollAngle = 180 - rollAngle;
				} else {
					DETECTOR = -1;
				}
				xpos = ((dMajor * Math.cos(i) * Math.cos(arcStart) - d * Math.sin(i) * Math.sin(arcStart))) * 1 + entity.m_20185_() * 1;
				// With rollAngle at 0 the square-root term is 0, so each ring is flat; height
				// comes from the entity's y, the posture value and the ring's layer offset.
				ypos = (sign * Math.sqrt(Math.sin(Math.toRadians(rollAngle)) * (Math.pow(dMajor, 2) - Math.pow(dMajor * Math.cos(i), 2))) * -1) * 1 + entity.m_20186_() * 1
						+ entity.getPersistentData().m_128459_("posture") + (0.2 * (count - 10));
				zpos = ((dMajor * Math.cos(i) * Math.sin(arcStart) + d * Math.sin(i) * Math.cos(arcStart))) * 1 + entity.m_20189_() * 1;
				x1 = (dMajor * Math.cos(i) * Math.cos(arcStart) - d * Math.sin(i) * Math.sin(arcStart)) * 1;
				y1 = (sign * Math.sqrt(Math.sin(Math.toRadians(rollAngle)) * (Math.pow(dMajor, 2) - Math.pow(dMajor * Math.cos(i), 2))) * -1) * 1 + (0.2 * (count - 10));
				z1 = (dMajor * Math.cos(i) * Math.sin(arcStart) + d * Math.sin(i) * Math.cos(arcStart)) * 1;
				// Cosine of the angle between the point's offset and the stored direction; the
				// denominator is clamped to at least 0.01 so a zero-length direction doesn't
				// divide by zero.
				dotpro = ((((x1) * (entity.getPersistentData().m_128459_("firex"))) + ((z1) * (entity.getPersistentData().m_128459_("firez")))
						+ ((y1) * (entity.getPersistentData().m_128459_("firey"))))
						/ Math.min(9999, Math.max((Math.sqrt(Math.pow(x1, 2) + Math.pow(z1, 2) + Math.pow(y1, 2))) * (Math.sqrt(Math.pow(entity.getPersistentData().m_128459_("firex"), 2)
								+ Math.pow(entity.getPersistentData().m_128459_("firey"), 2) + Math.pow(entity.getPersistentData().m_128459_("firez"), 2))), 0.01)));
				// Threshold falls from 0.5 (a 60° cone) at magicpower 0 to 0 (a half-sphere) at 40
				// and to -1 from 120 on; an unset direction gives dotpro 0, so particles appear
				// only above magicpower 40.
				if (dotpro > (0.5 - Math.min(1.5, Math.max(entity.getPersistentData().m_128459_("magicpower") / 80, 0)))) {
					if (world instanceof ServerLevel _level) {
						_level.m_7654_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, new Vec3(xpos, ypos, zpos), Vec2.f_82462_, _level, 4, "", Component.m_237113_(""),
								_level.m_7654_(), null).m_81324_(),
								("particle jujutukaisencheat:water ~ ~ ~ 0.01 0.01 0.01 0 1 force"));
					}
				}
				i = i + radianSteps;
			}
		}
	}
}
