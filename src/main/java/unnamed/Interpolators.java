package unnamed;

/**
 * Linear interpolation between two values by a fraction (material AnimationUtils).
 */
public final class Interpolators {
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

    public static int lerpInt(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
