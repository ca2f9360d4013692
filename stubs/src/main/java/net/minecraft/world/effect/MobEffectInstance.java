// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with a duration in ticks and an amplifier.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
	private final MobEffect effect;
	private int duration, amplifier;
	private boolean ambient, visible;

	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
	}

	public MobEffect m_19544_() {
		return effect;
	}

	public int m_19557_() {
		return duration;
	}

	public int m_19564_() {
		return amplifier;
	}

	public int getAmplifier() {
		return m_19564_();
	}

	/** Takes over a stronger amplifier, or a longer duration at the same amplifier; true if anything changed. */
	public boolean update(MobEffectInstance other) {
		boolean changed = false;
		if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) {
			amplifier = other.amplifier;
			duration = other.duration;
			changed = true;
		}
		if (!other.ambient && ambient || changed) {
			ambient = other.ambient;
			changed = true;
		}
		if (other.visible != visible) {
			visible = other.visible;
			changed = true;
		}
		return changed;
	}

	/** One tick on the entity (Regeneration heals 1 every 50 >> amplifier ticks); false once the duration has run out. */
	public boolean tick(LivingEntity entity) {
		if (duration > 0) {
			int interval = 50 >> amplifier;
			if (effect == MobEffects.f_19605_ && (interval <= 0 || duration % interval == 0) && entity.m_21223_() < entity.m_21233_())
				entity.m_5634_(1.0F);
			--duration;
		}
		return duration > 0;
	}
}
