/*
 * Declares the mod's eleven entity types in a deferred registry and hooks their setup into mod-bus
 * lifecycle events. Each static field builds an EntityType.Builder at class load, but register
 * wraps the final build in a supplier, so the type is only created when the registry event fires
 * and the RegistryObject fields resolve to it afterwards. Common setup then runs each entity
 * class's static init, and registerAttributes binds every type to the attribute set from its
 * createAttributes().
 */
package net.mcreator.jujutukaisencheat.init;

import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.mcreator.jujutukaisencheat.entity.Hudun2Entity;
import net.mcreator.jujutukaisencheat.entity.Magic01Entity;
import net.mcreator.jujutukaisencheat.entity.Magic02Entity;
import net.mcreator.jujutukaisencheat.entity.Magic03Entity;
import net.mcreator.jujutukaisencheat.entity.Magic04Entity;
import net.mcreator.jujutukaisencheat.entity.Magic05Entity;
import net.mcreator.jujutukaisencheat.entity.Magic0Entity;
import net.mcreator.jujutukaisencheat.entity.MagicringEntity;
import net.mcreator.jujutukaisencheat.entity.ProbeEntity;
import net.mcreator.jujutukaisencheat.entity.Shield2Entity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutukaisencheatModEntities {
	/**
	 * Must stay above the entity fields: static initializers run in textual order, and register
	 * reads REGISTRY, which would still be null if it were declared later.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
			"jujutukaisencheat");
	/**
	 * Every type here asks for velocity updates with an update interval of 3; tracking range is 90
	 * for DEMO, SHIELD_2, MAGICRING and HUDUN_2 and 64 for the rest, and m_20719_ is applied only
	 * to DEMO and PROBE. DemoEntity::new serves as both the factory and the client factory, which
	 * take different parameters, so it refers to two separate constructors.
	 */
	public static final RegistryObject<EntityType<DemoEntity>> DEMO = register("demo",
			EntityType.Builder.<DemoEntity>m_20704_(DemoEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(90).setUpdateInterval(3).setCustomClientFactory(DemoEntity::new).m_20719_()
					.m_20699_(0.5f, 1.8f));
	/**
	 * The six magic types pass 0.01f, 0.01f to m_20699_, the smallest values in this class;
	 * MAGIC_0 and MAGIC_02 join DEMO under MobCategory.MONSTER, and the other types use CREATURE.
	 */
	public static final RegistryObject<EntityType<Magic0Entity>> MAGIC_0 = register("magic_0",
			EntityType.Builder.<Magic0Entity>m_20704_(Magic0Entity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic0Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<Shield2Entity>> SHIELD_2 = register("shield_2",
			EntityType.Builder.<Shield2Entity>m_20704_(Shield2Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(90).setUpdateInterval(3).setCustomClientFactory(Shield2Entity::new)
					.m_20699_(1f, 1f));
	public static final RegistryObject<EntityType<Magic01Entity>> MAGIC_01 = register("magic_01",
			EntityType.Builder.<Magic01Entity>m_20704_(Magic01Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic01Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<MagicringEntity>> MAGICRING = register("magicring",
			EntityType.Builder.<MagicringEntity>m_20704_(MagicringEntity::new, MobCategory.CREATURE)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(90).setUpdateInterval(3)
					.setCustomClientFactory(MagicringEntity::new).m_20699_(1f, 1f));
	public static final RegistryObject<EntityType<Magic02Entity>> MAGIC_02 = register("magic_02",
			EntityType.Builder.<Magic02Entity>m_20704_(Magic02Entity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic02Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<Hudun2Entity>> HUDUN_2 = register("hudun_2",
			EntityType.Builder.<Hudun2Entity>m_20704_(Hudun2Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(90).setUpdateInterval(3).setCustomClientFactory(Hudun2Entity::new)
					.m_20699_(1f, 1f));
	public static final RegistryObject<EntityType<Magic03Entity>> MAGIC_03 = register("magic_03",
			EntityType.Builder.<Magic03Entity>m_20704_(Magic03Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic03Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<Magic04Entity>> MAGIC_04 = register("magic_04",
			EntityType.Builder.<Magic04Entity>m_20704_(Magic04Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic04Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<Magic05Entity>> MAGIC_05 = register("magic_05",
			EntityType.Builder.<Magic05Entity>m_20704_(Magic05Entity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(Magic05Entity::new)
					.m_20699_(0.01f, 0.01f));
	public static final RegistryObject<EntityType<ProbeEntity>> PROBE = register("probe",
			EntityType.Builder.<ProbeEntity>m_20704_(ProbeEntity::new, MobCategory.CREATURE).setShouldReceiveVelocityUpdates(true)
					.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(ProbeEntity::new).m_20719_()
					.m_20699_(8f, 8f));

	/**
	 * The lambda captures the builder and calls m_20712_ with registryname only when the registry
	 * fires, so the same string is both the registry path and the build argument.
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname,
			EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// enqueueWork defers these calls until the parallel setup stage is done and runs them on
		// the main thread, one after another in the listed order.
		event.enqueueWork(() -> {
			DemoEntity.init();
			Magic0Entity.init();
			Shield2Entity.init();
			Magic01Entity.init();
			MagicringEntity.init();
			Magic02Entity.init();
			Hudun2Entity.init();
			Magic03Entity.init();
			Magic04Entity.init();
			Magic05Entity.init();
			ProbeEntity.init();
		});
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// All eleven types get one entry each. The .get() calls rely on the entity registry
		// already being filled when this event fires, and m_22265_ is called on the builder that
		// each createAttributes() returns.
		event.put(DEMO.get(), DemoEntity.createAttributes().m_22265_());
		event.put(MAGIC_0.get(), Magic0Entity.createAttributes().m_22265_());
		event.put(SHIELD_2.get(), Shield2Entity.createAttributes().m_22265_());
		event.put(MAGIC_01.get(), Magic01Entity.createAttributes().m_22265_());
		event.put(MAGICRING.get(), MagicringEntity.createAttributes().m_22265_());
		event.put(MAGIC_02.get(), Magic02Entity.createAttributes().m_22265_());
		event.put(HUDUN_2.get(), Hudun2Entity.createAttributes().m_22265_());
		event.put(MAGIC_03.get(), Magic03Entity.createAttributes().m_22265_());
		event.put(MAGIC_04.get(), Magic04Entity.createAttributes().m_22265_());
		event.put(MAGIC_05.get(), Magic05Entity.createAttributes().m_22265_());
		event.put(PROBE.get(), ProbeEntity.createAttributes().m_22265_());
	}
}
