package unnamed;

import android.content.res.ColorStateList;

/** Ripple colour helper (material RippleUtils). */
public final class RippleColors {
    private RippleColors() {
    }

    /** A RippleDrawable needs a colour: no colour list gives a transparent one. */
    public static ColorStateList sanitize(ColorStateList rippleColor) {
        return rippleColor != null ? rippleColor : ColorStateList.valueOf(0);
    }
}
