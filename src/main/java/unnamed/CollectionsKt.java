package unnamed;

public final class CollectionsKt extends ListUtils {
}
