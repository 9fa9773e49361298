package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Single-element lists.
 */
public abstract class AspectTable {
    /**
     * An immutable list holding only the element.
     */
    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }

    public static List listOf(Object element) {
        return singletonList(element);
    }
}
