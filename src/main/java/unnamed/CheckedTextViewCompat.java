/*
 * Static helpers that pass check-mark drawable and tint calls on a CheckedTextView straight to the
 * view's own methods, through two nested holder classes. Each public method is a one-line
 * pass-through, so its result and its handling of null arguments are those of the CheckedTextView
 * call it wraps.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

public abstract class CheckedTextViewCompat {
    /**
     * Returns the drawable currently used as the check mark, obtained through DrawableImpl.
     */
    public static Drawable getCheckMarkDrawable(CheckedTextView checkedTextView) {
        return DrawableImpl.getCheckMarkDrawable(checkedTextView);
    }

    public static void setCheckMarkTintList(CheckedTextView checkedTextView, ColorStateList colorStateList) {
        TintImpl.setCheckMarkTintList(checkedTextView, colorStateList);
    }

    public static void setCheckMarkTintMode(CheckedTextView checkedTextView, PorterDuff.Mode mode) {
        TintImpl.setCheckMarkTintMode(checkedTextView, mode);
    }

    public abstract static class DrawableImpl {
        public static Drawable getCheckMarkDrawable(CheckedTextView checkedTextView) {
            return checkedTextView.getCheckMarkDrawable();
        }
    }

    public abstract static class TintImpl {
        public static void setCheckMarkTintList(CheckedTextView checkedTextView, ColorStateList colorStateList) {
            checkedTextView.setCheckMarkTintList(colorStateList);
        }

        public static void setCheckMarkTintMode(CheckedTextView checkedTextView, PorterDuff.Mode mode) {
            checkedTextView.setCheckMarkTintMode(mode);
        }
    }
}
