/*
 * Shrinks a view in step with BackEventCompat progress. updateFromState passes that progress to
 * applyScale, which narrows and shortens the view around its bottom edge and counter-scales the
 * children vertically. animateIn and startScaleAnimation animate everything back to scale 1, while
 * animateSlideOut moves the view down by its visible height and then restores it. The shrink
 * amounts come from dimension resources read once in the constructor.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewStateAnimator extends AnimatedViewBase {
    public final float targetWidth;
    public final float targetHeight;

    public ViewStateAnimator(View target) {
        super(target);
        Resources res = target.getResources();
        targetWidth = res.getDimension(DimenIds.targetWidth);
        targetHeight = res.getDimension(DimenIds.targetHeight);

    }

    public void updateFromState(BackEventCompat backEvent) {
        // Nothing is applied when resolveState returns null.
        if (super.resolveState(backEvent) == null) return;
        applyScale(backEvent.getProgress());
    }

    public void animateIn() {
        if (super.getCurrentTarget() == null) return;

        Animator anim = createScaleAnimator();
        anim.setDuration(duration);
        anim.start();
    }

    public void applyScale(float progress) {
        final float newProgress = interpolate(progress);

        final float width = view.getWidth();
        final float height = view.getHeight();

        // A view that has no size yet has zero width or height; returning here avoids dividing by
        // it.
        if (width <= 0 || height <= 0) return;

        // Each target is the fraction of the current size to remove at full progress; for example,
        // width 400 px and targetWidth 40 px give 0.1, so scaleX ends at 0.9 and the view is 40 px
        // narrower.
        final float scaleXTarget = targetWidth / width;
        final float scaleYTarget = targetHeight / height;

        float scaleX = Interpolators.lerp(0f, scaleXTarget, newProgress);
        float scaleY = Interpolators.lerp(0f, scaleYTarget, newProgress);

        // To start we need default scale is 1f
        // So I will invert scale calculation
        scaleX = 1f - scaleX;
        scaleY = 1f - scaleY;

        view.setScaleX(scaleX);
        // Putting the pivot at the bottom edge keeps the view's bottom fixed while its height
        // shrinks.
        view.setPivotY(height);
        view.setScaleY(scaleY);

        // Children get a compensating Y scale, pivoted at the parent's top,
        // so their vertical scale follows the horizontal one

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                child.setPivotY(-child.getTop());

                // Example: scaleX 0.9 and scaleY 0.8 give a child scale of 1.125, so its net
                // vertical scale is 0.8 x 1.125 = 0.9; a zero scaleY falls back to 1 to avoid
                // dividing by zero.
                float compensationScaleY = scaleX;
                if (scaleY != 0f) {
                    compensationScaleY /= scaleY;
                } else {
                    compensationScaleY = 1f;
                }

                child.setScaleY(compensationScaleY);
            }
        }
    }

    public void bindState(BackEventCompat backEvent) {
        super.applyState(backEvent);
    }

    public void startScaleAnimation(
            BackEventCompat backEvent,
            Animator.AnimatorListener animatorListener
    ) {
        Animator anim = createScaleAnimator();

        // The duration lies between minDuration and maxDuration, chosen by the event's progress.
        int newDuration = Interpolators.lerpInt(
                minDuration,
                maxDuration,
                backEvent.getProgress()
        );

        anim.setDuration(newDuration);

        if (animatorListener != null) {
            anim.addListener(animatorListener);
        }

        anim.start();
    }

    public final Animator createScaleAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Every animator targets 1, undoing what applyScale set on the view and on each child's Y
        // scale; the children's pivots are left as applyScale placed them.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f)
        );

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);

                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(child, View.SCALE_Y, 1f)
                );
            }

        }

        animatorSet.setInterpolator(
                new EaseOutInterpolator()
        );

        return animatorSet;
    }

    public void animateSlideOut(BackEventCompat backEvent, Animator.AnimatorListener listener) {
        // The distance is the view's scaled height, and since the pivot is at the bottom, the view
        // ends just below its unscaled bottom edge.
        float maxTranslate = view.getHeight() * view.getScaleY();

        final float to = maxTranslate;
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                view,
                View.TRANSLATION_Y,
                to
        );

        anim.setInterpolator(
                new EaseOutInterpolator()
        );

        anim.setDuration(
                Interpolators.lerpInt(
                    minDuration,
                    maxDuration,
                    backEvent.getProgress()
                )
        );

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the translation is cleared and the scale is applied
                // again at progress 0.
                view.setTranslationY(0f);
                applyScale(0f);
            }
        });

        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }
}
