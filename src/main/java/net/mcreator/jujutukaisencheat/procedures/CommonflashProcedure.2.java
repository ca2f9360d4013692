package net.mcreator.jujutukaisencheat.procedures;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class CommonflashProcedure {
	public static void execute(LevelAccessor world, Entity entity, boolean shut, double dest1, double dest2,
			double dest3, double extraX, double extraY, double extraZ, double sloweffect, boolean target, double dis2,
			double dis5, double distancesafe) {
		if ((entity == null) || !entity.m_6084_())
			return;
		// Stop before any state is touched, so one NaN argument cannot reach the persistent data.
		// Infinities are not caught here.
		if (Double.isNaN(dest1) || Double.isNaN(dest2) || Double.isNaN(dest3) || Double.isNaN(extraX)
				|| Double.isNaN(extraY) || Double.isNaN(extraZ) || Double.isNaN(sloweffect) || Double.isNaN(dis2)
				|| Double.isNaN(dis5) || Double.isNaN(distancesafe))
			return;
		// The urgent kickoff vector is cleared before the stun check, so a stunned entity does not
		// keep it.
		clearKickoffUrgentVector(entity);
		if (entity.getPersistentData().m_128459_("stunlevel") > 300) {
			disableCommonflashForStun(entity);
			return;
		}
		// From here on, sloweffect holds the slowed value; every later scale and cap uses it.
		sloweffect = applyMovementSlowdownToFlashdrive(entity, sloweffect);
		tickEvasiveCooldown(entity);
		tickAftercastRepositionTimers(entity);
		// With no target, the dash is put in its idle countdown, and all reposition cooldowns and
		// the near chain are reset before returning.
		if (!target) {
			if (handlePlayerFollowNoTarget(world, entity, sloweffect)) {
				return;
			}
			clearPlayerFollowPath(entity);
			TestProcedure.execute(world, entity);
			updateMovementMemory(entity, false, sloweffect);
			entity.m_274367_(0.6f);
			entity.getPersistentData().m_128347_("flashdrive2", Math.min(entity.getPersistentData().m_128459_("flashdrive2"), -6));
			entity.getPersistentData().m_128347_("evasive_tp_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 0);
			entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
			clearNearFlashdriveChain(entity);
			clearTargetAccelerationEase(entity);
			return;
		}
		TestProcedure.execute(world, entity);
		double velo = 0;
		// The speed is clamped to [0.01, 1.5] before it feeds the flash lookahead. For example, a
		// speed of 3 counts as 1.5 and a standstill counts as 0.01.
		velo = Math
				.min(1.5,
						Math
								.max(Math
										.sqrt(Math.pow(entity.m_20184_().m_7096_(), 2) + Math.pow(entity.m_20184_().m_7098_(), 2)
												+ Math.pow(entity.m_20184_().m_7094_(), 2)), 0.01));
		double velo2d = 0;
		velo2d = Math.sqrt((entity.m_20184_().m_7096_() * entity.m_20184_().m_7096_())
				+ (entity.m_20184_().m_7094_() * entity.m_20184_().m_7094_()));
		String accelMode = "";
		Vec3 rawAccel = Vec3.f_82478_;
		Vec3 slowOnlyAccel = Vec3.f_82478_;
		// This is sampled before any flashdrive2 write this tick. A dash started below does not
		// clear side moves until the next call.
		boolean flashReadyForSideMoves = entity.getPersistentData().m_128459_("flashdrive2") < -5.0;
		double yVelocityBeforeCompose = entity.m_20184_().m_7098_();
		boolean pathfindingRun = false;

		Level level = entity.m_9236_();
		Entity primaryTarget = entity instanceof Mob nearFlashMob ? nearFlashMob.m_5448_() : null;
		boolean fireBlocked = fireSweepBlocked(level, entity, dis2);
		boolean cntlostDeep = entity.getPersistentData().m_128459_("cntlost") > 16
				|| entity.getPersistentData().m_128459_("cntlost2") > 16;
		boolean lostSight = entity.getPersistentData().m_128459_("cntlost") > 2
				|| entity.getPersistentData().m_128459_("cntlost2") > 2;
		boolean closeRingFlashOverride = !lostSight && hasCloseRingThreat(level, entity);
		boolean rawDamageFlashOverride = hasDamageChange2(entity);

		boolean flyscoreGlideActive = entity.getPersistentData().m_128471_("flyscore_glide_active");
		// A high aa05 ends the glide before any wall or sweep test runs.
		if (flyscoreGlideActive && entity.getPersistentData().m_128459_("aa05") >= 1.0) {
			breakFlyscoreGlide(entity);
			flyscoreGlideActive = false;
		}
		double flyscoreCurrentSpeed = entity.m_20184_().m_82553_();
		boolean flyscoreVelocityWallBreak = flyscoreGlideActive && flyscoreVelocityWallHit(level, entity, flyscoreCurrentSpeed);
		boolean flyscoreDamageWallBreak = flyscoreGlideActive && rawDamageFlashOverride && flyscoreDamageWallHit(level, entity);
		boolean flyscoreLosSweepBreak = flyscoreGlideActive && fireBlocked;
		if (flyscoreGlideActive && (flyscoreVelocityWallBreak || closeRingFlashOverride || flyscoreDamageWallBreak || flyscoreLosSweepBreak)) {
			breakFlyscoreGlide(entity);
			flyscoreGlideActive = false;
		}
		// During a glide, damage only forces a flash when it also broke the glide through a wall
		// hit.
		boolean damageFlashOverride = rawDamageFlashOverride && (!flyscoreGlideActive || flyscoreDamageWallBreak);
		boolean flyscoreMovementLock = flyscoreGlideActive;
		if (entity.getPersistentData().m_128459_("flashdrive2") < 0)
			entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
		double nearFlashdriveStrength = nearFlashdriveStrength(dis2);
		boolean nearFlashdriveCandidate = target && primaryTarget != null && primaryTarget.m_6084_() && flashReadyForSideMoves
				&& nearFlashdriveStrength > 0;
		// Without a candidate the direction is zero, so the chain is never ready, since it needs a
		// nonzero direction.
		Vec3 nearFlashdriveStartDir = nearFlashdriveCandidate ? nearFlashdriveChainDirection(level, entity, primaryTarget) : Vec3.f_82478_;
		boolean nearFlashdriveChainReady = nearFlashdriveStartDir.m_82556_() > 1.0E-6;
		boolean nearFlashdriveRequest = nearFlashdriveChainReady;
		boolean nearFlashdriveHighStatusRequest = entity.getPersistentData().m_128459_("status") > 100 && nearFlashdriveChainReady;
		boolean nearFlashdriveContributed = false;
		boolean nearFlashdriveHighStatusContributed = false;
		boolean disableSolidAccelScale = damageFlashOverride || closeRingFlashOverride;
		boolean urgentEvasiveOverride = damageFlashOverride || closeRingFlashOverride;
		boolean path2PriorityFlash = closeRingFlashOverride || damageFlashOverride;
		boolean farFlashdriveChase = target && !lostSight
				&& (dis5 > 62.0 || dis2 > 62.0);
		boolean farEvasiveChase = false;
		boolean closeOrbitRange = target && dis5 < 64.0 && dis2 < 64.0;
		boolean flashDistanceGate = target && (!closeOrbitRange || farFlashdriveChase);
		boolean flashAllowed = !flyscoreMovementLock
				&& (!lostSight && flashDistanceGate || cntlostDeep
						|| closeRingFlashOverride || damageFlashOverride || nearFlashdriveRequest);
		boolean orbitWallEvasiveOverride = !flyscoreMovementLock && flashReadyForSideMoves && closeOrbitRange
				&& cntlostDeep;
		if (flyscoreMovementLock) {
			// Taking the minimum with -6 leaves flashdrive2 below the -5 side-move threshold, so
			// nothing in the dash countdown can reactivate a flashdrive during the glide.
			entity.getPersistentData().m_128347_("flashdrive2", Math.min(entity.getPersistentData().m_128459_("flashdrive2"), -6));
			entity.getPersistentData().m_128347_("evasive_tp_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 0);
			entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
		}
		// After losing sight for long enough, follow the stored path direction instead
		boolean pathfindingTakeoverLost = entity.getPersistentData().m_128459_("cntlost") > 20
				|| entity.getPersistentData().m_128459_("cntlost2") > 20;
		if (!flyscoreMovementLock && target && pathfindingTakeoverLost && entity.getPersistentData().m_128471_("path_valid")) {
			double pfx = entity.getPersistentData().m_128459_("pathfindingx");
			double pfy = entity.getPersistentData().m_128459_("pathfindingy");
			double pfz = entity.getPersistentData().m_128459_("pathfindingz");
			double pfLen = Math.sqrt(pfx * pfx + pfy * pfy + pfz * pfz);
			if (pfLen > 1.0E-6) {
				dest1 = pfx / pfLen;
				// The dest parameters are ordered (x, z, y): dest1 is x, dest2 is z and dest3 is
				// vertical, as the flight code below also reads them. Keep the path vector mapped
				// into that order.
				dest3 = pfy / pfLen;
				dest2 = pfz / pfLen;
				pathfindingRun = true;
			}
		}
		boolean flashdriveActiveNow = !flyscoreMovementLock && entity.getPersistentData().m_128459_("flashdrive2") >= 0;
		boolean flashdriveCanStartNow = !shut && flashAllowed && entity.getPersistentData().m_128459_(
				"flashdrive") < 0 && entity.getPersistentData().m_128459_("status") <= 96
				&& entity.getPersistentData().m_128459_("status2") <= -3;
		boolean farFlashdriveOwnsNow = farFlashdriveChase && !urgentEvasiveOverride
				&& (flashdriveActiveNow || flashdriveCanStartNow);
		// Evasive preparation is skipped while a far flashdrive owns the move, so the two never
		// drive the entity together.
		if (flashReadyForSideMoves && !flyscoreMovementLock && !farFlashdriveOwnsNow) {
			prepareEvasiveRun(world, entity, target, dis2, distancesafe, lostSight,
					orbitWallEvasiveOverride || urgentEvasiveOverride, farEvasiveChase);
		}
		boolean evasiveRunActive = !farFlashdriveOwnsNow && !flyscoreMovementLock && flashReadyForSideMoves && isEvasiveRunActive(entity);
		boolean evasiveOrbitLocked = !flyscoreMovementLock && flashReadyForSideMoves && isEvasiveOrbitLocked(entity);
		boolean directUrgentEvasive = false;
		if (evasiveRunActive) {
			if (hasDamageChange2(entity) && entity.getPersistentData().m_128471_("evasive_run_chain")) {
				entity.getPersistentData().m_128379_("evasive_run_chain", false);
				clearRetreatVxChain(entity);
			}
			directUrgentEvasive = urgentEvasiveOverride
					&& applyUrgentEvasiveVelocity(level, entity, sloweffect, dis2);
			if (directUrgentEvasive) {
				accelMode = appendAccelMode(accelMode, "evasive-urgent");
			} else {
				rawAccel = rawAccel.m_82549_(computeEvasiveAcceleration(
						level, entity, urgentEvasiveOverride, dis2)
						.m_82490_(evasiveSpeedScale(world, entity, urgentEvasiveOverride || farEvasiveChase)));
				accelMode = appendAccelMode(accelMode,
						urgentEvasiveOverride ? "evasive-urgent-accel" : farEvasiveChase ? "evasive-far" : "evasive");
			}
			if (orbitWallEvasiveOverride) {
				accelMode = appendAccelMode(accelMode, "orbit-wall");
			}
		}
		boolean headBlocked = hasSolidAboveHead(level, entity);
		Vec3 wallAvoidance = flyingWallAvoidance(level, entity, target);
		boolean wallAvoidanceActive = target ? wallAvoidance.m_82556_() > 1.0E-12 : !evasiveRunActive && wallAvoidanceActivation(level, entity);
		boolean wallFallbackActive = target && !evasiveRunActive && shouldUseFutureWallPath2(level, entity);
		boolean aa05BlocksBurstMoves = entity.getPersistentData().m_128459_("aa05") > 0.9;
		if (aa05BlocksBurstMoves) {
			clearAftercastReposition(entity);
		}
		// A null direction means no aftercast move this tick. The active flag can still hold
		// through the cooldown above 20.
		Vec3 aftercastDir = aa05BlocksBurstMoves || flyscoreMovementLock || farFlashdriveOwnsNow || !flashReadyForSideMoves || evasiveRunActive ? null
				: computeAftercastAccelDir(level, entity, target, dis5, sloweffect, lostSight,
						urgentEvasiveOverride, dis2);
		boolean aftercastRepositionActive = !aa05BlocksBurstMoves && !farFlashdriveOwnsNow
				&& !flyscoreMovementLock
				&& flashReadyForSideMoves
				&& !evasiveRunActive
				&& (aftercastDir != null || entity.getPersistentData().m_128459_("aftercast_reposition_cd") > 20);
		// The flight timer is only armed from 0 or below, so repeated attacks do not extend a
		// flight already running.
		if (entity.getPersistentData().m_128459_("status2") <= -5 && entity.getPersistentData().m_128459_("aattack") >= 5
				&& entity.getPersistentData().m_128459_("flytick") <= 0) {
			entity.getPersistentData().m_128347_("flytick", 200);
		}
		// Read as flytick > 20 || ((status > 100 || fireBlocked) && target); high status or a
		// blocked sweep only forces flight while a target is held.
		boolean shouldFly = entity.getPersistentData().m_128459_("flytick") > 20
				|| (entity.getPersistentData().m_128459_("status") > 100 || fireBlocked) && target;
		boolean targetHoverWallAccel = target && !pathfindingRun && !shouldFly;
		Entity hoverSweepTarget = entity instanceof Mob mob ? mob.m_5448_() : null;
		boolean hoverSweepBlocked = targetHoverWallAccel
				&& hoverTargetSweepBlocked(level, entity, hoverSweepTarget);
		double flightAx = 0;
		double flightAy = 0;
		double flightAz = 0;
		Vec3 slowOnlyFlightAccel = Vec3.f_82478_;
		boolean wallAvoidanceApplied = false;
		int slowFallDuration = 0;
		if (pathfindingRun && !evasiveRunActive) {
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			flightAx = 0.18 * dest1;
			flightAy = 0.12 * dest3;
			flightAz = 0.18 * dest2;
			if (wallAvoidanceActive) {
				slowOnlyFlightAccel = slowOnlyFlightAccel.m_82520_(wallAvoidance.m_7096_(), Math.max(rise, wallAvoidance.m_7098_()),
						wallAvoidance.m_7094_());
				wallAvoidanceApplied = true;
			} else if (rise > 0) {
				slowOnlyFlightAccel = slowOnlyFlightAccel.m_82520_(0.0, rise, 0.0);
			}
			accelMode = appendAccelMode(accelMode, "pathfinding");
			slowFallDuration = 20;
		} else if (shouldFly) {
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			flightAx = wallAvoidance.m_7096_();
			flightAy = Math.max(rise, wallAvoidance.m_7098_());
			flightAz = wallAvoidance.m_7094_();
			if (wallAvoidanceActive) {
				wallAvoidanceApplied = true;
				accelMode = appendAccelMode(accelMode, "wall-push");
			}
			if (evasiveRunActive && !target) {
				flightAx = 0.0;
				flightAy = 0.0;
				flightAz = 0.0;
			} else if (!evasiveRunActive) {
				maybeFlipOrbitDir(level, entity, dest1, dest2);
			}
			boolean orbitAccel = !flyscoreMovementLock && !evasiveOrbitLocked && !aftercastRepositionActive && !lostSight
					&& !wallFallbackActive && closeOrbitRange;
			if (orbitAccel) {
				// The radial push grows 0.03 per 6 blocks beyond 24 and is clamped to ±0.12. For
				// example, dis5 = 30 gives 0.03, dis5 = 48 gives 0.12 and dis5 = 18 gives -0.03.
				// Below 12 it is replaced by -0.1 further down.
				double orbitPush = Math.max(-0.12, Math.min(0.12, (dis5 - 24.0) / 6.0 * 0.03));
				double dir = entity.getPersistentData().m_128459_("dir");
				double steepYFactor = steepYAttenuation(dest3);
				Vec3 radialDir = horizontalRadialDir(entity, dest1, dest2);
				Vec3 orbitProbeAccel = new Vec3(
						flightAx + (-dest2 * dir) + radialDir.m_7096_() * orbitPush,
						flightAy + 0.05 * dest3 * steepYFactor,
						flightAz + (dest1 * dir) + radialDir.m_7094_() * orbitPush
				);
				double orbitSweepScale = currentMotionSweepStrength(level, entity, orbitProbeAccel);
				double orbitStrength = 0.0 - 0.0 * Math.max(0.0, Math.min(1.0, (dis5 - 16.0) / 20.0));
				double rangeStrength = horizontalRangeStrength(dis5);
				double pushPullSweepScale = dis5 < 12.0 ? 1.0 : orbitSweepScale;
				if (dis5 < 12.0) {
					orbitPush = -0.1;
				} else {
					orbitPush *= rangeStrength * pushPullSweepScale;
				}
				// Steep vertical angles to the target pull the orbit inward
				if (dis5 < 40.0) {
					// The angle comes from |dest3| clamped to [0, 1], so it lies in 0 to 90
					// degrees. For example, dest3 = 0.866 gives 60 degrees, t = 0.5 and a 0.1
					// inward pull, while a straight-up target gives t = 1 and 0.2.
					double steepAngle = Math.toDegrees(Math.asin(Math.max(0.0, Math.min(1.0, Math.abs(dest3)))));
					if (steepAngle > 30.0) {
						double t = Math.max(0.0, Math.min(1.0, (steepAngle - 30.0) / 60.0));
						orbitPush -= 0.05 + 0.05 * t + 0.1 * t * t;
					}
				}
				orbitStrength = rangeStrength * orbitSweepScale * Math.max(0.0, Math.min(0.0, 0.0 - velo2d));
				double orbitAx = (-dest2 * dir) * orbitStrength + radialDir.m_7096_() * orbitPush;
				double orbitAz = (dest1 * dir) * orbitStrength + radialDir.m_7094_() * orbitPush;
				if (wallAvoidanceActive) {
					flightAx = wallAvoidance.m_7096_();
					flightAy = Math.max(flightAy, wallAvoidance.m_7098_());
					flightAz = wallAvoidance.m_7094_();
					wallAvoidanceApplied = true;
					accelMode = appendAccelMode(accelMode, "wall-orbit-replace");
				} else {
					Vec3 predictedOrbitMotion = entity.m_20184_().m_82520_(flightAx + orbitAx, flightAy, flightAz + orbitAz);
					boolean rawOrbitBlocked = shouldUseFutureWallPath2(level, entity, predictedOrbitMotion);
					// Keep the orbit blocked for a few ticks after the predicted path hits a wall
					double orbitHold = entity.getPersistentData().m_128459_("orbit_block_hold");
					if (rawOrbitBlocked) {
						// A raw hit resets the hold to 12. The orbit then stays blocked on that
						// tick and the next 11 clear ticks, while the hold counts down to 0.
						orbitHold = 12.0;
					} else if (orbitHold > 0) {
						orbitHold -= 1.0;
					}
					entity.getPersistentData().m_128347_("orbit_block_hold", orbitHold);
					boolean predictedOrbitBlocked = orbitHold > 0;
					if (predictedOrbitBlocked && !evasiveRunActive) {
						double pullStrength = horizontalRangeStrength(dis5) * pushPullSweepScale;
						flightAx += 0.12 * pullStrength * radialDir.m_7096_();
						// The vertical factor is 0.02 when vertical speed is 0, drops to 0 at |vy|
						// = 0.02 and bottoms out at -0.02 from |vy| = 0.04, so existing vertical
						// motion is damped rather than added to. With dest3 = 0 the most it adds
						// is 0.01 * 0.02 = 0.0002.
						flightAy += (0.01 + 0.01 * dest3 * steepYFactor) * Math.min(0.02, Math.max(0.02 - Math.abs(entity.m_20184_().m_7098_()), -0.02));
						flightAz += 0.12 * pullStrength * radialDir.m_7094_();
						accelMode = appendAccelMode(accelMode, "pull");
					} else if (!predictedOrbitBlocked) {
						flightAx += orbitAx;
						flightAz += orbitAz;
						accelMode = appendAccelMode(accelMode, "orbit");
					}
				}
			} else if (!flyscoreMovementLock && target && !evasiveRunActive && !flashAllowed) {
				if (wallAvoidanceActive) {
					flightAx = wallAvoidance.m_7096_();
					flightAy = Math.max(flightAy, wallAvoidance.m_7098_());
					flightAz = wallAvoidance.m_7094_();
					wallAvoidanceApplied = true;
					accelMode = appendAccelMode(accelMode, "wall-pull-replace");
				} else {
					double steepYFactor = steepYAttenuation(dest3);
					Vec3 radialDir = horizontalRadialDir(entity, dest1, dest2);
					Vec3 pullProbeAccel = new Vec3(
							0.12 * radialDir.m_7096_(),
							0.01 + 0.01 * dest3 * steepYFactor,
							0.12 * radialDir.m_7094_()
					);
					double pullStrength = horizontalRangeStrength(dis5) * currentMotionSweepStrength(level, entity, pullProbeAccel);
					flightAx += 0.12 * pullStrength * radialDir.m_7096_();
					flightAy += (0.01 + 0.01 * dest3 * steepYFactor) * Math.min(0.02, Math.max(0.02 - Math.abs(entity.m_20184_().m_7098_()), -0.02));
					flightAz += 0.12 * pullStrength * radialDir.m_7094_();
					accelMode = appendAccelMode(accelMode, "pull");
				}
			}
			slowFallDuration = 45;
		} else if (targetHoverWallAccel) {
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			if (!headBlocked && hoverSweepBlocked) {
				rise = Math.max(rise, 0.108);
			}
			flightAy = Math.max(rise, wallAvoidance.m_7098_());
			if (wallAvoidanceActive) {
				flightAx = wallAvoidance.m_7096_();
				flightAz = wallAvoidance.m_7094_();
				wallAvoidanceApplied = true;
				accelMode = appendAccelMode(accelMode, "wall-push");
			} else if (rise > 0) {
				accelMode = appendAccelMode(accelMode, "hover");
			}
			if (flightAy > 0 || wallAvoidanceApplied) {
				slowFallDuration = 20;
			}
		}
		boolean flashdriveOwnsFlight = !flyscoreMovementLock && target && !lostSight && !urgentEvasiveOverride
				&& (farFlashdriveOwnsNow || entity.getPersistentData().m_128459_("flashdrive2") >= 0);
		// While a flashdrive owns flight, the flight accelerations worked out above are dropped
		// for this tick. The slow-fall timings in slowFallDuration are dropped too.
		if ((pathfindingRun || shouldFly || targetHoverWallAccel) && !flashdriveOwnsFlight) {
			Vec3 flightAccel = new Vec3(flightAx, flightAy, flightAz);
			if (slowOnlyFlightAccel.m_82556_() > 1.0E-12) {
				slowOnlyAccel = slowOnlyAccel.m_82549_(slowOnlyFlightAccel.m_82490_(sloweffect));
			}
			// Ground-hover and wall-bounce flight goes into the slow-only layer scaled by
			// sloweffect. That layer is added after easing, the solid scale and the turn limits,
			// so those limits do not shape it.
			if (usesGroundHoverOrWallBounceMode(accelMode)) {
				slowOnlyAccel = slowOnlyAccel.m_82549_(flightAccel.m_82490_(sloweffect));
			} else {
				rawAccel = rawAccel.m_82549_(flightAccel);
			}
			if (slowFallDuration > 0 && entity instanceof LivingEntity living) {
				if (!living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, slowFallDuration, 1, false, false));
				}
			}
		}
		if (flyscoreMovementLock && target) {
			Entity glideTarget = entity instanceof Mob glideMob ? glideMob.m_5448_() : null;
			Vec3 chainDir = flyscoreChainDirection(level, entity, glideTarget);
			boolean flyscoreOrbitRange = dis2 < 60.0;
			Vec3 glideDir = flyscoreOrbitRange ? chainDir : fallbackFlyscoreDirection(entity);
			if (steerFlyscoreElytraVelocity(level, entity, glideTarget, glideDir, sloweffect, dis2)) {
				accelMode = appendAccelMode(accelMode, flyscoreOrbitRange ? "flyscore-elytra-orbit" : "flyscore-elytra");
			}
			if (entity instanceof LivingEntity living) {
				if (!living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
				}
			}
		}
		updateMovementMemory(entity,
				target || pathfindingRun || shouldFly || flyscoreMovementLock || entity.m_20142_()
						|| entity.getPersistentData().m_128459_("flashdrive") > 0,
				sloweffect);

		// These checks repeat flashdriveCanStartNow and add the aftercast exclusion. Keep both in
		// step, or far-flash ownership and the actual start will disagree.
		if (flashAllowed && !aftercastRepositionActive && entity.getPersistentData().m_128459_("flashdrive") < 0
				&& entity.getPersistentData().m_128459_("status") <= 96
				&& entity.getPersistentData().m_128459_("status2") <= -3
				&& !shut) {
			double flashDest1;
			double flashDest2;
			double flashDest3;
			if (nearFlashdriveRequest) {
				Vec3 nearDir = nearFlashdriveStartDir.m_82541_();
				flashDest1 = 0.2 * nearDir.m_7096_();
				flashDest2 = 0.2 * nearDir.m_7098_();
				flashDest3 = 0.2 * nearDir.m_7094_();
				entity.getPersistentData().m_128379_("near_flashdrive_chain_active", true);
			} else {
				flashDest1 = 0.2 * dest1;
				// The stored keys use (x, y, z) order, unlike the dest parameters, so the "dest2"
				// key receives the vertical parameter dest3. For a unit route the stored dash is
				// 0.2 long.
				flashDest2 = 0.2 * dest3;
				flashDest3 = 0.2 * dest2;
				double flashLen = Math.sqrt(flashDest1 * flashDest1 + flashDest2 * flashDest2 + flashDest3 * flashDest3);
				double flashLookahead = flashRouteLookahead(entity, flashDest1, flashDest2, flashDest3, sloweffect,
						velo);
				// Redirect the dash along the secondary path when the direct route is blocked or priority applies
				if (flashLen > 1.0E-6 && entity.getPersistentData().m_128471_("path2_valid")
						&& (path2PriorityFlash
								|| flashRouteHitsSolid(level, entity, flashDest1, flashDest2, flashDest3,
										flashLookahead))) {
					double pfx = entity.getPersistentData().m_128459_("pathfindingx2");
					double pfy = entity.getPersistentData().m_128459_("pathfindingy2");
					double pfz = entity.getPersistentData().m_128459_("pathfindingz2");
					double pfLen = Math.sqrt(pfx * pfx + pfy * pfy + pfz * pfz);
					if (pfLen > 1.0E-6) {
						Vec3 path2Dir = new Vec3(pfx / pfLen, pfy / pfLen, pfz / pfLen);
						// Only the direction changes to the secondary path; the dash keeps its
						// original length.
						flashDest1 = flashLen * path2Dir.m_7096_();
						flashDest2 = flashLen * path2Dir.m_7098_();
						flashDest3 = flashLen * path2Dir.m_7094_();
					}
				}
				// A normal dash ends any near chain, so the steering below takes the regular
				// flashdrive branch.
				entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
			}
			{
				double _setval = 10;
				entity.getPersistentData().m_128347_("flashdrive", _setval);
			}
			{
				double _setval = 10;
				entity.getPersistentData().m_128347_("flashdrive2", _setval);
			}
			{
				double _setval = flashDest1;
				entity.getPersistentData().m_128347_("dest1", _setval);
			}
			{
				double _setval = flashDest2;
				entity.getPersistentData().m_128347_("dest2", _setval);
			}
			{
				double _setval = flashDest3;
				entity.getPersistentData().m_128347_("dest3", _setval);
			}
		}
		// This runs after the start block, so a dash whose flashdrive2 was just set to 10 is
		// steered on the same tick.
		if (!flyscoreMovementLock && entity.getPersistentData().m_128459_("flashdrive2") >= 0) {
			entity.m_274367_(0.6f);
			// A near chain keeps re-aiming at the live target each tick. If the target dies or
			// leaves range, the direction becomes zero and no acceleration is added.
			if (entity.getPersistentData().m_128471_("near_flashdrive_chain_active")) {
				double nearStrengthNow = nearFlashdriveStrength(dis2);
				Vec3 nearDir = primaryTarget != null && primaryTarget.m_6084_() && nearStrengthNow > 0
						? nearFlashdriveChainDirection(level, entity, primaryTarget) : Vec3.f_82478_;
				if (nearDir.m_82556_() > 1.0E-6) {
					syncFlashdriveDestToDirection(entity, nearDir, 0.2);
					boolean nearHighStatusNow = entity.getPersistentData().m_128459_("status") > 100;
					double nearAcceleration = nearHighStatusNow ? 0.15 : 0.1;
					rawAccel = rawAccel.m_82549_(nearDir.m_82541_().m_82490_(nearAcceleration * nearStrengthNow));
					accelMode = appendAccelMode(accelMode, "near-flashdrive");
					nearFlashdriveContributed = true;
					nearFlashdriveHighStatusContributed = nearHighStatusNow;
					if (entity instanceof LivingEntity living) {
						if (!living.m_9236_().m_5776_()) {
							living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
						}
					}
				}
			} else {
				if (steerFlashdriveVelocity(level, entity, sloweffect)) {
					if (entity instanceof LivingEntity living) {
						if (!living.m_9236_().m_5776_()) {
							living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
						}
					}
				}
				accelMode = appendAccelMode(accelMode, "flashdrive");
			}
		} else if (!flyscoreMovementLock && target && tryFlashdriveStepTeleport(level, entity)) {
			accelMode = appendAccelMode(accelMode, "step-teleport");
		}
		// A high-status near request that produced nothing this tick still gets its 0.15 push from
		// the start direction.
		if (!flyscoreMovementLock && nearFlashdriveHighStatusRequest && !nearFlashdriveContributed) {
			rawAccel = rawAccel.m_82549_(nearFlashdriveStartDir.m_82541_().m_82490_(0.15 * nearFlashdriveStrength));
			accelMode = appendAccelMode(accelMode, "near-flashdrive-highstatus");
			nearFlashdriveContributed = true;
			nearFlashdriveHighStatusContributed = true;
			if (entity instanceof LivingEntity living) {
				if (!living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
				}
			}
		}
		if (aftercastDir != null) {
			if (wallAvoidanceActive) {
				if (wallAvoidanceApplied) {
					rawAccel = rawAccel.m_82520_(0.0, Math.max(aftercastDir.m_7098_(), wallAvoidance.m_7098_()), 0.0);
				} else {
					rawAccel = rawAccel.m_82520_(wallAvoidance.m_7096_(), Math.max(aftercastDir.m_7098_(), wallAvoidance.m_7098_()),
							wallAvoidance.m_7094_());
					wallAvoidanceApplied = true;
				}
				accelMode = appendAccelMode(accelMode, "aftercast-wall");
			} else {
				rawAccel = rawAccel.m_82549_(aftercastDir);
				accelMode = appendAccelMode(accelMode, "aftercast");
			}
		}
		if (urgentEvasiveOverride) {
			accelMode = appendAccelMode(accelMode, "urgent");
		}
		Vec3 easedAccel = scaleFinalAcceleration(entity,
				easeTargetAcceleration(entity, target, accelMode, rawAccel, lostSight, urgentEvasiveOverride), sloweffect,
				accelMode);
		// The urgent evasive branch set the velocity itself, so a zero acceleration is remembered,
		// keeping later easing from building on a stale value.
		if (directUrgentEvasive) {
			rememberCommonflashAcceleration(entity, Vec3.f_82478_);
		} else if (easedAccel.m_82556_() > 1.0E-12) {
			if (closeRingFlashOverride) {
				Vec3 bentAccel = applyCloseRingBackBendToAcceleration(level, entity, easedAccel, dis2);
				if (bentAccel.m_82546_(easedAccel).m_82556_() > 1.0E-12) {
					easedAccel = bentAccel;
					accelMode = appendAccelMode(accelMode, "closering-backbend");
				}
			}
			// This is a substring test, so "orbit-wall", "wall-orbit-replace" and
			// "flyscore-elytra-orbit" also skip the solid scale, not only the plain orbit and pull
			// layers.
			boolean orbitLayerScaled = accelMode.contains("orbit") || accelMode.contains("pull");
			if (!disableSolidAccelScale && !orbitLayerScaled) {
				// At 0.8 the check below always passes, so every mix that is not urgent, orbit or
				// pull is cut to 80% before the turn limit.
				double solidAccelScale = 0.8;
				if (solidAccelScale < 0.999) {
					accelMode = appendAccelMode(accelMode, "solid-scale");
					easedAccel = easedAccel.m_82490_(solidAccelScale);
				}
			}
			Vec3 currentVelocity = entity.m_20184_();
			Vec3 desiredVelocity = currentVelocity.m_82549_(easedAccel);
			Vec3 turnLimitedVelocity = limitCommonflashTurn(entity, currentVelocity, desiredVelocity, accelMode, lostSight,
					urgentEvasiveOverride, dis2);
			entity.m_20256_(limitCommonflashAccelerationDrop(entity, currentVelocity, turnLimitedVelocity, accelMode,
					finalAccelerationScale(entity, sloweffect, accelMode), lostSight, urgentEvasiveOverride));
		} else {
			rememberCommonflashAcceleration(entity, Vec3.f_82478_);
		}
		// The slow-only layer is skipped when the urgent evasive velocity was written directly, so
		// that velocity is not disturbed on that tick.
		if (!directUrgentEvasive && slowOnlyAccel.m_82556_() > 1.0E-12) {
			entity.m_20256_(entity.m_20184_().m_82549_(slowOnlyAccel));
		}
		applyDirectVelocityTransitionViewBoost(entity, target, directUrgentEvasive);
		if (!flyscoreMovementLock && !closeRingFlashOverride && !hasDamageChange2(entity) && !lostSight) {
			applySweepBrake(level, entity);
		}
		forceFarVelocityInward(entity, dis2);
		if (!containsGroundHoverOrWallBounceMode(accelMode)) {
			Vec3 mNow = entity.m_20184_();
			double scaledY = yVelocityBeforeCompose + (mNow.m_7098_() - yVelocityBeforeCompose) * 1.0;
			entity.m_20256_(new Vec3(mNow.m_7096_(), scaledY, mNow.m_7094_()));
		}
		double evasiveClampCap;
		// The checks run in priority order: the glide cap first, then the evasive caps, then the
		// near-flashdrive caps. The 0.05 floor keeps a small sloweffect from pinning a gliding or
		// near-chaining entity.
		if (flyscoreMovementLock) {
			evasiveClampCap = Math.max(0.05, 1.2 * sloweffect);
		} else if (urgentEvasiveOverride && evasiveRunActive) {
			evasiveClampCap = 1.5 * sloweffect;
		} else if (evasiveRunActive) {
			evasiveClampCap = 1.35 * evasiveSpeedScale(world, entity, farEvasiveChase);
		} else if (nearFlashdriveHighStatusContributed) {
			evasiveClampCap = Math.max(0.05, 1.0 * sloweffect);
		} else if (nearFlashdriveContributed) {
			evasiveClampCap = Math.max(0.05, 1.0 * sloweffect);
		} else {
			evasiveClampCap = 1.35;
		}
		clampEntitySpeed(entity, evasiveClampCap);
		debugAccelMode(level, entity, accelMode, dis2, dis5);
		return;
	}
}
