// Stand-in for Minecraft 1.20.1's ServerLevel: the overworld of the stand-in server, its tick,
// entity lookup by UUID and particles sent to players (recorded by id).
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
	/** Told of every particle sent, e.g. by the client stand-in, which then counts as one more viewer; may be null. */
	public ParticleSink particleSink;

	public ServerLevel(MinecraftServer server) {
		super(server, false);
	}

	/** One server tick: game time, then each entity present at the start that is not removed. */
	public void tick() {
		advanceTime();
		for (Entity entity : getAllEntities())
			if (!entity.m_213877_())
				entity.m_8119_();
		removeRemoved();
	}

	public Entity m_8791_(UUID uuid) {
		for (Entity entity : getAllEntities())
			if (!entity.m_213877_() && entity.m_20148_().equals(uuid))
				return entity;
		return null;
	}

	public Entity getEntity(UUID uuid) {
		return m_8791_(uuid);
	}

	public Iterable<Entity> m_8583_() {
		return getAllEntities();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ServerPlayer> m_6907_() {
		return (List<ServerPlayer>) super.m_6907_();
	}

	/** Records count particles (one when count is 0) and returns the number of players they reach. */
	public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		return emitParticles(type, false, x, y, z, count, dx, dy, dz, speed);
	}

	/** As the particle command: force reaches players within 512 blocks instead of 32. */
	public int emitParticles(ParticleOptions type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		record("particles", String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(type.getType())), Math.max(count, 1));
		if (particleSink != null)
			particleSink.send(type, x, y, z, count, dx, dy, dz, speed);
		int reached = particleSink != null ? 1 : 0;
		for (ServerPlayer player : m_6907_())
			if (sq(player.m_20185_() - x) + sq(player.m_20186_() - y) + sq(player.m_20189_() - z) < sq(force ? 512 : 32))
				reached++;
		return reached;
	}

	public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		return m_8767_(type, x, y, z, count, dx, dy, dz, speed);
	}

	private static double sq(double d) {
		return d * d;
	}

	public interface ParticleSink {
		void send(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed);
	}
}
