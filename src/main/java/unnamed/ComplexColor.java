package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * A colour read from a resource: a plain colour or a colour state list (core ComplexColorCompat). Gradient colour
 * resources are not read here: inflate answers null for them, as for any resource it can't read.
 */
public final class ComplexColor {
    public final ColorStateList colorStateList;
    public int color;

    private ComplexColor(ColorStateList colorStateList, int color) {
        this.colorStateList = colorStateList;
        this.color = color;
    }

    public static ComplexColor ofColor(int color) {
        return new ComplexColor(null, color);
    }

    public static ComplexColor inflate(Resources resources, int resId, Resources.Theme theme) {
        ColorStateList list = ColorStateListInflater.inflate(resources, resId, theme);
        return list == null ? null : new ComplexColor(list, list.getDefaultColor());
    }
}
