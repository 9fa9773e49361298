/*
 * Completion listener for HookSettings.animateTransform: on end it unregisters the animator,
 * applies the exact end transform on the path chosen by restore, then runs onEnd.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class TransformAnimatorListener extends AnimatorListenerAdapter {
    public final View view;
    public final TouchTransforms.Transform endTransform;
    /**
     * Passed on as the animationMatrix flag: true draws through the view's animation matrix.
     */
    public final boolean restore;
    public final Function0 onEnd;

    public TransformAnimatorListener(View view, TouchTransforms.Transform endTransform, boolean restore, Function0 onEnd) {
        this.view = view;
        this.endTransform = endTransform;
        this.restore = restore;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the animator still registered for the view finishes the transform.
        if (HookSettings.getAnimatorMap().get(this.view) == animation) {
            HookSettings.getAnimatorMap().remove(this.view);
            HookSettings.applyTransformTo(HookSettings.instance, this.view, this.endTransform, this.restore);
            this.onEnd.invoke();
        }
    }
}
