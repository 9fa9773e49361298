/*
 * Drives a side panel's response to a predictive back swipe. During the swipe, applyProgress
 * scales the panel horizontally and shrinks it vertically, and counter-scales its children against
 * distortion. resetScale animates everything back to 1. animateTranslation slides the panel off
 * past its margin and then snaps translation and scale back to rest.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class PanelSlideAnimator extends AnimatedViewBase {
    /**
     * Pixel offsets are read once from resources; dividing them by the view size turns them into
     * fractional scale deltas.
     */
    public final float growOffsetX;
    public final float scaleOffsetY;
    public final float shrinkOffsetX;

    public PanelSlideAnimator(View view) {
        super(view);
        Resources resources = view.getResources();
        this.shrinkOffsetX = resources.getDimension(DimenIds.shrinkOffsetX);
        this.growOffsetX = resources.getDimension(DimenIds.growOffsetX);
        this.scaleOffsetY = resources.getDimension(DimenIds.scaleOffsetY);
    }

    public void bindAnimation(BackEventCompat backEvent, int panelGravity) {
        // A null result from resolveState ends handling without touching the view.
        if (super.resolveState(backEvent) == null) {
            return;
        }
        applyProgress(backEvent.getProgress(), backEvent.getSwipeEdge() == 0, panelGravity);
    }

    public void resetScale() {
        if (super.getCurrentTarget() == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Restores the panel's and children's scale in both axes, matching the child
        // scales that applyProgress sets.
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(this.view, View.SCALE_X, new float[]{1.0F}), ObjectAnimator.ofFloat(this.view, View.SCALE_Y, new float[]{1.0F})});
        if (this.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(viewGroup.getChildAt(i), View.SCALE_X, new float[]{1.0F}), ObjectAnimator.ofFloat(viewGroup.getChildAt(i), View.SCALE_Y, new float[]{1.0F})});
            }
        }
        animatorSet.setDuration(this.duration);
        animatorSet.start();
    }

    public void applyProgress(float progress, boolean leftEdge, int panelGravity) {
        float interpolatedProgress = interpolate(progress);
        // Gravity 3 is Gravity.LEFT, so this tests for a panel anchored on the absolute left.
        boolean hasGravity = hasGravity(panelGravity, 3);
        // The panel grows when the swipe comes from its anchored side and shrinks otherwise; for
        // example, a left-edge swipe on a left-anchored panel grows.
        boolean growing = leftEdge == hasGravity;
        int width = this.view.getWidth();
        int height = this.view.getHeight();
        // A view that has not been laid out has zero size; returning here avoids dividing by it
        // below.
        if (((float) width) <= 0.0f || ((float) height) <= 0.0f) {
            return;
        }
        float shrinkScale = this.shrinkOffsetX / width;
        float growScale = this.growOffsetX / width;
        float shrinkScaleY = this.scaleOffsetY / height;
        this.view.setPivotX(hasGravity ? 0.0f : (float) width);
        // Example: width 400 and growOffsetX 40 give growScale 0.1, so at full interpolated
        // progress lerp is 0.1 and scaleX is 1.1. Shrinking uses the negated shrink fraction
        // instead.
        float lerp = Interpolators.lerp(0.0f, growing ? growScale : -shrinkScale, interpolatedProgress);
        float scaleX = lerp + 1.0f;
        this.view.setScaleX(scaleX);
        // Vertical scale moves from 1 toward 1 - scaleOffsetY/height as progress rises.
        float lerp2 = 1.0f - Interpolators.lerp(0.0f, shrinkScaleY, interpolatedProgress);
        this.view.setScaleY(lerp2);
        if (this.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) this.view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                childAt.setPivotX(hasGravity ? (((float) width) - ((float) childAt.getRight())) + ((float) childAt.getWidth()) : (float) (-childAt.getLeft()));
                childAt.setPivotY(-childAt.getTop());
                // A growing panel narrows its children by the same fraction (1 - 0.1 = 0.9); a
                // shrinking panel leaves child X scale at 1.
                float childScaleX = growing ? 1.0f - lerp : 1.0f;
                // Children counter-scale so their content keeps its aspect ratio.
                float childScaleY = lerp2 != 0.0f ? (scaleX / lerp2) * childScaleX : 1.0f;
                // Example: scaleX 1.1, lerp2 0.95 and child X 0.9 give a child Y of about 1.042.
                childAt.setScaleX(childScaleX);
                childAt.setScaleY(childScaleY);
            }
        }
    }

    /**
     * Returns the left margin when forStart is true, the right margin otherwise, and 0 when the
     * params carry no margins.
     */
    public final int getHorizontalMargin(boolean forStart) {
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return forStart ? ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin : ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
        }
        return 0;
    }

    public final boolean hasGravity(int gravity, int otherGravity) {
        // All bits of otherGravity must be set, so for 3, LEFT (3) matches while RIGHT (5) and
        // CENTER_HORIZONTAL (1) do not.
        return (GravityHelper.getAbsoluteGravity(gravity, ViewClipping.getLayoutDirection(this.view)) & otherGravity) == otherGravity;
    }

    public void detach(BackEventCompat backEvent) {
        super.applyState(backEvent);
    }

    public void animateTranslation(BackEventCompat backEvent, final int panelGravity, Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        final boolean leftEdge = backEvent.getSwipeEdge() == 0;
        final boolean hasGravity = hasGravity(panelGravity, 3);
        // The distance is the scaled width plus the anchored-side margin, so the panel leaves
        // completely; left-anchored panels move in the negative direction.
        float distance = ((float) this.view.getWidth()) * this.view.getScaleX() + ((float) getHorizontalMargin(hasGravity));
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.TRANSLATION_X, new float[]{hasGravity ? -distance : distance});
        if (animatorUpdateListener != null) {
            animator.addUpdateListener(animatorUpdateListener);
        }
        animator.setInterpolator(new EaseOutInterpolator());
        // Duration is interpolated between the base class's minimum and maximum by gesture
        // progress.
        animator.setDuration(Interpolators.lerpInt(this.minDuration, this.maxDuration, backEvent.getProgress()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PanelSlideAnimator.this.view.setTranslationX(0.0f);
                PanelSlideAnimator.this.applyProgress(0.0f, leftEdge, panelGravity);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
