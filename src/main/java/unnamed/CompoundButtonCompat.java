package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * Button drawable and tint of a compound button (core CompoundButtonCompat).
 */
public final class CompoundButtonCompat {
    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }

    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }

    public static void setButtonTintMode(CompoundButton button, PorterDuff.Mode tintMode) {
        button.setButtonTintMode(tintMode);
    }
}
