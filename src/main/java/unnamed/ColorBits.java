package unnamed;

/**
 * Packs colours into ARGB ints (material color ColorUtils).
 */
public final class ColorBits {
    private ColorBits() {
    }

    /** The opaque sRGB colour of XYZ (Y = 100 for white); components out of gamut are clipped. */
    public static int argbFromXyz(float x, float y, float z) {
        x /= 100.0f;
        y /= 100.0f;
        z /= 100.0f;
        int r = delinearized(3.2406f * x - 1.5372f * y - 0.4986f * z);
        int g = delinearized(-0.9689f * x + 1.8758f * y + 0.0415f * z);
        int b = delinearized(0.0557f * x - 0.2040f * y + 1.0570f * z);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /** Linear light (0..1) to an sRGB component 0..255. */
    private static int delinearized(float linear) {
        float component = linear > 0.0031308f ? 1.055f * (float) Math.pow(linear, 1.0 / 2.4) - 0.055f : linear * 12.92f;
        return Math.round(Math.max(0.0f, Math.min(1.0f, component)) * 255.0f);
    }
}
