package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A compound button whose button drawable takes a tint through the support setters (appcompat
 * TintableCompoundButton).
 */
public interface TintableView {
    void setSupportButtonTintList(ColorStateList colorStateList);

    ColorStateList getSupportButtonTintList();

    void setSupportButtonTintMode(PorterDuff.Mode mode);
}
