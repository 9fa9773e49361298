package unnamed;

/**
 * Colour alpha helper (core ColorUtils.setAlphaComponent).
 */
public final class ColorAlpha {
    /**
     * The colour with its alpha replaced; alpha must be 0 to 255.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
