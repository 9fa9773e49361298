package unnamed;

public final class CollectionOps extends ListUtils {
    public static int samePath(Iterable receiver, int defaultSize) {
        return collectionSizeOrDefault(receiver, defaultSize);
    }

    /**
     * The smallest element, or null when there are none.
     */
    public static Comparable pickOrNull(Iterable receiver) {
        return minOrNull(receiver);
    }
}
