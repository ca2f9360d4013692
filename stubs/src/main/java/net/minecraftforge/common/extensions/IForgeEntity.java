// Stand-in for Forge 47's IForgeEntity: only the members this mod calls.
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IForgeEntity {
	/** Data kept with the entity and saved under "ForgeData". */
	CompoundTag getPersistentData();
}
