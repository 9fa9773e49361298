package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {
    /**
     * A new set of the elements followed by value, in that order and without repeats.
     */
    public static Set withValue(Iterable elements, Object value) {
        Set result = new LinkedHashSet();
        for (Object element : elements) {
            result.add(element);
        }
        result.add(value);
        return result;
    }
}
