// Stand-in for GeckoLib 4's AnimationProcessor: the bones of the model being animated, by name.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
	private final Map<String, GeoBone> bones = new LinkedHashMap<>();

	public CoreGeoBone getBone(String boneName) {
		return bones.get(boneName);
	}

	public Map<String, GeoBone> getBones() {
		return bones;
	}
}
