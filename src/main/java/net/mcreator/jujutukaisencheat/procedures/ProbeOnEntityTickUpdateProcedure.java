/*
 * Parks an invisible, gravity-free probe entity on a point of a two-shell lattice in front of its
 * owner, called once per tick for each probe. Each call bumps the probe's "probelife" counter and
 * looks up the owner from the UUID stored under "owner". It then either discards the probe,
 * because a ring projectile is close or the owner, its target or the lifetime has run out, or
 * snaps it to its slot. The slot position comes from the owner's "firex/firey/firez" direction (or
 * view vector), split into 8 inner and 12 outer points. Damage markers under "damagechange2" flow
 * from the probe to the owner.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.UUID;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ProbeOnEntityTickUpdateProcedure {
	/**
	 * The counter starts at 1 on the first tick, so a probe is repositioned on ticks 1 to 9 and is
	 * discarded on the tick the counter reaches 10.
	 */
	private static final int PROBE_LIFETIME = 10;
	private static final int PROBE_COUNT = 20;
	private static final int INNER_PROBE_COUNT = 8;
	private static final int OUTER_PROBE_COUNT = 12;
	private static final double PROBE_SIZE = 8.0;
	private static final double PROBE_ARRAY_RADIUS_SCALE = 0.8;
	/**
	 * With radius 0, highRandomOffset gets y = 0 and a horizontal limit of 0, so the added offset
	 * is the zero vector and probes sit exactly on their lattice point.
	 */
	private static final double RANDOM_PROBE_RADIUS = 0.0;
	private static final double INNER_RADIUS = 9.600000000000001;
	private static final double OUTER_RADIUS = 16.0;
	private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;
		// Gravity, velocity and visibility are reset on every tick, so the probe's position
		// changes only through the setPos call below.
		entity.setNoGravity(true);
		entity.setDeltaMovement(Vec3.ZERO);
		entity.setInvisible(true);
		double lifetime = entity.getPersistentData().getDouble("probelife") + 1;
		entity.getPersistentData().putDouble("probelife", lifetime);
		Entity owner = owner(world, entity);

		// This check runs before the owner and lifetime checks, so a nearby ring projectile
		// cancels the probe even on its last tick. The owner's "damagechange2" is raised to at
		// least 10 and never lowered.
		if (hasNearbyRingProjectile(world, entity)) {
			if (owner instanceof DemoEntity demo)
				demo.getPersistentData().putDouble("damagechange2", Math.max(demo.getPersistentData().getDouble("damagechange2"), 10));
			if (!entity.level().isClientSide())
				entity.discard();
			return;
		}

		// Any failure here discards the probe on the server: no owner, an owner that is not a
		// DemoEntity, a dead owner, no live target, or lifetime 10 or more.
		if (owner instanceof DemoEntity demo && demo.isAlive() && hasTarget(demo) && lifetime < PROBE_LIFETIME) {
			double outgoing = entity.getPersistentData().getDouble("damagechange2");

			// Only values above 0.1 are passed on, and as a maximum, so the owner keeps the larger
			// of its own value and the probe's.
			if (outgoing > 0.1)
				demo.getPersistentData().putDouble("damagechange2", Math.max(demo.getPersistentData().getDouble("damagechange2"), outgoing));
			
			// "probe_slot" is stored as a double and truncated to an int here. latticeOffset wraps
			// out-of-range values.
			Vec3 pos = latticePosition(demo, (int) entity.getPersistentData().getDouble("probe_slot")).add(highRandomOffset(RANDOM_PROBE_RADIUS));
			entity.setPos(pos.x(), pos.y(), pos.z());
		} else if (!entity.level().isClientSide()) {
			entity.discard();
		}
	}

	private static Entity owner(LevelAccessor world, Entity entity) {
		// On a client level, or when the stored string is not a valid UUID (UUID.fromString throws
		// and the exception is caught), this returns null.
		if (world instanceof ServerLevel server) {
			try {
				return server.getEntity(UUID.fromString(entity.getPersistentData().getString("owner")));
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	private static boolean hasTarget(Entity owner) {
		Entity target = owner instanceof Mob mob ? mob.getTarget() : null;
		return target != null && target.isAlive();
	}

	public static Vec3 latticePosition(Entity owner, int slot) {
		Vec3 offset = latticeOffset(owner, slot);
		// The lattice is centred on the owner's vertical middle and then shifted down by 4 blocks.
		return new Vec3(owner.getX() + offset.x(), owner.getY() + owner.getBbHeight() * 0.5 + offset.y() - 4.0, owner.getZ() + offset.z());
	}

	private static Vec3 highRandomOffset(double radius) {
		// y is never negative, so any jitter stays in the upper half-sphere. The horizontal
		// distance is capped so the point stays within the radius.
		double y = radius * Math.sqrt(Math.random());
		double horizontalLimit = Math.sqrt(Math.max(0, radius * radius - y * y));
		double horizontalDistance = horizontalLimit * Math.sqrt(Math.random());
		double angle = Math.random() * Math.PI * 2;
		return new Vec3(Math.cos(angle) * horizontalDistance, y, Math.sin(angle) * horizontalDistance);
	}

	// Slots are spread over an inner and an outer hemisphere facing the owner's fire direction.
	private static Vec3 latticeOffset(Entity owner, int slot) {
		// floorMod keeps the slot in 0..19 even for negative input. For example, slot -1 becomes
		// 19, which is outer index 11, and slot 25 becomes 5, which is inner index 5.
		int safeSlot = Math.floorMod(slot, PROBE_COUNT);
		Vec3 forward = fireForward(owner);
		// Near-vertical fire directions would make the cross product with world up almost zero, so
		// the world X axis is used as the helper instead.
		Vec3 up = Math.abs(forward.y()) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
		Vec3 right = forward.cross(up);
		if (right.lengthSqr() < 1.0E-6) right = new Vec3(1, 0, 0);
		right = right.normalize();
		// Up is rebuilt from right and forward so that all three axes are unit length and mutually
		// perpendicular.
		up = right.cross(forward).normalize();
		Vec3 canonical;
		if (safeSlot < INNER_PROBE_COUNT) {
			canonical = hemisphereCanonical(safeSlot, INNER_PROBE_COUNT, INNER_RADIUS);
		} else {
			canonical = hemisphereCanonical(safeSlot - INNER_PROBE_COUNT, OUTER_PROBE_COUNT, OUTER_RADIUS);
		}
		// The canonical x runs along forward, y along right and z along up.
		return forward.scale(canonical.x()).add(right.scale(canonical.y())).add(up.scale(canonical.z()));
	}

	private static Vec3 hemisphereCanonical(int idx, int count, double radius) {
		int n = Math.max(1, count);
		// The forward component x = 1 - t stays between 0.5/n and 1 - 0.5/n, so every point lies
		// ahead of the owner. For example, idx 0 of 8 gives t = 0.0625, x = 0.9375 and r ≈ 0.348,
		// which is about (9.0, 3.34, 0) at radius 9.6.
		double t = (idx + 0.5) / n;
		double x = 1.0 - t;
		double r = Math.sqrt(Math.max(0, 1.0 - x * x));
		// Stepping the angle by the golden angle spreads successive points around the forward axis
		// without lining them up.
		double phi = idx * GOLDEN_ANGLE;
		double y = Math.cos(phi) * r;
		double z = Math.sin(phi) * r;
		return new Vec3(x * radius, y * radius, z * radius);
	}

	private static Vec3 fireForward(Entity owner) {
		Vec3 fire = new Vec3(owner.getPersistentData().getDouble("firex"), owner.getPersistentData().getDouble("firey"), owner.getPersistentData().getDouble("firez"));
		// The fallbacks go from the stored fire vector to the view vector, then to +X, when each
		// one is shorter than 0.001.
		if (fire.lengthSqr() < 1.0E-6) fire = owner.getViewVector(1.0F);
		return fire.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : fire.normalize();
	}

	private static boolean hasNearbyRingProjectile(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel level) || entity == null) return false;
		// The box grows by 3 blocks on every side of the probe's bounding box.
		AABB scanBox = entity.getBoundingBox().inflate(3.0);
		for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, scanBox, p -> p != null && p.isAlive())) {
			Entity shooter = projectile.getOwner();
			// Only a living shooter whose "Ring" value exceeds 16 counts.
			if (shooter != null && shooter.isAlive() && shooter.getPersistentData().getDouble("Ring") > 16)
				return true;
		}
		return false;
	}
}
