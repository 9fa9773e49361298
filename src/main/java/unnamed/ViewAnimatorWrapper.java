/*
 * Chainable wrapper around a view's ViewPropertyAnimator that holds the view only through a
 * WeakReference, so the wrapper does not keep it alive. Each method looks the view up and applies
 * its change to view.animate(). Once the view is collected, every call does nothing and
 * getDuration returns 0. Setters return this so calls can chain before startAnimation. Animator
 * events are turned into ViewStateListener and UpdateCallback calls.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public final class ViewAnimatorWrapper {
    public final WeakReference<View> viewRef;
    public Runnable cancelAction;
    public Runnable endAction;
    public int animationTag;

    public ViewAnimatorWrapper(View view) {
        this.cancelAction = null;
        this.endAction = null;
        this.animationTag = -1;
        this.viewRef = new WeakReference<>(view);
    }

    public final void cancelAnimation() {
        // View.animate() returns the view's own animator each time, so settings from earlier
        // chained calls build up on one instance.
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public final ViewAnimatorWrapper translateY(float offset) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().translationY(offset);
        }
        return this;
    }

    public final ViewAnimatorWrapper fadeTo(float alpha) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().alpha(alpha);
        }
        return this;
    }

    public final ViewAnimatorWrapper withDuration(long duration) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
        return this;
    }

    public final ViewAnimatorWrapper withInterpolator(Interpolator interpolator) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(interpolator);
        }
        return this;
    }

    /**
     * Falls back to 0 when the view is gone, not to the animator's default duration.
     */
    public final long getDuration() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            return view.animate().getDuration();
        }
        return 0L;
    }

    public final void startAnimation() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().start();
        }
    }

    public final ViewAnimatorWrapper withStartDelay(long delay) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(delay);
        }
        return this;
    }

    /**
     * A null listener clears any listener set earlier; see applyListener.
     */
    public final ViewAnimatorWrapper withListener(ViewStateListener listener) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            applyListener(view, listener);
        }
        return this;
    }

    /**
     * The callback receives the wrapped view, not the ValueAnimator, on each frame. A null
     * callback clears the update listener.
     */
    public final ViewAnimatorWrapper withUpdateListener(final UpdateCallback callback) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            ValueAnimator.AnimatorUpdateListener listener;
            if (callback != null) {
                listener = new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        callback.onUpdate(view);
                    }
                };
            } else {
                listener = null;
            }
            // The listener is set through ViewAnimatorCompat, which returns the animator
            // unchanged.
            ViewAnimatorCompat.applyUpdateListener(view.animate(), listener);
        }
        return this;
    }

    /**
     * Start maps to viewAttached, end to viewDetached and cancel to viewUpdated. The adapter holds
     * the view strongly until the animator drops the listener.
     */
    public final void applyListener(final View view, final ViewStateListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.viewUpdated(view);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.viewDetached(view);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    listener.viewAttached(view);
                }
            });
            return;
        }
        view.animate().setListener(null);
    }

    /**
     * Static helper that sets or clears the animator's update listener and returns the same
     * animator for chaining.
     */
    public abstract static class ViewAnimatorCompat {
        public static ViewPropertyAnimator applyUpdateListener(ViewPropertyAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
            return animator.setUpdateListener(listener);
        }
    }
}
