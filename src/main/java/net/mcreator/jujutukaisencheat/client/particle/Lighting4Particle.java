/*
 * Client-side sprite particle with a provider holding a SpriteSet that builds one particle per
 * spawn, passing speeds through as velocity. It has the largest f_107663_ factor of the particle
 * classes here, 2.5. Its other values are a 0.3 by 0.3 m_107250_ call, f_107225_ 10, f_107226_ 0
 * and f_107219_ false.
 */
package net.mcreator.jujutukaisencheat.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class Lighting4Particle extends TextureSheetParticle {
	public static ParticleProvider<SimpleParticleType> provider(SpriteSet spriteSet) {
		return new Lighting4ParticleProvider(spriteSet);
	}

	public static class Lighting4ParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public Lighting4ParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		/**
		 * The particle type argument is ignored; each particle shares this provider's sprite set.
		 */
		public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new Lighting4Particle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
		}
	}

	private final SpriteSet spriteSet;

	protected Lighting4Particle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;
		this.m_107250_(0.3f, 0.3f);
		// Scales the inherited f_107663_ by 2.5; the other particle classes here use factors from
		// 1 to 2.
		this.f_107663_ *= 2.5f;
		this.f_107225_ = 10;
		this.f_107226_ = 0f;
		this.f_107219_ = false;
		this.f_107215_ = vx;
		this.f_107216_ = vy;
		this.f_107217_ = vz;
		this.m_108339_(spriteSet);
	}

	@Override
	public ParticleRenderType m_7556_() {
		return ParticleRenderType.f_107431_;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// The stored sprite set is applied again after every super.m_5989_ call.
		this.m_108339_(this.spriteSet);
	}
}
