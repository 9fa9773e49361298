/*
 * Finishes a swap-preview animation. When the animator ends, it snaps the view to full progress
 * and waits for a frame commit. It then hands the caller's callback a finish action, which resets
 * the overlay on the next animation frame. Each step first compares the overlay's generation with
 * the one captured at start, so an animation that a reset or newer animation has superseded does
 * nothing.
 */
package io.github.caldalin.nextep.systemui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import unnamed.Action;
import unnamed.Callback;
import unnamed.Logger;
import unnamed.Result;
import unnamed.ResultUtils;
import unnamed.UnitValue;

public final class ExchangeEndListener extends AnimatorListenerAdapter {
	public final SwapOverlay overlay;
	public final int generation;
	public final FrameStackView view;
	public final Callback callback;

	public ExchangeEndListener(SwapOverlay overlay, int generation, FrameStackView view, Callback callback) {
		super();
		this.overlay = overlay;
		this.generation = generation;
		this.view = view;
		this.callback = callback;
	}

	public static UnitValue resetOnNextFrame(FrameStackView view, SwapOverlay overlay, int gen) {
		view.postOnAnimation(() -> resetIfCurrent(overlay, gen));
		return UnitValue.INSTANCE;
	}

	public static UnitValue deliverCallback(SwapOverlay overlay, int gen, ExchangeEndListener listener, Callback callback, FrameStackView view) {
		// A reset between the animation's end and the frame commit bumps the generation, so the
		// callback is never delivered.
		if (SwapOverlay.getGeneration(overlay) != gen) {
			return UnitValue.INSTANCE;
		}

		Object result;
		try {
			// The finish action waits one animation frame before resetting and checks the
			// generation again at that point.
			callback.invoke((Action) () -> resetOnNextFrame(view, overlay, gen));
			result = Result.wrap(UnitValue.INSTANCE);
		} catch (Throwable e) {
			result = Result.wrap(ResultUtils.wrapFailure(e));
		}

		Throwable error = Result.exceptionOrNull(result);
		// A throwing callback would never run its finish action, so the overlay is reset here at
		// once instead.
		if (error != null) {
			Logger.instance.warn("slot_drag", "Exchange callback failed", error);
			overlay.reset();
		}

		return UnitValue.INSTANCE;
	}

	public static void resetIfCurrent(SwapOverlay overlay, int gen) {
		if (SwapOverlay.getGeneration(overlay) == gen) {
			overlay.reset();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// reset() bumps the generation before cancelling the animator, so an end caused by that
		// cancel lands here with a stale generation and returns untouched.
		if (SwapOverlay.getGeneration(this.overlay) != this.generation) {
			return;
		}

		SwapOverlay.setAnimator(this.overlay, null);
		this.view.setProgress(1.0F);
		SwapOverlay target = this.overlay;
		FrameStackView frameView = this.view;
		SwapOverlay.requestFrameCommit(target, frameView, () -> deliverCallback(target, this.generation, this, this.callback, frameView));
	}
}
