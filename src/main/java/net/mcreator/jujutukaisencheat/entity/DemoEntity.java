/*
 * Defines a GeckoLib-animated monster whose state lives in synced data keys that the tick logic
 * and the animation predicates both read. Each base tick refreshes the dimensions, runs
 * Demo2Procedure and then updates a short air-attack hold counter. Each AI step may force the
 * rotation from look values kept in persistent data. Two animation controllers share the
 * animationprocedure field: the movement controller picks a state animation only while that field
 * is "empty". The procedure controller plays the named animation once and sets the field back to
 * "empty" when the controller stops.
 */
package net.mcreator.jujutukaisencheat.entity;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.mcreator.jujutukaisencheat.procedures.AttackedProcedure;
import net.mcreator.jujutukaisencheat.procedures.Demo2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DemoEntity extends Monster implements GeoEntity {
	/**
	 * Every key below is registered with a default in m_8097_, so they stay in order there. The
	 * float keys are compared against fixed thresholds later: aattack above 4, aaz below 20, aaz1
	 * above 0.001 and flyscore above 0.8.
	 */
	public static final EntityDataAccessor<Boolean> SHOOT = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Integer> DATA_aa03 = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Float> DATA_aaz = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_aaz1 = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_aaz2 = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_flytick = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_elytra_phase = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_body_side_yaw = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_flyscore = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> DATA_aattack = SynchedEntityData.m_135353_(DemoEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Strict lower bound for isAaz1Positive, so the default of -1 and any value up to 0.001 count
	 * as not positive.
	 */
	private static final float AAZ1_TRANSITION_EPSILON = 0.001F;
	/**
	 * Both transition constants equal 5, so getTransitionLength and setMovementAnimation give 5
	 * ticks on every branch until one of them is changed.
	 */
	private static final int DEFAULT_TRANSITION_TICKS = 5;
	private static final int ELYTRA_TRANSITION_TICKS = 5;
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private boolean swinging;
	private boolean lastloop;
	private long lastSwing;
	/**
	 * Name of the animation the procedure controller should play. "empty" is the sentinel that
	 * hands control back to the movement controller.
	 */
	public String animationprocedure = "empty";

	/**
	 * Set on each call to setMovementAnimation. It is exposed through a getter and the debug
	 * string.
	 */
	private String lastMovementAnimation = "";

	public String getLastMovementAnimation() {
		return lastMovementAnimation;
	}

	public DemoEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(JujutukaisencheatModEntities.DEMO.get(), world);
	}

	public DemoEntity(EntityType<DemoEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		m_21557_(false);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults: aaz and aaz1 start at -1, so controllerFallbackState returns CONTINUE and the
		// transition length uses the default branch until a procedure changes them.
		this.f_19804_.m_135372_(SHOOT, false);
		this.f_19804_.m_135372_(ANIMATION, "undefined");
		this.f_19804_.m_135372_(TEXTURE, "kass");
		this.f_19804_.m_135372_(DATA_aa03, 0);
		this.f_19804_.m_135372_(DATA_aaz, -1.0F);
		this.f_19804_.m_135372_(DATA_aaz1, -1.0F);
		this.f_19804_.m_135372_(DATA_aaz2, 0.0F);
		this.f_19804_.m_135372_(DATA_flytick, 0.0F);
		this.f_19804_.m_135372_(DATA_elytra_phase, 0.0F);
		this.f_19804_.m_135372_(DATA_body_side_yaw, 0.0F);
		this.f_19804_.m_135372_(DATA_flyscore, 0.0F);
		this.f_19804_.m_135372_(DATA_aattack, 0.0F);
	}

	public void setTexture(String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 0.9, true) {
			@Override
			protected double m_6639_(LivingEntity entity) {
				// Reach is the squared bounding-box width of this mob plus the target's width.
				// With both widths at 0.6 this gives 0.36 + 0.6 = 0.96.
				return this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_();
			}
		});
		this.f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.6));

		this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.7));
		// Floating in water is suppressed while the air attack is active
		this.f_21345_.m_25352_(6, new FloatGoal(this) {
			@Override
			public boolean m_8036_() {
				// The threshold 4 matches the "greater than 4" checks in the animation code, so
				// the water float stops at the same point where the air-attack animations start.
				return DemoEntity.this.f_19804_.m_135370_(DemoEntity.DATA_aattack) <= 4 && super.m_8036_();
			}

			@Override
			public boolean m_8045_() {
				return DemoEntity.this.f_19804_.m_135370_(DemoEntity.DATA_aattack) <= 4 && super.m_8045_();
			}
		});
		this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
		this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		// Returning false means distance from players never causes this mob to be removed.
		return false;
	}

	@Override
	public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	@Override
	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// This one damage type is rejected before AttackedProcedure runs, so the procedure never
		// sees it and no damage is applied.
		if (source.m_276093_(DamageTypes.f_268722_)) {
			return false;
		}
		AttackedProcedure.execute(source, this);
		return super.m_6469_(source, amount);
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		// The texture is saved under the "Texture" key. The read below uses the same key.
		compound.m_128359_("Texture", this.getTexture());
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// Older tags without the key keep the synced default "kass" instead of getting an empty
		// string.
		if (compound.m_128441_("Texture")) {
			this.setTexture(compound.m_128461_("Texture"));
		}
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		this.m_6210_();
		// Runs before updateAirAttackHold, so the hold reads the flyscore and aattack values as
		// they stand after the procedure's call in this tick.
		Demo2Procedure.execute(this.m_9236_(), this);
		updateAirAttackHold();
	}

	// Keeps the air attack state for a few ticks after its conditions stop holding
	private void updateAirAttackHold() {
		float flyscore = this.f_19804_.m_135370_(DATA_flyscore);
		// The hold requires a high flyscore and an active air attack while the mob is either off
		// the ground or in water.
		boolean raw = flyscore > 0.8F && this.f_19804_.m_135370_(DATA_aattack) > 4F && (!this.m_20096_() || this.m_20072_());
		// Each qualifying tick resets the count to 6. After the conditions stop, the count drops
		// by one per tick, so the hurt override lasts six more ticks.
		if (raw)
			flyHold = 6;
		else if (flyHold > 0)
			flyHold--;
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		// Runs after the inherited AI step, so any look lock written here replaces the rotation
		// that the step just set.
		applyCommontargetMixedLookLock();
	}

	// Applies the look direction stored in persistent data if it was set within the last tick
	private void applyCommontargetMixedLookLock() {
		if (!this.getPersistentData().m_128441_("demo_mixed_look_tick"))
			return;
		double lookTick = this.getPersistentData().m_128459_("demo_mixed_look_tick");
		// Only a lock stamped this tick or the previous one applies. At tick 100, a stamp of 99
		// gives a difference of 1 and is applied, while 98 gives 2 and is ignored.
		if (this.f_19797_ - lookTick > 1.0D)
			return;
		float yaw = (float) this.getPersistentData().m_128459_("demo_mixed_look_yaw");
		// The pitch is clamped by the elytra phase value, so a low phase keeps the forced look
		// within 45 degrees.
		float pitch = clampPitch((float) this.getPersistentData().m_128459_("demo_mixed_look_pitch"), this.f_19804_.m_135370_(DATA_elytra_phase));
		this.m_146922_(yaw);
		this.m_146926_(pitch);
		this.m_5616_(yaw);
		this.m_5618_(yaw);
		// The inherited fields f_19859_, f_19860_, f_20886_ and f_20884_ get the same angles, so
		// none of them keeps an older rotation.
		this.f_19859_ = yaw;
		this.f_19860_ = pitch;
		this.f_20886_ = yaw;
		this.f_20884_ = yaw;
	}

	// Pitch limit grows from 45 to 90 degrees with the body blend
	private static float clampPitch(float pitch, float bodyBlend) {
		// The blend magnitude is capped at 0.9. A blend of 0.45 gives a limit of 45 + 45 × 0.5 =
		// 67.5, so a pitch of 80 becomes 67.5, while a blend of 2 or -2 gives the full 90.
		float absBlend = Math.min(0.9F, Math.abs(bodyBlend));
		float limit = 45.0F + 45.0F * (absBlend / 0.9F);
		return Math.max(-limit, Math.min(limit, pitch));
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return super.m_6972_(pose).m_20388_(1f);
	}

	public static void init() {
		SpawnPlacements.m_21754_(JujutukaisencheatModEntities.DEMO.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				(entityType, world, reason, pos, random) -> (world.m_46791_() != Difficulty.PEACEFUL && Monster.m_219009_(world, pos, random) && Mob.m_217057_(entityType, world, reason, pos, random)));
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the Mob defaults and overrides five attributes. The builder is reassigned
		// after each call to keep the chained result.
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22276_, 205);
		builder = builder.m_22268_(Attributes.f_22284_, 16);
		builder = builder.m_22268_(Attributes.f_22281_, 3);
		builder = builder.m_22268_(Attributes.f_22277_, 128);
		return builder;
	}

	private PlayState movementPredicate(AnimationState event) {
		// The controller's length is set before any branch, so the fallback path also uses the
		// current value.
		event.getController().transitionLength(getTransitionLength());

		if (animationprocedure.equals("empty")) {
			double vx = this.m_20184_().m_7096_();
			double vy = this.m_20184_().m_7098_();
			double vz = this.m_20184_().m_7094_();
			double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
			double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);
			Vec3 lookDirection = this.m_20154_();
			// The velocity is normalised against the look vector. Near-zero speed gives 0, which
			// avoids dividing by a tiny number.
			double velocityLookDot = speed > 0.001 ? (vx * lookDirection.m_7096_() + vy * lookDirection.m_7098_() + vz * lookDirection.m_7094_()) / speed : 0;
			// Clamping the dot product to the range 0 to 1 keeps the angle between 0 and 90
			// degrees. Moving straight along the look gives 0 degrees and a weight of 1.
			double velocityLookAngle = Math.toDegrees(Math.acos(Math.min(1.0, Math.max(velocityLookDot, 0.0))));
			double velocityLookWeight = (90.0 - velocityLookAngle) / 90.0;
			String attackAirAnimation = attackAirAnimation(speed);
			// The order decides priority: death, ladder, boat, swimming, sprinting on ground,
			// hurt, still water, sneaking, walking, airborne, then idle.
			if (this.m_21224_())
				return setMovementAnimation(event, "death", false);
			if (this.m_6147_()) {
				if (vy > 0.1)
					return setMovementAnimation(event, "ladder_up", true);

				return setMovementAnimation(event, "ladder_stillness", true);
			}
			if (this.m_20159_())
				return setMovementAnimation(event, "boat", true);
			if (this.m_20072_() && horizontalSpeed > 0.03)
				return setMovementAnimation(event, this.f_19804_.m_135370_(DATA_aattack) > 4f ? attackAirAnimation : "swim", true);
			if (this.m_20142_() && this.m_20096_())
				return setMovementAnimation(event, "run", true);
			// Hurt is checked after sprinting on the ground, so a sprinting mob keeps "run" when
			// hit. An active air-attack hold also skips "attacked".
			if (f_20916_ > 0 && !shouldLetAirAttackOverrideHurt())
				return setMovementAnimation(event, "attacked", false);
			if (this.m_20072_() && horizontalSpeed <= 0.03)
				return setMovementAnimation(event, this.f_19804_.m_135370_(DATA_aattack) > 4f ? attackAirAnimation : "swim_stand", true);
			if (this.m_6144_())
				return setMovementAnimation(event, "sneaking", true);
			// Counts as walking when GeckoLib reports movement or when the limb swing falls
			// outside the range -0.15 to 0.15, but only on the ground.
			if ((event.isMoving() || !(event.getLimbSwingAmount() > -0.15f) || !(event.getLimbSwingAmount() < 0.15f)) && this.m_20096_())
				return setMovementAnimation(event, "walk", true);
			if (!this.m_20096_())
				return setMovementAnimation(event, this.f_19804_.m_135370_(DATA_aattack) > 4F ? attackAirAnimation : "jump", true);
			// If aaz is 20 or more on the ground, no branch matches and the fallback decides the
			// state.
			if (this.f_19804_.m_135370_(DATA_aaz) < 20)
				return setMovementAnimation(event, "idle", true);
		}
		return controllerFallbackState();
	}

	private String attackAirAnimation(double speed) {
		float bodyBlend = this.f_19804_.m_135370_(DATA_elytra_phase);
		// A blend in the open range from -0.25 to 0.3 keeps the plain jump. Otherwise, swimming
		// faster than 0.03 gives "jump3" and everything else gives "jump2". For example, a blend
		// of 0.5 out of water gives "jump2".
		if (bodyBlend > -0.25F && bodyBlend < 0.3F)
			return "jump";
		return this.m_20072_() && speed > 0.03 ? "jump3" : "jump2";
	}

	private int flyHold = 0;

	private boolean shouldLetAirAttackOverrideHurt() {
		return flyHold > 0;
	}

	private PlayState setMovementAnimation(AnimationState event, String animation, boolean loop) {
		int transitionLen = getTransitionLength();
		// This reads aaz, not aaz1, while getTransitionLength reads aaz1.
		if (isAaz1Positive(this.f_19804_.m_135370_(DATA_aaz))) {
			transitionLen = ELYTRA_TRANSITION_TICKS;
		}
		event.getController().transitionLength(transitionLen);
		lastMovementAnimation = animation;
		// Looping states repeat. "death" and "attacked" are passed with loop false, so they play
		// once.
		RawAnimation rawAnimation = loop ? RawAnimation.begin().thenLoop(animation) : RawAnimation.begin().thenPlay(animation);
		return event.setAndContinue(rawAnimation);
	}

	private int getTransitionLength() {
		if (f_20916_ > 0)
			return ELYTRA_TRANSITION_TICKS;
		return isAaz1Positive(this.f_19804_.m_135370_(DATA_aaz1)) ? ELYTRA_TRANSITION_TICKS : DEFAULT_TRANSITION_TICKS;
	}

	public static boolean isAaz1Positive(float value) {
		return value > AAZ1_TRANSITION_EPSILON;
	}

	private boolean shouldSmoothTransition() {
		return this.f_19804_.m_135370_(DATA_aaz) < 20;
	}

	private PlayState controllerFallbackState() {
		// While off the ground with a positive aaz, the controller keeps running even if no
		// animation was chosen.
		if (!this.m_20096_() && this.f_19804_.m_135370_(DATA_aaz) > 0)
			return PlayState.CONTINUE;
		// A stop only happens when aaz is at least 20. The default of -1 keeps the controller
		// running.
		return shouldSmoothTransition() ? PlayState.CONTINUE : PlayState.STOP;
	}

	public String getDebugAnimationState() {
		// Combines the animation-related state into one line for inspection. It changes nothing.
		return String.format("aaz1=%.3f aaz=%.3f flytick=%.1f hurt=%d lastMove=%s proc=%s trans=%d", this.f_19804_.m_135370_(DATA_aaz1), this.f_19804_.m_135370_(DATA_aaz), this.f_19804_.m_135370_(DATA_flytick), this.f_20916_, lastMovementAnimation, animationprocedure, getTransitionLength());
	}

	/**
	 * Remembers the animationprocedure value from the previous call, so that a newly requested
	 * name can be detected.
	 */
	private String prevAnim = "empty";

	private PlayState procedurePredicate(AnimationState event) {
		event.getController().transitionLength(getTransitionLength());

		// Because && binds tighter than ||, this fires when a stopped controller still has a
		// request, or when a new non-empty name differs from the previous one.
		if (!animationprocedure.equals("empty") && event.getController().getAnimationState() == AnimationController.State.STOPPED || (!animationprocedure.equals(prevAnim) && !animationprocedure.equals("empty"))) {
			// A hard reset happens only on a name change while aaz is 20 or more. Otherwise the
			// controller blends into the new animation.
			if (!animationprocedure.equals(prevAnim) && !shouldSmoothTransition())
				event.getController().forceAnimationReset();
			event.getController().transitionLength(getTransitionLength());
			event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				// If the controller is still stopped after setAnimation, the request is cleared.
				// The movement controller then takes over on its next call.
				animationprocedure = "empty";
				if (!shouldSmoothTransition()) {
					event.getController().forceAnimationReset();
				}
			}
		} else if (animationprocedure.equals("empty")) {
			// Clearing prevAnim means that asking for the same name again counts as a change.
			prevAnim = "empty";
			return controllerFallbackState();
		}
		prevAnim = animationprocedure;
		return PlayState.CONTINUE;
	}

	@Override
	protected void m_6153_() {
		++this.f_20919_;
		// The death counter runs for 20 calls. Removal with KILLED and m_21226_ happen only on the
		// call where the counter equals 20.
		if (this.f_20919_ == 20) {
			this.m_142687_(Entity.RemovalReason.KILLED);
			this.m_21226_();
		}
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	/**
	 * Writes both the synced key and the local field. The procedure controller reads only the
	 * local field, while getSyncedAnimation returns the synced copy.
	 */
	public void setAnimation(String animation) {
		this.f_19804_.m_135381_(ANIMATION, animation);
		this.animationprocedure = animation;
	}

	@Override
	public void registerControllers(final AnimatableManager.ControllerRegistrar data) {
		// Both controllers take their starting length from getTransitionLength. Their predicates
		// set it again on each call.
		data.add(new AnimationController<>(this, "movement", getTransitionLength(), this::movementPredicate));
		data.add(new AnimationController<>(this, "procedure", getTransitionLength(), this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
