package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Single-element sets.
 */
public abstract class KeySetFactory {
    /**
     * An immutable set holding only the element.
     */
    public static Set singletonSet(Object element) {
        return Collections.singleton(element);
    }

    public static Set setOf(Object element) {
        return singletonSet(element);
    }
}
