package unnamed;

/**
 * Factory for {@link Pair} values.
 *
 * @see Pair
 */
public abstract class BitmapPairFactory {

    /**
     * Creates a {@link Pair} holding the two given values.
     *
     * @param before the first value
     * @param after  the second value
     * @return a new {@link Pair} instance
     */
    public static final Pair pairOf(Object before, Object after) {
        // No null checks; before becomes the first value and after the second.
        return new Pair(before, after);
    }
}
