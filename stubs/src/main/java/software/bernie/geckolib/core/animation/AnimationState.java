// Stand-in for GeckoLib 4's AnimationState: what a controller's predicate sees in one frame.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
	private final float limbSwingAmount;
	private final boolean isMoving;
	private final Map<DataTicket<?>, Object> data = new HashMap<>();
	private AnimationController<T> controller;

	/**
	 * This stub's state holds only the limb swing amount and the moving flag, while GeckoLib's
	 * AnimationState also carries the animatable, limb swing and partial tick.
	 */
	public AnimationState(float limbSwingAmount, boolean isMoving) {
		this.limbSwingAmount = limbSwingAmount;
		this.isMoving = isMoving;
	}

	public AnimationController<T> getController() {
		return controller;
	}

	void withController(AnimationController<T> controller) {
		this.controller = controller;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public float getLimbSwingAmount() {
		return limbSwingAmount;
	}

	public PlayState setAndContinue(RawAnimation animation) {
		controller.setAnimation(animation);
		return PlayState.CONTINUE;
	}

	@SuppressWarnings("unchecked")
	public <D> D getData(DataTicket<D> ticket) {
		return (D) data.get(ticket);
	}

	public <D> void setData(DataTicket<D> ticket, D value) {
		data.put(ticket, value);
	}
}
