/*
 * Holds a tint list and a tint mode for one CheckedTextView's check-mark drawable and reapplies
 * them to that drawable. loadFromAttributes reads the check mark and its tint from styled
 * attributes. Each setter stores its value, marks it as set and calls applyCheckMarkTint, which
 * wraps and mutates the current drawable and applies only the properties marked as set. The
 * has-flags let a null list or mode still count as chosen, so an explicit null is kept apart from
 * never setting one.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckMarkTintHelper {
    /**
     * Set true by setCheckMarkTintList even for a null list, so applyCheckMarkTint still passes
     * that null on; no method here sets it back to false.
     */
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    public ColorStateList checkMarkTintList = null;
    public PorterDuff.Mode checkMarkTintMode = null;
    public boolean suppressApply;
    /**
     * The view whose check mark is read and replaced; fixed at construction.
     */
    public final CheckedTextView view;

    public CheckMarkTintHelper(CheckedTextView checkedTextView) {
        this.view = checkedTextView;
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.checkMarkTintMode;
    }

    public ColorStateList getCheckMarkTintList() {
        return this.checkMarkTintList;
    }

    // Alternates between applying the tint and skipping the call.
    public void toggleApplyGuard() {
        if (this.suppressApply) {
            this.suppressApply = false;
        } else {
            this.suppressApply = true;
            applyCheckMarkTint();
        }
    }

    public void setCheckMarkTintList(ColorStateList colorStateList) {
        this.checkMarkTintList = colorStateList;
        this.hasTintList = true;
        applyCheckMarkTint();
    }

    /**
     * The argument i is passed unchanged as the style argument to both obtain and
     * recordAttributes.
     */
    public void loadFromAttributes(AttributeSet attributeSet, int i) {
        StyledAttributes typedArrayObtainStyled = StyledAttributes.obtain(this.view.getContext(), attributeSet, AttrIds4.CheckedTextView, i, 0);
        ViewClipping.recordAttributes(this.view, this.view.getContext(), AttrIds4.CheckedTextView, attributeSet, typedArrayObtainStyled.getTypedArray(), i, 0);
        try {
            // Falls back to the plain checkMark attribute when the compat one is absent or cannot be loaded.
            boolean checkMarkSet = false;
            if (typedArrayObtainStyled.hasValue(AttrIds4.checkMarkCompat)) {
                int resourceId = typedArrayObtainStyled.getResourceId(AttrIds4.checkMarkCompat, 0);
                // A resource id of 0 is treated like an absent attribute, so checkMarkSet stays
                // false and the plain checkMark attribute below is still tried.
                if (resourceId != 0) {
                    try {
                        this.view.setCheckMarkDrawable(DrawableColors.getDrawable(this.view.getContext(), resourceId));
                        checkMarkSet = true;
                    } catch (Resources.NotFoundException unused) {
                    }
                }
            }
            if (!checkMarkSet && typedArrayObtainStyled.hasValue(AttrIds4.checkMark)) {
                int resourceId2 = typedArrayObtainStyled.getResourceId(AttrIds4.checkMark, 0);
                if (resourceId2 != 0) {
                    // Unlike the compat branch, a NotFoundException here is not caught and reaches
                    // the caller, after the finally block recycles the array.
                    this.view.setCheckMarkDrawable(DrawableColors.getDrawable(this.view.getContext(), resourceId2));
                }
            }
            if (typedArrayObtainStyled.hasValue(AttrIds4.checkMarkTint)) {
                // Routed through CheckedTextViewCompat on the view rather than by writing this
                // helper's fields directly.
                CheckedTextViewCompat.setCheckMarkTintList(this.view, typedArrayObtainStyled.getColorStateList(AttrIds4.checkMarkTint));
            }
            if (typedArrayObtainStyled.hasValue(AttrIds4.checkMarkTintMode)) {
                // -1 is the default int handed to getInt, and null is the fallback mode passed to
                // parseTintMode.
                CheckedTextViewCompat.setCheckMarkTintMode(this.view, PorterDuffModeParser.parseTintMode(typedArrayObtainStyled.getInt(AttrIds4.checkMarkTintMode, -1), null));
            }
        } finally {
            // Recycled in finally so the array is released even when loading a drawable throws.
            typedArrayObtainStyled.recycle();
        }
    }

    public void setCheckMarkTintMode(PorterDuff.Mode mode) {
        this.checkMarkTintMode = mode;
        this.hasTintMode = true;
        applyCheckMarkTint();
    }

    /**
     * Does nothing when the view has no check mark or neither property has been set, so the
     * drawable stays unwrapped until a tint is requested.
     */
    public void applyCheckMarkTint() {
        Drawable checkMarkDrawable = CheckedTextViewCompat.getCheckMarkDrawable(this.view);
        if (checkMarkDrawable != null) {
            if (this.hasTintList || this.hasTintMode) {
                // Wrapping and then mutating gives a drawable whose tint changes do not spread to
                // other drawables sharing the same constant state.
                Drawable drawableMutate = DrawableCompat.wrap(checkMarkDrawable).mutate();
                if (this.hasTintList) {
                    DrawableCompat.setTintList(drawableMutate, this.checkMarkTintList);
                }
                if (this.hasTintMode) {
                    DrawableCompat.setTintMode(drawableMutate, this.checkMarkTintMode);
                }
                // Copies the view's current drawable state so a state-dependent tint list shows
                // the right color now, not only after the next state change.
                if (drawableMutate.isStateful()) {
                    drawableMutate.setState(this.view.getDrawableState());
                }
                this.view.setCheckMarkDrawable(drawableMutate);
            }
        }
    }
}
