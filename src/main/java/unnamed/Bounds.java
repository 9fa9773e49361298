package unnamed;

/**
 * A display size in pixels with the density it is shown at, as a virtual display is created or
 * resized with.
 */
public record Bounds(int width, int height, int densityDpi) {
    public static final Factory Companion = new Factory();

    public static final class Factory {
        public final Bounds of(int width, int height, int densityDpi) {
            return new Bounds(width, height, densityDpi);
        }
    }
}
