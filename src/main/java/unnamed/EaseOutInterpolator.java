package unnamed;

import android.view.animation.PathInterpolator;

/**
 * Fast-out, slow-in easing (interpolator FastOutSlowInInterpolator): the cubic curve through (0.4, 0) and (0.2, 1).
 */
public class EaseOutInterpolator extends PathInterpolator {
    public EaseOutInterpolator() {
        super(0.4f, 0.0f, 0.2f, 1.0f);
    }
}
