// Stand-in for GeckoLib 4's Animation: one animation of an animation file, its length in ticks and whether the file loops it.
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length, boolean loop) {
}
