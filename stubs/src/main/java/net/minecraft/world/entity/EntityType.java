// Stand-in for Minecraft 1.20.1's EntityType (with Forge 47's builder additions): a factory, a
// category and a size; the vanilla types this mod names, registered into ForgeRegistries.ENTITY_TYPES
// (summonable where the stand-in has their class).
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
	public static final EntityType<Cow> f_20557_ = register("cow", Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
	public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F));
	public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	public static final EntityType<Arrow> ARROW = register("arrow", Builder.m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
	public static final EntityType<Player> PLAYER = register("player", Builder.<Player>m_20704_(null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
	/** Named by the mod only to compare with; the stand-in cannot create these. */
	public static final EntityType<?> f_20520_ = named("sheep"), f_20555_ = named("chicken"), f_20510_ = named("pig"), f_20559_ = named("dolphin"), f_20556_ = named("cod"),
			f_20519_ = named("salmon"), f_20516_ = named("pufferfish"), f_20489_ = named("tropical_fish"), f_20480_ = named("squid"), f_147034_ = named("glow_squid"),
			f_20517_ = named("rabbit"), f_20457_ = named("horse"), f_20560_ = named("donkey"), f_20503_ = named("mule"), f_20504_ = named("mooshroom"), f_20499_ = named("wolf"),
			f_20553_ = named("cat"), f_20508_ = named("parrot"), f_20452_ = named("fox"), f_20507_ = named("panda"), f_20550_ = named("bee"), f_147035_ = named("goat"),
			f_217012_ = named("frog"), f_20466_ = named("llama"), f_20488_ = named("trader_llama"), f_243976_ = named("camel"), f_271264_ = named("sniffer"),
			f_20490_ = named("turtle"), f_147039_ = named("axolotl");
	private final EntityFactory<T> factory;
	private final EntityDimensions dimensions;

	public EntityType(@Nullable EntityFactory<T> factory, EntityDimensions dimensions) {
		this.factory = factory;
		this.dimensions = dimensions;
	}

	private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
		return ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), builder.m_20712_(name));
	}

	private static EntityType<?> named(String name) {
		return register(name, Builder.m_20704_(null, MobCategory.CREATURE));
	}

	/** A new entity of this type, or null if the type cannot be created. */
	@Nullable
	public T m_20615_(Level level) {
		return factory == null ? null : factory.create(this, level);
	}

	/** Creates the entity at the block's bottom centre, facing a random way, and adds it to the level. */
	@Nullable
	public T m_262451_(ServerLevel level, @Nullable CompoundTag tag, @Nullable Consumer<T> consumer, BlockPos pos, MobSpawnType reason, boolean alignPosition, boolean invertY) {
		T entity = m_20615_(level);
		if (entity == null)
			return null;
		entity.m_7678_(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Entity.wrapDegrees(level.m_213780_().m_188501_() * 360.0F), 0.0F);
		entity.m_5616_(entity.m_146908_());
		entity.m_5618_(entity.m_146908_());
		if (consumer != null)
			consumer.accept(entity);
		level.m_7967_(entity);
		return entity;
	}

	public boolean m_204039_(TagKey<EntityType<?>> tag) {
		return RegistryAccess.isInTag(tag, ForgeRegistries.ENTITY_TYPES.getKey(this));
	}

	public EntityDimensions m_20680_() {
		return dimensions;
	}

	/** The type's name: its registry path in words, e.g. "Iron Golem". */
	public Component m_20676_() {
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
		StringBuilder name = new StringBuilder();
		for (String word : String.valueOf(id == null ? "entity" : id.getPath()).split("_"))
			if (!word.isEmpty())
				name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		return Component.m_237113_(name.toString());
	}

	@Override
	public String toString() {
		return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
	}

	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

		private Builder(EntityFactory<T> factory) {
			this.factory = factory;
		}

		/** The category decides natural spawning and despawning, neither simulated by the stand-in. */
		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory);
		}

		/** The stand-in has no fire, lava or burning. */
		public Builder<T> m_20719_() {
			return this;
		}

		public Builder<T> m_20699_(float width, float height) {
			dimensions = EntityDimensions.m_20395_(width, height);
			return this;
		}

		// Networking settings: the stand-in has no network, so they change nothing.
		public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
			return this;
		}

		public Builder<T> setTrackingRange(int range) {
			return this;
		}

		public Builder<T> setUpdateInterval(int interval) {
			return this;
		}

		public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) {
			return this;
		}

		public EntityType<T> m_20712_(String name) {
			return new EntityType<>(factory, dimensions);
		}
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}
}
