/*
 * Runs one tick of a directional blast for the caster entity, driven by the numeric "status" value
 * in its persistent data; only values above 110 and up to 140 do anything. At 140 the blast
 * direction and origin are frozen into persistent data and two sounds play. On every acting tick,
 * a search box is placed along that direction at a reach that grows as status falls below 140.
 * Each other entity in the box that lies inside a narrow cone and within 45 blocks of the origin
 * gets its position, a push velocity and a reduced power written into the caster's data, and then
 * two damage procedures are called for it.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ManabalstProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		boolean hit = false;
		double radianArc = 0;
		double amount = 0;
		double ypos = 0;
		double zpos = 0;
		double distance = 0;
		double xpos = 0;
		double verticalOffset = 0;
		double detector = 0;
		double vectorX = 0;
		double sign = 0;
		double vectorY = 0;
		double counter = 0;
		double vectorZ = 0;
		double horizontalOffsetMag = 0;
		double rollAngle = 0;
		double horizontalOffsetDir = 0;
		double iteration = 0;
		double surfaceDistance = 0;
		double circleDistanceConstant = 0;
		double radianSteps = 0;
		double arcStart = 0;
		double total = 0;
		double dotProduct = 0;
		double normZ = 0;
		double normY = 0;
		double normX = 0;
		double powerReduction = 0;
		double vector3 = 0;
		double attackTimer = 0;
		double vector1 = 0;
		double dist5 = 0;
		double vector2 = 0;
		double damage = 0;
		double dis4 = 0;
		double angle = 0;
		double valueA = 0;
		double dis2 = 0;
		double dis = 0;
		double extra6 = 0;
		double extra5 = 0;
		double extra4 = 0;
		double extra3 = 0;
		double extra2 = 0;
		if (entity.getPersistentData().getDouble("status") > 110 && entity.getPersistentData().getDouble("status") <= 140) {
			// Only the tick with status exactly 140 captures the direction and origin, so later
			// ticks keep aiming from where the caster stood then, even if it has moved. "posture"
			// raises the origin above the caster's feet.
			if (entity.getPersistentData().getDouble("status") == 140) {
				entity.getPersistentData().putDouble("lookvx", entity.getPersistentData().getDouble("firex"));
				entity.getPersistentData().putDouble("lookvy", entity.getPersistentData().getDouble("firey"));
				entity.getPersistentData().putDouble("lookvz", entity.getPersistentData().getDouble("firez"));
				entity.getPersistentData().putDouble("oldx", (entity.getX()));
				entity.getPersistentData().putDouble("oldy", (entity.getY()) + entity.getPersistentData().getDouble("posture"));
				entity.getPersistentData().putDouble("oldz", (entity.getZ()));
				if (world instanceof Level _origLevel)
					_origLevel.playSound(null, BlockPos.containing(entity.getPersistentData().getDouble("oldx"), entity.getPersistentData().getDouble("oldy"), entity.getPersistentData().getDouble("oldz")),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, 1, 2);
				if (world instanceof Level _origLevel)
					_origLevel.playSound(null, BlockPos.containing(entity.getPersistentData().getDouble("oldx"), entity.getPersistentData().getDouble("oldy"), entity.getPersistentData().getDouble("oldz")),
							ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("item.bottle.fill_dragonbreath")), SoundSource.NEUTRAL, 1, 2);
			}
			// Reach along the direction: status 140 gives max(0, 2) = 2, status 130 gives 20, and
			// status 125 or lower is capped at 30.
			distance = Math.min(30, Math.max((140 - entity.getPersistentData().getDouble("status")) * 2, 2));
			{
				final Vec3 _center = new Vec3(entity.getPersistentData().getDouble("oldx") + distance * entity.getPersistentData().getDouble("lookvx"),
						entity.getPersistentData().getDouble("oldy") + distance * entity.getPersistentData().getDouble("lookvy"),
						entity.getPersistentData().getDouble("oldz") + distance * entity.getPersistentData().getDouble("lookvz"));
				// The search cube has half-width distance/2 around the point, for example 15 at
				// reach 30. Results are sorted nearest to that point first, which sets the order
				// in which hits are applied.
				List<Entity> _entfound = world.getEntitiesOfClass(Entity.class, new AABB(_center, _center).inflate(distance / 2), e -> true).stream().sorted(Comparator.comparingDouble(_entcnd -> _entcnd.distanceToSqr(_center)))
						.toList();
				for (Entity entityiterator : _entfound) {
					if (!(entity == entityiterator)) {
						// This is the gap from the origin to the target's box. On each axis it
						// takes the centre offset minus half the box size, floored at 0. The 0.01
						// floor keeps the divisions below finite when the origin is inside the
						// box.
						surfaceDistance = Math.min(999, Math.max(Math.sqrt(Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.getX()) - entity.getPersistentData().getDouble("oldx")) - 0.5 * entityiterator.getBbWidth(), 0)), 2)
								+ Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.getY() + 0.5 * entityiterator.getBbHeight()) - entity.getPersistentData().getDouble("oldy")) - 0.5 * entityiterator.getBbHeight(), 0)), 2)
								+ Math.pow(Math.min(999, Math.max(Math.abs((entityiterator.getZ()) - entity.getPersistentData().getDouble("oldz")) - 0.5 * entityiterator.getBbWidth(), 0)), 2)), 0.01));
						// Each component is the centre offset divided by the surface gap, so this
						// vector is not unit length. The cosine below divides by its length
						// anyway.
						normX = ((entityiterator.getX()) - entity.getPersistentData().getDouble("oldx")) / surfaceDistance;
						normY = ((entityiterator.getY() + 0.5 * entityiterator.getBbHeight()) - entity.getPersistentData().getDouble("oldy")) / surfaceDistance;
						normZ = ((entityiterator.getZ()) - entity.getPersistentData().getDouble("oldz")) / surfaceDistance;
						// cosine of the angle between the blast direction and the direction to the target
						dotProduct = (normX * entity.getPersistentData().getDouble("lookvx") + normZ * entity.getPersistentData().getDouble("lookvz") + normY * entity.getPersistentData().getDouble("lookvy")) / Math.min(9999, Math.max(
								Math.sqrt(Math.pow(normX, 2) + Math.pow(normZ, 2) + Math.pow(normY, 2)) * Math.sqrt(
										Math.pow(entity.getPersistentData().getDouble("lookvx"), 2) + Math.pow(entity.getPersistentData().getDouble("lookvy"), 2) + Math.pow(entity.getPersistentData().getDouble("lookvz"), 2)),
								0.01));
						// Falloff with distance: a gap of 9 gives sqrt(36/45) ≈ 0.894, so power ≈
						// 121.6. A gap of 45 or more gives 0.
						powerReduction = Math.sqrt(Math.min(1, Math.max((45 - surfaceDistance) / 45, 0)));
						// A cosine of 0.92 is a cone of roughly 23 degrees around the blast
						// direction.
						if (dotProduct > 0.92 && surfaceDistance < 45) {
							entity.getPersistentData().putDouble("posx", (entityiterator.getX()));
							entity.getPersistentData().putDouble("posy", (entityiterator.getY() + 0.5 * entityiterator.getBbHeight()));
							entity.getPersistentData().putDouble("posz", (entityiterator.getZ()));
							entity.getPersistentData().putDouble("attvelx", 3 * powerReduction * normX);
							entity.getPersistentData().putDouble("attvely", 3 * powerReduction * normY);
							entity.getPersistentData().putDouble("attvelz", 3 * powerReduction * normZ);
							entity.getPersistentData().putDouble("power", 136 * powerReduction);
							entity.getPersistentData().putDouble("range", 4);
							// The helpers receive only the world and the caster, so the target's
							// position, velocity, power and range reach them through the data just
							// written. Each hit overwrites the previous target's values.
							DodProcedure.execute(world, entity);
							BlockdamageProcedure.execute(world, entity);
						}
					}
				}
			}
		}
	}
}
