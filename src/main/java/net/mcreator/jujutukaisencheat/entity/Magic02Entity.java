/*
 * Unlike Magic01Entity this type extends Monster; after each superclass m_6075_ call it runs
 * MofafeidanProcedure.execute with its m_9236_ level and itself. NetworkHooks builds its spawn
 * packet, and createAttributes holds the values registered for the type.
 */
package net.mcreator.jujutukaisencheat.entity;

import net.mcreator.jujutukaisencheat.init.JujutukaisencheatModEntities;
import net.mcreator.jujutukaisencheat.procedures.MofafeidanProcedure;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class Magic02Entity extends Monster {
	public Magic02Entity(PlayMessages.SpawnEntity packet, Level world) {
		// Ignores the packet and resolves the type through MAGIC_02, so that registry entry must
		// exist whenever this constructor runs.
		this(JujutukaisencheatModEntities.MAGIC_02.get(), world);
	}

	public Magic02Entity(EntityType<Magic02Entity> type, Level world) {
		super(type, world);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		// Placed after super so the procedure works on state the base class has already updated in
		// the same call.
		MofafeidanProcedure.execute(this.m_9236_(), this);
	}

	public static void init() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22276_, 10);
		builder = builder.m_22268_(Attributes.f_22284_, 0);
		builder = builder.m_22268_(Attributes.f_22281_, 3);
		builder = builder.m_22268_(Attributes.f_22277_, 16);
		return builder;
	}
}
