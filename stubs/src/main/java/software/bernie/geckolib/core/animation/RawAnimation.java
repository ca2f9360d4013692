// Stand-in for GeckoLib 4's RawAnimation: a chain of animation names, each looped, played once, or (thenPlay) as its file says.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
	final List<Stage> stages = new ArrayList<>();

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenLoop(String animationName) {
		stages.add(new Stage(animationName, true));
		return this;
	}

	public RawAnimation thenPlay(String animationName) {
		stages.add(new Stage(animationName, null));
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RawAnimation r && r.stages.equals(stages);
	}

	@Override
	public int hashCode() {
		return stages.hashCode();
	}

	record Stage(String animationName, Boolean loop) {
	}
}
