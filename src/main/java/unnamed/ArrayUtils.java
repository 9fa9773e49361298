/*
 * Converts object arrays into a list view or into an ordered set that drops duplicates.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ArrayUtils {
    public static List toList(Object[] array) {
        return Arrays.asList(array);
    }

    /**
     * Returns a read-only set of the elements in array order, without repeats.
     */
    public static Set toSet(Object[] array) {
        // Empty and single-element arrays use factory sets; longer ones use a LinkedHashSet, which
        // keeps first occurrences in array order.
        switch (array.length) {
            case 0:
                return SetFactory.emptySet();
            case 1:
                return KeySetFactory.singletonSet(array[0]);
            default:
                return new LinkedHashSet(Arrays.asList(array));
        }
    }
}
