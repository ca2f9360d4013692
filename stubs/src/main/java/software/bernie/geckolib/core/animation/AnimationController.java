// Stand-in for GeckoLib 4's AnimationController: runs its predicate once per frame and times the chosen animation
// (transition, then each stage for its length from the animation file; a one-shot chain ends STOPPED).
package software.bernie.geckolib.core.animation;

import java.util.ArrayDeque;
import java.util.Deque;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
	private final T animatable;
	private final String name;
	private final AnimationStateHandler<T> stateHandler;
	private int transitionLength;
	private RawAnimation currentRawAnimation;
	private boolean needsAnimationReload, pendingStart;
	private final Deque<RawAnimation.Stage> queue = new ArrayDeque<>();
	private Animation currentAnimation;
	private boolean currentLoop;
	private double startTick;
	private State animationState = State.STOPPED;

	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
		this.animatable = animatable;
		this.name = name;
		this.transitionLength = transitionTickTime;
		this.stateHandler = animationHandler;
	}

	public String getName() {
		return name;
	}

	public AnimationController<T> transitionLength(int ticks) {
		this.transitionLength = ticks;
		return this;
	}

	public State getAnimationState() {
		return animationState;
	}

	public String getCurrentAnimationName() {
		return currentAnimation == null ? null : currentAnimation.name();
	}

	public void forceAnimationReset() {
		needsAnimationReload = true;
	}

	/**
	 * A null argument throws NullPointerException here, and an empty stage list fails later in
	 * nextStage; GeckoLib instead stops the controller in both cases.
	 */
	public void setAnimation(RawAnimation rawAnimation) {
		if (needsAnimationReload || !rawAnimation.equals(currentRawAnimation)) {
			currentRawAnimation = rawAnimation;
			needsAnimationReload = false;
			pendingStart = true;
			animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
		}
	}

	public void process(GeoModel<T> model, AnimationState<T> state, double tick) {
		state.withController(this);
		if (stateHandler.handle(state) == PlayState.STOP) {
			animationState = State.STOPPED;
			currentRawAnimation = null;
			currentAnimation = null;
			pendingStart = false;
			return;
		}
		if (pendingStart) {
			pendingStart = false;
			queue.clear();
			queue.addAll(currentRawAnimation.stages);
			startTick = tick;
			nextStage(model);
		}
		if (animationState == State.TRANSITIONING && tick - startTick >= transitionLength) {
			animationState = State.RUNNING;
			startTick += transitionLength;
		}
		while (animationState == State.RUNNING && tick - startTick >= currentAnimation.length()) {
			if (currentLoop && currentAnimation.length() > 0) {
				startTick += Math.floor((tick - startTick) / currentAnimation.length()) * currentAnimation.length();
			} else if (!currentLoop && !queue.isEmpty()) {
				startTick += currentAnimation.length();
				nextStage(model);
			} else {
				animationState = State.STOPPED;
			}
		}
	}

	private void nextStage(GeoModel<T> model) {
		RawAnimation.Stage stage = queue.poll();
		currentAnimation = model.getAnimation(animatable, stage.animationName());
		if (currentAnimation == null)
			animationState = State.STOPPED;
		else
			currentLoop = stage.loop() != null ? stage.loop() : currentAnimation.loop();
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}

	public enum State {
		RUNNING, TRANSITIONING, STOPPED
	}
}
