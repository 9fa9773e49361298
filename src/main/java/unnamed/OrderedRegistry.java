/*
 * Holds an insertion-ordered map of entries, with one shared concrete subclass instance.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OrderedRegistry {

    public interface Marker {}

    /**
     * LinkedHashMap keeps iteration in insertion order, and the getter returns this same mutable
     * map.
     */
    public final Map entries = new LinkedHashMap();

    public final Map getEntries() {
        return entries;
    }

    public static final class DefaultRegistry extends OrderedRegistry {

        public static final OrderedRegistry.DefaultRegistry instance = new OrderedRegistry.DefaultRegistry();
    }
}
