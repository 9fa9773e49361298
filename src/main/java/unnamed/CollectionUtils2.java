/*
 * Static list helpers that map empty input to the shared empty list and wrap arrays through
 * ArrayView or ArrayUtils; optimizeReadOnlyList also turns a one-element list into a singleton.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CollectionUtils2 extends AspectTable {
    public static List emptyList() {
        return EmptyListHolder.EMPTY;
    }

    public static final Collection asCollection(Object[] array, boolean readOnly) {
        return new ArrayView(array, readOnly);
    }

    /**
     * Only bit 1 of mask is read; when set, readOnly becomes false.
     */
    public static Collection asCollection$default(Object[] receiver, boolean readOnly, int mask, Object marker) {
        return asCollection(receiver, (mask & 1) != 0 ? false : readOnly);
    }

    public static List listOf(Object... elements) {
        if (elements.length > 0) {
            return ArrayUtils.toList(elements);
        }
        return emptyList();
    }

    /**
     * Lists of two or more come back as the same instance, not a copy.
     */
    public static final List optimizeReadOnlyList(List receiver) {
        switch (receiver.size()) {
            case 0:
                return emptyList();
            case 1:
                return AspectTable.singletonList(receiver.get(0));
            default:
                return receiver;
        }
    }

    /**
     * An empty collection gives the empty range 0..-1.
     */
    public static kotlin.ranges.IntRange getLastIndices(Collection receiver) {
        return new kotlin.ranges.IntRange(0, receiver.size() - 1);
    }

    public static List singletonOrEmpty(Object element) {
        return element != null ? AspectTable.singletonList(element) : emptyList();
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static List toList(Object... elements) {
        return ArrayUtils.toList(elements);
    }

    /**
     * A non-empty array is copied into the new ArrayList, so the list does not write through to
     * the array.
     */
    public static List toMutableList(Object... elements) {
        return elements.length == 0 ? new ArrayList() : new ArrayList(asCollection(elements, true));
    }

    /**
     * An empty list gives -1.
     */
    public static int getLastIndex(List receiver) {
        return receiver.size() - 1;
    }
}
