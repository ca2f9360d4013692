// Stand-in for Minecraft 1.20.1's DamageSource: a damage type with the entity that dealt the damage
// directly and the one that caused it.
package net.minecraft.world.damagesource;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
	/** Vanilla's damage type tags bypasses_armor and bypasses_resistance. */
	private static final Set<String> BYPASSES_ARMOR = Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall",
			"freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border"), BYPASSES_RESISTANCE = Set.of("out_of_world", "generic_kill");
	private final Holder<DamageType> type;
	private final Entity causingEntity, directEntity;

	public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
	}

	public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(Holder<DamageType> type) {
		this(type, null, null);
	}

	@Nullable
	public Entity m_7639_() {
		return causingEntity;
	}

	@Nullable
	public Entity m_7640_() {
		return directEntity;
	}

	public String m_19385_() {
		return type.value().msgId();
	}

	public boolean m_276093_(ResourceKey<DamageType> key) {
		return type instanceof Holder.Reference<DamageType> ref && ref.key().equals(key);
	}

	private boolean inVanillaTag(Set<String> tag) {
		// Only reference holders in the minecraft namespace can match, so another namespace's
		// damage type never bypasses, whereas vanilla's tags come from data.
		return type instanceof Holder.Reference<DamageType> ref && ref.key().location().getNamespace().equals("minecraft") && tag.contains(ref.key().location().getPath());
	}

	public boolean bypassesArmor() {
		return inVanillaTag(BYPASSES_ARMOR);
	}

	public boolean bypassesResistance() {
		return inVanillaTag(BYPASSES_RESISTANCE);
	}

	public boolean m_7986_() {
		// Scaling is a plain string here, so any other value, even a misspelt one, takes the
		// default branch; vanilla uses an enum.
		return switch (type.value().scaling()) {
			case "never" -> false;
			case "always" -> true;
			default -> causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
		};
	}

	@Override
	public String toString() {
		return "DamageSource (" + m_19385_() + ")";
	}
}
