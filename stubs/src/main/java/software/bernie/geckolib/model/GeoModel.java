// Stand-in for GeckoLib 4's GeoModel: names the geo, texture and animation files of an animatable; each frame it
// runs the animatable's controllers, then setCustomAnimations on the bones read from the geo file (classpath assets/<ns>/<path>).
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
	private static final Map<ResourceLocation, JsonObject> FILES = new HashMap<>();
	private final AnimationProcessor<T> processor = new AnimationProcessor<>();
	private ResourceLocation loadedModel;

	public abstract ResourceLocation getModelResource(T animatable);

	public abstract ResourceLocation getTextureResource(T animatable);

	public abstract ResourceLocation getAnimationResource(T animatable);

	public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
	}

	public AnimationProcessor<T> getAnimationProcessor() {
		return processor;
	}

	public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, double animTick) {
		ResourceLocation model = getModelResource(animatable);
		if (!model.equals(loadedModel)) {
			processor.getBones().clear();
			for (JsonElement bone : read(model).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones"))
				processor.getBones().put(bone.getAsJsonObject().get("name").getAsString(), new GeoBone());
			loadedModel = model;
		}
		for (GeoBone bone : processor.getBones().values()) {
			bone.setRotX(0);
			bone.setRotY(0);
			bone.setRotZ(0);
		}
		for (AnimationController<T> controller : animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers().values())
			controller.process(this, animationState, animTick);
		setCustomAnimations(animatable, instanceId, animationState);
	}

	public Animation getAnimation(T animatable, String name) {
		JsonObject animation = read(getAnimationResource(animatable)).getAsJsonObject("animations").getAsJsonObject(name);
		if (animation == null)
			return null;
		JsonElement loop = animation.get("loop");
		// Only a boolean true loop value makes the animation loop here, whereas GeckoLib also
		// reads string loop types such as hold_on_last_frame.
		return new Animation(name, animation.get("animation_length").getAsDouble() * 20, loop != null && loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean() && loop.getAsBoolean());
	}

	/**
	 * This reads each file from the classpath once and caches it for the life of the process,
	 * whereas GeckoLib loads these files through its resource cache on reload.
	 */
	private static JsonObject read(ResourceLocation location) {
		return FILES.computeIfAbsent(location, l -> {
			try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream("assets/" + l.getNamespace() + "/" + l.getPath())) {
				if (in == null)
					throw new IllegalStateException("Missing resource " + l);
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Unreadable resource " + l, e);
			}
		});
	}
}
