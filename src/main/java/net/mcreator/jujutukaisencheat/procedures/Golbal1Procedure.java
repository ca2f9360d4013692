/*
 * Runs on every living-entity tick through the Forge event bus and updates per-entity combat state
 * kept in persistent data. It first turns the hit flags set by DodProcedure.frequencyMultiplier
 * into decaying hit frequencies. Unless the lazer mod is loaded, it then counts down timers,
 * updates stun buildup and decay, applies stun effects and forces heavily stunned entities out of
 * their skills. Every few ticks it also lowers stun when the entity has healed. execute(Entity)
 * runs the same update without an event.
 */
package net.mcreator.jujutukaisencheat.procedures;

import javax.annotation.Nullable;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class Golbal1Procedure {
	@SubscribeEvent
	public static void onEntityTick(LivingEvent.LivingTickEvent event) {
		execute(event, event.getEntity());
	}

	public static void execute(Entity entity) {
		execute(null, entity);
	}

	private static void execute(@Nullable Event event, Entity entity) {
		if (entity == null)
			return;
		// Read before the stun branches below set skills to 999; if read afterwards, a stunned
		// entity would always pick compensate2.
		boolean proxySkillCompensate = usesProxySkill(entity);
		// Per-skill hit frequencies 0-32: a hit flagged since the last tick raises
		// the frequency, otherwise it decays.
		for (int _fk = 0; _fk <= 32; _fk++) {
			String _flagTag = "jjkhitflag_" + _fk;
			String _freqTag = "jjkhitfreq_" + _fk;
			double _flagVal = entity.getPersistentData().m_128459_(_flagTag);
			double _freqVal = entity.getPersistentData().m_128459_(_freqTag);
			// A flagged tick adds 3, capped at 10, and consumes the flag; each unflagged tick
			// subtracts 1, down to 0. For example, two flagged ticks followed by three quiet ones
			// give 3, 6, 5, 4, 3.
			if (_flagVal > 0.0D) {
				entity.getPersistentData().m_128347_(_freqTag, Math.min(10.0D, _freqVal + 3.0D));
				entity.getPersistentData().m_128347_(_flagTag, 0.0D);
			} else if (_freqVal > 0.0D) {
				entity.getPersistentData().m_128347_(_freqTag, Math.max(0.0D, _freqVal - 1.0D));
			}
		}
		// The rest of this tick procedure is skipped when the lazer mod is loaded.
		if (ModList.get().isLoaded("lazer")) {
			return;
		}
		{
			// These counters drop by 1 each tick with no floor, so they keep going negative when
			// idle; only Ring is clamped, to [-1, 120].
			entity.getPersistentData().m_128347_("soundcool2", (entity.getPersistentData().m_128459_("soundcool2") - 1));
			entity.getPersistentData().m_128347_("attackedby", (entity.getPersistentData().m_128459_("attackedby") - 1));
			entity.getPersistentData().m_128347_("invinctick", (entity.getPersistentData().m_128459_("invinctick") - 1));
			entity.getPersistentData().m_128347_("invinctick2", (entity.getPersistentData().m_128459_("invinctick2") - 1));
			entity.getPersistentData().m_128347_("invinctick3", (entity.getPersistentData().m_128459_("invinctick3") - 1));
			entity.getPersistentData().m_128347_("blocklock", (entity.getPersistentData().m_128459_("blocklock") - 1));
			entity.getPersistentData().m_128347_("attacklock3", (entity.getPersistentData().m_128459_("attacklock3") - 1));
			entity.getPersistentData().m_128347_("attacklock2", (entity.getPersistentData().m_128459_("attacklock2") - 1));
			entity.getPersistentData().m_128347_("retarget", (entity.getPersistentData().m_128459_("retarget") - 1));
			entity.getPersistentData().m_128347_("attacklock", (entity.getPersistentData().m_128459_("attacklock") - 1));
			entity.getPersistentData().m_128347_("Ring", Math.min(120, Math.max(entity.getPersistentData().m_128459_("Ring") - 1, -1)));
			// stundelta decays by 1.2% per tick, at most 16: 100 becomes 98.8, and anything above
			// about 1333 loses exactly 16.
			entity.getPersistentData().m_128347_("stundelta", (entity.getPersistentData().m_128459_("stundelta") - Math.min(16, Math.max(0.012 * entity.getPersistentData().m_128459_("stundelta"), 0))));
			// stunlevel falls by 1 per tick when stundelta is 0, and grows when stundelta is
			// large, though less near the 600 cap; the result is clamped to [0, 600]. For example,
			// stunlevel 300 with stundelta 1 gives 1 - 5 × 0.5 × 1^0.67 = -1.5, so stunlevel
			// becomes 301.5.
			entity.getPersistentData().m_128347_("stunlevel", Math.min(600, Math.max(
					entity.getPersistentData().m_128459_("stunlevel") - (1 - 5 * Math.min(1, Math.max((600 - entity.getPersistentData().m_128459_("stunlevel")) / 600, 0)) * Math.pow(Math.min(2, Math.max(2 * entity.getPersistentData().m_128459_("stundelta") / (1 + entity.getPersistentData().m_128459_("stundelta")), 0)), 0.67)),
					0)));
			entity.getPersistentData().m_128347_("oldhealth", (entity.getPersistentData().m_128459_("oldhealth") - 1));
			if (entity.getPersistentData().m_128459_("stunlevel") > 50) {
				// Above 50 stun, two effects are refreshed for 3 ticks with amplifier
				// floor((stunlevel - 50) / 90); for example, 230 gives 2. This happens only on the
				// server side.
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3, (int) Math.floor((entity.getPersistentData().m_128459_("stunlevel") - 50) / 90), false, false));
				if (entity instanceof LivingEntity _entity && !_entity.m_9236_().m_5776_())
					_entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 3, (int) Math.floor((entity.getPersistentData().m_128459_("stunlevel") - 50) / 90), false, false));
				// Entity types tagged forge:freedman are forced into skills 999 above 300 stun,
				// and their compensate values are raised to at least the excess over 300.
				if (entity.getPersistentData().m_128459_("stunlevel") > 300 && (entity.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge:freedman"))))) {
					entity.getPersistentData().m_128347_("skills", 999);
					entity.getPersistentData().m_128347_("status", 90);
					entity.getPersistentData().m_128347_("status2", -1);
					entity.getPersistentData().m_128347_("compensate", Math.max(entity.getPersistentData().m_128459_("compensate"), entity.getPersistentData().m_128459_("stunlevel") - 300));
					String compensateKey = proxySkillCompensate ? "compensate3" : "compensate2";
					entity.getPersistentData().m_128347_(compensateKey, Math.max(entity.getPersistentData().m_128459_(compensateKey), entity.getPersistentData().m_128459_("stunlevel") - 300));
				}
				// DemoEntity gets the same treatment unless its unstoppedable flag is true, but it
				// only lowers status and status2 to 99 and -1 rather than overwriting them. The
				// compensate values are raised either way.
				if (entity.getPersistentData().m_128459_("stunlevel") > 300 && entity instanceof DemoEntity) {
					if (false == (entity.getPersistentData().m_128471_("unstoppedable"))) {
						entity.getPersistentData().m_128347_("skills", 999);
						if (entity.getPersistentData().m_128459_("status") > 99) {
							entity.getPersistentData().m_128347_("status", 99);
						}
						if (entity.getPersistentData().m_128459_("status2") > -1) {
							entity.getPersistentData().m_128347_("status2", -1);
						}
					}
					entity.getPersistentData().m_128347_("compensate", Math.max(entity.getPersistentData().m_128459_("compensate"), entity.getPersistentData().m_128459_("stunlevel") - 300));
					String compensateKey = proxySkillCompensate ? "compensate3" : "compensate2";
						entity.getPersistentData().m_128347_(compensateKey, (Math.max(entity.getPersistentData().m_128459_(compensateKey), entity.getPersistentData().m_128459_("stunlevel") - 300)));
				}
			}
			// oldhealth runs 3, 2, 1, 0, -1. At -1 it resets to 3 and snapshots the current health
			// into health2 (-1 for non-living entities), and health is checked against that
			// snapshot on the tick oldhealth reaches 1.
			if (entity.getPersistentData().m_128459_("oldhealth") < 0) {
				entity.getPersistentData().m_128347_("oldhealth", 3);
				entity.getPersistentData().m_128347_("health2", ((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1)));
			} else if (((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1)) - entity.getPersistentData().m_128459_("health2") > 0.01 && entity.getPersistentData().m_128459_("oldhealth") == 1) {
				entity.getPersistentData().m_128347_("stunlevel",
						entity.getPersistentData().m_128459_("stunlevel")
								- 600 * ((Math.min(((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1)), Math.max(((entity instanceof LivingEntity _livEnt ? _livEnt.m_21223_() : -1)) - (entity.getPersistentData().m_128459_("health2")), 0)))
										/ ((entity instanceof LivingEntity _livEnt ? _livEnt.m_21233_() : -1))));
			}
		}
	}

	/**
	 * True for the skills values -6, -3, -2 and 6, which send compensation to compensate3 instead
	 * of compensate2.
	 */
	private static boolean usesProxySkill(Entity entity) {
		double skills = entity.getPersistentData().m_128459_("skills");
		return skills == -6.0D || skills == -3.0D || skills == -2.0D || skills == 6.0D;
	}

}
