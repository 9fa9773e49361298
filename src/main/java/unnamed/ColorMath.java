package unnamed;

/**
 * Colour conversions that Cam16 uses: sRGB to CIE XYZ, L* to and from colour, and the matrices between XYZ and the
 * CAM16 cone space (material color CamUtils).
 */
public final class ColorMath {
    /** From CIE XYZ to CAM16 cone responses (RGB). */
    public static final float[][] matrixA = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    /** From CAM16 cone responses back to CIE XYZ: the inverse of matrixA. */
    public static final float[][] matrixB = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.0499644f}};
    /** The D65 white point in XYZ, Y scaled to 100. */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};

    private static final float EPSILON = 216.0f / 24389.0f;
    private static final float KAPPA = 24389.0f / 27.0f;

    private ColorMath() {
    }

    /** XYZ of an ARGB colour, each scaled to 0..100 (Y = 100 for white). */
    public static float[] linearizeArgb(int argb) {
        float r = linearized(((argb >> 16) & 0xff) / 255.0f) * 100.0f;
        float g = linearized(((argb >> 8) & 0xff) / 255.0f) * 100.0f;
        float b = linearized((argb & 0xff) / 255.0f) * 100.0f;
        return new float[] {
                0.41233895f * r + 0.35762064f * g + 0.18051042f * b,
                0.2126f * r + 0.7152f * g + 0.0722f * b,
                0.01932141f * r + 0.11916382f * g + 0.95034478f * b};
    }

    /** The CIE L* (0..100) of an ARGB colour. */
    public static float lstarFromArgb(int argb) {
        float y = linearizeArgb(argb)[1] / 100.0f;
        if (y <= EPSILON) {
            return KAPPA * y;
        }
        return 116.0f * (float) Math.cbrt(y) - 16.0f;
    }

    /** The grey of the given L*: black below 1, white above 99. */
    public static int argbFromLstar(float lstar) {
        if (lstar < 1.0f) {
            return 0xff000000;
        } else if (lstar > 99.0f) {
            return 0xffffffff;
        }
        float fy = (lstar + 16.0f) / 116.0f;
        float cube = fy * fy * fy;
        float yT = lstar > 8.0f ? cube : lstar / KAPPA;
        float xzT = cube > EPSILON ? cube : lstar / KAPPA;
        return ColorBits.argbFromXyz(xzT * WHITE_POINT_D65[0], yT * WHITE_POINT_D65[1], xzT * WHITE_POINT_D65[2]);
    }

    /** The relative luminance Y (0..100) of the given L*. */
    public static float yFromLstar(float lstar) {
        if (lstar > 8.0f) {
            return (float) Math.pow((lstar + 16.0) / 116.0, 3) * 100.0f;
        }
        return lstar / KAPPA * 100.0f;
    }

    /** sRGB component (0..1) to linear light (0..1). */
    private static float linearized(float component) {
        if (component <= 0.04045f) {
            return component / 12.92f;
        }
        return (float) Math.pow((component + 0.055f) / 1.055f, 2.4f);
    }
}
