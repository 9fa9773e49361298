package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the support background tint of one view and reapplies it to the view's background
 * drawable (appcompat AppCompatBackgroundHelper).
 */
public class BackgroundTintHelper {
    public final View view;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    /**
     * A tint given in XML goes to the view's own background tint. The styled attributes are
     * recycled even if loading throws.
     */
    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        StyledAttributes a = StyledAttributes.obtain(this.view.getContext(), attributeSet, R.styleable.ViewBackgroundHelper, i, 0);
        ViewClipping.recordAttributes(this.view, this.view.getContext(), R.styleable.ViewBackgroundHelper, attributeSet, a.getTypedArray(), i, 0);
        try {
            if (a.hasValue(R.styleable.ViewBackgroundHelper_android_backgroundTint)) {
                this.view.setBackgroundTintList(a.getColorStateList(R.styleable.ViewBackgroundHelper_android_backgroundTint));
            }
            if (a.hasValue(R.styleable.ViewBackgroundHelper_android_backgroundTintMode)) {
                this.view.setBackgroundTintMode(PorterDuffModeParser.parseTintMode(
                        a.getInt(R.styleable.ViewBackgroundHelper_android_backgroundTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    public void onSetBackgroundResource(int i) {
        applyTints();
    }

    public void onSetBackgroundDrawable(Drawable drawable) {
        applyTints();
    }

    public void setBackgroundTintList(ColorStateList colorStateList) {
        this.tintList = colorStateList;
        this.hasTintList = true;
        applyTints();
    }

    public ColorStateList getBackgroundTintList() {
        return this.tintList;
    }

    public void setBackgroundTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.hasTintMode = true;
        applyTints();
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return this.tintMode;
    }

    /**
     * Does nothing until a support tint has been set, so a background keeps its own colours.
     */
    public void applyTints() {
        Drawable background = this.view.getBackground();
        if (background != null && (this.hasTintList || this.hasTintMode)) {
            tintDrawable(background, this.hasTintList ? this.tintList : null, this.hasTintMode ? this.tintMode : PorterDuff.Mode.SRC_IN, this.view.getDrawableState());
        }
    }

    /**
     * Tints through a colour filter picked for the given drawable state, so the drawable's own
     * tint stays as it is; without a list or a mode the filter is cleared.
     */
    public static void tintDrawable(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode, int[] state) {
        // Mutating keeps the filter from reaching other users of the same drawable resource.
        drawable.mutate();
        if (tintList == null || tintMode == null) {
            drawable.clearColorFilter();
            return;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(tintList.getColorForState(state, Color.TRANSPARENT), tintMode));
    }
}
