/*
 * Applies beam knockback on each living entity tick, unless a mod with id lazer is loaded. A
 * hitbylazer counter in the entity's persistent data is decremented on every call. While it is
 * above 1, the stored attvelx/y/z becomes a velocity impulse damped by a size-based resistance.
 * While it is at least -1, small vertical corrections are added when the entity's collision flags
 * are set. Example: a counter set to 3 gives impulses on two ticks and corrections on five.
 */
package net.mcreator.jujutukaisencheat.procedures;

import javax.annotation.Nullable;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class KnockbackProcedure {
	@SubscribeEvent
	public static void onEntityTick(LivingEvent.LivingTickEvent event) {
		execute(event, event.getEntity());
	}

	/**
	 * Entry point for direct calls outside the event; it runs exactly the same logic as a tick.
	 */
	public static void execute(Entity entity) {
		execute(null, entity);
	}

	private static void execute(@Nullable Event event, Entity entity) {
		if (entity == null)
			return;
		if (ModList.get().isLoaded("lazer"))
			return;

		if (entity.getPersistentData().m_128459_("hitbylazer") >= -1) {
			if (entity.f_19862_) {
				// Adds 0.08/R upward; for an entity 0.6 wide and 1.8 tall, R is 1, so the lift is
				// 0.08.
				entity.m_20256_(
						new Vec3(entity.m_20184_().f_82479_, entity.m_20184_().f_82480_ + (0.08/massLikeResistance(entity)),
								entity.m_20184_().f_82481_));
			}
			if (entity.f_19863_) {
				double attVelY = entity.getPersistentData().m_128459_("attvely");
				double R = massLikeResistance(entity); // 等效惯性 = Sqrt(体积)
				double a1 = 0.15 * attVelY / R;

				Vec3 v = entity.m_20184_();
				// The net vertical change is 0.08 - 0.15*attvely/R; with attvely 1 and R 1 that is
				// -0.07.
				entity.m_20256_(new Vec3(
						v.f_82479_, v.f_82480_ - a1 + 0.08,
						v.f_82481_));
			}
		}


		if (entity.getPersistentData().m_128459_("hitbylazer") > 1) {
			// 当前速度
			Vec3 v = entity.m_20184_();

			// 攻击速度
			double kx = entity.getPersistentData().m_128459_("attvelx");
			double ky = entity.getPersistentData().m_128459_("attvely");
			double kz = entity.getPersistentData().m_128459_("attvelz");

			double R = massLikeResistance(entity); // 等效惯性 = Sqrt(体积)


			// 角色高度（用于估算水中比例）
			double bb = Math.max(0.01, entity.m_20206_());


			// 水中比例：入水越多 变慢效果越 strong
			double waterish = Math.max(entity.m_204036_(FluidTags.f_13131_),
					entity.m_204036_(FluidTags.f_13132_));
			// Out of fluid this is 0, which the clamp below raises to 0.92.
			double submerged = waterish / bb; // 0.5=半身入水，1=完全入水

			// 水中比例限制在 [0.92, 1]
			double waterDamp = Math.min(1.0, Math.max(0.92, submerged));

			// 把水阻折算到轴向“保留率”，再转换为阻尼系数
			double water_1 = (1.0 - 0.6 * waterDamp); // 若 waterDamp=1 → 0.4（非常明显的阻力）
			// water_1 therefore always lies between 0.4 and 0.448. Horizontal axes keep 80% of it
			// and the vertical axis 40%, then each is divided by R.
			double water_2 = water_1 * 0.8;
			double water_3 = water_1 * 0.4;
			double dampX = water_2/R;
			double dampY = water_3/R;
			double dampZ = water_2/R;

			// 攻击速度同样按水阻缩放
			double ix = axisImpulse(v.f_82479_, kx * water_1) * dampX;
			double iy = axisImpulse(v.f_82480_, ky * water_1) * dampY;
			double iz = axisImpulse(v.f_82481_, kz * water_1) * dampZ;


			// 应用，并限幅
			Vec3 newVel = new Vec3(v.f_82479_ + ix, v.f_82480_ + iy, v.f_82481_ + iz);
			// Caps horizontal speed at 1.8 without changing its heading, and clips vertical speed
			// to ±1.8.
			newVel = clampSpeed(newVel, 1.8, 1.8);

			entity.m_20256_(newVel);
		}

		// The decrement runs on every call, including for entities never hit, so the counter keeps
		// falling, and below -1 both blocks above stay off.
		entity.getPersistentData().m_128347_("hitbylazer", entity.getPersistentData().m_128459_("hitbylazer") - 1);

	}

	private static double axisImpulse(double v, double k) {
		if (almostZero(k))
			return 0.0;
		// Examples: v 0.5, k 1.2 gives 0.7; v 0.5, k 0.3 gives 0; v -0.5, k 0.3 gives 0.3.
		double sv = Math.signum(v), sk = Math.signum(k);
		double av = Math.abs(v), ak = Math.abs(k);

		// 反向或静止：直接施加 k
		// 同向：只有“速度未达到上限”时才加到上限；多余不当反弹力，直接丢弃
		if (sv != sk || sv == 0.0)
			return k;
		// The returned value reduces to the missing amount with k's sign, so the axis speed is
		// topped up to exactly |k| before damping.
		double missing = ak - av; // 距上限还差多少
		// 如果已经达到或超过极限，则不再产生任何轴向冲量，能量直接丢弃
		if (missing <= 0.0)
			return 0.0;

		// 还没有到极限：本 tick 能填补的量 = k 的大小 * (缺口/行程)
		return sk * ak * (missing / ak);
	}

	// 数值容差（可按你的度量尺度调整）
	private static boolean almostZero(double x) {
		return Math.abs(x) < 1e-6;
	}


	// 等效“质量”：宽×高 越大，阻尼越大（越Hold得住）
	private static double massLikeResistance(Entity e) {
		double w = Math.max(0.01, e.m_20205_());
		double h = Math.max(0.01, e.m_20206_());
		// Example: width 0.6 and height 1.8 give 0.648, raised to 1, so R is 1; width 4 and height
		// 4 give 64, so R is 8; R never exceeds about 47.1.
		return Math.sqrt(Math.min(2222, Math.max(w * w * h, 1.0))); // 体积感：宽²×高，底线 ≥1，上限 2222
	}

	private static Vec3 clampSpeed(Vec3 v, double maxH, double maxY) {
		double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		if (h > maxH) {
			// Example: (3, y, 4) has horizontal speed 5 and is scaled by 0.36 to (1.08, y, 1.44),
			// keeping its heading.
			double s = maxH / h;
			v = new Vec3(v.f_82479_ * s, v.f_82480_, v.f_82481_ * s);
		}
		// 强制竖向不超
		double yy = v.f_82480_;
		if (yy > maxY)
			yy = maxY;
		if (yy < -maxY)
			yy = -maxY;
		return new Vec3(v.f_82479_, yy, v.f_82481_);
	}

}
