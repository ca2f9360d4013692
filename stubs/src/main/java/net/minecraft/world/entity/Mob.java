// Stand-in for Minecraft 1.20.1's Mob: goal and target selectors, a target, a navigation that walks
// straight, melee attacks. Holds only the members this mod calls plus what the stand-in needs.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Mob extends LivingEntity {
	protected int f_21364_;
	protected final GoalSelector f_21345_ = new GoalSelector(), f_21346_ = new GoalSelector();
	private final PathNavigation navigation;
	private LivingEntity target;
	private boolean noAi, persistenceRequired;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		navigation = new PathNavigation(this);
		if (!level.m_5776_())
			m_8099_();
	}

	protected void m_8099_() {
	}

	public static AttributeSupplier.Builder m_21552_() {
		return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.KNOCKBACK_RESISTANCE).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_)
				.m_22266_(Attributes.ARMOR_TOUGHNESS).m_22268_(Attributes.f_22277_, 16.0);
	}

	/** Whether the block below can be stood on. */
	public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
		return level.m_8055_(pos.below()).m_280296_();
	}

	@Nullable
	public LivingEntity m_5448_() {
		return target;
	}

	@Nullable
	public LivingEntity getTarget() {
		return m_5448_();
	}

	public void m_6710_(@Nullable LivingEntity target) {
		this.target = target;
	}

	public PathNavigation m_21573_() {
		return navigation;
	}

	public void m_21557_(boolean noAi) {
		this.noAi = noAi;
	}

	public void m_21530_() {
		persistenceRequired = true;
	}

	/** Despawning far from players is not simulated; mobs ask to by default, as in the game. */
	public boolean m_6785_(double distanceToClosestPlayer) {
		return true;
	}

	/** Moving forward at this speed (the input travel turns into motion). */
	@Override
	public void m_7910_(float speed) {
		super.m_7910_(speed);
		zza = speed;
	}

	public void m_6862_(boolean jumping) {
		this.jumping = jumping;
	}

	/** Hits the target with this mob's attack damage. */
	public boolean m_7327_(Entity target) {
		return target.m_6469_(m_9236_().m_269111_().mobAttack(this), (float) m_21133_(Attributes.f_22281_));
	}

	@Override
	protected void m_6140_() {
		if (noAi)
			return;
		jumping = false;
		f_21346_.tick();
		f_21345_.tick();
		navigation.tick();
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("PersistenceRequired", persistenceRequired);
		if (noAi)
			tag.m_128379_("NoAI", true);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		persistenceRequired = tag.m_128471_("PersistenceRequired");
		noAi = tag.m_128471_("NoAI");
	}
}
