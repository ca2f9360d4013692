// Stand-in for Minecraft 1.20.1's Animal: a pathfinder mob that is an animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
	protected Animal(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}
}
