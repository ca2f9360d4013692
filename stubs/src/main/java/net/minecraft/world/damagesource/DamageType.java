// Stand-in for Minecraft 1.20.1's DamageType: a message id, a difficulty scaling ("never",
// "when_caused_by_living_non_player" or "always") and an exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, String scaling, float exhaustion) {
}
