// Stand-in for Minecraft 1.20.1's TextureSheetParticle (with SingleQuadParticle's quad size): a particle showing a sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
	protected float f_107663_;
	protected TextureAtlasSprite f_108321_;

	protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
		this.f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
	}

	public void m_108339_(SpriteSet sprites) {
		if (!this.f_107220_)
			this.f_108321_ = sprites.m_5819_(this.f_107224_, this.f_107225_);
	}
}
