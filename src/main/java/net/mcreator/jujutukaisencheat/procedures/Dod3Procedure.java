/*
 * Applies an area hit around a stored blast centre for a projectile-like entity that belongs to an
 * owner. The entity's persistent data supplies the owner UUID, the centre, range, power and
 * knockback velocity. Each nearby entity the owner is fighting gets knockback, persistent
 * "hurt"/"damage" tags for other procedures to read, and damage scaled by distance, by how often
 * this projectile kind has hit it, and for players by world difficulty. frequencyMultiplier and
 * projectileFrequencyId choose the per-kind hit-frequency key and the scale factor.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutukaisencheat.JujutukaisencheatMod;
import net.mcreator.jujutukaisencheat.entity.Magic01Entity;
import net.mcreator.jujutukaisencheat.entity.Magic02Entity;
import net.mcreator.jujutukaisencheat.entity.Magic03Entity;
import net.mcreator.jujutukaisencheat.entity.Magic04Entity;
import net.mcreator.jujutukaisencheat.entity.Magic05Entity;
import net.mcreator.jujutukaisencheat.entity.Magic0Entity;
import net.mcreator.jujutukaisencheat.entity.MagicringEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Dod3Procedure {
	/**
	 * Does nothing unless the owner UUID resolves to a loaded entity on a server level; otherwise
	 * the lookup yields null and the whole search is skipped.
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
		// The owner is looked up again at every later use rather than cached, so each check sees
		// the entity's current state in the level.
		if (null != new Object() {
			Entity getEntity(LevelAccessor world, String uuid) {
				if (world instanceof ServerLevel _servLevel) {
					try {
						// A missing or malformed "owner" string makes UUID.fromString throw; the
						// catch turns that into null instead of failing the tick.
						return _servLevel.m_8791_(UUID.fromString(uuid));
					} catch (Exception e) {
						return null;
					}
				}
				return null;
			}
		}.getEntity(world, entity.getPersistentData().m_128461_("owner"))) {
			{
				Vec3 _center = new Vec3((entity.getPersistentData().m_128459_("posx")), (entity.getPersistentData().m_128459_("posy")),
						(entity.getPersistentData().m_128459_("posz")));
				// The query box is a cube with half-side range/2 around the centre, so its corners
				// reach beyond the blast sphere; the dis4 test below trims candidates back to the
				// sphere. Results are ordered nearest centre first by squared distance.
				List<Entity> _entfound = world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(entity.getPersistentData().m_128459_("range") / 2),
						e -> true).stream().sorted(Comparator.comparingDouble(_entcnd -> _entcnd.m_20238_(_center))).toList();
				for (Entity entityiterator : _entfound) {
					// The flag is reset per candidate so one entity's hostility never carries over
					// to the next.
					override = false;
					// First rule: a mob whose current attack target is the owner is a valid
					// victim.
					if (null != (entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null)) {
						if (new Object() {
							Entity getEntity(LevelAccessor world, String uuid) {
								if (world instanceof ServerLevel _servLevel) {
									try {
										return _servLevel.m_8791_(UUID.fromString(uuid));
									} catch (Exception e) {
										return null;
									}
								}
								return null;
							}
						}.getEntity(world, entity.getPersistentData().m_128461_("owner")) == (entityiterator instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null)) {
							override = true;
						} else {
							override = false;
						}
					}
					// Second rule, checked only if the first did not already match: when the owner
					// is itself a mob, its own attack target is a valid victim.
					if (null != (new Object() {
						Entity getEntity(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel _servLevel) {
								try {
									return _servLevel.m_8791_(UUID.fromString(uuid));
								} catch (Exception e) {
									return null;
								}
							}
							return null;
						}
					}.getEntity(world, entity.getPersistentData().m_128461_("owner")) instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null)
							&& (override == false)) {
						if (entityiterator == (new Object() {
							Entity getEntity(LevelAccessor world, String uuid) {
								if (world instanceof ServerLevel _servLevel) {
									try {
										return _servLevel.m_8791_(UUID.fromString(uuid));
									} catch (Exception e) {
										return null;
									}
								}
								return null;
							}
						}.getEntity(world, entity.getPersistentData().m_128461_("owner")) instanceof Mob _mobEnt ? _mobEnt.m_5448_() : null)) {
							override = true;
						} else {
							override = false;
						}
					}
					// An owner tagged "Freedman" cannot hit candidates whose "Ring" value is below
					// 25, even if they matched a rule above.
					if ((true == new Object() {
						Entity getEntity(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel _servLevel) {
								try {
									return _servLevel.m_8791_(UUID.fromString(uuid));
								} catch (Exception e) {
									return null;
								}
							}
							return null;
						}
					}.getEntity(world, entity.getPersistentData().m_128461_("owner")).getPersistentData().m_128471_("Freedman"))
							&& (entityiterator.getPersistentData().m_128459_("Ring") < 25)) {
						override = false;
					}
					// distance from the blast centre to the nearest point of the target's bounding box
					dis4 = Math.min(999, Math.max(Math.sqrt(Math.pow(
							Math.min(999, Math.max(
									Math.abs((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx"))) - 0.5 * (entityiterator.m_20205_()), 0.0)),
							2) + Math.pow(Math.min(999,
									Math.max(Math.abs((entityiterator.m_20186_() + 0.5 * (entityiterator.m_20206_())) - (entity.getPersistentData().m_128459_("posy")))
											- 0.5 * (entityiterator.m_20206_()), 0.0)),
									2)
							+ Math.pow(
									Math.min(999,
											Math.max(Math.abs((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz"))) - 0.5 * (entityiterator.m_20205_()),
													0.0)),
									2)), 0.01));
					// Damage requires a hostile match, a target other than the owner, power
					// strictly between 0 and 9000, range above 0.1, a living target, and a box
					// distance inside the radius range/2.
					if ((true == override) && ((entityiterator != new Object() {
						Entity getEntity(LevelAccessor world, String uuid) {
							if (world instanceof ServerLevel _servLevel) {
								try {
									return _servLevel.m_8791_(UUID.fromString(uuid));
								} catch (Exception e) {
									return null;
								}
							}
							return null;
						}
					}.getEntity(world, entity.getPersistentData().m_128461_("owner"))) && (entity.getPersistentData().m_128459_("power") > 0)
							&& (9000 > entity.getPersistentData().m_128459_("power"))
							&& (0.1 < entity.getPersistentData().m_128459_("range") && ((entityiterator.m_6084_()) && (dis4 < entity.getPersistentData().m_128459_("range") / 2))))) {
						angel = entity.getPersistentData().m_128459_("power") / 180;
						// Unlike dis4, this is centre-to-centre (target at mid-height), floored at
						// 0.01 so the divisions below cannot divide by zero.
						dis = Math.min(Double.POSITIVE_INFINITY,
								Math.max(Math.sqrt(Math
										.pow((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx")), 2)
										+ Math.pow((entityiterator.m_20186_() + 0.5 * (entityiterator.m_20206_())) - (entity.getPersistentData().m_128459_("posy")),
												2)
										+ Math.pow((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz")), 2)),
										0.01));
						// The hurt point lies on the line from the blast centre toward the target,
						// at most range/2 out. Example: centre (0,0,0), range 10, target centre at
						// x=8 gives dis=8, min(8,5)=5, hurtx=0+8/8*5=5.
						entityiterator.getPersistentData().m_128347_("hurtx", (entity.getPersistentData().m_128459_("posx")) + ((entityiterator.m_20185_()) - (entity.getPersistentData().m_128459_("posx"))) / dis * Math.min(dis, entity.getPersistentData().m_128459_("range") / 2));
						entityiterator.getPersistentData().m_128347_("hurty", (entity.getPersistentData().m_128459_("posy")) + ((entityiterator.m_20186_() + 0.5 * (entityiterator.m_20206_())) - (entity.getPersistentData().m_128459_("posy"))) / dis * Math.min(dis, entity.getPersistentData().m_128459_("range") / 2));
						entityiterator.getPersistentData().m_128347_("hurtz", (entity.getPersistentData().m_128459_("posz")) + ((entityiterator.m_20189_()) - (entity.getPersistentData().m_128459_("posz"))) / dis * Math.min(dis, entity.getPersistentData().m_128459_("range") / 2));
						// Falloff uses box distance with 1.5 blocks of full-strength slack,
						// clamped to 0..1 then square-rooted. Example with range 10: dis4=4 gives
						// (5+1.5-4)/5=0.5, factor≈0.71; any dis4 up to 1.5 gives factor 1.
						factor = Math.sqrt(Math.min(1, Math.max((entity.getPersistentData().m_128459_("range") / 2 + 1.5 - dis4) / (entity.getPersistentData().m_128459_("range") / 2), 0)));
						damage = entity.getPersistentData().m_128459_("power") * factor;
						// Knockback from the stored attack velocity is scaled by the same factor,
						// and a reset is queued two server ticks later so the protected state
						// lasts only briefly.
						DodProcedure.accumulateProtectedKnockback(entityiterator, entity.getPersistentData().m_128459_("attvelx"),
								entity.getPersistentData().m_128459_("attvely"), entity.getPersistentData().m_128459_("attvelz"), factor);
						JujutukaisencheatMod.queueServerWork(2, () -> {
							DodProcedure.resetProtectedKnockback(entityiterator);
						});
						// damagelevel is stored before the frequency multiplier is applied, so it
						// reflects only power and distance falloff.
						entityiterator.getPersistentData().m_128347_("damagelevel", damage / 180);
						// Projectile type selects the damagemode and damagetype tags; entity types
						// that match none of these checks leave any earlier values unchanged.
						if (entity instanceof Magic04Entity) {
							entityiterator.getPersistentData().m_128347_("damagemode", 2);
						}
						if (entity instanceof Magic02Entity) {
							entityiterator.getPersistentData().m_128347_("damagemode", 1);
						}
						if (entity instanceof Magic01Entity || entity instanceof Magic04Entity) {
							entityiterator.getPersistentData().m_128347_("damagetype", 9);
						}
						if (entity instanceof Magic05Entity) {
							entityiterator.getPersistentData().m_128347_("damagemode", 4);
						}
						entityiterator.getPersistentData().m_128347_("hitbylazer", 2);
						// For skill values -2 and -3 the blast entity's own life grows by 10 per
						// target hit, so hitting more entities in one pass adds more.
						if (((entity.getPersistentData().m_128459_("skill") == -2) || (entity.getPersistentData().m_128459_("skill") == -3))) {
							entity.getPersistentData().m_128347_("life", (entity.getPersistentData().m_128459_("life") + 10));
						}
						// The frequency multiplier is applied after the tags are written, so it
						// affects only the actual hurt amount.
						damage *= frequencyMultiplier(entity, entityiterator);
						// Players take a difficulty-dependent fraction: 0 on peaceful (the hurt
						// call still runs with zero), 0.25 easy, 0.5 normal, full on hard.
						if (entityiterator instanceof Player) {
							if (world.m_46791_() == Difficulty.PEACEFUL) {
								// The damage source names the resolved owner as the attacking
								// entity, so the hit is credited to the owner rather than to the
								// projectile.
								entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), (new Object() {
									Entity getEntity(LevelAccessor world, String uuid) {
										if (world instanceof ServerLevel _servLevel) {
											try {
												return _servLevel.m_8791_(UUID.fromString(uuid));
											} catch (Exception e) {
												return null;
											}
										}
										return null;
									}
								}.getEntity(world, entity.getPersistentData().m_128461_("owner")))), (float) (damage * 0));
							}
							if (world.m_46791_() == Difficulty.EASY) {
								entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), (new Object() {
									Entity getEntity(LevelAccessor world, String uuid) {
										if (world instanceof ServerLevel _servLevel) {
											try {
												return _servLevel.m_8791_(UUID.fromString(uuid));
											} catch (Exception e) {
												return null;
											}
										}
										return null;
									}
								}.getEntity(world, entity.getPersistentData().m_128461_("owner")))), (float) (damage * 0.25));
							}
							if (world.m_46791_() == Difficulty.NORMAL) {
								entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), (new Object() {
									Entity getEntity(LevelAccessor world, String uuid) {
										if (world instanceof ServerLevel _servLevel) {
											try {
												return _servLevel.m_8791_(UUID.fromString(uuid));
											} catch (Exception e) {
												return null;
											}
										}
										return null;
									}
								}.getEntity(world, entity.getPersistentData().m_128461_("owner")))), (float) (damage * 0.5));
							}
							if (world.m_46791_() == Difficulty.HARD) {
								entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), (new Object() {
									Entity getEntity(LevelAccessor world, String uuid) {
										if (world instanceof ServerLevel _servLevel) {
											try {
												return _servLevel.m_8791_(UUID.fromString(uuid));
											} catch (Exception e) {
												return null;
											}
										}
										return null;
									}
								}.getEntity(world, entity.getPersistentData().m_128461_("owner")))), (float) (damage * 1));
							}
						} else {
							// Non-player targets always take the full scaled damage regardless of
							// difficulty.
							entityiterator.m_6469_(new DamageSource(world.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268464_), (new Object() {
								Entity getEntity(LevelAccessor world, String uuid) {
									if (world instanceof ServerLevel _servLevel) {
										try {
											return _servLevel.m_8791_(UUID.fromString(uuid));
										} catch (Exception e) {
											return null;
										}
									}
									return null;
								}
							}.getEntity(world, entity.getPersistentData().m_128461_("owner")))), (float) damage);
						}
					}
				}
			}
		}
	}
	// Flags the hit for this projectile kind and scales damage by how often the target was hit by it
	private static double frequencyMultiplier(Entity attacker, Entity target) {
		// The id picks which per-kind pair of persistent keys on the target is used, so hit
		// history from different projectile kinds is kept apart.
		int id = projectileFrequencyId(attacker);
		// Marks the target as hit by this kind during this pass; the stored frequency is only read
		// here, not changed.
		target.getPersistentData().m_128347_("jjkhitflag_" + id, 1);
		double freq = target.getPersistentData().m_128459_("jjkhitfreq_" + id);
		// The frequency is clamped to 0..10 and mapped linearly onto 1..5. Example: freq 5 gives
		// 1+4*0.5=3; freq 15 is capped at 10 and gives 5.
		double multiplier = 1 + 4 * (Math.min(10, Math.max(0, freq)) / 10);
		// These two kinds ignore hit history and use fixed multipliers instead; the Magic02Entity
		// check runs last, so it wins if both match.
		if (attacker instanceof Magic0Entity) {
			multiplier = 1.6;
		}
		if (attacker instanceof Magic02Entity) {
			multiplier = 1.25;
		}
		return multiplier;
	}

	/**
	 * The checks run in order and the first instanceof match wins, so an entity matching more than
	 * one type gets the earliest id.
	 */
	private static int projectileFrequencyId(Entity entity) {
		if (entity instanceof Magic01Entity) {
			return 0;
		}
		if (entity instanceof Magic02Entity) {
			return 1;
		}
		if (entity instanceof Magic03Entity) {
			return 2;
		}
		if (entity instanceof Magic04Entity) {
			return 3;
		}
		if (entity instanceof Magic05Entity) {
			return 4;
		}
		if (entity instanceof Magic0Entity) {
			return 5;
		}
		if (entity instanceof MagicringEntity) {
			return 6;
		}
		// Any other entity type shares the fallback id 12, so all such kinds pool their hit
		// history under one key.
		return 12;
	}

}
