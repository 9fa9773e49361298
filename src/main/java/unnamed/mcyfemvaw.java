package unnamed;

/**
 * coerceAtLeast under the short name the layout code uses: glxgxfl(value, minimum) is the larger.
 */
public final class mcyfemvaw {
    private mcyfemvaw() {
    }

    public static int glxgxfl(int value, int minimumValue) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, minimumValue);
    }
}
