package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtils {
    /**
     * Returns a fixed-size list backed by the array; writes go through to it, and adding or
     * removing elements throws.
     */
    public static List toList(Object[] array) {
        return Arrays.asList(array);
    }
}
