/*
 * Runs one step of an entity's ranged or close-range skill routine, working only on its persistent
 * data so state carries from one call to the next. A gate on the status counters lets the call
 * through. The "skills" code then picks one branch, which may start a cast by writing a starting
 * status and a cooldown, and which calls its skill procedure while status lies inside that
 * branch's window. Codes -9, -7 and -1 share the compensate cooldown, while the others use
 * compensate3.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CommonskillProcedure {
	/**
	 * dis2 is tested against .1 for the ranged codes and against distancesafe for code 6, while
	 * longrangeshut blocks every new cast start but leaves a running window alone.
	 */
	public static void execute(LevelAccessor world, Entity entity, double dis2, double distancesafe,
			boolean longrangeshut) {
		if (entity == null)
			return;
		// A start inside a branch also needs status2 below -5, so a new cast only begins when this
		// gate passed through status 100 or more or aattack above 4, for example status 50,
		// status2 -8 and aattack 5.
		if ((entity.getPersistentData().m_128459_("status") >= 100
				|| (entity.getPersistentData().m_128459_("status2") >= 0
						|| entity.getPersistentData().m_128459_("aattack") > 4))) {
			double skills = entity.getPersistentData().m_128459_("skills");
			// Runs before the skill filter below, so codes -8 and -5 also lose the flag here even
			// though no branch follows for them.
			clearFinishedRangedUnstoppedable(entity, skills);
			// Codes -8 and -5 end the call here, after the flag step.
			if (!(skills == -9 || skills == -7 || skills == -6 || skills == -4 || skills == -3 || skills == -2
					|| skills == -1 || skills == 6))
				return;
			if (skills == -9) {
				// A cast starts only when the cooldown is below 2 and the target is farther than
				// .1, so the cooldown value of 4 written at the start blocks an immediate restart.
				if (entity.getPersistentData().m_128459_("compensate") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 145);
					entity.getPersistentData().m_128347_("compensate", 4);
				}
				// The 145 start sits inside (112,140] only after status drops below 141, so the
				// blast fires in the later part of the cast.
				if (entity.getPersistentData().m_128459_("status") > 112
						&& entity.getPersistentData().m_128459_("status") <= 140) {
					ManabalstProcedure.execute(world, entity);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 160) {
					// Adds 3 to the cooldown and keeps the result within 0 to 70, so 68 becomes 70
					// and -5 becomes 0.
					entity.getPersistentData().m_128347_("compensate",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate") + 3, 0))));
				}
			}
			if (skills == -7) {
				// Needs ban6 below 0 on top of the shared start checks.
				if (entity.getPersistentData().m_128459_("compensate") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& entity.getPersistentData().m_128459_("ban6") < 0
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 150);
					entity.getPersistentData().m_128347_("compensate", 4);
				}
				if (entity.getPersistentData().m_128459_("status") > 105
						&& entity.getPersistentData().m_128459_("status") <= 150) {
					Lazer2Procedure.execute(world, entity);
					// The animation is reset to "empty" on every call inside the window.
					setAnimation(entity, "empty");
					entity.getPersistentData().m_128347_("compensate",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate") + 3, 0))));
				}
			}
			if (skills == -6) {
				// Needs ban5 below 0 on top of the shared start checks.
				if (entity.getPersistentData().m_128459_("compensate3") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& entity.getPersistentData().m_128459_("ban5") < 0
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 131);
					entity.getPersistentData().m_128347_("compensate3", 4);
				}
				// Fires only on a call where status is exactly 130, one below the 131 start value.
				if (entity.getPersistentData().m_128459_("status") == 130) {
					DiyuyehuoProcedure.execute(world, entity);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 131) {
					entity.getPersistentData().m_128347_("compensate3",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate3") + 3, 0))));
				}
			}
			if (skills == -4) {
				// Both checks below use the same (102,145] window.
				if (entity.getPersistentData().m_128459_("compensate3") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 145);
					entity.getPersistentData().m_128347_("compensate3", 4);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 145) {
					HuimiezhileiProcedure.execute(world, entity);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 145) {
					entity.getPersistentData().m_128347_("compensate3",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate3") + 3, 0))));
				}
			}
			if (skills == -3) {
				if (entity.getPersistentData().m_128459_("compensate3") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 141);
					entity.getPersistentData().m_128347_("compensate3", 4);
				}
				// Fires only on multiples of 4 inside the window, such as 104, 108 and 140; the
				// start value 141 does not qualify.
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 141
						&& entity.getPersistentData().m_128459_("status") % (4) == 0) {
					Magic3Procedure.execute(world, entity);
				}
				// The cooldown window reaches 150, past the 141 start value.
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 150) {
					entity.getPersistentData().m_128347_("compensate3",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate3") + 3, 0))));
				}
			}
			if (skills == -2) {
				if (entity.getPersistentData().m_128459_("compensate3") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 160);
					entity.getPersistentData().m_128347_("compensate3", 4);
				}
				// Inside (102,140] the multiples of 9 are 108, 117, 126 and 135, and only on those
				// values does the magic fire.
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 140
						&& entity.getPersistentData().m_128459_("status") % (9) == 0) {
					Magic2Procedure.execute(world, entity);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 160) {
					entity.getPersistentData().m_128347_("compensate3",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate3") + 3, 0))));
				}
			}
			if (skills == -1) {
				// Like -7, this branch also needs ban6 below 0.
				if (entity.getPersistentData().m_128459_("compensate") < 2 && dis2 > .1
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& entity.getPersistentData().m_128459_("ban6") < 0
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 160);
					entity.getPersistentData().m_128347_("compensate", 4);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 140) {
					StraightbeamProcedure.execute(world, entity);
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 160) {
					entity.getPersistentData().m_128347_("compensate",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate") + 3, 0))));
				}
			}
			if (skills == 6) {
				// This close-range skill needs dis2 below distancesafe rather than above .1.
				if (entity.getPersistentData().m_128459_("compensate3") < 2 && dis2 < distancesafe
						&& entity.getPersistentData().m_128459_("status2") < -5
						&& !longrangeshut) {
					entity.getPersistentData().m_128347_("status", 120);
					entity.getPersistentData().m_128347_("compensate3", 4);
					if (entity instanceof DemoEntity) {
						((DemoEntity) entity).setAnimation("empty");
					}
				}
				if (entity.getPersistentData().m_128459_("status") > 102
						&& entity.getPersistentData().m_128459_("status") <= 120) {
					Magic1Procedure.execute(world, entity);
					setAnimation(entity, "voidslash");
					entity.getPersistentData().m_128347_("compensate3",
							(Math.min(70, Math.max(entity.getPersistentData().m_128459_("compensate3") + 3, 0))));
				}
			}
		}
	}

	/**
	 * Entities that are not DemoEntity get no animation change.
	 */
	private static void setAnimation(Entity entity, String anim) {
		if (entity instanceof DemoEntity)
			((DemoEntity) entity).setAnimation(anim);
	}

	// Drops the "unstoppedable" flag for ranged skills unless their protected cast window is active
	private static void clearFinishedRangedUnstoppedable(Entity entity, double skills) {
		// Only the ten ranged codes reach the flag step.
		if (skills != -9 && skills != -8 && skills != -7 && skills != -6 && skills != -5 && skills != -4
				&& skills != -3 && skills != -2 && skills != -1 && skills != 6)
			return;
		double status = entity.getPersistentData().m_128459_("status");
		// For -1 the protected range is 110 to 123 inclusive, narrower than its beam window of 103
		// to 140, so at status 125 the beam still fires while the flag step runs.
		boolean protectedNow = (skills == -1 && status >= 110 && status <= 123)
				|| (skills == 6 && status > 102 && status <= 120);
		if (!protectedNow)
			entity.getPersistentData().m_128473_("unstoppedable");
	}
}
