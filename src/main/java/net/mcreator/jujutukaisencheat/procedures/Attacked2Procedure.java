/*
 * Listens for living-entity attack events and sends each hit through a chain of checks built
 * around DemoEntity and ProbeEntity. A DemoEntity victim may first dodge the hit by chance, based
 * on its stored previous-tick speed. Otherwise, hits from enemy sources are recorded as amount and
 * direction in the victim's persistent data. Hits on a ProbeEntity are logged as radar data on the
 * probe and its DemoEntity owner, and then cancelled. Strong hits dealt by a DemoEntity run
 * particle commands and sounds at the stored hurt point, using escalation keys that are cleared
 * two ticks later. Both DemoEntity attackers and DemoEntity victims get a stun check one tick
 * after the hit, which compares health before and after it.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutukaisencheat.JujutukaisencheatMod;
import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the event bus through the annotation. Every member is static and the class has no
 * fields, so all state between calls lives in entity persistent data and in work queued with
 * JujutukaisencheatMod.queueServerWork.
 */
@Mod.EventBusSubscriber
public class Attacked2Procedure {
	/**
	 * Lowest priority plus receiveCanceled means this runs after other handlers and also for hits
	 * they already cancelled. Only tryCancelDemoEvasiveHit looks at the cancelled state, so
	 * recording, effects and stun checks still run for hits cancelled elsewhere.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onEntityAttacked(LivingAttackEvent event) {
		// Hits without an entity are ignored. The source entity may be null and is passed on as
		// is, and the float amount widens to double.
		if (event != null && event.getEntity() != null) {
			Entity entity = event.getEntity();
			execute(event, entity.m_9236_(), entity, event.getSource(), event.getSource().m_7639_(), event.getAmount());
		}
	}

	/**
	 * Entry point for callers without an event. With a null event nothing can be cancelled. With a
	 * null damage source, the damage vector falls back to sourceentity, and the probe source text
	 * falls back to the source class or unknown.
	 */
	public static void execute(LevelAccessor world, Entity entity, Entity sourceentity, double amount) {
		execute(null, world, entity, null, sourceentity, amount);
	}

	/**
	 * Order matters here. The dodge roll runs before anything is recorded, so a dodged hit leaves
	 * no damage record, stun or effect. Probes are handled before the null-source check, so they
	 * are logged even when no attacking entity exists.
	 */
	private static void execute(@Nullable Event event, LevelAccessor world, Entity entity, DamageSource damagesource, Entity sourceentity, double amount) {
		if (entity == null) {
			return;
		}
		// True only when the dodge roll actually cancelled the event; nothing else runs for this
		// hit.
		if (tryCancelDemoEvasiveHit(event, world, entity, amount)) {
			return;
		}
		// Records only hits above 0.1 on a DemoEntity, from a source isEnemyRingSource accepts,
		// that DamageThreatUtil does not block. damagechange2 keeps the largest amount seen:
		// stored 4 and a hit of 7 leaves 7, and a later hit of 3 still leaves 7.
		if (entity instanceof DemoEntity && isEnemyRingSource(entity, sourceentity) && amount > 0.1
				&& !DamageThreatUtil.projectileDamageRecordBlocked(world, entity, damagesource)) {
			entity.getPersistentData().m_128347_("damagechange2", Math.max(entity.getPersistentData().m_128459_("damagechange2"), amount));
			recordEntityDamageVector(world, entity, damagesource, sourceentity, amount);
		}
		// Probe hits are consumed here whenever the event is cancelable, so the probe takes no
		// damage through this path. The early return skips all attacker-based handling below.
		if (entity instanceof ProbeEntity) {
			recordProbeRadar(world, entity, damagesource, sourceentity, amount);
			if (event != null && event.isCancelable()) {
				event.setCanceled(true);
			}
			return;
		}
		// Everything below depends on the attacker, so source-less hits stop here.
		if (sourceentity == null) {
			return;
		}
		// && binds tighter than ||, so there are two cases: a DemoEntity attacker whose target has
		// a negative hitbylazer value, or a Player flagged Freedman hitting a DemoEntity. Either
		// case cancels the hit and skips the stun checks and effects.
		if (sourceentity instanceof DemoEntity && entity.getPersistentData().m_128459_("hitbylazer") < 0.0
				|| sourceentity instanceof Player && sourceentity.getPersistentData().m_128471_("Freedman") && entity instanceof DemoEntity) {
			if (event != null && event.isCancelable()) {
				event.setCanceled(true);
			}
			return;
		}
		// dis4 has two uses: first as the particle density factor, later as the per-entity
		// distance in the neighbour scan. The three offsets stay 0 throughout this method, so
		// every sound plays at the hurt point itself.
		double dis4 = 0;
		double offsetX = 0;
		double offsetY = 0;
		double offsetZ = 0;
		double level = 0;
		double rawDamageLevel = 0;
		double previousDamageLevel = 0;
		// Whether this hit shows effects; it is also what triggers the escalation window update
		// further down.
		boolean damageFeedbackAllowed = false;
		// Set only for escalated repeat hits. In that case, any particle loop whose raw count is
		// below 1 runs zero times instead of rounding up to one.
		boolean damageFeedbackUseParticleGate = false;
		// damagetype 9 suppresses the visible effects but still lets the escalation keys and
		// neighbour locks update. The key is reset to 0 afterwards.
		boolean skipDamageFeedbackEffects = entity.getPersistentData().m_128459_("damagetype") == 9;
		// Captured now, before the stun lambdas run, because the stun step can overwrite skills
		// with 999; read there, it would never match the proxy values.
		boolean proxySkillCompensate = usesProxySkill(entity);
		// Feedback applies only to DemoEntity attackers dealing more than 5. Weaker hits skip
		// straight to the damagetype reset and the stun checks.
		if (sourceentity instanceof DemoEntity && amount > 5) {
			// level starts as the hit's full stored strength. It is reduced to the excess over the
			// base only for escalated repeats.
			rawDamageLevel = entity.getPersistentData().m_128459_("damagelevel");
			level = rawDamageLevel;
			// damagelevelxbase holds the raw level of the last shown hit in the current two-tick
			// window. When it is 0 or less, it is rebuilt from damagelevelx minus the 0.01 margin
			// that was added when the window opened.
			previousDamageLevel = entity.getPersistentData().m_128459_("damagelevelxbase");
			if (previousDamageLevel <= 0) {
				previousDamageLevel = Math.max(entity.getPersistentData().m_128459_("damagelevelx") - 0.01, 0);
			}
			// A hit must beat damagelevelx. After a shown hit this equals its raw level plus 0.01;
			// with no open window the key has been zeroed, so any positive raw level passes.
			if (rawDamageLevel > entity.getPersistentData().m_128459_("damagelevelx"))
			 {
				// The first hit of a window (inactive flag or no usable base) shows feedback at
				// full strength.
				if (entity.getPersistentData().m_128459_("damagelevelxactive") < 1 || previousDamageLevel <= 0)
				{
					damageFeedbackAllowed = true;
				}
				else {
					// A repeat within the window must reach 1.5 times the base, and only the
					// excess is shown. With base 4, raw 7 gives level 3, while raw 5 shows
					// nothing.
					if (rawDamageLevel >= previousDamageLevel * 1.5)
					{
						damageFeedbackAllowed = true;
						damageFeedbackUseParticleGate = true;
						level = Math.max(rawDamageLevel - previousDamageLevel, 0);
					}
				}
			}
			// damagetype 9 overrides both flags even when the hit would have qualified.
			if (skipDamageFeedbackEffects) {
				damageFeedbackAllowed = false;
				damageFeedbackUseParticleGate = false;
			}
			if (damageFeedbackAllowed)
			 {
				// Clears any positive attacklock2 so a qualifying hit is not held back by that
				// lock. attacklock3 is left as is and can still block the effects on its own.
				entity.getPersistentData().m_128347_("attacklock2", Math.min(entity.getPersistentData().m_128459_("attacklock2"), 0));
			}
			if (damageFeedbackAllowed && entity.getPersistentData().m_128459_("attacklock3") < 1 && entity.getPersistentData().m_128459_("attacklock2") < 1) {
				// Density factor from attacklock3, which is below 1 here. A value of 0 gives 3/5*4
				// = 2.4, 0.5 gives about 2.18, and -4 or lower hits the floor of 1 and gives 12.
				// So dis4 lies above 2 and at most 12.
				dis4 = 3 / Math.min(6, Math.max(5 + entity.getPersistentData().m_128459_("attacklock3"), 1)) * 4;
				if (!skipDamageFeedbackEffects) {
					// Each iteration runs two particle commands through the server command
					// dispatcher at permission level 4, each from a position scattered by up to
					// level/2 per axis around the stored hurt point. The count is
					// ceil(dis4*6*level): dis4 2.4 and level 1.5 give ceil(21.6) = 22. The text
					// vel becomes level*0.6 as the speed, so level 2 writes 1.2.
					for (int index1 = 0; index1 < (damageFeedbackUseParticleGate && dis4 * 6 * level < 1 ? 0 : (int) Math.ceil(dis4 * 6 * level)); index1++) {
						if (world instanceof ServerLevel _level)
							_level.m_7654_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_,
											new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
											Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle minecraft: ~ ~ ~ 1 1 1 vel 3 force".replace("vel", level * 0.6 + ""));
						if (world instanceof ServerLevel _level)
							_level.m_7654_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_,
											new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
											Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle minecraft:poof ~ ~ ~ 1 1 1 vel 3 force".replace("vel", level * 0.6 + ""));
					}
					// Second layer at half the density with speed level*0.4. dis4 2.4 and level
					// 1.5 give ceil(10.8) = 11 iterations of two commands each; level 2 writes a
					// speed of 0.8.
					for (int index2 = 0; index2 < (damageFeedbackUseParticleGate && dis4 * 3 * level < 1 ? 0 : (int) Math.ceil(dis4 * 3 * level)); index2++) {
						if (world instanceof ServerLevel _level)
							_level.m_7654_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_,
											new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
											Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle jujutukaisencheat:lighting_3 ~ ~ ~ 1 1 1 vel 2 force".replace("vel", level * 0.4 + ""));
						if (world instanceof ServerLevel _level)
							_level.m_7654_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_,
											new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
											Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle minecraft:explosion ~ ~ ~ 1 1 1 vel 2 force".replace("vel", level * 0.4 + ""));
					}
					// Flash particles have fixed size and speed, and only their number scales:
					// ceil(dis4*2*level), which is 8 for dis4 2.4 and level 1.5.
					for (int index3 = 0; index3 < (damageFeedbackUseParticleGate && dis4 * 2 * level < 1 ? 0 : (int) Math.ceil(dis4 * 2 * level)); index3++) {
						if (world instanceof ServerLevel _level)
							_level.m_7654_().m_129892_().m_230957_(
									new CommandSourceStack(CommandSource.f_80164_,
											new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
													entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
											Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
									"particle minecraft:flash ~ ~ ~ 1 1 1 0.1 1 force");
					}
					// Above level 2, emitter particles replace the extra explosion layer, with
					// count round(dis4*0.5*level); dis4 2.4 and level 3 give round(3.6) = 4. At
					// level 2 or below, the else branch repeats the explosion layer
					// ceil(dis4*2*level) times.
					if (level > 2) {
						for (int index4 = 0; index4 < (damageFeedbackUseParticleGate && dis4 * 0.5 * level < 1 ? 0 : (int) Math.round(dis4 * 0.5 * level)); index4++) {
							if (world instanceof ServerLevel _level)
								_level.m_7654_().m_129892_().m_230957_(
										new CommandSourceStack(CommandSource.f_80164_,
												new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
														entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
														entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
												Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
										"particle minecraft:explosion_emitter ~ ~ ~ 0.01 0.01 0.01 0.01 1 force");
						}
					} else {
						for (int index5 = 0; index5 < (damageFeedbackUseParticleGate && dis4 * 2 * level < 1 ? 0 : (int) Math.ceil(dis4 * 2 * level)); index5++) {
							if (world instanceof ServerLevel _level)
								_level.m_7654_().m_129892_().m_230957_(
										new CommandSourceStack(CommandSource.f_80164_,
												new Vec3(entity.getPersistentData().m_128459_("hurtx") + level * (0.5 - Math.random()),
														entity.getPersistentData().m_128459_("hurty") + level * (0.5 - Math.random()),
														entity.getPersistentData().m_128459_("hurtz") + level * (0.5 - Math.random())),
												Vec2.f_82462_, _level, 4, "", Component.m_237113_(""), _level.m_7654_(), null).m_81324_(),
										"particle minecraft:explosion ~ ~ ~ 1 1 1 vel 2 force".replace("vel", level * 0.4 + ""));
						}
					}
					// damagemode picks the sound set. Modes 0 and 1 play explode and thunder, 2
					// plays blaze burn and beacon ambient, 3 plays explode, firework blast and
					// thunder, and 4 plays explode alone; any other value plays nothing. Explode
					// volume is sqrt(level)*1.5, so level 4 gives 3.0.
					if (entity.getPersistentData().m_128459_("damagemode") == 0) {
						if (world instanceof Level _level) {
							// When m_5776_() is false, the sound goes through m_5594_ at the block
							// position with no excluded player. Otherwise, m_7785_ plays it at the
							// exact coordinates.
							if (!_level.m_5776_()) {
								// Pitch is (1.1-0.4*level)^2 clamped to 0..1. Level 0 gives 1,
								// level 1 gives 0.49, level 2 gives 0.09 and level 2.75 gives 0;
								// because of the square it rises again after that, for example to
								// 0.25 at level 4.
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
										SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5), (float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								// Thunder has a fixed pitch of 2 and the louder curve
								// 1.9*sqrt(level), which is 3.8 at level 4.
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2);
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ,
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2, false);
							}
						}
					}
					if (entity.getPersistentData().m_128459_("damagemode") == 1) {
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
										SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5), (float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2);
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ,
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2, false);
							}
						}
					}
					if (entity.getPersistentData().m_128459_("damagemode") == 2) {
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.blaze.burn")), SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.blaze.burn")),
										SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5), (float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								// Beacon ambient uses 1.6*sqrt(level) at a fixed pitch of 2.
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.ambient")), SoundSource.NEUTRAL, (float) (1.6 * Math.sqrt(level)),
										2);
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ,
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.ambient")), SoundSource.NEUTRAL, (float) (1.6 * Math.sqrt(level)),
										2, false);
							}
						}
					}
					if (entity.getPersistentData().m_128459_("damagemode") == 3) {
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
										SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5), (float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								// Firework blast uses the thunder volume curve with the explode
								// pitch curve.
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.blast")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ,
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.firework_rocket.blast")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2);
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ,
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")), SoundSource.NEUTRAL, (float) (1.9 * Math.sqrt(level)),
										2, false);
							}
						}
					}
					if (entity.getPersistentData().m_128459_("damagemode") == 4) {
						if (world instanceof Level _level) {
							if (!_level.m_5776_()) {
								_level.m_5594_(null, BlockPos.m_274561_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ),
										ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")), SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5),
										(float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)));
							} else {
								_level.m_7785_(entity.getPersistentData().m_128459_("hurtx") + offsetX, entity.getPersistentData().m_128459_("hurty") + offsetY,
										entity.getPersistentData().m_128459_("hurtz") + offsetZ, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
										SoundSource.NEUTRAL, (float) (Math.sqrt(level) * 1.5), (float) Math.min(1, Math.max(Math.pow(1.1 - 0.4 * level, 2), 0)), false);
							}
						}
					}
				}
				// Opens or extends the escalation window even when effects were suppressed by
				// damagetype 9 or the attack locks. damagelevelx becomes at least raw+0.01, so an
				// equal hit cannot pass the damagelevelx check again, and base records the raw
				// value for the 1.5 times rule.
				entity.getPersistentData().m_128347_("damagelevelx", Math.max(entity.getPersistentData().m_128459_("damagelevelx"), 0.01 + rawDamageLevel));
				entity.getPersistentData().m_128347_("damagelevelxactive", 1);
				entity.getPersistentData().m_128347_("damagelevelxbase", rawDamageLevel);
				// Two ticks later all three keys are zeroed, whatever newer hits did. Every shown
				// hit queues its own reset, so the first one queued ends the window.
				JujutukaisencheatMod.queueServerWork(2, () -> {
					entity.getPersistentData().m_128347_("damagelevelx", 0);
					entity.getPersistentData().m_128347_("damagelevelxactive", 0);
					entity.getPersistentData().m_128347_("damagelevelxbase", 0);
				});
				// damagemode is consumed and reset, so a mode applies to one strong hit only.
				entity.getPersistentData().m_128347_("damagemode", 0);
				{
					// Candidates come from a box built around the hurt point with m_82400_(4),
					// sorted nearest first by m_20238_. The predicate accepts every entity, so the
					// victim and the attacker can be included.
					Vec3 center = new Vec3(entity.getPersistentData().m_128459_("hurtx"), entity.getPersistentData().m_128459_("hurty"), entity.getPersistentData().m_128459_("hurtz"));
					List<Entity> foundEntities = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(4), e -> true).stream()
							.sorted(Comparator.comparingDouble(candidate -> {
								return candidate.m_20238_(center);
							}))
							.toList();
					for (Entity entityiterator : foundEntities) {
						// Gap between the hurt point and a box approximated from each entity's
						// m_20205_ and m_20206_. On each axis it takes the centre distance minus
						// half the size, floors it at 0 and caps it at 999, then takes the
						// Euclidean length. Example: an entity offset 2 on x only, with width 0.6,
						// gives 2-0.3 = 1.7.
						dis4 = Math.min(Double.POSITIVE_INFINITY, Math.max(Math
								.sqrt(Math.pow(Math.min(999, Math.max(Math.abs(entityiterator.m_20185_() - entity.getPersistentData().m_128459_("hurtx")) - 0.5 * entityiterator.m_20205_(), 0)), 2)
										+ Math.pow(Math.min(999, Math.max(Math.abs(entityiterator.m_20186_() + 0.5 * entityiterator.m_20206_() - entity.getPersistentData().m_128459_("hurty"))
												- 0.5 * entityiterator.m_20206_(), 0)), 2)
										+ Math.pow(Math.min(999, Math.max(Math.abs(entityiterator.m_20189_() - entity.getPersistentData().m_128459_("hurtz")) - 0.5 * entityiterator.m_20205_(), 0)), 2)),
								0));
						// Within 3.5, both attack locks are set to 1, which blocks effects on that
						// entity's own next qualifying hits. The entity also gets a copy of
						// damagelevelx that is cleared two ticks later. attacklock3 is never
						// lowered in this method.
						if (dis4 < 3.5) {
							entityiterator.getPersistentData().m_128347_("attacklock3", 1);
							entityiterator.getPersistentData().m_128347_("attacklock2", 1);
							entityiterator.getPersistentData().m_128347_("damagelevelx", entity.getPersistentData().m_128459_("damagelevelx"));
							JujutukaisencheatMod.queueServerWork(2, () -> {
								entityiterator.getPersistentData().m_128347_("damagelevelx", 0);
							});
						}
					}
				}
				// hurty of -999 marks the hurt point as spent after every DemoEntity hit above 5,
				// in both branches.
				entity.getPersistentData().m_128347_("hurty", -999);
			} else {
				// A hit that does not beat the window still consumes damagemode and the hurt
				// point, with no effects and no window update.
				entity.getPersistentData().m_128347_("damagemode", 0);
				entity.getPersistentData().m_128347_("hurty", -999);
			}
			if (skipDamageFeedbackEffects) {
				entity.getPersistentData().m_128347_("damagetype", 0);
			}
		}
		// Also clears damagetype for DemoEntity hits of 5 or less, which skip the block above.
		if (sourceentity instanceof DemoEntity && skipDamageFeedbackEffects) {
			entity.getPersistentData().m_128347_("damagetype", 0);
		}
		// Stun check for anything hit by a DemoEntity. Health is sampled now as health1 and
		// compared one tick later, so the difference is the damage actually taken. stungatex stops
		// further hits in the same tick from queuing a second check. It is set before the
		// DemoEntity-victim block below, so a DemoEntity hit by a DemoEntity gets only this check.
		if (sourceentity instanceof DemoEntity && !entity.getPersistentData().m_128471_("stungatex")) {
			// Entities that are not living store -1.
			entity.getPersistentData().m_128347_("health1", entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1);
			entity.getPersistentData().m_128347_("invinctick3", 1);
			entity.getPersistentData().m_128379_("stungatex", true);
			JujutukaisencheatMod.queueServerWork(1, () -> {
				// stundelta accumulates factor*lost over hits. factor is 1.6 minus current over
				// max health clamped to 0..1, with max health held to 0.01..99999 in that ratio.
				// lost is the health drop, capped at max health, divided by max health. With max
				// 100, health1 80 and health now 60: factor 1.0 and lost 0.2, so 0.2 is added.
				entity.getPersistentData().m_128347_("stundelta", entity.getPersistentData().m_128459_("stundelta")
						+ (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
								* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
										Math.max(
												entity.getPersistentData().m_128459_("health1")
														- (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
												0))
										/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)));
				// stundelta2 holds the same value for this hit alone, replacing the previous hit's
				// value.
				entity.getPersistentData().m_128347_("stundelta2", (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math
						.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
						* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
								Math.max(
										entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
										0))
								/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)));
				// Only a drop of more than 0.01 health counts. With no drop or with healing, only
				// stundelta and stundelta2 change.
				if (entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) > 0.01) {
					// stunlevel grows by 600 times the per-hit value and is held between 0 and
					// 600. A value of 0.2 adds 120, and from 550 it stops at 600.
					entity.getPersistentData().m_128347_("stunlevel", Math.min(600, Math.max(entity.getPersistentData().m_128459_("stunlevel") + 600
							* (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math
									.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
							* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
									Math.max(
											entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
											0))
									/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)),
							0)));
					// Above 0.1, both effects last (stundelta2-0.1)*600 ticks at amplifier
					// round((stundelta2-0.1)*6), with both boolean flags false. Example: 0.2 gives
					// 60 ticks at amplifier round(0.6) = 1.
					if (entity.getPersistentData().m_128459_("stundelta2") > 0.1) {
						{
							Entity _ent = entity;
							// Applied only to living entities whose level reports m_5776_() as
							// false.
							if (_ent instanceof LivingEntity _living && !_living.m_9236_().m_5776_())
							 {
								_living.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
										(int) ((entity.getPersistentData().m_128459_("stundelta2") - 0.1) * 600), (int) Math.round((entity.getPersistentData().m_128459_("stundelta2") - 0.1) * 6),
										false, false));
							}
						}
						{
							Entity _ent = entity;
							if (_ent instanceof LivingEntity _living && !_living.m_9236_().m_5776_())
							 {
								_living.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
										(int) ((entity.getPersistentData().m_128459_("stundelta2") - 0.1) * 600), (int) Math.round((entity.getPersistentData().m_128459_("stundelta2") - 0.1) * 6),
										false, false));
							}
						}
						// Above 0.2, skills, status and status2 are forced down unless
						// unstoppedable is set. compensate, and either compensate3 for proxy
						// skills or compensate2 otherwise, are raised to at least
						// (stundelta2-0.2)*600, so 0.5 gives 180; these keys never shrink here.
						if (entity.getPersistentData().m_128459_("stundelta2") > 0.2) {
							if (false == entity.getPersistentData().m_128471_("unstoppedable")) {
								// skills is overwritten before the compensate key is chosen, which
								// is why the proxy check was read beforehand.
								entity.getPersistentData().m_128347_("skills", 999);
								// status is capped at 99 and status2 at -1; lower values are left
								// alone.
								if (entity.getPersistentData().m_128459_("status") > 99) {
									entity.getPersistentData().m_128347_("status", 99);
								}
								if (entity.getPersistentData().m_128459_("status2") > -1) {
									entity.getPersistentData().m_128347_("status2", -1);
								}
							}
							entity.getPersistentData().m_128347_("compensate",
									Math.max(entity.getPersistentData().m_128459_("compensate"), (entity.getPersistentData().m_128459_("stundelta2") - 0.2) * 600));
							String compensateKey = proxySkillCompensate ? "compensate3" : "compensate2";
							entity.getPersistentData().m_128347_(compensateKey,
									Math.max(entity.getPersistentData().m_128459_(compensateKey), (entity.getPersistentData().m_128459_("stundelta2") - 0.2) * 600));
						}
					}
				}
				// Reopens the gate so the next hit can queue a new check. It runs even when the
				// health drop was too small to count.
				entity.getPersistentData().m_128379_("stungatex", false);
			});
		}
		// The same check for a DemoEntity victim, with milder numbers: thresholds 0.15 and 0.25
		// and a factor of 500, instead of 0.1, 0.2 and 600. It also raises stunlevelfly. Example:
		// stundelta2 0.2 gives effects for (0.2-0.15)*500 = 25 ticks at amplifier round(0.3) = 0,
		// and no skill reset.
		if (entity instanceof DemoEntity && !entity.getPersistentData().m_128471_("stungatex")) {
			entity.getPersistentData().m_128347_("health1", entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1);
			entity.getPersistentData().m_128347_("invinctick3", 1);
			entity.getPersistentData().m_128379_("stungatex", true);
			JujutukaisencheatMod.queueServerWork(1, () -> {
				entity.getPersistentData().m_128347_("stundelta", entity.getPersistentData().m_128459_("stundelta")
						+ (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
								* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
										Math.max(
												entity.getPersistentData().m_128459_("health1")
														- (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
												0))
										/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)));
				entity.getPersistentData().m_128347_("stundelta2", (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math
						.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
						* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
								Math.max(
										entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
										0))
								/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)));
				if (entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) > 0.01) {
					entity.getPersistentData().m_128347_("stunlevel", Math.min(600, Math.max(entity.getPersistentData().m_128459_("stunlevel") + 600
							* (1.6 - Math.min(1, Math.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1) / Math.min(99999, Math
									.max((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1), 0.01)), 0)))
							* (Math.min((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1),
									Math.max(
											entity.getPersistentData().m_128459_("health1") - (entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1),
											0))
									/ (entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)),
							0)));
					// Effect duration and amplifier are measured from 0.15 here, so weaker hits
					// than in the attacker case are ignored.
					if (entity.getPersistentData().m_128459_("stundelta2") > 0.15) {
						{
							Entity _ent = entity;
							if (_ent instanceof LivingEntity _living && !_living.m_9236_().m_5776_())
							 {
								_living.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
										(int) ((entity.getPersistentData().m_128459_("stundelta2") - 0.15) * 500), (int) Math.round((entity.getPersistentData().m_128459_("stundelta2") - 0.15) * 6),
										false, false));
							}
						}
						{
							Entity _ent = entity;
							if (_ent instanceof LivingEntity _living && !_living.m_9236_().m_5776_())
							 {
								_living.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
										(int) ((entity.getPersistentData().m_128459_("stundelta2") - 0.15) * 500), (int) Math.round((entity.getPersistentData().m_128459_("stundelta2") - 0.15) * 6),
										false, false));
							}
						}
						// Skill reset and compensation start at 0.25 for DemoEntity victims.
						if (entity.getPersistentData().m_128459_("stundelta2") > 0.25) {
							if (false == entity.getPersistentData().m_128471_("unstoppedable")) {
								entity.getPersistentData().m_128347_("skills", 999);
								if (entity.getPersistentData().m_128459_("status") > 99) {
									entity.getPersistentData().m_128347_("status", 99);
								}
								if (entity.getPersistentData().m_128459_("status2") > -1) {
									entity.getPersistentData().m_128347_("status2", -1);
								}
							}
							entity.getPersistentData().m_128347_("compensate",
									Math.max(entity.getPersistentData().m_128459_("compensate"), (entity.getPersistentData().m_128459_("stundelta2") - 0.25) * 500));
							String compensateKey = proxySkillCompensate ? "compensate3" : "compensate2";
							entity.getPersistentData().m_128347_(compensateKey,
									Math.max(entity.getPersistentData().m_128459_(compensateKey), (entity.getPersistentData().m_128459_("stundelta2") - 0.25) * 500));
							// stunlevelfly follows the same at-least rule: 0.45 gives
							// (0.45-0.25)*500 = 100.
							entity.getPersistentData().m_128347_("stunlevelfly",
									Math.max(entity.getPersistentData().m_128459_("stunlevelfly"), (entity.getPersistentData().m_128459_("stundelta2") - 0.25) * 500));
						}
					}
				}
				entity.getPersistentData().m_128379_("stungatex", false);
			});
		}
	}

	/**
	 * Accepts any source whose Ring value is above 16. Otherwise both entities must be Mob
	 * instances, and one must be the other's m_5448_() result, compared by their m_20149_ strings.
	 * A null source or a pair that is not two Mobs gives false.
	 */
	private static boolean isEnemyRingSource(Entity ownerOrVictim, Entity sourceentity) {
		if (sourceentity == null) {
			return false;
		}
		if (sourceentity.getPersistentData().m_128459_("Ring") > 16D) {
			return true;
		}
		if (ownerOrVictim instanceof Mob ownerMob && sourceentity instanceof Mob sourceMob) {
			Entity ownerTarget = ownerMob.m_5448_();
			Entity sourceTarget = sourceMob.m_5448_();
			return (ownerTarget != null && sourceentity.m_20149_().equals(ownerTarget.m_20149_()))
					|| (sourceTarget != null && ownerOrVictim.m_20149_().equals(sourceTarget.m_20149_()));
		}
		return false;
	}

	private static void recordEntityDamageVector(LevelAccessor world, Entity entity, DamageSource damagesource, Entity sourceentity, double amount) {
		// The entity from damagesource.m_7640_() is preferred, with sourceentity as the fallback;
		// with neither, nothing is recorded.
		Entity vectorSource = damagesource != null && damagesource.m_7640_() != null ? damagesource.m_7640_() : sourceentity;
		if (vectorSource == null) {
			return;
		}
		AABB selfBox = entity.m_20191_();
		AABB sourceBox = vectorSource.m_20191_();
		// The direction runs from the victim's box centre to the source's box centre.
		Vec3 dir = new Vec3((sourceBox.f_82288_ + sourceBox.f_82291_) * 0.5 - (selfBox.f_82288_ + selfBox.f_82291_) * 0.5,
				(sourceBox.f_82289_ + sourceBox.f_82292_) * 0.5 - (selfBox.f_82289_ + selfBox.f_82292_) * 0.5,
				(sourceBox.f_82290_ + sourceBox.f_82293_) * 0.5 - (selfBox.f_82290_ + selfBox.f_82293_) * 0.5);
		double len = dir.m_82553_();
		// Coincident centres give a vector too short to normalise, so nothing is written and any
		// earlier record stays.
		if (len < 1.0E-6) {
			return;
		}
		// Scaled to unit length, so (3, 0, 4) with length 5 becomes (0.6, 0, 0.8).
		dir = dir.m_82490_(1.0D / len);
		double tick = world instanceof Level level ? level.m_46467_() : entity.f_19797_;
		entity.getPersistentData().m_128347_("entity_damage_vec_x", dir.m_7096_());
		entity.getPersistentData().m_128347_("entity_damage_vec_y", dir.m_7098_());
		entity.getPersistentData().m_128347_("entity_damage_vec_z", dir.m_7094_());
		// Amount is clamped to 0.1..100: 250 stores 100 and 0.05 stores 0.1.
		entity.getPersistentData().m_128347_("entity_damage_vec_amount", Math.max(0.1, Math.min(amount, 100.0D)));
		entity.getPersistentData().m_128347_("entity_damage_vec_tick", tick);
	}

	/**
	 * Writes the probe's box centre and size, the amount, its probe_slot and the hit's origin onto
	 * the probe, then copies the same record to a DemoEntity owner. Enemy hits on an exposed path
	 * also mark damage on both.
	 */
	private static void recordProbeRadar(LevelAccessor world, Entity probe, DamageSource damagesource, Entity sourceentity, double amount) {
		AABB box = probe.m_20191_();
		double centerX = (box.f_82288_ + box.f_82291_) * 0.5;
		double centerY = (box.f_82289_ + box.f_82292_) * 0.5;
		double centerZ = (box.f_82290_ + box.f_82293_) * 0.5;
		double tick = world instanceof Level level ? level.m_46467_() : probe.f_19797_;
		// Holds the attacker's Java class name, or damage: plus damagesource.m_19385_() when there
		// is no attacker, or unknown when both are null.
		String sourceClass = sourceentity != null ? sourceentity.getClass().getName()
				: damagesource != null ? "damage:" + damagesource.m_19385_() : "unknown";
		// The first stack frame outside the JDK, game, Forge and this mod, falling back to
		// sourceClass.
		String stackClass = firstExternalStackClass(sourceClass);
		putProbeRadarData(probe, centerX, centerY, centerZ, box.m_82362_(), box.m_82376_(), box.m_82385_(), amount,
				probe.getPersistentData().m_128459_("probe_slot"), sourceClass, stackClass, tick);
		if (world instanceof ServerLevel serverLevel) {
			try {
				// owner holds a UUID string. A value that is not a valid UUID makes
				// UUID.fromString throw, and the catch below turns that into skipping the owner
				// update. A null from m_8791_ fails the instanceof test.
				Entity owner = serverLevel.m_8791_(UUID.fromString(probe.getPersistentData().m_128461_("owner")));
				if (owner instanceof DemoEntity) {
					putProbeRadarData(owner, centerX, centerY, centerZ, box.m_82362_(), box.m_82376_(), box.m_82385_(), amount,
							probe.getPersistentData().m_128459_("probe_slot"), sourceClass, stackClass, tick);
					// Only positive hits from enemy sources, on a path DamageThreatUtil reports as
					// exposed, mark damage; other hits leave only the radar data.
					boolean recordDamageChange = isEnemyRingSource(owner, sourceentity);
					if (recordDamageChange && amount > 0.0 && DamageThreatUtil.probeDamagePathExposed(serverLevel, probe, owner)) {
						probe.getPersistentData().m_128347_("damagechange2", Math.max(probe.getPersistentData().m_128459_("damagechange2"), amount));
						probe.getPersistentData().m_128347_("probe_damage_update_tick", tick);
						// The owner keeps the largest damagechange2 and receives the probe
						// position with the same 0.1..100 clamp, marked non-projectile with 0,
						// before the vector is appended.
						owner.getPersistentData().m_128347_("damagechange2", Math.max(owner.getPersistentData().m_128459_("damagechange2"), amount));
						owner.getPersistentData().m_128347_("probe_damage_update_tick", tick);
						owner.getPersistentData().m_128347_("probe_damage_pos_x", centerX);
						owner.getPersistentData().m_128347_("probe_damage_pos_y", centerY);
						owner.getPersistentData().m_128347_("probe_damage_pos_z", centerZ);
						owner.getPersistentData().m_128347_("probe_damage_pos_amount", Math.max(0.1, Math.min(amount, 100.0D)));
						owner.getPersistentData().m_128347_("probe_damage_pos_tick", tick);
						owner.getPersistentData().m_128347_("probe_damage_pos_projectile", 0.0D);
						DamageThreatUtil.appendProbeDamageVector(owner, centerX, centerY, centerZ, amount, tick);
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Writes one fixed set of radar keys, overwriting the previous hit's values. It is called for
	 * the probe and its owner with identical values.
	 */
	private static void putProbeRadarData(Entity entity, double x, double y, double z, double width, double height,
			double depth, double amount, double slot, String sourceClass, String stackClass, double tick) {
		entity.getPersistentData().m_128347_("probe_radar_x", x);
		entity.getPersistentData().m_128347_("probe_radar_y", y);
		entity.getPersistentData().m_128347_("probe_radar_z", z);
		entity.getPersistentData().m_128347_("probe_radar_w", width);
		entity.getPersistentData().m_128347_("probe_radar_h", height);
		entity.getPersistentData().m_128347_("probe_radar_d", depth);
		entity.getPersistentData().m_128347_("probe_radar_amount", amount);
		entity.getPersistentData().m_128347_("probe_radar_slot", slot);
		entity.getPersistentData().m_128359_("probe_radar_source_class", sourceClass);
		entity.getPersistentData().m_128359_("probe_radar_stack_class", stackClass);
		entity.getPersistentData().m_128347_("probe_radar_tick", tick);
	}

	/**
	 * Walks the current thread's stack from the top; the getStackTrace frame itself is in java.
	 * and is skipped. Prefixes are matched against the lower-cased name, so letter case in package
	 * names does not matter.
	 */
	private static String firstExternalStackClass(String fallback) {
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			String className = frame.getClassName();
			String lower = className.toLowerCase();
			if (lower.startsWith("java.") || lower.startsWith("jdk.") || lower.startsWith("sun.")
					|| lower.startsWith("net.minecraft.") || lower.startsWith("net.minecraftforge.")
					|| lower.startsWith("net.mcreator.jujutukaisencheat.") || lower.startsWith("com.mojang.")) {
				continue;
			}
			return className;
		}
		return fallback;
	}

	/**
	 * A dodge is rolled only for a DemoEntity hit with a positive amount, whose event is not
	 * already cancelled.
	 */
	private static boolean tryCancelDemoEvasiveHit(@Nullable Event event, LevelAccessor world, Entity entity, double amount) {
		if (!(entity instanceof DemoEntity) || event != null && event.isCancelable() && event.isCanceled() || !(amount > 0)) {
			return false;
		}
		// The DemoEntity must also be a Mob whose m_5448_() is non-null and has m_6084_() true.
		if (!(entity instanceof Mob mob) || mob.m_5448_() == null || !mob.m_5448_().m_6084_()) {
			return false;
		}
		double tick = currentTick(world, entity);
		// One roll per tick. A second hit in the same tick returns false without rolling, so it
		// goes through even if the first hit was dodged.
		if (entity.getPersistentData().m_128459_("attacked2_evasive_cancel_lock_tick") == tick) {
			return false;
		}
		entity.getPersistentData().m_128347_("attacked2_evasive_cancel_lock_tick", tick);
		// Each component falls back to 0.0 when m_128441_ is false for its key, so a mob with no
		// stored velocity never dodges.
		double vx = entity.getPersistentData().m_128441_("ct_prev_self_vx") ? entity.getPersistentData().m_128459_("ct_prev_self_vx") : 0.0;
		double vy = entity.getPersistentData().m_128441_("ct_prev_self_vy") ? entity.getPersistentData().m_128459_("ct_prev_self_vy") : 0.0;
		double vz = entity.getPersistentData().m_128441_("ct_prev_self_vz") ? entity.getPersistentData().m_128459_("ct_prev_self_vz") : 0.0;
		double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
		// Faster movement in the previous tick gives a higher chance to dodge the hit
		double cancelChance = speed <= 0.75 ? 0.0 : Math.pow(Math.min(1.0, Math.max((speed - 0.75) / 2.5, 0.0)), 2.0);
		// Example: speed 2 gives ((2-0.75)/2.5)^2 = 0.25, and speed 3.25 or more always dodges.
		if (Math.random() < cancelChance) {
			// Without a cancelable event, the roll is spent and the lock tick is set, but the hit
			// goes ahead.
			if (event != null && event.isCancelable()) {
				event.setCanceled(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the Level's m_46467_() when available, else the entity's f_19797_;
	 * recordEntityDamageVector and recordProbeRadar pick their tick the same way.
	 */
	private static double currentTick(LevelAccessor world, Entity entity) {
		return world instanceof Level level ? level.m_46467_() : entity.f_19797_;
	}

		/**
		 * Skill values -6, -3, -2 and 6 send stun compensation to compensate3 instead of
		 * compensate2.
		 */
		private static boolean usesProxySkill(Entity entity) {
			double skills = entity.getPersistentData().m_128459_("skills");
			return skills == -6.0D || skills == -3.0D || skills == -2.0D || skills == 6.0D;
		}
	}
