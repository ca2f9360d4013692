/*
 * Lets a player right-click a DemoEntity to toggle whether it follows them. The event handler
 * passes the clicked entity and the player to the private execute, which checks eligibility and
 * ownership, flips the player_following flag, records the new owner and reacts with a look, a chat
 * line, a wave animation and an m_21530_ call. isNearPreviousOwner lets a player standing near the
 * recorded owner take over.
 */
package net.mcreator.jujutukaisencheat.procedures;

import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class DemorightclickProcedure {
	@SubscribeEvent
	public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
		// Only the hand matching m_7655_ proceeds, so one click isn't handled once per hand.
		if (event.getHand() != event.getEntity().m_7655_())
			return;
		execute(event, event.getLevel(), event.getTarget(), event.getEntity());
	}

	public static void execute(LevelAccessor world, Entity entity, Entity sourceentity) {
		execute(null, world, entity, sourceentity);
	}

	public static void execute() {
	}

	private static void execute(@Nullable Event event, LevelAccessor world, Entity entity, Entity sourceentity) {
		if (entity == null || sourceentity == null || world.m_5776_())
			return;
		if (entity instanceof DemoEntity) {
			if (!(sourceentity instanceof Player player)) return;
			if (entity instanceof Mob _m && _m.m_5448_() == sourceentity) return;
			if (sourceentity.getPersistentData().m_128459_("Ring") > 10) return;

			String ownerId = entity.getPersistentData().m_128461_("owner");
			// Access is open when no owner is recorded, to the recorded owner, or to anyone within
			// 5 blocks of the recorded owner.
			boolean allowed = ownerId.isEmpty()
					|| ownerId.equals(sourceentity.m_20149_())
					|| isNearPreviousOwner(world, ownerId, sourceentity, 5.0);
			if (!allowed) return;

			boolean following = !entity.getPersistentData().m_128471_("player_following");

			entity.getPersistentData().m_128379_("player_following", following);
			// Starting records the clicker as owner; stopping only clears pf_hasFollowGoal and
			// leaves owner in place, so the last owner still decides who may restart following.
			if (following) {
				entity.getPersistentData().m_128359_("owner", sourceentity.m_20149_());
			} else {
				entity.getPersistentData().m_128379_("pf_hasFollowGoal", false);
			}
			sourceentity.getPersistentData().m_128379_("Freedman", true);
			entity.m_7618_(EntityAnchorArgument.Anchor.EYES, new Vec3(sourceentity.m_20185_(), sourceentity.m_20188_(), sourceentity.m_20189_()));
			player.m_5661_(Component.m_237113_(following ? "Follow me, Epsilion" : "Stop following me, Epsilion"), false);
			if (entity instanceof DemoEntity animatable) animatable.setAnimation("wave");
			if (entity instanceof Mob mob) mob.m_21530_();
		}
	}

	private static boolean isNearPreviousOwner(LevelAccessor world, String ownerId, Entity sourceentity, double maxDistance) {
		if (world instanceof ServerLevel level) {
			try {
				// A malformed owner string makes UUID.fromString throw and yields false, as does
				// an owner not found in this level; the distance must be strictly under
				// maxDistance.
				Entity owner = level.m_8791_(UUID.fromString(ownerId));
				return owner != null && owner.m_20270_(sourceentity) < maxDistance;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
