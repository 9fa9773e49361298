package unnamed;

/**
 * The padding a card needs around its content so its shadow is not cut (cardview RoundRectDrawableWithShadow): the
 * shadow size, one and a half times that at top and bottom, plus the part of a rounded corner that would overlap the
 * content when corner overlap is prevented.
 */
public final class ShadowMath {
    public static final double COS_45 = Math.cos(Math.toRadians(45));
    public static final float SHADOW_MULTIPLIER = 1.5f;

    public static float verticalPadding(float cornerRadius, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize * SHADOW_MULTIPLIER;
    }

    public static float horizontalPadding(float cornerRadius, float maxShadowSize, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize;
    }
}
