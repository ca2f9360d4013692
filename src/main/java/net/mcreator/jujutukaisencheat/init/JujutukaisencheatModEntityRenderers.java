/*
 * On the client only, binds each of the eleven entity types from JujutukaisencheatModEntities to
 * its renderer's constructor when the renderer registration event fires on the mod bus. Because
 * the subscriber is limited to Dist.CLIENT, it is not registered on a dedicated server, so the
 * renderer classes are not reached there.
 */
package net.mcreator.jujutukaisencheat.init;

import net.mcreator.jujutukaisencheat.client.renderer.DemoRenderer;
import net.mcreator.jujutukaisencheat.client.renderer.Hudun2Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic01Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic02Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic03Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic04Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic05Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.Magic0Renderer;
import net.mcreator.jujutukaisencheat.client.renderer.MagicringRenderer;
import net.mcreator.jujutukaisencheat.client.renderer.ProbeRenderer;
import net.mcreator.jujutukaisencheat.client.renderer.Shield2Renderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class JujutukaisencheatModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each Renderer::new acts as the provider the event later calls with a rendering context.
		// The .get() calls need the entity registry filled before this event, and a type added to
		// JujutukaisencheatModEntities needs its own line here for the client to draw it.
		event.registerEntityRenderer(JujutukaisencheatModEntities.DEMO.get(), DemoRenderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_0.get(), Magic0Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.SHIELD_2.get(), Shield2Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_01.get(), Magic01Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGICRING.get(), MagicringRenderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_02.get(), Magic02Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.HUDUN_2.get(), Hudun2Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_03.get(), Magic03Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_04.get(), Magic04Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.MAGIC_05.get(), Magic05Renderer::new);
		event.registerEntityRenderer(JujutukaisencheatModEntities.PROBE.get(), ProbeRenderer::new);
	}
}
