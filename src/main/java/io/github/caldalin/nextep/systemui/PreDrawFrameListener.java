/*
 * Waits until the preview has actually been drawn before signalling readiness. A one-shot pre-draw
 * hook registers a frame-commit callback, which chains Choreographer frame callbacks and then
 * calls SwapOverlay.finishIfCurrent. The BatchState flag is shared with the timed fallback in
 * SwapOverlay.awaitPreDraw. Whichever path arrives first chooses between onReady and onCancel, and
 * the other then does nothing.
 */
package io.github.caldalin.nextep.systemui;

import android.view.Choreographer;
import android.view.ViewTreeObserver;

import unnamed.Action;
import unnamed.BatchState;

public final class PreDrawFrameListener implements ViewTreeObserver.OnPreDrawListener {
	public final FrameStackView view;
	public final BatchState flag;
	public final int generation;
	public final SwapOverlay overlay;
	public final Action onReady;
	public final Action onCancel;

	public PreDrawFrameListener(FrameStackView view, BatchState flag, int generation, SwapOverlay overlay, Action onReady, Action onCancel) {
		this.view = view;
		this.flag = flag;
		this.generation = generation;
		this.overlay = overlay;
		this.onReady = onReady;
		this.onCancel = onCancel;
	}

	public static void postNextFrame(Choreographer choreographer, BatchState flag, int generation, SwapOverlay overlay, FrameStackView view, Action onReady, Action onCancel, long frameTime) {
		choreographer.postFrameCallback(nextFrameTime -> finishFrame(flag, generation, overlay, view, onReady, onCancel, nextFrameTime));
	}

	// Waits two frames after the commit before finishing.
	public static void postFrameLoop(Choreographer choreographer, BatchState flag, int generation, SwapOverlay overlay, FrameStackView view, Action onReady, Action onCancel) {
		choreographer.postFrameCallback(frameTime -> postNextFrame(choreographer, flag, generation, overlay, view, onReady, onCancel, frameTime));
	}

	public static void finishFrame(BatchState flag, int generation, SwapOverlay overlay, FrameStackView view, Action onReady, Action onCancel, long frameTime) {
		SwapOverlay.finishIfCurrent(flag, generation, overlay, view, onReady, onCancel);
	}

	@Override
	public boolean onPreDraw() {
		// Removed on its first call so that later draws of the same view do not register more
		// commit callbacks.
		this.view.getViewTreeObserver().removeOnPreDrawListener(this);
		Choreographer choreographer = Choreographer.getInstance();
		this.view.getViewTreeObserver().registerFrameCommitCallback(() -> postFrameLoop(choreographer, this.flag, this.generation, this.overlay, this.view, this.onReady, this.onCancel));
		// Returning true lets this draw go ahead; all waiting happens in the callbacks registered
		// above.
		return true;
	}
}
