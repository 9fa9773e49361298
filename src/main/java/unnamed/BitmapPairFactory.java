package unnamed;

/**
 * Factory for {@link BitmapPair} values.
 *
 * @see BitmapPair
 */
public abstract class BitmapPairFactory {

    /**
     * Creates a {@link BitmapPair} holding the two given values.
     *
     * @param before the first value
     * @param after  the second value
     * @return a new {@link BitmapPair} instance
     */
    public static final BitmapPair pairOf(Object before, Object after) {
        // No null checks; before becomes the first value and after the second.
        return new BitmapPair(before, after);
    }
}
