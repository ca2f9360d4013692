package net.mcreator.jujutukaisencheat.procedures;

/**
 * Tuning constants only. Each *_DOT value is the cosine of an angle, so a unit direction lies
 * inside the cone when its dot product with the cone axis is at least that value. A smaller dot
 * therefore means a wider cone.
 */
public class CommonflashProcedure {
	
	private static final double AFTERCAST_REPOSITION_SPEED = 1.4;
	
	private static final double AFTERCAST_REJECT_ANGLE_DEG = 45.0;
	
	/**
	 * The angle is a literal constant, so this cosine (cos 45° ≈ 0.707) can be computed at class
	 * initialisation in any position; if the angle ever becomes a computed value, it must stay
	 * declared above this line.
	 */
	private static final double AFTERCAST_FIRE_CONE_DOT = Math.cos(Math.toRadians(AFTERCAST_REJECT_ANGLE_DEG));
	
	private static final double RING_NET_REJECT_ANGLE_DEG = 60.0;
	
	/**
	 * cos 60° = 0.5, which is a wider cone than the aftercast one (0.707).
	 */
	private static final double RING_NET_REJECT_CONE_DOT = Math.cos(Math.toRadians(RING_NET_REJECT_ANGLE_DEG));
	
	private static final double RING_NET_MIN_STRENGTH = 0.02;
	
	private static final double RING_NET_FALLBACK_WEIGHT_SUM = 0.02;
	
	/**
	 * Sweep distances run from 1 to 20.
	 */
	private static final double BURST_WALL_SWEEP_MIN_DISTANCE = 1.0;

	private static final double BURST_WALL_SWEEP_MAX_DISTANCE = 20.0;

	private static final double BURST_WALL_FULL_DISTANCE = 5.0;

	/**
	 * Acceleration near a wall is never scaled below a quarter.
	 */
	private static final double BURST_WALL_MIN_ACCEL_SCALE = 0.25;

	private static final double BURST_WALL_CLOSERING_AVOID_CONE_DEG = 4.0;

	private static final double FLASHDRIVE_ACCELERATION = 0.2;

	private static final double FLASHDRIVE_SPEED_CAP = 1.25;

	private static final double FLASHDRIVE_SPEED_STEP = 0.20;

	private static final double NEAR_FLASHDRIVE_START_DISTANCE = 12.0;

	private static final double NEAR_FLASHDRIVE_END_DISTANCE = 28.0;

	private static final double NEAR_FLASHDRIVE_ACCELERATION = 0.10;

	private static final double NEAR_FLASHDRIVE_SPEED_CAP = 1.0;

	/**
	 * At 0.15, the high-status acceleration is larger than the base 0.10, while both share a speed
	 * cap of 1.0.
	 */
	private static final double NEAR_FLASHDRIVE_HIGH_STATUS_ACCELERATION = 0.15;

	private static final double NEAR_FLASHDRIVE_HIGH_STATUS_SPEED_CAP = 1.0;

	/**
	 * The goal distance lies between 14 and 32.
	 */
	private static final double NEAR_FLASHDRIVE_GOAL_MIN_DISTANCE = 14.0;

	private static final double NEAR_FLASHDRIVE_GOAL_MAX_DISTANCE = 32.0;

	private static final double NEAR_FLASHDRIVE_GOAL_EXTRA_DISTANCE = 12.0;

	private static final double NEAR_FLASHDRIVE_GOAL_BAND = 4.0;

	/**
	 * 24 yaw steps over a full turn places samples 15° apart.
	 */
	private static final int NEAR_FLASHDRIVE_YAW_STEPS = 24;

	private static final int NEAR_FLASHDRIVE_RANDOM_PROBES = 180;

	private static final int NEAR_FLASHDRIVE_CACHE_TICKS = 3;

	/**
	 * 100 ticks is 5 seconds at 20 ticks per second.
	 */
	private static final int NEAR_FLASHDRIVE_MEMORY_TICKS = 100;

	private static final double NEAR_FLASHDRIVE_CHAIN_NODE_SPACING = 4.0;

	private static final double NEAR_FLASHDRIVE_OPENNESS_RADIUS = 6.0;

	private static final int NEAR_FLASHDRIVE_OPENNESS_RAYS = 8;

	private static final int NEAR_FLASHDRIVE_OPENNESS_TOP_CANDIDATES = 48;

	private static final double NEAR_FLASHDRIVE_OPENNESS_BONUS = 120.0;

	private static final double LOS_CLEAR_BIG_ACCEL_CD_MIN_DISTANCE = 25.0;

	private static final double LOS_CLEAR_BIG_ACCEL_CD_MAX_DISTANCE = 64.0;

	/**
	 * 160 ticks is 8 seconds at 20 ticks per second.
	 */
	private static final double LOS_CLEAR_BIG_ACCEL_CD_TICKS = 160.0;

	/**
	 * Easing in takes 16 ticks and easing out takes 10. At 20 ticks per second this is 0.8 s and
	 * 0.5 s.
	 */
	private static final double ACCEL_EASE_TICKS = 16.0;


	private static final double ACCEL_EASE_OUT_TICKS = 10.0;

	private static final double DIR_FLIP_COOLDOWN_TICKS = 20.0;
	private static final double DIR_FLIP_SWEEP_DIST = 1.0;

	private static final double ORBIT_SWEEP_MIN_DIST = 1.0;
	private static final double ORBIT_SWEEP_MAX_DIST = 20.0;
	/**
	 * A minimum scale of 0 allows the orbit sweep to scale down to nothing.
	 */
	private static final double ORBIT_SWEEP_MIN_SCALE = 0.0;
	private static final double ORBIT_BLOCK_HOLD_TICKS = 12.0;

	private static final double MAX_FLASH_SPEED = 1.35;
	/**
	 * This speed exceeds MAX_FLASH_SPEED (1.35). FLASHDRIVE_SPEED_CAP (1.25) sits below it.
	 */
	private static final double DAMAGE_EVASIVE_SPEED = 1.50;
	private static final double EVASIVE_DANDELION_SWITCH_MULT = 0.98;

	/**
	 * The 30° cone gives cos 30° ≈ 0.866.
	 */
	private static final double SECOND_BRAIN_RESELECT_XZ_CONE_DEG = 30.0;
	/**
	 * cos 30° ≈ 0.866, the same value as SECOND_BRAIN_PROBE_DANGER_DOT.
	 */
	private static final double SECOND_BRAIN_RESELECT_XZ_CONE_DOT = Math.cos(Math.toRadians(SECOND_BRAIN_RESELECT_XZ_CONE_DEG));
	private static final double SECOND_BRAIN_PROBE_DANGER_DOT = Math.cos(Math.toRadians(30.0));
	private static final double SECOND_BRAIN_PROBE_DISTANCE_BONUS = 35.0;
	private static final double SECOND_BRAIN_PROBE_DISTANCE_FULL = 32.0;
	private static final double SECOND_BRAIN_PROBE_ORBIT_BONUS = 180.0;

	private static final double PROBE_DAMAGE_SYMMETRY_RATIO = 0.35;
	private static final double PROBE_DAMAGE_REVERSE_CONE_BONUS = 140.0;
	/**
	 * These are raw dot values rather than angles. 0.55 is about 56.6° and 0.88 is about 28.4°, so
	 * the fade runs from the wider angle to the narrower one.
	 */
	private static final double PROBE_DAMAGE_REVERSE_FIRE_FADE_START_DOT = 0.55;
	private static final double PROBE_DAMAGE_REVERSE_FIRE_FADE_FULL_DOT = 0.88;
	/**
	 * Start is cos 60° = 0.5 and full is 0.90 (about 25.8°). Start must stay below full for the
	 * ramp to rise.
	 */
	private static final double PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_START_DOT = Math.cos(Math.toRadians(60.0));
	private static final double PROBE_DAMAGE_FINAL_FIRE_TAKEOVER_FULL_DOT = 0.90;
	private static final double PROBE_DAMAGE_SIDE_CONCENTRATION_START_DOT = Math.cos(Math.toRadians(60.0));
	private static final double PROBE_DAMAGE_SIDE_UNSAFE_FULL_DOT = 0.90;
	private static final double PROBE_DAMAGE_SIDE_UNSAFE_PENALTY = 160.0;
	private static final double PROBE_DAMAGE_FRONT_SIDE_BONUS = 180.0;
	private static final double PROBE_DAMAGE_FRONT_BACK_PENALTY = 200.0;
	/**
	 * 200 ticks is 10 seconds at 20 ticks per second.
	 */
	private static final double PROBE_DAMAGE_ORBIT_DIR_SWITCH_TICKS = 200.0;

	private static final double ORBIT_STEEP_PUSH_DISTANCE = 16.0;
	private static final double ORBIT_STEEP_PUSH_ANGLE_START = 30.0;
	private static final double ORBIT_STEEP_PUSH_ANGLE_FULL = 90.0;
	private static final double ORBIT_STEEP_PUSH_MIN = 0.05;
	private static final double ORBIT_STEEP_PUSH_MID_GAIN = 0.05;
	private static final double ORBIT_STEEP_PUSH_CURVE_GAIN = 0.10;
	private static final double PROBE_DAMAGE_VECTOR_MEMORY_TICKS = 10.0;

	private static final double DAMAGECHANGE2_ACTIVATION_THRESHOLD = 0.10;

	private static final double DAMAGE_SIDE_ROUTE_DISTANCE = 12.0;


	private static final int DAMAGE_SIDE_DANDELION_PROBES = 16;
	private static final double DAMAGE_SIDE_DANDELION_CONE_DEG = 30.0;
	private static final double DAMAGE_SIDE_DANDELION_PROBE_RANGE = 32.0;
	private static final double DAMAGE_SIDE_DANDELION_CLEAR_THRESHOLD = 16.0;
	private static final double DAMAGE_SIDE_DANDELION_NEAR_PENALTY = 45.0;
	private static final double DAMAGE_SIDE_DANDELION_FAR_BONUS = 22.5;
	private static final double DAMAGE_SIDE_DANDELION_TRUNCATE_MARGIN = 1.0;

	private static final double DAMAGE_SIDE_DANDELION_MIN_RUN = 2.0;
	private static final double DAMAGE_EVASIVE_MAX_DISTANCE = 64.0;
	/**
	 * 52 is the midpoint of 40 and 64. The full distance matches DAMAGE_EVASIVE_MAX_DISTANCE.
	 */
	private static final double DAMAGE_SIDE_FIRE_DOT_FREE_DISTANCE = 40.0;
	private static final double DAMAGE_SIDE_FIRE_DOT_MID_DISTANCE = 52.0;
	private static final double DAMAGE_SIDE_FIRE_DOT_FULL_DISTANCE = 64.0;
	private static final double DAMAGE_SIDE_DANDELION_Y_BONUS = 30.0;
	private static final double DAMAGE_SIDE_DANDELION_Y_PENALTY = 30.0;


	private static final double DAMAGE_SIDE_ACCEL_DAMP_CAP = 2.0;

	private static final double RING_LINE_AVOID_BONUS = 50.0;
	private static final double RING_LINE_DIRECT_RUSH_PENALTY = 160.0;
	/**
	 * Start is cos 50° ≈ 0.643 and full is cos 25° ≈ 0.906. Full is the tighter cone, so its dot
	 * is the larger one.
	 */
	private static final double RING_LINE_DIRECT_RUSH_START_DOT = Math.cos(Math.toRadians(50.0));
	private static final double RING_LINE_DIRECT_RUSH_FULL_DOT = Math.cos(Math.toRadians(25.0));
	/**
	 * Full effect applies at 24 and fades to none at 48. Full must stay below zero distance.
	 */
	private static final double RING_LINE_DIRECT_RUSH_FULL_DISTANCE = 24.0;
	private static final double RING_LINE_DIRECT_RUSH_ZERO_DISTANCE = 48.0;
	/**
	 * Start (45°) is wider than full (20°), so the effect ramps up as the angle narrows.
	 */
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_START_DEG = 45.0;
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_FULL_DEG = 20.0;
	private static final double ESCAPE_WALL_RING_LINE_REVERSE_WEIGHT = 1.0;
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
	/**
	 * A 30° cone corresponds to a dot of about 0.866.
	 */
	private static final double DAMAGE_THREAT_DOT_STRONG_CONE_DEG = 30.0;
	private static final double DAMAGE_THREAT_DOT_SOFT_TAIL = 0.12;
	/**
	 * 10 layers of 0.1 span 1.0 in total.
	 */
	private static final double EVASIVE_ABSY_LAYER_STEP = 0.1;
	private static final int EVASIVE_ABSY_LAYER_COUNT = 10;
	private static final double EVASIVE_FINAL_Y_DELTA_SCALE = 1.0;

	private static final double TURN_LIMIT_SPEED_START = 0.75;

	private static final double TURN_LIMIT_DEG_MAX = 60.0;
	private static final double TURN_LIMIT_DEG_MIN = 12.5;
	private static final double TURN_LIMIT_HALF_LIFE_SPEED = 0.25;

	private static final double AAZ_BUFFER_TURN_LIMIT_DEG = 10.0;

	/**
	 * The gate is negative while the maximum drop is positive, and both have magnitude 0.02.
	 */
	private static final double TURN_LIMIT_ACCEL_DROP_GATE = -0.02;

	private static final double TURN_LIMIT_ACCEL_DROP_MAX = 0.02;

	private static final double FAR_INWARD_FORCE_DISTANCE = 64.0;
	private static final double FAR_INWARD_MIN_TURN_DEG = 10.0;
	private static final double FAR_INWARD_ACCEL_STOP_DOT = 0.25;

	private static final double FAR_INWARD_DOWN_SCAN_MIN_SIZE = 20.0;
	private static final double FAR_INWARD_DOWN_SCAN_MAX_SIZE = 45.0;
	private static final int FAR_INWARD_DOWN_SCAN_STEPS = 8;


	private static final double FLYSCORE_GLIDE_CHAIN_DISTANCE = 60.0;

	/**
	 * The 40 orbit radius sits inside the 39–43 band.
	 */
	private static final double FLYSCORE_GLIDE_ORBIT_RADIUS = 40.0;
	private static final double FLYSCORE_GLIDE_MIN_RADIUS = 39.0;
	private static final double FLYSCORE_GLIDE_MAX_RADIUS = 43.0;

	/**
	 * These ramps run downward: start 37 is larger than full 23, and 30 is larger than 20. The
	 * effect therefore grows as distance shrinks.
	 */
	private static final double FLYSCORE_CLOSE_SIDE_START = 37.0;
	private static final double FLYSCORE_CLOSE_SIDE_FULL = 23.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_START = 30.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_FULL = 20.0;

	private static final double FLYSCORE_CLOSE_FIRE_PUSH_MAX_RATIO = 0.5;

	private static final double FLYSCORE_OPENING_ANGLE_BONUS = 160.0;
	private static final double FLYSCORE_OPENING_ANGLE_TOLERANCE = 60.0;

	private static final double FLYSCORE_WALL_BREAK_DISTANCE = 19.0;

	private static final double FLYSCORE_WALL_SWEEP_MULT = 6.0;

	private static final double FLYSCORE_MIN_GLIDE_SPEED = 0.4;

	private static final double FLYSCORE_VELOCITY_WALL_SWEEP_MULT = 10.0;

	private static final double FLYSCORE_GROUND_MIN = 19.0;
	private static final double FLYSCORE_GROUND_MAX = 23.0;
	/**
	 * 21 is the midpoint of the 19–23 ground band.
	 */
	private static final double FLYSCORE_GROUND_OPTIMAL = 21.0;

	/**
	 * The threshold and the cap share the value 1.2.
	 */
	private static final double FLYSCORE_ELYTRA_SPEED_THRESHOLD = 1.2;
	private static final double FLYSCORE_ELYTRA_WALL_PROBE_RANGE = 32.0;
	private static final double FLYSCORE_ELYTRA_SPEED_CAP = 1.2;
	private static final double FLYSCORE_ELYTRA_SPEED_STEP = 0.15;

	/**
	 * A multiplier of 0 lets direct speed drop to zero. The close-ring (0.5) and damage (0.75)
	 * multipliers keep more speed.
	 */
	private static final double DIRECT_SPEED_WALL_RISK_MIN_MULT = 0.0;
	private static final double CLOSERING_SPEED_WALL_RISK_MIN_MULT = 0.5;
	private static final double DAMAGE_SPEED_WALL_RISK_MIN_MULT = 0.75;

	private static final int FLYSCORE_VX_CHAIN_PROBES = 180;
	private static final int FLYSCORE_VX_CHAIN_CACHE_TICKS = 2;
	private static final int FLYSCORE_VX_CHAIN_GOAL_TRIES = 8;

	/**
	 * 256 rays equals the 16 yaw steps times 16 pitch steps below. Change the ray count together
	 * with the step counts.
	 */
	private static final int WALL_DANDELION_RAYS = 256;
	private static final double WALL_DANDELION_RADIUS = 4.0;
	private static final double WALL_DANDELION_ORIGIN_Y = 1.0;
	private static final double WALL_DANDELION_PUSH = 0.15;
	private static final double WALL_DANDELION_PUSH_HIT_DISTANCE = 3.0;
	private static final double WALL_DANDELION_Y_SCALE = 0.7;
	private static final double WALL_DANDELION_UPWARD_LIFT_MULT = 1.8;
	/**
	 * 16 yaw steps over a full turn places samples 22.5° apart.
	 */
	private static final int WALL_DANDELION_YAW_STEPS = 16;
	private static final int WALL_DANDELION_PITCH_STEPS = 16;
	private static final double WALL_DANDELION_PITCH_MAX = 90.0;
	private static final double WALL_DANDELION_PITCH_MIN = -90.0;
	private static final double WALL_DANDELION_ACTIVE_DISTANCE = 2.5;
	/**
	 * 16 × 4 gives 64 rays, over a narrower ±60° pitch range than the full ±90° scan.
	 */
	private static final int WALL_DANDELION_ACTIVE_YAW_STEPS = 16;
	private static final int WALL_DANDELION_ACTIVE_PITCH_STEPS = 4;
	private static final double WALL_DANDELION_ACTIVE_PITCH_MAX = 60.0;
	private static final double WALL_DANDELION_ACTIVE_PITCH_MIN = -60.0;
	private static final double WALL_DANDELION_VELOCITY_RAY_RANGE = 8.0;
	private static final double WALL_DANDELION_SYMMETRY_DEAD_RATIO = 0.03;
	private static final double WALL_DANDELION_SYMMETRY_MAX_BLEND = 0.8;
	private static final double WALL_DANDELION_SMOOTH_ALPHA = 0.25;
	private static final int WALL_DANDELION_SMOOTH_STALE_TICKS = 8;
	private static final double WALL_DANDELION_OPEN_PULL_EXPONENT = 4.0;

	private static final double ESCAPE_WALL_GUIDE_RANGE = 16.0;
	private static final double ESCAPE_WALL_GUIDE_BASE_BONUS = 20.0;
	private static final double ESCAPE_WALL_GUIDE_DOT_BONUS = 20.0;
	private static final double ESCAPE_WALL_GUIDE_RISK_PENALTY = 45.0;
	private static final double ESCAPE_WALL_GUIDE_VERTICAL_PENALTY = 30.0;
	private static final double ESCAPE_WALL_GUIDE_CONTEXT_DANGER_PULL = 0.8;
	private static final double ESCAPE_WALL_GUIDE_DANGER_CONE_DEG = 45.0;
	private static final double ESCAPE_WALL_GUIDE_DANGER_PENALTY = 45.0;
	private static final double ESCAPE_WALL_GUIDE_AA05_MAX_WEIGHT = 0.1;
	private static final double ESCAPE_WALL_GUIDE_MAX_TURN_DEG = 20.0;
	private static final double ESCAPE_WALL_FINAL_MAX_TURN_DEG = 20.0;
	private static final double URGENT_EVASIVE_FINAL_MAX_TURN_DEG = 20.0;
	private static final double EVASIVE_VX_CHAIN_FINAL_MAX_TURN_DEG = 20.0;

	private static final double WALL_AVOIDANCE_CD_TICKS = 6.0;

	/**
	 * The near lift (0.108) is ten times the far lift (0.0108). The minimum usable value of 0.02
	 * lies between the two.
	 */
	private static final double GROUND_LIFT_NEAR = 0.108;
	private static final double GROUND_LIFT_FAR = 0.0108;
	private static final double GROUND_LIFT_MIN_USABLE = 0.02;
	private static final int GROUND_LIFT_SCAN_XZ = 4;
	private static final int GROUND_LIFT_SCAN_Y = 6;
	private static final int GROUND_LIFT_PLATEAU_Y = 3;

	private static final double HOVER_TARGET_SWEEP_CUBE_SIZE = 0.8;
	private static final double HOVER_TARGET_SWEEP_CENTER_Y = 0.5;
	private static final double HOVER_TARGET_SWEEP_STEP = 0.4;

	private static final double SOLID_ACCEL_FIXED_SCALE = 0.8;

	private static final int CRAMP_SAMPLE_COUNT = 200;
	private static final double CRAMP_BIG_R_HORIZ = 12.0;
	private static final double CRAMP_BIG_R_VERT = 6.0;
	/**
	 * This is 1/6. Applied to the 12 and 6 big radii, it gives 2 and 1.
	 */
	private static final double CRAMP_SMALL_REL = 0.16666666666666666;
	private static final int CRAMP_REFRESH_TICKS = 5;
	private static final double CRAMP_OPEN_SPEED_MULT = 0.1;
	private static final double CRAMP_OPEN_EXTRA_CD = 26.0;

	private static final double LOST_LOS_ACTIVATION_TICKS = 16.0;
	private static final double PATHFINDING_TAKEOVER_LOST_TICKS = 20.0;

	private static final double DIRECT_VELOCITY_TRANSITION_CAP = 0.03;
	/**
	 * A turn between two directions never exceeds 180°, so this limit allows any turn.
	 */
	private static final double DIRECT_VELOCITY_DIRECTION_MAX_TURN_DEG = 180.0;
	private static final double DIRECT_VELOCITY_DIRECTION_FREEZE_TICKS = 6.0;

	private static final int EVASIVE_VX_CHAIN_PROBES = 24;
	private static final int EVASIVE_VX_CHAIN_FALLBACK_PROBES = 6;
	private static final int EVASIVE_VX_CHAIN_GOAL_TRIES = 3;
	private static final int EVASIVE_VX_CHAIN_CACHE_TICKS = 6;
	private static final double EVASIVE_VX_MIN_RADIUS = 5.0;
	private static final double EVASIVE_VX_MAX_RADIUS = 32.0;
	private static final double EVASIVE_VX_EDGE_MAX = 8.0;
	private static final double EVASIVE_VX_NODE_REACHED = 3.0;
	private static final double EVASIVE_VX_PRIMARY_PREPARE = 24.0;
	private static final double EVASIVE_VX_SECONDARY_PREPARE = 12.0;
	private static final double EVASIVE_VX_ACTIVATE_DISTANCE = 8.0;
	private static final double EVASIVE_VX_PRIMARY_SAFE = 16.0;
	private static final double EVASIVE_VX_SECONDARY_SAFE = 8.0;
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
	 * Layers are taken level and 4 above and below, at the two radii 8 and 16.
	 */
	private static final double[] EVASIVE_VX_LAYER_Y_OFFSETS = {0.0, 4.0, -4.0};
	private static final double[] EVASIVE_VX_LAYER_RADII = {8.0, 16.0};
	private static final double[] EVASIVE_VX_VELOCITY_GUIDE_DISTANCES = {8.0, 16.0};

	private static final double CLOSE_RING_RADIUS = 8.0;
	private static final double CLOSE_RING_CLOSING_BONUS_MAX = 24.0;
	/**
	 * Start 30 is larger than full 18, so the bend grows as distance shrinks, like the FLYSCORE
	 * close ramps.
	 */
	private static final double CLOSE_RING_BACK_BEND_START = 30.0;
	private static final double CLOSE_RING_BACK_BEND_FULL = 18.0;
	private static final double CLOSE_RING_BACK_BEND_MAX_WEIGHT = 0.5;
	private static final int CLOSE_RING_BACK_DANDELION_PROBES = 32;
	private static final int CLOSE_RING_BACK_DANDELION_TOP = 6;
	private static final double CLOSE_RING_BACK_DANDELION_MAX_TURN_DEG = 18.0;
}
