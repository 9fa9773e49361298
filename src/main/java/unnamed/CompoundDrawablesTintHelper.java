package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Keeps the support tint of a TextView's compound drawables and reapplies it to them (the
 * compound drawable part of appcompat AppCompatTextHelper).
 */
public class CompoundDrawablesTintHelper {
    public final TextView view;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTint;

    public CompoundDrawablesTintHelper(TextView textView) {
        this.view = textView;
    }

    /**
     * A drawable tint given in XML goes to the TextView's own compound drawable tint. The styled
     * attributes are recycled even if loading throws.
     */
    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        StyledAttributes a = StyledAttributes.obtain(this.view.getContext(), attributeSet, R.styleable.AppCompatTextView, i, 0);
        ViewClipping.recordAttributes(this.view, this.view.getContext(), R.styleable.AppCompatTextView, attributeSet, a.getTypedArray(), i, 0);
        try {
            if (a.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
                this.view.setCompoundDrawableTintList(a.getColorStateList(R.styleable.AppCompatTextView_drawableTint));
            }
            if (a.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
                this.view.setCompoundDrawableTintMode(PorterDuffModeParser.parseTintMode(
                        a.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    public void onCompoundDrawablesChanged() {
        applyTints();
    }

    public void setCompoundDrawablesTintList(ColorStateList colorStateList) {
        this.tintList = colorStateList;
        this.hasTint = true;
    }

    public ColorStateList getCompoundDrawablesTintList() {
        return this.tintList;
    }

    public void setCompoundDrawablesTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.hasTint = true;
    }

    public PorterDuff.Mode getCompoundDrawablesTintMode() {
        return this.tintMode;
    }

    /**
     * Does nothing until a support tint has been set. Relative drawables are tinted as well,
     * since start and end are only resolved to left and right once the layout direction is known.
     */
    public void applyTints() {
        if (this.hasTint) {
            for (Drawable drawable : this.view.getCompoundDrawables()) {
                applyTint(drawable);
            }
            for (Drawable drawable : this.view.getCompoundDrawablesRelative()) {
                applyTint(drawable);
            }
        }
    }

    private void applyTint(Drawable drawable) {
        if (drawable != null) {
            // An unset mode means SRC_IN.
            BackgroundTintHelper.tintDrawable(drawable, this.tintList,
                    this.tintMode != null ? this.tintMode : PorterDuff.Mode.SRC_IN, this.view.getDrawableState());
        }
    }
}
