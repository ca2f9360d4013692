/*
 * Steers a server-side mob each call by choosing a unit direction and storing it, with a validity
 * flag, in the entity's persistent data. The mob heads for its live attack target, or for a stored
 * follow goal when no live target exists. execute tries cheap answers first: a clear line of
 * sight, the mob's own navigation path, a reversal in tight spaces and a distance cap. Only after
 * those does it plan through an octree of open cells with A*, optionally biased toward a spiral
 * funnel guide or aimed at a ranged standoff point. All state kept between calls lives in
 * persistent-data entries on the entity, including stuck and burst counters, the cached waypoint
 * chain with its age and cooldown, and a memory chain. Because of that, every threshold below is
 * counted in calls to execute. Waypoint chains move between methods as flat x,y,z double arrays
 * and are stored as text in between.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ThreadLocalRandom;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModGameRules;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Every method is static and no static field changes at run time, so all per-mob state is kept on
 * the entity and one copy of the logic serves any number of mobs.
 */
public class TestProcedure {
	/**
	 * Oscillation history has 16 ring slots written every 5th call, so once full it spans the last
	 * 80 calls.
	 */
	private static final int HIST_SIZE = 16;
	private static final int HIST_INTERVAL = 5;

	/**
	 * Slot layout of the int array handled by loadS and saveS; S_HX and S_HZ each start a 16-entry
	 * block (17–32 and 33–48), which fits inside the 50 slots.
	 */
	private static final int S_SIZE = 50;
	private static final int S_PX = 0, S_PY = 1, S_PZ = 2, S_STUCK = 3;
	private static final int S_HTICK = 4, S_HIDX = 5, S_HFILL = 6;
	private static final int S_LOS = 7, S_VAGE = 8, S_RCD = 9, S_AA02 = 10, S_AA04 = 11, S_FLAGS = 12, S_BDIST = 13;
	private static final int S_BSX = 14, S_BSY = 15, S_BSZ = 16;
	private static final int S_HX = 17, S_HZ = 33;

	/**
	 * Bit masks combined in slot S_FLAGS and tested or changed through fl and flSet.
	 */
	private static final int F_BURST = 1, F_OSCIL = 2, F_SQUEEZE = 4, F_VFAIL = 8;

	/**
	 * Bounds in blocks for the learned burst travel distance; execute clamps every measured burst
	 * into 8–40 before blending it with the earlier value.
	 */
	private static final double BURST_DIST_DEFAULT = 22.0;
	private static final double BURST_DIST_MIN = 8.0;
	private static final double BURST_DIST_MAX = 40.0;

	/**
	 * A cached chain is reused for at most 3 calls, a rebuild is followed by 3 calls without
	 * another, and waypoints are emitted at most 8 blocks apart along the smoothed path.
	 */
	private static final int VOXEL_CACHE_TICKS = 3;
	private static final int VOXEL_REBUILD_COOLDOWN = 3;
	private static final double VOXEL_WAYPOINT_SPACING = 8.0;
	/**
	 * Octree cells whose nearest possible point lies more than 96 blocks from the start–goal
	 * midpoint are skipped; A* gives up after 5000 queue polls.
	 */
	private static final double VOXEL_MAX_RADIUS = 96.0;
	private static final int VOXEL_ASTAR_MAX_ITER = 5000;
	/**
	 * Counts minimum-size cells visited by both passes together: past 4000 only cells near the
	 * entity or the previous chain keep splitting, and at 5000 collection stops.
	 */
	private static final int VOXEL_LEAF4_SOFT_CAP = 4000;
	private static final int VOXEL_LEAF4_HARD_CAP = 5000;
	/**
	 * The coarse pass stops splitting at 16-block cells; the fine pass keeps only cells within 28
	 * blocks, plus the cell's half diagonal, of the coarse route or funnel guide.
	 */
	private static final int VOXEL_COARSE_MIN_SIZE = 16;
	private static final double VOXEL_FINE_CORRIDOR_R = 28.0;
	/**
	 * Exceptions to the soft cap: cells within 48 blocks of the entity or within 24 of an old
	 * chain point may still split.
	 */
	private static final double VOXEL_PRIORITY_ENTITY_R = 48.0;
	private static final double VOXEL_PRIORITY_CHAIN_R = 24.0;
	/**
	 * Each pass shifts its whole top-level grid by a random offset of up to 32 blocks per axis, so
	 * cell boundaries differ from one rebuild to the next.
	 */
	private static final double VOXEL_GRID_JITTER = 32.0;

	/**
	 * The funnel guide is built only for start–goal distances strictly between 8 and 56 blocks. It
	 * uses 40 samples over 5 turns, shrinks to a 1.5-block radius and needs at least 8 free
	 * samples.
	 */
	private static final double FUNNEL_ACTIVATION_DISTANCE = 56.0;
	private static final double FUNNEL_TURNS = 5.0;
	private static final int FUNNEL_SAMPLES = 40;
	private static final int FUNNEL_MIN_GUIDE_POINTS = 8;
	private static final double FUNNEL_END_RADIUS = 1.5;
	/**
	 * The edge penalty reaches its full value once an edge midpoint is 10 or more blocks from
	 * every guide point.
	 */
	private static final double FUNNEL_COST_RADIUS = 10.0;
	private static final double FUNNEL_COST_MAX_PENALTY = 1.0;
	/**
	 * An overhead approach needs dis5 in (0, 52]. The widened first phase is capped at radius 24,
	 * and its share of the spiral is clamped to 0.2–0.7.
	 */
	private static final double FUNNEL_OVERHEAD_DIS5_MAX = 52.0;
	private static final double FUNNEL_OVERHEAD_RATE_RATIO = 2.0;

	private static final double FUNNEL_OVERHEAD_MAX_RADIUS = 24.0;

	private static final double FUNNEL_OVERHEAD_TFLAT_MIN = 0.2;
	private static final double FUNNEL_OVERHEAD_TFLAT_MAX = 0.7;

	/**
	 * The clearance probe is an ellipsoid 12 blocks wide horizontally and 8 vertically, sampled on
	 * six shells from 1/6 of the radius up to the full radius.
	 */
	private static final double VOXEL_CLEARANCE_R_HORIZ = 12.0;
	private static final double VOXEL_CLEARANCE_R_VERT = 8.0;
	private static final double VOXEL_CLEARANCE_SMALL_REL = 1.0 / 6.0;
	private static final double[] VOXEL_CLEARANCE_LAYERS = {
		1.0 / 6.0,
		2.0 / 6.0,
		0.5,
		2.0 / 3.0,
		5.0 / 6.0,
		1.0
	};
	/**
	 * Six axis directions, four horizontal diagonals and eight cube diagonals, all of unit length.
	 */
	private static final double[][] VOXEL_CLEARANCE_DIRS = {
		{ 1, 0, 0 },
		{ -1, 0, 0 },
		{ 0, 1, 0 },
		{ 0, -1, 0 },
		{ 0, 0, 1 },
		{ 0, 0, -1 },
		{ 0.70710678118654752, 0, 0.70710678118654752 },
		{ -0.70710678118654752, 0, 0.70710678118654752 },
		{ 0.70710678118654752, 0, -0.70710678118654752 },
		{ -0.70710678118654752, 0, -0.70710678118654752 },
		{ 0.57735026918962576, 0.57735026918962576, 0.57735026918962576 },
		{ -0.57735026918962576, 0.57735026918962576, 0.57735026918962576 },
		{ 0.57735026918962576, 0.57735026918962576, -0.57735026918962576 },
		{ -0.57735026918962576, 0.57735026918962576, -0.57735026918962576 },
		{ 0.57735026918962576, -0.57735026918962576, 0.57735026918962576 },
		{ -0.57735026918962576, -0.57735026918962576, 0.57735026918962576 },
		{ 0.57735026918962576, -0.57735026918962576, -0.57735026918962576 },
		{ -0.57735026918962576, -0.57735026918962576, -0.57735026918962576 }
	};

	/**
	 * The standoff ring lies 16–36 blocks from the enemy and scores best at 26. It uses 16 yaw
	 * steps and 5-block radial steps, widens by 8 blocks up to 96 when nothing fits, and keeps the
	 * top 4.
	 */
	private static final double STANDOFF_MIN = 16.0;
	private static final double STANDOFF_MAX = 36.0;
	private static final double STANDOFF_OPTIMAL = 26.0;
	private static final double STANDOFF_W_NEAR = 6.0;
	private static final double STANDOFF_W_FAR = 3.0;
	private static final double STANDOFF_W_PLANE = 1.5;
	private static final double STANDOFF_W_SELF = 30.0;
	private static final double STANDOFF_PLANE_TOL = 8.0;
	private static final int STANDOFF_YAW_STEPS = 16;
	private static final double STANDOFF_RING_STEP = 5.0;
	private static final int STANDOFF_TRIES = 4;
	private static final double STANDOFF_EXPAND_STEP = 8.0;
	private static final double STANDOFF_EXPAND_MAX = 96.0;

	/**
	 * Reads the flag that writeStandoff sets and clearStandoff resets; clearing leaves the stored
	 * coordinates in place.
	 */
	private static boolean standoffSet(Entity entity) {
		return entity.getPersistentData().m_128471_("pf_standoff_set");
	}

	private static Vec3 readStandoff(Entity entity) {
		return new Vec3(entity.getPersistentData().m_128459_("pf_standoff_x"), entity.getPersistentData().m_128459_("pf_standoff_y"),
				entity.getPersistentData().m_128459_("pf_standoff_z"));
	}

	private static void writeStandoff(Entity entity, Vec3 p) {
		entity.getPersistentData().m_128379_("pf_standoff_set", true);
		entity.getPersistentData().m_128347_("pf_standoff_x", p.f_82479_);
		entity.getPersistentData().m_128347_("pf_standoff_y", p.f_82480_);
		entity.getPersistentData().m_128347_("pf_standoff_z", p.f_82481_);
	}

	private static void clearStandoff(Entity entity) {
		entity.getPersistentData().m_128379_("pf_standoff_set", false);
	}

	/**
	 * A stored standoff stays usable only while it is 16–36 blocks from the enemy centre and a
	 * block-collider ray from it to that centre hits nothing.
	 */
	private static boolean standoffStillValid(Level lvl, Entity entity, Vec3 enemyCenter) {
		if (!standoffSet(entity))
			return false;
		Vec3 p = readStandoff(entity);
		double d = p.m_82554_(enemyCenter);
		if (d < STANDOFF_MIN || d > STANDOFF_MAX)
			return false;
		if (!clipClear(lvl, entity, p, enemyCenter, false))
			return false;
		return true;
	}

	// Scores ring positions around the enemy by distance, height match and side facing this entity; returns the best few.
	private static List<Vec3> selectStandoffCandidates(Level lvl, Entity entity, Vec3 enemyCenter) {
		double enemyY = enemyCenter.f_82480_;
		double hi = STANDOFF_MAX;
		List<double[]> scored = new ArrayList<>(); 
		// Each ring point is tried at the enemy's height and 8 blocks above and below it.
		double[] yLevels = {0, 8, -8};
		// Vector from the enemy to this entity's mid-height; its length guards the cosine below
		// against division by zero.
		Vec3 selfPos = new Vec3(entity.m_20185_(), entity.m_20186_() + 0.5 * entity.m_20206_(), entity.m_20189_());
		double esx = selfPos.f_82479_ - enemyCenter.f_82479_, esy = selfPos.f_82480_ - enemyCenter.f_82480_, esz = selfPos.f_82481_ - enemyCenter.f_82481_;
		double esLen = Math.sqrt(esx * esx + esy * esy + esz * esz);
		// The ring widens only while no candidate has passed: hi grows 36, 44, … 92, which allows
		// at most eight rounds before the loop ends with an empty list.
		while (scored.isEmpty() && hi <= STANDOFF_EXPAND_MAX + 1e-6) {
			for (int yi = 0; yi < STANDOFF_YAW_STEPS; yi++) {
				double yaw = 2.0 * Math.PI * yi / STANDOFF_YAW_STEPS;
				double cs = Math.cos(yaw), sn = Math.sin(yaw);
				for (double r = STANDOFF_MIN; r <= hi + 1e-6; r += STANDOFF_RING_STEP) {
					for (double dyOff : yLevels) {
						double cx = enemyCenter.f_82479_ + cs * r;
						double cy = enemyY + dyOff;
						double cz = enemyCenter.f_82481_ + sn * r;
						Vec3 cand = new Vec3(cx, cy, cz);
						// Distance includes the vertical offset, so with dy = ±8 the innermost
						// ring r = 16 sits at about 17.9 blocks.
						double d = cand.m_82554_(enemyCenter);
						if (d < STANDOFF_MIN || d > hi)
							continue;
						// The entity's own box is moved to the candidate; positions where it would
						// collide, or without a clear ray to the enemy, are dropped.
						AABB box = entity.m_20191_().m_82386_(cx - entity.m_20185_(), cy - entity.m_20186_(), cz - entity.m_20189_());
						if (!lvl.m_45756_(entity, box))
							continue;
						if (!clipClear(lvl, entity, cand, enemyCenter, false))
							continue;
						// The distance term peaks at 26 blocks: d = 16 gives 0, d = 26 gives 6·10
						// = 60, and d = 36 gives 60 − 3·10 = 30.
						double s;
						if (d <= STANDOFF_OPTIMAL)
							s = STANDOFF_W_NEAR * (d - STANDOFF_MIN);
						else
							s = STANDOFF_W_NEAR * (STANDOFF_OPTIMAL - STANDOFF_MIN) - STANDOFF_W_FAR * (d - STANDOFF_OPTIMAL);
						// The height term adds up to 1.5·8 = 12 for a candidate level with the
						// enemy and nothing at 8 blocks above or below.
						s += STANDOFF_W_PLANE * Math.max(0.0, STANDOFF_PLANE_TOL - Math.abs(cy - enemyY));
						// The side term adds 30·cos of the angle between enemy→candidate and
						// enemy→self. A point on this entity's side gains up to 30 and one on the
						// far side loses up to 30, which outweighs the distance term's spread.
						if (esLen > 1e-6 && d > 1e-6) {
							double ecx = cx - enemyCenter.f_82479_, ecy = cy - enemyCenter.f_82480_, ecz = cz - enemyCenter.f_82481_;
							double cosAngle = (ecx * esx + ecy * esy + ecz * esz) / (d * esLen);
							s += STANDOFF_W_SELF * cosAngle;
						}
						scored.add(new double[] { s, cx, cy, cz });
					}
				}
			}
			if (scored.isEmpty()) {
				hi += STANDOFF_EXPAND_STEP;
			}
		}
		// Highest score first; at most four candidates are returned and tried for paths in that
		// order.
		scored.sort((a, b) -> Double.compare(b[0], a[0]));
		List<Vec3> out = new ArrayList<>();
		for (int i = 0; i < scored.size() && i < STANDOFF_TRIES; i++)
			out.add(new Vec3(scored.get(i)[1], scored.get(i)[2], scored.get(i)[3]));
		return out;
	}

	/**
	 * Runs once per call. It clears state when there is nothing to chase, updates the stuck,
	 * oscillation, burst and enclosure trackers, then publishes the first heading that applies:
	 * direct line or vanilla path, cave reverse, distance cap, voxel chain, memory chain, and
	 * finally the raw heading. Every branch after the trackers ends in exactly one
	 * publishDirection call.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		// While status is below 97, the unstoppedable flag is forced off on every call.
		if (entity.getPersistentData().m_128459_("status") < 97) {
			entity.getPersistentData().m_128379_("unstoppedable", false);
		}

		Entity mobTarget = (entity instanceof Mob mobEnt) ? mobEnt.m_5448_() : null;
				boolean hasFollowGoal = entity.getPersistentData().m_128471_("pf_hasFollowGoal");
		// With neither a mob target nor a follow goal, the published direction is zeroed,
		// path_valid is cleared and the memory chain is emptied, so a later target starts fresh.
		if (mobTarget == null && !hasFollowGoal) {
			entity.getPersistentData().m_128347_("pathfindingx", 0);
			entity.getPersistentData().m_128347_("pathfindingy", 0);
			entity.getPersistentData().m_128347_("pathfindingz", 0);
						entity.getPersistentData().m_128379_("path_valid", false);
			entity.getPersistentData().m_128359_("pf_voxel_memory", "");
			entity.getPersistentData().m_128385_("pf_vg", new int[0]);
			return;
		}
		// aa02 climbs by 2 per call while f_19862_ is set and decays by 0.5 otherwise, held in
		// 0–40; twenty consecutive set calls from 0 reach the cap.
		if (entity.f_19862_) {
			entity.getPersistentData().m_128347_("aa02", Math.min(40, Math.max(entity.getPersistentData().m_128459_("aa02") + 2, 0)));
		} else {
			entity.getPersistentData().m_128347_("aa02", Math.min(40, Math.max(entity.getPersistentData().m_128459_("aa02") - 0.5, 0)));
		}
		// Everything below runs inside one try, so an exception is reported in debug mode instead
		// of escaping to the caller.
		try {
			// Only Mob instances on a server-side level are steered; any other entity, or a
			// client-side level, returns here.
			if (!(entity instanceof Mob mob))
				return;
			Level lvl = mob.m_9236_();
			if (lvl.m_5776_())
				return;
			Entity tgt = mob.m_5448_();
// Follow mode applies only when there is no live target and the follow-goal flag is set; otherwise
// a missing or dead target just marks the path invalid.
boolean followMode = (tgt == null || !tgt.m_6084_()) && entity.getPersistentData().m_128471_("pf_hasFollowGoal");
			if ((tgt == null || !tgt.m_6084_()) && !followMode) {
				entity.getPersistentData().m_128379_("path_valid", false);
				return;
			}
			// Positions are taken at mid-height throughout, matching how the target centre is
			// computed below.
			Vec3 curr = new Vec3(entity.m_20185_(), entity.m_20186_() + 0.5 * entity.m_20206_(), entity.m_20189_());
			Vec3 prevPos = new Vec3(entity.getPersistentData().m_128459_("pf_px"), entity.getPersistentData().m_128459_("pf_py"),
					entity.getPersistentData().m_128459_("pf_pz"));
			double movedDist = curr.m_82554_(prevPos);
			int stk = entity.getPersistentData().m_128451_("pf_stuck");
			// Stuck counter: +1 for each call that moves less than 0.1 blocks, −2 for each that
			// moves further, never below 0. For example, 12 still calls followed by 3 moving calls
			// leave 6.
			stk = movedDist < 0.1 ? stk + 1 : Math.max(0, stk - 2);
			entity.getPersistentData().m_128405_("pf_stuck", stk);
			entity.getPersistentData().m_128347_("pf_px", curr.f_82479_);
			entity.getPersistentData().m_128347_("pf_py", curr.f_82480_);
			entity.getPersistentData().m_128347_("pf_pz", curr.f_82481_);
			// This has to run after the stuck update, because it reads pf_stuck when deciding
			// whether the entity is oscillating.
			boolean oscillating = runOscillationDetection(entity);
			double fd2 = entity.getPersistentData().m_128459_("flashdrive2");
			// A non-negative flashdrive2 marks a burst in progress. Its start position is stored
			// when it begins, and its straight-line length is learned when it ends.
			boolean burstActive = fd2 >= 0;
			if (burstActive && !entity.getPersistentData().m_128471_("pf3d_burstTracking")) {
				entity.getPersistentData().m_128347_("pf3d_burstStartX", entity.m_20185_());
				entity.getPersistentData().m_128347_("pf3d_burstStartY", entity.m_20186_());
				entity.getPersistentData().m_128347_("pf3d_burstStartZ", entity.m_20189_());
				entity.getPersistentData().m_128379_("pf3d_burstTracking", true);
			}
			if (!burstActive && entity.getPersistentData().m_128471_("pf3d_burstTracking")) {
				double startX = entity.getPersistentData().m_128459_("pf3d_burstStartX");
				double startY = entity.getPersistentData().m_128459_("pf3d_burstStartY");
				double startZ = entity.getPersistentData().m_128459_("pf3d_burstStartZ");
				double burstDist = Math
						.sqrt(Math.pow(entity.m_20185_() - startX, 2) + Math.pow(entity.m_20186_() - startY, 2) + Math.pow(entity.m_20189_() - startZ, 2));
				// The learned distance is clamped to 8–40, then blended as 30% old and 70% new
				// when an earlier value above 1 exists; old 20 and new 30 give 27.
				burstDist = Math.max(BURST_DIST_MIN, Math.min(BURST_DIST_MAX, burstDist));
				double prev = entity.getPersistentData().m_128459_("pf3d_burstDist");
				if (prev > 1.0)
					burstDist = prev * 0.3 + burstDist * 0.7;
				entity.getPersistentData().m_128347_("pf3d_burstDist", burstDist);
				entity.getPersistentData().m_128379_("pf3d_burstTracking", false);
			}
			double burstDist = entity.getPersistentData().m_128459_("pf3d_burstDist");
			// Before any burst has been measured, the distance is estimated from _vel3 as 7·(vel3
			// + 2.3), clamped to 8–40; vel3 = 1 gives 23.1.
			if (burstDist < BURST_DIST_MIN) {
				double vel3 = entity.getPersistentData().m_128459_("_vel3");
				burstDist = Math.max(BURST_DIST_MIN, Math.min(BURST_DIST_MAX, 7.0 * (vel3 + 2.3)));
			}
			Vec3 eye = mob.m_20299_(1.0F);
			Vec3 tgtCenter;
			Vec3 fireDir;
						// In follow mode the goal is the stored pf_goal point and the heading
						// points straight at it. In combat the heading is the stored fire vector,
						// replaced by the look vector when that is near zero.
						if (followMode) {
				tgtCenter = new Vec3(entity.getPersistentData().m_128459_("pf_goalx"), entity.getPersistentData().m_128459_("pf_goaly"),
						entity.getPersistentData().m_128459_("pf_goalz"));
				Vec3 toGoal = tgtCenter.m_82546_(curr);
				double toGoalLen = toGoal.m_82553_();
				fireDir = toGoalLen > 1e-6 ? toGoal.m_82490_(1.0 / toGoalLen) : mob.m_20252_(1.0F);
			} else {
				tgtCenter = new Vec3(tgt.m_20185_(), tgt.m_20186_() + 0.5 * tgt.m_20206_(), tgt.m_20189_());
				fireDir = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
						entity.getPersistentData().m_128459_("firez"));
				if (fireDir.m_82556_() < 1e-8)
					fireDir = mob.m_20252_(1.0F);
				fireDir = fireDir.m_82541_();
			}
			int stuck = entity.getPersistentData().m_128451_("pf_stuck");
			double aa04 = entity.getPersistentData().m_128459_("aa04");
			// Tracks how enclosed the entity is ahead: a wall in front with a low ceiling raises aa04.
			{
				double fxH = fireDir.f_82479_, fzH = fireDir.f_82481_;
				double fHLen = Math.sqrt(fxH * fxH + fzH * fzH);
				boolean squeezed = false;
				// Runs only when the heading has a usable horizontal part; a purely vertical
				// heading goes straight to the decay branch.
				if (fHLen > 0.01) {
					{
						double fxN = fxH / fHLen, fzN = fzH / fHLen;
						// A squeeze means a block within 1 block ahead at 85% of the entity's
						// height and, at the same time, a block within 1 block above the head.
						double eyeY = entity.m_20186_() + entity.m_20206_() * 0.85;
						Vec3 sqFront = new Vec3(entity.m_20185_(), eyeY, entity.m_20189_());
						Vec3 sqFrontEnd = new Vec3(entity.m_20185_() + fxN, eyeY, entity.m_20189_() + fzN);
						boolean wallClose = lvl
								.m_45547_(new ClipContext(sqFront, sqFrontEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
								.m_6662_() == HitResult.Type.BLOCK;
						double headY = entity.m_20186_() + entity.m_20206_();
						Vec3 sqUp = new Vec3(entity.m_20185_(), headY, entity.m_20189_());
						Vec3 sqUpEnd = new Vec3(entity.m_20185_(), headY + 1.0, entity.m_20189_());
						boolean ceilClose = lvl
								.m_45547_(new ClipContext(sqUp, sqUpEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
								.m_6662_() == HitResult.Type.BLOCK;
						if (wallClose && ceilClose) {
							aa04 = Math.min(10.0, aa04 + 2.0);
							squeezed = true;
						}
					}
				}
				// Otherwise a horizontal ray at mid-height looks for a wall up to scanLen ahead,
				// where scanLen is nonground + 2 clamped to 2–12 (nonground 4 gives 6).
				if (!squeezed && fHLen > 0.01) {
					{
						double fxN = fxH / fHLen, fzN = fzH / fHLen;
						double ngVal = entity.getPersistentData().m_128459_("nonground");
						double scanLen = Math.max(2.0, Math.min(ngVal + 2.0, 12.0));
						double centerY = entity.m_20186_() + 0.5 * entity.m_20206_();
						Vec3 hStart = new Vec3(entity.m_20185_(), centerY, entity.m_20189_());
						Vec3 hEnd = new Vec3(entity.m_20185_() + fxN * scanLen, centerY, entity.m_20189_() + fzN * scanLen);
						HitResult hHit = lvl.m_45547_(new ClipContext(hStart, hEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
						if (hHit.m_6662_() == HitResult.Type.BLOCK) {
							double hitDist = hStart.m_82554_(hHit.m_82450_());
							// Each whole block up to the wall is probed upward by scanLen for a
							// ceiling; at least one probe runs even when the wall is less than a
							// block away.
							int steps = Math.max(1, (int) hitDist);
							boolean ceilingFound = false;
							for (int m = 1; m <= steps && !ceilingFound; m++) {
								double probeX = entity.m_20185_() + fxN * m;
								double probeZ = entity.m_20189_() + fzN * m;
								Vec3 vStart = new Vec3(probeX, entity.m_20186_() + entity.m_20206_(), probeZ);
								Vec3 vEnd = new Vec3(probeX, entity.m_20186_() + entity.m_20206_() + scanLen, probeZ);
								HitResult vHit = lvl.m_45547_(new ClipContext(vStart, vEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
								if (vHit.m_6662_() == HitResult.Type.BLOCK)
									ceilingFound = true;
							}
							// A ceiling over the approach raises aa04 by 2, up to 10. No wall, or
							// no ceiling, lowers it by 2, down to 0, so aa04 reflects the last few
							// calls.
							if (ceilingFound) {
								aa04 = Math.min(10.0, aa04 + 2.0);
							} else {
								aa04 = Math.max(0.0, aa04 - 2.0);
							}
						} else {
							aa04 = Math.max(0.0, aa04 - 2.0);
						}
					}
				} else if (!squeezed) {
					aa04 = Math.max(0.0, aa04 - 2.0);
				}
				// Both values are stored so the cave-reverse check below can read them back in the
				// same call.
				entity.getPersistentData().m_128347_("aa04", aa04);
				entity.getPersistentData().m_128379_("pf_squeezed", squeezed);
			}
			double cntlost = entity.getPersistentData().m_128459_("cntlost");
			double cntlost2 = entity.getPersistentData().m_128459_("cntlost2");
						// Follow mode always counts as lost sight, so it never takes the not-lost
						// branch; in combat, either cntlost counter above 1 marks sight as lost.
						boolean lostSight = followMode || cntlost > 1 || cntlost2 > 1;
			boolean debugMode = world.m_6106_().m_5470_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG);
			{
				// Ray from the eye to the target centre against block colliders, ignoring fluids.
				HitResult directHit = lvl.m_45547_(new ClipContext(eye, tgtCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
				boolean directClear = directHit.m_6662_() != HitResult.Type.BLOCK;
				String activeChain = entity.getPersistentData().m_128461_("pf_voxel_chain");
				boolean hasActiveChain = !activeChain.isEmpty() && !"FAIL".equals(activeChain);
				// While following a voxel chain, line of sight must hold for several ticks before it is trusted.
				if (directClear && hasActiveChain) {
					int clearStreak = entity.getPersistentData().m_128451_("pf_los_streak") + 1;
					entity.getPersistentData().m_128405_("pf_los_streak", clearStreak);
					if (clearStreak < 5) {
						directClear = false;
					}
				} else if (!directClear) {
					entity.getPersistentData().m_128405_("pf_los_streak", 0);
				}
				// Simple steering. With a trusted clear line the heading points straight at the
				// target; with sight not lost it follows the mob's navigation path. Both drop the
				// voxel chain, and a clear line also drops the memory chain.
				if (directClear || !lostSight) {
					clearChainCache(entity);
					entity.getPersistentData().m_128359_("pf_voxel_chain", "");
					entity.getPersistentData().m_128405_("pf_los_streak", 0);
					if (directClear)
						entity.getPersistentData().m_128359_("pf_voxel_memory", "");
					Vec3 chosen;
					String branchName;
					if (directClear) {
						chosen = tgtCenter.m_82546_(curr);
						double len = chosen.m_82553_();
						chosen = len > 1e-6 ? chosen.m_82490_(1.0 / len) : fireDir;
						branchName = "A:directClear";
					} else {
						// Returns null only when neither a path sample nor the offset to the goal
						// gives a direction; the fire heading is used in that case.
						chosen = runGroundFallback(world, lvl, mob, entity, curr, eye, tgtCenter, fireDir, fd2, stuck, oscillating);
						if (chosen == null)
							chosen = fireDir; 
						branchName = "B:notLostSight";
					}
					// The vertical part is clamped to the ground slope only while the mob is on
					// the ground.
					if (mob.m_20096_())
						chosen = applyGroundClamp(world, entity, mob, chosen);
					publishDirection(entity, chosen, null, false);
					if (debugMode && !world.m_5776_() && world.m_7654_() != null)
						world.m_7654_().m_6846_().m_240416_(Component.m_237113_(
								"[PF] " + branchName + " dir=" + String.format("%.2f,%.2f,%.2f", chosen.f_82479_, chosen.f_82480_, chosen.f_82481_) + " cntlost=" + cntlost
										+ "/" + cntlost2),
								false);
					return;
				}
			}
			{
				double aa04Pre = entity.getPersistentData().m_128459_("aa04");
				boolean squeezedNow = entity.getPersistentData().m_128471_("pf_squeezed");
				// Cave reverse: with f_19862_ set and aa04 above 5, or a squeeze this call,
				// planning is skipped and the raw heading is published. Starting from 0, aa04
				// needs three raising calls in a row to pass 5.
				if (entity.f_19862_ && (aa04Pre > 5.0 || squeezedNow)) {
					clearChainCache(entity);
					Vec3 chosen;
					if (followMode) {
												Vec3 toOwner = tgtCenter.m_82546_(curr);
						double tol = toOwner.m_82553_();
						// A zero-length offset to the owner publishes the zero vector.
						chosen = tol > 1e-6 ? toOwner.m_82490_(1.0 / tol) : Vec3.f_82478_;
											} else {
						chosen = fireDir; 
										}
										publishDirection(entity, chosen, null, false);
					if (debugMode && !world.m_5776_() && world.m_7654_() != null)
						world.m_7654_().m_6846_().m_240416_(
								Component.m_237113_("[PF] C:caveReverse [FALLBACK]" + (followMode ? " follow" : " combat")), false);
					return;
				}
			}
			boolean inFluid = entity.m_20069_() || entity.m_20077_();
			// Airborne requires being off the ground, out of fluid and a nonground value above 5;
			// anything else out of fluid counts as on the ground, including the first few calls
			// off the ground.
			boolean inAir = !mob.m_20096_() && !inFluid && entity.getPersistentData().m_128459_("nonground") > 5;
			boolean onGround = !inFluid && !inAir;
			double totalDist = curr.m_82554_(tgtCenter);
			{
				// Beyond 160 blocks the voxel planner is skipped and the raw heading is published.
				if (totalDist > 160.0) {
					Vec3 chosen;
					if (followMode) {
												Vec3 toOwner = tgtCenter.m_82546_(curr);
						double tol = toOwner.m_82553_();
						chosen = tol > 1e-6 ? toOwner.m_82490_(1.0 / tol) : Vec3.f_82478_;
											} else {
						chosen = fireDir; 
										}
										if (onGround)
						chosen = applyGroundClamp(world, entity, mob, chosen);
										publishDirection(entity, chosen, null, false);
					if (debugMode && !world.m_5776_() && world.m_7654_() != null)
						world.m_7654_().m_6846_()
								.m_240416_(Component.m_237113_("[PF] F:distCap dist=" + String.format("%.1f", totalDist) + " [FALLBACK]"
										+ (followMode ? " follow" : " combat")), false);
					return;
				}
			}
			// Resets only the pf3d chain keys; the voxel chain kept under pf_voxel_chain is
			// separate and survives.
			clearChainCache(entity);
			// Long-range users aim at a stored standoff point while it still qualifies; otherwise
			// the standoff and both chains are dropped, so planning starts over toward the target.
			boolean longRange = entity.getPersistentData().m_128471_("Longrangeuse0");
			Vec3 navGoal = tgtCenter; 
			if (longRange) {
				if (standoffStillValid(lvl, entity, tgtCenter)) {
					navGoal = readStandoff(entity); 
				} else {
					clearStandoff(entity);
					entity.getPersistentData().m_128359_("pf_voxel_chain", "");
					entity.getPersistentData().m_128359_("pf_voxel_memory", "");
					navGoal = tgtCenter; 
				}
			}
			{
				String vxChainStr = entity.getPersistentData().m_128461_("pf_voxel_chain");
				String vxChainBackup = vxChainStr;
				int vxAge = entity.getPersistentData().m_128451_("pf_voxel_age");
				double[] vxChain = null;
				boolean vxValid = false;
				boolean negativeCache = false;
								// A cached chain is reused for at most 3 calls. "FAIL" acts as a
								// negative cache: while it is younger than 3 calls it blocks
								// rebuilding, and its age grows each call.
								if (!vxChainStr.isEmpty() && vxAge < VOXEL_CACHE_TICKS) {
					if ("FAIL".equals(vxChainStr)) {
						negativeCache = true;
						entity.getPersistentData().m_128405_("pf_voxel_age", vxAge + 1);
					} else {
						vxChain = parseChain(vxChainStr);
						if (vxChain != null && vxChain.length >= 3) {
							// Waypoints already passed are trimmed first; if all of them are
							// passed, the chain becomes null and a rebuild is requested below.
							vxChain = advanceChainByProjection(lvl, entity, curr, vxChain, navGoal, inFluid);
							if (vxChain != null && vxChain.length >= 3) {
								// The trimmed chain must still be ray-clear from the current
								// position and along every segment; any blocked segment turns the
								// cache into FAIL.
								boolean chainClear = true;
								int nodeCount = vxChain.length / 3;
								Vec3 n0 = new Vec3(vxChain[0], vxChain[1], vxChain[2]);
								if (!clipClear(lvl, entity, curr, n0, inFluid))
									chainClear = false;
								for (int ci = 0; ci < nodeCount - 1 && chainClear; ci++) {
									Vec3 na = new Vec3(vxChain[ci * 3], vxChain[ci * 3 + 1], vxChain[ci * 3 + 2]);
									Vec3 nb = new Vec3(vxChain[(ci + 1) * 3], vxChain[(ci + 1) * 3 + 1], vxChain[(ci + 1) * 3 + 2]);
									if (!clipClear(lvl, entity, na, nb, inFluid))
										chainClear = false;
								}
																if (chainClear) {
									vxValid = true;
								} else {
									vxChain = null;
									entity.getPersistentData().m_128359_("pf_voxel_chain", "FAIL");
									entity.getPersistentData().m_128405_("pf_voxel_age", 0);
									negativeCache = true;
								}
							}
						}
					}
				}
								// Cooldown is checked against the value read before the decrement:
								// after a rebuild stores 3, the next three calls see 3, 2 and 1,
								// and the fourth may rebuild again.
								int rebuildCD = entity.getPersistentData().m_128451_("pf_voxel_rebuildCD");
				if (rebuildCD > 0)
					entity.getPersistentData().m_128405_("pf_voxel_rebuildCD", rebuildCD - 1);
				if (!vxValid && !negativeCache && rebuildCD <= 0) {
					entity.getPersistentData().m_128405_("pf_voxel_rebuildCD", VOXEL_REBUILD_COOLDOWN);
										// Direction to the old chain's first waypoint, used below
										// to reject a replacement that starts by doubling back.
										Vec3 oldChainDir = null;
					double[] oldChainParsed = null;
					String oldChainStr = vxChainBackup;
					// The old chain also goes to the planner as a budget guide, which keeps cells
					// near it eligible for splitting past the soft cap.
					if (!oldChainStr.isEmpty() && !"FAIL".equals(oldChainStr)) {
						oldChainParsed = parseChain(oldChainStr);
						if (oldChainParsed != null && oldChainParsed.length >= 3) {
							Vec3 oldFirst = new Vec3(oldChainParsed[0], oldChainParsed[1], oldChainParsed[2]);
							Vec3 od = oldFirst.m_82546_(curr);
							double ol = od.m_82553_();
							if (ol > 1e-6)
								oldChainDir = od.m_82490_(1.0 / ol);
						}
					}
										double nonground = entity.getPersistentData().m_128459_("nonground");
					// Without long range, the plan goes to the target directly; the funnel guide
					// is allowed only when not in follow mode.
					if (!longRange) {
						vxChain = buildVoxelPath(lvl, entity, curr, tgtCenter, inFluid, inAir, nonground, oldChainParsed, !followMode);
					} else if (!standoffStillValid(lvl, entity, tgtCenter)) {
						clearStandoff(entity);
						List<Vec3> cands = selectStandoffCandidates(lvl, entity, tgtCenter);
						vxChain = null;
						for (Vec3 cand : cands) {
							double[] c = buildVoxelPath(lvl, entity, curr, cand, inFluid, inAir, nonground, oldChainParsed, !followMode);
							if (c != null && c.length >= 3) {
								vxChain = c;
								navGoal = cand;
								writeStandoff(entity, cand); 
								break;
							}
						}
						if (vxChain == null) {
							navGoal = tgtCenter;
							vxChain = buildVoxelPath(lvl, entity, curr, tgtCenter, inFluid, inAir, nonground, oldChainParsed, !followMode);
						}
					} else {
						navGoal = readStandoff(entity);
						vxChain = buildVoxelPath(lvl, entity, curr, navGoal, inFluid, inAir, nonground, oldChainParsed, !followMode);
						if (vxChain == null || vxChain.length < 3) {
							clearStandoff(entity);
							navGoal = tgtCenter;
							vxChain = buildVoxelPath(lvl, entity, curr, tgtCenter, inFluid, inAir, nonground, oldChainParsed, !followMode);
						}
					}
					if (vxChain != null && vxChain.length >= 3) {
						boolean rejected = false;
						// A new chain that starts by turning back against the old one is rejected unless the entity is stuck.
						if (!longRange && oldChainDir != null && stuck < 10) {
							Vec3 newFirst = new Vec3(vxChain[0], vxChain[1], vxChain[2]);
							Vec3 nd = newFirst.m_82546_(curr);
							double nl = nd.m_82553_();
							if (nl > 1e-6) {
								double dot = oldChainDir.m_82526_(nd.m_82490_(1.0 / nl));
								// A negative dot means the new first leg points more than 90
								// degrees away from the old one. The old chain is then kept if it
								// still parses; otherwise no chain is used this call.
								if (dot < 0) {
									rejected = true;
									double[] oldChain = parseChain(oldChainStr);
									if (oldChain != null && oldChain.length >= 3) {
										vxChain = oldChain;
										vxValid = true;
										vxAge = 0;
									}
								}
							}
						}
						if (!rejected) {
							vxValid = true;
							vxAge = 0;
						}
					} else {
						// When the planner fails, the previous chain text is reused if it parses;
						// otherwise FAIL is stored, which suppresses rebuilds for the next 3
						// calls.
						double[] oldChain = parseChain(oldChainStr);
						if (oldChain != null && oldChain.length >= 3) {
							vxChain = oldChain;
							vxValid = true;
							vxAge = 0;
						} else {
							entity.getPersistentData().m_128359_("pf_voxel_chain", "FAIL");
							entity.getPersistentData().m_128405_("pf_voxel_age", 0);
							negativeCache = true;
						}
					}
				}
								// Fallback heading for a zero-length step to the first waypoint:
								// the raw fire vector when it is non-zero, otherwise the look
								// vector, in both modes.
								Vec3 fireRaw = new Vec3(entity.getPersistentData().m_128459_("firex"), entity.getPersistentData().m_128459_("firey"),
						entity.getPersistentData().m_128459_("firez"));
				Vec3 fireFallback = fireRaw.m_82556_() > 1e-8 ? fireRaw.m_82541_() : mob.m_20252_(1.0F);
				if (vxValid) {
										// The accepted chain is written both as the live cache and
										// as the memory copy, and the memory age restarts at 0.
										entity.getPersistentData().m_128359_("pf_voxel_chain", encodeChain(vxChain));
					entity.getPersistentData().m_128405_("pf_voxel_age", vxAge + 1);
					entity.getPersistentData().m_128359_("pf_voxel_memory", encodeChain(vxChain));
					entity.getPersistentData().m_128405_("pf_mem_age", 0);
					Vec3 lm0 = new Vec3(vxChain[0], vxChain[1], vxChain[2]);
					Vec3 dir = lm0.m_82546_(curr);
					double len = dir.m_82553_();
					Vec3 chosen = len > 1e-6 ? dir.m_82490_(1.0 / len) : fireFallback;
					if (onGround)
						chosen = applyGroundClamp(world, entity, mob, chosen);
										// path_valid is true here, and the first waypoint is
										// published as the steering target.
										publishDirection(entity, chosen, lm0, true);
					// Debug only: one particle per waypoint, plus a chat line with node count,
					// leaf-budget state and funnel guide size.
					if (debugMode && lvl instanceof ServerLevel srvLvl) {
						int nodeCount = vxChain.length / 3;
												int funnelGuideCount = (!followMode && totalDist < FUNNEL_ACTIVATION_DISTANCE)
								? entity.getPersistentData().m_128451_("pf_funnel_guide_count")
								: 0;
												for (int di = 0; di < nodeCount; di++) {
							double nx = vxChain[di * 3];
							double ny = vxChain[di * 3 + 1];
							double nz = vxChain[di * 3 + 2];
							srvLvl.m_8767_(ParticleTypes.f_123813_, nx, ny, nz, 1, 0, 0, 0, 0);
						}
						if (!world.m_5776_() && world.m_7654_() != null) {
							int dbgLeaf = entity.getPersistentData().m_128451_("pf_voxel_leafCount");
							String budgetTag = dbgLeaf >= VOXEL_LEAF4_HARD_CAP ? " §c[HARD CAP 5.0k]"
									: (dbgLeaf >= VOXEL_LEAF4_SOFT_CAP ? " §e[SOFT CAP 4.0k]" : "");
												world.m_7654_().m_6846_().m_240416_(
									Component.m_237113_("[PF] D:vxChain nodes=" + nodeCount + " leaf4=" + dbgLeaf + budgetTag + " funnel="
											+ (funnelGuideCount > 0 ? "on guide=" + funnelGuideCount : "off") + " dir="
											+ String.format("%.2f,%.2f,%.2f", chosen.f_82479_, chosen.f_82480_, chosen.f_82481_)),
									false);
						}
					}
				} else {
					boolean usedMemory = false;
					int memAge = entity.getPersistentData().m_128451_("pf_mem_age");
					// The memory chain stays usable for up to 100 calls after the last valid
					// chain; each use trims passed waypoints and stores the shorter chain.
					if (memAge < 100) {
						String memStr = entity.getPersistentData().m_128461_("pf_voxel_memory");
						if (!memStr.isEmpty()) {
							double[] memChain = parseChain(memStr);
							if (memChain != null && memChain.length >= 3) {
								memChain = advanceChainByProjection(lvl, entity, curr, memChain, navGoal, inFluid);
								if (memChain != null && memChain.length >= 3) {
									entity.getPersistentData().m_128359_("pf_voxel_memory", encodeChain(memChain));
									entity.getPersistentData().m_128405_("pf_mem_age", memAge + 1);
									Vec3 lm0 = new Vec3(memChain[0], memChain[1], memChain[2]);
									// A memory direction pointing roughly away from both the goal
									// and the fire heading is discarded, and its age is pinned at
									// 100 so it is not retried.
									boolean memoryUseful = memoryDirectionStillUseful(curr, lm0, navGoal, fireFallback);
									if (!memoryUseful) {
										entity.getPersistentData().m_128359_("pf_voxel_memory", "");
										entity.getPersistentData().m_128405_("pf_mem_age", 100);
									}
									if (memoryUseful) {
										Vec3 dir = lm0.m_82546_(curr);
										double len = dir.m_82553_();
										Vec3 chosen = len > 1e-6 ? dir.m_82490_(1.0 / len) : fireFallback;
										if (onGround)
											chosen = applyGroundClamp(world, entity, mob, chosen);
										publishDirection(entity, chosen, lm0, true);
										usedMemory = true;
										if (debugMode && !world.m_5776_() && world.m_7654_() != null) {
											int dbgLeaf = entity.getPersistentData().m_128451_("pf_voxel_leafCount");
											String budgetTag = dbgLeaf >= VOXEL_LEAF4_HARD_CAP ? " §c[HARD CAP 5.0k]"
													: (dbgLeaf >= VOXEL_LEAF4_SOFT_CAP ? " §e[SOFT CAP 4.0k]" : "");
											world.m_7654_().m_6846_().m_240416_(Component
													.m_237113_("[PF] E:memoryChain age=" + memAge + " leaf4=" + dbgLeaf + budgetTag + " dir="
															+ String.format("%.2f,%.2f,%.2f", chosen.f_82479_, chosen.f_82480_, chosen.f_82481_)),
													false);
										}
									}
								}
							}
						}
					}
					// Last resort: the raw heading, published with path_valid false.
					if (!usedMemory) {
						Vec3 chosen;
						if (followMode) {
													Vec3 toOwner = tgtCenter.m_82546_(curr);
							double tol = toOwner.m_82553_();
							chosen = tol > 1e-6 ? toOwner.m_82490_(1.0 / tol) : Vec3.f_82478_;
												} else {
							chosen = fireDir; 
						}
						if (onGround)
							chosen = applyGroundClamp(world, entity, mob, chosen);
						publishDirection(entity, chosen, null, false);
						if (debugMode && !world.m_5776_() && world.m_7654_() != null) {
							int dbgLeaf = entity.getPersistentData().m_128451_("pf_voxel_leafCount");
							String budgetTag = dbgLeaf >= VOXEL_LEAF4_HARD_CAP ? " §c[HARD CAP 5.0k]"
									: (dbgLeaf >= VOXEL_LEAF4_SOFT_CAP ? " §e[SOFT CAP 4.0k]" : "");
							world.m_7654_().m_6846_().m_240416_(
									Component.m_237113_("[PF] E:noVxChain [FALLBACK] leaf4=" + dbgLeaf + budgetTag + (followMode ? " follow" : " combat")),
									false);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Reached from any exception above; outside debug mode the call ends silently, and
			// some state may already have been written.
			if (!world.m_5776_() && world.m_7654_() != null) {
				boolean debugMode = world.m_6106_().m_5470_().m_46207_(JujutukaisencheatModGameRules.AASTRO_1DEBUG);
				if (debugMode)
					world.m_7654_().m_6846_()
							.m_240416_(Component.m_237113_("[PF] EXCEPTION: " + ex.getClass().getSimpleName() + " " + ex.getMessage()), false);
			}
		}
	}
	// Drops leading waypoints the entity has already passed or can reach the following point from directly.
	private static double[] advanceChainByProjection(Level lvl, Entity entity, Vec3 entityPos, double[] chain, Vec3 tgtCenter, boolean inFluid) {
		int count = chain.length / 3;
		if (count == 0)
			return null;
		int advanceToIdx = 0;
		for (int i = 0; i < count; i++) {
			Vec3 ri = new Vec3(chain[i * 3], chain[i * 3 + 1], chain[i * 3 + 2]);
			// The tangent runs from the previous point (the entity for the first waypoint) to the
			// next point (the goal for the last waypoint).
			Vec3 nextGoal = (i < count - 1) ? new Vec3(chain[(i + 1) * 3], chain[(i + 1) * 3 + 1], chain[(i + 1) * 3 + 2]) : tgtCenter;
			Vec3 prevPt = (i > 0) ? new Vec3(chain[(i - 1) * 3], chain[(i - 1) * 3 + 1], chain[(i - 1) * 3 + 2]) : entityPos;
			Vec3 tangent = nextGoal.m_82546_(prevPt);
			double tangentLen = tangent.m_82553_();
			boolean projPassed = false;
			if (tangentLen > 1e-6) {
				// A positive projection of entity minus waypoint onto that tangent means the
				// entity is already past the waypoint.
				double dotFwd = entityPos.m_82546_(ri).m_82526_(tangent.m_82490_(1.0 / tangentLen));
				projPassed = dotFwd > 0;
			}
			// A waypoint is also skipped when the entity's body can sweep straight to the point
			// after it.
			boolean clipShort = sweepClear(lvl, entity, entityPos, nextGoal, inFluid);
			// Trimming stops at the first waypoint that is neither passed nor skippable, so later
			// waypoints are not examined.
			if (!projPassed && !clipShort)
				break;
			advanceToIdx = i + 1;
		}
		// Returns null when every waypoint was dropped, which callers treat as no chain. With
		// three waypoints where only the first is passed, the result keeps the last two.
		if (advanceToIdx >= count)
			return null; 
		if (advanceToIdx == 0)
			return chain; 
		int newCount = count - advanceToIdx;
		double[] result = new double[newCount * 3];
		System.arraycopy(chain, advanceToIdx * 3, result, 0, newCount * 3);
		return result;
	}
	// Samples the horizontal position periodically; a small spread while stuck counts as oscillating.
	private static boolean runOscillationDetection(Entity entity) {
		boolean oscillating = false;
		int histTick = entity.getPersistentData().m_128451_("pf_histTick") + 1;
		// Every 5th call writes x and z into ring slot histIdx and advances the index modulo 16;
		// pf_histFill counts slots written, up to 16.
		if (histTick >= HIST_INTERVAL) {
			histTick = 0;
			int histIdx = entity.getPersistentData().m_128451_("pf_histIdx");
			entity.getPersistentData().m_128347_("pf_hx" + histIdx, entity.m_20185_());
			entity.getPersistentData().m_128347_("pf_hz" + histIdx, entity.m_20189_());
			histIdx = (histIdx + 1) % HIST_SIZE;
			entity.getPersistentData().m_128405_("pf_histIdx", histIdx);
			int histFill = entity.getPersistentData().m_128451_("pf_histFill");
			if (histFill < HIST_SIZE)
				entity.getPersistentData().m_128405_("pf_histFill", histFill + 1);
		}
		entity.getPersistentData().m_128405_("pf_histTick", histTick);
		int filled = entity.getPersistentData().m_128451_("pf_histFill");
		// Judged only once 8 samples exist; until the ring is full, slots 0 to filled−1 are
		// exactly the ones written.
		if (filled >= HIST_SIZE / 2) {
			double avgX = 0, avgZ = 0;
			for (int i = 0; i < filled; i++) {
				avgX += entity.getPersistentData().m_128459_("pf_hx" + i);
				avgZ += entity.getPersistentData().m_128459_("pf_hz" + i);
			}
			avgX /= filled;
			avgZ /= filled;
			double variance = 0;
			for (int i = 0; i < filled; i++) {
				double dx = entity.getPersistentData().m_128459_("pf_hx" + i) - avgX;
				double dz = entity.getPersistentData().m_128459_("pf_hz" + i) - avgZ;
				variance += dx * dx + dz * dz;
			}
			variance /= filled;
			int stk = entity.getPersistentData().m_128451_("pf_stuck");
			// A root-mean-square spread from the mean position below 2 blocks, together with more
			// than 15 stuck calls, counts as oscillating.
			oscillating = Math.sqrt(variance) < 2.0 && stk > 15;
		}
		entity.getPersistentData().m_128379_("pf_oscillating", oscillating);
		return oscillating;
	}
	/**
	 * Steers by the mob's own navigation: asks it for a path to the goal block, with 256 as the
	 * second argument, samples the point Deff blocks ahead on it and returns the unit direction to
	 * that point, or to the goal when no sample works.
	 */
	private static Vec3 runGroundFallback(LevelAccessor world, Level lvl, Mob mob, Entity entity, Vec3 curr, Vec3 eye, Vec3 goalPos, Vec3 fire,
			double fd2, int stuck, boolean oscillating) {
		Path path = mob.m_21573_().m_7864_(BlockPos.m_274446_(goalPos), 256);
		// Step count from flashdrive2: ≥7 gives 4, ≥6 gives 3, ≥5 gives 2, otherwise 1. A rounded
		// flashdrive3 can raise it; the result is clamped to 1–4, and Dbase is twice that.
		int stepsFallback = fd2 >= 7 ? 4 : fd2 >= 6 ? 3 : fd2 >= 5 ? 2 : 1;
		int teleSteps = Math.max(stepsFallback, (int) Math.round(entity.getPersistentData().m_128459_("flashdrive3")));
		teleSteps = Math.max(1, Math.min(4, teleSteps));
		double Dbase = 2.0 * teleSteps;
		double Deff = Dbase;
		{
			// An obstacle within 5 blocks along the fire heading shortens the look-ahead to Deff =
			// 1.5 + (Dbase − 1.5)·dObs/5, so Dbase 8 with a wall at 2.5 gives 4.75.
			HitResult hr = lvl.m_45547_(new ClipContext(eye, eye.m_82549_(fire.m_82490_(Math.max(8.0, Dbase))), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			if (hr.m_6662_() == HitResult.Type.BLOCK) {
				double dObs = hr.m_82450_().m_82554_(eye);
				if (dObs < 5.0)
					Deff = Math.min(Deff, 1.5 + (Dbase - 1.5) * Math.max(0.0, dObs / 5.0));
			}
		}
		// Being stuck for over 10 calls cuts the look-ahead to 60%, but not below 2 (4.75 becomes
		// 2.85). Oscillating raises it to at least 6 and at most 1.8·Dbase.
		if (stuck > 10)
			Deff = Math.max(2.0, Deff * 0.6);
		if (oscillating)
			Deff = Math.min(Dbase * 1.8, Math.max(Deff, 6.0));
		Vec3 ahead = sampleAheadOnPath(path, curr, Deff);
		Vec3 pathDir = null;
		if (ahead != null) {
			Vec3 d = ahead.m_82546_(curr);
			double ml = d.m_82553_();
			if (ml > 1e-6)
				pathDir = d.m_82490_(1.0 / ml);
		}
		if (pathDir == null) {
			Vec3 d = goalPos.m_82546_(curr);
			double ml = d.m_82553_();
			if (ml > 1e-6)
				pathDir = d.m_82490_(1.0 / ml);
		}
		if (pathDir == null)
			return null; 
		{
			double dotPF = pathDir.m_82526_(fire);
			double dotThreshold = -1.0; 
			if (!mob.f_19862_ && !(dotPF >= dotThreshold))
				return fire;
		}
		return pathDir;
	}
	/**
	 * True when a block-collider ray with fluids ignored reaches the end point without hitting a
	 * block.
	 */
	private static boolean clipClear(Level lvl, Entity entity, Vec3 from, Vec3 to, boolean inFluid) {
		return lvl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).m_6662_() != HitResult.Type.BLOCK;
	}
	// Ray check plus bounding-box samples along the segment, so the entity's body also fits.
	private static boolean sweepClear(Level lvl, Entity entity, Vec3 from, Vec3 to, boolean inFluid) {
		if (!clipClear(lvl, entity, from, to, inFluid))
			return false;
		Vec3 delta = to.m_82546_(from);
		double dist = delta.m_82553_();
		if (dist < 0.5)
			return true;
		// Sample spacing is the entity width clamped to 0.8–2 blocks, with at most 16 samples. For
		// example, 10 blocks with width 0.6 gives step 0.8, 13 samples and 12 box tests.
		double step = Math.max(0.8, Math.min(2.0, entity.m_20205_()));
		int samples = (int) Math.ceil(dist / step);
		samples = Math.min(samples, 16); 
		double ex = entity.m_20185_(), ey = entity.m_20186_(), ez = entity.m_20189_();
		AABB baseBox = entity.m_20191_();
		// Only interior samples are box-tested. Each test shifts the current box so the entity's
		// own position lands on the sample point; the endpoints rely on the ray alone.
		for (int i = 1; i < samples; i++) {
			double t = (double) i / samples;
			double sx = from.f_82479_ + delta.f_82479_ * t, sy = from.f_82480_ + delta.f_82480_ * t, sz = from.f_82481_ + delta.f_82481_ * t;
			AABB swept = baseBox.m_82386_(sx - ex, sy - ey, sz - ez);
			if (!lvl.m_45756_(entity, swept))
				return false;
		}
		return true;
	}
	// Returns the point where the path first crosses the sphere of the given radius around curr.
	private static Vec3 sampleAheadOnPath(Path path, Vec3 curr, double radius) {
		// Null for a missing or finished path, or one with no nodes.
		if (path == null || path.m_77392_())
			return null;
		int count = path.m_77398_();
		if (count <= 0)
			return null;
		// Walks from the path's current index, clamped into range, using block-centre points of
		// the nodes.
		int idx = Math.min(Math.max(path.m_77399_(), 0), count - 1);
		Vec3 prev = curr;
		double distPrev = 0;
		for (int j = idx; j < count; j++) {
			Node node = path.m_77375_(j);
			if (node == null)
				continue;
			Vec3 p = new Vec3(node.f_77271_ + 0.5, node.f_77272_ + 0.5, node.f_77273_ + 0.5);
			double distP = p.m_82554_(curr);
			// On the first node at or beyond the radius, solves |a + t·b|² = r² for the segment
			// from the previous point, where a = prev − curr, and takes the smallest root inside
			// 0..1. With no root in range, t stays 1 and the node itself is returned.
			if (distPrev < radius && distP >= radius) {
				Vec3 a = prev.m_82546_(curr);
				Vec3 b = p.m_82546_(prev);
				double bA = b.m_82526_(b);
				double bB = 2.0 * a.m_82526_(b);
				double bC = a.m_82526_(a) - radius * radius;
				double t = 1.0;
				double disc = bB * bB - 4 * bA * bC;
				if (disc >= 0 && bA > 1e-12) {
					double sqrt = Math.sqrt(disc);
					double t1 = (-bB - sqrt) / (2.0 * bA), t2 = (-bB + sqrt) / (2.0 * bA);
					boolean v1 = t1 >= 0 && t1 <= 1, v2 = t2 >= 0 && t2 <= 1;
					if (v1 && v2) {
						t = Math.min(t1, t2);
					} else if (v1) {
						t = t1;
					} else if (v2) {
						t = t2;
					}
				}
				return new Vec3(prev.f_82479_ + b.f_82479_ * t, prev.f_82480_ + b.f_82480_ * t, prev.f_82481_ + b.f_82481_ * t);
			}
			prev = p;
			distPrev = distP;
		}
		// When the whole remaining path stays inside the radius, the last node is returned; if
		// every node was null, this is curr itself.
		return prev;
	}
	// Limits the vertical component of a ground move to the local terrain slope.
	private static Vec3 applyGroundClamp(LevelAccessor world, Entity entity, Mob mob, Vec3 chosen) {
		if (!mob.m_20096_())
			return chosen;
		// Probes two blocks along the heading. The m_45573_ value there, read as a height, gives
		// slope = (height − feet y)/2.5, and a non-positive value counts as flat.
		double probeX = entity.m_20185_() + chosen.f_82479_ * 2.0;
		double probeZ = entity.m_20189_() + chosen.f_82481_ * 2.0;
		double terrain = world.m_45573_(BlockPos.m_274561_(probeX, entity.m_20186_() + 0.5, probeZ));
		double slope = terrain > 0 ? (terrain - entity.m_20186_()) / 2.5 : 0;
		// Flat ground allows y in −0.10..0.35, while a rise of 2 blocks (slope 0.8) widens the top
		// to 0.55. The vector is renormalised afterwards, so the bounds apply to y before
		// normalising.
		double yLow = Math.max(-0.45, Math.min(-0.10, slope - 0.08));
		double yHigh = Math.min(0.55, Math.max(0.35, slope + 0.15));
		chosen = new Vec3(chosen.f_82479_, Math.max(yLow, Math.min(yHigh, chosen.f_82480_)), chosen.f_82481_);
		double ml = chosen.m_82553_();
		return ml > 1e-6 ? chosen.m_82490_(1.0 / ml) : chosen;
	}
	/**
	 * Accepts the memory chain when its first waypoint lies within about 110 degrees (cosine above
	 * −0.35) of either the goal direction or the fire heading; a waypoint on top of the entity is
	 * rejected.
	 */
	private static boolean memoryDirectionStillUseful(Vec3 curr, Vec3 firstLm, Vec3 target, Vec3 fire) {
		Vec3 toMemory = firstLm.m_82546_(curr);
		if (toMemory.m_82556_() < 1e-8)
			return false;
		Vec3 memoryDir = toMemory.m_82541_();
		double bestDot = -1.0;
		Vec3 toTarget = target.m_82546_(curr);
		if (toTarget.m_82556_() > 1e-8)
			bestDot = Math.max(bestDot, memoryDir.m_82526_(toTarget.m_82541_()));
		if (fire.m_82556_() > 1e-8)
			bestDot = Math.max(bestDot, memoryDir.m_82526_(fire.m_82541_()));
		return bestDot > -0.35;
	}
	/**
	 * Writes the heading and path_valid; path_tx/ty/tz change only when a first waypoint is given,
	 * so older values otherwise remain. It also stores flash_estimate_m = max(flashdrive3,
	 * clamp(round(fd2/2), 1, 4)) plus horizontal speed; fd2 = 5 gives round(2.5) = 3.
	 */
	private static void publishDirection(Entity entity, Vec3 chosen, Vec3 firstLm, boolean pathValid) {
		entity.getPersistentData().m_128347_("pathfindingx", chosen.f_82479_);
		entity.getPersistentData().m_128347_("pathfindingy", chosen.f_82480_);
		entity.getPersistentData().m_128347_("pathfindingz", chosen.f_82481_);
		entity.getPersistentData().m_128379_("path_valid", pathValid);
								if (firstLm != null) {
			entity.getPersistentData().m_128347_("path_tx", firstLm.f_82479_);
			entity.getPersistentData().m_128347_("path_ty", firstLm.f_82480_);
			entity.getPersistentData().m_128347_("path_tz", firstLm.f_82481_);
		}
		double fd2 = entity.getPersistentData().m_128459_("flashdrive2");
		int maxSteps = Math.max(1, Math.min(4, (int) Math.round(fd2 / 2.0)));
		double teleM = Math.max(entity.getPersistentData().m_128459_("flashdrive3"), maxSteps);
		Vec3 vel = entity.m_20184_();
		entity.getPersistentData().m_128347_("flash_estimate_m", teleM + Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_));
	}
	/**
	 * Resets only the pf3d chain text and its age.
	 */
	private static void clearChainCache(Entity entity) {
		entity.getPersistentData().m_128359_("pf3d_chain", "");
		entity.getPersistentData().m_128405_("pf3d_age", 0);
	}
	/**
	 * Plans a waypoint chain in two octree passes sharing one leaf budget and returns the fine
	 * result when it exists, otherwise the coarse one, or null when both fail.
	 */
	private static double[] buildVoxelPath(Level lvl, Entity e, Vec3 start, Vec3 goal, boolean inFluid, boolean inAir, double nonground,
			double[] oldChainForBudget, boolean funnelAllowed) {
		// The guide count is stored even when it is zero, so the debug line reports the funnel as
		// off.
		double[] funnelGuide = funnelAllowed ? buildFunnelGuide(lvl, e, start, goal) : null;
		int funnelGuideCount = funnelGuide != null ? funnelGuide.length / 3 : 0;
		e.getPersistentData().m_128405_("pf_funnel_guide_count", funnelGuideCount);
		// aa05, clamped to 0..1, scales the funnel penalty down: aa05 0.25 gives scale 0.75, and
		// aa05 1 turns the funnel bias off.
		double aa05ForFunnel = Math.max(0.0, Math.min(1.0, e.getPersistentData().m_128459_("aa05")));
		double funnelPenaltyScale = FUNNEL_COST_MAX_PENALTY * (1.0 - aa05ForFunnel);
		e.getPersistentData().m_128347_("pf_funnel_penalty_scale", funnelPenaltyScale);
				boolean corridorFirst = true;
		// Coarse pass over the whole area, then a fine pass restricted to a corridor around the coarse result.
		if (corridorFirst) {
			int[] leafCount = { 0 };
						// Coarse pass with 16-block minimum cells over the whole sphere; the old
						// chain plus the funnel guide mark the areas that keep priority past the
						// soft cap.
						double[] budgetGuide = mergeChains(oldChainForBudget, funnelGuide);
			double[] coarse = buildVoxelPathPass(lvl, e, start, goal, inFluid, nonground, budgetGuide, VOXEL_COARSE_MIN_SIZE, null, 0, leafCount,
									funnelGuide, funnelPenaltyScale);
						// The fine pass uses 4-block cells and keeps the leafCount of the coarse
						// pass, so a coarse pass that reached 5000 leaves no room for it.
						double[] guideChain = mergeChains(mergeChains(coarse, oldChainForBudget), funnelGuide);
			double[] fine = null;
			if (leafCount[0] < VOXEL_LEAF4_HARD_CAP) {
				// Without a coarse route the corridor is null, and the fine pass then covers the
				// whole sphere.
				double[] fineCorridor = (coarse != null) ? mergeChains(coarse, funnelGuide) : null;
				fine = buildVoxelPathPass(lvl, e, start, goal, inFluid, nonground, guideChain, 4, fineCorridor, VOXEL_FINE_CORRIDOR_R, leafCount,
										funnelGuide, funnelPenaltyScale);
			}
			e.getPersistentData().m_128405_("pf_voxel_leafCount", leafCount[0]);
			return fine != null ? fine : coarse;
		}
		double midX = (start.f_82479_ + goal.f_82479_) * 0.5;
		double midY = (start.f_82480_ + goal.f_82480_) * 0.5;
		double midZ = (start.f_82481_ + goal.f_82481_) * 0.5;
		double dist = start.m_82554_(goal);
		double radius = VOXEL_MAX_RADIUS;
		double rSq = radius * radius;
		double originX = Math.floor(midX / 4) * 4;
		double originY = Math.floor(midY / 4) * 4;
		double originZ = Math.floor(midZ / 4) * 4;
				ThreadLocalRandom rng = ThreadLocalRandom.current();
		double jitterX = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		double jitterY = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		double jitterZ = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		List<double[]> nodes = new ArrayList<>(); 
		int topSize = 64;
		int minSize = 4;
		int loX = ifloor(midX - radius, topSize) - 1, hiX = ifloor(midX + radius, topSize) + 1;
		int loY = ifloor(midY - radius, topSize) - 1, hiY = ifloor(midY + radius, topSize) + 1;
		int loZ = ifloor(midZ - radius, topSize) - 1, hiZ = ifloor(midZ + radius, topSize) + 1;
				int[] leafCount = { 0 };
		outer: for (int gx = loX; gx <= hiX; gx++) {
			for (int gy = loY; gy <= hiY; gy++) {
				for (int gz = loZ; gz <= hiZ; gz++) {
					if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
						break outer;
					octreeCollect(lvl, gx * topSize + jitterX, gy * topSize + jitterY, gz * topSize + jitterZ, topSize, minSize, rSq, midX,
							midY, midZ, start, goal, nodes, leafCount, start, oldChainForBudget);
				}
			}
		}
		e.getPersistentData().m_128405_("pf_voxel_leafCount", leafCount[0]);
		int N = nodes.size();
		if (N < 2)
			return null;
		HashMap<Long, List<Integer>> buckets = new HashMap<>();
		int BUCKET_RES = 16;
		for (int i = 0; i < N; i++) {
			double[] n = nodes.get(i);
			long bk = pk(ifloor(n[0], BUCKET_RES), ifloor(n[1], BUCKET_RES), ifloor(n[2], BUCKET_RES));
			buckets.computeIfAbsent(bk, k -> new ArrayList<>()).add(i);
		}
		int startIdx = -1, goalIdx = -1;
		double sBest = Double.MAX_VALUE, gBest = Double.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			double[] n = nodes.get(i);
			double ds = dsq(n[0] - start.f_82479_, n[1] - start.f_82480_, n[2] - start.f_82481_);
			double dg = dsq(n[0] - goal.f_82479_, n[1] - goal.f_82480_, n[2] - goal.f_82481_);
			if (ds < sBest) {
				sBest = ds;
				startIdx = i;
			}
			if (dg < gBest) {
				gBest = dg;
				goalIdx = i;
			}
		}
		if (startIdx < 0 || goalIdx < 0 || startIdx == goalIdx)
			return null;
		double[] gScore = new double[N];
		int[] cameFrom = new int[N];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[startIdx] = 0;
		double[] goalPos = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
				double[] sp = nodes.get(startIdx);
		open.add(new double[] { Math.sqrt(dsq(sp[0] - goalPos[0], sp[1] - goalPos[1], sp[2] - goalPos[2])), startIdx });
		boolean[] closed = new boolean[N];
		boolean found = false;
		int iters = 0;
		while (!open.isEmpty() && iters++ < VOXEL_ASTAR_MAX_ITER) {
			double[] top = open.poll();
			int ci = (int) top[1];
			if (ci == goalIdx) {
				found = true;
				break;
			}
			if (closed[ci])
				continue;
			closed[ci] = true;
			double[] cn = nodes.get(ci);
			int bx = ifloor(cn[0], BUCKET_RES), by = ifloor(cn[1], BUCKET_RES), bz = ifloor(cn[2], BUCKET_RES);
			for (int dx = -2; dx <= 2; dx++) {
				for (int dy = -2; dy <= 2; dy++) {
					for (int dz = -2; dz <= 2; dz++) {
						List<Integer> bucket = buckets.get(pk(bx + dx, by + dy, bz + dz));
						if (bucket == null)
							continue;
						for (int ni : bucket) {
							if (closed[ni])
								continue;
							double[] nn = nodes.get(ni);
							double maxRes = Math.max(cn[3], nn[3]);
							double maxDSq = maxRes * 1.5 * maxRes * 1.5;
							double edgeSq = dsq(nn[0] - cn[0], nn[1] - cn[1], nn[2] - cn[2]);
							if (edgeSq > maxDSq)
								continue;
							Vec3 nFrom = new Vec3(cn[0], cn[1], cn[2]);
							Vec3 nTo = new Vec3(nn[0], nn[1], nn[2]);
							if (!clipClear(lvl, e, nFrom, nTo, inFluid))
								continue;
							double edgeCost = Math.sqrt(edgeSq);
							double avgClearance = (cn[4] + nn[4]) * 0.5;
							double wallPenalty = 1.0 + 2.0 * (1.0 - avgClearance);
														double funnelBias = funnelGuideCostBias(cn, nn, funnelGuide, funnelPenaltyScale);
							double tentG = gScore[ci] + edgeCost * wallPenalty * funnelBias;
							if (tentG < gScore[ni]) {
								cameFrom[ni] = ci;
								gScore[ni] = tentG;
								double h = Math.sqrt(dsq(nn[0] - goalPos[0], nn[1] - goalPos[1], nn[2] - goalPos[2]));
								open.add(new double[] { tentG + h, ni });
							}
						}
					}
				}
			}
		}
		if (!found)
			return null;
		List<Vec3> path = new ArrayList<>();
		for (int ci = goalIdx; ci >= 0; ci = cameFrom[ci]) {
			double[] n = nodes.get(ci);
			path.add(0, new Vec3(n[0], n[1], n[2]));
		}
		if (path.size() < 2)
			return null;
		{
			List<Vec3> smooth = new ArrayList<>();
			smooth.add(path.get(0));
			for (int si = 0; si < path.size() - 1;) {
				int furthest = si + 1;
				for (int j = path.size() - 1; j > si + 1; j--) {
					if (sweepClear(lvl, e, path.get(si), path.get(j), inFluid)) {
						furthest = j;
						break;
					}
				}
				smooth.add(path.get(furthest));
				si = furthest;
			}
			List<Vec3> waypoints = new ArrayList<>();
			for (int s = 0; s < smooth.size() - 1; s++) {
				Vec3 a = smooth.get(s), b = smooth.get(s + 1);
				double segLen = a.m_82554_(b);
				int steps = Math.max(1, (int) Math.ceil(segLen / VOXEL_WAYPOINT_SPACING));
				int startStep = s == 0 ? 1 : 0;
				for (int step = startStep; step < steps; step++) {
					double t = (double) step / steps;
					waypoints.add(new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t));
				}
			}
			waypoints.add(smooth.get(smooth.size() - 1));
			if (waypoints.isEmpty())
				return null;
			double[] result = new double[waypoints.size() * 3];
			for (int i = 0; i < waypoints.size(); i++) {
				Vec3 v = waypoints.get(i);
				result[i * 3] = v.f_82479_;
				result[i * 3 + 1] = v.f_82480_;
				result[i * 3 + 2] = v.f_82481_;
			}
			return result;
		}
	}
	// Builds an octree of open cells around the start/goal midpoint, runs A* over them and smooths the result into waypoints.
	private static double[] buildVoxelPathPass(Level lvl, Entity e, Vec3 start, Vec3 goal, boolean inFluid, double nonground,
			double[] oldChainForBudget, int minSize, double[] corridorChain, double corridorRadius, int[] leafCount, double[] funnelGuide,
			double funnelPenaltyScale) {
		double midX = (start.f_82479_ + goal.f_82479_) * 0.5;
		double midY = (start.f_82480_ + goal.f_82480_) * 0.5;
		double midZ = (start.f_82481_ + goal.f_82481_) * 0.5;
		double radius = VOXEL_MAX_RADIUS;
		double rSq = radius * radius;
				// Jitter is drawn on every pass, so the coarse and fine grids are offset
				// independently of each other.
				ThreadLocalRandom rng = ThreadLocalRandom.current();
		double jitterX = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		double jitterY = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		double jitterZ = rng.nextDouble(-VOXEL_GRID_JITTER, VOXEL_GRID_JITTER);
		List<double[]> nodes = new ArrayList<>();
		int topSize = 64;
		// The bounds span 192 blocks, exactly three 64-block cells, plus one extra cell per side,
		// so each axis always has 6 top-level cells and the grid has 216.
		int loX = ifloor(midX - radius, topSize) - 1, hiX = ifloor(midX + radius, topSize) + 1;
		int loY = ifloor(midY - radius, topSize) - 1, hiY = ifloor(midY + radius, topSize) + 1;
		int loZ = ifloor(midZ - radius, topSize) - 1, hiZ = ifloor(midZ + radius, topSize) + 1;
		outer: for (int gx = loX; gx <= hiX; gx++) {
			for (int gy = loY; gy <= hiY; gy++) {
				for (int gz = loZ; gz <= hiZ; gz++) {
					if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
						break outer;
					// With a corridor given, cells far from it are cut whole before any block
					// lookups.
					if (corridorChain != null && corridorRadius > 0) {
						octreeCollectCorridor(lvl, gx * topSize + jitterX, gy * topSize + jitterY, gz * topSize + jitterZ, topSize, minSize, rSq,
								midX, midY, midZ, start, goal, nodes, leafCount, start, oldChainForBudget, corridorChain, corridorRadius);
					} else {
						octreeCollect(lvl, gx * topSize + jitterX, gy * topSize + jitterY, gz * topSize + jitterZ, topSize, minSize, rSq, midX,
								midY, midZ, start, goal, nodes, leafCount, start, oldChainForBudget);
					}
				}
			}
		}
		int N = nodes.size();
		if (N < 2)
			return null;
		// Nodes are bucketed on a 16-block grid; the neighbour search looks only at the 5×5×5
		// buckets around a node, up to two buckets away on each axis.
		HashMap<Long, List<Integer>> buckets = new HashMap<>();
		int BUCKET_RES = 16;
		for (int i = 0; i < N; i++) {
			double[] n = nodes.get(i);
			long bk = pk(ifloor(n[0], BUCKET_RES), ifloor(n[1], BUCKET_RES), ifloor(n[2], BUCKET_RES));
			buckets.computeIfAbsent(bk, k -> new ArrayList<>()).add(i);
		}
		// Start and goal snap to the nearest node centre; if both snap to the same node, there is
		// nothing to search.
		int startIdx = -1, goalIdx = -1;
		double sBest = Double.MAX_VALUE, gBest = Double.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			double[] n = nodes.get(i);
			double ds = dsq(n[0] - start.f_82479_, n[1] - start.f_82480_, n[2] - start.f_82481_);
			double dg = dsq(n[0] - goal.f_82479_, n[1] - goal.f_82480_, n[2] - goal.f_82481_);
			if (ds < sBest) {
				sBest = ds;
				startIdx = i;
			}
			if (dg < gBest) {
				gBest = dg;
				goalIdx = i;
			}
		}
		if (startIdx < 0 || goalIdx < 0 || startIdx == goalIdx)
			return null;
		double[] gScore = new double[N];
		int[] cameFrom = new int[N];
		Arrays.fill(gScore, Double.MAX_VALUE);
		Arrays.fill(cameFrom, -1);
		gScore[startIdx] = 0;
		double[] goalPos = nodes.get(goalIdx);
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		double[] sp = nodes.get(startIdx);
		open.add(new double[] { Math.sqrt(dsq(sp[0] - goalPos[0], sp[1] - goalPos[1], sp[2] - goalPos[2])), startIdx });
		boolean[] closed = new boolean[N];
		boolean found = false;
		int iters = 0;
		// A* with lazy deletion: stale queue entries for closed nodes are skipped, the heuristic
		// is straight-line distance to the goal node, and the iteration cap counts stale polls
		// too.
		while (!open.isEmpty() && iters++ < VOXEL_ASTAR_MAX_ITER) {
			double[] top = open.poll();
			int ci = (int) top[1];
			// Success is declared when the goal is polled, not when it is first reached.
			if (ci == goalIdx) {
				found = true;
				break;
			}
			if (closed[ci])
				continue;
			closed[ci] = true;
			double[] cn = nodes.get(ci);
			int bx = ifloor(cn[0], BUCKET_RES), by = ifloor(cn[1], BUCKET_RES), bz = ifloor(cn[2], BUCKET_RES);
			for (int dx = -2; dx <= 2; dx++) {
				for (int dy = -2; dy <= 2; dy++) {
					for (int dz = -2; dz <= 2; dz++) {
						List<Integer> bucket = buckets.get(pk(bx + dx, by + dy, bz + dz));
						if (bucket == null)
							continue;
						for (int ni : bucket) {
							if (closed[ni])
								continue;
							double[] nn = nodes.get(ni);
							// Edges join nodes at most 1.5 times the larger cell size apart. Two
							// 4-block cells allow 6, so face neighbours (4) and planar diagonals
							// (5.66) link but 3D diagonals (6.93) do not.
							double maxRes = Math.max(cn[3], nn[3]);
							double maxDSq = maxRes * 1.5 * maxRes * 1.5;
							double edgeSq = dsq(nn[0] - cn[0], nn[1] - cn[1], nn[2] - cn[2]);
							if (edgeSq > maxDSq)
								continue;
							Vec3 nFrom = new Vec3(cn[0], cn[1], cn[2]);
							Vec3 nTo = new Vec3(nn[0], nn[1], nn[2]);
							// Each candidate edge also needs an unobstructed ray between the two
							// centres.
							if (!clipClear(lvl, e, nFrom, nTo, inFluid))
								continue;
							double edgeCost = Math.sqrt(edgeSq);
							double avgClearance = (cn[4] + nn[4]) * 0.5;
							// Cost = length × wall penalty × funnel bias, where the penalty runs
							// from 1 at average clearance 1 to 3 at clearance 0. An edge of length
							// 4 at clearance 0.5 with bias 1.375 costs 4·2·1.375 = 11.
							double wallPenalty = 1.0 + 2.0 * (1.0 - avgClearance);
														double funnelBias = funnelGuideCostBias(cn, nn, funnelGuide, funnelPenaltyScale);
							double tentG = gScore[ci] + edgeCost * wallPenalty * funnelBias;
							if (tentG < gScore[ni]) {
								cameFrom[ni] = ci;
								gScore[ni] = tentG;
								double h = Math.sqrt(dsq(nn[0] - goalPos[0], nn[1] - goalPos[1], nn[2] - goalPos[2]));
								open.add(new double[] { tentG + h, ni });
							}
						}
					}
				}
			}
		}
		if (!found)
			return null;
		// The path is rebuilt from the goal back through cameFrom, ending at the start, whose
		// entry is −1.
		List<Vec3> path = new ArrayList<>();
		for (int ci = goalIdx; ci >= 0; ci = cameFrom[ci]) {
			double[] n = nodes.get(ci);
			path.add(0, new Vec3(n[0], n[1], n[2]));
		}
		if (path.size() < 2)
			return null;
		List<Vec3> smooth = new ArrayList<>();
		smooth.add(path.get(0));
		// Greedy smoothing: from each kept point, the farthest later point the body can sweep to
		// becomes the next, scanning from the end; the immediate successor is kept when none is
		// clear.
		for (int si = 0; si < path.size() - 1;) {
			int furthest = si + 1;
			for (int j = path.size() - 1; j > si + 1; j--) {
				if (sweepClear(lvl, e, path.get(si), path.get(j), inFluid)) {
					furthest = j;
					break;
				}
			}
			smooth.add(path.get(furthest));
			si = furthest;
		}
		List<Vec3> waypoints = new ArrayList<>();
		// Waypoints are at most 8 blocks apart: a 20-block segment gets ceil(20/8) = 3 steps at t
		// = 0, 1/3 and 2/3. The first segment skips t = 0, the start itself, and the final point
		// is appended last.
		for (int s = 0; s < smooth.size() - 1; s++) {
			Vec3 a = smooth.get(s), b = smooth.get(s + 1);
			double segLen = a.m_82554_(b);
			int steps = Math.max(1, (int) Math.ceil(segLen / VOXEL_WAYPOINT_SPACING));
			int startStep = s == 0 ? 1 : 0;
			for (int step = startStep; step < steps; step++) {
				double t = (double) step / steps;
				waypoints.add(new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t));
			}
		}
		waypoints.add(smooth.get(smooth.size() - 1));
		if (waypoints.isEmpty())
			return null;
		double[] result = new double[waypoints.size() * 3];
		for (int i = 0; i < waypoints.size(); i++) {
			Vec3 v = waypoints.get(i);
			result[i * 3] = v.f_82479_;
			result[i * 3 + 1] = v.f_82480_;
			result[i * 3 + 2] = v.f_82481_;
		}
		return result;
	}
	/**
	 * Concatenates two flat chains. An argument shorter than one point counts as absent, both
	 * absent gives null, and with only one present that input array itself is returned.
	 */
	private static double[] mergeChains(double[] a, double[] b) {
		boolean hasA = a != null && a.length >= 3;
		boolean hasB = b != null && b.length >= 3;
		if (!hasA)
			return hasB ? b : null;
		if (!hasB)
			return a;
		double[] result = new double[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
	
	// Spiral of guide points winding in toward the goal; with a steep approach it first widens, then descends.
	private static double[] buildFunnelGuide(Level lvl, Entity entity, Vec3 start, Vec3 goal) {
		double dist = start.m_82554_(goal);
		// A goal that is too far, too close, or nearly straight above or below gives no guide.
		if (dist >= FUNNEL_ACTIVATION_DISTANCE || dist <= 8.0)
			return null;
		double dx = start.f_82479_ - goal.f_82479_;
		double dz = start.f_82481_ - goal.f_82481_;
		double horizontalDist = Math.sqrt(dx * dx + dz * dz);
		if (horizontalDist < 2.0)
			return null;
		double dir = entity.getPersistentData().m_128459_("dir");
		// The winding sense follows the sign of the entity's dir value, and the spiral starts at
		// the entity's bearing as seen from the goal.
		double turnSign = dir < 0.0 ? -1.0 : 1.0;
		double baseAngle = Math.atan2(dz, dx);
		// Start radius = dist·0.28 clamped to 4–9, but never beyond the horizontal distance; dist
		// 30 gives 8.4.
		double startRadius = Math.min(horizontalDist, Math.min(9.0, Math.max(4.0, dist * 0.28)));
		double dy = start.f_82480_ - goal.f_82480_;
		double absDy = Math.abs(dy);
		double dis5 = entity.getPersistentData().m_128459_("dis5");
				// An overhead approach needs a vertical gap larger than the horizontal one and
				// dis5 in (0, 52].
				boolean overheadApproach = dis5 > 0.0 && dis5 <= FUNNEL_OVERHEAD_DIS5_MAX && absDy > horizontalDist;
				double phase1Radius = startRadius;
		double phase1Dy = 0.0;
		double tFlat = 0.0;
		if (overheadApproach) {
			// Phase one widens the radius while descending a third of the excess height. Example:
			// absDy 30 and start radius 9 give a drop of 7 and radius 23, under the 24 cap.
			// Phase-one work is 23 − 9 + 7 = 21 against phase-two work (23 − 1.5) + (30 − 7) =
			// 44.5, so tFlat = 21/65.5 ≈ 0.32.
			double phase1DyIdeal = Math.max(0.0, (absDy - startRadius) / 3.0);
			double phase1RadiusIdeal = absDy - phase1DyIdeal;
						if (phase1RadiusIdeal > FUNNEL_OVERHEAD_MAX_RADIUS) {
				phase1Radius = FUNNEL_OVERHEAD_MAX_RADIUS;
				phase1Dy = Math.max(0.0, absDy - phase1Radius);
			} else {
				phase1Radius = phase1RadiusIdeal;
				phase1Dy = phase1DyIdeal;
			}
						double phase1Work = phase1Radius - startRadius + phase1Dy;
			double phase2Work = (phase1Radius - FUNNEL_END_RADIUS) + (absDy - phase1Dy);
			double totalWork = phase1Work + phase2Work;
			tFlat = totalWork > 1e-6 ? phase1Work / totalWork : 0.5;
			tFlat = Math.max(FUNNEL_OVERHEAD_TFLAT_MIN, Math.min(FUNNEL_OVERHEAD_TFLAT_MAX, tFlat));
		}
				// The phase-one descent carries the sign of the start height minus the goal
				// height, so it moves toward the goal whether the goal is above or below.
				double phase1DyActual = Math.signum(dy) * phase1Dy;
		double yStartPhase2 = start.f_82480_ - phase1DyActual;
				// When the approach is not overhead, tFlat is stored as 0 and r1 as the start
				// radius.
				entity.getPersistentData().m_128347_("pf_funnel_overhead_tflat", tFlat);
		entity.getPersistentData().m_128347_("pf_funnel_overhead_r1", phase1Radius);
		List<Vec3> guide = new ArrayList<>();
		AABB baseBox = entity.m_20191_();
		for (int i = 0; i < FUNNEL_SAMPLES; i++) {
			// t runs over 1/41 … 40/41, excluding both ends, and the angle covers 5 full turns.
			double t = (i + 1.0) / (FUNNEL_SAMPLES + 1.0);
			double angle = baseAngle + turnSign * Math.PI * 2.0 * FUNNEL_TURNS * t;
						double radius, y;
			if (overheadApproach && t <= tFlat) {
								double tp = t / tFlat;
				radius = startRadius + (phase1Radius - startRadius) * tp;
				y = start.f_82480_ - phase1DyActual * tp;
			} else if (overheadApproach) {
								double tp = (t - tFlat) / (1.0 - tFlat);
				radius = phase1Radius + (FUNNEL_END_RADIUS - phase1Radius) * tp;
				y = yStartPhase2 + (goal.f_82480_ - yStartPhase2) * tp;
			} else {
								// Plain funnel: the radius shrinks linearly to 1.5 while the
								// height moves linearly to the goal's height.
								radius = startRadius + (FUNNEL_END_RADIUS - startRadius) * t;
				y = start.f_82480_ + (goal.f_82480_ - start.f_82480_) * t;
			}
			Vec3 point = new Vec3(goal.f_82479_ + Math.cos(angle) * radius, y, goal.f_82481_ + Math.sin(angle) * radius);
			// Samples inside a block for which m_280296_ holds, or where the entity's box (shifted
			// from start to the point) collides, are skipped; fewer than 8 survivors gives no
			// guide.
			if (lvl.m_8055_(BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_)).m_280296_())
				continue;
			AABB moved = baseBox.m_82386_(point.f_82479_ - start.f_82479_, point.f_82480_ - start.f_82480_, point.f_82481_ - start.f_82481_);
			if (!lvl.m_45756_(entity, moved))
				continue;
			guide.add(point);
		}
		if (guide.size() < FUNNEL_MIN_GUIDE_POINTS)
			return null;
		double[] result = new double[guide.size() * 3];
		for (int i = 0; i < guide.size(); i++) {
			Vec3 p = guide.get(i);
			result[i * 3] = p.f_82479_;
			result[i * 3 + 1] = p.f_82480_;
			result[i * 3 + 2] = p.f_82481_;
		}
		return result;
	}
	// Edge cost multiplier that grows with the distance of the edge midpoint from the nearest guide point.
	private static double funnelGuideCostBias(double[] a, double[] b, double[] guide, double penaltyScale) {
		// With no guide, or a zero scale, the cost is left unchanged.
		if (guide == null || guide.length < 3 || penaltyScale <= 0.0)
			return 1.0;
		double mx = (a[0] + b[0]) * 0.5;
		double my = (a[1] + b[1]) * 0.5;
		double mz = (a[2] + b[2]) * 0.5;
		double bestSq = Double.MAX_VALUE;
		int count = guide.length / 3;
		for (int i = 0; i < count; i++) {
			double dx = mx - guide[i * 3];
			double dy = my - guide[i * 3 + 1];
			double dz = mz - guide[i * 3 + 2];
			bestSq = Math.min(bestSq, dsq(dx, dy, dz));
		}
		// Bias = 1 + penaltyScale·min(1, nearest/10), since FUNNEL_COST_MAX_PENALTY is 1. A
		// nearest distance of 5 with scale 0.75 gives 1.375, and at 10 or more blocks the bias is
		// 1 + scale.
		double t = Math.max(0.0, Math.min(1.0, Math.sqrt(bestSq) / FUNNEL_COST_RADIUS));
		return 1.0 + FUNNEL_COST_MAX_PENALTY * penaltyScale * t;
	}
	
	/**
	 * Same subdivision as octreeCollect, with one extra cut: cells whose centre is farther than
	 * corridorRadius plus the half diagonal from start, goal and every corridor point are dropped
	 * whole.
	 */
	private static void octreeCollectCorridor(Level lvl, double ox, double oy, double oz, int size, int minSize, double rSq, double midX,
			double midY, double midZ, Vec3 start, Vec3 goal, List<double[]> nodes, int[] leafCount, Vec3 entityPos, double[] oldChain,
			double[] corridorChain, double corridorRadius) {
		if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
			return;
		double half = size * 0.5;
		double cx = ox + half, cy = oy + half, cz = oz + half;
		// 0.866·size is half the cube's space diagonal, so dist − halfDiag is the closest any part
		// of the cell could be to the midpoint.
		double halfDiag = size * 0.866;
		double dist = Math.sqrt(dsq(cx - midX, cy - midY, cz - midZ));
		if (dist - halfDiag > Math.sqrt(rSq))
			return;
				if (!isNearCorridor(cx, cy, cz, start, goal, corridorChain, corridorRadius + halfDiag))
			return;
		boolean centerAir = !lvl.m_8055_(BlockPos.m_274561_(cx, cy, cz)).m_280296_();
		if (size <= minSize) {
			leafCount[0]++;
			if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
				return;
		}
		boolean shouldSub = false;
		if (size > minSize) {
			if (centerAir && size > 16) {
				shouldSub = true;
			} else {
				boolean mixed = false;
				if (size >= 64) {
					double step = size / 6.0;
					outer: for (int sx = 0; sx < 6; sx++) {
						for (int sy = 0; sy < 6; sy++) {
							for (int sz = 0; sz < 6; sz++) {
								if (sx == 2 && sy == 2 && sz == 2)
									continue;
								boolean sAir = !lvl
										.m_8055_(
												BlockPos.m_274561_(ox + step * (sx + 0.5), oy + step * (sy + 0.5), oz + step * (sz + 0.5)))
										.m_280296_();
								if (sAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				} else if (size >= 32) {
					double step = size / 3.0;
					outer: for (int sx = 0; sx <= 2; sx++) {
						for (int sy = 0; sy <= 2; sy++) {
							for (int sz = 0; sz <= 2; sz++) {
								if (sx == 1 && sy == 1 && sz == 1)
									continue;
								boolean sAir = !lvl
										.m_8055_(
												BlockPos.m_274561_(ox + step * (sx + 0.5), oy + step * (sy + 0.5), oz + step * (sz + 0.5)))
										.m_280296_();
								if (sAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				} else {
					double off = half - 0.5;
					outer: for (int dx = -1; dx <= 1; dx += 2) {
						for (int dy = -1; dy <= 1; dy += 2) {
							for (int dz = -1; dz <= 1; dz += 2) {
								boolean cAir = !lvl
										.m_8055_(BlockPos.m_274561_(cx + dx * off, cy + dy * off, cz + dz * off))
										.m_280296_();
								if (cAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				}
				boolean nearSG;
				if (size > 8)
					nearSG = dsq(cx - start.f_82479_, cy - start.f_82480_, cz - start.f_82481_) < 1024 || dsq(cx - goal.f_82479_, cy - goal.f_82480_, cz - goal.f_82481_) < 1024;
				else
					nearSG = dsq(cx - start.f_82479_, cy - start.f_82480_, cz - start.f_82481_) < 256 || dsq(cx - goal.f_82479_, cy - goal.f_82480_, cz - goal.f_82481_) < 256;
				shouldSub = mixed || nearSG;
			}
		}
		if (shouldSub && leafCount[0] >= VOXEL_LEAF4_SOFT_CAP) {
			if (!isNearBudgetPriority(cx, cy, cz, entityPos, oldChain))
				shouldSub = false;
		}
		if (shouldSub) {
			int cs = size / 2;
			for (int dx = 0; dx <= 1; dx++) {
				for (int dy = 0; dy <= 1; dy++) {
					for (int dz = 0; dz <= 1; dz++) {
						octreeCollectCorridor(lvl, ox + dx * cs, oy + dy * cs, oz + dz * cs, cs, minSize, rSq, midX, midY, midZ, start, goal,
								nodes, leafCount, entityPos, oldChain, corridorChain, corridorRadius);
					}
				}
			}
		} else if (centerAir) {
			double clearance = computeVoxelEllipsoidClearance(lvl, cx, cy, cz);
			nodes.add(new double[] { cx, cy, cz, size, clearance });
		}
	}
	private static boolean isNearCorridor(double cx, double cy, double cz, Vec3 start, Vec3 goal, double[] chain, double radius) {
		double rSq = radius * radius;
				if (dsq(cx - start.f_82479_, cy - start.f_82480_, cz - start.f_82481_) < rSq)
			return true;
		if (dsq(cx - goal.f_82479_, cy - goal.f_82480_, cz - goal.f_82481_) < rSq)
			return true;
				if (chain == null)
			return false;
		int count = chain.length / 3;
		for (int i = 0; i < count; i++) {
			if (dsq(cx - chain[i * 3], cy - chain[i * 3 + 1], cz - chain[i * 3 + 2]) < rSq)
				return true;
		}
		return false;
	}
	/**
	 * Recursive octree over the cell at (ox, oy, oz) with edge length size. It either splits the
	 * cell into eight half-size children or keeps it as a leaf, and only kept cells whose centre
	 * block is air are added as nodes {x, y, z, size, clearance}.
	 */
	private static void octreeCollect(Level lvl, double ox, double oy, double oz, int size, int minSize, double rSq, double midX, double midY,
			double midZ, Vec3 start, Vec3 goal, List<double[]> nodes, int[] leafCount, Vec3 entityPos, double[] oldChain) {
		if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
			return;
		double half = size * 0.5;
		double cx = ox + half, cy = oy + half, cz = oz + half;
		double halfDiag = size * 0.866;
		double dist = Math.sqrt(dsq(cx - midX, cy - midY, cz - midZ));
		if (dist - halfDiag > Math.sqrt(rSq))
			return;
		boolean centerAir = !lvl.m_8055_(BlockPos.m_274561_(cx, cy, cz)).m_280296_();
		// Every cell that reaches minimum size counts toward the budget, whether or not it becomes
		// a node; at 5000 that cell is abandoned.
		if (size <= minSize) {
			leafCount[0]++;
			if (leafCount[0] >= VOXEL_LEAF4_HARD_CAP)
				return;
		}
		boolean shouldSub = false;
		if (size > minSize) {
			// Air-centred cells larger than 16 always split, so open space is refined to 16-block
			// cells before the content test applies.
			if (centerAir && size > 16) {
				shouldSub = true;
			} else {
				boolean mixed = false;
				// The content test looks for any sample whose air state differs from the centre's.
				// 64-block cells use a 6×6×6 grid of sub-cell centres (skipping index 2,2,2),
				// 32-block cells a 3×3×3 grid without its middle, and smaller cells the 8 corners
				// inset by half a block.
				if (size >= 64) {
					double step = size / 6.0;
					outer: for (int sx = 0; sx < 6; sx++) {
						for (int sy = 0; sy < 6; sy++) {
							for (int sz = 0; sz < 6; sz++) {
								if (sx == 2 && sy == 2 && sz == 2)
									continue;
								boolean sAir = !lvl
										.m_8055_(
												BlockPos.m_274561_(ox + step * (sx + 0.5), oy + step * (sy + 0.5), oz + step * (sz + 0.5)))
										.m_280296_();
								if (sAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				} else if (size >= 32) {
					double step = size / 3.0;
					outer: for (int sx = 0; sx <= 2; sx++) {
						for (int sy = 0; sy <= 2; sy++) {
							for (int sz = 0; sz <= 2; sz++) {
								if (sx == 1 && sy == 1 && sz == 1)
									continue;
								boolean sAir = !lvl
										.m_8055_(
												BlockPos.m_274561_(ox + step * (sx + 0.5), oy + step * (sy + 0.5), oz + step * (sz + 0.5)))
										.m_280296_();
								if (sAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				} else {
					double off = half - 0.5;
					outer: for (int dx = -1; dx <= 1; dx += 2) {
						for (int dy = -1; dy <= 1; dy += 2) {
							for (int dz = -1; dz <= 1; dz += 2) {
								boolean cAir = !lvl
										.m_8055_(BlockPos.m_274561_(cx + dx * off, cy + dy * off, cz + dz * off))
										.m_280296_();
								if (cAir != centerAir) {
									mixed = true;
									break outer;
								}
							}
						}
					}
				}
				// Cells near the start or goal also split: within 32 blocks for cells larger than
				// 8, within 16 for cells of 8 or smaller.
				boolean nearSG = false;
				if (size > 8)
					nearSG = dsq(cx - start.f_82479_, cy - start.f_82480_, cz - start.f_82481_) < 1024 || dsq(cx - goal.f_82479_, cy - goal.f_82480_, cz - goal.f_82481_) < 1024;
				else
					nearSG = dsq(cx - start.f_82479_, cy - start.f_82480_, cz - start.f_82481_) < 256 || dsq(cx - goal.f_82479_, cy - goal.f_82480_, cz - goal.f_82481_) < 256;
				shouldSub = mixed || nearSG;
			}
		}
		// Past 4000 counted leaves, splitting continues only near the entity or the old chain.
		if (shouldSub && leafCount[0] >= VOXEL_LEAF4_SOFT_CAP) {
			if (!isNearBudgetPriority(cx, cy, cz, entityPos, oldChain))
				shouldSub = false;
		}
		// A cell kept whole with a solid centre adds nothing, so obstacles are left out of the
		// node set rather than marked in it.
		if (shouldSub) {
			int cs = size / 2;
			for (int dx = 0; dx <= 1; dx++) {
				for (int dy = 0; dy <= 1; dy++) {
					for (int dz = 0; dz <= 1; dz++) {
						octreeCollect(lvl, ox + dx * cs, oy + dy * cs, oz + dz * cs, cs, minSize, rSq, midX, midY, midZ, start, goal, nodes,
								leafCount, entityPos, oldChain);
					}
				}
			}
		} else if (centerAir) {
			double clearance = computeVoxelEllipsoidClearance(lvl, cx, cy, cz);
			nodes.add(new double[] { cx, cy, cz, size, clearance });
		}
	}
	// 0..1 openness: probes growing ellipsoid shells and returns at the first solid block hit.
	private static double computeVoxelEllipsoidClearance(Level lvl, double cx, double cy, double cz) {
		for (double rel : VOXEL_CLEARANCE_LAYERS) {
			for (double[] dir : VOXEL_CLEARANCE_DIRS) {
				double px = cx + dir[0] * VOXEL_CLEARANCE_R_HORIZ * rel;
				double py = cy + dir[1] * VOXEL_CLEARANCE_R_VERT * rel;
				double pz = cz + dir[2] * VOXEL_CLEARANCE_R_HORIZ * rel;
				if (isVoxelOpennessSolid(lvl, px, py, pz)) {
					// A hit on the innermost shell gives 0, a hit on the 0.5 shell gives (0.5 −
					// 1/6)/(5/6) = 0.4, a hit on the full shell gives 1, and no hit at all also
					// gives 1.
					double clearance = (rel - VOXEL_CLEARANCE_SMALL_REL) / (1.0 - VOXEL_CLEARANCE_SMALL_REL);
					return Math.max(0.0, Math.min(1.0, clearance));
				}
			}
		}
		return 1.0;
	}
	/**
	 * Counts a point as blocking only when m_280296_ holds for its block, its fluid state passes
	 * m_76178_, and the block's description id neither ends in a grass name nor contains "vine".
	 */
	private static boolean isVoxelOpennessSolid(Level lvl, double x, double y, double z) {
		BlockState state = lvl.m_8055_(BlockPos.m_274561_(x, y, z));
		if (!state.m_280296_())
			return false;
		if (!state.m_60819_().m_76178_())
			return false;
		String id = state.m_60734_().m_7705_();
		return !id.endsWith(".grass") && !id.endsWith(".short_grass") && !id.endsWith(".tall_grass") && !id.contains("vine");
	}
	/**
	 * True within 48 blocks of the entity or within 24 of any old chain point; with a null chain,
	 * only the entity distance is checked.
	 */
	private static boolean isNearBudgetPriority(double cx, double cy, double cz, Vec3 entityPos, double[] oldChain) {
		if (entityPos != null && dsq(cx - entityPos.f_82479_, cy - entityPos.f_82480_, cz - entityPos.f_82481_) < VOXEL_PRIORITY_ENTITY_R * VOXEL_PRIORITY_ENTITY_R)
			return true;
		if (oldChain != null) {
			int count = oldChain.length / 3;
			for (int i = 0; i < count; i++) {
				if (dsq(cx - oldChain[i * 3], cy - oldChain[i * 3 + 1], cz - oldChain[i * 3 + 2]) < VOXEL_PRIORITY_CHAIN_R
						* VOXEL_PRIORITY_CHAIN_R)
					return true;
			}
		}
		return false;
	}
	/**
	 * Floor division that stays correct for negatives: −1 with res 16 gives −1, not 0.
	 */
	private static int ifloor(double v, int res) {
		return (int) Math.floor(v / res);
	}
	private static double dsq(double x, double y, double z) {
		return x * x + y * y + z * z;
	}
	// Packs three offset 21-bit coordinates into one long key.
	private static long pk(int x, int y, int z) {
		// Each coordinate must lie in −1048576..1048575 to fit its 21 bits; bucket indices of
		// world positions do.
		return ((long) (x + 1048576) << 42) | ((long) (y + 1048576) << 21) | (long) (z + 1048576);
	}
	/**
	 * Inverse of pk: masks each 21-bit field and subtracts the offset.
	 */
	private static int[] upk(long key) {
		int z = (int) (key & 0x1FFFFF) - 1048576;
		int y = (int) ((key >> 21) & 0x1FFFFF) - 1048576;
		int x = (int) ((key >> 42) & 0x1FFFFF) - 1048576;
		return new int[] { x, y, z };
	}
	/**
	 * Returns the stored pf_s array when it has at least 50 slots, otherwise a fresh zeroed array
	 * that has not been stored yet.
	 */
	private static int[] loadS(Entity e) {
		int[] s = e.getPersistentData().m_128465_("pf_s");
		return s.length >= S_SIZE ? s : new int[S_SIZE];
	}
	/**
	 * Stores the array and mirrors a few slots into named keys: aa02 and aa04 from tenths (a slot
	 * value of 25 becomes 2.5), and two flag bits as booleans.
	 */
	private static void saveS(Entity e, int[] s) {
		e.getPersistentData().m_128385_("pf_s", s);
		e.getPersistentData().m_128347_("aa02", s[S_AA02] * 0.1);
		e.getPersistentData().m_128347_("aa04", s[S_AA04] * 0.1);
		e.getPersistentData().m_128379_("pf_squeezed", (s[S_FLAGS] & F_SQUEEZE) != 0);
		e.getPersistentData().m_128379_("pf_oscillating", (s[S_FLAGS] & F_OSCIL) != 0);
	}
	private static boolean fl(int[] s, int bit) {
		return (s[S_FLAGS] & bit) != 0;
	}
	private static void flSet(int[] s, int bit, boolean v) {
		if (v)
			s[S_FLAGS] |= bit;
		else
			s[S_FLAGS] &= ~bit;
	}
	// Serialises waypoints as "x,y,z;x,y,z;...".
	private static String encodeChain(double[] chain) {
		// A null chain, or one shorter than a point, gives the empty string, which callers read as
		// no chain.
		if (chain == null || chain.length < 3)
			return "";
		StringBuilder sb = new StringBuilder();
		int count = chain.length / 3;
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(';');
			// Doubles are appended in Java's full text form, which parseDouble reads back exactly.
			sb.append(chain[i * 3]).append(',').append(chain[i * 3 + 1]).append(',').append(chain[i * 3 + 2]);
		}
		return sb.toString();
	}
	/**
	 * Inverse of encodeChain. Entries with fewer than three comma parts are skipped, an unparsable
	 * number rejects the whole string with null, and the array is trimmed to the points parsed, so
	 * "FAIL" parses to null.
	 */
	private static double[] parseChain(String raw) {
		if (raw == null || raw.isEmpty())
			return null;
		String[] entries = raw.split(";");
		double[] result = new double[entries.length * 3];
		int idx = 0;
		for (String entry : entries) {
			String[] parts = entry.split(",");
			if (parts.length >= 3) {
				try {
					result[idx++] = Double.parseDouble(parts[0]);
					result[idx++] = Double.parseDouble(parts[1]);
					result[idx++] = Double.parseDouble(parts[2]);
				} catch (NumberFormatException ex) {
					return null;
				}
			}
		}
		if (idx == 0)
			return null;
		if (idx < result.length) {
			double[] trimmed = new double[idx];
			System.arraycopy(result, 0, trimmed, 0, idx);
			return trimmed;
		}
		return result;
	}
}
