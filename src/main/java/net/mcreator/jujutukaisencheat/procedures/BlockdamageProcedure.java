/*
 * Breaks blocks in a small sphere around the point written into the entity's persistent data
 * (posx/posy/posz, range, power), but only when grifing is above 4 and blocklock is negative. A
 * block's resistance is a structural hardness from computeStructuralHardness, which grows with
 * neighbour support, multiplied by 0.4 plus its destroy speed; liquids use fixed low values.
 * Strength falls off with distance from the centre. Removed blocks get the vanilla break effect
 * and, by chance, extra particles.
 */
package net.mcreator.jujutukaisencheat.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockdamageProcedure {

	// 方块强度乘数
	private static final double[] STRENGTH_MULT = {0.1, 0.2, 0.25, 8.0, 12.0};

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;

		final double POWER_DIVISOR = 116.0;

		CompoundTag nbt = entity.getPersistentData();
		double grifing = nbt.getDouble("grifing");
		double blocklock = nbt.getDouble("blocklock");
		// Missing keys read as 0, so blocklock must be set below 0 explicitly before anything
		// breaks.
		if (!(grifing > 4 && blocklock < 0)) return;

		double posx   = nbt.getDouble("posx");
		double posy   = nbt.getDouble("posy");
		double posz   = nbt.getDouble("posz");
		double range  = nbt.getDouble("range");
		// Power is clamped to [1, 9999], which also bounds the particle chances below.
		double power  = Math.min(9999, Math.max(nbt.getDouble("power"), 1));

		// 遍历球形区域中的每个方块（粗略使用立方体循环）
		double halfRange = range / 2.0;
		double halfRangePlus = halfRange + 0.5;
		// With range 2.5, halfRange is 1.25 and d is 1, giving a 3×3×3 cube of offsets. Only the
		// centre (distance 0) and the six face neighbours (distance 1) pass dist < 1.25; edges at
		// 1.41 and corners at 1.73 are skipped.
		int d = (int) Math.floor(halfRange);
		for (int ix = -d; ix <= d; ix++) {
			double x = posx + ix;
			for (int iy = -d; iy <= d; iy++) {
				double y = posy + iy;
				for (int iz = -d; iz <= d; iz++) {
					double z = posz + iz;
					// 距离检查
					double dx = posx - x, dy = posy - y, dz = posz - z;
					double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
					if (dist >= halfRange) continue; // 不在球内

					BlockPos pos = BlockPos.containing(x, y, z);
					BlockState state = world.getBlockState(pos);
					float destroySpeed = state.getDestroySpeed(world, pos);
					// A negative destroy speed marks unbreakable blocks such as bedrock.
					if (destroySpeed < 0) continue; // 无法摧毁

					// 判断液体与结构硬度
					boolean isLiquid = state.getBlock() instanceof LiquidBlock;
					double hardness;
					double effectiveDS;
					if (isLiquid) {
						hardness = 0.5 * STRENGTH_MULT[0];
						effectiveDS = 1.0;
					} else {
						hardness = computeStructuralHardness(world, pos);
						effectiveDS = destroySpeed;
					}

					// 计算效果力量（随距离衰减）
					double effectivePower = power * Math.min(1.5, Math.max((halfRangePlus - dist) / halfRange, 0));

					// Because halfRangePlus adds half a block, range 2.5 gives the centre power ×
					// 1.4 and a face neighbour power × 0.6. Power 30 then yields thresholds of
					// 0.362 and 0.155.
					double threshold = effectivePower / POWER_DIVISOR;
					// A block breaks when hardness × (0.4 + destroy speed) is at most the
					// threshold. At power 30 a liquid costs 0.05 × 1.4 = 0.07 and breaks at both
					// spots. A block with destroy speed 1.5, supported above, below and on two
					// sides, costs 0.125 × 1.9 ≈ 0.24 and breaks only at the centre.
					if (grifing > 4 && hardness * (0.4 + effectiveDS) <= threshold) {
						// 替换为空气
						if (isLiquid) {
							// Event 2001 plays the vanilla break particles and sound for the given
							// state id; flag 3 on setBlock notifies neighbours and sends the
							// change to clients.
							world.levelEvent(2001, pos, Block.getId(state));
							world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
							// Cloud chance is sqrt(power / 2000): about 12% at power 30, and
							// certain from power 2000 up.
							if (world instanceof ServerLevel ws && Math.sqrt(power / 2000.0) > Math.random()) {
								ws.sendParticles(ParticleTypes.CLOUD, x, y, z, 4, 0, 0, 0, 0.26);
							}
						} else if (!state.isAir()) {
							world.levelEvent(2001, pos, Block.getId(state));
							world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
							// Explosion chance is sqrt(power / 1000): about 17% at power 30, and
							// certain from power 1000 up.
							if (world instanceof ServerLevel ws && Math.sqrt(power / 1000.0) > Math.random()) {
								ws.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 4, 0, 0, 0, 0.26);
								ws.sendParticles(ParticleTypes.POOF, x, y, z, 9, 0, 0, 0, 0.26);
							}
						}
					}
				}
			}
		}
	}

	// 结构硬度计算
	private static double computeStructuralHardness(LevelAccessor world, BlockPos pos) {
		// 根据周围方块支持度计算硬度乘数
		boolean hasBelow = world.getBlockFloorHeight(pos.below()) > 0;
		// A neighbour counts as support when getBlockFloorHeight at its position is above 0.
		boolean hasAbove = world.getBlockFloorHeight(pos.above()) > 0;
		boolean hasEast  = world.getBlockFloorHeight(pos.east()) > 0;
		boolean hasWest  = world.getBlockFloorHeight(pos.west()) > 0;
		boolean hasSouth = world.getBlockFloorHeight(pos.south()) > 0;
		boolean hasNorth = world.getBlockFloorHeight(pos.north()) > 0;

		// Support below and on all four sides gives 9 when the block above also supports,
		// otherwise 4.
		if (hasBelow && hasEast && hasWest && hasSouth && hasNorth) {
			return hasAbove ? 9.0 : 4.0;
		} else {
			double multiplier = 0.5;
			// Otherwise the base 0.5 is scaled by STRENGTH_MULT[side count] only when there is
			// support both below and above: two sides give 0.125 and three give 4. Lacking either
			// vertical support gives 0.05 whatever the sides.
			if (hasBelow && hasAbove) {
				int strength = 0;
				if (hasEast) strength++;
				if (hasWest) strength++;
				if (hasSouth) strength++;
				if (hasNorth) strength++;
				multiplier *= STRENGTH_MULT[strength];
			} else {
				multiplier *= STRENGTH_MULT[0];
			}
			return multiplier;
		}
	}
}
