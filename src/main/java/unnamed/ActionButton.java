package unnamed;

import android.content.Context;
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

    private void updateBackground() {
        setBackground(new InsetDrawable(this.shape, 0, this.insetTop, 0, this.insetBottom));
    }
}
