/*
 * Declares four game rules in the PLAYER category as static keys created by m_46189_ when the
 * class initializes: the booleans jujucheat, doprobe and aastro1debug, built from false, true and
 * false, and the integer bug1, built from 15. The class holds no event handlers.
 */
package net.mcreator.jujutukaisencheat.init;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutukaisencheatModGameRules {
	public static final GameRules.Key<GameRules.BooleanValue> JUJUCHEAT = GameRules.m_46189_("jujucheat",
			GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
	public static final GameRules.Key<GameRules.BooleanValue> DOPROBE = GameRules.m_46189_("doprobe",
			GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));
	public static final GameRules.Key<GameRules.BooleanValue> AASTRO_1DEBUG = GameRules.m_46189_("aastro1debug",
			GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
	public static final GameRules.Key<GameRules.IntegerValue> BUG_1 = GameRules.m_46189_("bug1", GameRules.Category.PLAYER,
			GameRules.IntegerValue.m_46312_(15));
}
