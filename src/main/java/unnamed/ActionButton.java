package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.Button;

/**
 * A button with a rounded, tintable background whose corner radius and top and bottom insets can
 * be set, as the material button offers.
 */
public class ActionButton extends Button {
    private final GradientDrawable shape = new GradientDrawable();
    private int insetTop;
    private int insetBottom;

    public ActionButton(Context context) {
        super(context);
        this.shape.setColor(0xffffffff);
        updateBackground();
    }

    public final void setCornerRadius(int radius) {
        this.shape.setCornerRadius(radius);
        updateBackground();
    }

    public final void setInsetTop(int inset) {
        this.insetTop = inset;
        updateBackground();
    }

    public final void setInsetBottom(int inset) {
        this.insetBottom = inset;
        updateBackground();
    }

    /**
     * Tints whatever background is set (appcompat's support background tint, on the platform's).
     */
    public void setSupportBackgroundTintList(ColorStateList tint) {
        setBackgroundTintList(tint);
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        setBackgroundTintMode(tintMode);
    }

    /**
     * Sets a background built by ButtonBackgroundHelper.
     */
    public void setInternalBackground(Drawable background) {
        setBackground(background);
    }

    private void updateBackground() {
        setBackground(new InsetDrawable(this.shape, 0, this.insetTop, 0, this.insetBottom));
    }
}
