// Stand-in for Minecraft 1.20.1's LivingEntity (with Forge 47's hooks): health from attributes,
// hurt (LivingAttackEvent first, invulnerability time, armour, resistance, absorption, knockback),
// death and tickDeath, air and drowning, effects with duration and amplifier, walking, swimming and
// falling, and LivingTickEvent each tick. Holds only the members this mod calls plus what the
// stand-in needs.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Imitates the Minecraft living entity. Health, damage, effects, air and movement are kept as
 * plain fields. Ticking runs the Forge tick event, the base tick (air, timers, death, effects) and
 * then AI plus movement.
 */
public abstract class LivingEntity extends Entity {
	private final Map<Attribute, AttributeInstance> attributes;
	private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private float health, absorption, lastHurt, speed;
	/** hurtTime, deathTime, yBodyRotO, yHeadRotO. */
	public int f_20916_, f_20919_;
	public float f_20884_, f_20886_;
	private int invulnerableTime, airSupply = 300;
	/** yBodyRot, yHeadRot. */
	public float f_20883_, f_20885_;
	protected float zza;
	protected boolean jumping;
	private boolean discardFriction;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		attributes = DefaultAttributes.m_22297_(type).createInstances();
		health = m_21233_();
		m_274367_(0.6F);
	}

	// attributes and health

	@Nullable
	public AttributeInstance m_21051_(Attribute attribute) {
		return attributes.get(attribute);
	}

	public double m_21133_(Attribute attribute) {
		AttributeInstance instance = m_21051_(attribute);
		if (instance == null)
			throw new IllegalArgumentException("Can't find attribute " + attribute.getDescriptionId());
		return instance.m_22135_();
	}

	private double valueOr(Attribute attribute, double fallback) {
		AttributeInstance instance = m_21051_(attribute);
		return instance == null ? fallback : instance.m_22135_();
	}

	public float m_21223_() {
		return health;
	}

	public float m_21233_() {
		return (float) m_21133_(Attributes.f_22276_);
	}

	public void m_21153_(float health) {
		this.health = Math.max(0.0F, Math.min(health, m_21233_()));
	}

	public void m_5634_(float amount) {
		if (health > 0.0F)
			m_21153_(health + amount);
	}

	public int m_21230_() {
		return (int) Math.floor(valueOr(Attributes.f_22284_, 0));
	}

	public void m_7910_(float speed) {
		this.speed = speed;
	}

	public boolean m_21224_() {
		return health <= 0.0F;
	}

	@Override
	public boolean m_6084_() {
		return !m_213877_() && health > 0.0F;
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public InteractionHand m_7655_() {
		return InteractionHand.MAIN_HAND;
	}

	/** The stand-in's world has no ladders or vines. */
	public boolean m_6147_() {
		return false;
	}

	public void m_147244_(boolean discardFriction) {
		this.discardFriction = discardFriction;
	}

	@Override
	public void m_5616_(float yHeadRot) {
		f_20885_ = yHeadRot;
	}

	@Override
	public void m_5618_(float yBodyRot) {
		f_20883_ = yBodyRot;
	}

	@Nullable
	public LivingEntity m_21188_() {
		return lastHurtByMob;
	}

	public int m_21213_() {
		return lastHurtByMobTimestamp;
	}

	// damage and death

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)))
			return false;
		if (m_213877_() || m_9236_().m_5776_() || m_21224_())
			return false;
		boolean fresh = true;
		// Forge's LivingHurtEvent and LivingDamageEvent are never posted here, unlike Forge, where
		// they can change or cancel the damage.
		if (invulnerableTime > 10) {
			if (amount <= lastHurt)
				return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			fresh = false;
		} else {
			lastHurt = amount;
			invulnerableTime = 20;
			actuallyHurt(source, amount);
			f_20916_ = 10;
		}
		Entity attacker = source.m_7639_();
		if (attacker instanceof LivingEntity living) {
			lastHurtByMob = living;
			lastHurtByMobTimestamp = tickCount;
		}
		if (fresh && attacker != null) {
			double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
			if (dx * dx + dz * dz >= 1.0E-4)
				m_147240_(0.4, dx, dz);
		}
		// A dying entity only plays its death sound in this stub: there is no die step,
		// LivingDeathEvent or loot drop as in Minecraft.
		if (m_21224_()) {
			playSound(m_5592_());
		} else if (fresh) {
			playSound(m_7975_(source));
		}
		return true;
	}

	/** Armour (damage * (1 - min(20, max(armor / 5, armor - damage / (2 + toughness / 4))) / 25)), Resistance, then absorption. */
	protected void actuallyHurt(DamageSource source, float amount) {
		if (!source.bypassesArmor()) {
			float armor = m_21230_();
			float toughness = (float) valueOr(Attributes.ARMOR_TOUGHNESS, 0);
			amount *= 1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F))) / 25.0F;
		}
		MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
		// Protection enchantments are not applied after Resistance, unlike Minecraft, and armour
		// takes no durability loss.
		if (resistance != null && !source.bypassesResistance())
			amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
		float rest = Math.max(amount - absorption, 0.0F);
		absorption = Math.max(0.0F, absorption - (amount - rest));
		if (rest != 0.0F)
			m_21153_(health - rest);
	}

	public void m_147240_(double strength, double dx, double dz) {
		strength *= 1.0 - valueOr(Attributes.KNOCKBACK_RESISTANCE, 0);
		if (strength <= 0)
			return;
		Vec3 m = m_20184_(), push = new Vec3(dx, 0, dz).m_82541_().m_82490_(strength);
		m_20256_(new Vec3(m.x / 2 - push.x, m_20096_() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - push.z));
	}

	@Override
	public void m_6074_() {
		m_6469_(m_9236_().m_269111_().genericKill(), Float.MAX_VALUE);
	}

	protected void m_6153_() {
		++f_20919_;
		if (f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_())
			m_142687_(RemovalReason.KILLED);
	}

	/** Experience orbs are not simulated. */
	protected void m_21226_() {
	}

	protected SoundEvent m_7975_(DamageSource source) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	protected SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	protected SoundSource soundSource() {
		return SoundSource.NEUTRAL;
	}

	private void playSound(@Nullable SoundEvent sound) {
		if (sound != null)
			m_9236_().m_5594_(null, m_20183_(), sound, soundSource(), 1.0F, 1.0F + (m_9236_().m_213780_().m_188501_() - m_9236_().m_213780_().m_188501_()) * 0.2F);
	}

	// effects

	public boolean m_7292_(MobEffectInstance effect) {
		// No canBeAffected check is made, so effects that Minecraft refuses (such as Poison on
		// undead mobs) are still added.
		MobEffectInstance old = activeEffects.get(effect.m_19544_());
		if (old == null) {
			activeEffects.put(effect.m_19544_(), effect);
			effectChanged(effect, true);
			return true;
		}
		effectChanged(old, false);
		boolean changed = old.update(effect);
		effectChanged(old, true);
		return changed;
	}

	public boolean m_21023_(MobEffect effect) {
		return activeEffects.containsKey(effect);
	}

	public boolean hasEffect(MobEffect effect) {
		return m_21023_(effect);
	}

	@Nullable
	public MobEffectInstance m_21124_(MobEffect effect) {
		return activeEffects.get(effect);
	}

	@Nullable
	public MobEffectInstance getEffect(MobEffect effect) {
		return m_21124_(effect);
	}

	/** What an effect does while active: attribute modifiers, absorption, invisibility. */
	private void effectChanged(MobEffectInstance effect, boolean active) {
		MobEffect m = effect.m_19544_();
		int level = effect.m_19564_() + 1;
		if (m == MobEffects.f_19617_)
			absorption = Math.max(0.0F, absorption + (active ? 4 : -4) * level);
		if (m == MobEffects.f_19609_)
			m_6842_(active);
		Attribute attribute = m == MobEffects.f_19596_ || m == MobEffects.f_19597_ ? Attributes.f_22279_ : m == MobEffects.f_19600_ || m == MobEffects.f_19613_ ? Attributes.f_22281_ : null;
		AttributeInstance instance = attribute == null ? null : m_21051_(attribute);
		if (instance == null)
			return;
		String id = "effect." + ForgeRegistries.MOB_EFFECTS.getKey(m);
		instance.removeModifier(id);
		if (active) {
			if (attribute == Attributes.f_22279_)
				instance.addModifier(id, (m == MobEffects.f_19596_ ? 0.2 : -0.15) * level, AttributeInstance.MULTIPLY_TOTAL);
			else
				instance.addModifier(id, (m == MobEffects.f_19600_ ? 3.0 : -4.0) * level, AttributeInstance.ADDITION);
		}
	}

	private void tickEffects() {
		for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext();) {
			MobEffectInstance effect = it.next();
			if (!effect.tick(this)) {
				it.remove();
				effectChanged(effect, false);
			}
		}
	}

	// ticking

	@Override
	public void m_8119_() {
		if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this)))
			return;
		super.m_8119_();
		if (!m_213877_())
			m_8107_();
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		// Water Breathing and Conduit Power do not stop air loss in this stub, unlike Minecraft.
		if (m_6084_() && m_5842_()) {
			if (--airSupply <= -20) {
				airSupply = 0;
				m_6469_(m_9236_().m_269111_().drown(), 2.0F);
			}
		} else if (airSupply < 300) {
			airSupply = Math.min(airSupply + 4, 300);
		}
		if (f_20916_ > 0)
			--f_20916_;
		if (invulnerableTime > 0)
			--invulnerableTime;
		if (m_21224_())
			m_6153_();
		tickEffects();
		f_20884_ = f_20883_;
		f_20886_ = f_20885_;
	}

	public void m_8107_() {
		Vec3 m = m_20184_();
		m_20256_(new Vec3(Math.abs(m.x) < 0.003 ? 0 : m.x, Math.abs(m.y) < 0.003 ? 0 : m.y, Math.abs(m.z) < 0.003 ? 0 : m.z));
		if (m_21224_()) {
			jumping = false;
			zza = 0.0F;
		} else {
			m_6140_();
		}
		// Jump height is fixed at 0.42 and ignores Jump Boost, unlike Minecraft.
		if (jumping && m_20069_())
			m_20256_(m_20184_().m_82520_(0, 0.04, 0));
		else if (jumping && m_20096_())
			m_20256_(new Vec3(m_20184_().x, 0.42, m_20184_().z));
		zza *= 0.98F;
		travel(new Vec3(0, 0, zza));
	}

	/** The server-side AI of the tick; mobs run their goals and navigation here. */
	protected void m_6140_() {
	}

	/** Input relative to the facing, then movement, then gravity and drag (water, ground friction or air). */
	protected void travel(Vec3 input) {
		Vec3 m = m_20184_();
		double gravity = m_20068_() ? 0 : m.y <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
		if (m_20069_()) {
			float slowDown = m_21023_(MobEffects.f_19593_) ? 0.96F : m_20142_() ? 0.9F : 0.8F;
			moveRelative(0.02F, input);
			move(m_20184_());
			m = m_20184_();
			m_20256_(new Vec3(m.x * slowDown, m.y * 0.8F - gravity / 16, m.z * slowDown));
		} else {
			// Ground friction is fixed at the default block's 0.6, whereas Minecraft takes it from
			// the block below, such as 0.98 for ice.
			float friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
			moveRelative(m_20096_() ? speed * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F, input);
			move(m_20184_());
			m = m_20184_();
			m_20256_(discardFriction ? new Vec3(m.x, m.y - gravity, m.z) : new Vec3(m.x * friction, (m.y - gravity) * 0.98F, m.z * friction));
		}
	}

	private void moveRelative(float amount, Vec3 input) {
		double length = input.m_82556_();
		if (length < 1.0E-7)
			return;
		Vec3 v = (length > 1 ? input.m_82541_() : input).m_82490_(amount);
		double sin = Math.sin(Math.toRadians(m_146908_())), cos = Math.cos(Math.toRadians(m_146908_()));
		m_20256_(m_20184_().m_82520_(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
	}

	// saving

	@Override
	public void m_7380_(CompoundTag tag) {
		tag.putFloat("Health", health);
		tag.putFloat("AbsorptionAmount", absorption);
		tag.m_128405_("Air", airSupply);
		if (!activeEffects.isEmpty()) {
			ListTag list = new ListTag();
			for (MobEffectInstance effect : activeEffects.values()) {
				CompoundTag e = new CompoundTag();
				e.m_128359_("id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())));
				e.m_128405_("amplifier", effect.m_19564_());
				e.m_128405_("duration", effect.m_19557_());
				list.add(e);
			}
			tag.m_128365_("active_effects", list);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("active_effects")) {
			activeEffects.values().forEach(effect -> effectChanged(effect, false));
			activeEffects.clear();
			for (Tag t : tag.getList("active_effects")) {
				CompoundTag e = (CompoundTag) t;
				MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(e.m_128461_("id")));
				if (effect != null)
					m_7292_(new MobEffectInstance(effect, e.m_128451_("duration"), e.m_128451_("amplifier"), false, true));
			}
		}
		if (tag.m_128441_("AbsorptionAmount"))
			absorption = Math.max(0.0F, tag.getFloat("AbsorptionAmount"));
		if (tag.m_128441_("Air"))
			airSupply = tag.m_128451_("Air");
		if (tag.m_128441_("Health"))
			m_21153_(tag.getFloat("Health"));
	}
}
