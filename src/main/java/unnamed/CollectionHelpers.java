package unnamed;

public final class CollectionHelpers extends ListUtils {
}
