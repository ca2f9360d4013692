// Stand-in for Minecraft 1.20.1's Level: a flat world (stone up to y=63, air above, plus the blocks
// set on it), its entities, game time, difficulty and random, and records of what it emitted
// (particles, sounds, explosions, broken blocks, entities added and removed) for the console.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Level implements LevelAccessor {
	public static final int FLOOR_TOP = 63;
	private final MinecraftServer server;
	private final boolean clientSide;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final RandomSource random = RandomSource.m_216327_();
	private final RegistryAccess registries = new RegistryAccess.Frozen();
	private DamageSources damageSources;
	private Difficulty difficulty = Difficulty.NORMAL;
	private long gameTime;
	/** What happened since the last clear: category -> id -> count. */
	public final Map<String, Map<String, Integer>> records = new LinkedHashMap<>();

	protected Level(MinecraftServer server, boolean clientSide) {
		this.server = server;
		this.clientSide = clientSide;
	}

	public void record(String category, String id, int count) {
		records.computeIfAbsent(category, k -> new TreeMap<>()).merge(id, count, Integer::sum);
	}

	public static String typeId(Entity entity) {
		return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
	}

	// blocks

	@Override
	public BlockState m_8055_(BlockPos pos) {
		BlockState state = blocks.get(pos);
		return state != null ? state : (pos.getY() <= FLOOR_TOP ? Blocks.STONE : Blocks.AIR).defaultBlockState();
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (m_8055_(pos) == state)
			return false;
		blocks.put(pos, state);
		return true;
	}

	/** Event 2001 is a block breaking (its particles and sound); data is the block's state id. */
	@Override
	public void levelEvent(int type, BlockPos pos, int data) {
		if (type == 2001)
			record("blocks broken", Block.byId(data).name.toString(), 1);
	}

	public boolean isWaterAt(BlockPos pos) {
		return !m_8055_(pos).m_60819_().m_76178_();
	}

	/** The colliders of the blocks whose cells box overlaps, in world coordinates. */
	public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
		List<VoxelShape> shapes = new ArrayList<>();
		for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
			for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
				for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					AABB cell = new AABB(x, y, z, x + 1, y + 1, z + 1);
					if (!m_8055_(pos).m_60812_(this, pos).m_83281_() && cell.intersects(box))
						shapes.add(Shapes.create(cell));
				}
		return shapes;
	}

	public boolean collidesWithBlocks(AABB box) {
		return m_186434_(null, box).iterator().hasNext();
	}

	public boolean m_45756_(Entity entity, AABB box) {
		return !collidesWithBlocks(box);
	}

	// entities

	/** A snapshot of the entity list, in the order they were added. */
	public List<Entity> getAllEntities() {
		return new ArrayList<>(entities);
	}

	/** Adds the entity unless its UUID is already present or EntityJoinLevelEvent is cancelled. */
	@Override
	public boolean m_7967_(Entity entity) {
		for (Entity e : entities)
			if (!e.m_213877_() && e.m_20148_().equals(entity.m_20148_()))
				return false;
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)))
			return false;
		entities.add(entity);
		record("added", typeId(entity), 1);
		return true;
	}

	/** Drops the removed entities from the list. */
	protected void removeRemoved() {
		entities.removeIf(e -> {
			if (!e.m_213877_())
				return false;
			record("removed", typeId(e), 1);
			if (e instanceof LivingEntity && e.getRemovalReason() == Entity.RemovalReason.KILLED)
				record("deaths", typeId(e), 1);
			return true;
		});
	}

	@Override
	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity e : entities)
			if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e)))
				found.add(type.cast(e));
		return found;
	}

	@Override
	public List<? extends Player> m_6907_() {
		List<ServerPlayer> players = new ArrayList<>();
		for (Entity e : entities)
			if (e instanceof ServerPlayer player && !e.m_213877_())
				players.add(player);
		return players;
	}

	// time, rules, difficulty, random, registries

	public long m_46467_() {
		return gameTime;
	}

	public long getGameTime() {
		return m_46467_();
	}

	protected void advanceTime() {
		gameTime++;
	}

	public GameRules m_46469_() {
		return server.getGameRules();
	}

	@Override
	public LevelData m_6106_() {
		return this::m_46469_;
	}

	@Override
	public Difficulty m_46791_() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	@Override
	public MinecraftServer m_7654_() {
		return server;
	}

	@Override
	public RandomSource m_213780_() {
		return random;
	}

	@Override
	public boolean m_5776_() {
		return clientSide;
	}

	@Override
	public RegistryAccess m_9598_() {
		return registries;
	}

	public DamageSources m_269111_() {
		if (damageSources == null)
			damageSources = new DamageSources(registries);
		return damageSources;
	}

	// sounds and explosions: recorded, not played or simulated

	@Override
	public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		record("sounds", sound.getLocation().toString(), 1);
	}

	/** On a server this plays nothing, as in the game; recorded apart from the sounds sent. */
	public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
		record("local sounds", sound.getLocation().toString(), 1);
	}

	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
		m_7785_(x, y, z, sound, source, volume, pitch, distanceDelay);
	}

	public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
		record("explosions", source == null ? "no source" : typeId(source), 1);
		return new Explosion();
	}

	public enum ExplosionInteraction {
		MOB
	}
}
