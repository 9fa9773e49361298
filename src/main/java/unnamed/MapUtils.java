package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Read-only maps built from pairs.
 */
public final class MapUtils {
    public static Map emptyMap() {
        return MapsKt.emptyMap();
    }

    /**
     * Throws NoSuchElementException when the key is missing.
     */
    public static Object getValue(Map map, Object key) {
        return MapsKt.getValue(map, key);
    }

    /**
     * A capacity for a hash map that holds expectedSize entries without growing.
     */
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /**
     * A read-only copy of the map, so it can be iterated while the source changes.
     */
    public static Map toMap(Map map) {
        return MapsKt.toMap(map);
    }

    /**
     * The pairs as map entries in order; a later pair replaces an earlier one with the same key.
     */
    public static Map mapOf(Pair... pairs) {
        Map result = new LinkedHashMap(mapCapacity(pairs.length));
        for (Pair pair : pairs) {
            result.put(pair.getFirst(), pair.getSecond());
        }
        return result;
    }

    public static Map toMap(Iterable pairs) {
        return toMap(pairs.iterator());
    }

    public static Map toMap(ElementIterable pairs) {
        return toMap(pairs.iterator());
    }

    private static Map toMap(Iterator pairs) {
        Map result = new LinkedHashMap();
        while (pairs.hasNext()) {
            Pair pair = (Pair) pairs.next();
            result.put(pair.getFirst(), pair.getSecond());
        }
        return result;
    }
}
