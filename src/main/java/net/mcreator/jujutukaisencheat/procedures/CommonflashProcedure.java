/*
 * Steers a targeted mob each tick by adding up several movement layers into one velocity change
 * and writing it back to the entity. execute is the only per-tick entry. It counts down cooldowns
 * kept in the entity's persistent data, decides which layers may act (evasive runs, pathfinding,
 * hover, orbit or pull, dashes, glides, aftercast bursts), eases, scales and turn-limits their
 * sum, then applies brakes and a speed cap. Nearly all state lives in persistent-data keys that
 * the next tick reads back, so the order of reads and writes inside execute matters. Route
 * planners sample points, run A* over them and store routes as "x,y,z;..." strings that later
 * ticks trim and reuse.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;
import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModGameRules;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each *_DOT value is the cosine of an angle, so a unit direction lies
 * inside the cone when its dot product with the cone axis is at least that value. A smaller dot
 * therefore means a wider cone.
 */
public class CommonflashProcedure {
	
	private static final double AFTERCAST_REPOSITION_SPEED = 1.4;
	
	private static final double AFTERCAST_REJECT_ANGLE_DEG = 45.0;
	
	/**
	 * getSecondBrainAftercastDirection rejects any reposition whose dot with the fire direction is
	 * above cos 45 ≈ 0.707, so a burst cannot point into the entity's own attack cone.
	 */
	private static final double AFTERCAST_FIRE_CONE_DOT = Math.cos(Math.toRadians(AFTERCAST_REJECT_ANGLE_DEG));
	
	private static final double RING_NET_REJECT_ANGLE_DEG = 60.0;
	
	/**
	 * Urgent runs and aftercast repositions are refused when they point within 60 degrees of the
	 * ring-net direction, which means a dot of at least 0.5.
	 */
	private static final double RING_NET_REJECT_CONE_DOT = Math.cos(Math.toRadians(RING_NET_REJECT_ANGLE_DEG));
	
	/**
	 * ringNetRejectDirection uses the stored net vector only when close_ring_net_strength reaches
	 * this value. Below it, the fire direction is used instead.
	 */
	private static final double RING_NET_MIN_STRENGTH = 0.02;
	
	/**
	 * Below this close_ring_net_weight_sum, ringNetRejectDirection returns zero and no direction
	 * is blocked by the ring net.
	 */
	private static final double RING_NET_FALLBACK_WEIGHT_SUM = 0.02;
	
	/**
	 * plannedBurstWallDistance samples travel from this minimum up to the 20-block maximum. A
	 * return of 20 means no wall was found.
	 */
	private static final double BURST_WALL_SWEEP_MIN_DISTANCE = 1.0;

	private static final double BURST_WALL_SWEEP_MAX_DISTANCE = 20.0;

	private static final double BURST_WALL_FULL_DISTANCE = 5.0;

	/**
	 * The smallest burst scale burstWallAdjustedAcceleration keeps while its wall blend reduces
	 * the speed.
	 */
	private static final double BURST_WALL_MIN_ACCEL_SCALE = 0.25;

	/**
	 * The burst guide is bent away from the close-ring threat only when it points within this many
	 * degrees of it.
	 */
	private static final double BURST_WALL_CLOSERING_AVOID_CONE_DEG = 4.0;

	private static final double FLASHDRIVE_ACCELERATION = 0.2;

	/**
	 * Dash speed target per unit of sloweffect. steerFlashdriveVelocity also uses it as the hard
	 * cap before wall risk is applied.
	 */
	private static final double FLASHDRIVE_SPEED_CAP = 1.25;

	/**
	 * The most a dash may change its speed in one tick, per unit of sloweffect.
	 */
	private static final double FLASHDRIVE_SPEED_STEP = 0.20;

	/**
	 * Near-dash strength is 1 up to this distance and falls linearly to 0 at
	 * NEAR_FLASHDRIVE_END_DISTANCE.
	 */
	private static final double NEAR_FLASHDRIVE_START_DISTANCE = 12.0;

	private static final double NEAR_FLASHDRIVE_END_DISTANCE = 28.0;

	private static final double NEAR_FLASHDRIVE_ACCELERATION = 0.10;

	private static final double NEAR_FLASHDRIVE_SPEED_CAP = 1.0;

	private static final double NEAR_FLASHDRIVE_HIGH_STATUS_ACCELERATION = 0.15;

	private static final double NEAR_FLASHDRIVE_HIGH_STATUS_SPEED_CAP = 1.0;

	/**
	 * Near-dash goals must lie between this and NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE blocks from the
	 * target's box.
	 */
	private static final double NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE = 14.0;

	private static final double NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE = 32.0;

	/**
	 * The goal distance is the current box distance plus this amount, clamped to the goal range.
	 */
	private static final double NEAR_FLASHDRIVE_GOAL_EXTRA_DISTANCE = 12.0;

	/**
	 * A goal may fall short of goalDistance by at most this many blocks, and random probes start
	 * this far inside it.
	 */
	private static final double NEAR_FLASHDRIVE_GOAL_BAND = 4.0;

	private static final int NEAR_FLASHDRIVE_YAW_STEPS = 24;

	private static final int NEAR_FLASHDRIVE_RANDOM_PROBES = 180;

	/**
	 * A cached near chain, or a cached FAIL marker, is reused for this many ticks before a fresh
	 * search runs.
	 */
	private static final int NEAR_FLASHDRIVE_CACHE_TICKS = 3;

	/**
	 * The longer-lived near-chain memory is used as a fallback route until it is this many ticks
	 * old.
	 */
	private static final int NEAR_FLASHDRIVE_MEMORY_TICKS = 100;

	/**
	 * findNearFlashdrivePath re-spaces the smoothed route so that consecutive nodes are at most
	 * this far apart.
	 */
	private static final double NEAR_FLASHDRIVE_CHAIN_NODE_SPACING = 4.0;

	private static final double NEAR_FLASHDRIVE_OPENNESS_RADIUS = 6.0;

	private static final int NEAR_FLASHDRIVE_OPENNESS_RAYS = 8;

	/**
	 * Only this many top-scoring near-dash nodes pay for the eight-ray openness probe.
	 */
	private static final int NEAR_FLASHDRIVE_OPENNESS_TOP_CANDIDATES = 48;

	private static final double NEAR_FLASHDRIVE_OPENNESS_BONUS = 120.0;

	/**
	 * losClearBigAccelCooldown applies the long cooldown only when dis2 lies between this and
	 * LOS_CLEAR_BIG_ACCEL_CD_MAX_DISTANCE.
	 */
	private static final double LOS_CLEAR_BIG_ACCEL_CD_MIN_DISTANCE = 25.0;

	private static final double LOS_CLEAR_BIG_ACCEL_CD_MAX_DISTANCE = 64.0;

	private static final double LOS_CLEAR_BIG_ACCEL_CD_TICKS = 160.0;

	/**
	 * A new acceleration mode eases in over this many ticks. ACCEL_EASE_OUT_TICKS is used instead
	 * when the new raw vector is zero.
	 */
	private static final double ACCEL_EASE_TICKS = 16.0;


	private static final double ACCEL_EASE_OUT_TICKS = 10.0;

	/**
	 * After an orbit side flip, no further flip is tested for this many ticks. The flip test uses
	 * a one-block horizontal ray.
	 */
	private static final double DIR_FLIP_COOLDOWN_TICKS = 20.0;
	private static final double DIR_FLIP_SWEEP_DIST = 1.0;

	private static final double ORBIT_SWEEP_MIN_DIST = 1.0;
	private static final double ORBIT_SWEEP_MAX_DIST = 20.0;
	private static final double ORBIT_SWEEP_MIN_SCALE = 0.0;
	/**
	 * A predicted orbit wall hit keeps the orbit replaced by a pull for this many flying ticks.
	 */
	private static final double ORBIT_BLOCK_HOLD_TICKS = 12.0;

	/**
	 * The default final speed cap, also the base of the sweep brake and the speed at which
	 * accelerationSpeedDamp reaches one half.
	 */
	private static final double MAX_FLASH_SPEED = 1.35;
	private static final double DAMAGE_EVASIVE_SPEED = 1.50;
	/**
	 * An evasive run switches to the second-brain path once the wall-risk multiplier along its old
	 * heading falls below this, which means risk above 0.02.
	 */
	private static final double EVASIVE_DANDELION_SWITCH_MULT = 0.98;

	private static final double SECOND_BRAIN_RESELECT_XZ_CONE_DEG = 30.0;
	/**
	 * Second-brain candidates must lie within 30 degrees of the base direction in the horizontal
	 * plane.
	 */
	private static final double SECOND_BRAIN_RESELECT_XZ_CONE_DOT = Math.cos(Math.toRadians(SECOND_BRAIN_RESELECT_XZ_CONE_DEG));
	private static final double SECOND_BRAIN_PROBE_DANGER_DOT = Math.cos(Math.toRadians(30.0));
	private static final double SECOND_BRAIN_PROBE_DISTANCE_BONUS = 35.0;
	private static final double SECOND_BRAIN_PROBE_DISTANCE_FULL = 32.0;
	private static final double SECOND_BRAIN_PROBE_ORBIT_BONUS = 180.0;

	/**
	 * Recent damage hits count as symmetric when their weighted net length is at most 35% of their
	 * weight sum. Symmetric hits fall back to the orbit tangent.
	 */
	private static final double PROBE_DAMAGE_SYMMETRY_RATIO = 0.35;
	private static final double PROBE_DAMAGE_REVERSE_CONE_BONUS = 140.0;
	private static final double PROBE_DAMAGE_REVERSE_FIRE_FADE_START_DOT = 0.55;
	private static final double PROBE_DAMAGE_REVERSE_FIRE_FADE_FULL_DOT = 0.88;
	private static final double PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT = Math.cos(Math.toRadians(60.0));
	private static final double PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_FULL_DOT = 0.90;
	private static final double PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT = Math.cos(Math.toRadians(60.0));
	private static final double PROBE_DAMAGE_SIDE_UNSAFE_FULL_DOT = 0.90;
	private static final double PROBE_DAMAGE_SIDE_UNSAFE_PENALTY = 160.0;
	private static final double PROBE_DAMAGE_FRONT_SIDE_BONUS = 180.0;
	private static final double PROBE_DAMAGE_FRONT_BACK_PENALTY = 200.0;
	private static final double PROBE_DAMAGE_ORBIT_DIR_SWITCH_TICKS = 200.0;

	private static final double ORBIT_STEEP_PUSH_DISTANCE = 16.0;
	private static final double ORBIT_STEEP_PUSH_ANGLE_START = 30.0;
	private static final double ORBIT_STEEP_PUSH_ANGLE_FULL = 90.0;
	private static final double ORBIT_STEEP_PUSH_MIN = 0.05;
	private static final double ORBIT_STEEP_PUSH_MID_GAIN = 0.05;
	private static final double ORBIT_STEEP_PUSH_CURVE_GAIN = 0.10;
	/**
	 * Probe damage vectors and the damaged probe position count only for this many ticks after the
	 * hit.
	 */
	private static final double PROBE_DAMAGE_VECTOR_MEMORY_TICKS = 10.0;

	/**
	 * hasDamageChange2 is true when damagechange2 exceeds this value. Most damage terms switch on
	 * only then.
	 */
	private static final double DAMAGECHANGE2_ACTIVATION_THRESHOLD = 0.10;

	/**
	 * Damage-side runs aim this far along their chosen direction unless a wall is closer.
	 */
	private static final double DAMAGE_SIDE_ROUTE_DISTANCE = 12.0;


	private static final int DAMAGE_SIDE_DANDELION_PROBES = 16;
	private static final double DAMAGE_SIDE_DANDELION_CONE_DEG = 30.0;
	private static final double DAMAGE_SIDE_DANDELION_PROBE_RANGE = 32.0;
	/**
	 * dandelionClearanceScore is zero at this much clear sweep. Above it every block earns
	 * DAMAGE_SIDE_DANDELION_FAR_BONUS, below it every block costs
	 * DAMAGE_SIDE_DANDELION_NEAR_PENALTY.
	 */
	private static final double DAMAGE_SIDE_DANDELION_CLEAR_THRESHOLD = 16.0;
	private static final double DAMAGE_SIDE_DANDELION_NEAR_PENALTY = 45.0;
	private static final double DAMAGE_SIDE_DANDELION_FAR_BONUS = 22.5;
	private static final double DAMAGE_SIDE_DANDELION_TRUNCATE_MARGIN = 1.0;

	private static final double DAMAGE_SIDE_DANDELION_MIN_RUN = 2.0;
	private static final double DAMAGE_EVASIVE_MAX_DISTANCE = 64.0;
	/**
	 * damageSideFinalFireDotMin allows every direction up to this distance, then tightens the
	 * floor by the two next distances.
	 */
	private static final double DAMAGE_SIDE_FIRE_DOT_FREE_DISTANCE = 40.0;
	private static final double DAMAGE_SIDE_FIRE_DOT_MID_DISTANCE = 52.0;
	private static final double DAMAGE_SIDE_FIRE_DOT_FULL_DISTANCE = 64.0;
	private static final double DAMAGE_SIDE_DANDELION_Y_BONUS = 30.0;
	private static final double DAMAGE_SIDE_DANDELION_Y_PENALTY = 30.0;


	private static final double DAMAGE_SIDE_ACCEL_DAMP_CAP = 2.0;

	private static final double RING_LINE_AVOID_BONUS = 50.0;
	private static final double RING_LINE_DIRECT_RUSH_PENALTY = 160.0;
	private static final double RING_LINE_DIRECT_RUSH_START_DOT = Math.cos(Math.toRadians(50.0));
	private static final double RING_LINE_DIRECT_RUSH_FULL_DOT = Math.cos(Math.toRadians(25.0));
	/**
	 * Ring lines nearer than this give full weight to the direct-rush penalty. The weight falls
	 * linearly to zero at RING_LINE_DIRECT_RUSH_ZERO_DISTANCE.
	 */
	private static final double RING_LINE_DIRECT_RUSH_FULL_DISTANCE = 24.0;
	private static final double RING_LINE_DIRECT_RUSH_ZERO_DISTANCE = 48.0;
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_START_DEG = 45.0;
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_FULL_DEG = 20.0;
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_WEIGHT = 1.0;
	/**
	 * collectRingAvoidanceLines scans this radius for entities whose Ring value exceeds
	 * RING_LINE_AVOID_MIN_THRESHOLD.
	 */
	private static final double RING_LINE_AVOID_SCAN_RADIUS = 80.0;
	private static final double RING_LINE_AVOID_MIN_THRESHOLD = 16.0;
	private static final double FAR_EVASIVE_CHASE_DISTANCE = 62.0;
	private static final double FAR_EVASIVE_Y_PLANE_BONUS = 60.0;
	private static final double FAR_EVASIVE_Y_PLANE_PENALTY = 30.0;

	private static final double AFTERCAST_MAX_PITCH_DELTA_DEG = 45.0;
	private static final double EVASIVE_HORIZONTAL_BONUS = 40.0;
	private static final double EVASIVE_VERTICAL_PENALTY = 40.0;
	private static final double DAMAGE_SIDE_ORBIT_BONUS = 90.0;
	private static final double EVASIVE_DAMAGE_DOT_PENALTY = 50.0;
	private static final double DAMAGE_SIDE_DOT_PENALTY = 37.5;
	private static final double DAMAGE_THREAT_DOT_STRONG_CONE_DEG = 30.0;
	private static final double DAMAGE_THREAT_DOT_SOFT_TAIL = 0.12;
	private static final double EVASIVE_ABSY_LAYER_STEP = 0.1;
	private static final int EVASIVE_ABSY_LAYER_COUNT = 10;
	private static final double EVASIVE_FINAL_Y_DELTA_SCALE = 1.0;

	/**
	 * limitCommonflashTurn does nothing at or below this speed.
	 */
	private static final double TURN_LIMIT_SPEED_START = 0.75;

	private static final double TURN_LIMIT_DEG_MAX = 60.0;
	private static final double TURN_LIMIT_DEG_MIN = 12.5;
	/**
	 * Above the start speed, the allowed turn halves for every this much extra speed, down to
	 * TURN_LIMIT_DEG_MIN.
	 */
	private static final double TURN_LIMIT_HALF_LIFE_SPEED = 0.25;

	private static final double AAZ_BUFFER_TURN_LIMIT_DEG = 10.0;

	/**
	 * limitCommonflashAccelerationDrop acts only when the turn limit has lost more speed than this
	 * in one tick. It then holds the loss to TURN_LIMIT_ACCEL_DROP_MAX times the scale.
	 */
	private static final double TURN_LIMIT_ACCEL_DROP_GATE = -0.02;

	private static final double TURN_LIMIT_ACCEL_DROP_MAX = 0.02;

	/**
	 * forceFarVelocityInward acts only beyond this dis2.
	 */
	private static final double FAR_INWARD_FORCE_DISTANCE = 64.0;
	private static final double FAR_INWARD_MIN_TURN_DEG = 10.0;
	/**
	 * Motion or last acceleration with a dot above this against fire counts as already inward,
	 * which is within about 75.5 degrees.
	 */
	private static final double FAR_INWARD_ACCEL_STOP_DOT = 0.25;

	private static final double FAR_INWARD_DOWN_SCAN_MIN_SIZE = 20.0;
	private static final double FAR_INWARD_DOWN_SCAN_MAX_SIZE = 45.0;
	private static final int FAR_INWARD_DOWN_SCAN_STEPS = 8;


	/**
	 * Glides follow the planned chain below this dis2 and the fire direction beyond it.
	 */
	private static final double FLYSCORE_GLIDE_CHAIN_DISTANCE = 60.0;

	private static final double FLYSCORE_GLIDE_ORBIT_RADIUS = 40.0;
	/**
	 * flyscoreDistanceBandScore gives its full bonus for box distances between this and
	 * FLYSCORE_GLIDE_MAX_RADIUS.
	 */
	private static final double FLYSCORE_GLIDE_MIN_RADIUS = 39.0;
	private static final double FLYSCORE_GLIDE_MAX_RADIUS = 43.0;

	/**
	 * Below this dis2 the glide heading is blended toward the orbit tangent, fully at
	 * FLYSCORE_CLOSE_SIDE_FULL.
	 */
	private static final double FLYSCORE_CLOSE_SIDE_START = 37.0;
	private static final double FLYSCORE_CLOSE_SIDE_FULL = 23.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_START = 30.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_FULL = 20.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_MAX_RATIO = 0.5;

	private static final double FLYSCORE_OPENING_ANGLE_BONUS = 160.0;
	private static final double FLYSCORE_OPENING_ANGLE_TOLERANCE = 60.0;

	/**
	 * A damage-wall sweep that hits within this distance breaks a glide, and
	 * flyscorePlannedSweepClear sweeps this far.
	 */
	private static final double FLYSCORE_WALL_BREAK_DISTANCE = 19.0;

	private static final double FLYSCORE_WALL_SWEEP_MULT = 6.0;

	private static final double FLYSCORE_MIN_GLIDE_SPEED = 0.4;

	private static final double FLYSCORE_VELOCITY_WALL_SWEEP_MULT = 10.0;

	/**
	 * Candidate glide nodes earn the ground bonus when the gap below them is between this and
	 * FLYSCORE_GROUND_MAX, peaking at FLYSCORE_GROUND_OPTIMAL.
	 */
	private static final double FLYSCORE_GROUND_MIN = 19.0;
	private static final double FLYSCORE_GROUND_MAX = 23.0;
	private static final double FLYSCORE_GROUND_OPTIMAL = 21.0;

	private static final double FLYSCORE_ELYTRA_SPEED_THRESHOLD = 1.2;
	private static final double FLYSCORE_ELYTRA_WALL_PROBE_RANGE = 32.0;
	/**
	 * Glide speed target and cap per unit of sloweffect. It is approached by
	 * FLYSCORE_ELYTRA_SPEED_STEP per tick.
	 */
	private static final double FLYSCORE_ELYTRA_SPEED_CAP = 1.2;
	private static final double FLYSCORE_ELYTRA_SPEED_STEP = 0.15;

	/**
	 * Lowest wall-risk multipliers: plain dashes may drop to a standstill, close-ring runs keep
	 * half speed and damage-side runs keep three quarters.
	 */
	private static final double DIRECT_SPEED_WALL_RISK_MIN_MULT = 0.0;
	private static final double CLOSERING_SPEED_WALL_RISK_MIN_MULT = 0.5;
	private static final double DAMAGE_SPEED_WALL_RISK_MIN_MULT = 0.75;

	private static final int FLYSCORE_VX_CHAIN_PROBES = 180;
	/**
	 * A glide chain is reused for this many calls while the target stays near where the chain was
	 * built.
	 */
	private static final int FLYSCORE_VX_CHAIN_CACHE_TICKS = 2;
	private static final int FLYSCORE_VX_CHAIN_GOAL_TRIES = 8;

	/**
	 * commonflashDandelionNet casts this many golden-angle sphere directions.
	 */
	private static final int WALL_DANDELION_RAYS = 256;
	private static final double WALL_DANDELION_RADIUS = 4.0;
	private static final double WALL_DANDELION_ORIGIN_Y = 1.0;
	private static final double WALL_DANDELION_PUSH = 0.15;
	/**
	 * flyingWallAvoidance counts only ray hits closer than this, and the push reaches full
	 * strength at one block.
	 */
	private static final double WALL_DANDELION_PUSH_HIT_DISTANCE = 3.0;
	private static final double WALL_DANDELION_Y_SCALE = 0.7;
	private static final double WALL_DANDELION_UPWARD_LIFT_MULT = 1.8;
	private static final int WALL_DANDELION_YAW_STEPS = 16;
	private static final int WALL_DANDELION_PITCH_STEPS = 16;
	private static final double WALL_DANDELION_PITCH_MAX = 90.0;
	private static final double WALL_DANDELION_PITCH_MIN = -90.0;
	/**
	 * wallAvoidanceActivation fires on any capsule hit within this distance.
	 */
	private static final double WALL_DANDELION_ACTIVE_DISTANCE = 2.5;
	private static final int WALL_DANDELION_ACTIVE_YAW_STEPS = 16;
	private static final int WALL_DANDELION_ACTIVE_PITCH_STEPS = 4;
	private static final double WALL_DANDELION_ACTIVE_PITCH_MAX = 60.0;
	private static final double WALL_DANDELION_ACTIVE_PITCH_MIN = -60.0;
	private static final double WALL_DANDELION_VELOCITY_RAY_RANGE = 8.0;
	/**
	 * When the dandelion net's length is at most this fraction of its total pull, the surroundings
	 * count as balanced and the symmetry breaker replaces the net.
	 */
	private static final double WALL_DANDELION_SYMMETRY_DEAD_RATIO = 0.03;
	private static final double WALL_DANDELION_SYMMETRY_MAX_BLEND = 0.8;
	/**
	 * Each smoothing step moves the stored wall-push direction this fraction toward the new one.
	 * Memories older than WALL_DANDELION_SMOOTH_STALE_TICKS are ignored.
	 */
	private static final double WALL_DANDELION_SMOOTH_ALPHA = 0.25;
	private static final int WALL_DANDELION_SMOOTH_STALE_TICKS = 8;
	/**
	 * Clearance is raised to this power, so a half-clear direction pulls with 1/16 of a fully
	 * clear one.
	 */
	private static final double WALL_DANDELION_OPEN_PULL_EXPONENT = 4.0;

	private static final double ESCAPE_WALL_GUIDE_RANGE = 16.0;
	private static final double ESCAPE_WALL_GUIDE_BASE_BONUS = 20.0;
	private static final double ESCAPE_WALL_GUIDE_DOT_BONUS = 20.0;
	private static final double ESCAPE_WALL_GUIDE_RISK_PENALTY = 45.0;
	private static final double ESCAPE_WALL_GUIDE_VERTICAL_PENALTY = 30.0;
	/**
	 * The context guide may take up to this share of the wall guide when the guide points into a
	 * danger cone.
	 */
	private static final double ESCAPE_WALL_GUIDE_CONTEXT_DANGER_PULL = 0.8;
	private static final double ESCAPE_WALL_GUIDE_DANGER_CONE_DEG = 45.0;
	private static final double ESCAPE_WALL_GUIDE_DANGER_PENALTY = 45.0;
	/**
	 * Positive aa05 adds at most this share of extra pull toward the wall guide.
	 */
	private static final double ESCAPE_WALL_GUIDE_AA05_MAX_WEIGHT = 0.1;
	private static final double ESCAPE_WALL_GUIDE_MAX_TURN_DEG = 20.0;
	private static final double ESCAPE_WALL_FINAL_MAX_TURN_DEG = 20.0;
	private static final double URGENT_EVASIVE_FINAL_MAX_TURN_DEG = 20.0;
	private static final double EVASIVE_VX_CHAIN_FINAL_MAX_TURN_DEG = 20.0;

	/**
	 * Without a target, a computed wall push blocks the next one for this many ticks.
	 */
	private static final double WALL_AVOIDANCE_CD_TICKS = 6.0;

	/**
	 * Lift right above ground, and the value used when the probe finds nothing. The far value sits
	 * below GROUND_LIFT_MIN_USABLE, so open air gives no lift.
	 */
	private static final double GROUND_LIFT_NEAR = 0.108;
	private static final double GROUND_LIFT_FAR = 0.0108;
	private static final double GROUND_LIFT_MIN_USABLE = 0.02;
	private static final int GROUND_LIFT_SCAN_XZ = 4;
	private static final int GROUND_LIFT_SCAN_Y = 6;
	/**
	 * The first this-many block layers below count as distance zero in the lift probes.
	 */
	private static final int GROUND_LIFT_PLATEAU_Y = 3;

	private static final double HOVER_TARGET_SWEEP_CUBE_SIZE = 0.8;
	private static final double HOVER_TARGET_SWEEP_CENTER_Y = 0.5;
	private static final double HOVER_TARGET_SWEEP_STEP = 0.4;

	/**
	 * Fixed factor applied to the final acceleration, except for orbit, pull, damage and
	 * close-ring cases.
	 */
	private static final double SOLID_ACCEL_FIXED_SCALE = 0.8;

	/**
	 * computeSpaceCramp and flyscoreOpennessScore sample this many random points in a
	 * half-ellipsoid of 12 by 6 blocks.
	 */
	private static final int CRAMP_SAMPLE_COUNT = 200;
	private static final double CRAMP_BIG_R_HORIZ = 12.0;
	private static final double CRAMP_BIG_R_VERT = 6.0;
	private static final double CRAMP_SMALL_REL = 0.16666666666666666;
	/**
	 * The cramp score is reused for this many ticks.
	 */
	private static final int CRAMP_REFRESH_TICKS = 5;
	private static final double CRAMP_OPEN_SPEED_MULT = 0.1;
	/**
	 * A calm, fully open start adds up to this many ticks of evasive_extra_cd before the next
	 * non-emergency run.
	 */
	private static final double CRAMP_OPEN_EXTRA_CD = 26.0;

	/**
	 * Sight lost for more than this many ticks unlocks emergency dashes and forced evasive
	 * activation.
	 */
	private static final double LOST_LOS_ACTIVATION_TICKS = 16.0;
	/**
	 * Sight lost for more than this many ticks hands steering to the stored path direction when a
	 * valid path exists.
	 */
	private static final double PATHFINDING_TAKEOVER_LOST_TICKS = 20.0;

	/**
	 * For a few ticks after a direct velocity ends, motion gets this much push along the view.
	 */
	private static final double DIRECT_VELOCITY_TRANSITION_CAP = 0.03;
	private static final double DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG = 180.0;
	/**
	 * A new direct velocity is turn-limited against the last one only within this many ticks.
	 */
	private static final double DIRECT_VELOCITY_DIRECTION_FREEZE_TICKS = 6.0;

	private static final int EVASIVE_VX_CHAIN_PROBES = 24;
	private static final int EVASIVE_VX_CHAIN_FALLBACK_PROBES = 6;
	private static final int EVASIVE_VX_CHAIN_GOAL_TRIES = 3;
	/**
	 * A retreat chain is reused for this many calls before it is rebuilt.
	 */
	private static final int EVASIVE_VX_CHAIN_CACHE_TICKS = 6;
	private static final double EVASIVE_VX_MIN_RADIUS = 5.0;
	private static final double EVASIVE_VX_MAX_RADIUS = 32.0;
	private static final double EVASIVE_VX_EDGE_MAX = 8.0;
	/**
	 * A chain node closer than this counts as reached and is dropped, unless it is the last node.
	 */
	private static final double EVASIVE_VX_NODE_REACHED = 3.0;
	private static final double EVASIVE_VX_PRIMARY_PREPARE = 24.0;
	private static final double EVASIVE_VX_SECONDARY_PREPARE = 12.0;
	/**
	 * Base distances for retreat threats. Each is raised by the threat's cr_close_bonus, up to
	 * CLOSE_RING_CLOSING_BONUS_MAX.
	 */
	private static final double EVASIVE_VX_ACTIVATE_DISTANCE = 8.0;
	private static final double EVASIVE_VX_PRIMARY_SAFE = 16.0;
	private static final double EVASIVE_VX_SECONDARY_SAFE = 8.0;
	/**
	 * In velocity mode only goals whose direction aligns with velocity by at least this much are
	 * tried.
	 */
	private static final double EVASIVE_VX_VELOCITY_DOT_GOAL = 0.35;
	private static final double EVASIVE_VX_VELOCITY_DOT_BONUS = 220.0;
	private static final double EVASIVE_VX_REVERSE_DOT_PENALTY = 120.0;
	private static final double EVASIVE_VX_VERTICAL_PENALTY = 25.0;
	private static final double EVASIVE_VX_HORIZONTAL_SPEED_Y_DOT = 0.35;
	private static final double EVASIVE_VX_SPEED_STEP = 0.1;
	private static final int EVASIVE_VX_LAYER_YAW_STEPS = 3;
	private static final double EVASIVE_VX_LAYER_Y_TOLERANCE = 0.65;
	private static final double EVASIVE_VX_LAYER_VERTICAL_Y_DOT = 0.65;
	/**
	 * Height offsets of the layer sweeps. They also define the vertical bands of
	 * tryLayeredRetreatGoals.
	 */
	private static final double[] EVASIVE_VX_LAYER_Y_OFFSETS = {0.0, 4.0, -4.0};
	private static final double[] EVASIVE_VX_LAYER_RADII = {8.0, 16.0};
	private static final double[] EVASIVE_VX_VELOCITY_GUIDE_DISTANCES = {8.0, 16.0};

	private static final double CLOSE_RING_RADIUS = 8.0;
	private static final double CLOSE_RING_CLOSING_BONUS_MAX = 24.0;
	private static final double CLOSE_RING_BACK_BEND_START = 30.0;
	private static final double CLOSE_RING_BACK_BEND_FULL = 18.0;
	/**
	 * The close-ring back-bend may take at most half of the direction, reached at
	 * CLOSE_RING_BACK_BEND_FULL blocks.
	 */
	private static final double CLOSE_RING_BACK_BEND_MAX_WEIGHT = 0.5;
	private static final int CLOSE_RING_BACK_DANDELION_PROBES = 32;
	private static final int CLOSE_RING_BACK_DANDELION_TOP = 6;
	private static final double CLOSE_RING_BACK_DANDELION_MAX_TURN_DEG = 18.0;
	/**
	 * Runs one movement tick. dest1, dest3 and dest2 are the x, y and z parts of the wanted
	 * direction: pathfinding uses 0.18*dest1 on x, 0.12*dest3 on y and 0.18*dest2 on z. dis2 and
	 * dis5 are target distances used by different gates. sloweffect scales pushes and speed caps.
	 * With target false, only player following or a reset of dash state runs.
	 */
	public static void execute(LevelAccessor world, Entity entity, boolean shut, double dest1, double dest2,
			double dest3, double gapPast5, double gapBand, double closeness, double sloweffect, boolean target, double dis2,
			double dis5, double distancesafe) {
		// A missing entity, or one that fails the m_6084_ check, ends the tick before any key is
		// touched.
		if ((entity == null) || !entity.m_6084_())
			return;
		// A NaN in any numeric argument aborts the tick before state changes. The boolean
		// arguments are not checked.
		if (Double.isNaN(dest1) || Double.isNaN(dest2) || Double.isNaN(dest3) || Double.isNaN(gapPast5)
				|| Double.isNaN(gapBand) || Double.isNaN(closeness) || Double.isNaN(sloweffect) || Double.isNaN(dis2)
				|| Double.isNaN(dis5) || Double.isNaN(distancesafe))
			return;
		// The urgent kickoff vector is cleared first, so other readers only see it when
		// computeEvasiveAcceleration or applyUrgentEvasiveVelocity publish it again later in this
		// same tick.
		clearKickoffUrgentVector(entity);
		// A stunlevel above 300 ends the tick right after disableCommonflashForStun parks the
		// dash, evasive and aftercast timers.
		if (entity.getPersistentData().m_128459_("stunlevel") > 300) {
			disableCommonflashForStun(entity);
			return;
		}
		// Slowness can only lower sloweffect here. Every later push, speed target and cap uses the
		// lowered value.
		sloweffect = applyMovementSlowdownToFlashdrive(entity, sloweffect);
		// The timers count down before any layer reads them. A run started later this tick at
		// evasive_tp_cd 10 is therefore still seen as 10 by isEvasiveRunActive.
		tickEvasiveCooldown(entity);
		tickAftercastRepositionTimers(entity);
		if (!target) {
			// A true result means following handled the tick, including the non-server case, so
			// nothing else runs.
			if (handlePlayerFollowNoTarget(world, entity, sloweffect)) {
				return;
			}
			clearPlayerFollowPath(entity);
			TestProcedure.execute(world, entity);
			updateMovementMemory(entity, false, sloweffect);
			entity.m_274367_(0.6f);
			// Holding flashdrive2 at -6 or lower keeps flashReadyForSideMoves (flashdrive2 below
			// -5) true on the next targeted tick. Every evasive and aftercast timer restarts from
			// zero.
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
		// velo is the 3D speed clamped to 0.01..1.5. It only feeds the dash route lookahead.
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
		// Evasive, aftercast and near-dash moves wait until the last dash has left flashdrive2
		// below -5.
		boolean flashReadyForSideMoves = entity.getPersistentData().m_128459_("flashdrive2") < -5.0;
		double yVelocityBeforeCompose = entity.m_20184_().m_7098_();
		boolean pathfindingRun = false;

		Level level = entity.m_9236_();
		// primaryTarget is the mob's m_5448_ target. Near dashes, evasive planning and step logic
		// use it.
		Entity primaryTarget = entity instanceof Mob nearFlashMob ? nearFlashMob.m_5448_() : null;
		// fireBlocked sweeps a widened body box along the stored fire direction for dis2 blocks. A
		// blocked sweep both forces flight and breaks an active glide.
		boolean fireBlocked = fireSweepBlocked(level, entity, dis2);
		// cntlostDeep (more than 16 ticks without sight) unlocks emergency dashes and forced
		// evasion. lostSight (more than 2 ticks) already removes the close-ring override, easing
		// and turn limits.
		boolean cntlostDeep = entity.getPersistentData().m_128459_("cntlost") > LOST_LOS_ACTIVATION_TICKS
				|| entity.getPersistentData().m_128459_("cntlost2") > LOST_LOS_ACTIVATION_TICKS;
		boolean lostSight = entity.getPersistentData().m_128459_("cntlost") > 2
				|| entity.getPersistentData().m_128459_("cntlost2") > 2;
		// The close-ring flag written elsewhere is trusted only while the target is in sight.
		boolean closeRingFlashOverride = !lostSight && hasCloseRingThreat(level, entity);
		boolean rawDamageFlashOverride = hasDamageChange2(entity);

		boolean flyscoreGlideActive = entity.getPersistentData().m_128471_("flyscore_glide_active");
		// An aa05 of 1 or more ends a glide before any other test. breakFlyscoreGlide also sets a
		// 60-tick rearm.
		if (flyscoreGlideActive && entity.getPersistentData().m_128459_("aa05") >= 1.0) {
			breakFlyscoreGlide(entity);
			flyscoreGlideActive = false;
		}
		double flyscoreCurrentSpeed = entity.m_20184_().m_82553_();
		// Each break reason is evaluated only while a glide is active. The damage-wall test also
		// needs damagechange2 above 0.10.
		boolean flyscoreVelocityWallBreak = flyscoreGlideActive && flyscoreVelocityWallHit(level, entity, flyscoreCurrentSpeed);
		boolean flyscoreDamageWallBreak = flyscoreGlideActive && rawDamageFlashOverride && flyscoreDamageWallHit(level, entity);
		boolean flyscoreLosSweepBreak = flyscoreGlideActive && fireBlocked;
		// Any single reason ends the glide: a wall in the motion sweep, a close-ring threat, a
		// damage-wall hit or a blocked fire sweep.
		if (flyscoreGlideActive && (flyscoreVelocityWallBreak || closeRingFlashOverride || flyscoreDamageWallBreak || flyscoreLosSweepBreak)) {
			breakFlyscoreGlide(entity);
			flyscoreGlideActive = false;
		}
		// Damage handling is held back while the glide survives. It applies only if the glide was
		// never active or if the damage-wall test broke it.
		boolean damageFlashOverride = rawDamageFlashOverride && (!flyscoreGlideActive || flyscoreDamageWallBreak);
		boolean flyscoreMovementLock = flyscoreGlideActive;
		// A negative flashdrive2 means no dash is running, so a leftover near-chain flag must not
		// steer the next dash.
		if (entity.getPersistentData().m_128459_("flashdrive2") < 0)
			entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
		// Near strength is 1 up to 12 blocks and 0 from 28, linear between: dis2 = 20 gives 0.5.
		double nearFlashdriveStrength = nearFlashdriveStrength(dis2);
		boolean nearFlashdriveCandidate = target && primaryTarget != null && primaryTarget.m_6084_() && flashReadyForSideMoves
				&& nearFlashdriveStrength > 0;
		// The chain search, which rebuilds routes and writes cache keys, runs only for a
		// candidate. A zero vector means no valid chain and disables both near requests.
		Vec3 nearFlashdriveStartDir = nearFlashdriveCandidate ? nearFlashdriveChainDirection(level, entity, primaryTarget) : Vec3.f_82478_;
		boolean nearFlashdriveChainReady = nearFlashdriveStartDir.m_82556_() > 1.0E-6;
		boolean nearFlashdriveRequest = nearFlashdriveChainReady;
		// High status (above 100) adds a near push even when no dash starts this tick.
		boolean nearFlashdriveHighStatusRequest = entity.getPersistentData().m_128459_("status") > 100 && nearFlashdriveChainReady;
		boolean nearFlashdriveContributed = false;
		boolean nearFlashdriveHighStatusContributed = false;
		// Damage and close-ring pressure play three roles. They skip the fixed 0.8 acceleration
		// scale, make evasive runs urgent, and give the secondary path priority for a new dash.
		boolean disableSolidAccelScale = damageFlashOverride || closeRingFlashOverride;
		boolean urgentEvasiveOverride = damageFlashOverride || closeRingFlashOverride;
		boolean path2PriorityFlash = closeRingFlashOverride || damageFlashOverride;
		// Far chase needs sight and either distance above 62. Between 62 and 64 it overlaps
		// closeOrbitRange and still opens the dash gate.
		boolean farFlashdriveChase = target && !lostSight
				&& (dis5 > 62.0 || dis2 > 62.0);
		boolean farEvasiveChase = false;
		boolean closeOrbitRange = target && dis5 < 64.0 && dis2 < 64.0;
		// Outside orbit range, or in far chase, the distance gate lets an ordinary dash start.
		boolean flashDistanceGate = target && (!closeOrbitRange || farFlashdriveChase);
		// A glide blocks every dash. Otherwise lost sight can still dash after 16 ticks, and
		// close-ring, damage and near-chain requests bypass the distance gate.
		boolean flashAllowed = !flyscoreMovementLock
				&& (!lostSight && flashDistanceGate || cntlostDeep
						|| closeRingFlashOverride || damageFlashOverride || nearFlashdriveRequest);
		// Inside orbit range, with sight lost for over 16 ticks and the last dash finished, the
		// evasive planner is forced to activate.
		boolean orbitWallEvasiveOverride = !flyscoreMovementLock && flashReadyForSideMoves && closeOrbitRange
				&& cntlostDeep;
		// While gliding, dash and aftercast state are parked as in the no-target branch, so
		// nothing resumes in the middle of a glide.
		if (flyscoreMovementLock) {
			entity.getPersistentData().m_128347_("flashdrive2", Math.min(entity.getPersistentData().m_128459_("flashdrive2"), -6));
			entity.getPersistentData().m_128347_("evasive_tp_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0);
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 0);
			entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
		}
		// After losing sight for long enough, follow the stored path direction instead
		boolean pathfindingTakeoverLost = entity.getPersistentData().m_128459_("cntlost") > PATHFINDING_TAKEOVER_LOST_TICKS
				|| entity.getPersistentData().m_128459_("cntlost2") > PATHFINDING_TAKEOVER_LOST_TICKS;
		if (!flyscoreMovementLock && target && pathfindingTakeoverLost && entity.getPersistentData().m_128471_("path_valid")) {
			double pfx = entity.getPersistentData().m_128459_("pathfindingx");
			double pfy = entity.getPersistentData().m_128459_("pathfindingy");
			double pfz = entity.getPersistentData().m_128459_("pathfindingz");
			double pfLen = Math.sqrt(pfx * pfx + pfy * pfy + pfz * pfz);
			if (pfLen > 1.0E-6) {
				// The stored path vector is normalised and written into dest in the parameter
				// order: x to dest1, y to dest3, z to dest2.
				dest1 = pfx / pfLen;
				dest3 = pfy / pfLen;
				dest2 = pfz / pfLen;
				pathfindingRun = true;
			}
		}
		// flashdriveCanStartNow repeats the start test at 737 without the aftercast condition. It
		// lets far chase claim the tick before the evasive planner runs.
		boolean flashdriveActiveNow = !flyscoreMovementLock && entity.getPersistentData().m_128459_("flashdrive2") >= 0;
		boolean flashdriveCanStartNow = !shut && flashAllowed && entity.getPersistentData().m_128459_(
				"flashdrive") < 0 && entity.getPersistentData().m_128459_("status") <= 96
				&& entity.getPersistentData().m_128459_("status2") <= -3;
		// When far chase owns the tick (a dash running or about to start) and nothing urgent is
		// pending, evasive planning, evasive runs and aftercast bursts are all skipped.
		boolean farFlashdriveOwnsNow = farFlashdriveChase && !urgentEvasiveOverride
				&& (flashdriveActiveNow || flashdriveCanStartNow);
		// prepareEvasiveRun may start a run and set evasive_tp_cd to 10. The isEvasiveRunActive
		// check below sees that at once.
		if (flashReadyForSideMoves && !flyscoreMovementLock && !farFlashdriveOwnsNow) {
			prepareEvasiveRun(world, entity, target, dis2, distancesafe, lostSight,
					orbitWallEvasiveOverride || urgentEvasiveOverride, farEvasiveChase);
		}
		boolean evasiveRunActive = !farFlashdriveOwnsNow && !flyscoreMovementLock && flashReadyForSideMoves && isEvasiveRunActive(entity);
		// The orbit stays locked for the first eight ticks of a run, while evasive_tp_cd is 3..10.
		boolean evasiveOrbitLocked = !flyscoreMovementLock && flashReadyForSideMoves && isEvasiveOrbitLocked(entity);
		boolean directUrgentEvasive = false;
		if (evasiveRunActive) {
			// Fresh damage cancels a retreat-chain run, so the run direction falls back to the
			// stored run vectors.
			if (hasDamageChange2(entity) && entity.getPersistentData().m_128471_("evasive_run_chain")) {
				entity.getPersistentData().m_128379_("evasive_run_chain", false);
				clearRetreatVxChain(entity);
			}
			// An urgent run first tries to set velocity directly. If that is refused, it falls
			// back to an acceleration of length 2 times evasiveSpeedScale, which is 1.0 when
			// urgent.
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
		// headBlocked zeroes ground lift wherever lift is used below.
		boolean headBlocked = hasSolidAboveHead(level, entity);
		// With a target, the wall push is always computed and sets no cooldown. Without one,
		// flyingWallAvoidance honours and sets its 6-tick cooldown.
		Vec3 wallAvoidance = flyingWallAvoidance(level, entity, target);
		// With a target, any nonzero push counts as active. Without one, a separate 2.5-block
		// capsule probe decides, and never during an evasive run.
		boolean wallAvoidanceActive = target ? wallAvoidance.m_82556_() > 1.0E-12 : !evasiveRunActive && wallAvoidanceActivation(level, entity);
		// The path2 fallback needs a blocked 1.5-block sweep along current motion plus a valid
		// secondary path. When true, it disables orbit acceleration.
		boolean wallFallbackActive = target && !evasiveRunActive && shouldUseFutureWallPath2(level, entity);
		// An aa05 above 0.9 both clears a pending reposition and prevents a new one.
		boolean aa05BlocksBurstMoves = entity.getPersistentData().m_128459_("aa05") > 0.9;
		if (aa05BlocksBurstMoves) {
			clearAftercastReposition(entity);
		}
		// computeAftercastAccelDir writes cooldown keys, so it is called only when none of these
		// blockers holds.
		Vec3 aftercastDir = aa05BlocksBurstMoves || flyscoreMovementLock || farFlashdriveOwnsNow || !flashReadyForSideMoves || evasiveRunActive ? null
				: computeAftercastAccelDir(level, entity, target, dis5, sloweffect, lostSight,
						urgentEvasiveOverride, dis2);
		// A reposition sets its cooldown to 40. This flag then stays true through cooldown 21, so
		// for 20 ticks it blocks dash starts and orbit acceleration even after the burst direction
		// stops.
		boolean aftercastRepositionActive = !aa05BlocksBurstMoves && !farFlashdriveOwnsNow
				&& !flyscoreMovementLock
				&& flashReadyForSideMoves
				&& !evasiveRunActive
				&& (aftercastDir != null || entity.getPersistentData().m_128459_("aftercast_reposition_cd") > 20);
		// With status2 at most -5 and aattack at least 5, an expired flytick (0 or less) is
		// rearmed to 200 ticks.
		if (entity.getPersistentData().m_128459_("status2") <= -5 && entity.getPersistentData().m_128459_("aattack") >= 5
				&& entity.getPersistentData().m_128459_("flytick") <= 0) {
			entity.getPersistentData().m_128347_("flytick", 200);
		}
		// Flight runs while flytick is above 20, or with a target when status exceeds 100 or the
		// fire sweep is blocked.
		boolean shouldFly = entity.getPersistentData().m_128459_("flytick") > 20
				|| (entity.getPersistentData().m_128459_("status") > 100 || fireBlocked) && target;
		// Without flight or pathfinding, a targeted mob still gets hover lift and wall pushes
		// through the third branch.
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
		// Only one of the pathfinding, flying and hover branches builds flight acceleration.
		// slowFallDuration records how long the f_19591_ effect is applied afterward.
		if (pathfindingRun && !evasiveRunActive) {
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			// Pathfinding pushes 0.18 horizontally and 0.12 vertically per unit of direction. Wall
			// push and lift go into slowOnlyFlightAccel, which bypasses easing and the turn limit.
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
			// The flying branch starts from wall push and lift. Orbit or pull terms are then added
			// in the same variables.
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			flightAx = wallAvoidance.m_7096_();
			flightAy = Math.max(rise, wallAvoidance.m_7098_());
			flightAz = wallAvoidance.m_7094_();
			if (wallAvoidanceActive) {
				wallAvoidanceApplied = true;
				accelMode = appendAccelMode(accelMode, "wall-push");
			}
			// An evasive run without a target gets no flight push. Outside a run, the orbit side
			// may flip first when its sideways path is walled.
			if (evasiveRunActive && !target) {
				flightAx = 0.0;
				flightAy = 0.0;
				flightAz = 0.0;
			} else if (!evasiveRunActive) {
				maybeFlipOrbitDir(level, entity, dest1, dest2);
			}
			// Orbit acceleration needs orbit range and sight, with no glide, evasive lock, active
			// reposition or path2 fallback.
			boolean orbitAccel = !flyscoreMovementLock && !evasiveOrbitLocked && !aftercastRepositionActive && !lostSight
					&& !wallFallbackActive && closeOrbitRange;
			if (orbitAccel) {
				// orbitPush is positive beyond 24 blocks and negative inside, 0.03 per 6 blocks,
				// clamped to ±0.12: dis5 = 30 gives 0.03 and dis5 = 18 gives -0.03.
				double orbitPush = Math.max(-0.12, Math.min(0.12, (dis5 - 24.0) / 6.0 * 0.03));
				// dir is the persistent orbit side, ±1. It picks which perpendicular of dest the
				// orbit follows.
				double dir = entity.getPersistentData().m_128459_("dir");
				double steepYFactor = steepYAttenuation(dest3);
				// radialDir is the horizontal part of dest, or the horizontal motion when dest is
				// vertical, and +x as a last resort.
				Vec3 radialDir = horizontalRadialDir(entity, dest1, dest2);
				// This probe acceleration is built only to measure how far the motion plus this
				// push would run before meeting a block.
				Vec3 orbitProbeAccel = new Vec3(
						flightAx + (-dest2 * dir) + radialDir.m_7096_() * orbitPush,
						flightAy + 0.05 * dest3 * steepYFactor,
						flightAz + (dest1 * dir) + radialDir.m_7094_() * orbitPush
				);
				double orbitSweepScale = currentMotionSweepStrength(level, entity, orbitProbeAccel);
				double orbitStrength = 0.0 - 0.0 * Math.max(0.0, Math.min(1.0, (dis5 - 16.0) / 20.0));
				// Range strength scales the radial push from 1.0 at 16 blocks down to 0.1 at 40
				// and beyond.
				double rangeStrength = horizontalRangeStrength(dis5);
				// Under 12 blocks the push is fixed at -0.1, ignoring walls. Otherwise it is
				// reduced by range strength and the sweep scale.
				double pushPullSweepScale = dis5 < 12.0 ? 1.0 : orbitSweepScale;
				if (dis5 < 12.0) {
					orbitPush = -0.1;
				} else {
					orbitPush *= rangeStrength * pushPullSweepScale;
				}
				// Steep vertical angles to the target pull the orbit inward
				if (dis5 < 40.0) {
					double steepAngle = Math.toDegrees(Math.asin(Math.max(0.0, Math.min(1.0, Math.abs(dest3)))));
					if (steepAngle > ORBIT_STEEP_PUSH_ANGLE_START) {
						// Worked case: dest3 = 0.707 is 45 degrees, so t = 0.25 and orbitPush
						// drops by 0.05 + 0.0125 + 0.00625 = 0.06875.
						double t = Math.max(0.0, Math.min(1.0, (steepAngle - ORBIT_STEEP_PUSH_ANGLE_START) / 60.0));
						orbitPush -= ORBIT_STEEP_PUSH_MIN + ORBIT_STEEP_PUSH_MID_GAIN * t + ORBIT_STEEP_PUSH_CURVE_GAIN * t * t;
					}
				}
				orbitStrength = rangeStrength * orbitSweepScale * Math.max(0.0, Math.min(0.0, 0.0 - velo2d));
				double orbitAx = (-dest2 * dir) * orbitStrength + radialDir.m_7096_() * orbitPush;
				double orbitAz = (dest1 * dir) * orbitStrength + radialDir.m_7094_() * orbitPush;
				// A wall push replaces the orbit completely in x and z. Only the vertical part
				// keeps the larger of lift and push.
				if (wallAvoidanceActive) {
					flightAx = wallAvoidance.m_7096_();
					flightAy = Math.max(flightAy, wallAvoidance.m_7098_());
					flightAz = wallAvoidance.m_7094_();
					wallAvoidanceApplied = true;
					accelMode = appendAccelMode(accelMode, "wall-orbit-replace");
				} else {
					// The orbit is tested against the motion it would produce next tick. A hit
					// anywhere in the 1.5-block sweep with a valid path2 counts as blocked.
					Vec3 predictedOrbitMotion = entity.m_20184_().m_82520_(flightAx + orbitAx, flightAy, flightAz + orbitAz);
					boolean rawOrbitBlocked = shouldUseFutureWallPath2(level, entity, predictedOrbitMotion);
					// Keep the orbit blocked for a few ticks after the predicted path hits a wall
					double orbitHold = entity.getPersistentData().m_128459_("orbit_block_hold");
					if (rawOrbitBlocked) {
						// A fresh block resets the hold to 12 ticks. It then drops by one per
						// flying tick, so the orbit stays off for 12 ticks after the last blocked
						// prediction.
						orbitHold = ORBIT_BLOCK_HOLD_TICKS;
					} else if (orbitHold > 0) {
						orbitHold -= 1.0;
					}
					entity.getPersistentData().m_128347_("orbit_block_hold", orbitHold);
					boolean predictedOrbitBlocked = orbitHold > 0;
					// While held, the orbit becomes a radial pull of 0.12 times range and sweep
					// strength. A small vertical term is added, limited to ±0.02 by the current
					// vertical speed.
					if (predictedOrbitBlocked && !evasiveRunActive) {
						double pullStrength = horizontalRangeStrength(dis5) * pushPullSweepScale;
						flightAx += 0.12 * pullStrength * radialDir.m_7096_();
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
				// When the target is outside orbit range and dashing is not allowed, the same pull
				// is used. Its sweep scale is measured with the pull itself as the probe.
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
					// Both strengths lie in 0..1, so the pull never exceeds 0.12 horizontally.
					double pullStrength = horizontalRangeStrength(dis5) * currentMotionSweepStrength(level, entity, pullProbeAccel);
					flightAx += 0.12 * pullStrength * radialDir.m_7096_();
					flightAy += (0.01 + 0.01 * dest3 * steepYFactor) * Math.min(0.02, Math.max(0.02 - Math.abs(entity.m_20184_().m_7098_()), -0.02));
					flightAz += 0.12 * pullStrength * radialDir.m_7094_();
					accelMode = appendAccelMode(accelMode, "pull");
				}
			}
			// Flying keeps the f_19591_ effect for 45 ticks, longer than the 20 used by
			// pathfinding and hover.
			slowFallDuration = 45;
		} else if (targetHoverWallAccel) {
			double rise = headBlocked ? 0.0 : usableGroundLiftAcceleration(level, entity);
			// A blocked hover sweep to the target forces at least the near-ground lift of 0.108,
			// unless the head is blocked.
			if (!headBlocked && hoverSweepBlocked) {
				rise = Math.max(rise, GROUND_LIFT_NEAR);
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
			// The slow effect is applied only when the hover actually lifts or pushes.
			if (flightAy > 0 || wallAvoidanceApplied) {
				slowFallDuration = 20;
			}
		}
		// A running or starting dash owns the tick when there is sight and nothing urgent. Flight
		// acceleration is then dropped entirely.
		boolean flashdriveOwnsFlight = !flyscoreMovementLock && target && !lostSight && !urgentEvasiveOverride
				&& (farFlashdriveOwnsNow || entity.getPersistentData().m_128459_("flashdrive2") >= 0);
		if ((pathfindingRun || shouldFly || targetHoverWallAccel) && !flashdriveOwnsFlight) {
			Vec3 flightAccel = new Vec3(flightAx, flightAy, flightAz);
			if (slowOnlyFlightAccel.m_82556_() > 1.0E-12) {
				slowOnlyAccel = slowOnlyAccel.m_82549_(slowOnlyFlightAccel.m_82490_(sloweffect));
			}
			// usesGroundHoverOrWallBounceMode looks only at the last appended mode. Hover and
			// wall-push go into slowOnlyAccel, scaled by sloweffect and never eased. All other
			// modes go into rawAccel.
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
			// Within 60 blocks the glide follows the cached chain. Farther out it follows the fire
			// direction or the m_20252_ fallback.
			Vec3 chainDir = flyscoreChainDirection(level, entity, glideTarget);
			boolean flyscoreOrbitRange = dis2 < FLYSCORE_GLIDE_CHAIN_DISTANCE;
			Vec3 glideDir = flyscoreOrbitRange ? chainDir : fallbackFlyscoreDirection(entity);
			// The glide writes velocity directly, so it adds nothing to rawAccel.
			if (steerFlyscoreElytraVelocity(level, entity, glideTarget, glideDir, sloweffect, dis2)) {
				accelMode = appendAccelMode(accelMode, flyscoreOrbitRange ? "flyscore-elytra-orbit" : "flyscore-elytra");
			}
			if (entity instanceof LivingEntity living) {
				if (!living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
				}
			}
		}
		// Any engaged, flying, gliding, dashing or m_20142_ state counts as running. That raises
		// aa03 and stops the shore pull.
		updateMovementMemory(entity,
				target || pathfindingRun || shouldFly || flyscoreMovementLock || entity.m_20142_()
						|| entity.getPersistentData().m_128459_("flashdrive") > 0,
				sloweffect);

		// A dash starts only when flashdrive is negative, status is at most 96, status2 at most
		// -3, no aftercast reposition holds and shut is false.
		if (flashAllowed && !aftercastRepositionActive && entity.getPersistentData().m_128459_("flashdrive") < 0
				&& entity.getPersistentData().m_128459_("status") <= 96
				&& entity.getPersistentData().m_128459_("status2") <= -3
				&& !shut) {
			double flashDest1;
			double flashDest2;
			double flashDest3;
			// A near request dashes toward the first chain node instead of dest. Scaling by 0.2
			// matches the length ordinary dashes store.
			if (nearFlashdriveRequest) {
				Vec3 nearDir = nearFlashdriveStartDir.m_82541_();
				flashDest1 = 0.2 * nearDir.m_7096_();
				flashDest2 = 0.2 * nearDir.m_7098_();
				flashDest3 = 0.2 * nearDir.m_7094_();
				entity.getPersistentData().m_128379_("near_flashdrive_chain_active", true);
			} else {
				// The stored keys are x, y, z order, so dest3 (y) goes to dest2 and dest2 (z) goes
				// to dest3. steerFlashdriveVelocity reads them back in that order.
				flashDest1 = 0.2 * dest1;
				flashDest2 = 0.2 * dest3;
				flashDest3 = 0.2 * dest2;
				double flashLen = Math.sqrt(flashDest1 * flashDest1 + flashDest2 * flashDest2 + flashDest3 * flashDest3);
				// Lookahead is current speed plus three ticks of the dash push, kept between 0.5
				// and 10 blocks.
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
					// The path2 direction keeps the original dash length, so only the heading
					// changes.
					if (pfLen > 1.0E-6) {
						Vec3 path2Dir = new Vec3(pfx / pfLen, pfy / pfLen, pfz / pfLen);
						flashDest1 = flashLen * path2Dir.m_7096_();
						flashDest2 = flashLen * path2Dir.m_7098_();
						flashDest3 = flashLen * path2Dir.m_7094_();
					}
				}
				// An ordinary dash clears the near flag, so the active-dash branch steers by the
				// stored dest.
				entity.getPersistentData().m_128379_("near_flashdrive_chain_active", false);
			}
			{
				// Both counters start at 10. While flashdrive2 is 0 or more, the active-dash
				// branch below steers on every tick.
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
		if (!flyscoreMovementLock && entity.getPersistentData().m_128459_("flashdrive2") >= 0) {
			entity.m_274367_(0.6f);
			// A near-chain dash replans every tick. It adds acceleration of 0.10 (0.15 when status
			// is above 100) times near strength, and rewrites dest to the new heading.
			if (entity.getPersistentData().m_128471_("near_flashdrive_chain_active")) {
				double nearStrengthNow = nearFlashdriveStrength(dis2);
				Vec3 nearDir = primaryTarget != null && primaryTarget.m_6084_() && nearStrengthNow > 0
						? nearFlashdriveChainDirection(level, entity, primaryTarget) : Vec3.f_82478_;
				if (nearDir.m_82556_() > 1.0E-6) {
					syncFlashdriveDestToDirection(entity, nearDir, 0.2);
					boolean nearHighStatusNow = entity.getPersistentData().m_128459_("status") > 100;
					double nearAcceleration = nearHighStatusNow ? NEAR_FLASHDRIVE_HIGH_STATUS_ACCELERATION : NEAR_FLASHDRIVE_ACCELERATION;
					// For example, at dis2 = 20 with normal status, 0.10 * 0.5 = 0.05 is added
					// along the chain direction.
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
				// An ordinary dash overrides velocity directly inside steerFlashdriveVelocity. The
				// effect is refreshed only when steering succeeded.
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
			// Without an active dash, a fast flying mob may instead hop up a one-block step.
			accelMode = appendAccelMode(accelMode, "step-teleport");
		}
		if (!flyscoreMovementLock && nearFlashdriveHighStatusRequest && !nearFlashdriveContributed) {
			// This push is the reason nearFlashdriveHighStatusContributed picks the high-status
			// speed cap at the end.
			rawAccel = rawAccel.m_82549_(nearFlashdriveStartDir.m_82541_().m_82490_(NEAR_FLASHDRIVE_HIGH_STATUS_ACCELERATION * nearFlashdriveStrength));
			accelMode = appendAccelMode(accelMode, "near-flashdrive-highstatus");
			nearFlashdriveContributed = true;
			nearFlashdriveHighStatusContributed = true;
			if (entity instanceof LivingEntity living) {
				if (!living.m_9236_().m_5776_()) {
					living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
				}
			}
		}
		// If a flight branch already added the wall push, only the larger vertical value is added
		// again. Otherwise the wall push replaces the aftercast's horizontal part.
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
		// Easing runs on the raw sum. The result is then scaled by sloweffect and, unless the mode
		// contains urgent, by accelerationSpeedDamp.
		Vec3 easedAccel = scaleFinalAcceleration(entity,
				easeTargetAcceleration(entity, target, accelMode, rawAccel, lostSight, urgentEvasiveOverride), sloweffect,
				accelMode);
		// A direct urgent velocity was already set, so zero acceleration is remembered and the
		// composed layers are discarded.
		if (directUrgentEvasive) {
			rememberCommonflashAcceleration(entity, Vec3.f_82478_);
		} else if (easedAccel.m_82556_() > 1.0E-12) {
			if (closeRingFlashOverride) {
				// The back-bend is recorded in accelMode only when it actually changed the vector.
				Vec3 bentAccel = applyCloseRingBackBendToAcceleration(level, entity, easedAccel, dis2);
				if (bentAccel.m_82546_(easedAccel).m_82556_() > 1.0E-12) {
					easedAccel = bentAccel;
					accelMode = appendAccelMode(accelMode, "closering-backbend");
				}
			}
			// Orbit and pull layers carry their own sweep scaling, so they skip the fixed 0.8
			// factor, as do damage and close-ring overrides.
			boolean orbitLayerScaled = accelMode.contains("orbit") || accelMode.contains("pull");
			if (!disableSolidAccelScale && !orbitLayerScaled) {
				double solidAccelScale = SOLID_ACCEL_FIXED_SCALE;
				if (solidAccelScale < 0.999) {
					accelMode = appendAccelMode(accelMode, "solid-scale");
					easedAccel = easedAccel.m_82490_(solidAccelScale);
				}
			}
			Vec3 currentVelocity = entity.m_20184_();
			// Velocity is turned toward the desired velocity by a speed-dependent angle. Any speed
			// lost through that turn is then limited.
			Vec3 desiredVelocity = currentVelocity.m_82549_(easedAccel);
			Vec3 turnLimitedVelocity = limitCommonflashTurn(entity, currentVelocity, desiredVelocity, accelMode, lostSight,
					urgentEvasiveOverride, dis2);
			entity.m_20256_(limitCommonflashAccelerationDrop(entity, currentVelocity, turnLimitedVelocity, accelMode,
					finalAccelerationScale(entity, sloweffect, accelMode), lostSight, urgentEvasiveOverride));
		} else {
			rememberCommonflashAcceleration(entity, Vec3.f_82478_);
		}
		// Hover and wall-push acceleration is added after the turn limit, so it can change
		// direction freely.
		if (!directUrgentEvasive && slowOnlyAccel.m_82556_() > 1.0E-12) {
			entity.m_20256_(entity.m_20184_().m_82549_(slowOnlyAccel));
		}
		// Shortly after a direct-velocity layer stops, a small push along the view is added.
		applyDirectVelocityTransitionViewBoost(entity, target, directUrgentEvasive);
		// The sweep brake caps speed by the clear distance ahead. It is skipped while gliding,
		// under close-ring or damage pressure, or with sight lost.
		if (!flyscoreMovementLock && !closeRingFlashOverride && !hasDamageChange2(entity) && !lostSight) {
			applySweepBrake(level, entity);
		}
		// Beyond 64 blocks the velocity is bent back toward the fire direction.
		forceFarVelocityInward(entity, dis2);
		if (!containsGroundHoverOrWallBounceMode(accelMode)) {
			Vec3 mNow = entity.m_20184_();
			double scaledY = yVelocityBeforeCompose + (mNow.m_7098_() - yVelocityBeforeCompose) * 1.0;
			entity.m_20256_(new Vec3(mNow.m_7096_(), scaledY, mNow.m_7094_()));
		}
		double evasiveClampCap;
		// The final cap depends on which layer drove the tick: glide 1.2*slow, urgent run
		// 1.5*slow, other runs 1.35 times the cramp scale, near dashes 1.0*slow, everything else
		// 1.35.
		if (flyscoreMovementLock) {
			evasiveClampCap = Math.max(0.05, FLYSCORE_ELYTRA_SPEED_CAP * sloweffect);
		} else if (urgentEvasiveOverride && evasiveRunActive) {
			evasiveClampCap = 1.5 * sloweffect;
		} else if (evasiveRunActive) {
			evasiveClampCap = MAX_FLASH_SPEED * evasiveSpeedScale(world, entity, farEvasiveChase);
		} else if (nearFlashdriveHighStatusContributed) {
			evasiveClampCap = Math.max(0.05, NEAR_FLASHDRIVE_HIGH_STATUS_SPEED_CAP * sloweffect);
		} else if (nearFlashdriveContributed) {
			evasiveClampCap = Math.max(0.05, NEAR_FLASHDRIVE_SPEED_CAP * sloweffect);
		} else {
			evasiveClampCap = MAX_FLASH_SPEED;
		}
		clampEntitySpeed(entity, evasiveClampCap);
		debugAccelMode(level, entity, accelMode, dis2, dis5);
		return;
	}

	/** While flying fast, lifts the entity onto a low obstacle directly ahead of its motion. */
	private static boolean tryFlashdriveStepTeleport(Level level, Entity entity) {
		// Only entities with a positive flytick can hop.
		if (level == null || entity.getPersistentData().m_128459_("flytick") <= 0.0D)
			return false;

		Vec3 motion = entity.m_20184_();
		double speed = motion.m_82553_();
		// Slow movers never hop.
		if (speed <= 0.4D)
			return false;

		// ux and uz are parts of the 3D unit motion, so the probe box moves less than one block
		// sideways when the motion also has vertical speed.
		double ux = motion.m_7096_() / speed;
		double uz = motion.m_7094_() / speed;
		AABB footAhead = entity.m_20191_().m_82386_(ux, 0.01D, uz).m_82400_(0.01D);
		if (!containsSolid(level, footAhead))
			return false;

		// The top of the tallest collision box in the probe region becomes the step height.
		double topWorldY = Double.NEGATIVE_INFINITY;
		for (VoxelShape shape : level.m_186434_(entity, footAhead)) {
			for (AABB box : shape.m_83299_()) {
				if (box.f_82292_ > topWorldY)
					topWorldY = box.f_82292_;
			}
		}
		// The value stays at negative infinity only when no collision box was listed.
		if (topWorldY <= -1.0E30D)
			return false;

		// The hop needs speed above max(0.5 - vy, 0.25). Level flight needs more than 0.5, and a
		// fall at 0.5 needs more than 1.0.
		double denom = Math.min(Double.POSITIVE_INFINITY, Math.max(0.5D - motion.m_7098_(), 0.25D));
		if (speed / denom <= 1.0D)
			return false;

		double destX = entity.m_20185_() + ux;
		double baseY = entity.m_20186_();
		double desiredTop = topWorldY + 0.01D;
		// destY is clamped to baseY..baseY + 1, allowing at most a one-block rise, and to
		// -63..9999.
		double destY = Math.min(9999.0D, Math.max(Math.min(baseY + 1.0D, Math.max(baseY, desiredTop)), -63.0D));
		double destZ = entity.m_20189_() + uz;

		AABB endBox = entity.m_20191_().m_82386_(destX - entity.m_20185_(), destY - entity.m_20186_(), destZ - entity.m_20189_()).m_82400_(0.01D);
		// The moved body box must be free of blocking solids, or the hop is refused with no
		// change.
		if (containsSolid(level, endBox))
			return false;

		entity.m_6021_(destX, destY, destZ);
		// For a ServerPlayer the new position is also sent through its f_8906_ field.
		if (entity instanceof ServerPlayer player) {
			player.f_8906_.m_9774_(destX, destY, destZ, entity.m_146908_(), entity.m_146909_());
		}
		return true;
	}

	/**
	 * Reads only the close_ring_speed_threat flag. A null entity counts as no threat.
	 */
	private static boolean hasCloseRingThreat(Level level, Entity entity) {
		if (entity != null)
			return entity.getPersistentData().m_128471_("close_ring_speed_threat");
		return false;
	}

	/** Finds the first solid wall/floor/ceiling in the direction the planned burst would move. */
	public static double plannedBurstWallDistance(Level level, Entity entity, Vec3 plannedDir) {
		if (level == null || entity == null || plannedDir == null || plannedDir.m_82556_() < 1.0E-12D)
			return BURST_WALL_SWEEP_MAX_DISTANCE;
		Vec3 dir = plannedDir.m_82541_();
		AABB body = entity.m_20191_();
		// maxCheck only sets the sample count: 38 steps spread travel from 1 to 20 blocks in steps
		// of 0.5.
		double maxCheck = 38.0D;
		int steps = Math.max(1, (int) Math.ceil(maxCheck));
		for (int i = 0; i <= steps; i++) {
			double travel = BURST_WALL_SWEEP_MIN_DISTANCE + 19.0D * i / steps;
			AABB sample = body.m_82386_(dir.m_7096_() * travel, dir.m_7098_() * travel, dir.m_7094_() * travel);
			if (containsSolid(level, sample))
				return travel;
		}
		// A clear sweep, like invalid input, reports 20, which callers read as no wall.
		return BURST_WALL_SWEEP_MAX_DISTANCE;
	}

	/**
	 * Cancels the burst when a wall is within 16 blocks; otherwise reduces burst acceleration and blends
	 * the direction toward an open gap as the wall gets closer.
	 */
	public static Vec3 burstWallAdjustedAcceleration(Level level, Entity entity, Vec3 plannedDir, double magnitude) {
		if (plannedDir == null || plannedDir.m_82556_() < 1.0E-12D || magnitude <= 0.0D)
			return Vec3.f_82478_;
		Vec3 base = plannedDir.m_82541_();
		// A positive aa05 first bends the base direction through the escape wall guide before the
		// wall is measured.
		double aa05Raw = entity == null ? 0.0D : Math.max(0.0D, Math.min(1.0D, entity.getPersistentData().m_128459_("aa05")));
		if (aa05Raw > 0.0D) {
			Vec3 guidedBase = chooseEscapeWallGuidedDirection(level, entity, base);
			if (guidedBase.m_82556_() > 1.0E-12D)
				base = guidedBase.m_82541_();
		}
		double wallDistance = plannedBurstWallDistance(level, entity, base);
		// Inside 16 blocks the burst is cancelled outright and zero is returned.
		if (wallDistance < 16.0D)
			return Vec3.f_82478_;
		// Between 16 and 20 blocks, blend = (20 - d)/15. At 17 blocks blend is 0.2 and the speed
		// scale is 1 - 0.15 = 0.85.
		double blend = burstWallBlend(wallDistance);
		double speedScale = 1.0D - 0.75D * blend;
		Vec3 outDir = base;
		if (blend > 1.0E-6D) {
			Vec3 wallGuide = burstWallOutwardDirection(level, entity);
			if (wallGuide.m_82556_() > 1.0E-12D) {
				// The direction is also blended toward the open-space net by the same weight.
				Vec3 mixed = base.m_82490_(1.0D - blend).m_82549_(wallGuide.m_82541_().m_82490_(blend));
				outDir = mixed.m_82556_() > 1.0E-12D ? mixed.m_82541_() : wallGuide.m_82541_();
			}
		}
		return outDir.m_82490_(magnitude * Math.max(BURST_WALL_MIN_ACCEL_SCALE, Math.min(1.0D, speedScale)));
	}

	/**
	 * Maps wall distance to a 0..1 weight: 0 from 20 blocks, 1 at 5 or closer, linear between.
	 */
	private static double burstWallBlend(double wallDistance) {
		if (wallDistance >= 20.0D)
			return 0.0D;
		if (wallDistance <= BURST_WALL_FULL_DISTANCE)
			return 1.0D;
		return Math.max(0.0D, Math.min(1.0D, (20.0D - wallDistance) / 15.0D));
	}

	/**
	 * Returns the open-space net direction within 20 blocks, bent off the close-ring threat when
	 * it points within 4 degrees of it.
	 */
	private static Vec3 burstWallOutwardDirection(Level level, Entity entity) {
		Vec3 guide = commonflashDandelionNet(level, entity, 20.0D);
		if (guide.m_82556_() < 1.0E-12D)
			return Vec3.f_82478_;
		guide = guide.m_82541_();
		Entity threat = resolveCloseRingThreatEntity(level, entity);
		if (threat == null)
			return guide;
		Vec3 toThreat = entityCenter(threat).m_82546_(entityCenter(entity));
		if (toThreat.m_82556_() < 1.0E-12D)
			return guide;
		toThreat = toThreat.m_82541_();
		double dot = Math.max(-1.0D, Math.min(1.0D, guide.m_82526_(toThreat)));
		double coneDot = Math.cos(Math.toRadians(BURST_WALL_CLOSERING_AVOID_CONE_DEG));
		if (dot <= coneDot)
			return guide;
		// Inside the cone, t rises from 0 at the 4-degree edge to 1 dead on the threat and is
		// squared, so small overlaps bend little.
		double t = Math.max(0.0D, Math.min(1.0D, (dot - coneDot) / Math.max(1.0E-9D, 1.0D - coneDot)));
		t *= t;
		// side is the guide with its threat-ward part removed. A guide aimed exactly at the threat
		// uses the reverse direction instead.
		Vec3 side = guide.m_82546_(toThreat.m_82490_(dot));
		Vec3 avoid = side.m_82556_() > 1.0E-12D ? side.m_82541_() : toThreat.m_82490_(-1.0D);
		Vec3 adjusted = guide.m_82490_(1.0D - t).m_82549_(avoid.m_82490_(t));
		return adjusted.m_82556_() > 1.0E-12D ? adjusted.m_82541_() : avoid.m_82541_();
	}

	/**
	 * Finds the entity whose UUID string is stored in close_ring_threat_uuid, but only while the
	 * threat flag is set.
	 */
	private static Entity resolveCloseRingThreatEntity(Level level, Entity entity) {
		if (level == null || entity == null || !entity.getPersistentData().m_128471_("close_ring_speed_threat"))
			return null;
		String id = entity.getPersistentData().m_128461_("close_ring_threat_uuid");
		if (id == null || id.isEmpty())
			return null;
		try {
			UUID uuid = UUID.fromString(id);
			// On a ServerLevel the lookup goes through m_8791_. Elsewhere it scans a box 32 blocks
			// around the entity for a matching UUID.
			if (level instanceof ServerLevel serverLevel)
				return serverLevel.m_8791_(uuid);
			List<Entity> matches = level.m_6443_(Entity.class, entity.m_20191_().m_82400_(32.0D),
					candidate -> candidate != entity && candidate.m_6084_() && candidate.m_20148_().equals(uuid));
			return matches.isEmpty() ? null : matches.get(0);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static Vec3 entityCenter(Entity entity) {
		return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
	}

	/**
	 * Gap between two boxes from per-axis separation, zero on overlapping axes. Boxes 3 apart in x
	 * that overlap in y and z give 3.
	 */
	private static double bboxToBboxDistance(AABB a, AABB b) {
		double dx = Math.max(0.0D, Math.max(a.f_82288_ - b.f_82291_, b.f_82288_ - a.f_82291_));
		double dy = Math.max(0.0D, Math.max(a.f_82289_ - b.f_82292_, b.f_82289_ - a.f_82292_));
		double dz = Math.max(0.0D, Math.max(a.f_82290_ - b.f_82293_, b.f_82290_ - a.f_82293_));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static void disableCommonflashForStun(Entity entity) {
		// Only a positive flytick is ended. A negative one keeps its value.
		if (entity.getPersistentData().m_128459_("flytick") > 0.0D)
			entity.getPersistentData().m_128347_("flytick", -1.0D);
		// flashdrive is raised to at least 10, which blocks new dash starts until it is negative
		// again. flashdrive2 = -6 stops any dash from steering.
		entity.getPersistentData().m_128347_("flashdrive", Math.max(entity.getPersistentData().m_128459_("flashdrive"), 10.0D));
		entity.getPersistentData().m_128347_("flashdrive2", -6.0D);
		entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
		entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		entity.getPersistentData().m_128347_("evasive_extra_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		clearTargetAccelerationEase(entity);
	}

	/**
	 * Counts four cooldowns down by one per tick, never below zero.
	 */
	private static void tickEvasiveCooldown(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		if (cd > 0.0D) {
			double nextCd = Math.max(0.0D, cd - 1.0D);
			entity.getPersistentData().m_128347_("evasive_tp_cd", nextCd);
			// The damage-side latch is released on the tick the evasive cooldown reaches zero.
			if (nextCd <= 0.0D)
				entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		}
		double extraCd = entity.getPersistentData().m_128459_("evasive_extra_cd");
		if (extraCd > 0.0D)
			entity.getPersistentData().m_128347_("evasive_extra_cd", Math.max(0.0D, extraCd - 1.0D));
		double wallCd = entity.getPersistentData().m_128459_("wall_avoidance_cd");
		if (wallCd > 0.0D)
			entity.getPersistentData().m_128347_("wall_avoidance_cd", Math.max(0.0D, wallCd - 1.0D));
		double dirCd = entity.getPersistentData().m_128459_("dir_flip_cd");
		if (dirCd > 0.0D)
			entity.getPersistentData().m_128347_("dir_flip_cd", Math.max(0.0D, dirCd - 1.0D));
	}

	/**
	 * Same countdown for the three aftercast timers. computeAftercastAccelDir replays a burst
	 * while the cooldown passes 39 down to 35.
	 */
	private static void tickAftercastRepositionTimers(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("aftercast_reposition_cd");
		if (cd > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", Math.max(0.0D, cd - 1.0D));
		double bigAccelCd = entity.getPersistentData().m_128459_("aftercast_big_accel_cd");
		if (bigAccelCd > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", Math.max(0.0D, bigAccelCd - 1.0D));
		double check = entity.getPersistentData().m_128459_("aftercast_reposition_check");
		if (check > 0.0D)
			entity.getPersistentData().m_128347_("aftercast_reposition_check", Math.max(0.0D, check - 1.0D));
	}

	/**
	 * Also zeroes the stored burst direction, so a sustain window cannot resume.
	 */
	private static void clearAftercastReposition(Entity entity) {
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dx", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dy", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_repo_dz", 0.0D);
	}

	/**
	 * A run lasts while evasive_tp_cd is in (0, 10]. Starting a run sets it to 10, so a run spans
	 * ten ticks of countdown.
	 */
	private static boolean isEvasiveRunActive(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		return cd > 0.0D && cd <= 10.0D;
	}

	/**
	 * Locks the orbit for cooldown values 10 down to 3, the first eight ticks of a run.
	 */
	private static boolean isEvasiveOrbitLocked(Entity entity) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		return cd >= 3.0D && cd <= 10.0D;
	}

	/**
	 * 0.1 + 0.9*(40 - dis5)/24, clamped to 0.1..1. At 16 blocks or closer it is 1, at 28 it is
	 * 0.55, at 40 and beyond 0.1.
	 */
	private static double horizontalRangeStrength(double dis5) {
		return Math.max(0.1D, Math.min(1.0D, 0.1D + ((40.0D - dis5) / 24.0D) * 0.9D));
	}

	/**
	 * Scales vertical orbit terms by the pitch of dest3: 1 up to 30 degrees, 0.2 at 90, linear
	 * between. dest3 = 0.866 (60 degrees) gives 0.6.
	 */
	private static double steepYAttenuation(double dest3) {
		double angle = Math.toDegrees(Math.asin(Math.max(0.0D, Math.min(1.0D, Math.abs(dest3)))));
		if (angle <= 30.0D)
			return 1.0D;
		if (angle >= 90.0D)
			return 0.2D;
		return 1.0D - 0.8D * ((angle - 30.0D) / 60.0D);
	}

	/**
	 * Falls back to horizontal motion, then to +x, so callers always get a horizontal unit vector.
	 */
	private static Vec3 horizontalRadialDir(Entity entity, double dest1, double dest2) {
		double hMag = Math.sqrt(dest1 * dest1 + dest2 * dest2);
		if (hMag > 1.0E-4D)
			return new Vec3(dest1 / hMag, 0.0D, dest2 / hMag);

		double mvx = entity.m_20184_().m_7096_();
		double mvz = entity.m_20184_().m_7094_();
		double mvMag = Math.sqrt(mvx * mvx + mvz * mvz);
		if (mvMag > 1.0E-4D)
			return new Vec3(mvx / mvMag, 0.0D, mvz / mvMag);
		return new Vec3(1.0D, 0.0D, 0.0D);
	}

	/**
	 * The golden angle in radians. sphericalDandelionDirection advances the azimuth by it for each
	 * sample, so samples never line up.
	 */
	private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));

	/**
	 * 0 up to 16 blocks, 1 from 32, linear between.
	 */
	private static double pullDistanceStrength(double dis5) {
		return Math.max(0.0D, Math.min(1.0D, (dis5 - 16.0D) / 16.0D));
	}

	/**
	 * Tracks the last shore position, a counter of time spent in the states tested by m_20069_ and
	 * m_20077_, and the aa03 running meter.
	 */
	private static void updateMovementMemory(Entity entity, boolean run, double sloweffect) {
		// The shore point is recorded only while m_20096_ holds and neither of the other two tests
		// does.
		if (entity.m_20096_() && !entity.m_20069_() && !entity.m_20077_()) {
			entity.getPersistentData().m_128347_("shorex", entity.m_20185_());
			entity.getPersistentData().m_128347_("shorey", entity.m_20186_());
			entity.getPersistentData().m_128347_("shorez", entity.m_20189_());
		}
		if (!run && (entity.m_20069_() || entity.m_20077_())) {
			// watering climbs by one for each non-running tick in those states, up to 300, and
			// falls by one otherwise.
			entity.getPersistentData().m_128347_("watering", Math.min(300.0D, Math.max(entity.getPersistentData().m_128459_("watering") + 1.0D, 0.0D)));
			// After 200 such ticks, a shore more than 5 to 6 blocks away sideways pulls the mob
			// 0.02 times sloweffect and speed damping. aa03 also rises by 1.5.
			if (entity.getPersistentData().m_128459_("watering") > 200.0D) {
				double dx = entity.getPersistentData().m_128459_("shorex") - entity.m_20185_();
				double dz = entity.getPersistentData().m_128459_("shorez") - entity.m_20189_();
				double dis = Math.sqrt(Math.max(dx * dx + dz * dz, 0.01D));
				if (dis > 5.0D + Math.random()) {
					entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") + 1.5D, 0.0D)));
					double accelScale = sloweffect * accelerationSpeedDamp(entity);
					entity.m_20256_(new Vec3(entity.m_20184_().m_7096_() + 0.02D * accelScale * dx / dis, entity.m_20184_().m_7098_(), entity.m_20184_().m_7094_() + 0.02D * accelScale * dz / dis));
				}
			}
		} else {
			entity.getPersistentData().m_128347_("watering", Math.min(300.0D, Math.max(entity.getPersistentData().m_128459_("watering") - 1.0D, 0.0D)));
		}

		// Running raises aa03 by 0.5..1 times sloweffect per tick, and resting in any of the three
		// states lowers it by 0.5..1. aa03 stays within 0..40.
		if (run)
			entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") + (0.5D + 0.5D * Math.random()) * sloweffect, 0.0D)));
		else if (entity.m_20077_() || entity.m_20069_() || entity.m_20096_())
			entity.getPersistentData().m_128347_("aa03", Math.min(40.0D, Math.max(entity.getPersistentData().m_128459_("aa03") - (0.5D + 0.5D * Math.random()), 0.0D)));

		// A full meter applies two 5-tick effects, refreshed on every tick it stays full.
		if (entity.getPersistentData().m_128459_("aa03") >= 40.0D && entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 0, false, false));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 5, 0, false, false));
		}
	}

	/**
	 * Returns true when following handled the tick, telling execute to stop. False lets the idle
	 * reset in execute run.
	 */
	private static boolean handlePlayerFollowNoTarget(LevelAccessor world, Entity entity, double sloweffect) {
		if (!entity.getPersistentData().m_128471_("player_following"))
			return false;
		// On a non-server level the tick is consumed without any movement.
		if (!(world instanceof ServerLevel level))
			return true;

		Entity owner = resolvePlayerFollowOwner(level, entity);
		// A missing owner, or one that fails m_6084_, ends following and hands the tick back.
		if (owner == null || !owner.m_6084_()) {
			stopPlayerFollowing(entity);
			return false;
		}

		Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 ownerCenter = new Vec3(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() * 0.5D, owner.m_20189_());
		Vec3 direct = ownerCenter.m_82546_(selfCenter);
		double distance = direct.m_82553_();

		// Following ends beyond 167 blocks.
		if (distance > 167.0D) {
			stopPlayerFollowing(entity);
			return false;
		}

		// Within 24 blocks the follow goal is cleared and dash and aftercast state are parked as
		// in the idle branch. The tick still counts as handled.
		if (distance <= 24.0D || direct.m_82556_() < 1.0E-6D) {
			clearPlayerFollowPath(entity);
			if (entity instanceof Mob mob)
				mob.m_21573_().m_26573_();
			updateMovementMemory(entity, false, sloweffect);
			entity.m_274367_(0.6F);
			entity.getPersistentData().m_128347_("flashdrive2", Math.min(entity.getPersistentData().m_128459_("flashdrive2"), -6.0D));
			entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
			clearTargetAccelerationEase(entity);
			return true;
		}

		Vec3 directDir = direct.m_82490_(1.0D / distance);
		Vec3 moveDir = directDir;
		// The owner's centre is published as the follow goal before TestProcedure.execute is
		// called.
		entity.getPersistentData().m_128379_("pf_hasFollowGoal", true);
		entity.getPersistentData().m_128347_("pf_goalx", owner.m_20185_());
		entity.getPersistentData().m_128347_("pf_goaly", owner.m_20186_() + owner.m_20206_() * 0.5D);
		entity.getPersistentData().m_128347_("pf_goalz", owner.m_20189_());
		TestProcedure.execute(world, entity);

		// With the owner behind blocks and a valid path, the stored path direction replaces the
		// straight line.
		boolean losClear = playerFollowLosClear(level, entity, owner);
		if (!losClear && entity.getPersistentData().m_128471_("path_valid")) {
			Vec3 pathDir = new Vec3(entity.getPersistentData().m_128459_("pathfindingx"), entity.getPersistentData().m_128459_("pathfindingy"),
					entity.getPersistentData().m_128459_("pathfindingz"));
			if (pathDir.m_82556_() > 1.0E-6D)
				moveDir = pathDir.m_82541_();
		}

		// Here dest1, dest2 and dest3 are x, y and z, the order steerFlashdriveVelocity reads from
		// persistent data.
		double dest1 = moveDir.m_7096_();
		double dest2 = moveDir.m_7098_();
		double dest3 = moveDir.m_7094_();
		entity.m_7618_(EntityAnchorArgument.Anchor.EYES, new Vec3(owner.m_20185_(), owner.m_20188_(), owner.m_20189_()));
		// Beyond 32 blocks the m_26519_ call gets 0.90 instead of 0.65, and a 5-tick effect is
		// applied.
		boolean running = distance > 32.0D;
		if (entity instanceof Mob mob)
			mob.m_21573_().m_26519_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), running ? 0.90D : 0.65D);
		if (running && entity instanceof LivingEntity living && !living.m_9236_().m_5776_())
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 0, false, false));

		// In either state tested by m_20069_ and m_20077_, a 0.03 push along the move direction is
		// added.
		if (entity.m_20069_() || entity.m_20077_()) {
			double accelScale = sloweffect * accelerationSpeedDamp(entity);
			entity.m_20256_(entity.m_20184_().m_82520_(0.03D * accelScale * dest1, 0.03D * accelScale * dest2, 0.03D * accelScale * dest3));
		}

		updateMovementMemory(entity, running, sloweffect);

		entity.getPersistentData().m_128347_("evasive_tp_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_big_accel_cd", 0.0D);
		entity.getPersistentData().m_128347_("aftercast_reposition_check", 0.0D);
		clearTargetAccelerationEase(entity);

		// Far hover (over 52 blocks, aattack and status2 below 5) rearms a negative flytick to 200
		// and then adds ground lift times sloweffect.
		boolean farPlayerFollowHover = distance > 52.0D && entity.getPersistentData().m_128459_("aattack") < 5.0D && entity.getPersistentData().m_128459_("status2") < 5.0D;
		if (farPlayerFollowHover && entity.getPersistentData().m_128459_("flytick") < 0.0D)
			entity.getPersistentData().m_128347_("flytick", 200.0D);
		if (farPlayerFollowHover && entity.getPersistentData().m_128459_("flytick") > 0.0D) {
			double rise = hasSolidAboveHead(level, entity) ? 0.0D : usableGroundLiftAcceleration(level, entity);
			if (rise > 0.0D)
				entity.m_20256_(entity.m_20184_().m_82520_(0.0D, rise * sloweffect, 0.0D));
		}

		// Over 52 blocks, with status at most 96, status2 at most -3 and the last dash finished, a
		// dash starts with flashdrive2 = 3 rather than the 10 used in execute.
		if (distance > 52.0D && entity.getPersistentData().m_128459_("status") <= 96.0D && entity.getPersistentData().m_128459_("status2") <= -3.0D && entity.getPersistentData().m_128459_("flashdrive2") < -5.0D) {
			entity.getPersistentData().m_128347_("flashdrive", 10.0D);
			entity.getPersistentData().m_128347_("flashdrive2", 3.0D);
			entity.getPersistentData().m_128347_("dest1", dest1);
			entity.getPersistentData().m_128347_("dest2", dest2);
			entity.getPersistentData().m_128347_("dest3", dest3);
		}
		if (entity.getPersistentData().m_128459_("flashdrive2") >= 0.0D) {
			entity.m_274367_(0.6F);
			if (steerFlashdriveVelocity(level, entity, sloweffect) && entity instanceof LivingEntity living && !living.m_9236_().m_5776_())
				living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 1, false, false));
		} else {
			entity.m_274367_(0.6F);
		}
		return true;
	}


	/**
	 * One threat for retreat planning: its box distance now and the three distances the planner
	 * compares it with.
	 */
	private static class RetreatThreat {
		final Entity entity;
		final boolean primary;
		/**
		 * Box-to-box distance measured when the threat list was built.
		 */
		final double distance;
		/**
		 * Below prepareDistance a retreat chain is built and cached.
		 */
		final double prepareDistance;
		/**
		 * At or beyond safeDistance a node earns bonuses for this threat. Closer nodes lose score
		 * per block short.
		 */
		final double safeDistance;
		/**
		 * Below activationDistance, with a close-ring threat, the cached chain is actually run.
		 */
		final double activationDistance;
		RetreatThreat(Entity entity, boolean primary, double distance, double prepareDistance, double safeDistance, double activationDistance) {
			this.entity = entity;
			this.primary = primary;
			this.distance = distance;
			this.prepareDistance = prepareDistance;
			this.safeDistance = safeDistance;
			this.activationDistance = activationDistance;
		}
	}

	/**
	 * Reads the owner UUID string. An empty or malformed value gives null.
	 */
	private static Entity resolvePlayerFollowOwner(ServerLevel level, Entity entity) {
		String ownerId = entity.getPersistentData().m_128461_("owner");
		if (ownerId == null || ownerId.isEmpty()) {
			return null;
		}
		try {
			return level.m_8791_(UUID.fromString(ownerId));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Casts a ray between the two m_20299_ points. Only block hits count, fluids are ignored.
	 */
	private static boolean playerFollowLosClear(Level level, Entity entity, Entity owner) {
		Vec3 from = entity.m_20299_(1.0F);
		Vec3 to = owner.m_20299_(1.0F);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}

	private static void stopPlayerFollowing(Entity entity) {
		entity.getPersistentData().m_128379_("player_following", false);
		clearPlayerFollowPath(entity);
		if (entity instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}
	}

	private static void clearPlayerFollowPath(Entity entity) {
		entity.getPersistentData().m_128379_("pf_hasFollowGoal", false);
		entity.getPersistentData().m_128347_("pf_goalx", 0.0D);
		entity.getPersistentData().m_128347_("pf_goaly", 0.0D);
		entity.getPersistentData().m_128347_("pf_goalz", 0.0D);
	}

	/**
	 * Refreshes the evasive candidate pool and, once activation has built up, starts at most one
	 * evasive run per call.
	 */
	private static void prepareEvasiveRun(LevelAccessor world, Entity entity, boolean target, double dis2, double distancesafe, boolean lostSight, boolean orbitWallEvasiveOverride, boolean farEvasiveChase) {
		Level level = entity.m_9236_();
		// Only ranged casting (status 100 or more), far chase or recent damage engage the planner.
		// Otherwise the stored pool is emptied.
		boolean isRangedCast = entity.getPersistentData().m_128459_("status") >= 100.0D;
		boolean damageEvasiveActivation = hasDamageChange2(entity);
		// Damage beyond 64 blocks only accepts candidates that do not point against the fire
		// direction.
		boolean damageFarForwardOnly = damageEvasiveActivation && dis2 > 64.0D;
		if (!isRangedCast && !farEvasiveChase && !damageEvasiveActivation) {
			entity.getPersistentData().m_128359_("evasive_pool", "");
			return;
		}
		Entity primaryTarget = entity instanceof Mob mob ? mob.m_5448_() : null;
		if (primaryTarget == null || !primaryTarget.m_6084_()) {
			return;
		}
		boolean rangedTooFar = farEvasiveChase;
		boolean closeRingActivation = !lostSight && hasCloseRingThreat(level, entity);
		List<RetreatThreat> retreatThreats = collectRetreatThreats(level, entity, primaryTarget);
		// A retreat chain is prepared whenever any threat is inside its prepare distance. It
		// becomes the run target only with a close-ring threat inside activation distance, and
		// never under damage.
		boolean prepareCloseRetreatChain = !damageEvasiveActivation && hasRetreatPrepareThreat(retreatThreats);
		boolean useCloseRetreatChain = !damageEvasiveActivation && closeRingActivation && hasRetreatActivationThreat(retreatThreats);
		boolean shouldBuildRetreatChain = prepareCloseRetreatChain;
		Vec3 retreatChainNode = null;
		if (damageEvasiveActivation) {
			entity.getPersistentData().m_128379_("evasive_run_chain", false);
			clearRetreatVxChain(entity);
		}
		if (shouldBuildRetreatChain) {
			retreatChainNode = getOrBuildRetreatVxChain(level, entity, retreatThreats, false);
			if (!useCloseRetreatChain) {
				retreatChainNode = null;
			}
		} else {
			clearRetreatVxChain(entity);
		}
		List<Vec3> ringAvoidLines = collectRingAvoidanceLines(level, entity);
		// Last tick's candidates are checked and scored again against the current position before
		// new ones are added.
		List<double[]> pool = CommonflashProcedure.parseEvasivePool(entity.getPersistentData().m_128461_("evasive_pool"));
		List<double[]> workingPool = new ArrayList<>();
		for (double[] entry : pool) {
			if (CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, entry[0], entry[1], entry[2], primaryTarget, lostSight) && CommonflashProcedure.damageFarForwardCandidateAllowed(entity, entry[0], entry[1], entry[2], damageFarForwardOnly)) {
				double base = CommonflashProcedure.evasiveScore(level, entity, entry[0], entry[1], entry[2], primaryTarget, rangedTooFar, ringAvoidLines);
				if (rangedTooFar && base <= 0.0D) {
					continue;
				}
				workingPool.add(new double[]{entry[0], entry[1], entry[2], base});
			}
		}
		// New samples are drawn around a centre: the midpoint when the edge gap to the target is
		// at most 28 blocks, otherwise a point 14 blocks toward the target.
		double evasiveRadius = 14.0D;
		double etDx = primaryTarget.m_20185_() - entity.m_20185_();
		double etDz = primaryTarget.m_20189_() - entity.m_20189_();
		double etCenterDist = Math.sqrt(etDx * etDx + etDz * etDz);
		AABB selfBoxXz = entity.m_20191_();
		AABB tgtBoxXz = primaryTarget.m_20191_();
		double edgeDx = Math.max(0.0D, Math.max(selfBoxXz.f_82288_ - tgtBoxXz.f_82291_, tgtBoxXz.f_82288_ - selfBoxXz.f_82291_));
		double edgeDz = Math.max(0.0D, Math.max(selfBoxXz.f_82290_ - tgtBoxXz.f_82293_, tgtBoxXz.f_82290_ - selfBoxXz.f_82293_));
		double etDist = Math.sqrt(edgeDx * edgeDx + edgeDz * edgeDz);
		double centerX, centerZ, centerY;
		if (etDist <= evasiveRadius * 2.0D) {
			centerX = (entity.m_20185_() + primaryTarget.m_20185_()) * 0.5D;
			centerZ = (entity.m_20189_() + primaryTarget.m_20189_()) * 0.5D;
			centerY = (entity.m_20186_() + primaryTarget.m_20186_()) * 0.5D;
		} else {
			double dirLen = Math.max(etCenterDist, 1.0E-6D);
			centerX = entity.m_20185_() + (etDx / dirLen) * evasiveRadius;
			centerZ = entity.m_20189_() + (etDz / dirLen) * evasiveRadius;
			centerY = entity.m_20186_();
		}
		// 32 random horizontal points 4..14 blocks from the centre. Each keeps the first height
		// offset that passes, and far chase tries the same level first.
		for (int i = 0; i < 32; i++) {
			double angle = Math.random() * Math.PI * 2.0D;
			double radius = 4.0D + Math.random() * (evasiveRadius - 4.0D);
			double candX = centerX + Math.cos(angle) * radius;
			double candZ = centerZ + Math.sin(angle) * radius;
			int[] yOffsets = rangedTooFar ? new int[]{0, -1, 1, -2, 2} : new int[]{-2, -1, 0, 1, 2};
			for (int yOff : yOffsets) {
				double candY = centerY + yOff;
				if (!CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, candX, candY, candZ, primaryTarget, lostSight) || !CommonflashProcedure.damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly)) {
					continue;
				}
				double base = CommonflashProcedure.evasiveScore(level, entity, candX, candY, candZ, primaryTarget, rangedTooFar, ringAvoidLines);
				if (rangedTooFar && base <= 0.0D) {
					continue;
				}
				workingPool.add(new double[]{candX, candY, candZ, base});
				break;
			}
		}
		// The pool is sorted by score, highest first, and entries without a score sort last. Only
		// the best 16 are stored for the next tick.
		List<double[]> validPool = new ArrayList<>(workingPool);
		validPool.sort((a, b) -> Double.compare(b != null && b.length > 3 ? b[3] : -Double.MAX_VALUE, a != null && a.length > 3 ? a[3] : -Double.MAX_VALUE));
		List<double[]> storedPool = validPool.size() > 16 ? new ArrayList<>(validPool.subList(0, 16)) : validPool;
		entity.getPersistentData().m_128359_("evasive_pool", CommonflashProcedure.encodeEvasivePool(storedPool));
		// A distancesafe of zero or less falls back to 6 blocks.
		double safe = distancesafe > 0.0D ? distancesafe : 6.0D;
		boolean otherActivation = (target && dis2 < safe) || rangedTooFar || orbitWallEvasiveOverride || entity.getPersistentData().m_128471_("evasive_close_threat") || entity.getPersistentData().m_128459_("cntlost") > LOST_LOS_ACTIVATION_TICKS || entity.getPersistentData().m_128459_("cntlost2") > LOST_LOS_ACTIVATION_TICKS;
		boolean anyActivation = otherActivation || closeRingActivation || damageEvasiveActivation;
		// Damage sets aa01 straight to 20. Other triggers add 2 per tick, or 6 with a close-ring
		// threat, capped at 20. A run needs aa01 above 8: five plain ticks (2, 4, 6, 8, 10) or two
		// close-ring ticks.
		if (anyActivation) {
			if (damageEvasiveActivation) {
				entity.getPersistentData().m_128347_("aa01", 20.0D);
			} else {
				double inc = 2.0D;
				if (closeRingActivation)
					inc += 4.0D;
				double aa01Now = entity.getPersistentData().m_128459_("aa01");
				entity.getPersistentData().m_128347_("aa01", Math.min(20.0D, Math.max(aa01Now + inc, 0.0D)));
			}
		}
		boolean shouldTeleport = anyActivation && entity.getPersistentData().m_128459_("aa01") > 8.0D;
		boolean emergencyForceTrigger = closeRingActivation || damageEvasiveActivation || entity.getPersistentData().m_128459_("cntlost") > LOST_LOS_ACTIVATION_TICKS || entity.getPersistentData().m_128459_("cntlost2") > LOST_LOS_ACTIVATION_TICKS || orbitWallEvasiveOverride || farEvasiveChase;
		if ((closeRingActivation || damageEvasiveActivation) && entity.getPersistentData().m_128459_("evasive_tp_cd") > 10.0D) {
			entity.getPersistentData().m_128347_("evasive_tp_cd", 10.0D);
		}
		if (shouldTeleport && !(entity.getPersistentData().m_128459_("evasive_tp_cd") > 0.0D)) {
			if (emergencyForceTrigger || !(entity.getPersistentData().m_128459_("evasive_extra_cd") > 0.0D)) {
				if (damageEvasiveActivation || !validPool.isEmpty() || retreatChainNode != null) {
					if (damageEvasiveActivation && validPool.isEmpty()) {
						Vec3 wallGuideRoute = chooseDamageEmptyWallGuideDirection(level, entity);
						if (wallGuideRoute != null
								&& startDamageSideEvasiveRun(world, entity, wallGuideRoute)) {
							return;
						}
						return;
					}
					if (damageEvasiveActivation && !lostSight && !validPool.isEmpty()) {
						Vec3 damageSideRoute = chooseDamageSideOverrideDirection(level, entity, validPool, dis2);
						if (damageSideRoute != null && startDamageSideEvasiveRun(world, entity, damageSideRoute))
							return;
					}
					if (!damageEvasiveActivation && retreatChainNode != null) {
						CommonflashProcedure.startEvasiveRunToward(world, entity, retreatChainNode.m_7096_(), retreatChainNode.m_7098_(), retreatChainNode.m_7094_(), true, true);
						return;
					}
					if (CommonflashProcedure.startTopKDistanceLosEvasiveRun(world, level, entity, validPool, primaryTarget, lostSight, emergencyForceTrigger)) {
						return;
					}
					CommonflashProcedure.startLayeredEvasiveRun(world, level, entity, validPool, primaryTarget, lostSight, emergencyForceTrigger);
				}
			}
		}
	}

	private static void sortEvasivePoolByAbsYLayer(Entity entity, List<double[]> pool) {
		if (entity == null || pool == null || pool.isEmpty()) {
			return;
		}
		pool.sort((a, b) -> {
			int layerA = CommonflashProcedure.evasiveCandidateAbsYLayer(entity, a);
			int layerB = CommonflashProcedure.evasiveCandidateAbsYLayer(entity, b);
			if (layerA != layerB) {
				return Integer.compare(layerA, layerB);
			}
			double scoreA = a != null && a.length > 3 ? a[3] : -Double.MAX_VALUE;
			double scoreB = b != null && b.length > 3 ? b[3] : -Double.MAX_VALUE;
			return Double.compare(scoreB, scoreA);
		});
	}

	private static boolean startLayeredEvasiveRun(LevelAccessor world, Level level, Entity entity, List<double[]> validPool, Entity primaryTarget, boolean lostSight, boolean emergencyForceTrigger) {
		if (world == null || level == null || entity == null || validPool == null || validPool.isEmpty()) {
			return false;
		}
		for (double[] chosen : validPool) {
			if (chosen == null || chosen.length < 3 || !CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, chosen[0], chosen[1], chosen[2], primaryTarget, lostSight)) {
				continue;
			}
			if (CommonflashProcedure.startEvasiveRunToward(world, entity, chosen[0], chosen[1], chosen[2], emergencyForceTrigger, false)) {
				return true;
			}
		}
		return false;
	}

	private static boolean startTopKDistanceLosEvasiveRun(LevelAccessor world, Level level, Entity entity, List<double[]> validPool, Entity primaryTarget, boolean lostSight, boolean emergencyForceTrigger) {
		if (world == null || level == null || entity == null || validPool == null || validPool.isEmpty()) {
			return false;
		}
		List<double[]> topK = new ArrayList<>();
		int limit = Math.min(16, validPool.size());
		for (int i = 0; i < limit; i++) {
			double[] entry = validPool.get(i);
			if (entry == null || entry.length < 3) {
				continue;
			}
			topK.add(entry);
		}
		topK.sort((a, b) -> Double.compare(CommonflashProcedure.evasiveCandidateDistanceSqr(entity, b), CommonflashProcedure.evasiveCandidateDistanceSqr(entity, a)));
		for (double[] chosen : topK) {
			if (!CommonflashProcedure.isEvasiveCandidateAllowed(level, entity, chosen[0], chosen[1], chosen[2], primaryTarget, lostSight)) {
				continue;
			}
			if (!CommonflashProcedure.selfLosSolidClear(level, entity, chosen[0], chosen[1], chosen[2])) {
				continue;
			}
			if (CommonflashProcedure.startEvasiveRunToward(world, entity, chosen[0], chosen[1], chosen[2], emergencyForceTrigger, false)) {
				return true;
			}
		}
		return false;
	}

	private static double evasiveCandidateDistanceSqr(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return -1.0D;
		}
		double dx = entry[0] - entity.m_20185_();
		double dy = entry[1] - entity.m_20186_();
		double dz = entry[2] - entity.m_20189_();
		return dx * dx + dy * dy + dz * dz;
	}

	private static boolean selfLosSolidClear(Level level, Entity entity, double x, double y, double z) {
		if (level == null || entity == null) {
			return false;
		}
		Vec3 from = entity.m_20299_(1.0F);
		Vec3 to = new Vec3(x, y + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9D), z);
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}

	private static int evasiveCandidateAbsYLayer(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return 11;
		}
		double absY = CommonflashProcedure.evasiveCandidateAbsY(entity, entry[0], entry[1], entry[2]);
		int layer = (int) Math.ceil(absY / EVASIVE_ABSY_LAYER_STEP);
		return Math.max(1, Math.min(EVASIVE_ABSY_LAYER_COUNT, layer));
	}

	private static double evasiveCandidateAbsY(Entity entity, double x, double y, double z) {
		if (entity == null) {
			return 1.0D;
		}
		return CommonflashProcedure.normalizedAbsY(new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_()));
	}

	private static double normalizedAbsY(Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6D) {
			return 1.0D;
		}
		return Math.min(1.0D, Math.abs(direction.m_82541_().m_7098_()));
	}

	private static double evasiveAbsYLayerLimit(int layer) {
		return Math.min(1.0D, Math.max(EVASIVE_ABSY_LAYER_STEP, layer * EVASIVE_ABSY_LAYER_STEP));
	}

	private static boolean startEvasiveRunToward(LevelAccessor world, Entity entity, double x, double y, double z, boolean emergencyForceTrigger, boolean chainRun) {
		double dx = x - entity.m_20185_();
		double dy = y - entity.m_20186_();
		double dz = z - entity.m_20189_();
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D) {
			return false;
		}
		entity.getPersistentData().m_128347_("evasive_tp_cd", 10.0D);
		double crampScoreNow = emergencyForceTrigger ? 1.0 : CommonflashProcedure.getOrComputeCrampScore(world, entity);
		double extraCdTicks = Math.round(CRAMP_OPEN_EXTRA_CD * (1.0 - crampScoreNow));
		entity.getPersistentData().m_128347_("evasive_extra_cd", extraCdTicks);
		entity.getPersistentData().m_128347_("evasive_run_x", x);
		entity.getPersistentData().m_128347_("evasive_run_y", y);
		entity.getPersistentData().m_128347_("evasive_run_z", z);
		entity.getPersistentData().m_128347_("evasive_run_dx", chainRun ? 0.0 : dx / len);
		entity.getPersistentData().m_128347_("evasive_run_dy", chainRun ? 0.0 : dy / len);
		entity.getPersistentData().m_128347_("evasive_run_dz", chainRun ? 0.0 : dz / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dx", dx / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dy", dy / len);
		entity.getPersistentData().m_128347_("evasive_run_old_dz", dz / len);
		entity.getPersistentData().m_128379_("evasive_run_chain", chainRun);
		entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		return true;
	}

	private static boolean startDamageSideEvasiveRun(LevelAccessor world, Entity entity, Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6D) {
			return false;
		}
		Vec3 dir = direction.m_82541_();
		Level level = entity.m_9236_();
		double runDistance = DAMAGE_SIDE_ROUTE_DISTANCE;
		if (level != null) {
			double hit = CommonflashProcedure.sweepFirstHitDistance(level, entity, dir, DAMAGE_SIDE_DANDELION_PROBE_RANGE);
			if (hit < runDistance) {
				runDistance = Math.max(DAMAGE_SIDE_DANDELION_MIN_RUN, hit - DAMAGE_SIDE_DANDELION_TRUNCATE_MARGIN);
				if (runDistance < DAMAGE_SIDE_DANDELION_MIN_RUN)
					return false;
			}
		}
		double x = entity.m_20185_() + dir.m_7096_() * runDistance;
		double y = entity.m_20186_() + dir.m_7098_() * runDistance;
		double z = entity.m_20189_() + dir.m_7094_() * runDistance;
		if (!CommonflashProcedure.startEvasiveRunToward(world, entity, x, y, z, true, false)) {
			return false;
		}
		entity.getPersistentData().m_128347_("evasive_run_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_dz", dir.m_7094_());
		entity.getPersistentData().m_128379_("evasive_damage_side_override", true);
		entity.getPersistentData().m_128379_("evasive_run_chain", false);
		return true;
	}

	private static Vec3 chooseDamageSideOverrideDirection(Level level, Entity entity, List<double[]> validPool, double dis2) {
		List<Vec3> ringAvoidLines = collectRingAvoidanceLines(level, entity);
		Vec3 finalDir = bestDamageSidePoolDirection(level, entity, validPool, ringAvoidLines, dis2);
		if (finalDir == null) {
			return null;
		}
		return bestDamageSideDandelionDirection(level, entity, finalDir, finalDir, null, ringAvoidLines, dis2);
	}

	private static Vec3 chooseDamageEmptyWallGuideDirection(Level level, Entity entity) {
		if (level == null || entity == null) {
			return null;
		}
		Vec3 wallGuide = CommonflashProcedure.commonflashDandelionNet(level, entity, 16.0D, true);
		if (wallGuide.m_82556_() <= 1.0E-6D) {
			wallGuide = CommonflashProcedure.escapeWallContextGuide(level, entity);
		}
		if (wallGuide.m_82556_() <= 1.0E-6D) {
			return null;
		}
		Vec3 guide = wallGuide.m_82541_();
		Vec3 best = guide;
		double bestScore = CommonflashProcedure.escapeWallGuidedDirectionScore(level, entity, guide, guide, guide);
		for (int i = 0; i < 256; i++) {
			Vec3 candidate = CommonflashProcedure.sphericalDandelionDirection(i, 256);
			if (candidate.m_82556_() <= 1.0E-6D) {
				continue;
			}
			candidate = candidate.m_82541_();
			double score = CommonflashProcedure.escapeWallGuidedDirectionScore(level, entity, candidate, guide, guide);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		Vec3 stable = CommonflashProcedure.stabilizeRememberedDirection(entity, "cf_damage_empty_wallguide", best, 20.0D, 8);
		return stable.m_82556_() > 1.0E-6D ? stable.m_82541_() : best.m_82541_();
	}

	private static Vec3 bestDamageSidePoolDirection(Level level, Entity entity, List<double[]> validPool, List<Vec3> ringAvoidLines, double dis2) {
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity));
		double bestScore = -Double.MAX_VALUE;
		Vec3 best = null;
		for (double[] entry : validPool) {
			if (entry == null || entry.length < 3) {
				continue;
			}
			Vec3 dir = new Vec3(entry[0] - entity.m_20185_(), entry[1] - entity.m_20186_(), entry[2] - entity.m_20189_());
			if (dir.m_82556_() < 1.0E-6D) {
				continue;
			}
			double score = damageThreatDotPenalty(entity, entry[0], entry[1], entry[2], 0.75 * EVASIVE_DAMAGE_DOT_PENALTY) + ringLineAvoidanceScore(entity, entry[0], entry[1], entry[2], ringAvoidLines, RING_LINE_AVOID_BONUS) + ringLineDirectRushPenalty(entity, entry[0], entry[1], entry[2], ringAvoidLines, RING_LINE_DIRECT_RUSH_PENALTY) + dandelionHorizontalPreferenceScore(entity, dir) + damageOrbitScore(dir, orbitGuide, probeDamageOrbitTakeoverBonus(entity, DAMAGE_SIDE_ORBIT_BONUS)) + probeDamageFinalFireOrbitTakeoverScore(dir, entity, orbitGuide, 140.0) + probeDamageReverseConeScore(dir, entity, PROBE_DAMAGE_REVERSE_CONE_BONUS) + probeDamageFrontSidePreferenceScore(dir, entity, PROBE_DAMAGE_FRONT_SIDE_BONUS, PROBE_DAMAGE_FRONT_BACK_PENALTY) + probeDamageUnsafeSidePenalty(dir, entity, PROBE_DAMAGE_SIDE_UNSAFE_PENALTY);
			if (!(score <= bestScore)) {
				bestScore = score;
				best = dir.m_82541_();
			}
		}
		return best;
	}



	private static Vec3 bestDamageSideDandelionDirection(Level world, Entity entity, Vec3 neutralDir, Vec3 treeDir, Vec3 previousDir, List<Vec3> ringLines, double dis2) {
		List<Vec3> candidateVectors = new ArrayList<>();
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity));
		Vec3 reverseConeGuide = probeDamageReverseConeGuide(entity);
		Vec3[] seeds = new Vec3[] {neutralDir, treeDir, previousDir, orbitGuide, reverseConeGuide};
		for (Vec3 seed : seeds) {
			if (seed == null || seed.m_82556_() < 1.0E-6D || !damageSideFinalFireDotAllowed(entity, seed, dis2))
				continue;
			candidateVectors.add(seed.m_82541_());
		}
		double coneDeg = DAMAGE_SIDE_DANDELION_CONE_DEG;
		for (int i = 0; i < DAMAGE_SIDE_DANDELION_PROBES; i++) {
			Vec3 candidate = randomConeDirection(neutralDir, coneDeg);
			if (damageSideFinalFireDotAllowed(entity, candidate, dis2))
				candidateVectors.add(candidate.m_82541_());
		}
		Vec3 bestDir = null;
		double bestScore = -Double.MAX_VALUE;
		for (Vec3 candidate : candidateVectors) {
			if (candidate == null)
				continue;
			double score = damageSideDirectionScore(world, entity, candidate, treeDir, previousDir, ringLines, dis2);
			if (score > bestScore) {
				bestScore = score;
				bestDir = candidate.m_82541_();
			}
		}
		return bestDir;
	}

	private static double damageSideDirectionScore(Level world, Entity entity, Vec3 dir, Vec3 treeDir, Vec3 previousDir, List<Vec3> ringLines, double dis2) {
		if (dir == null || dir.m_82556_() < 1.0E-6D)
			return -Double.MAX_VALUE;
		dir = dir.m_82541_();
		// Sample point 12 blocks out along the candidate direction
		double x = entity.m_20185_() + dir.m_7096_() * DAMAGE_SIDE_ROUTE_DISTANCE;
		double y = entity.m_20186_() + dir.m_7098_() * DAMAGE_SIDE_ROUTE_DISTANCE;
		double z = entity.m_20189_() + dir.m_7094_() * DAMAGE_SIDE_ROUTE_DISTANCE;
		double score = 0.0D;
		score += damageThreatDotPenalty(entity, x, y, z, DAMAGE_SIDE_DOT_PENALTY);
		score += ringLineAvoidanceScore(entity, x, y, z, ringLines, RING_LINE_AVOID_BONUS);
		score += ringLineDirectRushPenalty(entity, x, y, z, ringLines, RING_LINE_DIRECT_RUSH_PENALTY);
		score += probeDamageReverseConeScore(dir, entity, PROBE_DAMAGE_REVERSE_CONE_BONUS);
		score += damageOrbitScore(dir, damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity)), probeDamageOrbitTakeoverBonus(entity, DAMAGE_SIDE_ORBIT_BONUS));
		score += probeDamageFinalFireOrbitTakeoverScore(dir, entity, damageHorizontalOrbitGuide(entity, currentProbeDamageXzLine(entity, currentDamagedProbePosition(entity)), probeDamageVectorsSymmetricXz(entity)), 140.0D);
		score += probeDamageFrontSidePreferenceScore(dir, entity, PROBE_DAMAGE_FRONT_SIDE_BONUS, PROBE_DAMAGE_FRONT_BACK_PENALTY);
		score += probeDamageUnsafeSidePenalty(dir, entity, PROBE_DAMAGE_SIDE_UNSAFE_PENALTY);
		score += dandelionClearanceScore(world, entity, dir);
		score += dandelionHorizontalPreferenceScore(entity, dir);
		if (treeDir != null && treeDir.m_82556_() > 1.0E-6D)
			score += Math.max(0.0D, dir.m_82526_(treeDir.m_82541_())) * 16.0D;
		if (previousDir != null && previousDir.m_82556_() > 1.0E-6D)
			score += Math.max(0.0D, dir.m_82526_(previousDir.m_82541_())) * 16.0D;
		return score;
	}

	private static boolean damageFarForwardCandidateAllowed(Entity entity, double x, double y, double z, boolean forwardOnly) {
		if (!forwardOnly)
			return true;
		if (entity == null)
			return false;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6D)
			return true;
		Vec3 candidate = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		if (candidate.m_82556_() < 1.0E-6D)
			return true;
		return candidate.m_82541_().m_82526_(fire.m_82541_()) >= 0.0D;
	}

	private static boolean retreatChainDamageFarForwardAllowed(Entity entity, double[] chain, boolean forwardOnly) {
		if (!forwardOnly)
			return true;
		if (chain == null || chain.length < 3)
			return false;
		for (int i = 0; i + 2 < chain.length; i += 3) {
			if (!damageFarForwardCandidateAllowed(entity, chain[i], chain[i + 1], chain[i + 2], true))
				return false;
		}
		return true;
	}

	private static boolean damageSideFinalFireDotAllowed(Entity entity, Vec3 dir, double dis2) {
		if (entity == null || dir == null || dir.m_82556_() < 1.0E-6D)
			return false;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6D)
			return true;
		double dot = dir.m_82541_().m_82526_(fire.m_82541_());
		return dot >= damageSideFinalFireDotMin(dis2);
	}

	/**
	 * The floor tightens as dis2 grows. It is -1 up to 40 blocks, which lets every direction
	 * through. It is interpolated toward -0.5 by 52 and toward 0 by 64, then stays at 0.
	 */
	private static double damageSideFinalFireDotMin(double dis2) {
		if (dis2 <= DAMAGE_SIDE_FIRE_DOT_FREE_DISTANCE)
			return -1.0D;
		if (dis2 <= DAMAGE_SIDE_FIRE_DOT_MID_DISTANCE)
			return lerp(-1.0D, -0.5D, (dis2 - DAMAGE_SIDE_FIRE_DOT_FREE_DISTANCE) / 12.0D);
		if (dis2 <= DAMAGE_SIDE_FIRE_DOT_FULL_DISTANCE)
			return lerp(-0.5D, 0.0D, (dis2 - DAMAGE_SIDE_FIRE_DOT_MID_DISTANCE) / 12.0D);
		return 0.0D;
	}

	private static Vec3 randomConeDirection(Vec3 axis, double coneDeg) {
		Vec3 forward = axis.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : axis.m_82541_();
		Vec3 helper = Math.abs(forward.m_7098_()) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
		Vec3 right = forward.m_82537_(helper).m_82541_();
		Vec3 up = right.m_82537_(forward).m_82541_();
		double cosMin = Math.cos(Math.toRadians(coneDeg));
		double cosTheta = cosMin + Math.random() * (1.0D - cosMin);
		double sinTheta = Math.sqrt(Math.max(0.0D, 1.0D - cosTheta * cosTheta));
		double phi = Math.random() * Math.PI * 2.0D;
		return forward.m_82490_(cosTheta).m_82549_(right.m_82490_(Math.cos(phi) * sinTheta)).m_82549_(up.m_82490_(Math.sin(phi) * sinTheta)).m_82541_();
	}

	private static class RetreatNode {
		final double x;
		final double y;
		final double z;
		final double score;
		final double velocityDot;
		final double neutralScore;
		final boolean velocityPitchAllowed;

		RetreatNode(double x, double y, double z, double score) {
			this(x, y, z, score, 0.0D, score, true);
		}

		RetreatNode(double x, double y, double z, double score, double velocityDot, double neutralScore, boolean velocityPitchAllowed) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.score = score;
			this.velocityDot = velocityDot;
			this.neutralScore = neutralScore;
			this.velocityPitchAllowed = velocityPitchAllowed;
		}
	}

	private static List<RetreatThreat> collectRetreatThreats(Level world, Entity entity, Entity mainTarget) {
		List<RetreatThreat> threats = new ArrayList<>();
		AABB selfBox = entity.m_20191_();
		if (mainTarget != null && mainTarget.m_6084_()) {
			double dist = bboxToBboxDistance(selfBox, mainTarget.m_20191_());
			double closeBonus = closeRingThreatBonus(mainTarget);
			threats.add(new RetreatThreat(mainTarget, true, dist, EVASIVE_VX_PRIMARY_PREPARE + closeBonus, EVASIVE_VX_PRIMARY_SAFE + closeBonus, EVASIVE_VX_ACTIVATE_DISTANCE + closeBonus));
		}
		List<RetreatThreat> secondary = new ArrayList<>();
		AABB searchBox = selfBox.m_82400_(56.0D);
		for (Entity candidate : world.m_6443_(Entity.class, searchBox,
				candidate -> candidate != entity && candidate != mainTarget && candidate.m_6084_()
						&& candidate.getPersistentData().m_128459_("Ring") > 16.0D)) {
			double dist = bboxToBboxDistance(selfBox, candidate.m_20191_());
			double closeBonus = closeRingThreatBonus(candidate);
			if (dist <= 32.0D + closeBonus)
				secondary.add(new RetreatThreat(candidate, false, dist, EVASIVE_VX_SECONDARY_PREPARE + closeBonus, EVASIVE_VX_SECONDARY_SAFE + closeBonus, EVASIVE_VX_ACTIVATE_DISTANCE + closeBonus));
		}
		// Keep only the five nearest secondary threats
		secondary.sort((a, b) -> Double.compare(a.distance, b.distance));
		for (int i = 0; i < secondary.size() && i < 5; i++)
			threats.add(secondary.get(i));
		return threats;
	}

	private static double closeRingThreatBonus(Entity threat) {
		return Math.min(CLOSE_RING_CLOSING_BONUS_MAX, Math.max(0.0D, threat.getPersistentData().m_128459_("cr_close_bonus")));
	}

	private static boolean hasRetreatPrepareThreat(List<RetreatThreat> threats) {
		for (RetreatThreat threat : threats) {
			if (threat.distance < threat.prepareDistance)
				return true;
		}
		return false;
	}

	private static boolean hasRetreatActivationThreat(List<RetreatThreat> threats) {
		for (RetreatThreat threat : threats) {
			if (threat.distance < threat.activationDistance)
				return true;
		}
		return false;
	}

	private static Vec3 getOrBuildRetreatVxChain(Level world, Entity entity, List<RetreatThreat> threats, boolean damageFarForwardOnly) {
		if (threats.isEmpty()) {
			clearRetreatVxChain(entity);
			return null;
		}
		String raw = entity.getPersistentData().m_128461_("evasive_vx_chain");
		int age = entity.getPersistentData().m_128451_("evasive_vx_age");
		// Reuse the stored chain for a few ticks before rebuilding
		if (raw != null && !raw.isEmpty() && age < EVASIVE_VX_CHAIN_CACHE_TICKS) {
			double[] chain = parseRetreatChain(raw);
			chain = advanceRetreatChain(world, entity, chain);
			if (chain != null && chain.length >= 3 && retreatChainDamageFarForwardAllowed(entity, chain, damageFarForwardOnly)) {
				entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(chain));
				entity.getPersistentData().m_128405_("evasive_vx_age", age + 1);
				return new Vec3(chain[0], chain[1], chain[2]);
			}
		}
		double[] fresh = buildRetreatVxChain(world, entity, threats, damageFarForwardOnly);
		fresh = advanceRetreatChain(world, entity, fresh);
		if (fresh != null && fresh.length >= 3 && retreatChainDamageFarForwardAllowed(entity, fresh, damageFarForwardOnly)) {
			entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(fresh));
			entity.getPersistentData().m_128405_("evasive_vx_age", 0);
			return new Vec3(fresh[0], fresh[1], fresh[2]);
		}
		clearRetreatVxChain(entity);
		return null;
	}

	private static Vec3 advanceRetreatRunNode(Level world, Entity entity) {
		double[] chain = parseRetreatChain(entity.getPersistentData().m_128461_("evasive_vx_chain"));
		chain = advanceRetreatChain(world, entity, chain);
		if (chain == null || chain.length < 3) {
			clearRetreatVxChain(entity);
			entity.getPersistentData().m_128379_("evasive_run_chain", false);
			return null;
		}
		entity.getPersistentData().m_128359_("evasive_vx_chain", encodeRetreatChain(chain));
		entity.getPersistentData().m_128347_("evasive_run_x", chain[0]);
		entity.getPersistentData().m_128347_("evasive_run_y", chain[1]);
		entity.getPersistentData().m_128347_("evasive_run_z", chain[2]);
		return new Vec3(chain[0], chain[1], chain[2]);
	}

	// Drops reached or skippable leading nodes; returns null when no node can be reached in a clear sweep.
	private static double[] advanceRetreatChain(Level world, Entity entity, double[] chain) {
		if (chain == null || chain.length < 3)
			return null;
		int nodeCount = chain.length / 3;
		Vec3 current = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		int first = 0;
		while (first < nodeCount) {
			Vec3 next = new Vec3(chain[first * 3], chain[first * 3 + 1], chain[first * 3 + 2]);
			if (current.m_82554_(next) <= EVASIVE_VX_NODE_REACHED && first < nodeCount - 1)
				first++;
			else if (retreatSweepClear(world, entity, current, next))
				break;
			else if (first < nodeCount - 1 && retreatSweepClear(world, entity, current, new Vec3(chain[(first + 1) * 3], chain[(first + 1) * 3 + 1], chain[(first + 1) * 3 + 2])))
				first++;
			else
				return null;
		}
		if (first >= nodeCount)
			return null;
		if (first == 0)
			return chain;
		int keptNodes = nodeCount - first;
		double[] advanced = new double[keptNodes * 3];
		System.arraycopy(chain, first * 3, advanced, 0, keptNodes * 3);
		return advanced;
	}

	private static double[] buildRetreatVxChain(Level world, Entity entity, List<RetreatThreat> threats, boolean damageFarForwardOnly) {
		List<RetreatNode> nodes = new ArrayList<>();
		Vec3 velocityDir = retreatVelocityDirection(entity);
		nodes.add(makeRetreatNode(world, entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), threats, velocityDir));
		addRetreatVelocityGuideNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		addRetreatLayerSweepNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		addRetreatRandomFallbackNodes(world, entity, threats, nodes, velocityDir, damageFarForwardOnly);
		if (nodes.size() < 2)
			return null;
		List<Integer> goals = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			goals.add(i);
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		if (velocityDir.m_82556_() > 1.0E-6D) {
			if (retreatPrefersLayeredGoals(velocityDir)) {
				double[] velocityChain = tryLayeredRetreatGoals(world, entity, nodes, goals, false, true);
				if (velocityChain != null && velocityChain.length >= 3) {
					rememberRetreatVxBuildDebug(entity, velocityChain, velocityDir, "velocity");
					return velocityChain;
				}
			}
			double[] velocityChain = tryRetreatGoals(world, entity, nodes, goals, false, true, Double.POSITIVE_INFINITY);
			if (velocityChain != null && velocityChain.length >= 3) {
				rememberRetreatVxBuildDebug(entity, velocityChain, velocityDir, "velocity");
				return velocityChain;
			}
		}
		goals.sort((a, b) -> Double.compare(nodes.get(b).neutralScore, nodes.get(a).neutralScore));
		if (retreatPrefersLayeredGoals(velocityDir)) {
			double[] fallbackChain = tryLayeredRetreatGoals(world, entity, nodes, goals, true, false);
			if (fallbackChain != null && fallbackChain.length >= 3) {
				rememberRetreatVxBuildDebug(entity, fallbackChain, velocityDir, "fallback");
				return fallbackChain;
			}
		}
		double[] fallbackChain = tryRetreatGoals(world, entity, nodes, goals, true, false, Double.POSITIVE_INFINITY);
		if (fallbackChain != null && fallbackChain.length >= 3) {
			rememberRetreatVxBuildDebug(entity, fallbackChain, velocityDir, "fallback");
			return fallbackChain;
		}
		return null;
	}

	private static void addRetreatLayerSweepNodes(Level world, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double candY = entity.m_20186_() + yOffset;
			for (int ri = 0; ri < EVASIVE_VX_LAYER_RADII.length; ri++) {
				double radius = EVASIVE_VX_LAYER_RADII[ri];
				for (int yaw = 0; yaw < EVASIVE_VX_LAYER_YAW_STEPS; yaw++) {
					// Odd radius rings are rotated by 60 degrees
					double angle = 2.0D * Math.PI * yaw / EVASIVE_VX_LAYER_YAW_STEPS + ri % 2 * Math.PI / 3.0D;
					double candX = entity.m_20185_() + Math.cos(angle) * radius;
					double candZ = entity.m_20189_() + Math.sin(angle) * radius;
					if (!damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly))
						continue;
					if (!retreatDestinationClear(world, entity, candX, candY, candZ))
						continue;
					nodes.add(makeRetreatNode(world, entity, candX, candY, candZ, threats, velocityDir));
				}
			}
		}
	}

	private static void addRetreatRandomFallbackNodes(Level world, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		// Random points spread evenly by volume in the shell between radius 5 and 32
		double minCube = 125.0D;
		double maxCube = 32768.0D;
		int probes = Math.min(EVASIVE_VX_CHAIN_PROBES, EVASIVE_VX_CHAIN_FALLBACK_PROBES);
		for (int i = 0; i < probes; i++) {
			double angle = Math.random() * Math.PI * 2.0D;
			double up = Math.random() * 2.0D - 1.0D;
			double horiz = Math.sqrt(Math.max(0.0D, 1.0D - up * up));
			double dist = Math.cbrt(minCube + Math.random() * (maxCube - minCube));
			double candX = entity.m_20185_() + Math.cos(angle) * horiz * dist;
			double candY = entity.m_20186_() + up * dist;
			double candZ = entity.m_20189_() + Math.sin(angle) * horiz * dist;
			if (!damageFarForwardCandidateAllowed(entity, candX, candY, candZ, damageFarForwardOnly))
				continue;
			if (!retreatDestinationClear(world, entity, candX, candY, candZ))
				continue;
			nodes.add(makeRetreatNode(world, entity, candX, candY, candZ, threats, velocityDir));
		}
	}

	private static boolean retreatPrefersLayeredGoals(Vec3 velocityDir) {
		return velocityDir == null || velocityDir.m_82556_() <= 1.0E-6D || Math.abs(velocityDir.m_82541_().m_7098_()) < EVASIVE_VX_LAYER_VERTICAL_Y_DOT;
	}

	private static double[] tryLayeredRetreatGoals(Level world, Entity entity, List<RetreatNode> nodes, List<Integer> goals, boolean neutralScoring, boolean velocityOnly) {
		double previousLimit = -1.0D;
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double baseLimit = Math.abs(yOffset);
			double yLimit = baseLimit + EVASIVE_VX_LAYER_Y_TOLERANCE * entity.getPersistentData().m_128459_("aa07");
			if (yLimit <= previousLimit + 1.0E-6D)
				continue;
			List<Integer> layerGoals = new ArrayList<>();
			for (Integer goalIndex : goals) {
				RetreatNode node = nodes.get(goalIndex);
				double dy = Math.abs(node.y - entity.m_20186_());
				if (dy > previousLimit + 1.0E-6D && dy <= yLimit && retreatGoalMatchesVelocityMode(node, velocityOnly))
					layerGoals.add(goalIndex);
			}
			double[] chain = tryRetreatGoals(world, entity, nodes, layerGoals, neutralScoring, false, yLimit);
			if (chain != null && chain.length >= 3)
				return chain;
			previousLimit = yLimit;
		}
		return null;
	}

	private static double[] tryRetreatGoals(Level world, Entity entity, List<RetreatNode> nodes, List<Integer> goals, boolean neutralScoring, boolean velocityOnly, double maxFirstYDelta) {
		int tries = Math.min(EVASIVE_VX_CHAIN_GOAL_TRIES, goals.size());
		for (int i = 0; i < tries; i++) {
			RetreatNode goal = nodes.get(goals.get(i));
			if (!retreatGoalMatchesVelocityMode(goal, velocityOnly))
				continue;
			double[] chain = findRetreatPath(world, entity, nodes, goals.get(i), neutralScoring, maxFirstYDelta);
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static boolean retreatGoalMatchesVelocityMode(RetreatNode node, boolean velocityOnly) {
		return !velocityOnly || node.velocityDot >= EVASIVE_VX_VELOCITY_DOT_GOAL;
	}

	private static double[] findRetreatPath(Level world, Entity entity, List<RetreatNode> nodes, int goalIdx) {
		return findRetreatPath(world, entity, nodes, goalIdx, false);
	}

	private static double[] findRetreatPath(Level world, Entity entity, List<RetreatNode> nodes, int goalIdx, boolean neutralScoring) {
		return findRetreatPath(world, entity, nodes, goalIdx, neutralScoring, Double.POSITIVE_INFINITY);
	}


	private static boolean retreatFirstStepYAllowed(Entity entity, double y, double firstStepMaxYDelta) {
		if (Double.isInfinite(firstStepMaxYDelta))
			return true;
		return Math.abs(y - entity.m_20186_()) <= firstStepMaxYDelta + 1.0E-6;
	}

	private static void addRetreatVelocityGuideNodes(Level level, Entity entity, List<RetreatThreat> threats, List<RetreatNode> nodes, Vec3 velocityDir, boolean damageFarForwardOnly) {
		if (velocityDir == null || velocityDir.m_82556_() < 1.0E-6)
			return;
		Vec3 unit = velocityDir.m_82541_();
		for (double distance : EVASIVE_VX_VELOCITY_GUIDE_DISTANCES) {
			double x = entity.m_20185_() + unit.m_7096_() * distance;
			double y = entity.m_20186_() + unit.m_7098_() * distance;
			double z = entity.m_20189_() + unit.m_7094_() * distance;
			if (!damageFarForwardCandidateAllowed(entity, x, y, z, damageFarForwardOnly))
				continue;
			if (retreatDestinationClear(level, entity, x, y, z))
				nodes.add(makeRetreatNode(level, entity, x, y, z, threats, unit));
		}
	}

	private static RetreatNode makeRetreatNode(Level level, Entity entity, double x, double y, double z, List<RetreatThreat> threats, Vec3 velocityDir) {
		double velocityDot = retreatVelocityDot(entity, x, y, z, velocityDir);
		boolean velocityPitchAllowed = retreatVelocityPitchAllowed(entity, x, y, z);
		double neutralScore = retreatNodeBaseScore(level, entity, x, y, z, threats);
		double score = neutralScore + retreatVelocityScore(entity, x, y, z, velocityDir, velocityDot);
		return new RetreatNode(x, y, z, score, velocityDot, neutralScore, velocityPitchAllowed);
	}

	private static Vec3 retreatVelocityDirection(Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 velocity = entity.m_20184_();
		if (velocity.m_82556_() < 1.0E-6)
			velocity = commontargetSelfVelocity(entity);
		return velocity.m_82556_() > 1.0E-6 ? velocity.m_82541_() : Vec3.f_82478_;
	}

	private static double retreatVelocityDot(Entity entity, double x, double y, double z, Vec3 velocityDir) {
		if (entity == null || velocityDir == null || velocityDir.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 toNode = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		if (toNode.m_82556_() < 1.0E-6)
			return 0.0;
		return Math.max(-1.0, Math.min(1.0, toNode.m_82541_().m_82526_(velocityDir.m_82541_())));
	}

	private static boolean retreatVelocityPitchAllowed(Entity entity, double x, double y, double z) {
		return true;
	}

	private static void rememberRetreatVxBuildDebug(Entity entity, double[] chain, Vec3 velocityDir, String mode) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128359_("evasive_vx_mode", mode);
		entity.getPersistentData().m_128347_("evasive_vx_vel_dot", retreatChainFirstDot(entity, chain, velocityDir));
		entity.getPersistentData().m_128379_("evasive_vx_pitch_ok", retreatVelocityPitchAllowed(entity, chain[0], chain[1], chain[2]));
	}

	private static double retreatChainFirstDot(Entity entity, double[] chain, Vec3 velocityDir) {
		if (chain == null || chain.length < 3)
			return 0.0;
		return retreatVelocityDot(entity, chain[0], chain[1], chain[2], velocityDir);
	}

	private static double retreatNodeBaseScore(Level level, Entity entity, double x, double y, double z, List<RetreatThreat> threats) {
		double score = 0.0;
		// With no threats, minDist stays 999 and the line after the loop adds the full 45 * 5 = 225.
		double minDist = 999.0;
		for (RetreatThreat threat : threats) {
			double dist = bboxDistanceAt(entity, x, y, z, threat.entity);
			minDist = Math.min(minDist, dist);
			double weight = threat.primary ? 7.0 : 5.0;
			// Example for one primary threat at dist 10, with distance 6, safeDistance 8 and clear
			// sight: 10*7 + 4*8 + 55 + 45 = 202. The line after the loop then adds 10*5 = 50.
			score += Math.min(45.0, dist) * weight;
			score += Math.max(0.0, dist - threat.distance) * (threat.primary ? 8.0 : 6.0);
			if (dist >= threat.safeDistance) {
				score += threat.primary ? 55.0 : 35.0;
				if (retreatLosClear(level, entity, x, y, z, threat.entity))
					score += threat.primary ? 45.0 : 30.0;
			} else {
				score -= (threat.safeDistance - dist) * (threat.primary ? 35.0 : 25.0);
			}
		}
		score += Math.min(45.0, minDist) * 5.0;
		double selfDist = Math.sqrt(Math.pow(x - entity.m_20185_(), 2) + Math.pow(y - entity.m_20186_(), 2) + Math.pow(z - entity.m_20189_(), 2));
		if (selfDist < 5.0)
			score -= (5.0 - selfDist) * 40.0;
		return score;
	}

	private static double retreatVelocityScore(Entity entity, double x, double y, double z, Vec3 velocityDir, double velocityDot) {
		if (entity == null || velocityDir == null || velocityDir.m_82556_() <= 1.0E-6)
			return 0.0;
		double selfDist = Math.sqrt(Math.pow(x - entity.m_20185_(), 2) + Math.pow(y - entity.m_20186_(), 2) + Math.pow(z - entity.m_20189_(), 2));
		if (velocityDir == null || velocityDir.m_82556_() <= 1.0E-6 || selfDist <= 1.0E-6)
			return 0.0;
		double score = 0.0;
		double forward = Math.max(0.0, velocityDot);
		score += forward * forward * EVASIVE_VX_VELOCITY_DOT_BONUS;
		if (velocityDot < -0.25)
			score -= (-velocityDot - 0.25) * EVASIVE_VX_REVERSE_DOT_PENALTY;
		double vxSpeedWeight = damageSideDandelionTurnLimitWeight(entity);
		if (vxSpeedWeight > 1.0E-6 && velocityDot < 0.35) {
			double vertical = Math.abs((y - entity.m_20186_()) / selfDist);
			score -= vertical * EVASIVE_VX_VERTICAL_PENALTY * vxSpeedWeight;
		}
		return score;
	}

	private static double groundGapBelow(Level level, double x, double y, double z, int scanDown) {
		int bx = (int) Math.floor(x);
		int bz = (int) Math.floor(z);
		int startY = (int) Math.floor(y - 0.05);
		for (int by = startY; by >= startY - Math.max(1, scanDown); by--) {
			if (isBlockingSolid(level, bx, by, bz))
				return y - (by + 1.0);
		}
		return Double.POSITIVE_INFINITY;
	}

	private static boolean retreatDestinationClear(Level level, Entity entity, double x, double y, double z) {
		return !containsSolid(level, entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_()));
	}

	private static boolean retreatSweepClear(Level level, Entity entity, Vec3 from, Vec3 to) {
		Vec3 delta = to.m_82546_(from);
		double dist = delta.m_82553_();
		if (dist < 0.25)
			return retreatDestinationClear(level, entity, to.m_7096_(), to.m_7098_(), to.m_7094_());
		int steps = Math.min(20, Math.max(1, (int) Math.ceil(dist / 0.75)));
		AABB startBox = entity.m_20191_().m_82386_(from.m_7096_() - entity.m_20185_(), from.m_7098_() - entity.m_20186_(), from.m_7094_() - entity.m_20189_());
		for (int i = 1; i <= steps; i++) {
			double t = i / (double) steps;
			AABB box = startBox.m_82386_(delta.m_7096_() * t, delta.m_7098_() * t, delta.m_7094_() * t);
			if (containsSolid(level, box))
				return false;
		}
		return true;
	}

	private static boolean retreatLosClear(Level level, Entity entity, double x, double y, double z, Entity threat) {
		Vec3 from = new Vec3(x, y + Math.min(entity.m_20192_(), entity.m_20206_() * 0.9), z);
		Vec3 to = threat.m_20299_(1.0F);
		BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		return hit.m_6662_() != HitResult.Type.BLOCK;
	}

	private static double bboxDistanceAt(Entity entity, double x, double y, double z, Entity other) {
		AABB moved = entity.m_20191_().m_82386_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return bboxToBboxDistance(moved, other.m_20191_());
	}

	private static double distance(RetreatNode a, RetreatNode b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	// ── Serialization ──

	private static void clearRetreatVxChain(Entity entity) {
		entity.getPersistentData().m_128359_("evasive_vx_chain", "");
		entity.getPersistentData().m_128405_("evasive_vx_age", 0);
	}

	private static String encodeRetreatChain(double[] chain) {
		if (chain == null || chain.length < 3)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 2 < chain.length; i += 3) {
			if (i > 0) sb.append(';');
			sb.append(chain[i]).append(',').append(chain[i + 1]).append(',').append(chain[i + 2]);
		}
		return sb.toString();
	}

	private static double[] parseRetreatChain(String raw) {
		if (raw == null || raw.isEmpty())
			return null;
		String[] entries = raw.split(";");
		double[] chain = new double[entries.length * 3];
		int count = 0;
		for (String entry : entries) {
			String[] parts = entry.split(",");
			if (parts.length < 3)
				continue;
			try {
				chain[count * 3] = Double.parseDouble(parts[0]);
				chain[count * 3 + 1] = Double.parseDouble(parts[1]);
				chain[count * 3 + 2] = Double.parseDouble(parts[2]);
				count++;
			} catch (NumberFormatException ignored) {}
		}
		if (count == 0)
			return null;
		double[] result = new double[count * 3];
		System.arraycopy(chain, 0, result, 0, count * 3);
		return result;
	}

	// ══════════════════════════════════════════════════════════════════════════
	// Space-Cramp speed throttle
	// ══════════════════════════════════════════════════════════════════════════

	/**
	 * Returns cached cramp score (0=open, 1=fully cramped). Recomputes every 5 ticks.
	 */
	private static double getOrComputeCrampScore(LevelAccessor world, Entity entity) {
		double currentTick = entity.f_19797_;
		double cachedTick = entity.getPersistentData().m_128459_("evasive_cramp_tick");
		if (cachedTick > 0 && (currentTick - cachedTick) < CRAMP_REFRESH_TICKS) {
			return entity.getPersistentData().m_128459_("evasive_cramp_score");
		}
		// Recompute
		double score = computeSpaceCramp(entity.m_9236_(), entity);
		entity.getPersistentData().m_128347_("evasive_cramp_tick", currentTick);
		entity.getPersistentData().m_128347_("evasive_cramp_score", score);
		return score;
	}

	/**
	 * Samples random points around an origin one block above the entity, shifted
	 * by its velocity (upward part only), within 12 blocks horizontally and 6
	 * blocks vertically. The closest solid sample (normalized radius) is mapped
	 * to a cramp score: 0 when nothing solid was found, up to 1 when solid
	 * blocks are very close.
	 */
	private static double computeSpaceCramp(Level level, Entity entity) {
		Vec3 vel = entity.m_20184_();
		double vx = vel.m_7096_();
		double vy = Math.max(0.0, vel.m_7098_());
		double vz = vel.m_7094_();

	
		double ox = entity.m_20185_() + vx;
		double oy = entity.m_20186_() + 1.0 + vy;
		double oz = entity.m_20189_() + vz;

		double minNormDist = 1.0;

		for (int i = 0; i < CRAMP_SAMPLE_COUNT; i++) {
			// Random point in the upper half of the scan ellipsoid;
			// cbrt of u1 gives a uniform-volume radius, u2 and u3 pick the angles.
			double u1 = Math.random();
			double u2 = Math.random();
			double u3 = Math.random();
			double r = Math.cbrt(u1);
			double phi = u2 * 2.0 * Math.PI;
			double cosTheta = u3;
			double sinTheta = Math.sqrt(Math.max(0.0, 1.0 - cosTheta * cosTheta));

			double dx = r * sinTheta * Math.cos(phi) * CRAMP_BIG_R_HORIZ;
			double dz = r * sinTheta * Math.sin(phi) * CRAMP_BIG_R_HORIZ;
			double dy = r * cosTheta * CRAMP_BIG_R_VERT; // vertical range smaller

			int bx = (int) Math.floor(ox + dx);
			int by = (int) Math.floor(oy + dy);
			int bz = (int) Math.floor(oz + dz);

			if (isBlockingSolid(level, bx, by, bz)) {
				if (r < minNormDist)
					minNormDist = r;
			}
		}

		if (minNormDist >= 1.0)
			return 0.0;

		// Map minNormDist 1.0 → 0 cramp and 1/6 (or closer) → full cramp.
		double clamped = Math.max(CRAMP_SMALL_REL, Math.min(1.0, minNormDist));
		double score = (1.0 - clamped) / (5.0/6.0);

		return Math.max(0.0, Math.min(1.0, score));
	}

	/**
	 * Maps cramp score (0..1) to speed multiplier (0.1..1.0).
	 */
	private static double evasiveSpeedScale(LevelAccessor world, Entity entity, boolean urgentEvasiveOverride) {
		if (urgentEvasiveOverride)
			return 1.0;
		double crampScore = getOrComputeCrampScore(world, entity);
		// The multiplier falls with cramp. Open space gives 1.0, full cramp gives 0.1, and a cramp
		// of 0.6 gives 0.46.
		double mult = 1.0 - 0.9 * crampScore;
		return Math.max(0.1, Math.min(1.0, mult));
	}

	private static Vec3 computeEvasiveAcceleration(Level level, Entity entity, boolean publishUrgentVector, double dis2) {
		double cd = entity.getPersistentData().m_128459_("evasive_tp_cd");
		if (cd > 10.0 || cd <= 0.0)
			return Vec3.f_82478_;

		// Release the damage-side override latch once hasDamageChange2 no longer holds.
		if (entity.getPersistentData().m_128471_("evasive_damage_side_override") && !hasDamageChange2(entity)) {
			entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
		}

		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;

		if (publishUrgentVector) {
			Vec3 targetDir = direction.m_82541_();
			Vec3 motion = entity.m_20184_();
			double currentSpeed = motion.m_82553_();
			Vec3 turnBase = urgentEvasiveTurnBaseDirection(entity, motion, targetDir);
			direction = rotateDirectionToward(turnBase, targetDir,
					Math.toRadians(urgentEvasiveTurnLimitDegrees(entity, currentSpeed, dis2)));
			if (direction.m_82556_() < 1.0E-6)
				return Vec3.f_82478_;
			direction = direction.m_82541_();
		}

		direction = chooseEscapeWallGuidedDirection(level, entity, direction.m_82541_());
		if (direction.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;

		if (publishUrgentVector) {
			if (directionBlockedByRingNet(entity, direction))
				return Vec3.f_82478_;
			publishKickoffUrgentVector(entity, direction);
		}
		double acc = 2.0;
		return direction.m_82490_(acc);
	}

	private static boolean applyUrgentEvasiveVelocity(Level level, Entity entity, double sloweffect, double dis2) {
		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return false;

		Vec3 targetDir = direction.m_82541_();
		Vec3 motion = entity.m_20184_();
		double currentSpeed = motion.m_82553_();
		Vec3 turnBase = urgentEvasiveTurnBaseDirection(entity, motion, targetDir);
		Vec3 lockedDir = rotateDirectionToward(turnBase, targetDir,
				Math.toRadians(urgentEvasiveTurnLimitDegrees(entity, currentSpeed, dis2)));
		if (lockedDir.m_82556_() < 1.0E-6)
			return false;
		lockedDir = lockedDir.m_82541_();
		// The adjustments run in order: turn limit, ring back-bend, wall guidance,
		// frozen-direction limit, then smoothing against the remembered direction. Any of them can
		// change the length, so the result is normalised again below.
		lockedDir = applyCloseRingBackBendToDirection(level, entity, lockedDir, dis2);
		lockedDir = chooseEscapeWallGuidedDirection(level, entity, lockedDir);
		lockedDir = commonDirectVelocityFrozenDirection(entity, lockedDir,
				Math.max(entity.getPersistentData().m_128459_("aa05"), entity.getPersistentData().m_128459_("aa07")) * 90.0);
		lockedDir = stabilizeRememberedDirection(entity, "cf_urgent_evasive_final_dir", lockedDir, URGENT_EVASIVE_FINAL_MAX_TURN_DEG, 8);
		if (lockedDir.m_82556_() < 1.0E-6)
			return false;

		lockedDir = lockedDir.m_82541_();
		if (directionBlockedByRingNet(entity, lockedDir))
			return false;
		publishKickoffUrgentVector(entity, lockedDir);

		boolean damageSideOverride = entity.getPersistentData().m_128471_("evasive_damage_side_override");
		// Damage-side override and close-ring speed threat keep a minimum wall-risk multiplier.
		double minRiskMult = damageSideOverride
				? DAMAGE_SPEED_WALL_RISK_MIN_MULT
				: (entity.getPersistentData().m_128471_("close_ring_speed_threat") ? CLOSERING_SPEED_WALL_RISK_MIN_MULT : DIRECT_SPEED_WALL_RISK_MIN_MULT);
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, lockedDir, minRiskMult);
		Vec3 wantedVelocity = lockedDir.m_82490_(1.5 * sloweffect * wallRiskMult);
		if (!damageSideOverride && wantedVelocity.m_82546_(entity.m_20184_()).m_82556_() >= 4.0)
			return false;

		markCommonflashDirectVelocity(entity, wantedVelocity);
		entity.m_20256_(wantedVelocity);
		return true;
	}

	/** A* over RetreatNodes from node 0 to goalIdx, then string-pulled into a
	 *  packed [x,y,z,...] chain of at most 8 waypoints. Returns null if the goal
	 *  can't be reached within budget. When neutralScoring is true, edge
	 *  penalties use the nodes' neutral scores instead of the velocity-weighted ones. */
	private static double[] findRetreatPath(Level level, Entity entity, List<RetreatNode> nodes, int goalIdx, boolean neutralScoring, double firstStepMaxYDelta) {
		int count = nodes.size();
		double[] gScore = new double[count];
		int[] cameFrom = new int[count];
		boolean[] closed = new boolean[count];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[0] = 0.0;

		RetreatNode goal = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		open.add(new double[]{distance(nodes.get(0), goal), 0});

		boolean found = false;
		int guard = 0;
		while (!open.isEmpty() && guard++ < 200) {
			double[] top = open.poll();
			int ci = (int) top[1];
			if (ci == goalIdx) {
				found = true;
				break;
			}
			if (closed[ci])
				continue;
			closed[ci] = true;
			RetreatNode current = nodes.get(ci);
			Vec3 from = new Vec3(current.x, current.y, current.z);

			for (int ni = 1; ni < count; ni++) {
				if (ni == ci || closed[ni])
					continue;
				RetreatNode next = nodes.get(ni);
				double edge = distance(current, next);
				if (edge > EVASIVE_VX_EDGE_MAX || edge < 0.5)
					continue;
				if (ci == 0 && !retreatFirstStepYAllowed(entity, next.y, firstStepMaxYDelta))
					continue;
				Vec3 to = new Vec3(next.x, next.y, next.z);
				if (!retreatSweepClear(level, entity, from, to))
					continue;
				// Penalty based on chosen score (neutral vs velocity-weighted).
				double routeScore = neutralScoring ? next.neutralScore : next.score;
				double routePenalty = Math.max(0.0, 220.0 - routeScore) * 0.02;
				double tentative = gScore[ci] + edge + routePenalty;
				if (tentative < gScore[ni]) {
					cameFrom[ni] = ci;
					gScore[ni] = tentative;
					open.add(new double[]{tentative + distance(next, goal), ni});
				}
			}
		}

		if (!found)
			return null;

		List<Vec3> path = new ArrayList<>();
		int ci = goalIdx;
		while (ci >= 0) {
			RetreatNode node = nodes.get(ci);
			path.add(0, new Vec3(node.x, node.y, node.z));
			if (ci == 0)
				break;
			ci = cameFrom[ci];
		}
		if (path.size() < 2)
			return null;

		// String-pull: drop intermediate nodes when the box sweep to a later node is clear.
		List<Vec3> smooth = new ArrayList<>();
		smooth.add(path.get(0));
		int si = 0;
		while (si < path.size() - 1) {
			int furthest = si + 1;
			for (int j = path.size() - 1; j > si + 1; j--) {
				if (si == 0 && !retreatFirstStepYAllowed(entity, path.get(j).m_7098_(), firstStepMaxYDelta))
					continue;
				if (retreatSweepClear(level, entity, path.get(si), path.get(j))) {
					furthest = j;
					break;
				}
			}
			smooth.add(path.get(furthest));
			si = furthest;
		}

		int outCount = Math.min(8, smooth.size() - 1);
		if (outCount <= 0)
			return null;
		if (!retreatFirstStepYAllowed(entity, smooth.get(1).m_7098_(), firstStepMaxYDelta))
			return null;
		double[] chain = new double[outCount * 3];
		for (int i = 0; i < outCount; i++) {
			Vec3 node = smooth.get(i + 1);
			chain[i * 3] = node.m_7096_();
			chain[i * 3 + 1] = node.m_7098_();
			chain[i * 3 + 2] = node.m_7094_();
		}
		return chain;
	}

	private static boolean steerEvasiveVxChainVelocity(Level level, Entity entity, double sloweffect) {
		Vec3 direction = getEvasiveRunDirection(level, entity);
		if (direction.m_82556_() < 1.0E-6)
			return false;
		Vec3 targetDir = direction.m_82541_();
		targetDir = chooseEscapeWallGuidedDirection(level, entity, targetDir);
		targetDir = commonDirectVelocityFrozenDirection(entity, targetDir, DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG);
		targetDir = stabilizeRememberedDirection(entity, "cf_evasive_vx_final_dir", targetDir, EVASIVE_VX_CHAIN_FINAL_MAX_TURN_DEG, 8);
		if (targetDir.m_82556_() < 1.0E-6)
			return false;
		targetDir = targetDir.m_82541_();
		double minRiskMult = entity.getPersistentData().m_128471_("close_ring_speed_threat") ? 0.5 : 0.75;
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, targetDir, minRiskMult);
		double targetSpeed = Math.max(0.05, 1.5 * sloweffect * wallRiskMult);
		double speedCap = Math.max(0.05, 1.5 * sloweffect);
		double currentSpeed = entity.m_20184_().m_82553_();
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		double speedStep = Math.min(EVASIVE_VX_SPEED_STEP, EVASIVE_VX_SPEED_STEP * Math.max(0.0, sloweffect));
		if (adjustedSpeed < targetSpeed) {
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		} else if (adjustedSpeed > targetSpeed) {
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		}
		Vec3 adjusted = targetDir.m_82490_(adjustedSpeed);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		entity.getPersistentData().m_128347_("evasive_vx_speed", adjustedSpeed);
		return true;
	}

	// Prefers the current motion, then the remembered commontarget velocity, then the fallback.
	private static Vec3 urgentEvasiveTurnBaseDirection(Entity entity, Vec3 motion, Vec3 fallbackDir) {
		if (motion.m_82556_() > 1.0E-12)
			return motion.m_82541_();
		Vec3 ctVelocity = commontargetSelfVelocity(entity);
		if (ctVelocity.m_82556_() > 1.0E-12)
			return ctVelocity.m_82541_();
		return fallbackDir;
	}

	// With no current motion, the turn limit halves for every 0.25 of remembered
	// commontarget speed, clamped between a fixed floor and a full turn.
	private static double urgentEvasiveTurnLimitDegrees(Entity entity, double currentSpeed, double dis2) {
		if (currentSpeed > 1.0E-6)
			return flyscoreTurnLimitDegrees(dis2);
		double ctSpeed = commontargetSelfVelocity(entity).m_82553_();
		if (ctSpeed <= 1.0E-6)
			return flyscoreTurnLimitDegrees(dis2);
		double collapsedSpeed = 0.25;
		double full = 180.0;
		double hardFloor = 12.25;
		return Math.max(hardFloor, Math.min(full, full * Math.pow(2.0, -ctSpeed / collapsedSpeed)));
	}

	// Bends the acceleration direction toward the close-ring back direction, keeping its length.
	private static Vec3 applyCloseRingBackBendToAcceleration(Level level, Entity entity, Vec3 accel, double dis2) {
		double len = accel.m_82553_();
		if (len < 1.0E-12)
			return accel;
		Vec3 dir = applyCloseRingBackBendToDirection(level, entity, accel.m_82490_(1.0 / len), dis2);
		return dir.m_82490_(len);
	}

	private static Vec3 applyCloseRingBackBendToDirection(Level level, Entity entity, Vec3 direction, double dis2) {
		if (direction == null || direction.m_82556_() < 1.0E-12)
			return direction;
		double strength = closeRingBackBendStrength(entity, dis2);
		if (strength <= 0.0)
			return direction.m_82541_();
		Vec3 fire = closeRingFireDirection(entity);
		if (fire.m_82556_() < 1.0E-6)
			return direction.m_82541_();
		Vec3 back = closeRingBackDandelionDirection(level, entity, fire);
		if (back.m_82556_() < 1.0E-6)
			return direction.m_82541_();
		Vec3 dir = direction.m_82541_();
		Vec3 blended = dir.m_82490_(1.0 - strength).m_82549_(back.m_82541_().m_82490_(strength));
		if (blended.m_82556_() < 1.0E-12)
			blended = back;
		return blended.m_82541_();
	}

	private static double closeRingBackBendStrength(Entity entity, double fallbackDistance) {
		if (entity == null || !entity.getPersistentData().m_128471_("close_ring_speed_threat") || !entity.getPersistentData().m_128471_("close_ring_los_clear"))
			return 0.0;
		double distance = entity.getPersistentData().m_128459_("close_ring_threat_center_distance");
		if (distance <= 0.0 && fallbackDistance > 0.0)
			distance = fallbackDistance;
		if (distance <= 0.0 || distance >= CLOSE_RING_BACK_BEND_START)
			return 0.0;
		if (distance <= CLOSE_RING_BACK_BEND_FULL)
			return CLOSE_RING_BACK_BEND_MAX_WEIGHT;
		double t = (CLOSE_RING_BACK_BEND_START - distance) / 12.0;
		return CLOSE_RING_BACK_BEND_MAX_WEIGHT * Math.max(0.0, Math.min(1.0, t));
	}

	private static Vec3 closeRingFireDirection(Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"), entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6)
			fire = entity.m_20252_(1.0F);
		return fire.m_82556_() > 1.0E-6 ? fire.m_82541_() : Vec3.f_82478_;
	}

	// Samples golden-angle directions on a sphere, keeps the most open ones behind the
	// fire direction and averages them, weighted by the squared free distance.
	private static Vec3 closeRingBackDandelionDirection(Level level, Entity entity, Vec3 fire) {
		if (level == null || entity == null || fire == null || fire.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;
		Vec3 fireDir = fire.m_82541_();
		Vec3[] topDirs = new Vec3[CLOSE_RING_BACK_DANDELION_TOP];
		double[] topScores = new double[CLOSE_RING_BACK_DANDELION_TOP];
		for (int i = 0; i < topScores.length; i++)
			topScores[i] = -Double.MAX_VALUE;
		Vec3 straightBack = fireDir.m_82490_(-1.0);
		insertCloseRingBackCandidate(topDirs, topScores, straightBack, sweepFirstHitDistance(level, entity, straightBack, 32.0), fireDir);
		for (int i = 0; i < CLOSE_RING_BACK_DANDELION_PROBES; i++) {
			Vec3 dir = sphericalDandelionDirection(i, CLOSE_RING_BACK_DANDELION_PROBES);
			double dot = dir.m_82526_(fireDir);
			if (dot >= 0.5)
				continue;
			double hit = sweepFirstHitDistance(level, entity, dir, 32.0);
			if (dot < 0.0) {
				insertCloseRingBackCandidate(topDirs, topScores, dir, hit, fireDir);
			}
		}
		Vec3 sum = Vec3.f_82478_;
		for (int i = 0; i < topDirs.length; i++) {
			if (topDirs[i] == null)
				continue;
			double w = Math.max(0.01, topScores[i] * topScores[i]);
			sum = sum.m_82549_(topDirs[i].m_82490_(w));
		}
		if (sum.m_82556_() < 1.0E-12)
			sum = straightBack;
		Vec3 back = forceBackHalf(sum, fireDir);
		Vec3 limited = stabilizeRememberedDirection(entity, "cf_close_ring_back_dir", back, CLOSE_RING_BACK_DANDELION_MAX_TURN_DEG, 8);
		Vec3 forced = forceBackHalf(limited.m_82556_() > 1.0E-12 ? limited : back, fireDir);
		rememberDirectionMemory(entity, "cf_close_ring_back_dir", forced);
		return forced;
	}

	private static Vec3 sphericalDandelionDirection(int idx, int count) {
		int n = Math.max(1, count);
		double t = (idx + 0.5) / n;
		double y = 1.0 - 2.0 * t;
		double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
		double angle = idx * GOLDEN_ANGLE;
		return new Vec3(Math.cos(angle) * r, y, Math.sin(angle) * r).m_82541_();
	}

	private static void insertCloseRingBackCandidate(Vec3[] dirs, double[] scores, Vec3 dir, double score, Vec3 fireDir) {
		if (dir == null || dir.m_82556_() < 1.0E-6 || fireDir == null || fireDir.m_82556_() < 1.0E-6)
			return;
		Vec3 fire = fireDir.m_82541_();
		Vec3 n = dir.m_82541_();
		if (n.m_82526_(fire) >= 0.0)
			return;
		for (int i = 0; i < scores.length; i++) {
			if (score <= scores[i])
				continue;
			for (int j = scores.length - 1; j > i; j--) {
				scores[j] = scores[j - 1];
				dirs[j] = dirs[j - 1];
			}
			scores[i] = score;
			dirs[i] = n;
			return;
		}
	}

	private static Vec3 forceBackHalf(Vec3 dir, Vec3 fireDir) {
		if (dir == null || dir.m_82556_() < 1.0E-12 || fireDir == null || fireDir.m_82556_() < 1.0E-6)
			return Vec3.f_82478_;
		Vec3 fire = fireDir.m_82541_();
		Vec3 n = dir.m_82541_();
		double dot = n.m_82526_(fire);
		if (dot >= -0.0001) {
			n = n.m_82546_(fire.m_82490_(dot + 0.05));
			if (n.m_82556_() < 1.0E-12)
				n = fire.m_82490_(-1.0);
			else
				n = n.m_82541_();
		}
		if (n.m_82526_(fire) >= 0.0)
			n = fire.m_82490_(-1.0);
		return n;
	}

	private static Vec3 commontargetSelfVelocity(Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128441_("ct_prev_self_vx"))
			return Vec3.f_82478_;
		Vec3 velocity = new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"), entity.getPersistentData().m_128459_("ct_prev_self_vz"));
		if (Double.isFinite(velocity.m_7096_()) && Double.isFinite(velocity.m_7098_()) && Double.isFinite(velocity.m_7094_()))
			return velocity;
		return Vec3.f_82478_;
	}

	private static void clearKickoffUrgentVector(Entity entity) {
		entity.getPersistentData().m_128379_("cf_kickoff_urgent", false);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dx", 0.0);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dy", 0.0);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dz", 0.0);
	}

	private static void publishKickoffUrgentVector(Entity entity, Vec3 direction) {
		if (direction.m_82556_() < 1.0E-6)
			return;
		Vec3 dir = direction.m_82541_();
		entity.getPersistentData().m_128379_("cf_kickoff_urgent", true);
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dx", dir.m_7096_());
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dy", dir.m_7098_());
		entity.getPersistentData().m_128347_("cf_kickoff_urgent_dz", dir.m_7094_());
	}

	private static void breakFlyscoreGlide(Entity entity) {
		entity.getPersistentData().m_128379_("flyscore_glide_active", false);
		entity.getPersistentData().m_128347_("flyscore_lock_ticks", 0.0);
		entity.getPersistentData().m_128347_("flyscore_rearm_ticks", 60.0);
		clearFlyscoreVxChain(entity);
	}

	// Reports whether the current motion runs into a solid block within a speed-scaled sweep.
	private static boolean flyscoreVelocityWallHit(Level level, Entity entity, double speed) {
		if (level == null || speed < 0.4)
			return false;
		Vec3 motion = entity.m_20184_();
		if (motion.m_82556_() < 1.0E-12)
			return false;
		double sweepDistance = Math.max(1.0, Math.min(20.0, speed * FLYSCORE_VELOCITY_WALL_SWEEP_MULT));
		return solidSweepHitDistance(level, entity, motion.m_82541_(), sweepDistance) <= sweepDistance;
	}

	private static boolean flyscoreDamageWallHit(Level level, Entity entity) {
		if (!entity.getPersistentData().m_128441_("ct_prev_self_vx"))
			return false;
		Vec3 sweep = new Vec3(entity.getPersistentData().m_128459_("ct_prev_self_vx"), entity.getPersistentData().m_128459_("ct_prev_self_vy"), entity.getPersistentData().m_128459_("ct_prev_self_vz")).m_82490_(FLYSCORE_WALL_SWEEP_MULT);
		double len = sweep.m_82553_();
		if (len < 1.0E-6)
			return false;
		double sweepDistance = Math.max(1.0, Math.min(20.0, len));
		return solidSweepHitDistance(level, entity, sweep.m_82490_(1.0 / len), sweepDistance) <= FLYSCORE_WALL_BREAK_DISTANCE;
	}

	private static double solidSweepHitDistance(Level level, Entity entity, Vec3 direction, double maxDistance) {
		double len = direction.m_82553_();
		if (len < 1.0E-6)
			return maxDistance;
		Vec3 dir = direction.m_82490_(1.0 / len);
		int steps = Math.max(1, (int) Math.ceil(maxDistance / 0.5));
		for (int i = 1; i <= steps; i++) {
			double distance = maxDistance * i / steps;
			AABB box = entity.m_20191_().m_82386_(dir.m_7096_() * distance, dir.m_7098_() * distance, dir.m_7094_() * distance);
			if (containsSolid(level, box))
				return distance;
		}
		return Double.POSITIVE_INFINITY;
	}

	// Probes growing cubes below the body; returns the index of the first cube holding a
	// solid block or fluid as a fraction of the probe span, or 1 when none does.
	private static double hoverGroundFarawayBlend(Level level, Entity entity) {
		if (level == null || entity == null)
			return 1.0;
		AABB body = entity.m_20191_();
		double cx = (body.f_82288_ + body.f_82291_) * 0.5;
		double cz = (body.f_82290_ + body.f_82293_) * 0.5;
		double topY = body.f_82289_;
		int span = 7;
		for (int i = 0; i < FAR_INWARD_DOWN_SCAN_STEPS; i++) {
			double size = FAR_INWARD_DOWN_SCAN_MIN_SIZE + 25.0 * i / span;
			double half = size * 0.5;
			AABB cube = new AABB(cx - half, topY - size, cz - half, cx + half, topY, cz + half);
			if (containsSolidOrFluid(level, cube))
				return (double) i / span;
		}
		return 1.0;
	}

	private static boolean containsSolidOrFluid(Level level, AABB box) {
		int minX = (int) Math.floor(box.f_82288_);
		int minY = (int) Math.floor(box.f_82289_);
		int minZ = (int) Math.floor(box.f_82290_);
		int maxX = (int) Math.floor(box.f_82291_ + 1.0E-7);
		int maxY = (int) Math.floor(box.f_82292_ + 1.0E-7);
		int maxZ = (int) Math.floor(box.f_82293_ + 1.0E-7);
		for (int bx = minX; bx <= maxX; bx++)
			for (int by = minY; by <= maxY; by++)
				for (int bz = minZ; bz <= maxZ; bz++) {
					if (isBlockingSolid(level, bx, by, bz))
						return true;
					if (!level.m_8055_(BlockPos.m_274561_(bx, by, bz)).m_60819_().m_76178_())
						return true;
				}
		return false;
	}

	private static Vec3 flyscoreChainDirection(Level level, Entity entity, Entity target) {
		if (target != null && target.m_6084_()) {
			String targetId = target.m_20148_().toString();
			String lastTargetId = entity.getPersistentData().m_128461_("flyscore_vx_target");
			String raw = entity.getPersistentData().m_128461_("flyscore_vx_chain");
			int age = entity.getPersistentData().m_128451_("flyscore_vx_age");
			// The stored chain is reused only while the target stays near where it was built;
			// otherwise a new chain is searched.
			boolean targetStillNearChainCenter = isFlyscoreVxChainTargetFresh(entity, target);
			if (targetId.equals(lastTargetId) && targetStillNearChainCenter && raw != null && !raw.isEmpty() && age < FLYSCORE_VX_CHAIN_CACHE_TICKS) {
				double[] chain = parseRetreatChain(raw);
				chain = advanceRetreatChain(level, entity, chain);
				if (chain != null && chain.length >= 3) {
					entity.getPersistentData().m_128359_("flyscore_vx_chain", encodeRetreatChain(chain));
					entity.getPersistentData().m_128405_("flyscore_vx_age", age + 1);
					return directionTo(entity, new Vec3(chain[0], chain[1], chain[2]));
				}
			}
			double[] built = buildFlyscoreVxChain(level, entity, target);
			built = advanceRetreatChain(level, entity, built);
			if (built != null && built.length >= 3) {
				entity.getPersistentData().m_128359_("flyscore_vx_chain", encodeRetreatChain(built));
				entity.getPersistentData().m_128359_("flyscore_vx_target", targetId);
				rememberFlyscoreVxChainTarget(entity, target);
				entity.getPersistentData().m_128405_("flyscore_vx_age", 0);
				return directionTo(entity, new Vec3(built[0], built[1], built[2]));
			}
			clearFlyscoreVxChain(entity);
			return flyscoreOrbitDirection(entity, target);
		}
		clearFlyscoreVxChain(entity);
		return flyscoreOrbitDirection(entity, target);
	}

	// Samples candidate points on a ring around the target, scores them and returns the
	// first path found to one of the best-scoring candidates.
	private static double[] buildFlyscoreVxChain(Level level, Entity entity, Entity target) {
		List<RetreatThreat> threats = collectRetreatThreats(level, entity, target);
		List<RetreatNode> nodes = new ArrayList<>();
		nodes.add(new RetreatNode(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), flyscoreNodeScore(level, entity, target, threats, entity.m_20185_(), entity.m_20186_(), entity.m_20189_())));
		double targetY = target.m_20186_() + target.m_20206_() * 0.5;
		double baseAngle = Math.atan2(entity.m_20189_() - target.m_20189_(), entity.m_20185_() - target.m_20185_());
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0.0)
			dir = 1.0;
		addFlyscoreOpeningAngleNode(level, entity, target, threats, nodes, targetY);
		for (int i = 1; i <= 12; i++) {
			double angle = baseAngle + dir * i * (Math.PI / 8.0);
			addFlyscoreNode(level, entity, target, threats, nodes, angle, FLYSCORE_GLIDE_ORBIT_RADIUS, targetY);
		}
		for (int i = 0; i < FLYSCORE_VX_CHAIN_PROBES; i++) {
			double advance = (0.25 + Math.random() * Math.PI * 1.75);
			double angle = baseAngle + dir * advance;
			double radius = FLYSCORE_GLIDE_MIN_RADIUS + Math.random() * 4.0;
			addFlyscoreNode(level, entity, target, threats, nodes, angle, radius, targetY);
		}
		if (nodes.size() < 2)
			return null;
		List<Integer> goals = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			goals.add(i);
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		int tries = Math.min(FLYSCORE_VX_CHAIN_GOAL_TRIES, goals.size());
		for (int i = 0; i < tries; i++) {
			double[] chain = findRetreatPath(level, entity, nodes, goals.get(i));
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static void addFlyscoreNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes, double angle, double radius, double targetY) {
		double candX = target.m_20185_() + Math.cos(angle) * radius;
		double candZ = target.m_20189_() + Math.sin(angle) * radius;
		double candY = flyscoreCandidateY(level, candX, targetY, candZ);
		if (!retreatDestinationClear(level, entity, candX, candY, candZ))
			return;
		nodes.add(new RetreatNode(candX, candY, candZ, flyscoreNodeScore(level, entity, target, threats, candX, candY, candZ)));
	}

	// Adds the opening-angle point as a single candidate node when its destination is clear.
	private static void addFlyscoreOpeningAngleNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes, double targetY) {
		Vec3 opening = flyscoreOpeningAnglePoint(entity, target);
		if (opening.m_82556_() < 1.0E-6)
			return;
		double candY = flyscoreCandidateY(level, opening.m_7096_(), targetY, opening.m_7094_());
		if (!retreatDestinationClear(level, entity, opening.m_7096_(), candY, opening.m_7094_()))
			return;
		nodes.add(new RetreatNode(opening.m_7096_(), candY, opening.m_7094_(), flyscoreNodeScore(level, entity, target, threats, opening.m_7096_(), candY, opening.m_7094_())));
	}


	private static Vec3 flyscoreOpeningAnglePoint(Entity entity, Entity target) {
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 1.0E-6D) {
			return Vec3.f_82478_;
		}
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0.0D) {
			dir = 1.0D;
		}
		Vec3 side = new Vec3(-fire.m_7094_() * dir, 0.0D, fire.m_7096_() * dir);
		double currentDis = bboxToBboxDistance(entity.m_20191_(), target.m_20191_());
		double targetAngle = flyscoreOpeningAngleDegrees(currentDis);
		double angle = Math.toRadians(targetAngle);
		Vec3 dirWorld = fire.m_82490_(Math.cos(angle)).m_82549_(side.m_82490_(Math.sin(angle)));
		if (dirWorld.m_82556_() < 1.0E-6D) {
			return Vec3.f_82478_;
		}
		dirWorld = dirWorld.m_82541_();
		double relX = entity.m_20185_() - target.m_20185_();
		double relZ = entity.m_20189_() - target.m_20189_();
		double radius = FLYSCORE_GLIDE_ORBIT_RADIUS + Math.min(2.0D, Math.max(0.0D, target.getPersistentData().m_128459_("cr_spike_freq")) * 2.0D);
		double b = 2.0D * (relX * dirWorld.m_7096_() + relZ * dirWorld.m_7094_());
		double c = relX * relX + relZ * relZ - radius * radius;
		double disc = b * b - 4.0D * c;
		double step = 8.0D;
		if (disc >= 0.0D) {
			double sqrt = Math.sqrt(disc);
			double s1 = (-b - sqrt) * 0.5D;
			double s2 = (-b + sqrt) * 0.5D;
			step = Double.POSITIVE_INFINITY;
			if (s1 > 3.0D)
				step = Math.min(step, s1);
			if (s2 > 3.0D)
				step = Math.min(step, s2);
			if (!Double.isFinite(step))
				step = 8.0D;
		}
		return new Vec3(entity.m_20185_() + dirWorld.m_7096_() * step,
				entity.m_20186_(),
				entity.m_20189_() + dirWorld.m_7094_() * step);
	}

	private static double flyscoreCandidateY(Level level, double x, double targetFeetY, double z) {
		return targetFeetY;
	}

	private static double flyscoreNodeScore(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, double x, double y, double z) {
		double score = 0.0D;
		double primaryDist = bboxDistanceAt(entity, x, y, z, target);
		score += flyscoreDistanceBandScore(primaryDist, target.getPersistentData().m_128459_("cr_spike_freq"), 180.0D, 18.0D);
		score += flyscoreOpeningAngleScore(entity, target, x, z);
		double targetY = target.m_20186_() + target.m_20206_() * 0.5D;
		double flyYWeight = damageSideDandelionTurnLimitWeight(entity);
		score += flyYWeight * Math.max(0.0D, 10.0D - Math.abs(y - targetY) * 1.0D);
		double groundGap = groundGapBelow(level, x, y, z, 24);
		if (groundGap >= FLYSCORE_GROUND_MIN && groundGap <= FLYSCORE_GROUND_MAX)
			score += 140.0D - Math.abs(groundGap - FLYSCORE_GROUND_OPTIMAL) * 25.0D;
		else if (Double.isFinite(groundGap))
			score -= Math.abs(groundGap - FLYSCORE_GROUND_OPTIMAL) * 10.0D;
		else
			score -= 80.0D;
		for (RetreatThreat threat : threats) {
			double dist = bboxDistanceAt(entity, x, y, z, threat.entity);
			if (threat.primary)
				score += flyscoreDistanceBandScore(dist, threat.entity.getPersistentData().m_128459_("cr_spike_freq"), 100.0D, 10.0D);
			else {
				double ideal = 40.0D;
				score += Math.max(0.0D, 90.0D - Math.abs(dist - ideal) * 3.0D);
			}
			if (dist < 19.0D)
				score -= (19.0D - dist) * 30.0D;
		}
		score += flyscoreOpennessScore(level, entity, x, y, z) * 220.0D;
		return score;
	}

	private static double flyscoreDistanceBandScore(double bboxDistance, double spikeFreq, double insideBonus,
			double falloff) {
		double spike = Math.max(0.0D, Math.min(1.0D, spikeFreq));
		if (bboxDistance >= FLYSCORE_GLIDE_MIN_RADIUS && bboxDistance <= FLYSCORE_GLIDE_MAX_RADIUS)
			return insideBonus + spike * insideBonus * 0.75D;
		if (bboxDistance < FLYSCORE_GLIDE_MIN_RADIUS)
			return insideBonus - (FLYSCORE_GLIDE_MIN_RADIUS - bboxDistance) * (falloff + spike * falloff * 2.0D);
		return Math.max(0.0D, insideBonus - (bboxDistance - FLYSCORE_GLIDE_MAX_RADIUS) * falloff);
	}

	private static double flyscoreOpeningAngleScore(Entity entity, Entity target, double x, double z) {
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		Vec3 firstStep = new Vec3(x - entity.m_20185_(), 0.0D, z - entity.m_20189_());
		if (fire.m_82556_() < 1.0E-6D || firstStep.m_82556_() < 1.0E-6D)
			return 0.0D;
		double dot = Math.max(-1.0D, Math.min(1.0D, firstStep.m_82541_().m_82526_(fire)));
		double angle = Math.toDegrees(Math.acos(dot));
		double desired = flyscoreOpeningAngleDegrees(bboxToBboxDistance(entity.m_20191_(), target.m_20191_()));
		double diff = Math.abs(angle - desired);
		double t = Math.max(0.0D, Math.min(1.0D, 1.0D - diff / FLYSCORE_OPENING_ANGLE_TOLERANCE));
		return FLYSCORE_OPENING_ANGLE_BONUS * t * t;
	}

	private static double flyscoreOpeningAngleDegrees(double dis2) {
		if (dis2 >= 53.0D)
			return 45.0D;
		if (dis2 >= 45.0D)
			return lerp(45.0D, 60.0D, smoothstep((53.0D - dis2) / 8.0D));
		if (dis2 >= 39.0D)
			return lerp(60.0D, 90.0D, smoothstep((45.0D - dis2) / 6.0D));
		if (dis2 >= 35.0D)
			return lerp(90.0D, 180.0D, smoothstep((39.0D - dis2) / 4.0D));
		return 180.0D;
	}

	private static double smoothstep(double t) {
		t = Math.max(0.0D, Math.min(1.0D, t));
		return t * t * (3.0D - 2.0D * t);
	}

	private static double flyscoreOpennessScore(Level level, Entity entity, double x, double y, double z) {
		double minNormDist = 1.0D;
		double ox = x;
		double oy = y + Math.min(1.0D, Math.max(0.1D, entity.m_20206_() * 0.5D));
		double oz = z;
		for (int i = 0; i < CRAMP_SAMPLE_COUNT; i++) {
			double u1 = Math.random();
			double u2 = Math.random();
			double u3 = Math.random();
			double r = Math.cbrt(u1);
			double phi = u2 * 2.0D * Math.PI;
			double cosTheta = u3;
			double sinTheta = Math.sqrt(Math.max(0.0D, 1.0D - cosTheta * cosTheta));
			double dx = r * sinTheta * Math.cos(phi) * CRAMP_BIG_R_HORIZ;
			double dz = r * sinTheta * Math.sin(phi) * CRAMP_BIG_R_HORIZ;
			double dy = r * cosTheta * CRAMP_BIG_R_VERT;
			int bx = (int) Math.floor(ox + dx);
			int by = (int) Math.floor(oy + dy);
			int bz = (int) Math.floor(oz + dz);
			if (isBlockingSolid(level, bx, by, bz))
				if (r < minNormDist)
					minNormDist = r;
		}
		if (minNormDist >= 1.0D)
			return 1.0D;
		double clamped = Math.max(CRAMP_SMALL_REL, Math.min(1.0D, minNormDist));
		double cramp = (1.0D - clamped) / (5.0D / 6.0D);
		return Math.max(0.0D, Math.min(1.0D, 1.0D - cramp));
	}

	private static Vec3 flyscoreOrbitDirection(Entity entity, Entity target) {
		if (target == null || !target.m_6084_())
			return fallbackFlyscoreDirection(entity);
		Vec3 self = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 targetCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
				target.m_20189_());
		Vec3 radial = new Vec3(self.m_7096_() - targetCenter.m_7096_(), 0.0D,
				self.m_7094_() - targetCenter.m_7094_());
		if (radial.m_82556_() < 1.0E-6D)
			radial = new Vec3(1.0D, 0.0D, 0.0D);
		radial = radial.m_82541_();
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0.0D)
			dir = 1.0D;
		Vec3 tangent = new Vec3(-radial.m_7094_() * dir, 0.0D, radial.m_7096_() * dir);
		double dist = bboxToBboxDistance(entity.m_20191_(), target.m_20191_());
		double orbitTarget = FLYSCORE_GLIDE_ORBIT_RADIUS + Math.min(2.0D,
				Math.max(0.0D, target.getPersistentData().m_128459_("cr_spike_freq")) * 2.0D);
		double radialPull = Math.max(-0.45D, Math.min(0.45D, (orbitTarget - dist) / 20.0D));
		double yPull = Math.max(-0.35D, Math.min(0.35D, (targetCenter.m_7098_() - self.m_7098_()) / 8.0D));
		return tangent.m_82549_(radial.m_82490_(radialPull)).m_82520_(0.0D, yPull, 0.0D).m_82541_();
	}

	private static Vec3 fallbackFlyscoreDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"),
				entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6D)
			fire = entity.m_20252_(1.0F);
		if (fire.m_82556_() < 1.0E-6D)
			return new Vec3(0.0D, 0.0D, 1.0D);
		return fire.m_82541_();
	}

	private static double nearFlashdriveStrength(double dis2) {
		if (dis2 <= NEAR_FLASHDRIVE_START_DISTANCE)
			return 1.0D;
		if (dis2 >= NEAR_FLASHDRIVE_END_DISTANCE)
			return 0.0D;
		return Math.max(0.0D, Math.min(1.0D, (NEAR_FLASHDRIVE_END_DISTANCE - dis2) / 16.0D));
	}

	private static Vec3 nearFlashdriveChainDirection(Level level, Entity entity, Entity target) {
		if (level == null || entity == null || target == null || !target.m_6084_()) {
			clearNearFlashdriveChain(entity);
			return Vec3.f_82478_;
		}
		String targetId = target.m_20148_().toString();
		String lastTargetId = entity.getPersistentData().m_128461_("near_flash_vx_target");
		String raw = entity.getPersistentData().m_128461_("near_flash_vx_chain");
		int age = entity.getPersistentData().m_128451_("near_flash_vx_age");
		int tick = entity.f_19797_;
		boolean sameTick = entity.getPersistentData().m_128451_("near_flash_vx_tick") == tick;
		if (!sameTick && targetId.equals(entity.getPersistentData().m_128461_("near_flash_vx_memory_target")))
			entity.getPersistentData().m_128405_("near_flash_vx_mem_age",
					Math.min(NEAR_FLASHDRIVE_MEMORY_TICKS, entity.getPersistentData().m_128451_("near_flash_vx_mem_age") + 1));
		double[] cached = null;
		if (targetId.equals(lastTargetId) && raw != null && !raw.isEmpty()) {
			if ("FAIL".equals(raw)) {
				if (sameTick || age < NEAR_FLASHDRIVE_CACHE_TICKS) {
					cacheNearFlashdriveFailure(entity, targetId, sameTick ? age : age + 1, tick);
					return Vec3.f_82478_;
				}
			} else {
				cached = parseRetreatChain(raw);
				cached = advanceNearFlashdriveChain(level, entity, cached);
				if (nearFlashdriveChainValid(level, entity, target, cached)) {
					if (sameTick || age < NEAR_FLASHDRIVE_CACHE_TICKS) {
						cacheNearFlashdriveChain(entity, targetId, cached, sameTick ? age : age + 1, tick);
						return syncEvasiveRunVectorToChainNode(entity, new Vec3(cached[0], cached[1], cached[2]));
					}
				} else {
					cached = null;
				}
			}
		}
		double[] memory = null;
		if (cached == null
				&& targetId.equals(entity.getPersistentData().m_128461_("near_flash_vx_memory_target"))
				&& entity.getPersistentData().m_128451_("near_flash_vx_mem_age") < NEAR_FLASHDRIVE_MEMORY_TICKS) {
			memory = parseRetreatChain(entity.getPersistentData().m_128461_("near_flash_vx_memory"));
			memory = advanceNearFlashdriveChain(level, entity, memory);
			if (!nearFlashdriveChainValid(level, entity, target, memory))
				memory = null;
		}
		double[] oldChain = cached != null ? cached : memory;
		double[] built = buildNearFlashdriveChain(level, entity, target);
		built = advanceNearFlashdriveChain(level, entity, built);
		if (nearFlashdriveChainValid(level, entity, target, built)) {
			// keep the previous route when the new one would turn the entity around
			if (oldChain != null && nearFlashdriveChainValid(level, entity, target, oldChain)
					&& nearFlashdriveRouteFlipped(entity, oldChain, built)) {
				cacheNearFlashdriveChain(entity, targetId, oldChain, 1, tick);
				return syncEvasiveRunVectorToChainNode(entity, new Vec3(oldChain[0], oldChain[1], oldChain[2]));
			}
			cacheNearFlashdriveChain(entity, targetId, built, 1, tick);
			return syncEvasiveRunVectorToChainNode(entity, new Vec3(built[0], built[1], built[2]));
		}
		if (oldChain != null && nearFlashdriveChainValid(level, entity, target, oldChain)) {
			cacheNearFlashdriveChain(entity, targetId, oldChain, 1, tick);
			return syncEvasiveRunVectorToChainNode(entity, new Vec3(oldChain[0], oldChain[1], oldChain[2]));
		}
		cacheNearFlashdriveFailure(entity, targetId, 1, tick);
		return Vec3.f_82478_;
	}

	private static boolean nearFlashdriveRouteFlipped(Entity entity, double[] oldChain, double[] newChain) {
		if (oldChain == null || newChain == null || oldChain.length < 3 || newChain.length < 3)
			return false;
		Vec3 oldDir = new Vec3(oldChain[0] - entity.m_20185_(), oldChain[1] - entity.m_20186_(),
				oldChain[2] - entity.m_20189_());
		Vec3 newDir = new Vec3(newChain[0] - entity.m_20185_(), newChain[1] - entity.m_20186_(),
				newChain[2] - entity.m_20189_());
		if (oldDir.m_82556_() < 1.0E-6D || newDir.m_82556_() < 1.0E-6D)
			return false;
		return oldDir.m_82541_().m_82526_(newDir.m_82541_()) < 0.0D;
	}

	private static double[] buildNearFlashdriveChain(Level level, Entity entity, Entity target) {
		List<RetreatThreat> threats = collectRetreatThreats(level, entity, target);
		List<RetreatNode> nodes = new ArrayList<>();
		List<Integer> goals = new ArrayList<>();
		nodes.add(new RetreatNode(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				nearFlashdriveNodeScore(level, entity, target, threats,
						entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), false)));
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		double currentDistance = bboxDistanceAt(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				target);
		double targetY = target.m_20186_();
		double baseAngle = Math.atan2(entity.m_20189_() - target.m_20189_(), entity.m_20185_() - target.m_20185_());
		double[] radii = nearFlashdriveScanRadii(currentDistance, goalDistance);
		addNearFlashdriveVerticalShaftNodes(level, entity, target, threats, nodes, goals,
				goalDistance, currentDistance);
		addNearFlashdriveOldChainNodes(level, entity, target, threats, nodes, goals, goalDistance);
		for (double yOffset : EVASIVE_VX_LAYER_Y_OFFSETS) {
			double candY = targetY + yOffset;
			for (int ri = 0; ri < radii.length; ri++) {
				double radius = radii[ri];
				for (int yaw = 0; yaw < NEAR_FLASHDRIVE_YAW_STEPS; yaw++) {
					double angle = baseAngle + 2.0D * Math.PI * yaw / NEAR_FLASHDRIVE_YAW_STEPS + ((ri % 2) * Math.PI / NEAR_FLASHDRIVE_YAW_STEPS);
					addNearFlashdriveNode(level, entity, target, threats, nodes, goals, angle, radius, candY,
							goalDistance);
				}
			}
		}
		for (int i = 0; i < NEAR_FLASHDRIVE_RANDOM_PROBES; i++) {
			double radiusMin = Math.max(NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE, goalDistance - NEAR_FLASHDRIVE_GOAL_BAND);
			double radiusMax = NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE;
			double radius = radiusMin + Math.random() * Math.max(0.5D, radiusMax - radiusMin);
			double angle = baseAngle + (Math.random() * 2.0D - 1.0D) * Math.PI;
			double yOffset = EVASIVE_VX_LAYER_Y_OFFSETS[(int) (Math.random() * EVASIVE_VX_LAYER_Y_OFFSETS.length)];
			double candY = targetY + yOffset + (Math.random() * 0.7D - 0.35D);
			addNearFlashdriveNode(level, entity, target, threats, nodes, goals, angle, radius, candY,
					goalDistance);
		}
		rescoreNearFlashdriveTopOpenness(level, entity, nodes);
		if (nodes.size() < 2 || goals.isEmpty())
			return null;
		goals.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		int tries = Math.min(3, goals.size());
		for (int i = 0; i < tries; i++) {
			double[] chain = findNearFlashdrivePath(level, entity, nodes, goals.get(i));
			if (chain != null && chain.length >= 3)
				return chain;
		}
		return null;
	}

	private static void addNearFlashdriveOldChainNodes(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, List<RetreatNode> nodes, List<Integer> goals, double goalDistance) {
		boolean currentTargetMatches = target.m_20148_().toString().equals(
				entity.getPersistentData().m_128461_("near_flash_vx_target"));
		if (!currentTargetMatches && (!target.m_20148_().toString().equals(
				entity.getPersistentData().m_128461_("near_flash_vx_memory_target"))
				|| entity.getPersistentData().m_128451_("near_flash_vx_mem_age") >= NEAR_FLASHDRIVE_MEMORY_TICKS))
			return;
		String raw = currentTargetMatches ? entity.getPersistentData().m_128461_("near_flash_vx_chain") : "";
		if ((raw == null || raw.isEmpty() || "FAIL".equals(raw))
				&& target.m_20148_().toString().equals(
						entity.getPersistentData().m_128461_("near_flash_vx_memory_target")))
			raw = entity.getPersistentData().m_128461_("near_flash_vx_memory");
		double[] oldChain = parseRetreatChain(raw);
		if (oldChain == null || oldChain.length < 3)
			return;
		for (int i = 0; i + 2 < oldChain.length; i += 3) {
			double x = oldChain[i];
			double y = oldChain[i + 1];
			double z = oldChain[i + 2];
			if (!retreatDestinationClear(level, entity, x, y, z))
				continue;
			boolean goal = nearFlashdriveGoalAllowed(level, entity, target, x, y, z, goalDistance);
			double score = nearFlashdriveNodeScore(level, entity, target, threats, x, y, z, goal) + 180.0D;
			nodes.add(new RetreatNode(x, y, z, score));
			if (goal)
				goals.add(nodes.size() - 1);
		}
	}

	private static void addNearFlashdriveVerticalShaftNodes(Level level, Entity entity, Entity target,
			List<RetreatThreat> threats, List<RetreatNode> nodes, List<Integer> goals, double goalDistance,
			double currentDistance) {
		double[][] anchors = new double[][] {
				{ entity.m_20185_(), entity.m_20189_() },
				{ target.m_20185_(), target.m_20189_() },
				{ (entity.m_20185_() + target.m_20185_()) * 0.5D,
						(entity.m_20189_() + target.m_20189_()) * 0.5D }
		};
		double[] heights = new double[] {
				Math.max(2.0D, currentDistance + 4.0D),
				Math.max(4.0D, currentDistance + 8.0D),
				14.0D,
				Math.max(14.0D, goalDistance - 4.0D),
				goalDistance,
				Math.min(32.0D, goalDistance + 4.0D),
				32.0D
		};
		double[] lateralRadii = new double[] { 0.0D, 2.5D, 4.5D };
		double[] signs = new double[] { 1.0D, -1.0D };
		for (double sign : signs) {
			for (double rawHeight : heights) {
				double height = Math.max(2.0D, Math.min(32.0D, rawHeight));
				double candY = target.m_20186_() + sign * height;
				for (double[] anchor : anchors) {
					for (double lateral : lateralRadii) {
						if (lateral <= 1.0E-6D) {
							addNearFlashdrivePoint(level, entity, target, threats, nodes, goals,
									anchor[0], candY, anchor[1], goalDistance, sign > 0.0D ? 130.0D : 40.0D);
							continue;
						}
						for (int yaw = 0; yaw < 4; yaw++) {
							double angle = (Math.PI * 0.5D) * yaw
									+ (lateral > 3.0D ? Math.PI * 0.25D : 0.0D);
							double x = anchor[0] + Math.cos(angle) * lateral;
							double z = anchor[1] + Math.sin(angle) * lateral;
							addNearFlashdrivePoint(level, entity, target, threats, nodes, goals,
									x, candY, z, goalDistance, sign > 0.0D ? 110.0D : 30.0D);
						}
					}
				}
			}
		}
	}


	private static void addNearFlashdriveNode(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes,
			List<Integer> goals, double angle, double radius, double candY, double goalDistance) {
		double candX = target.m_20185_() + Math.cos(angle) * radius;
		double candZ = target.m_20189_() + Math.sin(angle) * radius;
		addNearFlashdrivePoint(level, entity, target, threats, nodes, goals, candX, candY, candZ, goalDistance, 0.0);
	}

	private static void addNearFlashdrivePoint(Level level, Entity entity, Entity target, List<RetreatThreat> threats, List<RetreatNode> nodes,
			List<Integer> goals, double candX, double candY, double candZ, double goalDistance, double scoreBonus) {
		if (!retreatDestinationClear(level, entity, candX, candY, candZ))
			return;
		boolean goal = nearFlashdriveGoalAllowed(level, entity, target, candX, candY, candZ, goalDistance);
		RetreatNode node = new RetreatNode(candX, candY, candZ, nearFlashdriveNodeScore(level, entity, target, threats, candX, candY, candZ, goal) + scoreBonus);
		nodes.add(node);
		if (goal)
			goals.add(nodes.size() - 1);
	}

	// A* search from node 0 to goalIdx, then line-of-sight smoothing and even spacing of the route
	private static double[] findNearFlashdrivePath(Level level, Entity entity, List<RetreatNode> nodes, int goalIdx) {
		int count = nodes.size();
		double[] gScore = new double[count];
		int[] cameFrom = new int[count];
		boolean[] closed = new boolean[count];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[0] = 0;

		RetreatNode goal = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		open.add(new double[]{distance(nodes.get(0), goal), 0});

		boolean found = false;
		int guard = 0;
		while (!open.isEmpty() && guard++ < 200) {
			double[] top = open.poll();
			int ci = (int) top[1];
			if (ci == goalIdx) {
				found = true;
				break;
			}
			if (closed[ci])
				continue;
			closed[ci] = true;
			RetreatNode current = nodes.get(ci);
			Vec3 from = new Vec3(current.x, current.y, current.z);
			for (int ni = 1; ni < count; ni++) {
				if (ni == ci || closed[ni])
					continue;
				RetreatNode next = nodes.get(ni);
				double edge = distance(current, next);
				if (edge > 8.0 || edge < 0.5)
					continue;
				Vec3 to = new Vec3(next.x, next.y, next.z);
				if (!nearFlashdriveLineClear(level, entity, from, to))
					continue;
				double routePenalty = Math.max(0.0, 240.0 - next.score) * 0.02;
				double tentative = gScore[ci] + edge + routePenalty;
				if (tentative < gScore[ni]) {
					cameFrom[ni] = ci;
					gScore[ni] = tentative;
					open.add(new double[]{tentative + distance(next, goal), ni});
				}
			}
		}
		if (!found)
			return null;

		List<Vec3> path = new ArrayList<>();
		for (int ci = goalIdx; ci >= 0; ci = cameFrom[ci]) {
			RetreatNode node = nodes.get(ci);
			path.add(0, new Vec3(node.x, node.y, node.z));
			if (ci == 0)
				break;
		}
		if (path.size() < 2)
			return null;

		List<Vec3> smooth = new ArrayList<>();
		smooth.add(path.get(0));
		int si = 0;
		while (si < path.size() - 1) {
			int furthest = si + 1;
			for (int j = path.size() - 1; j > si + 1; j--) {
				if (nearFlashdriveLineClear(level, entity, path.get(si), path.get(j))) {
					furthest = j;
					break;
				}
			}
			smooth.add(path.get(furthest));
			si = furthest;
		}
		List<Vec3> spaced = nearFlashdriveSpacedChain(smooth);
		int outCount = spaced.size();

		if (outCount <= 0)
			return null;
		double[] chain = new double[outCount * 3];
		for (int i = 0; i < outCount; i++) {
			Vec3 node = spaced.get(i);
			chain[i * 3] = node.m_7096_();
			chain[i * 3 + 1] = node.m_7098_();
			chain[i * 3 + 2] = node.m_7094_();
		}
		return chain;
	}

	private static List<Vec3> nearFlashdriveSpacedChain(List<Vec3> smooth) {
		List<Vec3> spaced = new ArrayList<>();
		if (smooth == null || smooth.size() < 2)
			return spaced;
		Vec3 lastOutput = smooth.get(0);
		for (int si = 1; si < smooth.size(); si++) {
			Vec3 end = smooth.get(si);
			Vec3 segment = end.m_82546_(lastOutput);
			double len = segment.m_82553_();
			if (len <= 1e-6)
				continue;
			Vec3 dir = segment.m_82490_(1.0 / len);
			for (double traveled = NEAR_FLASHDRIVE_CHAIN_NODE_SPACING; traveled < len - 1e-6; traveled += NEAR_FLASHDRIVE_CHAIN_NODE_SPACING)
				spaced.add(lastOutput.m_82549_(dir.m_82490_(traveled)));
			spaced.add(end);
			lastOutput = end;
		}
		return spaced;
	}

	private static double[] advanceNearFlashdriveChain(Level level, Entity entity, double[] chain) {
		if (chain == null || chain.length < 3)
			return null;
		Vec3 curr = entity.m_20182_();
		int start = 0;
		while (start + 2 < chain.length) {
			Vec3 node = new Vec3(chain[start], chain[start + 1], chain[start + 2]);
			if (!(curr.m_82554_(node) < 3.0))
				break;
			start += 3;
		}
		if (start >= chain.length)
			return null;
		if (start > 0) {
			double[] trimmed = new double[chain.length - start];
			System.arraycopy(chain, start, trimmed, 0, trimmed.length);
			chain = trimmed;
		}
		Vec3 first = new Vec3(chain[0], chain[1], chain[2]);
		if (nearFlashdriveLineClear(level, entity, curr, first))
			return chain;
		if (chain.length >= 6) {
			Vec3 next = new Vec3(chain[3], chain[4], chain[5]);
			if (nearFlashdriveLineClear(level, entity, curr, next)) {
				double[] trimmed = new double[chain.length - 3];
				System.arraycopy(chain, 3, trimmed, 0, trimmed.length);
				return trimmed;
			}
		}
		return null;
	}

	private static boolean nearFlashdriveChainValid(Level level, Entity entity, Entity target, double[] chain) {
		if (level == null || entity == null || target == null || chain == null || chain.length < 3)
			return false;
		Vec3 prev = entity.m_20182_();
		for (int i = 0; i + 2 < chain.length; i += 3) {
			Vec3 node = new Vec3(chain[i], chain[i + 1], chain[i + 2]);
			if (!retreatDestinationClear(level, entity, node.m_7096_(), node.m_7098_(), node.m_7094_()))
				return false;
			if (!nearFlashdriveLineClear(level, entity, prev, node))
				return false;
			prev = node;
		}
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		int n = chain.length - 3;
		return nearFlashdriveGoalAllowed(level, entity, target, chain[n], chain[n + 1], chain[n + 2], goalDistance);
	}

	private static boolean nearFlashdriveLineClear(Level level, Entity entity, Vec3 from, Vec3 to) {
		if (level == null || entity == null || from == null || to == null)
			return false;
		double y = Math.min(entity.m_20192_(), Math.max(0.25, entity.m_20206_() * 0.6));
		Vec3 a = from.m_82520_(0.0, y, 0.0);
		Vec3 b = to.m_82520_(0.0, y, 0.0);
		HitResult clip = level.m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		return clip.m_6662_() != HitResult.Type.BLOCK;
	}

	private static boolean nearFlashdriveGoalAllowed(Level level, Entity entity, Entity target, double x, double y, double z, double goalDistance) {
		double dist = bboxDistanceAt(entity, x, y, z, target);
		if (dist < NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE || dist > NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE)
			return false;
		if (dist + NEAR_FLASHDRIVE_GOAL_BAND < goalDistance)
			return false;
		return retreatLosClear(level, entity, x, y, z, target);
	}

	private static double nearFlashdriveNodeScore(Level level, Entity entity, Entity target, List<RetreatThreat> threats, double x, double y, double z, boolean goal) {
		double goalDistance = nearFlashdriveGoalDistance(entity, target);
		double dist = bboxDistanceAt(entity, x, y, z, target);
		double score = retreatNodeBaseScore(level, entity, x, y, z, threats) * 0.45;
		score += Math.max(0.0, 220.0 - Math.abs(dist - goalDistance) * 35.0);
		if (dist >= goalDistance && dist <= NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE)
			score += 55.0;
		Vec3 away = new Vec3(entity.m_20185_() - target.m_20185_(), 0.0, entity.m_20189_() - target.m_20189_());
		Vec3 candidate = new Vec3(x - target.m_20185_(), 0.0, z - target.m_20189_());
		if (away.m_82556_() > 1.0e-6 && candidate.m_82556_() > 1.0e-6) {
			double dot = Math.max(-1.0, Math.min(1.0, away.m_82541_().m_82526_(candidate.m_82541_())));
			score += dot * 85.0;
		}
		double yDelta = Math.abs(y - target.m_20186_());
		score += Math.max(0.0, 70.0 - yDelta * 12.0);
		if (goal)
			score += 140.0;

		// favour candidates close to the goal remembered for the same target
		if (entity.getPersistentData().m_128471_("near_flash_vx_has_goal")
				&& target.m_20148_().toString().equals(entity.getPersistentData().m_128461_("near_flash_vx_goal_target"))) {
			double gx = entity.getPersistentData().m_128459_("near_flash_vx_goal_x");
			double gy = entity.getPersistentData().m_128459_("near_flash_vx_goal_y");
			double gz = entity.getPersistentData().m_128459_("near_flash_vx_goal_z");
			double oldDist = new Vec3(x - gx, y - gy, z - gz).m_82553_();
			score += Math.max(0.0, 160.0 - oldDist * 24.0);
		}
		return score;
	}

	private static void rescoreNearFlashdriveTopOpenness(Level level, Entity entity, List<RetreatNode> nodes) {
		if (level == null || entity == null || nodes == null || nodes.size() <= 1)
			return;
		List<Integer> ranked = new ArrayList<>();
		for (int i = 1; i < nodes.size(); i++)
			ranked.add(i);
		ranked.sort((a, b) -> Double.compare(nodes.get(b).score, nodes.get(a).score));
		int limit = Math.min(NEAR_FLASHDRIVE_OPENNESS_TOP_CANDIDATES, ranked.size());
		for (int i = 0; i < limit; i++) {
			int nodeIndex = ranked.get(i);
			RetreatNode node = nodes.get(nodeIndex);
			double opennessBonus = nearFlashdriveOpennessScore(level, entity, node.x, node.y, node.z) * NEAR_FLASHDRIVE_OPENNESS_BONUS;
			nodes.set(nodeIndex, new RetreatNode(node.x, node.y, node.z, node.score + opennessBonus, node.velocityDot, node.neutralScore + opennessBonus, node.velocityPitchAllowed));
		}
	}

	private static double nearFlashdriveOpennessScore(Level level, Entity entity, double x, double y, double z) {
		if (level == null || entity == null)
			return 0.0;
		Vec3 origin = new Vec3(x, y + entity.m_20206_() * 0.5, z);
		double sum = 0.0;
		double maxDistance = NEAR_FLASHDRIVE_OPENNESS_RADIUS;
		for (int i = 0; i < NEAR_FLASHDRIVE_OPENNESS_RAYS; i++) {
			Vec3 dir = nearFlashdriveOpennessDirection(i);
			Vec3 to = origin.m_82549_(dir.m_82490_(maxDistance));
			HitResult hit = level.m_45547_(new ClipContext(origin, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			double clearance = maxDistance;
			if (hit.m_6662_() == HitResult.Type.BLOCK)
				clearance = Math.max(0.0, Math.min(maxDistance, hit.m_82450_().m_82554_(origin)));
			double t = Math.max(0.0, Math.min(1.0, clearance / maxDistance));
			sum += t * t;
		}
		return sum / Math.max(1, NEAR_FLASHDRIVE_OPENNESS_RAYS);
	}

	// one of the eight diagonal directions, picked by the low three bits of idx
	private static Vec3 nearFlashdriveOpennessDirection(int idx) {
		double x = (idx & 1) == 0 ? -1.0 : 1.0;
		double y = (idx & 2) == 0 ? -1.0 : 1.0;
		double z = (idx & 4) == 0 ? -1.0 : 1.0;
		return new Vec3(x, y, z).m_82541_();
	}

	private static double nearFlashdriveGoalDistance(Entity entity, Entity target) {
		double current = bboxDistanceAt(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), target);
		if (!Double.isFinite(current) || current <= 0.0)
			current = Math.max(0.0, entity.getPersistentData().m_128459_("dis2"));
		return Math.max(NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE, Math.min(NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE, current + NEAR_FLASHDRIVE_GOAL_EXTRA_DISTANCE));
	}

	private static double[] nearFlashdriveScanRadii(double currentDistance, double goalDistance) {
		double first = Math.max(NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE, Math.min(NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE, currentDistance + 6.0));
		double second = Math.max(NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE, Math.min(NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE, currentDistance + 12.0));
		double third = Math.max(goalDistance, Math.min(NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE, goalDistance + 4.0));
		return new double[]{first, second, goalDistance, (goalDistance + NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE) * 0.5, third, NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE};
	}

	private static void rememberNearFlashdriveGoal(Entity entity, double[] chain) {
		if (entity == null || chain == null || chain.length < 3)
			return;
		int i = chain.length - 3;
		entity.getPersistentData().m_128379_("near_flash_vx_has_goal", true);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_x", chain[i]);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_y", chain[i + 1]);
		entity.getPersistentData().m_128347_("near_flash_vx_goal_z", chain[i + 2]);
	}

	private static void cacheNearFlashdriveChain(Entity entity, String targetId, double[] chain, int age, int tick) {
		entity.getPersistentData().m_128359_("near_flash_vx_chain", encodeRetreatChain(chain));
		entity.getPersistentData().m_128359_("near_flash_vx_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_age", Math.max(0, age));
		entity.getPersistentData().m_128405_("near_flash_vx_tick", tick);
		rememberNearFlashdriveGoal(entity, chain);
		entity.getPersistentData().m_128359_("near_flash_vx_goal_target", targetId);
		entity.getPersistentData().m_128359_("near_flash_vx_memory", encodeRetreatChain(chain));
		entity.getPersistentData().m_128359_("near_flash_vx_memory_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_mem_age", 0);
		spawnNearFlashdriveVxChainDebugParticles(entity, chain);
	}

	private static void cacheNearFlashdriveFailure(Entity entity, String targetId, int age, int tick) {
		entity.getPersistentData().m_128359_("near_flash_vx_chain", "FAIL");
		entity.getPersistentData().m_128359_("near_flash_vx_target", targetId);
		entity.getPersistentData().m_128405_("near_flash_vx_age", Math.max(0, age));
		entity.getPersistentData().m_128405_("near_flash_vx_tick", tick);
	}

	private static void clearNearFlashdriveChain(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128359_("near_flash_vx_chain", "");
		entity.getPersistentData().m_128359_("near_flash_vx_target", "");
		entity.getPersistentData().m_128405_("near_flash_vx_age", 0);
		entity.getPersistentData().m_128405_("near_flash_vx_tick", 0);
	}

	private static void spawnNearFlashdriveVxChainDebugParticles(Entity entity, double[] chain) {
		if (entity == null || chain == null || chain.length < 3 || !(entity.m_9236_() instanceof ServerLevel serverLevel))
			return;
		if (!serverLevel.m_6106_().m_5470_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG))
			return;
		int tick = entity.f_19797_;
		if (entity.getPersistentData().m_128451_("near_flash_vx_particle_tick") == tick)
			return;
		entity.getPersistentData().m_128405_("near_flash_vx_particle_tick", tick);
		for (int i = 0; i + 2 < chain.length; i += 3)
			serverLevel.m_8767_(ParticleTypes.f_123815_, chain[i], chain[i + 1] + entity.m_20206_() * 0.5, chain[i + 2], 1, 0.0, 0.0, 0.0, 0.0);
	}

	public static boolean flyscorePlannedSweepClear(Level level, Entity entity) {
		if (level == null || entity == null || !(entity instanceof Mob mob))
			return false;
		Entity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return false;
		double dis2 = Math.max(0.01, entity.getPersistentData().m_128459_("dis2"));
		Vec3 desiredDir = dis2 >= FLYSCORE_GLIDE_CHAIN_DISTANCE ? fallbackFlyscoreDirection(entity) : flyscoreChainDirection(level, entity, target);
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return false;
		return solidSweepHitDistance(level, entity, outputDir.m_82541_(), FLYSCORE_WALL_BREAK_DISTANCE) > FLYSCORE_WALL_BREAK_DISTANCE;
	}

	public static double flyscorePlannedElytraWallRisk(Level level, Entity entity) {
		if (level == null || entity == null || !(entity instanceof Mob mob))
			return 0.0;
		Entity target = mob.m_5448_();
		if (target == null || !target.m_6084_())
			return 0.0;
		double dis2 = Math.max(0.01, entity.getPersistentData().m_128459_("dis2"));
		Vec3 desiredDir = dis2 >= FLYSCORE_GLIDE_CHAIN_DISTANCE ? fallbackFlyscoreDirection(entity) : flyscoreChainDirection(level, entity, target);
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return 0.0;
		return flyscoreElytraWallRisk(level, entity, outputDir.m_82541_());
	}

	private static boolean steerFlyscoreElytraVelocity(Level level, Entity entity, Entity target, Vec3 desiredDir, double sloweffect, double dis2) {
		Vec3 outputDir = flyscorePlannedOutputDirection(entity, target, desiredDir, dis2);
		if (outputDir.m_82556_() < 1.0e-6)
			return false;
		outputDir = outputDir.m_82541_();
		outputDir = commonDirectVelocityFrozenDirection(entity, outputDir, DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG);
		double currentSpeed = entity.m_20184_().m_82553_();
		double speedStep = FLYSCORE_ELYTRA_SPEED_STEP * sloweffect;
		double dynamicTargetSpeed = flyscoreElytraWallTargetSpeed(level, entity, outputDir);
		double targetSpeed = Math.max(0.05, dynamicTargetSpeed * sloweffect);
		double speedCap = Math.max(0.05, FLYSCORE_ELYTRA_SPEED_CAP * sloweffect);
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		if (adjustedSpeed < targetSpeed) {
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		} else if (adjustedSpeed > targetSpeed) {
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		}
		Vec3 adjusted = outputDir.m_82490_(adjustedSpeed);
		adjustedSpeed = adjusted.m_82553_();
		if (adjustedSpeed > speedCap && adjustedSpeed > 1.0e-6)
			adjusted = adjusted.m_82490_(speedCap / adjustedSpeed);
		double wallSweepScale = currentMotionSweepStrength(level, entity, adjusted.m_82546_(entity.m_20184_()));
		if (wallSweepScale < 0.999)
			adjusted = adjusted.m_82490_(wallSweepScale);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		return true;
	}
	private static boolean steerFlashdriveVelocity(Level level, Entity entity, double sloweffect) {
		Vec3 outputDir = new Vec3(entity.getPersistentData().m_128459_("dest1"),
				entity.getPersistentData().m_128459_("dest2"),
				entity.getPersistentData().m_128459_("dest3"));
		if (!Double.isFinite(outputDir.m_7096_()) || !Double.isFinite(outputDir.m_7098_())
				|| !Double.isFinite(outputDir.m_7094_()) || outputDir.m_82556_() < 1e-6)
			return false;
		outputDir = outputDir.m_82541_();
		outputDir = commonDirectVelocityFrozenDirection(entity, outputDir, DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG);
		double currentSpeed = entity.m_20184_().m_82553_();
		double speedStep = FLASHDRIVE_SPEED_STEP * sloweffect;
		double wallRiskMult = directSpeedWallRiskMultiplier(level, entity, outputDir, DIRECT_SPEED_WALL_RISK_MIN_MULT);
		double targetSpeed = Math.max(0.05, FLASHDRIVE_SPEED_CAP * sloweffect * wallRiskMult);
		double speedCap = Math.max(0.05, FLASHDRIVE_SPEED_CAP * sloweffect);
		// Approach the target speed by at most one step per tick
		double adjustedSpeed = Math.min(currentSpeed, speedCap);
		if (adjustedSpeed < targetSpeed)
			adjustedSpeed = Math.min(targetSpeed, adjustedSpeed + speedStep);
		else if (adjustedSpeed > targetSpeed)
			adjustedSpeed = Math.max(targetSpeed, adjustedSpeed - speedStep);
		Vec3 adjusted = outputDir.m_82490_(adjustedSpeed);
		adjustedSpeed = adjusted.m_82553_();
		if (adjustedSpeed > speedCap && adjustedSpeed > 1e-6)
			adjusted = adjusted.m_82490_(speedCap / adjustedSpeed);
		double wallSweepScale = currentMotionSweepStrength(level, entity, adjusted.m_82546_(entity.m_20184_()));
		if (wallSweepScale < 0.999)
			adjusted = adjusted.m_82490_(wallSweepScale);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		return true;
	}

	private static Vec3 flyscorePlannedOutputDirection(Entity entity, Entity target, Vec3 desiredDir, double dis2) {
		Vec3 targetDir = desiredDir != null && desiredDir.m_82556_() > 1e-6 ? desiredDir.m_82541_()
				: fallbackFlyscoreDirection(entity);
		if (targetDir.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		Vec3 motion = entity.m_20184_();
		double currentSpeed = motion.m_82553_();
		Vec3 currentDir = currentSpeed > 1e-6 ? motion.m_82490_(1.0 / currentSpeed) : targetDir;
		Vec3 steeredDir = rotateDirectionToward(currentDir, targetDir, Math.toRadians(flyscoreTurnLimitDegrees(dis2)));
		if (steeredDir.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return flyscoreCloseSideDirection(entity, target, steeredDir, dis2);
	}

	private static Vec3 flyscoreCloseSideDirection(Entity entity, Entity target, Vec3 desiredDir, double dis2) {
		Vec3 outputDir = desiredDir.m_82541_();
		if (target == null || !target.m_6084_() || dis2 >= FLYSCORE_CLOSE_SIDE_START)
			return outputDir;
		Vec3 tangentDir = flyscoreTargetHorizontalTangent(entity, target);
		if (tangentDir.m_82556_() < 1e-6)
			return outputDir;
		double closeT = flyscoreCloseSideStrength(dis2);
		Vec3 blended = outputDir.m_82490_(1.0 - closeT).m_82549_(tangentDir.m_82490_(closeT));
		Vec3 firePushDir = flyscoreFireHorizontalDirection(entity);
		if (firePushDir.m_82556_() > 1e-6) {
			double firePush = closeT * flyscoreCloseFirePushRatio(dis2);
			if (firePush > 1e-6)
				blended = blended.m_82549_(firePushDir.m_82490_(firePush));
		}
		if (blended.m_82556_() < 1e-6)
			blended = tangentDir;
		return blended.m_82541_();
	}

	private static Vec3 applyFlyscoreCloseSideVelocity(Entity entity, Vec3 velocity, Vec3 outputDir, double dis2) {
		return velocity;
	}

	private static Vec3 flyscoreTargetHorizontalTangent(Entity entity, Entity target) {
		if (target == null || !target.m_6084_())
			return Vec3.f_82478_;
		Vec3 radial = new Vec3(entity.m_20185_() - target.m_20185_(), 0.0, entity.m_20189_() - target.m_20189_());
		if (radial.m_82556_() < 1e-6) {
			Vec3 fire = flyscoreFireHorizontalDirection(entity);
			if (fire.m_82556_() < 1e-6)
				return Vec3.f_82478_;
			radial = fire;
		}
		radial = radial.m_82541_();
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0.0)
			dir = 1.0;
		// Perpendicular to the radial vector, side picked by "dir"
		return new Vec3(-radial.m_7094_() * dir, 0.0, radial.m_7096_() * dir).m_82541_();
	}

	private static Vec3 flyscoreFireHorizontalDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), 0.0,
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-6) {
			Vec3 view = entity.m_20252_(1.0F);
			fire = new Vec3(view.m_7096_(), 0.0, view.m_7094_());
		}
		if (fire.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return fire.m_82541_();
	}

	private static double flyscoreCloseSideStrength(double dis2) {
		if (dis2 <= FLYSCORE_CLOSE_SIDE_FULL)
			return 1.0;
		if (dis2 >= FLYSCORE_CLOSE_SIDE_START)
			return 0.0;
		double t = (FLYSCORE_CLOSE_SIDE_START - dis2) / 14.0;
		t = Math.max(0.0, Math.min(1.0, t));
		// Smoothstep
		return t * t * (3.0 - 2.0 * t);
	}

	private static double flyscoreCloseFirePushRatio(double dis2) {
		if (dis2 >= FLYSCORE_CLOSE_FIRE_PUSH_START)
			return 0.0;
		if (dis2 <= FLYSCORE_CLOSE_FIRE_PUSH_FULL)
			return FLYSCORE_CLOSE_FIRE_PUSH_MAX_RATIO;
		double t = (FLYSCORE_CLOSE_FIRE_PUSH_START - dis2) / 10.0;
		return FLYSCORE_CLOSE_FIRE_PUSH_MAX_RATIO * Math.max(0.0, Math.min(1.0, t));
	}

	private static double flyscoreTurnLimitDegrees(double dis2) {
		if (dis2 <= 23.0)
			return 10.0;
		if (dis2 >= 64.0)
			return 5.0;
		double t = (dis2 - 23.0) / 41.0;
		return 10.0 - 5.0 * Math.max(0.0, Math.min(1.0, t));
	}

	// Turns currentDir toward targetDir by at most maxTurn radians
	private static Vec3 rotateDirectionToward(Vec3 currentDir, Vec3 targetDir, double maxTurn) {
		if (currentDir.m_82556_() < 1e-12)
			return targetDir.m_82556_() > 1e-12 ? targetDir.m_82541_() : Vec3.f_82478_;
		if (targetDir.m_82556_() < 1e-12)
			return currentDir.m_82541_();
		Vec3 current = currentDir.m_82541_();
		Vec3 target = targetDir.m_82541_();
		double dot = Math.max(-1.0, Math.min(1.0, current.m_82526_(target)));
		double angle = Math.acos(dot);
		if (angle <= maxTurn)
			return target;
		Vec3 perp = target.m_82546_(current.m_82490_(dot));
		if (perp.m_82556_() < 1e-12) {
			perp = Math.abs(current.m_7098_()) < 0.9 ? current.m_82537_(new Vec3(0.0, 1.0, 0.0))
					: current.m_82537_(new Vec3(1.0, 0.0, 0.0));
		}
		return current.m_82490_(Math.cos(maxTurn)).m_82549_(perp.m_82541_().m_82490_(Math.sin(maxTurn)))
				.m_82541_();
	}

	private static Vec3 stabilizeRememberedDirection(Entity entity, String prefix, Vec3 rawDir, double maxTurnDegrees,
			int staleTicks) {
		if (!isFiniteVector(rawDir) || rawDir.m_82556_() < 1e-12)
			return Vec3.f_82478_;
		Vec3 fresh = rawDir.m_82541_();
		if (entity == null || prefix == null || prefix.isEmpty())
			return fresh;
		double tick = commonflashTick(entity);
		String xKey = prefix + "_x";
		String yKey = prefix + "_y";
		String zKey = prefix + "_z";
		String tickKey = prefix + "_tick";
		Vec3 out = fresh;
		if (entity.getPersistentData().m_128441_(xKey) && entity.getPersistentData().m_128441_(yKey)
				&& entity.getPersistentData().m_128441_(zKey) && entity.getPersistentData().m_128441_(tickKey)) {
			double previousTick = entity.getPersistentData().m_128459_(tickKey);
			Vec3 previous = new Vec3(entity.getPersistentData().m_128459_(xKey),
					entity.getPersistentData().m_128459_(yKey),
					entity.getPersistentData().m_128459_(zKey));
			// Limit the turn only while the remembered direction is recent
			if (isFiniteVector(previous) && previous.m_82556_() > 1e-12 && tick > previousTick
					&& tick - previousTick <= Math.max(0, staleTicks))
				out = rotateDirectionToward(previous.m_82541_(), fresh, Math.toRadians(Math.max(0.0, maxTurnDegrees)));
		}
		rememberDirectionMemory(entity, prefix, out);
		return out;
	}

	private static void rememberDirectionMemory(Entity entity, String prefix, Vec3 direction) {
		if (entity == null || prefix == null || prefix.isEmpty() || !isFiniteVector(direction)
				|| direction.m_82556_() < 1e-12)
			return;
		Vec3 dir = direction.m_82541_();
		entity.getPersistentData().m_128347_(prefix + "_x", dir.m_7096_());
		entity.getPersistentData().m_128347_(prefix + "_y", dir.m_7098_());
		entity.getPersistentData().m_128347_(prefix + "_z", dir.m_7094_());
		entity.getPersistentData().m_128347_(prefix + "_tick", commonflashTick(entity));
	}

	private static boolean isFiniteVector(Vec3 vector) {
		return vector != null && Double.isFinite(vector.m_7096_()) && Double.isFinite(vector.m_7098_())
				&& Double.isFinite(vector.m_7094_());
	}

	private static void forceFarVelocityInward(Entity entity, double dis2) {
		if (entity == null || dis2 <= FAR_INWARD_FORCE_DISTANCE)
			return;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"),
				entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-12)
			return;
		fire = fire.m_82541_();
		Vec3 accel = new Vec3(entity.getPersistentData().m_128459_("commonflash_accel_last_x"),
				entity.getPersistentData().m_128459_("commonflash_accel_last_y"),
				entity.getPersistentData().m_128459_("commonflash_accel_last_z"));
		if (accel.m_82556_() > 1e-12 && accel.m_82541_().m_82526_(fire) > FAR_INWARD_ACCEL_STOP_DOT)
			return;
		Vec3 motion = entity.m_20184_();
		double speed = motion.m_82553_();
		if (speed < 1e-6)
			return;
		Vec3 current = motion.m_82490_(1.0 / speed);
		double dot = current.m_82526_(fire);
		if (dot > FAR_INWARD_ACCEL_STOP_DOT)
			return;
		double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
		double stopAngle = Math.acos(FAR_INWARD_ACCEL_STOP_DOT);
		double turn = Math.max(Math.toRadians(FAR_INWARD_MIN_TURN_DEG), angle - stopAngle + 0.0001);
		Vec3 adjustedDir = rotateDirectionToward(current, fire, turn);
		double downBlend = hoverGroundFarawayBlend(entity.m_9236_(), entity);
		if (downBlend > 0.0)
			adjustedDir = rotateDirectionToward(adjustedDir, new Vec3(0.0, -1.0, 0.0), turn * downBlend);
		double wallRiskMult = directSpeedWallRiskMultiplier(entity.m_9236_(), entity, adjustedDir, DIRECT_SPEED_WALL_RISK_MIN_MULT);
		Vec3 adjusted = adjustedDir.m_82490_(speed * wallRiskMult);
		markCommonflashDirectVelocity(entity, adjusted);
		entity.m_20256_(adjusted);
		rememberCommonflashAcceleration(entity, adjusted.m_82546_(motion));
	}

	private static Vec3 chooseProbeSafeSecondBrainDirection(Entity entity,
			List<double[]> candidates,
			Vec3 probeLineXz,
			Vec3 probePosition) {
		if (entity == null || candidates == null || candidates.isEmpty())
			return Vec3.f_82478_;
		if (probeLineXz == null || probeLineXz.m_82556_() < 1e-6)
			return Vec3.f_82478_;

		final boolean symmetricDamage = probeDamageVectorsSymmetricXz(entity);
		Vec3 reverseConeGuide = probeDamageReverseConeGuide(entity);
		boolean hasProbeCone = probeDamageHasRecentVectors(entity);
		Vec3 away = reverseConeGuide.m_82556_() > 1e-6 ? reverseConeGuide
				: symmetricDamage || hasProbeCone ? damageDefaultHorizontalTangent(entity)
						: probeLineXz.m_82541_().m_82490_(-1.0);
		if (away.m_82556_() < 1e-6)
			away = probeLineXz.m_82541_().m_82490_(-1.0);
		Vec3 orbitGuide = damageHorizontalOrbitGuide(entity, probeLineXz, symmetricDamage);
		double reverseConeWeight = probeDamageReverseConeWeight(entity);
		double orbitBonus = probeDamageOrbitTakeoverBonus(entity, SECOND_BRAIN_PROBE_ORBIT_BONUS);

		Vec3 best = reverseConeGuide.m_82556_() > 1e-6 ? reverseConeGuide
				: (symmetricDamage || hasProbeCone) && orbitGuide.m_82556_() > 1e-6 ? orbitGuide : Vec3.f_82478_;
		double bestScore = best.m_82556_() > 1e-6
				? (reverseConeGuide.m_82556_() > 1e-6 ? PROBE_DAMAGE_REVERSE_CONE_BONUS * reverseConeWeight : orbitBonus)
				: -Double.MAX_VALUE;
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			Vec3 dirXz = flattenXz(dir);
			if (dir.m_82556_() < 1e-6 || dirXz.m_82556_() < 1e-6)
				continue;
			double escapeDot = dirXz.m_82541_().m_82526_(away);
			double orbitDot = orbitGuide.m_82556_() > 1e-6 ? dirXz.m_82541_().m_82526_(orbitGuide) : 0.0;
			double horizontal = 1.0 - normalizedAbsY(dir);
			double distanceScore = damagedProbeDistanceScore(entity, entry, probePosition);
			double originalScore = entry != null && entry.length > 3 ? entry[3] : 0.0;
			double escapeWeight = reverseConeGuide.m_82556_() > 1e-6 ? PROBE_DAMAGE_REVERSE_CONE_BONUS * reverseConeWeight : 70.0;
			double score = Math.max(0.0, escapeDot) * escapeWeight
					+ Math.max(0.0, orbitDot) * orbitBonus
					+ probeDamageFinalFireOrbitTakeoverScore(dir, entity, orbitGuide, 140.0)
					+ probeDamageFrontSidePreferenceScore(dir, entity, PROBE_DAMAGE_FRONT_SIDE_BONUS, PROBE_DAMAGE_FRONT_BACK_PENALTY)
					+ probeDamageUnsafeSidePenalty(dir, entity, PROBE_DAMAGE_SIDE_UNSAFE_PENALTY)
					+ horizontal * 120.0
					+ distanceScore
					+ originalScore * 0.01;
			if (score > bestScore) {
				bestScore = score;
				best = dir.m_82541_();
			}
		}
		return best;
	}

	private static Vec3 directionTo(Entity entity, Vec3 target) {
		Vec3 delta = target.m_82492_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
		if (delta.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		return delta.m_82541_();
	}

	private static Vec3 syncEvasiveRunVectorToChainNode(Entity entity, Vec3 node) {
		Vec3 direction = directionTo(entity, node);
		if (direction.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		entity.getPersistentData().m_128347_("evasive_run_x", node.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_y", node.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_z", node.m_7094_());
		entity.getPersistentData().m_128347_("evasive_run_dx", direction.m_7096_());
		entity.getPersistentData().m_128347_("evasive_run_dy", direction.m_7098_());
		entity.getPersistentData().m_128347_("evasive_run_dz", direction.m_7094_());
		return direction;
	}

	private static void syncFlashdriveDestToDirection(Entity entity, Vec3 direction, double scale) {
		if (direction == null || direction.m_82556_() < 1e-6)
			return;
		Vec3 dir = direction.m_82541_().m_82490_(scale);
		entity.getPersistentData().m_128347_("dest1", dir.m_7096_());
		entity.getPersistentData().m_128347_("dest2", dir.m_7098_());
		entity.getPersistentData().m_128347_("dest3", dir.m_7094_());
	}

	private static Vec3 secondBrainEvasiveRunDirection(Entity entity) {
		if (entity == null || !entity.getPersistentData().m_128471_("path2_valid"))
			return Vec3.f_82478_;
		Vec3 limitedPath2 = new Vec3(entity.getPersistentData().m_128459_("pathfindingx2"),
				entity.getPersistentData().m_128459_("pathfindingy2"),
				entity.getPersistentData().m_128459_("pathfindingz2"));
		if (limitedPath2.m_82556_() > 1e-6)
			return refineSecondBrainEvasiveRunDirection(entity, limitedPath2.m_82541_());
		Vec3 node = new Vec3(entity.getPersistentData().m_128459_("path2_tx"),
				entity.getPersistentData().m_128459_("path2_ty"),
				entity.getPersistentData().m_128459_("path2_tz"));
		return refineSecondBrainEvasiveRunDirection(entity, directionTo(entity, node));
	}

	private static Vec3 refineSecondBrainEvasiveRunDirection(Entity entity, Vec3 baseDirection) {
		if (entity == null || baseDirection == null || baseDirection.m_82556_() < 1e-6)
			return Vec3.f_82478_;
		Vec3 base = baseDirection.m_82541_();
		List<double[]> candidates = parseEvasivePool(entity.getPersistentData().m_128461_("path2_candidates"));
		if (candidates.isEmpty())
			return base;

		List<double[]> xzCandidates = secondBrainCandidatesInXzCone(entity, base, candidates);
		if (xzCandidates.isEmpty())
			return base;

		Vec3 refined = chooseMoreHorizontalSecondBrainDirection(entity, base, xzCandidates);
		Vec3 probePosition = currentDamagedProbePosition(entity);
		Vec3 probeLine = currentProbeDamageXzLine(entity, probePosition);
		Vec3 refinedXz = flattenXz(refined);
		if (probeLine.m_82556_() > 1e-6 && refinedXz.m_82556_() > 1e-6
				&& refinedXz.m_82541_().m_82526_(probeLine) >= SECOND_BRAIN_PROBE_DANGER_DOT) {
			Vec3 probeSafe = chooseProbeSafeSecondBrainDirection(entity, xzCandidates, probeLine, probePosition);
			if (probeSafe.m_82556_() > 1e-6)
				refined = probeSafe;
		}
		return refined.m_82556_() > 1e-6 ? refined.m_82541_() : base;
	}

	private static List<double[]> secondBrainCandidatesInXzCone(Entity entity,
			Vec3 baseDirection, List<double[]> candidates) {
		List<double[]> filtered = new ArrayList<>();
		Vec3 baseXz = flattenXz(baseDirection);
		if (entity == null || candidates == null || candidates.isEmpty() || baseXz.m_82556_() < 1e-6)
			return filtered;
		baseXz = baseXz.m_82541_();
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			Vec3 dirXz = flattenXz(dir);
			if (dirXz.m_82556_() < 1e-6)
				continue;
			if (dirXz.m_82541_().m_82526_(baseXz) >= SECOND_BRAIN_RESELECT_XZ_CONE_DOT)
				filtered.add(entry);
		}
		return filtered;
	}

	private static Vec3 chooseMoreHorizontalSecondBrainDirection(Entity entity, Vec3 current, List<double[]> candidates) {
		Vec3 best = current;
		double bestScore = entity != null ? entity.getPersistentData().m_128459_("path2_score") : -Double.MAX_VALUE;
		for (double[] entry : candidates) {
			Vec3 dir = secondBrainCandidateDirection(entity, entry);
			if (dir.m_82556_() < 1e-6)
				continue;
			double score = entry != null && entry.length > 3 ? entry[3] : 0.0;
			if (score > bestScore) {
				best = dir.m_82541_();
				bestScore = score;
			}
		}
		return best.m_82556_() > 1e-6 ? best.m_82541_() : current;
	}

	private static double damageOrbitScore(Vec3 direction, Vec3 planeNormal, double maxBonus) {
		if (direction == null || planeNormal == null || maxBonus <= 0.0)
			return 0.0;
		if (direction.m_82556_() < 1e-6 || planeNormal.m_82556_() < 1e-6)
			return 0.0;
		double dot = Math.abs(direction.m_82541_().m_82526_(planeNormal.m_82541_()));
		return maxBonus * Math.max(0.0, 1.0 - dot);
	}


	private static double probeDamageUnsafeSidePenalty(Vec3 direction, Entity entity, double maxPenalty) {
		double sideWeight = probeDamageSideConcentrationWeight(entity);
		if (sideWeight <= 0.000001D || maxPenalty <= 0.0D || direction == null || direction.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 dirXz = flattenXz(direction);
		if (cone.m_82556_() < 0.000001D || dirXz.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double dot = Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(cone.m_82541_())));
		if (dot <= PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT) {
			return 0.0D;
		}
		double t = (dot - PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT)
				/ Math.max(0.000001D, PROBE_DAMAGE_SIDE_UNSAFE_FULL_DOT - PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT);
		t = Math.max(0.0D, Math.min(1.0D, t));
		t = t * t * (3.0D - 2.0D * t);
		return -maxPenalty * sideWeight * t;
	}

	private static double probeDamageFrontSidePreferenceScore(Vec3 direction, Entity entity, double sideBonus,
			double backPenalty) {
		if (!probeDamageHasRecentVectors(entity) || direction == null || direction.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double frontWeight = probeDamageFrontAxisConcentrationWeight(entity);
		if (frontWeight <= 0.000001D) {
			return 0.0D;
		}
		Vec3 dirXz = flattenXz(direction);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (dirXz.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double dot = Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(fire.m_82541_())));
		double side = 1.0D - Math.abs(dot);
		double back = Math.max(0.0D, -dot);
		return frontWeight * (sideBonus * side * side - backPenalty * back * back);
	}

	private static double probeDamageFrontAxisConcentrationWeight(Entity entity) {
		if (!probeDamageHasRecentVectors(entity))
			return 1.0D;
		return Math.max(0.0D, Math.min(1.0D, 1.0D - probeDamageSideConcentrationWeight(entity)));
	}

	private static double probeDamageSideConcentrationWeight(Entity entity) {
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (cone.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D)
			return 0.0D;
		double axisDot = Math.abs(Math.max(-1.0D, Math.min(1.0D, cone.m_82541_().m_82526_(fire.m_82541_()))));
		if (axisDot >= PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT)
			return 0.0D;
		double t = (PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT - axisDot)
				/ Math.max(0.000001D, PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT);
		return Math.max(0.0D, Math.min(1.0D, t));
	}

	private static Vec3 avoidProbeDamageSideCone(Entity entity, Vec3 tangent) {
		if (tangent == null || tangent.m_82556_() < 0.000001D || probeDamageSideConcentrationWeight(entity) <= 0.000001D) {
			return tangent == null ? Vec3.f_82478_ : tangent;
		}
		Vec3 cone = probeDamageConeXz(entity);
		Vec3 tangentXz = flattenXz(tangent);
		if (cone.m_82556_() < 0.000001D || tangentXz.m_82556_() < 0.000001D) {
			return tangent;
		}
		return tangentXz.m_82541_().m_82526_(cone.m_82541_()) > 0.0D ? tangent.m_82490_(-1.0D) : tangent;
	}

	private static double probeDamageReverseConeScore(Vec3 direction, Entity entity, double maxBonus) {
		double weight = probeDamageReverseConeWeight(entity);
		if (weight <= 0.000001D) {
			return 0.0D;
		}
		return damageOrbitScore(direction, probeDamageReverseConeGuide(entity), maxBonus * weight);
	}

	private static double probeDamageOrbitTakeoverBonus(Entity entity, double baseBonus) {
		if (!probeDamageHasRecentVectors(entity)) {
			return baseBonus;
		}
		double reverseWeight = probeDamageReverseConeWeight(entity);
		return baseBonus + 140.0D * Math.max(0.0D, Math.min(1.0D, 1.0D - reverseWeight));
	}

	private static double probeDamageFinalFireOrbitTakeoverScore(Vec3 direction, Entity entity, Vec3 orbitGuide,
			double maxBonus) {
		if (!probeDamageHasRecentVectors(entity) || direction == null || direction.m_82556_() < 0.000001D
				|| orbitGuide == null || orbitGuide.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		Vec3 dirXz = flattenXz(direction);
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (dirXz.m_82556_() < 0.000001D || fire.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		double dot = Math.abs(Math.max(-1.0D, Math.min(1.0D, dirXz.m_82541_().m_82526_(fire.m_82541_()))));
		if (dot <= PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT)
			return 0.0D;
		double t = (dot - PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT)
				/ Math.max(0.000001D, PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_FULL_DOT - PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT);
		t = Math.max(0.0D, Math.min(1.0D, t));
		return damageOrbitScore(direction, orbitGuide, maxBonus * t * probeDamageFrontAxisConcentrationWeight(entity));
	}

	private static Vec3 damageHorizontalOrbitGuide(Entity entity, Vec3 probeLineXz, boolean symmetricDamage) {
		Vec3 tangent = damageDefaultHorizontalTangent(entity);
		if (symmetricDamage || probeLineXz == null || probeLineXz.m_82556_() < 0.000001D) {
			return tangent;
		}
		// The side of the orbit that turns away from the damaged probe is taken.
		return tangent.m_82526_(flattenXz(probeLineXz)) > 0.0D ? tangent.m_82490_(-1.0D) : tangent;
	}

	private static Vec3 damageDefaultHorizontalTangent(Entity entity) {
		if (entity == null) {
			return Vec3.f_82478_;
		}
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 0.000001D) {
			return Vec3.f_82478_;
		}
		double dir = ensureProbeDamageOrbitDir(entity);
		return new Vec3(fire.m_7094_() * dir, 0.0D, -fire.m_7096_() * dir).m_82541_();
	}

	private static double ensureProbeDamageOrbitDir(Entity entity) {
		if (entity == null) {
			return 1.0D;
		}
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double dir = entity.getPersistentData().m_128459_("dir");
		double lastTick = entity.getPersistentData().m_128459_("probe_damage_orbit_dir_tick");
		if (dir == 0.0D) {
			dir = Math.random() < 0.5D ? -1.0D : 1.0D;
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
			return dir;
		}
		dir = dir < 0.0D ? -1.0D : 1.0D;
		if (lastTick <= 0.0D) {
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
			return dir;
		}
		if (currentTick >= lastTick && currentTick - lastTick >= PROBE_DAMAGE_ORBIT_DIR_SWITCH_TICKS) {
			dir = -dir;
			entity.getPersistentData().m_128347_("dir", dir);
			entity.getPersistentData().m_128347_("probe_damage_orbit_dir_tick", currentTick);
		}
		return dir;
	}

	private static Vec3 probeDamageReverseConeGuide(Entity entity) {
		if (entity == null || !hasDamageChange2(entity)) {
			return Vec3.f_82478_;
		}
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return Vec3.f_82478_;
		}
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5) {
				continue;
			}
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				if (currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || hitTick > currentTick) {
					continue;
				}
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D) {
					continue;
				}
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		if (count <= 0 || weightSum <= 0.000001D) {
			return Vec3.f_82478_;
		}
		double net = Math.sqrt(sumX * sumX + sumZ * sumZ);
		if (count >= 2 && net / weightSum <= PROBE_DAMAGE_SYMMETRY_RATIO) {
			return damageDefaultHorizontalTangent(entity);
		}
		if (net < 0.000001D)
			return damageDefaultHorizontalTangent(entity);

		Vec3 cone = new Vec3(sumX / net, 0.0D, sumZ / net).m_82541_();
		if (probeDamageReverseConeFireWeight(entity, cone) <= 0.000001D) {
			return Vec3.f_82478_;
		}
		return new Vec3(-sumX / net, 0.0D, -sumZ / net).m_82541_();
	}

	private static double probeDamageReverseConeWeight(Entity entity) {
		Vec3 cone = probeDamageConeXz(entity);
		if (cone.m_82556_() < 0.000001D)
			return 0.0D;
		return probeDamageReverseConeFireWeight(entity, cone);
	}

	private static double probeDamageReverseConeFireWeight(Entity entity, Vec3 cone) {
		if (entity == null || cone == null || cone.m_82556_() < 0.000001D)
			return 0.0D;
		Vec3 fire = flyscoreFireHorizontalDirection(entity);
		if (fire.m_82556_() < 0.000001D)
			return 1.0D;
		double dot = Math.abs(Math.max(-1.0D, Math.min(1.0D, cone.m_82541_().m_82526_(fire.m_82541_()))));
		if (dot <= PROBE_DAMAGE_REVERSE_FIRE_FADE_START_DOT)
			return 1.0D;
		if (dot >= PROBE_DAMAGE_REVERSE_FIRE_FADE_FULL_DOT)
			return 0.0D;
		double t = (dot - PROBE_DAMAGE_REVERSE_FIRE_FADE_START_DOT) / 0.32999999999999996D;
		t = Math.max(0.0D, Math.min(1.0D, t));
		t = t * t * (3.0D - 2.0D * t);
		return 1.0D - t;
	}

	private static Vec3 probeDamageConeXz(Entity entity) {
		if (entity == null || !hasDamageChange2(entity)) {
			return Vec3.f_82478_;
		}
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty()) {
			return Vec3.f_82478_;
		}
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		// Entries are "x,y,z,amount,tick" separated by ';'
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5)
				continue;
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				if (currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || hitTick > currentTick)
					continue;
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D)
					continue;
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		if (count <= 0 || weightSum <= 0.000001D) {
			return Vec3.f_82478_;
		}
		double net = Math.sqrt(sumX * sumX + sumZ * sumZ);

		if (count >= 2 && net / weightSum <= PROBE_DAMAGE_SYMMETRY_RATIO)
			return Vec3.f_82478_;
		if (net < 0.000001D)
			return Vec3.f_82478_;
		return new Vec3(sumX / net, 0.0D, sumZ / net).m_82541_();
	}

	private static boolean probeDamageHasRecentVectors(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return false;
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty())
			return false;
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5) {
				continue;
			}
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double hitTick = Double.parseDouble(parts[4]);
				if (!(currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS) && !(hitTick > currentTick)
						&& x * x + z * z > 0.000001D) {
					return true;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return false;
	}

	private static boolean probeDamageVectorsSymmetricXz(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return false;
		String raw = entity.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw == null || raw.isEmpty())
			return false;
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double sumX = 0.0D;
		double sumZ = 0.0D;
		double weightSum = 0.0D;
		int count = 0;
		for (String entry : raw.split(";")) {
			String[] parts = entry.split(",");
			if (parts.length < 5)
				continue;
			try {
				double x = Double.parseDouble(parts[0]);
				double z = Double.parseDouble(parts[2]);
				double amount = Math.max(0.1D, Math.min(Double.parseDouble(parts[3]), 100.0D));
				double hitTick = Double.parseDouble(parts[4]);
				if (currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || hitTick > currentTick)
					continue;
				double len = Math.sqrt(x * x + z * z);
				if (len < 0.000001D)
					continue;
				double weight = Math.max(0.25D, Math.min(1.0D, amount / 12.0D));
				sumX += (x / len) * weight;
				sumZ += (z / len) * weight;
				weightSum += weight;
				++count;
			} catch (NumberFormatException ignored) {
			}
		}
		if (count < 2 || weightSum <= 0.000001D)
			return false;
		double netRatio = Math.sqrt(sumX * sumX + sumZ * sumZ) / weightSum;
		return netRatio <= PROBE_DAMAGE_SYMMETRY_RATIO;
	}

	private static Vec3 secondBrainCandidateDirection(Entity entity, double[] entry) {
		if (entity == null || entry == null || entry.length < 3) {
			return Vec3.f_82478_;
		}
		Vec3 dir = new Vec3(entry[0] - entity.m_20185_(), entry[1] - entity.m_20186_(), entry[2] - entity.m_20189_());
		return dir.m_82556_() > 0.000001D ? dir.m_82541_() : Vec3.f_82478_;
	}

	private static double damagedProbeDistanceScore(Entity entity, double[] entry, Vec3 probePosition) {
		if (entity == null || entry == null || entry.length < 3 || probePosition == null
				|| probePosition.m_82556_() < 0.000001D) {
			return 0.0D;
		}
		Vec3 candidate = new Vec3(entry[0], entry[1] + entity.m_20206_() * 0.5D, entry[2]);
		double distanceT = Math.max(0.0D, Math.min(1.0D, candidate.m_82554_(probePosition) / SECOND_BRAIN_PROBE_DISTANCE_FULL));
		return distanceT * SECOND_BRAIN_PROBE_DISTANCE_BONUS;
	}

	private static Vec3 currentDamagedProbePosition(Entity entity) {
		if (entity == null || !hasDamageChange2(entity))
			return Vec3.f_82478_;
		double currentTick = entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_()
				: entity.f_19797_;
		double hitTick = entity.getPersistentData().m_128459_("probe_damage_pos_tick");
		if (hitTick <= 0.0D || hitTick > currentTick
				|| currentTick - hitTick > PROBE_DAMAGE_VECTOR_MEMORY_TICKS
				|| entity.getPersistentData().m_128459_("probe_damage_pos_amount") <= 0.0D)
			return Vec3.f_82478_;
		return new Vec3(entity.getPersistentData().m_128459_("probe_damage_pos_x"),
				entity.getPersistentData().m_128459_("probe_damage_pos_y"),
				entity.getPersistentData().m_128459_("probe_damage_pos_z"));
	}

	private static Vec3 currentProbeDamageXzLine(Entity entity, Vec3 probePosition) {
		if (entity == null || probePosition == null || probePosition.m_82556_() < 0.000001D)
			return Vec3.f_82478_;
		Vec3 selfCenter = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_());
		Vec3 line = new Vec3(probePosition.m_7096_() - selfCenter.m_7096_(), 0.0D,
				probePosition.m_7094_() - selfCenter.m_7094_());
		return line.m_82556_() > 0.000001D ? line.m_82541_() : Vec3.f_82478_;
	}

	private static Vec3 flattenXz(Vec3 vector) {
		if (vector == null) {
			return Vec3.f_82478_;
		}
		return new Vec3(vector.m_7096_(), 0.0D, vector.m_7094_());
	}

	private static boolean shouldSwitchEvasiveOldVectorToSecondBrain(Level level, Entity entity, Vec3 oldDirection) {
		if (level == null || entity == null || oldDirection == null || oldDirection.m_82556_() < 0.000001D) {
			return false;
		}
		double wallMult = directSpeedWallRiskMultiplier(level, entity, oldDirection.m_82541_(), 0.0D);
		return wallMult < EVASIVE_DANDELION_SWITCH_MULT;
	}

	private static Vec3 storedEvasiveOldDirection(Entity entity, Vec3 fallback) {
		if (entity == null) {
			return fallback != null && fallback.m_82556_() > 0.000001D ? fallback.m_82541_() : Vec3.f_82478_;
		}
		Vec3 old = new Vec3(entity.getPersistentData().m_128459_("evasive_run_old_dx"),
				entity.getPersistentData().m_128459_("evasive_run_old_dy"),
				entity.getPersistentData().m_128459_("evasive_run_old_dz"));
		if (old.m_82556_() > 0.000001D) {
			return old.m_82541_();
		}
		return fallback != null && fallback.m_82556_() > 0.000001D ? fallback.m_82541_() : Vec3.f_82478_;
	}

	private static boolean isFlyscoreVxChainTargetFresh(Entity entity, Entity target) {
		if (entity == null || target == null || !target.m_6084_()) {
			return false;
		}
		if (!entity.getPersistentData().m_128441_("flyscore_vx_target_x")) {
			return false;
		}
		double dx = target.m_20185_() - entity.getPersistentData().m_128459_("flyscore_vx_target_x");
		double dy = (target.m_20186_() + target.m_20206_() * 0.5D)
				- entity.getPersistentData().m_128459_("flyscore_vx_target_y");
		double dz = target.m_20189_() - entity.getPersistentData().m_128459_("flyscore_vx_target_z");
		return dx * dx + dy * dy + dz * dz <= 1.5D * 1.5D;
	}

	private static void rememberFlyscoreVxChainTarget(Entity entity, Entity target) {
		if (entity == null || target == null)
			return;
		entity.getPersistentData().m_128347_("flyscore_vx_target_x", target.m_20185_());
		entity.getPersistentData().m_128347_("flyscore_vx_target_y", target.m_20186_() + target.m_20206_() * 0.5D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_z", target.m_20189_());
	}

	private static void clearFlyscoreVxChain(Entity entity) {
		entity.getPersistentData().m_128359_("flyscore_vx_chain", "");
		entity.getPersistentData().m_128359_("flyscore_vx_target", "");
		entity.getPersistentData().m_128347_("flyscore_vx_target_x", 0.0D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_y", 0.0D);
		entity.getPersistentData().m_128347_("flyscore_vx_target_z", 0.0D);
		entity.getPersistentData().m_128405_("flyscore_vx_age", 0);
	}


	// Reverses the orbit direction when the sideways orbit path is blocked by a wall.
	private static void maybeFlipOrbitDir(Level world, Entity entity, double dirX, double dirZ) {
		if (entity.getPersistentData().m_128459_("dir_flip_cd") > 0)
			return;
		double dir = entity.getPersistentData().m_128459_("dir");
		if (dir == 0)
			return;
		double orbitDx = -dirZ * dir;
		double orbitDz = dirX * dir;
		double orbitLen = Math.sqrt(orbitDx * orbitDx + orbitDz * orbitDz);
		if (orbitLen < 1.0E-6d)
			return;
		orbitDx /= orbitLen;
		orbitDz /= orbitLen;
		if (!horizontalDirFlipClear(world, entity, orbitDx, orbitDz, DIR_FLIP_SWEEP_DIST)) {
			entity.getPersistentData().m_128347_("dir", -dir);
			entity.getPersistentData().m_128347_("dir_flip_cd", DIR_FLIP_COOLDOWN_TICKS);
		}
	}

	private static boolean horizontalDirFlipClear(Level world, Entity entity, double dx, double dz, double distance) {
		double len = Math.sqrt(dx * dx + dz * dz);
		if (len < 1.0E-6d)
			return true;
		double checkY = entity.m_20186_() + Math.min(1.0d, Math.max(0.1d, entity.m_20206_() * 0.5d));
		Vec3 from = new Vec3(entity.m_20185_(), checkY, entity.m_20189_());
		Vec3 to = from.m_82520_(dx / len * distance, 0.0d, dz / len * distance);
		return world.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
				.m_6662_() != HitResult.Type.BLOCK;
	}

	private static double currentMotionSweepStrength(Level world, Entity entity) {
		return currentMotionSweepStrength(world, entity, Vec3.f_82478_);
	}

	private static double currentMotionSweepStrength(Level world, Entity entity, Vec3 plannedAccel) {
		double hitDist = currentMotionSweepDistance(world, entity, plannedAccel);
		if (hitDist <= 1.0d)
			return 0.0d;
		if (hitDist >= 20.0d)
			return 1.0d;
		double t = (hitDist - 1.0d) / 19.0d;
		t = Math.max(0.0d, Math.min(1.0d, t));
		return 1.0d * t * t;
	}

	private static double currentMotionSweepDistance(Level world, Entity entity) {
		return currentMotionSweepDistance(world, entity, Vec3.f_82478_);
	}

	private static double currentMotionSweepDistance(Level world, Entity entity, Vec3 plannedAccel) {
		Vec3 motion = entity.m_20184_();
		Vec3 sweepMotion = motion;
		if (plannedAccel != null && plannedAccel.m_82556_() > 1.0E-12d)
			sweepMotion = motion.m_82549_(plannedAccel);
		double len = sweepMotion.m_82553_();
		if (len < 1.0E-6d)
			return 20.0d;
		double checkY = entity.m_20186_() + Math.min(1.0d, Math.max(0.1d, entity.m_20206_() * 0.5d));
		Vec3 from = new Vec3(entity.m_20185_(), checkY, entity.m_20189_());
		Vec3 to = from.m_82549_(sweepMotion.m_82490_(20.0d / len));
		HitResult hit = world.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (hit.m_6662_() != HitResult.Type.BLOCK)
			return 20.0d;
		return Math.max(0.0d, Math.min(20.0d, hit.m_82450_().m_82554_(from)));
	}

	private static double smoothEase(double t) {
		t = Math.max(0.0d, Math.min(1.0d, t));
		return t * t * (3.0d - 2.0d * t);
	}

	private static void clearTargetAccelerationEase(Entity entity) {
		entity.getPersistentData().m_128359_("commonflash_ease_mode", "");
		entity.getPersistentData().m_128347_("commonflash_ease_tick", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_x", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_y", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_from_z", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_x", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_y", 0.0d);
		entity.getPersistentData().m_128347_("commonflash_ease_last_z", 0.0d);
		if (entity.getPersistentData().m_128459_("evasive_tp_cd") <= 0.0d)
			entity.getPersistentData().m_128379_("evasive_damage_side_override", false);
	}

	private static boolean isDebugEnabled(Level world) {
		return world instanceof ServerLevel sl && sl.m_46469_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG);
	}

	private static boolean hasDamageChange2(Entity entity) {
		return entity != null && entity.getPersistentData().m_128459_("damagechange2") > DAMAGECHANGE2_ACTIVATION_THRESHOLD;
	}

	private static void debugMsg(Level world, Entity entity, String msg) {
		if (world instanceof ServerLevel sl) {
			String prefix = "§e[FlashDebug]§r ";
			for (var player : sl.m_6907_()) {
				if (player.m_20270_(entity) < 64.0F) {
					player.m_213846_(Component.m_237113_(prefix + msg));
				}
			}
		}
	}

	private static String appendAccelMode(String modes, String mode) {
		if (modes == null || modes.isEmpty())
			return mode;
		if (modes.contains(mode))
			return modes;
		return modes + "+" + mode;
	}

	private static void debugAccelMode(Level world, Entity entity, String modes, double dis2, double dis5) {
		if (!isDebugEnabled(world))
			return;
		if (entity instanceof DemoEntity demo) {
			debugMsg(world, entity, demo.getDebugAnimationState());
			debugMsg(world, entity, String.format("damagechange2(raw)=%.3f", entity.getPersistentData().m_128459_("damagechange2")));
			float phase = demo.m_20088_().m_135370_(DemoEntity.DATA_elytra_phase);
			double lerp01 = entity.getPersistentData().m_128459_("debug_body_lerp");
			double raw = entity.getPersistentData().m_128459_("debug_body_raw");
			double score = entity.getPersistentData().m_128459_("debug_body_score");
			double downChangedScore = entity.getPersistentData().m_128459_("debug_body_down_changed_score");
			double cap = entity.getPersistentData().m_128459_("debug_body_cap");
			double motionCap = entity.getPersistentData().m_128459_("debug_body_motion_cap");
			double upCap = entity.getPersistentData().m_128459_("debug_body_up_flyscore_cap");
			double upHardCap = entity.getPersistentData().m_128459_("debug_body_up_hard_cap");
			double targetPitch = entity.getPersistentData().m_128459_("debug_body_target_pitch");
			double targetCap = entity.getPersistentData().m_128459_("debug_body_target_cap");
			double finalCap = entity.getPersistentData().m_128459_("debug_body_final_cap");
			boolean gate = entity.getPersistentData().m_128471_("debug_body_gate");
			double delta = entity.getPersistentData().m_128459_("debug_body_delta");
			double stepRate = entity.getPersistentData().m_128459_("debug_body_step_rate");
			boolean clamped = entity.getPersistentData().m_128471_("debug_body_rate_clamped");

			debugMsg(world, entity, String.format("[BodyBlendCap] cap=%.3f motionCap=%.3f targetCap=%.3f targetPitch=%.1f upCap=%.3f upHard=%.3f final=%.3f downChanged=%.3f", cap, motionCap, targetCap, targetPitch, upCap, upHardCap, finalCap, downChangedScore));

			debugMsg(world, entity, String.format("§b[BodyBlend] phase=%.3f lerp=%.3f raw=%.3f score=%.3f gate=%s step=%.2f Δ=%+.3f%s", phase, lerp01, raw, score, gate, stepRate, delta, clamped ? " §c[clamped]§b" : ""));
		}
	}

	private static int countDamageProbes(Level world, Entity entity) {
		if (!(world instanceof ServerLevel))
			return 0;
		String ownerId = entity.m_20149_();
		Vec3 center = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5d, entity.m_20189_());
		return world.m_6443_(ProbeEntity.class, new AABB(center, center).m_82400_(32.0d),
				probe -> ownerId.equals(probe.getPersistentData().m_128461_("owner"))).size();
	}

	private static Vec3 computeAftercastAccelDir(Level world, Entity entity, boolean target, double dis5, double sloweffect, boolean lostSight, boolean urgentEvasiveOverride, double dis2) {
		if (entity.getPersistentData().m_128459_("aa05") > 0.9d) {
			clearAftercastReposition(entity);
			return null;
		}

		boolean dbg = false;

		double status = entity.getPersistentData().m_128459_("status");
		double status2 = entity.getPersistentData().m_128459_("status2");
		double flytick = entity.getPersistentData().m_128459_("flytick");
		double flashdrive2 = entity.getPersistentData().m_128459_("flashdrive2");
		double cd = entity.getPersistentData().m_128459_("aftercast_reposition_cd");
		double bigAccelCd = entity.getPersistentData().m_128459_("aftercast_big_accel_cd");
		double check = entity.getPersistentData().m_128459_("aftercast_reposition_check");

		if (flashdrive2 >= -5.0d)
			return null;
		if (dbg && status >= 78 && status <= 97) {
			debugMsg(world, entity, String.format("--- aftercast_reposition tick --- status=%.1f status2=%.1f flytick=%.0f flashdrive2=%.1f cd=%.0f check=%.0f target=%b dis5=%.1f", status, status2, flytick, flashdrive2, cd, check, target, dis5));
		}

		if (!target) {
			if (dbg && status >= 80 && status <= 95) {
				debugMsg(world, entity, "§c BLOCKED: target=false");
			}
			return null;
		}
		if (status2 >= -2.0d) {
			if (dbg && status >= 80 && status <= 95) {
				debugMsg(world, entity, "§c BLOCKED: status2=" + String.format("%.2f", status2) + " >= -2 (needs < -2)");
			}
			return null;
		}
		if (status > 95) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: status=" + String.format("%.1f", status) + " > 95");
			}
			return null;
		}
		if (status < 80) {
			if (dbg && status >= 78) {
				debugMsg(world, entity, "§6 SKIP: status=" + String.format("%.1f", status) + " < 80 (not in range yet)");
			}
			return null;
		}
		if (flytick <= 0) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: flytick=" + String.format("%.0f", flytick) + " <= 0 (entity not flying!)");
			}
			return null;
		}
		if (flashdrive2 >= 0) {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: flashdrive2=" + String.format("%.1f", flashdrive2) + " >= 0 (flashdrive active, wait for finish)");
			}
			return null;
		}
		if (cd > 0) {
			if (cd >= 35.0d && cd <= 39.0d) {
				double rdx = entity.getPersistentData().m_128459_("aftercast_repo_dx");
				double rdy = entity.getPersistentData().m_128459_("aftercast_repo_dy");
				double rdz = entity.getPersistentData().m_128459_("aftercast_repo_dz");
				if (dbg) {
					debugMsg(world, entity, "§b SUSTAIN cd=" + String.format("%.0f", cd) + " dir=(" + String.format("%.2f,%.2f,%.2f", rdx, rdy, rdz) + ")");
				}
				return burstWallAdjustedAcceleration(world, entity, new Vec3(rdx, rdy, rdz), 1.0d);
			}
			if (dbg) {
				debugMsg(world, entity, "§6 COOLDOWN: aftercast_reposition_cd=" + String.format("%.0f", cd) + " ticks remaining");
			}
			return null;
		}
		if (bigAccelCd > 0) {
			if (dbg) {
				debugMsg(world, entity, "\u64026 BIG_ACCEL_COOLDOWN: aftercast_big_accel_cd=" + String.format("%.0f", bigAccelCd) + " ticks remaining");
			}
			return null;
		}

		Entity mobTarget = entity instanceof Mob _m ? _m.m_5448_() : null;
		if (mobTarget != null && mobTarget.m_6084_()) {
			Vec3 motion = entity.m_20184_();
			double motionSq = motion.m_82556_();
			if (motionSq >= 16.0d) {
				if (dbg) {
					debugMsg(world, entity, "§c BLOCKED: velocity too high! lengthSqr=" + String.format("%.2f", motionSq) + " >= 16.0 (speed=" + String.format("%.2f", Math.sqrt(motionSq)) + ")");
				}
				return null;
			}

			if (check > 0) {
				if (dbg) {
					debugMsg(world, entity, "§6 RATE_LIMIT: aftercast_reposition_check=" + String.format("%.0f", check) + " (retries in " + (int) check + " ticks)");
				}
				return null;
			}
			entity.getPersistentData().m_128347_("aftercast_reposition_check", 5);

			final double roll = 0.0d;
			if (roll >= 0.5d) {
				if (dbg) {
					debugMsg(world, entity, "§e RANDOM_FAIL: roll=" + String.format("%.3f", roll) + " >= 0.5 (50% chance, unlucky)");
				}
				return null;
			}

			if (dbg) {
				debugMsg(world, entity, "§a RANDOM_PASS: roll=" + String.format("%.3f", roll) + " < 0.5, checking direction...");
			}

			Vec3 direction = getSecondBrainAftercastDirection(world, entity, dbg, lostSight);
			if (direction == null) {
				if (dbg) {
					debugMsg(world, entity, "§c BLOCKED: getSecondBrainAftercastDirection returned null (see above)");
				}
				return null;
			}

			final double aftercastCd = 40.0d;
			entity.getPersistentData().m_128347_("aftercast_reposition_cd", aftercastCd);
			entity.getPersistentData().m_128347_("aftercast_big_accel_cd", losClearBigAccelCooldown(aftercastCd, lostSight, urgentEvasiveOverride, dis2));
			entity.getPersistentData().m_128347_("aftercast_repo_dx", direction.m_7096_());
			entity.getPersistentData().m_128347_("aftercast_repo_dy", direction.m_7098_());
			entity.getPersistentData().m_128347_("aftercast_repo_dz", direction.m_7094_());

			// raise flashdrive to at least -10
			double curFlashdrive = entity.getPersistentData().m_128459_("flashdrive");
			entity.getPersistentData().m_128347_("flashdrive", Math.max(curFlashdrive, -10.0));

			if (dbg) {
				debugMsg(world, entity, "§a SUCCESS! Reposition fired! dir=(" + String.format("%.2f,%.2f,%.2f", direction.m_7096_(), direction.m_7098_(), direction.m_7094_()) + ") flashdrive set to " + String.format("%.0f", Math.max(curFlashdrive, -10.0)) + " cd set to " + String.format("%.0f", aftercastCd));
			}
			return burstWallAdjustedAcceleration(world, entity, direction, 1.0d);
		} else {
			if (dbg) {
				debugMsg(world, entity, "§c BLOCKED: Mob.getTarget()=" + (mobTarget == null ? "null" : "dead") + " (entity is " + entity.getClass().getSimpleName() + ")");
			}
			return null;
		}
	}

	private static Vec3 getSecondBrainAftercastDirection(Level world, Entity entity, boolean dbg, boolean lostSight) {
		if (!entity.getPersistentData().m_128471_("path2_valid")) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: path2_valid=false (second brain has no valid path!)");
			return null;
		}
		double tx = entity.getPersistentData().m_128459_("path2_tx");
		double ty = entity.getPersistentData().m_128459_("path2_ty");
		double tz = entity.getPersistentData().m_128459_("path2_tz");
		double dx = tx - entity.m_20185_();
		double dy = ty - entity.m_20186_();
		double dz = tz - entity.m_20189_();
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6d) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: path2 target has zero direction! dist=" + String.format("%.6f", len) + " (target at %.1f,%.1f,%.1f)".formatted(tx, ty, tz));
			return null;
		}
		Vec3 direction = new Vec3(dx / len, dy / len, dz / len);
		Vec3 limitedPath2 = new Vec3(entity.getPersistentData().m_128459_("pathfindingx2"), entity.getPersistentData().m_128459_("pathfindingy2"), entity.getPersistentData().m_128459_("pathfindingz2"));
		if (limitedPath2.m_82556_() > 1.0E-6d)
			direction = limitedPath2.m_82541_();
		Vec3 fireDir = aftercastFireDirection(entity);
		if (fireDir.m_82556_() > 1.0E-6d) {
			double directionPitch = Math.toDegrees(Math.asin(Math.max(-1.0d, Math.min(1.0d, direction.m_7098_()))));
			double firePitch = Math.toDegrees(Math.asin(Math.max(-1.0d, Math.min(1.0d, fireDir.m_7098_()))));
			double pitchDelta = Math.abs(directionPitch - firePitch);
			if (pitchDelta > AFTERCAST_MAX_PITCH_DELTA_DEG) {
				if (dbg)
					debugMsg(world, entity, "\u6402c   DIR_FAIL: aftercast firexyz pitch delta too steep! delta=" + String.format("%.1f", pitchDelta) + " > " + String.format("%.1f", AFTERCAST_MAX_PITCH_DELTA_DEG));
				return null;
			}
			double fireDot = direction.m_82526_(fireDir);
			if (!lostSight && fireDot <= 0.0d) {
				if (dbg)
					debugMsg(world, entity, "§c   DIR_FAIL: reposition direction behind fire direction while LOS is clear! dot=" + String.format("%.3f", fireDot) + " <= 0");
				return null;
			}
			if (fireDot > AFTERCAST_FIRE_CONE_DOT) {
				if (dbg)
					debugMsg(world, entity, "§c   DIR_FAIL: reposition direction inside fire cone! dot=" + String.format("%.3f", fireDot) + " > threshold=" + String.format("%.3f", AFTERCAST_FIRE_CONE_DOT) + " (would fly into own attack)");
				return null;
			}
		}
		if (directionBlockedByRingNet(entity, direction)) {
			if (dbg) {
				Vec3 ringDir = ringNetRejectDirection(entity);
				double rdot = direction.m_82541_().m_82526_(ringDir);
				debugMsg(world, entity, "§c   DIR_FAIL: reposition direction inside ring-net cone! dot=" + String.format("%.3f", rdot) + " > threshold=" + String.format("%.3f", RING_NET_REJECT_CONE_DOT) + " (would fly into clustered Ring entities)");
			}
			return null;
		}
		boolean burstWallHit = plannedBurstWallDistance(world, entity, direction) < BURST_WALL_SWEEP_MAX_DISTANCE;
		if (!solidOnlySweepClear(world, entity, tx, ty, tz) && !burstWallHit) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: sweep path blocked by solid! from (%.1f,%.1f,%.1f) to (%.1f,%.1f,%.1f)".formatted(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), tx, ty, tz));
			return null;
		}
		if (containsSolid(world, entity.m_20191_().m_82386_(dx, dy, dz)) && !burstWallHit) {
			if (dbg)
				debugMsg(world, entity, "§c   DIR_FAIL: destination bbox contains solid blocks! dest=(%.1f,%.1f,%.1f)".formatted(tx, ty, tz));
			return null;
		}
		if (dbg)
			debugMsg(world, entity, "§a   DIR_OK: valid direction found towards (%.1f,%.1f,%.1f) dist=%.1f".formatted(tx, ty, tz, len));
		return direction;
	}


	private static Vec3 aftercastFireDirection(Entity entity) {
		Vec3 fire = new Vec3(entity.getPersistentData().getDouble("firex"), entity.getPersistentData().getDouble("firey"),
				entity.getPersistentData().getDouble("firez"));
		if (!Double.isFinite(fire.x) || !Double.isFinite(fire.y) || !Double.isFinite(fire.z) || fire.lengthSqr() <= 1.0E-6D)
			return Vec3.ZERO;
		return fire.normalize();
	}
        private static Vec3 ringNetRejectDirection(Entity entity) {
                if (entity == null)
                        return Vec3.ZERO;
                double weightSum = entity.getPersistentData().getDouble("close_ring_net_weight_sum");
                if (weightSum < RING_NET_FALLBACK_WEIGHT_SUM)
                        return Vec3.ZERO;
		double strength = entity.getPersistentData().getDouble("close_ring_net_strength");
		if (strength >= RING_NET_MIN_STRENGTH) {
			double dx = entity.getPersistentData().getDouble("close_ring_net_dx");
			double dy = entity.getPersistentData().getDouble("close_ring_net_dy");
			double dz = entity.getPersistentData().getDouble("close_ring_net_dz");
			double inv = 1.0D / strength;
			return new Vec3(dx * inv, dy * inv, dz * inv);
		}
                return aftercastFireDirection(entity);
        }
	private static boolean directionBlockedByRingNet(Entity entity, Vec3 candidate) {
		if (candidate == null || candidate.lengthSqr() < 1.0E-6D)
			return false;
		Vec3 ringDir = ringNetRejectDirection(entity);
		if (ringDir.lengthSqr() < 1.0E-6D)
			return false;
		Vec3 cn = candidate.normalize();
		return cn.dot(ringDir) >= RING_NET_REJECT_CONE_DOT;
	}
	private static boolean flashRouteHitsSolid(Level level, Entity entity, double dx, double dy, double dz, double distance) {
		double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (len < 1.0E-6D)
			return false;
		return !solidOnlySweepClear(level, entity, entity.getX() + dx / len * distance, entity.getY() + dy / len * distance,
				entity.getZ() + dz / len * distance);
	}

	private static double flashRouteLookahead(Entity entity, double dx, double dy, double dz, double sloweffect, double currentSpeed) {
		double accelScale = 0.2D * sloweffect * accelerationSpeedDamp(currentSpeed);
		double accelX = accelScale * dx;
		double accelY = Math.min(0.75D * sloweffect, Math.max(accelScale * dy, -0.75D * sloweffect));
		double accelZ = accelScale * dz;
		double flashAccel = Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
		return Math.min(10.0D, Math.max(0.5D, currentSpeed + flashAccel * 3D));
	}

	private static boolean shouldUseFutureWallPath2(Level level, Entity entity) {
		return shouldUseFutureWallPath2(level, entity, entity.getDeltaMovement());
	}

	private static boolean shouldUseFutureWallPath2(Level level, Entity entity, Vec3 motion) {
		double speed = motion.length();
		if (speed < 1.0E-6D)
			return false;
		double lookahead = 1.5D;
		if (solidOnlySweepClear(level, entity, entity.getX() + motion.x / speed * lookahead,
				entity.getY() + motion.y / speed * lookahead, entity.getZ() + motion.z / speed * lookahead))
			return false;
		if (!entity.getPersistentData().getBoolean("path2_valid"))
			return false;
		double pfx = entity.getPersistentData().getDouble("pathfindingx2");
		double pfy = entity.getPersistentData().getDouble("pathfindingy2");
		double pfz = entity.getPersistentData().getDouble("pathfindingz2");
		return Math.sqrt(pfx * pfx + pfy * pfy + pfz * pfz) >= 1.0E-6D;
	}

	private static boolean hasSolidAboveHead(Level level, Entity entity) {
		AABB box = entity.getBoundingBox();
		AABB headSpace = new AABB(box.minX, box.maxY, box.minZ, box.maxX, box.maxY + 1.0D, box.maxZ);
		return containsSolid(level, headSpace);
	}

	private static double groundLiftAcceleration(Level level, Entity entity) {
		AABB box = entity.getBoundingBox();
		int baseX = (int) Math.floor(entity.getX());
		int baseZ = (int) Math.floor(entity.getZ());
		boolean ignoreFluid = isEntityHeadAndFeetInFluid(level, entity);
		double lift = octreeLiftProbe(level, baseX, (int) Math.floor(box.minY - 0.01D), baseZ, -1, GROUND_LIFT_SCAN_XZ, GROUND_LIFT_SCAN_Y, GROUND_LIFT_PLATEAU_Y, GROUND_LIFT_FAR, ignoreFluid);
		double headCancel = columnLiftProbe(level, box, (int) Math.floor(box.maxY + 0.01D), 1, GROUND_LIFT_SCAN_Y, GROUND_LIFT_PLATEAU_Y, 0.0D, ignoreFluid);
		return Math.max(0.0D, lift - headCancel);
	}

	private static double usableGroundLiftAcceleration(Level level, Entity entity) {
		double lift = groundLiftAcceleration(level, entity);
		return lift >= GROUND_LIFT_MIN_USABLE ? lift : 0.0D;
	}

	private static boolean isEntityHeadAndFeetInFluid(Level level, Entity entity) {
		return isFluidAt(level, entity.getX(), entity.getY(), entity.getZ())
				&& isFluidAt(level, entity.getX(), entity.getY() + entity.getBbHeight(), entity.getZ());
	}

	// Lift shrinks linearly with the normalized distance to the nearest solid (or fluid) block in the scanned volume.
	private static double octreeLiftProbe(Level level, int baseX, int baseY, int baseZ, int yDirection, int scanXz, int scanY, int plateauY, double fallback, boolean ignoreFluid) {
		double nearest = 1.0D;
		boolean found = false;
		int gradient = Math.max(1, scanY - plateauY);
		for (int ox = -scanXz; ox <= scanXz; ox++) {
			for (int oz = -scanXz; oz <= scanXz; oz++) {
				for (int oy = 0; oy <= scanY; oy++) {
					BlockPos pos = BlockPos.containing(baseX + ox, baseY + yDirection * oy, baseZ + oz);
					BlockState state = level.getBlockState(pos);
					if (isBlockingSolid(level, pos.getX(), pos.getY(), pos.getZ()) || (!ignoreFluid && !state.getFluidState().isEmpty())) {
						int oyEff = Math.max(0, oy - plateauY);
						double tOy = oyEff / (double) gradient;
						double tXz = Math.max(Math.abs(ox), Math.abs(oz)) / (double) Math.max(1, scanXz);
						double t = Math.max(tXz, tOy);
						nearest = Math.min(nearest, Math.max(0.0D, Math.min(1.0D, t)));
						found = true;
					}
				}
			}
		}
		if (!found)
			return fallback;
		return 0.108D + (-0.0972D) * nearest;
	}

	// Same falloff as octreeLiftProbe, but only over the block columns covered by the entity's box.
	private static double columnLiftProbe(Level level, AABB selfBox, int baseY, int yDirection, int scanY, int plateauY, double fallback, boolean ignoreFluid) {
		double nearest = 1.0D;
		boolean found = false;
		int gradient = Math.max(1, scanY - plateauY);
		int minBx = (int) Math.floor(selfBox.minX);
		int maxBx = (int) Math.floor(selfBox.maxX - 1.0E-9D);
		int minBz = (int) Math.floor(selfBox.minZ);
		int maxBz = (int) Math.floor(selfBox.maxZ - 1.0E-9D);
		for (int bx = minBx; bx <= maxBx; bx++) {
			for (int bz = minBz; bz <= maxBz; bz++) {
				for (int oy = 0; oy <= scanY; oy++) {
					BlockPos pos = BlockPos.containing(bx, baseY + yDirection * oy, bz);
					BlockState state = level.getBlockState(pos);
					if (isBlockingSolid(level, pos.getX(), pos.getY(), pos.getZ()) || (!ignoreFluid && !state.getFluidState().isEmpty())) {
						int oyEff = Math.max(0, oy - plateauY);
						double tOy = oyEff / (double) gradient;
						nearest = Math.min(nearest, Math.max(0.0D, Math.min(1.0D, tOy)));
						found = true;
					}
				}
			}
		}
		if (!found)
			return fallback;
		return 0.108D + (-0.0972D) * nearest;
	}

	private static boolean isFluidAt(Level level, double x, double y, double z) {
		return !level.getBlockState(BlockPos.containing(x, y, z)).getFluidState().isEmpty();
	}

	private static Vec3 flyingWallAvoidance(Level level, Entity entity, boolean forceWhenTarget) {
		if (!forceWhenTarget && entity.getPersistentData().getDouble("wall_avoidance_cd") > 0.0D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 origin = new Vec3(entity.getX(), entity.getY() + WALL_DANDELION_ORIGIN_Y, entity.getZ());
		Vec3 velocityDir = null;
		double velocityForwardWeight = 1.0D;
		Vec3 velocity = entity.getDeltaMovement();
		if (velocity.lengthSqr() > 1.0E-6D) {
			velocityDir = velocity.normalize();
			double hit = wallDandelionVelocityRayHitDistance(level, entity, velocityDir, WALL_DANDELION_VELOCITY_RAY_RANGE);
			velocityForwardWeight = Math.max(0D, Math.min(1D, 1D - hit / WALL_DANDELION_VELOCITY_RAY_RANGE));
		}
		double hitX = 0D, hitY = 0D, hitZ = 0D, hitWeightSum = 0D;
		double minHitDistance = WALL_DANDELION_PUSH_HIT_DISTANCE;
		int yawSteps = WALL_DANDELION_YAW_STEPS;
		int pitchSteps = WALL_DANDELION_PITCH_STEPS;
		for (int pi = 0; pi < pitchSteps; pi++) {
			double pitchT = pitchSteps <= 1 ? 0.0D : pi / (double) (pitchSteps - 1);
			double pitch = Math.toRadians(WALL_DANDELION_PITCH_MIN + (WALL_DANDELION_PITCH_MAX - WALL_DANDELION_PITCH_MIN) * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0D : Math.PI / yawSteps;
			for (int yi = 0; yi < yawSteps; yi++) {
				double yaw = yawOffset + 2.0D * Math.PI * yi / yawSteps;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				double hitDistance = wallDandelionRayHitDistance(level, entity, origin, direction, WALL_DANDELION_PUSH_HIT_DISTANCE);
				if (hitDistance <= 0D || hitDistance >= WALL_DANDELION_PUSH_HIT_DISTANCE)
					continue;
				double weight = 1D;
				if (velocityDir != null && direction.dot(velocityDir) > 0D)
					weight = velocityForwardWeight;
				if (weight <= 1.0E-6D)
					continue;
				hitX += direction.x * weight;
				hitY += direction.y * weight;
				hitZ += direction.z * weight;
				minHitDistance = Math.min(minHitDistance, hitDistance);
				hitWeightSum += weight;
			}
		}
		if (hitWeightSum <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 away = new Vec3(-hitX / hitWeightSum, -hitY / hitWeightSum, -hitZ / hitWeightSum);
		if (away.lengthSqr() <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		double strength = Math.max(0.0D, Math.min(1.0D, (WALL_DANDELION_PUSH_HIT_DISTANCE - minHitDistance) / 2.0D));
		if (strength <= 1.0E-6D)
			return clearWallDandelionSmooth(entity, "cf_wall_push_smooth");
		Vec3 result = away.normalize().scale(WALL_DANDELION_PUSH * strength);
		double scaledY = result.y * WALL_DANDELION_Y_SCALE;
		if (scaledY > 0.0D)
			scaledY *= WALL_DANDELION_UPWARD_LIFT_MULT;
		result = new Vec3(result.x, scaledY, result.z);
		result = smoothWallDandelionVector(entity, "cf_wall_push_smooth", result);
		if (!forceWhenTarget)
			entity.getPersistentData().putDouble("wall_avoidance_cd", WALL_AVOIDANCE_CD_TICKS);
		return result;
	}

	private static Vec3 smoothWallDandelionVector(Entity entity, String prefix, Vec3 raw) {
		if (entity == null || prefix == null || prefix.isEmpty() || raw == null || !Double.isFinite(raw.x)
				|| !Double.isFinite(raw.y) || !Double.isFinite(raw.z) || raw.lengthSqr() <= 1.0E-12D)
			return clearWallDandelionSmooth(entity, prefix);
		double rawLen = raw.length();
		Vec3 rawDir = raw.scale(1.0D / rawLen);
		double tick = entity.level() instanceof ServerLevel serverLevel ? serverLevel.getGameTime() : entity.tickCount;
		String xKey = prefix + "_x";
		String yKey = prefix + "_y";
		String zKey = prefix + "_z";
		String tickKey = prefix + "_tick";
		Vec3 outDir = rawDir;
		// Blend toward the previously stored direction if it is recent enough.
		if (entity.getPersistentData().contains(xKey) && entity.getPersistentData().contains(yKey)
				&& entity.getPersistentData().contains(zKey) && entity.getPersistentData().contains(tickKey)) {
			double previousTick = entity.getPersistentData().getDouble(tickKey);
			Vec3 previous = new Vec3(entity.getPersistentData().getDouble(xKey), entity.getPersistentData().getDouble(yKey),
					entity.getPersistentData().getDouble(zKey));
			if (Double.isFinite(previous.x) && Double.isFinite(previous.y) && Double.isFinite(previous.z)
					&& previous.lengthSqr() > 1.0E-12D && tick >= previousTick && tick - previousTick <= WALL_DANDELION_SMOOTH_STALE_TICKS) {
				Vec3 previousDir = previous.normalize();
				if (tick == previousTick) {
					outDir = previousDir;
				} else {
					Vec3 blended = previousDir.scale(1.0D - WALL_DANDELION_SMOOTH_ALPHA).add(rawDir.scale(WALL_DANDELION_SMOOTH_ALPHA));
					if (blended.lengthSqr() > 1.0E-12D)
						outDir = blended.normalize();
				}
			}
		}
		entity.getPersistentData().putDouble(xKey, outDir.x);
		entity.getPersistentData().putDouble(yKey, outDir.y);
		entity.getPersistentData().putDouble(zKey, outDir.z);
		entity.getPersistentData().putDouble(tickKey, tick);
		return outDir.scale(rawLen);
	}

	private static Vec3 clearWallDandelionSmooth(Entity entity, String prefix) {
		if (entity == null || prefix == null || prefix.isEmpty())
			return Vec3.ZERO;
		entity.getPersistentData().remove(prefix + "_x");
		entity.getPersistentData().remove(prefix + "_y");
		entity.getPersistentData().remove(prefix + "_z");
		entity.getPersistentData().remove(prefix + "_tick");
		return Vec3.ZERO;
	}

	private static double wallAvoidanceHorizontalLengthSqr(Vec3 wallAvoidance) {
		return wallAvoidance.x * wallAvoidance.x + wallAvoidance.z * wallAvoidance.z;
	}

	private static boolean wallAvoidanceActivation(Level level, Entity entity) {
		if (entity.getPersistentData().getDouble("wall_avoidance_cd") > 0.0D)
			return false;
		int yawSteps = WALL_DANDELION_ACTIVE_YAW_STEPS;
		int pitchSteps = WALL_DANDELION_ACTIVE_PITCH_STEPS;
		for (int pi = 0; pi < pitchSteps; pi++) {
			double pitchT = pitchSteps <= 1 ? 0.0D : pi / (double) (pitchSteps - 1);
			double pitch = Math.toRadians(WALL_DANDELION_ACTIVE_PITCH_MIN + (WALL_DANDELION_ACTIVE_PITCH_MAX - WALL_DANDELION_ACTIVE_PITCH_MIN) * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0D : Math.PI / yawSteps;
			for (int yi = 0; yi < yawSteps; yi++) {
				double yaw = yawOffset + 2.0D * Math.PI * yi / yawSteps;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				if (wallAvoidanceHorizontalLengthSqr(direction) <= 1.0E-6D)
					continue;
				double hitDistance = wallDandelionCapsuleHitDistance(level, entity, direction);
				if (hitDistance > 0D && hitDistance <= WALL_DANDELION_ACTIVE_DISTANCE)
					return true;
			}
		}
		return false;
	}

	private static double flyscoreElytraWallTargetSpeed(Level level, Entity entity, Vec3 outputDir) {
		double risk = flyscoreElytraWallRisk(level, entity, outputDir);
		return 1.2D * directSpeedRiskMultiplier(risk, 0.0D);
	}

	private static double directSpeedWallRiskMultiplier(Level level, Entity entity, Vec3 outputDir, double minMultiplier) {
		return directSpeedRiskMultiplier(flyscoreElytraWallRisk(level, entity, outputDir), minMultiplier);
	}

	private static double directSpeedRiskMultiplier(double risk, double minMultiplier) {
		double r = Math.max(0.0D, Math.min(1.0D, risk));
		double min = Math.max(0.0D, Math.min(1.0D, minMultiplier));
		return min + (1.0D - min) * (1.0D - r);
	}

	private static Vec3 chooseEscapeWallGuidedDirection(Level level, Entity entity, Vec3 baseDir) {
		if (level == null || entity == null || baseDir == null || baseDir.lengthSqr() <= 1.0E-6D)
			return baseDir;
		double aa05Raw = Math.max(0.0D, Math.min(1.0D, entity.getPersistentData().getDouble("aa05")));
		boolean escapeMode = entity.getPersistentData().getBoolean("evasive_damage_side_override")
				|| entity.getPersistentData().getDouble("damagechange2") > 0.0D
				|| entity.getPersistentData().getBoolean("close_ring_speed_threat") || aa05Raw > 0.0D;
		if (!escapeMode)
			return baseDir.normalize();
		Vec3 wallGuide = commonflashDandelionNet(level, entity, ESCAPE_WALL_GUIDE_RANGE, true);
		if (wallGuide.lengthSqr() > 1.0E-6D)
			wallGuide = stabilizeRememberedDirection(entity, "cf_escape_wall_guide_smooth", wallGuide, ESCAPE_WALL_GUIDE_MAX_TURN_DEG, 8);
		Vec3 contextGuide = escapeWallContextGuide(level, entity);
		if (wallGuide.lengthSqr() <= 1.0E-6D) {
			wallGuide = contextGuide;
		} else if (contextGuide.lengthSqr() > 1.0E-6D) {
			double contextPull = ESCAPE_WALL_GUIDE_CONTEXT_DANGER_PULL * escapeWallMaxDangerConeShape(level, entity, wallGuide.normalize());
			contextPull = Math.max(0.0D, Math.min(1.0D, contextPull));
			if (contextPull > 1.0E-6D) {
				Vec3 adjustedGuide = wallGuide.normalize().scale(1.0D - contextPull)
						.add(contextGuide.normalize().scale(contextPull));
				if (adjustedGuide.lengthSqr() > 1.0E-6D)
					wallGuide = adjustedGuide;
			}
		}
		if (wallGuide.lengthSqr() <= 1.0E-6D)
			return baseDir.normalize();
		Vec3 base = baseDir.normalize();
		Vec3 guide = wallGuide.normalize();
		Vec3 best = base;
		double bestScore = escapeWallGuidedDirectionScore(level, entity, base, base, guide);
		for (double blend : new double[]{0.25D, 0.5D, 0.75D, 1.0D}) {
			Vec3 candidate = base.scale(1.0D - blend).add(guide.scale(blend));
			if (candidate.lengthSqr() <= 1.0E-6D)
				continue;
			candidate = candidate.normalize();
			double score = escapeWallGuidedDirectionScore(level, entity, candidate, base, guide);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		Vec3 finalDir = best;
		if (aa05Raw > 0.0D) {
			double aa05GuideWeight = aa05Raw * ESCAPE_WALL_GUIDE_AA05_MAX_WEIGHT;
			Vec3 mixed = best.scale(1.0D - aa05GuideWeight).add(guide.scale(aa05GuideWeight));
			finalDir = mixed.lengthSqr() > 1.0E-6D ? mixed.normalize() : guide;
		}
		Vec3 stableFinal = stabilizeRememberedDirection(entity, "cf_escape_wall_final", finalDir, ESCAPE_WALL_FINAL_MAX_TURN_DEG, 8);
		return stableFinal.lengthSqr() > 1.0E-6D ? stableFinal.normalize() : finalDir.normalize();
	}

	private static double escapeWallGuidedDirectionScore(Level level, Entity entity, Vec3 candidate, Vec3 base, Vec3 wallGuide) {
		double baseDot = Math.max(-1.0D, Math.min(1.0D, candidate.dot(base)));
		double guideDot = Math.max(-1.0D, Math.min(1.0D, candidate.dot(wallGuide)));
		double risk = commonflashDandelionDirectionalRisk(level, entity, candidate, ESCAPE_WALL_GUIDE_RANGE);
		return Math.max(0.0D, baseDot) * ESCAPE_WALL_GUIDE_BASE_BONUS + Math.max(0.0D, guideDot) * ESCAPE_WALL_GUIDE_DOT_BONUS - risk * ESCAPE_WALL_GUIDE_RISK_PENALTY
				- Math.abs(candidate.y) * ESCAPE_WALL_GUIDE_VERTICAL_PENALTY - escapeWallDangerAxisPenalty(level, entity, candidate);
	}

	private static Vec3 escapeWallContextGuide(Level level, Entity entity) {
		if (entity == null)
			return Vec3.ZERO;
		Vec3 sum = Vec3.ZERO;
		Vec3 fire = closeRingFireDirection(entity);
		if (fire.lengthSqr() > 1.0E-6D)
			sum = sum.add(fire.normalize().scale(-1.0D));
		Entity threat = resolveCloseRingThreatEntity(level, entity);
		if (threat != null) {
			Vec3 away = entityCenter(entity).subtract(entityCenter(threat));
			if (away.lengthSqr() > 1.0E-6D)
				sum = sum.add(away.normalize());
		}
		return sum.lengthSqr() > 1.0E-6D ? sum.normalize() : Vec3.ZERO;
	}


	private static double escapeWallDangerAxisPenalty(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double penalty = 0.0;
		Vec3 scanFire = closeRingFireDirection(entity);
		if (scanFire.m_82556_() > 1.0E-6) {
			double dot = dir.m_82526_(scanFire.m_82541_());
			penalty += ESCAPE_WALL_GUIDE_DANGER_PENALTY * escapeWallDangerConeShape(dot);
		}
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6) {
				double dot = dir.m_82526_(threatAxis.m_82541_());
				penalty += ESCAPE_WALL_GUIDE_DANGER_PENALTY * escapeWallDangerConeShape(dot);
			}
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			double shape = escapeWallRingLineShape(dir, ringLine);
			penalty += ESCAPE_WALL_GUIDE_DANGER_PENALTY * shape;
		}
		return penalty;
	}

	private static double escapeWallMaxDangerConeShape(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double maxShape = 0.0;
		Vec3 scanFire = closeRingFireDirection(entity);
		if (scanFire.m_82556_() > 1.0E-6)
			maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(scanFire.m_82541_())));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(threatAxis.m_82541_())));
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity))
			maxShape = Math.max(maxShape, escapeWallRingLineShape(dir, ringLine));
		return maxShape;
	}

	private static double escapeWallDangerConeShape(double dot) {
		double clampedDot = Math.max(0.0, Math.min(1.0, dot));
		double innerDot = Math.cos(Math.toRadians(ESCAPE_WALL_GUIDE_DANGER_CONE_DEG));
		if (clampedDot <= innerDot)
			return 0.0;
		double t = (clampedDot - innerDot) / Math.max(1.0E-6, 1.0 - innerDot);
		t = Math.max(0.0, Math.min(1.0, t));
		return Math.sqrt(t);
	}

	private static double escapeWallRingLineConeShape(double dot) {
		double clampedDot = Math.max(0.0, Math.min(1.0, dot));
		double angleDeg = Math.toDegrees(Math.acos(clampedDot));
		if (angleDeg >= ESCAPE_WALL_RING_LINE_REVERSE_START_DEG)
			return 0.0;
		if (angleDeg <= ESCAPE_WALL_RING_LINE_REVERSE_FULL_DEG)
			return 1.0;
		double t = (ESCAPE_WALL_RING_LINE_REVERSE_START_DEG - angleDeg) / Math.max(1.0E-6, ESCAPE_WALL_RING_LINE_REVERSE_START_DEG - ESCAPE_WALL_RING_LINE_REVERSE_FULL_DEG);
		return Math.max(0.0, Math.min(1.0, t));
	}

	private static double escapeWallRingLineShape(Vec3 direction, Vec3 ringLine) {
		if (direction == null || ringLine == null || direction.m_82556_() <= 1.0E-6 || ringLine.m_82556_() <= 1.0E-6)
			return 0.0;
		double distanceFactor = ringLineDirectRushDistanceWeight(ringLine.m_82553_());
		if (distanceFactor <= 1.0E-6)
			return 0.0;
		double dot = direction.m_82541_().m_82526_(ringLine.m_82541_());
		return escapeWallRingLineConeShape(dot) * distanceFactor;
	}

	private static Vec3 escapeWallRingLineReverseGuide(List<Vec3> ringLines) {
		if (ringLines == null || ringLines.isEmpty())
			return Vec3.f_82478_;
		Vec3 guide = Vec3.f_82478_;
		for (Vec3 ringLine : ringLines) {
			if (ringLine == null || ringLine.m_82556_() <= 1.0E-6)
				continue;
			double distanceFactor = ringLineDirectRushDistanceWeight(ringLine.m_82553_());
			if (distanceFactor <= 1.0E-6)
				continue;
			guide = guide.m_82549_(ringLine.m_82541_().m_82490_(-distanceFactor));
		}
		return guide.m_82556_() > 1.0E-6 ? guide.m_82541_() : Vec3.f_82478_;
	}

	private static double escapeWallRingLineMaxDistanceFactor(List<Vec3> ringLines) {
		if (ringLines == null || ringLines.isEmpty())
			return 0.0;
		double maxFactor = 0.0;
		for (Vec3 ringLine : ringLines) {
			if (ringLine == null || ringLine.m_82556_() <= 1.0E-6)
				continue;
			maxFactor = Math.max(maxFactor, ringLineDirectRushDistanceWeight(ringLine.m_82553_()));
		}
		return Math.max(0.0, Math.min(1.0, maxFactor));
	}

	private static Vec3 commonflashDandelionNet(Level world, Entity entity, double distance) {
		return commonflashDandelionNet(world, entity, distance, false);
	}

	private static Vec3 commonflashDandelionNet(Level world, Entity entity, double distance, boolean includeRingLines) {
		if (world == null || entity == null || distance <= 0.0)
			return Vec3.f_82478_;
		Vec3 net = Vec3.f_82478_;
		double pull = 0.0;
		List<Vec3> ringAvoidLines = includeRingLines ? collectRingAvoidanceLines(world, entity) : Collections.emptyList();
		for (int i = 0; i < WALL_DANDELION_RAYS; i++) {
			Vec3 dir = sphericalDandelionDirection(i, WALL_DANDELION_RAYS);
			double clearance = commonflashDandelionClearance(world, entity, dir, distance);
			double cleanPull = Math.pow(Math.max(0.0, Math.min(1.0, clearance)), WALL_DANDELION_OPEN_PULL_EXPONENT);
			double ringBlock = 0.0;
			for (Vec3 ringLine : ringAvoidLines)
				ringBlock = Math.max(ringBlock, escapeWallRingLineShape(dir, ringLine));
			cleanPull *= 1.0 - Math.max(0.0, Math.min(1.0, ringBlock));
			if (cleanPull <= 1.0E-8)
				continue;
			net = net.m_82549_(dir.m_82490_(cleanPull));
			pull += cleanPull;
		}
		if (pull <= 1.0E-6)
			return Vec3.f_82478_;
		Vec3 ringReverseGuide = escapeWallRingLineReverseGuide(ringAvoidLines);
		double ringReverseStrength = escapeWallRingLineMaxDistanceFactor(ringAvoidLines);
		if (ringReverseGuide.m_82556_() > 1.0E-6 && ringReverseStrength > 1.0E-6) {
			double reversePull = pull * Math.max(0.0, Math.min(1.0, ringReverseStrength));
			net = net.m_82549_(ringReverseGuide.m_82541_().m_82490_(reversePull));
			pull += reversePull;
		}
		Vec3 breaker = commonflashDandelionSymmetryBreaker(world, entity);
		if (net.m_82556_() <= 1.0E-8)
			return breaker;
		// A nearly cancelled net means the surroundings are symmetric; fall back to the breaker direction.
		double symmetryRatio = net.m_82553_() / pull;
		if (symmetryRatio <= WALL_DANDELION_SYMMETRY_DEAD_RATIO)
			return breaker.m_82556_() > 1.0E-6 ? breaker : Vec3.f_82478_;
		if (breaker.m_82556_() > 1.0E-6) {
			Vec3 netDir = net.m_82541_();
			double bias = WALL_DANDELION_SYMMETRY_MAX_BLEND * commonflashDandelionDangerConeShape(world, entity, netDir);
			if (bias > 1.0E-6) {
				Vec3 biased = netDir.m_82490_(1.0 - bias).m_82549_(breaker.m_82541_().m_82490_(bias));
				if (biased.m_82556_() > 1.0E-6)
					return biased.m_82541_().m_82490_(net.m_82553_());
			}
		}
		return net;
	}

	private static Vec3 commonflashDandelionSymmetryBreaker(Level world, Entity entity) {
		if (entity == null)
			return Vec3.f_82478_;
		Vec3 breaker = Vec3.f_82478_;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1.0E-6)
			breaker = breaker.m_82549_(fire.m_82541_().m_82490_(-1.0));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 awayThreat = entityCenter(entity).m_82546_(entityCenter(threat));
			if (awayThreat.m_82556_() > 1.0E-6)
				breaker = breaker.m_82549_(awayThreat.m_82541_());
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			if (ringLine != null && ringLine.m_82556_() > 1.0E-6)
				breaker = breaker.m_82549_(ringLine.m_82541_().m_82490_(-1.0));
		}
		return breaker.m_82556_() > 1.0E-6 ? breaker.m_82541_() : Vec3.f_82478_;
	}

	private static double commonflashDandelionDangerConeShape(Level world, Entity entity, Vec3 direction) {
		if (entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 dir = direction.m_82541_();
		double maxShape = 0.0;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1.0E-6)
			maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(fire.m_82541_())));
		Entity threat = resolveCloseRingThreatEntity(world, entity);
		if (threat != null) {
			Vec3 threatAxis = entityCenter(threat).m_82546_(entityCenter(entity));
			if (threatAxis.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallDangerConeShape(dir.m_82526_(threatAxis.m_82541_())));
		}
		for (Vec3 ringLine : collectRingAvoidanceLines(world, entity)) {
			if (ringLine != null && ringLine.m_82556_() > 1.0E-6)
				maxShape = Math.max(maxShape, escapeWallRingLineShape(dir, ringLine));
		}
		return maxShape;
	}

	private static double commonflashDandelionDirectionalRisk(Level world, Entity entity, Vec3 direction, double distance) {
		if (world == null || entity == null || direction == null || distance <= 0.0 || direction.m_82556_() <= 1.0E-6)
			return 1.0;
		double clearance = commonflashDandelionClearance(world, entity, direction.m_82541_(), distance);
		return Math.max(0.0, Math.min(1.0, 1.0 - Math.pow(clearance, 1.5)));
	}

	private static double commonflashDandelionClearance(Level world, Entity entity, Vec3 direction, double distance) {
		if (world == null || entity == null || direction == null || distance <= 0.0 || direction.m_82556_() <= 1.0E-6)
			return 1.0;
		double hitDistance = wallDandelionCapsuleHitDistance(world, entity, direction, distance);
		double measuredDistance = hitDistance < 0.0 ? distance : Math.max(0.0, Math.min(distance, hitDistance));
		return Math.max(0.0, Math.min(1.0, measuredDistance / distance));
	}

	private static double flyscoreElytraWallRisk(Level world, Entity entity, Vec3 outputDirection) {
		if (world == null || entity == null || outputDirection == null || outputDirection.m_82556_() < 1.0E-6)
			return 0.0;
		Vec3 planned = outputDirection.m_82541_();
		double risk = 0.0;
		for (int pi = 0; pi < 16; pi++) {
			double pitchT = pi / 15.0;
			double pitch = Math.toRadians(-90.0 + 180.0 * pitchT);
			double y = Math.sin(pitch);
			double horiz = Math.cos(pitch);
			double yawOffset = pi % 2 == 0 ? 0.0 : Math.PI / 16.0;
			for (int yi = 0; yi < 16; yi++) {
				double yaw = yawOffset + 2.0 * Math.PI * yi / 16.0;
				Vec3 direction = new Vec3(Math.cos(yaw) * horiz, y, Math.sin(yaw) * horiz);
				if (wallAvoidanceHorizontalLengthSqr(direction) <= 1.0E-6 || !flyscoreElytraWallProbeAbovePlannedDisc(planned, direction))
					continue;
				double dot = Math.max(-1.0, Math.min(1.0, planned.m_82526_(direction.m_82541_())));
				if (dot <= 0.0)
					continue;
				double hitDistance = wallDandelionCapsuleHitDistance(world, entity, direction, FLYSCORE_ELYTRA_WALL_PROBE_RANGE);
				if (hitDistance <= 0.0)
					continue;
				double distanceT = Math.max(0.0, Math.min(1.0, hitDistance / FLYSCORE_ELYTRA_WALL_PROBE_RANGE));
				double distanceRisk = 1.0 - Math.pow(distanceT, 1.5);
				double thetaDeg = Math.toDegrees(Math.acos(dot));
				double angleRisk = flyscoreElytraWallAngleRisk(thetaDeg);
				risk = Math.max(risk, distanceRisk * angleRisk);
			}
		}
		return Math.max(0.0, Math.min(1.0, risk));
	}

	private static double flyscoreElytraWallAngleRisk(double thetaDeg) {
		if (thetaDeg >= 60.0)
			return 0.0;
		if (thetaDeg <= 20.0) {
			double t = Math.max(0.0, Math.min(1.0, thetaDeg / 20.0));
			return 1.0 - 0.15 * t * t;
		}
		double t = Math.max(0.0, Math.min(1.0, (60.0 - thetaDeg) / 40.0));
		return 0.85 * Math.sqrt(t);
	}

	// True when the probe points upward and lies on the upper side of the plane perpendicular to the planned direction.
	private static boolean flyscoreElytraWallProbeAbovePlannedDisc(Vec3 planned, Vec3 probeDirection) {
		if (planned == null || probeDirection == null || planned.m_82556_() < 1.0E-6 || probeDirection.m_82556_() < 1.0E-6)
			return false;
		Vec3 p = planned.m_82541_();
		Vec3 d = probeDirection.m_82541_();
		if (d.m_7098_() <= 1.0E-6)
			return false;
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 upAcrossPlanned = up.m_82546_(p.m_82490_(up.m_82526_(p)));
		if (upAcrossPlanned.m_82556_() < 1.0E-8)
			return true;
		Vec3 dAcrossPlanned = d.m_82546_(p.m_82490_(d.m_82526_(p)));
		return dAcrossPlanned.m_82526_(upAcrossPlanned) >= -1.0E-6;
	}

	private static double wallDandelionRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction) {
		return wallDandelionRayHitDistance(world, entity, startVec, direction, WALL_DANDELION_RADIUS);
	}

	private static double wallDandelionRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction, double maxDistance) {
		if (world == null || startVec == null || direction == null || maxDistance <= 0.0 || direction.m_82556_() < 1.0E-6)
			return -1.0;
		Vec3 normalized = direction.m_82541_();
		Vec3 endVec = startVec.m_82549_(normalized.m_82490_(maxDistance));
		HitResult hit = world.m_45547_(new ClipContext(startVec, endVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		if (hit.m_6662_() != HitResult.Type.BLOCK)
			return -1.0;
		return Math.max(0.0, Math.min(maxDistance, hit.m_82450_().m_82554_(startVec)));
	}

	private static double wallDandelionVelocityRayHitDistance(Level world, Entity entity, Vec3 direction, double searchDistance) {
		if (world == null || entity == null || direction == null || searchDistance <= 0.0 || direction.m_82556_() < 1.0E-6)
			return searchDistance;
		double lowDistance = wallDandelionBoundedRayHitDistance(world, entity, new Vec3(entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_()),
				direction, searchDistance);
		double highDistance = wallDandelionBoundedRayHitDistance(world, entity, new Vec3(entity.m_20185_(), entity.m_20186_() + 1.5, entity.m_20189_()),
				direction, searchDistance);
		return Math.min(lowDistance, highDistance);
	}

	private static double wallDandelionBoundedRayHitDistance(Level world, Entity entity, Vec3 startVec, Vec3 direction, double maxDistance) {
		if (isBlockingSolid(world, (int) Math.floor(startVec.m_7096_()), (int) Math.floor(startVec.m_7098_()), (int) Math.floor(startVec.m_7094_())))
			return 0.0;
		double rayHit = wallDandelionRayHitDistance(world, entity, startVec, direction, maxDistance);
		return rayHit >= 0.0 ? rayHit : maxDistance;
	}

	private static double wallDandelionCapsuleHitDistance(Level world, Entity entity, Vec3 direction) {
		return wallDandelionCapsuleHitDistance(world, entity, direction, WALL_DANDELION_RADIUS);
	}

	private static double wallDandelionCapsuleHitDistance(Level world, Entity entity, Vec3 direction, double maxDistance) {
		AABB box = entity.m_20191_();
		double low = box.f_82289_ + Math.min(0.25, Math.max(0.05, entity.m_20206_() * 0.15));
		double mid = box.f_82289_ + entity.m_20206_() * 0.5;
		double high = box.f_82292_ - Math.min(0.25, Math.max(0.05, entity.m_20206_() * 0.15));
		double nearest = -1.0;
		for (double y : new double[]{low, mid, high}) {
			double hit = wallDandelionRayHitDistance(world, entity, new Vec3(entity.m_20185_(), y, entity.m_20189_()), direction, maxDistance);
			if (hit > 0.0 && (nearest < 0.0 || hit < nearest))
				nearest = hit;
		}
		return nearest;
	}

	private static boolean isEvasiveCandidateAllowed(Level world, Entity entity, double x, double y, double z, Entity primaryTarget, boolean lostSight) {
		if (!isEvasiveCandidateClear(world, entity, x, y, z, primaryTarget))
			return false;
		if (lostSight)
			return true;
		Vec3 fire = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
				entity.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1.0E-6 && primaryTarget != null)
			fire = new Vec3(primaryTarget.m_20185_() - entity.m_20185_(), primaryTarget.m_20186_() - entity.m_20186_(), primaryTarget.m_20189_() - entity.m_20189_());
		if (fire.m_82556_() < 1.0E-6)
			return true;
		Vec3 candidateMove = new Vec3(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
		return candidateMove.m_82556_() > 1.0E-6 && candidateMove.m_82526_(fire) > 0.0;
	}

	private static boolean isEvasiveCandidateClear(Level world, Entity entity, double x, double y, double z, Entity primaryTarget) {
		if (primaryTarget != null && bboxDistance(x, y, z, primaryTarget) < 6.0)
			return false;
		return solidOnlySweepClear(world, entity, x, y, z);
	}

	private static boolean solidOnlySweepClear(Level world, Entity entity, double x, double y, double z) {
		double dx = x - entity.m_20185_(), dy = y - entity.m_20186_(), dz = z - entity.m_20189_();
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
		int steps = Math.max(1, (int) Math.ceil(distance / 0.5));
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			AABB box = entity.m_20191_().m_82386_(dx * t, dy * t, dz * t);
			if (containsSolid(world, box))
				return false;
		}
		return true;
	}

	private static double sweepFirstHitDistance(Level world, Entity entity, Vec3 direction, double maxDistance) {
		if (world == null || entity == null || direction == null || direction.m_82556_() < 1.0E-6 || maxDistance <= 0.0)
			return 0.0;
		Vec3 n = direction.m_82541_();
		final double sample = 0.5;
		int steps = Math.max(1, (int) Math.ceil(maxDistance / sample));
		AABB body = entity.m_20191_();
		for (int i = 1; i <= steps; i++) {
			double t = maxDistance * i / steps;
			if (containsSolid(world, body.m_82386_(n.m_7096_() * t, n.m_7098_() * t, n.m_7094_() * t)))
				return t;
		}
		return maxDistance;
	}

	private static double dandelionClearanceScore(Level world, Entity entity, Vec3 direction) {
		if (world == null || entity == null || direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		double clear = sweepFirstHitDistance(world, entity, direction, DAMAGE_SIDE_DANDELION_PROBE_RANGE);
		if (clear >= DAMAGE_SIDE_DANDELION_CLEAR_THRESHOLD)
			return (clear - DAMAGE_SIDE_DANDELION_CLEAR_THRESHOLD) * DAMAGE_SIDE_DANDELION_FAR_BONUS;
		return -(DAMAGE_SIDE_DANDELION_CLEAR_THRESHOLD - clear) * DAMAGE_SIDE_DANDELION_NEAR_PENALTY;
	}

	private static double dandelionHorizontalPreferenceScore(Entity entity, Vec3 direction) {
		if (direction == null || direction.m_82556_() < 1.0E-6)
			return 0.0;
		double turnWeight = damageSideDandelionTurnLimitWeight(entity);
		if (turnWeight <= 0.0)
			return 0.0;
		double vertical = Math.abs(direction.m_82541_().m_7098_());
		double horizontalBonus = DAMAGE_SIDE_DANDELION_Y_BONUS * turnWeight;
		double verticalPenalty = DAMAGE_SIDE_DANDELION_Y_PENALTY * turnWeight;
		return horizontalBonus - vertical * (horizontalBonus + verticalPenalty);
	}

	private static double damageSideDandelionTurnLimitWeight(Entity entity) {
		if (entity == null)
			return 0.0;
		// Movement since the previously stored position, per axis.
		double dx = entity.getPersistentData().m_128441_("ct_prev_self_x")
				? entity.m_20185_() - entity.getPersistentData().m_128459_("ct_prev_self_x") : 0.0;
		double dy = entity.getPersistentData().m_128441_("ct_prev_self_y")
				? entity.m_20186_() - entity.getPersistentData().m_128459_("ct_prev_self_y") : 0.0;
		double dz = entity.getPersistentData().m_128441_("ct_prev_self_z")
				? entity.m_20189_() - entity.getPersistentData().m_128459_("ct_prev_self_z") : 0.0;
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double t = Math.max(0.0, Math.min(1.0, (speed - 0.5) / 1.0));
		return t * t * entity.getPersistentData().m_128459_("aa07");
	}

	private static boolean containsSolid(Level w, AABB b) {
		int x0 = (int) Math.floor(b.f_82288_), y0 = (int) Math.floor(b.f_82289_), z0 = (int) Math.floor(b.f_82290_);
		int x1 = (int) Math.floor(b.f_82291_ + 1e-7), y1 = (int) Math.floor(b.f_82292_ + 1e-7), z1 = (int) Math.floor(b.f_82293_ + 1e-7);
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				for (int z = z0; z <= z1; z++)
					if (isBlockingSolid(w, x, y, z))
						return true;
		return false;
	}

	private static boolean fireSweepBlocked(Level w, Entity e, double dis2) {
		double fx = e.getPersistentData().m_128459_("firex");
		double fy = e.getPersistentData().m_128459_("firey");
		double fz = e.getPersistentData().m_128459_("firez");
		double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
		if (len < 1e-6)
			return false;
		fx /= len;
		fy /= len;
		fz /= len;
		double dist = Math.max(0.01, dis2 > 0.0 ? dis2 : 12.0);
		int samples = Math.max(1, (int) Math.ceil(dist / 0.5));
		AABB body = e.m_20191_();
		AABB footprint = new AABB(body.f_82288_ - 0.5, body.f_82289_, body.f_82290_ - 0.5, body.f_82291_ + 0.5, body.f_82292_ + 0.5, body.f_82293_ + 0.5);
		for (int i = 1; i <= samples; i++) {
			double d = dist * i / samples;
			if (containsSolid(w, footprint.m_82386_(fx * d, fy * d, fz * d)))
				return true;
		}
		return false;
	}

	private static boolean hoverTargetSweepBlocked(Level w, Entity e, Entity target) {
		if (w == null || e == null || target == null || !target.m_6084_())
			return false;
		Vec3 from = new Vec3(e.m_20185_(), e.m_20186_() + HOVER_TARGET_SWEEP_CENTER_Y, e.m_20189_());
		Vec3 to = new Vec3(target.m_20185_(), target.m_20186_() + HOVER_TARGET_SWEEP_CENTER_Y, target.m_20189_());
		Vec3 delta = to.m_82546_(from);
		double len = delta.m_82553_();
		if (len < 1e-6)
			return false;
		Vec3 dir = delta.m_82490_(1.0 / len);
		double radius = 0.4;
		AABB start = new AABB(from.f_82479_ - radius, from.f_82480_ - radius, from.f_82481_ - radius, from.f_82479_ + radius, from.f_82480_ + radius, from.f_82481_ + radius);
		int samples = Math.max(1, (int) Math.ceil(len / HOVER_TARGET_SWEEP_STEP));
		for (int i = 0; i <= samples; i++) {
			double d = len * i / samples;
			if (containsSolid(w, start.m_82386_(dir.m_7096_() * d, dir.m_7098_() * d, dir.m_7094_() * d)))
				return true;
		}
		return false;
	}

	private static boolean isBlockingSolid(Level w, int x, int y, int z) {
		BlockState s = w.m_8055_(BlockPos.m_274561_(x, y, z));
		if (!s.m_280296_())
			return false;
		String id = s.m_60734_().m_7705_();
		return !id.endsWith(".grass") && !id.endsWith(".short_grass") && !id.endsWith(".tall_grass") && !id.contains("vine");
	}

	private static double evasiveScore(Level w, Entity e, double tx, double ty, double tz, Entity primaryTarget, boolean rangedTooFar, List<Vec3> ringAvoidLines) {
		Vec3 mv = e.m_20184_();
		double dx = tx - e.m_20185_(), dy = ty - e.m_20186_(), dz = tz - e.m_20189_();
		double dot = mv.m_7096_() * dx + mv.m_7098_() * dy + mv.m_7094_() * dz;
		double v = Math.sqrt(mv.m_7096_() * mv.m_7096_() + mv.m_7098_() * mv.m_7098_() + mv.m_7094_() * mv.m_7094_());
		double ringScore = damageThreatDotPenalty(e, tx, ty, tz, EVASIVE_DAMAGE_DOT_PENALTY) + ringLineAvoidanceScore(e, tx, ty, tz, ringAvoidLines, RING_LINE_AVOID_BONUS) + ringLineDirectRushPenalty(e, tx, ty, tz, ringAvoidLines, RING_LINE_DIRECT_RUSH_PENALTY);
		double candLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
		double candSin = candLen > 1e-6 ? Math.min(1.0, Math.abs(dy) / candLen) : 0.0;
		double hv = e.getPersistentData().m_128441_("ct_prev_self_x") ? Math.sqrt(Math.pow(e.m_20185_() - e.getPersistentData().m_128459_("ct_prev_self_x"), 2.0) + Math.pow(e.m_20186_() - e.getPersistentData().m_128459_("ct_prev_self_y"), 2.0) + Math.pow(e.m_20189_() - e.getPersistentData().m_128459_("ct_prev_self_z"), 2.0)) : 0.0;
		double ht = Math.max(0.0, Math.min(1.0, (hv - 0.5) / 1.0));
		double hvW = ht * e.getPersistentData().m_128459_("aa07");
		double vCoupling = hvW * (EVASIVE_HORIZONTAL_BONUS * (1.0 - candSin) - EVASIVE_VERTICAL_PENALTY * candSin);
		double probeLockScore = 0.0;
		if (hasDamageChange2(e)) {
			Vec3 candidateMove = new Vec3(dx, dy, dz);
			Vec3 probeDamagePos = currentDamagedProbePosition(e);
			Vec3 probeDamageXzLine = currentProbeDamageXzLine(e, probeDamagePos);
			Vec3 orbitGuide = damageHorizontalOrbitGuide(e, probeDamageXzLine, probeDamageVectorsSymmetricXz(e));
			probeLockScore = damageOrbitScore(candidateMove, orbitGuide, probeDamageOrbitTakeoverBonus(e, 90.0));
			probeLockScore += probeDamageFinalFireOrbitTakeoverScore(candidateMove, e, orbitGuide, 140.0);
			probeLockScore += probeDamageReverseConeScore(candidateMove, e, PROBE_DAMAGE_REVERSE_CONE_BONUS);
			probeLockScore += probeDamageFrontSidePreferenceScore(candidateMove, e, PROBE_DAMAGE_FRONT_SIDE_BONUS, PROBE_DAMAGE_FRONT_BACK_PENALTY);
			probeLockScore += probeDamageUnsafeSidePenalty(candidateMove, e, PROBE_DAMAGE_SIDE_UNSAFE_PENALTY);
		}
		double base = Math.sqrt(Math.max(dot, 0.0)) * Math.max(0.0, 0.4 * (1.2 - v)) + ringScore + vCoupling + probeLockScore;
		if (!rangedTooFar)
			return base;

		Vec3 candidateMove = new Vec3(dx, dy, dz);
		double candidateLen = candidateMove.m_82553_();
		if (candidateLen < 1e-6)
			return 0.0;
		double closeness = Math.max(0.0, Math.min(1.0, (32.0 - candidateLen) / 32.0));
		double yPlaneDistance = Math.abs(ty - e.m_20186_());
		double yPlaneNearnessWeight = damageSideDandelionTurnLimitWeight(e);
		double yPlaneBonus = FAR_EVASIVE_Y_PLANE_BONUS * Math.max(0.0, 1.0 - yPlaneDistance / 2.0) * yPlaneNearnessWeight;
		double yPlanePenalty = FAR_EVASIVE_Y_PLANE_PENALTY * yPlaneDistance * yPlaneNearnessWeight;
		if (hasDamageChange2(e))
			return yPlaneBonus - yPlanePenalty + base;

		Vec3 fire = new Vec3(e.getPersistentData().m_128459_("firex"), e.getPersistentData().m_128459_("firey"), e.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() < 1e-6 && primaryTarget != null)
			fire = new Vec3(primaryTarget.m_20185_() - e.m_20185_(), primaryTarget.m_20186_() - e.m_20186_(), primaryTarget.m_20189_() - e.m_20189_());
		if (fire.m_82556_() < 1e-6)
			return base;
		double forwardDot = candidateMove.m_82541_().m_82526_(fire.m_82541_());
		if (forwardDot <= 0.0 && ringScore <= 0.0)
			return 0.0;
		double dashScore = 160.0 * Math.max(0.0, forwardDot) * (1.0 + closeness);
		return dashScore + yPlaneBonus - yPlanePenalty + base;
	}

	private static List<Vec3> collectRingAvoidanceLines(Level world, Entity e) {
		List<Vec3> lines = new ArrayList<>();
		if (world == null || e == null)
			return lines;
		Vec3 selfCenter = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
		AABB box = new AABB(selfCenter, selfCenter).m_82400_(RING_LINE_AVOID_SCAN_RADIUS);
		List<Entity> threats = world.m_6443_(Entity.class, box, other -> other != e && other.m_6084_() && other.getPersistentData().m_128459_("Ring") > RING_LINE_AVOID_MIN_THRESHOLD);
		threats.sort(Comparator.comparingDouble(other -> other.m_20238_(selfCenter)));
		for (Entity other : threats) {
			Vec3 line = new Vec3(other.m_20185_() - selfCenter.f_82479_, other.m_20186_() + other.m_20206_() * 0.5 - selfCenter.f_82480_, other.m_20189_() - selfCenter.f_82481_);
			if (line.m_82556_() < 1e-6)
				continue;
			lines.add(line);
		}
		return lines;
	}

	private static double ringLineAvoidanceScore(Entity e, double tx, double ty, double tz, List<Vec3> ringLines, double maxBonus) {
		if (ringLines == null || ringLines.isEmpty() || e == null)
			return 0.0;
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		double total = 0.0;
		for (Vec3 line : ringLines) {
			if (line == null || line.m_82556_() < 1e-6)
				continue;
			double dotAbs = Math.abs(candidateDir.m_82526_(line.m_82541_()));
			double avoid = 1.0 - Math.max(0.0, Math.min(1.0, dotAbs));
			total += avoid * avoid;
		}
		return maxBonus * total / ringLines.size();
	}

	private static double ringLineDirectRushPenalty(Entity e, double tx, double ty, double tz, List<Vec3> ringLines, double maxPenalty) {
		if (ringLines == null || ringLines.isEmpty() || e == null || maxPenalty <= 0.0)
			return 0.0;
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		double total = 0.0;
		for (Vec3 line : ringLines) {
			if (line == null || line.m_82556_() < 1e-6)
				continue;
			double lineDistance = line.m_82553_();
			double distanceWeight = ringLineDirectRushDistanceWeight(lineDistance);
			if (distanceWeight <= 0.0)
				continue;
			double dot = Math.max(-1.0, Math.min(1.0, candidateDir.m_82526_(line.m_82541_())));
			if (dot <= RING_LINE_DIRECT_RUSH_START_DOT)
				continue;
			double t = (dot - RING_LINE_DIRECT_RUSH_START_DOT) / Math.max(1e-6, RING_LINE_DIRECT_RUSH_FULL_DOT - RING_LINE_DIRECT_RUSH_START_DOT);
			t = Math.max(0.0, Math.min(1.0, t));
			// smoothstep
			t = t * t * (3.0 - 2.0 * t);
			total += t * distanceWeight;
		}
		return -maxPenalty * Math.min(1.0, total);
	}

	private static double ringLineDirectRushDistanceWeight(double distance) {
		if (!Double.isFinite(distance) || distance <= 0.0)
			return 1.0;
		if (distance <= RING_LINE_DIRECT_RUSH_FULL_DISTANCE)
			return 1.0;
		if (distance >= RING_LINE_DIRECT_RUSH_ZERO_DISTANCE)
			return 0.0;
		return (RING_LINE_DIRECT_RUSH_ZERO_DISTANCE - distance) / (RING_LINE_DIRECT_RUSH_ZERO_DISTANCE - RING_LINE_DIRECT_RUSH_FULL_DISTANCE);
	}

	private static double damageThreatDotPenalty(Entity e, double tx, double ty, double tz, double maxPenalty) {
		if (e == null || !hasDamageChange2(e) || maxPenalty <= 0.0)
			return 0.0;
		Vec3 candidateMove = new Vec3(tx - e.m_20185_(), ty + e.m_20206_() * 0.5 - (e.m_20186_() + e.m_20206_() * 0.5), tz - e.m_20189_());
		if (candidateMove.m_82556_() < 1e-6)
			return 0.0;
		Vec3 candidateDir = candidateMove.m_82541_();
		double now = e.m_9236_() instanceof ServerLevel sg ? sg.m_46467_() : e.f_19797_;
		double penalty = 0.0;
		double weightTotal = 0.0;
		// entries: x,y,z,damage,tick separated by ';'
		String raw = e.getPersistentData().m_128461_("probe_damage_vectors");
		if (raw != null && !raw.isEmpty()) {
			for (String entry : raw.split(";")) {
				String[] parts = entry.split(",");
				if (parts.length < 5)
					continue;
				try {
					double dx = Double.parseDouble(parts[0]);
					double dy = Double.parseDouble(parts[1]);
					double dz = Double.parseDouble(parts[2]);
					double damage = Math.max(0.1, Math.min(Double.parseDouble(parts[3]), 100.0));
					double time = Double.parseDouble(parts[4]);
					if (now - time > PROBE_DAMAGE_VECTOR_MEMORY_TICKS || time > now)
						continue;
					Vec3 threat = new Vec3(dx, dy, dz);
					if (threat.m_82556_() < 1e-6)
						continue;
					double weight = Math.max(0.25, Math.min(1.0, damage / 12.0));
					double dot = Math.max(0.0, Math.min(1.0, candidateDir.m_82526_(threat.m_82541_())));
					penalty += damageThreatDotShape(dot) * weight;
					weightTotal += weight;
				} catch (NumberFormatException ignored) {
				}
			}
		}
		Vec3 fire = new Vec3(e.getPersistentData().m_128459_("firex"), e.getPersistentData().m_128459_("firey"), e.getPersistentData().m_128459_("firez"));
		if (fire.m_82556_() > 1e-6) {
			double dot = Math.max(0.0, Math.min(1.0, candidateDir.m_82526_(fire.m_82541_())));
			penalty += damageThreatDotShape(dot);
			weightTotal += 1.0;
		}
		if (weightTotal <= 1e-6)
			return 0.0;
		return -maxPenalty * penalty / weightTotal;
	}

	private static double damageThreatDotShape(double dot) {
		double d = Math.max(0.0, Math.min(1.0, dot));
		double coneMin = Math.cos(Math.toRadians(DAMAGE_THREAT_DOT_STRONG_CONE_DEG));
		if (d >= coneMin) {
			double t = (d - coneMin) / Math.max(1e-6, 1.0 - coneMin);
			return DAMAGE_THREAT_DOT_SOFT_TAIL + (1.0 - DAMAGE_THREAT_DOT_SOFT_TAIL) * Math.sqrt(Math.max(0.0, Math.min(1.0, t)));
		}
		double tail = d / Math.max(1e-6, coneMin);
		return DAMAGE_THREAT_DOT_SOFT_TAIL * tail * tail;
	}

	private static double bboxDistance(double x, double y, double z, Entity other) {
		double dx = Math.max(Math.abs(other.m_20185_() - x) - 0.5 * other.m_20205_(), 0.0);
		double dy = Math.max(Math.abs(other.m_20186_() + 0.5 * other.m_20206_() - (y + 0.5)) - 0.5 * other.m_20206_(), 0.0);
		double dz = Math.max(Math.abs(other.m_20189_() - z) - 0.5 * other.m_20205_(), 0.0);
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static String encodeEvasivePool(List<double[]> pool) {
		if (pool == null || pool.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pool.size(); i++) {
			double[] v = pool.get(i);
			if (i > 0)
				sb.append(';');
			sb.append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append(',').append(v[3]);
		}
		return sb.toString();
	}

	private static List<double[]> parseEvasivePool(String raw) {
		List<double[]> pool = new ArrayList<>();
		if (raw == null || raw.isEmpty())
			return pool;
		for (String s : raw.split(";")) {
			String[] p = s.split(",");
			if (p.length < 4)
				continue;
			try {
				pool.add(new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])});
			} catch (NumberFormatException ignored) {
			}
		}
		return pool;
	}

	private static double applyMovementSlowdownToFlashdrive(Entity entity, double sloweffect) {
		// Slowness takes 0.2 per level, as in the target pass; taking the minimum never slows twice.
		if (entity instanceof LivingEntity living && living.m_21023_(MobEffects.f_19597_) && living.m_21124_(MobEffects.f_19597_) != null)
			return Math.min(sloweffect, Math.max(0.0, 1.0 - 0.2 * (living.m_21124_(MobEffects.f_19597_).m_19564_() + 1)));
		return sloweffect;
	}

	private static double accelerationSpeedDamp(double speed) {
		// Full acceleration at rest, half at MAX_FLASH_SPEED (1.35) and above.
		return 1.0 - 0.5 * Math.min(1.0, Math.abs(speed) / MAX_FLASH_SPEED);
	}

	private static double accelerationSpeedDamp(Entity entity) {
		return accelerationSpeedDamp(entity.m_20184_().m_82553_());
	}

	private static double finalAccelerationScale(Entity entity, double sloweffect, String mode) {
		// Urgent escapes keep their full push; the speed clamp still caps them.
		return mode.contains("urgent") ? sloweffect : sloweffect * accelerationSpeedDamp(entity);
	}

	private static Vec3 scaleFinalAcceleration(Entity entity, Vec3 accel, double sloweffect, String mode) {
		return accel.m_82490_(finalAccelerationScale(entity, sloweffect, mode));
	}

	private static Vec3 easeTargetAcceleration(Entity entity, boolean target, String mode, Vec3 raw, boolean lostSight, boolean urgent) {
		Vec3 last = new Vec3(entity.getPersistentData().m_128459_("commonflash_ease_last_x"), entity.getPersistentData().m_128459_("commonflash_ease_last_y"),
				entity.getPersistentData().m_128459_("commonflash_ease_last_z"));
		// A new mode eases from the last output: in over 16 ticks, out to zero over 10.
		if (!mode.equals(entity.getPersistentData().m_128461_("commonflash_ease_mode"))) {
			entity.getPersistentData().m_128359_("commonflash_ease_mode", mode);
			entity.getPersistentData().m_128347_("commonflash_ease_tick", 0.0);
			entity.getPersistentData().m_128347_("commonflash_ease_from_x", last.m_7096_());
			entity.getPersistentData().m_128347_("commonflash_ease_from_y", last.m_7098_());
			entity.getPersistentData().m_128347_("commonflash_ease_from_z", last.m_7094_());
		}
		double tick = entity.getPersistentData().m_128459_("commonflash_ease_tick") + 1.0;
		entity.getPersistentData().m_128347_("commonflash_ease_tick", tick);
		Vec3 from = new Vec3(entity.getPersistentData().m_128459_("commonflash_ease_from_x"), entity.getPersistentData().m_128459_("commonflash_ease_from_y"),
				entity.getPersistentData().m_128459_("commonflash_ease_from_z"));
		double duration = raw.m_82556_() > 1.0E-12 ? ACCEL_EASE_TICKS : ACCEL_EASE_OUT_TICKS;
		Vec3 eased = !target || lostSight || urgent ? raw : from.m_82549_(raw.m_82546_(from).m_82490_(smoothEase(tick / duration)));
		entity.getPersistentData().m_128347_("commonflash_ease_last_x", eased.m_7096_());
		entity.getPersistentData().m_128347_("commonflash_ease_last_y", eased.m_7098_());
		entity.getPersistentData().m_128347_("commonflash_ease_last_z", eased.m_7094_());
		return eased;
	}

	private static Vec3 limitCommonflashTurn(Entity entity, Vec3 current, Vec3 desired, String mode, boolean lostSight, boolean urgent, double dis2) {
		double speed = current.m_82553_();
		if (lostSight || urgent || speed <= TURN_LIMIT_SPEED_START || desired.m_82556_() < 1.0E-12)
			return desired;
		// Above 0.75 the allowed turn halves every 0.25 of speed, from 60 degrees down to 12.5.
		double maxDeg = Math.max(TURN_LIMIT_DEG_MIN, TURN_LIMIT_DEG_MAX * Math.pow(0.5, (speed - TURN_LIMIT_SPEED_START) / TURN_LIMIT_HALF_LIFE_SPEED));
		if (entity.getPersistentData().m_128459_("aaz1_flyscore_transition_lock") > 0.0)
			maxDeg = Math.min(maxDeg, AAZ_BUFFER_TURN_LIMIT_DEG);
		if (mode.contains("flyscore"))
			maxDeg = Math.min(maxDeg, flyscoreTurnLimitDegrees(dis2));
		return rotateDirectionToward(current, desired, Math.toRadians(maxDeg)).m_82490_(desired.m_82553_());
	}

	private static Vec3 limitCommonflashAccelerationDrop(Entity entity, Vec3 current, Vec3 turned, String mode, double scale, boolean lostSight, boolean urgent) {
		Vec3 out = turned;
		// Speed lost through the turn limit is held to 0.02 * scale per tick; wall modes may brake freely.
		if (!lostSight && !urgent && !mode.contains("wall") && turned.m_82556_() > 1.0E-12
				&& turned.m_82553_() - current.m_82553_() < TURN_LIMIT_ACCEL_DROP_GATE)
			out = turned.m_82490_((current.m_82553_() - TURN_LIMIT_ACCEL_DROP_MAX * scale) / turned.m_82553_());
		rememberCommonflashAcceleration(entity, out.m_82546_(current));
		return out;
	}

	private static void rememberCommonflashAcceleration(Entity entity, Vec3 accel) {
		entity.getPersistentData().m_128347_("commonflash_accel_last_x", accel.m_7096_());
		entity.getPersistentData().m_128347_("commonflash_accel_last_y", accel.m_7098_());
		entity.getPersistentData().m_128347_("commonflash_accel_last_z", accel.m_7094_());
	}

	private static void markCommonflashDirectVelocity(Entity entity, Vec3 velocity) {
		rememberDirectionMemory(entity, "commonflash_direct", velocity);
	}

	private static Vec3 commonDirectVelocityFrozenDirection(Entity entity, Vec3 direction, double maxDeg) {
		double tick = commonflashTick(entity);
		double lastTick = entity.getPersistentData().m_128459_("commonflash_direct_tick");
		Vec3 last = new Vec3(entity.getPersistentData().m_128459_("commonflash_direct_x"), entity.getPersistentData().m_128459_("commonflash_direct_y"),
				entity.getPersistentData().m_128459_("commonflash_direct_z"));
		// Within 6 ticks of the last direct velocity, the new direction may leave it by at most maxDeg.
		if (last.m_82556_() < 1.0E-12 || tick <= lastTick || tick - lastTick > DIRECT_VELOCITY_DIRECTION_FREEZE_TICKS)
			return direction;
		return rotateDirectionToward(last, direction, Math.toRadians(Math.min(maxDeg, DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG)));
	}

	private static void applyDirectVelocityTransitionViewBoost(Entity entity, boolean target, boolean directUrgent) {
		double since = commonflashTick(entity) - entity.getPersistentData().m_128459_("commonflash_direct_tick");
		// For 6 ticks after a direct velocity ends, motion gets a 0.03 push along the view.
		if (target && !directUrgent && entity.getPersistentData().m_128441_("commonflash_direct_tick") && since >= 1.0
				&& since <= DIRECT_VELOCITY_DIRECTION_FREEZE_TICKS)
			entity.m_20256_(entity.m_20184_().m_82549_(entity.m_20252_(1.0F).m_82490_(DIRECT_VELOCITY_TRANSITION_CAP)));
	}

	private static void applySweepBrake(Level level, Entity entity) {
		// The cap falls from 1.35 with 20 clear blocks ahead to the 0.05 floor at the wall.
		clampEntitySpeed(entity, Math.max(0.05, MAX_FLASH_SPEED * currentMotionSweepDistance(level, entity) / 20.0));
	}

	private static void clampEntitySpeed(Entity entity, double cap) {
		double speed = entity.m_20184_().m_82553_();
		if (speed > cap && speed > 1.0E-6)
			entity.m_20256_(entity.m_20184_().m_82490_(cap / speed));
	}

	private static boolean usesGroundHoverOrWallBounceMode(String accelMode) {
		// Only the flight mode appended last counts.
		return accelMode.endsWith("hover") || accelMode.endsWith("wall-push");
	}

	private static boolean containsGroundHoverOrWallBounceMode(String accelMode) {
		return accelMode.contains("hover") || accelMode.contains("wall-push");
	}

	private static Vec3 getEvasiveRunDirection(Level level, Entity entity) {
		if (entity.getPersistentData().m_128471_("evasive_run_chain")) {
			Vec3 node = advanceRetreatRunNode(level, entity);
			if (node != null)
				return directionTo(entity, node);
		}
		Vec3 run = new Vec3(entity.getPersistentData().m_128459_("evasive_run_dx"), entity.getPersistentData().m_128459_("evasive_run_dy"),
				entity.getPersistentData().m_128459_("evasive_run_dz"));
		Vec3 oldDirection = storedEvasiveOldDirection(entity, run);
		// A run heading into wall risk follows the second brain path instead, when it has one.
		if (shouldSwitchEvasiveOldVectorToSecondBrain(level, entity, oldDirection)) {
			Vec3 secondBrain = secondBrainEvasiveRunDirection(entity);
			if (secondBrain.m_82556_() > 1.0E-6)
				return secondBrain;
		}
		return oldDirection;
	}

	private static double losClearBigAccelCooldown(double cd, boolean lostSight, boolean urgent, double dis2) {
		// With the target in sight, nothing urgent and dis2 within 25..64, big bursts wait 160 ticks.
		if (lostSight || urgent || dis2 < LOS_CLEAR_BIG_ACCEL_CD_MIN_DISTANCE || dis2 > LOS_CLEAR_BIG_ACCEL_CD_MAX_DISTANCE)
			return cd;
		return Math.max(cd, LOS_CLEAR_BIG_ACCEL_CD_TICKS);
	}

	private static double commonflashTick(Entity entity) {
		return entity.m_9236_() instanceof ServerLevel sl ? sl.m_46467_() : entity.f_19797_;
	}

	private static double lerp(double a, double b, double t) {
		return a + (b - a) * t;
	}
}
