/*
 * Keeps a button tint list and tint mode for one CompoundButton and applies them to its button
 * drawable. loadFromAttributes reads the drawable and the tint from styled attributes. Each setter
 * stores its value, raises its has-flag and reapplies the tint at once. applyButtonTint wraps and
 * mutates the current drawable, tints it and sets it back on the button. The has-flags, not null
 * checks, decide what is applied, so a tint explicitly set to null is still passed on.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CompoundButtonTintHelper {
    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;

    /**
     * These flags record that a value was set, even to null; while both are false, applyButtonTint
     * leaves the drawable untouched.
     */
    public boolean hasButtonTintList = false;
    public boolean hasButtonTintMode = false;
    /**
     * refreshOrSkip flips this flag, so its calls alternate between reapplying the tint and doing
     * nothing.
     */
    public boolean skipRefresh;

    public final CompoundButton compoundButton;

    public CompoundButtonTintHelper(CompoundButton compoundButton) {
        this.compoundButton = compoundButton;
    }

    public PorterDuff.Mode getButtonTintMode() {
        return buttonTintMode;
    }

    public void setButtonTintList(ColorStateList tint) {
        buttonTintList = tint;
        hasButtonTintList = true;

        applyButtonTint();
    }

    public ColorStateList getButtonTintList() {
        return buttonTintList;
    }

    public void setButtonTintMode(PorterDuff.Mode tintMode) {
        buttonTintMode = tintMode;
        hasButtonTintMode = true;

        applyButtonTint();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        StyledAttributes a = StyledAttributes.obtain(
                compoundButton.getContext(), attrs, AttrIds4.COMPOUND_BUTTON, defStyleAttr, 0);
        ViewClipping.recordAttributes(
                compoundButton, compoundButton.getContext(), AttrIds4.COMPOUND_BUTTON, attrs, a.getTypedArray(), defStyleAttr, 0);
        // The finally block recycles the attributes even when a drawable lookup throws something
        // other than NotFoundException.
        try {
            boolean buttonDrawableLoaded = false;
            if (a.hasValue(AttrIds4.buttonCompat)) {
                int resourceId = a.getResourceId(AttrIds4.buttonCompat, 0);
                if (resourceId != 0) {
                    try {
                        compoundButton.setButtonDrawable(
                                DrawableColors.getDrawable(compoundButton.getContext(), resourceId));
                        // Avoid falling through to the button case if we set the compat.
                        buttonDrawableLoaded = true;
                    } catch (Resources.NotFoundException ignored) {
                        // Fallthrough since we might need to grab the attribute directly.
                    }
                }
            }
            // The plain button attribute is read only when buttonCompat is absent, has resource id
            // 0, or its drawable could not be found.
            if (!buttonDrawableLoaded && a.hasValue(AttrIds4.button)) {
                int resourceId = a.getResourceId(AttrIds4.button, 0);
                if (resourceId != 0) {
                    compoundButton.setButtonDrawable(
                            DrawableColors.getDrawable(compoundButton.getContext(), resourceId));
                }
            }
            // Tint list and mode go through CompoundButtonCompat rather than straight into this
            // helper's fields.
            if (a.hasValue(AttrIds4.buttonTint)) {
                CompoundButtonCompat.setButtonTintList(
                        compoundButton, a.getColorStateList(AttrIds4.buttonTint));
            }
            if (a.hasValue(AttrIds4.buttonTintMode)) {
                CompoundButtonCompat.setButtonTintMode(compoundButton, PorterDuffModeParser.parseTintMode(
                        a.getInt(AttrIds4.buttonTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public int resolveResId(int attrResId) {
        return attrResId;
    }

    public void refreshOrSkip() {
        if (skipRefresh) {
            skipRefresh = false;
        } else {
            // The flag is raised before applying, so a call that comes while it is set only clears
            // it; for example, three calls in a row apply, skip, then apply.
            skipRefresh = true;
            applyButtonTint();
        }
    }

    public void applyButtonTint() {
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(compoundButton);
        if (buttonDrawable != null) {
            if (hasButtonTintList || hasButtonTintMode) {
                // mutate() gives the wrapper state that no other drawable shares, so tinting it
                // does not change other users of the same resource.
                buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();

                if (hasButtonTintList) {
                    DrawableCompat.setTintList(buttonDrawable, buttonTintList);
                }
                if (hasButtonTintMode) {
                    DrawableCompat.setTintMode(buttonDrawable, buttonTintMode);
                }

                // The drawable (or one of its children) may not have been
                // stateful before applying the tint, so let's try again.
                if (buttonDrawable.isStateful()) {
                    buttonDrawable.setState(compoundButton.getDrawableState());
                }
                // Setting the wrapped drawable back makes the button draw the tinted copy.
                compoundButton.setButtonDrawable(buttonDrawable);
            }
        }
    }
}
