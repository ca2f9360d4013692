// Stand-in for Minecraft 1.20.1's TamableAnimal: an animal with an owner, saved as "Owner".
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
	private UUID owner;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	@Nullable
	@Override
	public UUID m_21805_() {
		return owner;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Stored as a string; the game writes a UUID and also saves a Sitting flag.
		if (owner != null)
			tag.m_128359_("Owner", owner.toString());
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		owner = tag.m_128441_("Owner") ? UUID.fromString(tag.m_128461_("Owner")) : null;
	}
}
