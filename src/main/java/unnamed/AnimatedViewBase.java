package unnamed;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Base of the predictive-back animations of a view (material MaterialBackAnimationHelper): it keeps the back event of
 * the gesture in progress, eases the gesture progress, and gives the durations for finishing (between minDuration and
 * maxDuration by progress) and for cancelling (duration).
 */
public abstract class AnimatedViewBase {
    public final TimeInterpolator progressInterpolator = new PathInterpolator(0.0f, 0.0f, 0.0f, 1.0f);
    public final View view;
    public final int maxDuration = 300;
    public final int minDuration = 150;
    public final int duration = 100;
    public BackEventCompat backEvent;

    public AnimatedViewBase(View view) {
        this.view = view;
    }

    public float interpolate(float progress) {
        return this.progressInterpolator.getInterpolation(progress);
    }

    /** The gesture starts with this event. */
    public void applyState(BackEventCompat backEvent) {
        this.backEvent = backEvent;
    }

    /**
     * Stores the new event and returns the one before it; null when no gesture was started, and the caller then
     * does nothing.
     */
    public BackEventCompat resolveState(BackEventCompat backEvent) {
        BackEventCompat previous = this.backEvent;
        this.backEvent = backEvent;
        return previous;
    }

    /** Ends the gesture, returning its last event, or null when there was none. */
    public BackEventCompat getCurrentTarget() {
        BackEventCompat previous = this.backEvent;
        this.backEvent = null;
        return previous;
    }
}
