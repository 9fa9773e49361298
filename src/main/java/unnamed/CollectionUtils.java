package unnamed;

import java.util.Map;

public final class CollectionUtils extends ListUtils {
    public static int mapCapacity(int expectedSize) {
        return MapUtils.mapCapacity(expectedSize);
    }

    public static Map mapOf(Pair pair) {
        return MapUtils.mapOf(pair);
    }
}
