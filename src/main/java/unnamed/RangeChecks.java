package unnamed;

public final class RangeChecks {
    /**
     * Throws IndexOutOfBoundsException when toIndex lies past the end of a source of the given size.
     */
    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
