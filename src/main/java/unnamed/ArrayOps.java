package unnamed;

import java.util.List;

/**
 * Read-only operations on arrays.
 */
public abstract class ArrayOps {
    /**
     * A sequence over the array's elements, read afresh on each iteration.
     */
    public static ElementIterable asSequence(Object[] array) {
        return () -> ArrayIteration.iteratorOf(array);
    }

    public static <T> T firstOrNull(T[] array) {
        return kotlin.collections.ArraysKt.firstOrNull(array);
    }

    public static <T> T first(T[] array) {
        return kotlin.collections.ArraysKt.first(array);
    }

    public static <T> T last(T[] array) {
        return kotlin.collections.ArraysKt.last(array);
    }

    public static <T> T getOrNull(T[] array, int index) {
        return kotlin.collections.ArraysKt.getOrNull(array, index);
    }

    public static <T> List<T> drop(T[] array, int n) {
        return kotlin.collections.ArraysKt.drop(array, n);
    }

    public static kotlin.ranges.IntRange getIndices(Object[] array) {
        return kotlin.collections.ArraysKt.getIndices(array);
    }

    public static int getLastIndex(Object[] array) {
        return kotlin.collections.ArraysKt.getLastIndex(array);
    }

    public static int indexOf(Object[] array, Object element) {
        return kotlin.collections.ArraysKt.indexOf(array, element);
    }

    public static boolean contains(Object[] array, Object element) {
        return kotlin.collections.ArraysKt.contains(array, element);
    }

    // In the joinToString forms below, each set bit in mask replaces the matching argument with its
    // default value.
    public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return kotlin.collections.ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static String joinToString$default(Object[] array, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return joinToString(array, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static String joinToString(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return kotlin.collections.ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static String joinToString(int[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return kotlin.collections.ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }
}
