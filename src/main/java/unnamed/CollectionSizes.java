package unnamed;

public final class CollectionSizes extends ListUtils {
    /**
     * The size of a collection, or defaultSize for any other iterable.
     */
    public static int sizeOrDefault(Iterable receiver, int defaultSize) {
        return collectionSizeOrDefault(receiver, defaultSize);
    }
}
